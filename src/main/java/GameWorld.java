/**
 * What the line-up dialog of a match tunes (drawOptions, openMenu, refreshMenu): ui.lineupPlayers are the
 * user's team's players by line-up row; open() puts a player's six settings into Settings.values
 * and refresh() gives them back to him. The mission message (drawMissionMessage) shows while
 * missionActive, which no match sets.
 */
public class GameWorld {
	public static boolean missionActive;
	public static int[] missionNumbers = new int[2];
	public static int[] sides = new int[2];
	/**
	 * Made when the class first loads, so GameState.homeTeam must exist by then; a players array
	 * put in its place later is not seen.
	 */
	public static GameWorld ui = new GameWorld();
	/** The user's team's players (the array itself, so it follows substitutions). */
	public Unit[] lineupPlayers = GameState.homeTeam.players;
}
