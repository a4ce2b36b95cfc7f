final class CrcTable
{
  //Create the table once at class load
  private static final int[] crcTable = new int[256];
  static
  {
    // The counter is a short, since a byte loop could never reach 256.
    for (short b = 0; b < 256; b++)
    {
      int r = b;
      for (byte i = 1; i < 9; i++)
        r = ((r & 1) == 1) ? (r >>> 1) ^ 0xEDB88320 : r >>> 1;
      crcTable[b] = r;
    }
  }
}
