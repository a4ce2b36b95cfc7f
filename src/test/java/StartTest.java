/*
 * Starts the SpiderMan MIDlet inside a MicroEmulator that serves resources from the test class
 * path and records the destroy call. It then follows the screens the Display shows in turn.
 * Painted pixels are counted by colour to check the opening splash, the title's word and soft-key
 * labels, and the closing splash that appears after Exit. The test ends only once the game loop
 * has stopped and the MIDlet has asked to be destroyed.
 */
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

// The MIDlet as the phone starts it: splash, title, and the exit through the closing splash
@RunWith(MidletRunner.class)
public class StartTest
{
  /**
   * Set by notifyDestroyed, possibly from another thread. It is volatile so the polling loop at
   * the end sees the change.
   */
  private volatile boolean destroyed;

  // counts the pixels of a colour in a part of an image
  static int count(Image image, int x, int y, int width, int height, int color)
  {
    // getRGB returns ARGB, so the alpha byte is masked off before each pixel is compared with the
    // RGB colour.
    int[] pixels = new int[width * height];
    image.getRGB(pixels, 0, width, x, y, width, height);
    int found = 0;
    for (int i = 0; i < pixels.length; i++)
      if ((pixels[i] & 0xFFFFFF) == color)
        found++;
    return found;
  }

  private static Displayable waitFor(Display display, Class<?> kind) throws InterruptedException
  {
    // Polls up to 100 times at 100 ms, about ten seconds. It returns whatever is current even on a
    // timeout, so the caller's assertion reports the failure.
    for (int i = 0; i < 100 && !kind.isInstance(display.getCurrent()); i++)
      Thread.sleep(100);
    return display.getCurrent();
  }

  private static Image paintSplash(Displayable screen)
  {
    // The splash is painted into an off-screen image so its pixels can be read back with getRGB.
    Image image = Image.createImage(screen.getWidth(), screen.getHeight());
    ((SplashScreen)screen).paint(image.getGraphics());
    return image;
  }

  @Test
  public void startsWithTheSplashThenShowsTheTitleAndExitsThroughTheClosingSplash() throws Exception
  {
    // Each resource request goes to the test class path. The emulator services this test needs
    // none of return null, 0 or false.
    MIDletBridge.setMicroEmulator(new MicroEmulator()
    {
      public RecordStoreManager getRecordStoreManager()
      { return null; }

      public Launcher getLauncher()
      { return null; }

      public String getAppProperty(String key)
      { return null; }

      public InputStream getResourceAsStream(String name)
      { return StartTest.class.getResourceAsStream(name); }

      public void notifyDestroyed(MIDletContext context)
      { destroyed = true; }

      public void destroyMIDletContext(MIDletContext context)
      {
      }

      public int checkPermission(String permission)
      { return 0; }

      public boolean platformRequest(String url)
      { return false; }
    });
    SpiderMan midlet = new SpiderMan();
    MIDletBridge.setCurrentMIDlet(midlet);
    Display display = Display.getDisplay(midlet);
    midlet.startApp();
    // The first screen must be a splash with red pixels in a 20 by 10 box at its centre.
    Displayable splash = waitFor(display, SplashScreen.class);
    assertTrue(splash instanceof SplashScreen);
    Image logo = paintSplash(splash);
    assertTrue(count(logo, splash.getWidth() / 2 - 10, splash.getHeight() / 2 - 5, 20, 10, 0xC01010) > 0);

    GameCanvas canvas = (GameCanvas)waitFor(display, GameCanvas.class);
    // Gives the game thread time to draw the title into backBuffer before its pixels are counted.
    Thread.sleep(300);
    int width = canvas.screenWidth;
    int height = canvas.screenHeight;
    // Each label needs more than 20 pixels of its colour: the title word a third of the way down,
    // Select in the bottom-left half, Exit in the bottom-right half.
    assertTrue("title word", count(canvas.backBuffer, 0, height / 3, width, 12, 9633792) > 20);
    assertTrue("Select", count(canvas.backBuffer, 0, height - 12, width / 2, 12, 0xFFFFFF) > 20);
    assertTrue("Exit", count(canvas.backBuffer, width / 2, height - 12, width / 2, 12, 0xFFFFFF) > 20);

    // Calls the canvas's KEYPRESSED directly, which is the method FullCn.keyPressed passes every
    // key to.
    canvas.KEYPRESSED(GameCanvas.SOFT_RIGHT);
    Displayable closing = waitFor(display, SplashScreen.class);
    Image text = paintSplash(closing);
    // The closing splash has white text in both its top and bottom quarters.
    assertTrue("publisher", count(text, 0, closing.getHeight() * 3 / 4, closing.getWidth(), closing.getHeight() / 4, 0xFFFFFF) > 20);
    assertTrue("copyright", count(text, 0, 0, closing.getWidth(), closing.getHeight() / 4, 0xFFFFFF) > 20);
    assertTrue(!canvas.running);
    // Waits up to five seconds for notifyDestroyed.
    for (int i = 0; i < 50 && !destroyed; i++)
      Thread.sleep(100);
    assertTrue(destroyed);
  }
}
