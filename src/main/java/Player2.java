import javax.microedition.lcdui.Graphics;

/**
 * A game object drawn from a sprite: the ball, the referee, the goals, the HUD and menu figures, and the base of every player.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class Player2 {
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
	public static int cursorOrigin;
	public static int drawCount;
	public static Player2[] drawList;
	public static boolean drawingTrail;
	public static Player2 effect;
	public static Player2 first;
	public static int flightTick;
	public static boolean held;
	public static Player2 hero;
	public static boolean hidden;
	public static int highlightMode;
	public static Player2 iconSprite;
	public static Player2 introSprite;
	public static Player2 landmark;
	public static Player2 leftGoal;
	public static Player2 leftSprite;
	public static Player2 mainPlayer;
	public static Player2 markerSprite;
	public static Player2 markerSpriteDefault;
	public static Player2 markerSpriteSide;
	public static Player2 menu;
	public static Player2 menuPlayer;
	public static Player2 overlaySprite;
	public static Player2 panelSprite;
	public static Player2 phaseMarkerFirst;
	public static Player2 phaseMarkerSecond;
	public static Player2 phaseOverlay;
	public static Player2 phaseSevenMarker;
	public static int points;
	public static Player2 popup;
	public static Player2 primaryMarker;
	public static int rangeEnd;
	public static int rank;
	public static Player2 referee;
	public static Player2 rightGoal;
	public static Player2 second;
	public static Player2 secondaryMarker;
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
	public int offsetX;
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
	public int type;
	public int velocityX;
	public int velocityY;
	public int velocityZ;
	public int worldX;
	public int worldY;
	public int worldZ;

	public static Player2 create() {
		return null;
	}

	public static boolean isBallInFront() {
		return false;
	}

	public static void placeBall(int a, int b) {
	}

	public static void preload() {
	}

	public void animate() {
	}

	public void draw(Graphics a, int b, int c, int d) {
	}

	public void draw(Graphics a, int b, int c) {
	}

	public void finishUpdate() {
	}

	public void restart() {
	}

	public void setAnimation(int a, boolean b) {
	}

	public void update() {
	}

	public void updateScreenPosition(int a, int b) {
	}
}
