import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the in-game promotion module (outside code: an ad service that offers the two extra
 * entries of the main menu, rows 5 and 6, and runs screen 132). It offers no entry, so both rows stay
 * hidden; if screen 132 is entered anyway it paints a plain screen and leaves on the back key.
 */
public class InputHandler {

	/** Action code of the back key, as screen 132 passes it. */
	private static final int BACK = 26;

	/** Whether the first extra entry is offered. */
	public static boolean isFirstExtraEnabled() {
		return false;
	}

	/** Whether the second extra entry is offered. */
	public static boolean isSecondExtraEnabled() {
		return false;
	}

	/** Whether the first entry has been visited (its "new" mark stops blinking). */
	public static boolean isSlotOneSet() {
		return true;
	}

	/** Whether the second entry has been visited. */
	public static boolean isSlotTwoSet() {
		return true;
	}

	/** Opens the first entry; the stand-in has no page to open. */
	public static void showPage(String loadingText, int language) {
	}

	/** Opens the second entry; the stand-in has no page to open. */
	public static void loadSound(String loadingText, int language) {
	}

	public static void paint(Graphics g) {
		g.setClip(0, 0, 176, 205);
		g.setColor(0);
		g.fillRect(0, 0, 176, 205);
	}

	/** Returns true, to close the screen, on the back key. */
	public static boolean handleKey(int action) {
		return action == BACK;
	}
}
