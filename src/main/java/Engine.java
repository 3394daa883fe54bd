/**
 * The object that the extra competition modes update.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class Engine {
	public static Player2 instance;
}
