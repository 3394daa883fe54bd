import javax.microedition.lcdui.Graphics;

/**
 * A game object drawn from a sprite: the ball, the referee, the goals, the HUD and menu figures, and the base of every player.
 *
 * The world position is fixed point with 8 fraction bits; the screen position is in pixels of the
 * pitch background (GameCanvas.projectPoint), drawn at screen - view. The animation state is currentAnimation
 * (the animation), frameIndex (its frame), frameTimer (updates shown) and currentFrame (the
 * sprite's animation frame to draw). preload makes the static objects and lists them in all[];
 * GameCanvas gives each its sprite SpriteSet.sprites[spriteId] once the sprites are made.
 * Objects with drawMode 3 are not drawn by the world (HUD, menu and effect objects, drawn by their
 * callers); drawMode 2 objects are placed by screen position and drawn unsorted.
 * Kinds: 0 footballer (a Unit), 1 other object, 2 ball, 3 goal (20..22 are left to the match code).
 */
public class Player2 {
	/** What gravity takes from the ball's height speed each tick. */
	static final int GRAVITY = 64;

	public static Player2 actorSprite;
	public static Player2 aimIndicator;
	public static Player2[] all;
	public static Player2 ball;
	public static int ballAction;
	public static int ballShadowX;
	public static int ballShadowY;
	public static Player2 bannerEffect;
	public static Player2 bar;
	public static int count;
	public static int credits;
	public static int landingX;
	public static int drawCount;
	public static Player2[] drawList;
	public static boolean drawingTrail;
	public static Player2 effect;
	public static Player2 first;
	public static int flightTick;
	public static boolean held;
	public static Player2 radarMarker;
	public static boolean hidden;
	public static int highlightMode;
	public static Player2 iconSprite;
	public static Player2 introSprite;
	public static Player2 crowdFlash;
	public static Player2 leftGoal;
	public static Player2 weatherIcons;
	public static Player2 venueBanner;
	public static Player2 markerSprite;
	public static Player2 markerSpriteDefault;
	public static Player2 markerSpriteSide;
	public static Player2 leagueIcon;
	public static Player2 menuPlayer;
	public static Player2 overlaySprite;
	public static Player2 panelSprite;
	public static Player2 homeEntryMarker;
	public static Player2 awayEntryMarker;
	public static Player2 phaseOverlay;
	public static Player2 freeKickMarker;
	public static int points;
	public static Player2 popup;
	public static Player2 controlledMarker;
	public static int landingY;
	public static int rank;
	public static Player2 referee;
	public static Player2 rightGoal;
	public static Player2 second;
	public static Player2 passMarker;
	public static Player2 selected;
	public static Player2 selectionSprite;
	public static Player2 selectionSpriteAlt;
	public static Player2 sideA;
	public static Player2 sideB;
	public static Player2 spriteSheet;
	public static Player2 titleSprite;
	public static boolean trailEnabled;
	public static int trailLength;
	public static int[] trailPositions;
	public static int trailStride;
	public static boolean[] trajectoryMask;
	public boolean animationDone;
	public int channelCount;
	public int currentFrame;
	public int defaultAnimation;
	public int drawMode;
	public boolean flagged;
	public boolean flip;
	public int frameIndex;
	public int frameTimer;
	public SpriteSet frames;
	public int kind;
	public int mode;
	/** The frame to draw (currentFrame) as the menu painter SpriteSet.drawFrameAt is given it. */
	public int menuFrame;
	public int offsetY;
	public boolean onScreen;
	public int palette;
	public int position;
	public boolean repeatAnimation;
	public int screenX;
	public int screenY;
	public int spriteId;
	public int state;
	public int status;
	public int currentAnimation;
	public int velocityX;
	public int velocityY;
	public int velocityZ;
	public int worldX;
	public int worldY;
	public int worldZ;

	/**
	 * Not listed in all[]; drawMode 3 and status 1 match what add gives caller-drawn objects.
	 */
	public static Player2 create() {
		Player2 o = new Player2();
		o.frames = new SpriteSet();
		o.drawMode = 3;
		o.status = 1;
		return o;
	}

	/** Whether the ball, past a goal line, is drawn in front of that goal: it is unless it is inside the net. */
	public static boolean isBallInFront() {
		// On the line itself (|worldY| equal to POST_Y, or worldZ equal to BAR_Z) the ball counts
		// as inside the net.
		return Math.abs(ball.worldY) > GameState.POST_Y || ball.worldZ > GameState.BAR_Z;
	}

	/**
	 * Kicks the ball with velocity vx, vy, vz in motion state action (1 pass, 2 shot, 9 lofted
	 * shot, 10 lofted pass). The first set entry of trajectoryMask is the tick a lofted ball lands.
	 */
	public static void kick(int vx, int vy, int vz, int action) {
		ball.velocityX = vx;
		ball.velocityY = vy;
		ball.velocityZ = vz;
		ballAction = action;
		// Cleared so that update lets roll move the ball.
		held = false;
		flightTick = 0;
		trailLength = 0;
		// Only shots (2 and 9) leave a trail.
		trailEnabled = action == 2 || action == 9;
		// Only one entry is set per kick, so the last kick's landing tick is cleared first.
		for (int i = 0; i < trajectoryMask.length; i++) {
			trajectoryMask[i] = false;
		}
		// The ticks the ball climbs and falls back: vz 640 gives 2 * 640 / 64 + 1 = 21, when
		// flightTick is 21 and roll has brought worldZ back to 0. A vz of 0 or less marks tick 0;
		// later landings clamp to 199.
		trajectoryMask[Math.min(vz > 0 ? 2 * vz / GRAVITY + 1 : 0, trajectoryMask.length - 1)] = true;
	}

	/** Puts the ball at rest on the ground at x, y. */
	public static void placeBall(int x, int y) {
		ball.worldX = x;
		ball.worldY = y;
		ball.worldZ = 0;
		ball.velocityX = 0;
		ball.velocityY = 0;
		ball.velocityZ = 0;
		// Keeps the screen and shadow positions in step with the new spot before the next draw.
		ball.finishUpdate();
	}

	/** Makes the static objects and the object lists. */
	public static void preload() {
		// 8 world objects, 30 caller-drawn ones and 22 footballers fill 60 of the 64 slots; add
		// does no bounds check.
		all = new Player2[64];
		drawList = new Player2[64];
		count = 0;
		// The world: drawn depth-sorted by GameCanvas.
		ball = add(new Player2(), 3, 2, 0, 0);
		referee = add(new Unit(), 0, 0, 0, 0);
		referee.palette = 4;
		leftGoal = add(new Player2(), 12, 3, 0, 2);
		rightGoal = add(new Player2(), 12, 3, 0, 0);
		homeEntryMarker = add(new Player2(), 19, 1, 0, 0);
		awayEntryMarker = add(new Player2(), 19, 1, 0, 1);
		freeKickMarker = add(new Player2(), 19, 1, 0, 2);
		// drawMode 2: drawn at its own screen position, not projected and not depth-sorted.
		crowdFlash = add(new Player2(), 21, 1, 2, 0);
		// Drawn by their callers.
		spriteSheet = add(new Player2(), 4, 1, 3, 0);
		bar = add(new Player2(), 4, 1, 3, 18);
		leagueIcon = add(new Player2(), 4, 1, 3, 11);
		markerSprite = add(new Player2(), 4, 1, 3, 18);
		markerSpriteSide = add(new Player2(), 4, 1, 3, 21);
		markerSpriteDefault = add(new Player2(), 4, 1, 3, 19);
		titleSprite = add(new Player2(), 4, 1, 3, 43);
		selectionSprite = add(new Player2(), 5, 1, 3, 1);
		selectionSpriteAlt = add(new Player2(), 5, 1, 3, 31);
		overlaySprite = add(new Player2(), 5, 1, 3, 6);
		iconSprite = add(new Player2(), 5, 1, 3, 0);
		introSprite = add(new Player2(), 6, 1, 3, 0);
		panelSprite = add(new Player2(), 7, 1, 3, 0);
		first = add(new Player2(), 11, 1, 3, 1);
		second = add(new Player2(), 11, 1, 3, 0);
		weatherIcons = add(new Player2(), 11, 1, 3, 0);
		sideA = add(new Player2(), 16, 1, 3, 0);
		sideB = add(new Player2(), 16, 1, 3, 0);
		menuPlayer = add(new Player2(), 0, 1, 3, 285);
		radarMarker = add(new Player2(), 0, 1, 3, 0);
		selected = add(new Player2(), 0, 1, 3, 0);
		venueBanner = add(new Player2(), 18, 1, 3, 0);
		aimIndicator = add(new Player2(), 3, 1, 3, 33);
		effect = add(new Player2(), 3, 1, 3, 20);
		controlledMarker = add(new Player2(), 20, 1, 3, 0);
		passMarker = add(new Player2(), 20, 1, 3, 1);
		bannerEffect = add(new Player2(), 22, 1, 3, 0);
		phaseOverlay = add(new Player2(), 22, 1, 3, 1);
		popup = add(new Player2(), 22, 1, 3, 2);
		actorSprite = add(new Player2(), 22, 1, 3, 3);
		trailStride = 3;
		trailPositions = new int[trailStride * 16];
		trajectoryMask = new boolean[200];
		// The 22 footballers: the keepers on sprite 1, the others on sprite 0.
		for (int side = 0; side < 2; side++) {
			for (int i = 0; i < 11; i++) {
				// Index 0 of each side is the keeper.
				add(GameState.teams[side].players[i], i == 0 ? 1 : 0, 0, 0, 0);
			}
		}
	}

	/** Lists o in all[] with its sprite, kind, draw mode and default animation; world objects are updated each tick. */
	private static Player2 add(Player2 o, int sprite, int kind, int drawMode, int animation) {
		o.spriteId = sprite;
		o.kind = kind;
		o.drawMode = drawMode;
		// Status follows drawMode: 1 only for caller-drawn objects.
		o.status = drawMode == 3 ? 1 : 0;
		o.defaultAnimation = animation;
		all[count++] = o;
		return o;
	}

	/** Moves on one update: the next frame when this one's ticks are shown; a finished animation loops or stops. */
	public void animate() {
		int[] seq = frames.animations[currentAnimation];
		// Once animationDone is set the timer stops and the last frame stays. Each frame shows for
		// frames.ticks(frame) updates, so a frame of 3 ticks stays 3 updates.
		if (!animationDone && ++frameTimer >= frames.ticks(seq[frameIndex])) {
			frameTimer = 0;
			if (frameIndex < seq.length - 1) {
				frameIndex++;
			} else if (repeatAnimation) {
				frameIndex = 0;
			} else {
				animationDone = true;
			}
		}
		showFrame();
	}

	/** Draws the current frame at the screen position, in palette pal, and records it for the replay. */
	public void draw(Graphics g, int viewX, int viewY, int pal) {
		showFrame();
		int x = screenX - viewX;
		int y = screenY - viewY;
		frames.drawFrame(g, x, y, flip, false, currentFrame, pal);
		// Recorded with the same offset, flip and palette as drawn, so the replay matches the
		// screen.
		GameCanvas.addPacketEntry(frames.id, x, y, flip, false, currentFrame, pal);
	}

	public void draw(Graphics g, int viewX, int viewY) {
		draw(g, viewX, viewY, palette);
	}

	/** The ball's end of tick: its screen position and its shadow's. */
	public void finishUpdate() {
		GameCanvas.projectPoint(worldX, worldY, worldZ);
		screenX = GameCanvas.projX;
		screenY = GameCanvas.projY;
		// projX and projY are shared and overwritten by each projectPoint call, so each result is
		// read right after its call. The shadow is the ground point under the ball.
		GameCanvas.projectPoint(worldX, worldY, 0);
		ballShadowX = GameCanvas.projX;
		ballShadowY = GameCanvas.projY;
	}

	public void restart() {
		// The current animation from its first frame; repeatAnimation is left as it is.
		frameIndex = 0;
		frameTimer = 0;
		animationDone = false;
		showFrame();
	}

	/** Plays animation anim, from its start if it is another than the current one; loop repeats it. */
	public void setAnimation(int anim, boolean loop) {
		// The same animation is not restarted, so calling this every tick keeps it running; only
		// the loop flag changes.
		if (anim != currentAnimation) {
			currentAnimation = anim;
			frameIndex = 0;
			frameTimer = 0;
			animationDone = false;
		}
		repeatAnimation = loop;
		showFrame();
	}

	/**
	 * One tick of the object's own logic. A plain object has none but its animation, which the
	 * world's draw pass advances for world objects; one outside the world (drawMode 3, such as the
	 * boot logo) advances it here. The ball moves when no player carries it.
	 */
	public void update() {
		if (drawMode == 3) {
			animate();
		} else if (this == ball && !held && Unit.activeUnit == null) {
			roll();
		}
	}

	/** One tick of the free ball: flight under gravity, bounces, friction, the goal frames and the trail. */
	private void roll() {
		int lastX = worldX;
		worldX += velocityX;
		worldY += velocityY;
		worldZ += velocityZ;
		flightTick++;
		// Air drag takes 1/64 of the ground speed per tick: vx 1024 becomes 1008.
		if (worldZ > 0) {
			velocityZ -= GRAVITY;
			velocityX -= velocityX >> 6;
			velocityY -= velocityY >> 6;
		} else {
			worldZ = 0;
			// Only a fall faster than 384 bounces: vz -1000 comes back as 400 and the ground speed
			// drops to 3/4; a slower fall stays on the ground.
			if (velocityZ < -384) {
				velocityZ = -velocityZ * 2 / 5;
				velocityX = velocityX * 3 / 4;
				velocityY = velocityY * 3 / 4;
			} else {
				velocityZ = 0;
			}
			// Rolling friction takes 1/32 per tick (1024 becomes 992); under 64 combined the ball
			// stops.
			velocityX -= velocityX >> 5;
			velocityY -= velocityY >> 5;
			if (Math.abs(velocityX) + Math.abs(velocityY) < 64) {
				velocityX = 0;
				velocityY = 0;
			}
		}
		// A post or the bar sends the ball back as it crosses a goal line; the net holds it.
		int x = Math.abs(worldX);
		int y = Math.abs(worldY);
		// Only on the tick the ball crosses |worldX| = GOAL_X: the post band, 640 either side of
		// POST_Y under the bar, or the bar band, 512 either side of BAR_Z between the posts.
		if (x > GameState.GOAL_X && Math.abs(lastX) <= GameState.GOAL_X
				&& (y > GameState.POST_Y - 640 && y < GameState.POST_Y + 640 && worldZ < GameState.BAR_Z
				|| y < GameState.POST_Y && worldZ >= GameState.BAR_Z - 512 && worldZ < GameState.BAR_Z + 512)) {
			// Back to the last x, x speed reversed and halved, height speed halved; the y speed is
			// kept.
			worldX = lastX;
			velocityX = -velocityX / 2;
			velocityZ = velocityZ / 2;
		} else if (x > GameState.GOAL_X && y < GameState.POST_Y + 256 && worldZ < GameState.BAR_Z) {
			if (x > GameState.GOAL_X + 3584) {
				worldX = worldX > 0 ? GameState.GOAL_X + 3584 : -GameState.GOAL_X - 3584;
			}
			velocityX >>= 1;
			velocityY >>= 1;
		}
		// The motion state returns to 0 once the ball is on the ground and slower than 512
		// combined.
		if (worldZ == 0 && Math.abs(velocityX) + Math.abs(velocityY) < 512) {
			ballAction = 0;
		}
		if (trailEnabled) {
			// The trail keeps the last 4 positions, x, y and z each; when full, the oldest is
			// dropped by moving the other three down one stride.
			if (trailLength == 4) {
				System.arraycopy(trailPositions, trailStride, trailPositions, 0, 3 * trailStride);
				trailLength--;
			}
			trailPositions[trailLength * trailStride] = worldX;
			trailPositions[trailLength * trailStride + 1] = worldY;
			trailPositions[trailLength * trailStride + 2] = worldZ;
			trailLength++;
		}
	}

	/** Projects the world position onto the screen (drawMode 2 objects keep theirs) and sets onScreen. */
	public void updateScreenPosition(int viewX, int viewY) {
		if (drawMode != 2) {
			GameCanvas.projectPoint(worldX, worldY, worldZ);
			screenX = GameCanvas.projX;
			screenY = GameCanvas.projY;
		}
		int x = screenX - viewX;
		int y = screenY - viewY;
		int w = frames.frameSizes[1];
		int h = frames.frameSizes[0];
		// The frame size widens the 176 by 205 area so that a partly visible object counts: x -10
		// with width 16 is on screen.
		onScreen = x + w > 0 && x - w < 176 && y + h > 0 && y - h < 205;
	}

	/** Takes the frame to draw from the animation; menuFrame carries it to the menu painter drawFrameAt. */
	private void showFrame() {
		currentFrame = frames.animations[currentAnimation][frameIndex];
		menuFrame = currentFrame;
	}
}
