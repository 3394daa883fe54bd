/**
 * The values tuned by the cheat screens of the line-up.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class Settings {
	public static int[] values;
}
