// The tile map of the current stage, filled by MapLoader
public final class Level
{
  public byte entryCount;
  public int[] entryOffsets;
  public byte[] entryX;
  public byte[] entryY;
  public byte currentMap;
  public int startX;
  public int startY;
  // top two bits: the tile's kind (0 blocks, 3 air); low six bits: its image, 63 for none
  public byte[][] cellFlags = new byte[rows()][cols()];
  public int backgroundColor;
  public int[] counts = new int[5];
  public byte[][][] entries = new byte[5][64][3];
  public boolean loaded;
  /**
   * 48 columns by 24 rows of 16 pixels make 768 by 384; floorY is then 320.
   */
  public int width = cols() << 4;
  public int height = rows() << 4;
  // below it a falling actor is gone
  public int floorY = height - 64;

  final int rows()
  { return 24; }

  final int cols()
  { return 48; }

  final byte getTile(int x, int y)
  {
    // Every point outside the map reads as air (kind 3).
    if (x < 0 || y < 0 || x >= width || y >= height)
      return 3;
    // The byte is sign-extended, so & 3 keeps only the top two bits: -64 gives 3.
    return (byte)(cellFlags[y >> 4][x >> 4] >> 6 & 3);
  }

  // true when a blocking tile stands on row y between x and toX
  final boolean canStep(int x, int y, int toX)
  {
    // Starts at the tile's left edge so a partly covered tile counts: x 20 to toX 40 checks 16 and
    // 32.
    for (int col = Math.min(x, toX) & ~15; col <= Math.max(x, toX); col += 16)
      if (getTile(col, y) == 0)
        return true;
    return false;
  }
}
