/*
 * Loads the localized word list from the resource /language.en-GB into a static table of 100
 * strings, then drops the raw buffer. loadFile reads a length-prefixed blob into memory and opens
 * a stream over it, and readWord looks up each word in that stream. loadWords must run before
 * getWord returns anything.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class Babble
{
  public static String[] strings = new String[100];
  static byte[] data;
  static byte langIndex = (byte)0;
  protected static DataInputStream stream;

  public static final String[] languageCodes =
  { "en-GB" };

  static final String[][] fixedWords =
  { { "English" }, { "Select" }, { "Exit" } };

  //Loads the current language pack
  public final void loadWords(int index)
  {
    Babble.loadFile("/language", null, index);
    for (int i = 0; i < 100; i++)
      strings[i] = Babble.readWord(i);
    stream = null;
    data = null;
    System.gc();
  }

  public static final String getWord(int index)
  { return strings[index]; }

  public static final void loadFile(String fName, String fp, int index)
  {
    try
    {
      langIndex = 0;
      InputStream is = Runtime.getRuntime().getClass().
          getResourceAsStream(new StringBuffer().append(fName).append(".").append(Babble.languageCodes[0]).toString());
      DataInputStream dis = new DataInputStream(is);
      int size = dis.readInt();
      data = new byte[size];
      int read = 0;
      do
        read += dis.read(data, read, size - read);
      while (read < size);
      dis.close();
    }
    catch (IOException e)
    { System.out.println(new StringBuffer().append("ERROR: Couldn't load babble file.").append(e).toString()); }
    stream = new DataInputStream(new ByteArrayInputStream(data));
  }

  public static final String readWord(int index)
  {
    try
    {
      // Indices 0 to 2 come from fixedWords, and the rest index the file from 0. Word 5, for
      // example, skips 8 bytes and reads the third int of the offset table.
      if (index <= 2)
        return fixedWords[index][langIndex];
      index -= 3;
      stream.reset();
      stream.skip(index << 2);
      // The table entry is a jump counted from just past that entry; 2 more bytes are skipped
      // before readUTF reads its length-prefixed text.
      stream.skip(stream.readInt());
      stream.skip(2);
      return stream.readUTF();
    }
    catch (IOException e)
    {
      System.out.println(new StringBuffer().append("Couldn't find word ").append(index).append(" ").append(e).toString());
      return null;
    }
  }
}
