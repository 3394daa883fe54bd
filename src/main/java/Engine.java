/**
 * The object that the 56-team competition mode updates on its rankings screen (a branch no game
 * type reaches): a plain world object, whose update does nothing.
 */
public class Engine {
	/**
	 * Created once when the class loads, and shared by every caller.
	 */
	public static Player2 instance = new Player2();
}
