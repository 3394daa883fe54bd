/**
 * One of the 22 players of a match.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class Unit extends Player2 {
	public static int actionCount;
	public static Unit activeUnit;
	public static Unit assistant;
	public static int coins;
	public static Unit controlled;
	public static Unit current;
	public static int defaultMode;
	public static long endTime;
	public static Unit focus;
	public static Unit focusUnit;
	public static Unit heldCell;
	public static int lapIndex;
	public static long lastActionTime;
	public static Unit lastFocus;
	public static Unit lastToucher;
	public static boolean[] markerShown;
	public static int markerTarget;
	public static Object[] markers;
	public static Unit opponentUnit;
	public static Unit passTarget;
	public static Player2 pendingUnit;
	public static int phaseCount;
	public static int phaseKind;
	public static int playState;
	public static int possessionTicks;
	public static Unit previousToucher;
	public static int rangeMax;
	public static int rangeMin;
	public static Unit scorerOverride;
	public static int selectedIndex;
	public static Unit selectedUnit;
	public static Unit setPieceTaker;
	public static boolean shadowRaised;
	public int primaryMarker;
	public int secondaryMarker;
	public int action;
	public int actionState;
	public boolean active;
	public int assists;
	public int beamLength;
	public int bookings;
	public int cellType;
	public int condition;
	public int direction;
	public int effectSlot;
	public int form;
	public int goalsScored;
	public int gridX;
	public int gridY;
	public int hurtState;
	public int hurtTimer;
	public int injury;
	public int lastMoved;
	public int marked;
	public int number;
	public GameState opponents;
	public int passCount;
	public int primaryTarget;
	public int r;
	public int rating;
	public int reserveId;
	public int role;
	public int saveCount;
	public int secondaryTarget;
	public int shotCount;
	public int statusFlags;
	public int strength;
	public int tackleCount;
	public int targetTeam;
	public GameState team;
	public int ticks;
	public byte value;
	public int z;

	public static String actionLabel(Unit a) {
		return null;
	}

	public static String nameLabel(Unit a) {
		return null;
	}

	public static void updateAll() {
	}

	public boolean isVisible() {
		return false;
	}

	public void refresh() {
	}

	public void resetState() {
	}

	public void resetStats() {
	}

	public void setMode(int a) {
	}

	public void setTimer(int a) {
	}

	public void tick() {
	}

	public void tickClock(int a) {
	}

	public void updatePosition(boolean a) {
	}

	public void vacate(int a) {
	}
}
