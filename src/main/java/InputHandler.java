import javax.microedition.lcdui.Graphics;

/**
 * The in-game promotion entries of the main menu.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class InputHandler {

	public static boolean handleKey(int a) {
		return false;
	}

	public static boolean isFirstExtraEnabled() {
		return false;
	}

	public static boolean isSecondExtraEnabled() {
		return false;
	}

	public static boolean isSlotOneSet() {
		return false;
	}

	public static boolean isSlotTwoSet() {
		return false;
	}

	public static void loadSound(String a, int b) {
	}

	public static void paint(Graphics a) {
	}

	public static void showPage(String a, int b) {
	}
}
