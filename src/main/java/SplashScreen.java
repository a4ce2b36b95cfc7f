/*
 * Full-screen canvas that animates a logo and a loading bar at startup and then starts the game.
 * When made with createWithText, it instead shows a message and ends the application after two
 * seconds. Each factory starts run on a new thread; that thread changes slideX while paint reads
 * it and sometimes moves it too. timedExit is static, so after createWithText has run, every later
 * instance also takes the exit path.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

//
// A class for displaying a simple splash animation at startup, or before exiting
//
final class SplashScreen extends FullCn implements Runnable
{
  private int screenWidth  = getWidth();
  private int screenHeight = getHeight();
  private int centerX = screenWidth >> 1;
  private int centerY = screenHeight >> 1;

  private int barRight;
  private int barLeft;
  private int barTop;
  /**
   * Rows of the bar image below the 35-pixel strip used by every clip; only the spreading-lines
   * branch of paint draws them.
   */
  private int barHeightDelta;

  private Image logoImage;
  private Image barImage;

  private String message;

  private SpiderMan midlet;

  private static final Font font =
   Font.getFont(Font.FACE_PROPORTIONAL | Font.FACE_SYSTEM,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

  /**
   * Left edge of the sliding bar slice; Integer.MIN_VALUE marks timed-exit mode, which paint draws
   * as a still, full bar.
   */
  private int slideX = screenWidth;

  private int frameCount;

  private static boolean timedExit = false;

  // Don't bother to monitor key events during startup
  public final void KEYPRESSED(int keycode) { }

  public static final FullCn create(SpiderMan midlet)
  {
    SplashScreen ss = new SplashScreen(midlet, null);
    new Thread(ss).start();
    return ss;
  }

  public static final FullCn createWithText(SpiderMan midlet, String message)
  {
    SplashScreen ss = new SplashScreen(midlet, message);
    ss.slideX = Integer.MIN_VALUE;
    timedExit = true;
    new Thread(ss).start();
    return ss;
  }

  private SplashScreen(SpiderMan midlet, String message)
  {
    try
    {
      logoImage = Image.createImage("/mf0"); //Load a nice logo!
      barImage  = Image.createImage("/mf1"); //Load a pretty bar!

    }
    catch(Exception ignore)
    {
    }
    barHeightDelta = barImage.getHeight() - 35;
    barTop = centerY - 17;
    barLeft = centerX - (barImage.getWidth() >> 1);
    barRight = barLeft + barImage.getWidth() - (258 - 248);

    this.message = message;
    this.midlet = midlet;
    frameCount = 0;
  }

  // Displays the splash screen for a while before activating the menu
  public final void run()
  {
    if (timedExit == true)
    {
        long start = System.currentTimeMillis();
        
        // Spins without sleeping for two seconds, then ends the application.
        while (System.currentTimeMillis() - start < 2000)
        { }
        midlet.notifyDestroyed();
        return;
    }
    slideX = screenWidth;
    repaint();
    // slideX drops by 20 every 80 ms, so on a 176-pixel-wide screen it goes from 176 to -104 in 14
    // passes. While the canvas is hidden it stays put, so the animation waits.
    while (slideX >= -centerX)
      {
        frameCount++;
        try
        {
          Thread.sleep(80);
        }
        catch(InterruptedException ignore)
        {
        }
        if (isShown() == false)
          {
            continue;
          }
        //Update the animation
        repaint(0, barTop, screenWidth,
                35 + barHeightDelta);
        slideX -= 20; //Speed of animation
      }
    //Menu execute
    long start = System.currentTimeMillis();
    midlet.startGame();
    long elapsed = System.currentTimeMillis() - start;
    // The time startGame takes is measured, and the thread sleeps for the rest of one second if it
    // was faster, before startApp runs.
    if (elapsed < 1000)
      {
        try
        {
          Thread.sleep(1000 - elapsed);
        }
        catch(InterruptedException ignore)
        {
        }
      }

    try
    {
      midlet.startApp();
    }
    catch(MIDletStateChangeException ignore)
    {
    }
  }

  // Self-contained paint code only handles animation of logo and loading bar
  public final void paint(Graphics g)
  {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(logoImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

    if (message != null)
    {
      g.setColor(0xFFFFFF);
      g.setFont(font);
      g.drawString(message, centerX, screenHeight - (centerY >> 2) - 5, Graphics.BOTTOM | Graphics.HCENTER);
      if (slideX == Integer.MIN_VALUE)
        {
          g.drawString("(C)2005 Example Studio", centerX, centerY >> 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Make sure max amount of loading bar is displayed 
    g.setClip(0, barTop, screenWidth, 35);

    // While slideX is at or right of barLeft, the full bar shows only from slideX+38 to barRight,
    // and a 40-pixel slice of the image is drawn at slideX.
    if (slideX >= barLeft)
      {
        g.clipRect(slideX + 38, barTop, barRight - (slideX + 38), 35);
        g.drawImage(barImage, centerX, barTop, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, barTop, screenWidth, 35);
        g.clipRect(slideX, barTop, 40, 35);
        g.drawImage(barImage, slideX, barTop, Graphics.TOP | Graphics.LEFT);
      }else if (slideX == Integer.MIN_VALUE)
        g.drawImage(barImage, centerX, barTop, Graphics.TOP | Graphics.HCENTER);
      else if ((barLeft - slideX) < centerX)
              {
                // Past barLeft the whole bar stays on screen. With extra rows, two white one-pixel
                // lines are drawn below it at centerX plus and minus the distance past barLeft, so
                // they spread outward on each repaint.
                g.drawImage(barImage, centerX, barTop, Graphics.TOP | Graphics.HCENTER);
                // With no extra rows there is nothing to spread, so slideX jumps by centerX, which
                // ends the loop in run sooner.
                if (barHeightDelta == 0)
                  //Don't bother since we have just a bar, no rust.
                  slideX -= centerX;
                else
                { //A slight adjustment...
                  g.setColor(0xFFFFFF);
                  g.setClip(centerX - (barLeft - slideX), barTop + 35, 1 + ((barLeft - slideX) << 1), barHeightDelta);
                  g.fillRect(centerX - (barLeft - slideX), barTop + 35, 1, barHeightDelta);
                  g.fillRect(centerX + (barLeft - slideX), barTop + 35, 1, barHeightDelta);
                  g.drawImage(barImage, centerX, barTop, Graphics.TOP | Graphics.HCENTER);
                }
              }
              else
              {
                // Once the lines have spread past centerX, the whole image, including the extra
                // rows, is drawn in one piece.
                g.setClip(0, barTop, screenWidth, 35 + barHeightDelta);
                g.drawImage(barImage, centerX, barTop,
                            Graphics.TOP | Graphics.HCENTER);
              }
  }
}
