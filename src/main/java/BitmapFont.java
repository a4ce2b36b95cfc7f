/*
 * Renders proportional bitmap text from a horizontal glyph strip: each character is mapped to a
 * glyph code and measured from a width table. It is then drawn by clipping the back buffer to that
 * glyph's cell and drawing the whole strip shifted left by the glyph's x offset. The constructor
 * builds the offset tables, a CRC-32 table and three coloured copies of the strip, the later two
 * made by rewriting the PNG palette in the canvas's font bytes. drawWrapped wraps words and draws
 * in one pass, buffering each row's glyph codes in codeBuffer, while textWidth and charWidth also
 * serve TextPager for measuring.
 */
import javax.microedition.lcdui.Image;

final class BitmapFont
{
  
  
  /**
   * Set by the constructor; TextPager reaches the font through it, so it is null until a font has
   * been built.
   */
  public static BitmapFont instance;
  Image[] images;
  /**
   * Colour key for each entry in images; drawing finds an image by its key, not by its index.
   */
  int[] imageColors;
  /**
   * Taken from the last image added and used as the row and clip height for all of them.
   */
  byte imageHeight;
  byte imageCount;
  byte currentImage;
  /**
   * Width given to a space or to any unmapped character; together with charSpacing it makes the
   * gap between words.
   */
  byte leadSpacing;
  byte charSpacing;
  byte trailSpacing;
  /**
   * Holds one word while drawWrapped measures it; its 50 slots bound the word length.
   */
  char[] textBuffer;
  /**
   * Glyph codes of the row being laid out, with 127 marking a word gap.
   */
  byte[] codeBuffer;
  /**
   * X position of each glyph in the strip: the running sum of the widths of all glyphs before it.
   */
  short[] charOffsets;
  // glyph widths in pixels, indexed by glyph code
  byte[] charWidths = new byte[] { 1, 3, 6, 5, 8, 6, 1, 2, 2, 5, 5, 1, 2, 1, 3, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 1, 1, 6, 6, 6, 4, 8, 6, 5, 5, 5, 4, 4, 5, 5, 1, 2, 5, 4, 6, 5, 5, 4, 5, 5, 5, 5, 5, 6, 7, 6, 5, 5, 2, 3, 2, 4, 3, 1, 3, 6, 3, 3, 3, 3, 3 };
  /**
   * A second block of glyphs placed after the small ones in the strip; entry 0 is the 3-pixel
   * accent cell and entries 1 to 5 are letters.
   */
  short[] bigOffsets;
  byte[] bigWidths;
  
  /**
   * Width of a word gap as layout counts it: the gap glyph plus the spacing after the preceding
   * glyph.
   */
  final byte getCharAdvance()
  {
    return (byte)(this.leadSpacing + this.charSpacing);
  }
  
  final byte getLineAdvance()
  {
    return (byte)(this.imageHeight + this.trailSpacing);
  }
  
  /**
   * initCrcTable has to run before initFonts, because recolorImage computes the palette chunk's
   * CRC from crcTable.
   */
  public BitmapFont(Image fontSprite)
  {
    this.bigOffsets = new short[6];
    this.bigWidths = new byte[6];
    instance = this;
    this.images = new Image[3];
    this.imageColors = new int[3];
    this.textBuffer = new char[50];
    this.codeBuffer = new byte[100];
    this.charOffsets = new short[this.charWidths.length];
    instance.initCrcTable();
    initFonts(fontSprite);
  }
  
  final void initFonts(Image fontSprite)
  {   
    
    this.charOffsets[1] = 0;
    this.charOffsets[0] = 0;
    // Prefix sums over the width table, for example charOffsets[2] = 1 + 3 = 4.
    for (int charIndex = 0; charIndex < this.charWidths.length - 1; charIndex++) {
      this.charOffsets[(charIndex + 1)] = ((short)(this.charOffsets[charIndex] + this.charWidths[charIndex]));
    }
    this.bigWidths[0] = 3;
    // Entries 1 to 5 copy the widths of glyph codes 32, 36, 40, 46 and 52, which charWidth assigns
    // to 'A', 'E', 'I', 'O' and 'U' through ch - '!'.
    this.bigWidths[1] = this.charWidths[32];
    this.bigWidths[2] = this.charWidths[36];
    this.bigWidths[3] = this.charWidths[40];
    this.bigWidths[4] = this.charWidths[46];
    this.bigWidths[5] = this.charWidths[52];
    // The big block starts right after the last small glyph, that is, at the total width of all
    // small glyphs.
    this.bigOffsets[0] = ((short)(this.charOffsets[(this.charOffsets.length - 1)] + this.charWidths[(this.charWidths.length - 1)]));
    for (int charIndex = 1; charIndex < this.bigOffsets.length; charIndex++) {
      this.bigOffsets[charIndex] = ((short)(this.bigOffsets[(charIndex - 1)] + this.bigWidths[(charIndex - 1)]));
    }
    // This gives a word gap of 4 + 1 = 5 pixels and 3 pixels between rows.
    setSpacing((byte)4, (byte)1, (byte)3);
    addImage(fontSprite, 16777215);
    // recolorImage edits fontImageBytes in place, so the next call starts from the palette this
    // one leaves, in which the entries that were 0xFFFFFF are already 0.
    addImage(recolorImage(GameCanvas.instance.fontImageBytes, 16777215, 0), 0);
    addImage(recolorImage(GameCanvas.instance.fontImageBytes, 0, 9633792), 9633792);
  }
  
  /**
   * The arrays hold three images, the number initFonts adds.
   */
  final void addImage(Image image, int colorKey)
  {
    this.images[this.imageCount] = image;
    this.imageColors[this.imageCount] = colorKey;
    this.imageHeight = (byte)this.images[this.imageCount].getHeight();
    this.imageCount = ((byte)(this.imageCount + 1));
  }
  
  final void setSpacing(byte leadSpacing, byte charSpacing, byte trailSpacing)
  {
    this.leadSpacing = leadSpacing;
    this.charSpacing = charSpacing;
    this.trailSpacing = trailSpacing;
  }
  
  /**
   * Linear search by key; when no image carries the key, currentImage stays as it was.
   */
  final void selectImage(int colorKey)
  {
    for (int imageIndex = 0; imageIndex < this.imageCount; imageIndex++) {
      if (this.imageColors[imageIndex] == colorKey)
      {
        this.currentImage = ((byte)imageIndex);
        return;
      }
    }
  }
  
  /**
   * Maps ch to a glyph code, optionally stores it at glyphCodes[bufferIndex + spaceCount], and
   * returns its width. Lower case shares the upper-case glyphs ('a' - 'A' = 32 = 'A' - '!'), '!'
   * to '^' give codes 0 to 61, and '{' to '~' give 62 to 65. A character found in extraChars gets
   * 66 + index, and anything else, space included, gets 127 and the width leadSpacing.
   */
  final int charWidth(char ch, byte[] glyphCodes, int bufferIndex, int spaceCount)
  {
    int glyphIndex = 127;byte charWidth;
    if ((ch >= 'a') && (ch <= 'z')) {
      glyphIndex = ch - 'A';
    }else if ((ch >= '!') && (ch <= '^')) {
      glyphIndex = ch - '!';
    } else if ((ch >= '{') && (ch <= '~')) {
    	glyphIndex = ch - '=';
    } else if ((ch == '\u00a1') || (ch >= '\u00bf'))
    {
      // accented letters: upper case is mapped to lower case
      if ((ch > '\u00bf') && (ch < '\u00df')) {
        ch = (char)(ch + ' ');
      }
      for (int index = 0; index < extraChars.length; index++) {
        if (extraChars[index] == ch)
        {
          if (glyphCodes != null) {
            glyphCodes[(bufferIndex + spaceCount)] = ((byte)(66 + index));
          }
          // The first five extra characters use the small glyphs 66 to 70; the others take the
          // width of base letter index / 5 in bigWidths.
          if (index < 5) {
            return this.charWidths[(66 + index)];
          }
          return this.bigWidths[(index / 5)];
        }
      }
    }
    if (glyphIndex == 127) {
      charWidth = this.leadSpacing;
    } else {
      charWidth = this.charWidths[glyphIndex];
    }
    if (glyphCodes != null) {
      glyphCodes[(bufferIndex + spaceCount)] = ((byte)glyphIndex);
    }
    return charWidth;
  }
  
  /**
   * Sums glyph widths with charSpacing between them and drops the final gap, so codes 32 and 33
   * give 6 + 1 + 5 = 12. charCount shifts where the codes are written, so a word's codes follow
   * those already buffered for the row. A length of 0 yields -charSpacing.
   */
  final int textWidth(char[] chars, byte[] glyphCodes, int length, int charCount)
  {
    int width = 0;
    for (int index = 0; index < length; index++)
    {
      if (glyphCodes != null) {
        width += charWidth(chars[index], glyphCodes, index, charCount);
      } else {
        width += charWidth(chars[index], null, index, charCount);
      }
      width += this.charSpacing;
    }
    return width -= this.charSpacing;
  }
  
  /**
   * Picks a wrap width from the alignment: 1 (right) wraps at posX because the text grows
   * leftwards, 2 (centred) uses the full screen width, and anything else uses the room to the
   * right of posX. Height runs to the screen bottom, and the text is taken from character 0.
   */
  final byte drawText(String text, int posX, int posY, byte alignment, int colorKey)
  {
    if (this.imageColors[this.currentImage] != colorKey) {
      selectImage(colorKey);
    }
    int wrapWidth;
    switch (alignment)
    {
    case 1: 
      wrapWidth = posX;
      break;
    case 2: 
      wrapWidth = GameCanvas.instance.screenWidth;
      break;
    default: 
      wrapWidth = GameCanvas.instance.screenWidth - posX;
    }
    return drawWrapped(text, posX, posY, wrapWidth, GameCanvas.instance.screenHeight - posY, alignment, 0, colorKey);
  }
  
  /**
   * Lays out and draws the text from messageIndex on, one row per outer pass. A maxHeight of 0 or
   * less turns off both drawing and the height stop, so the call only walks the text. Returns
   * rowIndex + 1; when the height limit ends the loop, this equals the number of rows drawn.
   */
  final byte drawWrapped(String text, int posX, int posY, int maxWidth, int maxHeight, byte alignment, int messageIndex, int colorKey)
  {
    if (this.imageColors[this.currentImage] != colorKey) {
      selectImage(colorKey);
    }
    char[] chars = text.toCharArray();
    
    boolean clipped = maxHeight > 0;
    int charCount = chars.length;
    
    int rowIndex = 0;
    int linePosY = posY;
    // each pass lays out one line; the increment skips the character that ended it
    for (; messageIndex < charCount; messageIndex++)
    {
      boolean lineBreak = false;
      int lineWidth = 0;
      int glyphCount = 0;
      int wordIndex;
      for (;;)
      {
        wordIndex = 0;
        
        // Collects one word into textBuffer; a space, a newline, a NUL or the end of the text
        // stops it, and only the last three end the row.
        while (true)
        {
          if (messageIndex >= charCount)
          {
            lineBreak = true;
            break;
          }
          if (chars[messageIndex] == ' ')
          {
            break;
          }
          if ((chars[messageIndex] == '\n') || (chars[messageIndex] == 0)) {
            lineBreak = true;
            break;
          }
          
          this.textBuffer[wordIndex] = chars[messageIndex];
          wordIndex++;
          messageIndex++;
        }
        // The word's glyph codes are written to codeBuffer starting at glyphCount.
        int wordWidth = textWidth(this.textBuffer, this.codeBuffer, wordIndex, glyphCount);
        // The first word of a row is always accepted, even when wider than maxWidth, so each pass
        // makes progress.
        if (lineWidth != 0)
        {    		
          lineWidth += this.leadSpacing + this.charSpacing;
          if (lineWidth + wordWidth > maxWidth)
          {
            lineWidth -= this.leadSpacing + this.charSpacing;
            // Rewinds to the character before the word so the outer loop's increment restarts the
            // next row at the word: a 4-letter word starting at 10 leaves messageIndex at 14, 14 -
            // 5 = 9, and ++ gives 10.
            messageIndex -= wordIndex + 1;
            break;
          }
        }
        glyphCount += wordIndex;
        lineWidth += wordWidth;
        if (lineBreak) {
          break;
        }   
        // Code 127 records the gap, and messageIndex++ steps over the space itself.
        this.codeBuffer[glyphCount] = 127;
        glyphCount++;
        messageIndex++;
      }
      int lineX;
      // 1 right-aligns at posX, 2 centres on posX, and other values align left from posX.
      switch (alignment)
      {
      case 1: 
        lineX = posX - lineWidth;
        break;
      case 2: 
        lineX = posX - (lineWidth >> 1);
        break;
      case 0: 
        lineX = posX;
        break;
      default: 
        lineX = posX;      
      }
      int cursorX = 0;
      
      if (clipped) {
        for (int i = 0; i < glyphCount; i++)
        {
          // A gap advances by leadSpacing only; the glyph before it already added charSpacing,
          // which matches the leadSpacing + charSpacing that layout counted.
          if (this.codeBuffer[i] == 127)
          {
            cursorX += this.leadSpacing;
          }
          else if (this.codeBuffer[i] < 71)
          {
            // The clip limits drawing to this glyph's cell; the strip is drawn shifted left by the
            // glyph's offset so that only this glyph lands inside the cell.
            GameCanvas.instance.backGraphics.setClip(lineX + cursorX, linePosY, this.charWidths[this.codeBuffer[i]], this.imageHeight);
            GameCanvas.instance.backGraphics.drawImage(this.images[this.currentImage], lineX + cursorX - this.charOffsets[this.codeBuffer[i]], linePosY, GameCanvas.imageAnchor);
            cursorX += this.charWidths[this.codeBuffer[i]] + this.charSpacing;
          }
          else
          {
            // accented letter: draw the accent above, then the base letter
            int extraIndex = this.codeBuffer[i] - 66;
            // The accent goes two pixels above the row; extraIndex % 5 picks the accent variant
            // and extraIndex / 5 picks the base letter in the big block.
            linePosY -= 2;
            if (extraIndex % 5 == 3)
            {
              GameCanvas.instance.backGraphics.setClip(lineX + cursorX, linePosY, this.charWidths[70], 2);
              GameCanvas.instance.backGraphics.drawImage(this.images[this.currentImage], lineX + cursorX - this.charWidths[70], linePosY, GameCanvas.imageAnchor);
            }
            else
            {            	
              // The accent cell, bigWidths[0] wide, is centred over the letter by (letter width -
              // 3) >> 1. Variant 4 is clipped to one pixel high and the others to two, and
              // extraOffsets shifts the strip vertically.
              GameCanvas.instance.backGraphics.setClip(lineX + cursorX + (this.bigWidths[(extraIndex / 5)] - this.bigWidths[0] >> 1), linePosY, this.bigWidths[0], extraIndex % 5 == 4 ? 1 : 2);
              GameCanvas.instance.backGraphics.drawImage(this.images[this.currentImage], lineX + cursorX + (this.bigWidths[(extraIndex / 5)] - this.bigWidths[0] >> 1) - this.bigOffsets[0], linePosY - extraOffsets[(extraIndex % 5)], GameCanvas.imageAnchor);
            }
            linePosY += 2;
            extraIndex /= 5;
            
            GameCanvas.instance.backGraphics.setClip(lineX + cursorX, linePosY, this.bigWidths[extraIndex], this.imageHeight);
            GameCanvas.instance.backGraphics.drawImage(this.images[this.currentImage], lineX + cursorX - this.bigOffsets[extraIndex], linePosY, GameCanvas.imageAnchor);
            cursorX += this.bigWidths[extraIndex] + this.charSpacing;
          }
        }
      }
            
      // Stops once the next row's bottom would pass maxHeight below posY. With imageHeight 8,
      // trailSpacing 3 and maxHeight 30, the third row starts 22 down and ends at 30, so it is
      // drawn; then 33 + 8 > 30 ends the loop, and the call returns 3.
      linePosY += this.imageHeight + this.trailSpacing;
      if ((clipped) && (linePosY + this.imageHeight - posY > maxHeight)) {
        break;
      }
      rowIndex++;
    }
    return (byte)(rowIndex + 1);
  }
  
  /** replaces a colour in the PNG palette and rewrites the chunk's CRC */
  final Image recolorImage(byte[] imageBytes, int sourceColor, int targetColor)
  {
    int paletteOffset;
    // findChunk returns the offset of the chunk type; the 4 bytes before it hold the data length,
    // and the palette data starts 4 bytes after it.
    int paletteIndex = paletteOffset = findChunk(imageBytes, "PLTE");
    // Each entry is 3 bytes of RGB, so a 48-byte palette holds 16 entries.
    int entryCount = readInt(imageBytes, paletteOffset - 4) / 3;
    paletteOffset += 4;
    for (int entryIndex = 0; entryIndex < entryCount; paletteOffset += 3)
    {
      // Reads 4 bytes and shifts off the lowest one, leaving the entry's 24-bit RGB to compare
      // with sourceColor.
      if (readInt(imageBytes, paletteOffset) >>> 8 == sourceColor)
      {
        imageBytes[paletteOffset] = ((byte)(targetColor >>> 16 & 0xFF));
        imageBytes[(paletteOffset + 1)] = ((byte)(targetColor >>> 8 & 0xFF));
        imageBytes[(paletteOffset + 2)] = ((byte)(targetColor & 0xFF));
      }
      entryIndex++;
    }
    // A PNG chunk's CRC covers the type and the data, entryCount * 3 + 4 bytes from the type, and
    // is stored right after the data, so it has to be recomputed after the palette edit.
    writeInt(imageBytes, paletteIndex + entryCount * 3 + 4, crc32(imageBytes, paletteIndex, entryCount * 3 + 4));
    return Image.createImage(imageBytes, 0, imageBytes.length);
  }
  
  final int findChunk(byte[] imageBytes, String chunkName)
  {
    return findBytes(imageBytes, chunkName.getBytes());
  }
  
  /**
   * Plain search that returns the first index where the whole pattern matches, or -1.
   */
  final int findBytes(byte[] imageBytes, byte[] pattern)
  {
    for (int startIndex = 0; startIndex < imageBytes.length; startIndex++)
    {
      int matchIndex = 0;
      while (imageBytes[(startIndex + matchIndex)] == pattern[matchIndex])
      {
        matchIndex++;
        if (matchIndex == pattern.length) {
          return startIndex;
        }
      }
    }
    return -1;
  }
  /**
   * Big-endian: the bytes 00 00 00 30 give 48.
   */
  public final int readInt(byte[] imageBytes, int offset)
  {
    int result = 0;
    result += ((imageBytes[offset] & 0xFF) << 24);
    result += ((imageBytes[(offset + 1)] & 0xFF) << 16);
    result += ((imageBytes[(offset + 2)] & 0xFF) << 8);
    result += (imageBytes[(offset + 3)] & 0xFF);
    return result;
  }
  
  /**
   * Big-endian: byteIndex 0 receives bits 24 to 31 and byteIndex 3 the lowest byte, so 0x0A0B0C0D
   * is written as 0A 0B 0C 0D.
   */
  public final void writeInt(byte[] imageBytes, int offset, int value)
  {
    for (int byteIndex = 3; byteIndex >= 0; byteIndex--) {
      imageBytes[(offset + byteIndex)] = ((byte)(value >> ((3 - byteIndex) << 3) & 0xFF));
    }
  }
  
  int[] crcTable;
  /**
   * Reflected CRC-32 table for polynomial 0xEDB88320, with one entry per byte value.
   */
  final void initCrcTable()
  {
    this.crcTable = new int[256];
    for (int index = 0; index < 256; index++)
    {
      int cell = index;
      for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
        if ((cell & 0x1) == 1) {
          cell = cell >>> 1 ^ 0xEDB88320;
        } else {
          cell >>>= 1;
        }
      }
      this.crcTable[index] = cell;
    }
  }
  
  /**
   * Table-driven CRC that works one byte per step: the table is indexed by the low byte of the CRC
   * XOR the data byte, and the CRC is then shifted right 8. Starting value and final inversion are
   * left to the caller.
   */
  public final int updateCrc(int crc, byte[] imageBytes, int offset, int length)
  {
    int result = crc;
    for (int byteIndex = 0; byteIndex < length; byteIndex++) {
      result = this.crcTable[((result ^ imageBytes[(byteIndex + offset)]) & 0xFF)] ^ result >>> 8;
    }
    return result;
  }
  
  /**
   * Starts from all ones and inverts the result, the CRC-32 convention used by PNG.
   */
  final int crc32(byte[] bytes, int offset, int length)
  {
    return updateCrc(-1, bytes, offset, length) ^ 0xFFFFFFFF;
  }
  
  /**
   * Characters that charWidth matches after the fixed ranges; position index gives glyph code 66 +
   * index, index / 5 gives the base letter in bigWidths, and index % 5 gives the accent variant.
   */
  private static final char[] extraChars = new char[] { };
  /**
   * Vertical shift of the strip for each accent variant, indexed by extraIndex % 5.
   */
  private static final byte[] extraOffsets = new byte[] { };
}
