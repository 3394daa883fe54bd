import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas holding the state shared by the screens of the game.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Every field here except shown and lastKey is static, so all GameCanvas instances read and
	 * write the same values. A static field with no initializer starts at 0, false or null until
	 * something assigns it.
	 */
	public static int gameState;

	public static int frameCounter;

	/**
	 * This is read once, when the class is initialized, not when a canvas is constructed. It holds
	 * epoch milliseconds, so it must stay a long, because an int would overflow.
	 */
	public static long startTime = System.currentTimeMillis();

	public static boolean paused;

	private static boolean initialized;

	public static long frameTime;

	public static long blinkTimer;

	public static int screenState;

	public static int nextState;

	public static boolean isActive;

	private static Graphics graphics;

	public static boolean dirty;

	public static boolean altLayout;

	private static boolean started;

	public static String[] texts;

	public static int keyCode;

	public static boolean keyPressed;

	private static boolean keyReleased;

	private static int keyRepeat;

	public static byte[][] cupBytes;

	public static int[][] cupPixels;

	public static int[] cupWidths;

	public static int[] cupShifts;

	/**
	 * Player2 is its own type. Plain Player in this file means the imported
	 * javax.microedition.media.Player.
	 */
	public static Player2 activeSprite;

	public static int[][] collisionMap;

	public static int cameraX;

	public static int cameraY;

	public static short[][] boardCells;

	/**
	 * This is a blank static final, so the language requires it to be assigned exactly once, in a
	 * static initializer, before the class finishes initializing. The other blank final fields
	 * below follow the same rule. Final fixes only the array reference, and its elements stay
	 * writable.
	 */
	private static final short[] keyCodesLeft;

	private static final short[] defaultSlots;

	private static int cursorRow;

	private static int cursorCol;

	public static int chosenCard;

	public static int blockRow;

	private static int cursorOrigin;

	private static int rangeEnd;

	private static int[] tileIndex;

	private static byte[] auxBytesA;

	private static byte[] auxBytesB;

	public static int screenId;

	public static int currentAmmo;

	private static boolean active;

	private static boolean running;

	private static int dropOffset;

	private static boolean dialogOpen;

	private static int pendingRow;

	private static int health;

	public static int scrollOffset;

	private static Image hudImage;

	private static Image backgroundImage;

	private static Image bufferImage;

	private static Player2 hudSprite;

	private static Player2 enemySprite;

	private static Image secondBackgroundImage;

	private static Image arrowIcon;

	private static SpriteSet spriteSet;

	private static Image cursorImage;

	private static Image messageBubbleImage;

	private static Image fontImage;

	private static Image iconImage;

	private static Image iconSetImage;

	private static Image buttonImage;

	private static Image frameImage;

	private static Image cursorAltImage;

	private static Image panelImage;

	private static Image barImage;

	private static Image barFillImage;

	private static Image borderImage;

	private static Image cornerImage;

	private static Image emptyMarkerImage;

	private static Image selectionImage;

	private static Image tabImage;

	private static Image meterImage;

	private static Image badgeImage;

	private static Image popupImage;

	private static Image logoImage;

	private static Image titleImage;

	private static Image arrowLeftImage;

	private static Image arrowRightImage;

	private static Image lockImage;

	private static Image starImage;

	public static Image mapImage;

	public static Image tilesImage;

	private static Image arrowImage;

	public static Graphics backBuffer;

	public static Graphics barGraphics;

	public static Graphics secondBackBuffer;

	public static Graphics currentGraphics;

	public static int difficulty;

	public static boolean autoPlay;

	private static boolean inputLocked;

	private static int horizonOffset;

	public static int startX;

	public static int sectorTimer;

	public static boolean audioReady;

	private static StringBuffer textBuffer;

	public static int lastMoveSide;

	public static byte[] boardData;

	public static byte[] capturedCells;

	public static byte[] attributes;

	public static byte[] playerCounts;

	public static byte[] ballState;

	public static byte[] deckData;

	public static Unit activeUnit;

	private static int ballX;

	private static int scrollY;

	private static int activeCard;

	private static int ballDirection;

	private static boolean hasBall;

	public static String statusText;

	public static int passTarget;

	private static int kickTimer;

	private static int clipWidth;

	private static int bottomOffset;

	private static int baseX;

	private static int kickAngle;

	private static int labelX;

	private static String secondStatusText;

	private static boolean clipEnabled;

	public static int clipLeft;

	public static int clipRight;

	private static int bulletCount;

	private static int cursorYOffset;

	private static boolean confirmed;

	public static int textY;

	private static boolean bossPhase;

	private static boolean exitRequested;

	public static byte[][][] levelData;

	private static int[] enemyIndexes;

	public static int lavaTimer;

	public static int coinX;

	public static int enemyCount;

	public static int bossHealth;

	public static int bossFrame;

	public static int bossY;

	public static int[][] gridCounts;

	public static int[][] gridValues;

	/**
	 * As a byte, currentLevel holds only -128 to 127. Assigning a larger value with a cast wraps
	 * it to a negative number.
	 */
	public static byte currentLevel;

	private static int camX;

	private static int camY;

	public static int enemyX;

	public static int enemyY;

	public static int enemyTargetY;

	public static int enemyHp;

	public static int enemyVy;

	/**
	 * Because the field is public and the array elements are not final, any class can change the
	 * table's contents even though the reference cannot be replaced.
	 */
	public static final byte[] checksumTable;

	public static int lastTargetX;

	public static int checkpointX;

	private static int columnCount;

	public static boolean rotating;

	private static boolean pendingTutorial;

	public static boolean finished;

	public static boolean musicEnabled;

	public static int coinValue;

	private static int animDelay;

	public static int cornerCount;

	private static int animFrame;

	private static int currentRow;

	private static int dropChance;

	private static int columnCursor;

	private static int cursorStep;

	private static int listScroll;

	private static int manaCost;

	private static int difficultyIndex;

	private static int selectedColumn;

	private static int[] buffValues;

	private static int itemIndex;

	private static boolean animating;

	public static boolean autoSave;

	private static int formationIndex;

	public static int homeGoals;

	private static int lastPressed;

	public static int awayGoals;

	public static int speed;

	public static String[] menuLabels;

	public static boolean compactSave;

	public static boolean inSubMenu;

	private static int loadStage;

	public static int colorIndex;

	public static int injuryCount;

	private static boolean dirtyFlag;

	private static int cheerLevel;

	private static int[] highlightIds;

	private static final int[] menuRowIds;

	public static int reloadTimer;

	public static int reload;

	private static int goalPosX;

	private static int flipState;

	private static int alphaValue;

	public static int level;

	public static long elapsedMillis;

	private static long lastTickTime;

	public static int minutes;

	public static int seconds;

	public static int lastSeconds;

	public static int timeLimit;

	public static int dropCount;

	public static int lapSeconds;

	private static int cooldownTimer;

	private static boolean hasSpecial;

	private static boolean alarmTriggered;

	private static boolean redrawPending;

	private static int bossTimer;

	private static int bossPhaseTimer;

	public static int viewX;

	public static int viewY;

	private static int velocityX;

	private static int rainTimer;

	private static int cameraMode;

	private static boolean holdActive;

	private static boolean effectPaused;

	private static Player2 backgroundSprite;

	private static Player2 currentEffect;

	private static int lastTargetId;

	private static boolean followingUnit;

	private static int nightTimer;

	private static int dayTimer;

	private static int stepX;

	private static int cloudOffset;

	private static int stepCount;

	private static int lavaLevel;

	private static int iceLevel;

	public static boolean cameraAtTarget;

	public static int holdFrames;

	public static boolean mapVisible;

	public static boolean lockedOn;

	public static int delayFrames;

	private static int delayDefault;

	public static Image backImage;

	public static Graphics backGraphics;

	private static int auraTimer;

	private static int shieldValue;

	private static int curseTimer;

	private static int blessTimer;

	public static boolean fullRedraw;

	private static String nameInput;

	private static InputStream dataStream;

	private static int loadProgress;

	/**
	 * dataLength and chunkCount are shorts, so they hold at most 32767. A cast from a larger int
	 * wraps to a negative value.
	 */
	private static short dataLength;

	private static int[] entryTable;

	private static short chunkCount;

	/**
	 * Each chunk start is a short, so an offset above 32767 cannot be stored here without
	 * wrapping.
	 */
	private static short[] chunkStarts;

	private static int currentChunk;

	public static boolean saveLoaded;

	private static byte[] saveBytes;

	private static byte[][] charTable;

	private static byte[][] ballSprites;

	private static int[] frameCounts;

	private static Image[] tileImages;

	public static byte[] formationData;

	private static final String[] helpTexts;

	private static final String[] secondaryLabels;

	private static final String[] tertiaryLabels;

	private static final int[] costTable;

	private static final int[] frameLengths;

	private static final int[] frameWidths;

	private static final int[] frameHeights;

	public static byte[][] frameData;

	public static int currentFrame;

	public static int frameStart;

	public static int frameCount;

	public static long frameStamp;

	public static int entityCount;

	public static int frameHeight;

	public static byte[] frameDataA;

	public static byte[] frameDataB;

	public static short[] cellIndexA;

	public static short[] cellIndexB;

	public static int cellCountA;

	public static int cellCountB;

	public static Image[] spriteImages;

	public static int[] boardLayout;

	public static int[] paletteScale;

	public static long randomSeed;

	public static final short[] charWidths;

	public static int barPadding;

	public static int barMax;

	public static int advanceTileTimer;

	public static byte[] itemBytes;

	public static int activeSlot;

	public static int frameTick;

	public static final short[] particleX;

	public static final short[] particleY;

	public static final byte[] animStates;

	public static final byte[] animFrameTable;

	public static int pageCount;

	public static int windTimer;

	public static final int[] animIds;

	public static int[] scoreTable;

	public static int[] bestTable;

	public static boolean bannerAnimating;

	public static int direction;

	public static int coins;

	public static int flickerLimit;

	private static int animTick;

	public static boolean showingBanner;

	public static int[] channelTable;

	public static int channelCount;

	public static boolean ballInPlay;

	public static boolean channelPaused;

	private static boolean channelMuted;

	public static String channelName;

	public static int hudTop;

	public static int hudCursorX;

	private static int blinkPhase;

	private static StringBuffer mixerLog;

	private static int mixerState;

	private static int barWidth;

	public static long barEndTime;

	public static boolean autoAdvance;

	public static boolean mixerStopped;

	private static boolean mixerPaused;

	public static boolean mixerEnabled;

	private static boolean hintOn;

	public static String hintText;

	public static int attackPower;

	public static int camWidth;

	public static int camHeight;

	public static int horizonY;

	public static int itemCount;

	public static int cardCount;

	public static int tokenCount;

	public static int markerCount;

	public static int stackCount;

	public static int roundCount;

	public static boolean messageVisible;

	public static int barLeft;

	public static int barTop;

	public static int barHeight;

	public static boolean barVisible;

	public static int actorHp;

	public static int actorMp;

	public static int actorAtk;

	public static int actorDef;

	public static int actorSpd;

	public static int actorLuck;

	public static boolean actorAlive;

	public static boolean actorVisible;

	/**
	 * These blank finals are not compile-time constants. Other classes read their values at run
	 * time instead of copying them in when compiled.
	 */
	public static final int hpLimit;

	public static final int mpLimit;

	public static final int itemLimit;

	public static int lastTextWidth;

	public static int centerOffset;

	public static final byte[] charPadding;

	public static byte[] bufferBytes;

	public static byte[] baseHeights;

	public static boolean bouncing;

	public static int rowCursor;

	public static int ammo;

	public static int highlightCount;

	private static short[] packetQueue;

	public static int itemTotal;

	public static int dragY;

	public static int coinCount;

	public static boolean moving;

	private static short[] packetBuffer;

	private static int packetLength;

	public static boolean gamePaused;

	public static boolean scrolling;

	private static int cooldown;

	private static long[] timestamps;

	public static int gemCount;

	public static int heartCount;

	private static int heartTimer;

	public static int bombCount;

	public static int keyCount;

	public static int stageBonus;

	public static int bankCount;

	private static int[] channelVolumes;

	private static long[] channelTimes;

	private static byte fontFlagsA;

	private static byte fontFlagsB;

	public static int bestCount;

	public static int progressCount;

	private static int bonusDelay;

	private static int beamLength;

	private static int sweepCount;

	public static int titleTimer;

	public static int animTimer;

	public static int starCount;

	public static int gameMode;

	public static int cellSize;

	public static int originX;

	public static int originY;

	public static int headerLines;

	public static int footerLines;

	public static int hudWidth;

	private static int[] dragPath;

	private static int[] anchorPoints;

	public static int hudHeight;

	public static int fullWidth;

	public static int fullHeight;

	public static int slotSize;

	public static int boardSize;

	public static int iconWidth;

	public static int[] upgradeTable;

	private static boolean hasUpgrade;

	/**
	 * random stays null until it is assigned. Any call on it before that throws
	 * NullPointerException.
	 */
	private static Random random;

	public static int aiTick;

	public static byte[] gameSaveBytes;

	public static short[][] animFrames;

	private static int animIndex;

	private static byte[] animBytes;

	public static byte[] itemPrices;

	public static byte[] extraItemPrices;

	public static byte[] resourceData;

	public static byte[] doorBytes;

	private static String[] tipTexts;

	private static String[] storyTexts;

	private static String[] creditTexts;

	public static String[] labels;

	public static String[][] captions;

	public static String[] dialogSpeakers;

	public static byte[][] unitStats;

	public static byte[] cellData;

	private static byte[] cellKinds;

	private static boolean soundLoaded;

	/**
	 * The elements are javax.microedition.media.Player objects, not Player2 sprites.
	 */
	public static Player[] players;

	public static int activeTeam;

	public static EffectSystem effectSystem;

	public static final int[] effectTable;

	public static int countryIndex;

	private static byte[] effectData;

	private static int effectTimer;

	private static boolean effectRunning;

	private static boolean effectDone;

	public static final byte[] effectKeys;

	private static byte[][] cardData;

	private static byte[] attributeData;

	private static int[] effectIds;

	private static byte[][] effectRows;

	private static short[] effectShorts;

	private static byte[] effectFlags;

	public static short[] effectPoints;

	private static short[] effectXs;

	private static short[] boardSquares;

	private static byte[] effectExtra;

	private static short[][][] patternTable;

	private static short[] primaryItems;

	private static short[] secondaryItems;

	private static short[] tertiaryItems;

	private static byte primaryCount;

	private static byte secondaryCount;

	private static int selectedLevel;

	private static int cursorOffset;

	private static int activeCardIndex;

	private static int savedCard;

	private static int hoverCard;

	private static short[] hitCells;

	private static int historyIndex;

	private static byte flags;

	private static boolean flagSet;

	private static int boardDimension;

	private static int rankIndex;

	private static int screenMode;

	private static boolean detailOpen;

	private static boolean highlightOn;

	private static boolean inspectMode;

	private static boolean hasCampaign;

	private static boolean exploreMode;

	private static boolean worldFlag;

	private static boolean hasBonus;

	private static int cameraMinX;

	private static int cameraMinY;

	private static int cameraMaxX;

	private static int cameraMaxY;

	private static int cameraShift;

	private static int cameraZoom;

	private static int cameraSpeed;

	private static int gameType;

	private static boolean altFlag;

	public static int cursorSpeed;

	public static int brightness;

	private static int bitmask;

	private static final int[] categoryCounts;

	public static boolean flipSides;

	public static RecordStore recordStore;

	private static byte[] saveBuffer;

	private static boolean canSave;

	private static boolean recordDirty;

	private static byte[][] boardGrid;

	private static byte[] orderIndex;

	private static int altScore;

	public static int extraCounter;

	private static byte[] recordIds;

	private static byte[] boardSave;

	private static int lastLevel;

	private static byte[] dataBlock;

	private static int currentStage;

	public static boolean debugEnabled;

	private static final int[] levelTable;

	private static final int[] colorMap;

	private static final int[] levelFlags;

	private static int compareResult;

	private static int[] pathNodes;

	private static int cheatIndex;

	public static boolean cheatActive;

	private static boolean cheatMenuOpen;

	private static int[] cheatCode;

	public static int pathTarget;

	private static int animPhase;

	private static boolean introDone;

	public static int messageTimer;

	private static String[] messages;

	public static boolean confirming;

	private static int menuPage;

	private static int[] pathScores;

	private static int[] pathParents;

	private static int[] pathVisits;

	private static boolean pathSearching;

	/**
	 * shown and lastKey are the only per-instance fields. A newly constructed GameCanvas starts
	 * with shown false and lastKey 0, while all static state keeps whatever values it already had.
	 */
	public boolean shown = false;

	public int lastKey;

	public static byte[] scratchBytes;

	public static StringBuffer sharedBuffer;

	/**
	 * keyMap is a blank public static final array. Its reference is set once, but any class can
	 * still overwrite its entries.
	 */
	public static final int[] keyMap;

	public static String displayName;

	private static long lastPaintTime;

	private static StringBuffer[] lineBuffers;

	private static int lineCount;

	public static int textWidth;

	public static boolean textWrapped;

	private static int textOffset;

	public static String inputText;

	public static int inputLength;

	public static short inputChar;

	public static String titleText;

	public static String subtitleText;

	public static String footerText;

	public static int charIndex;

	public static final char[] lowerChars;

	public static final char[] upperChars;

	public static String[] charLabels;

	/**
	 * Only the outer reference is final. Each inner char array can be swapped out, and its
	 * characters can be changed.
	 */
	public static final char[][] characterSets;
}
