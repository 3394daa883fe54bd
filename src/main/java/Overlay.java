import javax.microedition.lcdui.Graphics;

/**
 * The layer painted over every frame after the screen itself (GameCanvas.paint's last call). No
 * caller, comment or field says what it shows, and every screen, banner and notice is drawn by its
 * own state, so the layer is empty.
 */
public class Overlay {

	/**
	 * Runs last in each paint, so anything drawn here covers the whole frame.
	 */
	public static void draw(Graphics a) {
	}
}
