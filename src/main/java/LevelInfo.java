/**
 * The level that the crowd flash reads.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class LevelInfo {
	public static int level;
}
