/**
 * The match time counter.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class MatchClock {
	public static int elapsed;
}
