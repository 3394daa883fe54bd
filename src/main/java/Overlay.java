import javax.microedition.lcdui.Graphics;

/**
 * The layer painted over every frame after the screen itself.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class Overlay {

	public static void draw(Graphics a) {
	}
}
