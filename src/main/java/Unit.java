/**
 * One of the 22 players of a match, and the referee (a Unit with no team).
 *
 * A player stands at number in his team's players[] (0 is the keeper), has the role and the places
 * of that slot of the team's formation (role 0 keeper, 1 defender, 2 midfielder, 3 forward; gridX
 * and gridY, -16..16 from his own goal line to the other one and -10..10 across), and reads his
 * skills from his row of GameCanvas.playerRows. Each tick he moves toward the target his team's
 * update gave him, or, if he is the player the user controls, as the keys say; the player on the
 * ball (activeUnit) carries it at his feet.
 *
 * Actions (action): 0 keep the formation place, 1 go for the ball, 2 carry the ball, 3 walk to a
 * set-piece place, 4 aim a shot (the aim bar stops), 5 slide tackle, 6 keeper's dive, 10 lie hurt,
 * 11 celebrate, 12 keeper holds the ball, 13 carry the ball in shooting range.
 *
 * Animations of the player sprites: a base below plus the facing (direction, in the order of
 * GameCanvas.panTo: 0 up-left, clockwise, to 7 left).
 *
 * The user's keys in play: the arrows or 2, 4, 6, 8 (1, 3, 7, 9 diagonally) move his player across
 * the screen; with the ball, 5 passes to the team mate he faces (held, a longer, lofted pass) and,
 * in shooting range, shoots where the aim bar's counter stands (held, harder); without it, 5 slides
 * in at a nearby carrier, else takes the player nearest the ball. At a set piece the arrows pick
 * the receiver and 5 plays the ball; a free kick in range or a penalty is aimed with the bar, * gives
 * the kick to another player, and the user's keeper dives at the computer's penalty the way the
 * arrows last pointed (up or left, down or right).
 */
public class Unit extends Player2 {
	public static int actionCount;
	/** The player on the ball. */
	public static Unit activeUnit;
	/** The scorer's team mate who touched the ball before him. */
	public static Unit assistant;
	/** The mark on the power bar (none). */
	public static int powerMark;
	/** The player the user controls. */
	public static Unit controlled;
	/** The player on the ball, for the aim bar's owner test. */
	public static Unit current;
	public static int defaultMode;
	/** The power bar shows until this frame. */
	public static long endTime;
	/** The player whose aim bar shows: the user's. */
	public static Unit focus;
	/** The scorer, named while his goal is celebrated. */
	public static Unit namedScorer;
	/** The player charging a kick (strikeState 3) or a shot (4). */
	public static Unit chargingPlayer;
	/** Ticks since namedCarrier was chosen. */
	public static int namedCarrierTicks;
	public static long lastActionTime;
	/** The computer's carrier named before namedCarrier. */
	public static Unit lastNamedCarrier;
	/** The last player to touch the ball. */
	public static Unit lastToucher;
	/** Per team: whether markers[side] is marked. */
	public static boolean[] markerShown;
	/** The palette of the controlled player's marker. */
	public static int controlledMarkerPalette;
	/** Per team: the player its marker is on (the user's player, the computer's carrier). */
	public static Object[] markers;
	/** The computer's player nearest the ball, who challenges the carrier. */
	public static Unit opponentUnit;
	/** The team mate the user's pass goes to. */
	public static Unit passTarget;
	/** The receiver of the ball in flight. */
	public static Player2 pendingUnit;
	/** How far the user's power bar is charged, of 12 (pass) or 15 (shot, chargeKind 7). */
	public static int chargeLevel;
	/** What the user charges: 2 a pass, 7 a shot, 0 nothing. */
	public static int chargeKind;
	/** 3 while the user's shot is aimed (the aim bar stops). */
	public static int aimState;
	/** Ticks the carrier has had the ball. */
	public static int possessionTicks;
	/** The one who touched the ball before lastToucher. */
	public static Unit previousToucher;
	/** The shot's aim across the goal mouth, world y, from rangeMin to rangeMax. */
	public static int rangeMax;
	public static int rangeMin;
	/** Credited with the next goal instead of the last touchers (none in play). */
	public static Unit scorerOverride;
	/** The receiver the user picks with the arrows at a set piece, -1 none. */
	public static int selectedIndex = -1;
	/** The computer's carrier, named for a moment. */
	public static Unit namedCarrier;
	/** Who takes the coming set piece; a caller may choose him before startSetPiece. */
	public static Unit setPieceTaker;
	public static boolean shadowRaised;
	public int primaryMarker;
	public int secondaryMarker;
	public int action;
	public int actionState;
	public boolean active;
	public int assists;
	/** 1 for the keeper's slot. */
	public int keeperFlag;
	public int bookings;
	public int strikeState;
	public int condition;
	public int direction;
	public int effectSlot = -1;
	public int form;
	public int goalsScored;
	/** The kick-off place of the slot. */
	public int gridX;
	public int gridY;
	/** 1 while the player lies hurt, for hurtTimer ticks. */
	public int hurtState;
	public int hurtTimer;
	/** 0 fit, 1 hurt, 2 badly hurt (slower). */
	public int injury;
	/** The last match minute tickClock counted. */
	public int lastMinute;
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
	/** Tiredness: the line-up shows 99 - fatigue / 2 percent. */
	public int fatigue;
	public int tackleCount;
	public int targetTeam;
	public GameState team;
	public int ticks;
	public byte value;
	public int z;

	/** The attacking place of the slot (x, y) and its defending x. */
	int attackX;
	int attackY;
	int defendX;
	/** Where the team's update sends the player. */
	int targetX;
	int targetY;
	/** Ticks left of the action, or of the kick animation. */
	int timer;
	int kickTimer;
	/** Whether the player was offside when the pass to him was played. */
	boolean offside;

	// Animation bases.
	static final int STAND = 0;
	static final int RUN = 8;
	static final int KICK = 16;
	static final int SLIDE = 24;
	static final int DIVE = 32;
	static final int CHEER = 40;
	static final int FALLEN = 48;

	/** World vectors, 256 long, of the eight screen directions. */
	static final int[] DX = new int[8];
	static final int[] DY = new int[8];
	/** The direction of each key pad (x, y) - 1..1 pair, -1 for none. */
	private static final int[] PAD = {0, 1, 2, 7, -1, 3, 6, 5, 4};
	/** The player whose settings the line-up dialog shows. */
	private static Unit opened;
	/** playerRows bytes the dialog's six settings tune. */
	private static final int[] SETTING_BYTES = {1, 2, 0, 10, 6, 5};

	static {
		// Screen steps of the directions in panTo's order, screen y growing downward: d 1 is
		// straight up.
		int[] sx = {-1, 0, 1, 1, 1, 0, -1, -1};
		int[] sy = {-1, -1, -1, 0, 1, 1, 1, 0};
		for (int d = 0; d < 8; d++) {
			// The inverse of GameCanvas.projectPoint, up to scale.
			int wx = sx[d] * 103 - sy[d] * 311;
			int wy = sx[d] * 108 + sy[d] * 326;
			int len = GameCanvas.approxHypot(wx, wy);
			// Scaled to 256 long: for d 3, wx 103 and wy 108, about 149 long, give about 176 and
			// 185.
			DX[d] = wx * 256 / len;
			DY[d] = wy * 256 / len;
		}
		markers = new Object[2];
		markerShown = new boolean[2];
	}

	public static String actionLabel(Unit a) {
		return "A" + a.action;
	}

	public static String nameLabel(Unit a) {
		return a.team == null ? "" : GameCanvas.squadNames[a.team.side][a.number];
	}

	/** The screen direction (panTo's order) of world vector dx, dy. */
	static int directionOf(int dx, int dy) {
		// The inverse, up to scale, of the mapping behind DX, so screen x and y come back; the >>
		// 4 first keeps the products in int range.
		int sx = (dy >> 4) * 311 + (dx >> 4) * 326;
		int sy = (dy >> 4) * 103 - (dx >> 4) * 108;
		int ax = Math.abs(sx) >> 8;
		int ay = Math.abs(sy) >> 8;
		// 106 / 256 is about tan 22.5 degrees, so each direction covers 45 degrees; the >> 8 above
		// keeps ay * 256 in int range.
		if (ay * 256 < ax * 106) {
			return sx > 0 ? 3 : 7;
		}
		if (ax * 256 < ay * 106) {
			return sy > 0 ? 5 : 1;
		}
		return sx > 0 ? (sy > 0 ? 4 : 2) : (sy > 0 ? 6 : 0);
	}

	/** The direction the user's keys point, -1 for none: arrows and 2, 4, 6, 8, with 1, 3, 7, 9 for the diagonals. */
	static int keyDirection() {
		int x = 0;
		int y = 0;
		if (GameCanvas.isHeld(1 | 1 << 14 | 128 | 2)) {
			y--;
		}
		if (GameCanvas.isHeld(16 | 1 << 16 | 32 | 8)) {
			y++;
		}
		if (GameCanvas.isHeld(64 | 1 << 17 | 128 | 32)) {
			x--;
		}
		if (GameCanvas.isHeld(4 | 1 << 15 | 2 | 8)) {
			x++;
		}
		// A row-major 3 by 3 pad, (y + 1) * 3 + x + 1: up-right (x 1, y -1) is 2, and no key or
		// opposite keys give 4, which maps to -1.
		return PAD[(Math.max(-1, Math.min(1, y)) + 1) * 3 + Math.max(-1, Math.min(1, x)) + 1];
	}

	/**
	 * Every tick, also while play stands: the markers on the controlled player and the pass
	 * target, the radar's marks and the name shown of the computer's carrier.
	 */
	public static void updateAll() {
		namedCarrierTicks++;
		if (controlled != null) {
			GameCanvas.projectPoint(controlled.worldX, controlled.worldY, 0);
			Player2.controlledMarker.screenX = GameCanvas.projX;
			Player2.controlledMarker.screenY = GameCanvas.projY;
			Player2.radarMarker.worldX = controlled.worldX;
			Player2.radarMarker.worldY = controlled.worldY;
		}
		// GameState.partner follows passTarget every tick, null included.
		GameState.partner = passTarget;
		if (passTarget != null) {
			GameCanvas.projectPoint(passTarget.worldX, passTarget.worldY, 0);
			Player2.passMarker.screenX = GameCanvas.projX;
			Player2.passMarker.screenY = GameCanvas.projY;
		} else {
			Player2.passMarker.screenX = -1000;
		}
		markers[0] = controlled;
		// Marker 1 only follows a carrier of side 1.
		markers[1] = activeUnit != null && activeUnit.team.side == 1 ? activeUnit : null;
		markerShown[0] = markers[0] != null;
		markerShown[1] = markers[1] != null;
		// A new carrier restarts namedCarrierTicks and keeps the previous one as lastNamedCarrier;
		// losing the ball leaves namedCarrier as it was.
		if (markers[1] != null && markers[1] != namedCarrier) {
			lastNamedCarrier = namedCarrier;
			namedCarrier = (Unit) markers[1];
			namedCarrierTicks = 0;
		}
		current = activeUnit;
		focus = controlled;
	}

	/** Byte k of the player's row of GameCanvas.playerRows: his skills (50..99) and his look. */
	int stat(int k) {
		// 20 bytes per player, 420 per side: side 1, number 3, byte 10 is 420 + 60 + 10 = 490.
		return GameCanvas.playerRows[team.side * 420 + number * 20 + k];
	}

	/** Run speed per tick: agility and stamina, less tiredness and hurt; the computer's players by the difficulty. */
	int speed() {
		// Bytes 80 and 70, fresh and fit: 560 + 240 + 70 = 870; full fatigue, 120, takes 240, and
		// injury 2 takes 192.
		int s = 560 + stat(10) * 3 + stat(12) - fatigue * 2 - injury * 96;
		if (team.controlType != 0) {
			s = s * (90 + 4 * GameState.skill()) / 100;
		}
		// The carrier runs at 7/8: 870 becomes 761.
		if (activeUnit == this) {
			s = s * 7 / 8;
		}
		return s;
	}

	/** Whether the player has the ball (or takes the set piece) in shooting range of the goal he attacks. */
	public boolean inShootingRange() {
		// && binds first: without the ball only the set-piece taker counts, and only while phase
		// is not 0.
		if (team == null || activeUnit != this && (GameState.phase == 0 || this != setPieceTaker)) {
			return false;
		}
		// The taker is measured by the ball, where the kick is taken.
		int x = activeUnit == this ? worldX : Player2.ball.worldX;
		int y = activeUnit == this ? worldY : Player2.ball.worldY;
		// A box 58368 deep from the goal line and 43008 either side of the middle.
		return Math.abs(team.goalX() - x) < 58368 && Math.abs(y) < 43008;
	}

	/** Takes the line-up dialog's settings: the player's skills, 0..3 (the fourth 0..7). */
	public void open() {
		opened = this;
		for (int k = 0; k < 6; k++) {
			// (stat - 50) over the step, floored at 0: 87 opens as 3, and the fourth setting, in
			// steps of 6, shows 92 as 7.
			Settings.values[k] = Math.max(0, (stat(SETTING_BYTES[k]) - 50) / (k == 3 ? 6 : 12));
		}
	}

	/**
	 * Takes the player's look from his slot and his row (after a swap of rows); after the line-up
	 * dialog, its settings go into his skills.
	 */
	public void refresh() {
		if (team == null) {
			return;
		}
		if (opened == this) {
			for (int k = 0; k < 6; k++) {
				// Written on every refresh while this player was the last opened, and tick
				// refreshes each tick; the steps round down, so 87 comes back as 86.
				GameCanvas.playerRows[team.side * 420 + number * 20 + SETTING_BYTES[k]] = (byte) (50 + Settings.values[k] * (k == 3 ? 6 : 12));
			}
		}
		// Keepers use sprite set 1, the rest set 0; frames stays as it was until that set is
		// loaded.
		spriteId = number == 0 ? 1 : 0;
		if (SpriteSet.sprites != null && SpriteSet.sprites[spriteId] != null) {
			frames = SpriteSet.sprites[spriteId];
		}
		keeperFlag = number == 0 ? 1 : 0;
		// Keepers take kit slot 2 or 3 by side, the rest the slot in byte 18 of their row.
		palette = number == 0 ? 2 + team.side : stat(18);
	}

	/** Clears what the player is doing. */
	public void resetState() {
		action = 0;
		timer = 0;
		kickTimer = 0;
		hurtState = 0;
		hurtTimer = 0;
		velocityX = 0;
		velocityY = 0;
		offside = false;
	}

	/** Clears the match statistics. */
	public void resetStats() {
		goalsScored = 0;
		assists = 0;
		passCount = 0;
		tackleCount = 0;
		shotCount = 0;
		saveCount = 0;
		fatigue = 0;
		injury = 0;
		status = 0;
		lastMinute = 0;
	}

	public void setMode(int a) {
		mode = a;
		resetState();
	}

	/** A substitute comes on at this minute, fresh. */
	public void comeOn(int a) {
		lastMinute = a;
		fatigue = 0;
		injury = 0;
		resetState();
		refresh();
	}

	/** The player goes off at this minute. */
	public void vacate(int a) {
		resetState();
		if (activeUnit == this) {
			activeUnit = null;
		}
		if (controlled == this) {
			controlled = null;
		}
	}

	/** During the first seconds of each match minute: a player gets more tired once a minute, less with stamina. */
	public void tickClock(int a) {
		if (lastMinute != a) {
			lastMinute = a;
			// The extra 2 comes less often the higher byte 12, stamina, is.
			if (GameCanvas.randomRange(0, 99) >= stat(12)) {
				fatigue += 2;
			}
			// One more each minute, at most 120, so the line-up never shows less than 99 - 60 = 39
			// percent.
			fatigue = Math.min(fatigue + 1, 120);
		}
	}

	/** Stands the player facing his direction at his position. */
	public void updatePosition(boolean a) {
		velocityX = 0;
		velocityY = 0;
		action = 0;
		if (team != null) {
			refresh();
		}
		setAnimation(STAND + direction, true);
		GameCanvas.projectPoint(worldX, worldY, 0);
		screenX = GameCanvas.projX;
		screenY = GameCanvas.projY;
	}

	/** The referee keeps a little off the ball. */
	public void update() {
		if (team == null) {
			// The referee keeps 10240 behind the ball in x and 15360 from it in y, on the side
			// nearer the middle.
			int side = Player2.ball.worldY > 0 ? -1 : 1;
			moveTo(Player2.ball.worldX - 10240, Player2.ball.worldY + side * 15360, 700);
			move();
		}
	}

	/** Heads for x, y at the given speed. */
	void moveTo(int x, int y, int s) {
		int dx = x - worldX;
		int dy = y - worldY;
		int d = GameCanvas.approxHypot(dx, dy);
		// Within one step he lands on the target exactly, so he stops there instead of swaying
		// round it.
		if (d <= s) {
			velocityX = dx;
			velocityY = dy;
		} else {
			// long keeps dx * s in range for far targets.
			velocityX = (int) ((long) dx * s / d);
			velocityY = (int) ((long) dy * s / d);
		}
	}

	/** Moves by the velocity, stays by the pitch, and shows running or standing toward where he goes or the ball. */
	void move() {
		// He may go 12288 beyond either goal line, and past the touchlines by 24576 at negative y
		// and 12288 at positive y.
		worldX = GameCanvas.clamp(worldX + velocityX, -GameState.GOAL_X - 12288, GameState.GOAL_X + 12288);
		worldY = GameCanvas.clamp(worldY + velocityY, -GameState.TOUCH_Y - 24576, GameState.TOUCH_Y + 12288);
		// The same 96 below which carry puts the ball ahead of the facing instead of the velocity.
		boolean moving = Math.abs(velocityX) + Math.abs(velocityY) > 96;
		if (moving) {
			direction = directionOf(velocityX, velocityY);
		} else if (activeUnit != this) {
			direction = directionOf(Player2.ball.worldX - worldX, Player2.ball.worldY - worldY);
		}
		setAnimation((kickTimer > 0 ? KICK : moving ? RUN : STAND) + direction, true);
	}

	/** One tick of the player: his action, the user's keys if he is the controlled one, and the ball at his feet. */
	public void tick() {
		if (team == null) {
			return;
		}
		refresh();
		// A nonzero status freezes him facing down (STAND + 5) and skips the rest, the ball
		// included.
		if (status != 0) {
			velocityX = 0;
			velocityY = 0;
			setAnimation(STAND + 5, true);
			return;
		}
		if (kickTimer > 0) {
			kickTimer--;
		}
		if (timer > 0) {
			timer--;
		}
		switch (action) {
			case 5:
			case 6:
				// Sliding or diving: carried on by the velocity until the time is up.
				worldX += velocityX;
				worldY += velocityY;
				// Slows by an eighth each tick; after the 10 ticks of a slide about a quarter of
				// the speed is left.
				velocityX = velocityX * 7 / 8;
				velocityY = velocityY * 7 / 8;
				setAnimation((action == 5 ? SLIDE : DIVE) + direction, true);
				if (timer == 0) {
					action = 0;
				}
				return;
			case 10:
				setAnimation(FALLEN + direction, true);
				// A hurtTimer of 0 or less still ends the fall on the first tick.
				if (--hurtTimer <= 0) {
					hurtState = 0;
					action = 0;
				}
				return;
			case 11:
				moveTo(targetX, targetY, speed());
				move();
				// Only once he stands on his target, which moveTo reaches exactly.
				if (velocityX == 0 && velocityY == 0) {
					setAnimation(CHEER + direction, true);
				}
				return;
			case 12:
				velocityX = 0;
				velocityY = 0;
				setAnimation(STAND + direction, true);
				carry();
				return;
			case 4:
				velocityX = 0;
				velocityY = 0;
				setAnimation(KICK + direction, true);
				carry();
				return;
			default:
				break;
		}
		// The keys steer him only on the user's side (controlType 0) and while GameState.userMoves
		// allows; otherwise he runs to his target.
		if (this == controlled && team.controlType == 0 && GameState.userMoves()) {
			int d = keyDirection();
			if (d >= 0) {
				int s = speed();
				// DX is 256 long, so >> 8 leaves a step of about s.
				velocityX = DX[d] * s >> 8;
				velocityY = DY[d] * s >> 8;
			} else {
				// With no key he coasts to a halt: 870 falls to 54, below move's 96, in four
				// ticks.
				velocityX = velocityX / 2;
				velocityY = velocityY / 2;
			}
		} else {
			// Keeping the formation place or walking to a set piece goes at 3/4 speed.
			moveTo(targetX, targetY, action == 0 || action == 3 ? speed() * 3 / 4 : speed());
		}
		move();
		carry();
	}

	/** Slides in for the ball. */
	void slide() {
		// Ten ticks of sliding, aimed at double speed where the ball will be four ticks on.
		action = 5;
		timer = 10;
		strikeState = 0;
		Player2 b = Player2.ball;
		direction = directionOf(b.worldX - worldX, b.worldY - worldY);
		moveTo(b.worldX + b.velocityX * 4, b.worldY + b.velocityY * 4, speed() * 2);
	}

	/** The carrier has the ball at his feet, a step ahead of him. */
	void carry() {
		if (activeUnit != this) {
			return;
		}
		Player2 b = Player2.ball;
		// The keeper holds the ball at his own position, 3072 up.
		if (action == 12) {
			b.worldX = worldX;
			b.worldY = worldY;
			b.worldZ = 3072;
		} else {
			int vx = velocityX;
			int vy = velocityY;
			int v = GameCanvas.approxHypot(vx, vy);
			// Standing or nearly, the ball goes ahead of his facing; DX is 256 long, hence v 256.
			if (v < 96) {
				vx = DX[direction];
				vy = DY[direction];
				v = 256;
			}
			// 1152 ahead along v: at v 256 that is DX[d] * 4.5.
			b.worldX = worldX + (int) ((long) vx * 1152 / v);
			b.worldY = worldY + (int) ((long) vy * 1152 / v);
			b.worldZ = 0;
		}
		// The ball moves with the carrier and has no vertical speed.
		b.velocityX = velocityX;
		b.velocityY = velocityY;
		b.velocityZ = 0;
	}
}
