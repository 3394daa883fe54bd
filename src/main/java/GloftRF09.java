import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas, shows it and runs its game loop in a thread of its own.
 * Pausing is left to the canvas' hideNotify and showNotify.
 */
public class GloftRF09 extends MIDlet {

	/**
	 * The running MIDlet, read by GameCanvas for application properties and platform requests. The
	 * canvas sets it back to null when its loop ends.
	 */
	public static GloftRF09 instance;

	private GameCanvas canvas;

	/**
	 * The first call creates the canvas and starts its thread; a later one (a resume) shows the same
	 * canvas again.
	 */
	protected void startApp() {
		if (canvas == null) {
			// Set before the canvas is made, so GameCanvas can read it from its constructor on.
			instance = this;
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	/**
	 * Public so that GameCanvas can call it when its loop ends. It does not call back into the canvas.
	 */
	public void destroyApp(boolean unconditional) {
		// Once notifyDestroyed is called the platform treats the MIDlet as ended and does not call
		// destroyApp itself.
		notifyDestroyed();
	}
}
