/**
 * The state read by the cheat screens of the line-up.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class GameWorld {
	public static boolean missionActive;
	public static int[] missionNumbers;
	public static int[] sides;
	public static GameWorld ui;
	public GameWorld[] menus;

	public void open() {
	}

	public void refresh() {
	}
}
