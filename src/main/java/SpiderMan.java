import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SpiderMan extends MIDlet {

	/** true as long as the splash screen is to be shown instead of the game */
	private boolean firstRun = true;
	private FullCn fullScreen = null;
	Display display;
	private GameCanvas gameCanvas = new GameCanvas(this);
	
	public SpiderMan()
	{
		display = Display.getDisplay(this);
	}
	/**
	 * Invoked when the MIDlet is started. While the game has not been started yet a splash screen is shown,
	 * otherwise the game canvas is shown.
	 * 
	 * @throws MIDletStateChangeException
	 */
	public final void startApp() throws MIDletStateChangeException {

		if (firstRun) {
			// create a splash screen
			if (fullScreen == null) {
				fullScreen = SplashScreen.create(this);
			}
			display.setCurrent(fullScreen);
			return;
		}
		display.setCurrent(gameCanvas);
		fullScreen = null;
		System.gc();
	}

	public final void startGame() {
		gameCanvas.startGameLoop();
		
		// afterwards the flag will be set to false to avoid the splash screen is drawn several times
		firstRun = false;
	}

	public final void pauseApp() {

	}

	public final void destroyApp(boolean unconditional) {
		fullScreen = SplashScreen.createWithText(this, "publisher.example");
		Display.getDisplay(this).setCurrent(fullScreen);
	}

}
