/*
 * Holds one text for scrolling display: setup splits it into rows by the same word-wrap rules
 * drawWrapped uses, recording each row's first character in lineStarts and how many rows fit
 * maxHeight. scrollBy moves by whole rows, and scrollByFraction moves by pixels, turning each full
 * lineAdvance into a row step. drawPage hands the text to BitmapFont.drawWrapped from the first
 * visible row's character.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class TextPager
{
  
  
  public static TextPager instance;
  String script;
  short scriptLength;
  int offsetX;
  int offsetY;
  int maxWidth;
  int maxHeight;
  /**
   * Read when the object is created, so BitmapFont.instance has to exist before it.
   */
  byte lineAdvance = BitmapFont.instance.getLineAdvance();
  short[] lineStarts;
  short lineCount;
  short visibleLines;
  short scroll;
  byte alignment;
  
  /**
   * Reads the resource byte by byte; new String(byte[]) decodes it with the platform default
   * encoding.
   */
  final String readResource(String resourcePath)
  {
    byte[] buffer = null;
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream reader = getClass().getResourceAsStream(resourcePath);	
      for (int readValue = reader.read(); readValue >= 0; readValue = reader.read()) {
        baos.write(readValue);
      }
      buffer = baos.toByteArray();
      baos.close();
      reader.close();
    }
    catch (Exception error)
    {
      System.out.println(new StringBuffer().append("Exception occurs at openScript\n").append(error).toString());
    }
    return new String(buffer);
  }
  
  final short getLineHeight()
  {
    return this.lineAdvance;
  }
  
  public TextPager() {
    instance = this;
  }
  
  final void setup(String script, short maxWidth, short maxHeight, byte alignment)
  {
    this.script = script;
    char[] chars = this.script.toCharArray();
    
    this.offsetX = 0;
    this.offsetY = 0;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    this.alignment = alignment;
    // Room for 255 row starts.
    this.lineStarts = new short[255];
    this.scroll = 0;
    this.lineCount = 0;
    this.visibleLines = 0;
    this.scriptLength = (short)chars.length;
    
    char[] buffer = new char[50];
    int pageBottom = 0;
    // split the script into lines that fit into maxWidth
    for (int i = 0; i < this.scriptLength; i++)
    {
      this.lineStarts[this.lineCount] = (short)i;
      int lineWidth = 0;
      boolean lineBreak = false;
      int bufferedChars;
      for (;;)
      {
        bufferedChars = 0;
        while (true)
        {
          if (i >= this.scriptLength)
          {
            lineBreak = true;
            break;
          }
          if (chars[i] == ' ')
          {   
            break;
          }
          else if ((chars[i] == '\n') || (chars[i] == 0))
          {
            lineBreak = true;
            break;
          }

          buffer[bufferedChars] = chars[i];
          bufferedChars++;
          i++;
        }
        // Only widths are needed here, so no glyph codes are stored.
        int wordWidth = BitmapFont.instance.textWidth(buffer, null, bufferedChars, 0);
        if (lineWidth != 0)
        {
          lineWidth += BitmapFont.instance.getCharAdvance();
          if (lineWidth + wordWidth > maxWidth)
          {
            // As in drawWrapped, rewinds to one before the word so the loop's i++ restarts the
            // next row at it; the first word of a row is never pushed down.
            i -= bufferedChars + 1;
            break;
          }
        }
        lineWidth += wordWidth;
        if (lineBreak)
        {   
          break;
        }	  

        i++;
      }
      
      
      pageBottom += BitmapFont.instance.getLineAdvance();
      
      
      
      // A row counts as visible while its bottom fits: lineAdvance 11 and maxHeight 40 give rows
      // ending at 11, 22 and 33, so visibleLines is 3.
      if (pageBottom <= maxHeight)
      {
        this.visibleLines = ((short)(this.visibleLines + 1));
      }
      this.lineCount = ((short)(this.lineCount + 1));
    }
    
    
    
  
  }
  
  /**
   * Clamps scroll to 0..lineCount - visibleLines + 1 and returns false when it had to clamp; 10
   * rows with 3 visible allow 0 to 8.
   */
  final boolean scrollBy(short lines)
  {
    this.scroll = ((short)(this.scroll + lines));
    if (this.scroll < 0)
    {
      this.scroll = 0;
      
      return false;
    }
    if (this.scroll > this.lineCount - this.visibleLines + 1)
    {
      this.scroll = ((short)(this.lineCount - this.visibleLines + 1));
      return false;
    }
    return true;
  }
  
  /**
   * A positive offset moves the text down, and each full lineAdvance gathered becomes
   * scrollBy(-1), with the reverse for a negative offset. With lineAdvance 11, offsetY 8 and
   * pixels 5, 13 becomes one row up and offsetY 2. At a scroll limit, this call's pixels are taken
   * back and false is returned.
   */
  final boolean scrollByFraction(short pixels)
  {
    this.offsetY += pixels;
    if (this.offsetY > 0)
    {
      while (this.offsetY >= this.lineAdvance)
      {
        if (!scrollBy((short)-1))
        {
          this.offsetY -= pixels;
          return false;
        }
        this.offsetY -= this.lineAdvance;
      }
    }
    else if (this.offsetY < 0) {
      while (this.offsetY <= -this.lineAdvance)
      {
        if (!scrollBy((short)1))
        {
          this.offsetY -= pixels;
          return false;
        }
        this.offsetY += this.lineAdvance;
      }
    }
    return true;
  }
  
  /**
   * Returns scroll plus drawWrapped's row count minus one.
   */
  final byte drawPage(int x, int y)
  {
    byte rowsDrawn = BitmapFont.instance.drawWrapped(this.script, x + this.offsetX, y + this.offsetY, this.maxWidth, this.maxHeight, this.alignment, this.lineStarts[this.scroll], 16777215);
    return (byte)(this.scroll + (rowsDrawn - 1));
  }
}
