/**
 * The match and its two teams: the static part runs the match (phases, clock, set pieces, shoot-out), each instance is a team.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class GameState {
	public static Player2 activePlayer;
	public static int activeSide;
	public static int activeTeam;
	public static int aiOffset;
	public static int attackDirection;
	public static int awayIndex;
	public static int awaySide;
	public static GameState awayTeam;
	public static boolean benchActive;
	public static Object currentAction;
	public static Unit currentPlayer;
	public static GameState currentSide;
	public static int eventActor;
	public static int eventCode;
	public static int eventMode;
	public static boolean extraTimeEnabled;
	public static int fadeTick;
	public static int firstSide;
	public static Player2 focusUnit;
	public static boolean forceBar;
	public static Unit fouledPlayer;
	public static boolean hasSave;
	public static int highlightTarget;
	public static int homeIndex;
	public static int homeSide;
	public static GameState homeTeam;
	public static boolean injuryPending;
	public static Unit labelledPlayer;
	public static int lastResult;
	public static int level;
	public static int levelBonus;
	public static int levelNumber;
	public static int levelScore;
	public static int levelTime;
	public static int matchType;
	public static int menuIndex;
	public static int messageId;
	public static int[][] moveTable;
	public static boolean offsideEnabled;
	public static int otherTurn;
	public static boolean overlayForced;
	public static int overlayState;
	public static Unit partner;
	public static boolean paused;
	public static boolean penaltiesEnabled;
	public static int penaltyCount;
	public static int pendingUnit;
	public static int phase;
	public static int phaseMarker;
	public static int pick;
	public static int playState;
	public static int previousPhaseMarker;
	public static Object queuedAction;
	public static boolean redrawPending;
	public static boolean replayPending;
	public static int restartCount;
	public static int result;
	public static long resumeFrame;
	public static long resumeTime;
	public static int ringAngle;
	public static boolean ringPending;
	public static int ringRadius;
	public static int scenarioStep;
	public static int secondSide;
	public static int selectedIndex;
	public static int selectedTeam;
	public static boolean sequenceLocked;
	public static int sequenceTimer;
	public static boolean shootoutOver;
	public static boolean[] shootoutResults;
	public static int shootoutRound;
	public static Unit shootoutTaker;
	public static boolean showingReplay;
	public static boolean skipAllowed;
	public static boolean specialFlag;
	public static int stage;
	public static int stageId;
	public static int stateTimer;
	public static boolean stopped;
	public static int subLimit;
	public static int subStage;
	public static int subState;
	public static GameState[] teams;
	public static int tick;
	public static boolean transitioning;
	public static int turn;
	public boolean active;
	public boolean attacking;
	public boolean attacksRight;
	public int barLevel;
	public int controlType;
	public boolean facingLeft;
	public boolean flipped;
	public int foulCount;
	public int goals;
	public Unit keeper;
	public int kit;
	public Unit[] players;
	public int posX;
	public int posY;
	public int rating;
	public int[] ratings;
	public int[] reserves;
	public Unit selectedUnit;
	public int shotCount;
	public int side;
	public boolean[] squad;
	public int tactic;
	public int tacticStyle;
	public int target;
	public int unitIndex;

	public static void advanceFade() {
	}

	public static void applySetPiece() {
	}

	public static int distanceValue() {
		return 0;
	}

	public static void exchangeUnits(Unit a, Unit b) {
	}

	public static boolean isRingShown() {
		return false;
	}

	public static boolean isSpecialMode() {
		return false;
	}

	public static boolean isStopped() {
		return false;
	}

	public static void onPhaseEnd() {
	}

	public static void resetMatch() {
	}

	public static void resetPositions() {
	}

	public static void saveLevel(int a, int b, int c, int d) {
	}

	public static boolean showDistance() {
		return false;
	}

	public static void startSetPiece(int a, int b, int c, int d) {
	}

	public static void update() {
	}

	public void applyRating(int a) {
	}

	public int distanceTo(int a) {
		return 0;
	}

	public boolean isHighlighted(int a) {
		return false;
	}

	public void setSkin(int a) {
	}

	public void setTactics(int a) {
	}
}
