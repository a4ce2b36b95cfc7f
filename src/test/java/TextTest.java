/*
 * Checks the text layer once the game has loaded: the words that Babble returns by index, the
 * width BitmapFont gives a run of characters, left, right and centred drawing, word wrapping, and
 * the PNG recolouring that builds the font's coloured variants. Before each test the back buffer
 * is filled black, so any white pixel found afterwards was drawn by that test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

// The language pack and the bitmap font, as the game loads them
@RunWith(MidletRunner.class)
public class TextTest
{
  private GameCanvas canvas;
  private BitmapFont font;

  @Before
  public void load() throws Exception
  {
    canvas = GameFixture.load();
    font = BitmapFont.instance;
    // A black background means every white pixel that extent finds comes from the text drawn in
    // the test.
    canvas.backGraphics.setColor(0);
    canvas.backGraphics.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
  }

  @Test
  public void theLanguagePackHoldsTheFixedWordsAndTheWordsOfItsFile()
  {
    assertEquals("English", Babble.getWord(0));
    assertEquals("Select", Babble.getWord(1));
    assertEquals("Exit", Babble.getWord(2));
    assertEquals("SPIDER-MAN", Babble.getWord(3));
    assertEquals("Stage clear", Babble.getWord(4));
    assertEquals("Game over", Babble.getWord(5));
    // An index with no word returns an empty string, not null.
    assertEquals("", Babble.getWord(99));
  }

  @Test
  public void textIsAsWideAsItsGlyphsWithLowerCaseDrawnAsUpperCase()
  {
    // H is 5 pixels wide, P 4, one pixel between glyphs, a space as wide as the lead spacing
    assertEquals(10, font.textWidth("HP".toCharArray(), null, 2, 0));
    assertEquals(10, font.textWidth("hp".toCharArray(), null, 2, 0));
    assertEquals(15, font.textWidth("H P".toCharArray(), null, 3, 0));
  }

  @Test
  public void textIsDrawnLeftRightOrCentredOnItsPosition()
  {
    int width = font.textWidth("EXIT".toCharArray(), null, 4, 0);
    // Alignment 0 starts at x, 1 ends at x - 1, and 2 centres on x. For example, the right-aligned
    // word at 100 covers 100 - width to 99.
    font.drawText("EXIT", 10, 0, (byte)0, 16777215);
    font.drawText("EXIT", 100, 20, (byte)1, 16777215);
    font.drawText("EXIT", 88, 40, (byte)2, 16777215);
    assertArrayEquals(new int[] { 10, 10 + width - 1 }, GameFixture.extent(canvas.backBuffer, 0, 8, 0xFFFFFF));
    assertArrayEquals(new int[] { 100 - width, 99 }, GameFixture.extent(canvas.backBuffer, 20, 8, 0xFFFFFF));
    assertArrayEquals(new int[] { 88 - width / 2, 88 - width / 2 + width - 1 }, GameFixture.extent(canvas.backBuffer, 40, 8, 0xFFFFFF));
  }

  @Test
  public void longTextWrapsAtWordsIntoLinesThatFitTheWidth()
  {
    // A 30-pixel width puts each word on its own line. The returned byte is one more than the
    // three lines drawn.
    byte rows = font.drawWrapped("ONE TWO THREE", 0, 0, 30, 100, (byte)0, 0, 16777215);
    assertEquals(3, rows - 1);
    int advance = font.getLineAdvance();
    String[] words = { "ONE", "TWO", "THREE" };
    for (int line = 0; line < 3; line++)
    {
      int[] extent = GameFixture.extent(canvas.backBuffer, line * advance, font.imageHeight, 0xFFFFFF);
      assertTrue(extent[1] < 30);
      // the line holds its word: the same pixels as the word drawn alone
      font.drawText(words[line], 100, line * advance, (byte)0, 16777215);
      int[] wrapped = new int[30 * advance];
      int[] alone = new int[30 * advance];
      canvas.backBuffer.getRGB(wrapped, 0, 30, 0, line * advance, 30, advance);
      canvas.backBuffer.getRGB(alone, 0, 30, 100, line * advance, 30, advance);
      assertArrayEquals(words[line], alone, wrapped);
    }
    // Nothing is drawn below the third line.
    assertNull(GameFixture.extent(canvas.backBuffer, 3 * advance, advance, 0xFFFFFF));
  }

  @Test
  public void recolouringReplacesThePaletteColourAndRewritesItsCrc() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream input = getClass().getResourceAsStream("/font.png");
    for (int data = input.read(); data >= 0; data = input.read())
      bytes.write(data);
    byte[] png = bytes.toByteArray();
    // The palette colour is swapped in the PNG bytes and an image is made from them. The test then
    // reads the same array, so the swap is made on png itself.
    Image green = font.recolorImage(png, 16777215, 0x00FF00);
    int palette = font.findChunk(png, "PLTE");
    // findChunk returns the offset of the chunk type. The length is the four bytes before it.
    int length = font.readInt(png, palette - 4);
    CRC32 crc = new CRC32();
    // The PNG CRC covers the type and the data, length + 4 bytes, and is stored right after them.
    // It must match the recomputed CRC32.
    crc.update(png, palette, length + 4);
    assertEquals((int)crc.getValue(), font.readInt(png, palette + length + 4));
    assertNotNull(GameFixture.extent(green, 0, green.getHeight(), 0x00FF00));
    // The green copy keeps no white pixels.
    assertNull(GameFixture.extent(green, 0, green.getHeight(), 0xFFFFFF));
    // the game's black and red variants of the white font
    assertNotNull(GameFixture.extent(font.images[1], 0, font.imageHeight, 0x000000));
    assertNotNull(GameFixture.extent(font.images[2], 0, font.imageHeight, 9633792));
  }
}
