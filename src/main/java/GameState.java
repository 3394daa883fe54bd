/**
 * The match and its two teams: the static part runs the match, each instance is a team.
 *
 * The pitch, in world units (24.8 fixed point, x along the pitch): goal lines at x = +-GOAL_X,
 * touch lines at y = +-TOUCH_Y, posts at y = +-POST_Y, the bar at z = BAR_Z, penalty areas from
 * |x| = BOX_X to the goal line and |y| < BOX_Y, penalty spots at x = +-SPOT_X. A team attacking
 * right (attacking, and its aliases attacksRight, flipped, facingLeft) shoots at x = +GOAL_X.
 *
 * Phases (phase, with subState and stateTimer, the ticks since either changed): 0 play; 1 a goal
 * (subState 0 the celebration, which 5 or the right soft key can cut short into the letterbox of
 * screen state 11; 4 back from the replay or the letterbox, 5 the score before the kick-off); 2 the
 * kick-off (0 the walk to the places, 5 the score, then the kick); 3 throw-in, 4 corner, 5
 * indirect free kick (offside), 6 goal kick, 7 free kick, 8 penalty (0 the banner and the walk,
 * 2 a card shown, 5 the taker aims or the user's keeper chooses his dive, 6 the user picks the
 * receiver, 7 the computer's taker gets ready, 10 a shoot-out kick runs, 11 its result shows); 9
 * the end of a period; 15 the teams come
 * out, 16 their line-ups, 17 they walk to their places; 18 the goal replay is offered. The set
 * pieces are started by kind: startSetPiece(kind, side, x, y) with kind 1 goal, 2 kick-off, 3
 * throw-in, 4 goal kick, 5 corner, 6 indirect free kick, 7 free kick, 8 penalty, 9 end of a
 * period, 11 the teams' entry. The clock stands (eventMode 1) from a set piece's start to its kick.
 * The replay records from each kick-off to the next goal (stageId 0), so the one after a goal
 * shows it.
 *
 * Period 99 of GameCanvas.matchPeriod is the penalty shoot-out: home kicks first (even kicks),
 * five each and then sudden death; the kicks' goals count in goals.
 */
public class GameState {
	public static final int GOAL_X = 135168;
	public static final int TOUCH_Y = 85248;
	public static final int POST_Y = 10240;
	public static final int BAR_Z = 6144;
	static final int BOX_X = 88320;
	static final int BOX_Y = 57344;
	static final int SPOT_X = 103936;

	/** The player taking the set piece, once it is ready. */
	public static Player2 activePlayer;
	/** The side kicking off the period (GameCanvas swaps it for the next one). */
	public static int activeSide;
	/** The side on the ball, or taking the set piece. */
	public static int activeTeam;
	public static int aiOffset;
	/** The user's keeper's dive at a penalty: -1 up the screen, 1 down, 0 stay. */
	public static int diveDirection;
	/** Score board badges: the side shown left and right (flipSides puts the user's team left). */
	public static int awayIndex;
	public static int awaySide;
	public static GameState awayTeam;
	public static boolean benchActive;
	public static Object currentAction;
	/** The penalty taker. */
	public static Unit currentPlayer;
	/** The team the line-up screen shows. */
	public static GameState currentSide;
	public static int eventActor;
	public static int eventCode;
	/** 1 while the clock stands: the entry of the teams, a goal's celebration. */
	public static int eventMode;
	public static boolean extraTimeEnabled;
	public static int fadeTick;
	public static int firstSide;
	public static Player2 goalScorer;
	/** Shows the aim bar outside open play: the user's direct free kick or penalty. */
	public static boolean forceBar;
	/** The player fouled last. */
	public static Unit fouledPlayer;
	public static boolean hasSave;
	public static int passMarkerPalette;
	public static int homeIndex;
	public static int homeSide;
	public static GameState homeTeam;
	/** A player was hurt since the line-up was last shown. */
	public static boolean injuryPending;
	/** The set piece's taker, named while he takes it. */
	public static Unit labelledPlayer;
	public static int lastResult;
	/** The phase, as the score board and the banner read it. */
	public static int shownPhase;
	public static int levelBonus;
	public static int levelNumber;
	public static int levelScore;
	public static int levelTime;
	public static int matchType;
	public static int menuIndex;
	/** The hint text shown (texts[messageId]). */
	public static int messageId;
	public static int[][] moveTable;
	public static boolean offsideEnabled;
	public static int otherTurn;
	public static boolean overlayForced;
	public static int overlayState;
	/** The user's pass target, marked on the radar. */
	public static Unit partner;
	/** The match stands for a message. */
	public static boolean paused;
	public static boolean penaltiesEnabled;
	/** Shoot-out kicks taken. */
	public static int penaltyCount;
	/** The receiver the user just picked at a set piece (line-up slot), named once; -1 none. */
	public static int pickedReceiver = -1;
	public static int phase;
	public static int phaseMarker;
	/** The side that conceded the last goal: its score does not blink. */
	public static int concedingSide;
	/** The kind of the set piece being taken. */
	public static int setPieceKind;
	public static int previousPhaseMarker;
	public static Object queuedAction;
	public static boolean redrawPending;
	/** A goal's replay is to be offered. */
	public static boolean replayPending;
	public static int restartCount;
	public static int result;
	public static long resumeFrame;
	public static long resumeTime;
	public static int ringAngle;
	public static boolean ringPending;
	public static int ringRadius = 8;
	public static int scenarioStep;
	public static int secondSide;
	public static int selectedIndex;
	public static int selectedTeam;
	public static boolean sequenceLocked;
	public static int sequenceTimer;
	public static boolean shootoutOver;
	/** Per kick of the shoot-out's current ten, whether it went in. */
	public static boolean[] shootoutResults;
	public static int shootoutRound;
	public static Unit shootoutTaker;
	public static boolean showingReplay;
	/** The intro can be skipped (the left soft key or 5). */
	public static boolean skipAllowed;
	public static boolean specialFlag;
	public static int stage;
	/** 1 stops the replay recording (from a goal to the next kick-off). */
	public static int stageId;
	public static int stateTimer;
	public static boolean stopped;
	public static int subLimit;
	public static int subStage;
	public static int subState;
	public static GameState[] teams;
	/** Ticks: the intro screens' clock, and the blink of the score board. */
	public static int tick;
	public static boolean transitioning;
	/** The side taking the next shoot-out kick. */
	public static int turn;
	public boolean active;
	/** Attacks toward x = +GOAL_X (attacksRight, flipped and facingLeft follow it). */
	public boolean attacking;
	public boolean attacksRight;
	/** The power bar of the HUD, 0..110: passes and tackles fill it. */
	public int barLevel;
	/** 0 the user's team, 1 the computer's. */
	public int controlType;
	public boolean facingLeft;
	public boolean flipped;
	public int foulCount;
	public int goals;
	public Unit keeper;
	public int kit;
	public Unit[] players;
	/** The tactics screen's attack and defence: -10..10, move the team up the pitch. */
	public int posX;
	public int posY;
	/** The score shown (goals). */
	public int shownScore;
	public int[] ratings;
	/** Tiredness of the substitutes. */
	public int[] reserves;
	public Unit selectedUnit;
	public int shotCount;
	public int side;
	/** Per squad row, suspended for the match. */
	public boolean[] squad;
	/** The formation, a record of GameCanvas.formationData. */
	public int tactic;
	public int tacticStyle;
	public int target = -1;
	public int unitIndex;

	/** The set piece: its kind, side and place. */
	private static int pieceKind;
	private static int pieceSide;
	private static int pieceX;
	private static int pieceY;
	/** The player who kicked last and when: he cannot touch the ball again at once. */
	private static Unit kicker;
	private static int kickTick;
	/** The passer of the ball in flight. */
	private static Unit passer;
	/** The aim taken when the user pressed 5 to shoot. */
	private static int aimY;
	/** A foul's card is to be shown before its free kick. */
	private static boolean shownCard;
	/** Shoot-out goals per side, and whether the shoot-out has begun. */
	private static int[] shootGoals = new int[2];
	private static boolean shootoutStarted;
	private static long lastFrame = -1;
	/** Phase of each set-piece kind. */
	private static final int[] PHASES = {0, 1, 2, 3, 6, 4, 5, 7, 8, 9, 0, 15};

	static {
		teams = new GameState[] {new GameState(0), new GameState(1)};
		homeTeam = teams[0];
		awayTeam = teams[1];
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 11; i++) {
				teams[s].players[i].opponents = teams[1 - s];
			}
		}
		currentSide = homeTeam;
		labelledPlayer = homeTeam.players[0];
		awaySide = 1;
		awayIndex = 1;
		shootoutResults = new boolean[10];
		offsideEnabled = true;
		messageId = 447;
	}

	GameState(int s) {
		side = s;
		kit = s;
		controlType = s;
		players = new Unit[11];
		for (int i = 0; i < 11; i++) {
			Unit u = players[i] = new Unit();
			u.team = this;
			u.number = i;
			// 1 + i * 3 / 11 gives numbers 1-3 role 1, 4-7 role 2, 8-10 role 3. The keeper has
			// role 0.
			u.role = i == 0 ? 0 : 1 + i * 3 / 11;
		}
		keeper = players[0];
		selectedUnit = keeper;
		squad = new boolean[21];
		ratings = new int[10];
		reserves = new int[10];
	}

	/** The computer's level, from the match setting (0 Beginner to 5 Legend). */
	static int skill() {
		return GameCanvas.clamp(GameCanvas.skillLevel, 0, 5);
	}

	static int dist(Player2 a, int x, int y) {
		return GameCanvas.approxHypot(a.worldX - x, a.worldY - y);
	}

	static int random(int a, int b) {
		return GameCanvas.randomRange(a, b);
	}

	/** The x of the goal this team attacks. */
	int goalX() {
		return attacksRight ? GOAL_X : -GOAL_X;
	}

	int sign() {
		return attacksRight ? 1 : -1;
	}

	/** Whether x, y is in the penalty area of this team's own goal. */
	boolean inOwnBox(int x, int y) {
		// x * sign() is distance toward this team's target. For example, for a team attacking
		// left, x = 100000 gives -100000 < -88320: its own box.
		return x * sign() < -BOX_X && Math.abs(y) < BOX_Y;
	}

	/** This team's player nearest x, y on the pitch, the keeper too if withKeeper. */
	Unit nearest(int x, int y, boolean withKeeper) {
		Unit best = null;
		int bestD = 0;
		for (int i = withKeeper ? 0 : 1; i < 11; i++) {
			Unit u = players[i];
			int d = dist(u, x, y);
			// Unavailable and hurt players are skipped, and ties keep the lower number. The result
			// is null when no one qualifies.
			if (u.status == 0 && u.action != 10 && (best == null || d < bestD)) {
				best = u;
				bestD = d;
			}
		}
		return best;
	}

	/** A formation place (grid units) on the pitch. */
	int placeX(int gx) {
		return sign() * gx * 8448;
	}

	static int placeY(int gy) {
		return gy * 7424;
	}

	/** The kick-off place of a player: his grid place, in his own half and out of the centre circle. */
	void kickoffPlace(Unit u) {
		// min(gridX, -1) keeps him at least one grid step (8448) into his own half. Anyone within
		// 27648 of the centre in both x and y goes back to 27648.
		int x = placeX(Math.min(u.gridX, -1));
		int y = placeY(u.gridY);
		if (Math.abs(x) < 27648 && Math.abs(y) < 27648) {
			x = -sign() * 27648;
		}
		u.targetX = x;
		u.targetY = y;
	}

	public static void advanceFade() {
		if (++fadeTick >= 16) {
			fadeTick = 0;
			transitioning = false;
		}
	}

	/** The set piece is taken from here at once: everyone at his place, the taker ready. */
	public static void applySetPiece() {
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 11; i++) {
				Unit u = teams[s].players[i];
				// Only players still walking (action 3) are snapped. They stay at 3 until
				// takePiece releases them.
				if (u.status == 0 && u.action == 3) {
					u.worldX = u.targetX;
					u.worldY = u.targetY;
					u.updatePosition(true);
					u.action = 3;
				}
			}
		}
		// Only set pieces at subState 0 are readied here; the other phases set their own subState.
		if (phase >= 3 && phase <= 8 && subState == 0) {
			ready();
		}
	}

	/** The distance to the goal shown at a free kick, in tenths of a metre. */
	public static int distanceValue() {
		// For example, a free kick at x = 103936, y = 0: the distance is 31232, which >> 8 gives
		// 122, and * 10 / 11 gives 110 (11.0 m).
		return (GameCanvas.approxHypot(Math.abs(pieceX) - GOAL_X, pieceY) >> 8) * 10 / 11;
	}

	/** Two players swap slots on the line-up: each takes the other's place in the formation. */
	public static void exchangeUnits(Unit a, Unit b) {
		int t = a.role;
		a.role = b.role;
		b.role = t;
		t = a.gridX;
		a.gridX = b.gridX;
		b.gridX = t;
		t = a.gridY;
		a.gridY = b.gridY;
		b.gridY = t;
		t = a.attackX;
		a.attackX = b.attackX;
		b.attackX = t;
		t = a.attackY;
		a.attackY = b.attackY;
		b.attackY = t;
		t = a.defendX;
		a.defendX = b.defendX;
		b.defendX = t;
		a.refresh();
		b.refresh();
	}

	/** The ring around the ball while a high ball flies. */
	public static boolean isRingShown() {
		return Player2.ballAction == 10 && Unit.activeUnit == null && Player2.ball.worldZ > 1024 && phase == 0;
	}

	/** The user aims the set piece: his corner, free kick or penalty. */
	public static boolean isUserSetPiece() {
		return (phase == 4 || phase == 7 || phase == 8) && subState >= 5 && teams[pieceSide].controlType == 0;
	}

	public static boolean isStopped() {
		return stopped;
	}

	/**
	 * The score shows before a kick-off: after a while, or on the user's 5 at his own kick-off, the
	 * ball is played (after a goal the kick-off is set up first).
	 */
	public static void onPhaseEnd() {
		// The score shows at least 30 ticks before anything happens.
		if (subState != 5 || stateTimer < 30) {
			return;
		}
		if (phase == 1) {
			// After a goal, pieceSide is already the side that kicks off, so it carries into the
			// kick-off.
			startSetPiece(2, pieceSide, 0, 0);
			applySetPiece();
		} else if (phase == 2 && (teams[pieceSide].controlType != 0 || stateTimer > 150 || GameCanvas.isKeyPressed(256))) {
			Unit t = Unit.setPieceTaker;
			Unit to = teams[pieceSide].bestPass(t, false);
			takePiece(to != null ? to : teams[pieceSide].players[0], 0);
		}
	}

	/** Starts a match afresh: the teams, the statistics, the shoot-out, the HUD's bars and the player pointers. */
	public static void resetMatch() {
		phase = 0;
		shownPhase = 0;
		subState = 0;
		stateTimer = 0;
		tick = 0;
		paused = false;
		stopped = false;
		eventMode = 0;
		stageId = 0;
		subStage = 0;
		forceBar = false;
		skipAllowed = false;
		overlayForced = false;
		replayPending = false;
		penaltyCount = 0;
		shootoutRound = 0;
		shootoutOver = false;
		shootoutStarted = false;
		shootoutTaker = null;
		turn = 0;
		for (int i = 0; i < shootoutResults.length; i++) {
			shootoutResults[i] = false;
		}
		// With flipSides the home slot is side 0, otherwise side 1.
		homeSide = homeIndex = GameCanvas.flipSides ? 0 : 1;
		awaySide = awayIndex = 1 - homeSide;
		currentSide = homeTeam;
		pickedReceiver = -1;
		messageId = 447;
		diveDirection = 0;
		activePlayer = null;
		Unit.activeUnit = null;
		Unit.controlled = null;
		Unit.pendingUnit = null;
		Unit.passTarget = null;
		Unit.lastToucher = null;
		Unit.previousToucher = null;
		Unit.assistant = null;
		Unit.scorerOverride = null;
		Unit.setPieceTaker = null;
		Unit.namedScorer = null;
		Unit.namedCarrier = null;
		Unit.lastNamedCarrier = null;
		Unit.chargingPlayer = null;
		Unit.chargeKind = 0;
		Unit.aimState = 0;
		Unit.rangeMin = 0;
		Unit.rangeMax = 0;
		Player2.held = false;
		Player2.ballAction = 0;
		Player2.highlightMode = 0;
		passer = null;
		kicker = null;
		GameCanvas.barLeft = 54;
		GameCanvas.barTop = 27;
		GameCanvas.progressX = 23;
		GameCanvas.progressY = 188;
		for (int s = 0; s < 2; s++) {
			GameState t = teams[s];
			t.shownScore = 0;
			t.barLevel = 0;
			t.controlType = s;
			t.keeper = t.players[0];
			t.selectedUnit = t.keeper;
			for (int i = 0; i < 11; i++) {
				Unit u = t.players[i];
				u.team = t;
				u.number = i;
				u.opponents = teams[1 - s];
				u.resetState();
				u.status = 0;
				u.refresh();
				// Free training puts only the keeper of the other team on the pitch.
				if (s == 1 && i > 0 && (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6)) {
					u.status = 1;
					u.worldX = -GOAL_X + i * 9216;
					u.worldY = -TOUCH_Y - 20480;
				}
			}
		}
		labelledPlayer = homeTeam.players[0];
	}

	/** Everyone to his kick-off place, the ball on the centre spot. */
	public static void resetPositions() {
		for (int s = 0; s < 2; s++) {
			GameState t = teams[s];
			t.attacksRight = t.flipped = t.facingLeft = t.attacking;
			for (int i = 0; i < 11; i++) {
				Unit u = t.players[i];
				if (u.status == 0) {
					t.kickoffPlace(u);
					u.worldX = u.targetX;
					u.worldY = u.targetY;
					u.direction = t.attacksRight ? 3 : 7;
					u.updatePosition(true);
				}
			}
		}
		Player2.placeBall(0, 0);
	}

	public static void saveLevel(int a, int b, int c, int d) {
		levelNumber = a;
		levelScore = b;
		levelTime = c;
		levelBonus = d;
		hasSave = true;
	}

	/** The distance to the goal shows while the user aims a free kick. */
	public static boolean showDistance() {
		return phase == 7 && subState == 5 && isUserSetPiece();
	}

	/**
	 * At a stoppage, the user's substitutions planned on the line-up screen (a pitch slot of
	 * GameCanvas.lineupSlots linked to a bench slot) come on; recordSubstitutions then records and clears them.
	 */
	static void substitute() {
		boolean any = false;
		for (int k = 0; k < 11; k++) {
			int bench = GameCanvas.lineupSlots[k];
			if (bench > 10) {
				GameCanvas.swapEntries(0, k, bench);
				any = true;
			}
		}
		if (any) {
			GameCanvas.recordSubstitutions(0);
		}
	}

	/** Starts a set piece of a kind (see the class comment) for side at x, y. */
	public static void startSetPiece(int a, int b, int c, int d) {
		// Substitutes come on first, so they get formation places below.
		substitute();
		// The card is read and cleared here, so it delays only this set piece.
		boolean card = shownCard;
		shownCard = false;
		pieceKind = a;
		pieceSide = b;
		pieceX = c;
		pieceY = d;
		setPieceKind = a;
		phase = shownPhase = PHASES[a];
		subState = 0;
		stateTimer = 0;
		activePlayer = null;
		forceBar = false;
		skipAllowed = false;
		// The clock stands until the ball is played again.
		eventMode = 1;
		activeTeam = b;
		eventActor = b;
		Unit.activeUnit = null;
		Unit.pendingUnit = null;
		Unit.passTarget = null;
		Unit.selectedIndex = -1;
		Unit.chargeKind = 0;
		Unit.chargingPlayer = null;
		Unit.aimState = 0;
		Player2.held = false;
		Player2.highlightMode = 0;
		passer = null;
		GameCanvas.resetScroll();
		// A taker the caller set in Unit.setPieceTaker is kept in taker and checked below. The
		// static stays null until the taker is settled.
		Unit taker = Unit.setPieceTaker;
		Unit.setPieceTaker = null;
		for (int s = 0; s < 2; s++) {
			GameState t = teams[s];
			t.attacksRight = t.flipped = t.facingLeft = t.attacking;
			for (int i = 0; i < 11; i++) {
				Unit u = t.players[i];
				u.offside = false;
				// Hurt players (action 10) keep their spot.
				if (u.status == 0 && u.action != 10) {
					u.action = 3;
					u.kickTimer = 0;
					t.formationPlace(u, c, d, s == b);
				}
			}
		}
		// A goal, the end of a period and the entry leave the ball where it is.
		if (a != 1 && a != 9 && a != 11) {
			Player2.placeBall(c, d);
			GameCanvas.startFollowing(false);
		}
		GameState att = teams[b];
		GameState def = teams[1 - b];
		switch (a) {
			case 1:
				// The scorer's team celebrates round him, the others walk back.
				stageId = 1;
				subStage = 1;
				replayPending = GameCanvas.gameMode != 2 && GameCanvas.gameMode != 6;
				Unit scorer = (Unit) goalScorer;
				// After a goal, b is the side that conceded and kicks off, so def here is the
				// scoring team, which gathers round the scorer. Offsets run (i % 3 - 1) * 3072 in
				// x (-3072..3072) and (i % 4 - 2) * 2560 in y (-5120..2560).
				for (int i = 1; i < 11; i++) {
					Unit u = def.players[i];
					if (scorer != null && u.status == 0 && u.action != 10) {
						u.action = 11;
						u.targetX = scorer.worldX + (i % 3 - 1) * 3072;
						u.targetY = scorer.worldY + (i % 4 - 2) * 2560;
					}
				}
				Player2.phaseOverlay.setAnimation(0, false);
				Player2.phaseOverlay.restart();
				// The stands celebrate (frames 2 and 3, behind them 6 and 7).
				GameCanvas.setFrameRange(2, 2);
				if (scorer != null) {
					GameCanvas.focusOnActor(false, scorer, true);
				}
				return;
			case 2:
				stageId = 0;
				subStage = 0;
				GameCanvas.setFrameRange(0, 2);
				Player2.placeBall(0, 0);
				for (int s = 0; s < 2; s++) {
					for (int i = 0; i < 11; i++) {
						teams[s].kickoffPlace(teams[s].players[i]);
					}
				}
				// The kick-off taker waits 1024 behind the centre spot, in his own half.
				taker = att.nearest(0, 0, true);
				taker.targetX = -att.sign() * 1024;
				taker.targetY = 0;
				break;
			case 9:
				// A tip shows under the score.
				GameCanvas.messageText = GameCanvas.texts[361 + random(0, 21)];
				for (int s = 0; s < 2; s++) {
					for (int i = 0; i < 11; i++) {
						Unit u = teams[s].players[i];
						u.targetX = u.worldX;
						u.targetY = u.worldY;
					}
				}
				return;
			case 11:
				// The entry: the line of players walks out at phase 17.
				tick = 0;
				skipAllowed = true;
				GameCanvas.messageText = GameCanvas.sideNames[0] + " " + GameCanvas.texts[472] + " " + GameCanvas.sideNames[1] + "^" + GameCanvas.texts[159 + GameCanvas.venueIndex];
				Player2.introSprite.setAnimation(0, false);
				Player2.introSprite.restart();
				Player2.homeEntryMarker.worldX = homeTeam.players[0].worldX - 6144;
				Player2.homeEntryMarker.worldY = homeTeam.players[0].worldY;
				Player2.awayEntryMarker.worldX = awayTeam.players[0].worldX + 6144;
				Player2.awayEntryMarker.worldY = awayTeam.players[0].worldY;
				for (int s = 0; s < 2; s++) {
					for (int i = 0; i < 11; i++) {
						Unit u = teams[s].players[i];
						u.action = 0;
						u.targetX = u.worldX;
						u.targetY = u.worldY;
					}
				}
				return;
			default:
				break;
		}
		// The taker of a restart, unless the caller chose him.
		if (taker == null || taker.team != att || taker.status != 0) {
			if (a == 4) {
				taker = att.players[0];
			} else if (a == 8) {
				taker = att.bestShooter();
			} else {
				taker = att.nearest(c, d, att.nearest(c, d, false) == null);
			}
		}
		if (a == 8 && GameCanvas.matchPeriod == 99) {
			shootoutKick(att);
			taker = shootoutTaker;
		}
		Unit.setPieceTaker = taker;
		labelledPlayer = taker;
		currentPlayer = taker;
		if (a != 2) {
			int gx = c > 0 ? GOAL_X : -GOAL_X;
			// The taker stands 2048 behind the ball, on the far side from where he kicks. A
			// penalty at x = SPOT_X, y = 0 gives toX = 31232 and toY = 0, so targetX = 103936 -
			// 2048 = 101888. The max(1, ...) guards a zero length.
			int toX = a == 3 || a == 6 ? att.sign() * 2048 : a == 4 ? -c : gx - c;
			int toY = a == 3 ? -d : -d / 2;
			int len = Math.max(1, GameCanvas.approxHypot(toX, toY));
			taker.targetX = c - (int) ((long) toX * 2048 / len);
			taker.targetY = d - (int) ((long) toY * 2048 / len);
		}
		// The other side keeps its distance; a wall stands at a free kick near the goal, and a
		// penalty leaves the box to the taker and the keeper.
		int wall = 0;
		for (int i = 0; i < 11; i++) {
			Unit u = def.players[i];
			// && binds before ||, so the keeper is skipped at every kind but the kick-off.
			if (u.status != 0 || u.action != 3 || i == 0 && a != 2) {
				continue;
			}
			int dx = u.targetX - c;
			int dy = u.targetY - d;
			int len = GameCanvas.approxHypot(dx, dy);
			// A free kick with |x| > 57600 and |y| < 65536 gets a wall of up to three defenders.
			// They stand 25600 toward the goal, spread 2048 apart across that line by (wall - 1) =
			// -1, 0, 1.
			if (a == 7 && wall < 3 && Math.abs(c) > BOX_X - 30720 && Math.abs(d) < BOX_Y + 8192) {
				int gx = c > 0 ? GOAL_X : -GOAL_X;
				int wx = gx - c;
				int wy = -d;
				int wl = Math.max(1, GameCanvas.approxHypot(wx, wy));
				u.targetX = c + (int) ((long) wx * 25600 / wl) + (wall - 1) * wy * 2048 / wl;
				u.targetY = d + (int) ((long) wy * 25600 / wl) - (wall - 1) * wx * 2048 / wl;
				wall++;
			} else if (len < 25600 && a != 2) {
				if (len == 0) {
					dx = -att.sign();
					len = 1;
				}
				u.targetX = c + (int) ((long) dx * 25600 / len);
				u.targetY = d + (int) ((long) dy * 25600 / len);
			}
		}
		if (a == 8) {
			for (int s = 0; s < 2; s++) {
				for (int i = 0; i < 11; i++) {
					Unit u = teams[s].players[i];
					if (u.status != 0 || u == taker) {
						continue;
					}
					// The defending keeper goes to 512 inside his line. In the shoot-out everyone
					// else, the kicking side's keeper too, lines up at x = (i - 5) * 3072
					// (-15360..15360): home at y = -4096, away at +4096.
					if (i == 0 && s != b) {
						u.targetX = c > 0 ? GOAL_X - 512 : -GOAL_X + 512;
						u.targetY = 0;
					} else if (GameCanvas.matchPeriod == 99) {
						u.targetX = (i - 5) * 3072;
						u.targetY = s == 0 ? -4096 : 4096;
					} else if (Math.abs(u.targetX) > BOX_X - 4096 && u.targetX * c > 0) {
						u.targetX = c > 0 ? BOX_X - 6144 - i * 512 : -BOX_X + 6144 + i * 512;
					}
				}
			}
		}
		Player2.freeKickMarker.worldX = c;
		Player2.freeKickMarker.worldY = d;
		if ((a == 7 || a == 8) && card) {
			// The card just shown stays up a moment before the kick is set.
			subState = 2;
		}
	}

	/** The set piece is ready to be taken: the user aims or picks a receiver, or the computer waits a moment. */
	private static void ready() {
		Unit t = Unit.setPieceTaker;
		// Penalties and the user's pieces go to 5: the user aims, or his keeper picks a dive. The
		// computer's other pieces go to 7.
		subState = teams[pieceSide].controlType == 0 || phase == 8 ? 5 : 7;
		stateTimer = 0;
		activePlayer = t;
		diveDirection = 0;
		GameCanvas.resetScroll();
		if (teams[pieceSide].controlType == 0) {
			Unit.controlled = t;
			GameCanvas.setPendingMessage(GameCanvas.squadNames[0][t.number]);
			if (pieceKind == 8 || pieceKind == 7 && t.inShootingRange()) {
				forceBar = true;
			} else if (pieceKind != 2) {
				subState = 6;
				pickReceiver(0);
			}
		}
	}

	/** The user's receiver at a set piece: the next of the team mates by distance (step 1, -1) or the nearest (0). */
	private static void pickReceiver(int step) {
		Unit t = Unit.setPieceTaker;
		GameState team = t.team;
		// order holds outfield numbers sorted nearest first. The keeper is never a receiver.
		int[] order = new int[11];
		int n = 0;
		for (int i = 1; i < 11; i++) {
			if (team.players[i].status == 0 && team.players[i] != t) {
				int j = n++;
				int d = dist(team.players[i], t.worldX, t.worldY);
				while (j > 0 && dist(team.players[order[j - 1]], t.worldX, t.worldY) > d) {
					order[j] = order[j - 1];
					j--;
				}
				order[j] = i;
			}
		}
		int k = 0;
		for (int i = 0; i < n; i++) {
			if (order[i] == Unit.selectedIndex) {
				k = i;
			}
		}
		// The step wraps round: with 4 receivers, -1 from index 0 gives 3. Step 0 always gives the
		// nearest.
		k = step == 0 ? 0 : (k + step + n) % n;
		Unit.selectedIndex = order[k];
		Unit.passTarget = team.players[order[k]];
		pickedReceiver = order[k];
	}

	/** Takes the set piece: to the receiver, or a shot at aim. */
	private static void takePiece(Unit to, int aim) {
		Unit t = Unit.setPieceTaker;
		// A penalty aims at the goal on the ball's side of the pitch, whatever the taker's
		// direction.
		int gx = pieceKind == 8 ? (Player2.ball.worldX > 0 ? GOAL_X : -GOAL_X) : t.team.goalX();
		forceBar = false;
		activePlayer = null;
		if (pieceKind == 8 || to == null) {
			// The keeper dives at the kick: the user's as he chose, the computer's by a guess.
			Unit k = teams[1 - t.team.side].players[0];
			// The computer's keeper guesses the aim's side with a chance of 30 + 8 * level percent
			// (70 at level 5), else dives at random.
			int dive = teams[1 - t.team.side].controlType == 0 ? diveDirection
					: random(0, 99) < 30 + skill() * 8 ? (aim > 0 ? 1 : -1) : random(-1, 1);
			// The keeper dives only at a penalty.
			if (pieceKind == 8 && dive != 0) {
				k.action = 6;
				k.timer = 9;
				k.velocityX = 0;
				k.velocityY = dive * (1280 + k.stat(11) * 4);
				k.direction = Unit.directionOf(0, dive * 4096);
			}
			// Power 6 at a penalty, 10 otherwise. Both stay at or under 10, so shoot() gives both
			// ball action 2.
			t.team.shoot(t, gx, aim, pieceKind == 8 ? 6 : 10);
		} else {
			// Goal kicks, corners and passes longer than 64000 are lofted.
			t.team.pass(t, to, pieceKind == 4 || pieceKind == 5 || GameCanvas.approxHypot(to.worldX - t.worldX, to.worldY - t.worldY) > 64000);
			if (pieceKind == 3) {
				// A throw-in leaves the hands at height 2048, rising.
				Player2.ball.worldZ = 2048;
				Player2.ball.velocityZ = 128;
			}
			if (pieceKind == 5) {
				GameCanvas.incrementCounter(t.team.side, 2);
			}
		}
		// takePiece runs after pass() has set the offside flags, so clearing them here exempts
		// throw-ins, goal kicks and corners.
		if (pieceKind == 3 || pieceKind == 4 || pieceKind == 5) {
			for (int i = 0; i < 11; i++) {
				t.team.players[i].offside = false;
			}
		}
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 11; i++) {
				if (teams[s].players[i].action == 3) {
					teams[s].players[i].action = 0;
				}
			}
		}
		stageId = 0;
		subStage = 0;
		eventMode = 0;
		stateTimer = 0;
		// A shoot-out kick stays in phase 8 at subState 10 to follow the ball. Anything else
		// returns to open play.
		if (pieceKind == 8 && GameCanvas.matchPeriod == 99) {
			subState = 10;
		} else {
			phase = shownPhase = 0;
			subState = 0;
		}
	}

	/** The next shoot-out kick: the kicker of its side and the tally of the presets. */
	private static void shootoutKick(GameState att) {
		// Only at the first kick are earlier results (presets) counted: even kicks home, odd away.
		if (!shootoutStarted) {
			shootoutStarted = true;
			shootGoals[0] = 0;
			shootGoals[1] = 0;
			for (int k = 0; k < penaltyCount && k < shootoutResults.length; k++) {
				if (shootoutResults[k]) {
					shootGoals[k % 2]++;
				}
			}
		}
		turn = penaltyCount % 2;
		shootoutRound = penaltyCount / 2;
		homeTeam.active = turn == 0;
		awayTeam.active = turn == 1;
		// Takers go 10, 9, ... 1 by round, then 10 again. Unavailable numbers step down, as far as
		// the keeper.
		int i = 10 - shootoutRound % 10;
		while (i > 0 && att.players[i].status != 0) {
			i--;
		}
		shootoutTaker = att.players[i];
		activeTeam = att.side;
	}

	/** A shoot-out kick is over: its result, the tally, the next kick or the end. */
	private static void shootoutDone(boolean in) {
		int s = penaltyCount % 2;
		// Results wrap every ten kicks.
		shootoutResults[penaltyCount % shootoutResults.length] = in;
		penaltyCount++;
		if (in) {
			shootGoals[s]++;
			teams[s].goals++;
			teams[s].shownScore = teams[s].goals;
			GameCanvas.recordGoal(s);
		}
		int h = shootGoals[0];
		int a = shootGoals[1];
		int k = penaltyCount;
		// The shoot-out ends early once one side cannot be caught. After k kicks, home has taken
		// (k+1)/2 and away k/2. For example, at k = 6 with h = 3 and a = 0: 3 > 0 + 5 - 3, so it
		// is over. Past ten kicks, only an even count with unequal goals ends it.
		if (k <= 10 ? h > a + 5 - k / 2 || a > h + 5 - (k + 1) / 2 : k % 2 == 0 && h != a) {
			shootoutOver = true;
		}
		subState = 11;
		stateTimer = 0;
	}

	/** One tick of the match: the phase's course and, in play, the rules. */
	public static void update() {
		// Training calls this besides the world's update: once a frame.
		if (lastFrame == GameCanvas.frameTime) {
			return;
		}
		lastFrame = GameCanvas.frameTime;
		tick++;
		stateTimer++;
		shownPhase = phase;
		// Each tick copies attacking into its aliases and goals into shownScore, and resets keeper
		// and selectedUnit. Changes to those fields elsewhere last one tick at most.
		for (int s = 0; s < 2; s++) {
			GameState t = teams[s];
			t.attacksRight = t.flipped = t.facingLeft = t.attacking;
			t.keeper = t.players[0];
			t.selectedUnit = t.keeper;
			t.shownScore = t.goals;
		}
		boolean skip = GameCanvas.isKeyPressed(8192 | 4352);
		switch (phase) {
			case 0:
				play();
				break;
			case 1:
				Player2.phaseOverlay.screenX = GameCanvas.viewX + 88;
				Player2.phaseOverlay.screenY = GameCanvas.viewY + 60;
				// After 86 ticks the celebration may be cut short. At 200 it goes to the replay
				// offer (phase 18) or straight to subState 4.
				if (subState == 0 && stateTimer > 86 && GameCanvas.isKeyPressed(4352)) {
					// The user skips the replay: the letterbox holds the commentary until he goes on.
					replayPending = false;
					showingReplay = true;
					GameCanvas.setState(11);
				} else if (subState == 0 && stateTimer >= 200) {
					if (replayPending) {
						replayPending = false;
						phase = shownPhase = 18;
					} else {
						subState = 4;
					}
					stateTimer = 0;
				} else if (subState == 4) {
					eventMode = 1;
					GameCanvas.startFollowing(true);
					for (int s = 0; s < 2; s++) {
						for (int i = 0; i < 11; i++) {
							Unit u = teams[s].players[i];
							if (u.status == 0) {
								teams[s].kickoffPlace(u);
								u.worldX = u.targetX;
								u.worldY = u.targetY;
								u.updatePosition(true);
							}
						}
					}
					Player2.placeBall(0, 0);
					subState = 5;
					stateTimer = 0;
					GameCanvas.resetScroll();
				} else if (subState == 5) {
					onPhaseEnd();
				}
				break;
			case 2:
				// The walk to the kick-off lasts at least 30 ticks when all are placed, at most
				// 90.
				if (subState == 0 && (stateTimer > 90 || stateTimer > 30 && allPlaced())) {
					applySetPiece();
					subState = 5;
					stateTimer = 0;
					GameCanvas.resetScroll();
				} else if (subState == 5) {
					onPhaseEnd();
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				setPiece();
				break;
			case 9:
				// Acts once, exactly at tick 140 of the end of a period.
				if (stateTimer == 140) {
					if (GameCanvas.isPhaseComplete()) {
						// A player sent off misses the next match.
						for (int s = 0; s < 2; s++) {
							for (int i = 0; i < 11; i++) {
								if (teams[s].players[i].status == 1) {
									teams[s].players[i].status = 2;
								}
							}
						}
					}
					GameCanvas.endMatch();
				}
				break;
			case 15:
				Player2.phaseOverlay.screenX = GameCanvas.viewX + 88;
				Player2.phaseOverlay.screenY = GameCanvas.viewY + 60;
				// Phase 15 lasts up to 180 ticks. tick is then reset, so phase 16 lasts up to 790
				// more.
				if (tick > 180 || skip) {
					phase = shownPhase = 16;
					tick = 0;
					stateTimer = 0;
					GameCanvas.resetScroll();
				}
				break;
			case 16:
				if (tick > 790 || skip) {
					phase = shownPhase = 17;
					stateTimer = 0;
					skipAllowed = false;
					GameCanvas.startFollowing(true);
					for (int s = 0; s < 2; s++) {
						for (int i = 0; i < 11; i++) {
							Unit u = teams[s].players[i];
							teams[s].kickoffPlace(u);
							u.action = 3;
							u.active = true;
						}
					}
				}
				break;
			case 17:
				if (stateTimer > 150 || allPlaced() || skip) {
					startSetPiece(2, activeSide, 0, 0);
					applySetPiece();
				}
				break;
			default:
				break;
		}
		homeTeam.think();
		awayTeam.think();
	}

	/** Whether everyone has reached his place. */
	private static boolean allPlaced() {
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 11; i++) {
				Unit u = teams[s].players[i];
				// Within 512 of his target counts as placed. Players not walking are ignored.
				if (u.status == 0 && u.action == 3 && dist(u, u.targetX, u.targetY) > 512) {
					return false;
				}
			}
		}
		return true;
	}

	/** A set piece's course: the banner and the walk, the card, the aim or the choice, the kick. */
	private static void setPiece() {
		Unit t = Unit.setPieceTaker;
		boolean user = teams[pieceSide].controlType == 0;
		if (subState == 2) {
			// The referee shows the card by the fouler.
			Player2.referee.worldX = Player2.ball.worldX - 4096;
			Player2.referee.worldY = Player2.ball.worldY - 2048;
			if (stateTimer > 70) {
				subState = 0;
				stateTimer = 0;
				GameCanvas.resetScroll();
			}
		} else if (subState == 0) {
			// A set piece waits at least 55 ticks, and longer until all are placed, but no more
			// than 100.
			if (stateTimer > 100 || stateTimer > 55 && allPlaced()) {
				applySetPiece();
			}
		} else if (subState == 5 || subState == 6 || subState == 7) {
			if (user) {
				// The aim range widens with distance. From the spot (31232 out, y = 0) it is
				// ±(12288 + 5205) = ±17493, wider than the posts at ±10240.
				Unit.rangeMin = -(12288 + GameCanvas.approxHypot(GOAL_X - Math.abs(pieceX), pieceY) / 6);
				Unit.rangeMax = -Unit.rangeMin;
				if (subState == 6) {
					if (GameCanvas.isKeyPressed(4 | 16)) {
						pickReceiver(1);
					} else if (GameCanvas.isKeyPressed(1 | 64)) {
						pickReceiver(-1);
					}
				} else if (GameCanvas.isKeyPressed(2048) && phase != 8) {
					// Another taker: the team mate nearest the ball.
					t.action = 0;
					Unit n = t;
					for (int i = 1; i < 11; i++) {
						Unit u = t.team.players[i];
						if (u != t && u.status == 0 && (n == t || dist(u, pieceX, pieceY) < dist(n, pieceX, pieceY))) {
							n = u;
						}
					}
					n.worldX = t.worldX;
					n.worldY = t.worldY;
					t.worldX -= 3072;
					t.targetX = t.worldX;
					t.targetY = t.worldY;
					Unit.setPieceTaker = labelledPlayer = currentPlayer = n;
					activePlayer = Unit.controlled = n;
					n.action = 3;
					n.targetX = n.worldX;
					n.targetY = n.worldY;
				}
				// 5 is ignored for the first five ticks of the aim.
				if (GameCanvas.isKeyPressed(256) && stateTimer > 5) {
					t.kickTimer = 6;
					takePiece(subState == 6 ? Unit.passTarget : null, aim());
				}
			} else {
				// The computer's taker; at a penalty the user's keeper chooses his dive meanwhile.
				if (GameCanvas.isHeld(1 | 1 << 14 | 64 | 1 << 17)) {
					diveDirection = -1;
				} else if (GameCanvas.isHeld(16 | 1 << 16 | 4 | 1 << 15)) {
					diveDirection = 1;
				}
				// The computer waits 45 ticks at a penalty, 25 otherwise.
				if (stateTimer > (phase == 8 ? 45 : 25)) {
					GameState att = teams[pieceSide];
					t.kickTimer = 6;
					if (phase == 8 || phase == 7 && t.inShootingRange()) {
						takePiece(null, att.cpuAim(t));
					} else {
						// A corner goes to the player nearest a point 20480 out from the goal
						// line, at a sixth of the corner's y on the other side.
						Unit to = phase == 4 ? att.nearest(pieceX > 0 ? GOAL_X - 20480 : -GOAL_X + 20480, -pieceY / 6, false) : att.bestPass(t, false);
						if (to == null || to == t) {
							// No one to pass to: the keeper, or a long kick up the pitch.
							to = t.number == 0 ? null : att.players[0];
						}
						takePiece(to, 0);
					}
				}
			}
		} else if (subState == 10) {
			// A shoot-out kick: in, or saved, wide or stopped.
			Player2 b = Player2.ball;
			// A kick crossing the goal line counts only between the posts and under the bar. A
			// save, 50 ticks, or a near-still ball (speed under 128) is a miss.
			if (Math.abs(b.worldX) > GOAL_X) {
				shootoutDone(Math.abs(b.worldY) < POST_Y && b.worldZ < BAR_Z);
			} else if (Unit.activeUnit != null || stateTimer > 50 || Math.abs(b.velocityX) + Math.abs(b.velocityY) < 128) {
				shootoutDone(false);
			} else {
				touchBall();
			}
		} else if (subState == 11 && stateTimer > 50) {
			if (shootoutOver) {
				GameCanvas.endMatch();
			} else {
				startSetPiece(8, penaltyCount % 2, SPOT_X, 0);
			}
		}
	}

	/** The aim of the user's shot: the aim bar's counter across the goal mouth. */
	static int aim() {
		// The 66 pixels of the bar from barLeft map onto rangeMin..rangeMax. For example, with
		// barLeft 54, aimX 87 is the middle (0). The sign then follows homeTeam's direction, not
		// the taker's.
		int i1 = Unit.rangeMin + (Unit.rangeMax - Unit.rangeMin) * (GameCanvas.aimX - GameCanvas.barLeft) / 66;
		return homeTeam.attacksRight ? i1 : -i1;
	}

	/** Open play: possession, tackles, the ball out or in the goal, the user's player and his keys. */
	private static void play() {
		GameCanvas.incrementCounter(0, 11);
		GameCanvas.incrementCounter(1, 11);
		Unit h = Unit.activeUnit;
		if (h != null) {
			Unit.possessionTicks++;
			GameCanvas.incrementCounter(h.team.side, 9);
			activeTeam = h.team.side;
		} else {
			touchBall();
		}
		tackles();
		// A foul or the ball going out changes phase; the open-play steps below must not run on a
		// set piece.
		if (phase != 0) {
			return;
		}
		checkOut();
		if (phase != 0) {
			return;
		}
		Player2.highlightMode = Player2.ballAction == 10 && Unit.activeUnit == null ? 1 : 0;
		chooseControlled();
		userKeys();
		Unit c = Unit.controlled;
		if (c != null && c == Unit.activeUnit && c.inShootingRange()) {
			Unit.rangeMin = -(12288 + GameCanvas.approxHypot(c.team.goalX() - c.worldX, c.worldY) / 6);
			Unit.rangeMax = -Unit.rangeMin;
			messageId = 450;
		} else {
			// aimState 3 keeps the range while a shot is charged.
			if (Unit.aimState != 3) {
				Unit.rangeMin = 0;
				Unit.rangeMax = 0;
			}
			messageId = c != null && c == Unit.activeUnit ? 448 : 454;
		}
		Unit.opponentUnit = Unit.activeUnit == null ? null : Unit.activeUnit.opponents.nearest(Player2.ball.worldX, Player2.ball.worldY, true);
	}

	/** A player within reach of the free ball takes it; a keeper may save a shot, a fast ball may get away. */
	private static void touchBall() {
		Player2 b = Player2.ball;
		if (Player2.held) {
			return;
		}
		Unit best = null;
		int bestD = 0;
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 11; i++) {
				Unit u = teams[s].players[i];
				// The last kicker cannot touch the ball for 6 ticks.
				if (u.status != 0 || u.action == 10 || u == kicker && tick - kickTick < 6) {
					continue;
				}
				boolean hands = i == 0 && teams[s].inOwnBox(u.worldX, u.worldY);
				// Reach is 4608 while diving, 3072 for a keeper in his box, 1536 for anyone else.
				// Height limits are 7680 for hands and 1792 for feet.
				int reach = u.action == 6 ? 4608 : hands ? 3072 : 1536;
				int d = dist(u, b.worldX, b.worldY);
				if (b.worldZ <= (hands ? 7680 : 1792) && d < reach && (best == null || d < bestD)) {
					best = u;
					bestD = d;
				}
			}
		}
		if (best == null) {
			return;
		}
		int speed = Math.abs(b.velocityX) + Math.abs(b.velocityY);
		boolean hands = best.number == 0 && best.team.inOwnBox(best.worldX, best.worldY);
		boolean shot = (Player2.ballAction == 2 || Player2.ballAction == 9) && Unit.lastToucher != null && Unit.lastToucher.team != best.team;
		if (hands && shot) {
			// The save chance is in percent. For example, stat 60, computer level 3 and speed 4048
			// give 60 - 25 + 21 - 50 = 6. The keeper is made kicker even when he misses, so he
			// cannot touch that ball again for 6 ticks.
			int p = best.stat(11) - 25 + (best.team.controlType != 0 ? skill() * 7 : 14) - (speed - 2048) / 40;
			kicker = best;
			kickTick = tick;
			if (random(0, 99) >= p) {
				return;
			}
			GameCanvas.incrementCounter(best.team.side, 7);
			best.saveCount++;
			// A slow ball (under 3328) is caught half the time and held for 40 ticks. Anything
			// else is parried back at a third of its x speed.
			if (speed < 3328 && random(0, 1) == 0 && phase == 0) {
				takeBall(best);
				Player2.held = true;
				best.action = 12;
				best.timer = 40;
			} else {
				b.velocityX = -b.velocityX / 3;
				b.velocityY = random(-1280, 1280);
				b.velocityZ = 512;
				Player2.ballAction = 0;
				touch(best);
			}
			return;
		}
		// A fast ball off an opponent stays with him with a chance that rises with stat(3) out of
		// 121.
		if (speed > 2560 && Unit.lastToucher != null && Unit.lastToucher.team != best.team && random(0, 120) > best.stat(3)) {
			// The ball gets away off him.
			b.velocityX = -b.velocityX / 4 + random(-512, 512);
			b.velocityY = b.velocityY / 4 + random(-512, 512);
			touch(best);
			kicker = best;
			kickTick = tick;
			return;
		}
		takeBall(best);
		// A keeper taking a ball above foot height in his box holds it for 40 ticks.
		if (hands && b.worldZ > 1792 && phase == 0) {
			Player2.held = true;
			best.action = 12;
			best.timer = 40;
		}
	}

	static void touch(Unit u) {
		// Repeated touches by one player leave previousToucher alone, so the scorer and assist
		// look back past dribbles.
		if (Unit.lastToucher != u) {
			Unit.previousToucher = Unit.lastToucher;
			Unit.lastToucher = u;
		}
	}

	/** The player has the ball: a completed pass, or an offside. */
	private static void takeBall(Unit u) {
		Player2 b = Player2.ball;
		touch(u);
		Unit.activeUnit = u;
		Unit.possessionTicks = 0;
		Player2.ballAction = 7;
		b.worldZ = 0;
		b.velocityZ = 0;
		u.action = 2;
		activeTeam = u.team.side;
		Unit pass = passer;
		passer = null;
		Unit.pendingUnit = null;
		// A pass completes only to another player of the passer's team. Offside is judged on the
		// flag set when the pass was played.
		if (pass != null && pass.team == u.team && pass != u) {
			if (u.offside && offsideEnabled) {
				GameCanvas.incrementCounter(u.team.side, 4);
				Player2.popup.setAnimation(1, false);
				Player2.popup.restart();
				GameCanvas.showingPopup = true;
				startSetPiece(6, 1 - u.team.side, u.worldX, u.worldY);
				return;
			}
			GameCanvas.incrementCounter(u.team.side, 8);
			pass.passCount++;
			u.team.barLevel = Math.min(u.team.barLevel + 4, 110);
		}
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 11; i++) {
				teams[s].players[i].offside = false;
			}
		}
		if (u.team.controlType == 0) {
			setControlled(u);
		}
	}

	/** Slide tackles reach the ball or the man: a won ball, or a foul (from behind, or late). */
	private static void tackles() {
		Unit h = Unit.activeUnit;
		Player2 b = Player2.ball;
		for (int s = 0; s < 2; s++) {
			for (int i = 1; i < 11; i++) {
				Unit u = teams[s].players[i];
				if (u.action != 5 || u.strikeState == 5) {
					continue;
				}
				// strikeState 5 marks this slide as judged, so each slide is decided once.
				if (h != null && h.team != u.team && dist(u, b.worldX, b.worldY) < 2304) {
					u.strikeState = 5;
					// from is 0..7. A value of 0, 1 or 7 means tackler and carrier face much the
					// same way: a tackle from behind, a foul 40% of the time against 8%.
					int from = (u.direction - h.direction + 8) % 8;
					boolean behind = from <= 1 || from == 7;
					if (random(0, 99) < (behind ? 40 : 8)) {
						foul(u, h);
						return;
					}
					// The win chance in percent is 45 + (stat(6) - carrier's stat(3)) / 2, plus
					// skill * 4 - 8 for the computer or 4 for the user.
					if (random(0, 99) < 45 + (u.stat(6) - h.stat(3)) / 2 + (u.team.controlType != 0 ? skill() * 4 - 8 : 4)) {
						Unit.activeUnit = null;
						h.action = 0;
						b.velocityX = Unit.DX[u.direction] * 5;
						b.velocityY = Unit.DY[u.direction] * 5;
						Player2.ballAction = 0;
						touch(u);
						kicker = u;
						kickTick = tick;
						u.tackleCount++;
						u.team.barLevel = Math.min(u.team.barLevel + 2, 110);
						h = null;
					}
				} else if (Unit.lastToucher != null && Unit.lastToucher.team != u.team && Unit.activeUnit != Unit.lastToucher
						&& tick - kickTick < 8 && dist(u, Unit.lastToucher.worldX, Unit.lastToucher.worldY) < 1792) {
					// Late: the ball has gone.
					u.strikeState = 5;
					if (random(0, 99) < 60) {
						foul(u, Unit.lastToucher);
						return;
					}
				}
			}
		}
	}

	/** A foul: the count, a card, a hurt player, and the free kick or penalty for the other side. */
	private static void foul(Unit u, Unit victim) {
		int s = u.team.side;
		GameCanvas.incrementCounter(s, 3);
		u.team.foulCount++;
		fouledPlayer = victim;
		int card = 0;
		// r < 6 is a straight red card (6 in 100). r of 6..29 is a booking, and a second booking
		// is red.
		int r = random(0, 99);
		if (r < 6) {
			card = 2;
		} else if (r < 30) {
			GameCanvas.incrementCounter(s, 5);
			card = ++u.bookings >= 2 ? 2 : 1;
		}
		if (card != 0) {
			shownCard = true;
			GameCanvas.messageText = GameCanvas.squadNames[s][u.number] + "^" + GameCanvas.texts[card == 1 ? 311 : 312];
			Player2.popup.setAnimation(card + 1, false);
			Player2.popup.restart();
			GameCanvas.showingPopup = true;
		}
		if (card == 2) {
			GameCanvas.incrementCounter(s, 6);
			u.status = 1;
			u.resetState();
			u.worldX = u.number * 4096 - 20480;
			u.worldY = -TOUCH_Y - 16384;
			if (Unit.controlled == u) {
				Unit.controlled = null;
			}
		}
		victim.action = 10;
		victim.hurtTimer = 20;
		if (random(0, 4) == 1) {
			victim.hurtState = 1;
			victim.hurtTimer = 50;
			victim.injury = random(1, 2);
			injuryPending = true;
		}
		Player2.referee.worldX = victim.worldX - 4096;
		Player2.referee.worldY = victim.worldY - 2048;
		// The victim's spot decides the place: in the fouler's own box it is a penalty from the
		// spot on the victim's half, otherwise a free kick where he fell.
		if (u.team.inOwnBox(victim.worldX, victim.worldY)) {
			startSetPiece(8, 1 - s, victim.worldX > 0 ? SPOT_X : -SPOT_X, 0);
		} else {
			startSetPiece(7, 1 - s, victim.worldX, victim.worldY);
		}
	}

	/** The ball over a line: a goal between the posts, else a corner, a goal kick or a throw-in. */
	private static void checkOut() {
		Player2 b = Player2.ball;
		int x = b.worldX;
		int y = b.worldY;
		if (Math.abs(x) > GOAL_X) {
			// The side whose goal line it is.
			int def = (x > 0) == homeTeam.attacksRight ? 1 : 0;
			if (Math.abs(y) < POST_Y && b.worldZ < BAR_Z) {
				goal(1 - def);
			} else if (Unit.lastToucher != null && Unit.lastToucher.team.side == def) {
				startSetPiece(5, 1 - def, x > 0 ? 134400 : -134400, y > 0 ? TOUCH_Y : -TOUCH_Y);
			} else {
				startSetPiece(4, def, x > 0 ? 119808 : -119808, y > 0 ? POST_Y : -POST_Y);
			}
		} else if (Math.abs(y) > TOUCH_Y) {
			// With no toucher yet, the throw goes to side 0.
			startSetPiece(3, Unit.lastToucher == null ? 0 : 1 - Unit.lastToucher.team.side, x, y > 0 ? TOUCH_Y : -TOUCH_Y);
		}
	}

	/** A goal for side: the score, the goal log (scorer and assist), and the celebration. */
	private static void goal(int s) {
		GameState t = teams[s];
		Unit scorer = Unit.lastToucher;
		// A last touch by either keeper gives way to the previous toucher when that player is on
		// the scoring side.
		if (scorer != null && scorer.number == 0 && Unit.previousToucher != null && Unit.previousToucher.team.side == s) {
			scorer = Unit.previousToucher;
		}
		// An assist counts only from a different team mate of the scorer.
		Unit.assistant = scorer != null && Unit.previousToucher != null && Unit.previousToucher.team == scorer.team && Unit.previousToucher != scorer ? Unit.previousToucher : null;
		t.goals++;
		t.shownScore = t.goals;
		if (scorer != null) {
			GameCanvas.recordGoal(s);
		}
		if (GameCanvas.scenarioMode) {
			GameCanvas.checkScenarioResult();
		}
		goalScorer = scorer;
		Unit.namedScorer = scorer;
		concedingSide = 1 - s;
		// In training the user's team always kicks off.
		startSetPiece(1, GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6 ? 0 : 1 - s, 0, 0);
		activeTeam = 1 - s;
	}

	/** The user's player: the one on the ball, the one the pass goes to, or the one nearest the ball. */
	private static void chooseControlled() {
		if (homeTeam.controlType != 0) {
			return;
		}
		Unit h = Unit.activeUnit;
		Player2 b = Player2.ball;
		if (h != null && h.team == homeTeam) {
			setControlled(h);
		} else if (Unit.pendingUnit instanceof Unit && ((Unit) Unit.pendingUnit).team == homeTeam) {
			setControlled((Unit) Unit.pendingUnit);
		} else if (Unit.controlled == null || Unit.controlled.status != 0 || tick % 8 == 0 && Unit.controlled.action != 5) {
			Unit n = homeTeam.nearest(b.worldX + b.velocityX * 4, b.worldY + b.velocityY * 4, false);
			Unit c = Unit.controlled;
			if (c == null || c.status != 0 || c.number == 0 || n != null && dist(n, b.worldX, b.worldY) + 4096 < dist(c, b.worldX, b.worldY)) {
				setControlled(n);
			}
		}
	}

	static void setControlled(Unit u) {
		if (u != null && Unit.controlled != u) {
			Unit.controlled = u;
			GameCanvas.setPendingMessage(GameCanvas.squadNames[0][u.number]);
			// A player running to a pass (action 1) is set back to 0, so the keys move him.
			if (u.action == 0 || u.action == 1) {
				u.action = 0;
			}
		}
	}

	/** The fire key in play: pass (hold for a longer one), shoot in range, tackle or change player. */
	private static void userKeys() {
		Unit c = Unit.controlled;
		if (c == null || homeTeam.controlType != 0) {
			return;
		}
		Unit.passTarget = null;
		if (c != Unit.activeUnit && Unit.chargeKind != 0) {
			// The ball was lost while the kick was charged.
			if (Unit.chargingPlayer != null && Unit.chargingPlayer.action == 4) {
				Unit.chargingPlayer.action = 0;
			}
			Unit.chargeKind = 0;
			Unit.chargingPlayer = null;
			Unit.aimState = 0;
		}
		if (c == Unit.activeUnit) {
			if (c.action == 12) {
				if (GameCanvas.isKeyPressed(256) || c.timer == 0) {
					Player2.held = false;
					c.action = 0;
					Unit to = homeTeam.bestPass(c, false);
					if (to != null) {
						homeTeam.pass(c, to, true);
					}
				}
				return;
			}
			Unit.passTarget = homeTeam.bestPass(c, true);
			if (GameCanvas.isKeyPressed(256)) {
				Unit.chargingPlayer = c;
				Unit.chargeLevel = 0;
				// A press in range charges a shot (kind 7, up to 15), otherwise a pass (kind 2, up
				// to 12). The charge rises every other tick, so 30 or 24 ticks to full. A pass
				// charged above 4 is lofted.
				Unit.chargeKind = c.inShootingRange() ? 7 : 2;
				c.strikeState = Unit.chargeKind == 7 ? 4 : 3;
				if (Unit.chargeKind == 7) {
					c.action = 4;
					Unit.aimState = 3;
					// The shot's aim is taken on the press, not the release.
					aimY = aim();
				}
			} else if (Unit.chargeKind != 0) {
				if (GameCanvas.isHeld(256) && Unit.chargeLevel < (Unit.chargeKind == 7 ? 15 : 12)) {
					if ((tick & 1) == 0) {
						Unit.chargeLevel++;
					}
				} else {
					Unit.endTime = GameCanvas.frameTime + 12;
					c.kickTimer = 6;
					if (Unit.chargeKind == 7) {
						homeTeam.shoot(c, homeTeam.goalX(), aimY, Unit.chargeLevel);
					} else {
						Unit to = Unit.passTarget != null ? Unit.passTarget : homeTeam.bestPass(c, false);
						if (to != null) {
							homeTeam.pass(c, to, Unit.chargeLevel > 4);
						}
					}
					Unit.chargeKind = 0;
					Unit.chargingPlayer = null;
					Unit.aimState = 0;
				}
			}
		} else if (GameCanvas.isKeyPressed(256)) {
			Unit h = Unit.activeUnit;
			// 5 slides only within 6144 of an opposing carrier and never for the keeper; otherwise
			// it switches player.
			if (h != null && h.team != homeTeam && dist(c, h.worldX, h.worldY) < 6144 && c.number != 0) {
				c.slide();
			} else {
				Player2 b = Player2.ball;
				setControlled(homeTeam.nearest(b.worldX, b.worldY, false));
			}
		}
	}

	/** Whether the user's player follows the keys now: in open play. */
	static boolean userMoves() {
		return phase == 0;
	}

	/** The best shooter: the highest shooting skill on the pitch. */
	Unit bestShooter() {
		// Starts from number 10, and only a higher stat(9) or an unavailable current best replaces
		// him. If no one is available, number 10 is returned.
		Unit best = players[10];
		for (int i = 1; i < 11; i++) {
			if (players[i].status == 0 && (best.status != 0 || players[i].stat(9) > best.stat(9))) {
				best = players[i];
			}
		}
		return best;
	}

	/**
	 * A team mate for u to pass to: in the user's facing (cone) the nearest in line, else the one
	 * furthest up the pitch and freest of opponents.
	 */
	Unit bestPass(Unit u, boolean cone) {
		Unit best = null;
		int bestScore = Integer.MIN_VALUE;
		for (int i = 1; i < 11; i++) {
			Unit t = players[i];
			if (t == u || t.status != 0 || t.action == 10) {
				continue;
			}
			int dx = t.worldX - u.worldX;
			int dy = t.worldY - u.worldY;
			int d = GameCanvas.approxHypot(dx, dy);
			// Team mates nearer than 6144 or further than 112640 are not passed to.
			if (d < 6144 || d > 112640) {
				continue;
			}
			int score;
			if (cone) {
				int dot = dx * Unit.DX[u.direction] + dy * Unit.DY[u.direction] >> 8;
				if (dot < d / 2) {
					continue;
				}
				score = dot - d - d / 2;
			} else {
				Unit o = u.opponents.nearest(t.worldX, t.worldY, true);
				int free = o == null ? 20480 : Math.min(dist(o, t.worldX, t.worldY), 20480);
				// Random noise of up to 8192 keeps the computer's choice from repeating.
				score = dx * sign() / 2 + free * 2 - d / 4 + random(0, 8192);
			}
			if (score > bestScore) {
				best = t;
				bestScore = score;
			}
		}
		return best;
	}

	/** Kicks the ball from u to t: along the ground, or lofted; a pass may be offside. */
	void pass(Unit u, Unit t, boolean lofted) {
		Player2 b = Player2.ball;
		// The pass leads the receiver by 6 ticks of his run and misses by up to (100 - stat(4)) *
		// 24. For example, stat 75 gives ±600.
		int tx = t.worldX + t.velocityX * 6;
		int ty = t.worldY + t.velocityY * 6;
		int err = (100 - u.stat(4)) * 24;
		tx += random(-err, err);
		ty += random(-err, err);
		int dx = tx - b.worldX;
		int dy = ty - b.worldY;
		int d = Math.max(1, GameCanvas.approxHypot(dx, dy));
		if (lofted) {
			// A lofted pass rises at d / 40, held to 512..1280. A ground pass runs at d / 28 +
			// 512, held to 768..3072: 28000 away gives 1512.
			int vz = GameCanvas.clamp(d / 40, 512, 1280);
			int s = d * Player2.GRAVITY / (2 * vz) * 9 / 8;
			Player2.kick((int) ((long) dx * s / d), (int) ((long) dy * s / d), vz, 10);
			Player2.landingX = tx;
			Player2.landingY = ty;
			Player2.hidden = false;
		} else {
			int s = GameCanvas.clamp(d / 28 + 512, 768, 3072);
			Player2.kick((int) ((long) dx * s / d), (int) ((long) dy * s / d), 0, 1);
		}
		// Offside: beyond the ball and the second last opponent in the other half when the pass is played.
		int line = 0;
		int last = 0;
		int sg = sign();
		for (int i = 0; i < 11; i++) {
			Unit o = u.opponents.players[i];
			if (o.status == 0) {
				int x = o.worldX * sg;
				if (x > last) {
					line = last;
					last = x;
				} else if (x > line) {
					line = x;
				}
			}
		}
		for (int i = 1; i < 11; i++) {
			Unit m = players[i];
			m.offside = m != u && m.worldX * sg > Math.max(line, Math.max(0, b.worldX * sg));
		}
		kicked(u);
		passer = u;
		Unit.pendingUnit = t;
		t.action = 1;
		GameCanvas.incrementCounter(side, 10);
	}

	/** Shoots from u at the goal at gx, aimed across the mouth at y, with power 0..15. */
	void shoot(Unit u, int gx, int y, int power) {
		Player2 b = Player2.ball;
		int dx = gx - b.worldX;
		int dy = y - b.worldY;
		int d = Math.max(1, GameCanvas.approxHypot(dx, dy));
		// For example, power 15 and stat 80 give 2304 + 640 + 720 = 3664. Power above 10 sets ball
		// action 9.
		int s = 2304 + u.stat(9) * 8 + power * 48;
		if (controlType != 0) {
			s += skill() * 64;
		} else if (GameCanvas.boostActive) {
			s += 512;
		}
		Player2.kick((int) ((long) dx * s / d), (int) ((long) dy * s / d), 64 + power * 24 + random(0, 160), power > 10 ? 9 : 2);
		kicked(u);
		GameCanvas.incrementCounter(side, 0);
		u.shotCount++;
		shotCount++;
		if (Math.abs(y) < POST_Y) {
			GameCanvas.incrementCounter(side, 1);
		}
		Unit.aimState = 0;
	}

	/** The computer's aim: a corner of the goal, off by less the better the shooter and the level. */
	int cpuAim(Unit u) {
		// For example, stat 80 at level 5 gives an error of 9216 - 3200 - 3500 = 2516. It is never
		// under 1024.
		int e = Math.max(1024, 9216 - u.stat(9) * 40 - skill() * 700);
		return random(-POST_Y + 2048, POST_Y - 2048) + random(-e, e);
	}

	/** The ball has left u's foot. */
	static void kicked(Unit u) {
		Unit.activeUnit = null;
		touch(u);
		kicker = u;
		kickTick = tick;
		Unit.possessionTicks = 0;
		Unit.pendingUnit = null;
		passer = null;
		u.action = 0;
		u.kickTimer = 6;
	}

	/** u's place in the formation: attacking or defending, drawn toward the ball. */
	void formationPlace(Unit u, int bx, int by, boolean own) {
		// Each tactics step moves the team 768 (±7680 at ±10). Outfield players are drawn 30% of
		// the way to the ball in x and 25% in y.
		int x = placeX(own ? u.attackX : u.defendX) + sign() * posX * 768;
		int y = placeY(own ? u.attackY : u.gridY);
		if (u.number != 0) {
			x += (bx - x) * 3 / 10;
			y += (by - y) / 4;
		}
		// Places stay 2048 inside the lines.
		u.targetX = GameCanvas.clamp(x, -GOAL_X + 2048, GOAL_X - 2048);
		u.targetY = GameCanvas.clamp(y, -TOUCH_Y + 2048, TOUCH_Y - 2048);
	}

	/** Sets the team's formation a (a record of /f7): the players' roles and places, and its name for the tactics screens. */
	public void setTactics(int a) {
		int n = GameCanvas.formationCount;
		if (GameCanvas.formationData == null || n <= 0) {
			return;
		}
		// Wraps either way. For example, -1 with 8 formations gives 7.
		tactic = a = (a % n + n) % n;
		byte[] r = GameCanvas.formationData;
		// A record is 67 bytes. One byte holds defenders (high nibble) and midfielders (low), so
		// 0x44 names "4-4-2". Then come 11 players of 6 bytes each.
		int o = a * 67;
		int df = r[o] >> 4 & 15;
		int mf = r[o] & 15;
		GameCanvas.formationNames[side] = df + "-" + mf + "-" + (10 - df - mf);
		for (int i = 0; i < 11; i++) {
			Unit u = players[i];
			int p = o + 1 + i * 6;
			u.role = r[p];
			u.gridX = r[p + 1];
			u.gridY = r[p + 2];
			u.attackX = r[p + 3];
			u.attackY = r[p + 4];
			u.defendX = r[p + 5];
		}
	}

	/** The tactics screen's formation choice. */
	public void chooseFormation(int a) {
		setTactics(a);
	}

	/** The team's rating at the start of a match: its players' match ratings start from it. */
	public void applyRating(int a) {
		shownScore = a;
		for (int i = 0; i < 11; i++) {
			players[i].rating = 6 + a;
		}
	}

	/** How far (world pixels) the team's nearest player is from x along the pitch. */
	public int distanceTo(int a) {
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < 11; i++) {
			best = Math.min(best, Math.abs((players[i].worldX >> 8) - a));
		}
		return best;
	}

	/** Whether the player of this number is the one the user controls. */
	public boolean isHighlighted(int a) {
		return Unit.controlled != null && Unit.controlled.team == this && Unit.controlled.number == a;
	}

	/**
	 * The team's play for a tick of open play: the carrier's choice (the computer's), the keeper,
	 * the one going for the ball, the others at their places. (GameCanvas's homeTeam.update() and
	 * awayTeam.update() reach the static update, which runs once a frame and calls this.)
	 */
	void think() {
		if (phase != 0) {
			return;
		}
		Player2 b = Player2.ball;
		// Everyone plays to where the ball will be in 6 ticks.
		int px = b.worldX + b.velocityX * 6;
		int py = b.worldY + b.velocityY * 6;
		Unit h = Unit.activeUnit;
		boolean own = h != null ? h.team == this : Unit.lastToucher != null && Unit.lastToucher.team == this;
		Unit chaser = h != null && h.team == this ? null : nearest(px, py, false);
		for (int i = 0; i < 11; i++) {
			Unit u = players[i];
			if (u.status != 0 || u.action == 5 || u.action == 6 || u.action == 10) {
				continue;
			}
			if (u == h) {
				if (controlType != 0) {
					carry(u);
				}
				continue;
			}
			if (controlType == 0 && u == Unit.controlled) {
				continue;
			}
			if (i == 0) {
				keeper(u, px, py);
			} else if (u == Unit.pendingUnit || controlType != 0 && (h == null || h.team != this) && u == chaser) {
				u.action = 1;
				u.targetX = px;
				u.targetY = py;
				// A slide from behind is a risk the computer takes seldom.
				int from = h == null ? 0 : (Unit.directionOf(h.worldX - u.worldX, h.worldY - u.worldY) - h.direction + 8) % 8;
				if (h != null && h.team != this && dist(u, h.worldX, h.worldY) < 3584 && random(0, 24 - 3 * skill()) == 0
						&& (from > 1 && from < 7 || random(0, 3) == 0)) {
					u.slide();
				}
			} else {
				u.action = 0;
				formationPlace(u, b.worldX, b.worldY, own);
			}
		}
	}

	/** The keeper: a dive at a shot he can reach, out for a free ball in his box, else between the ball and the goal. */
	void keeper(Unit k, int px, int py) {
		Player2 b = Player2.ball;
		int own = -goalX();
		if (k.action == 12) {
			return;
		}
		if (Unit.activeUnit == null && (Player2.ballAction == 2 || Player2.ballAction == 9) && b.velocityX * sign() < -768
				&& Unit.lastToucher != null && Unit.lastToucher.team != this) {
			// t is the ticks until the shot reaches the goal line. The keeper reacts to shots
			// arriving within 12 ticks and crossing within POST_Y + 6144 of the centre. He dives
			// when more than 3072 off the crossing point, else steps across.
			int t = (own - b.worldX) / b.velocityX;
			int cy = b.worldY + b.velocityY * t;
			if (t >= 0 && t < 12 && Math.abs(cy) < POST_Y + 6144) {
				int dy = cy - k.worldY;
				if (Math.abs(dy) > 3072) {
					k.action = 6;
					k.timer = 10;
					k.velocityX = 0;
					k.velocityY = (dy > 0 ? 1 : -1) * (1024 + k.stat(11) * 6 + (controlType != 0 ? skill() * 48 : 96));
					k.direction = Unit.directionOf(0, dy);
				} else {
					k.action = 1;
					k.targetX = k.worldX;
					k.targetY = cy;
				}
				return;
			}
		}
		if (Unit.activeUnit == null && inOwnBox(px, py) && nearest(px, py, true) == k) {
			k.action = 1;
			k.targetX = px;
			k.targetY = py;
		} else {
			k.action = 0;
			// Otherwise the keeper stands 2048 plus 1/24 of the ball's distance off his line, at a
			// quarter of its y, within three quarters of the post.
			k.targetX = own + sign() * (2048 + Math.abs(b.worldX - own) / 24);
			k.targetY = GameCanvas.clamp(b.worldY / 4, -POST_Y * 3 / 4, POST_Y * 3 / 4);
		}
	}

	/** The computer's carrier: shoots in range, passes under pressure or after a while, else runs at the goal. */
	void carry(Unit u) {
		if (u.action == 12) {
			if (u.timer == 0) {
				Player2.held = false;
				u.action = 0;
				Unit t = bestPass(u, false);
				if (t != null) {
					pass(u, t, true);
				}
			}
			return;
		}
		if (u.action == 4) {
			if (u.timer == 0) {
				shoot(u, goalX(), cpuAim(u), random(4, 12));
			}
			return;
		}
		int gx = goalX();
		u.action = u.inShootingRange() ? 13 : 2;
		// In range he shoots when within 33792 of the goal line, else one tick in 16.
		if (u.action == 13 && (Math.abs(gx - u.worldX) < 33792 || random(0, 15) == 0)) {
			u.action = 4;
			u.timer = 4;
			return;
		}
		Unit o = u.opponents.nearest(u.worldX, u.worldY, true);
		int d = o == null ? 65536 : dist(o, u.worldX, u.worldY);
		// After 6 ticks, a pass comes under pressure (opponent within 8192) or as time passes,
		// after 30.
		if (Unit.possessionTicks > 6 && (d < 8192 && random(0, 2) == 0 || Unit.possessionTicks > 30 && random(0, 5) == 0)) {
			Unit t = bestPass(u, false);
			if (t != null) {
				pass(u, t, dist(t, u.worldX, u.worldY) > 64000);
				return;
			}
		}
		// The carrier runs to 20480 short of goal, drifting a quarter toward the middle. He
		// swerves 16384 away from an opponent ahead within 8192.
		u.targetX = gx - sign() * 20480;
		u.targetY = u.worldY * 3 / 4;
		if (o != null && d < 8192 && (o.worldX - u.worldX) * sign() > 0) {
			u.targetY += o.worldY > u.worldY ? -16384 : 16384;
		}
	}
}
