import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.midlet.MIDlet;
import java.io.IOException;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Full-screen canvas that runs its own frame loop and drives every screen as a state machine keyed
 * by screenState; screenId picks which menu screen drawScreen paints and reads keys for. All game
 * state is held in static fields, so every use of this canvas shares one game.
 *
 * All helpers draw through the shared static graphics and assume a 176x205 screen, which is why
 * most reset the clip to that rectangle.
 *
 * The static state also drives the match clock, the camera, the wrapping tile back buffer and the
 * chunked resource reader. frameData slots 0-3 and 4-7 form front and back pairs, which are drawn
 * into the 92x52 buffers frameDataA and frameDataB.
 *
 * 游戏主界面类，负责处理游戏界面的绘制和用户交互。
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Every field here except resumePending and pausedSound is static, so all GameCanvas instances read and
	 * write the same values.
	 */
	public static int projX;

	public static int projY;

	/**
	 * Set when the class is initialized, then on each pass of run and in showNotify, in epoch
	 * milliseconds.
	 */
	public static long lastLoopTime = System.currentTimeMillis();

	public static boolean frameReady;

	private static boolean loopRunning;

	public static long frameTime;

	public static long blinkTimer;

	public static int screenState;

	public static int stateFrames;

	public static boolean musicPending;

	/** 图形上下文，负责绘制游戏画面 */
	private static Graphics graphics;

	public static boolean animateObjects;

	public static boolean painting;

	private static boolean initialized;

	/** 文本内容 */
	public static String[] texts;

	public static int nextSprite;

	public static boolean branded;

	private static boolean leagueEnabled;

	private static int matchCount;

	public static byte[][] cupBytes;

	public static int[][] cupPalettes;

	public static int[] cupColorCounts;

	public static int[] cupShifts;

	/**
	 * Player2 is its own type. Plain Player in this file means the imported
	 * javax.microedition.media.Player.
	 */
	public static Player2 previewPlayer;

	public static int[][] palettes;

	public static int lastImageWidth;

	public static int lastImageHeight;

	public static short[][] teamGrid;

	private static final short[] teamOrder;

	private static final short[] seededTeams;

	private static int gridRow;

	private static int cursorCol;

	public static int blockColumn;

	public static int blockRow;

	private static int rangeStart;

	private static int rangeEnd;

	private static int[] pickedCells;

	private static byte[] pauseCommands;

	private static byte[] subMenuCommands;

	/** 游戏界面 ID，标识当前显示的界面 */
	public static int screenId;

	public static int nextScreen;

	private static boolean unlockPending;

	private static boolean unlockShown;

	private static int stageShift;

	private static boolean dialogOpen;

	private static int unlockedTeam;

	private static int competitionKind;

	public static int menuScroll;

	private static Image titleImage;

	private static Image background;

	private static Image splashImage;

	private static Player2 hudSprite;

	private static Player2 splashSprite;

	private static Image screenArt;

	private static Image arrowIcon;

	private static SpriteSet hudSheet;

	private static Image largeFlags0;

	private static Image largeFlags69;

	private static Image largeFlags89;

	private static Image largeFlags129;

	private static Image largeFlags109;

	private static Image largeFlags149;

	private static Image largeFlags167;

	private static Image teamFlags;

	private static Image smallBuffer;

	private static Image labelBuffer;

	private static Image barFillImage;

	private static Image overlayStrip;

	private static Image altMarkerImage;

	private static Image emptyMarkerImage;

	private static Image goalBanner;

	private static Image bannerIcon;

	private static Image statusIcons;

	private static Image teamFlagsSmall;

	private static Image smallFlags0;

	private static Image smallFlags69;

	private static Image smallFlags89;

	private static Image smallFlags129;

	private static Image smallFlags109;

	private static Image smallFlags149;

	private static Image smallFlags167;

	public static Image firstTeamPicture;

	public static Image secondTeamPicture;

	/** 按帧横向排列的图片，用于对阵图中央 */
	private static Image competitionLogos;

	public static Graphics smallBufferGraphics;

	public static Graphics labelBufferGraphics;

	public static Graphics barBufferGraphics;

	public static Graphics currentGraphics;

	public static int mainMenuRow;

	public static boolean cursorHidden;

	private static boolean competitionStarting;

	private static int returnScreen;

	public static int markedIndex;

	public static int lineupTop;

	public static boolean audioReady;

	private static StringBuffer textBuffer;

	public static int lastMoveSide;

	public static byte[] lineupSlots;

	public static byte[] subPairs;

	public static byte[] subsLeft;

	public static byte[] subsAllowed;

	public static byte[] replacedSlots;

	public static byte[] playerSlots;

	public static Unit swapUnit;

	private static int fixtureCount;

	private static int scrollY;

	private static int scrollSpeed;

	private static int fixtureY;

	private static boolean knockoutStage;

	public static String scorerLabel;

	public static int scorerSide;

	private static int labelX;

	private static int markerWidth;

	private static int markerHeight;

	private static int tickerX;

	private static int tickerWidth;

	private static int captionWidth;

	private static String tickerText;

	private static boolean clipEnabled;

	public static int clipLeft;

	public static int clipRight;

	private static int barTextX;

	private static int footerTextId;

	private static boolean cursorMoved;

	public static int textY;

	private static boolean firstLoad;

	private static boolean clearPending;

	public static byte[][][] tipSprites;

	private static int[] tipIndexes;

	public static int animStep;

	public static int sweepInset;

	public static int sweepX;

	public static int boxHeight;

	public static int menuTextOffset;

	public static int goalTextId;

	public static int[][] hexPointsX;

	public static int[][] hexPointsY;

	public static byte compareMask;

	private static int hexSideY;

	private static int hexSideX;

	public static int pitchScreenX;

	public static int pitchScreenY;

	public static int animFrame;

	public static int enemyHp;

	public static int enemyVy;

	public static final byte[] trophySprites;

	public static int menuRowY;

	public static int bannerHeight;

	private static int hubRowCount;

	public static boolean keyFlash;

	private static boolean startPending;

	public static boolean rightKeyLit;

	public static boolean leftKeyLit;

	public static int keyFlashTimer;

	private static int screenFrames;

	public static int scrollTimer;

	/** 动画帧计数，用于闪烁效果 */
	private static int menuTick;

	/** 当前显示的组 */
	private static int currentRow;

	private static int visibleCursor;

	private static int columnCursor;

	private static int heldEntry;

	/** 列表的滚动偏移值 */
	private static int scrollOffset;

	private static int windowTop;

	private static int matchLengthIndex;

	private static int pickStep;

	/** 第 0 项为当前球队在 entryTeams 中的位置 */
	private static int[] matchTeams;

	private static int itemIndex;

	private static boolean cameraLock;

	public static boolean quickMatch;

	private static int extraTimeOption;

	public static int kitCombo;

	private static int attitudePreset;

	public static int attackShare;

	public static int defenceShare;

	public static String[] formationNames;

	public static boolean matchPaused;

	public static boolean inSubMenu;

	private static int quitMode;

	public static int homeTactic;

	public static int awayTactic;

	private static boolean dirtyFlag;

	private static int visibleRowCount;

	private static int[] rowTextIds;

	private static final int[] menuRowIds;

	public static int xOffset;

	public static int awayTactics;

	private static int labelOffsetY;

	private static int flipState;

	private static int alphaValue;

	public static int matchPeriod;

	public static long elapsedMillis;

	/**
	 * Holds System.currentTimeMillis() of the last clock update.
	 */
	private static long lastClockMillis;

	public static int minutes;

	public static int seconds;

	public static int lastSeconds;

	public static int periodEndMinute;

	public static int addedTime;

	public static int addedSeconds;

	private static int panelReveal;

	private static boolean inAddedTime;

	private static boolean periodEnded;

	private static boolean tickerLooped;

	/**
	 * Largest viewX and viewY allowed.
	 */
	private static int maxViewX;

	private static int maxViewY;

	public static int viewX;

	public static int viewY;

	/**
	 * Last follow step per axis, used to block reversals.
	 */
	private static int lastStepX;

	private static int lastStepY;

	/**
	 * 0 auto-follow, 1 follow cameraTarget, 2 pan to a point.
	 */
	private static int cameraMode;

	private static boolean holdActive;

	private static boolean snapPending;

	private static Player2 cameraTarget;

	private static Player2 prevTarget;

	private static int lastFacing;

	private static boolean followingUnit;

	/**
	 * Camera target, the view's top-left in world pixels.
	 */
	private static int viewTargetX;

	private static int viewTargetY;

	/**
	 * Pan steps in 8.8 fixed point, or the follow offset passed to computeStep.
	 */
	private static int stepX;

	private static int panStepY;

	private static int stepCount;

	/**
	 * Pan origin, used with stepCount.
	 */
	private static int panStartX;

	private static int panStartY;

	public static boolean cameraAtTarget;

	public static int holdFrames;

	public static boolean mapVisible;

	public static boolean lockedOn;

	public static int delayFrames;

	private static int delayDefault;

	public static Image backImage;

	public static Graphics backGraphics;

	/**
	 * Tile range already drawn in backImage.
	 */
	private static int dirtyMinX;

	private static int dirtyMinY;

	private static int dirtyMaxX;

	private static int dirtyMaxY;

	public static boolean needsFullRedraw;

	private static String resourceName;

	private static InputStream dataStream;

	private static int streamOffset;

	private static short entryCount;

	private static int[] entryTable;

	private static short chunkCount;

	/**
	 * Each chunk start is a short, so an offset above 32767 cannot be stored here without
	 * wrapping.
	 */
	private static short[] chunkStarts;

	private static int currentChunk;

	public static boolean saveLoaded;

	private static byte[] skipBuffer;

	private static byte[][] tileMaps;

	private static byte[][] tileFlips;

	private static int[] tilesPerRow;

	private static Image[] tileSheets;

	public static byte[] venuePalettes;

	private static final String[] layer0Files;

	private static final String[] layer1Files;

	private static final String[] upperLayerFiles;

	private static final int[] layer0Entries;

	private static final int[] layer1Entries;

	private static final int[] layer2Entries;

	private static final int[] layer3Entries;

	public static byte[][] frameData;

	public static int currentFrame;

	public static int frameStart;

	public static int frameCount;

	public static long frameStamp;

	public static int frameWidth;

	public static int frameHeight;

	public static byte[] frameDataA;

	public static byte[] frameDataB;

	public static short[] cellIndexA;

	public static short[] cellIndexB;

	public static int cellCountA;

	public static int cellCountB;

	public static Image[] spriteImages;

	public static int[] shapePixels;

	public static int[] paletteScale;

	public static long nextFlashTime;

	public static final short[] flashSpots;

	public static int weatherType;

	public static int lightMode;

	public static int venueIndex;

	public static byte[] venueLayouts;

	public static int groundType;

	public static int pitchPattern;

	public static final short[] particleX;

	public static final short[] particleY;

	public static final byte[] particleSpeeds;

	public static final byte[] particleDrift;

	public static int windDrift;

	public static int windTimer;

	public static final int[] particleColors;

	public static int[] spriteParticles;

	public static int[] spriteFrames;

	public static boolean particlesStale;

	public static int weatherPhase;

	public static int particleCount;

	public static int particleTarget;

	private static int animTick;

	public static boolean showingBanner;

	public static int[] effectSlots;

	public static int channelCount;

	public static boolean debugOverlay;

	public static boolean showingPopup;

	private static boolean redrawAll;

	public static String messageText;

	public static int progressX;

	public static int progressY;

	private static int markerBlink;

	private static StringBuffer clockText;

	private static int overlayX;

	private static int barWidth;

	public static long boostEndTime;

	public static boolean boostActive;

	public static boolean mixerStopped;

	private static boolean popupsOn;

	public static boolean secondMarkerOn;

	private static boolean hintOn;

	public static String controlledName;

	public static int camLeft;

	public static int camY;

	public static int camWidth;

	public static int camHeight;

	public static int horizonY;

	public static int horizonWidth;

	public static int bottomY;

	public static int bottomWidth;

	public static int hintTick;

	public static int aimX;

	public static boolean aimMovingRight;

	public static int barLeft;

	public static int barTop;

	public static int barLength;

	public static boolean barVisible;

	public static int actorHp;

	public static int actorMp;

	public static int actorX;

	public static int actorY;

	public static int actorSpd;

	public static int actorLuck;

	public static boolean showActor;

	public static boolean actorVisible;

	// first glyph index of the digits, upper-case and lower-case letters in a font sprite set
	public static final int FIRST_DIGIT_GLYPH;

	public static final int FIRST_UPPER_GLYPH;

	public static final int FIRST_LOWER_GLYPH;

	public static int lastTextWidth;

	public static int extraSpacing;

	public static final byte[] charPadding;

	public static byte[] lineHeights;

	public static byte[] baseHeights;

	public static boolean weatherShown;

	public static int weatherTimer;

	public static int windLevel;

	public static int temperature;

	// ring buffer of 5160 shorts holding the recorded frames
	private static short[] packetQueue;

	/**
	 * Start of the oldest frame still kept in packetQueue.
	 */
	public static int replayStart;

	/**
	 * Write end of packetQueue.
	 */
	public static int replayEnd;

	/**
	 * Playback cursor into packetQueue.
	 */
	public static int replayPos;

	/**
	 * Set by the first flush; until then packetQueue counts as empty.
	 */
	public static boolean replayHasFrames;

	// the frame currently being recorded or played back
	private static short[] packetBuffer;

	private static int packetLength;

	public static boolean replayPlaying;

	public static boolean scrolling;

	private static int rewindSteps;

	/**
	 * Press time per key bit, indexed by highestBitIndex.
	 */
	private static long[] timestamps;

	/**
	 * Keys held as of the last updateKeyState.
	 */
	public static int heldKeys;

	/**
	 * Keys newly pressed on that update.
	 */
	public static int pressedKeys;

	private static int keysReleased;

	/**
	 * Calls to updateKeyState since the last new press.
	 */
	public static int ticksSincePress;

	/**
	 * Mask of the last single press, waiting for a repeat.
	 */
	public static int firstTap;

	/**
	 * Mask of a double tap, set for one update.
	 */
	public static int doubleTapKeys;

	/**
	 * Live key mask, changed only by the key callbacks and resetInput.
	 */
	public static int liveKeys;

	// ring buffer of 6 key states
	private static int[] keyQueue;

	private static long[] channelTimes;

	/**
	 * Write index of the key ring; keyReadIndex is the read index.
	 */
	private static byte keyWriteIndex;

	private static byte keyReadIndex;

	public static int gameMode;

	public static int progressCount;

	private static int radarScale;

	private static int originX;

	private static int originY;

	public static int radarHalfWidth;

	public static int radarHalfHeight;

	public static int fullWidth;

	public static int fullHeight;

	public static int radarBoxWidth;

	public static int radarBoxHeight;

	public static int rivalFillColor;

	public static int allyFillColor;

	public static int rivalBorderColor;

	public static int allyBorderColor;

	private static int[] awayKitColors;

	private static int[] kitOutlineColors;

	public static int firstLineX;

	public static int firstLineY;

	public static int secondLineX;

	public static int secondLineY;

	public static int thirdLineX;

	public static int thirdLineY;

	public static int[] zoneOrigins;

	private static boolean blinkPhase;

	/**
	 * random stays null until it is assigned. Any call on it before that throws
	 * NullPointerException.
	 */
	private static Random random;

	public static int formationCount;

	public static byte[] formationData;

	public static short[][] matchStats;

	private static int goalCount;

	/**
	 * Six bytes per goal, holding at most 100 entries.
	 */
	// 6 bytes per goal: [0] scoring side, [1] scorer
	private static byte[] goalEvents;

	public static byte[] database;

	public static byte[] squadTable;

	public static byte[] teamAttrOrder;

	public static byte[] attrOrder;

	/** 对阵图中各项旁显示的文本 */
	private static String[] teamShortNames;

	private static String[] teamNames;

	private static String[] selectedTeamNames;

	public static String[] sideNames;

	public static String[][] squadNames;

	public static String[] lineupNames;

	public static byte[][] teamAttributes;

	/**
	 * Rows are 20 bytes per player, 21 players per side, with side i starting at i*420.
	 */
	// 420 bytes per side, 20 bytes per player
	public static byte[] playerRows;

	private static byte[] kitColors;

	private static boolean soundOn;

	/**
	 * The elements are javax.microedition.media.Player objects, not Player2 sprites.
	 */
	public static Player[] soundPlayers;

	public static int currentSound;

	public static EffectSystem effectSystem;

	public static final int[] soundPriority;

	public static int skillLevel;

	private static byte[] matchLengths;

	private static int matchMillis;

	private static boolean extraTimeOn;

	private static boolean penaltiesOn;

	public static final byte[] effectKeys;

	/**
	 * Per entry: [0] from database, [1] points, [2]..[4] outcome counts, and a short read at
	 * offset 5 used as the secondary sort key. 球队相关信息，每条 8 字节。
	 */
	private static byte[][] tableRows;

	private static byte[] levelScores;

	private static int[] playersUsed;

	private static byte[][] lineupOrder;

	/**
	 * Two 16-slot halves chosen by smallBracket % 2; roundOffsets holds the offsets of the knockout rounds.
	 * 对阵图各位置上的球队编号。
	 */
	private static short[] bracketSlots;

	private static byte[] roundOffsets;

	public static short[] bracketLayout;

	private static short[] qualifierSlots;

	private static short[] entryTeams;

	private static byte[] ratingOffsets;

	private static short[][][] rankings;

	private static short[] playerGoals;

	private static short[] playerAssists;

	private static short[] playerRatings;

	private static byte goalsFor;

	private static byte goalsAgainst;

	private static int currentRound;

	private static int rankingTab;

	/** 当前选中的球队 NO */
	private static int userEntry;

	private static int savedTeam;

	private static int opponentEntry;

	/**
	 * Records of 4 shorts. The first two hold a pair's indices and are -1 when unset.
	 */
	private static short[] fixtureList;

	private static int fixtureIndex;

	private static byte matchResult;

	private static boolean eliminated;

	private static int competitionSize;

	private static int userGroup;

	private static int competitionType;

	private static boolean detailOpen;

	private static boolean highlightOn;

	private static boolean inspectMode;

	private static boolean hasCampaign;

	private static boolean exploreMode;

	private static boolean worldFlag;

	private static boolean hasBonus;

	private static int ratingsSide;

	private static int subRating;

	private static int placedTeams;

	private static int smallBracket;

	private static int savedZone;

	private static int leagueZone;

	private static int savedGameType;

	private static int gameType;

	private static boolean secondLeg;

	public static int firstLegHome;

	public static int firstLegAway;

	/** 解锁状态位，与 lockinfo 记录同步 */
	private static int unlockBits;

	private static final int[] zoneTeamCounts;

	public static boolean flipSides;

	/** 记录存储 */
	public static RecordStore recordStore;

	/** 存档用的字节缓冲区 */
	private static byte[] saveBuffer;

	private static boolean saveFound;

	private static boolean leagueLoaded;

	private static byte[][] roundSchedule;

	private static byte[] orderIndex;

	private static int playerRank;

	public static int matchesPlayed;

	private static byte[] gameRecord;

	private static byte[] teamRecords;

	private static int lastTrophy;

	private static byte[] trophyData;

	private static int currentStage;

	public static boolean scenarioMode;

	// 12 values per scenario
	private static final int[] scenarioSetup;

	// Tabla de remapeo de índices de icono
	private static final int[] scenarioTeamMap;

	// 3 values per scenario: condition, home target, away target
	private static final int[] SCENARIO_GOALS;

	/**
	 * 1 when the scenario is won, -1 when lost, 0 while its target is not met.
	 */
	private static int scenarioResult;

	private static int[] scenarioStatus;

	private static int cheatProgress;

	public static boolean cheatActive;

	private static boolean debugMenuOpen;

	private static int[] cheatSequence;

	public static int debugPage;

	private static int cheatStep;

	private static boolean cheatEnabled;

	public static int messageTimer;

	private static String[] messages;

	public static boolean optionsOpen;

	private static int optionIndex;

	private static int[] savedCredits;

	private static int[] savedPoints;

	private static int[] savedRank;

	private static boolean appHidden;

	/**
	 * resumePending and pausedSound are the only per-instance fields. A newly constructed GameCanvas starts
	 * with resumePending false and pausedSound 0, while all static state keeps whatever values it already had.
	 */
	public boolean resumePending = false;

	public int pausedSound;

	public static byte[] customTeamRecord;

	public static StringBuffer readBuffer;

	public static final int[] fieldY;

	public static String baseUrl;

	private static long lastKeyTime;

	private static StringBuffer[] inputFields;

	private static int lastKey;

	public static int selectedField;

	public static boolean inputFull;

	private static int charIndex;

	public static String requestUrl;

	public static int leagueCoins;

	public static short requestCount;

	public static String playerName;

	public static String playerCode;

	public static String statusMessage;

	public static int userId;

	public static final char[] charMap;

	public static final char[] decodeMap;

	public static String[] charCodes;

	/**
	 * Only the outer reference is final. Each inner char array can be swapped out, and its
	 * characters can be changed.
	 */
	public static final char[][] keyChars;

    public GameCanvas() {
        this.setFullScreenMode(true);
        initParticles();
    }

    // Projects field coordinates (with height) to screen coordinates.
    public static void projectPoint(int x, int y, int z) {
        // Fixed point. Shifts bind looser than +, so the two scaled terms are summed before the
        // outer >> 8, giving a total scale of 1/65536. The result goes into projX and projY,
        // not a return value. Example: x = y = 0 and z = 2560 give projX 1175 and projY 728 -
        // 10 = 718, so height only moves the point up.
        projX = 1175 + ((y * 311 >> 8) + (x * 326 >> 8) >> 8);
        projY = 728 + ((y * 103 >> 8) + (x * -108 >> 8) - z >> 8);
    }

    // Inverse of projectPoint for points at ground level.
    public static void unprojectPoint(int screenX, int screenY) {
        // 67166 is the determinant of the forward matrix, 326*103 + 311*108. The divisor is
        // negative because each numerator is written with its terms swapped. z is taken as 0, and
        // the results again land in projX and projY.
        projX = ((screenY - 728) * 311 - (screenX - 1175) * 103 << 8) / -67166;
        projY = ((screenX - 1175) * -108 - (screenY - 728) * 326 << 8) / -67166;
    }

    public final void run() {
        long lastFrame = 0L;

        // The loop runs while loopRunning is true. stopGame clears it, after which the app is
        // destroyed and the instance reference dropped.
        while (loopRunning) {
            if (appHidden) {
                Thread.yield();
            } else {
                // blinkTimer counts frames, so this collects every 16 frames.
                if ((blinkTimer & 15L) == 0L) {
                    System.gc();
                }

                // A gap of more than 2 s since the previous pass, once a frame has been drawn,
                // triggers hideNotify and then showNotify on this canvas.
                if (System.currentTimeMillis() - lastLoopTime > 2000L && frameReady) {
                    this.hideNotify();
                    this.showNotify();
                }

                frameReady = true;
                lastLoopTime = System.currentTimeMillis();
                Thread.yield();

                // wait until at least 47 ms have passed since the last frame
                while (System.currentTimeMillis() >= lastFrame && System.currentTimeMillis() < 47L + lastFrame) {
                    Thread.yield();
                }

                lastFrame = System.currentTimeMillis();
                this.repaint();
                this.serviceRepaints();
                // The game is stopped before the platform request, so this is the last pass of the
                // loop. A failing request is ignored.
                if (requestUrl != null) {
                    stopGame();

                    try {
                        GloftRF09.instance.platformRequest(requestUrl);
                    } catch (Exception ex) {
                    }
                }

                ++blinkTimer;
            }
        }

        GloftRF09.instance.destroyApp(true);
        GloftRF09.instance = null;
    }

    /**
     * Sound errors are swallowed so the loop flag is always cleared.
     */
    private static void stopGame() {
        try {
            stopSound();
        } catch (Exception ex) {
        }

        loopRunning = false;
    }

    public static void setState(int newState) {
        screenState = newState;
        screenFrames = 0;
        stateFrames = 0;
        int count;
        int candidate;
        // Picks one value from randomRange(0, 21), other than 13, into tipIndexes[0]. The inner
        // search rejects values already picked; with a bound of 1 it never finds a match.
        if (newState == 6) {
            for (count = 0; count < 1; ++count) {
                do {
                    do {
                        candidate = randomRange(0, 21);
                    } while (candidate == 13);

                    // look for the candidate among the already picked ones
                    int index;
                    for (index = 0; index < count && tipIndexes[index] != candidate; ++index) {
                    }

                    if (index == count) {
                        tipIndexes[count] = candidate;
                        break;
                    }
                } while (true);
            }
        } else if (newState == 13) {
            currentRow = 0;
            dirtyFlag = true;
        }

    }

    private static final void fillScreen(int color) {
        // The clip is reset before filling, because other drawing, such as state 8, sets its own
        // clip.
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.setColor(color);
        graphics.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
    }

    public final void paint(Graphics target) {
        // Guards against re-entry. painting must be cleared on every way out of this block, which
        // is why the early returns in state 4 reset it first.
        if (!painting) {
            painting = true;
            graphics = target;
            updateKeyState();
            switch (screenState) {
                case 1:
                    fillScreen(16777215);
                    // Frame 0 loads the logo and animation. Every later frame redraws them and
                    // runs the initStep step chosen by stateFrames. Load failures are ignored.
                    if (stateFrames == 0) {
                        try {
                            splashImage = Image.createImage("/l1");
                            // Anchor 17 is HCENTER | TOP and 88 is half of 176, so the image sits
                            // centred on the 176 x 205 screen.
                            graphics.drawImage(splashImage, 88, (205 - splashImage.getHeight()) / 2, 17);
                            splashSprite = Player2.create();
                            splashSprite.frames.load("/ml");
                            splashSprite.setAnimation(1, true);
                            System.gc();
                        } catch (Exception ex) {
                        }
                    } else {
                        graphics.drawImage(splashImage, 88, (205 - splashImage.getHeight()) / 2, 17);
                        splashSprite.update();
                        splashSprite.frames.drawFrame(graphics, 146, 175, false, false, splashSprite.currentFrame, 0);
                        initStep();
                    }
                    break;
                case 2:
                    drawScreen();
                    // processInput runs only for screenId 0 and 3.
                    if (screenId != 0 && screenId != 3) {
                        break;
                    }

                    processInput();
                    break;
                case 3:
                    setupMatchStart();
                    if (scenarioMode) {
                        setupScenarioMatch();
                    }

                    setState(4);
                    fillScreen(0);
                    break;

                case 4:
                    ++frameTime;
                    if(cheatActive){
                        updateDebugMenu();
                        if(debugMenuOpen){
                            break;
                        }
                    }
                    if (gameMode == 6) {
                        // With mainMenuRow of 2 or more, the press starts play and returns at
                        // once, still paused. Otherwise the mode drops to 0 and the level is
                        // rebuilt through state 3.
                        if (isKeyPressed(4096)) {
                            GameState.paused = false;
                            if (mainMenuRow >= 2) {
                                beginPlay();
                                nextScreen = 131;
                                GameState.paused = true;
                                painting = false;
                                return;
                            }

                            gameMode = 0;
                            setState(3);
                        }
                    } else if (isKeyPressed(8192) && GameState.phase != 12 && GameState.phase != 13 && GameState.phase != 14 && GameState.phase != 15 && GameState.phase != 16 && GameState.phase != 17 && GameState.phase != 18 && GameState.phase != 9 && (GameState.phase != 1 || GameState.subState != 0) && GameState.subState != 1) {

                        try {
                            stopSound();
                        } catch (Exception ex) {
                        }

                        setState(2);
                        onCommand(3);
                        inSubMenu = false;
                    }

                    if (gameMode == 6 && !GameState.paused && isKeyPressed(8192) && GameState.phase == 0) {
                        GameState.paused = true;
                        // -8193 is ~8192, so this clears bit 8192 of pressedKeys, the same value
                        // passed to isKeyPressed above.
                        pressedKeys &= -8193;
                    }

                    if (!GameState.paused && gameMode == 6 && (GameState.phase == 0 || GameState.phase == 2 && GameState.subState == 5 || GameState.phase == 1 || GameState.phase == 10)) {
                        GameState.update();
                        // GameState.update can switch to state 5. The frame is abandoned there,
                        // with painting cleared first so later paints still run.
                        if (screenState == 5) {
                            painting = false;
                            return;
                        }
                    }

                    // While paused, the scene is redrawn at the last camera position with no
                    // clock, world or camera update, and the pause screen goes on top.
                    if (GameState.paused && screenState != 5) {
                        // Messages 457 and 446 can be dismissed only in gameMode 6, and then
                        // without waiting for resumeFrame. All other messages need frameTime past
                        // resumeFrame.
                        if (frameTime > GameState.resumeFrame && isKeyPressed(8192) && GameState.messageId != 457 && GameState.messageId != 446 || isKeyPressed(8192) && gameMode == 6 && (GameState.messageId == 457 || GameState.messageId == 446)) {
                            GameState.paused = false;
                            GameState.resumeTime = frameTime;
                            resetInput();
                        }

                        drawViewport(viewX, viewY);
                        drawDeferredPopup();
                        drawWorld();
                        if (weatherType == 1) {
                            drawStreaks();
                        } else if (weatherType == 2) {
                            drawSnowfall();
                        }

                        drawHint();
                        break;
                    }

                    updateClock();
                    updateWorld();
                    updateCamera(false);
                    drawViewport(viewX, viewY);
                    // animateObjects is true only while the pitch layer and objects are drawn.
                    animateObjects = true;
                    drawDeferredPopup();
                    drawWorld();
                    animateObjects = false;
                    if (hintOn && matchPeriod != 99 && (GameState.phase == 0 && gameMode != 5 || GameState.phase <= 7 && GameState.phase > 0 || GameState.phase == 8 && GameState.subState == 9) && gameMode != 2 && gameMode != 6) {
                        drawHint();
                    }

                    if (GameState.phase == 0 || GameState.phase == 1 || GameState.phase == 2 || GameState.subState > 5 || GameState.eventCode >= 10010) {
                        Player2.controlledMarker.draw(graphics, viewX, viewY, Unit.controlledMarkerPalette);
                        if (secondMarkerOn && GameState.phase != 8 && GameState.phase != 5) {
                            Player2.passMarker.draw(graphics, viewX, viewY, GameState.passMarkerPalette);
                        }
                    }

                    drawEffectSlots();
                    drawShotAimBar();
                    drawScorePanel();
                    drawMessages();
                    drawFooter();
                    if (GameState.phase == 0 && stateFrames % 100 == 0 && randomRange(0, 1) == 0 && gameMode == 0 && matchPeriod != 99) {
                        playSound(-1);
                    }

                    if (GameState.phase == 0 && GameState.homeTeam.controlType == 1 && GameState.homeTeam.distanceTo(Player2.selected.position) > 0 && matchPeriod != 99 && stateFrames % 60 == 0 && gameMode == 0) {
                        playSound(-1);
                    } else if (GameState.phase == 0 && GameState.awayTeam.controlType == 1 && GameState.awayTeam.distanceTo(Player2.selected.position) > 8 && matchPeriod != 99 && stateFrames % 60 == 0 && gameMode == 0) {
                        playSound(-1);
                    }

                    if ((GameState.phase <= 9 || GameState.phase == 16 || GameState.phase >= 11 && GameState.phase <= 15 && !scenarioMode) && gameMode == 0) {
                        playSound(-1);
                    }
                    break;
                case 5:
                    if (effectSystem != null) {
                        effectSystem.update();
                    }

                    loadStep();
                    drawLogoScreen();
                    break;
                case 6:
                    runLoadStep();
                    drawSummary();
                    break;
                case 8:
                    graphics.drawImage(titleImage, 0, 0, 0);
                    drawTextLine(graphics, "© 2008 EXAMPLE GAMES", 88, 205 + baseHeights[2], 2, 10, 4);
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    int start = 0;
                    int barY = 205 - lineHeights[2] - 2 - 14 + baseHeights[2];
                    // The buffer is drawn with processAlpha true, so the top byte of the fill
                    // value acts as alpha over what is already drawn.
                    int[] pixels = createFilledBuffer(176, 14, start, -1526726656);
                    graphics.drawRGB(pixels, 0, 176, 0, barY, 176, 14, true);
                    // Blinks: the line is drawn on 5 frames of every 10.
                    if (stateFrames % 10 < 5) {
                        drawTextLine(graphics, texts[386], 88, 187, 2, 2, 0);
                    }

                    if (anyKeyPressed()) {
                        setState(2);
                        keyFlashTimer = 6;
                        onCommand(nextScreen);
                        // The title image is dropped once the menu is entered.
                        titleImage = null;
                        resetInput();
                    }
                    break;
                case 9:
                case 13:
                    if (matchPaused) {
                        fillScreen(2147483647);
                    } else {
                        fillScreen(5133);
                    }

                    drawOptionsMenu();
                    if (!keyFlash) {
                        if (isKeyPressed(17)) {
                            // Toggles between rows 0 and 1 only.
                            currentRow = 1 - currentRow;
                            dirtyFlag = true;
                        }

                        if (isKeyPressed(8448) && !keyFlash) {
                            keyFlash = true;
                        }
                    } else {
                        // After confirming, input stays locked while keyFlashTimer counts up to 6, one
                        // step per frame. Starting from 0, six frames pass before the choice is
                        // acted on.
                        if (keyFlash && keyFlashTimer <= 5) {
                            ++keyFlashTimer;
                            break;
                        }

                        if (keyFlashTimer > 0) {
                            keyFlash = false;
                            keyFlashTimer = 0;
                            dirtyFlag = true;
                            // Only screen 9 acts on the choice; on screen 13 the lock is just
                            // released.
                            if (screenState == 9) {
                                soundOn = currentRow == 0;
                                // worldFlag was set from the "DataForRF" store in loadStep. When
                                // the backup is absent or its header differs, the stores are
                                // accessed in this order and record 1 of "cl_sav9" is overwritten
                                // with 767 zero bytes. If the store has no records, nothing is
                                // written.
                                if (worldFlag && !accessRecordStore("DataForRFBeckup", false) || worldFlag && accessRecordStore("DataForRFBeckup", false) && hasRecordChanged()) {
                                    accessRecordStore("DataForRF", false);
                                    accessRecordStore("DataForRFBeckup", true);
                                    saveBuffer = new byte[767];

                                    for (int i = 0; i < saveBuffer.length; ++i) {
                                        saveBuffer[i] = 0;
                                    }

                                    try {
                                        recordStore = RecordStore.openRecordStore("cl_sav9", true);
                                        if (recordStore.getNumRecords() > 0) {
                                            recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
                                        }

                                        recordStore.closeRecordStore();
                                        saveBuffer = null;
                                    } catch (Exception ex) {
                                        Exception error = ex;
                                        ex.printStackTrace();
                                    }

                                    accessRecordStore("DataForRFBeckup", false);
                                    hasCampaign = true;
                                } else if (worldFlag && accessRecordStore("DataForRFBeckup", false) && !hasRecordChanged()) {
                                    accessRecordStore("DataForRF", false);
                                    accessRecordStore("DataForRFBeckup", true);
                                    hasCampaign = true;
                                } else {
                                    hasCampaign = false;
                                }

                                setState(8);
                                playSound(10);
                                musicPending = false;
                            }
                        }
                    }
                    break;
                case 10:
                    if (isKeyPressed(256)) {
                        tipSprites = null;
                        setState(3);
                    }

                    dirtyFlag = true;
                    if (dirtyFlag) {
                        dirtyFlag = false;
                        drawSummary();
                    }

                    if (stateFrames % 10 < 5) {
                        drawTextLine(graphics, texts[387], 88, 189, 2, 2, 0);
                    } else {
                        graphics.setColor(5133);
                        graphics.fillRect(0, 184, 176, 205);
                    }
                    break;
                case 11:
                    if (GameState.showingReplay) {
                        drawMessages();
                    }

                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    graphics.setColor(0);
                    // Black bars 40 pixels high at top and bottom leave a 125-pixel band between
                    // them.
                    graphics.fillRect(0, 0, 176, 40);
                    graphics.fillRect(0, 165, 176, 40);
                    drawHeaderBar(260, false);
                    if (isKeyPressed(4352)) {
                        GameState.subState = 4;
                        GameState.showingReplay = false;
                        setState(4);
                    }
                    break;
                case 12:
                    fillScreen(0);
                    // The text shows up to frame 36, then state 9 takes over.
                    if (stateFrames <= 36) {
                        int textY = 0;
                        drawTextLine(graphics, texts[519], 88, 64, 2, 2, 0);
                        textY = 64 + lineHeights[2];
                        drawTextLine(graphics, "www.game-site.example", 88, textY, 2, 2, 0);
                        textY = textY + (lineHeights[2] << 1);
                        drawTextLines(texts[520], 88, textY, 9, 1, 2, 0, -1);
                    } else if (stateFrames > 36) {
                        setState(9);
                    }
                    break;
                default:
                    break;
            }

            // This is only true when a case above switched to state 3 during this frame, since
            // state 3 itself moves on to 4. The screen is then blanked before the level is
            // rebuilt.
            if (screenState == 3) {
                fillScreen(0);
            }

            // Every state's step counter advances here, after the switch. setState zeroes it, so a
            // state entered during this paint sees 1 on its next frame, not 0.
            ++stateFrames;
            Overlay.draw(graphics);
            // Needs 11 players on each team. Ticks do not advance in phases 15 and 17.
            if (matchPaused && GameState.phase != 15 && GameState.phase != 17) {
                for (int i = 0; i < 11; ++i) {
                    ++GameState.homeTeam.players[i].ticks;
                    ++GameState.awayTeam.players[i].ticks;
                }
            }
            painting = false;
        }
    }

    private static boolean hasRecordChanged() {
        // Reads a header after accessing the primary store and again after the backup. The backup
        // is the last store accessed when this returns.
        accessRecordStore("DataForRF", false);
        String header = readHeaderString();
        accessRecordStore("DataForRFBeckup", false);
        return !header.equals(readHeaderString());
    }

    private static boolean isBrandedBuild() {
        // An exception here is caught by the caller and leaves branded unchanged.
        return GloftRF09.instance.getAppProperty("GL-BRAND").trim().equals("1");
    }

    private static void initStep() {
        try {
            switch (stateFrames) {
                case 1:
                    loadTexts();
                    loadRecords();
                    initLayout();
                    break;
                case 2:
                    try {
                        branded = isBrandedBuild();
                    } catch (Exception ex) {
                    }

                    titleImage = loadImage(texts[638], 0, false);
                    background = loadImage(texts[639], 0, false);
                    break;
                case 3:
                    break;
                case 5:
                    Player2.preload();
                    break;
                case 7:
                    // stay on this step until all buttons are built
                    if (nextSprite < 26) {
                        // paint adds 1 after this method, so decrementing holds the sequence on
                        // step 7 while one button is built per frame, for nextSprite 0 to 25. After all
                        // 26 are built, setting 33 makes the next frame step 34 and the one after
                        // step 35.
                        --stateFrames;
                        createSprite(nextSprite++);
                    } else {
                        attachSprites();
                        nextSprite = 0;
                        stateFrames = 33;
                    }
                    break;
                case 35:
                    // Reads blocks 2 to 8 of the 1783-byte resource "/a". Blocks 0 and 1 come from
                    // the same resource in loadStep.
                    byte[] data = new byte[1783];
                    readResource("/a", data);
                    loadBlock(data, 2);
                    loadBlock(data, 3);
                    loadBlock(data, 4);
                    loadBlock(data, 5);
                    loadBlock(data, 6);
                    loadBlock(data, 7);
                    loadBlock(data, 8);
                    lineupSlots = new byte[42];
                    playerSlots = new byte[42];
                    subPairs = new byte[12];

                    // Both 42-entry arrays hold 0 to 20 twice, in order. All 12 captured cells
                    // start at -1.
                    for (byte i = 0; i < 21; ++i) {
                        lineupSlots[i + 21] = playerSlots[i + 21] = playerSlots[i] = lineupSlots[i] = i;
                    }

                    for (byte i = 0; i < 6; ++i) {
                        subPairs[i + 6] = subPairs[i] = -1;
                    }

                    loadSounds();
                    break;
                case 37:
                    resetScenarioStatus();
                    skillLevel = 1;
                    weatherType = 0;
                    persistGame(false);
                    resetScores();
                    resetGameState();
                    syncLockRecord(false);
                    break;
                case 39:
                    try {
                        leagueEnabled = readLeagueUrl();
                    } catch (Exception ex) {
                    }
                    break;
                case 43:
                    // setState resets the counter, so loadStep in state 5 begins at step 1 with
                    // releaseAssets.
                    setState(5);
                    currentRow = 1;
                    break;
                // Steps with no work still collect and sleep 10 ms, so loading is spread across
                // frames.
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }

        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
        }
    }

    private static boolean readLeagueUrl() {
        String url;
        if ((url = GloftRF09.instance.getAppProperty("GAME-RFLEAGUE").trim()).length() > 6
                && url.substring(0, 7).equals("http://")) {
            baseUrl = url;
            return true;
        } else {
            return false;
        }
    }

    private static void resetGameState() {
        venueIndex = 6;
        weatherType = 0;
        lightMode = 2;
        groundType = 4;
        skillLevel = 1;
        pitchPattern = 0;
        extraTimeOption = 0;
        mixerStopped = true;
    }

    private static void loadStep() {
        try {
            switch (stateFrames) {
                case 1:
                    releaseAssets();
                    break;
                case 3:
                    // palettes exists only from this step until step 25 frees it.
                    palettes = new int[4][256];
                    cupBytes = new byte[7][];
                    cupPalettes = new int[7][];
                    cupShifts = new int[7];
                    cupColorCounts = new int[7];
                    break;
                case 5:
                    if (!firstLoad) {
                    }
                    break;
                case 7:
                    loadResources();
                    worldFlag = accessRecordStore("DataForRF", false);
                    teamShortNames[198] = readInitials();
                    break;
                case 9:
                case 13:
                case 15:
                case 19:
                    break;
                case 11:
                    largeFlags0 = loadImage(texts[608], 0);
                    largeFlags69 = loadImage(texts[609], 0);
                    largeFlags89 = loadImage(texts[610], 0);
                    largeFlags129 = loadImage(texts[611], 0);
                    largeFlags109 = loadImage(texts[612], 0);
                    largeFlags149 = loadImage(texts[613], 0);
                    largeFlags167 = loadImage(texts[614], 0);
                    smallFlags0 = loadImage(texts[621], 0);
                    smallFlags69 = loadImage(texts[622], 0);
                    smallFlags89 = loadImage(texts[623], 0);
                    smallFlags129 = loadImage(texts[624], 0);
                    smallFlags109 = loadImage(texts[625], 0);
                    smallFlags149 = loadImage(texts[626], 0);
                    smallFlags167 = loadImage(texts[627], 0);
                    break;
                case 21:
                    arrowIcon = loadImage(texts[617], 0);
                    break;
                case 23:
                    statusIcons = loadImage(texts[620], 0);
                    break;
                case 25:
                    competitionLogos = loadImage(texts[598], 0);
                    palettes = null;
                    break;
                case 27:
                    byte[] data = new byte[1783];
                    readResource("/a", data);
                    loadBlock(data, 0);
                    loadBlock(data, 1);
                    break;
                case 29:
                    gameMode = 0;
                    GameState.matchType = 11;
                    GameState.extraTimeEnabled = false;
                    GameState.penaltiesEnabled = false;
                    GameState.offsideEnabled = true;
                    GameState.replayPending = false;
                    GameState.injuryPending = false;
                    loadMidiTrack();
                    break;
                case 31:
                    matchPaused = false;
                    // firstLoad routes through state 12, which moves on to state 9. Otherwise all
                    // 22 players are reset to state 0 and the menu opens with keyFlashTimer 6.
                    if (firstLoad) {
                        setState(12);
                        firstLoad = false;
                        splashImage = null;
                        if (hudSprite != null) {
                            hudSprite.frames.release();
                            hudSprite = null;
                        }

                        System.gc();
                    } else {
                        if (GameState.homeTeam != null && GameState.homeTeam.players[0] != null) {
                            for (int i = 0; i < 11; ++i) {
                                Unit unit = GameState.homeTeam.players[i];
                                GameState.awayTeam.players[i].state = 0;
                                unit.state = 0;
                            }
                        }

                        keyFlashTimer = 6;
                        setState(2);
                        onCommand(nextScreen);
                    }
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }

        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
        }
    }

    private static void releaseAssets() {
        try {
            competitionLogos = null;
            arrowIcon = null;
            cupBytes = null;
            cupPalettes = null;
            cupColorCounts = null;
            cupShifts = null;
            // Each set is released only if loaded, so this can run before all sets exist.
            if (SpriteSet.sprites[1] != null) {
                SpriteSet.sprites[1].release();
            }

            if (SpriteSet.sprites[3] != null) {
                SpriteSet.sprites[3].release();
            }

            if (SpriteSet.sprites[20] != null) {
                SpriteSet.sprites[20].release();
            }

            if (SpriteSet.sprites[21] != null) {
                SpriteSet.sprites[21].release();
            }

            if (SpriteSet.sprites[22] != null) {
                SpriteSet.sprites[22].release();
            }

            if (SpriteSet.sprites[19] != null) {
                SpriteSet.sprites[19].release();
            }

            // Index 10 or 9 follows branded, matching the variant picked in initStep.
            if (SpriteSet.sprites[branded ? 10 : 9] != null) {
                SpriteSet.sprites[branded ? 10 : 9].release();
            }

            if (hudSheet != null) {
                hudSheet.release();
            }

            SpriteSet.shared = null;
            spriteImages = null;
            teamGrid = null;
            overlayStrip = null;
            largeFlags0 = null;
            statusIcons = null;
            bannerIcon = null;
            goalBanner = null;
            emptyMarkerImage = null;
            largeFlags69 = null;
            largeFlags89 = null;
            largeFlags129 = null;
            largeFlags109 = null;
            largeFlags149 = null;
            largeFlags167 = null;
            currentGraphics = null;
            smallFlags0 = null;
            smallFlags69 = null;
            smallFlags89 = null;
            smallFlags129 = null;
            smallFlags109 = null;
            smallFlags149 = null;
            smallFlags167 = null;
            barFillImage = null;
            smallBuffer = null;
            backImage = null;
            backGraphics = null;
            smallBuffer = null;
            smallBufferGraphics = null;
            barFillImage = null;
            barBufferGraphics = null;
            database = null;
            packetQueue = null;
            controlledName = null;
            messageText = null;
            tickerText = null;

            // frameData must have at least 8 entries.
            for (int i = 0; i < 8; ++i) {
                frameData[i] = null;
            }

            System.gc();
            Thread.sleep(10L);
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
        }

    }

    /**
     * Runs one numbered loading step per call. Unlisted step numbers fall through to a garbage
     * collection and a 10 ms sleep. Any exception is printed and swallowed, so a failed step
     * leaves its fields unset and loading continues.
     */
    private static void runLoadStep() {
        try {
            prepareLoadStep();

            switch (stateFrames) {

            case 1:
                matchCount++;
                GameState.tick = 0;
                boostEndTime = 0L;

                boostActive = false;
                cursorHidden = false;

                // Venue 6 stands for a random pick. It must be replaced here, before steps 5, 6, 9
                // and 11 index per-venue tables with it.
                if (venueIndex == 6) {
                    venueIndex = randomRange(0, 5);
                }

                if (gameMode == 2) {
                    weatherType = 0;
                } else if (weatherType == 3) {
                    if (matchCount < 4) {
                        weatherType = 0;
                    } else {
                        int roll;
                        weatherType = (roll = randomRange(0, 9)) == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
                    }
                }

                if (pitchPattern == 5) {
                    // Half of all picks are forced to 0, so style 0 comes up more often than the
                    // others.
                    pitchPattern = (randomRange(0, 1) == 0) ? 0 : randomRange(0, 4);
                }

                storeMatchTeamNames();

                if (scenarioMode) {
                    // The chosen names must be copied before the teamNames loop below clears every
                    // entry.
                    selectedTeamNames[0] = teamNames[scenarioTeamMap[matchTeams[0]]];
                    selectedTeamNames[1] = teamNames[scenarioTeamMap[matchTeams[1]]];
                } else if (competitionType == 0) {
                    selectedTeamNames[0] = teamNames[matchTeams[0]];
                    selectedTeamNames[1] = teamNames[matchTeams[1]];
                } else {
                    selectedTeamNames[0] = teamNames[entryTeams[matchTeams[0]]];
                    selectedTeamNames[1] = teamNames[entryTeams[matchTeams[1]]];
                }

                windLevel = randomRange(1, 5);
                // This must come after the weather is resolved, because each weather value draws
                // from its own intensity range.
                temperature = (weatherType == 0) ? randomRange(20, 30) : (weatherType == 1) ? randomRange(0, 5) : randomRange(6, 19);

                for (int i = 0; i < teamNames.length; i++) {
                    teamNames[i] = null;
                }

                resetMatch();
                setupPlayers();
                initMatch();
                break;

            case 3:
                createBuffer();
                break;

            case 5:
                // venuePalettes holds three entries per venue, one for each of steps 5, 6 and
                // 9. Sheet frames are 16 pixels wide, so the frame count is the width divided by
                // 16.
                tileSheets[0] = loadImage("/4", 0, (weatherType == 0) ? venuePalettes[venueIndex * 3] : (weatherType == 1) ? 3 : 4);
                tilesPerRow[0] = (tileSheets[0].getWidth() / 16);
                break;

            case 6:
                tileSheets[1] = loadImage("/4", 1, venuePalettes[venueIndex * 3 + 1]);
                tilesPerRow[1] = (tileSheets[1].getWidth() / 16);
                break;

            case 7:
                tileSheets[3] = loadImage("/4", branded ? 5 : 2, 0);
                tilesPerRow[3] = (tileSheets[3].getWidth() / 16);
                break;

            case 9:
            {
                // One entry per venue, so the venue must already be in the range 0–5.
                int[] sheetIndex = {3, 4, 4, 3, 4, 3};
                tileSheets[2] = loadImage("/4", sheetIndex[venueIndex], venuePalettes[venueIndex * 3 + 2]);
                tilesPerRow[2] = (tileSheets[2].getWidth() / 16);
                break;
            }

            case 10:
                SpriteSet.sprites[12].load(texts[584]);
                SpriteSet.sprites[branded ? 10 : 9].load(texts[branded ? 582 : 581]);

                weatherPhase = (randomRange(0, 9) < 5) ? -1 : 1;
                particleTarget = randomRange(40, 60);
                // When scrolling in the −1 direction, the position starts at 2. Otherwise it
                // starts at the target.
                particleCount = (weatherPhase == -1) ? 2 : particleTarget;
                break;

            case 11:
                loadStadiumMaps(venueIndex);
                break;

            case 13:
                SpriteSet.sprites[19].load(texts[591]);
                SpriteSet.sprites[1].load(texts[573]);

                if (groundType == 4) {
                    groundType = randomRange(0, 3);
                }

                SpriteSet.sprites[3].load(texts[575]);

                // Each weather value owns four consecutive animations, starting at weather × 4.
                Player2.first.setAnimation(1 + weatherType * 4, true);
                Player2.second.setAnimation(0 + weatherType * 4, true);

                SpriteSet.sprites[20].load(texts[592]);
                SpriteSet.sprites[21].load(texts[593]);
                SpriteSet.sprites[22].load(texts[594]);

                for (int i = 0; i < Player2.count; i++) {
                    // These sprite ids were reloaded above, so the players using them restart
                    // their default animation.
                    if (Player2.all[i].spriteId == 3 || Player2.all[i].spriteId == 1 || Player2.all[i].spriteId == 20 || Player2.all[i].spriteId == 21
                            || Player2.all[i].spriteId == 18 || Player2.all[i].spriteId == 19) {
                        Player2.all[i].setAnimation(Player2.all[i].defaultAnimation, true);
                    }
                }
                break;

            case 15:
                if (null == hudSheet) {
                    hudSheet = new SpriteSet();
                }
                hudSheet.id = 50;
                hudSheet.load(texts[615]);
                break;

            case 17:
                packetQueue = new short[5160];
                SpriteSet.sprites[1].release();
                // Relies on pitchPattern having been resolved in step 1.
                SpriteSet.frameTable[101] = SpriteSet.sprites[2].animations[pitchPattern][0];
                break;

            case 19:
                // Tiles are built only in game modes 0, 3 and 6.
                if (gameMode != 0 && gameMode != 3 && gameMode != 6) {
                    break;
                }
                loadResourceData("/t");
                buildSprites();
                break;

            case 21:
                goalBanner = loadImage(texts[605], 0);
                break;

            case 23:
                overlayStrip = loadImage(texts[616], 0);
                altMarkerImage = prepareImage(loadImage(texts[619], 0));
                break;

            case 25:
            case 31:
                break;

            case 27:
                emptyMarkerImage = prepareImage(loadImage(texts[618], 0));
                // The size must be captured now, because the next loadImage call overwrites
                // lastImageWidth and lastImageHeight.
                markerWidth = lastImageWidth;
                markerHeight = lastImageHeight;
                break;

            case 29:
                bannerIcon = prepareImage(loadImage(texts[604], 0));
                break;

            case 35:
                statusIcons = loadImage(texts[620], 0);
                break;

            case 37:
                smallBuffer = Image.createImage(30, 26);
                smallBufferGraphics = smallBuffer.getGraphics();
                smallBufferGraphics.setClip(0, 0, 30, 26);
                smallBufferGraphics.setColor(0x000000);
                smallBufferGraphics.fillRect(0, 0, 30, 26);

                labelBuffer = Image.createImage(59, 13);
                labelBufferGraphics = labelBuffer.getGraphics();
                labelBufferGraphics.setClip(0, 0, 59, 13);
                labelBufferGraphics.setColor(0x000000);
                labelBufferGraphics.fillRect(0, 0, 59, 13);

                // Unlike the two buffers above, this one gets no explicit clip.
                barFillImage = Image.createImage(64, 4);
                barBufferGraphics = barFillImage.getGraphics();

                barBufferGraphics.setColor(0x000000);
                barBufferGraphics.fillRect(0, 0, 64, 4);
                break;

            case 39:
                holdFrames = GameState.homeTeam.shownScore;
                delayFrames = GameState.awayTeam.shownScore;

                GameState.homeTeam.applyRating(holdFrames);
                GameState.awayTeam.applyRating(delayFrames);

                // At stage 1 or below, having no points switches the game to mode 6 with
                // tournament result 2.
                if (matchesPlayed <= 1 && mainMenuRow < 1) {
                    GameState.result = 2;
                    gameMode = 6;
                    GameState.stage = matchesPlayed;
                }

                setState(10);
                stateFrames = 38;
                break;

            default:
                System.gc();
                Thread.sleep(10L);
                break;

            }

            return;

        } catch (final Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    // Returns the image unchanged.
    private static Image prepareImage(final Image image) {
        return image;
    }

    private static void drawTrophy(final int index, final int state) {
        int spriteIndex = index;

        // The preview player is rebuilt only when the requested sprite changes. The sprite id is
        // index + 24, and its file name is texts[628 + index].
        if (previewPlayer == null || previewPlayer.spriteId != spriteIndex + 24) {
            previewPlayer = new Player2();
            previewPlayer.spriteId = spriteIndex + 24;

            previewPlayer.frames = new SpriteSet();
            previewPlayer.frames.id = spriteIndex + 24;

            previewPlayer.frames.load(texts[628 + spriteIndex]);
        }

        // State 0 plays animation 1 without looping from its start, and any other state loops
        // animation 0.
        if (state == 0) {
            previewPlayer.setAnimation(1, false);
            previewPlayer.restart();
        } else {
            previewPlayer.setAnimation(0, true);
        }

        previewPlayer.frames.drawFrame(graphics, 88, 74, false, false, previewPlayer.currentFrame, state);
    }

    private static Image loadImage(final String path, final int paletteIndex) throws Exception {
        return loadImage(path, paletteIndex, false);
    }

    private static Image loadImage(final String path, final int paletteIndex, final boolean inStrips) throws Exception {
        final DataInputStream is = new DataInputStream(path.getClass().getResourceAsStream(path));

        // Header layout: 8 skipped bytes, then width and height as little-endian shorts, then 10
        // skipped bytes, then palette count and colour count bytes. The palettes follow, then the
        // algorithm id and data length as shorts.
        is.skipBytes(8);

        final int w = readShortLE(is);

        final int h = readShortLE(is);

        is.skipBytes(10);

        int stripHeight = h;

        // when drawing in strips, each strip holds at most 4800 pixels
        if (inStrips && w * stripHeight > 4800) {
            stripHeight = 4800 / w;
        }

        final int stripSize = stripHeight * w;
        final int[] data = new int[stripSize];
        Image img = null;

        if (inStrips) {
            img = Image.createImage(w, h);
        }

        final int paletteCount = is.readUnsignedByte();
        int colorCount = is.readUnsignedByte();

        // A colour count byte of 0 means 256 colours.
        if (colorCount == 0) {
            colorCount = 0x100;
        }

        // colorBits becomes the number of bits needed for a colour index, and colorMask has that many low
        // bits set. For example, colorCount 16 gives colorBits 4 and mask 0x0F. colorCount 256 gives 8 and 0xFF, so
        // no run bits remain in the 0x64f0 format. colorCount 1 gives 0 and mask 0, so the whole byte
        // becomes the run count.
        int maxIndex = colorCount - 1;
        int colorMask = 0x1;
        int colorBits = 0;

        while (maxIndex != 0) {
            maxIndex = maxIndex >> 1;
            colorMask = colorMask << 1;

            ++colorBits;
        }

        --colorMask;

        // In screenState 5 the existing palettes array is overwritten in place rather than
        // reallocated. It must therefore already hold at least paletteCount palettes of colorCount entries.
        if (screenState != 5) {
            palettes = new int[paletteCount][];
        }

        // Cup images are recognised by a 13-character path with "cup" at positions 1–3. The digit
        // at position 4 is mapped so that '1' becomes index 0. Their palettes and undecoded pixel
        // bytes are kept for later decoding, and this call returns null.
        if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
            final int cupIndex = (path.charAt(4)) - 0x31;

            cupPalettes[cupIndex] = new int[paletteCount * colorCount];
            cupColorCounts[cupIndex] = colorCount;
        }

        for (int p = 0; p < paletteCount; p++) {

            if (screenState != 5) {
                palettes[p] = new int[colorCount];
            }

            for (int c = 0; c < colorCount; c++) {
                int color;

                // Every colour with zero alpha becomes 0, so all fully transparent pixels share
                // one value.
                if (((color = readIntLE(is)) & 0xff000000) == 0) {
                    color = 0x000000;
                }

                palettes[p][c] = color;

                if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                    cupPalettes[(path.charAt(4)) - 0x31][p * colorCount + c] = color;
                }

            }

        }

        // length is used only to size the raw cup pixel copy. The decoders below stop on the pixel
        // count, not on this length.
        final int algorithm = readShortLE(is);
        final int length = readShortLE(is);

        if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
            final int cupIndex = (path.charAt(4)) - 0x31;

            cupShifts[cupIndex] = colorBits;
            cupBytes[cupIndex] = new byte[length];

            is.readFully(cupBytes[cupIndex]);

            is.close();

            return null;
        }

        int p = 0;
        int pixelCount = w * h;
        int stripY = 0;

        if (inStrips) {
            // Strip mode decodes only the 0x64f0 format. Each code byte holds a colour index in
            // its low colorBits bits and a run count minus one in its high bits. For example, with 16
            // colours, 0x35 writes colour 5 four times. Each pixel is placed in the strip buffer
            // one at a time, so a run can cross a strip boundary.
            if (algorithm == 0x64f0) {

                while (p < pixelCount) {
                    int code = is.readUnsignedByte() & 0xFF;

                    int runColor = palettes[paletteIndex][code & colorMask];

                    int runCount = code >> colorBits;

                    while (true) {

                        int runLeft = runCount--;

                        if (runLeft < 0) {
                            break;
                        }

                        int slot = p % stripSize;

                        data[slot] = runColor;

                        p++;

                        // A strip is flushed when its last slot is filled or when the final pixel
                        // of the image is written. Each flush draws at stripY and then moves down
                        // one strip height.
                        if (slot != stripSize - 1 && p != pixelCount) {
                            continue;
                        }

                        final Image subImg = Image.createRGBImage(data, w, stripHeight, true);

                        img.getGraphics().drawImage(subImg, 0, stripY, 0);

                        stripY += stripHeight;
                    }

                }

            }

        } else if (algorithm == 0x64f0) {

            while (p < pixelCount) {
                final int code = is.readUnsignedByte() & 0xFF;

                final int runColor = palettes[paletteIndex][code & colorMask];

                int runCount = code >> colorBits;

                while (true) {

                    int runLeft = runCount--;

                    if (runLeft < 0) {
                        break;
                    }

                    data[p++] = runColor;

                }

            }

        } else if (algorithm == 0x27f1) {

            // In 0x27f1, a byte above 127 is followed by a colour index, and that colour is
            // repeated (byte − 128) times. Any other byte is a literal index. For example, 0x83
            // 0x07 writes colour 7 three times.
            while (p < pixelCount) {

                int codeByte = is.readUnsignedByte() & 0xFF;

                if (codeByte > 127) {
                    final int colorIndex = is.readUnsignedByte() & 0xFF;

                    final int runColor = palettes[paletteIndex][colorIndex];

                    int runCount = codeByte - 128;

                    while (true) {

                        int runLeft = runCount--;

                        if (runLeft <= 0) {
                            break;
                        }

                        data[p++] = runColor;

                    }

                } else {
                    data[p++] = palettes[paletteIndex][codeByte];
                }

            }

        } else if (algorithm == 0x56f2) {

            // In 0x56f2, a byte above 127 is followed by (byte − 128) literal indices. Otherwise,
            // the next byte's colour is repeated byte times. For example, 0x03 0x02 writes colour
            // 2 three times.
            while (p < pixelCount) {
                int codeByte = is.readUnsignedByte() & 0xFF;

                if (codeByte > 127) {
                    codeByte -= 128;

                    while (true) {

                        int runLeft = codeByte--;

                        if (runLeft <= 0) {
                            break;
                        }

                        data[p++] = palettes[paletteIndex][is.readUnsignedByte() & 0xFF];
                    }

                } else {

                    int runColor = palettes[paletteIndex][is.readUnsignedByte() & 0xFF];

                    while (true) {

                        int repeatsLeft = codeByte--;

                        if (repeatsLeft <= 0) {
                            break;
                        }

                        data[p++] = runColor;
                    }

                }

            }

        } else if (algorithm == 0x5602) {

            // 0x5602 stores one palette index byte per pixel.
            for (; p < pixelCount; p++) {
                final int code = is.readUnsignedByte() & 0xFF;

                data[p] = palettes[paletteIndex][code];
            }

        }

        // Palettes are kept after loading only in states 5 and 6. The cup branch returns earlier,
        // so it always leaves them set.
        if (screenState != 5 && screenState != 6) {
            palettes = null;
        }

        is.close();

        lastImageWidth = w;
        lastImageHeight = h;

        // An unknown algorithm id leaves data all zeros, which gives a fully transparent image.
        if (!inStrips) {
            img = Image.createRGBImage(data, w, h, true);
        }

        System.gc();

        return img;
    }

    /**
     * This overload reads the same format from memory, with no strip or cup handling. The data
     * length field is read only to skip it.
     */
    private static Image loadImage(final byte[] bytes, final int paletteIndex) throws Exception {
        final DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));

        is.skipBytes(8);

        final int w = readShortLE(is);

        final int h = readShortLE(is);

        is.skipBytes(10);

        final int[] data = new int[w * h];
        Image img = null;

        final int paletteCount = is.readUnsignedByte();
        int colorCount = is.readUnsignedByte();

        if (colorCount == 0) {
            colorCount = 0x100;
        }

        int maxIndex = colorCount - 1;
        int colorMask = 0x1;
        int colorBits = 0;

        while (maxIndex != 0) {
            maxIndex = maxIndex >> 1;
            colorMask = colorMask << 1;
            ++colorBits;
        }

        --colorMask;

        if (screenState != 5) {
            palettes = new int[paletteCount][];
        }

        for (int p = 0; p < paletteCount; p++) {

            if (screenState != 5) {
                palettes[p] = new int[colorCount];
            }

            for (int c = 0; c < colorCount; c++) {
                int color;

                if (((color = readIntLE(is)) & 0xff000000) == 0) {
                    color = 0x000000;
                }

                palettes[p][c] = color;
            }

        }

        final int algorithm = readShortLE(is);
        readShortLE(is);

        int p = 0;
        int pixelCount = w * h;

        if (algorithm == 0x64f0) {

            while (p < pixelCount) {
                final int code = is.readUnsignedByte() & 0xFF;

                final int runColor = palettes[paletteIndex][code & colorMask];

                int runCount = code >> colorBits;

                while (true) {

                    int runLeft = runCount--;

                    if (runLeft < 0) {
                        break;
                    }
                    data[p++] = runColor;
                }

            }

        } else if (algorithm == 0x27f1) {

            while (p < pixelCount) {

                int codeByte = (is.readUnsignedByte()) & 0xFF;

                if (codeByte > 127) {

                    int colorIndex = (is.readUnsignedByte()) & 0xFF;

                    int runColor = palettes[paletteIndex][colorIndex];

                    int repeatsLeft = codeByte - 128;

                    while (true) {

                        int pixelsLeft = repeatsLeft--;

                        if (pixelsLeft <= 0) {
                            break;
                        }

                        data[p++] = runColor;
                    }

                } else {

                    data[p++] = palettes[paletteIndex][codeByte];

                }
            }

        } else if (algorithm == 0x56f2) {

            while (p < pixelCount) {

                int codeByte = (is.readUnsignedByte()) & 0xFF;

                if (codeByte > 127) {
                    codeByte -= 128;

                    while (true) {
                        int runLeft = codeByte--;

                        if (runLeft <= 0) {
                            break;
                        }

                        data[p++] = palettes[paletteIndex][(is.readUnsignedByte()) & 0xFF];
                    }

                } else {

                    int runColor = palettes[paletteIndex][(is.readUnsignedByte()) & 0xFF];

                    while (true) {

                        int repeatsLeft = codeByte--;

                        if (repeatsLeft <= 0) {
                            break;
                        }

                        data[p++] = runColor;
                    }

                }

            }

        }

        if (screenState != 5 && screenState != 6) {
            palettes = null;
        }

        is.close();

        img = Image.createRGBImage(data, w, h, true);

        System.gc();

        return img;
    }

    private static void loadTexts() throws Exception {
        final DataInputStream is = new DataInputStream("/o".getClass().getResourceAsStream("/o"));

        // The "/o" file holds a short count of 4-byte entries to skip, then a short string count.
        // Next comes a table of count 4-byte entries, then the UTF strings themselves.
        final int skip = is.readUnsignedShort() * 4;
        is.skipBytes(skip);

        final int count = is.readUnsignedShort();
        is.skipBytes(count * 4);

        texts = null;
        texts = new String[count];

        for (int i = 0; i < count; i++) {
            texts[i] = is.readUTF();
        }

        is.close();

        // double the apostrophes used as quotes in these entries
        for (int i = 0; i < 34; i++) {
            String s = texts[84 + i];

            for (int j = 0; j < s.length(); j++) {
                // A quote is doubled when it is at either end of the string, follows a space, or
                // precedes a space, '!', ',' or '.'. The end-of-string test comes before the j ==
                // 0 test, so a one-character string never reads past its end.
                if (s.charAt(j) == '\'' && (j > 1 && s.charAt(j - 1) == ' ' || j < s.length() - 1
                        && (s.charAt(j + 1) == ' ' || s.charAt(j + 1) == '!' || s.charAt(j + 1) == ','
                        || s.charAt(j + 1) == '.') || j == s.length() - 1 || j == 0 && s.charAt(j + 1) != '\'')) {
                    final String head = s.substring(0, j);
                    final String tail = s.substring(j + 1, s.length());

                    s = new StringBuffer().append(head).append("''").append(tail).toString();
                    // Skips the quote just inserted, so it is not doubled again.
                    j++;
                }
            }

            texts[84 + i] = s;
        }
    }

    /**
     * The sprite table of 26 slots is created on first use. The file name for sprite index is
     * texts[572 + index].
     */
    private static void createSprite(final int index) {
        if (SpriteSet.sprites == null) {
            SpriteSet.sprites = new SpriteSet[26];
        }

        SpriteSet.sprites[index] = new SpriteSet();

        SpriteSet.sprites[index].id = index;

        // these sprites are loaded later, during the load steps
        if (572 + index != 575 && 572 + index != 573 && 572 + index != 592 && 572 + index != 593 && 572 + index != 584
                && 572 + index != 581 && 572 + index != 582 && 572 + index != 591) {
            SpriteSet.sprites[index].load(texts[572 + index]);

            if (index >= 23) {
                // Sprites 23–25 fill slots 0–2 with a height of four thirds of the first frame
                // size, plus the extra space as an offset. For example, a size of 30 gives height
                // 40 and offset 10. Sizes above 95 overflow the byte.
                lineHeights[index - 26 + 3] = (byte) (SpriteSet.sprites[index].frameSizes[0] * 4 / 3);
                baseHeights[index - 26 + 3] = (byte) (lineHeights[index - 26 + 3] - SpriteSet.sprites[index].frameSizes[0]);
            }

        }

    }

    private static void attachSprites() {
        for (int i = 0; i < Player2.count; i++) {
            Player2.all[i].frames = SpriteSet.sprites[Player2.all[i].spriteId];

            // Players on these sprite ids keep their current animation here. Step 13 of
            // runLoadStep restarts ids 1, 3, 18, 19, 20 and 21 after reloading them.
            if (Player2.all[i].spriteId == 3 || Player2.all[i].spriteId == 1 || Player2.all[i].spriteId == 20 || Player2.all[i].spriteId == 21 || Player2.all[i].spriteId == 22
                    || Player2.all[i].spriteId == 12 || Player2.all[i].spriteId == 18 || Player2.all[i].spriteId == 9 || Player2.all[i].spriteId == 10
                    || Player2.all[i].spriteId == 19) {
                continue;
            }

            Player2.all[i].setAnimation(Player2.all[i].defaultAnimation, true);
        }

    }

    private static void loadBlock(final byte[] bytes, final int index) {
        // The chunk header is a short count N followed by N shorts, and the data starts after
        // them. Chunk 0 starts at that base. Chunk k starts at base plus table entry k−1. For
        // example, with N 3, chunk 2 starts at 8 + the short at byte 4.
        int offset = 2 + readShort(bytes, 0) * 2;

        if (index != 0) {
            offset += readShort(bytes, 2 + (index - 1) * 2);
        }

        if (index == 0) {
            // The counts and lengths here are signed bytes or shorts. Values above 127 (or 32767
            // for shorts) turn negative and make the array allocation throw.
            final byte count = bytes[offset++];

            tipSprites = new byte[count][][];

            for (int i = 0; i < count; i++) {

                final byte frames = bytes[offset++];

                tipSprites[i] = new byte[frames][];

                for (int j = 0; j < frames; j++) {
                    // Each frame in chunk 0 is a fixed 8-byte record.
                    tipSprites[i][j] = new byte[8];

                    System.arraycopy(bytes, offset, tipSprites[i][j], 0, 8);

                    offset += 8;
                }

            }

        } else if (index == 1) {
            final byte count = bytes[offset++];

            teamGrid = new short[count][];

            for (int i = 0; i < count; i++) {
                final short length = readShort(bytes, offset);
                offset += 2;

                teamGrid[i] = new short[length];

                for (int j = 0; j < length; j++) {
                    teamGrid[i][j] = readShort(bytes, offset);
                    offset += 2;
                }

            }

        } else if (index >= 2 && index <= 7) {
            final byte length;

            final byte[] values = new byte[length = bytes[offset++]];

            System.arraycopy(bytes, offset, values, 0, length);

            switch (index) {
                case 0x2:
                    teamAttrOrder = values;
                    break;
                case 0x3:
                    attrOrder = values;
                    break;
                case 0x4:
                    matchLengths = values;
                    break;
                case 0x5:
                    roundOffsets = values;
                    break;
                case 0x6:
                    pauseCommands = values;
                    break;
                case 0x7:
                    subMenuCommands = values;
                    break;

            }

        } else if (index == 8) {
            final byte count = bytes[offset++];

            bracketLayout = new short[count];

            for (int i = 0; i < count; i++) {
                bracketLayout[i] = readShort(bytes, offset);
                offset += 2;
            }

        }

    }

    // Reads an unsigned 16-bit little-endian value.
    private static int readShortLE(final DataInputStream stream) throws Exception {
        // The low byte comes first. For example, bytes 0x34 0x12 give 0x1234.
        return (stream.readByte() & 0xff) | (stream.readByte() & 0xff) << 8;
    }

   /**
    * Reads four bytes with the first one least significant; & 255 stops sign extension. Bytes 01
    * 00 00 00 give 1.
    */
   private static int readIntLE(DataInputStream in) throws Exception {
      int b3 = in.readByte() & 255;
      int b2 = in.readByte() & 255;
      int b1 = in.readByte() & 255;
      int b0 = in.readByte() & 255;
      return b0 << 24 | b1 << 16 | b2 << 8 | b3;
   }

   /**
    * Adds size once, so only val from -size upwards wraps into 0..size-1; for example -1 with size
    * 5 gives 4.
    */
   private static int wrapIndex(int val, int size) {
      val = (val + size) % size;
      return val;
   }

   /**
    * The negative key is checked first, so if both keys are down the value steps down.
    */
   private static int adjustWrapped(int keyNeg, int keyPos, int val, int size, boolean markDirty) {
      if (isKeyPressed(keyNeg) || isKeyPressed(keyPos)) {
         if (isKeyPressed(keyNeg)) {
            val = wrapIndex(--val, size);
         } else {
            val = wrapIndex(++val, size);
         }

         if (markDirty) {
            dirtyFlag = true;
         }
      }

      return val;
   }

   private static void drawScrollingText(String text) {
      graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
      if (screenId != 113) {
         drawFramedBox(5, 26, 162, 147, 4, 2147483647, false, true);
         drawOutlinedBox(5, 26, 162, 147, 4, 8962934);
      }

      graphics.setClip(5, 36, 162, 125);
      graphics.setColor(2147483647);
      int x = 18;
      int wrapWidth = 1;
      if (screenId != 121) {
         x = 88;
         wrapWidth = 2;
      }

      // competitionType 5 overrides the layout chosen from screenId.
      if (competitionType == 5) {
         x = 18;
         wrapWidth = 1;
      }

      // scrollSpeed 1 to 4 moves the text one pixel every i[scrollSpeed] frames; 5 to 7 move
      // i[scrollSpeed] pixels every frame. It must stay within 0..7 for this table.
      int lines = drawWrappedText(text, x, scrollY, 12, wrapWidth, 4, -1, false, true);
      int[] i = new int[]{0, 5, 3, 2, 1, 2, 3, 4};
      if (scrollSpeed != 0) {
         if (scrollSpeed < 5) {
            if (menuTick % i[scrollSpeed] == 0) {
               --scrollY;
            }
         } else if (scrollSpeed >= 5) {
            scrollY -= i[scrollSpeed];
         }
      }

      // Once the last line's bottom rises above y 20 the text restarts at y 177.
      if (scrollY + lines * 12 < 20) {
         scrollY = 177;
      }

   }

   /**
    * Thresholds: 90 and up gives 1, 80 to 89 gives 2, 70 to 79 gives 6, below 70 gives 4.
    */
   private static int rateToColor(int i) {
      if (playerRows[i] >= 90) {
         return 1;
      } else if (playerRows[i] >= 80) {
         return 2;
      } else {
         return playerRows[i] >= 70 ? 6 : 4;
      }
   }

   /**
    * Draws 11 list rows from lineupTop on, a pitch view, and the detail panel chosen by
    * columnCursor.
    */
   private static void drawRoster() {
      int ypos = 49;
      int detailTop = 39;
      int[] arrayX = new int[3];
      int[] arrayY = new int[3];
      boolean[] arraySelectionState = new boolean[3];
      int lastHeld = -1;
      drawFramedBox(2, 20, 93, 9, 4, 2147483647, false, true);
      drawOutlinedBox(2, 20, 93, 9, 4, 8962934);
      if (largeFlags0 != null) {
         drawLargeIcon(graphics, competitionType == 0 ? matchTeams[0] : entryTeams[matchTeams[0]], 9, 22);
      } else {
         drawTeamBadge(0, 9, 22);
      }

      drawTextLine(graphics, sideNames[0], 25, 22, 1, 1, 4);
      drawFramedBox(2, 35, 93, 149, 4, 2147483647, false, true);
      drawOutlinedBox(2, 35, 93, 149, 4, 8962934);
      graphics.setColor(15132394);
      int rateWidth = measureText("99%", 2);

      for(int i = lineupTop; i < lineupTop + 11; ++i) {
         boolean markerDirty = false;
         graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
         // Rows past index 10 are shaded.
         if (i > 10) {
            graphics.setColor(2144522966);
            graphics.fillRect(5, ypos - 3, 90, 11);
         } else if (GameState.currentSide.players[i].status == 1) {
            graphics.setColor(7566195);
            graphics.fillRect(5, ypos - 3, 90, 11);
         }

         if (screenId == 51) {
            int bgColor = 0;
            if (i == markedIndex) {
               bgColor = 2132310789;
            } else if (i == currentRow && (!cursorHidden || matchPaused)) {
               bgColor = 11795368;
            }

            if (bgColor != 0) {
               graphics.setColor(bgColor);
               graphics.fillRect(5, ypos - 3, 90, 11);
            }
         }

         // Each record is 20 bytes; lineupSlots values are taken modulo 42 to pick the record.
         int recordIndex = lineupSlots[i] % 42;
         String labelText = "";
         if (i < 11) {
            labelText = texts[262 + GameState.teams[0].players[i].role];
         } else {
            // Row 11 always gets texts[262]; later rows pick a label from the bits of byte 19.
            if (i == 11) {
               labelText = texts[262];
               markerDirty = true;
            }

            for(int j = 0; j < 4 && !markerDirty; ++j) {
               if ((playerRows[0 + i * 20 + 19] & 7) == 0 && j == 0) {
                  labelText = texts[262];
                  break;
               }

               // For j == 0 the shift is 1 << -1, which Java reads as 1 << 31, so this tests the
               // sign bit of the widened byte.
               if ((playerRows[0 + i * 20 + 19] & 1 << j - 1) != 0) {
                  labelText = texts[262 + j];
                  break;
               }
            }
         }

         int idx = 4;
         if (i == markedIndex) {
            idx = 3;
         } else if (i != currentRow || cursorHidden && !matchPaused) {
            if (i > 10) {
               idx = 4;
            } else if (GameState.currentSide.players[i].status == 1) {
               idx = 0;
            }
         } else {
            idx = 5;
         }

         drawTextLine(graphics, labelText, 5, ypos + 1, 2, 1, idx);
         int modeCount = 0;

         // Counts set bits of byte 17; the icon shows at most three, as sprite 37, 36 or 35.
         for(int b = 0; b < 8; ++b) {
            if ((playerRows[lineupSlots[i] % 42 * 20 + 17] & 1 << b) != 0) {
               ++modeCount;
            }
         }

         if (modeCount > 3) {
            modeCount = 3;
         }

         int modeX = 96 - rateWidth - 6 - 12;
         if (modeCount != 0) {
            Player2.spriteSheet.frames.drawFrame(graphics, 37 - (modeCount - 1), 0, modeX - 44, ypos, 0, 0);
         }

         // A selected caption that does not fit its column scrolls sideways.
         if (i == currentRow && (!cursorHidden || matchPaused) && measureText(squadNames[0][recordIndex], 2) > 33) {
            clipLeft = 27;
            clipRight = 66;
            clipEnabled = true;
            captionWidth = drawTextLine(graphics, squadNames[0][recordIndex], labelX, ypos - 1, 2, 1, idx);
            labelX -= 2;
            clipEnabled = false;
            // Once the caption has fully scrolled past x 30 it restarts at the right clip edge and
            // sets tickerLooped.
            if (labelX + captionWidth < 30) {
               labelX = clipRight;
               tickerLooped = true;
            }
         } else {
            clipLeft = 23;
            clipRight = 61;
            clipEnabled = true;
            drawTextLine(graphics, squadNames[0][recordIndex], 26, ypos - 1, 2, 1, idx);
            clipEnabled = false;
         }

         textBuffer.delete(0, textBuffer.length());
         int percent;
         // lineupSlots values above 10 index reserves at value - 11; lower values index units.
         if (i < 11) {
            if (lineupSlots[i] > 10) {
               percent = 99 - clamp(GameState.currentSide.reserves[lineupSlots[i] - 11] >> 1, 0, 99);
            } else {
               percent = 99 - clamp(GameState.currentSide.players[i].fatigue >> 1, 0, 99);
            }
         } else if (lineupSlots[i] < 11) {
            percent = 99 - clamp(GameState.currentSide.players[lineupSlots[i]].fatigue >> 1, 0, 99);
         } else {
            percent = 99 - clamp(GameState.currentSide.reserves[i - 11] >> 1, 0, 99);
         }

         // Pads to two digits, so 5 shows as "05%".
         if (percent < 10) {
            textBuffer.append('0');
         }

         textBuffer.append(percent);
         textBuffer.append("%");
         drawTextLine(graphics, textBuffer.toString(), 94, ypos + 1, 2, 4, idx);
         // statusIcons is drawn through a 12 by 12 clip, so each 12 pixel step upward selects the
         // next frame; ypos is restored after.
         ypos -= 2;
         graphics.setClip(modeX, ypos, 12, 12);
         graphics.setColor(0);
         graphics.fillRect(modeX, ypos, 12, 12);
         byte statusFrame = playerRows[0 + recordIndex * 20 + 16];
         GameState side = GameState.currentSide;
         // Injury uses frame 4 or 5 and benched uses frame 5, ahead of the frame picked by byte
         // 16.
         if (i < 11 && lineupSlots[i] < 11 && side.players[i].injury > 0) {
            graphics.drawImage(statusIcons, modeX, ypos - 12 * (side.players[i].injury > 1 ? 5 : 4), 20);
         } else if (side.squad[i]) {
            graphics.drawImage(statusIcons, modeX, ypos - 60, 20);
         } else if (statusFrame == 0) {
            graphics.drawImage(statusIcons, modeX, ypos, 20);
         } else if (statusFrame == 1) {
            graphics.drawImage(statusIcons, modeX, ypos - 12, 20);
         } else if (statusFrame == 2) {
            graphics.drawImage(statusIcons, modeX, ypos - 24, 20);
         } else {
            graphics.drawImage(statusIcons, modeX, ypos - 36, 20);
         }

         ypos += 2;
         graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
         graphics.setColor(0);
         // The last of the 11 rows gets no separator.
         if (i - lineupTop != 10) {
            graphics.drawLine(5, ypos + 12 - 4, 95, ypos + 12 - 4);
         }

         ypos += 12;
      }

      graphics.setColor(0);
      graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
      graphics.drawLine(24, 47, 24, 176);
      graphics.drawLine(96 - rateWidth - 7 - 12, 47, 96 - rateWidth - 7 - 12, 176);
      graphics.drawLine(96 - rateWidth - 6, 47, 96 - rateWidth - 6, 176);
      graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
      drawFramedBox(103, 27, 66, 112, 4, 2147483647, false, true);
      drawOutlinedBox(103, 27, 66, 112, 4, 8962934);
      drawFramedBox(103, 147, 66, 40, 4, 2147483647, false, true);
      drawOutlinedBox(103, 147, 66, 40, 4, 8962934);
      // Scales the background by 320/256 and 281/256; a width of 64 becomes 80.
      int w = screenArt.getWidth() * 320 >> 8;
      int h = screenArt.getHeight() * 281 >> 8;
      setCameraParams((279 - w) / 2, 149 - h + screenArt.getHeight(), w, h);
      graphics.drawImage(screenArt, 140, 149, 17);
      Player2.spriteSheet.frames.drawFrame(graphics, 1, 0, 103, 19, 0, 0);
      drawUnitMarkerDefault(139, 19 + lineHeights[1] / 2 - 2, 26, 1);
      if (columnCursor == 3) {
         drawTextLine(graphics, texts[214], 139, 19 + lineHeights[1] / 2, 2, 2, 0);
      } else {
         drawTextLine(graphics, texts[214 + columnCursor], 139, 19 + lineHeights[1] / 2, 2, 2, 0);
      }

      for(int index = 0; index < 11; ++index) {
         GameState side = GameState.currentSide;
         Unit unit = side.players[index];
         int kind = unit.role;
         // The shift binds after the addition, so (-16 + (gridX + 16) / 2) is multiplied by 32.
         computeProjection(-(-16 + (unit.gridX + 16) / 2 << 5), -(unit.gridY << 5));
         if (side.players[index].status == 0) {
            if (kind != 3) {
               drawSelectableSprite(pitchScreenX - 1, pitchScreenY - 3, kind, index == currentRow && !cursorHidden);
            } else {
               // Kind 3 markers are held back, at most three fit in these arrays, and they are
               // drawn after all others.
               ++lastHeld;
               arrayX[lastHeld] = pitchScreenX;
               arrayY[lastHeld] = pitchScreenY;
               arraySelectionState[lastHeld] = index == currentRow && !cursorHidden;
            }
         }
      }

      // Push two overlapping markers of kind 3 apart.
      if (lastHeld > 0 && Math.abs(arrayX[lastHeld] - arrayX[lastHeld - 1]) < 6) {
         int shift = arrayX[lastHeld] > arrayX[lastHeld - 1] ? 1 : -1;
         arrayX[lastHeld] += shift;
         arrayX[lastHeld - 1] -= shift;
      }

      for(; lastHeld >= 0; --lastHeld) {
         drawSelectableSprite(arrayX[lastHeld] - 1, arrayY[lastHeld] - 3, 3, arraySelectionState[lastHeld]);
      }

      int recordIndex = lineupSlots[currentRow] % 42;
      int cellOffset = 0 + lineupSlots[currentRow] % 42 * 20;
      if (optionsOpen) {
         drawOptions(currentRow == 0 || currentRow == 11);
      } else {
         int y;
         int b;
         if (columnCursor == 0) {
            y = detailTop;

            // b runs from 8 to 14 here, so the b == 0 branches never apply in this loop.
            for(b = 8; b < 15; ++b) {
               if (markedIndex != -1) {
                  if ((playerRows[0 + recordIndex * 20 + 19] & 7) == 0 && b == 0) {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     drawTextLine(graphics, "" + playerRows[0 + lineupSlots[markedIndex] % 42 * 20 + b], 157, y, 2, 4, rateToColor(0 + lineupSlots[markedIndex] % 42 * 20 + b));
                     ++b;
                  } else if (b == 0) {
                     ++b;
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     drawTextLine(graphics, "" + playerRows[0 + lineupSlots[markedIndex] % 42 * 20 + b - 1], 157, y, 2, 4, rateToColor(0 + lineupSlots[markedIndex] % 42 * 20 + b - 1));
                  } else {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     drawTextLine(graphics, "" + playerRows[0 + lineupSlots[markedIndex] % 42 * 20 + b - 1], 157, y, 2, 4, rateToColor(0 + lineupSlots[markedIndex] % 42 * 20 + b - 1));
                  }
               }

               if ((playerRows[0 + recordIndex * 20 + 19] & 7) == 0 && b == 0) {
                  if (markedIndex == -1) {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                  }

                  drawTextLine(graphics, "" + playerRows[0 + recordIndex * 20 + b], 172, y, 2, 4, rateToColor(0 + recordIndex * 20 + b));
                  ++b;
               } else if (b == 0) {
                  ++b;
                  if (markedIndex == -1) {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                  }

                  drawTextLine(graphics, "" + playerRows[0 + recordIndex * 20 + b - 1], 172, y, 2, 4, rateToColor(0 + recordIndex * 20 + b - 1));
               } else {
                  if (markedIndex == -1) {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                  }

                  drawTextLine(graphics, "" + playerRows[0 + recordIndex * 20 + b - 1], 172, y, 2, 4, rateToColor(0 + recordIndex * 20 + b - 1));
               }

               y += 12;
            }
         } else if (columnCursor == 1) {
            y = detailTop;

            for(b = 0; b < 8; ++b) {
               if ((playerRows[0 + recordIndex * 20 + 17] & 1 << b) != 0) {
                  drawTextLine(graphics, texts[267 + b], 105, y, 2, 1, 4);
                  y += 12;
               }
            }
         } else {
            if (columnCursor == 2) {
               byte role = playerRows[0 + recordIndex * 20 + 14];
               drawTextLine(graphics, texts[213], 105, 39, 2, 1, 4);
               int rowY = 51 + (12 + drawTextLines(texts[143 + role], 105, 51, lineHeights[2], 2, 1, 4, -1) * lineHeights[2] - lineHeights[2] / 2);
               String s = "";

               for(int i = 0; i < 4; ++i) {
                  if ((playerRows[0 + recordIndex * 20 + 19] & 7) == 0 && i == 0) {
                     s = s + texts[262];
                  } else if ((playerRows[0 + recordIndex * 20 + 19] & 1 << i - 1) != 0) {
                     if (s.length() != 0) {
                        s = s + ' ';
                     }

                     s = s + texts[262 + i];
                  }
               }

               drawTextLine(graphics, texts[261], 105, rowY, 2, 1, 4);
               drawTextLine(graphics, s, 169, rowY, 2, 4, 4);
               // The chart, the current shape and, with a marked row, its shape and a blend of
               // both are drawn centred on 139, 110.
               drawHexChart(compareMask, 139, 110, 22, (playerRows[0 + recordIndex * 20 + 19] & 7) == 0);
               drawShape(139, 110, 2, playerRows, cellOffset, 1, 2147483647, 2147445772, (playerRows[0 + recordIndex * 20 + 19] & 7) == 0);
               if (markedIndex != -1) {
                  int markedOffset = 0 + lineupSlots[markedIndex] % 42 * 20;
                  boolean sameRow = currentRow == markedIndex;
                  drawShape(139, 110, 2, playerRows, markedOffset, 2, 2147483647, 49139, (playerRows[markedOffset + 19] & 7) == 0);
                  if (!sameRow) {
                     drawBlendedShape(139, 110, 2, playerRows, playerRows, markedOffset, cellOffset);
                  }
               }
            } else if (columnCursor == 3) {
               y = detailTop;

               // Both branches draw seven rows, and the first row always shows byte 0. Its label
               // is texts[195] when the low three bits of byte 19 are clear, else texts[196]; the
               // b bumps keep labels texts[195 + b] paired with byte b - 1.
               for(b = 0; b < 8; ++b) {
                  // With a marked row, its values sit at x 157 beside the current row's at x 172,
                  // and only this block draws the label; its bump leaves b at 1, so the block
                  // below falls to its last branch and still reads byte 0.
                  if (markedIndex != -1) {
                     if ((playerRows[0 + recordIndex * 20 + 19] & 7) == 0 && b == 0) {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                        drawTextLine(graphics, "" + playerRows[0 + lineupSlots[markedIndex] % 42 * 20 + b], 157, y, 2, 4, rateToColor(0 + lineupSlots[markedIndex] % 42 * 20 + b));
                        ++b;
                     } else if (b == 0) {
                        ++b;
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                        drawTextLine(graphics, "" + playerRows[0 + lineupSlots[markedIndex] % 42 * 20 + b - 1], 157, y, 2, 4, rateToColor(0 + lineupSlots[markedIndex] % 42 * 20 + b - 1));
                     } else {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                        drawTextLine(graphics, "" + playerRows[0 + lineupSlots[markedIndex] % 42 * 20 + b - 1], 157, y, 2, 4, rateToColor(0 + lineupSlots[markedIndex] % 42 * 20 + b - 1));
                     }
                  }

                  if ((playerRows[0 + recordIndex * 20 + 19] & 7) == 0 && b == 0) {
                     if (markedIndex == -1) {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     }

                     drawTextLine(graphics, "" + playerRows[0 + recordIndex * 20 + b], 172, y, 2, 4, rateToColor(0 + recordIndex * 20 + b));
                     ++b;
                  } else if (b == 0) {
                     ++b;
                     if (markedIndex == -1) {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     }

                     drawTextLine(graphics, "" + playerRows[0 + recordIndex * 20 + b - 1], 172, y, 2, 4, rateToColor(0 + recordIndex * 20 + b - 1));
                  } else {
                     if (markedIndex == -1) {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     }

                     drawTextLine(graphics, "" + playerRows[0 + recordIndex * 20 + b - 1], 172, y, 2, 4, rateToColor(0 + recordIndex * 20 + b - 1));
                  }

                  y += 12;
               }
            }
         }
      }

      // While dirtyFlag is clear both scroll arrow areas are covered by a plain box.
      if (!dirtyFlag) {
         graphics.setClip(38, 36, 21, 10);
         drawBackground();
         drawFramedBox(37, 35, 22, 11, 4, 2147483647, false, true);
         graphics.setClip(38, 177, 21, 10);
         drawBackground();
         drawFramedBox(37, 176, 22, 11, 4, 2147483647, false, true);
      }

      int frames = Player2.bar.frames.getFrameCount(18);
      Player2.bar.frames.drawFrame(graphics, 18, menuTick % frames, 48, 45, 0, 0);
      Player2.bar.frames.drawFrame(graphics, 18, menuTick % frames, 48, 179, 2, 0);
   }

   /**
    * Swaps records n and m of one side: the 20 bytes of data, the caption and, for the first 11
    * slots, the Unit objects and their slot numbers.
    */
   public static void swapEntries(int side, int n, int m) {
      // Each side holds 21 records of 20 bytes.
      int firstOffset = side * 420 + n * 20;
      int secondOffset = side * 420 + m * 20;

      for(int y = 0; y < 20; ++y) {
         byte tmp = playerRows[firstOffset + y];
         playerRows[firstOffset + y] = playerRows[secondOffset + y];
         playerRows[secondOffset + y] = tmp;
      }

      String r = squadNames[side][n];
      squadNames[side][n] = squadNames[side][m];
      squadNames[side][m] = r;
      if (n < 11) {
         Unit s = GameState.teams[side].players[n];
         if (m < 11) {
            Unit i = GameState.teams[side].players[m];
            swapUnit = new Unit();
            swapUnit = i;
            GameState.teams[side].players[m] = s;
            GameState.teams[side].players[n] = swapUnit;
            GameState.teams[side].players[m].number = m;
            GameState.teams[side].players[n].number = n;
            GameState.exchangeUnits(s, i);
            // Only a swap with n == 0 moves the selection and the beam to the new occupant of slot
            // 0.
            if (n == 0) {
               GameState.teams[side].selectedUnit = GameState.teams[side].players[0];
               GameState.teams[side].selectedUnit.actionState = 14;
               GameState.teams[side].selectedUnit.mode = Unit.defaultMode;
               GameState.teams[side].players[n].keeperFlag = 1;
               GameState.teams[side].players[n].frames = SpriteSet.sprites[1];
               GameState.teams[side].players[m].keeperFlag = 0;
               GameState.teams[side].players[m].frames = SpriteSet.sprites[0];
            }

            if (screenState == 2 || GameCanvas.matchPaused) {
               i.lastMinute = minutes - 1;
               i.comeOn(minutes);
               byte firstSlot = -1;
               byte secondSlot = -1;

               for(byte tag = 0; tag < 21; ++tag) {
                  if (playerSlots[side * 21 + tag] == n) {
                     firstSlot = tag;
                  }

                  if (playerSlots[side * 21 + tag] == m) {
                     secondSlot = tag;
                  }
               }

               // firstSlot and secondSlot stay -1 unless n and m both occur in this side's 21 deck entries; if a
               // value occurs twice the last match is used.
               byte tmp = playerSlots[side * 21 + firstSlot];
               playerSlots[side * 21 + firstSlot] = playerSlots[side * 21 + secondSlot];
               playerSlots[side * 21 + secondSlot] = tmp;
            }
         } else {
            byte firstSlot = -1;
            byte secondSlot = -1;

            for(byte tag = 0; tag < 21; ++tag) {
               if (playerSlots[side * 21 + tag] == n) {
                  firstSlot = tag;
               }

               if (playerSlots[side * 21 + tag] == m) {
                  secondSlot = tag;
               }
            }

            // Same search as above: n and m must both be present in this side's deck slice.
            byte tmp = playerSlots[side * 21 + firstSlot];
            playerSlots[side * 21 + firstSlot] = playerSlots[side * 21 + secondSlot];
            playerSlots[side * 21 + secondSlot] = tmp;
            s.injury = 0;
            if (GameCanvas.matchPaused) {
               // In a session the reserve ids are exchanged too, so reserves[m - 11] ends up
               // holding the id that s had.
               int temp = s.reserveId;
               s.vacate(minutes);
               s.reserveId = GameState.teams[side].reserves[m - 11];
               GameState.teams[side].reserves[m - 11] = temp;
            }
         }

         if (GameCanvas.matchPaused) {
            s.lastMinute = minutes - 1;
            s.comeOn(minutes);
         }
      }

      // Outside a session the benched flags follow the swapped records; during a session they stay
      // with the slots.
      if (!GameCanvas.matchPaused) {
         boolean benched = GameState.teams[side].squad[n];
         GameState.teams[side].squad[n] = GameState.teams[side].squad[m];
         GameState.teams[side].squad[m] = benched;
      }

   }

	public static void swapLineupPlayers(final int side, int from, int to)
	{
		if (from == to || (from >= 11 && to >= 11))
			return;

		if (from > to)
		{
			// XOR swap puts the lower index in from. After it, if to is 11 or more then from is
			// below 11, because pairs with both at 11 or more already returned.
			to		^= from;
			from	^= to;
			to		^= from;
		}
		// Each side owns 21 entries of lineupSlots starting at 21*side: slots 0-10, then slots 11-20.
		final int	offset	= 21 * side;
		int			k;
		byte		a;
		byte		b;

		// A move into slots 11-20 needs a nonzero attributes count for the side, a target value
		// below 42, and a from player with status 0.
		if (to >= 11 && (subsLeft[side] == 0 || lineupSlots[offset + to] >= 42 || GameState.teams[side].players[from].status != 0))
			return;

		if (side != 1 && !matchPaused)
		{
			if (side == 0 && to >= 11)
				if (GameState.homeTeam.squad[to])
					return;

			swapEntries(side, from, to);
		}
		else
		{
			// Slots 0 and 11 may only trade with each other. For slots 0 to 20, from*to is a
			// multiple of 11 when either one is 0 or 11, and (from+11)*(to+11) is a multiple of
			// 121 only when both are. For from 0, to 5 that gives 0 and 176, so the move returns;
			// for from 0, to 11 it gives 0 and 242, so it passes.
			if (from * to % 11 == 0 && (from + 11) * (to + 11) % 121 != 0)
				return;

			if (side == 1 || to >= 11)
			{
				a = 0;

				// count free or empty bench slots
				for (k = 0; k < 10; ++k)
				{
					// Values below 11, or 42 and up, count as free. The loop stops at 3 because
					// only "more than two" is tested.
					if (lineupSlots[offset + 11 + k] < 11 || lineupSlots[offset + 11 + k] >= 42)
						a++;

					if (a > 2)
						break;
				}
				// With more than two free slots, an entry below 11 in from may not move onto a
				// slot holding a value above 10.
				if (a > 2 && lineupSlots[offset + from] < 11 && lineupSlots[offset + to] > 10)
					return;

				if (side == 0 && to >= 11 && GameState.homeTeam.squad[to])
					return;

				// A value above 10 in from links to slot a. Undo the link first: from takes slot
				// a's value and slot a gets its own index back. a keeps the old link value for the
				// test below.
				if ((a = lineupSlots[offset + from]) > 10 && a != to)
				{
					lineupSlots[offset + from]	= lineupSlots[offset + a];
					lineupSlots[offset + a]		= a;
				}
				if (a != to && lineupSlots[offset + to] < 11)
					swapEntries(side, lineupSlots[offset + from], lineupSlots[offset + to]);
				else
				{
					a							= lineupSlots[offset + from];
					lineupSlots[offset + from]		= lineupSlots[offset + to];
					lineupSlots[offset + to]			= a;
				}
				lastMoveSide = side;
			}
			else
			{
				// Here both slots are 0-10 of side 0. After swapEntries the links are rewritten,
				// so a linked slot points at its entry's new position and an unlinked slot holds
				// its own index.
				a		= lineupSlots[from];
				b		= lineupSlots[to];
				swapEntries(0, from, to);

				if (a >= 11)
				{
					lineupSlots[a]						= (byte)to;
					lineupSlots[to]						= a;
					lineupSlots[from]					= b < 11 ? (byte)from : b;
				}
				if (b >= 11)
				{
					lineupSlots[b]						= (byte)from;
					lineupSlots[from]					= b;
					lineupSlots[to]						= a < 11 ? (byte)to : a;
				}
				GameState.homeTeam.players[from].refresh();
				GameState.homeTeam.players[to].refresh();
			}
		}
	}

	/**
	 * Clears every link of one side, recording linked values into replacedSlots and subPairs.
	 * subsLeft[side] drops by one for each recorded slot 11-20 entry.
	 */
	public static void recordSubstitutions(int side)
	{
		int	offset		= 3 * side + 3;
		int i			= subsLeft[side];
		int slotBase		= 21 * side;

		for (int k = 0; k < 10; ++k)
		{
			if (lineupSlots[slotBase + 11 + k] < 11)
			{
				// With subsLeft[side] = 3, entries fill replacedSlots 3*side+0..2 and subPairs
				// 6*side+3..5. The loop below then fills subPairs 6*side+0..2 using i, which
				// keeps the starting count.
				replacedSlots[offset - subsLeft[side]] = lineupSlots[slotBase + 11 + k];
				subPairs[6 * side + 6 - subsLeft[side]] = lineupSlots[slotBase + 11 + k];
				subsLeft[side]--;
				// 53+k is at least 42, so swapLineupPlayers refuses moves into this slot afterwards and
				// counts it as free.
				lineupSlots[slotBase + 11 + k] = (byte) (53 + k);
			}
			else if (lineupSlots[slotBase + 11 + k] < 42)
				lineupSlots[slotBase + 11 + k] = (byte) (11 + k);
		}

		for (int k = 0; k < 11; ++k)
		{
			if (lineupSlots[slotBase + k] > 10)
			{
				subPairs[6 * side + 3 - i] = lineupSlots[slotBase + k];
				i--;
			}

			// Every slot 0-10 ends holding its own index, so no links remain.
			lineupSlots[slotBase + k] = (byte) k;
		}
	}

    private static void drawFixtureList()
    {
        int		i, count = 0, offset = 0;
        String	caption;

        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);

        if (competitionType == 1)
        {
            if (screenId == 115 && (gameType != 3 || !secondLeg))
                offset = 4;
            else
                offset = 3;

            if (!knockoutStage)
                caption = texts[246];
            else
                caption = texts[247 + currentRound - offset];
        }
        else
            caption = texts[29];

        drawCaption(3, 41, caption, 1, 0, 2, false);
        fixtureCount = 0;

        // Rows are four shorts each. Counting stops at the first row whose first value is -1, or
        // at competitionSize/2 rows.
        while (fixtureCount < competitionSize >> 1)
        {
            if (fixtureList[fixtureCount * 4] != -1)
                fixtureCount++;
            else
                break;
        }

        fixtureY = scrollY;

        for (i = 0; i < fixtureCount; i++)
        {
            // With no ball in competitionType 1, a header (letter A + i/2) precedes every two rows and
            // adds 26 pixels. Each row adds 13, and only rows with y strictly between 63 and 127
            // are drawn.
            if (i % 2 == 0 && !knockoutStage && competitionType == 1)
            {
                fixtureY += 22;

                if (fixtureY > 51 + lineHeights[2] && fixtureY < 127 - lineHeights[2])
                    drawTextLine(graphics, texts[245] + " " + ((char) (65 + (i >> 1))), 25, fixtureY + 3, 2, 1, 5);

                fixtureY += 4;
            }
            fixtureY += 13;

            if (fixtureY > 63 && fixtureY < 127)
            {
                // count 1 swaps which column goes on the left and the order of the two numbers.
                if (gameType == 3)
                {
                    if (screenId == 115)
                    {
                        if ((secondLeg && currentRound >= 3) || (currentRound == 1 && !secondLeg) || currentRound == 2 || currentRound == 7)
                            count = 0;
                        else
                            count = 1;
                    }
                    else
                        count = secondLeg && currentRound < 6 ? 1 : 0;
                }
                else
                    count = 0;

                // The entry equal to matchTeams[0] blinks, showing for 5 of every 10 menuTick
                // frames. Its text is drawn either way.
                if (fixtureList[i * 4 + count] != matchTeams[0] || menuTick % 10 < 5)
                {
                    drawLargeIcon(graphics, entryTeams[fixtureList[i * 4 + count]], 25, fixtureY);
                    drawFrameOutline(graphics, 25, fixtureY);
                }

                drawTextLine(graphics, teamShortNames[entryTeams[fixtureList[i * 4 + count]]], 44, fixtureY + 3, 2, 1, 5);

                if (fixtureList[i * 4 + (1 - count)] != matchTeams[0] || menuTick % 10 < 5)
                {
                    drawLargeIcon(graphics, entryTeams[fixtureList[i * 4 + (1 - count)]], 138, fixtureY);
                    drawFrameOutline(graphics, 138, fixtureY);
                }

                drawTextLine(graphics, teamShortNames[entryTeams[fixtureList[i * 4 + (1 - count)]]], 132, fixtureY + 3, 2, 4, 5);

                if (screenId == 115)
                    drawTextLine(graphics, "" + fixtureList[i * 4 + 2 + count] + texts[506] + "" + fixtureList[i * 4 + 3 - count], 89, fixtureY + 3, 2, 2, 5);
                else
                    drawTextLine(graphics, texts[507], 88, fixtureY + 3, 2, 2, 5);
            }
        }
        // Scrolls up one pixel per call. The wrap test estimates 24 px per row with headers and 16
        // without. With 6 rows and headers, scrollY + 144 < 27 first holds at -118, and scrollY
        // restarts at 132.
        scrollY--;

        if (scrollY + fixtureCount * (!knockoutStage && competitionType == 1 ? 3 : 2) * 16 / 2 < 27)
            scrollY = 132;
    }

    private static void drawSeriesFixtureList()
    {
        int		i, count = 0, offset = 0;
        short	byeTeam		= -1;
        String	caption;

        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);

        if (competitionType == 4)
        {
            if (screenId == 115 && (gameType != 3 || !secondLeg))
                offset = 4;
            else
                offset = 3;

            if (!knockoutStage)
                caption = texts[246];
            else
                caption = texts[247 + currentRound - 15 - offset];

            drawCaption(3, 41, caption, 1, 0, 2, false);
        }
        fixtureCount = 0;

        // The row count is fixed at 28 up to level 14 and at 8 up to level 18. Only later levels
        // scan up to 4 rows for a -1.
        if (currentRound <= 14)
            fixtureCount = 28;
        else if (currentRound <= 18)
            fixtureCount = 8;
        else
        {
            while (fixtureCount < 4)
            {
                if (fixtureList[fixtureCount * 4] != -1)
                    fixtureCount++;
                else
                    break;
            }
        }

        fixtureY = scrollY;

        for (i = 0; i < fixtureCount; i++)
        {
            if (i % (currentRound > 14 ? 2 : 4) == 0 && !knockoutStage && (competitionType == 1 || competitionType == 4))
            {
                fixtureY += 22;

                if (fixtureY > 51 + lineHeights[2] && fixtureY < 127 - lineHeights[2])
                    drawTextLine(graphics, texts[245] + " " + ((char) (65 + (i >> (currentRound > 14 ? 1 : 2)))), 25, fixtureY + 3, 2, 1, 5);

                fixtureY += 4;
            }
            fixtureY += 13;

            if (fixtureY > 63 && fixtureY < 127)
            {
                // byeTeam keeps the non-empty side of a row whose other side is -1. It stays set until a
                // row with i%4 == 3 draws it alone with texts[473].
                if (entryTeams[fixtureList[i * 4 + 1]] == -1 || entryTeams[fixtureList[i * 4 + 0]] == -1)
                {
                    if (entryTeams[fixtureList[i * 4 + 1]] == -1)
                        byeTeam = entryTeams[fixtureList[i * 4 + 0]];
                    else
                        byeTeam = entryTeams[fixtureList[i * 4 + 1]];
                }

                if (i % 4 == 3 && byeTeam != -1 && currentRound < 15)
                {
                    if (fixtureList[i * 4 + 1] != matchTeams[0] && fixtureList[i * 4 + 0] != matchTeams[0] || menuTick % 10 < 5)
                    {
                        drawLargeIcon(graphics, byeTeam, 25, fixtureY);
                        drawFrameOutline(graphics, 25, fixtureY);
                    }

                    drawTextLine(graphics, texts[473], 44, fixtureY + 3, 2, 1, 5);
                    byeTeam = -1;
                }
                else
                {
                    if (fixtureList[i * 4 + 0] != matchTeams[0] || menuTick % 10 < 5)
                    {
                        drawLargeIcon(graphics, entryTeams[fixtureList[i * 4 + 0]], 25, fixtureY);
                        drawFrameOutline(graphics, 25, fixtureY);
                    }

                    drawTextLine(graphics, teamShortNames[entryTeams[fixtureList[i * 4 + 0]]], 44, fixtureY + 3, 2, 1, 5);

                    if (fixtureList[i * 4 + 1] != matchTeams[0] || menuTick % 10 < 5)
                    {
                        drawLargeIcon(graphics, entryTeams[fixtureList[i * 4 + 1]], 138, fixtureY);
                        drawFrameOutline(graphics, 138, fixtureY);
                    }
                    drawTextLine(graphics, teamShortNames[entryTeams[fixtureList[i * 4 + 1]]], 132, fixtureY + 3, 2, 4, 5);

                    // count stays 0 here, so positions 2 and 3 print in order.
                    if (screenId == 115)
                        drawTextLine(graphics, "" + fixtureList[i * 4 + 2 + count] + texts[506] + "" + fixtureList[i * 4 + 3 - count], 89, fixtureY + 3, 2, 2, 5);
                    else
                        drawTextLine(graphics, texts[507], 88, fixtureY + 3, 2, 2, 5);
                }
            }
        }
        scrollY--;

        // The threshold is 51 past level 14 and 300 otherwise, and scrollY restarts at 89.
        if (scrollY + fixtureCount * (!knockoutStage && competitionType == 4 ? 3 : 2) * 16 / 2 < (currentRound > 14 ? 51 : 300))
            scrollY = 89;
    }

    public static void updateStatusText()
    {
        // At least one goal must be on record, or idx is -1. Entries are 6 bytes each, so past 100
        // goals the last entry is reused: 120 goals reads bytes 594-599.
        int idx = GameState.homeTeam.goals + GameState.awayTeam.goals - 1;
        if (idx > 99)
            idx = 99;
        // When byte 2 differs from byte 0, the label follows byte 2 and texts[471] is appended.
        if (goalEvents[idx * 6] != goalEvents[idx * 6 + 2])
        {
            if (goalEvents[idx * 6 + 2] == 0)
            {
                scorerSide = 0;
                scorerLabel = buildPlayerLabel(idx, scorerSide);
            }
            else
            {
                scorerSide = 1;
                scorerLabel = squadNames[1][goalEvents[idx * 6 + 1]];
            }
            scorerLabel += texts[471];
        }
        else if (goalEvents[idx * 6] == 0)
        {
            scorerSide = 0;
            scorerLabel = buildPlayerLabel(idx, scorerSide);
        }
        else
        {
            scorerSide = 1;
            scorerLabel = squadNames[1][goalEvents[idx * 6 + 1]];
        }
        // Byte 3 is shown followed by an apostrophe.
        scorerLabel += " " + goalEvents[idx * 6 + 3] + "'";
    }

    private static String buildPlayerLabel(int idx, int side)
    {
        for (int k = 0; k < 21; k++)
        {
            // playerRows holds 20-byte records, and byte 15 of each is matched against byte 1 of the
            // entry. The result is "" when no record matches, and controlledName when side is not the
            // player team's side.
            if (goalEvents[idx * 6 + 1] == playerRows[0 + k * 20 + 15])
            {
                if (side != GameState.homeTeam.side)
                    return controlledName;
                return squadNames[side][k] + " ";
            }
        }
        return "";
    }

	private static void drawMarker(final int x, final int y, final int type)
	{
		// The clip limits the image to a markerWidth by markerHeight area at x, y.
		graphics.setClip(x, y, markerWidth, markerHeight);
		graphics.drawImage(type == 1 ? altMarkerImage : emptyMarkerImage, x, y, 0);
	}

    private static void drawBackgroundLayers(boolean skipMap, boolean overlay)
    {
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        if (!skipMap)
        {
            if (matchPaused && !inSubMenu)
            {
                drawViewport(viewX, viewY);
                drawWorld();
            }
        }

        if (overlay && overlayStrip != null)
        {
            graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
            // Tiles overlayStrip every 2 rows down the full 205-pixel height.
            for (int y = 0; y < 205; y += 2)
                graphics.drawImage(overlayStrip, 0, y, 0);
        }
    }

    private static void drawTitleScreen(String info, boolean volOn, boolean highlight)
    {
        drawSpriteAt(0, 0);
        drawTitleBackground();
        info = info.trim();
        measureText(info, 0);
        // The outlined pass goes first and the plain text is drawn over it.
        drawWrappedText(graphics, info, 4, 2, 0, 1, 0, true);
        drawTextLine(graphics, info, 4, 2, 0, 1, 0);

        if (volOn)
            Player2.spriteSheet.frames.drawFrame(graphics, rightKeyLit ? 25 : 24, 0, FRAME_WIDTH, FRAME_HEIGHT, 0, 0);
        if (highlight)
            Player2.spriteSheet.frames.drawFrame(graphics, leftKeyLit ? 23 : 22, 0, 0, 205, 0, 0);
    }

    private static void drawSpriteAt(int pos, int action)
    {
        Player2.spriteSheet.setAnimation(0, false);
        Player2.spriteSheet.frames.drawFrame(graphics, pos, action, false, false, Player2.spriteSheet.currentFrame, 0);
    }

    private static void scrollTicker()
    {
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.setColor(0);
        graphics.fillRect(0, 18, 176, 17);
        graphics.setColor(screenState == 4 ? 2132310789 : 1515606);
        graphics.fillRect(0, 19, 176, 15);
        graphics.setClip(0, 19, 176, 15);
        // The return of drawTextLine is used as the text width. Once the text has moved fully past
        // the left edge at 2 px per call, it restarts at 176 and tickerLooped is set.
        tickerWidth = drawTextLine(graphics, tickerText, tickerX, 26, 2, 17, 0);
        tickerX -= 2;
        if (tickerX + tickerWidth < 0)
        {
            tickerX = 176;
            tickerLooped = true;
        }
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
    }

    /**
     * color is the bar height and align its fill colour. The text moves left 2 px per call and
     * restarts at clipRight once it passes x.
     */
    private static void drawScrollingBar(String info, int x, int y, int w, int color, int align)
    {
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        clipLeft = x;
        clipRight = x + w - 2;
        graphics.setColor(align);
        graphics.fillRect(x, y, w, color);
        int anchor = align == 2132310789 ? 0 : 4;
        tickerWidth = drawTextLine(graphics, info, barTextX, y + color / 2, 2, 17, anchor);
        barTextX -= 2;
        if (barTextX + tickerWidth < x)
        {
            barTextX = clipRight;
            tickerLooped = true;
        }
    }

    /**
     * cleared is not passed on. With start and hyphen false, lines split on '^' and lineHeight is
     * scaled by 4/3.
     */
    private static int drawTextLines(String info, int x, int y, int lineHeight, int cleared, int align, int RGB, int maxLines)
    {
        return drawWrappedText(info, x, y, lineHeight, align, RGB, maxLines, false, false);
    }

    /**
     * Returns the number of lines, counting those skipped outside 0 < y < 205. Align bit 4 shifts
     * the start left by the full width and bit 2 by half; the result is kept at 8 or more before
     * fitting to 168. Without hyphen, lineHeight 9 becomes 12.
     */
    private static int drawWrappedText(String info, int x, int y, int lineHeight, int align, int RGB, int maxLines, boolean splitOnSpace, boolean hyphen)
    {
        int size = measureMultiline(info);
        int len = x;

        if ((align & 4) != 0)
            len -= size;
        else if ((align & 2) != 0)
            len -= size >> 1;

        if (len < 8)
            len = 8;

        info = fitText(info, len, 168);

        if (!hyphen)
            lineHeight = lineHeight * 4 / 3;

        if (info == null)
            return 0;

        int length = info.length();
        int lineStart = 0, end = 0, number = 0, font = 5;
        // number of lines starting with '-' seen so far
        int dashLineCount = 0;

        while (lineStart < length)
        {
            end = info.indexOf(splitOnSpace ? ' ' : '^', lineStart);
            if (end == -1)
                end = length;
            if (y > 0 && y < 205)
            {
                String token = info.substring(lineStart, end);

                if ((screenId == 123 && competitionType == 5) || screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1)
                {
                    // dashLineCount is 1 only after exactly one earlier '-' line. So in text over
                    // 300 characters only the second '-' line gets the property appended, since
                    // the current line is counted after drawing.
                    if (dashLineCount == 1 && screenId != 121)
                    {
                        if (info.length() > 300 && token != null && !token.equals(""))
                        {
                            if (token.trim().charAt(0) == '-')
                                token += " " + ((MIDlet) GloftRF09.instance).getAppProperty(texts[571]);
                        }
                    }
                    font = 4;

                    // a leading '-' marks a line drawn with the alternate font
                    if (token.length() != 0 && token.charAt(0) == '-')
                    {
                        font = 2;
                        token = token.substring(1, token.length());
                    }
                }

                if ((screenId == 123 && competitionType == 5) || screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1)
                {
                    // These screens draw only lines with y from 32 to 177 - 2*lineHeights[2].
                    if (y >= 32 && y <= 177 - lineHeights[2] * 2)
                    {
                        if ((screenId == 123 && competitionType == 5) || screenId == 113 || screenId == 119 || screenId == 121)
                            drawTextLine(graphics, token, x, y, 2, (screenId == 123 && competitionType == 5) || screenId == 121 ? 1 : 2, font);
                        else
                            drawTextLine(graphics, token, x, y, 2, 1, 5);
                    }
                }
                else
                {
                    int thisAlign = 2;
                    if ((!unlockPending || !unlockShown) && screenId == 113)
                        thisAlign = 1;
                    if (maxLines == -1)
                        drawTextLine(graphics, token, x, y, thisAlign, align, RGB);
                    else if (y >= textY && y <= textY + lineHeight * (maxLines - 1))
                        drawTextLine(graphics, token, x, y, thisAlign, align, RGB);
                }
            }

            if ((screenId == 123 && competitionType == 5) || screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1)
            {
                String tok;
                if (((tok = info.substring(lineStart, end)) != null && !tok.trim().equals("")) && tok.trim().charAt(0) == '-')
                    dashLineCount++;
            }

            y += lineHeight;
            lineStart = end + 1;
            number++;
        }
        return number;
    }

    private static void drawLogoScreen()
    {
        if (stateFrames == 0)
            return;

        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        if (firstLoad)
        {
            fillScreen(0xFFFFFF);
            // Anchor 17 is HCENTER|TOP, so the image is centred at x 88 and placed at (205 -
            // height)/2.
            graphics.drawImage(splashImage, 88, (205 - splashImage.getHeight()) / 2, 17);
            splashSprite.update();
            splashSprite.frames.drawFrame(graphics, 146, 175, false, false, splashSprite.currentFrame, 0);
            return;
        }
        if (clearPending)
        {
            // The full clear happens only on the first call after clearPending is set.
            fillScreen(29238);
            clearPending = false;
        }
        drawFramedBox(19, 99, 138, 42, 4, Integer.MAX_VALUE, false, true);
        drawOutlinedBox(19, 99, 138, 42, 4, 8962934);
        drawTextLine(graphics, texts[360], 88, 114, 2, 18, 4);
        if (stateFrames != 0)
            drawProgressBar(48, 128, 80, stateFrames, 30);
    }

    private static void drawOptionsMenu()
    {
        int panelHeight, panelY;
        int offset = 0, bodyOffset = 0, firstRowY, secondRowY;

        if (screenState == 13)
        {
            panelHeight = 160;
            panelY = 20;
            offset = -4;
            bodyOffset = -8;
            firstRowY = 54;
            secondRowY = 76;
        }
        else
        {
            panelHeight = 90;
            panelY = 57;
            firstRowY = 101;
            secondRowY = 123;
        }

        drawBox(8, panelY, 156, panelHeight, 4, Integer.MAX_VALUE, false);
        drawOutlinedBox(8, panelY, 156, panelHeight, 4, 8962934);

        String title;

        if (screenState == 13)
        {
            title = texts[441];
            drawTextLine(graphics, texts[298], 88, offset + secondRowY + lineHeights[1] + 23, 2, 2, 4);
            drawTextLines(wrapText(texts[302], 140), 88, bodyOffset + secondRowY + lineHeights[1] + 40, 9, 1, 2, 4, -1);
        }
        else
            title = texts[442 + (screenId == 16 ? 1 : 0)];

        if (screenState == 13)
        {
            // extraSpacing is -1 only while the title draws.
            extraSpacing = -1;
            drawTextLine(graphics, title, 88 + title.length() / 2, panelY + lineHeights[2], 1, 2, 4);
            extraSpacing = 0;
        }
        else
            drawTextLine(graphics, title, 88, panelY + lineHeights[2], 1, 2, 4);

        // currentRow 0 puts frame 16 at firstRowY and frame 10 at secondRowY; currentRow 1 swaps them.
        Player2.spriteSheet.frames.drawFrame(graphics, 10, 0, 23, currentRow == 0 ? secondRowY : firstRowY, 0, 0);
        dirtyFlag = false;
        Player2.spriteSheet.frames.drawFrame(graphics, 16, 0, 23, currentRow == 0 ? firstRowY : secondRowY, 0, 0);
        graphics.setColor(16777215);

        rowTextIds = new int[]{275, 276};

        drawTextLine(graphics, texts[275], 88, firstRowY + lineHeights[1] / 2, 1, 2, currentRow == 1 ? 2 : 3);
        drawTextLine(graphics, texts[276], 88, secondRowY + lineHeights[1] / 2, 1, 2, currentRow == 0 ? 2 : 3);
        drawHeaderBar(21, false);
    }

    private static String fitText(String info, int x, int w)
    {
        // Wraps only when text starting at x would pass w. At x 8, a width of 170 reaches 178 >
        // 168, so the text is wrapped to 160.
        if (x + measureMultiline(info) > w)
            info = wrapText(info, w - x);
        return info;
    }

    private static int measureMultiline(String info)
    {
        int i = 0, last = 0, widest = 0;

        if (info.indexOf('^') == -1)
            return measureText(info, 2);

        // widest of the '^'-separated lines
        for (; i < info.length(); ++i)
        {
            if (info.charAt(i) == '^' || i == info.length() - 1)
            {
                String s = "";

                // The last line has no '^' after it, so its last character is counted too.
                int end = info.charAt(i) == '^' ? i : i + 1;
                if (last < end)
                    s = info.substring(last, end);

                int lineWidth = measureText(s, 2);

                if (widest < lineWidth)
                    widest = lineWidth;

                last = i + 1;
            }
        }
        return widest;
    }

	// Wraps text to maxWidth, marking line breaks with '^'
	private static String wrapText(String string, int maxWidth) {
		int startIndex=0, endIndex=1;
		String result = "";

		for(int i = 0; i < string.length();) {
			if (i != 0 && i != (string.length() - 1) && string.charAt(i - 1) != '^' && string.charAt(i) == '^' && string.charAt(i + 1) != '^') { // Delete unwanted ^
				String left = string.substring(0, i );
				String right = string.substring(i + 1, string.length());

				String buf = "";
				int gap = 0;
				if (string.charAt(i - 1) != ' ' && string.charAt(i + 1) != ' ') {
					buf = " ";
					gap = +1;
				}
				string = left + buf + right;
				i += gap;
			} else {
				i++;
			}
		}
		do {
			// Greedy fill using font 2: the line grows one character at a time until it reaches
			// maxWidth or meets a '^'.
			if (measureText(string.substring(startIndex, endIndex),2) < maxWidth && string.charAt(endIndex) != '^') // Line unterminated
				endIndex++;
			else
			{
				if (string.charAt(endIndex) != '^') { // Determine whether to stop at previous or next character
					if (string.charAt(endIndex) == ' ') // Break falls on a space
						endIndex--;

					// Steps back to the last space so multi-word lines break between words; a line
					// with no space is cut where it overflowed.
					while(endIndex >= 0 && string.charAt(endIndex) != ' ' && string.substring(startIndex, endIndex).indexOf(' ') != -1) // Multi-word lines break only at spaces
						endIndex--;
				}
				result += string.substring(startIndex, endIndex) + "^";
				// Skips the break character itself, whether that is the space or the '^'.
				startIndex = endIndex+1;

				endIndex = startIndex + 1;
			}

		}while(endIndex < string.length());

		return result + string.substring(startIndex, string.length());
	}


	private static void drawSummary() {
		if(stateFrames==0) return;
		fillScreen(0x140D);//background
		int bgX = 11;
		int bgY = 20;
		int bgWidth = 146;
		int bgHeight = 157;
		// Integer.MAX_VALUE as a colour keeps only its low 24 bits, 0xFFFFFF, so the panel fills
		// white.
		drawFramedBox(bgX,bgY,bgWidth,bgHeight, 4, Integer.MAX_VALUE, false, false);
		drawOutlinedBox(bgX, bgY, bgWidth, bgHeight, 4, 0x88C376);

		Player2.spriteSheet.frames.drawFrame(graphics, 7, 0, 30, bgY+7,0, 0);
		drawTextLine(graphics, texts[289], 88, bgY+7 + (lineHeights[1]/2),1,2,0);

		int level = tipIndexes[0];
		String wrapped = wrapText(texts[361+level],138);
		// Vertically centres up to three lines: one line starts at 96, three lines at 78.
		drawTextLines(wrapped, 88, 78 + (3-countLines(wrapped)) * 9, 9, 1, 2, 4, -1);
		if(mainMenuRow<1 && screenState ==10) {
			drawTextLine(graphics,squadNames[0][10], 88, bgY+bgHeight-14,2,2,4);
		}else {
			if(gameMode ==2) {
				drawTextLine(graphics, texts[129], 88, bgY+bgHeight-14,2,2,4);
			} else if(gameMode ==6) {
				drawTextLine(graphics, texts[127 + GameState.menuIndex], 88, bgY+bgHeight-14,2,2,4);
			} else if(stateFrames<7) {
				if(sideNames[0]!=null) {
					drawTextLine(graphics, sideNames[0]+" "+texts[472]+" "+sideNames[1], 88, bgY+bgHeight-14,2,2,4);
				}
			}else if((stateFrames-7)/3 < 11) {
				drawTextLine(graphics, squadNames[0][(stateFrames-7)/3], 88, bgY+bgHeight-14,2,2,4);
			} else {
				drawTextLine(graphics, squadNames[0][11], 88, bgY+bgHeight-14,2,2,4);
			}
		}
		drawProgressBar(bgX+37, bgY+153, bgWidth-66,stateFrames,38);

		// Sprites are skipped when there is no level data for this entry, and also when the text
		// exceeds four lines.
		if(tipSprites ==null || level >= tipSprites.length || tipSprites[level] == null) return;
		
		if(countLines(wrapped)<=4) {
			for(int i=0;i<tipSprites[level].length;i++) {
				// Source y is rescaled from a 220-high layout. A raw value of 143 gives
				// 110*205/220 + 60 = 162.
				SpriteSet.sprites[tipSprites[level][i][0]].drawFrame(graphics, (tipSprites[level][i][3]*176/176), (readShort(tipSprites[level][i], 4) - 33) *205/220+60, tipSprites[level][i][6]==1, false,  readShort(tipSprites[level][i], 1), tipSprites[level][i][7]);
			}
		}

	}

	private static void drawProgressBar(int barX,int barY,int barWidth,int current, int total) {
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		if(firstLoad) {
			graphics.setColor(0x172056);
			graphics.fillRect(barX, barY+2, barWidth, 1+(firstLoad?1:0));
			graphics.setColor(0xff7700);
			// current is clamped so the bar never overruns. total must not be zero.
			if(current>total) current = total;
			graphics.fillRect(barX, barY+2, current*barWidth/total, 1+(firstLoad?1:0));
			graphics.setColor(0xcccccc);
			graphics.drawRect(barX - 2, barY, barWidth + 3, 4 + (firstLoad?1:0));
		}else {
			graphics.setColor(0x7fffffff);
			graphics.fillRect(barX, barY, barWidth, 4);
			graphics.setColor(0x000000);
			graphics.drawRect(barX, barY, barWidth-1, 3);
			graphics.setColor(0xff7700);
			if(current>total) current = total;
			// Inset one pixel on each side. With barWidth 80, current 19 and total 38, the fill is
			// 40 - 2 = 38 wide.
			graphics.fillRect(barX+1, barY+1, current*barWidth/total-2, 2);
		}
	}

	/**
	 * posY is used as the horizontal position and xPos as the vertical one.
	 */
	private static void drawCaption(int posY,int xPos, String title, int size, int anchor,
			int mode, boolean redBox) {
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		if (redBox)
			Player2.spriteSheet.frames.drawFrame(graphics, 2, 1, posY, xPos, 0, 0);
		else
			Player2.spriteSheet.frames.drawFrame(graphics, 7, 0, posY + 29, xPos + 1, 0, 0);
		int line = xPos + (size == 2 ? 6 : 5);
		line-=1;
		// With mode bit 2 set, the title is centred on 88 whatever posY is.
		if((mode & 2) != 0) drawTextLine(graphics, title, (176 / 2), line, size, mode, anchor);
		else drawTextLine(graphics, title, posY, line, size, mode, anchor);
	}

	private static void drawBanner(String text) {
		graphics.setClip(0, 27, 176, 43);
		if(animStep < 43) {
			graphics.setColor(0x9CFF75);
			// Each line sweeps 36 pixels per step from opposite sides, so both cover the full 176
			// width by step 5.
			graphics.drawLine(0, 27 + sweepInset, animStep * 36, 27 + sweepInset);
			graphics.setColor(0x254C01);
			graphics.drawLine(176 - animStep * 36, 68 - sweepInset, 176, 68 - sweepInset);
		} else {
			graphics.setColor(0x9CFF75);
			graphics.drawLine(sweepX, 27 + sweepInset, 176, 27 + sweepInset);
		}
		if(animStep>4) {
			// Only fires on the single frame where animStep is 5.
			if (GameState.stage == 0 && GameState.shownPhase >= 3  && GameState.shownPhase <= 8 && matchPeriod != 99 && animStep == 5) {
				playSound(6);
			}
			// MIDP setColor ignores the top byte, so 0x7F187B05 paints as plain 0x187B05 with no
			// transparency. The same holds for 0x7fffffff, which is white.
			graphics.setColor(0x7F187B05);
			graphics.fillRect(0, 28+sweepInset, 176, 40 - sweepInset * 2);
			graphics.setClip(0, 17, 176, 205);
			int iconStart = 176-bannerIcon.getWidth()-8;
			int imgOffset = 0;
			if (text.length() > 15) {
				imgOffset = 4;
			}
			if (animStep < 37)
				graphics.drawImage(bannerIcon, iconStart + imgOffset, 19, 0);
			if (animStep < 38)
				drawTextLine(graphics, text, iconStart >> 1, 48, 0, 18, 0);
			// From step 38 to 42, experience grows by 4 per frame, closing the band from both
			// edges. After five steps it reaches 20, and the fill height 40 - 2*20 is 0.
			if(animStep>37 && animStep<43) {
				sweepInset+=4;
			}
			// After the close, the top line slides off to the right 88 pixels per frame.
			// experience and sweepX are never reset here.
			if(animStep>42) {
				sweepX+=176/2;
			}
		}
		animStep++;
	}

	/**
	 * When gameMode is 2 nothing is drawn, and boxHeight is left as it is.
	 */
	private static void drawPlayerList() {
		if(gameMode==2) return;
		if(GameState.shownPhase !=1) {
			boxHeight =boxHeight*3/4;
		}

		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		drawScrollBar(152, boxHeight, 46, 0x7F187B05);
		if(animStep>4 && animStep<41) {
			int y=153+(boxHeight>>1)-(GameState.shownPhase ==1?6:0);
			drawTeamBadgeAt(GameState.homeIndex,46, y,16);
			drawFramedBox(graphics, 46, y, 0, 16);
			drawTeamBadgeAt(GameState.awayIndex,117, y,16);
			drawFramedBox(graphics, 117, y, 0, 16);
			drawTextLine(graphics, teamNames[GameState.homeIndex], 39, y, 0, 20, 0);
			drawTextLine(graphics, teamNames[GameState.awayIndex], 137, y, 0, 17, 0);

			// On level 1, a score that is not the picked side blinks: it is shown for 3 ticks out
			// of every 6.
			if(GameState.shownPhase !=1 || GameState.concedingSide == GameState.homeIndex || GameState.tick % 6 < 3) {
				// flipSides swaps which state's score appears on the left.
				GameState side = flipSides ? GameState.homeTeam : GameState.awayTeam;
				drawTextLine(graphics,""+side.goals,80, y, 0, 20, 0);
			}
			if(GameState.shownPhase !=1 || GameState.concedingSide == GameState.awayIndex || GameState.tick % 6 < 3) {
				GameState side = flipSides ? GameState.awayTeam : GameState.homeTeam;
				drawTextLine(graphics,""+side.goals, 97, y, 0, 17, 0);
			}
			drawTextLine(graphics, "-", 176/2, y, 0, 18, 0);

			if(GameState.shownPhase == 1) {
				y+=lineHeights[1]-3;
				drawTextLine(graphics, scorerLabel, 88, y, 2, 2, 0);
			}
		}
		boxHeight = lineHeights[2]*3+6;
		return;
	}

	private static void drawMessageBox() {
		resetClip();
		messageText = fitText(messageText, 50+5,176-8);
		int lines= countLines(messageText);
		// One row taller than the wrapped text. It is restored to the three-row default at the
		// end.
		boxHeight= lineHeights[2]*(lines+1)+3;
		drawScrollBar(135, boxHeight+3, 50*2, 0x7F187B05);

		if(animStep>4 && animStep<95) {
			if(lastMoveSide!=-1 && subsAllowed[lastMoveSide] != subsLeft[lastMoveSide] && GameState.stage==12) {
				// hideOrigin is 3 for steps below 50, then 0.
				drawSubstitutionRows(lastMoveSide, (animStep<50?3:0));
			}else {
				drawTextLines(messageText, 50+5, 140-2, 9, 1,1, 0, -1);
			}
			if(GameState.stage ==2) {
				drawMarker(5, 1+130+boxHeight-markerHeight, 1);
			}else {
				drawMarker(5, 1+130+boxHeight-markerHeight, 0);
			}
		}
		boxHeight = lineHeights[2]*3+6;
		return;
	}


	private static void drawSubstitutionRows(int side, int hideOrigin) {
		int y = 147;
		drawTeamBadge(side,50+5,y);
		graphics.setColor(0xcccccc);
		int maxPick = subsAllowed[side] - subsLeft[side];
		for(int i=0;i<subsAllowed[side]-subsLeft[side];i++) {
			graphics.setClip(50+5, 127+5, 121, boxHeight+5);
			graphics.setColor(hideOrigin==3?0x000000:0x00ff00);
			// Rows are centred on 144, half of 13 apart. With maxPick 3 they fall at 131, 144 and
			// 157. With maxPick 2, integer division gives 138 and 150.
			int offset = 144+(i*2-(maxPick)+1)*13/2;
			// A hideOrigin of 0 puts the apex above the base. Any other value flips the triangle
			// downward.
			graphics.fillTriangle(193, offset-(hideOrigin==0?0:5), 202, offset-(hideOrigin==0?0:5), 197, offset-(hideOrigin ==0?5:0));
			// subPairs holds 6 entries per side. hideOrigin 3 shifts the caption index by
			// three along with the black colour.
			drawTextLine(graphics, squadNames[side][subPairs[6*side+i+hideOrigin+3-subsAllowed[side]]], 80, 155+baseHeights[2]+(i*2-(maxPick)+1)*13/2, 2, 9, 3);
		}
	}

	private static void drawPips(int x, int y, int side, int filled) {
		int primary = side == 0 ? 0xff : 0xffff00;
		// Side 0 ramps from 0x0000FF by +0x1800 per cell, reaching 0x00D8FF at cell 9. The other
		// side falls from 0xFFFF00 to 0xFF2700.
		int step = side == 0 ? 0x00001800 : -6144;
		graphics.setClip(x - 1, y - 1, 62 + 1, 6 + 1);
		// Ten cells on a 6-pixel pitch, each 5 pixels filled. A filled value above 10 fills them
		// all.
		for (int index = 0; index < 10; index++) {
			if (index < filled) {
				graphics.setColor(primary + index * step);
				graphics.fillRect(x + index * 6, y, 6 - 1, 6 - 1);
			}
			graphics.setColor(0x000000);
			graphics.drawLine(x + index * 6, y, x + index * 6, y + 6 - 1 - 1);
			graphics.drawLine(x + index * 6 + 6 - 1, y, x + index * 6 + 6 - 1, y + 6 - 1 - 1);
		}
		graphics.setColor(0x000000);
		graphics.drawLine(x + 61 - 1, y - 1, x + 61 - 1, y + 6 - 1);
		graphics.drawRect(x - 1, y - 1, 62 - 2, 6);
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
	}

	private static void drawMenuItems(Graphics g, int left, int x, int count, int selected, int[] itemsInfo, int shadowOffset, boolean drawShadow) {
		int itemSpacing = count == 2 ? 7 : 5;
		int firstIndex = 0;
		g.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		if (screenId == 101)
			firstIndex += menuScroll;
		// On screen 101 the list starts at menuScroll, and hidden items (1 unless leagueEnabled, 5 and
		// 6 unless their slot is free) do not advance x, so the following items close up.
		for (int row = firstIndex; row < count; row++) {
			if((leagueEnabled || screenId != 101 || row != 1) &&
					(InputHandler.isFirstExtraEnabled() || screenId != 101 || row != 5) &&
					(InputHandler.isSecondExtraEnabled() || screenId != 101 || row != 6) )
			{
				if (heldEntry != selected) {
					heldEntry = selected;
				}
				if(leagueEnabled && screenId==101 && row==1) {
					Player2.leagueIcon.frames.drawFrame(g, 146, x, false, false, Player2.leagueIcon.currentFrame, 0);
					Player2.leagueIcon.animate();
				}
				if (row == selected) {
					Player2.spriteSheet.frames.drawFrame(g, 9, 0, 12, x, 0, 0);
				} else if(screenId==101 && (row==5 || row == 6)) {
					Player2.spriteSheet.frames.drawFrame(g, 17, 0, 12, x, 0, 0);
				} else {
					Player2.spriteSheet.frames.drawFrame(g, 15, 0, 12, x, 0, 0);
				}
				// Draw menu item text
				int textY = x + lineHeights[1]/2;
				int sep = screenId == 101 && (row == 5 || row == 6) ? 1 : 0;
				drawTextLine(g, texts[itemsInfo[row]], selected == row ? left + shadowOffset - 2 : left + shadowOffset, textY, 1, 1, selected == row ? 2 : sep != 0 ? 6 : 3);
				// The arrow blinks, showing for 4 of every 7 blinkTimer values next to an unset
				// save slot.
				if(!matchPaused && sep!=0 && ((row==5 && !InputHandler.isSlotOneSet()) || (row ==6 && !InputHandler.isSlotTwoSet())) && blinkTimer % 7L < 4L) {
					g.drawImage(arrowIcon, left + menuTextOffset + 120, textY, 0);
				}
				if (drawShadow) {
					// These rows have no value box; continue skips the advance below, so it is
					// made here.
					if (screenId == 120 && (row > 3 || (count == 2 && row > 0))) {
						x += 16 + itemSpacing;
						continue;
					}
					g.setColor(0x000000);
					g.drawRect(114, x-1, 61, 14);
					g.setColor(0xFFFFFF);
					g.fillRect(115, x, 60, 13);
					if (row == currentRow) {
						drawUnitMarkerDefault(144, x - 4, 18, 1);
					}
				}
				// Row pitch is 23 for two items and 21 otherwise.
				x += 16 + itemSpacing;
			}
		}

	}
	private static void resetClip() {
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
	}
	// Outline of a box with cut corners
	private static void drawOutlinedBox(int screenX, int screenY, int contentW, int contentH, int cornerSize, int lineColor){
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		graphics.setColor(lineColor);
		// Boxes wider than 130 are recentred and the given x is ignored. For width 146: (176 - 146
		// - 3)/2 = 13.
		if(contentW>130)screenX=(176-contentW-3)/2;
		// Each edge is drawn twice, one pixel apart, to give a 2-pixel stroke.
		graphics.drawLine(screenX+cornerSize, screenY, screenX+contentW, screenY);
		graphics.drawLine(screenX+cornerSize+1, screenY-1, screenX+contentW-1, screenY-1);
		graphics.drawLine(screenX+cornerSize, screenY, screenX, screenY+cornerSize);
		graphics.drawLine(screenX+cornerSize-1, screenY, screenX, screenY+cornerSize-1);
		graphics.drawLine(screenX, screenY+cornerSize, screenX, screenY+contentH);
		graphics.drawLine(screenX-1, screenY+cornerSize+1, screenX-1, screenY+contentH-1);
		graphics.drawLine(screenX, screenY+contentH, screenX+cornerSize, screenY+cornerSize+contentH);
		graphics.drawLine(screenX, screenY+contentH+1, screenX+cornerSize-1, screenY+cornerSize+contentH);
		graphics.drawLine(screenX+contentW, screenY, screenX+contentW+cornerSize, screenY+cornerSize);
		graphics.drawLine(screenX+contentW+1, screenY, screenX+contentW+cornerSize, screenY+cornerSize-1);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+cornerSize, screenX+contentW+cornerSize, screenY+contentH);
		graphics.drawLine(screenX+contentW+cornerSize+1, screenY+cornerSize+1, screenX+contentW+cornerSize+1, screenY+contentH-1);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+contentH, screenX+contentW, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+contentH+1, screenX+contentW+1, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+cornerSize, screenY+contentH+cornerSize, screenX+contentW, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+cornerSize+1, screenY+contentH+cornerSize+1, screenX+contentW-1, screenY+contentH+cornerSize+1);
		// Leaves this colour current for whatever draws next.
		graphics.setColor(5525841);
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
	}
	private static int[] createFilledBuffer(int width, int height, int offset, int color) {
		int[] buf = new int[(width+offset) * (height+offset)];
		for(int i = 0; i < (width+offset) * (height+offset);i++) {
			buf[i] = color;
		}
		return buf;
	}
	private static void drawBox(int screenX, int screenY, int contentW, int contentH, int strokeW, int fillColor, boolean inset) {
		drawFramedBox(screenX, screenY, contentW, contentH, strokeW, fillColor, inset, false);
	}
	private static void drawFramedBox(int screenX, int screenY, int contentW, int contentH, int cornerSize, int fillColor, boolean inset, boolean paintStripe) {
		// inset insets the box by 5 on every side and skips recentring.
		if(inset) {
			screenX+=5;
			screenY+=5;
			contentW-=10;
			contentH-=10;
		} else {
			if(contentW>130)
				screenX=(176-contentW-3)/2;
		}
		// The pixel-buffer path returns before the clip reset and the outline.
		if(paintStripe) {
			SpriteSet.drawPixelBuffer(graphics, createFilledBuffer(contentW-1, contentH-1, cornerSize, fillColor), 0, contentW-1+cornerSize, screenX+1, screenY+1, contentW-1+cornerSize, contentH-1+cornerSize, paintStripe);
			return;
		}
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		int fillW = contentW - cornerSize;
		int fillH = contentH + cornerSize;
		graphics.setColor(fillColor);
		// Two overlapping rectangles plus four corner triangles fill the cut-corner shape. The
		// outline after them is drawn in the same fill colour.
		graphics.fillRect(screenX+cornerSize, screenY, fillW, fillH);
		graphics.fillRect(screenX, screenY+cornerSize, contentW+cornerSize, contentH-cornerSize);
		graphics.fillTriangle(screenX+cornerSize, screenY, screenX, screenY+cornerSize, screenX+cornerSize, screenY+cornerSize);
		graphics.fillTriangle(screenX, screenY+contentH, screenX+cornerSize, screenY+contentH, screenX+cornerSize, screenY+contentH+cornerSize);
		graphics.fillTriangle(screenX+contentW, screenY, screenX+contentW, screenY+cornerSize, screenX+contentW+cornerSize, screenY+cornerSize);
		graphics.fillTriangle(screenX+contentW, screenY+contentH+cornerSize, screenX+contentW, screenY+contentH, screenX+contentW+cornerSize, screenY+contentH);
		graphics.drawLine(screenX+cornerSize, screenY, screenX+contentW, screenY);
		graphics.drawLine(screenX+cornerSize+1, screenY-1, screenX+contentW-1, screenY-1);
		graphics.drawLine(screenX+cornerSize, screenY, screenX, screenY+cornerSize);
		graphics.drawLine(screenX+cornerSize-1, screenY, screenX, screenY+cornerSize-1);
		graphics.drawLine(screenX, screenY+cornerSize, screenX, screenY+contentH);
		graphics.drawLine(screenX-1, screenY+cornerSize+1, screenX-1, screenY+contentH-1);
		graphics.drawLine(screenX, screenY+contentH, screenX+cornerSize, screenY+cornerSize+contentH);
		graphics.drawLine(screenX, screenY+contentH+1, screenX+cornerSize-1, screenY+cornerSize+contentH);
		graphics.drawLine(screenX+contentW, screenY, screenX+contentW+cornerSize, screenY+cornerSize);
		graphics.drawLine(screenX+contentW+1, screenY, screenX+contentW+cornerSize, screenY+cornerSize-1);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+cornerSize, screenX+contentW+cornerSize, screenY+contentH);
		graphics.drawLine(screenX+contentW+cornerSize+1, screenY+cornerSize+1, screenX+contentW+cornerSize+1, screenY+contentH-1);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+contentH, screenX+contentW, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+contentH+1, screenX+contentW+1, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+cornerSize, screenY+contentH+cornerSize, screenX+contentW, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+cornerSize+1, screenY+contentH+cornerSize+1, screenX+contentW-1, screenY+contentH+cornerSize+1);
		graphics.setColor(5525841);
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
	}

    private static final int FRAME_WIDTH = 176;

    private static final int FRAME_HEIGHT = 205;
    private static final int TICK_SLANT = -1;

    private static void drawBevelFrame(int x, int y, int width, int height, int size, int color, int bgMode)
    {
        // The clip is widened first, so a narrow clip left by the scroll animations cannot cut the
        // frame.
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.setColor(color);
        // The two rectangles form a cross, and the four triangles fill the cut corners to make the
        // bevelled shape.
        graphics.fillRect(x + size, y, width - size, height + size);
        graphics.fillRect(x, y + size, width + size, height - size);
        graphics.fillTriangle(x + size, y, x, y + size, x + size, y + size);
        graphics.fillTriangle(x, y + height, x + size, y + height, x + size, y + height + size);
        graphics.fillTriangle(x + width, y, x + width, y + size, x + width + size, y + size);
        graphics.fillTriangle(x + width, y + height + size, x + width, y + height, x + width + size, y + height);
        graphics.setColor((bgMode == 2) ? 0 : 8962835);
        // Each edge is drawn twice, one pixel further out, to give a two-pixel border; bgMode 2
        // draws it in black.
        graphics.drawLine(x + size, y, x + width, y);
        graphics.drawLine(x + size + 1, y - 1, x + width - 1, y - 1);
        graphics.drawLine(x + size, y, x, y + size);
        graphics.drawLine(x + size - 1, y, x, y + size - 1);
        graphics.drawLine(x, y + size, x, y + height);
        graphics.drawLine(x - 1, y + size + 1, x - 1, y + height - 1);
        graphics.drawLine(x, y + height, x + size, y + size + height);
        graphics.drawLine(x, y + height + 1, x + size - 1, y + size + height);
        graphics.drawLine(x + width, y, x + width + size, y + size);
        graphics.drawLine(x + width + 1, y, x + width + size, y + size - 1);
        graphics.drawLine(x + width + size, y + size, x + width + size, y + height);
        graphics.drawLine(x + width + size + 1, y + size + 1, x + width + size + 1, y + height - 1);
        graphics.drawLine(x + width + size, y + height, x + width, y + height + size);
        graphics.drawLine(x + width + size, y + height + 1, x + width + 1, y + height + size);
        graphics.drawLine(x + size, y + height + size, x + width, y + height + size);
        graphics.drawLine(x + size + 1, y + height + size + 1, x + width - 1, y + height + size + 1);
        graphics.setColor(5525841);
        if (bgMode == 1)
        {
            // drop shadow on the right and bottom edges
            graphics.drawLine(x + width + 2, y + 1, x + width + 2, y + height + 2);
            graphics.drawLine(x + width + 3, y + 1, x + width + 3, y + height + 2);
            graphics.drawLine(x + 1, y + height + 2, x + width + 3, y + height + 2);
            graphics.drawLine(x + 1, y + height + 3, x + width + 3, y + height + 3);
        }
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
    }

    private static void drawHexChart(byte flag, int centerX, int centerY, int scale, boolean flipped)
    {
        // Row 0 holds the hexagon corners clockwise from the top: 0 top, 1 upper right, 2 lower
        // right, 3 bottom, 4 lower left, 5 upper left. The loops below assume six entries.
        hexPointsX[0][3] = hexPointsX[0][0] = centerX;
        hexPointsY[0][0] = centerY - scale;
        // hexSideX and hexSideY act as 8.8 fixed-point factors, where 256 gives the full scale; with a
        // scale of 22 and hexSideX at 190, the side vertices sit 16 pixels from the centre.
        hexPointsX[0][2] = hexPointsX[0][1] = centerX + (scale * hexSideX >> 8);
        hexPointsY[0][5] = hexPointsY[0][1] = centerY - (scale * hexSideY >> 8);
        hexPointsY[0][4] = hexPointsY[0][2] = centerY + (scale * hexSideY >> 8);
        hexPointsY[0][3] = centerY + scale;
        hexPointsX[0][5] = hexPointsX[0][4] = centerX - (scale * hexSideX >> 8);
        drawTextLine(graphics, texts[191 + (flipped ? 2 : 0)], hexPointsX[0][0], hexPointsY[0][0] - lineHeights[2] + baseHeights[2] - 1, 2, 2, 4);
        drawTextLine(graphics, texts[189], hexPointsX[0][0] + 37 - 4, hexPointsY[0][1] - lineHeights[2] - 3, 2, 4, 4);
        drawTextLine(graphics, texts[496], hexPointsX[0][0] + 37 - 4, hexPointsY[0][2] + (lineHeights[2] >> 1) + 2, 2, 4, 4);
        drawTextLine(graphics, texts[192], hexPointsX[0][3], hexPointsY[0][3] + 2, 2, 2, 4);
        drawTextLine(graphics, texts[497], hexPointsX[0][0] - 37 + 4, hexPointsY[0][4] + 6, 2, 1, 4);
        drawTextLine(graphics, texts[190 + (flipped ? 0 : 4)], hexPointsX[0][0] - 37 + 4, hexPointsY[0][5] - 12, 2, 1, 4);
        graphics.setColor(7039347);
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        // The hexagon is filled as a fan of four triangles anchored at vertex 0.
        for (int index = 1; index < hexPointsX[0].length - 1; index++)
        {
            graphics.fillTriangle(hexPointsX[0][0], hexPointsY[0][0], hexPointsX[0][index], hexPointsY[0][index], hexPointsX[0][index + 1], hexPointsY[0][index + 1]);
        }
        
        drawHexGrid(centerX, centerY, scale);
        graphics.setColor(12566975);
        // Each of these three lines joins a corner to its opposite corner, i to i + 3.
        for (int index = 0; index < hexPointsX[0].length >> 1; index++)
        {
            graphics.drawLine(hexPointsX[0][index], hexPointsY[0][index], hexPointsX[0][index + 3], hexPointsY[0][index + 3]);
        }
    }

    private static void drawHexGrid(int centerX, int centerY, int scale)
    {
        // Local arrays keep hexPointsX and hexPointsY untouched.
        int[] cornerX = new int[6];
        int[] cornerY = new int[6];

        cornerX[3] = cornerX[0] = centerX;
        cornerY[0] = centerY - scale;

        cornerX[2] = cornerX[1] = centerX + (scale * hexSideX >> 8);
        cornerY[5] = cornerY[1] = centerY - (scale * hexSideY >> 8);
        cornerY[4] = cornerY[2] = centerY + (scale * hexSideY >> 8);
        cornerY[3] = centerY + scale;
        cornerX[5] = cornerX[4] = centerX - (scale * hexSideX >> 8);
        graphics.setColor(12566975);
        // short tick marks at quarter steps along each axis
        for (int i = 0; i < cornerX.length; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                // Ticks on the vertical spokes are horizontal; ticks on the diagonal spokes are
                // slanted by one pixel to lie roughly across the spoke.
                int offset = (i == 0 || i == 3) ? 0 : ((i == 1 || i == 4) ? TICK_SLANT : 1);
                graphics.drawLine(centerX + ((cornerX[i] - centerX) * (4 - j) / 4) - 1, centerY + ((cornerY[i] - centerY) * (4 - j) / 4) + offset, centerX + ((cornerX[i] - centerX) * (4 - j) / 4) - -1, centerY + ((cornerY[i] - centerY) * (4 - j) / 4) - offset);
            }
        }
    }

    private static void drawShape(int centerX, int centerY, int scale, byte[] stats, int statsOffset, int index, int outlineColor)
    {
        drawShape(centerX, centerY, scale, stats, statsOffset, index, outlineColor, 2147445772);
    }

    private static void drawShape(int centerX, int centerY, int scale, byte[] stats, int statsOffset, int index, int outlineColor, int fillColor)
    {
        drawShape(centerX, centerY, scale, stats, statsOffset, index, outlineColor, fillColor, false);
    }

    private static void drawShape(int centerX, int centerY, int scale, byte[] stats, int statsOffset, int index, int outlineColor, int fillColor, boolean useAltStat)
    {
        byte[] mapping = null;
        int v0;
        int v1;
        int v2;
        int v3;
        int v4;
        int v5;

        // The stats table is picked by array identity, not by content, so a copy of teamAttributes[0]
        // is read with attrOrder and rankFor.
        if (stats == teamAttributes[0] || stats == teamAttributes[1])
        {
            mapping = teamAttrOrder;
            v0 = 7 - tierFor(stats[mapping[0] + statsOffset]);
            v1 = 7 - tierFor(stats[mapping[1] + statsOffset]);
            v2 = 7 - tierFor(stats[(useAltStat ? 9 : mapping[2]) + statsOffset]);
            v3 = 7 - tierFor(stats[mapping[3] + statsOffset]);
            v4 = 7 - tierFor(stats[mapping[4] + statsOffset]);
            v5 = 7 - tierFor(stats[mapping[5] + statsOffset]);
        }
        else
        {
            mapping = attrOrder;
            v0 = 7 - rankFor(stats[mapping[0] + statsOffset]);
            v1 = 7 - rankFor(stats[mapping[1] + statsOffset]);
            v2 = 7 - rankFor(stats[(useAltStat ? 9 : mapping[2]) + statsOffset]);
            v3 = 7 - rankFor(stats[mapping[3] + statsOffset]);
            v4 = 7 - rankFor(stats[mapping[4] + statsOffset]);
            v5 = 7 - rankFor(stats[mapping[5] + statsOffset]);
        }
        hexPointsX[index][0] = centerX;
        // Each radius is (3 + tier) * scale, since 10 - (7 - t) = 3 + t; a tier of 0 gives 3 *
        // scale. The corner order matches drawHexChart, with v3 and v4 on the right and v5 and v2
        // on the left.
        hexPointsY[index][0] = centerY - (10 - v0) * scale;
        hexPointsX[index][1] = centerX + ((10 - v3) * scale * hexSideX >> 8);
        hexPointsY[index][1] = centerY - ((10 - v3) * scale * hexSideY >> 8);
        hexPointsX[index][2] = centerX + ((10 - v4) * scale * hexSideX >> 8);
        hexPointsY[index][2] = centerY + ((10 - v4) * scale * hexSideY >> 8);
        hexPointsX[index][3] = centerX;
        hexPointsY[index][3] = centerY + (10 - v1) * scale;
        hexPointsX[index][4] = centerX - ((10 - v5) * scale * hexSideX >> 8);
        hexPointsY[index][4] = centerY + ((10 - v5) * scale * hexSideY >> 8);
        hexPointsX[index][5] = centerX - ((10 - v2) * scale * hexSideX >> 8);
        hexPointsY[index][5] = centerY - ((10 - v2) * scale * hexSideY >> 8);
        graphics.setColor(fillColor);
        for (int j = 1; j < hexPointsX[0].length - 1; j++)
        {
            graphics.fillTriangle(hexPointsX[index][0], hexPointsY[index][0], hexPointsX[index][j], hexPointsY[index][j], hexPointsX[index][j + 1], hexPointsY[index][j + 1]);
        }
        graphics.setColor(9819775);
        for (int j = 0; j < hexPointsX[index].length; j++)
        {
            graphics.drawLine(hexPointsX[index][j], hexPointsY[index][j], centerX, centerY);
        }
        // The grid is drawn at a fixed scale of 22 after the fill, so it shows on top of it.
        drawHexGrid(centerX, centerY, 22);
        graphics.setColor(outlineColor);
        for (int j = 0; j < hexPointsX[0].length; j++)
        {
            // The modulo closes the outline, joining corner 5 back to corner 0.
            graphics.drawLine(hexPointsX[index][j % hexPointsX[0].length], hexPointsY[index][j % hexPointsX[0].length], hexPointsX[index][(j + 1) % hexPointsX[0].length], hexPointsY[index][(j + 1) % hexPointsX[0].length]);
        }
    }

    private static void drawMarker(int x, int y, int fillColor, int borderColor)
    {
        graphics.setColor(fillColor);
        // The 3x3 fill is surrounded by a one-pixel border with open corners, 5x5 in total.
        graphics.fillRect(x, y, 3, 3);
        graphics.setColor(borderColor);
        graphics.drawLine(x - 1, y, x - 1, y + 2);
        graphics.drawLine(x + 3, y, x + 3, y + 2);
        graphics.drawLine(x, y - 1, x + 2, y - 1);
        graphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    private static void drawBlendedShape(int centerX, int centerY, int scale, byte[] firstStats, byte[] secondStats, int firstOffset, int secondOffset)
    {
        byte[] blended = new byte[20];
        // Every stat is the smaller of the two inputs, so both arrays need 20 bytes from their
        // offsets.
        for (int i = 0; i < 20; i++)
        {
            blended[i] = (firstStats[i + firstOffset] > secondStats[i + secondOffset]) ? secondStats[i + secondOffset] : firstStats[i + firstOffset];
        }
        byte homeTier = -1;
        byte awayTier = -1;
        // When the low three bits of byte 19 are zero, byte 9 supplies the value for slot 2; -1
        // marks it as absent, and when both are present the smaller one is kept.
        if ((firstStats[firstOffset + 19] & 7) == 0)
        {
            homeTier = firstStats[9 + firstOffset];
        }
        if ((secondStats[secondOffset + 19] & 7) == 0)
        {
            awayTier = secondStats[9 + secondOffset];
        }
        if (homeTier >= 0 || awayTier >= 0)
        {
            if (homeTier != -1 && awayTier != -1)
            {
                blended[2] = (homeTier > awayTier) ? awayTier : homeTier;
            }
            else if (awayTier == -1)
            {
                blended[2] = (homeTier > secondStats[2 + secondOffset]) ? secondStats[2 + secondOffset] : homeTier;
            }
            else
            {
                blended[2] = (firstStats[2 + firstOffset] > awayTier) ? awayTier : firstStats[2 + firstOffset];
            }
        }
        // Row 0 is overwritten here, replacing any hexagon corners drawHexChart left in it.
        // Integer.MAX_VALUE draws white, because setColor keeps only the low 24 bits.
        drawShape(centerX, centerY, scale, blended, 0, 0, Integer.MAX_VALUE, 9211071);
        graphics.setColor(12811560);
    }

    public static int abs(int value)
    {
        // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
        if (value < 0)
        {
            value = -value;
        }
        return value;
    }

    private static void updateScrollLine(int targetX, int y, int startFrame, int duration, int delay)
    {
        // sweepX is reused as the line's x position. For elapsed frames 0..duration the line
        // slides in from the right edge by (176 - targetX) / 2 per frame, so a targetX of 100
        // moves it 38 pixels each call.
        if (animStep - startFrame < duration + 1 && animStep - startFrame >= 0)
        {
            graphics.setClip(0, y - 1, FRAME_WIDTH, 2);
            graphics.setColor(Integer.MAX_VALUE);
            graphics.drawLine(FRAME_WIDTH - sweepX, y, FRAME_WIDTH - sweepX + 70, y);
            if (FRAME_WIDTH - sweepX - 1 > targetX)
            {
                sweepX += FRAME_WIDTH - targetX >> 1;
            }
        }
        else if (animStep - startFrame > duration + 1 && animStep - startFrame < duration + 3)
        {
            sweepX = targetX;
        }
        else if (animStep - startFrame < duration + delay + 1 && animStep - startFrame >= delay)
        {
            graphics.setClip(0, y - 1, FRAME_WIDTH, 2);
            graphics.setColor(Integer.MAX_VALUE);
            graphics.drawLine(sweepX, y, sweepX + 70, y);
            if (sweepX < FRAME_WIDTH)
            {
                sweepX += (FRAME_WIDTH - targetX) >> 1;
            }
        }
        // The counter advances once per call, so call this exactly once per frame. The clip is
        // left at two rows.
        animStep++;
    }

    private static void drawScrollBar(int y, int height, int startFrame, int fillColor)
    {
        // Twenty frames after startFrame the bar is finished and nothing more is drawn.
        if (animStep > startFrame + 20)
        {
            return;
        }
        // The inset grows by one eighth of the height on each of the five frames before
        // startFrame; with a height of 40 that is 5 per frame, and the band closes to nothing.
        int stepDelta = (height >> 1) / 4;
        graphics.setClip(0, y, FRAME_WIDTH, height + 1);
        graphics.setColor(10289013);
        if (animStep < startFrame)
        {
            // experience is reused as the vertical inset and sweepX as the closing x position,
            // so resetScroll must run before a new animation. Before startFrame, two edge lines
            // sweep in from opposite sides at 36 pixels per frame.
            graphics.drawLine(0, y + sweepInset, animStep * 36, y + sweepInset);
            graphics.setColor(2444289);
            graphics.drawLine(FRAME_WIDTH - animStep * 36, y + height - sweepInset, FRAME_WIDTH, y + height - sweepInset);
        }
        else
        {
            graphics.drawLine(sweepX, y + height / 2, FRAME_WIDTH, y + height / 2);
        }
        if (animStep > 4)
        {
            graphics.setColor(fillColor);
            graphics.fillRect(0, y + 1 + sweepInset, FRAME_WIDTH, height - 1 - sweepInset * 2);
            if (animStep > startFrame - 6 && animStep < startFrame)
            {
                sweepInset += stepDelta;
            }
            if (animStep > startFrame)
            {
                sweepX += FRAME_WIDTH / 2;
            }
        }
        animStep++;
    }


    private static void setCameraParams(int power, int y, int width, int height)
    {
        camLeft = power;
        camY = y;
        camWidth = width;
        camHeight = height;
        horizonY = camY;
        // The width narrows from camWidth at the base to camWidth - 60 at the horizon; with a
        // width of 176 that is 116 at the top and 176 at the bottom.
        horizonWidth = camWidth - 60;
        bottomY = camY + camHeight - 5;
        bottomWidth = camWidth;
    }


    // Projects a position and lateral offset onto the perspective area set by setCameraParams.
    private static void computeProjection(int index, int zoom)
    {
        boolean flip = screenState == 4 || screenId == 135;
        if (flip)
        {
            // These screens view the field from the other end, so the position is mirrored around
            // 528.
            index = 528 - index;
        }
        // Index 0..528 maps linearly onto the rows from horizonY to bottomY; with 100 rows
        // between them, index 264 gives progress 50.
        int progress = index * (bottomY - horizonY) * 2 / 1056;
        // The lateral offset is scaled by -zoom/672, and the half-width runs from horizonWidth at the
        // horizon to bottomWidth at the base; both divisions need bottomY above horizonY, so
        // camHeight must exceed 5 or this throws ArithmeticException.
        pitchScreenX = ((-zoom * ((bottomWidth * progress + horizonWidth * (bottomY - horizonY - progress)) / (bottomY - horizonY)) * 2 / 672) >> 1) + (camWidth >> 1) + camLeft;
        pitchScreenY = horizonY + progress;
    }

    private static void drawBackground()
    {
        if (background != null)
        {
            graphics.drawImage(background, 0, 0, 0);
        }
    }

    private static int getCompetitionIndex()
    {
        int index = 0;
        // Values not listed map to index 0. Case 5 shifts by leagueZone, and 6 and 7 give 10 and
        // 11 here but 8 and 9 in getCompetitionTextIndex.
        switch (gameType)
        {
            case 0:
            case 3:
            case 4:
                index = gameType;
                break;
            case 1:
            case 2:
                index = gameType - 1;
                break;
            case 5:
                index = gameType + leagueZone;
                break;
            case 6:
            case 7:
                index = gameType + 4;
                break;
        }
        return index;
    }

    private static int getCompetitionTextIndex()
    {
        int index = 0;
        switch (gameType)
        {
            case 0:
                index = gameType;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                index = gameType - 1;
                break;
            case 5:
                index = gameType + leagueZone - 1;
                break;
            case 6:
            case 7:
            case 8:
                index = gameType + 2;
                break;
        }
        return index;
    }

    private static void drawResultPanel()
    {
        byte[] xOffsets = {0, 1, 2, 1, 0, -1, -2, -1};
        drawFramedBox(5, 26, 162, 147, 4, Integer.MAX_VALUE, false, true);
        drawOutlinedBox(5, 26, 162, 147, 4, 8962934);
        // The title shows only during frames 9..43 and wobbles up to 2 pixels sideways, changing
        // every 2 frames over a 16-frame cycle.
        if (animFrame < 44 && animFrame >= 9)
        {
            drawTrophy(trophySprites[getCompetitionIndex()], 0);
            String successText = texts[516];
            String turnText = texts[47 + gameType];
            if (gameType == 5)
            {
                turnText = texts[482 + leagueZone];
            }
            else if (gameType == 2 && hasBonus)
            {
                turnText = texts[47 + gameType + 1];
            }
            else if (gameType <= 3)
            {
                turnText = texts[47 + gameType - 1];
            }
            drawWrappedText(turnText + successText, 88 + xOffsets[(animFrame / 2) % 8], 32, lineHeights[1], 2, 1, -1, false, true);
        }
        if (animFrame > 55)
        {
            drawScrollingText(texts[359]);
        }
        animFrame++;
    }

    public static void resetScroll()
    {
        animStep = 0;
        sweepX = 0;
        sweepInset = 0;
    }

    public static String replaceChar(String source, char target, String replacement)
    {
        StringBuffer sb = new StringBuffer(source);
        // Only the first occurrence is replaced; without any occurrence the source itself is
        // returned.
        int index = source.indexOf(target);
        if (index != -1)
        {
            sb.deleteCharAt(index);
            return sb.insert(index, replacement).toString();
        }
        return source;
    }

    // Draws the current screen and handles its input; called once per frame.
    private static void drawScreen() {
        screenFrames++;
        // While keyFlash is set, the first six calls (keyFlashTimer 0 to 5) only overlay the two
        // corner frames and return early. They skip menuTick, so screen blinks and timers keyed
        // to it stand still. On the seventh call keyFlashTimer is 6 and the block below clears the
        // lock.
        if (keyFlash && keyFlashTimer <= 5) {
            keyFlashTimer++;
            if (rightKeyLit)
                Player2.spriteSheet.frames.drawFrame(graphics, 25, 0, FRAME_WIDTH, FRAME_HEIGHT, 0, 0);
            if (leftKeyLit)
                Player2.spriteSheet.frames.drawFrame(graphics, 23, 0, 0, 205, 0, 0);
            return;
        }

        if (keyFlash) {
            keyFlash = false;
            keyFlashTimer = 0;
            rightKeyLit = false;
            leftKeyLit = false;

            // Screen 51 gives way to state 6 once, when the hold ends. It is not drawn that frame.
            if (screenId == 51 && startPending) {
                setState(6);
                startPending = false;
                return;
            }
        }

        switch (screenId) {
            case 3: {
                if (effectSystem != null && effectSystem.clipActive) {
                    effectSystem.update();
                }

                try {
                    stopSound();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // This reduces to: matchPeriod is 99, or GameState.phase is not 0. When phase is 0
                // the inner test against 9 is already true, so it adds nothing.
                boolean reducedMenu = !(matchPeriod != 99 && GameState.phase == 0
                        && (GameState.phase != 9 || !isPhaseComplete()));
                boolean withoutReplay = (gameMode == 2 || gameMode == 6) && !reducedMenu;
                int entries = inSubMenu ? subMenuCommands.length : reducedMenu ? pauseCommands.length - 2 : pauseCommands.length;
                // A full redraw repaints the sub menu through drawReplayFrame; otherwise it repaints
                // viewport, board and header before the two background layers.
                if (dirtyFlag) {
                    if (inSubMenu) {
                        drawReplayFrame();
                    } else {
                        drawViewport(viewX, viewY);
                        drawWorld();
                        updateHeader();
                    }
                    drawBackgroundLayers(true, true);
                }
                // Each id list must line up with the remap below. The reduced list drops the ids
                // at full positions 1 and 3, and the without-replay list drops position 1. If rows
                // or ids are added, both the lists and the remap must change together.
                if (inSubMenu) {
                    rowTextIds = new int[] {
                        230, 235, 236
                    };
                } else if (reducedMenu) {
                    rowTextIds = new int[] {
                        230, 233, 234, 235, 236
                    };
                } else if (withoutReplay) {
                    rowTextIds = new int[] {
                        230, 233, 231, 234, 235, 236
                    };
                    entries = pauseCommands.length - 1;
                } else {
                    rowTextIds = new int[] {
                        230, 232, 233, 231, 234, 235, 236
                    };
                }
                drawMenuItems(graphics, 30, 41, entries, currentRow, rowTextIds, 0, false);
                String score = sideNames[0] + " " + GameState.homeTeam.shownScore + ":" + GameState.awayTeam.shownScore + " " + sideNames[1];
                if (gameMode == 0)
                    drawScrollingBar(score, 0, 25, 176, 15, 2132310789);
                if (dirtyFlag) {
                    dirtyFlag = false;
                    drawTitleScreen(texts[290], !inSubMenu, true);
                }
                // This steps currentRow with key bits 1 and 16 across entries rows. The arrays
                // read below must have that many slots.
                currentRow = adjustWrapped(1, 16, currentRow, entries, true);
                // map the visible row to the full option list
                int choice = currentRow;
                // The visible rows skip some options, so the row is mapped back onto the full
                // seven-option list that pauseCommands and the full rowTextIds use. Reduced menu:
                // row 1 becomes 2, and rows 2..4 become 4..6. Without replay: rows 1..5 become
                // 2..6. Row 0 is never shifted.
                if (reducedMenu && !inSubMenu) {
                    if (choice >= 1 && choice < 2)
                        choice++;
                    else if (choice >= 2)
                        choice += 2;
                }
                if (withoutReplay && !inSubMenu && choice != 0 && choice < 6)
                    choice++;
                // Key bit 8448 confirms. Row 0 outside the sub menu moves to state 4, and every
                // other choice to state 2.
                if (isKeyPressed(8448)) {
                    setState(choice == 0 && !inSubMenu ? 4 : 2);
                    if (choice == 0) {
                        // Row 0 inside the sub menu applies the packet, sends command 50 and
                        // closes the sub menu.
                        if (inSubMenu) {
                            drawReplayFrame();
                            onCommand(50);
                            inSubMenu = false;
                            break;
                        }
                        matchPaused = false;
                        break;
                    }
                    // The command byte is taken from the full-list position, so pauseCommands needs an
                    // entry for every remapped index up to 6.
                    byte command = inSubMenu ? subMenuCommands[choice] : pauseCommands[choice];
                    onCommand(command);
                    // Choices 5 and 6 set quitMode to 0 and 1. In the sub menu the next line
                    // overrides this with choice - 1. Screen 124 titles itself with texts[235 +
                    // quitMode].
                    if (choice == 5 || choice == 6)
                        quitMode = choice - 5;
                    if (inSubMenu)
                        quitMode = choice - 1;
                    break;
                }
                // Key bit 4096 leaves the menu, but only outside the sub menu.
                if (isKeyPressed(4096) && !inSubMenu) {
                    playSound(-1);
                    setState(4);
                    matchPaused = false;
                }
                break;
            }

            case 50: {
                stepReplay();
                if (particlesStale) {
                    initParticles();
                    particlesStale = false;
                }
                // Values other than 1 and 2 add no extra replay step this frame.
                if (weatherType == 2) {
                    drawSnowfall();
                } else if (weatherType == 1) {
                    drawStreaks();
                }
                if (isKeyPressed(256))
                    replayPlaying = !replayPlaying;
                // The replay keeps running unless key bit 4096 is pressed, or key bit 256 is
                // pressed once the end (replayPos equal to replayEnd) is reached.
                if (!isKeyPressed(4096) && (replayPos != replayEnd || !isKeyPressed(256))) {
                    // The bar sits one text line above the bottom of the 205 px screen.
                    int barY = 205 - lineHeights[2];
                    drawHeaderBar(260, false);
                    if (menuTick % 10 < 5)
                        drawTextLine(graphics, texts[499], 5, 12, 0, 17, 0);
                    for (int side = 0; side < 2; side++) {
                        // Holding 64 lights side 0 and holding 4 lights side 1. Either one also
                        // clears the pause.
                        if ((!isKeyPressed(64) && !isHeld(64) || side != 0) && (!isKeyPressed(4) && !isHeld(4) || side != 1)) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(251, 207, 2);
                            replayPlaying = false;
                        }
                        drawTextLine(graphics, side == 0 ? "4" : "6", (side == 0 ? 3 : 75) + xOffset, 205, 2, 9, 0);
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                        graphics.fillRect((side == 0 ? 21 : 62) + xOffset, barY, 2, 8);
                        graphics.fillTriangle((side == 0 ? 21 : 64) + xOffset, barY, (side == 0 ? 13 : 72) + xOffset, barY + 4,
                                (side == 0 ? 22 : 62) + xOffset, barY + 4 + 4);
                    }

                    // replay progress bar
                    graphics.setColor(16777215);
                    graphics.drawRect(24 + xOffset, barY + 1, 36, 5);
                    graphics.setColor(228, 140, 6);
                    // Replay positions wrap at 5160. When the current or end position has wrapped
                    // below count, a full lap is added. Example: count 5000, replayPos 100, replayEnd
                    // 200 gives played 260, total 360 and a fill of 35 * 260 / 360 = 25 px.
                    int played = replayPos - replayStart;
                    int total = replayEnd - replayStart;
                    if (played < 0)
                        played = replayPos + 5160 - replayStart;
                    // Using <= rather than < turns total 0 (replayEnd equal to replayStart) into a full lap
                    // of 5160, so the division below never divides by zero.
                    if (total <= 0)
                        total = replayEnd + 5160 - replayStart;
                    graphics.fillRect(25 + xOffset, barY + 2, 35 * played / total, 4);
                    graphics.setColor(16711680);
                    // At the end a square is shown. Otherwise the pause bars or the play triangle
                    // blink, showing in the first five of every ten frames.
                    if (replayPos == replayEnd) {
                        graphics.fillRect(90 + xOffset, barY + 1, 8, 8);
                    } else if (menuTick % 10 < 5) {
                        if (replayPlaying) {
                            graphics.fillRect(90 + xOffset, barY + 1, 4, 8);
                            graphics.fillRect(96 + xOffset, barY + 1, 4, 8);
                        } else {
                            graphics.fillTriangle(91 + xOffset, barY, 99 + xOffset, barY + 4, 91 + xOffset, barY + 4 + 4);
                        }
                    }
                    drawTextLine(graphics, "5", 105 + xOffset, 205, 2, 9, 0);
                    break;
                }
                // Leaving the replay pauses it and forces a full redraw of the next screen.
                keyFlash = false;
                replayPlaying = true;
                needsFullRedraw = true;
                if (matchPaused)
                    matchPaused = false;
                GameState.redrawPending = true;
                // With scenarioMode, a result below 0, or above 0 on a special level, starts play
                // again instead of going to state 4.
                if (scenarioMode && (scenarioResult < 0 || scenarioResult > 0 && isScenarioInExtraTime())) {
                    if (scenarioResult > 0)
                        markScenarioCompleted();
                    beginPlay();
                    nextScreen = 136;
                    break;
                }
                setState(4);
                break;
            }

            case 51:
                if (dirtyFlag) {
                    drawBackgroundLayers(!matchPaused, matchPaused);
                    // This rebuilds a six-bit mask. Bit n is set when the highlighted row's
                    // attribute attrOrder[n] is lower than the marked row's. Rows are 20-byte
                    // records in playerRows, and a markedIndex of -1 leaves the mask at 0.
                    compareMask = 0;
                    if (markedIndex != -1) {
                        int rowBase = 0 + currentRow * 20;
                        int markedBase = 0 + markedIndex * 20;
                        for (int attr = 0; attr < 6; attr++) {
                            if (playerRows[rowBase + attrOrder[attr]] < playerRows[markedBase + attrOrder[attr]]) {
                                compareMask |= (byte) (1 << attr);
                            }
                        }
                    }
                }
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawBackground();
                drawRoster();
                if (dirtyFlag)
                    dirtyFlag = false;
                drawTitleScreen(texts[12], true, !matchPaused);
                processInput();
                break;

            case 101: {
                // This plays only on frame 1 of the screen. When soundOn is set it clears
                // musicPending, so the sound plays once.
                if (menuTick == 1 && musicPending) {
                    playSound(10);
                    if (soundOn)
                        musicPending = false;
                }
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!matchPaused) {
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                        drawBackground();
                    }
                } else {
                    graphics.setClip(10, 37, 176, 136);
                    drawBackground();
                }
                // This counts the entries currently enabled. Row 5 needs the first extra, row 6
                // the second extra, and row 1 needs leagueEnabled.
                visibleRowCount = 0;
                for (int item = 0; item < menuRowIds.length; item++) {
                    if ((InputHandler.isFirstExtraEnabled() || item != 5) && (InputHandler.isSecondExtraEnabled() || item != 6)
                            && (leagueEnabled || item != 1)) {
                        visibleRowCount++;
                    }
                }
                // count the rows needed to show six enabled entries from the scroll position
                int span = 0;
                int shown = 0;
                int offset = 0;
                // This counts how many raw rows from menuScroll are needed to show six enabled
                // ones. Only rows 1, 5 and 6 can be hidden, so span ends between 6 and 9.
                while (shown < 6) {
                    if ((InputHandler.isFirstExtraEnabled() || offset + menuScroll != 5)
                            && (InputHandler.isSecondExtraEnabled() || offset + menuScroll != 6)
                            && (leagueEnabled || offset + menuScroll != 1)) {
                        shown++;
                    }
                    span++;
                    offset++;
                }
                // The row count passed in never goes past the tenth row.
                drawMenuItems(graphics, 24, 31, menuScroll + span > 10 ? 10 : span + menuScroll, currentRow, menuRowIds, 0, false);
                // The final argument below picks the arrow set: 6 at the top of the list, 5 once
                // the window reaches the last row, and 0 in between.
                int arrows = 0;
                if (menuScroll == 0) {
                    arrows = 6;
                } else if (menuScroll == 10 - span) {
                    arrows = 5;
                }
                // On partial frames only the two 27x10 strips around the arrow marker are
                // repainted before it is redrawn.
                if (!dirtyFlag) {
                    graphics.setClip(64, 158, 27, 10);
                    drawBackground();
                    graphics.setClip(64, 20, 27, 10);
                    drawBackground();
                }
                drawUnitMarkerDefault(77, 93, 66, arrows);
                if (dirtyFlag) {
                    dirtyFlag = false;
                    drawTitleScreen(texts[0], false, true);
                }
                drawScrollingBar(texts[324], 0, 175, 176, 15, 2132310789);
                processInput();
                detectCheatSequence();
                break;
            }

            case 102: {
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!matchPaused)
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                }
                // Only competitionType 0 lists all nine options, and a returnScreen of 120 limits the list
                // to two rows in any mode.
                int rows = competitionType == 0 ? 9 : 2;
                if (returnScreen == 120)
                    rows = 2;
                rowTextIds = new int[] {
                    148, 149, 150, 151, 152, 153, 154, 155, 156
                };
                // This centres the box on about y 87 and then drops it 4 px. Nine rows give top
                // 23; two rows give top 69.
                int top = 87 - (rows + 1) * 13 / 2 - 3;
                top += 4;
                if (dirtyFlag) {
                    drawOutlinedBox(8, top, 159, rows * 15 + 9 - 1, 3, 8962934);
                    drawFramedBox(8, top, 159, rows * 15 + 9 - 1, 3, 2003762994, false, true);
                }
                for (int row = 0; row < rows; row++) {
                    // Frames that are not dirty redraw only the current row, so moving the cursor
                    // needs dirtyFlag set, or the old row keeps its highlight.
                    if (dirtyFlag || row == currentRow) {
                        menuRowY = top + 7 + row * 15;
                        if (row == currentRow)
                            Player2.spriteSheet.frames.drawFrame(graphics, 4, 0, 13, menuRowY, 0, 0);
                        else
                            Player2.spriteSheet.frames.drawFrame(graphics, 12, 0, 13, menuRowY, 0, 0);
                        if (row == currentRow)
                            drawUnitMarker(126, menuRowY + 4, 34, 1, 0);
                        menuRowY += lineHeights[1] / 2 + 2;
                        drawTextLine(graphics, texts[rowTextIds[row]], 13, menuRowY, 1, 17, row == currentRow ? 2 : 3);
                        String value = "";
                        // In each wrapping option the last value shows texts[157]: venueIndex 6,
                        // weatherType 3, lightMode 2, groundType 4 and pitchPattern 5. pitchPattern 4
                        // has its own text.
                        switch (row) {
                            case 0:
                                value = matchLengths[matchLengthIndex] + " " + texts[133];
                                break;
                            case 1:
                                value = texts[168 + skillLevel];
                                break;
                            case 2:
                                value = texts[275 + extraTimeOption];
                                break;
                            case 3:
                                value = texts[venueIndex == 6 ? 157 : 159 + venueIndex];
                                break;
                            case 4:
                                value = texts[weatherType == 3 ? 157 : 174 + weatherType];
                                break;
                            case 5:
                                value = texts[lightMode == 2 ? 157 : 177 + lightMode];
                                break;
                            case 6:
                                value = texts[groundType == 4 ? 157 : 179 + groundType];
                                break;
                            case 7:
                                value = texts[291 + (mixerStopped ? 0 : 1)];
                                break;
                            case 8:
                                if (pitchPattern == 4) {
                                    value = texts[181];
                                    break;
                                }
                                value = texts[pitchPattern == 5 ? 157 : 183 + pitchPattern];
                                break;
                            default:
                                break;
                        }
                        drawTextLine(graphics, value, 127, menuRowY + 1, 1, 18, 0);
                    }
                }
                if (returnScreen != 120)
                    drawScrollingBar(texts[17] + " - " + texts[14], 0, 175, 176, 15, 2132310789);
                if (dirtyFlag) {
                    dirtyFlag = false;
                    drawTitleScreen(texts[1], true, returnScreen != 120);
                }
                // In competitionType 5 the cursor cannot reach the last row.
                currentRow = adjustWrapped(1, 16, currentRow, competitionType != 5 ? rows : rows - 1, true);
                if (currentRow == 0)
                    matchLengthIndex = adjustWrapped(64, 4, matchLengthIndex, 5, false);
                if (currentRow == 1) {
                    skillLevel = adjustWrapped(64, 4, skillLevel, 6, false);
                } else if (currentRow == 2) {
                    extraTimeOption = adjustWrapped(64, 4, extraTimeOption, 2, false);
                } else if (currentRow == 3) {
                    venueIndex = adjustWrapped(64, 4, venueIndex, 7, false);
                } else if (currentRow == 4) {
                    // Changing row 4 overwrites pitchPattern, which row 8 also edits: weatherType 0
                    // sets it to 0, 1 sets it to 4, and anything else sets it to 5.
                    weatherType = adjustWrapped(64, 4, weatherType, 4, true);
                    if (weatherType == 0)
                        pitchPattern = 0;
                    else if (weatherType == 1)
                        pitchPattern = 4;
                    else
                        pitchPattern = 5;
                } else if (currentRow == 5) {
                    lightMode = adjustWrapped(64, 4, lightMode, 3, false);
                } else if (currentRow == 6) {
                    groundType = adjustWrapped(64, 4, groundType, 5, false);
                } else if (currentRow == 7) {
                    if (isKeyPressed(64) || isKeyPressed(4))
                        mixerStopped = !mixerStopped;
                } else if (currentRow == 8) {
                    pitchPattern = adjustWrapped(64, 4, pitchPattern, 6, false);
                }
                processInput();
                break;
            }

            case 103: {
                // -1 means no extra footer text this frame. Only the grouped detail view sets 339.
                footerTextId = -1;
                String info = "";
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    compareMask = 0;
                    if (!matchPaused)
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    // This builds the same kind of six-bit mask. Bit n is set when side 0 beats
                    // side 1 on attribute teamAttrOrder[n]. It is built only in competitionType 0, once a
                    // second team is picked.
                    if (pickStep > 0 && competitionType == 0) {
                        for (int attr = 0; attr < 6; attr++) {
                            if (teamAttributes[0][teamAttrOrder[attr]] > teamAttributes[1][teamAttrOrder[attr]])
                                compareMask += 1 << attr;
                        }
                    }
                    drawBackground();
                } else if (detailOpen) {
                    graphics.setClip(4, 26, 167, 120);
                    drawBackground();
                }
                if (detailOpen) {
                    if (currentRow == 7 && competitionType == 4) {
                        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);
                        drawBox(4, 26, 167, 86, 4, 2144522966, true);
                        drawCaption(3, 125, texts[474], 1, 4, 2, true);
                        drawUnitMarker(88, 129, 62, 1, 0);
                        drawTextLine(graphics, texts[282], 76, 47, 2, 2, 5);
                        drawTextLine(graphics, texts[493], 136, 47, 2, 2, 5);
                        for (int line = windowTop; line < 2 + windowTop; line++) {
                            // The line wraps within a group of 8, and currentRow selects the
                            // group. Example: currentRow 7 and line 9 give entry 57.
                            int entry = line % 8 + 8 * currentRow;
                            int color = 5;
                            if (entry % 8 == scrollOffset || entry == heldEntry && highlightOn) {
                                graphics.setColor(entry % 8 == scrollOffset ? Integer.MAX_VALUE : 2132310789);
                                graphics.fillRect(33, 60 + (line - windowTop) * 13, 134, 10);
                                color = entry % 8 == scrollOffset ? 4 : 3;
                            }
                            // The active team blinks: it is drawn only in the first five of every
                            // ten frames.
                            if (entry != userEntry || menuTick % 10 < 5) {
                                // A value of -1 in entryTeams marks an empty slot, which is
                                // drawn as a grey box.
                                if (entryTeams[entry] != -1) {
                                    drawLargeIcon(graphics, entryTeams[entry], 20, 60 + (line - windowTop) * 13);
                                } else {
                                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                                    graphics.setColor(3618872);
                                    graphics.fillRect(20, 60 + (line - windowTop) * 13, 13, 10);
                                }
                                drawFrameOutline(graphics, 20, 60 + (line - windowTop) * 13);
                            }
                            drawTextLine(graphics, "" + (entryTeams[entry] != -1 ? selectedTeamNames[entry] : texts[512]),
                                    76, 63 + (line - windowTop) * 13, 2, 2, color);
                            drawTextLine(graphics, "" + (entry == userEntry ? texts[494] : texts[495]),
                                    136, 63 + (line - windowTop) * 13, 2, 2, color);
                        }
                    } else {
                        int firstEntry = 0;
                        drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
                        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);
                        // Adding 65 turns the group into a capital letter: row 0 shows 'A', row 1
                        // shows 'B'.
                        drawCaption(3, 133, texts[gameType > 3 && gameType < 6 ? 29 : 245] + " " + (char) (65 + currentRow),
                                1, 0, 2, true);
                        footerTextId = 339;
                        drawTextLine(graphics, texts[282], 76, 47, 1, 2, 5);
                        drawTextLine(graphics, texts[493], 136, 47, 1, 2, 5);
                        int firstLine = 0;
                        int groupSize;
                        // The group size must be above 0, because it is used as a modulo divisor.
                        // gameType 5 takes it from zoneTeamCounts[leagueZone].
                        if (gameType <= 3) {
                            groupSize = 4;
                        } else if (gameType < 5) {
                            groupSize = competitionSize >> 1;
                        } else if (gameType == 5) {
                            groupSize = zoneTeamCounts[leagueZone];
                        } else {
                            groupSize = 8;
                        }
                        for (int line = windowTop; line < 4 + windowTop; line++) {
                            int color = 5;
                            // This works like the fixed layout with a variable group size. Four
                            // lines are shown, starting at windowTop.
                            int entry = line % groupSize + groupSize * currentRow;
                            if (entry % groupSize == scrollOffset || entry == heldEntry && highlightOn) {
                                graphics.setColor(entry % groupSize == scrollOffset ? Integer.MAX_VALUE : 2132310789);
                                graphics.fillRect(33, 60 + (line - windowTop) * 13, 134, 10);
                                color = entry % groupSize == scrollOffset ? 4 : 3;
                            }
                            if (entry != userEntry || menuTick % 10 < 5) {
                                if (entryTeams[entry] != -1) {
                                    drawLargeIcon(graphics, entryTeams[entry], 20, 60 + (line - windowTop) * 13);
                                } else {
                                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                                    graphics.setColor(3618872);
                                    graphics.fillRect(20, 60 + (line - windowTop) * 13, 13, 10);
                                }
                                drawFrameOutline(graphics, 20, 60 + (line - windowTop) * 13);
                            }
                            drawTextLine(graphics, "" + (entryTeams[entry] != -1 ? selectedTeamNames[entry] : texts[512]),
                                    76, 63 + (line - windowTop) * 13, 2, 2, color);
                            drawTextLine(graphics, "" + (entry == userEntry ? texts[494] : texts[495]),
                                    136, 63 + (line - windowTop) * 13, 2, 2, color);
                        }
                        if (groupSize != 4 || zoneTeamCounts[leagueZone] != 4 && gameType == 5)
                            drawUnitMarkerDefault(88, 79, 36, 0);
                        if (gameType != 5)
                            drawUnitMarkerDefault(88, 137, 62, 1);
                    }
                } else {
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    // Each page shows eight columns of four teamGrid rows. Example: cursorCol 19
                    // is on page 2, which covers columns 16..23.
                    int page = cursorCol >> 3;
                    if (dirtyFlag) {
                        drawFramedBox(2, 20, 165, 72, 4, Integer.MAX_VALUE, false, true);
                        drawOutlinedBox(2, 20, 165, 72, 4, 8962934);
                        graphics.setColor(8962934);
                        graphics.drawLine(85, 20, 85, 96);
                        graphics.drawLine(86, 20, 86, 96);
                        // Only competitionType 0 outside gameMode 2 and 6 has two sides to show.
                        for (int side = 0; side < (competitionType == 0 && gameMode != 2 && gameMode != 6 ? 2 : 1); side++) {
                            if (pickStep == 0 && side == 1) {
                                graphics.fillRect(156, 25, 13, 10);
                            } else {
                                // Locked teams are drawn with flag -1 instead of their own.
                                drawLargeIcon(graphics, isUnlocked(matchTeams[side]) ? -1 : matchTeams[side], side == 0 ? 7 : 156, 25);
                            }
                            drawFrameOutline(graphics, side == 0 ? 7 : 156, 25);
                            graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                            drawTextLine(graphics, pickStep == 0 && side == 1 ? texts[513] : sideNames[side], side == 0 ? 53 : 123,
                                    26, 2, 2, 4);
                        }
                        drawHexChart(compareMask, 46, 65, 22, false);
                        if (competitionType == 0) {
                            drawShape(46, 65, 2, teamAttributes[0], 0, 1, Integer.MAX_VALUE);
                            if (pickStep > 0) {
                                drawHexChart(compareMask, 120, 65, 22, false);
                                drawShape(120, 65, 2, teamAttributes[1], 0, 2, Integer.MAX_VALUE);
                            }
                        }
                        if (competitionType == 1 || competitionType == 2 || competitionType == 4 || competitionType == 5)
                            drawShape(46, 65, 2, teamAttributes[0], 0, 1, Integer.MAX_VALUE);
                        drawFramedBox(2, 104, 165, 63, 4, 2003762994, false, true);
                        drawOutlinedBox(2, 104, 165, 63, 4, 8962934);
                    }
                    Player2.spriteSheet.frames.drawFrame(graphics, 3, 0, 2, 100, 0, 0);
                    // Any page beyond 11 reuses the first page title.
                    drawTextLine(graphics, texts[478 + (page > 11 ? 0 : page)], 88, 104, 2, 2, 0);
                    if (rangeEnd - rangeStart > 7) {
                        Player2.spriteSheet.frames.drawFrame(graphics, 38, 0, 20, 100, 0, 0);
                        Player2.spriteSheet.frames.drawFrame(graphics, 39, 0, 145, 100, 0, 0);
                        drawUnitMarkerDefault(88, 104, 82, 2);
                    }
                    if (dirtyFlag) {
                        for (int row = 0; row < 4; row++) {
                            for (int col = 0; col < 8; col++) {
                                short cell = teamGrid[row][page * 8 + col];
                                if (cell != -1) {
                                    drawLargeIcon(graphics, isUnlocked(cell) ? -1 : cell, 11 + col * 20, 118 + row * 13);
                                    drawFrameOutline(graphics, 11 + col * 20, 118 + row * 13);
                                }
                            }
                        }
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                        graphics.setColor(16777215);
                        for (int side = 0; side < 2; side++) {
                            // pickedCells holds each pick as a row and column pair at side * 2 and
                            // side * 2 + 1. A pick's frame is drawn only while the shown page is
                            // the one holding it.
                            if (pickStep > side && pickedCells[side * 2 + 1] / 8 == cursorCol / 8) {
                                graphics.drawRect(11 + pickedCells[side * 2 + 1] % 8 * 20 - 1, 118 + pickedCells[side * 2] % 8 * 13 - 1, 14, 11);
                                graphics.drawRect(11 + pickedCells[side * 2 + 1] % 8 * 20 - 2, 118 + pickedCells[side * 2] % 8 * 13 - 2, 16, 13);
                            }
                        }
                    }
                    int cursorFrames = Player2.spriteSheet.frames.getFrameCount(40);
                    // The cursor is hidden one frame in seven and only shows until both picks are
                    // made. Frame 42 replaces 40 for the second pick.
                    if (pickStep < 2 && menuTick % 7 < 6)
                        Player2.spriteSheet.frames.drawFrame(graphics, pickStep == 0 ? 40 : 42, menuTick % cursorFrames,
                                11 + cursorCol % 8 * 20 - 2, 117 + gridRow * 13 - 1, 0, 0);
                }
                // This is read on every frame, so gridRow and cursorCol must stay inside
                // teamGrid even while the detail view is open.
                short selected = teamGrid[gridRow][cursorCol];
                if (competitionType == 0 || gameType == 0) {
                    info = info + sideNames[pickStep] + ":" + texts[501];
                    for (int stat = 0; stat < 3; stat++) {
                        // stored as signed bytes, shown unsigned
                        info = info + (teamRecords[3 * selected + stat] + (teamRecords[3 * selected + stat] < 0 ? 256 : 0))
                                + texts[501] + texts[316 + stat] + texts[502];
                    }
                }
                String footer;
                if (blockColumn == 40) {
                    if (isUnlocked(matchTeams[pickStep]))
                        footer = sideNames[pickStep] + texts[445] + "    " + texts[325];
                    else
                        footer = info + texts[325] + "   " + (footerTextId != -1 ? texts[footerTextId] : "");
                } else if (cursorMoved) {
                    footer = info + texts[325] + "   " + (footerTextId != -1 ? texts[footerTextId] : "");
                } else if (detailOpen) {
                    footer = (footerTextId != -1 ? texts[footerTextId] : "") + info;
                } else if (gameType != 5 && gameType != 2) {
                    footer = texts[325] + "   " + (footerTextId != -1 ? texts[footerTextId] : "") + info;
                } else {
                    footer = texts[324];
                }
                drawScrollingBar(footer, 0, 175, 176, 15, 2132310789);
                if (dirtyFlag) {
                    drawTitleScreen(texts[2], true, true);
                    dirtyFlag = false;
                }
                processInput();
                updateTeamSelect();
                break;
            }

            case 104: {
                drawBackgroundLayers(true, false);
                if (!matchPaused) {
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                }
                drawFramedBox(2, 20, 165, 70, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(2, 20, 165, 70, 4, 8962934);
                graphics.setColor(8962934);
                graphics.drawLine(6, 64, 171, 64);
                graphics.drawLine(6, 65, 171, 65);
                graphics.drawLine(85, 20, 85, 94);
                graphics.drawLine(86, 20, 86, 94);
                drawTextLine(graphics, sideNames[GameState.homeSide], 43, 43, 2, 2, 4);
                // homeSide must be 0 or 1, since 1 minus it is taken as the other side.
                drawTextLine(graphics, sideNames[1 - GameState.homeSide], 133, 43, 2, 2, 4);
                // In competitionType 0, matchTeams hold flag ids directly. Other modes hold
                // entryTeams indices.
                drawLargeIcon(graphics, competitionType == 0 ? matchTeams[GameState.homeSide] : entryTeams[matchTeams[GameState.homeSide]], 36, 28);
                drawLargeIcon(graphics, competitionType == 0 ? matchTeams[1 - GameState.homeSide] : entryTeams[matchTeams[1 - GameState.homeSide]], 127, 28);
                drawFrameOutline(graphics, 36, 28);
                drawFrameOutline(graphics, 127, 28);
                for (int side = 0; side < 2; side++) {
                    drawTextLine(graphics, texts[134], 88 + (side * 2 - 1) * 43, 54, 1, 2, 4);
                    // The two columns sit 43 px either side of x 88, at 45 and 131.
                    drawTextLine(graphics, texts[135 + zoneFor(teamAttributes[side][6], 6)], 88 + (side * 2 - 1) * 43, 67, 2, 2, 4);
                    drawWrappedText(wrapText(texts[139 + zoneFor(teamAttributes[side][7], 7)], 65), 88 + (side * 2 - 1) * 43, 76, 10, 2, 4, -1, false, true);
                }

                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                // Everything up to the matching translate(0, -6) is drawn 6 px lower. The two
                // calls must stay paired, or every later screen inherits the offset.
                graphics.translate(0, 6);
                drawFramedBox(2, 95, 165, 63, 4, 2003762994, false, true);
                drawOutlinedBox(2, 95, 165, 63, 4, 8962934);
                graphics.setColor(8962934);
                graphics.drawLine(85, 95, 85, 162);
                graphics.drawLine(86, 95, 86, 162);
                Player2.spriteSheet.frames.drawFrame(graphics, 2, 0, 1, 91, 0, 0);
                menuRowY = 94;
                drawUnitMarker(88, menuRowY, 74, 1, 0);
                menuRowY += 3;
                // kitCombo packs two choices into its halves (value / 2 and value % 2), and
                // flipSides swaps which half is shown on the left. Example: 2 shows texts[218]
                // left and texts[217] right unless flipped.
                drawTextLine(graphics, texts[217 + (flipSides ? kitCombo / 2 : kitCombo % 2)], 52, menuRowY, 2, 18, 0);
                drawTextLine(graphics, texts[217 + (flipSides ? kitCombo % 2 : kitCombo / 2)], 124, menuRowY, 2, 18, 0);
                graphics.translate(0, -6);
                // Anchor 6 is LEFT | VCENTER. Subtracting half the width centres the image
                // horizontally on x 48.
                graphics.drawImage(screenArt, 48 - (screenArt.getWidth() >> 1), 143, 6);
                graphics.drawImage(screenArt, 128 - (screenArt.getWidth() >> 1), 143, 6);
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                Player2.menuPlayer.flagged = true;
                Player2.menuPlayer.animate();
                Player2.menuPlayer.setAnimation(285, false);
                // The same frame is drawn for both sides, mirrored for the second and coloured
                // with each side's palette.
                Player2.menuPlayer.frames.drawFrameAt(graphics, 48, 158, Player2.menuPlayer.flip, Player2.menuPlayer.menuFrame, Player2.menuPlayer.palette, GameState.homeSide);
                Player2.menuPlayer.frames.drawFrameAt(graphics, 128, 158, !Player2.menuPlayer.flip, Player2.menuPlayer.menuFrame, Player2.menuPlayer.palette, GameState.awaySide);
                drawScrollingBar(texts[16] + " - " + texts[14], 0, 175, 176, 15, 2132310789);
                dirtyFlag = false;
                drawTitleScreen(texts[3], true, true);
                processInput();
                break;
            }

            case 105: {
                int[] markerX = new int[3];
                int[] markerY = new int[3];
                int lastMarker = -1;
                if (dirtyFlag) {
                    if (!matchPaused) {
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                        drawBackground();
                    }
                    drawBackground();
                    drawFramedBox(5, 30, 164, 55, 4, Integer.MAX_VALUE, false, true);
                    drawOutlinedBox(5, 30, 164, 55, 4, 8962934);
                    measureText(sideNames[0], 1);
                    int nameOffset = 0;
                    drawTextLine(graphics, sideNames[0], 44, 34, 1, 2, 4);
                    graphics.setColor(8962934);
                    graphics.fillRect(84, 30, 1, 59);
                    graphics.fillRect(84, 59, 89, 4);
                    graphics.drawImage(screenArt, 17, 67, 6);
                    // This scales the pitch outline by 320/256 and 281/256, plus 4 px. An 80 px
                    // wide image gives a 100 px wide pitch.
                    int pitchWidth = screenArt.getWidth() * 320 >> 8;
                    int pitchHeight = (screenArt.getHeight() * 281 >> 8) + 4;
                    setCameraParams(17 - (pitchWidth - screenArt.getWidth()) / 2, 57 - pitchHeight + screenArt.getHeight() / 2 + 14, pitchWidth, pitchHeight);
                    for (int p = 0; p < 11; p++) {
                        Unit player = GameState.teams[0].players[p];
                        int type = player.role;
                        // posX is halved around -16 and shifted by 5 bits before projection: posX
                        // 0 gives column -8 and an x of 256.
                        int column = -16 + (player.gridX + 16) / 2;
                        computeProjection(-(column << 5), player.gridY << 5);
                        // Injured players are left out. Type 3 players are held back and drawn
                        // last; the marker arrays hold only three.
                        if (GameState.homeTeam.players[p].injury == 0) {
                            if (type != 3) {
                                drawSelectableSprite(pitchScreenX - 3, pitchScreenY - 2 - 4, type, false);
                            } else {
                                lastMarker++;
                                markerX[lastMarker] = pitchScreenX;
                                markerY[lastMarker] = pitchScreenY;
                            }
                        }
                    }

                    // push apart the last two markers when they overlap
                    if (lastMarker > 0 && Math.abs(markerX[lastMarker] - markerX[lastMarker - 1]) < 6) {
                        int shift = markerX[lastMarker] > markerX[lastMarker - 1] ? 1 : -1;
                        markerX[lastMarker] += shift;
                        markerX[lastMarker - 1] -= shift;
                    }
                    for (; lastMarker >= 0; lastMarker--)
                        drawSelectableSprite(markerX[lastMarker] - 3, markerY[lastMarker] - 2, 3, false);

                    drawFramedBox(5, 96, 164, 70, 4, 2003762994, false, true);
                    drawOutlinedBox(5, 96, 164, 70, 4, 8962934);
                }
                for (int row = 0; row < 2; row++) {
                    if (dirtyFlag || row == currentRow) {
                        menuRowY = 117 + 33 * row;
                        if (row == currentRow)
                            Player2.spriteSheet.frames.drawFrame(graphics, 5, 0, 11, menuRowY, 0, 0);
                        else
                            Player2.spriteSheet.frames.drawFrame(graphics, 13, 0, 11, menuRowY, 0, 0);
                        if (row == currentRow)
                            drawUnitMarker(88, menuRowY + lineHeights[1] / 2 - 2, 52, 1, 0);
                        drawTextLine(graphics, texts[row == 0 ? 12 : 13], 88, 105 + row * 33, 1, 2, 5);
                        menuRowY = 125;
                        drawTextLine(graphics, row == 0 ? formationNames[0] : texts[221 + attitudePreset], 88, menuRowY + row * 33, 1, 18, 0);
                    }
                }

                if (dirtyFlag) {
                    dirtyFlag = false;
                    // Goal pips are drawn, and the number beside them is ten times the goal count.
                    drawPips(92, 49, 1, attackShare);
                    drawTextLine(graphics, texts[219], 127, 37, 1, 2, 4);
                    drawTextLine(graphics, "" + attackShare * 10, 161, 47, 1, 2, 4);
                    drawPips(92, 77, 0, defenceShare);
                    drawTextLine(graphics, texts[220], 127, 65, 1, 2, 4);
                    drawTextLine(graphics, "" + defenceShare * 10, 161, 75, 1, 2, 4);
                    drawTitleScreen(texts[229], true, !matchPaused);
                }
                drawScrollingBar(texts[18] + (matchPaused ? "" : " - " + texts[14]), 0, 175, 176, 15, 2132310789);
                processInput();
                break;
            }

            case 106:
                footerTextId = -1;
                if (effectSystem != null)
                    effectSystem.update();
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                } else {
                    graphics.setClip(3, 74, 169, 97);
                }
                drawBackground();
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawFramedBox(3, 74, 165, 93, 4, 2003762994, false, true);
                drawOutlinedBox(3, 74, 165, 93, 4, 8962934);
                if (!quickMatch)
                    footerTextId = 338;
                if (inspectMode) {
                    Player2.spriteSheet.frames.drawFrame(graphics, 3, 0, 3, 56, 0, 0);
                    drawTextLine(graphics, sideNames[ratingsSide], 88, 60, 1, 2, 0);
                    drawTeamBadge(ratingsSide, 10, 59);
                    graphics.setColor(0);
                    graphics.setClip(9, 58, 15, 12);
                    graphics.drawRect(9, 58, 14, 11);
                    drawUnitMarker(103, 60, 62, 4, 0);
                    int lineCount = 14 - subsLeft[ratingsSide];
                    scrollTimer++;
                    // For the first 60 frames the list holds still at 88. After that it rises 1 px
                    // per frame and restarts at the bottom of the band once the last 13 px line
                    // has passed y 76.
                    if (scrollTimer < 60) {
                        scrollY = 88;
                    } else {
                        scrollY--;
                        if (scrollY + lineCount * 13 < 76)
                            scrollY = 167 - lineHeights[2] - 2;
                    }
                    byte[] order = new byte[21];
                    for (int n = 0; n < 21; n++)
                        order[n] = (byte) n;
                    for (int n = 0; n < 3; n++) {
                        if (subPairs[ratingsSide * 6 + n] != -1) {
                            byte swap = order[subPairs[ratingsSide * 6 + n]];
                            order[subPairs[ratingsSide * 6 + n]] = order[subPairs[ratingsSide * 6 + n + 3]];
                            order[subPairs[ratingsSide * 6 + n + 3]] = swap;
                        }
                    }
                    int best = 0;
                    int bestValue = 0;
                    int unusedLine = 0;
                    int leadingSide;
                    if (GameState.homeTeam.shownScore >= GameState.awayTeam.shownScore)
                        leadingSide = 0;
                    else
                        leadingSide = 1;
                    // Because of >=, a tie goes to the later line. Lines from 11 upward are not
                    // players and are rated with subRating.
                    for (int n = 0; n < lineCount; n++) {
                        if ((n < 11 ? GameState.teams[leadingSide].players[n].rating : subRating) >= bestValue) {
                            bestValue = n < 11 ? GameState.teams[leadingSide].players[n].rating : subRating;
                            best = n;
                        }
                    }
                    for (int n = 0; n < lineCount; n++) {
                        // Only lines inside the band from 84 to the box bottom, minus one text
                        // height and 2 px, are drawn, so scrolled lines never overlap the header.
                        if (scrollY + n * 13 >= 84 && scrollY + n * 13 <= 167 - lineHeights[2] - 2) {
                            // The best-player mark appears only when the list shown belongs to the
                            // side with the higher or equal rating.
                            if (n == best && leadingSide == ratingsSide)
                                Player2.spriteSheet.frames.drawFrame(graphics, 37, 0, 16, scrollY + n * 13 + 2, 0, 0);
                            drawTextLine(graphics, "" + (n + 1), 28, scrollY + n * 13 + 3, 2, 1, 5);
                            drawTextLine(graphics, n < 11 ? texts[262 + GameState.teams[ratingsSide].players[n].role] : texts[508], 48, scrollY + n * 13 + 3, 2, 1, 5);
                            // Lines from 11 upward name entries through subPairs: line 11
                            // reads the byte at ratingsSide * 6, line 12 the next byte, and so on.
                            drawTextLine(graphics, squadNames[ratingsSide][n < 11 ? n : subPairs[ratingsSide * 6 + n - 11]], 98, scrollY + n * 13 + 3, 2, 2, 5);
                            drawTextLine(graphics, "" + (n < 11 ? GameState.teams[ratingsSide].players[n].rating : subRating) + texts[509],
                                    148, scrollY + n * 13 + 3, 2, 4, 5);
                        }
                    }
                } else {
                    int homeFlag = competitionType == 0 ? matchTeams[GameState.homeSide] : entryTeams[matchTeams[GameState.homeSide]];
                    Player2.spriteSheet.frames.drawFrame(graphics, 6, 0, 0, 51, 0, 0);
                    drawLargeIcon(graphics, homeFlag, 45, 54);
                    drawTextLine(graphics, teamShortNames[homeFlag], 21, 54 + baseHeights[1], 1, 2, 0);
                    int awayFlag = competitionType == 0 ? matchTeams[GameState.awaySide] : entryTeams[matchTeams[GameState.awaySide]];
                    drawLargeIcon(graphics, awayFlag, 116, 54);
                    drawTextLine(graphics, teamShortNames[awayFlag], 153, 54 + baseHeights[1], 1, 2, 0);
                    drawTextLine(graphics, "" + (flipSides ? GameState.homeTeam.shownScore : GameState.awayTeam.shownScore) + texts[505]
                            + (flipSides ? GameState.awayTeam.shownScore : GameState.homeTeam.shownScore), 87, 64 + baseHeights[0] + 1, 0, 10, 0);
                    int lineCount;
                    // The line count is 10 when matchPeriod is 100, and 110 when the combined
                    // rating tops 100. Otherwise it is 10 stat lines plus one per event. quickMatch
                    // removes the 10 stat lines.
                    if (matchPeriod == 100)
                        lineCount = 10;
                    else if (GameState.homeTeam.shownScore + GameState.awayTeam.shownScore > 100)
                        lineCount = 110;
                    else
                        lineCount = 10 + goalCount;
                    if (quickMatch)
                        lineCount -= 10;
                    int goalLines = goalCount;
                    scrollTimer++;
                    if (scrollTimer < 60) {
                        scrollY = 86;
                    } else {
                        scrollY--;
                        if (scrollY + lineCount * 13 < 76)
                            scrollY = 167 - lineHeights[2] - 2;
                    }
                    for (int line = 0; line < lineCount; line++) {
                        // The first goalLines lines list scoring events read from goalEvents, six bytes
                        // per event. Later lines show stats, starting from statIndex 0 at line
                        // goalLines.
                        int statIndex = line - goalLines;
                        if (scrollY + line * 13 >= 84 && scrollY + line * 13 <= 167 - lineHeights[2] - 2) {
                            String text = texts[306 + statIndex];
                            graphics.setColor(Integer.MAX_VALUE);
                            graphics.fillRect(7, scrollY + line * 13 - 1, 161, 9);
                            if (line < goalLines) {
                                text = "";
                                // Byte 2 of an event selects the side. For side 0 the name is
                                // found by matching byte 1 against the number stored at offset 15
                                // of each 20-byte playerRows record. For side 1, byte 1 indexes the
                                // captions directly.
                                if (goalEvents[line * 6 + 2] == 0) {
                                    for (int p = 0; p < 21; p++) {
                                        if (goalEvents[line * 6 + 1] == playerRows[0 + p * 20 + 15]) {
                                            text = text + squadNames[0][p] + " ";
                                            break;
                                        }
                                    }
                                } else {
                                    text = text + squadNames[1][goalEvents[line * 6 + 1]] + " ";
                                }
                                // Byte 3 holds the minute. -2 prints no minute, and -1 prints 120'
                                // followed by texts[255].
                                if (goalEvents[line * 6 + 3] != -2) {
                                    if (goalEvents[line * 6 + 3] == -1)
                                        text = text + " 120'";
                                    else
                                        text = text + " " + goalEvents[line * 6 + 3] + "'";
                                }
                                if (goalEvents[line * 6 + 3] == -1)
                                    text = text + " " + texts[255];
                                if (goalEvents[line * 6] != goalEvents[line * 6 + 2])
                                    text = text + " " + texts[471] + " ";
                            }
                            if (line > goalLines - 1) {
                                int homeValue = matchStats[GameState.homeSide][statIndex];
                                int awayValue = matchStats[GameState.awaySide][statIndex];
                                if (statIndex == 8 || statIndex == 9) {
                                    // Stats 8 and 9 are shown as a percentage of the stat two
                                    // places later, and as 0 when that count is 0. Example: 6 of 8
                                    // gives 75. Any statIndex above 7 gets a "%" suffix.
                                    homeValue = matchStats[GameState.homeSide][statIndex + 2] == 0 ? 0 : 100 * matchStats[GameState.homeSide][statIndex] / matchStats[GameState.homeSide][statIndex + 2];
                                    awayValue = matchStats[GameState.awaySide][statIndex + 2] == 0 ? 0 : 100 * matchStats[GameState.awaySide][statIndex] / matchStats[GameState.awaySide][statIndex + 2];
                                }
                                drawTextLine(graphics, "" + homeValue + (statIndex > 7 ? "%" : " "), 18, scrollY + line * 13, 2, 1, homeValue > awayValue ? 1 : 4);
                                drawTextLine(graphics, "" + awayValue + (statIndex > 7 ? "%" : " "), 158, scrollY + line * 13, 2, 4, homeValue < awayValue ? 1 : 4);
                            }
                            drawTextLine(graphics, text, 88, scrollY + line * 13, 2, 2, 4);
                        }
                    }
                }

                drawScrollingBar(texts[footerTextId != -1 ? footerTextId : 14], 0, 175, 176, 15, 2132310789);
                if (dirtyFlag)
                    drawTitleScreen(texts[8], false, true);
                dirtyFlag = false;
                processInput();
                break;

            case 107:
                // This screen does all its work in one call. It rewinds the replay to count, sends
                // command 50 and resets any side actor that has channels.
                needsFullRedraw = true;
                replayPos = replayStart;
                onCommand(50);
                if (Player2.sideA.channelCount != 0)
                    Player2.sideA.setAnimation(0, false);
                if (Player2.sideB.channelCount != 0)
                    Player2.sideB.setAnimation(0, false);
                break;

            case 108:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                if (!matchPaused) {
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                }
                rowTextIds = new int[] {
                    227, 228, 229, 0
                };
                drawMenuItems(graphics, 28, 65, 4, currentRow, rowTextIds, 0, false);
                drawTitleScreen(texts[11], true, true);
                processInput();
                break;

            case 109:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!matchPaused) {
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                        drawBackground();
                    }
                }
                compareMask = 0;
                drawRoster();
                if (dirtyFlag) {
                    drawTitleScreen(texts[10], true, true);
                    dirtyFlag = false;
                }
                processInput();
                break;

            case 110:
            case 144:
                drawBackgroundLayers(true, false);
                if (!matchPaused) {
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                }
                bannerHeight = 5;
                bannerHeight = 14;
                drawFramedBox(7, 110, 162, 60 + bannerHeight, 4, 2003762994, false, true);
                drawOutlinedBox(7, 110, 162, 60 + bannerHeight, 4, 8962934);
                if (screenId == 110) {
                    if (currentRow == 0) {
                        drawTextLine(graphics, texts[294 + (gameType >= 4 && gameType <= 5 ? 1 : 0) * 2], 88, 120, 2, 2, 5);
                        drawTextLine(graphics, texts[298], 88, 138, 2, 2, 5);
                        drawTextLines(wrapText(exploreMode ? texts[304] : texts[299], 142), 88, 156, 9, 1, 2, 5, -1);
                    } else if (saveFound && (currentRound >= 0 && !exploreMode || exploreMode && gameType == savedGameType && leagueZone == savedZone)) {
                        drawLargeIcon(graphics, entryTeams[matchTeams[0]], 55, 129 + lineHeights[2] - baseHeights[2] - 10);
                        loadDatabaseTeam(0, entryTeams[matchTeams[0]], 0);
                        drawTextLine(graphics, sideNames[0], 84, 129, 2, 1, 5);
                    } else {
                        drawTextLines(wrapText(texts[295 + (gameType >= 4 && gameType <= 5 ? 1 : 0) * 2], 142), 88, 130, 9, 1, 2, 5, -1);
                    }
                    rowTextIds = new int[] {
                        237, 238
                    };
                    drawTitleScreen(texts[238], true, currentRound != -1 && saveFound || currentRow == 0);
                } else {
                    drawTitleScreen(texts[40], true, true);
                    rowTextIds = new int[] {
                        24, 25
                    };
                    drawTextLines(wrapText(texts[303], 142), 88, 120, 9, 1, 2, 5, -1);
                }
                dirtyFlag = false;
                drawMenuItems(graphics, 30, 55, 2, currentRow, rowTextIds, 0, false);
                processInput();
                break;

            case 111:
            case 122:
                processInput();
                break;

            case 112: {
                if (dirtyFlag)
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                else
                    graphics.setClip(15, 42, 150, 124);
                drawBackground();
                animFrame++;
                // This eight-step sway changes step every 4 frames, so one cycle lasts 32 frames
                // and the text moves between -2 and +2 px.
                byte[] bounce = {0, 1, 2, 1, 0, -1, -2, -1};
                if (dirtyFlag)
                    drawTitleScreen(texts[278], false, true);
                dirtyFlag = false;
                drawFramedBox(15, 42, 146, 120, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(15, 42, 146, 120, 4, 8962934);
                // gameType must be at least 1, since the text is taken from 47 + gameType - 1.
                drawTextLines(texts[514] + texts[47 + gameType - 1] + texts[515],
                        88 + bounce[animFrame / 4 % 8], 62, 20, 1, 2, 4, -1);
                processInput();
                break;
            }

            case 113:
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                drawBackground();
                if (unlockPending && unlockShown) {
                    String message = wrapText(texts[389], 130);
                    countLines(message);
                    drawFramedBox(15, 42, 146, 120, 4, Integer.MAX_VALUE, false, true);
                    drawOutlinedBox(15, 42, 146, 120, 4, 8962934);
                    drawCaption(8, 45, texts[277], 1, 0, 2, false);
                    drawWrappedText(message, 88, 127 - countLines(message) * lineHeights[2] / 2, lineHeights[2], 2, 4, -1, false, true);
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    loadDatabaseTeam(1, unlockedTeam, 0);
                    // The width covers the name plus the icon and padding, so name and icon are
                    // centred together on the 176 px screen.
                    int nameWidth = measureText(sideNames[1], 2) + 13 + 4 + 2 + 6;
                    int nameOffset = 0;
                    drawTextLine(graphics, sideNames[1], (176 + nameWidth >> 1) - 2, 84, 2, 20, 2);
                    drawIconWithFrame(graphics, unlockedTeam, (176 - nameWidth >> 1) + 4, 79);
                } else {
                    drawResultPanel();
                }
                drawTitleScreen(texts[125], false, true);
                processInput();
                break;

            case 114:
            case 126:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                } else {
                    graphics.setClip(4, 26, 171, 143);
                }
                drawBackground();
                footerTextId = -1;
                // Ranking screens pick one of three views. The menu is chosen when rankingTab is
                // set; the board needs level 3 or more outside competitionType 2 and screen 126, and
                // level 18 or more in competitionType 4.
                if (rankingTab > 0 && (currentRound > 0 || secondLeg)) {
                    drawRankings();
                } else if (currentRound >= 3 && competitionType != 2 && screenId != 126 && (competitionType != 4 || currentRound >= 18)) {
                    graphics.setClip(4, 159, 171, 21);
                    drawBackground();
                    drawCupBracket();
                } else {
                    drawRankList();
                }
                drawScrollingBar(texts[14] + "   " + (footerTextId != -1 ? texts[footerTextId] : ""), 0, 175, 176, 15, 2132310789);
                if (dirtyFlag)
                    drawTitleScreen(texts[5 + (gameType >= 3 && gameType <= 5 ? 2 : 0)], screenId == 114, true);
                dirtyFlag = false;
                processInput();
                break;

            case 115:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                } else {
                    graphics.setClip(4, 26, 171, 133);
                }
                drawBackground();
                if (competitionType != 1 && competitionType != 2)
                    drawSeriesFixtureList();
                else
                    drawFixtureList();
                drawScrollingBar(texts[14], 0, 175, 176, 15, 2132310789);
                if (dirtyFlag)
                    drawTitleScreen(texts[9], false, true);
                dirtyFlag = false;
                processInput();
                break;

            case 116:
                if (dirtyFlag)
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                else
                    graphics.setClip(4, 26, 171, 133);
                drawBackground();
                drawBackgroundLayers(true, false);
                if (competitionType != 1 && competitionType != 2)
                    drawSeriesFixtureList();
                else
                    drawFixtureList();
                if (dirtyFlag)
                    drawTitleScreen(texts[6 + (gameType >= 3 && gameType <= 5 ? 1 : 0)], true, true);
                dirtyFlag = false;
                processInput();
                break;

            case 119:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!matchPaused)
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                    drawTitleScreen(texts[35], true, false);
                    dirtyFlag = false;
                } else {
                    graphics.setClip(5, 26, 167, 152);
                    drawBackground();
                }
                drawScrollingText(texts[359]);
                processInput();
                break;

            case 120: {
                if (dirtyFlag) {
                    drawBackgroundLayers(!matchPaused, matchPaused);
                    updateHeader();
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                }
                boolean simpleMode = gameMode == 2 || gameMode == 6;
                // The row count is 7 normally. matchPaused cuts it to 5, or to 2 in the simple
                // modes, which also shift the ids up by 3.
                int rows = matchPaused ? simpleMode ? 2 : 5 : 7;
                rowTextIds = new int[rows];
                for (int row = 0; row < rows; row++)
                    rowTextIds[row] = 120 + row + (simpleMode ? 3 : 0);

                int top = 89 - rows * 15 / 2;
                if (dirtyFlag) {
                    drawFramedBox(6, top, 162, rows * 15 + 9, 4, Integer.MAX_VALUE, false, true);
                    drawOutlinedBox(6, top, 162, rows * 15 + 9, 4, 8962934);
                }
                for (int row = 0; row < rows; row++) {
                    if (dirtyFlag || row == currentRow) {
                        menuRowY = top + 7 + row * 15;
                        if (row == currentRow) {
                            // Only the first rows, four of them or one in the simple modes, are
                            // on/off toggles with a value column. The rest are plain commands.
                            if (row < (simpleMode ? 1 : 4))
                                Player2.spriteSheet.frames.drawFrame(graphics, 4, 0, 13, menuRowY, 0, 0);
                            else
                                Player2.spriteSheet.frames.drawFrame(graphics, 8, 0, 13, menuRowY, 0, 0);
                        } else if (row < (simpleMode ? 1 : 4)) {
                            Player2.spriteSheet.frames.drawFrame(graphics, 12, 0, 13, menuRowY, 0, 0);
                        } else {
                            Player2.spriteSheet.frames.drawFrame(graphics, 14, 0, 13, menuRowY, 0, 0);
                        }
                        if (row < (simpleMode ? 1 : 4) && row == currentRow)
                            drawUnitMarker(126, menuRowY + 4, 33, 1, 0);
                        menuRowY += 8;
                        drawTextLine(graphics, texts[rowTextIds[row]], 15, menuRowY, 1, 17, row == currentRow ? 2 : 3);
                        if (row < (simpleMode ? 1 : 4)) {
                            // In the simple modes row 0 shows soundOn; otherwise row 0
                            // shows mixerStopped.
                            boolean enabled = row == 0 && (simpleMode ? soundOn : mixerStopped) || row == 1 && popupsOn
                                    || row == 2 && hintOn || row == 3 && soundOn;
                            drawTextLine(graphics, texts[291 + (enabled ? 0 : 1)], 127, menuRowY + 1, 1, 18, 0);
                        }
                    }
                }

                if (dirtyFlag)
                    dirtyFlag = false;
                // The last argument becomes true once the cursor is past the toggle rows.
                drawTitleScreen(texts[33], true, currentRow > (simpleMode ? 0 : 3) + 0);
                processInput();
                break;
            }

            case 121:
                drawBackgroundLayers(!matchPaused, matchPaused);
                dirtyFlag = false;
                if (!matchPaused)
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawBackground();
                drawTitleScreen(texts[124], true, false);
                drawScrollingText(texts[388]);
                processInput();
                break;

            case 123: {
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                int boxHeight = !dialogOpen && !competitionStarting ? 128 : 150;
                if (dirtyFlag) {
                    scrollY = 0;
                    scrollTimer = 0;
                    dirtyFlag = false;
                }
                drawBackgroundLayers(true, false);
                drawBackground();
                if (competitionType == 5) {
                    drawFramedBox(5, 20, 166, 160, 4, 2003762994, false, true);
                    drawOutlinedBox(5, 20, 166, 160, 4, 8962934);
                } else {
                    // The shift binds looser than the minus, so this is (205 - boxHeight) / 2,
                    // which centres the box vertically. A 128 px box starts at y 38; a 150 px box
                    // starts at y 27.
                    drawFramedBox(5, 205 - boxHeight >> 1, 166, boxHeight, 4, 2003762994, false, true);
                    drawOutlinedBox(5, 205 - boxHeight >> 1, 166, boxHeight, 4, 8962934);
                }
                int textOffset = 0;
                if (!dialogOpen && !competitionStarting) {
                    // This centres the wrapped text on about y 102, counted in whole line pairs.
                    int textY = 102 - countLines(texts[345 + stageShift]) / 2 * lineHeights[2];
                    drawWrappedText(texts[345 + stageShift], 88, textY, lineHeights[2], 2, 5, -1, false, true);
                } else if (competitionType == 5) {
                    String text = texts[345 + stageShift + getCompetitionTextIndex()];
                    int textY = 20 + 2 * lineHeights[2];
                    // long text starts scrolling after a short delay
                    int scroll;
                    // After 60 frames the text rises 1 px per frame. Once all 12 px lines are
                    // above y 20 it starts again at 140.
                    if (++scrollTimer > 60) {
                        scroll = scrollY;
                        scrollY = scroll - 1;
                    } else {
                        scroll = 0;
                    }
                    int lines = drawWrappedText(text, 15, textY + scroll, lineHeights[2], 1, 5, -1, false, true);
                    if (scrollY + lines * 12 < 20)
                        scrollY = 140;
                } else {
                    drawWrappedText(texts[345 + stageShift + getCompetitionTextIndex()], 23, (205 - boxHeight >> 1) - 10, lineHeights[2], 1, 5, -1, false, true);
                }
                drawTitleScreen(texts[342 + (!dialogOpen && !competitionStarting ? 0 : 1)], true, true);
                // Key bit 8448 sends 122 or 102 depending on the dialog state. Key bit 4096 sends
                // returnScreen as the command.
                if (isKeyPressed(8448)) {
                    onCommand(!dialogOpen && !competitionStarting ? 122 : 102);
                    break;
                }
                if (isKeyPressed(4096))
                    onCommand(returnScreen);
                break;
            }

            case 124:
                if (inSubMenu) {
                    drawReplayFrame();
                    drawBackgroundLayers(true, true);
                } else {
                    drawBackgroundLayers(!matchPaused, matchPaused);
                    updateHeader();
                    if (!matchPaused)
                        drawBackground();
                }
                drawTitleScreen(texts[235 + quitMode], false, true);
                rowTextIds = new int[] {
                    275, 276
                };
                drawMenuItems(graphics, 28, 65, 2, currentRow, rowTextIds, 0, false);
                processInput();
                break;

            case 125: {
                int textIndex = 0;
                // This remaps the item order onto text order: 0 to 0, 1 to 3, 2 to 1, 3 to 2, 4 to
                // 4, and 5..9 to 8..12. With the caption lookup below, items 0..4 show texts 47,
                // 50, 48, 49, 51 and items 5..9 show texts 482..486.
                switch (itemIndex) {
                    case 0:
                        textIndex = itemIndex;
                        break;
                    case 1:
                        textIndex = itemIndex + 2;
                        break;
                    case 2:
                    case 3:
                        textIndex = itemIndex - 1;
                        break;
                    case 4:
                        textIndex = itemIndex;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        textIndex = itemIndex + 3;
                        break;
                    default:
                        break;
                }
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    drawBackground();
                    drawFramedBox(8, 36, 156, 116, 4, Integer.MAX_VALUE, false, true);
                    drawOutlinedBox(8, 36, 156, 116, 4, 8962934);
                }
                scrollY = 35;
                // A locked value of 1 shows the lock text instead of the flag and title.
                int locked = trophyData[itemIndex * 3] == 1 ? 0 : 1;
                // 16-bit little-endian id
                int flagId = trophyData[itemIndex * 3 + 1] & 0xff | trophyData[itemIndex * 3 + 2] << 8 & 0xff00;
                if (dirtyFlag) {
                    if (locked == 1) {
                        graphics.setColor(16777215);
                        String lockedText = wrapText(texts[293], 144);
                        drawTextLines(lockedText, 88, 46, 10, 1, 2, 4, -1);
                    } else {
                        loadDatabaseTeam(0, flagId, 0);
                        String title = sideNames[0] + " " + texts[132];
                        drawLargeIcon(graphics, flagId, 81, 46);
                        drawTextLine(graphics, title, 88, 60, 1, 2, 4);
                    }
                }
                drawTrophy(trophySprites[itemIndex], locked);
                int captionOffset = 0;
                // Indices above 7 move into the second text block at 482; the rest start at 47.
                drawCaption(1, 154, texts[textIndex > 7 ? 482 + (textIndex - 8) : 47 + textIndex], 2, 0, 2, true);
                drawUnitMarker(88, 158, 62, 1, 0);
                if (dirtyFlag) {
                    dirtyFlag = false;
                    drawTitleScreen(texts[125], true, false);
                }
                // Key bits 64 and 4 step through the ten items and force a full redraw so the lock
                // text or flag is replaced.
                if (isKeyPressed(64) || isKeyPressed(4)) {
                    dirtyFlag = true;
                    itemIndex = adjustWrapped(64, 4, itemIndex, 10, true);
                }
                processInput();
                break;
            }

            case 129: {
                int firstItem = 0;
                // Only competitionKind 0, 1 and 9 set their own list. Any other value keeps whatever
                // rowTextIds the previous screen left.
                switch (competitionKind) {
                    case 0:
                        rowTextIds = new int[] {
                            47, 50, 48, 49
                        };
                        break;
                    case 1:
                        rowTextIds = new int[] {
                            51, 52
                        };
                        break;
                    case 9:
                        rowTextIds = new int[] {
                            53, 54
                        };
                        break;
                    default:
                        break;
                }
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                    drawTitleScreen(texts[28 + competitionKind], true, true);
                }
                drawTitleScreen(texts[28 + competitionKind], true, true);
                dirtyFlag = false;
                drawMenuItems(graphics, 24, 68, rowTextIds.length, currentRow, rowTextIds, 0, false);
                drawScrollingBar(texts[15], 0, 175, 176, 15, 2132310789);
                processInput();
                break;
            }

            case 131:
                if (dirtyFlag) {
                    drawBackgroundLayers(!matchPaused, matchPaused);
                    if (!matchPaused)
                        drawBackground();
                    drawTitleScreen(texts[32], true, true);
                }
                rowTextIds = new int[] {
                    127, 128, 129
                };
                drawMenuItems(graphics, 24, 68, 3, currentRow, rowTextIds, 0, false);
                dirtyFlag = false;
                processInput();
                // Here the row is stepped after processInput, unlike the other menus.
                currentRow = adjustWrapped(1, 16, currentRow, 3, true);
                break;

            case 132: {
                InputHandler.paint(graphics);
                int key = 0;
                // This turns key bits into codes for SubScreen, checked in this order; with no key
                // pressed it passes 0. A true result sends command 101.
                if (isKeyPressed(8448))
                    key = 25;
                else if (isKeyPressed(1))
                    key = 21;
                else if (isKeyPressed(16))
                    key = 32;
                else if (isKeyPressed(64))
                    key = 23;
                else if (isKeyPressed(4))
                    key = 24;
                else if (isKeyPressed(4096))
                    key = 26;
                if (InputHandler.handleKey(key))
                    onCommand(101);
                break;
            }

            case 134:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!matchPaused) {
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                        drawBackground();
                    }
                    drawFramedBox(4, 40, 164, 126, 4, 2003762994, false, true);
                    drawOutlinedBox(4, 40, 164, 126, 4, 8962934);
                    drawTextLine(graphics, texts[65 + currentRow], 88, 74, 1, 2, 5);
                    // There are seventeen stage types, so currentRow must stay below 17 here.
                    int[] stageTypes = {2, 2, 2, 0, 3, 0, 0, 0, 0, 2, 6, 2, 1, 2, 0, 0, 4};
                    drawTextLine(graphics, texts[58 + stageTypes[currentRow]], 88, 89, 2, 2, 5);
                    drawTextLine(graphics, getScenarioTitle(), 88, 103, 2, 2, 5);
                    char[] grades = {'S', 'A', 'B', 'C', 'D'};
                    Object gradeHolder = null;
                    // scenarioSetup holds twelve ints per stage: entry 8 is the target, entries 3 and
                    // 4 the pair shown below, and entry 5 the hour.
                    int target = scenarioSetup[12 * currentRow + 8];
                    drawTextLine(graphics, texts[149] + "" + ": " + target, 88, 137, 1, 2, 5);
                    int pathNode = scenarioStatus[currentRow];
                    // A path node of 5 suppresses the extra line.
                    if (pathNode != 5)
                        drawTextLine(graphics, texts[281], 88, 146, 1, 2, 5);
                    drawTitleScreen(texts[55], true, true);
                    dirtyFlag = false;
                }
                drawCaption(3, 27, texts[118] + " " + (currentRow + 1), 1, 0, 2, true);
                drawUnitMarker(88, 27 + lineHeights[2] / 2 - 2 + 2, 65, 1, 0);
                drawScrollingBar(texts[19] + " - " + texts[15], 0, 175, 176, 15, 2132310789);
                processInput();
                break;

            case 135: {
                drawBackgroundLayers(true, false);
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawBackground();
                // The translations net out as +5, then 0, then -5 for the header lines and the
                // weather frame. Line 1565 brings the offset back to 0 before the team lists are
                // drawn. Any added translate must keep this balance.
                graphics.translate(0, 5);
                drawFramedBox(4, 15, 164, 146, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(4, 15, 164, 146, 4, 8962934);
                graphics.setColor(8962934);
                graphics.drawLine(5, 52, 172, 52);
                graphics.drawLine(5, 53, 172, 53);
                graphics.drawLine(88, 52, 88, 165);
                graphics.drawLine(89, 52, 89, 165);
                drawFramedBox(4, 167, 164, 10, 4, 2003762994, false, true);
                drawOutlinedBox(4, 167, 164, 10, 4, 8962934);
                graphics.translate(0, -5);
                graphics.translate(0, -5);
                drawTextLine(graphics, sideNames[0] + " " + texts[472] + " " + sideNames[1], 88, 29, 1, 2, 5);
                drawTextLine(graphics, texts[65 + currentStage], 88, 41, 2, 2, 4);
                int entry = 12 * currentStage + 3;
                drawTextLine(graphics, texts[288] + " " + scenarioSetup[entry++] + "-" + scenarioSetup[entry++], 88, 52, 2, 2, 4);
                int hour = scenarioSetup[entry];
                // Hours below 10 get a leading zero: 7 shows as 07:00.
                String hourText = hour < 10 ? "0" + hour : hour + "";
                drawTextLine(graphics, texts[148] + " " + hourText + ":00", 8, 52, 2, 1, 4);
                drawTextLine(graphics, texts[152], 114, 52, 2, 1, 4);
                Player2 weatherActor = Player2.weatherIcons;
                weatherActor.frames.drawFrame(graphics, 8 + weatherType, 158, 50, 0);
                graphics.translate(0, 5);
                drawSmallIcon(graphics, matchTeams[0], 10, 61);
                drawTextLine(graphics, sideNames[0], 24, 61, 2, 1, 1);
                for (int p = 0; p < 11; p++) {
                    drawTextLine(graphics, playerRows[p * 20 + 15] + "", 10, 61 + (p + 1) * 9, 2, 1, 4);
                    boolean available = GameState.homeTeam.players[p].injury == 0;
                    drawTextLine(graphics, squadNames[0][p], 24, 61 + (p + 1) * 9, 2, 1, available ? 4 : 1);
                }

                drawSmallIcon(graphics, matchTeams[1], 95, 61);
                drawTextLine(graphics, sideNames[1], 109, 61, 2, 1, 1);
                for (int p = 0; p < 11; p++) {
                    // Away records start at byte 420, which is 21 records of 20 bytes, and the
                    // number again sits at offset 15.
                    drawTextLine(graphics, playerRows[420 + p * 20 + 15] + "", 95, 61 + (p + 1) * 9, 2, 1, 4);
                    boolean available = GameState.awayTeam.players[p].injury == 0;
                    drawTextLine(graphics, squadNames[1][p], 109, 61 + (p + 1) * 9, 2, 1, available ? 4 : 1);
                }

                drawTitleScreen(texts[56], true, true);
                dirtyFlag = false;
                String ticker = texts[82] + "^" + wrapText("  " + texts[84 + currentStage], 148) + "^^" + texts[83] + "^"
                        + wrapText("  " + texts[101 + currentStage], 148);
                clipLeft = 10;
                clipRight = 165;
                clipEnabled = true;
                // The returned text width decides when the ticker has left the clip window. It
                // moves 2 px per frame and starts again from the right edge at 165.
                tickerWidth = drawTextLine(graphics, ticker, tickerX, 179, 2, 17, 4);
                clipEnabled = false;
                tickerX -= 2;
                if (tickerX + tickerWidth < 10)
                    tickerX = clipRight;
                processInput();
                break;
            }

            case 136: {
                drawBackgroundLayers(true, false);
                if (!matchPaused) {
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                }
                char[] grades = {'S', 'A', 'B', 'C', 'D'};
                Object gradeHolder = null;
                drawFramedBox(7, 34, 162, 63, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(7, 34, 162, 63, 4, 8962934);
                String message = texts[scenarioResult > 0 ? 119 : 515];
                message.substring(1, message.length());
                drawWrappedText(texts[scenarioResult > 0 ? 119 : 515], 88, 60, 12, 2, 5, -1, false, true);
                drawFramedBox(7, 110, 162, 61, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(7, 110, 162, 61, 4, 8962934);
                graphics.drawImage(screenArt, 33, 138, 20);
                graphics.drawImage(screenArt, 91, 138, 20);
                Player2.menuPlayer.setAnimation(scenarioResult > 0 ? 274 : 275, false);
                Player2.menuPlayer.flagged = true;
                Player2.menuPlayer.animate();
                // In mode 0, frame index 1 flips the facing on every frame.
                if (Player2.menuPlayer.mode == 0 && Player2.menuPlayer.frameIndex == 1)
                    Player2.menuPlayer.flip = !Player2.menuPlayer.flip;
                if (scenarioResult > 0)
                    updateParticles();
                // Five copies are drawn from right to left, at x 132 down to 52.
                for (int slot = 4; slot >= 0; slot--)
                    Player2.menuPlayer.frames.drawFrameAt(graphics, 52 + slot * 20, 154, Player2.menuPlayer.flip, Player2.menuPlayer.menuFrame, Player2.menuPlayer.palette, 0);

                drawScrollingBar(texts[14], 0, 175, 176, 15, 2132310789);
                drawTitleScreen(texts[scenarioResult > 0 ? 119 : 278], false, true);
                processInput();
                break;
            }

            case 137:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                    drawTitleScreen(texts[38], true, true);
                }
                rowTextIds = new int[] {
                    28, 29, 31
                };
                drawMenuItems(graphics, 24, 68, rowTextIds.length, currentRow, rowTextIds, 0, false);
                dirtyFlag = false;
                drawScrollingBar(texts[15], 0, 175, 176, 15, 2132310789);
                processInput();
                break;

            case 138: {
                int firstItem = 0;
                rowTextIds = new int[] {
                    482, 483, 484, 485, 486
                };
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!matchPaused) {
                        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                        drawBackground();
                    }
                    drawMenuItems(graphics, 24, 68, rowTextIds.length, currentRow, rowTextIds, 0, false);
                }
                drawTitleScreen(texts[52], true, true);
                processInput();
                break;
            }

            case 139: {
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawBackground();
                rowTextIds = new int[] {
                    275, 276
                };
                drawMenuItems(graphics, 28, 65, 2, currentRow, rowTextIds, 0, false);
                drawTitleScreen(texts[477], false, true);
                bannerHeight = 10;
                drawFramedBox(7, 110 + bannerHeight, 162, 60 - bannerHeight, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(7, 110 + bannerHeight, 162, 60 - bannerHeight, 4, 8962934);
                drawTextLines(wrapText(texts[475], 142), 88, 122 + bannerHeight, 9, 1, 2, 4, -1);
                processInput();
                break;
            }

            case 140:
                processInput();
                break;

            case 141: {
                drawBackgroundLayers(true, false);
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawBackground();
                // The option list grows with the level: three options at level 0, four on most
                // levels, and five on every fifth level.
                if (currentRound == 0) {
                    rowTextIds = new int[] {
                        42, 43, 46
                    };
                } else if (currentRound % 5 != 0) {
                    rowTextIds = new int[] {
                        42, 43, 46, 44
                    };
                } else {
                    rowTextIds = new int[] {
                        42, 43, 46, 44, 45
                    };
                }
                drawMenuItems(graphics, 24, 31, rowTextIds.length, currentRow, rowTextIds, 0, false);
                drawFramedBox(3, 138, 165, 28, 4, 2003762994, false, true);
                drawOutlinedBox(3, 138, 165, 28, 4, 8962934);
                drawTextLines(texts[542 + currentRow], 88, 148, 9, 1, 2, 5, -1);
                drawTitleScreen(texts[39], true, true);
                drawScrollingBar(texts[324], 0, 175, 176, 15, 2132310789);
                processInput();
                break;
            }

            case 142: {
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    drawBackground();
                    drawFramedBox(3, 30, 165, 155, 4, 2003762994, false, true);
                    drawOutlinedBox(3, 30, 165, 155, 4, 8962934);
                    // Pages hold five entries, and the list stops at entry 129. Only levels below
                    // currentRound show their two levelScores bytes, and the current level is
                    // drawn in colour 0.
                    for (int line = 0; line < 5 && currentRow * 5 + line < 129; line++) {
                        if (currentRow * 5 + line < currentRound) {
                            drawTextLine(graphics, "" + levelScores[currentRow * 2 * 5 + 2 * line], 99, 59 + 26 * line, 1, 4, 4);
                            drawTextLine(graphics, "" + levelScores[currentRow * 2 * 5 + 2 * line + 1], 108, 59 + 26 * line, 1, 1, 4);
                        }
                        drawTextLine(graphics, texts[548] + " " + (currentRow * 5 + line + 1), 8, 59 + 26 * line, 1, 1,
                                currentRow * 5 + line == currentRound ? 0 : 4);
                        drawTextLine(graphics, texts[503], 96, 59 + 26 * line, 1, 1, currentRow * 5 + line == currentRound ? 0 : 4);
                        drawIconWithFrame(graphics, entryTeams[currentRow * 5 + line], 126, 59 + 26 * line - 3);
                        drawTextLine(graphics, teamShortNames[entryTeams[currentRow * 5 + line]], 146, 59 + 26 * line, 1, 1, 4);
                    }
                }
                Player2.spriteSheet.frames.drawFrame(graphics, 3, 0, 3, 24, 0, 0);
                drawUnitMarkerDefault(88, 28, 72, 2);
                drawTextLine(graphics, texts[547], 88, 28, 1, 2, 0);
                if (dirtyFlag) {
                    dirtyFlag = false;
                    drawTitleScreen(texts[43], true, false);
                }
                processInput();
                break;
            }

            case 143:
                footerTextId = -1;
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                if (!matchPaused)
                    graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawBackground();
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawFramedBox(3, 74, 165, 93, 4, 2003762994, false, true);
                drawOutlinedBox(3, 74, 165, 93, 4, 8962934);
                if (!quickMatch)
                    footerTextId = 338;
                if (inspectMode) {
                    Player2.spriteSheet.frames.drawFrame(graphics, 3, 0, 3, 56, 0, 0);
                    drawTextLine(graphics, sideNames[ratingsSide], 88, 60, 1, 2, 0);
                    drawTeamBadge(ratingsSide, 10, 59);
                    graphics.setColor(0);
                    graphics.setClip(9, 58, 15, 12);
                    graphics.drawRect(9, 58, 14, 11);
                    drawUnitMarker(103, 60, 62, 4, 0);
                    int lineCount = 14 - subsLeft[ratingsSide];
                    scrollTimer++;
                    if (scrollTimer < 60) {
                        scrollY = 88;
                    } else {
                        scrollY--;
                        if (scrollY + lineCount * 13 < 76)
                            scrollY = 167 - lineHeights[2] - 2;
                    }
                    byte[] order = new byte[21];
                    for (int n = 0; n < 21; n++)
                        order[n] = (byte) n;
                    for (int n = 0; n < 3; n++) {
                        if (subPairs[ratingsSide * 6 + n] != -1) {
                            byte swap = order[subPairs[ratingsSide * 6 + n]];
                            order[subPairs[ratingsSide * 6 + n]] = order[subPairs[ratingsSide * 6 + n + 3]];
                            order[subPairs[ratingsSide * 6 + n + 3]] = swap;
                        }
                    }
                    int best = 0;
                    int bestValue = 0;
                    int unusedLine = 0;
                    int leadingSide;
                    if (GameState.homeTeam.shownScore >= GameState.awayTeam.shownScore)
                        leadingSide = 0;
                    else
                        leadingSide = 1;
                    // Unlike screen 106, the line count comes from playersUsed, and names are read
                    // through lineupOrder instead of subPairs.
                    for (int n = 0; n < playersUsed[ratingsSide]; n++) {
                        if ((n < 11 ? GameState.teams[leadingSide].players[n].rating : subRating) >= bestValue) {
                            bestValue = n < 11 ? GameState.teams[leadingSide].players[n].rating : subRating;
                            best = n;
                        }
                    }
                    for (int n = 0; n < playersUsed[ratingsSide]; n++) {
                        if (scrollY + n * 13 >= 84 && scrollY + n * 13 <= 167 - lineHeights[2] - 2) {
                            if (n == best && leadingSide == ratingsSide)
                                Player2.spriteSheet.frames.drawFrame(graphics, 37, 0, 16, scrollY + n * 13 + 2, 0, 0);
                            drawTextLine(graphics, "" + (n + 1), 28, scrollY + n * 13 + 3, 2, 1, 5);
                            drawTextLine(graphics, n < 11 ? texts[262 + GameState.teams[ratingsSide].players[n].role] : texts[508], 48, scrollY + n * 13 + 3, 2, 1, 5);
                            drawTextLine(graphics, squadNames[ratingsSide][lineupOrder[ratingsSide][n]], 98, scrollY + n * 13 + 3, 2, 2, 5);
                            drawTextLine(graphics, "" + (n < 11 ? GameState.teams[ratingsSide].players[n].rating : subRating) + texts[509],
                                    148, scrollY + n * 13 + 3, 2, 4, 5);
                        }
                    }
                } else {
                    // This screen always shows savedTeam as the home flag. The away flag always
                    // goes through entryTeams, whatever competitionType is.
                    int homeFlag = savedTeam;
                    Player2.spriteSheet.frames.drawFrame(graphics, 6, 0, 0, 51, 0, 0);
                    drawLargeIcon(graphics, homeFlag, 45, 54);
                    drawTextLine(graphics, teamShortNames[homeFlag], 21, 54 + baseHeights[1], 1, 2, 0);
                    short awayFlag = entryTeams[matchTeams[GameState.awaySide]];
                    drawLargeIcon(graphics, awayFlag, 116, 54);
                    drawTextLine(graphics, teamShortNames[awayFlag], 153, 54 + baseHeights[1], 1, 2, 0);
                    drawTextLine(graphics, "" + (flipSides ? GameState.homeTeam.shownScore : GameState.awayTeam.shownScore) + texts[505]
                            + (flipSides ? GameState.awayTeam.shownScore : GameState.homeTeam.shownScore), 87, 64 + baseHeights[0], 0, 10, 0);
                    int lineCount;
                    if (matchPeriod == 100)
                        lineCount = 10;
                    else if (GameState.homeTeam.shownScore + GameState.awayTeam.shownScore > 100)
                        lineCount = 110;
                    else
                        lineCount = 10 + goalCount;
                    if (quickMatch)
                        lineCount -= 10;
                    int goalLines = goalCount;
                    scrollTimer++;
                    if (scrollTimer < 60) {
                        scrollY = 86;
                    } else {
                        scrollY--;
                        if (scrollY + lineCount * 13 < 76)
                            scrollY = 167 - lineHeights[2] - 2;
                    }
                    for (int line = 0; line < lineCount; line++) {
                        int statIndex = line - goalLines;
                        if (scrollY + line * 13 >= 84 && scrollY + line * 13 <= 167 - lineHeights[2] - 2) {
                            String text = texts[306 + statIndex];
                            graphics.setColor(Integer.MAX_VALUE);
                            graphics.fillRect(7, scrollY + line * 13 - 1, 161, 9);
                            if (line < goalLines) {
                                text = "";
                                if (goalEvents[line * 6 + 2] == 0) {
                                    for (int p = 0; p < 21; p++) {
                                        if (goalEvents[line * 6 + 1] == playerRows[0 + p * 20 + 15]) {
                                            text = text + squadNames[0][p] + " ";
                                            break;
                                        }
                                    }
                                } else {
                                    text = text + squadNames[1][goalEvents[line * 6 + 1]] + " ";
                                }
                                if (goalEvents[line * 6 + 3] != -2) {
                                    if (goalEvents[line * 6 + 3] == -1)
                                        text = text + " 120'";
                                    else
                                        text = text + " " + goalEvents[line * 6 + 3] + "'";
                                }
                                if (goalEvents[line * 6 + 3] == -1)
                                    text = text + " " + texts[255];
                                if (goalEvents[line * 6] != goalEvents[line * 6 + 2])
                                    text = text + " " + texts[471] + " ";
                            }
                            if (line > goalLines - 1) {
                                int homeValue = matchStats[GameState.homeSide][statIndex];
                                int awayValue = matchStats[GameState.awaySide][statIndex];
                                if (statIndex == 8 || statIndex == 9) {
                                    // This uses the same percentage rule as the full stats screen:
                                    // stat / (stat two places later) * 100, and 0 when the
                                    // denominator is 0.
                                    homeValue = matchStats[GameState.homeSide][statIndex + 2] == 0 ? 0 : 100 * matchStats[GameState.homeSide][statIndex] / matchStats[GameState.homeSide][statIndex + 2];
                                    awayValue = matchStats[GameState.awaySide][statIndex + 2] == 0 ? 0 : 100 * matchStats[GameState.awaySide][statIndex] / matchStats[GameState.awaySide][statIndex + 2];
                                }
                                drawTextLine(graphics, "" + homeValue + (statIndex > 7 ? "%" : " "), 18, scrollY + line * 13, 2, 1, homeValue > awayValue ? 1 : 4);
                                drawTextLine(graphics, "" + awayValue + (statIndex > 7 ? "%" : " "), 158, scrollY + line * 13, 2, 4, homeValue < awayValue ? 1 : 4);
                            }
                            drawTextLine(graphics, text, 88, scrollY + line * 13, 2, 2, 4);
                        }
                    }
                }
                drawScrollingBar(texts[footerTextId != -1 ? footerTextId : 14], 0, 175, 176, 15, 2132310789);
                drawTitleScreen(texts[8], true, false);
                processInput();
                break;

            case 150: {
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                drawBackground();
                drawTitleScreen(texts[477], true, false);
                drawOutlinedBox(7, 54, 162, 60, 4, 8962934);
                drawFramedBox(7, 54, 162, 60, 4, Integer.MAX_VALUE, false, true);
                int textOffset = 0;
                int lineOffset = 0;
                drawTextLines(wrapText(texts[476], 142), 88, 72, 9, 1, 2, 4, -1);
                processInput();
                break;
            }

            case 400:
                drawRegistration();
                break;

            case 401:
                buildRequestUrl();
                break;

            default:
                break;
        }
        // This advances once per drawn frame. Blink timers use it, and the held frames at the top
        // never reach this line.
        menuTick++;
    }

    /**
     * Handles key input for the screen in screenId. A branch that switches screens with onCommand
     * returns at once, so no later check in the same case acts on the same key press.
     */
    private static void processInput() {
        switch (screenId) {
            case 15:
                if (isKeyPressed(8448)) {
                    soundOn = currentRow == 0;
                    onCommand(101);
                    return;
                }
                break;
            case 51:
                {
                    int menuSelectable = 10;
                    if (competitionType == 0 && matchTeams[0] == 198) {
                        // Rows past the first 11 that can scroll into view. The count of valid
                        // slots is capped at 21, so this is at most 10. For example, 16 valid
                        // slots give 5.
                        menuSelectable = (countValidSlots() > 21 ? 21 : countValidSlots()) - 11;
                    }
                    if (isKeyPressed(4096)) {
                        onCommand(matchPaused ? 3 : 105);
                        cursorHidden = false;
                        markedIndex = -1;
                        lineupTop = 0;
                        // A level result is saved only for levels 1..9 and only when lastMoveSide
                        // is not -1.
                        if (GameState.levelNumber <= 9 && GameState.levelNumber != 0 && lastMoveSide != -1) {
                            GameState.saveLevel(GameState.levelNumber, GameState.levelScore, GameState.levelTime, GameState.levelBonus);
                        }
                    }
                    if (optionsOpen) {
                        if (isKeyPressed(2048)) {
                            refreshMenu();
                            optionsOpen = false;
                            dirtyFlag = true;
                        } else if (isKeyPressed(1)) {
                            optionIndex = wrapIndex(--optionIndex, 6);
                        } else if (isKeyPressed(16)) {
                            optionIndex = wrapIndex(++optionIndex, 6);
                        }
                    } else if (!optionsOpen && matchPaused && currentRow <= 10 && isKeyPressed(2048)) {
                        openMenu();
                        optionsOpen = true;
                        optionIndex = 0;
                        dirtyFlag = true;
                    } else if (anyKeyPressed() && !isKeyPressed(64) && !isKeyPressed(4) && !isKeyPressed(256) && cursorHidden && !matchPaused) {
                        cursorHidden = false;
                        currentRow = 0;
                        dirtyFlag = true;
                    } else if (isKeyPressed(16) || isHeld(65552) && screenFrames % 5 == 0) {
                        // down, repeating while held
                        screenFrames = 0;
                        if (scenarioMode) {
                            currentRow = wrapIndex(++currentRow, 11);
                        } else {
                            // lineupTop is the first of 11 visible rows out of menuSelectable
                            // + 11. Moving down off the last visible row scrolls the window one
                            // row, and past the end the window returns to the top.
                            if (currentRow == lineupTop + 10) {
                                if (lineupTop == menuSelectable) {
                                    lineupTop = 0;
                                } else {
                                    lineupTop++;
                                }
                            }
                            currentRow = wrapIndex(++currentRow, menuSelectable + 11);
                        }
                        dirtyFlag = true;
                    } else if (isKeyPressed(1) || isHeld(16385) && screenFrames % 5 == 0) {
                        // up, repeating while held
                        screenFrames = 0;
                        if (scenarioMode) {
                            currentRow = wrapIndex(--currentRow, 11);
                        } else {
                            // Moving up off the first visible row scrolls the window back one row.
                            // From the top, the window jumps to the last position, menuSelectable.
                            if (currentRow == lineupTop) {
                                if (lineupTop == 0) {
                                    lineupTop = menuSelectable;
                                } else {
                                    lineupTop--;
                                }
                            }
                            currentRow = wrapIndex(--currentRow, menuSelectable + 11);
                        }
                        dirtyFlag = true;
                    } else if (isKeyPressed(64)) {
                        columnCursor = wrapIndex(--columnCursor, 4);
                        dirtyFlag = true;
                    } else if (isKeyPressed(4)) {
                        columnCursor = wrapIndex(++columnCursor, 4);
                        dirtyFlag = true;
                    }
                    if (isKeyPressed(8192) && !matchPaused || isKeyPressed(256)) {
                        // Without 256 (that is, 8192 pressed), or in cursorHidden mode outside
                        // matchPaused, the match starts. A plain 256 otherwise marks or swaps
                        // rows.
                        if (!isKeyPressed(256) || cursorHidden && !matchPaused) {
                            gameMode = 0;
                            markedIndex = -1;
                            lineupTop = 0;
                            // For gameType 3 from level 3 on, columns 5 and 6 of every entry are
                            // cleared, four entries per group over competitionSize entries.
                            if (gameType == 3 && currentRound >= 3 && !secondLeg) {
                                for (int i = 0; i < competitionSize / 4; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        tableRows[i * 4 + j][5] = 0;
                                        tableRows[i * 4 + j][6] = 0;
                                    }
                                }
                            }
                            // With no squad member chosen, only startPending is raised.
                            // leftKeyLit is switched on just the first time, guarded by
                            // keyFlash.
                            boolean noneSelected = true;
                            for (int k = 0; k < 11; k++) {
                                if (GameState.homeTeam.squad[k]) {
                                    noneSelected = false;
                                    break;
                                }
                            }
                            if (noneSelected) {
                                if (!keyFlash) {
                                    leftKeyLit = true;
                                    keyFlash = true;
                                }
                                startPending = true;
                            } else {
                                onCommand(150);
                            }
                        } else {
                            // mark a row, or swap it with the marked one
                            if (markedIndex == -1) {
                                markedIndex = currentRow;
                            } else if (markedIndex != currentRow) {
                                swapLineupPlayers(0, markedIndex, currentRow);
                                markedIndex = -1;
                            } else if (markedIndex == currentRow) {
                                markedIndex = -1;
                                dirtyFlag = true;
                            }
                            dirtyFlag = true;
                        }
                    }
                    if (isKeyPressed(512) && markedIndex != -1) {
                        markedIndex = -1;
                        dirtyFlag = true;
                        return;
                    }
                    break;
                }
            case 101:
                returnScreen = 101;
                if (isKeyPressed(16)) {
                    dirtyFlag = true;
                    // This is a six-row window over visibleRowCount entries. menuScroll is the top
                    // row and never goes past visibleRowCount - 6. visibleCursor stops at both ends
                    // instead of wrapping.
                    if (visibleCursor == menuScroll + 6 - 1 && menuScroll != visibleRowCount - 6) {
                        menuScroll++;
                    }
                    if (visibleCursor < visibleRowCount - 1) {
                        visibleCursor = wrapIndex(++visibleCursor, visibleRowCount);
                    }
                    if (currentRow < 9) {
                        currentRow++;
                    }
                    // Hidden rows are skipped: row 1 without leagueEnabled, row 5 without a save, row 6
                    // without a retry. Going down checks 5 before 6, so if both are hidden the
                    // cursor moves from 4 straight to 7.
                    if (!leagueEnabled && currentRow == 1) {
                        currentRow++;
                    }
                    if (!InputHandler.isFirstExtraEnabled() && currentRow == 5) {
                        currentRow++;
                    }
                    if (!InputHandler.isSecondExtraEnabled() && currentRow == 6) {
                        currentRow++;
                        return;
                    }
                    break;
                }
                if (isKeyPressed(1)) {
                    dirtyFlag = true;
                    if (visibleCursor == menuScroll && menuScroll != 0) {
                        menuScroll--;
                    }
                    if (visibleCursor > 0) {
                        visibleCursor = wrapIndex(--visibleCursor, visibleRowCount);
                    }
                    if (currentRow > 0) {
                        currentRow--;
                    }
                    if (!leagueEnabled && currentRow == 1) {
                        currentRow--;
                    }
                    // Going up checks 6 before 5, the reverse of the down path, so the skip also
                    // works when both rows are hidden.
                    if (!InputHandler.isSecondExtraEnabled() && currentRow == 6) {
                        currentRow--;
                    }
                    if (!InputHandler.isFirstExtraEnabled() && currentRow == 5) {
                        currentRow--;
                        return;
                    }
                    break;
                }
                if (isKeyPressed(8448)) {
                    mainMenuRow = currentRow;
                    cameraLock = false;
                    flipSides = true;
                    scenarioMode = false;
                    if (currentRow == 0) {
                        onCommand(103);
                        competitionType = 0;
                        return;
                    }
                    if (currentRow == 1) {
                        competitionType = 5;
                        gameType = 8;
                        competitionSize = 129;
                        onCommand(140);
                        return;
                    }
                    if (currentRow == 2) {
                        extraTimeOn = false;
                        penaltiesOn = false;
                        competitionType = 0;
                        onCommand(134);
                        return;
                    }
                    if (currentRow == 3) {
                        onCommand(137);
                        return;
                    }
                    if (currentRow == 4) {
                        onCommand(131);
                        return;
                    }
                    if (currentRow == 7) {
                        onCommand(120);
                        return;
                    }
                    if (currentRow == 5) {
                        // Sound is stopped, and the VM is given a collection pass and 30 ms before
                        // InputHandler takes over. Any exception here is ignored so the screen
                        // change still happens.
                        try {
                            stopSound();
                            System.gc();
                            Thread.sleep(30L);
                        } catch (Exception ex) {
                        }
                        onCommand(132);
                        InputHandler.showPage(texts[360], 0);
                        return;
                    }
                    if (currentRow == 6) {
                        try {
                            stopSound();
                            System.gc();
                            Thread.sleep(30L);
                        } catch (Exception ex) {
                        }
                        onCommand(132);
                        InputHandler.loadSound(texts[360], 0);
                        return;
                    }
                    if (currentRow == 8) {
                        onCommand(119);
                        scrollSpeed = 4;
                        return;
                    }
                    if (currentRow == 9) {
                        quitMode = 1;
                        onCommand(124);
                        return;
                    }
                }
                break;
            case 102:
                // Confirm keys depend on where this screen was entered from. 256 always confirms.
                // Coming from screen 120, 4096 confirms and 8192 is ignored. From anywhere else,
                // 8192 confirms and 4096 goes back.
                if (!isKeyPressed(256) && (returnScreen == 120 || !isKeyPressed(8192)) && (returnScreen != 120 || !isKeyPressed(4096))) {
                    if (isKeyPressed(4096)) {
                        if (returnScreen == 120) {
                            onCommand(returnScreen);
                            return;
                        }
                        onCommand(competitionType == 0 ? 104 : returnScreen);
                        return;
                    }
                    break;
                }
                if (screenId == 102 && competitionType != 5) {
                    persistGame(true);
                    // A setting at its top value (2, 2, 6 or 3 below) is replaced by a random draw
                    // before the match, so no later code sees those values.
                    if (extraTimeOption == 2) {
                        extraTimeOption = randomRange(0, 1);
                    }
                    if (lightMode == 2) {
                        lightMode = randomRange(0, 1);
                    }
                    if (venueIndex == 6) {
                        venueIndex = randomRange(0, 5);
                    }
                    if (weatherType == 3) {
                        if (matchCount < 3) {
                            weatherType = 0;
                        } else {
                            int weatherRoll;
                            // The draw from 0..9 maps as follows: a roll of 1 gives weatherType 1,
                            // any other roll divisible by 5 gives 2, and everything else gives 0.
                            // Whenever matchCount is below 3, weatherType is forced to 0.
                            weatherType = (weatherRoll = randomRange(0, 9)) == 1 ? 1 : weatherRoll % 5 == 0 ? 2 : 0;
                            if (weatherType != 0 && lightMode == 2) {
                                lightMode = 1;
                            }
                        }
                        // pitchPattern follows weatherType: 0 gives 0, 1 gives 4, and 2 gives 5. A 5
                        // is then resolved at random just below.
                        if (weatherType == 0) {
                            pitchPattern = 0;
                        } else if (weatherType == 1) {
                            pitchPattern = 4;
                        } else {
                            pitchPattern = 5;
                        }
                    }
                    if (lightMode == 2) {
                        lightMode = randomRange(0, 1);
                    }
                    if (pitchPattern == 5) {
                        pitchPattern = randomRange(0, 1) == 0 ? 0 : randomRange(0, 4);
                    }
                    // kitCombo packs two kit choices in 0..3: kitCombo / 2 is unit 0's and
                    // kitCombo % 2 is unit 1's. For example, 3 gives 1 and 1.
                    loadDatabaseTeam(0, matchTeams[0], kitCombo / 2);
                    loadDatabaseTeam(1, matchTeams[1], kitCombo % 2);
                    if (groundType == 4) {
                        groundType = randomRange(0, 3);
                    }
                }
                if (returnScreen == 120) {
                    keyFlashTimer = 6;
                    onCommand(returnScreen);
                    persistGame(true);
                    return;
                }
                if (competitionType == 0) {
                    attitudePreset = 2;
                    attackShare = 5;
                    defenceShare = 5;
                    onCommand(105);
                } else if (gameType != 3 && gameType != 5 || !exploreMode) {
                    onCommand(103);
                } else {
                    for (int i = 0; i < competitionSize; i++) {
                        entryTeams[i] = -1;
                    }
                    if (gameType == 5) {
                        userEntry = randomRange(0, competitionSize - 1);
                        entryTeams[userEntry] = 198;
                    } else {
                        userEntry = randomRange(0, competitionSize - 1);
                        entryTeams[userEntry] = 198;
                    }
                    matchTeams[0] = userEntry;
                    resetPlayers();
                    if (gameType == 5) {
                        // gameType 5 uses one block of eight columns chosen by leagueZone. For
                        // example, zoom 2 gives 48..55. gameType 3 spans 32..79, which is six
                        // blocks.
                        rangeStart = cursorCol = 32 + leagueZone * 8;
                        rangeEnd = cursorCol + 7;
                    } else if (gameType == 3) {
                        cursorCol = 32;
                        rangeStart = 32;
                        rangeEnd = 79;
                    }
                    layoutSlots(true, competitionSize);
                    loadDatabaseTeam(0, 198, 0);
                    if (gameType == 3) {
                        onCommand(111);
                    } else {
                        onCommand(122);
                    }
                }
                if (groundType == 4) {
                    groundType = randomRange(0, 3);
                }
                // the limit table holds minutes
                matchMillis = matchLengths[matchLengthIndex] * 60 * 1000;
                if (competitionType == 0) {
                    // This runs after extraTimeOption may have been drawn at random above, so
                    // extraTimeOn and penaltiesOn follow the drawn value.
                    penaltiesOn = extraTimeOn = extraTimeOption == 0;
                    return;
                }
                break;
            case 103:
                {
                    if (competitionType == 1 || competitionType == 2 || competitionType == 4) {
                        if (isKeyPressed(2048) && gameType != 0 && gameType != 6) {
                            dirtyFlag = true;
                            detailOpen = !detailOpen;
                            tickerX = 176;
                            if (detailOpen) {
                                highlightOn = false;
                                heldEntry = -1;
                                if (competitionType == 4) {
                                    currentRow = 7;
                                } else {
                                    currentRow = 0;
                                }
                                windowTop = 0;
                                scrollOffset = 0;
                            }
                        }
                        // 8192 always proceeds. 256 proceeds only for gameTypes 0 and 6, and for
                        // gameType 2 with the bonus. Those three lay out fixed sizes of 32, 56 and
                        // 16 slots.
                        if (isKeyPressed(8192) || isKeyPressed(256) && (gameType == 2 && hasBonus || gameType == 0 || gameType == 6)) {
                            dirtyFlag = true;
                            if (gameType == 0) {
                                layoutSlots(false, 32);
                                resetPlayers();
                                onCommand(gameType > 3 ? 122 : 111);
                                return;
                            }
                            if (gameType == 6) {
                                layoutSlots(false, 56);
                                resetPlayers();
                                onCommand(gameType > 3 && gameType < 6 ? 122 : 111);
                                return;
                            }
                            if (gameType == 2 && hasBonus) {
                                layoutSlots(false, 16);
                                resetPlayers();
                                onCommand(gameType > 3 ? 122 : 111);
                                return;
                            }
                            // When placedTeams equals competitionSize the round starts. Otherwise, the
                            // first press with nothing counted yet puts the held entry (heldEntry)
                            // into a random slot and counts it, and then the layout is rebuilt.
                            if (placedTeams == competitionSize) {
                                matchTeams[0] = userEntry;
                                resetPlayers();
                                switch (gameType) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                        onCommand(111);
                                        break;
                                    case 4:
                                    case 5:
                                        onCommand(122);
                                        break;
                                    case 6:
                                    case 7:
                                        onCommand(111);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                if (placedTeams == 0 && detailOpen && !highlightOn) {
                                    if (gameType == 5) {
                                        userEntry = randomRange(0, competitionSize - 1);
                                        entryTeams[userEntry] = (short) heldEntry;
                                    } else {
                                        userEntry = randomRange(0, competitionSize - 1);
                                        entryTeams[userEntry] = (short) heldEntry;
                                    }
                                    placedTeams++;
                                }
                                layoutSlots(true, competitionSize);
                                heldEntry = -1;
                                if (!detailOpen) {
                                    detailOpen = true;
                                }
                            }
                        }
                    }
                    // Navigation runs unless 256 was pressed, or 8192 in screen mode 0, 5 or match
                    // types 2 and 6. Those cases fall through to the confirm handling further
                    // down.
                    if (!isKeyPressed(256) && (!isKeyPressed(8192) || competitionType != 0) && (!isKeyPressed(8192) || competitionType != 5 && gameMode != 2 && gameMode != 6)) {
                        if (isKeyPressed(4096)) {
                            dirtyFlag = true;
                            // Back undoes one pick: pickedCells stores a row and a column per pick
                            // step, which are restored here.
                            if (pickStep > 0) {
                                pickStep--;
                                gridRow = pickedCells[pickStep * 2];
                                cursorCol = pickedCells[pickStep * 2 + 1];
                                loadDatabaseTeam(pickStep, teamGrid[gridRow][cursorCol], 0);
                                return;
                            }
                            if (quickMatch) {
                                onCommand(137);
                                return;
                            }
                            if (gameMode != 6 && gameMode != 2) {
                                if (competitionType == 5 && currentRound != 0) {
                                    // All 129 squares are scanned and the last one holding
                                    // userEntry wins.
                                    for (int i = 0; i < 129; i++) {
                                        if (entryTeams[i] == userEntry) {
                                            matchTeams[0] = i;
                                        }
                                    }
                                    onCommand(141);
                                    return;
                                }
                                if (competitionType == 5) {
                                    onCommand(101);
                                    return;
                                }
                                onCommand(competitionType == 0 ? 101 : 102);
                                return;
                            }
                            onCommand(131);
                            return;
                        }
                        // 85 is 1 + 4 + 16 + 64, the four direction masks tested below.
                        if (isKeyPressed(85)) {
                            if (competitionType == 0 || gameType == 0) {
                                barTextX = clipRight;
                                cursorMoved = true;
                            }
                            if (detailOpen) {
                                if (gameType > 3 && gameType < 6) {
                                    if (gameType == 5) {
                                        if (isKeyPressed(68)) {
                                            currentRow = 0;
                                        }
                                        // windowTop is the top of a four-row visible window. It
                                        // moves only when the cursor is at the window's edge,
                                        // checked against scrollOffset before scrollOffset itself
                                        // is moved below.
                                        if (isKeyPressed(1) && windowTop == scrollOffset) {
                                            windowTop--;
                                            if (windowTop < 0) {
                                                windowTop = zoneTeamCounts[leagueZone] - 1;
                                            }
                                        } else if (isKeyPressed(16) && (windowTop == scrollOffset - 3 || windowTop == zoneTeamCounts[leagueZone] + scrollOffset - 3)) {
                                            windowTop++;
                                            if (windowTop > zoneTeamCounts[leagueZone] - 1) {
                                                windowTop = 0;
                                            }
                                        }
                                        scrollOffset = adjustWrapped(1, 16, scrollOffset, zoneTeamCounts[leagueZone], true);
                                        return;
                                    }
                                    currentRow = adjustWrapped(64, 4, currentRow, 2, true);
                                    if (isKeyPressed(68)) {
                                        // gameType 4 shows two columns of competitionSize >> 1 entries.
                                        // windowTop is an absolute index, column * half + window
                                        // top. For example, with competitionSize 32, column 1 starts at
                                        // 16.
                                        windowTop = currentRow * (competitionSize >> 1) + windowTop % (competitionSize >> 1);
                                    }
                                    if (isKeyPressed(1) && windowTop == scrollOffset + currentRow * (competitionSize >> 1)) {
                                        windowTop--;
                                        if (windowTop < currentRow * (competitionSize >> 1)) {
                                            windowTop = (currentRow + 1) * (competitionSize >> 1) - 1;
                                        }
                                    } else if (isKeyPressed(16)
                                            && (windowTop == scrollOffset + currentRow * (competitionSize >> 1) - 3 || windowTop == scrollOffset + currentRow * (competitionSize >> 1) + 13)) {
                                        windowTop++;
                                        if (windowTop > (currentRow + 1) * (competitionSize >> 1) - 1) {
                                            windowTop = currentRow * (competitionSize >> 1);
                                        }
                                    }
                                    scrollOffset = adjustWrapped(1, 16, scrollOffset, competitionSize >> 1, true);
                                    return;
                                }
                                // Other types use columns of 4, or of 8 for gameType 6 and up,
                                // where the last column has 2 rows and the others have 7 below the
                                // top.
                                currentRow = adjustWrapped(64, 4, currentRow, gameType >= 6 ? 8 : competitionSize >> 2, false);
                                if (currentRow == 7 && gameType >= 6) {
                                    scrollOffset = adjustWrapped(1, 16, scrollOffset, 2, true);
                                } else if (currentRow == 0) {
                                    scrollOffset = adjustWrapped(1, 16, scrollOffset, gameType >= 6 ? 8 : 4, true);
                                } else {
                                    scrollOffset = adjustWrapped(1, 16, scrollOffset, gameType >= 6 ? 7 : 4, true);
                                }
                                // Window top is column * size + (scrollOffset - 3 when
                                // scrollOffset is above 3). For example, column 2 with size 4 and
                                // scrollOffset 5 gives 10.
                                windowTop = currentRow * (gameType >= 6 ? 8 : 4) + (scrollOffset > 3 ? scrollOffset - 3 : 0);
                                return;
                            }
                            if (pickStep < 2) {
                                dirtyFlag = true;
                                if (isKeyPressed(4)) {
                                    int startRow = gridRow;
                                    cursorCol++;
                                    if (cursorCol > rangeEnd) {
                                        cursorCol = rangeStart;
                                    }
                                    // Blocks are eight columns wide and aligned to multiples of 8,
                                    // for example 32..39 and 40..47. A column that lands on a
                                    // multiple of 8 has stepped into the next block, so the cursor
                                    // jumps to that block's start.
                                    if (teamGrid[gridRow][cursorCol] == -1 || cursorCol % 8 == 0) {
                                        blockColumn += 8;
                                        if (blockColumn > rangeEnd) {
                                            blockColumn = rangeStart;
                                        }
                                        cursorCol = blockColumn;
                                    }
                                    // Empty cells are -1. The cursor climbs rows until it finds a
                                    // filled cell. If row 0 of a block is also empty, it moves on
                                    // to the next block and starts again from the original row.
                                    while (teamGrid[gridRow][cursorCol] == -1) {
                                        if (gridRow == 0) {
                                            blockColumn += 8;
                                            if (blockColumn > rangeEnd) {
                                                blockColumn = rangeStart;
                                            }
                                            gridRow = startRow;
                                        } else {
                                            gridRow--;
                                        }
                                        cursorCol = blockColumn;
                                    }
                                } else if (isKeyPressed(64)) {
                                    int startRow = gridRow;
                                    cursorCol--;
                                    if (cursorCol < rangeStart) {
                                        cursorCol = rangeEnd;
                                    }
                                    if (teamGrid[gridRow][cursorCol] == -1 || (cursorCol + 1) % 8 == 0) {
                                        blockColumn -= 8;
                                        if (blockColumn < rangeStart) {
                                            blockColumn = rangeEnd - 7;
                                        }
                                        cursorCol = blockColumn;
                                        while (teamGrid[gridRow][cursorCol] == -1) {
                                            if (gridRow == 0) {
                                                blockColumn -= 8;
                                                if (blockColumn < rangeStart) {
                                                    blockColumn = rangeEnd - 7;
                                                }
                                                gridRow = startRow;
                                            } else {
                                                gridRow--;
                                            }
                                            cursorCol = blockColumn;
                                        }
                                        // jump to the last filled cell of the block
                                        int filled = 0;
                                        for (int i = 0; i < 8; i++) {
                                            if (teamGrid[gridRow][blockColumn + i] != -1) {
                                                filled++;
                                            }
                                        }
                                        cursorCol = blockColumn + filled - 1;
                                    }
                                } else if (isKeyPressed(1)) {
                                    // Up and down stay within the four rows starting at blockRow
                                    // and wrap over the filled rows of this column only. For
                                    // example, with 3 filled rows, going up from blockRow lands on
                                    // blockRow + 2.
                                    int filled = 0;
                                    for (int i = 0; i < 4; i++) {
                                        if (teamGrid[blockRow + i][cursorCol] != -1) {
                                            filled++;
                                        }
                                    }
                                    if (--gridRow - blockRow < 0) {
                                        gridRow = blockRow + filled - 1;
                                    }
                                } else if (isKeyPressed(16)) {
                                    int filled = 0;
                                    for (int i = 0; i < 4; i++) {
                                        if (teamGrid[blockRow + i][cursorCol] != -1) {
                                            filled++;
                                        }
                                    }
                                    if (++gridRow - blockRow > filled - 1) {
                                        gridRow = blockRow;
                                    }
                                }
                                loadDatabaseTeam(pickStep, teamGrid[gridRow][cursorCol], 0);
                                matchTeams[pickStep] = teamGrid[gridRow][cursorCol];
                                return;
                            }
                            break;
                        }
                        // 130 is 2 + 128. These keys jump whole blocks of eight, and only when the
                        // column range spans more than one block (rangeEnd - rangeStart > 7, as
                        // with 32..79). Row 0 is always the landing row, and blocks whose row 0 is
                        // empty are skipped.
                        if (isKeyPressed(130)) {
                            if (competitionType == 0 || gameType == 0) {
                                barTextX = clipRight;
                                cursorMoved = true;
                            }
                            if (pickStep < 2 && rangeEnd - rangeStart > 7) {
                                dirtyFlag = true;
                                if (isKeyPressed(2)) {
                                    cursorCol = blockColumn + 8;
                                    if (cursorCol > rangeEnd) {
                                        cursorCol = rangeStart;
                                    }
                                    gridRow = 0;
                                    while (teamGrid[gridRow][cursorCol] == -1) {
                                        cursorCol += 8;
                                        if (cursorCol > rangeEnd) {
                                            cursorCol = rangeStart;
                                        }
                                    }
                                } else if (isKeyPressed(128)) {
                                    cursorCol = blockColumn - 8;
                                    if (cursorCol < rangeStart) {
                                        cursorCol = rangeEnd - 7;
                                    }
                                    gridRow = 0;
                                    while (teamGrid[gridRow][cursorCol] == -1) {
                                        cursorCol -= 8;
                                        if (cursorCol < rangeStart) {
                                            cursorCol = rangeEnd - 7;
                                        }
                                    }
                                }
                                // After a block jump, blockRow becomes 0 and blockColumn the new
                                // column. Later up/down and left/right moves are measured from
                                // these.
                                blockRow = gridRow;
                                blockColumn = cursorCol;
                                loadDatabaseTeam(pickStep, teamGrid[gridRow][cursorCol], 0);
                                matchTeams[pickStep] = teamGrid[gridRow][cursorCol];
                                return;
                            }
                        }
                        break;
                    }
                    // In screen mode 4, slots 15, 23, 31, 39, 47 and 55 (i * 8 + 7) are emptied
                    // before confirming.
                    if (competitionType == 4) {
                        for (int i = 1; i < 7; i++) {
                            entryTeams[i * 8 + 7] = -1;
                        }
                    }
                    dirtyFlag = true;
                    if (competitionType != 1 && competitionType != 2 && competitionType != 4) {
                        // A team for which isUnlocked returns true cannot be picked.
                        if (!isUnlocked(teamGrid[gridRow][cursorCol])) {
                            pickedCells[pickStep * 2] = gridRow;
                            pickedCells[pickStep * 2 + 1] = cursorCol;
                            matchTeams[pickStep] = teamGrid[gridRow][cursorCol];
                            if (pickStep == 0) {
                                if (competitionType != 5 && gameMode != 2 && gameMode != 6) {
                                    // preselect a neighbouring team as the opponent
                                    pickStep++;
                                    // The opponent is preselected next to the chosen team. It goes
                                    // right if that cell is filled and the cursor is not in the
                                    // block's last column (col % 8 == 7). From a block's first
                                    // column it moves to the next block on row 0, or otherwise one
                                    // row up at the last column of the same block. Anywhere else
                                    // it goes left.
                                    if (teamGrid[gridRow][(cursorCol + 1) % (rangeEnd - rangeStart + 1) + rangeStart] != -1 && cursorCol % 8 != 7) {
                                        cursorCol++;
                                    } else if (cursorCol % 8 == 0) {
                                        if (gridRow == 0) {
                                            cursorCol += 8;
                                        } else {
                                            cursorCol += 7;
                                            gridRow--;
                                        }
                                    } else {
                                        cursorCol--;
                                    }
                                    // Columns stay below 96, which is twelve blocks of eight.
                                    // blockColumn is the block start: column 45 gives 40.
                                    cursorCol %= 96;
                                    blockColumn = cursorCol / 8 * 8;
                                    pickedCells[2] = gridRow;
                                    pickedCells[3] = cursorCol;
                                    matchTeams[1] = teamGrid[gridRow][cursorCol];
                                    loadDatabaseTeam(pickStep, matchTeams[1], 0);
                                }
                                // Match types 2 and 6 start play after a single pick. Screen mode
                                // 5 saves and opens the level screen. Screen mode 0 and gameType 0
                                // stay here for the second pick.
                                if (competitionType != 0 && gameType != 0 || gameMode == 2 || gameMode == 6) {
                                    if (gameMode != 2 && gameMode != 6) {
                                        if (competitionType == 5) {
                                            if (currentRound == 0) {
                                                fillRandomTeams();
                                            } else {
                                                userEntry = teamGrid[gridRow][cursorCol];
                                                for (int i = 0; i < 129; i++) {
                                                    if (entryTeams[i] == userEntry) {
                                                        matchTeams[0] = i;
                                                    }
                                                }
                                            }
                                            // The record name is "cl_sav" plus gameType. For
                                            // example, gameType 5 gives "cl_sav5".
                                            syncRecordStore(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                                            onCommand(141);
                                            return;
                                        }
                                        break;
                                    }
                                    loadDatabaseTeam(0, matchTeams[0], 0);
                                    randomRange(0, 1);
                                    setState(6);
                                    return;
                                }
                                barTextX = clipRight;
                                cursorMoved = true;
                                return;
                            }
                            // If both teams share a colour, unit 1 switches kit. kitCombo = 1
                            // means unit 0 keeps kit 0 (1 / 2) and unit 1 takes kit 1 (1 % 2).
                            if (competitionType != 5) {
                                kitCombo = 0;
                                if (kitColors[0] == kitColors[1]) {
                                    kitCombo = 1;
                                    loadDatabaseTeam(1, matchTeams[1], 1);
                                }
                                updateMinimapColors();
                                onCommand(104);
                                resetPlayers();
                                return;
                            }
                        }
                        break;
                    }
                    // Row length for turning a grid position into a slot index: 4 up to gameType
                    // 3, competitionSize >> 1 for 4, the zone size for 5, and 8 from 6 on.
                    int rowLength;
                    if (gameType <= 3) {
                        rowLength = 4;
                    } else if (gameType < 5) {
                        rowLength = competitionSize >> 1;
                    } else if (gameType == 5) {
                        rowLength = zoneTeamCounts[leagueZone];
                    } else {
                        rowLength = 8;
                    }
                    if (detailOpen) {
                        // heldEntry is -1 when nothing is held. The first press picks up the slot
                        // under the cursor, and the second press places it at the cursor.
                        if (heldEntry == -1) {
                            heldEntry = currentRow * rowLength + scrollOffset;
                            highlightOn = true;
                        } else {
                            placeTeamInSlot((short) heldEntry, (short) (currentRow * rowLength + scrollOffset));
                        }
                    } else {
                        detailOpen = true;
                        heldEntry = teamGrid[gridRow][cursorCol];
                        if (competitionType == 4) {
                            currentRow = 7;
                        } else {
                            currentRow = 0;
                        }
                        highlightOn = false;
                        int freeSlot;
                        // Finds the first empty (-1) slot. If none is found, freeSlot equals
                        // competitionSize and nothing is placed.
                        for (freeSlot = 0; freeSlot < competitionSize && entryTeams[freeSlot] != -1; freeSlot++) {
                        }
                        if (freeSlot != competitionSize) {
                            placeTeamInSlot((short) heldEntry, (short) freeSlot);
                            // The slot index is turned back into a column and offset. For example,
                            // slot 9 with row length 4 gives column 2, offset 1.
                            currentRow = freeSlot / rowLength;
                            scrollOffset = freeSlot % rowLength;
                            if (rowLength > 4) {
                                windowTop = scrollOffset;
                            }
                        }
                    }
                    loadNames();
                    return;
                }
            case 104:
                if (isKeyPressed(8448)) {
                    updateMinimapColors();
                    if (!quickMatch && !cameraLock) {
                        if (competitionType == 0) {
                            onCommand(102);
                        } else {
                            attitudePreset = 2;
                            attackShare = 5;
                            defenceShare = 5;
                            onCommand(105);
                        }
                    } else {
                        gameMode = 0;
                        randomRange(0, 1);
                        setState(6);
                    }
                    if (competitionType == 4 && currentRound < 15) {
                        for (int i = 0; i < 42; i++) {
                            // Both 21-entry halves of the 42-entry decks hold 0..20 in order.
                            lineupSlots[i] = playerSlots[i] = (byte) (i % 21);
                        }
                    } else {
                        for (int i = 0; i < 42; i++) {
                            lineupSlots[i] = playerSlots[i] = (byte) (i % 21);
                        }
                    }
                    for (int i = 0; i < subPairs.length; i++) {
                        // -1 marks a capture slot as empty.
                        subPairs[i] = -1;
                    }
                    subsAllowed[0] = subsLeft[0] = 3;
                    subsAllowed[1] = subsLeft[1] = 3;
                    return;
                }
                if (isKeyPressed(4096)) {
                    if (competitionType == 0) {
                        onCommand(cameraLock ? 101 : 103);
                        return;
                    }
                    // Going back in explore mode steps currentRound down. Below 1 it moves to the
                    // previous country at level 129, or stops at 0 in the first country. Screen
                    // 141 does the mirror image going forward.
                    if (competitionType == 5) {
                        currentRound--;
                        if (currentRound < 1) {
                            if (skillLevel == 0) {
                                currentRound = 0;
                            } else {
                                currentRound = 129;
                                skillLevel--;
                            }
                        }
                        onCommand(141);
                        return;
                    }
                    if (competitionType != 1 && competitionType != 2 && competitionType != 4) {
                        break;
                    }
                    onCommand(116);
                    return;
                }
                if (isKeyPressed(68)) {
                    if (isKeyPressed(64)) {
                        --kitCombo;
                    } else {
                        ++kitCombo;
                    }
                    kitCombo = wrapIndex(kitCombo, 4);
                    // In screen mode 0, matchTeams holds team ids. In the other modes it holds
                    // entry slots, which are turned into team ids through entryTeams.
                    loadDatabaseTeam(0, competitionType == 0 ? matchTeams[0] : entryTeams[matchTeams[0]], kitCombo / 2);
                    loadDatabaseTeam(1, competitionType == 0 ? matchTeams[1] : entryTeams[matchTeams[1]], kitCombo % 2);
                    return;
                }
                break;
            case 105:
                if (isKeyPressed(2048)) {
                    audioReady = !audioReady;
                }
                // 12544 is 8192 + 4096 + 256. Preset 2 takes its position from flipState and
                // alphaValue instead of the goal split.
                if (isKeyPressed(12544)) {
                    if (attitudePreset == 2) {
                        GameState.homeTeam.posX = flipState;
                        GameState.homeTeam.posY = alphaValue;
                    } else {
                        // Shift binds looser than minus, so this is (5 - attackShare) * 2. For
                        // example, attackShare 7 gives -4. With the split kept at 10, the result
                        // ranges over -10..10.
                        GameState.homeTeam.posX = 5 - attackShare << 1;
                        GameState.homeTeam.posY = defenceShare - 5 << 1;
                    }
                    if (isKeyPressed(8448) && !matchPaused) {
                        onCommand(matchPaused ? 3 : 51);
                        if (!matchPaused) {
                            cursorHidden = true;
                        }
                    } else if (isKeyPressed(4096)) {
                        onCommand(matchPaused ? 3 : competitionType == 0 ? 102 : competitionType == 0 ? 104 : 139);
                    }
                }
                if (currentRow == 0 && isKeyPressed(68)) {
                    if (isKeyPressed(4)) {
                        ++homeTactic;
                    } else {
                        --homeTactic;
                    }
                    homeTactic = wrapIndex(homeTactic, formationCount);
                    GameState.homeTeam.chooseFormation(homeTactic);
                    dirtyFlag = true;
                }
                if (currentRow == 1) {
                    attitudePreset = adjustWrapped(64, 4, attitudePreset, 5, true);
                    // The presets always split 10 between attackShare and defenceShare. Preset 0 is 0
                    // and 10, and preset 4 is 10 and 0.
                    if (attitudePreset == 4) {
                        defenceShare = 0;
                        attackShare = 10;
                    } else if (attitudePreset == 3) {
                        defenceShare = 3;
                        attackShare = 7;
                    } else if (attitudePreset == 2) {
                        attackShare = 5;
                        defenceShare = 5;
                    } else if (attitudePreset == 1) {
                        defenceShare = 7;
                        attackShare = 3;
                    } else if (attitudePreset == 0) {
                        defenceShare = 10;
                        attackShare = 0;
                    }
                }
                if (currentRow == 2) {
                    if (isKeyPressed(4) && attackShare < 10) {
                        ++attackShare;
                    } else if (isKeyPressed(64) && attackShare > 0) {
                        --attackShare;
                    }
                    // Editing either side rewrites the other, so attackShare + defenceShare stays 10
                    // and each stays within 0..10.
                    defenceShare = 10 - attackShare;
                } else if (currentRow == 3) {
                    if (isKeyPressed(4) && defenceShare < 10) {
                        ++defenceShare;
                    } else if (isKeyPressed(64) && defenceShare > 0) {
                        --defenceShare;
                    }
                    attackShare = 10 - defenceShare;
                }
                currentRow = adjustWrapped(1, 16, currentRow, 2, true);
                return;
            case 106:
                if (isKeyPressed(8448)) {
                    inspectMode = false;
                    ratingsSide = 0;
                    if (competitionType == 0) {
                        onCommand(101);
                        // Screen mode 0 keys the win, draw and loss counters directly by
                        // matchTeams[0]. In that mode matchTeams holds team ids, not entry slot
                        // indices.
                        if (GameState.homeTeam.goals > GameState.awayTeam.goals && (teamRecords[3 * matchTeams[0]] & 0xff) < 255) {
                            ++teamRecords[3 * matchTeams[0]];
                        } else if (GameState.homeTeam.goals == GameState.awayTeam.goals && (teamRecords[3 * matchTeams[0] + 1] & 0xff) < 255) {
                            ++teamRecords[3 * matchTeams[0] + 1];
                        } else if ((teamRecords[3 * matchTeams[0] + 2] & 0xff) < 255) {
                            ++teamRecords[3 * matchTeams[0] + 2];
                        }
                    } else if (competitionType == 5) {
                        if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                            // A win pays (3 + score) * 2 * (skillLevel + 2). For example, score
                            // 2 in country 0 gives 20. A draw pays (2 + score) * (skillLevel +
                            // 2). A loss pays nothing. The total is capped at 65000.
                            leagueCoins += (3 + GameState.homeTeam.goals) * 2 * (skillLevel + 2);
                        } else if (GameState.homeTeam.goals == GameState.awayTeam.goals) {
                            leagueCoins += (2 + GameState.homeTeam.goals) * (skillLevel + 2);
                        }
                        if (leagueCoins > 65000) {
                            leagueCoins = 65000;
                        }
                    } else {
                        if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                            matchResult = 3;
                        } else if (GameState.homeTeam.goals == GameState.awayTeam.goals) {
                            matchResult = 2;
                        } else {
                            matchResult = 1;
                        }
                        if (ratingOffsets == null) {
                            ratingOffsets = new byte[10];
                        }
                        for (int n = 0; n < 10; ++n) {
                            if (currentRound == 0) {
                                // ratingOffsets keeps a running average per entry. The first round
                                // stores roll * 100. Later rounds blend the new roll in with
                                // weight 1 / (currentRound + 1). For example, old 50, roll 1 at
                                // level 2 gives (100 + 100) / 3 = 66.
                                ratingOffsets[n] = (byte) (randomRange(-1, 1) * 100);
                            } else {
                                byte roll = (byte) randomRange(-1, 1);
                                ratingOffsets[n] = (byte) ((roll * 100 + ratingOffsets[n] * currentRound) / (currentRound + 1));
                            }
                        }
                        // teamRecords holds three counters per team, at 3 * id, 3 * id + 1 and 3 *
                        // id + 2. Indexing with 3 - flags maps a win (flags 3) to +0, a draw (2)
                        // to +1 and a loss (1) to +2. This matches the order used for screen mode
                        // 0 above, where matchTeams[0] already is the team id. Here the team id is
                        // looked up through entryTeams.
                        if ((teamRecords[3 * entryTeams[matchTeams[0]] + 3 - matchResult] & 0xff) < 255) {
                            ++teamRecords[3 * entryTeams[matchTeams[0]] + 3 - matchResult];
                        }
                        if (competitionType == 1) {
                            playCupRound();
                            // In gameType 3, levels 3 to 5 are each played twice. The first result
                            // only sets secondLeg and keeps the level; the second result advances
                            // the level and clears secondLeg. At level 2, and at levels 0 and 1 with
                            // secondLeg already set, the level steps back one and secondLeg stays set.
                            // Level 0 with secondLeg set jumps to 3.
                            if (gameType == 3) {
                                if (currentRound == 0 && secondLeg) {
                                    currentRound += 3;
                                    secondLeg = false;
                                } else if (currentRound != 2 && (currentRound >= 2 || currentRound < 0 || !secondLeg)) {
                                    if (currentRound > 2 && currentRound < 6 && !secondLeg) {
                                        secondLeg = true;
                                    } else {
                                        ++currentRound;
                                        secondLeg = false;
                                    }
                                } else {
                                    if (secondLeg) {
                                        --currentRound;
                                    }
                                    secondLeg = true;
                                }
                            } else {
                                ++currentRound;
                            }
                            // When smallBracket is 1, level 3 is passed over, so the next round
                            // played is level 4.
                            if (currentRound == 3 && smallBracket == 1) {
                                ++currentRound;
                            }
                        } else if (competitionType == 4) {
                            playSeriesRound();
                            ++currentRound;
                        } else {
                            ++currentRound;
                            if (gameType == 5) {
                                playLeagueRound();
                            } else {
                                playLeagueRoundByHalf();
                            }
                        }
                    }
                    if (competitionType != 1 && competitionType != 4) {
                        if (competitionType == 2) {
                            unlockPending = true;
                            onCommand(122);
                        } else if (competitionType == 5) {
                            // Each played level keeps two score bytes, player 1's then player 2's,
                            // starting at 2 * (currentRound - 1). Screen 141 row 3 reads them
                            // back.
                            levelScores[2 * (currentRound - 1)] = (byte) GameState.homeTeam.goals;
                            levelScores[2 * (currentRound - 1) + 1] = (byte) GameState.awayTeam.goals;
                            playersUsed[0] = 14 - subsLeft[0];
                            playersUsed[1] = 14 - subsLeft[1];
                            // Each side starts from the identity order 0..20. Every captured cell
                            // j (0..2) is then swapped with its partner at j + 3. Player 1 uses
                            // subPairs 0..5 and player 2 uses 6..11. A -1 there means no
                            // swap.
                            for (int j = 0; j < 21; ++j) {
                                lineupOrder[0][j] = (byte) j;
                                lineupOrder[1][j] = (byte) j;
                            }
                            for (int j = 0; j < 3; ++j) {
                                if (subPairs[j] != -1) {
                                    byte swap = lineupOrder[0][subPairs[j]];
                                    lineupOrder[0][subPairs[j]] = lineupOrder[0][subPairs[j + 3]];
                                    lineupOrder[0][subPairs[j + 3]] = swap;
                                }
                                if (subPairs[6 + j] != -1) {
                                    byte swap = lineupOrder[1][subPairs[6 + j]];
                                    lineupOrder[1][subPairs[6 + j]] = lineupOrder[1][subPairs[6 + j + 3]];
                                    lineupOrder[1][subPairs[6 + j + 3]] = swap;
                                }
                            }
                            savedTeam = userEntry;
                            syncRecordStore(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                            onCommand(141);
                        } else if (competitionType != 0) {
                            onCommand(101);
                        }
                    } else {
                        onCommand(115);
                    }
                    persistGame(true);
                }
                if (isKeyPressed(2048) && !quickMatch) {
                    dirtyFlag = true;
                    inspectMode = !inspectMode;
                    scrollTimer = 0;
                }
                if (inspectMode) {
                    ratingsSide = adjustWrapped(4, 4, ratingsSide, 2, true);
                    if (isKeyPressed(4)) {
                        scrollTimer = 0;
                        return;
                    }
                }
                break;
            case 108:
                // Rows 227 line-up, 228 team info, 229 tactics, 0 main menu.
                currentRow = adjustWrapped(1, 16, currentRow, 4, true);
                if (isKeyPressed(8448)) {
                    if (currentRow == 0) {
                        onCommand(51);
                    } else if (currentRow == 1) {
                        onCommand(109);
                    } else if (currentRow == 2) {
                        onCommand(105);
                    } else {
                        onCommand(101);
                    }
                    return;
                }
                if (isKeyPressed(4096)) {
                    onCommand(101);
                    return;
                }
                break;
            case 109:
                if (isKeyPressed(4352)) {
                    onCommand(108);
                    return;
                }
                break;
            case 110:
                currentRow = adjustWrapped(1, 16, currentRow, 2, true);
                if (isKeyPressed(4096)) {
                    if (gameType == 6) {
                        onCommand(101);
                        return;
                    }
                    if (gameType != 3 && gameType != 5 || !exploreMode) {
                        onCommand(129);
                        return;
                    }
                    onCommand(144);
                    return;
                }
                if (isKeyPressed(8448)) {
                    if (currentRow == 0) {
                        for (int j = 0; j < GameState.homeTeam.squad.length; ++j) {
                            GameState.homeTeam.squad[j] = false;
                        }
                        if (gameType <= 3) {
                            if (gameType == 2) {
                                competitionSize = 16;
                            } else {
                                competitionSize = 32;
                            }
                            allocScheduleTables();
                            resetScores();
                            knockoutStage = false;
                            secondLeg = false;
                            onCommand(123);
                        } else if (gameType < 6) {
                            dialogOpen = true;
                            stageShift = 3;
                            if (gameType != 5) {
                                competitionSize = 32 - smallBracket * 16;
                            } else {
                                competitionSize = zoneTeamCounts[leagueZone];
                            }
                            clearUserRows();
                            clearSlotIndex();
                            clearScoreTable();
                            allocScheduleTables();
                            if (gameType == 5) {
                                buildHomeAwaySchedule();
                                onCommand(123);
                            } else {
                                buildRoundRobinSchedule();
                                onCommand(123);
                            }
                        } else {
                            competitionSize = 56;
                            allocScheduleTables();
                            knockoutStage = false;
                            secondLeg = false;
                            clearUserRows();
                            buildRoundRobinSchedule();
                            onCommand(123);
                        }
                        returnScreen = 110;
                        competitionStarting = true;
                        stageShift = 3;
                        buildRankingTables();
                        return;
                    }
                    if (saveFound && (currentRound >= 0 && !exploreMode || exploreMode && gameType == savedGameType && leagueZone == savedZone)) {
                        onCommand(114);
                        loadDatabaseTeam(0, entryTeams[userEntry], 0);
                        resetPlayers();
                        return;
                    }
                }
                break;
            case 111:
                // pick the opponent for the current round
                if (currentRound == 0) {
                    // The opponent for rounds 0 to 2 comes from the slot index alone. Round 0
                    // pairs neighbours, flipping the low bit, so 4 meets 5. Round 1 swaps halves
                    // of each group of four, so 0 meets 2 and 1 meets 3. Round 2 mirrors inside
                    // the group, so 0 meets 3 and 1 meets 2.
                    opponentEntry = userEntry + (userEntry % 2 == 0 ? 1 : -1);
                } else if (currentRound == 1) {
                    if (userEntry % 4 / 2 == 0) {
                        opponentEntry = (byte) (userEntry + 2);
                    } else {
                        opponentEntry = (byte) (userEntry - 2);
                    }
                } else if (currentRound == 2) {
                    // Mirror inside a group of four: (i >> 2) * 4 is the group start and 3 - i % 4
                    // flips the position. For example, 5 gives 4 + 3 - 1 = 6.
                    opponentEntry = (byte) ((userEntry >> 2) * 4 + 3 - userEntry % 4);
                } else if (currentRound < 7) {
                    if (eliminated && (gameType != 3 || gameType == 3 && !secondLeg)) {
                        onCommand(112);
                        return;
                    }
                    int i;
                    // Rounds 3 to 6 look userEntry up in the bracketSlots section that starts
                    // at roundOffsets[currentRound - 3]. At most bracketLayout[7 - currentRound]
                    // entries are checked, and the search stops at the first match.
                    for (i = 0; i < bracketLayout[7 - currentRound] && bracketSlots[roundOffsets[currentRound - 3] + i] != userEntry; ++i) {
                    }
                    // Entries are stored in pairs, so an even position's partner is the next entry
                    // and an odd position's partner is the previous one.
                    opponentEntry = bracketSlots[roundOffsets[currentRound - 3] + i + (i % 2 == 0 ? 1 : -1)];
                } else if (currentRound == 8) {
                    if (matchResult == 1) {
                        onCommand(112);
                        return;
                    }
                    currentRound = -1;
                    onCommand(113);
                    recordLevelResult();
                    if (exploreMode) {
                        syncRecordStoreSized(true, "cl_sav9");
                    } else if (gameType == 5) {
                        // The key adds the zone for gameType 5 (zone 2 gives "cl_sav52"), "1" for
                        // the gameType 2 bonus ("cl_sav21"), and explore mode always uses
                        // "cl_sav9".
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append(leagueZone).toString());
                    } else if (gameType == 2 && hasBonus) {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append("1").toString());
                    } else {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                    }
                    persistGame(true);
                    syncLockRecord(true);
                    return;
                }
                matchTeams[1] = opponentEntry;
                if (entryTeams[matchTeams[1]] != -1) {
                    loadDatabaseTeam(1, entryTeams[matchTeams[1]], 0);
                }
                onCommand(114);
                return;
            case 112:
                if (isKeyPressed(8448)) {
                    onCommand(101);
                    return;
                }
                break;
            case 113:
                if (isKeyPressed(8448)) {
                    if (!unlockShown && unlockPending) {
                        unlockShown = true;
                        return;
                    }
                    if (exploreMode) {
                        syncRecordStoreSized(true, "cl_sav9");
                    } else if (gameType == 5) {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append(leagueZone).toString());
                    } else if (gameType == 2 && hasBonus) {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append("1").toString());
                    } else {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                    }
                    onCommand(gameType > 3 && gameType < 6 ? 123 : 101);
                    previewPlayer = null;
                    unlockShown = false;
                    unlockPending = false;
                    return;
                }
                break;
            case 114:
            case 126:
                if (isKeyPressed(2048) && (currentRound > 0 && (currentRound != 15 || competitionType != 4) || secondLeg)) {
                    dirtyFlag = true;
                    // rankingTab cycles 0, 1, 2, 3. While it is above 0, up and down scroll
                    // within 0..6.
                    rankingTab = ++rankingTab % 4;
                    scrollOffset = 0;
                }
                if (isKeyPressed(8448)) {
                    if (screenId == 114) {
                        if (competitionType == 1) {
                            penaltiesOn = extraTimeOn = currentRound > 2 && (gameType != 3 || secondLeg || currentRound == 6);
                            if (currentRound == 7) {
                                ++currentRound;
                                onCommand(111);
                            } else {
                                onCommand(116);
                                collectCupFixtures();
                                knockoutStage = currentRound >= 3;
                            }
                        } else if (competitionType == 4) {
                            penaltiesOn = extraTimeOn = currentRound > 17;
                            if (currentRound == 18) {
                                ++currentRound;
                                onCommand(111);
                            } else {
                                onCommand(116);
                                collectSeriesFixtures();
                                knockoutStage = currentRound > 17;
                            }
                        } else if (currentRound == (competitionSize >> 1) - 1 && gameType != 5 || currentRound == (zoneTeamCounts[leagueZone] - 1) * 2 && gameType == 5) {
                            ++currentRound;
                            onCommand(122);
                        } else {
                            onCommand(116);
                            if (gameType == 5) {
                                collectLeagueFixtures();
                            } else {
                                collectLeagueFixturesByHalf();
                            }
                        }
                        // Player 0 moves first when flipSides is set, and otherTurn is always the
                        // other side.
                        GameState.turn = flipSides ? 0 : 1;
                        GameState.otherTurn = 1 - GameState.turn;
                    } else {
                        if (competitionType == 4 && (currentRound == 14 || currentRound == 18)) {
                            collectSeriesFixtures();
                            ++currentRound;
                        }
                        rankingTab = 0;
                        onCommand(eliminated ? 112 : 111);
                    }
                } else if (isKeyPressed(4096) && screenId == 114) {
                    onCommand(101);
                    for (int j = 0; j < GameState.homeTeam.squad.length; ++j) {
                        GameState.homeTeam.squad[j] = false;
                    }
                }
                if (rankingTab > 0) {
                    if (isKeyPressed(1)) {
                        scrollOffset = scrollOffset <= 0 ? 0 : --scrollOffset;
                        return;
                    }
                    if (isKeyPressed(16)) {
                        scrollOffset = scrollOffset >= 6 ? 6 : ++scrollOffset;
                        return;
                    }
                    break;
                }
                if (competitionType == 1) {
                    currentRow = adjustWrapped(64, 4, currentRow, competitionSize >> 2, false);
                } else if (competitionType == 2) {
                    int prevRow;
                    if ((prevRow = currentRow) != currentRow) {
                        refreshGroupView();
                    }
                    if (gameType == 5) {
                        scrollOffset = adjustWrapped(1, 16, scrollOffset, zoneTeamCounts[leagueZone] - 3, true);
                    } else {
                        scrollOffset = adjustWrapped(1, 16, scrollOffset, (competitionSize >> 1) - 3, true);
                        currentRow = adjustWrapped(64, 4, currentRow, 2, false);
                        if (prevRow != currentRow) {
                            refreshGroupView();
                        }
                    }
                } else {
                    currentRow = adjustWrapped(64, 4, currentRow, currentRound > 14 ? 4 : 8, false);
                    if (currentRound < 15) {
                        if (currentRow == 0) {
                            scrollOffset = adjustWrapped(1, 16, scrollOffset, 5, true);
                        } else {
                            scrollOffset = adjustWrapped(1, 16, scrollOffset, 4, true);
                        }
                    }
                }
                if (!isKeyPressed(64) && !isKeyPressed(4) || gameType == 5) {
                    break;
                }
                scrollOffset = 0;
                return;
            case 115:
                if (isKeyPressed(8448)) {
                    currentRow = 0;
                    // 3 + smallBracket % 2 is level 3, or level 4 when smallBracket is odd.
                    if (currentRound == 3 + smallBracket % 2 && competitionType == 1 && !secondLeg || (currentRound == 14 || currentRound == 18) && competitionType == 4) {
                        onCommand(126);
                        return;
                    }
                    if (eliminated && currentRound > 17 && currentRound < 22 && gameType > 5) {
                        onCommand(112);
                        return;
                    }
                    if (currentRound == 22 && gameType != 5) {
                        if (matchResult == 1) {
                            onCommand(112);
                            return;
                        }
                        currentRound = -1;
                        onCommand(113);
                        recordLevelResult();
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                        persistGame(true);
                        syncLockRecord(true);
                        return;
                    }
                    unlockPending = true;
                    resetPlayers();
                    onCommand(competitionType == 1 ? 111 : 114);
                    return;
                }
                break;
            case 116:
                if (isKeyPressed(4096)) {
                    onCommand(114);
                    return;
                }
                if (isKeyPressed(8448)) {
                    // In gameTypes above 5, if either side's slot is empty (-1), no match is
                    // played. The missing side's entry is marked with -1 in column 1, matchResult is set
                    // to 0, and the round advances.
                    if (currentRound < 14 && gameType > 5 && (entryTeams[matchTeams[1 - GameState.turn]] == -1 || entryTeams[matchTeams[GameState.turn]] == -1)) {
                        if (entryTeams[matchTeams[1 - GameState.turn]] == -1) {
                            tableRows[matchTeams[1 - GameState.turn]][1] = -1;
                        } else {
                            tableRows[matchTeams[GameState.turn]][1] = -1;
                        }
                        matchResult = 0;
                        playSeriesRound();
                        ++currentRound;
                        onCommand(115);
                        return;
                    }
                    // In gameType 5, a missing opponent (matchTeams[1] == -1) skips the match in
                    // the same way and goes straight to scoring.
                    if (matchTeams[1] == -1 && gameType == 5) {
                        matchResult = 0;
                        ++currentRound;
                        playLeagueRound();
                        onCommand(122);
                        return;
                    }
                    groundType = randomRange(0, 3);
                    venueIndex = randomRange(0, 5);
                    int weatherRoll;
                    weatherType = (weatherRoll = randomRange(0, 9)) == 1 ? 1 : weatherRoll % 5 == 0 ? 2 : 0;
                    lightMode = weatherType > 0 ? 1 : 0;
                    onCommand(104);
                    return;
                }
                break;
            case 119:
            case 121:
                if (isKeyPressed(17)) {
                    if (isKeyPressed(1)) {
                        if (scrollSpeed > 0) {
                            --scrollSpeed;
                        } else {
                            scrollSpeed = 0;
                        }
                    } else if (isKeyPressed(16)) {
                        if (scrollSpeed < 7) {
                            ++scrollSpeed;
                        } else {
                            scrollSpeed = 7;
                        }
                    }
                }
                if (isKeyPressed(4352)) {
                    keyFlashTimer = 6;
                    if (screenId == 121) {
                        onCommand(120);
                        return;
                    }
                    onCommand(101);
                    return;
                }
                break;
            case 120:
                {
                    int panelMode = gameMode != 2 && gameMode != 6 ? 0 : 1;
                    // Row counts: in matchPaused, 2 rows for match types 2 and 6 and 5 rows
                    // otherwise; outside matchPaused, 7 rows. For types 2 and 6, option is shifted
                    // by 3 so their first row is the sound toggle.
                    int option = currentRow = adjustWrapped(1, 16, currentRow, matchPaused ? panelMode != 0 ? 2 : 5 : 7, true);
                    if (gameMode == 2 || gameMode == 6) {
                        option += 3;
                    }
                    if (isKeyPressed(68)) {
                        if (option == 0) {
                            mixerStopped = !mixerStopped;
                        } else if (option == 1) {
                            popupsOn = !popupsOn;
                        } else if (option == 2) {
                            hintOn = !hintOn;
                        } else if (option == 3) {
                            soundOn = !soundOn;
                            if (!soundOn) {
                                try {
                                    stopSound();
                                } catch (Exception ex) {
                                }
                            } else {
                                playSound(7);
                                musicPending = true;
                            }
                        }
                    }
                    // Options 0..3 are toggles changed with 68. Only options above 3 act on the
                    // confirm key, and the settings are persisted before leaving.
                    if (isKeyPressed(8448) && option > 3) {
                        persistGame(true);
                        if (option < 4) {
                            onCommand(matchPaused ? 3 : 101);
                        } else if (option == 4) {
                            onCommand(121);
                            scrollSpeed = 4;
                        } else if (option == 5) {
                            onCommand(125);
                        } else if (option == 6) {
                            onCommand(102);
                            returnScreen = 120;
                        }
                    }
                    if (isKeyPressed(4096)) {
                        persistGame(true);
                        if (matchPaused) {
                            onCommand(3);
                            return;
                        }
                        onCommand(101);
                        // Leaving after sound was switched on plays sound 10 once and clears
                        // musicPending.
                        if (musicPending) {
                            playSound(10);
                            musicPending = false;
                            return;
                        }
                    }
                    break;
                }
            case 122:
                // End of the group stage outside gameType 5. The player's square value is read
                // before the swaps so it can be found again afterwards. userEntry and
                // matchTeams[0] are then reset to wherever that value landed.
                if (gameType != 5 && currentRound == competitionSize >> 1) {
                    sortStandingsByHalf();
                    short firstSwap = entryTeams[orderIndex[14]];
                    short secondSwap = entryTeams[orderIndex[15]];
                    short userTeam = entryTeams[userEntry];
                    // Through orderIndex, entry 14 trades places with 17 and entry 15 with 16. Each
                    // pair is swapped using the copies taken above, so the order of these four
                    // writes matters.
                    entryTeams[orderIndex[14]] = entryTeams[orderIndex[17]];
                    entryTeams[orderIndex[15]] = entryTeams[orderIndex[16]];
                    entryTeams[orderIndex[17]] = firstSwap;
                    entryTeams[orderIndex[16]] = secondSwap;
                    for (int j = 0; j < competitionSize; ++j) {
                        if (userTeam == entryTeams[j]) {
                            matchTeams[0] = j;
                            userEntry = j;
                            break;
                        }
                    }
                    buildRankingTables();
                    clearScoreTable();
                    currentRound = 0;
                    stageShift = 0;
                    dialogOpen = false;
                    competitionStarting = false;
                    // playerRank decides the follow-up. 0 ends the run and saves it. 14 or 15 sets
                    // stageShift to -1, 16 or 17 sets it to 2, and any other value leaves it at 0
                    // before the next stage screen.
                    if (playerRank == 0) {
                        stageShift = 1;
                        onCommand(113);
                        recordLevelResult();
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                        persistGame(true);
                        syncLockRecord(true);
                        return;
                    }
                    if (playerRank == 14 || playerRank == 15) {
                        stageShift = -1;
                    }
                    if (playerRank == 16 || playerRank == 17) {
                        stageShift = 2;
                    }
                    onCommand(123);
                    return;
                }
                // For gameType 5 the group stage ends after (zoneTeamCounts[leagueZone] - 1) * 2
                // rounds, so it is reached one level later. For example, a zone size of 6 ends
                // here at level 11.
                if (gameType == 5 && currentRound == (zoneTeamCounts[leagueZone] - 1) * 2 + 1) {
                    sortStandings();
                    short userTeam = entryTeams[userEntry];
                    for (int k = 0; k < competitionSize; ++k) {
                        if (userTeam == entryTeams[k]) {
                            matchTeams[0] = k;
                            userEntry = k;
                            break;
                        }
                    }
                    buildRankingTables();
                    clearScoreTable();
                    currentRound = 0;
                    stageShift = 0;
                    dialogOpen = false;
                    competitionStarting = false;
                    if (playerRank == 0) {
                        stageShift = 1;
                        onCommand(113);
                        recordLevelResult();
                        if (exploreMode) {
                            syncRecordStoreSized(true, "cl_sav9");
                        } else {
                            syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append(leagueZone).toString());
                        }
                        persistGame(true);
                        syncLockRecord(true);
                        return;
                    }
                    onCommand(123);
                    return;
                }
                if (currentRound == 0) {
                    if (gameType == 5) {
                        collectLeagueFixtures();
                    } else {
                        collectLeagueFixturesByHalf();
                    }
                    onCommand(114);
                    return;
                }
                if (gameType == 5) {
                    sortStandings();
                } else {
                    sortStandingsByHalf();
                }
                onCommand(115);
                return;
            case 124:
                if (isKeyPressed(8448)) {
                    if (currentRow == 0) {
                        if (quitMode == 0) {
                            beginPlay();
                            for (int m = 0; m < 42; ++m) {
                                lineupSlots[m] = (byte) (m % 21);
                                if (m < subPairs.length) {
                                    subPairs[m] = -1;
                                }
                            }
                            // nextScreen is set to 131 for match type 2 and to 101 otherwise.
                            nextScreen = gameMode == 2 ? 131 : 101;
                            matchPaused = false;
                            inSubMenu = false;
                        } else {
                            stopGame();
                        }
                    } else {
                        onCommand(matchPaused ? 3 : 101);
                    }
                }
                currentRow = adjustWrapped(1, 16, currentRow, 2, true);
                break;
            case 125:
                if (isKeyPressed(4352)) {
                    keyFlashTimer = 6;
                    onCommand(120);
                    previewPlayer = null;
                    return;
                }
                break;
            case 129:
                returnScreen = 129;
                // The menu has 4 rows, or 2 for competitionKind 1 and 9.
                currentRow = adjustWrapped(1, 16, currentRow, competitionKind != 1 && competitionKind != 9 ? 4 : 2, true);
                if (isKeyPressed(8448)) {
                    currentRound = 0;
                    if (competitionKind == 0) {
                        competitionType = 1;
                        // Rows map to gameTypes 1, 2, 2 and 3. Rows 1 and 2 share gameType 2, and
                        // only row 1 sets hasBonus.
                        gameType = (currentRow > 1 ? currentRow - 1 : currentRow) + 1;
                        if (currentRow == 1) {
                            hasBonus = true;
                        }
                        if (gameType == 2) {
                            smallBracket = 1;
                        } else {
                            smallBracket = 0;
                        }
                    } else if (competitionKind == 1) {
                        smallBracket = 0;
                        // Health 1 gives gameType 4 or 5 on a 32-slot board. Health 9 gives
                        // gameType 6 or 7.
                        gameType = currentRow + 4;
                        competitionType = 2;
                        competitionSize = 32;
                        playerRank = 0;
                        if (gameType != 5) {
                            clearUserRows();
                        }
                    } else if (competitionKind == 9) {
                        competitionType = 4;
                        gameType = currentRow + 6;
                        smallBracket = 1;
                    }
                    saveFound = false;
                    if (gameType == 5) {
                        onCommand(138);
                    } else if (hasCampaign && gameType == 3) {
                        onCommand(144);
                    } else {
                        onCommand(110);
                    }
                }
                if (isKeyPressed(4096)) {
                    onCommand(competitionKind == 9 ? 101 : 137);
                    return;
                }
                break;
            case 131:
                if (isKeyPressed(8448)) {
                    if (pitchPattern == 5) {
                        pitchPattern = randomRange(0, 1) == 0 ? 0 : randomRange(0, 4);
                    }
                    loadDatabaseTeam(1, 10, 1);
                    if (currentRow == 2) {
                        gameMode = 2;
                        onCommand(103);
                    } else {
                        gameMode = 6;
                        GameState.selectedTeam = currentRow;
                        onCommand(103);
                    }
                    if (GameState.selectedTeam == 0) {
                        GameState.lastResult = 2;
                        return;
                    }
                    GameState.lastResult = 1;
                    return;
                }
                if (isKeyPressed(4096)) {
                    onCommand(101);
                    return;
                }
                break;
            case 134:
                currentRow = adjustWrapped(64, 4, currentRow, 17, true);
                if (isKeyPressed(8448)) {
                    currentStage = currentRow;
                    currentRow = 0;
                    onCommand(135);
                    scrollSpeed = 3;
                    scenarioMode = true;
                    gameMode = 0;
                    prepareScenario();
                }
                if (isKeyPressed(4096)) {
                    onCommand(101);
                    return;
                }
                break;
            case 135:
                if (isKeyPressed(17)) {
                    if (isKeyPressed(1)) {
                        if (scrollSpeed > 0) {
                            --scrollSpeed;
                        } else {
                            scrollSpeed = 0;
                        }
                    } else if (isKeyPressed(16)) {
                        if (scrollSpeed < 7) {
                            ++scrollSpeed;
                        } else {
                            scrollSpeed = 7;
                        }
                    }
                }
                if (isKeyPressed(8448)) {
                    scenarioResult = 0;
                    if (currentStage == 0) {
                        GameState.hasSave = false;
                    }
                    setState(6);
                }
                if (isKeyPressed(4096)) {
                    onCommand(134);
                    if (GameState.homeTeam != null && GameState.homeTeam.players[0] != null) {
                        for (int j = 0; j < 11; ++j) {
                            // Clears z and r of all 11 units on both sides. The check on units[0]
                            // guards against units not built yet.
                            GameState.homeTeam.players[j].z = GameState.awayTeam.players[j].z = 0;
                            GameState.homeTeam.players[j].r = GameState.awayTeam.players[j].r = 0;
                        }
                    }
                }
                break;
            case 136:
                if (isKeyPressed(8448)) {
                    onCommand(134);
                    return;
                }
                break;
            case 137:
                if (isKeyPressed(16)) {
                    currentRow = wrapIndex(++currentRow, 3);
                    dirtyFlag = true;
                    return;
                }
                if (isKeyPressed(1)) {
                    currentRow = wrapIndex(--currentRow, 3);
                    dirtyFlag = true;
                    return;
                }
                if (isKeyPressed(8448)) {
                    quickMatch = false;
                    cameraLock = false;
                    flipSides = true;
                    if (currentRow == 0) {
                        competitionKind = 0;
                        onCommand(129);
                        return;
                    }
                    if (currentRow == 1) {
                        currentRound = 0;
                        competitionType = 2;
                        extraTimeOn = false;
                        penaltiesOn = false;
                        competitionKind = 1;
                        onCommand(129);
                        return;
                    }
                    if (currentRow == 2) {
                        quickMatch = true;
                        competitionType = 0;
                        // matchLengths entries are minutes, so this gives milliseconds. For example,
                        // 3 gives 180000.
                        matchMillis = matchLengths[0] * 60 * 1000;
                        extraTimeOn = true;
                        penaltiesOn = true;
                        onCommand(103);
                        return;
                    }
                    break;
                }
                if (isKeyPressed(4096)) {
                    onCommand(101);
                    return;
                }
                break;
            case 138:
                currentRow = adjustWrapped(1, 16, currentRow, 5, true);
                if (isKeyPressed(8448)) {
                    leagueZone = currentRow;
                    playerRank = 0;
                    clearUserRows();
                    if (hasCampaign) {
                        onCommand(144);
                    } else {
                        onCommand(110);
                    }
                }
                if (isKeyPressed(4096)) {
                    onCommand(129);
                    return;
                }
                break;
            case 139:
                if (isKeyPressed(8448)) {
                    if (currentRow == 0) {
                        if (gameType == 3 && currentRound >= 3 && !secondLeg) {
                            for (int j = 0; j < competitionSize / 4; ++j) {
                                for (int k = 0; k < 4; ++k) {
                                    tableRows[j * 4 + k][5] = 0;
                                    tableRows[j * 4 + k][6] = 0;
                                }
                            }
                        }
                        resetMatchState();
                        for (int i = 0; i < GameState.homeTeam.squad.length; ++i) {
                            GameState.homeTeam.squad[i] = false;
                        }
                        GameState.homeTeam.goals = 0;
                        // Row 0 ends the match with a fixed 0 to 3 score and matchPeriod set to 99,
                        // before the result screen 106.
                        GameState.awayTeam.goals = 3;
                        matchPeriod = 99;
                        endMatch();
                        buildTeamBadges();
                        onCommand(106);
                    } else {
                        onCommand(105);
                    }
                }
                currentRow = adjustWrapped(1, 16, currentRow, 2, true);
                return;
            case 141:
                // The menu has 3 rows at level 0, 5 rows on levels divisible by 5, and 4 rows
                // otherwise. So row 4 is only reachable on every fifth level and row 3 never at
                // level 0.
                if (currentRound == 0) {
                    hubRowCount = 3;
                } else if (currentRound % 5 != 0) {
                    hubRowCount = 4;
                } else {
                    hubRowCount = 5;
                }
                if (isKeyPressed(16)) {
                    currentRow = wrapIndex(++currentRow, hubRowCount);
                    dirtyFlag = true;
                    return;
                }
                if (isKeyPressed(1)) {
                    currentRow = wrapIndex(--currentRow, hubRowCount);
                    dirtyFlag = true;
                    return;
                }
                if (isKeyPressed(8448)) {
                    quickMatch = false;
                    cameraLock = false;
                    flipSides = true;
                    if (currentRow == 0) {
                        // Past level 129 the level wraps to 1 and skillLevel advances, but
                        // skillLevel never goes past 5.
                        ++currentRound;
                        if (currentRound > 129) {
                            currentRound -= 129;
                            ++skillLevel;
                            if (skillLevel > 5) {
                                skillLevel = 5;
                            }
                        }
                        matchTeams[1] = currentRound - 1;
                        flipSides = true;
                        groundType = randomRange(0, 3);
                        venueIndex = randomRange(0, 5);
                        int weatherRoll;
                        weatherType = (weatherRoll = randomRange(0, 9)) == 1 ? 1 : weatherRoll % 5 == 0 ? 2 : 0;
                        lightMode = weatherType > 0 ? 1 : 0;
                        onCommand(104);
                        return;
                    }
                    if (currentRow == 1) {
                        onCommand(142);
                        return;
                    }
                    if (currentRow == 3) {
                        // Row 3 replays the previous level: the opponent slot is currentRound - 1
                        // and the saved scores are loaded before screen 143.
                        matchTeams[GameState.otherTurn] = currentRound - 1;
                        loadDatabaseTeam(0, savedTeam, 0);
                        loadDatabaseTeam(1, entryTeams[matchTeams[GameState.otherTurn]], 0);
                        GameState.homeTeam.goals = levelScores[2 * (currentRound - 1)];
                        GameState.awayTeam.goals = levelScores[2 * (currentRound - 1) + 1];
                        buildTeamBadges();
                        onCommand(143);
                        return;
                    }
                    if (currentRow == 4) {
                        onCommand(103);
                        return;
                    }
                    if (currentRow == 2) {
                        // 400 is used only when both playerName and playerCode are empty.
                        if (playerName.equals("") && playerCode.equals("")) {
                            onCommand(400);
                            return;
                        }
                        onCommand(401);
                        return;
                    }
                    break;
                }
                if (isKeyPressed(4096)) {
                    onCommand(101);
                    return;
                }
                break;
            case 142:
                if (isKeyPressed(4)) {
                    // The selector has 26 positions.
                    currentRow = wrapIndex(++currentRow, 26);
                    dirtyFlag = true;
                    return;
                }
                if (isKeyPressed(64)) {
                    currentRow = wrapIndex(--currentRow, 26);
                    dirtyFlag = true;
                    return;
                }
                if (isKeyPressed(8448)) {
                    return;
                }
                if (isKeyPressed(4096)) {
                    onCommand(141);
                    return;
                }
                break;
            case 143:
                if (isKeyPressed(4096)) {
                    onCommand(141);
                } else if (isKeyPressed(2048)) {
                    inspectMode = !inspectMode;
                    scrollTimer = 0;
                }
                if (inspectMode) {
                    ratingsSide = adjustWrapped(4, 4, ratingsSide, 2, true);
                    if (isKeyPressed(4)) {
                        scrollTimer = 0;
                        return;
                    }
                }
                break;
            case 144:
                currentRow = adjustWrapped(1, 16, currentRow, 2, true);
                if (isKeyPressed(4096)) {
                    onCommand(129);
                    exploreMode = false;
                    return;
                }
                if (isKeyPressed(8448)) {
                    if (currentRow == 0) {
                        exploreMode = true;
                    } else {
                        exploreMode = false;
                    }
                    onCommand(110);
                    return;
                }
                break;
            case 150:
                if (anyKeyPressed()) {
                    keyFlashTimer = 6;
                    onCommand(51);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the screen given by command. The shared prologue resets the cursor and scroll
     * fields for every screen before the per-command setup, and most branches return right after
     * their setup.
     */
    public static void onCommand(int command)
    {
        screenFrames = 0;
        // One-shot key latch. It runs only while keyFlash is clear, and keyFlash is set
        // even when neither key is down. Commands 107 and 3 pass only once matchPaused is set.
        if(!keyFlash && (command != 107 && command != 3 || matchPaused) && command != 106 && command != 136 && screenState != 8 && keyFlashTimer <= 5)
        {
            if(isKeyPressed(0x2100))
                leftKeyLit = true;
            else
            if(isKeyPressed(4096))
                rightKeyLit = true;
            keyFlash = true;
        }
        // This runs after the latch test, which is skipped when keyFlashTimer is above 5. In that case
        // both latched flags and the lock are cleared, and keyFlashTimer restarts from 0.
        if(keyFlashTimer > 5)
        {
            leftKeyLit = false;
            rightKeyLit = false;
            keyFlash = false;
            keyFlashTimer = 0;
        }
        // Scroll position survives only when leaving screen 3 or when entering it through command
        // 3.
        if(screenId != 3 && command != 3)
            resetScroll();
        // screenId still holds the screen being left here, because it is overwritten below.
        // Leaving screen 103 resets these values to their defaults, so this check must stay before
        // that assignment.
        if(screenId == 103)
        {
            tickerLooped = false;
            cursorMoved = false;
            attackShare = 5;
            defenceShare = 5;
            attitudePreset = 2;
        }
        screenId = command;
        dirtyFlag = true;
        heldEntry = 0;
        currentRow = 0;
        menuTick = 0;
        scrollOffset = 0;
        lineupTop = 0;
        tickerX = 176;
        scrollY = 89;
        animFrame = 0;
        windowTop = 0;
        // screenId already equals command at this point, so selectedTeamNames is kept only when entering 103
        // or while competitionType is 5.
        if(screenId != 103 && competitionType != 5)
            selectedTeamNames = null;
        if(command == 103)
        {
            if(competitionType != 0)
            {
                placedTeams = 0;
                // The board is cleared for every gameType except 8, which is cleared only at
                // currentRound 0. userEntry becomes -2 only if entryTeams is not empty.
                if(gameType == 8 && currentRound == 0 || gameType != 8)
                {
                    for(int i = 0; i < entryTeams.length; i++)
                    {
                        entryTeams[i] = -1;
                        userEntry = -2;
                    }
    
                }
            }
            detailOpen = false;
            gridRow = 0;
            if(competitionType == 0)
            {
                cursorCol = 0;
                if(hasCampaign)
                    rangeEnd = 95;
                else
                    rangeEnd = 87;
            } 
            else if(gameType == 5)
            {
                // Eight slots per leagueZone step, so leagueZone 2 gives columns 48 to 55.
                cursorCol = 32 + leagueZone * 8;
                rangeEnd = cursorCol + 7;
            } else if(gameType == 3)
            {
                cursorCol = 32;
                rangeEnd = 79;
            } else if(gameType == 0)
            {
                cursorCol = 0;
                rangeEnd = 91;
            } else if(gameType == 1 || gameType == 4)
            {
                cursorCol = 0;
                rangeEnd = 31;
            } else if(gameType == 8)
            {
                cursorCol = 32;
                rangeEnd = 79;
            } else if(gameType == 6 || gameType == 7 || gameType == 2 && !hasBonus)
            {
                cursorCol = 0;
                rangeEnd = 7;
            } else if(gameType == 2 && hasBonus)
            {
                cursorCol = 96;
                rangeEnd = 103;
            }
            // If no gameType branch matched, cursorCol and rangeEnd keep their previous values.
            blockColumn = cursorCol;
            blockRow = 0;
            rangeStart = cursorCol;
            pickStep = 0;
            // gridRow was zeroed above, so both buffers start from row 0 of teamGrid at
            // cursorCol.
            matchTeams[0] = matchTeams[1] = teamGrid[gridRow][cursorCol];
            loadDatabaseTeam(pickStep, matchTeams[0], 0);
            return;
        }
        if(command == 140)
        {
            // leagueLoaded is read after this call, so the call decides whether the flow moves on
            // to screen 141 or to screen 123.
            syncRecordStore(false, (new StringBuffer()).append("cl_sav").append(gameType).toString());
            if(leagueLoaded)
            {
                syncRecordStore(false, (new StringBuffer()).append("cl_sav").append(gameType).toString());    	
                // The nested call runs the whole screen switch again, so screenId ends as 141 and
                // the cursor fields are reset once more.
                onCommand(141);
                return;
            }
            // The screen-switch prologue does not touch these three fields, so values set before
            // switching to 123 survive into that screen.
            skillLevel = 0;
            competitionStarting = true;
            stageShift = 3;
            onCommand(123);
            return;
        }
        if(command == 124 || command == 53)
        {
            currentRow = 1;
            return;
        }
        // The result screens show the score by the teams' ratings, which follow their goals.
        if(command == 106 || command == 143)
        {
            GameState.homeTeam.shownScore = GameState.homeTeam.goals;
            GameState.awayTeam.shownScore = GameState.awayTeam.goals;
        }
        if(command == 106)
        {
            scrollTimer = 0;
            int eventCount = goalCount;
            // six-byte event records: byte 1 is the scorer, byte 5 the assisting player
            for(int i = 0; i < eventCount; i++)
            {
                // Only records whose byte 0 equals byte 2, and whose scorer and assist indexes are
                // below 11, are counted. A byte 0 of 0 credits the home team; any other value
                // credits the away team.
                if(goalEvents[i * 6] == goalEvents[i * 6 + 2] && goalEvents[i * 6 + 1] < 11 && goalEvents[i * 6 + 5] < 11)
                {
                    if(goalEvents[i * 6] == 0)
                    {
                        if(competitionType != 0)
                        {
                            goalsFor++;
                            playerGoals[goalEvents[i * 6 + 1]]++;
                            // An assist byte of -1 or 0 credits no assist, so player 0 never
                            // receives one. playerAssists is kept for the home side only.
                            if(goalEvents[i * 6 + 5] != -1 && goalEvents[i * 6 + 5] != 0)
                                playerAssists[goalEvents[i * 6 + 5]]++;
                        }
                        GameState.homeTeam.players[goalEvents[i * 6 + 1]].goalsScored++;
                        if(goalEvents[i * 6 + 5] != -1 && goalEvents[i * 6 + 5] != 0)
                            GameState.homeTeam.players[goalEvents[i * 6 + 5]].assists++;
                    } else
                    {
                        if(competitionType != 0)
                            goalsAgainst++;
                        GameState.awayTeam.players[goalEvents[i * 6 + 1]].goalsScored++;
                        if(goalEvents[i * 6 + 5] != -1 && goalEvents[i * 6 + 5] != 0)
                            GameState.awayTeam.players[goalEvents[i * 6 + 5]].assists++;
                    }
                }
            }
    
            for(int i = 0; i < 2; i++)
            {
                for(int unitIndex = 0; unitIndex < 11; unitIndex++)
                {
                    GameState team = i == 0 ? GameState.homeTeam : GameState.awayTeam;
                    // Every matchLengths entry used here must be at least 2. A value of 0 or 1 gives a
                    // zero divisor, and the divisions below then throw ArithmeticException.
                    int divisor = matchLengths[matchLengthIndex] / 2;
                    // Example with divisor 2 for a home player in a 2-1 win: 12 passes/6 = 2, 6
                    // tackles/6 = 1, 8 shots/8 = 1, no saves, 1 goal gives 1, no assists gives 0,
                    // and the win gives +1. That is 6+2+1+1+0+1+0+1 = 12, clamped to 10 below. The
                    // result term is +1, 0 or -1 for the home side and is negated for the away
                    // side.
                    team.players[unitIndex].rating = 6 + team.players[unitIndex].passCount / (3 * divisor) + team.players[unitIndex].tackleCount / (3 * divisor) + team.players[unitIndex].shotCount / (4 * divisor) + team.players[unitIndex].saveCount / (2 * divisor) + (team.players[unitIndex].goalsScored + 1) / 2 + (team.players[unitIndex].assists + 1) / 2 + (team != GameState.homeTeam ? -1 : 1) * (GameState.homeTeam.goals <= GameState.awayTeam.goals ? GameState.homeTeam.goals >= GameState.awayTeam.goals ? 0 : -1 : 1);
                    if(team.players[unitIndex].rating < 3)
                        team.players[unitIndex].rating = 3;
                    else
                    if(team.players[unitIndex].rating > 10)
                        team.players[unitIndex].rating = 10;
                    if(competitionType != 0 && i == 0)
                        playerRatings[unitIndex] = (short)((team.players[unitIndex].rating * 100 + playerRatings[unitIndex] * currentRound) / (currentRound + 1));
                    // In competitionType 4 this overwrites the value from the line above and restarts
                    // the average at level 15. At level 15 the old value has weight 0, so the
                    // result is rating*100.
                    if(competitionType == 4 && currentRound > 14 && i == 0)
                        playerRatings[unitIndex] = (short)((team.players[unitIndex].rating * 100 + playerRatings[unitIndex] * (currentRound - 15)) / (currentRound - 14));
                }
    
            }
            subRating = 6 + (GameState.homeTeam.goals <= GameState.awayTeam.goals ? GameState.homeTeam.goals >= GameState.awayTeam.goals ? 0 : -1 : 1);
            return;
        }
        if(command == 114 || command == 126)
        {
            // Nothing is saved for command 126, nor for command 114 at currentRound 7 with
            // gameType 3 or lower.
            if(command == 114 && (currentRound != 7 || gameType > 3))
                if(exploreMode)
                {
                    syncRecordStoreSized(true, "cl_sav9");
                } else
                if(gameType == 5)
                {
                    // The key is "cl_sav" plus gameType plus leagueZone, so gameType 5 at leagueZone 2
                    // gives "cl_sav52". The key choice here must match command 110, otherwise a
                    // saved slot cannot be read back.
                    syncRecordStoreSized(true, (new StringBuffer()).append("cl_sav").append(gameType).append(leagueZone).toString());
                } else
                if(gameType == 2 && hasBonus)
                {
                    syncRecordStoreSized(true, (new StringBuffer()).append("cl_sav").append(gameType).append("1").toString());
                } else
                {
                    syncRecordStoreSized(true, (new StringBuffer()).append("cl_sav").append(gameType).toString());
                }
            if(competitionType == 1)
            {
                // Here each row holds four entries, so userEntry 13 gives row 3. The other
                // modes use 8 or 16 entries per row.
                userGroup = userEntry >> 2;
                currentRow = userGroup;
            } else
            if(competitionType == 4)
            {
                if(currentRound > 14)
                {
                    // If no qualifierSlots entry matches, userGroup keeps its previous value.
                    for(int i = 0; i < 16; i++)
                        if(qualifierSlots[i] == userEntry)
                            userGroup = i / 4;
    
                } else
                {
                    userGroup = userEntry >> 3;
                }
                currentRow = userGroup;
            } else
            if(gameType == 5)
            {
                userGroup = 0;
                currentRow = userGroup;
                scrollOffset = currentRound != 0 ? playerRank : userEntry;
                // Only one page is subtracted, so the value is expected to be below twice
                // zoneTeamCounts[leagueZone].
                if(scrollOffset >= zoneTeamCounts[leagueZone])
                    scrollOffset -= zoneTeamCounts[leagueZone];
            } else
            {
                userGroup = userEntry >> 4;
                currentRow = userGroup;
                scrollOffset = (currentRound != 0 ? playerRank : userEntry) % 16;
            }
            buildRankingTables();
            rankingTab = 0;
            return;
        }
        if(command == 101)
        {
            currentRow = mainMenuRow;
            quickMatch = false;
            unlockPending = false;
            competitionType = 0;
            GameState.firstSide = 0;
            GameState.secondSide = 1;
            currentStage = 0;
            saveFound = false;
            hasBonus = false;
            currentRound = 0;
            gameMode = 0;
            Player2.titleSprite.setAnimation(43, true);
            Player2.titleSprite.restart();
            return;
        }
        if(command == 130)
        {
            animStep = 0;
            return;
        }
        if(command == 125)
        {
            // With lastTrophy 0 nothing is built, and currentRow stays at 0 from the prologue.
            if(lastTrophy == 0)
            {
                SpriteSet.buildKit(0, -3, 0, 0, 0, 0, 0, false, false, -1, -1);
                return;
            }
            currentRow = lastTrophy;
            // Little-endian 16-bit value from bytes 1 and 2 of a three-byte record. The mask stops
            // the low byte's sign from spreading; for example, bytes 0x2C and 0x01 give 300.
            loadDatabaseTeam(0, trophyData[itemIndex * 3 + 1] & 0xff | trophyData[itemIndex * 3 + 2] << 8 & 0xff00, 0);
            return;
        }
        if(command == 104 && competitionType != 0)
        {
            kitCombo = 0;
            loadDatabaseTeam(0, entryTeams[matchTeams[0]], kitCombo / 2);
            loadDatabaseTeam(1, entryTeams[matchTeams[1]], kitCombo % 2);
            // When kitColors[0] equals kitColors[1] after both builds, the second unit is rebuilt
            // with third argument 1.
            if(kitColors[0] == kitColors[1])
            {
                kitCombo = 1;
                loadDatabaseTeam(1, entryTeams[matchTeams[1]], 1);
            }
            // screenArt is null before the load, so a load that throws leaves it null. The
            // exception is ignored.
            if(screenArt != null)
                screenArt = null;
            try
            {
                screenArt = loadImage(texts[607], 0);
            }
            catch(Exception e)
            {
            }
            return;
        }
        if(command == 102 || command == 120)
        {
            persistGame(false);
            if(command == 102 && competitionType == 5)
                skillLevel = 0;
            return;
        }
        if(command == 110)
        {
            eliminated = false;
            if(exploreMode)
            {
                // Same key order as for command 114: the explore slot first, then the per-zoom key
                // for gameType 5, then the "1" suffix for gameType 2 with hasBonus.
                syncRecordStoreSized(false, "cl_sav9");
                return;
            }
            if(gameType == 5)
            {
                syncRecordStoreSized(false, (new StringBuffer()).append("cl_sav").append(gameType).append(leagueZone).toString());
                return;
            }
            if(gameType == 2 && hasBonus)
            {
                syncRecordStoreSized(false, (new StringBuffer()).append("cl_sav").append(gameType).append("1").toString());
                return;
            }
            syncRecordStoreSized(false, (new StringBuffer()).append("cl_sav").append(gameType).toString());
            return;
        }
        if(command == 105 || command == 51 || command == 109)
        {
            if(command == 51)
                columnCursor = 3;
            if(screenArt != null)
                screenArt = null;
            try
            {
                screenArt = loadImage(texts[606], 0);
            }
            catch(Exception e)
            {
            }
            return;
        }
        // Command 104 reaches this branch only when competitionType is 0; otherwise it is handled
        // above.
        if(command == 104 || command == 136)
        {
            if(screenArt != null)
                screenArt = null;
            try
            {
                screenArt = loadImage(texts[607], 0);
            }
            catch(Exception e)
            {
            }
            return;
        }
        if(command == 113)
        {
            // Picks the lowest set bit, so unlockBits 0b100 gives unlockedTeam 62. With unlockBits 0, unlockedTeam
            // keeps its old value.
            for(int i = 0; i < 32; i++)
                if((unlockBits & 1 << i) != 0)
                {
                    unlockedTeam = i + 60;
                    break;
                }
    
            unlockPending = true;
            if(unlockBits == 0)
                unlockPending = false;
            // Shifting left and keeping nine bits moves the lowest set bit up by one on each call.
            // 0x100 becomes 0, and unlockPending is cleared on the next call.
            unlockBits = unlockBits << 1 & 0x1ff;
            return;
        }
        if(command == 139)
        {
            currentRow = 1;
            return;
        }
        if(command == 134)
        {
            currentRow = currentStage;
            return;
        }
        if(command == 135)
        {
            scrollY = 170;
            return;
        }
        if(command == 3)
        {
            matchPaused = true;
            return;
        }
        if(command == 144)
        {
            saveFound = false;
            return;
        }
        if(command == 400)
        {
            for(int i = 0; i < 3; i++)
                inputFields[i] = new StringBuffer("");
    
        } else
        if(command == 129)
            hasBonus = false;
        else
        if(command == 143)
            scrollTimer = 0;
    }


    private static void resetPlayers()
    {
        // zeroed is 1 when competitionType is 0. Form and team ratings are then set to 0 instead of
        // randomRange(0, 10).
        int zeroed = competitionType != 0 ? 0 : 1;
        for(int side = 0; side < 2; side++)
        {
            GameState team = GameState.teams[side];
            for(int i = 0; i < 11; i++)
            {
                team.players[i].setMode(0);
                team.players[i].form = zeroed != 0 ? 0 : randomRange(0, 10);
            }

            for(int i = 0; i < 10; i++)
                team.ratings[i] = zeroed != 0 ? 0 : randomRange(0, 10);

        }

    }

    private static void resetMatchState()
    {
        GameState.homeTeam.kit = 0;
        GameState.awayTeam.kit = 1;
        if(gameMode == 3)
            GameState.homeTeam.kit = 1;
        else
        if(gameMode == 2)
        {
            GameState.homeTeam.tactic = flipState;
            GameState.homeTeam.tacticStyle = alphaValue;
        }
        // firstSide is 0 when flipSides is set and 1 otherwise. secondSide is always the other
        // one.
        GameState.activeSide = GameState.firstSide = flipSides ? 0 : 1;
        GameState.secondSide = 1 - GameState.firstSide;
        GameState.homeTeam.attacking = flipSides;
        GameState.awayTeam.attacking = !flipSides;
        GameState.stopped = false;
        GameState.stateTimer = 0;
        for(int i = 0; i < 12; i++)
        {
            matchStats[0][i] = 0;
            matchStats[1][i] = 0;
        }

        // The previous goals are kept in firstLegHome and brightness before being cleared.
        // isPhaseComplete and isLeading read them when secondLeg is set, so this must run before the
        // goals are zeroed.
        firstLegHome = GameState.homeTeam.goals;
        firstLegAway = GameState.awayTeam.goals;
        GameState.homeTeam.goals = 0;
        GameState.awayTeam.goals = 0;
        goalCount = 0;
        GameState.currentAction = null;
        GameState.queuedAction = null;
        Unit.activeUnit = null;
        Unit.markers[0] = null;
        Unit.markers[1] = null;
        Unit.markerShown[0] = false;
        Unit.markerShown[1] = false;
        GameState.selectedIndex = -1;
        for(int i = 0; i < 2; i++)
        {
            for(int j = 0; j < 11; j++)
            {
                GameState.teams[i].players[j].resetStats();
                GameState.teams[i].players[j].bookings = 0;
            }

        }

    }

    private static void setupMatchStart()
    {
        // resetMatchState runs first because it stores the last scores before zeroing them.
        resetMatchState();
        GameState.resetMatch();
        for(int i = 0; i < 2; i++)
        {
            GameState.teams[i].shotCount = 0;
            GameState.teams[i].foulCount = 0;
        }

        GameState.paused = false;
        // -2 for mainMenuRow 0 and 1, and -1 above that.
        GameState.aiOffset = mainMenuRow < 2 ? -2 : -1;
        // gameMode 4 skips nextPhase, so matchPeriod keeps its value there unless quickMatch sets it
        // to 99 below.
        if(gameMode == 4)
        {
            Player2.placeBall(83968, 0);
            updateCamera(true);
            GameState.phaseMarker = 0;
        } else
        {
            if(gameMode == 2 || gameMode == 6)
            {
                GameState.startSetPiece(2, GameState.activeSide, 0, 0);
            } else
            {
                GameState.resetPositions();
                GameState.phaseMarker = -1;
                GameState.previousPhaseMarker = GameState.phaseMarker;
                if(!quickMatch)
                {
                    // Only venueLayouts[venueIndex] values 0, 1 and 2 pan the camera; other values leave
                    // it where it is.
                    if(venueLayouts[venueIndex] == 0)
                        panTo(true, 1856, 304, 0, -1);
                    else
                    if(venueLayouts[venueIndex] == 1)
                        panTo(true, 1392, 160, 0, -1);
                    else
                    if(venueLayouts[venueIndex] == 2)
                        panTo(true, 1723, 242, 0, -1);
                    updateCamera(true);
                    setFrameRange(0, 2);
                    GameState.startSetPiece(11, GameState.activeSide, 0, 0);
                    Player2.placeBall(0, 0);
                } else
                {
                    GameState.sequenceLocked = false;
                    GameState.sequenceTimer = 0;
                    projectPoint(GameState.SPOT_X, 0, 0);
                    panTo(true, projX + 60, projY - 10, 0, -1);
                    updateCamera(true);
                }
                for(int i = 0; i < 11; i++)
                {
                    Unit unit = flipSides ? GameState.homeTeam.players[i] : GameState.awayTeam.players[i];
                    unit.worldX = venueLayouts[venueIndex] == 0 ? 1280 : 159232;
                    unit.worldY = venueLayouts[venueIndex] == 0 ? -111616 : -103680;
                    unit.direction = venueLayouts[venueIndex] == 0 ? 4 : 5;
                    unit.updatePosition(true);
                    unit.active = false;
                    unit = flipSides ? GameState.awayTeam.players[i] : GameState.homeTeam.players[i];
                    unit.worldX = venueLayouts[venueIndex] == 0 ? 5120 : 162048;
                    unit.worldY = venueLayouts[venueIndex] == 0 ? -111616 : -101376;
                    unit.direction = venueLayouts[venueIndex] == 0 ? 4 : 5;
                    unit.updatePosition(true);
                    unit.active = false;
                }

            }
            // Reset to 0 so that nextPhase starts phase 1.
            matchPeriod = 0;
            nextPhase();
            drawScorePanel();
            Player2 goal;
            (goal = Player2.leftGoal).setAnimation((venueLayouts[venueIndex] == 0 ? 2 : 3), false);
            goal.worldX = venueLayouts[venueIndex] == 0 ? -8960 : -147968;
            goal.worldY = venueLayouts[venueIndex] == 0 ? -91648 : -75776;
            // projectPoint leaves its result in projX and projY. They are copied immediately,
            // before the next call overwrites them.
            projectPoint(goal.worldX, goal.worldY, 0);
            goal.screenX = projX;
            goal.screenY = projY;
            (goal = Player2.rightGoal).setAnimation((venueLayouts[venueIndex] == 0 ? 0 : 1), false);
            goal.worldX = venueLayouts[venueIndex] == 0 ? 7680 : -133888;
            goal.worldY = venueLayouts[venueIndex] == 0 ? -91648 : -91136;
            projectPoint(goal.worldX, goal.worldY, 0);
            goal.screenX = projX;
            goal.screenY = projY;
        }
        if(quickMatch)
        {
            // This runs after nextPhase, so it overrides the phase just started.
            matchPeriod = 99;
            GameState.restartCount = 0;
            GameState.activeSide = 0;
            GameState.homeTeam.attacking = true;
            GameState.awayTeam.attacking = false;
            Player2.placeBall(GameState.SPOT_X, 256);
            updateCamera(true);
            GameState.startSetPiece(8, GameState.activeSide, GameState.SPOT_X, 0);
        }
        replayStart = 0;
        replayEnd = 0;
        replayHasFrames = false;
        boostActive = false;
        resetEffectSlots();
        initParticles();
    }

    public static void beginPlay()
    {
        int i = 0;
        setState(5);
        if(!inSubMenu)
        {
            drawViewport(viewX, viewY);
            drawWorld();
        } else
        {
            drawReplayFrame();
        }
        drawBackgroundLayers(false, true);
        musicPending = true;
        Unit.lastActionTime = 0L;
        Unit.actionCount = 0;
        for(i = 0; i < 21; i++)
            GameState.homeTeam.squad[i] = false;

        // Slot flags are read from player status before that status is zeroed further down this
        // loop, so the order inside the loop must stay.
        for(i = 0; i < 21; i++)
        {
            assignRandomFlag(0, i);
            if(i < 11)
            {
                // playerSlots entries for the first 11 players must be below 21.
                if(GameState.homeTeam.players[i].status == 2 && competitionType != 0 && competitionType != 5)
                    GameState.homeTeam.squad[playerSlots[i]] = true;
                Unit unit = GameState.homeTeam.players[i];
                GameState.awayTeam.players[i].status = 0;
                unit.status = 0;
                GameState.homeTeam.players[i].setMode(0);
                GameState.awayTeam.players[i].setMode(0);
            }
        }

    }

    public static boolean isPhaseComplete()
    {
        int stageFlag = 0;
        // SCENARIO_GOALS is read only when scenarioMode. Each stage takes three entries, and the first
        // one is used.
        if(scenarioMode)
            stageFlag = SCENARIO_GOALS[3 * currentStage];
        boolean complete = false;
        if(matchPeriod == 2)
        {
            // With secondLeg, phase 2 completes unless this score is the previous one with the sides
            // swapped. For example, after 2-1 (firstLegHome 2, brightness 1), a home 1, away 2
            // result keeps play going.
            complete = !extraTimeOn || GameState.homeTeam.goals != GameState.awayTeam.goals && !secondLeg || secondLeg && (GameState.awayTeam.goals != firstLegHome || GameState.homeTeam.goals != firstLegAway);
        } else if(matchPeriod == 1 && scenarioMode)
        {
            complete = stageFlag == 128 && scenarioResult != 0;
        } else
        if(matchPeriod == 3 && scenarioMode)
        {
            complete = stageFlag == 1024 && scenarioResult != 0;
        } else if(matchPeriod == 4)
        {
            complete = !penaltiesOn || GameState.homeTeam.goals != GameState.awayTeam.goals && !secondLeg || secondLeg && (GameState.awayTeam.goals != firstLegHome || GameState.homeTeam.goals != firstLegAway) || scenarioMode && stageFlag == 1024 && scenarioResult != 0;
        } else if(matchPeriod == 99)
        {
            complete = true;
        } else if(matchPeriod == 100)
        {
            // Phases 99 and 100 always complete; any other phase value returns false.
            complete = true;
        }
        return complete;
    }

    public static void endMatch()
    {
        if(isPhaseComplete())
        {
            if(screenId != 139)
                beginPlay();
            if(scenarioMode)
            {
                if(scenarioResult > 0)
                    markScenarioCompleted();
                nextScreen = 136;
            } else
            {
                nextScreen = 106;
            }
            // Capped at 255.
            if(matchesPlayed < 255)
                matchesPlayed++;
        } else
        if(matchPeriod == 4)
        {
            matchPeriod = 99;
            GameState.restartCount = 0;
            GameState.sequenceLocked = false;
            GameState.activeSide = 0;
            GameState.homeTeam.attacking = true;
            GameState.awayTeam.attacking = false;
            GameState.startSetPiece(8, GameState.activeSide, GameState.SPOT_X, 0);
        } else
        {
            GameState.activeSide = 1 - GameState.activeSide;
            GameState.homeTeam.attacking = !GameState.homeTeam.attacking;
            GameState.awayTeam.attacking = !GameState.awayTeam.attacking;
            GameState.startSetPiece(2, GameState.activeSide, 0, 0);
            nextPhase();
        }
        // stopSound failures are ignored.
        try
        {
            stopSound();
        }
        catch(Exception e)
        {
        }
    }

    public static boolean isLeading()
    {
        if(matchPeriod == 99)
        {
            // In phase 99 there is no tie-break, so equal totals never lead.
            if(secondLeg)
            {
                if(GameState.homeTeam.goals + firstLegHome > GameState.awayTeam.goals + firstLegAway)
                    return true;
                return false;
            }
            if(GameState.homeTeam.goals > GameState.awayTeam.goals)
                return true;
            return false;
        }
        // With secondLeg, each side's goals are added to the stored ones. On equal totals the home
        // side leads only if, with flipSides, firstLegHome exceeds the current away goals, or,
        // without flipSides, the current home goals exceed brightness.
        if(!secondLeg && GameState.homeTeam.goals > GameState.awayTeam.goals || secondLeg && (GameState.homeTeam.goals + firstLegHome > GameState.awayTeam.goals + firstLegAway || GameState.homeTeam.goals + firstLegHome == GameState.awayTeam.goals + firstLegAway && (flipSides && firstLegHome > GameState.awayTeam.goals || !flipSides && GameState.homeTeam.goals > firstLegAway)))
            return true;
        return false;
    }

    private static void nextPhase()
    {
        matchPeriod++;
        elapsedMillis = 0L;
        // 45 for phase 2, 15 for phase 4, and 0 otherwise.
        minutes = matchPeriod != 2 ? matchPeriod != 4 ? 0 : 15 : 45;
        seconds = 0;
        inAddedTime = false;
        periodEnded = false;
        tickerLooped = false;
        panelReveal = 0;
        // randomRange(2, 3) in phase 1, and randomRange(2, 5) in the other phases.
        addedTime = randomRange(2, matchPeriod != 1 ? 5 : 3);
        addedSeconds = 0;
        // In phases 1 and 2 the limit is 45 plus addedTime, so addedTime 3 gives 48. Later phases
        // use 15.
        periodEndMinute = matchPeriod > 2 ? 15 : 45 + addedTime;
    }

    private static void updateClock() {
        if (stateFrames != 1 && GameState.eventMode == 0) {
            if (gameMode != 2 && gameMode != 6) {
                if (matchPeriod == 99) {
                    return;
                }
                if (!periodEnded) {
                    long now = System.currentTimeMillis();
                    elapsedMillis += now - lastClockMillis;
                    lastClockMillis = now;
                    // Maps real time onto a 90-minute match: matchMillis milliseconds of play
                    // equal 5400 game seconds. With matchMillis 600000, 300000 ms elapsed gives
                    // 2700 s, shown as 45:00. The long literal keeps the product from overflowing
                    // int, and matchMillis must be non-zero.
                    seconds = (int) (5400L * elapsedMillis / matchMillis);
                    minutes = seconds / 60;
                    seconds %= 60;
                }
                if (minutes >= (matchPeriod <= 2 ? 45 : 15)) {
                    inAddedTime = true;
                    addedTime = periodEndMinute - minutes;
                    int _flag = 0;
                    addedSeconds = (60 - seconds) % 60;
                    if (addedSeconds == 0) {
                        addedTime++;
                    }
                    if (addedTime <= 0) {
                        addedSeconds = 0;
                        addedTime = 0;
                    }
                }
                if (minutes >= periodEndMinute) {
                    int canEnd = 0;
                    // Event 9 fires only with the ball within 67584 either side of centre x, or
                    // beyond it on a side that the flipped checks allow.
                    if (Player2.ball.worldX <= 67584 && Player2.ball.worldX >= -67584) {
                        canEnd = 1;
                    } else if (Player2.ball.worldX > 67584) {
                        if (Unit.activeUnit != null && !GameState.teams[Unit.activeUnit.team.side].flipped
                                && Unit.opponentUnit != null && !GameState.teams[Unit.opponentUnit.team.side].flipped
                                || GameState.eventMode != 0 && GameState.eventMode == 3
                                && !GameState.teams[Unit.activeUnit.targetTeam].flipped) {
                            canEnd = 1;
                        }
                    } else if (Player2.ball.worldX < -67584
                            && (Unit.activeUnit != null && GameState.teams[Unit.activeUnit.team.side].flipped
                            && Unit.opponentUnit != null && GameState.teams[Unit.opponentUnit.team.side].flipped
                            || GameState.eventMode != 0 && GameState.eventMode == 3
                            && GameState.teams[GameState.activeTeam].flipped)) {
                        canEnd = 1;
                    }
                    if (canEnd != 0
                            && ((Unit.activeUnit == null && Unit.pendingUnit == null) || (Unit.activeUnit != null && Unit.activeUnit.action != 13))) {
                        if (scenarioMode) {
                            checkPeriodEndResult();
                        }
                        GameState.startSetPiece(9, GameState.eventActor, Player2.ball.worldX, Player2.ball.worldY);
                        periodEnded = true;
                    }
                    // Past periodEndMinute the clock is pinned at periodEndMinute:00 every frame. If no event
                    // fired, play runs on until a later frame qualifies.
                    minutes = periodEndMinute;
                    seconds = 0;
                }
                // The half offset is added after the periodEndMinute checks, so periodEndMinute and the 45/15
                // thresholds compare against unoffset minutes, while drawTimerPanel and tickClock
                // see the offset value.
                if (matchPeriod == 2) {
                    minutes += 45;
                } else if (matchPeriod == 4) {
                    minutes += 15;
                }
                // Redraws in 15-second steps: when seconds has moved 15 or more either way since
                // the last draw, or reaches 0.
                if (seconds > lastSeconds + 14 || seconds == 0 || seconds + 14 < lastSeconds) {
                    drawTimerPanel();
                    lastSeconds = seconds;
                }
                // tickClock runs on every frame of the first 15 seconds of each game minute, not
                // once per minute.
                if (seconds < 15) {
                    if (gameMode == 4) {
                        GameState.awayTeam.keeper.tickClock(minutes);
                        return;
                    }
                    // Mirrors most of updateWorld's player filter. That one also admits
                    // scenarioStep 40 and bench slots 8 to 10.
                    for (int j = 10; j >= 0; j--) {
                        if (gameMode != 6 || GameState.scenarioStep < 33 || GameState.homeTeam.players[j].active) {
                            GameState.homeTeam.players[j].tickClock(minutes);
                        }
                        if (gameMode != 2 && (gameMode != 6 || j == 0 || GameState.eventMode != 0 || GameState.scenarioStep >= 33 && j == 9)) {
                            GameState.awayTeam.players[j].tickClock(minutes);
                        } else if (j == 0) {
                            GameState.awayTeam.keeper.tickClock(minutes);
                        }
                    }

                }
                return;
            }
            return;
        }
        // Outside normal play only the timestamp is refreshed, so paused or stopped time is never
        // added to elapsedMillis.
        lastClockMillis = System.currentTimeMillis();
    }

    private static void updateWorld() {
        for (int i = Player2.count - 1; i >= 0; i--) {
            Player2 actor;
            if ((actor = Player2.all[i]).status == 0) {
                actor.update();
            }
        }
        Unit.updateAll();
        if (GameState.isStopped()) {
            Player2.ball.finishUpdate();
            return;
        }
        GameState.update();
        GameState.homeTeam.update();
        GameState.awayTeam.update();
        for (int j = 10; j >= 0; j--) {
            if (gameMode != 6 || GameState.scenarioStep < 33 || GameState.homeTeam.players[j].active || GameState.scenarioStep == 40) {
                GameState.homeTeam.players[j].tick();
            }
            if (gameMode != 2 && (gameMode != 6 || j == 0 || GameState.eventMode != 0 || GameState.scenarioStep >= 33 && j == 9 || GameState.benchActive && (j == 10 || j == 9 || j == 8))) {
                GameState.awayTeam.players[j].tick();
            } else if (j == 0) {
                GameState.awayTeam.keeper.tick();
            }
        }
        // The ball finishes last so it sees every player's tick this frame. The stopped branch
        // also finishes it before returning.
        Player2.ball.finishUpdate();
    }

    /**
     * Camera logic: Unit focus handling
     */
    public static void startFollowing(boolean waitForBoth) {
        cameraMode = 0;
        snapPending = waitForBoth;
    }

    /**
     * holdActive is set after panTo because panTo clears it. The view then waits holdFrames frames
     * at the target before following actor.
     */
    public static void focusTimed(boolean waitForBoth, Player2 actor, int x, int y, int speed, int holdFrames) {
        cameraTarget = actor;
        GameCanvas.holdFrames = holdFrames;
        panTo(waitForBoth, x, y, speed, -1);
        holdActive = true;
    }

    public static void focusOnActor(boolean waitForBoth, Player2 actor, boolean isUnit) {
        cameraMode = 1;
        snapPending = waitForBoth;
        cameraTarget = actor;
        followingUnit = isUnit;
    }

    /**
     * side 0..7 nudges the target 22 px in x and/or 20 px in y: 0 is up-left, then clockwise to 7,
     * left (y grows downward). Any other value, such as -1, leaves it unchanged.
     */
    public static void panTo(boolean waitForBoth, int x, int y, int speed, int side) {
        switch (side) {
            case 0:
                x -= 22;
                y -= 20;
                break;
            case 1:
                y -= 20;
                break;
            case 2:
                x += 22;
                y -= 20;
                break;
            case 3:
                x += 22;
                break;
            case 4:
                x += 22;
                y += 20;
                break;
            case 5:
                y += 20;
                break;
            case 6:
                x -= 22;
                y += 20;
                break;
            case 7:
                x -= 22;
                break;
            default:
                break;
        }
        cameraMode = 2;
        snapPending = waitForBoth;
        holdActive = false;
        // Steps are recomputed only when the target moves, so repeated calls with the same point
        // keep a pan in progress. The target is the view's top-left: the point minus half the
        // 176x205 viewport.
        if (viewTargetX != x - 88 || viewTargetY != y - 102) {
            viewTargetX = x - 88;
            viewTargetY = y - 102;
            viewTargetX = GameCanvas.clamp(viewTargetX, 0, maxViewX);
            viewTargetY = GameCanvas.clamp(viewTargetY, 0, maxViewY);
            int distX = Math.abs(viewTargetX - viewX);
            int distY = Math.abs(viewTargetY - viewY);
            // Steps are 8.8 fixed point. The longer axis moves speed px per frame and the shorter
            // one is scaled so both arrive together: dx 100, dy 50, speed 4 gives stepX 1024 (4
            // px) and panStepY 512 (2 px).
            if (distX != 0 && distY != 0) {
                if (distX > distY) {
                    stepX = GameCanvas.clamp(speed, 0, distX) << 8;
                    panStepY = stepX * distY / distX;
                } else {
                    panStepY = GameCanvas.clamp(speed, 0, distY) << 8;
                    stepX = panStepY * distX / distY;
                }
            } else {
                stepX = GameCanvas.clamp(speed, 0, distX) << 8;
                panStepY = GameCanvas.clamp(speed, 0, distY) << 8;
            }
            if (viewTargetX < viewX) {
                stepX = -stepX;
            }
            if (viewTargetY < viewY) {
                panStepY = -panStepY;
            }
            // Each frame the position is rebuilt as origin + step * stepCount, so fractions never
            // accumulate.
            stepCount = 1;
            panStartX = viewX;
            panStartY = viewY;
        }
    }

    /**
     * True only inside a central box of the viewport, 60..116 across and 80..125 down, bounds
     * excluded.
     */
    private static boolean isUnitVisible(Unit u) {
        if (u.screenX - viewX > 60 && u.screenY - viewY > 80 && u.screenX - viewX < 116 && u.screenY - viewY < 125) {
            return true;
        }
        return false;
    }

    public static void updateCamera(boolean snap) {
        // A waitForBoth request makes exactly one frame snap.
        if (snapPending) {
            snap = true;
            snapPending = false;
        }
        if (cameraMode == 0) {
            if ((Unit.activeUnit != null && (Unit.possessionTicks > 2 || GameState.eventMode != 0)) || Unit.pendingUnit != null) {
                if (Unit.activeUnit != null) {
                    cameraTarget = Unit.activeUnit;
                } else {
                    cameraTarget = Unit.pendingUnit;
                }
                followingUnit = true;
            } else {
                cameraTarget = Player2.ball;
                followingUnit = false;
            }
            if (GameState.eventMode != 0) {
                delayFrames = 0;
            } else if (delayFrames != 0 && prevTarget == cameraTarget) {
                delayFrames--;
                if (!followingUnit || isUnitVisible((Unit) cameraTarget)) {
                    return;
                }
                delayFrames = 0;
            } else {
                // On a target change the view holds still this frame. Switching to the ball
                // outside motion states 2 and 9 also waits 2 frames, or 4 for states 10 and 1.
                if (prevTarget != cameraTarget) {
                    if (cameraTarget == Player2.ball && Player2.ballAction != 2 && Player2.ballAction != 9) {
                        if (Player2.ballAction != 10 && Player2.ballAction != 1) {
                            delayFrames = 2;
                        } else {
                            delayFrames = 4;
                        }
                    }
                    prevTarget = cameraTarget;
                    return;
                }
                // A followed unit that turns while inside the central box pauses the camera for
                // delayDefault frames.
                if (prevTarget == cameraTarget && followingUnit) {
                    Unit unit = (Unit) cameraTarget;
                    if (lastFacing != unit.direction && isUnitVisible(unit)) {
                        delayFrames = delayDefault;
                        lastFacing = unit.direction;
                    } else {
                        delayFrames = 0;
                    }
                }
            }
        }
        if (cameraMode == 0 || cameraMode == 1) {
            int x = cameraTarget.worldX;
            int y = cameraTarget.worldY;
            if (cameraMode == 0) {
                if (GameState.eventMode == 3) {
                    return;
                }
                if (y == cameraTarget.worldY && x == cameraTarget.worldX) {
                    mapVisible = false;
                } else {
                    mapVisible = true;
                }
            }
            projectPoint(x, y, 0);
            // In follow modes stepX and panStepY hold this screen offset, not pan steps, and
            // feed computeStep as extra speed. Non-ball targets are limited to 50 and 3.
            stepX = projX - cameraTarget.screenX;
            panStepY = projY - cameraTarget.screenY;
            if (cameraTarget != Player2.ball) {
                stepX = GameCanvas.clamp(stepX, -50, 50);
                panStepY = GameCanvas.clamp(panStepY, -3, 3);
            }
            viewTargetX = projX - 88;
            viewTargetY = projY - 102;
            // Leads the view 22/20 px in the unit's facing, in panTo's 0..7 order. The focus unit
            // in event modes 6 and 7 gets a further 23/21, 45/41 in total.
            if (followingUnit && !mapVisible) {
                Unit u = (Unit) cameraTarget;
                int _rv = 0;
                switch (u.direction) {
                    case 0:
                        viewTargetX -= 22;
                        viewTargetY -= 20;
                        break;
                    case 1:
                        viewTargetY -= 20;
                        break;
                    case 2:
                        viewTargetX += 22;
                        viewTargetY -= 20;
                        break;
                    case 3:
                        viewTargetX += 22;
                        break;
                    case 4:
                        viewTargetX += 22;
                        viewTargetY += 20;
                        break;
                    case 5:
                        viewTargetY += 20;
                        break;
                    case 6:
                        viewTargetX -= 22;
                        viewTargetY += 20;
                        break;
                    case 7:
                        viewTargetX -= 22;
                        break;
                    default:
                        break;
                }
                if ((GameState.eventMode == 7 || GameState.eventMode == 6) && cameraTarget == GameState.goalScorer) {
                    switch (u.direction) {
                        case 0:
                            viewTargetX -= 23;
                            viewTargetY -= 21;
                            break;
                        case 1:
                            viewTargetY -= 21;
                            break;
                        case 2:
                            viewTargetX += 23;
                            viewTargetY -= 21;
                            break;
                        case 3:
                            viewTargetX += 23;
                            break;
                        case 4:
                            viewTargetX += 23;
                            viewTargetY += 21;
                            break;
                        case 5:
                            viewTargetY += 21;
                            break;
                        case 6:
                            viewTargetX -= 23;
                            viewTargetY += 21;
                            break;
                        case 7:
                            viewTargetX -= 23;
                            break;
                        default:
                            break;
                    }
                }
            } else if (cameraTarget == Player2.ball && GameState.eventMode == 0) {
                Object minTargetY = null;
                Object maxTargetY = null;
                // On a lofted ball the view leads up to 52 px along the flight, peaking
                // mid-flight. The first set trajectoryMask entry (at most 200) gives flight length
                // flightLength: with flightLength 40, tick 10 and tick 30 both give 52*10/20 = 26 px.
                if (Player2.ballAction == 10 && !Player2.held && lockedOn && cameraTarget.worldZ > 5120) {
                    int flightLength;
                    for (flightLength = 0; flightLength < 200 && !Player2.trajectoryMask[flightLength]; flightLength++) {
                    }
                    int halfFlight = flightLength / 2;
                    int leadX = cameraTarget.velocityX > 0 ? 52 : -52;
                    if (Player2.flightTick <= halfFlight) {
                        viewTargetX += leadX * Player2.flightTick / halfFlight;
                    } else {
                        viewTargetX += leadX * (flightLength - Player2.flightTick) / halfFlight;
                    }
                }
            }
            if (GameState.eventMode == 8) {
                if (cameraMode == 1 && GameState.phase != 0) {
                    int attackingRight = GameState.diveDirection > 0 ? 1 : 0;
                    viewTargetX += attackingRight != 0 ? 60 : -60;
                    viewTargetX += attackingRight != 0 ? 22 : -22;
                    viewTargetY -= attackingRight != 0 ? -20 : 20;
                } else {
                    viewTargetX += GameState.diveDirection > 0 ? 60 : -60;
                }
            }
            // x is clamped to 65..2109 and y to a band whose edges are piecewise linear in x;
            // minTargetY is the lower y bound and maxTargetY the upper. x 500 gives y in 616..1035, with
            // division truncating toward zero.
            if (GameState.phase != 2 && GameState.phase != 12 && GameState.eventMode != 3) {
                int minTargetY = 0;
                int maxTargetY = 0;
                viewTargetX = GameCanvas.clamp(viewTargetX, 65, 2109);
                if (viewTargetX >= 65 && viewTargetX <= 102) {
                    minTargetY = 711 + (viewTargetX - 95) * -449 / 1345;
                    maxTargetY = 731 + (viewTargetX - 95) * 271 / 817;
                } else if (viewTargetX > 102 && viewTargetX <= 913) {
                    minTargetY = 751 + (viewTargetX - 95) * -449 / 1345;
                    maxTargetY = 901 + (viewTargetX - 95) * 271 / 817;
                } else if (viewTargetX > 913 && viewTargetX <= 1265) {
                    minTargetY = 751 + (viewTargetX - 95) * -449 / 1345;
                    maxTargetY = 902 + (viewTargetX - 912) * -447 / 1343;
                } else if (viewTargetX > 1265 && viewTargetX <= 1998) {
                    minTargetY = 332 + (viewTargetX - 1440) * 273 / 815;
                    maxTargetY = 902 + (viewTargetX - 912) * -447 / 1343;
                } else if (viewTargetX > 1998) {
                    minTargetY = 322 + (viewTargetX - 1440) * 273 / 815;
                    maxTargetY = 902 + (viewTargetX - 912) * -447 / 1343;
                }
                viewTargetY = GameCanvas.clamp(viewTargetY, minTargetY, maxTargetY);
            }
        }
        if (snap) {
            needsFullRedraw = true;
            viewX = viewTargetX;
            viewY = viewTargetY;
            lastStepX = 0;
            lastStepY = 0;
        } else if (cameraMode == 2) {
            cameraAtTarget = false;
            int nextX = panStartX + (stepX *
                    stepCount >> 8);
            int nextY = panStartY + (panStepY *
                    stepCount >> 8);
            // When isOnSameSide holds for target, current view and next step, the view lands
            // exactly on the target.
            if (isOnSameSide(viewTargetX, viewTargetY, viewX, viewY, nextX, nextY)) {
                viewX = viewTargetX;
                viewY = viewTargetY;
            } else if (viewX == viewTargetX && viewY == viewTargetY) {
                // At the target, a focusTimed hold counts down, then hands over to following
                // cameraTarget in mode 1. In event mode 1 that hand-over also snaps.
                cameraAtTarget = true;
                if (holdActive && --holdFrames <= 0) {
                    cameraMode = 1;
                    holdActive = false;
                    if (GameState.eventMode == 1) {
                        snapPending = true;
                    }
                }
            } else {
                viewX = nextX;
                viewY = nextY;
                stepCount++;
            }
        } else {
            int distX = viewTargetX - viewX;
            int distY = viewTargetY - viewY;
            int moveX = computeStep(distX, stepX);
            int moveY = computeStep(distY, panStepY);
            // A step against last frame's direction is dropped for one frame, so the view stops
            // before reversing instead of jittering.
            if (lastStepX > 0 && moveX < 0 || lastStepX < 0 && moveX > 0) {
                moveX = 0;
            }
            if (lastStepY > 0 && moveY < 0 || lastStepY < 0 && moveY > 0) {
                moveY = 0;
            }
            viewX += moveX;
            viewY += moveY;
            lastStepX = moveX;
            lastStepY = moveY;
        }
        viewX = GameCanvas.clamp(viewX, 0, maxViewX);
        viewY = GameCanvas.clamp(viewY, 0, maxViewY);
        // The landmark follows which 672-px band of viewX the view is in.
        if (viewX < 503) {
            Player2.crowdFlash.screenX = 96;
            Player2.crowdFlash.screenY = 818;
        } else if (viewX < 1175) {
            Player2.crowdFlash.screenX = 913;
            Player2.crowdFlash.screenY = 1087;
        } else if (viewX < 1847) {
            Player2.crowdFlash.screenX = 1441;
            Player2.crowdFlash.screenY = 370;
        } else {
            Player2.crowdFlash.screenX = 2256;
            Player2.crowdFlash.screenY = 640;
        }
    }

    /**
     * n is the distance to the target and m an extra speed. If the distance exceeds |m|, the move
     * is 1, 2 or 4 (under 16, up to 50, over 50) plus |m|, signed toward the target. Otherwise it
     * is the full distance, so the view lands exactly. n 30, m -3 gives 5; n 10, m 40 gives 10.
     */
    private static int computeStep(int n, int m) {
        if (Math.abs(n) > Math.abs(m)) {
            if (n > 0) {
                int baseStep;
                if (n < 16) {
                    baseStep = 1;
                } else if (n > 50) {
                    baseStep = 4;
                } else {
                    baseStep = 2;
                }
                if (m > 0) {
                    n = baseStep + m;
                } else {
                    n = baseStep - m;
                }
            } else {
                int baseStep;
                if (n > -16) {
                    baseStep = -1;
                } else if (n < -50) {
                    baseStep = -4;
                } else {
                    baseStep = -2;
                }
                if (m < 0) {
                    n = baseStep + m;
                } else {
                    n = baseStep - m;
                }
            }
        }
        return n;
    }

    private static void createBuffer() {
        // 12 by 14 tiles of 16 px, the most a 176x205 view can touch: y 15 covers rows 0..13. It
        // is read back as a ring, x mod 192 and y mod 224.
        backImage = Image.createImage(192, 224);
        backGraphics = backImage.getGraphics();
    }

    private static void drawViewport(int x, int y) {
        int minCol = x >> 4;
        int minRow = y >> 4;
        int maxCol = x + 176 >> 4;
        int maxRow = y + 205 >> 4;
        // A full redraw fills the whole range. Otherwise only newly exposed columns, then rows,
        // are drawn: moving left draws minX up to the old minX - 1, moving right the old maxX + 1
        // up to maxX.
        if (needsFullRedraw) {
            needsFullRedraw = false;
            drawTiles(minCol, minRow, maxCol, maxRow);
            dirtyMinX = minCol;
            dirtyMinY = minRow;
            dirtyMaxX = maxCol;
            dirtyMaxY = maxRow;
        } else {
            if (dirtyMinX != minCol || dirtyMaxX != maxCol) {
                int _m;
                int _n;
                if (dirtyMinX >= minCol && dirtyMaxX >= maxCol) {
                    _m = minCol;
                    _n = dirtyMinX - 1;
                } else {
                    _m = dirtyMaxX + 1;
                    _n = maxCol;
                }
                drawTiles(_m, minRow, _n, maxRow);
                dirtyMinX = minCol;
                dirtyMaxX = maxCol;
            }
            if (dirtyMinY != minRow || dirtyMaxY != maxRow) {
                int _m;
                int _n;
                if (dirtyMinY >= minRow && dirtyMaxY >= maxRow) {
                    _m = minRow;
                    _n = dirtyMinY - 1;
                } else {
                    _m = dirtyMaxY + 1;
                    _n = maxRow;
                }
                drawTiles(minCol, _m, maxCol, _n);
                dirtyMinY = minRow;
                dirtyMaxY = maxRow;
            }
        }
        // The view may wrap past the buffer's right or bottom edge and is then drawn in 2 or 4
        // pieces. x 20 starts at 20 and ends at 196 % 192 = 4, so buffer columns 20..191 go to
        // screen 0..171 and 0..3 to 172..175. x and y must not be negative.
        int bufX = x %
                192;
        int _m = y %
                224;
        int _n = (x + 176) % 192;
        int bufEndY = (y + 205) % 224;
        if (_n > bufX) {
            if (bufEndY > _m) {
                drawTileRegion(bufX, _m, 176, 205, 0, 0);
            } else {
                drawTileRegion(bufX, _m, 176, 205 - bufEndY, 0, 0);
                drawTileRegion(bufX, 0, 176, bufEndY, 0, 205 - bufEndY);
            }
        } else if (bufEndY > _m) {
            drawTileRegion(bufX, _m, 176 - _n, 205, 0, 0);
            drawTileRegion(0, _m, _n, 205, 176 - _n, 0);
        } else {
            drawTileRegion(bufX, _m, 176 - _n, 205 - bufEndY, 0, 0);
            drawTileRegion(bufX, 0, 176 - _n, bufEndY, 0, 205 - bufEndY);
            drawTileRegion(0, _m, _n, 205 - bufEndY, 176 - _n, 0);
            drawTileRegion(0, 0, _n, bufEndY, 176 - _n, 205 - bufEndY);
        }
        // Leaves the full-viewport clip for later drawing.
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
    }

    /**
     * Copies the w×h area at buffer (x, y) to screen (x2, y2). Event mode 15 narrows the clip to
     * rows 24..180.
     */
    private static void drawTileRegion(int x, int y, int w, int h, int x2, int y2) {
        if (GameState.eventMode == 15) {
            graphics.setClip(0, 24, 176, 157);
        } else {
            graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        }
        graphics.clipRect(x2, y2, w, h);
        graphics.drawImage(backImage, x2 - x, y2 - y, 0);
    }

    /**
     * The little-endian header holds total entry count, chunk count and each chunk's first entry
     * index, followed by chunk 0's offset table. Chunk 0 is file key; chunk i is key + "." + i.
     * The same key returns without reloading.
     */
    private static void loadResource(String key) throws Exception {
        if (GameCanvas.resourceName != null && key.compareTo(GameCanvas.resourceName) == 0) {
            return;
        }
        if (GameCanvas.dataStream != null) {
            closeStream();
        }
        GameCanvas.resourceName = key;
        GameCanvas.dataStream = openStream(GameCanvas.resourceName);
        entryCount = (short) readShort();
        chunkCount = (short) readShort();
        chunkStarts = new short[chunkCount];
        for (int i = 0; i < chunkCount; i++) {
            chunkStarts[i] = (short) readShort();
        }
        currentChunk = 0;
        loadChunk();
    }

    /**
     * Reads entries + 1 offsets, so the extra one bounds the last entry. The last chunk's count
     * comes from entryCount.
     */
    private static void loadChunk() throws Exception {
        int entries;
        if (currentChunk == chunkCount - 1) {
            entries = entryCount - chunkStarts[currentChunk];
        } else {
            entries = chunkStarts[currentChunk + 1] - chunkStarts[currentChunk];
        }
        entryTable = new int[entries + 1];
        for (int i = 0; i < entries + 1; i++) {
            entryTable[i] = readInt();
        }
    }

    /**
     * streamOffset returns to 0 because the next stream opened starts at byte 0.
     */
    private static void closeStream() throws Exception {
        if (GameCanvas.dataStream != null) {
            GameCanvas.dataStream.close();
            GameCanvas.dataStream = null;
        }
        streamOffset = 0;
        System.gc();
    }

    /**
     * Scans down from the last chunk, so chunkStarts must ascend. Reopening chunk 0 skips its 4 +
     * 2 * chunkCount header bytes so the stream sits at the offset table. The size returned is the
     * gap to the next offset minus the leading byte readStreamByte consumes.
     */
    private static int seekEntry(int entryIdx) throws Exception {
        int chunk;
        for (chunk = chunkCount - 1; chunk >= 0 && chunkStarts[chunk] > entryIdx; chunk--) {
        }
        if (currentChunk != chunk) {
            currentChunk = chunk;
            closeStream();
            if (currentChunk == 0) {
                GameCanvas.dataStream = openStream(GameCanvas.resourceName);
                readShort();
                readShort();
                for (int i = 0; i < chunkCount; i++) {
                    readShort();
                }
            } else {
                GameCanvas.dataStream = openStream(GameCanvas.resourceName + "." + currentChunk);
            }
            loadChunk();
        } else if (GameCanvas.dataStream == null) {
            if (currentChunk == 0) {
                GameCanvas.dataStream = openStream(GameCanvas.resourceName);
            } else {
                GameCanvas.dataStream = openStream(GameCanvas.resourceName + "." + currentChunk);
            }
        }
        int entryInChunk = entryIdx - chunkStarts[currentChunk];
        int offset = entryTable[entryInChunk];
        int size = entryTable[entryInChunk + 1] - entryTable[entryInChunk] - 1;
        seekToOffset(offset);
        readStreamByte();
        return size;
    }

    private static byte[] readEntryBytes(int entryIdx) throws Exception {
        int size;
        // Equal neighbouring offsets give size -1 and a null result.
        if ((size = seekEntry(entryIdx)) < 0) {
            return null;
        }
        byte[] data = new byte[size];
        readFully(data, 0, data.length);
        return data;
    }

    /**
     * Streams only read forward. A backward target reopens the file and skips from 0, since
     * closeStream reset streamOffset; a forward one skips the gap. Offsets count from file start,
     * header included.
     */
    private static void seekToOffset(int pos) throws Exception {
        if (GameCanvas.streamOffset == pos) {
            return;
        }
        if (GameCanvas.streamOffset > pos) {
            closeStream();
            if (currentChunk == 0) {
                GameCanvas.dataStream = openStream(GameCanvas.resourceName);
            } else {
                GameCanvas.dataStream = openStream(GameCanvas.resourceName + "." +
                        GameCanvas.currentChunk);
            }
        } else {
            pos -= GameCanvas.streamOffset;
        }
        skipStreamBytes(pos);
    }

    /**
     * Skips by reading into a shared 256-byte scratch so streamOffset stays in step.
     */
    private static void skipStreamBytes(int n) throws Exception {
        if (n == 0) {
            return;
        }
        if (GameCanvas.skipBuffer == null) {
            GameCanvas.skipBuffer = new byte[256];
        }
        while (n > 256) {
            readFully(GameCanvas.skipBuffer, 0, 256);
            n -= 256;
        }
        if (n > 0) {
            readFully(GameCanvas.skipBuffer, 0, n);
        }
    }

    /**
     * -1 at end of stream is returned but not counted.
     */
    private static int readStreamByte() throws Exception {
        int value;
        if ((value = GameCanvas.dataStream.read()) >= 0) {
            GameCanvas.streamOffset++;
        }
        return value;
    }

    /**
     * Little-endian: bytes 0x34, 0x12 give 0x1234.
     */
    private static int readShort() throws Exception {
        int low = readStreamByte();
        int high = readStreamByte();
        return (low & 255) | ((high & 255) << 8);
    }

    /**
     * The low 16 bits come first.
     */
    private static int readInt() throws Exception {
        int low = readShort();
        int high = readShort();
        return (low & 65535) | ((high & 65535) <<
                16);
    }

    /**
     * Loops because read may return fewer bytes than asked; streamOffset advances by the full
     * length.
     */
    private static int readFully(byte[] buffer, int offset, int length) throws Exception {
        int pos = offset;
        int remaining = length;
        int bytesRead = 0;
        for (; remaining > 0; pos += bytesRead) {
            bytesRead = GameCanvas.dataStream.read(buffer, pos, remaining);
            remaining -= bytesRead;
        }
        GameCanvas.streamOffset += length;
        return length;
    }

    /**
     * Looked up through String's class: names without a leading '/' resolve relative to its
     * package.
     */
    private static InputStream openStream(String key) {
        return new DataInputStream(key.getClass().getResourceAsStream(key));
    }

    private static byte[] loadEntry(int entryIdx) throws Exception {
        byte[] data;
        return (data = readEntryBytes(entryIdx));
    }

    private static byte[] loadEntryCopy(int entryIdx) throws Exception {
        byte[] data;
        return (data = readEntryBytes(entryIdx));
    }

    private static void loadStadiumMaps(int index) throws Exception {
        loadResource(layer0Files[index]);
        // Each resource is opened and closed in turn. Entry n holds one tile index per map cell,
        // and entry n + 2 holds two flip bits per cell.
        tileMaps[0] = loadEntry(layer0Entries[index]);
        tileFlips[0] = loadEntryCopy(layer0Entries[index] + 2);
        closeStream();

        loadResource(layer1Files[index]);
        tileMaps[1] = loadEntry(layer1Entries[index]);
        tileFlips[1] = loadEntryCopy(layer1Entries[index] + 2);
        closeStream();

        loadResource(upperLayerFiles[index]);
        tileMaps[3] = loadEntry(layer3Entries[index]);
        tileFlips[3] = loadEntryCopy(layer3Entries[index] + 2);
        closeStream();

        // Layers 3 and 2 both come from upperLayerFiles, at different entries.
        loadResource(upperLayerFiles[index]);
        tileMaps[2] = loadEntry(layer2Entries[index]);
        tileFlips[2] = loadEntryCopy(layer2Entries[index] + 2);
        closeStream();

        maxViewX = 2127;
        maxViewY = 930;
    }

    private static Image loadImage(String resource, int entryIndex, int offset) throws Exception {
        Image result = null;
        loadResource(resource);
        byte[] data = null;
        try {
            data = readEntryBytes(entryIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeStream();
        result = loadImage(data, offset);
        return result;
    }

    private static void drawTiles(int startX, int startY, int endX, int endY) {
        for (int layer = 0; layer < 4; layer++) {
            // Map rows are 144 cells wide. Each layer starts over from the same rectangle.
            int index = startX + startY * 144;
            // Together with the endX - startX + 1 steps of the inner loop, this moves index by one
            // full 144-cell map row. For startX 10 and endX 20 that is 11 + 133.
            int rowAdvance = 1 + 142 - endX + startX;
            // positions wrap inside the 192x224 back buffer
            int py = (startY << 4) % 224;
            int px = (startX << 4) % 192;
            for (int y = startY; y <= endY; y++) {
                int x = px;
                for (int tx = startX; tx <= endX; tx++) {
                    // A tile value of 255 marks an empty cell in this layer. Later layers draw
                    // over earlier ones.
                    if ((tileMaps[layer][index] & 255) != 255) {
                        int transform = 0;
                        int tileIndex = tileMaps[layer][index] & 255;
                        // two flip bits per tile, four tiles per byte
                        int flipBits = tileFlips[layer][index >> 2] & 255;
                        // Bits are read from the top of the byte down. An index&3 of 0 shifts by
                        // 6, and an index&3 of 3 shifts by 0.
                        int flip = flipBits >> (3 - (index & 3) << 1) & 3;

                        // tilesPerRow[layer] serves as the number of tiles per row of that layer's
                        // sheet.
                        int rowIndex = tileIndex / tilesPerRow[layer];
                        int col = tileIndex - rowIndex * tilesPerRow[layer];
                        int sx = col << 4;
                        int sy = rowIndex << 4;

                        int t;
                        // Bit 0 maps to Sprite TRANS_MIRROR (2) and bit 1 to TRANS_MIRROR_ROT180
                        // (1), a vertical flip. Both together give 3, which is TRANS_ROT180.
                        if (flip != 0) {
                            t = transform;
                            if ((flip & 1) != 0) {
                                t = 2;
                            }

                            transform = t;
                            if ((flip & 2) != 0) {
                                transform = t | 1;
                            }
                        }

                        backGraphics.setClip(x, py, 16, 16);
                        // An unflipped tile draws the whole tile sheet, shifted so the wanted tile
                        // lands under the 16x16 clip.
                        if (flip == 0) {
                            backGraphics.drawImage(tileSheets[layer], x - sx, py - sy, 0);
                        } else {
                            backGraphics.drawRegion(tileSheets[layer], sx, sy, 16, 16,
                                    transform, x, py, 0);
                        }
                    }
                    x += 16;
                    if (x >= 192) x -= 192;
                    index++;
                }
                index += rowAdvance;
                py += 16;
                if (py >= 224) py -= 224;
            }
        }
    }

    private static void buildSprites() {
        // each entry holds the pixels followed by width, height and mode
        int[][] data = new int[8][];

        // This is an empty entry, with size 0x0 and mode 1.
        data[0] = new int[3];
        data[0][0] = 0;
        data[0][1] = 0;
        data[0][2] = 1;

        data[1] = new int[130 + 3];
        data[1][130] = 13;
        data[1][131] = 10;
        data[1][132] = 1;
        teamFlags.getRGB(data[1], 0, 13, 0, 0, 13, 10);
        // The 13x10 region is doubled to 26x20.
        data[1] = scalePixels(data[1], 26);

        data[2] = new int[3];
        data[2][0] = 0;
        data[2][1] = 0;
        data[2][2] = 1;

        // Without firstTeamPicture, the cursor image is used instead. Otherwise firstTeamPicture's 30x20 pixels are
        // used unscaled.
        if (firstTeamPicture == null) {
            data[3] = new int[130 + 3];
            data[3][130] = 13;
            data[3][131] = 10;
            data[3][132] = 1;
            teamFlags.getRGB(data[3], 0, 13, 0, 0, 13, 10);
            data[3] = scalePixels(data[3], 26);
        } else {
            data[3] = new int[600 + 3];
            data[3][600] = 30;
            data[3][601] = 20;
            data[3][602] = 1;
            firstTeamPicture.getRGB(data[3], 0, 30, 0, 0, 30, 20);
        }

        data[4] = new int[3];
        data[4][0] = 0;
        data[4][1] = 0;
        data[4][2] = 1;

        data[5] = new int[130 + 3];
        data[5][130] = 13;
        data[5][131] = 10;
        data[5][132] = 1;
        // Frames 5 and 7 take the second 13x10 band of teamFlags, at y 10.
        teamFlags.getRGB(data[5], 0, 13, 0, 10, 13, 10);
        data[5] = scalePixels(data[5], 26);

        data[6] = new int[3];
        data[6][0] = 0;
        data[6][1] = 0;
        data[6][2] = 1;

        if (secondTeamPicture == null) {
            data[7] = new int[130 + 3];
            data[7][130] = 13;
            data[7][131] = 10;
            data[7][132] = 1;
            teamFlags.getRGB(data[7], 0, 13, 0, 10, 13, 10);
            data[7] = scalePixels(data[7], 26);
        } else {
            data[7] = new int[600 + 3];
            data[7][600] = 30;
            data[7][601] = 20;
            data[7][602] = 1;
            secondTeamPicture.getRGB(data[7], 0, 30, 0, 0, 30, 20);
        }

        buildPalette(data);
        // Drawing starts on frames 0 and 1, with backs 4 and 5.
        setFrameRange(0, 2);
    }

    private static int[] scalePixels(int[] src, int targetWidth) {
        // This overwrites the shared frameWidth and frameHeight with the source size.
        setFrameSizeFromInts(src);
        // 8.8 fixed-point step, same for both axes
        int stepX = (frameWidth << 8) / targetWidth;
        // The height keeps the aspect ratio. Scaling 13x10 to width 26 gives stepX 128 (half a
        // source pixel per output pixel) and 20 rows.
        int stepY = (frameHeight << 8) / stepX;

        int[] result = new int[3 + targetWidth * stepY];
        result[result.length - 3] = targetWidth;
        result[result.length - 2] = stepY;
        result[result.length - 1] = src[src.length - 1];

        int index = 0;
        for (int y = 0; y < stepY; y++) {
            for (int x = 0; x < targetWidth; x++) {
                result[index++] = src[(x * stepX >> 8) + ((y * stepX >> 8) * frameWidth)];
            }
        }
        return result;
    }

    private static void buildPalette(int[][] sprites) {
        int[] palette = new int[64];
        int colorCount = 0;

        for (int s = 0; s < 8; s++) {
            if (sprites[s] != null) {
                setFrameSizeFromInts(sprites[s]);
                frameData[s] = new byte[3 + frameWidth * frameHeight];
                // Sizes are stored as signed bytes and read back the same way, so width and height
                // must stay below 128.
                frameData[s][frameData[s].length - 3] = (byte) frameWidth;
                frameData[s][frameData[s].length - 2] = (byte) frameHeight;
                frameData[s][frameData[s].length - 1] = (byte) sprites[s][sprites[s].length - 1];

                for (int y = 0; y < frameHeight; y++) {
                    for (int x = 0; x < frameWidth; x++) {
                        int color = sprites[s][x + y * frameWidth];
                        // Pixels with zero alpha become -1, the empty marker that drawPixels
                        // skips.
                        if ((color & -16777216) != 0) {
                            if (colorCount == 0) {
                                frameData[s][x + y * frameWidth] = (byte) colorCount;
                                palette[colorCount++] = color;
                            } else {
                                int i;
                                for (i = 0; i < colorCount && palette[i] != color; i++) {
                                }
                                // There are only 64 palette slots. Once all are taken, an unseen
                                // colour leaves the byte at its default of 0.
                                if (i < 64) {
                                    if (i >= colorCount) {
                                        palette[i] = color;
                                        colorCount++;
                                    }
                                    frameData[s][x + y * frameWidth] = (byte) i;
                                }
                            }
                        } else {
                            frameData[s][x + y * frameWidth] = -1;
                        }
                    }
                }
            }
        }

        int[] rgb = new int[shapePixels.length];
        spriteImages = new Image[colorCount * 3];

        for (int c = 0; c < colorCount; c++) {
            fillColors(rgb, palette[c]);
            // Each colour tints the 27x4 shape from loadResourceData and is cut into three 9x4
            // images at spriteImages[c * 3 + 0..2]. shapePixels needs at least 108 entries.
            Image img = Image.createRGBImage(rgb, 27, 4, true);
            for (int i = 0; i < 3; i++) {
                spriteImages[c * 3 + i] = Image.createImage(img, i * 9, 0, 9, 4, 0);
            }
        }
    }

    private static void advanceFrame(boolean animate) {
        // This also fires at once when the current frame has zero size.
        if (frameTime >= frameStamp || frameWidth == 0 || frameHeight == 0) {
            int target = nextFrameIndex();
            // Frames 4 to 7 are the back set, paired with 0 to 3.
            if (animate) target += 4;
            // The new frame is taken only once its cell list is empty, after repeated 30-cell
            // passes. The next change then waits 50 ticks of frameTime.
            if (fillPixels(frameData[target], frameData[target][frameData[target].length - 1], animate)) {
                frameStamp = frameTime + 50L;
                currentFrame = target;
                setFrameSizeFromBytes(frameData[currentFrame]);
                // This keeps currentFrame in the front range 0 to 3 after sizing from the back
                // frame.
                if (animate) currentFrame -= 4;
            }
        }
    }

    private static void drawFramePair(byte[] src, byte[] secondary) {
        setFrameSizeFromBytes(src);
        for (int y = 0; y < 52; y++) {
            for (int x = 0; x < 92; x++) {
                if (x < frameWidth && y < frameHeight) {
                    setPixel(x, y, src[x + y * frameWidth], frameDataA);
                    // secondary is read with src's width and height, so it must be at least that
                    // large.
                    setPixel(x, y, secondary[x + y * frameWidth], frameDataB);
                } else {
                    setPixel(x, y, -1, frameDataA);
                    setPixel(x, y, -1, frameDataB);
                }
            }
        }
    }

    public static void setFrameRange(int start, int length) {
        frameStamp = frameTime + 50L;
        frameStart = start;
        frameCount = length;
        currentFrame = frameStart;
        // Front frames 0 to 3 pair with back frames 4 to 7, so 0 pairs with 4 and 5 pairs with 1.
        int swap = currentFrame + 4 < 8 ? currentFrame + 4 : currentFrame - 4;
        drawFramePair(frameData[currentFrame], frameData[swap]);
    }

    private static void setFrameSizeFromInts(int[] data) {
        frameWidth = data[data.length - 3];
        frameHeight = data[data.length - 2];
    }

    private static void setFrameSizeFromBytes(byte[] data) {
        frameWidth = data[data.length - 3];
        frameHeight = data[data.length - 2];

        int main = nextFrameIndex();
        byte[] mainFrame = frameData[main];
        if (mainFrame != null) {
            int w = mainFrame[mainFrame.length - 3];
            int h = mainFrame[mainFrame.length - 2];
            // The reveal list covers the larger of this frame and the next, so cells outside the
            // new frame are cleared to -1. Width and height must stay under 256 for the packing.
            if (w < frameWidth) w = frameWidth;
            if (h < frameHeight) h = frameHeight;

            // cells still to be revealed, packed as column << 8 | row
            cellCountA = w * h;
            for (int i = 0; i < cellCountA; i++) {
                int col = i % w;
                int row = i / w;
                cellIndexA[i] = (short) (col << 8 | (row & 255));
            }
        }

        int backId = main + 4 < 8 ? main + 4 : main - 4;
        byte[] backFrame = frameData[backId];
        if (backFrame != null) {
            int w = backFrame[backFrame.length - 3];
            int h = backFrame[backFrame.length - 2];
            if (w < frameWidth) w = frameWidth;
            if (h < frameHeight) h = frameHeight;

            cellCountB = w * h;
            for (int i = 0; i < cellCountB; i++) {
                int col = i % w;
                int row = i / w;
                cellIndexB[i] = (short) (col << 8 | (row & 255));
            }
        }
    }

    private static int nextFrameIndex() {
        if (currentFrame == 6) {
            return 3;
        }
        // The index cycles inside frameStart..frameStart + frameCount - 1, so setFrameRange(0, 2)
        // gives 0, 1, 0. Frame 6 always leads to 3.
        return currentFrame < frameStart + frameCount - 1 ? currentFrame + 1 : frameStart;
    }

    private static boolean fillPixels(byte[] mapData, int frequency, boolean dynamicFrame) {
        int w = mapData[mapData.length - 3];
        int h = mapData[mapData.length - 2];
        if (frequency == 1) {
            int step = 30;
            while (step-- > 0) {
                if (dynamicFrame) {
                    // This returns true only when the list is already empty at the start of a
                    // step. A frame with exactly 30 cells left therefore needs one more call.
                    if (cellCountB <= 0) return true;
                    int index = randomRange(0, cellCountB - 1);
                    int x = cellIndexB[index] >> 8 & 255;
                    int y = cellIndexB[index] & 255;
                    if (x < w && y < h) {
                        setPixel(x, y, mapData[x + y * w], frameDataB);
                    } else {
                        setPixel(x, y, -1, frameDataB);
                    }
                    // Removal shifts the rest down, keeping the remaining cells packed in
                    // 0..count-1.
                    for (int j = index + 1; j < cellCountB; j++) {
                        cellIndexB[j - 1] = cellIndexB[j];
                    }
                    cellCountB--;
                } else {
                    if (cellCountA <= 0) return true;
                    int i = randomRange(0, cellCountA - 1);
                    int x = cellIndexA[i] >> 8 & 255;
                    int y = cellIndexA[i] & 255;
                    if (x < w && y < h) {
                        setPixel(x, y, mapData[x + y * w], frameDataA);
                    } else {
                        setPixel(x, y, -1, frameDataA);
                    }
                    for (int j = i + 1; j < cellCountA; j++) {
                        cellIndexA[j - 1] = cellIndexA[j];
                    }
                    cellCountA--;
                }
            }
        }
        // Any mode other than 1 never reports completion.
        return false;
    }

    private static void setPixel(int x, int y, int value, byte[] dest) {
        if (value != -1) {
            value |= randomRange(0, 2) << 8;
        }
        // Buffer rows are 92 bytes wide, and -1 marks an empty cell.
        dest[x + y * 92] = (byte) value;
    }

    private static void drawPixels(int originX, int originY, int mode, byte[] data) {
        try {
            int deltaY;
            int rowStep;
            int colStep;
            // The mode sets the skew. deltaY moves each column up or down, while rowStep and
            // colStep move each row's start in x and y.
            if (mode == 1) {
                deltaY = -2;
                rowStep = 6;
                colStep = 2;
            } else if (mode == 2) {
                deltaY = -2;
                rowStep = 3;
                colStep = 3;
            } else {
                deltaY = 2;
                rowStep = -3;
                colStep = 3;
            }

            int x = originX;
            int y = originY;
            int index = 0;

            for (int row = 0; row < 52; row++) {
                int cx = x;
                int cy = y;
                for (int col = 0; col < 92; col++) {
                    int pixel = data[col + index];
                    // Cells left of the screen or too low are skipped. Once a cell lies at x 176
                    // or beyond, or above y 24, the rest of the row is dropped.
                    if (pixel != -1 && (cx + 9 >= 0 && cy + 24 < 205)) {
                        if (cx >= 176 || cy + 4 < 24) {
                            break;
                        }
                        if (mode == 1) {
                            // Anchor 20 is Graphics.TOP | LEFT. Mode 1 always uses the middle tint
                            // variant.
                            graphics.drawImage(spriteImages[(pixel & 0xFF) * 3 + 1], cx, cy, 20);
                        } else {
                            graphics.drawImage(spriteImages[(pixel & 0xFF) * 3 + ((pixel & 0xE00) >> 8)], cx, cy, 20);
                        }
                    }
                    cx += 6;
                    cy += deltaY;
                }
                x += rowStep;
                y += colStep;
                index += 92;
            }
        } catch (Exception e) {
        }
    }

    private static void loadResourceData(String path) throws Exception {
        // Class.getResourceAsStream on String's class resolves a relative path against java/lang,
        // so path should start with '/'.
        DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
        in.skipBytes(8);
        int w = readShortLE(in);
        int h = readShortLE(in);
        in.skipBytes(10);
        in.readUnsignedByte();

        int colors = in.readUnsignedByte();
        int maxIndex = colors - 1;
        int bpe = 0;
        int mask = 1;
        // bpe is the bit count for colour indices. 16 colours give 4 bits and mask 15, and one
        // colour gives 0 bits and mask 0.
        while (maxIndex != 0) {
            maxIndex >>= 1;
            mask <<= 1;
            bpe++;
        }
        mask--;

        int[] palette = new int[colors];
        int maxIntensity = 0;
        for (int i = 0; i < colors; i++) {
            int color = readIntLE(in);
            if ((color & -16777216) == 0) {
                palette[i] = -1;
            } else {
                // Only the green channel is kept, as an intensity.
                color = (color & 65280) >> 8;
                if (maxIntensity < color) {
                    maxIntensity = color;
                }
                palette[i] = color;
            }
        }

        paletteScale = new int[colors];
        for (int i = 0; i < colors; i++) {
            if (palette[i] == -1) {
                paletteScale[i] = -1;
            } else {
                // This scales the brightest entry to 256 (1.0 in 8.8). If every opaque entry has
                // zero green, this divides by zero.
                paletteScale[i] = (palette[i] << 8) / maxIntensity;
            }
        }

        in.skipBytes(4);

        // run-length data: high bits hold the repeat count, low bits the color index
        int pixelCount = w * h;
        int index = 0;
        shapePixels = new int[pixelCount];
        while (index < pixelCount) {
            int packed = in.readUnsignedByte() & 255;
            int count = packed >> bpe;
            // A run covers count + 1 pixels. With bpe 4, byte 0x35 writes colour 5 four times.
            while (count-- >= 0) {
                shapePixels[index++] = packed & mask;
            }
        }

        in.close();
    }

    private static void fillColors(int[] target, int baseColor) {
        int b = baseColor & 255;
        int g = baseColor >> 8 & 255;
        int r = baseColor >> 16 & 255;

        for (int i = 0; i < target.length; i++) {
            int scale = paletteScale[shapePixels[i]];
            // A scale of 256 keeps a channel and 128 halves it, so red 200 becomes 100.
            // Transparent entries give fully transparent pixels.
            if (scale != -1) {
                target[i] = -16777216
                        | ((r * scale >> 8 & 255) << 16)
                        | ((g * scale >> 8 & 255) << 8)
                        | (b * scale >> 8 & 255);
            } else {
                target[i] = 0;
            }
        }
    }

    private static void updateEvents() {
        if (frameTime >= nextFlashTime) {
            // This picks a random point inside the 176x205 view.
            if (GameState.phase <= 15 && viewY + 205 < 713) {
                Player2.crowdFlash.screenX = randomRange(viewX, viewX + 176 - 1);
                Player2.crowdFlash.screenY = randomRange(viewY, viewY + 205 - 1);
                unprojectPoint(Player2.crowdFlash.screenX, Player2.crowdFlash.screenY);

                // The next event is rescheduled only inside these two camera regions. Elsewhere
                // nextFlashTime stays due, and another point is tried on the next call.
                if (-528 < projX && projX < 618 && -672 < projY && projY < -426
                        || 688 < projX && projX < 848 && -426 < projY && projY < 336) {
                    nextFlashTime = frameTime + randomRange(1, 5);
                    Player2.crowdFlash.setAnimation(0, true);
                    return;
                }
            } else {
                int i;
                int cols;
                // Each view range picks a run of coordinate pairs from flashSpots: indices 0-2,
                // 24-31, 3-11, 18-23 or 12-17.
                if (GameState.phase == 15) {
                    i = 0;
                    cols = 3;
                } else if (viewX < 503) {
                    i = 24;
                    cols = 8;
                } else if (viewX < 1175) {
                    i = 3;
                    cols = 9;
                } else if (viewX < 1847) {
                    i = 18;
                    cols = 6;
                } else {
                    i = 12;
                    cols = 6;
                }

                i = randomRange(i, i + cols - 1);
                Player2.crowdFlash.screenX = flashSpots[2 * i + 0];
                Player2.crowdFlash.screenY = flashSpots[2 * i + 1];

                nextFlashTime = frameTime + randomRange(1, 5);
                Player2.crowdFlash.setAnimation(0, true);
            }
        }
    }

    public static void initParticles() {
        for (int i = 0; i < 60; i++) {
            // nextInt() % 100 lies in -99..99, so starting x and y can be negative. Speeds in
            // particleSpeeds come to 1..11, and drift in particleDrift to -1..7.
            particleX[i] = (short) (random.nextInt() % 100 * 176 / 100);
            particleY[i] = (short) (random.nextInt() % 100 * 205 / 100);
            particleSpeeds[i] = (byte) (6 + random.nextInt() % 100 * 6 / 100);
            particleDrift[i] = (byte) (3 + random.nextInt() % 100 * 5 / 100);
            particleColors[i] = randomRange(0, 16777215);
        }

        // Three particles, one in each block of 20, fall at 12 and are drawn as sprites. spriteFrames
        // must already hold at least three entries.
        if (spriteParticles == null) {
            spriteParticles = new int[3];
            for (int i = 0; i < 3; i++) {
                spriteParticles[i] = randomRange(20 * i, -1 + 20 * (i + 1));
                spriteFrames[i] = randomRange(0, 8);
                particleSpeeds[spriteParticles[i]] = 12;
            }
        }
    }

    private static void updateParticles() {
        int k = 0;
        int j = 0;
        int randomDigits = 0;
        particlesStale = true;
        if (spriteParticles == null) {
            spriteParticles = new int[3];
            while (k < 3) {
                spriteParticles[k] = randomRange(20 * k, 20 * (k + 1));
                spriteFrames[k] = randomRange(0, 8);
                particleSpeeds[spriteParticles[k]] = 12;
                k++;
            }
        }

        k = 0;
        if (windTimer > 1) {
            windTimer--;
        } else {
            // A gust lasts 121 to 279 calls. The drift windDrift is -9..9, and a negative drift
            // mirrors the sprite.
            windTimer = 200 + random.nextInt() % 100 * 80 / 100;
            windDrift = random.nextInt() % 100 / 10;
        }

        byte mirrored;
        if (windDrift < 0) {
            mirrored = 1;
        } else {
            mirrored = 0;
        }

        for (; k < 60; k++) {
            int slot = -1;
            int n = 0;

            while (n < 3) {
                if (k == spriteParticles[n]) {
                    slot = n;
                    break;
                }
                n++;
            }

            // one random int supplies the digits for the next nine particles
            if (k % 9 == 0) {
                randomDigits = random.nextInt();
            }

            particleY[k] += particleSpeeds[k];
            if (particleY[k] > 205) {
                particleY[k] = 0;
                // Wrapping to the top restarts that sprite's animation.
                if (slot != -1) {
                    spriteFrames[slot] = 0;
                }
            }

            particleX[k] += particleDrift[k] + windDrift;
            if (particleX[k] > 176) {
                particleX[k] = 0;
            }
            if (particleX[k] < 0) {
                particleX[k] += 176;
            }

            // j is one decimal digit of a possibly negative int, so it ranges -9..9, and negative
            // digits count toward the decrement.
            j = randomDigits % 10;
            randomDigits /= 10;

            if (j > 8) {
                particleDrift[k]++;
            }
            if (j < 2) {
                particleDrift[k]--;
            }
            if (particleDrift[k] < 0) {
                particleDrift[k] = 0;
            }
            // Drift is clamped to 0..5, with an overflow to 6 snapping back to 4.
            if (particleDrift[k] > 5) {
                particleDrift[k] = 4;
            }

            if (slot != -1) {
                int frame;
                // Sprite frames run 0 to 8 once, then hold on 8.
                if (spriteFrames[slot] < 9) {
                    frame = spriteFrames[slot]++;
                } else {
                    frame = 8;
                }

                SpriteSet.sprites[14].draw(
                        graphics,
                        0,
                        frame,
                        particleX[k],
                        particleY[k],
                        mirrored,
                        0,
                        0
                );
            } else {
                graphics.setColor(particleColors[k]);
                // Other particles are redrawn on each call as a rectangle 1-4 by 1-4 pixels in
                // size, so they flicker.
                j = randomRange(1, 4);
                int rectHeight = randomRange(1, 4);
                graphics.fillRect(particleX[k], particleY[k], j, rectHeight);
            }
        }
    }

    private static void drawSnowfall() {
        if (windTimer > 1) {
            windTimer--;
        } else {
            // nextInt() can be negative, so % 100 spans -99..99; after *80/100 the timer lands in
            // 121..279, and windDrift below falls in -9..9.
            windTimer = 200 + random.nextInt() % 100 * 80 / 100;
            windDrift = random.nextInt() % 100 / 10;
        }
        graphics.setColor(0xffffff);
        int sideStep = 1;
        int fallStep = 1;
        int drift = windDrift;
        if (screenId != 50 || replayPlaying) {
            fallStep = 1;
            sideStep = 1;
            drift = windDrift;
        }
        else if (replayPos == replayEnd || replayPos == replayStart || rewindSteps <= 0) {
            fallStep = 0;
            sideStep = 0;
            drift = 0;
        } else if (isHeld(0x40) || isKeyPressed(0x40)) {
            sideStep = -1;
            fallStep = -1;
            drift = -windDrift;
        } else if (isHeld(4) || isKeyPressed(4)) {
            sideStep = 1;
            fallStep = 1;
            drift = windDrift;
        } else {
            fallStep = 0;
            sideStep = 0;
            drift = 0;
        }
        for (int idx = 0; idx < particleCount; idx++) {
            if (particleDrift[idx] > 0)
                particleX[idx] += sideStep;
            else
                particleX[idx] -= sideStep;
            // An arithmetic shift halves toward minus infinity, so -9 >> 1 adds -5 while 9 >> 1
            // adds 4.
            particleX[idx] += drift >> 1;
            particleY[idx] += fallStep;
            // wrap the particle back into the visible area
            while (particleY[idx] < viewY)
                particleY[idx] += 205;
            for (; particleY[idx] > viewY + 205; particleY[idx] -= 205)
                ;
            for (; particleX[idx] > viewX + 176; particleX[idx] -= 176)
                ;
            for (; particleX[idx] < viewX; particleX[idx] += 176)
                ;
            graphics.fillRect(particleX[idx] - viewX, particleY[idx] - viewY, 1, 1);
            // The second dot is offset by 28, 36 from a wrapped particle. One subtraction is
            // enough because the offset is smaller than the span.
            int dotX = particleX[idx] + 28;
            int dotY = particleY[idx] + 36;
            if (dotX > viewX + 176)
                dotX -= 176;
            if (dotY > viewY + 205)
                dotY -= 205;
            graphics.fillRect(dotX - viewX, dotY - viewY, 2, 2);
        }

    }

    private static void drawStreaks() {
        graphics.setColor(0xdbdbdb);
        // Only the first half of the particles become streaks. They share particleX and particleY
        // with updateParticles, so those positions are moved by both methods.
        int streakCount = particleCount >> 1;
        int moveX = -9;
        int moveY = 15;
        if (screenId != 50 || replayPlaying) {
            moveX = -9;
            moveY = 15;
        }
        else if (replayPos == replayEnd || replayPos == replayStart || rewindSteps <= 0) {
            moveX = 0;
            moveY = 0;
        } else if (isHeld(0x40) || isKeyPressed(0x40)) {
            moveX = 9;
            moveY = -15;
        } else if (isHeld(4) || isKeyPressed(4)) {
            moveX = -9;
            moveY = 15;
        } else {
            moveX = 0;
            moveY = 0;
        }
        for (int l = 0; l < streakCount; l++) {
            particleX[l] += moveX;
            particleY[l] += moveY;
            // wrap the streak back into the visible area
            while (particleY[l] < viewY)
                particleY[l] += 205;
            for (; particleY[l] > viewY + 205; particleY[l] -= 205)
                ;
            for (; particleX[l] > viewX + 176; particleX[l] -= 176)
                ;
            for (; particleX[l] < viewX; particleX[l] += 176)
                ;
            graphics.drawLine(particleX[l] - viewX, particleY[l] - viewY, particleX[l] - viewX - 3, (particleY[l] - viewY) + 8);
        }

    }

    private static void drawWorld() {
        resetPacket();
        Player2.drawCount = 0;
        int ballScreenX = 0;
        int ballScreenY = 0;
        for (int l = 0; l < Player2.count; l++) {
            Player2 gameObject = Player2.all[l];
            // drawMode 3 objects are never drawn. The rest hides the phase markers, the referee
            // and kind 20/21 objects depending on phase and subPhase.
            if (gameObject.drawMode == 3 || (gameObject == Player2.homeEntryMarker || gameObject == Player2.awayEntryMarker) && GameState.phase != 15 || GameState.phase == 7 && GameState.activePlayer != null && GameState.activePlayer == Unit.controlled && gameObject == GameState.activePlayer && (GameState.subState == 1 || GameState.subState == 2) || gameObject == Player2.freeKickMarker && (GameState.phase != 7 || GameState.phase == 7 && GameState.subState != 1 && GameState.subState != 2) || gameObject == Player2.referee && (GameState.subState != 12 && GameState.subState != 2 || GameState.subState == 2 && (GameState.phase == 2 || GameState.phase == 1)) || gameObject.kind == 20 && (GameState.phase != 9 || matchPeriod != 100) && GameState.phase != 17 && GameState.subState != 1 && GameState.subState != 2 && GameState.subState != 12 || gameObject.kind == 21 && (!(GameState.phase == 15 || GameState.phase == 17 || GameState.phase == 1 || GameState.phase == 9 || (GameState.subState == 2 || GameState.subState == 12) && (GameState.subState != 2 || GameState.activeTeam != GameState.homeTeam.side || GameState.activePlayer != null)) || GameState.phase == 15 && venueLayouts[venueIndex] != 0))
                continue;
            // Once a one-shot animation in state 2 or 3 finishes, the object returns to looping
            // animation 0 or 1.
            if (gameObject.kind == 22) {
                if (gameObject.state == 2 && gameObject.animationDone)
                    gameObject.setAnimation(0, true);
                if (gameObject.state == 3 && gameObject.animationDone)
                    gameObject.setAnimation(1, true);
            }
            gameObject.updateScreenPosition(viewX, viewY);
            if (gameObject.kind == 22 && (Player2.ballAction == 2 || Player2.ballAction == 9)) {
                if (gameObject.onScreen && gameObject.state == 1) {
                    gameObject.setAnimation(3, true);
                    gameObject.repeatAnimation = false;
                } else if (gameObject.onScreen && gameObject.state == 0) {
                    gameObject.setAnimation(2, true);
                    gameObject.repeatAnimation = false;
                }
            }

            // Kind 2 passes even when off screen so its shadow swap and sorting still happen.
            if (gameObject.onScreen || gameObject.kind == 2)
                if (gameObject.drawMode == 2) {
                    gameObject.draw(graphics, viewX, viewY);
                } else {
                    // The ball is sorted by its shadow position, not its drawn one; its real
                    // screen position is saved in ballScreenX and ballScreenY and restored after the loop. If no
                    // kind-2 object reaches this branch, both stay 0.
                    if (gameObject.kind == 2) {
                        ballScreenX = gameObject.screenX;
                        ballScreenY = gameObject.screenY;
                        gameObject.screenX = Player2.ballShadowX;
                        gameObject.screenY = Player2.ballShadowY;
                        if (Unit.shadowRaised)
                            gameObject.screenY--;
                    }
                    // In gameMode 2 the referee and team 1 players other than number 0 are left
                    // out of the draw list.
                    if (gameMode == 2 && gameObject.kind == 0) {
                        Unit unit = (Unit) gameObject;
                        if (gameObject == Player2.referee || unit.team.side == 1 && unit.number != 0)
                            continue;
                    }
                    // insert into the draw list ordered by screen Y
                    int insertAt;
                    // Insertion sort by screenY: the scan stops at the first entry with equal or
                    // greater Y, so a new object goes before equals. drawList needs room for
                    // objectCount entries.
                    for (insertAt = 0; insertAt < Player2.drawCount && Player2.drawList[insertAt].screenY < gameObject.screenY; insertAt++)
                        ;
                    for (int slot = Player2.drawCount; slot > insertAt; slot--)
                        Player2.drawList[slot] = Player2.drawList[slot - 1];

                    Player2.drawList[insertAt] = gameObject;
                    Player2.drawCount++;
                }
        }

        // Restores Player2.ball to the screen position saved from the kind-2 object, undoing the
        // shadow swap used for sorting.
        Player2.ball.screenX = ballScreenX;
        Player2.ball.screenY = ballScreenY;
        // near the field's ends, move the ball before or after the kind-3 object
        if (Player2.ball.worldX > 0x21000 || Player2.ball.worldX < 0xFFFDF000) {
            int goalSlot = -1;
            int j2 = -1;
            for (int l2 = 0; l2 < Player2.drawCount; l2++)
                if (Player2.drawList[l2].kind == 3)
                    goalSlot = l2;
                else if (Player2.drawList[l2].kind == 2)
                    j2 = l2;

            if (goalSlot != -1 && j2 != -1)
                if (goalSlot < j2) {
                    // The kind-3 object is drawn before the ball but the ball must be behind it,
                    // so entries goalSlot..j2-1 shift up one and the ball takes slot goalSlot.
                    if (!Player2.isBallInFront()) {
                        for (int pos = j2; pos > goalSlot; pos--)
                            Player2.drawList[pos] = Player2.drawList[pos - 1];

                        Player2.drawList[goalSlot] = Player2.ball;
                    }
                } else if (Player2.isBallInFront()) {
                    for (int j3 = j2; j3 < goalSlot; j3++)
                        Player2.drawList[j3] = Player2.drawList[j3 + 1];

                    Player2.drawList[goalSlot] = Player2.ball;
                }
        }


        if (barVisible) {
            int goalX = GameState.homeTeam.attacksRight ? GameState.GOAL_X : -GameState.GOAL_X;
            // Maps aimX linearly over 66 units past barLeft onto aimMin..aimMax; an offset of
            // 33 gives the midpoint.
            int aimOffset = Unit.rangeMin + ((Unit.rangeMax - Unit.rangeMin) * (aimX - barLeft)) / 66;
            int aimWorldY = GameState.homeTeam.attacksRight ? aimOffset : -aimOffset;
            Player2.aimIndicator.setAnimation(GameState.homeTeam.attacksRight ? 33 : 34, true);
            // The projected screen position is read back from projX and projY just after this
            // call.
            projectPoint(goalX, aimWorldY, 0);
            Player2.aimIndicator.screenX = projX;
            Player2.aimIndicator.screenY = projY;
            Player2.aimIndicator.draw(graphics, viewX, viewY);
        }
        if (GameState.isRingShown()) {
            GameState.ringPending = false;
            int l2 = (Player2.ball.screenX - viewX) - GameState.ringRadius;
            int j3 = (Player2.ball.screenY - viewY) - (GameState.ringRadius >> 1);
            graphics.setColor(0xffea00);
            graphics.drawArc(l2, j3, GameState.ringRadius << 1, GameState.ringRadius, 0, 360);
            // A second arc one pixel wider on each side thickens the outline.
            graphics.drawArc(l2 - 1, j3, (GameState.ringRadius << 1) + 2, GameState.ringRadius, 0, 360);
            if (GameState.ringAngle < 354)
                graphics.fillArc(l2, j3, GameState.ringRadius << 1, GameState.ringRadius, GameState.ringAngle, 5);
            // The sweep angle steps 0,10,...,340 and then wraps to 0, one full turn every 35
            // frames.
            GameState.ringAngle = GameState.ringAngle < 339 ? GameState.ringAngle + 10 : 0;
        }
        for (int i = 0; i < Player2.drawCount; i++) {
            if (Player2.drawList[i].kind == 2 && ((Player2.trailEnabled && boostActive && Unit.controlled.team.controlType == 0) || showingBanner)) {
                Player2.drawingTrail = true;
                Player2 trailBall = Player2.drawList[i];
                // Trail drawing overwrites the ball's world position and animation, so these are
                // saved here and written back after the loop.
                int oldX = trailBall.worldX;
                int oldY = trailBall.worldY;
                int oldZ = trailBall.worldZ;
                int oldFrame = trailBall.frameIndex;
                int oldTimer = trailBall.frameTimer;
                // draw the ball's stored trail positions
                for (int step = 0; step < Player2.trailLength && Player2.ballAction != 7; step++) {
                    int entry = step;
                    // trailPositions holds x, y, z at entry * trailStride, so the stride must be at
                    // least 3.
                    trailBall.worldX = Player2.trailPositions[entry * Player2.trailStride];
                    trailBall.worldY = Player2.trailPositions[entry * Player2.trailStride + 1];
                    trailBall.worldZ = Player2.trailPositions[entry * Player2.trailStride + 2];
                    // The oldest stored position (step = 0) gets the highest animation index. With
                    // trailLength 4 that is 11,10,9,8 on this branch or 4,3,2,1 on the other.
                    if (Player2.ballAction == 9 && (Unit.controlled.statusFlags & 4) != 0 || Player2.ballAction == 1 && (Unit.controlled.statusFlags & 2) != 0 || Player2.ballAction == 2 && (Unit.controlled.statusFlags & 2) != 0 || Unit.passTarget != null && (Unit.passTarget.statusFlags & 0x10) != 0 || showingBanner)
                        trailBall.setAnimation(8 + Player2.trailLength - step - 1, true);
                    else
                        trailBall.setAnimation(1 + Player2.trailLength - step - 1, true);
                    trailBall.updateScreenPosition(viewX, viewY);
                    trailBall.draw(graphics, viewX, viewY);
                }

                trailBall.worldX = oldX;
                trailBall.worldY = oldY;
                trailBall.worldZ = oldZ;
                trailBall.setAnimation(0, true);
                // frameIndex and frameTimer are assigned after setAnimation so the saved values
                // are the ones kept.
                trailBall.frameIndex = oldFrame;
                trailBall.frameTimer = oldTimer;
                trailBall.updateScreenPosition(viewX, viewY);
                Player2.drawingTrail = false;
            }
            Player2.drawList[i].draw(graphics, viewX, viewY);
            if (Player2.drawList[i].kind == 0)
                drawPlayerInfo((Unit) Player2.drawList[i]);
        }

        boolean showNameplate = (GameState.phase == 4 || GameState.phase == 5 || GameState.phase == 3 || GameState.phase == 7 || GameState.phase == 6) && GameState.subState >= 5 && GameState.subState < 11;
        if (showNameplate && GameState.labelledPlayer != null)
            drawNameplate(GameState.labelledPlayer, false);
        if (showingBanner) {
            Player2.bannerEffect.draw(graphics, viewX, viewY);
            Player2.bannerEffect.animate();
            if (Player2.bannerEffect.animationDone)
                showingBanner = false;
        }
        if (animateObjects) {
            for (int j2 = 0; j2 < Player2.count; j2++) {
                Player2 obj = Player2.all[j2];
                if (obj.kind == 2) {
                    // the faster the ball moves, the more often it animates
                    int speed = Math.abs(obj.velocityX) + Math.abs(obj.velocityY) + Math.abs(obj.velocityZ);
                    if (speed > 1024)
                        speed = 1024;
                    int animDelay = 10 - (speed >> 6);
                    // animTick is one counter shared by every kind-2 object. With speed 320, animDelay is
                    // 5 and the ball advances every 6th frame. At speed 1024, animDelay is -6 and it
                    // advances every frame. Below 192, animDelay is 8 or more and it never advances.
                    if (animTick++ >= animDelay && animDelay < 8) {
                        animTick = 0;
                        obj.animate();
                    }
                } else if (obj.drawMode != 3)
                    obj.animate();
            }

        }
        // The phase overlay is drawn after the flush so it stays on top of the world.
        flushPacket();
        if (GameState.phase > 11 && GameState.phase <= 15 || GameState.phase == 1 || GameState.overlayForced) {
            Player2.phaseOverlay.animate();
            Player2.phaseOverlay.draw(graphics, viewX, viewY);
        }
    }
    public static void drawNameplate(Unit gameCharacter, boolean lowerLabel) {
        if (gameMode == 3)
            return;
        int labelY = gameCharacter.screenY - viewY - labelOffsetY;
        if (GameState.labelledPlayer.team.controlType == 1 || lowerLabel)
            labelY += 6;
        if (!gameCharacter.onScreen)
            return;
        int textWidth = (measureText(squadNames[gameCharacter.team.side][gameCharacter.number], 2));
        // Keeps the caption of width textWidth fully inside the 176-pixel width.
        int labelX = clamp(gameCharacter.screenX - viewX, 0, 176 - textWidth);
        drawTextLine(graphics, squadNames[gameCharacter.team.side][gameCharacter.number], labelX, labelY, 2, 18, 0);
    }

    private static void drawEffectSlots() {
        SpriteSet animation = SpriteSet.sprites[16];
        int frameTotal = animation.frameCounts[0] & 0xff;
        for (int j = 0; j < 10; j++) {
            int slotBase = j * 4;
            // A negative first word marks a free slot. Each of the 10 slots is 4 ints: packed
            // word, frame, world X and world Y.
            if (effectSlots[slotBase] < 0)
                continue;
            int drawX = effectSlots[slotBase + 2] - viewX;
            int drawY = effectSlots[slotBase + 3] - viewY;
            if (drawX + 20 < 0 || drawX - 20 > 176 || drawY + 20 < 0 || drawY - 20 > 205)
                continue;
            // Word 0 packs a 2-bit value in bits 6..7 and a 6-bit sprite index in bits 0..5.
            int flags = (effectSlots[slotBase + 0] & 0xc0) >> 6;
            int animIndex = effectSlots[slotBase + 0] & 0x3f;
            // The frame counter advances once per draw and then holds on the last frame.
            if (effectSlots[slotBase + 1] < frameTotal - 1)
                effectSlots[slotBase + 1]++;
            animation.draw(graphics, animIndex, effectSlots[slotBase + 1], drawX, drawY, flags, 0, 0);
        }

    }

    private static void resetEffectSlots() {
        // Frees all 10 channel slots and unlinks the 11 players of each team from them.
        for (int i = 0; i < 10; i++)
            effectSlots[i * 4] = -1;

        for (int j = 0; j < 11; j++) {
            GameState.homeTeam.players[j].effectSlot = -1;
            GameState.awayTeam.players[j].effectSlot = -1;
        }

    }

    private static void drawPlayerInfo(Unit gameCharacter) {
        int nameY = gameCharacter.screenY - viewY - labelOffsetY;
        if (debugOverlay && gameCharacter.onScreen && gameCharacter != Player2.referee) {
            boolean highlighted = gameCharacter.team.isHighlighted(gameCharacter.number);
            int nameX = gameCharacter.screenX - viewX;
            drawTextLine(graphics, Unit.nameLabel(gameCharacter), nameX, nameY, 2, 18, highlighted ? 1 : 3);
            if (!debugOverlay)
                return;
            // The second line is drawn 10 pixels above the name.
            int lineY = nameY - 10;
            if (gameCharacter.team.tactic == -1) {
                if (gameCharacter.action == 7) {
                    drawTextLine(graphics, Unit.actionLabel(gameCharacter) + " " + gameCharacter.primaryTarget, nameX, lineY, 2, 18, 3);
                    return;
                }
                if (gameCharacter.action == 8) {
                    drawTextLine(graphics, Unit.actionLabel(gameCharacter) + " " + gameCharacter.secondaryTarget, nameX, lineY, 2, 18, 3);
                    return;
                }
            } else {
                if (gameCharacter.opponents.players[gameCharacter.primaryMarker].action == 7 && gameCharacter.opponents.players[gameCharacter.primaryMarker].primaryTarget == gameCharacter.number)
                    drawTextLine(graphics, "BY " + gameCharacter.primaryMarker, nameX, lineY, 2, 18, 1);
                if (gameCharacter.opponents.players[gameCharacter.secondaryMarker].action == 8 && gameCharacter.opponents.players[gameCharacter.secondaryMarker].secondaryTarget == gameCharacter.number)
                    drawTextLine(graphics, "BY " + gameCharacter.secondaryMarker, nameX, lineY, 2, 18, 1);
            }
        }
    }

    private static void drawFooter() {
        SpriteSet.sprites[4].draw(graphics, 23, 0, 8, 196, 2, 0, 0);
    }

    /**
     * Draws the per-frame overlay on top of the match view. The order is: the coin animation, the
     * status bar, the early exits for modes 6 and 2, the per-state switch, the shared overlay,
     * then the progress bar. Each step depends on clips set by the one before.
     */
    private static void drawMessages() {
        if (GameCanvas.weatherType != 0) {
            // The modulus divisor is matchMillis / 1800, so matchMillis must be at least 1800.
            // Below that the divisor is zero and an ArithmeticException is thrown. While direction
            // is -1, each check that lands on the period has a 15 percent chance to start a rise
            // toward a random particleTarget.
            if (GameCanvas.weatherPhase == -1 && GameCanvas.frameTime % (GameCanvas.matchMillis / 1800) == 0L && GameCanvas.randomRange(0, 100) < 15) {
                GameCanvas.weatherPhase = 0;
                GameCanvas.particleTarget = GameCanvas.randomRange(40, 60);
            }
            if (GameCanvas.weatherPhase == 1 && GameCanvas.frameTime % (GameCanvas.matchMillis / 1800) == 0L && GameCanvas.randomRange(0, 100) < 10) {
                GameCanvas.weatherPhase = 2;
            }
            // The cycle runs -1 idle, 0 counting coins up to particleTarget, 1 holding at the top, 2
            // counting down to 2, then back to -1. Each frame changes coins by at most one.
            if (GameCanvas.weatherPhase == 0) {
                if (GameCanvas.particleCount < GameCanvas.particleTarget) {
                    GameCanvas.particleCount++;
                } else {
                    GameCanvas.weatherPhase = 1;
                }
            } else if (GameCanvas.weatherPhase == 2) {
                if (GameCanvas.particleCount > 2) {
                    GameCanvas.particleCount--;
                } else {
                    GameCanvas.weatherPhase = -1;
                }
            }
            // The side handlers are skipped in states 11 to 18, in state 1 until subState passes
            // 4, and in state 9 once the phase is complete.
            if (GameState.phase != 11 && GameState.phase != 12 && GameState.phase != 13 && GameState.phase != 14 && GameState.phase != 15 && GameState.phase != 16 && GameState.phase != 17 && GameState.phase != 18 && (GameState.phase != 1 || GameState.subState > 4) && (GameState.phase != 9 || !GameCanvas.isPhaseComplete())) {
                // initParticles runs once, on the first frame that reaches here after particlesStale
                // is set.
                if (GameCanvas.particlesStale) {
                    GameCanvas.initParticles();
                    GameCanvas.particlesStale = false;
                }
                if (GameCanvas.weatherType == 1) {
                    GameCanvas.drawStreaks();
                } else if (GameCanvas.weatherType == 2) {
                    GameCanvas.drawSnowfall();
                }
            }
        }
        if (GameState.phase != 11 && GameState.phase != 12 && GameState.phase != 13 && GameState.phase != 14 && GameState.phase != 15 && GameState.phase != 17 && GameState.phase != 16 && GameState.phase != 18 && GameState.phase != 9 && (GameState.phase != 1 || GameState.subState != 0) && GameCanvas.gameMode != 6) {
            drawRadar();
        }
        // Mode 6 draws a 16-pixel footer at y 189 and returns, skipping the state switch and the
        // overlay.
        if (GameCanvas.gameMode == 6) {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.setClip(0, 189, 176, 16);
            GameCanvas.graphics.fillRect(0, 189, 176, 16);
            GameCanvas.drawTextLine(GameCanvas.graphics, GameCanvas.texts[GameCanvas.mainMenuRow < 2 ? 130 : 131], 168, 202, 2, 12, 0);
            GameCanvas.drawTextLine(GameCanvas.graphics, GameCanvas.texts[323], 8, 202, 2, 9, 0);
            GameCanvas.drawHud();
            GameCanvas.drawKickPowerBar();
            return;
        }
        if (GameCanvas.gameMode == 2) {
            GameCanvas.drawHud();
            GameCanvas.drawKickPowerBar();
            return;
        }
        // Each case below sets this flag to request the shared overlay after the switch. Clearing
        // it first keeps one frame's request from carrying into the next.
        GameCanvas.redrawAll = false;
        switch (GameState.phase) {
            case 1: {
                if (GameState.subState == 2) {
                    GameCanvas.drawMessageBox();
                } else {
                    if (GameState.subState == 0 && Unit.namedScorer != null && Unit.namedScorer.team.side != GameState.activeTeam) {
                        GameCanvas.drawNameplate(Unit.namedScorer, true);
                    }
                    GameCanvas.updateEvents();
                    if (GameState.subState <= 4 && GameState.stateTimer > 8) {
                        GameCanvas.graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                        GameCanvas.updateParticles();
                        GameCanvas.drawCorner(GameCanvas.graphics);
                    }
                    // State 1 timeline: the display resets at tick 35, the text is chosen at tick
                    // 85, and the text box shows from tick 86 to 199.
                    if (GameState.stateTimer <= 85) {
                        if (GameState.stateTimer == 35) {
                            GameCanvas.resetEffectSlots();
                        }
                        GameCanvas.drawSlideIn();
                        if (GameState.stateTimer == 85) {
                            GameCanvas.messageText = null;
                            goalTextId = 406;
                            // Each record in goalEvents is 6 bytes, one per goal. Bytes 0 and 2 of
                            // the latest goal's record are compared: a score of 2-1 gives idx 12
                            // and compares goalEvents[12] with goalEvents[14]. The combined score
                            // must be at least 1, or idx is negative and the read throws.
                            int idx = (GameState.homeTeam.goals + GameState.awayTeam.goals - 1) * 6;
                            if (GameCanvas.goalEvents[idx] != GameCanvas.goalEvents[idx + 2]) {
                                goalTextId = 415;
                            } else {
                                goalTextId += GameCanvas.randomRange(0, 3);
                            }
                            GameCanvas.messageText = GameCanvas.texts[goalTextId];
                            GameCanvas.resetScroll();
                        }
                    } else if (GameState.stateTimer < 200) {
                        GameCanvas.messageText = GameCanvas.fitText(GameCanvas.messageText, 55, 168);
                        int lineCount = GameCanvas.countLines(GameCanvas.messageText);
                        // With lineHeights[2] at 10 and 3 wrapped lines, this gives 10 * 4 + 3 =
                        // 43.
                        GameCanvas.boxHeight = GameCanvas.lineHeights[2] * (lineCount + 1) + 3;
                        GameCanvas.drawScrollBar(131, GameCanvas.boxHeight + 3, 55, 2132310789);
                        // The box content shows only while animStep is between 5 and 49: text
                        // below 30, the digit and status text from 30 on.
                        if (GameCanvas.animStep > 4 && GameCanvas.animStep < 50) {
                            if (GameCanvas.animStep < 30) {
                                GameCanvas.graphics.setClip(0, 134, 176, GameCanvas.boxHeight - 2);
                                GameCanvas.graphics.setColor(2132310789);
                                GameCanvas.graphics.fillRect(0, 134, 176, GameCanvas.boxHeight - 2);
                                GameCanvas.textY = 136;
                                GameCanvas.drawTextLines(GameCanvas.messageText, 50, 136, 9, 1, 1, 0, 3);
                            } else {
                                GameCanvas.drawTeamBadgeAt(GameCanvas.scorerSide, 55, 146, 16);
                                GameCanvas.drawTextLine(GameCanvas.graphics, GameCanvas.scorerLabel, 78, 146, 2, 17, 0);
                            }
                            GameCanvas.drawMarker(5, 128 + GameCanvas.boxHeight - GameCanvas.markerHeight, 0);
                        }
                    }
                }
                if (GameState.subState == 5) {
                    GameState.onPhaseEnd();
                }
                GameCanvas.redrawAll = true;
                break;
            }
            case 2: {
                if (GameState.subState == 5) {
                    GameCanvas.drawPlayerList();
                    GameState.onPhaseEnd();
                }
                GameCanvas.redrawAll = true;
                break;
            }
            case 3: {
                if ((GameState.subState == 5 || GameState.subState == 12) && !GameState.transitioning) {
                    GameCanvas.drawMessageBox();
                }
                if (GameState.subState == 0 && GameState.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[254]);
                }
                GameCanvas.redrawAll = true;
                break;
            }
            case 4: {
                if (GameState.subState == 3) {
                    new StringBuffer().append(GameCanvas.texts[306]).append(' ').append(GameCanvas.texts[307]).toString();
                    GameCanvas.drawMessageBox();
                }
                if (GameState.subState == 0 && GameState.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[251]);
                }
                GameCanvas.redrawAll = true;
                break;
            }
            case 5: {
                if (GameState.subState == 3) {
                    GameCanvas.drawMessageBox();
                }
                if (GameState.subState == 0 && GameState.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[252]);
                }
                GameCanvas.redrawAll = true;
                GameCanvas.drawStatusList();
                break;
            }
            case 6: {
                if ((GameState.subState == 1 || GameState.subState == 12) && !GameState.transitioning) {
                    GameCanvas.drawMessageBox();
                }
                if (GameState.subState == 2) {
                    GameCanvas.drawMessageBox();
                }
                GameCanvas.drawStatusList();
                if (GameState.subState == 0 && GameState.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[256]);
                }
                GameCanvas.redrawAll = true;
                break;
            }
            case 7: {
                if ((GameState.subState == 1 || GameState.subState == 12 || GameState.subState == 2) && !GameState.transitioning) {
                    GameCanvas.drawMessageBox();
                }
                if (GameState.subState == 0 && GameState.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[257]);
                }
                GameCanvas.drawStatusList();
                GameCanvas.redrawAll = true;
                break;
            }
            case 8: {
                // This reduces to: the banner shows unless matchPeriod is 99 and penaltyCount is
                // nonzero. In that case the grid panel below is drawn instead.
                if (GameState.subState == 0 && GameState.stateTimer > 8 && (GameCanvas.matchPeriod != 99 || GameCanvas.matchPeriod == 99 && GameState.penaltyCount == 0)) {
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.drawBanner(GameCanvas.texts[255]);
                }
                if (GameState.subState == 2 && !GameState.transitioning) {
                    GameCanvas.drawMessageBox();
                }
                if (GameState.subState == 5 && GameState.activeTeam == 1) {
                    Player2 leader = GameState.homeTeam.players[0];
                    if (GameState.diveDirection == -1) {
                        GameCanvas.projectPoint(leader.worldX - 1280, leader.worldY - 7680, 0);
                        // The second point is projected only outside mode 99 and when the current
                        // player is not flipped. The camera values are read after both
                        // projections.
                        if (GameCanvas.matchPeriod != 99 && !GameState.currentPlayer.team.flipped) {
                            GameCanvas.projectPoint(leader.worldX + 1280, leader.worldY - 7680, 0);
                        }
                        Player2.effect.screenX = GameCanvas.projX;
                        Player2.effect.screenY = GameCanvas.projY;
                        // setAnimation is called only on a change of type, so an effect already
                        // showing 37 is not set again every frame.
                        if (Player2.effect.currentAnimation != 37) {
                            Player2.effect.setAnimation(37, true);
                        }
                        Player2.effect.draw(GameCanvas.graphics, GameCanvas.viewX, GameCanvas.viewY);
                        Player2.effect.animate();
                    } else if (GameState.diveDirection == 1) {
                        GameCanvas.projectPoint(leader.worldX - 1280, leader.worldY + 5120, 0);
                        if (GameCanvas.matchPeriod != 99 && !GameState.currentPlayer.team.flipped) {
                            GameCanvas.projectPoint(leader.worldX + 1280, leader.worldY + 5120, 0);
                        }
                        Player2.effect.screenX = GameCanvas.projX;
                        Player2.effect.screenY = GameCanvas.projY;
                        if (Player2.effect.currentAnimation != 38) {
                            Player2.effect.setAnimation(38, true);
                        }
                        Player2.effect.draw(GameCanvas.graphics, GameCanvas.viewX, GameCanvas.viewY);
                        Player2.effect.animate();
                    }
                }
                if (GameCanvas.matchPeriod == 99 && GameState.penaltyCount != 0 && GameState.subState == 0) {
                    GameCanvas.graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    GameCanvas.drawBevelFrame(30, 130, 116, 36, 0, 6710886, 1);
                    GameCanvas.drawBevelFrame(30, 166, 116, 20, 0, 0, 1);
                    GameCanvas.graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                    GameCanvas.graphics.setColor(3355443);
                    GameCanvas.graphics.drawLine(56, 148, 144, 148);
                    // Five column lines, 18 pixels apart, at x 56, 74, 92, 110 and 128.
                    for (int col = 0; col < 5; ++col) {
                        GameCanvas.graphics.drawLine(56 + 18 * col, 131, 56 + 18 * col, 164);
                    }
                    GameCanvas.drawTeamBadge(0, 37, 134);
                    GameCanvas.drawFrameOutline(GameCanvas.graphics, 37, 134);
                    GameCanvas.drawTeamBadge(1, 37, 152);
                    GameCanvas.drawFrameOutline(GameCanvas.graphics, 37, 152);
                    GameCanvas.drawTextLine(GameCanvas.graphics, GameCanvas.texts[255], 88, 176, 2, 18, 0);
                    // one mark per shot of the current round of ten, two rows
                    for (int shot = 0; shot < (GameState.penaltyCount - 1) % 10 + 1; ++shot) {
                        Player2.effect.setAnimation(GameState.shootoutResults[shot] ? 32 : 31, false);
                        Player2.effect.frames.drawFrame(GameCanvas.graphics, 65 + 18 * (shot / 2), 139 + 18 * (shot % 2), false, false, Player2.effect.currentFrame, 0);
                    }
                }
                break;
            }
            case 9: {
                if (GameCanvas.isPhaseComplete() && GameState.stateTimer > 30) {
                    GameCanvas.updateParticles();
                }
                if (GameState.stateTimer == 1) {
                    GameCanvas.redrawAll = true;
                }
                if (GameCanvas.screenState == 5) {
                    GameCanvas.drawViewport(GameCanvas.viewX, GameCanvas.viewY);
                    GameCanvas.resetInput();
                }
                // State 9 timeline: the player list shows until tick 50, tick 51 only resets
                // scrolling, and the text box shows after that.
                if (GameState.stateTimer < 51) {
                    GameCanvas.drawPlayerList();
                    break;
                }
                if (GameState.stateTimer == 51) {
                    GameCanvas.resetScroll();
                    break;
                }
                GameCanvas.messageText = GameCanvas.fitText(GameCanvas.messageText, 55, 168);
                int lineCount = GameCanvas.countLines(GameCanvas.messageText);
                GameCanvas.boxHeight = GameCanvas.lineHeights[2] * (lineCount + 1) + 3;
                GameCanvas.drawScrollBar(127, GameCanvas.boxHeight + 3 + 2, 80, 2132310789);
                if (GameCanvas.animStep > 4 && GameCanvas.animStep < 75) {
                    GameCanvas.drawTextLines(GameCanvas.messageText, 45, 132, 9, 1, 1, 0, -1);
                    GameCanvas.drawMarker(5, 123 + GameCanvas.boxHeight - GameCanvas.markerHeight, 0);
                }
                break;
            }
            case 11: 
            case 12: 
            case 13: 
            case 14: {
                // A slot value of 1 draws only in state 13, and 2 only in state 14. A value of 0
                // draws nothing here.
                if (GameCanvas.venueLayouts[GameCanvas.venueIndex] != 0) {
                    if (GameCanvas.venueLayouts[GameCanvas.venueIndex] == 1) {
                        if (GameState.phase == 13) {
                            GameCanvas.advanceFrame(false);
                            GameCanvas.drawPixels(272 - GameCanvas.viewX, 416 - GameCanvas.viewY, 2, GameCanvas.frameDataA);
                            GameCanvas.advanceFrame(true);
                            GameCanvas.drawPixels(512 - GameCanvas.viewX, 336 - GameCanvas.viewY, 2, GameCanvas.frameDataB);
                        }
                    } else if (GameCanvas.venueLayouts[GameCanvas.venueIndex] == 2 && GameState.phase == 14) {
                        GameCanvas.advanceFrame(false);
                        GameCanvas.drawPixels(1980 - GameCanvas.viewX, 33 - GameCanvas.viewY, 3, GameCanvas.frameDataA);
                        GameCanvas.advanceFrame(true);
                        GameCanvas.drawPixels(2149 - GameCanvas.viewX, 88 - GameCanvas.viewY, 3, GameCanvas.frameDataB);
                    }
                }
                if (GameState.phase != 12 || GameCanvas.venueLayouts[GameCanvas.venueIndex] != 0) {
                    GameCanvas.updateEvents();
                }
                GameCanvas.updateParticles();
                if (GameState.phase == 12 || GameState.phase == 13) {
                    GameCanvas.drawVenueInfo();
                }
                GameCanvas.drawHeaderBar(260, true);
                break;
            }
            case 15: 
            case 16: 
            case 17: {
                if (GameState.phase == 15 || GameState.phase == 17) {
                    GameCanvas.updateEvents();
                    // With a nonzero slot value, the pair is held back for the first 100 ticks.
                    // All pairs stop at tick 450.
                    int cutDelay = GameCanvas.venueLayouts[GameCanvas.venueIndex] == 0 ? 0 : 100;
                    if (GameState.phase == 15 && GameCanvas.venueLayouts[GameCanvas.venueIndex] == 0) {
                        GameCanvas.advanceFrame(false);
                        GameCanvas.drawPixels(519 - GameCanvas.viewX, 351 - GameCanvas.viewY, 2, GameCanvas.frameDataA);
                        GameCanvas.advanceFrame(true);
                        GameCanvas.drawPixels(689 - GameCanvas.viewX, 292 - GameCanvas.viewY, 2, GameCanvas.frameDataB);
                    } else if (GameState.stateTimer > cutDelay && GameState.stateTimer < 450) {
                        // flipSides swaps which frame range goes to which of the two positions.
                        if (GameCanvas.flipSides) {
                            GameCanvas.setFrameRange(1, 2);
                        } else {
                            GameCanvas.setFrameRange(5, 2);
                        }
                        GameCanvas.drawPixels(668 - GameCanvas.viewX, 672 - GameCanvas.viewY, 1, GameCanvas.frameDataA);
                        if (GameCanvas.flipSides) {
                            GameCanvas.setFrameRange(5, 2);
                        } else {
                            GameCanvas.setFrameRange(1, 2);
                        }
                        GameCanvas.drawPixels(848 - GameCanvas.viewX, 610 - GameCanvas.viewY, 1, GameCanvas.frameDataA);
                    }
                    GameCanvas.drawHeaderBar(260, true);
                    GameCanvas.graphics.setClip(0, 24, 176, 157);
                    GameCanvas.updateParticles();
                }
                // Passes 0, 1 or 2 for states 15, 16 and 17.
                GameCanvas.drawScreen(GameState.phase - 15);
                break;
            }
            case 18: {
                GameCanvas.updateEvents();
                int ballX;
                int ballY;
                if (GameCanvas.venueLayouts[GameCanvas.venueIndex] == 0) {
                    ballX = 519;
                    ballY = 351;
                } else if (GameCanvas.venueLayouts[GameCanvas.venueIndex] == 1) {
                    ballX = 272;
                    ballY = 416;
                } else {
                    ballX = 1980;
                    ballY = 33;
                }
                int side;
                // The ball's x sign picks the side. Side 0 uses frameDataA, and any other side
                // uses frameDataB.
                if (Player2.ball.worldX > 0) {
                    side = GameState.activeSide;
                } else {
                    side = 1 - GameState.activeSide;
                }
                GameCanvas.advanceFrame(side != 0);
                GameCanvas.graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                GameCanvas.drawPixels(ballX - GameCanvas.viewX, ballY - GameCanvas.viewY, GameCanvas.venueLayouts[GameCanvas.venueIndex] == 2 ? 3 : 2, side == 0 ? GameCanvas.frameDataA : GameCanvas.frameDataB);
                GameCanvas.graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                GameCanvas.updateParticles();
                GameCanvas.drawHeaderBar(260, true);
                // The state waits until tick 60 or a key in mask 4352 is pressed. It then hands
                // control back to state 1 at subState 4 and returns, skipping this frame's overlay
                // and progress bar.
                if (GameState.stateTimer < 60 && !GameCanvas.isKeyPressed(4352)) {
                    break;
                }
                GameCanvas.setState(2);
                GameCanvas.onCommand(107);
                GameCanvas.resetScroll();
                GameState.phase = 1;
                GameState.subState = 4;
                return;
            }
            default: {
                GameCanvas.redrawAll = true;
            }
        }
        // Only states that set the flag get the full overlay. State 8 after subState 3 and states
        // 3 to 7 after subState 5 get a reduced one.
        if (GameCanvas.redrawAll) {
            GameCanvas.graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
            // In mode 99 only the HUD is drawn over the scene.
            if (GameCanvas.matchPeriod != 99) {
                if ((Player2.highlightMode == 1 || Player2.highlightMode == 10) && !Player2.hidden) {
                    GameCanvas.projectPoint(Player2.landingX, Player2.landingY, 0);
                    Player2.effect.screenX = GameCanvas.projX;
                    Player2.effect.screenY = GameCanvas.projY;
                    Player2.effect.setAnimation(20, true);
                    Player2.effect.draw(GameCanvas.graphics, GameCanvas.viewX, GameCanvas.viewY);
                }
                GameCanvas.drawTimerAlerts();
                GameCanvas.drawCorner(GameCanvas.graphics);
                GameCanvas.drawHud();
                GameCanvas.drawPopup();
                if (Unit.namedCarrier != null && GameState.phase == 0 && Unit.namedCarrierTicks < 15 && Unit.lastNamedCarrier != Unit.namedCarrier && Unit.namedCarrier.team.controlType == 1) {
                    GameCanvas.drawNameplate(Unit.namedCarrier, false);
                }
                if (GameState.showDistance()) {
                    // Adding 5 before dividing rounds non-negative values to the nearest ten: 123
                    // shows 12 and 125 shows 13.
                    GameCanvas.drawTextLine(GameCanvas.graphics, new StringBuffer().append((GameState.distanceValue() + 5) / 10).append(" m").toString(), 88, 65, 1, 18, 3);
                }
            } else {
                GameCanvas.drawHud();
            }
        } else if (GameState.phase == 8 && GameState.subState > 3) {
            GameCanvas.graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
            if (GameCanvas.matchPeriod != 99) {
                GameCanvas.drawTimerAlerts();
                GameCanvas.drawCorner(GameCanvas.graphics);
            }
            GameCanvas.drawHud();
        } else if ((GameState.phase == 7 || GameState.phase == 3 || GameState.phase == 6 || GameState.phase == 5 || GameState.phase == 4) && GameState.subState > 5) {
            GameCanvas.drawTimerAlerts();
            GameCanvas.drawCorner(GameCanvas.graphics);
            GameCanvas.drawHud();
        }
        GameCanvas.drawKickPowerBar();
        // The full clip is restored so later drawing in the frame is not cut off by a clip left by
        // a branch above.
        GameCanvas.graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
    }

    private static void drawFadeEffect() {
        if (GameState.transitioning) {
            GameCanvas.graphics.setColor(0, 0, 0);
            int tick = GameState.fadeTick;
            // At tick 0 no squares are drawn, but advanceFade still runs every frame while
            // transitioning.
            if (tick > 0) {
                // grid of squares that grow and shrink with the tick
                int size = tick % 16 < 8 ? tick % 16 * 2 : 32 - tick % 16 * 2;
                // 12 by 13 cells of 16 pixels cover 192 by 208 pixels, which fills the 176 by 205
                // screen.
                for (int col = 0; col < 12; ++col) {
                    for (int row = 0; row < 13; ++row) {
                        GameCanvas.graphics.fillRect(col * 16 + 8 - (size >> 1), row * 16 + 8 - (size >> 1), size, size);
                    }
                }
            }
            GameState.advanceFade();
        }
    }

    private static void drawKickPowerBar() {
        int offset = 0;
        if (GameCanvas.gameMode == 6) {
            offset = 20;
        }
        // The bar shows during phase kinds 2, 3 and 7, during kind 5 from its third step, while a
        // held cell of type 3 or 4 exists, or until Unit.endTime.
        if (Unit.chargeKind == 5 && Unit.chargeLevel >= 3 || Unit.chargeKind == 7 || Unit.chargeKind == 2 || Unit.chargeKind == 3 || Unit.chargingPlayer != null && (Unit.chargingPlayer.strikeState == 3 || Unit.chargingPlayer.strikeState == 4) || GameCanvas.frameTime < Unit.endTime) {
            if (Unit.chargingPlayer != null && (Unit.chargingPlayer.strikeState == 3 || Unit.chargingPlayer.strikeState == 4)) {
                if (!Unit.chargingPlayer.team.flipped) {
                    // A held cell past 49152 towards its facing side hides the bar for this frame.
                    if (Unit.chargingPlayer.worldX >= 49152) {
                        return;
                    }
                } else if (Unit.chargingPlayer.worldX <= -49152) {
                    return;
                }
            }
            byte w = GameCanvas.hudSheet.widths[1];
            int total = Unit.chargeKind == 2 ? 12 : (Unit.chargeKind == 7 ? 15 : 12);
            // Fill width is proportional to progress. With a frame width of 60, chargeLevel 6 and
            // total 12, 30 pixels show.
            int fill = w * Unit.chargeLevel / total;
            GameCanvas.graphics.setClip(GameCanvas.progressX - 3, GameCanvas.progressY - 1 - offset, fill, GameCanvas.hudSheet.heights[1]);
            GameCanvas.hudSheet.drawFrame(GameCanvas.graphics, 1, GameCanvas.progressX - 2, GameCanvas.progressY - 1 - offset, 0);
            if (Unit.powerMark != 0) {
                int mark;
                // The marker position is clamped to the bar width: coins 18 with a width of 60
                // gives 90, which is clamped to 60.
                if ((mark = w * Unit.powerMark / (Unit.chargeKind == 2 ? 12 : 12)) > w) {
                    mark = w;
                }
                int markX = GameCanvas.progressX + mark - 5;
                SpriteSet.sprites[4].drawFrame(GameCanvas.graphics, 42, GameCanvas.markerBlink, markX, GameCanvas.progressY - 7, 0, 0);
                // The marker frame alternates on every draw, making it blink.
                GameCanvas.markerBlink = GameCanvas.markerBlink == 0 ? 1 : 0;
            }
        }
    }

    private static void drawCorner(Graphics g) {
        // Drawn only when screenState is 4.
        if (4 != GameCanvas.screenState) {
            return;
        }
        g.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        g.drawImage(GameCanvas.labelBuffer, 5, 6, 0);
    }

    public static void drawScorePanel() {
        GameCanvas.labelBufferGraphics.setClip(0, 0, GameCanvas.hudSheet.widths[5], GameCanvas.hudSheet.heights[5]);
        GameCanvas.hudSheet.drawFrame(GameCanvas.labelBufferGraphics, 5, 0, 0, 0);
        // flagRow picks which 7-pixel row of teamFlagsSmall each slot shows. The two slots always show
        // opposite rows, and flipSides swaps them together with the score order.
        int flagRow = GameCanvas.flipSides ? 0 : 1;
        int leftGoals;
        int rightGoals;
        if (GameCanvas.flipSides) {
            leftGoals = GameState.homeTeam.goals;
            rightGoals = GameState.awayTeam.goals;
        } else {
            leftGoals = GameState.awayTeam.goals;
            rightGoals = GameState.homeTeam.goals;
        }
        if (GameCanvas.teamFlagsSmall != null) {
            GameCanvas.labelBufferGraphics.setClip(3, 3, 9, 7);
            GameCanvas.labelBufferGraphics.drawImage(GameCanvas.teamFlagsSmall, 3, 3 + (0 - flagRow) * 7, 0);
            GameCanvas.labelBufferGraphics.setClip(47, 3, 9, 7);
            GameCanvas.labelBufferGraphics.drawImage(GameCanvas.teamFlagsSmall, 47, 3 + (flagRow - 1) * 7, 0);
        }
        GameCanvas.drawTextLine(GameCanvas.labelBufferGraphics, new StringBuffer().append(leftGoals).append(GameCanvas.texts[505]).append(rightGoals).toString(), 29, 2, 2, 2, 0);
        GameCanvas.drawTimerPanel();
    }

    private static void drawTimerPanel() {
        // The panel is 30 by 26 pixels. The top 11 rows are always filled white, and the bottom 13
        // rows are filled only while inAddedTime is set.
        GameCanvas.smallBufferGraphics.setClip(0, 0, 30, 26);
        GameCanvas.smallBufferGraphics.setColor(0xFFFFFF);
        GameCanvas.smallBufferGraphics.fillRect(0, 1, 30, 11);
        GameCanvas.smallBufferGraphics.setClip(0, 0, GameCanvas.hudSheet.widths[6], GameCanvas.hudSheet.heights[6]);
        GameCanvas.hudSheet.drawFrame(GameCanvas.smallBufferGraphics, 6, 0, 0, 0);
        if (GameCanvas.inAddedTime) {
            GameCanvas.smallBufferGraphics.setClip(0, 0, 30, 26);
            GameCanvas.smallBufferGraphics.setColor(291267);
            GameCanvas.smallBufferGraphics.fillRect(0, 13, 30, 13);
            GameCanvas.smallBufferGraphics.setClip(0, 0, GameCanvas.hudSheet.widths[6], GameCanvas.hudSheet.heights[6]);
            GameCanvas.hudSheet.drawFrame(GameCanvas.smallBufferGraphics, 6, 0, 0, 0);
            // clockText is shared by both texts, so this text must be drawn before the buffer is
            // cleared below.
            GameCanvas.clockText.delete(0, GameCanvas.clockText.length());
            // The text is "0", then addedTime - 1 (not below 0), then ":" and two-digit
            // addedSeconds. addedTime 3 with addedSeconds 7 gives "02:07".
            GameCanvas.clockText.append(new StringBuffer().append('0').append(String.valueOf(GameCanvas.addedTime - 1 < 0 ? 0 : GameCanvas.addedTime - 1)).append(':').toString());
            if (GameCanvas.addedSeconds < 10) {
                GameCanvas.clockText.append('0');
            }
            GameCanvas.clockText.append(GameCanvas.addedSeconds);
            GameCanvas.drawTextLine(GameCanvas.smallBufferGraphics, GameCanvas.clockText.toString(), 15, 19, 2, 18, 0);
        }
        GameCanvas.clockText.delete(0, GameCanvas.clockText.length());
        // The clock stops at 45:00 when matchPeriod is 1 and at 90:00 otherwise. Minute 91 shows
        // "90:00", and 5 minutes 3 seconds shows "05:03".
        if (GameCanvas.minutes >= (GameCanvas.matchPeriod == 1 ? 45 : 90)) {
            GameCanvas.clockText.append(new StringBuffer().append(String.valueOf(GameCanvas.matchPeriod == 1 ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
        } else {
            if (GameCanvas.minutes < 10) {
                GameCanvas.clockText.append('0');
            }
            GameCanvas.clockText.append(GameCanvas.minutes);
            GameCanvas.clockText.append(':');
            if (GameCanvas.seconds < 10) {
                GameCanvas.clockText.append('0');
            }
            GameCanvas.clockText.append(GameCanvas.seconds);
        }
        GameCanvas.drawTextLine(GameCanvas.smallBufferGraphics, GameCanvas.clockText.toString(), 15, 6, 2, 18, 4);
    }

    private static void drawTimerAlerts() {
        if (4 != GameCanvas.screenState) {
            return;
        }
        GameCanvas.graphics.setClip(63, 6, 30, 13);
        GameCanvas.graphics.drawImage(GameCanvas.smallBuffer, 63, 6, 0);
        if (GameCanvas.inAddedTime) {
            GameCanvas.panelReveal += 2;
            // panelReveal grows by 2 each frame. The clip top rises from y 30 and stops at 19
            // once the timer passes 13.
            GameCanvas.graphics.setClip(63, 32 - (GameCanvas.panelReveal > 13 ? 13 : GameCanvas.panelReveal), 30, 13);
            GameCanvas.graphics.drawImage(GameCanvas.smallBuffer, 63, 6, 0);
        }
        // During minutes 39 and 84 the ticker start is held at 176. The ticker text is then
        // rebuilt every frame through minutes 40 to 44 and 85 to 89, unless tickerLooped is set.
        if (GameCanvas.minutes == 39 || GameCanvas.minutes == 84) {
            GameCanvas.tickerX = 176;
        }
        if ((GameCanvas.minutes > 39 && GameCanvas.minutes < 45 || GameCanvas.minutes > 84 && GameCanvas.minutes < 90) && !GameCanvas.tickerLooped) {
            GameCanvas.tickerText = new StringBuffer().append(GameCanvas.texts[517]).append(GameCanvas.addedTime).append(GameCanvas.texts[518]).toString();
            GameCanvas.scrollTicker();
        }
    }

    private static void drawSlideIn() {
        if (GameState.stateTimer < 35) {
            if (GameState.stateTimer < 5) {
                // The image centre slides in from x 264 at 30 pixels per tick, so tick 4 is at
                // 144. From tick 5 to 14 it holds at 88. From tick 15 to 20 it slides out to -62,
                // and from tick 21 to 34 it keeps that off-screen value.
                GameCanvas.overlayX = 264 - GameState.stateTimer * 30;
            } else if (GameState.stateTimer < 15) {
                GameCanvas.overlayX = 88;
            } else if (GameState.stateTimer < 21) {
                GameCanvas.overlayX = 88 - (GameState.stateTimer - 15) * 30;
            }
            // During the hold the image blinks: it is hidden on ticks 8, 9, 12 and 13.
            if (GameState.stateTimer > 5 && GameState.stateTimer < 15 && GameState.stateTimer % 4 < 2) {
                return;
            }
            GameCanvas.graphics.setClip(GameCanvas.overlayX - 39, 80, 78, 31);
            // Anchor 20 is TOP | LEFT, so overlayX is the image's centre on a 78-pixel width.
            GameCanvas.graphics.drawImage(GameCanvas.goalBanner, GameCanvas.overlayX - 39, 80, 20);
        } else {
            GameCanvas.drawPlayerList();
        }
    }

    private static void drawHud() {
        if (GameCanvas.showingBanner) {
            return;
        }
        if (GameCanvas.gameMode == 3) {
            return;
        }
        int offset = 0;
        if (GameCanvas.gameMode == 6) {
            offset = 20;
        }
        GameCanvas.graphics.setClip(19, 184 - offset, GameCanvas.hudSheet.widths[3], GameCanvas.hudSheet.heights[3]);
        GameCanvas.hudSheet.drawFrame(GameCanvas.graphics, 3, 19, 184 - offset, 0);
        byte wBar = GameCanvas.hudSheet.widths[0];
        byte hBar = GameCanvas.hudSheet.heights[0];
        byte fullW = wBar;
        int hh = hBar - 1;
        int halfW = wBar >> 1;
        int halfH = (hBar >> 1) - 1;
        // The bar width scales barLevel out of 110: a level of 55 with a width of 60 gives 30
        // pixels.
        GameCanvas.barWidth = GameState.homeTeam.barLevel * fullW / 110;
        GameCanvas.graphics.setClip(21, 190 - offset, GameCanvas.barWidth, GameCanvas.hudSheet.heights[0]);
        GameCanvas.hudSheet.drawFrame(GameCanvas.graphics, 0, 21, 190 - offset, 0);
        // A level above 107 starts a 300-frame flash. After the flash the level resets to 0 and
        // the flag clears, so the next flash needs a new rise past 107.
        if (!GameCanvas.boostActive && GameState.homeTeam.barLevel > 107) {
            GameCanvas.boostActive = true;
            GameCanvas.boostEndTime = GameCanvas.frameTime + 300L;
        }
        if (GameCanvas.boostActive) {
            if (GameCanvas.frameTime < GameCanvas.boostEndTime) {
                GameCanvas.graphics.setClip(21, 191 - offset, fullW, hh + 1);
                // The colour alternates between the two values every frame during the flash.
                if (GameCanvas.frameTime % 2L == 0L) {
                    GameCanvas.graphics.setColor(5009376);
                } else {
                    GameCanvas.graphics.setColor(75421);
                }
                GameCanvas.graphics.fillRect(21, 191 - offset, fullW, hh + 1);
            } else {
                GameCanvas.boostActive = false;
                GameState.homeTeam.barLevel = 0;
            }
        }
        String label = GameCanvas.controlledName;
        // During the opening subStates of state 1, the label for the latest goal replaces
        // controlledName.
        if (GameState.phase == 1 && GameState.subState < 4 && GameCanvas.gameMode != 6 && GameCanvas.gameMode != 2) {
            int goalIndex;
            // The index is capped at 99, so goalEvents needs at least 597 bytes. A combined score
            // of 0 gives -1 and a negative index.
            if ((goalIndex = GameState.homeTeam.goals + GameState.awayTeam.goals - 1) > 99) {
                goalIndex = 99;
            }
            label = GameCanvas.buildPlayerLabel(goalIndex, GameCanvas.goalEvents[goalIndex * 6 + 2]);
        }
        GameCanvas.drawTextLine(GameCanvas.graphics, label, 20 + halfW, 190 + halfH - offset, 2, 18, 0);
    }

    private static void drawPopup() {
        // The popup is drawn only while both flags are set. showingPopup is cleared once the
        // popup finishes, which stops further drawing.
        if(popupsOn && showingPopup) {
            Player2.popup.screenX = viewX + 88;
            Player2.popup.screenY = viewY + 48;
            Player2.popup.animate();
            Player2.popup.draw(graphics, viewX, viewY);
            if(Player2.popup.animationDone) {
                showingPopup = false;
            }
        }
    }

    public static void setPendingMessage(String message) {
        controlledName = message;
    }

    // =========================================================================
    // Sistema de Dibujo de Iconos
    // =========================================================================

    /**
     * Dibuja un icono grande (13x10 píxeles) en coordenadas absolutas.
     *
     * @param g Contexto gráfico destino
     * @param iconIndex Índice del icono (mapeado a hoja de sprites)
     * @param x Coordenada X absoluta
     * @param y Coordenada Y absoluta
     */
    private static void drawLargeIcon(Graphics g, int iconIndex, int x, int y) {
        // Each sheet is a vertical strip of 10 px rows. The clip shows one row and the image is
        // shifted up to bring it in. The first sheet is offset by one extra row: index 0 shows its
        // row 1, while index 70 shows row 1 of largeFlags69. Indexes from 199 up draw nothing
        // but leave this clip set.
        g.setClip(x, y, 13, 10);

        // Remapeo opcional del índice
        if (scenarioMode) {
            // The remap applies only when scenarioMode is set, and then the index must be within
            // scenarioTeamMap.
            iconIndex = scenarioTeamMap[iconIndex];
        }

        // Dispatch a hoja de sprites según rango de índice
        // Cada icono ocupa 10 píxeles verticales
        if (iconIndex < 69) {
            // Rango 0-68
            g.drawImage(largeFlags0, x, y - ((iconIndex + 1) * 10), 0);
        } else if (iconIndex < 89) {
            // Rango 69-88
            g.drawImage(largeFlags69, x, y - ((iconIndex - 69) * 10), 0);
        } else if (iconIndex < 109) {
            // Rango 89-108
            g.drawImage(largeFlags89, x, y - ((iconIndex - 89) * 10), 0);
        } else if (iconIndex < 129) {
            // Rango 109-128
            g.drawImage(largeFlags109, x, y - ((iconIndex - 109) * 10), 0);
        } else if (iconIndex < 149) {
            // Rango 129-148
            g.drawImage(largeFlags129, x, y - ((iconIndex - 129) * 10), 0);
        } else if (iconIndex < 167) {
            // Rango 149-166
            g.drawImage(largeFlags149, x, y - ((iconIndex - 149) * 10), 0);
        } else if (iconIndex < 199) {
            // Rango 167-198
            g.drawImage(largeFlags167, x, y - ((iconIndex - 167) * 10), 0);
        }
    }

    /**
     * Dibuja la sombra de un recuadro: línea inferior + barra derecha.
     *
     * @param g Contexto gráfico destino
     * @param x Coordenada X
     * @param y Coordenada Y
     * @param color Color de la sombra
     * @param shadowmode Modo de borde:
     *   0x10 = sube el recuadro 5 píxeles
     */
    private static void drawFramedBox(Graphics g, int x, int y, int color, int shadowmode) {
        // ajuste de posición para modo especial
        if ((shadowmode & 16) != 0) {
            y -= 5;
        }

        // Configurar área de dibujo
        g.setClip(x, y, 15, 11);
        // The 15x11 clip covers the bottom line at y + 10 and the 2 px bar at x + 13..x + 14.
        g.setColor(color);

        // Línea inferior
        g.drawLine(x + 1, y + 10, x + 13, y + 10);
        // Barra lateral derecha (2 píxeles de ancho)
        g.fillRect(x + 13, y + 1, 2, 10);
        
    }

    /**
     * The full 176x205 clip is restored first. drawLargeIcon then leaves a 13x10 clip behind.
     */
    private static void drawIconWithFrame(Graphics g, int iconIndex, int x, int y) {
        // limpiar área
        g.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        g.setColor(0x000000);

        // Rellenar fondo (15x12)
        g.fillRect(x + 1, y + 1, 15, 12);

        // marco exterior
        g.drawRect(x - 1, y - 1, 14, 11);

        // Dibujar icono principal
        drawLargeIcon(g, iconIndex, x, y);
    }

    private static void drawFrameOutline(Graphics g, int x, int y) {
        // The clip exactly covers a 14x11 rectangle drawn from x - 1, y - 1.
        g.setClip(x - 1, y - 1, 15, 12);

        g.setColor(0x000000);

        // contorno 15x12 píxeles
        g.drawRect(x - 1, y - 1, 14, 11);
    }

    /**
     * These are the same index ranges as drawLargeIcon, but with 7 px rows and a 9x7 clip. Index 0
     * also skips the first row of smallFlags0.
     */
    private static void drawSmallIcon(Graphics g, int iconIndex, int x, int y) {

        if (scenarioMode) {
            iconIndex = scenarioTeamMap[iconIndex];
        }

        // Configurar área de dibujo
        g.setClip(x, y, 9, 7);

        // Dispatch según rango (iconos 9x7 = menos altos que grandes)
        if (iconIndex < 69) {
            // Rango 0-68
            g.drawImage(smallFlags0, x, y - ((iconIndex + 1) * 7), 0);
        } else if (iconIndex < 89) {
            // Rango 69-88
            g.drawImage(smallFlags69, x, y - ((iconIndex - 69) * 7), 0);
        } else if (iconIndex < 109) {
            // Rango 89-108
            g.drawImage(smallFlags89, x, y - ((iconIndex - 89) * 7), 0);
        } else if (iconIndex < 129) {
            // Rango 109-128
            g.drawImage(smallFlags109, x, y - ((iconIndex - 109) * 7), 0);
        } else if (iconIndex < 149) {
            // Rango 129-148
            g.drawImage(smallFlags129, x, y - ((iconIndex - 129) * 7), 0);
        } else if (iconIndex < 167) {
            // Rango 149-166
            g.drawImage(smallFlags149, x, y - ((iconIndex - 149) * 7), 0);
        } else if (iconIndex < 199) {
            // Rango 167-198
            g.drawImage(smallFlags167, x, y - ((iconIndex - 167) * 7), 0);
        }
    }

    // =========================================================================
    // Sistema de Dibujo de Iconos pre-renderizados
    // =========================================================================

    /**
     * Dibuja una celda de teamFlags.
     *
     * @param side Fila de teamFlags (cada una de 10 píxeles)
     * @param x Coordenada X
     * @param y Coordenada Y
     */
    private static void drawTeamBadge(int side, int x, int y) {
        drawTeamBadgeAt(side, x, y, 0);
    }

    /**
     * Dibuja una celda de teamFlags con modo de alineación específico.
     *
     * @param side Fila de teamFlags
     * @param x Coordenada X
     * @param y Coordenada Y ajustada según modo
     * @param layoutMode Modo de dibujo (0x10 = ajuste Y vertical)
     */
    private static void drawTeamBadgeAt(int side, int x, int y, int layoutMode) {
        // Bit 16 raises the cell by 5 px, as in drawFramedBox. Row side is shown by shifting 10
        // px per row, and teamFlags is 20 px high, so only rows 0 and 1 have content. It must
        // be built by buildTeamBadges before any digit is drawn.
        if ((layoutMode & 16) != 0) {
            y -= 5;
        }

        // Configurar área de dibujo (bloque 13x10)
        graphics.setClip(x, y, 13, 10);

        // Desplazar la imagen para mostrar la fila pedida
        graphics.drawImage(teamFlags, x, y - (side * 10), 0);
    }

    /**
     * Construye dos imágenes con los iconos de matchTeams pre-renderizados.
     *
     * Se crean dos variantes:
     * - teamFlags: Icono grande (13x20) con dos iconos apilados
     * - teamFlagsSmall: Icono pequeño (9x14) con dos iconos apilados
     */
    private static void buildTeamBadges() {

        // Crear imagen grande (13px ancho x 20px alto para 2 iconos)
        teamFlags = Image.createImage(13, 20);
        // currentGraphics is reassigned further down, so after this method it targets teamFlagsSmall.
        // No fill is done here, so the mutable image keeps its initial white under the icons.
        currentGraphics = teamFlags.getGraphics();

        // Icono superior (primer valor)
        if (competitionType == 0) {
            // Usar valor directo
            drawLargeIcon(currentGraphics, matchTeams[0], 0, 0);
            // Icono inferior (segundo valor)
            drawLargeIcon(currentGraphics, matchTeams[1], 0, 10);
        } else {
            // Usar valor mapeado
            drawLargeIcon(currentGraphics, entryTeams[matchTeams[0]], 0, 0);
            // When competitionType is not 0, both matchTeams entries must be valid indexes into
            // entryTeams.
            drawLargeIcon(currentGraphics, entryTeams[matchTeams[1]], 0, 10);
        }

        // Crear imagen pequeña (9px ancho x 14px alto para 2 iconos)
        teamFlagsSmall = Image.createImage(9, 14);
        currentGraphics = teamFlagsSmall.getGraphics();

        // Fondo oscuro (cubre área completa)
        currentGraphics.setColor(0x3a0d03);
        // The dark fill goes first so the small icons land on it. drawSmallIcon then sets its own
        // clip.
        currentGraphics.setClip(0, 0, 9, 14);
        currentGraphics.fillRect(0, 0, 9, 14);

        // Iconos pequeños (uno sobre otro)
        if (competitionType == 0) {
            drawSmallIcon(currentGraphics, matchTeams[0], 0, 0);
            drawSmallIcon(currentGraphics, matchTeams[1], 0, 7);
        } else {
            drawSmallIcon(currentGraphics, entryTeams[matchTeams[0]], 0, 0);
            drawSmallIcon(currentGraphics, entryTeams[matchTeams[1]], 0, 7);
        }
    }

    // =========================================================================
    // Sistema de Marcadores
    // =========================================================================

    /**
     * Dibuja un marcador (uno o dos sprites) alrededor de un punto.
     *
     * @param x Coordenada X central
     * @param y Coordenada Y central
     * @param offset Distancia de cada sprite al centro
     * @param tile Tipo de marcador (orientación y sprite)
     * @param renderType Tipo de renderizado:
     *   0 = sprite fijo con animación 21
     *   otro = sprite según tipo de marcador
     */
    private static void drawUnitMarker(int x, int y, int offset, int tile, int renderType) {
        Player2 sprite;
        // With renderType 0, the sprite and animation are the same for every tile, but the tile
        // still decides where the copies go.
        if (renderType == 0) {
            sprite = Player2.markerSprite;
            sprite.setAnimation(21, false);

        } else {
            switch (tile) {
                case 0:
                case 5:
                case 6:
                    sprite = Player2.markerSprite;
                    sprite.setAnimation(18, false);
                    break;

                case 1:
                case 4:
                    sprite = Player2.markerSpriteSide;
                    sprite.setAnimation(21, false);
                    break;

                case 2:
                    sprite = Player2.markerSprite;
                    sprite.setAnimation(20, false);
                    break;

                // Tile 3 and any unknown tile use the default sprite. For tiles outside 0..6, the
                // sprite is only advanced and nothing is drawn.
                default:
                    sprite = Player2.markerSpriteDefault;
                    break;
            }
        }

        //  hacer avanzar animación del sprite
        sprite.animate();

        // animate runs once per call before drawing, so both copies of a pair share one
        // currentFrame.
        if (tile == 1) {
            sprite.frames.drawFrame(graphics, x - offset, y, true, false, sprite.currentFrame, 0);
            sprite.frames.drawFrame(graphics, x + offset, y, false, false, sprite.currentFrame, 0);
            return;
        }

        if (tile == 0) {
            sprite.frames.drawFrame(graphics, x, y - offset, false, false, sprite.currentFrame, 0);
            sprite.frames.drawFrame(graphics, x, y + offset, false, true, sprite.currentFrame, 0);
            return;
        }

        if (tile == 2) {
            sprite.frames.drawFrame(graphics, x - offset, y, false, false, sprite.currentFrame, 0);
            sprite.frames.drawFrame(graphics, x + offset, y, true, false, sprite.currentFrame, 0);
            return;
        }

        if (tile == 3 || tile == 4) {
            sprite.frames.drawFrame(graphics, x + (tile == 3 ? -offset : offset), y, tile == 3, false, sprite.currentFrame, 0);
            return;
        }

        if (tile == 5 || tile == 6) {
            sprite.frames.drawFrame(graphics, x, y + (tile == 5 ? -offset : offset), false, tile != 5, sprite.currentFrame, 0);
        }
    }

    /**
     * Dibuja un marcador con el sprite según su tipo (renderType=1).
     *
     * @param x Coordenada X central
     * @param y Coordenada Y central
     * @param offset Distancia de cada sprite al centro
     * @param tile Tipo de marcador
     */
    private static void drawUnitMarkerDefault(int x, int y, int offset, int tile) {
        drawUnitMarker(x, y, offset, tile, 1);
    }

    // =========================================================================
    // Pantallas de presentación: modo 0 con animación central y texto desplazable,
    // modos 1 y 2 con la alineación de cada lado.
    private static void drawScreen(int screenType) {

        if (screenType == 2) {
            return;
        }

        if (screenType != 0) {
            // Dibujar encabezado de barra
            drawHeaderBar(260, false);

            int progress = 0;
            // Progreso dentro del tramo actual según el temporizador
            if (GameState.tick > 412 && GameState.tick < 782) {
                // This equals tick - 412, so the second side counts from 1 at tick 413, the same
                // way the first side counts tick - 14.
                progress = (GameState.tick - 398) - 14;
            }
            else if (screenType == 1) {
                progress = GameState.tick - 14;
            }

            // Steps 24..43 show a label plus a second line at arrowY + lineHeights[2], so the bar here
            // grows by one line height.
            if (progress >= 24 && progress < 44) {
                // Fondo de la barra inferior con una línea más
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                graphics.setColor(0x7f187b05);
                graphics.fillRect(0, 0x9e, 0xb0, 0x18 + lineHeights[2]);
                graphics.setColor(0x000000);
                graphics.drawRect(-1, 0x9e, 0xb0 + 2, 0x17 + lineHeights[2]);
            }
            else if ((GameState.tick > 9 && GameState.tick < 390) || (GameState.tick > 408 && GameState.tick < 788)) {
                // Fondo normal de la barra inferior
                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                graphics.setColor(0x7f187b05);
                graphics.fillRect(0, 158, 176, 24);
                graphics.setColor(0x000000);
                graphics.drawRect(-1, 158, 178, 23);
            }

            // The scroll line is updated on ticks 10..397 and from 409 on. It is reset at tick
            // 398, with no updates from 398 to 408.
            if (GameState.tick > 9 && GameState.tick < 398) {
                updateScrollLine(55, 170, 0, 3, 369);
            }

            if (GameState.tick - 398 == 0) {
                resetScroll();
            }

            if (GameState.tick > 408) {
                updateScrollLine(55, 170, 0, 3, 369);
            }
        }

        // ============ VALIDACIÓN: Determinar modo de renderizado ============
        // Fuera de 14..384 sólo se sigue dentro de 413..781
        if ((GameState.tick < 14 || GameState.tick > 384) && screenType != 0) {
            if (GameState.tick <= 412 || GameState.tick >= 782) {
                return; // Fuera de rango válido
            }
            screenType = 2; // Segundo lado
        }

        if (screenType == 0) {

            // Ticks below 10 draw nothing, ticks 10..89 run the intro animation, tick 90 resets
            // the scroll, and later ticks show the text box.
            if (GameState.tick < 10 || GameState.tick >= 90) {
                if (GameState.tick == 90) {
                    resetScroll();
                    return;
                }
                if (GameState.tick <= 90) {
                    return;
                }

                // Fondo del cuadro de texto
                drawScrollBar(146, boxHeight + 3, 80, 0x7f187b05);

                // Sólo mientras animStep está entre 5 y 74
                if (animStep <= 4 || animStep >= 75) {
                    return;
                }
                int elapsed = animStep - 4;

                // Partir el texto en líneas
                messageText = fitText(messageText, 50, 168);
                int lineCount = countLines(messageText);

                int lineOffset = 0;

                int lineHeight = lineHeights[2]; // Altura de línea
                int scrollSpan = 62; // Altura de repetición

                // Calcular altura paso: scrollSpan / max(lineCount - 2, 1)
                int stepHeight = scrollSpan / ((lineCount - 2) == 0 ? 1 : (lineCount - 2));

                graphics.setClip(0, 0x94, 0xb0, boxHeight + 1);
                graphics.setColor(0x7f187b05);
                graphics.fillRect(0, 0x93, 0xb0, boxHeight + 1);

                textY = 0x97;

                // Desplazamiento vertical: avanza una línea por paso y se detiene entre pasos
                if (elapsed > 10) {
                    // No scrolling happens in the first 10 elapsed ticks. After that, each
                    // stepHeight-long step scrolls one line over lineHeight ticks and then holds.
                    // With stepHeight 31 and lineHeight 12, elapsed 20 gives offset 10, and
                    // elapsed 30 gives 20 % 31 = 20, which is at least 12, so the offset holds at
                    // 12.
                    lineOffset = (elapsed - 10) % stepHeight;
                    if (lineOffset >= lineHeight) {
                        lineOffset = (elapsed - 10) / stepHeight * lineHeight + lineHeight;
                    } else {
                        lineOffset = (elapsed - 10) / stepHeight * lineHeight + (elapsed - 10) % stepHeight;
                    }
                }

                drawWrappedText(messageText, 50, 0x97 - lineOffset, lineHeight, 1, 0, 3, false, true);

                drawMarker(5, 0x96 - markerHeight + 20, 0);
            }
            // ============ RANGO 10..89: animación central ============
            else {
                if (!Player2.introSprite.animationDone) {

                    int index = 0;

                    Player2.introSprite.frames.drawFrame(graphics, 0, 0, false, false, Player2.introSprite.currentFrame, 0);

                    // The labels are drawn only on the intro's last frame of animation 0. Once the
                    // intro finishes, this range draws nothing.
                    int frameCount = Player2.introSprite.frames.getFrameCount(index);

                    // Incrementar frame de animación
                    Player2.introSprite.animate();

                    // Renderizar cuando animación está en último frame
                    if (Player2.introSprite.frameIndex != frameCount - 1) {
                        return;
                    }
                    // Indicador del lado 1
                    drawTextLine(graphics, sideNames[GameState.firstSide], 0x4d, 0x37, 1, 0x12, 0);
                    drawTeamBadge(GameState.firstSide, 0x7d, 0x33);
                    
                    // Indicador del lado 2
                    drawTextLine(graphics, sideNames[GameState.secondSide], 0x61, 0x87, 1, 2, 0);
                    drawTeamBadge(GameState.secondSide, 0x24, 0x86);
                }
            }
        }
        // ============ PANTALLAS 1, 2: cada lado ============
        else {
            // Screen type 1 shows the first side (GameState.firstSide) and type 2 the second.
            int index = flipSides ? screenType - 1 : 2 - screenType;
            
            int step;
            // Step is tick - 14 on the first side and tick - 412 on the second. The panel
            // animation restarts at step 1 (animation 0) and at step 150 (animation 1).
            if ((step = (screenType == 1) ? GameState.tick - 14 : GameState.tick - 398 - 14) == 1) {
                Player2.panelSprite.setAnimation(0, true);
                Player2.panelSprite.animate();
            }
            else if (step == 150) {
                Player2.panelSprite.setAnimation(1, true);
                Player2.panelSprite.animate();
            }

            if (step >= 150) {
                int cameraX = -46;
                int cameraY = 0x37;

                // Definir parámetros de cámara para renderizado
                setCameraParams(cameraX, cameraY, 328, 170);

                graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

                drawFramedBox(4, 22, 0xa6, 0x77, 0, 0x7f000000, false, true);

                Player2.panelSprite.frames.drawFrame(graphics, 88, 90, false, false, Player2.panelSprite.currentFrame, 0);

            }
            else {
                drawFramedBox(37, 0x17, 102, 134, 0, 0x7f000000, false, true);

                Player2.panelSprite.frames.drawFrame(graphics, 88, 90, false, false, Player2.panelSprite.currentFrame, 0);

                int baseY = 28;

                drawTeamBadge(index, 34, 7);
                drawTextLine(graphics, sideNames[index], 101, 8, 1, 2, 0);

                // Listado de las 11 unidades
                for (int i = 0; i < 11; i++) {

                    // Each shown squad needs at least 11 units, and squadNames[index] needs at least
                    // 11 entries. Rows are 12 px apart from y 28, so the last row is at y 148.
                    Unit rowPlayer = GameState.teams[index].players[i];

                    drawTextLine(
                            graphics,
                            (texts[(0x106)+ rowPlayer.role] +
                            texts[0x1F5]) +
                            squadNames[index][i],
                            50,
                            baseY, 2, 1, 0
                    );
                    baseY += 12; // Separación de líneas
                }
            }

            // Y de la línea de texto inferior, centrada según las alturas de fuente
            int arrowY = 0xaa - (lineHeights[2] - baseHeights[2] >> 1);

            // Bottom-line sequence: steps 0..11 show the squad label, 12..23 the menu label,
            // 24..43 two lines, and 44..149 the zone text. From step 150, the newest unit's
            // description replaces it.
            if (step >= 0 && step < 12) {
                drawTextLine(graphics, sideNames[index], 75, arrowY, 2, 1, 0);

            } else if (step >= 12 && step < 24) {
                drawTextLine(graphics, texts[0x102] + ": " + formationNames[index], 75, arrowY, 2, 1, 0);

            } else if (step >= 24 && step < 44) {
                drawTextLine(graphics, texts[0x86] + ": ", 75, arrowY, 2, 1, 0);
                drawTextLine(graphics, texts[0x87 + zoneFor(teamAttributes[index][6], 6)], 75, arrowY + lineHeights[2], 2, 1, 0);
            } else if (step >= 44 && step < 150) {
                drawTextLine(graphics, texts[0x8b + zoneFor(teamAttributes[index][7], 7)], 75, arrowY, 2, 1, 0);
            }
            
            if (step >= 150) {
                // Renderizar encabezado superior
                drawTextLine(graphics, sideNames[index], 35, 7, 1, 1, 0);
                
                drawTextLine(graphics, formationNames[index], 147, 7, 1, 4, 0);

                // ============ BUCLE: una unidad cada 20 pasos ============

                int columnOffset = 0;

                for (int j = 0; j < 11; j++) {

                    Unit player = GameState.teams[index].players[j];
                    // For example, fieldX 48 gives -16 + 32 = 16. Then projectedX = -(16 << 5) *
                    // 176 / 240 = -375, and fieldY 100 gives (22000 / 320) << 5 = 2176.
                    columnOffset = -16 + ((player.gridX + 16) / 2);
                    
                    // Última unidad ya mostrada
                    int lastShown = ((step >= 150) ? (step - 150) / 20 : -1);

                    int projectedX = -(columnOffset << 5) * 176 / 240;
                    int projectedY = (player.gridY * 220) / 320;
                    projectedY <<= 5;
                    
                    // The sprite and name below are placed from pitchScreenX and pitchScreenY as they stand
                    // after this call.
                    computeProjection(projectedX, projectedY);

                    if (j <= lastShown) {
                        // Only the newest unit gets the overlay sprite. It is restarted only on
                        // the first step of its 20-step slot. Earlier units are drawn as static
                        // icons.
                        drawOverlaySprite(pitchScreenX - 30, pitchScreenY - 70, player.role, lastShown == j, (step - 150) % 20 == 0);

                        drawTextLine(graphics, abbreviateName(squadNames[index][j], 5), pitchScreenX - 30, pitchScreenY - 70 + 8, 2, 2, 0);
                    }

                    if (lastShown == j) {
                        String formattedDesc = (texts[0x106 + player.role] + texts[0x1F5]) + squadNames[index][j];
                        drawTextLine(graphics, formattedDesc, 0x4b, arrowY, 2, 1, 0);
                    }
                }
            }
            // Drawn only while GameState.phase is above 15 and step is below 384.
            if (GameState.phase - 15 > 0 && step < 384) {
                drawTeamBadge(index, 51, arrowY - 3);
                graphics.setClip(0x33, arrowY - 4, 0xe, 0xb);
                graphics.setColor(0x000000);
                graphics.drawRect(51, arrowY - 4, 13, 10);

                drawMarker(5, 0x9e - markerHeight + 20, 0);
            }
        }
    }

    private static void drawSelectableSprite(int x, int y, int index, boolean choose) {
        Player2 player = Player2.selectionSprite;

        // Cargar animación según estado
        if (screenState == 2) {
            player = Player2.selectionSpriteAlt;
            player.setAnimation(31 + index, true);

            if (index == 0) {
                y += 2;
            }
        } else if (index == 0) {
            player.setAnimation(choose ? 1 : 6, false);
        } else if (index == 1) {
            player.setAnimation(choose ? 4 : 9, false);
        } else if (index == 2) {
            player.setAnimation(choose ? 3 : 8, false);
        } else {
            player.setAnimation(choose ? 2 : 7, false);
        }

        // && binds tighter than ||. Outside screenState 2, a chosen sprite always animates; in
        // screenState 2, only when menuTick % 4 is 2 or 3 and screenId is 51.
        if (choose && (screenState != 2 || (menuTick % 4) > 1 && screenId == 51)) {
            player.animate();
        }
        player.frames.drawFrame(graphics, x, y, false, false, player.currentFrame, 0);
    }

    private static void drawOverlaySprite(int x, int y, int index, boolean isOverlay, boolean blinkOverlay) {
        Player2 sprite = Player2.selectionSprite;

        if (isOverlay) {
            sprite = Player2.overlaySprite;

            if (blinkOverlay) {
                // Reiniciar animación
                sprite.setAnimation(6 + index, true);
            }
        } else {
            // Icono estático
            Player2.iconSprite.frames.drawFrame(graphics, x, y, false, false, index, 0);
        }

        if (isOverlay) {
            sprite.animate();
            sprite.frames.drawFrame(graphics, x, y, false, false, sprite.currentFrame, 0);
        }
    }

    // =========================================================================
    // Sistema de Dibujo de Texto
    // =========================================================================

    private static int drawTextLine(Graphics g, String text, int x, int y, int alignment, int anchor, int color) {
        return drawWrappedText(g, text, x, y, alignment, anchor, color, false);
    }

    private static int drawWrappedText(Graphics g, String text, int x, int y, int alignment, int anchor, int color, boolean wrapMode) {
        // A null text draws nothing and reports 0.
        if (text == null) {
            return 0;
        }

        // drawText takes anchor before alignment, so these two are passed in the opposite order to
        // this method's parameters.
        return drawText(g, text, 0, text.length(), x, y, anchor, alignment, color, wrapMode);
    }

    // =========================================================================
    // Utilidades
    // =========================================================================

    private static int countLines(String txt) {

        // Counts '^' separators plus one, so text without any gives 1.
        int lineCount = 1;
        int pos = -1;
        // Buscar separadores de línea (carácter 94 = ^)
        while ((pos = txt.indexOf('^', pos + 1)) > 0) {
            lineCount++;
        }
        return lineCount;
    }

    private static void drawHint() {
        // Renderizar encabezado superior
        drawHeaderBar(
                mainMenuRow < 2
                ? 0x82 : 0x83, false
        );
        // Avanzar contador de animación
        hintTick++;
        // Mantener contador en rango válido
        if (hintTick > 0x0f) {
            // hintTick cycles through 0..15.
            hintTick = 0x00;
        }

        // Obtener mensaje de hint
        String hint = texts[GameState.messageId];

        int maxWidth = emptyMarkerImage.getWidth() + 10;

        // Dividir texto en líneas de ancho fijo
        hint = fitText(hint, maxWidth, 168);

        // One line more than the text, so the panel leaves a spare line.
        int lines = countLines(hint) + 1;

        // For 3 text lines of height 12, this gives 48, so the panel starts at y 164 - 48 + 22 =
        // 138 and the text at 140.
        int hintHeight = lines * lineHeights[2];

        // Renderizar fondo del panel de hint
        if (animStep < 44) {

            // Calcular posición Y final
            int y = 164 - hintHeight + 22;

            // Renderizar fondo semi-transparente
            drawScrollBar(y, hintHeight, 50, 0x7f187b05);

            if (animStep >= 44) {
                animStep = 0x2b; // Valor final (43)
            }
        }

        // Renderizar texto del hint
        drawTextLines(hint, maxWidth, 168 - hintHeight + 20, 8, 1, 1, 3, -1);

        // Renderizar flecha inferior
        drawMarker(5, 0xb6 - markerHeight - hintHeight + 15, 0);
    }

    /**
     * Limpia las barras superior e inferior y dibuja el texto de la barra inferior.
     */
    private static void drawHeaderBar(int textIndex, boolean isSecondLevel) {

        // Limpiar área y renderizar fondos
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.setColor(0x000000);

        // Screen states 9 and 13 leave both bars undrawn.
        if (screenState != 9 && screenState != 0xd) {
            // Barra superior de 24px
            graphics.fillRect(0, 0, 0xb0, 24);
            // Barra inferior de 24px o 16px según parámetro
            graphics.fillRect(0, 0xcd - (isSecondLevel ? 24 : 16), 0xb0, isSecondLevel ? 24 : 16);
        }

        // Renderizar contenido
        if (textIndex != -1) {
            // Text indexes 0x82, 0x83 and 0x104 are drawn at x 174; all others at x 8 with colour
            // 3.
            if (textIndex == 0x82 || textIndex == 0x83 || textIndex == 0x104) {
                drawTextLine(graphics, texts[textIndex], 174, 0xca, 2, 12, 0);
            } else { // Otra cosa: texto a la izquierda
                drawTextLine(graphics, texts[textIndex], 8, 0xca, 2, 9, 3);
            }
        }

        // Renderizar indicador de control opcional (0x83 o condiciones especiales)
        if (textIndex == 0x83 || GameState.skipAllowed || (gameMode == 6 && (GameState.messageId == 0x1c9 || GameState.messageId == 0x1be))) {
            if (!matchPaused) {
                drawTextLine(graphics, texts[0x1eb], 8, 0xca, 2, 9, 0);
            }
        }
    }

    private static void updateHeader() {
        // Encabezado con barra inferior alta
        if (GameState.phase == 0xf || GameState.phase == 0x12) {
            drawHeaderBar(-1, true);
        } // Encabezado simple
        else if (GameState.phase == 0x10) {
            drawHeaderBar(-1, false);
        }
    }

    private static void drawShotAimBar() {
        int verticalOffset = 0;
        if (gameMode == 6) {
            verticalOffset = 20;
        }

        barVisible
                = ((GameState.phase == 0 && matchPeriod != 99)
                || GameState.forceBar)
                && (Unit.current == null || Unit.current.team.controlType == 0)
                && Unit.focus != null
                && Unit.focus.inShootingRange()
                && Unit.rangeMin != Unit.rangeMax;

        // In game mode 6 the bar shows only on stages 11 and 29.
        if (gameMode == 6 && GameState.stage != 11 && GameState.stage != 29) {
            barVisible = false;
        }

        if (!barVisible) {

            if (GameState.phase == 0) {
                // Posicionar contador en el centro
                aimMovingRight = true;
                // When the bar is hidden in phase 0, the counter restarts at the middle (half of
                // 66) heading right.
                aimX = barLeft + 33;
            }
            return;
        }

        int barImageHeight = hudSheet.heights[2] - 2;
        barLength = 66;

        if (GameState.isUserSetPiece() && GameState.specialFlag) {
            barLength -= 26;
        }

        int rangeTotal = Unit.rangeMax - Unit.rangeMin;
        if (rangeTotal == 0) {
            rangeTotal = 1;
        }

        // This maps the range -9216..9216 onto the 66 px bar. For range -18432..18432, the width
        // is 18432 * 66 / 36864 = 33 and the start is barLeft + 9216 * 66 / 36864 = barLeft + 16.
        int greenBarWidth = 18432 * barLength / rangeTotal;
        int greenBarStart = barLeft + (-9216 - Unit.rangeMin) * barLength / rangeTotal;

        if (GameState.isUserSetPiece() && GameState.specialFlag) {
            greenBarStart += 13;
        }

        // Despite its name, greenBarEnd holds a width. It is cut so the window never passes
        // barLeft + 66.
        int greenBarEnd = greenBarStart + greenBarWidth > barLeft + 66 ? barLeft + 66 - greenBarStart
                : greenBarWidth;
        // A window starting left of the bar is cut at barLeft, and its width shrinks by the same
        // amount.
        if (greenBarStart < barLeft) {
            greenBarEnd = greenBarStart + greenBarEnd - barLeft;
            greenBarStart = barLeft;
        }

        // The window is never narrower than 2 px, so it stays visible.
        if (greenBarEnd < 2) {
            greenBarEnd = 2;
        }

        int greenBarPosition = greenBarStart - barLeft;
        int counterPosition = greenBarPosition > 66 ? barLeft + 66 : greenBarStart;

        graphics.setClip(barLeft, barTop - verticalOffset,
                hudSheet.widths[2], hudSheet.heights[2]);

        hudSheet.drawFrame(graphics, 2, barLeft, barTop - verticalOffset, 0);

        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.setColor(0x000000);
        // The black fills cover the bar interior on both sides of the window, leaving the frame
        // image visible only inside it. They are inset 1 px from the frame.
        graphics.fillRect(barLeft + 1, barTop + 1 - verticalOffset, counterPosition - barLeft - 1,
                barImageHeight);
        graphics.fillRect(counterPosition + greenBarEnd, barTop + 1 - verticalOffset,
                barLeft + hudSheet.widths[2] - (counterPosition + greenBarEnd + 1), barImageHeight);
        int counterWidth = hudSheet.widths[4];
        // This centres frame 4 on aimX. A width of 7 gives aimX - 4.
        int counterX = aimX - (counterWidth + 1) / 2;

        hudSheet.drawFrame(graphics, 4, counterX, barTop - 2 - verticalOffset, 0);

        // The || group lets the counter keep moving whenever phase is not 0 and subPhase is not
        // 10, whatever the unit checks say.
        if (Unit.aimState != 3 && Unit.focus.action != 4
                && Player2.ballAction != 2
                && Player2.ballAction != 9
                && (Unit.focus == null
                || Unit.focus.state != 4)
                || (GameState.phase != 0
                && GameState.subState != 10)) {

            if (aimMovingRight) {
                aimX += 4;
            } else {
                aimX -= 4;
            }

            // The counter moves 4 px per frame and bounces between barLeft and barLeft + 66,
            // flipping aimMovingRight at each end.
            if (aimX >= barLeft + 66) {
                aimX = barLeft + 66;
                aimMovingRight = false;
            } else if (aimX <= barLeft) {
                aimX = barLeft;
                aimMovingRight = true;
            }
        }
    }

    private static void drawStatusList() {
        if (GameState.overlayState == 0) {
            int[] rowIds = new int[4];
            int rowCount = 0;
            switch (GameState.subState) {
                case 5:
                    if (GameState.isUserSetPiece()) {
                        rowIds[rowCount++] = 0x147;
                        rowIds[rowCount++] = 0x148;
                        rowIds[rowCount++] = 0x149;
                        rowIds[rowCount++] = 0x14a;
                    }
                    break;
                case 6:
                    rowIds[rowCount++] = 0x14f;
                    rowIds[rowCount++] = 0x150;
                    if (GameState.isUserSetPiece()) {
                        rowIds[rowCount++] = 0x14c;
                    } else {
                        // In case 6 outside special mode, a pending unit's nameplate is drawn once
                        // and the pending slot is then cleared to -1.
                        if (GameState.pickedReceiver != -1) {
                            drawNameplate(GameState.currentSide.players[GameState.pickedReceiver], true);
                            GameState.pickedReceiver = -1;
                        }
                    }
                    break;
                case 9:
                    rowIds[rowCount++] = 0x14d;
                    rowIds[rowCount++] = 0x14b;
                    break;
            }
            if (rowCount > 0) {
                // The title sits one row above the list. With 2 rows it is at y 153 and the rows
                // at 162 and 171.
                drawTextLine(graphics, texts[0x121], 3, 180 - (rowCount + 1) * 9, 2, 1, 0);
                for (int i = 0; i < rowCount; i++) {
                    drawTextLine(graphics, texts[rowIds[i]], 3, 180 + (i - rowCount) * 9, 2, 1, 0);
                }
            }
        }
    }

    private static void drawDeferredPopup() {
        if (showActor) {
            Player2.actorSprite.screenX = actorX;
            Player2.actorSprite.screenY = actorY;
            Player2.actorSprite.draw(graphics, viewX, viewY);
            Player2.actorSprite.animate();
            // The actor is drawn once per time showActor is set. It is drawn before animating,
            // the opposite of drawPopup.
            showActor = false;
        }
    }

    private static int drawText(
            Graphics g, String str, int start, int end, int x, int y, int anchor, int align, int style, boolean invert) {
        if (align == 0) {
            style = 0;
        }
        if (align == 2 && style == 3) {
            style = 0;
        }

        SpriteSet set = SpriteSet.sprites[23 + align];
        g.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        set.style = style;

        int descent = 0;
        int bodyHeight = 0;

        bodyHeight = lineHeights[align];
        descent = lineHeights[align] - baseHeights[align];

        // Width is measured over the whole string even when only start..end is drawn, so anchoring
        // uses the full width. It is also the return value.
        lastTextWidth = measureText(str, align);

        // Bit 4 right-aligns on x and bit 2 centres on it. Bit 8 lifts the text by lineHeights, and 0x10
        // lifts it by half of lineHeights minus baseHeights.
        if ((anchor & 4) != 0) {
            x -= lastTextWidth;
        } else {
            if ((anchor & 2) != 0) {
                x -= lastTextWidth >> 1;
            }
        }
        if ((anchor & 8) != 0) {
            y -= bodyHeight;
        } else if ((anchor & 0x10) != 0) {
            y -= descent >> 1;
        }

        for (int i = start; i < end; i++) {
            char c;
            if ((c = str.charAt(i)) == '~' || c == '$' || c == '|') {
                // Inline icons reset the clip to the full 176x205 screen and do not advance x.
                g.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                if (c == '~' || c == '$') {
                    boolean isPointer = c == '~';
                    Player2.spriteSheet.frames.draw(
                            g,
                            isPointer ? 13 : 33,
                            0,
                            x + 4 + (isPointer ? 0 : 3),
                            y + (isPointer ? 9 : 2),
                            0,
                            0,
                            0);
                } else {
                    // With clipping on, markers and glyphs are drawn only when wholly inside
                    // clipLeft..clipRight, both exclusive, so a partly hidden glyph is skipped
                    // rather than cut.
                    if (!clipEnabled || x - 3 > clipLeft && x - 3 + 6 < clipRight) {
                        drawMarker(x - 2, y + 3, 16753664, 16740608);
                    }
                }
            } else {
                int glyph;
                if ((glyph = glyphIndex(c)) == -1) {
                    if (align == 0) {
                        x += 10 + charPadding[align];
                    } else {
                        x += 4 + charPadding[align];
                    }
                } else {
                    if (invert) {
                        // invert selects the glyph 177 frames further on in the same set.
                        glyph += 177;
                    }
                    int w = glyphWidth(set, glyph) + charPadding[align];
                    if (!clipEnabled || x > clipLeft && x + w < clipRight) {
                        set.drawGlyph(g, glyph, x, y, 0, 0, 0);
                    }
                    x += w + extraSpacing;
                }
            }
        }
        return lastTextWidth;
    }

    private static int glyphIndex(char c) {
        int idx;
        if (c >= 'A' && c <= 'Z') {
            idx = FIRST_UPPER_GLYPH + (c - 'A');
        } else if (c >= 'a' && c <= 'z') {
            idx = FIRST_LOWER_GLYPH + (c - 'a');
        } else if (c >= '0' && c <= '9') {
            idx = FIRST_DIGIT_GLYPH + (c - '0');
        } else {
            // Characters outside the three ranges use their position in this list, so ',' is 62.
            // Anything absent, space included, gives -1 and is drawn as a gap.
            idx = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e"
                    .indexOf(c);
        }
        return idx;
    }

    private static int measureText(String s, int align) {
        int width = 0;
        int len = s.length();
        SpriteSet set = SpriteSet.sprites[23 + align];
        for (int i = 0; i < len; i++) {
            char c;
            int glyph;
            if ((glyph = glyphIndex(c = s.charAt(i))) == -1) {
                width += 4 + charPadding[align];
            } else {
                width += glyphWidth(set, glyph) + charPadding[align];
            }
        }
        // The padding after the last glyph is dropped, so an empty string gives
        // -charPadding[align].
        return width - charPadding[align];
    }

    private static int glyphWidth(SpriteSet set, int index) {
        // metrics holds four bytes per frame, and the width is the third.
        return set.metrics[index * 4 + 2];
    }

    private static void drawVenueInfo() {
        int heroFrame = 0;
        Player2 hero = Player2.venueBanner;
        // On stage 13 this triggers once: bouncing latches it, and weatherTimer counts 100 calls
        // down.
        if (GameState.stageId == 13 && !weatherShown) {
            hero.setAnimation(weatherType + 1, true);
            weatherShown = true;
            weatherTimer = 100;
        }
        if (weatherTimer-- > 0) {
            if (hero.currentFrame == heroFrame) {
                SpriteSet.sprites[18].drawFrame(graphics, hero.currentFrame, hero.offsetY, 88, 24, 0, 0);
                drawTextLine(graphics, texts[159 + venueIndex], 88, 33, 1, 18, 0);
            } else {
                SpriteSet.sprites[18].drawFrame(graphics, hero.currentFrame, hero.offsetY, 88, 162, 0, 0);
                drawTextLine(graphics, texts[174 + weatherType], 53, 171, 1, 18, 0);
                drawTextLine(graphics, new StringBuffer().append("").append(windLevel).toString(), 101, 171, 1, 18, 0);
                drawTextLine(graphics, temperature + "", 125 + (temperature > 9 ? 0 : 4), 171, 1, 17, 0);
                int off = drawTextLine(graphics, "C", 150, 171, 1, 20, 0);
                graphics.setColor(16777215);
                graphics.fillArc(150 - off - 4, 165, 4, 4, 0, 360);
                graphics.setColor(0);
                graphics.drawLine(150 - off - 3, 167, 150 - off - 2, 167);
            }
        }
    }

    private static boolean isReplayRecordingOff() {
        if (screenState == 4 && (GameState.stageId == 0 || GameState.subStage == 11 || GameState.stageId == 1 && GameState.subStage == 0 && GameState.subLimit <= 14)) {
            return false;
        }
        return true;
    }

    private static void resetPacket() {
        if (isReplayRecordingOff()) return;
        // Slot 0 is left for the length and slots 1 and 2 take the view origin; entries start at
        // 3.
        packetLength = 3;
        packetBuffer[1] = (short) viewX;
        packetBuffer[2] = (short) viewY;
    }

    public static void addPacketEntry(int type, int offsetX, int offsetY, boolean remapCard, boolean evadeFrog, int param, int anim) {
        // Recording only happens when isReplayRecordingOff() is false, that is on screen 4 in the stages it
        // lists.
        if (isReplayRecordingOff()) return;
        // Each drawn sprite takes four shorts: type in the high byte with anim (0-255) in the low
        // byte, each offset shifted left one with a flag in bit 0, then param. Offsets must fit
        // -16384..16383 to survive the shift, and playback undoes it with an arithmetic >> 1.
        // Nothing bounds the index, so one frame's entries must fit packetBuffer.
        packetBuffer[packetLength++] = (short) ((type << 8) + anim);
        packetBuffer[packetLength++] = (short) ((offsetX << 1) + (remapCard ? 1 : 0));
        packetBuffer[packetLength++] = (short) ((offsetY << 1) + (evadeFrog ? 1 : 0));
        packetBuffer[packetLength++] = (short) param;
    }

    private static void flushPacket() {
        if (isReplayRecordingOff()) return;
        // Free shorts between the write end replayEnd and the oldest kept frame at count. While moving
        // is false the queue is empty and all 5160 are free. The drop loop keeps free space
        // strictly above each write, so once frames exist replayEnd never lands on count.
        int spaceInQueue = replayStart >= replayEnd && replayHasFrames ? replayStart - replayEnd : 5160 - replayEnd + replayStart;
        // Reserves one more slot for the trailing copy of the length, written below.
        packetLength++;
        // drop the oldest frames until the new one fits
        while (spaceInQueue <= packetLength) {
            // A frame's first short is its length, so adding it skips one whole frame; the drop
            // never splits a frame.
            spaceInQueue += packetQueue[replayStart];
            replayStart += packetQueue[replayStart];
            if (replayStart >= 5160) replayStart -= 5160;
        }
        packetBuffer[0] = (short) packetLength;
        // The length sits at both ends of the frame so playback can step forward from the head and
        // backward from the tail.
        packetBuffer[packetLength - 1] = (short) packetLength;
        // Strict < sends an exact fit to the split branch, which copies nothing to the front and
        // sets replayEnd to 0 instead of 5160. Example: replayEnd 5150 and 23 shorts put 10 at the end and
        // 13 at the start, leaving replayEnd 13.
        if (replayEnd + packetLength < 5160) {
            System.arraycopy(packetBuffer, 0, packetQueue, replayEnd, packetLength);
            replayEnd += packetLength;
        } else {
            int segmentA = 5160 - replayEnd;
            System.arraycopy(packetBuffer, 0, packetQueue, replayEnd, segmentA);
            System.arraycopy(packetBuffer, segmentA, packetQueue, 0, packetLength - segmentA);
            replayEnd = packetLength - segmentA;
        }
        replayHasFrames = true;
    }

    private static boolean stepReplay() {
        try {
            // 68 is the 4 bit plus the 64 bit, so either stepping key enters playback. While
            // replayPlaying, playback steps forward on its own, one frame per call.
            if (!(replayPlaying || isKeyPressed(68) || isHeld(68))) return false;
            if (replayPlaying) {
                long pauseStart = System.currentTimeMillis();
                // This busy-wait of 140 ms paces unattended playback and blocks the calling thread
                // for the whole wait.
                while (System.currentTimeMillis() < pauseStart + 140L) {}
            }
            if ((!replayPlaying && (isKeyPressed(4) || isHeld(4))) || replayPlaying) {
                // Reaching the write end means the newest frame has been shown, so pause ends and
                // true is returned. Every other path returns false, including one that drew a
                // frame or threw.
                if (replayPos == replayEnd) {
                    replayPlaying = false;
                    return true;
                }
                packetLength = packetQueue[replayPos];
                // cooldown counts forward steps, so the backward key can undo only that many, and
                // never past the oldest kept frame at count.
                rewindSteps++;
                if (replayPos + packetLength < 5160) {
                    System.arraycopy(packetQueue, replayPos, packetBuffer, 0, packetLength);
                } else {
                    int segmentA = 5160 - replayPos;
                    System.arraycopy(packetQueue, replayPos, packetBuffer, 0, segmentA);
                    System.arraycopy(packetQueue, 0, packetBuffer, segmentA, packetLength - segmentA);
                }
                replayPos += packetLength;
                if (replayPos >= 5160) {
                    replayPos -= 5160;
                }
            } else if (!replayPlaying && (isKeyPressed(64) || isHeld(64))) {
                if (replayPos == replayStart) return false;
                if (rewindSteps <= 0) return false;
                rewindSteps--;
                int offset;
                // The previous frame's trailing length sits just before the cursor; at 0 it wraps
                // to 5159.
                if ((offset = replayPos - 1) < 0) offset += 5160;
                packetLength = packetQueue[offset];
                if (replayPos - packetLength >= 0) {
                    System.arraycopy(packetQueue, replayPos - packetLength, packetBuffer, 0, packetLength);
                } else {
                    // On a wrap the frame's tail is at the start of the queue and its head at the
                    // end. Example: cursor 5 and 23 shorts copy queue[0..5) to buffer[18..23) and
                    // queue[5142..5160) to buffer[0..18), and the cursor becomes 5142.
                    System.arraycopy(packetQueue, 0, packetBuffer, packetLength - replayPos, replayPos);
                    System.arraycopy(packetQueue, 5160 - (packetLength - replayPos), packetBuffer, 0, packetLength - replayPos);
                }
                replayPos -= packetLength;
                if (replayPos < 0) {
                    replayPos += 5160;
                }
            }
            drawViewport(packetBuffer[1], packetBuffer[2]);
            // Stops before packetLength - 1 to skip the trailing length slot.
            for (int i = 3; i < packetLength - 1; i += 4) {
                int type = packetBuffer[i] >> 8;
                int anim = packetBuffer[i] & 255;
                int x = packetBuffer[i + 1] >> 1;
                int y = packetBuffer[i + 2] >> 1;
                boolean flipDecor = (packetBuffer[i + 1] & 1) == 1;
                boolean invertX = (packetBuffer[i + 2] & 1) == 1;
                short layer = packetBuffer[i + 3];
                SpriteSet.sprites[type].drawFrame(graphics, x, y, flipDecor, invertX, layer, anim);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static void drawReplayFrame() {
        drawViewport(packetBuffer[1], packetBuffer[2]);
        for (int i = 3; i < packetLength - 1; i += 4) {
            int type = packetBuffer[i] >> 8;
            int anim = packetBuffer[i] & 255;
            int x = packetBuffer[i + 1] >> 1;
            int y = packetBuffer[i + 2] >> 1;
            boolean flipDecor = (packetBuffer[i + 1] & 1) == 1;
            boolean invertX = (packetBuffer[i + 2] & 1) == 1;
            short layer = packetBuffer[i + 3];
            SpriteSet.sprites[type].drawFrame(graphics, x, y, flipDecor, invertX, layer, anim);
        }
    }

    public static void resetInput() {
        heldKeys = 0;
        pressedKeys = 0;
        keysReleased = 0;
        doubleTapKeys = 0;
        firstTap = 0;
        ticksSincePress = 0;
        liveKeys = 0;
        for (int i = 0; i < 6; i++) {
            keyQueue[i] = 0;
            channelTimes[i] = 0L;
        }
        // Equal head and tail leave the key ring empty.
        keyReadIndex = 0;
        keyWriteIndex = 0;
    }

    private static boolean enqueueKey(int keyMask) {
        // One slot always stays empty so that equal indexes mean empty. The ring holds at most
        // five states, and when it is full the new state is dropped; callers ignore the false.
        if ((keyWriteIndex + 1) % 6 == keyReadIndex) {
            return false;
        }
        keyQueue[keyWriteIndex] = keyMask;
        keyWriteIndex = (byte) ((keyWriteIndex + 1) % 6);
        return true;
    }

    private static int dequeueKey() {
        if (keyWriteIndex == keyReadIndex) {
            // With nothing queued the live mask is returned, so a held key keeps being reported on
            // every update.
            return liveKeys;
        }
        int keyMask = keyQueue[keyReadIndex];
        keyReadIndex = (byte) ((keyReadIndex + 1) % 6);
        return keyMask;
    }

    private static void updateKeyState() {
        int state;
        state = dequeueKey();
        // These are the bits newly down on this update. The next line takes the bits newly up, and
        // heldKeys then becomes the held set.
        pressedKeys = ~heldKeys & state;
        keysReleased = heldKeys & ~state;
        heldKeys = state;
        ticksSincePress++;
        if (pressedKeys != 0) {
            // A second press of exactly the same mask within 10 calls, or 16 when the mask is 256
            // alone, sets doubleTapKeys for one call. Clearing firstTap stops a third press from
            // counting as another double tap.
            if (firstTap != 0
                    && (pressedKeys == 256 && ticksSincePress < 16
                    || ticksSincePress < 10)
                    && firstTap == pressedKeys) {
                doubleTapKeys = pressedKeys;
                firstTap = 0;
            } else {
                ticksSincePress = 0;
                doubleTapKeys = 0;
                firstTap = pressedKeys;
            }
        } else if (doubleTapKeys != 0) {
            doubleTapKeys = 0;
            return;
        }
    }

    public static boolean isHeld(int keyMask) {
        // On screen 2 in state 50, the bits 1, 4, 16 and 64 ('2', '6', '8', '4') also match the
        // bits mapKeyCode gives codes -1, -4, -2 and -3.
        if (screenState == 2 && screenId == 50) {
            if ((keyMask & 1) != 0) {
                keyMask |= 1 << 14;
            }
            if ((keyMask & 4) != 0) {
                keyMask |= 1 << 15;
            }
            if ((keyMask & 16) != 0) {
                keyMask |= 1 << 16;
            }
            if ((keyMask & 64) != 0)
                keyMask |= 1 << 17;
        }
        if ((heldKeys & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean anyKeyPressed() {
        if (pressedKeys != 0) {
            return true;
        }
        return false;
    }

    public static boolean isDoubleTapped(int keyMask) {
        if ((doubleTapKeys & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isKeyPressed(int keyMask) {
        // This is the same aliasing as in isHeld, but it applies everywhere except screen 4 at
        // stage 0.
        if (screenState != 4 || GameState.stageId != 0) {
            if ((keyMask & 1) != 0) {
                keyMask |= 1 << 14;
            }
            if ((keyMask & 4) != 0) {
                keyMask |= 1 << 15;
            }
            if ((keyMask & 16) != 0) {
                keyMask |= 1 << 16;
            }
            if ((keyMask & 64) != 0)
                keyMask |= 1 << 17;
        }

        // 12544 is 256 | 1<<12 | 1<<13, the bits for '5'/-5, -7 and -6. Every matching call plays
        // sound 7, so testing the same key twice in one frame plays it twice.
        if (screenState == 2 && (pressedKeys & keyMask) != 0 && (pressedKeys & 12544) != 0) {
            playSound(7);
        }
        if ((pressedKeys & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isReleasedNow(int keyMask) {
        if (screenState != 4 || GameState.stageId != 0) {
            if ((keyMask & 1) != 0) {
                keyMask |= 1 << 14;
            }
            if ((keyMask & 4) != 0) {
                keyMask |= 1 << 15;
            }
            if ((keyMask & 16) != 0) {
                keyMask |= 1 << 16;
            }
            if ((keyMask & 64) != 0)
                keyMask |= 1 << 17;
        }

        if ((keysReleased & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode) {
        // Presses during the first few frames are ignored. Releases are not ignored, so
        // keyReleased can only clear bits.
        if (stateFrames <= 3) {
            return;
        }
        liveKeys |= mapKeyCode(keyCode);
        // A press is queued only when no key was held at the last update. Otherwise the bit still
        // goes into liveKeys and is reported once the queue is empty.
        if (heldKeys == 0) {
            // 0x3c000 covers bits 14-17, the bits of codes -1 to -4; any other key clears the
            // selection.
            if (Unit.selectedIndex != -1 && (liveKeys & 0x3c000) == 0) {
                Unit.selectedIndex = -1;
            }
            enqueueKey(liveKeys);
            // The press time is filed under the highest bit of the whole mask, so when keys are
            // held together only that bit gets a fresh time.
            int bit = highestBitIndex(liveKeys);
            timestamps[bit] = frameTime;
        } else {
            return;
        }
    }

    public final void keyReleased(int keyCode) {
        liveKeys &= ~mapKeyCode(keyCode);
        enqueueKey(liveKeys);
    }

    public static long getHoldTime(int keyMask) {
        // Returns frameTime elapsed since the press filed under the highest bit of keyMask.
        return frameTime - timestamps[highestBitIndex(keyMask)];
    }

    private static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case -7:
                return 1 << 12;
            case -6:
                return 1 << 13;
            case -5:
                // -5 and '5' share one bit.
                return 256;
            case -4:
                return 1 << 15;
            case -3:
                return 1 << 17;
            case -2:
                return 1 << 16;
            case -1:
                return 1 << 14;

            case '1':
                return 128;
            case '2':
                return 1;
            case '3':
                return 2;
            case '4':
                return 64;
            case '5':
                return 256;
            case '6':
                return 4;
            case '7':
                return 32;
            case '8':
                return 16;
            case '9':
                return 8;
            case '0':
                return 1024;
            case '#':
                return 512;
            case '*':
                return 2048;

            default:
                // Unknown codes map to 0 and leave the mask unchanged.
                return 0;
        }
    }

    private static void updateMinimapColors() {
        // -1 and -2 mean no palette entry and fall back to white; & 16777215 keeps only the RGB
        // bits.
        rivalFillColor = kitColors[0] != -1 && kitColors[0] != -2 ? SpriteSet.palette[kitColors[0]][3] & 16777215 : 16777215;
        rivalBorderColor = kitOutlineColors[kitColors[0]];
        allyFillColor = awayKitColors[0] != -1 && awayKitColors[0] != -2 ? SpriteSet.palette[awayKitColors[0]][3] & 16777215 : 16777215;
        allyBorderColor = kitOutlineColors[awayKitColors[0]];
        // When both sides get the same non-white fill, the ally side switches to its second entry
        // so the dots differ.
        if (rivalFillColor == allyFillColor && rivalFillColor != 16777215) {
            allyFillColor = SpriteSet.palette[awayKitColors[1]][3] & 16777215;
            allyBorderColor = kitOutlineColors[awayKitColors[1]];
        }
    }

    private static void drawRadar() {
        // setColor uses only the low 24 bits, so this draws white.
        graphics.setColor(Integer.MAX_VALUE);
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.drawRect(originX - radarHalfWidth, originY - radarHalfHeight, fullWidth, fullHeight);
        graphics.drawLine(originX, originY - radarHalfHeight, originX, originY + radarHalfHeight);
        graphics.drawRect(originX - radarHalfWidth, originY - (radarBoxHeight >> 1), radarBoxWidth, radarBoxHeight);
        graphics.drawRect(originX + radarHalfWidth - radarBoxWidth, originY - (radarBoxHeight >> 1), radarBoxWidth, radarBoxHeight);
        graphics.drawArc(originX - 10, originY - 10, 20, 20, 0, 360);
        for (int i = 0; i < 11; i++) {
            Unit unit;
            if ((unit = GameState.homeTeam.players[i]).status == 0
                    && (Player2) unit != null) {
                // Positions carry 8 fraction bits and are scaled down by radarScale; the -1 shift is
                // applied to every radar mark.
                int sx = originX + (unit.worldX >> 8) / radarScale - 1;
                int sy = originY + (unit.worldY >> 8) / radarScale - 1;
                graphics.setColor(allyBorderColor);
                graphics.drawRect(sx - 1, sy - 1, 3, 3);
                graphics.setColor(allyFillColor);
                graphics.fillRect(sx, sy, 2, 2);
            }
        }
        for (int i = 0; i < 11; i++) {
            Unit unit;
            if ((unit = GameState.awayTeam.players[i]).status == 0
                    && (Player2) unit != null) {
                int sx = originX + (unit.worldX >> 8) / radarScale - 1;
                int sy = originY + (unit.worldY >> 8) / radarScale - 1;
                graphics.setColor(rivalBorderColor);
                graphics.drawRect(sx - 1, sy - 1, 3, 3);
                graphics.setColor(rivalFillColor);
                graphics.fillRect(sx, sy, 2, 2);
            }
            if (debugOverlay && i != 0 && GameState.homeTeam.target == -1) {
                graphics.setColor(255);
                // << binds looser than +, so each size is (a + b + 1) << 5 before the radarScale
                // divide. flipped picks the even or odd zoneOrigins pair for the corner.
                if (GameState.homeTeam.flipped) {
                    graphics.drawRect(
                            originX + (zoneOrigins[i * 4] >> 8) / radarScale - 1,
                            originY + (zoneOrigins[i * 4 + 2] >> 8) / radarScale - 1,
                            (GameState.moveTable[GameState.homeTeam.unitIndex][i * 4]
                                    + GameState.moveTable[GameState.homeTeam.unitIndex][i * 4 + 1]
                                    + 1
                                    << 5)
                                    / radarScale
                                    - 1,
                            (GameState.moveTable[GameState.homeTeam.unitIndex][i * 4 + 2]
                                    + GameState.moveTable[GameState.homeTeam.unitIndex][i * 4 + 3]
                                    + 1
                                    << 5)
                                    / radarScale
                                    - 1);
                } else {
                    graphics.drawRect(
                            originX + (zoneOrigins[i * 4 + 1] >> 8) / radarScale - 1,
                            originY + (zoneOrigins[i * 4 + 3] >> 8) / radarScale - 1,
                            (GameState.moveTable[GameState.homeTeam.unitIndex][i * 4]
                                    + GameState.moveTable[GameState.homeTeam.unitIndex][i * 4 + 1]
                                    + 1
                                    << 5)
                                    / radarScale
                                    - 1,
                            (GameState.moveTable[GameState.homeTeam.unitIndex][i * 4 + 2]
                                    + GameState.moveTable[GameState.homeTeam.unitIndex][i * 4 + 3]
                                    + 1
                                    << 5)
                                    / radarScale
                                    - 1);
                }
            }
        }
        // This toggles on every call, so the hero and partner marks alternate colour from frame to
        // frame.
        blinkPhase = !blinkPhase;
        graphics.setColor(blinkPhase ? 15310398 : 16768134);
        Player2 hero = Player2.radarMarker;
        int sx = originX + (hero.worldX >> 8) / radarScale - 1;
        int sy = originY + (hero.worldY >> 8) / radarScale - 1;
        graphics.fillRect(sx, sy, 4, 4);
        graphics.setColor(13193474);
        graphics.drawRect(sx - 1, sy - 1, 5, 5);
        if (GameState.partner != null) {
            if (blinkPhase) {
                graphics.setColor(4494062);
            } else {
                graphics.setColor(4486894);
            }
            int partnerX = originX + (GameState.partner.worldX >> 8) / radarScale - 1;
            int partnerY = originY + (GameState.partner.worldY >> 8) / radarScale - 1;
            graphics.fillRect(partnerX, partnerY, 4, 4);
            graphics.setColor(20172);
            graphics.drawRect(partnerX - 1, partnerY - 1, 5, 5);
        }
        if (debugOverlay && GameState.homeTeam.target == -1) {
            graphics.setColor(16711680);
            graphics.drawLine(
                    originX + (firstLineX >> 8) / radarScale - 1,
                    originY + (firstLineY >> 8) / radarScale - 1,
                    originX + (firstLineX >> 8) / radarScale - 1,
                    originY + (firstLineY >> 8) / radarScale - 1 + fullHeight);
            graphics.drawLine(
                    originX + (secondLineX >> 8) / radarScale - 1,
                    originY + (secondLineY >> 8) / radarScale - 1,
                    originX + (secondLineX >> 8) / radarScale - 1,
                    originY + (secondLineY >> 8) / radarScale - 1 + fullHeight);
            graphics.drawLine(
                    originX + (thirdLineX >> 8) / radarScale - 1,
                    originY + (thirdLineY >> 8) / radarScale - 1,
                    originX + (thirdLineX >> 8) / radarScale - 1,
                    originY + (thirdLineY >> 8) / radarScale - 1 + fullHeight);
        }
    }

    private static short readShort(byte[] arr, int offset) {
        // This is big-endian and signed; readInt below reads little-endian.
        return (short) ((arr[offset] & 255) << 8 | arr[offset + 1] & 255);
    }

    private static int readInt(byte[] arr, int offset) {
        return
                (arr[offset + 3] & 255) << 24
                        | (arr[offset + 2] & 255) << 16
                        | (arr[offset + 1] & 255) << 8
                        | arr[offset] & 255;
    }

    // binary search for the index of the highest set bit
    private static int highestBitIndex(int mask) {
        int bit;
        int shift;
        // Returns 0 for mask 0, for mask 1 and for any negative mask. Example: 1<<14 walks 0, 8,
        // 12, 14, and the last test fails against 32768. timestamps must have room for index 17.
        if (mask >= 65536) {
            bit = 16;
            shift = 16777216;
        } else {
            bit = 0;
            shift = 256;
        }
        if (mask >= shift) {
            bit += 8;
            shift <<= 4;
        } else {
            shift >>= 4;
        }
        if (mask >= shift) {
            bit += 4;
            shift <<= 2;
        } else {
            shift >>= 2;
        }
        if (mask >= shift) {
            bit += 2;
            shift <<= 1;
        } else {
            shift >>= 1;
        }
        if (mask >= shift) {
            bit++;
        }
        return bit;
    }

    public static int clamp(int val, int min, int max)
    {
        if(val > max) return max;
        if(val < min) return min;
        return val;
    }

    // square root of an 8.8 fixed-point value, by Newton steps
    public static int sqrtFixed(int value)
    {
        if(value == 0)
            return 0;
        int estimate = value;
        int j = 0;
        do
        {
            // value / estimate is truncated before scaling by 256, so each step keeps only whole units of
            // the quotient.
            int nextEstimate = estimate + (value / estimate) * 256;
            nextEstimate >>= 1;
            int diff = estimate < nextEstimate ? nextEstimate - estimate : estimate - nextEstimate;
            // Stops once two estimates differ by less than 1.0 (256) and returns the earlier one.
            if(diff < 256)
                return estimate;
            estimate = nextEstimate;
        } while(true);
    }

    public static int vectorLength(int x, int y)
    {
        if(x < 0)
            x = -x;
        if(y < 0)
            y = -y;
        // (x >> 8) * x squares an 8.8 value back into 8.8 before taking the root.
        return sqrtFixed((x >> 8) * x + (y >> 8) * y);
    }

    // length of (x0, y0) approximated with shifts instead of a square root
    public static int approxHypot(int x0, int y0)
    {
        if(x0 < 0)
            x0 = -x0;
        if(y0 < 0)
            y0 = -y0;
        int shorter = x0 <= y0 ? x0 : y0;
        // Gives max + 3/8 of min. For example, 3.0 and 4.0 (768, 1024) give 1312, about 5.125.
        return (x0 + y0 - (shorter >> 1) - (shorter >> 2)) + (shorter >> 3);
    }

    public static int octagonalDistance(int x, int y)
    {
        if(x < 0)
            x = -x;
        if(y < 0)
            y = -y;
        int shorter;
        int longer;
        if(x < y)
        {
            shorter = x;
            longer = y;
        } else
        {
            shorter = y;
            longer = x;
        }
        // Equals 246*max + 102*min, so after >> 8 it is about 0.96*max + 0.40*min. For example,
        // (300, 400) gives 503.
        int weighted = (longer << 8) + (longer << 3) - (longer << 4) - (longer << 1) + (shorter << 7) - (shorter << 5) + (shorter << 3) - (shorter << 1);
        return weighted >> 8;
    }

    public static int randomRange(int low, int high)
    {
        if(high == low)
            return low;
        if(high < low)
        {
            int k = low;
            low = high;
            high = k;
        }
        // Both bounds are inclusive.
        return Math.abs(random.nextInt()) % ((high - low) + 1) + low;
    }

    public static int projectedDistance(int dx, int dy)
    {
        int skewX = (dx * 1345) / 1056 + (dy * 817) / 672;
        int skewY = (dx * -449) / 1056 + (dy * 271) / 672;
        // Scales the second component by 1.75 using shifts.
        skewY = skewY + (skewY >> 1) + (skewY >> 2);
        return approxHypot(skewX, skewY);
    }

    public static boolean isOnSameSide(int px, int py, int ax, int ay, int bx, int by)
    {
        int dirX = ax - bx;
        int dirY = ay - by;
        int planeOffset = bx * px - ax * px + by * py - ay * py;
        // (dirX,dirY) runs from (bx,by) to (ax,ay), and planeOffset is minus its dot product with (px,py). The two
        // tests are the signs of that direction dotted with each endpoint minus (px,py). The result
        // is true when the projection of (px,py) falls strictly between the endpoints.
        return (dirX * ax + dirY * ay + planeOffset > 0) ^ (dirX * bx + dirY * by + planeOffset > 0);
    }

    public static boolean isNearSegment(int px, int py, int ax, int ay, int bx, int by, int maxDist)
    {
        if(px == ax && py == ay || px == bx && py == by)
            return true;
        int dirX = ax - bx;
        int dirY = ay - by;
        int planeOffset = bx * px - ax * px + by * py - ay * py;
        int sideA = dirX * ax + dirY * ay + planeOffset;
        int sideB = dirX * bx + dirY * by + planeOffset;
        if((sideA > 0) ^ (sideB > 0))
        {
            // cross is the cross product of the segment direction with (px,py) minus (bx,by), which
            // equals the perpendicular distance times the segment length. The check therefore
            // accepts points within about maxDist of the line, with approxHypot making the bound
            // approximate.
            int cross = -dirY * px + dirX * py + bx * ay - ax * by;
            if(Math.abs(cross) > maxDist * approxHypot(dirX, dirY))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }

    private static void loadRecords()
    {
        try
        {
            DataInputStream datainputstream = new DataInputStream("/f7".getClass().getResourceAsStream("/f7"));
            // The count is a signed byte and each record is 67 bytes. Any failure is swallowed, so
            // records may stay null or only partly filled.
            formationCount = datainputstream.readByte();
            formationData = new byte[formationCount * 67];
            datainputstream.readFully(formationData);
            datainputstream.close();
        }
        catch(Exception exception) { }
    }

    public static void incrementCounter(int side, int stat)
    {
        matchStats[side][stat]++;
    }

    // stores a six-byte entry, indexed by the combined count of both teams
    public static void recordGoal(int side)
    {
        goalCount++;
        Unit unit;
        // When the last toucher has index 0 and the previous toucher is on the given side, the previous
        // toucher gets the credit.
        if(matchPeriod == 99)
            unit = GameState.shootoutTaker;
        else
        if(Unit.scorerOverride != null)
            unit = Unit.scorerOverride;
        else
        if(Unit.lastToucher != null && Unit.lastToucher.number == 0 && Unit.previousToucher != null && Unit.previousToucher.team.side == side)
            unit = Unit.previousToucher;
        else
            unit = Unit.lastToucher;
        int eventIndex;
        // The index is the total goals minus one, so the goal must already be counted. Goals past
        // the 100th are dropped, though goalCount has already gone up.
        if((eventIndex = (GameState.homeTeam.goals + GameState.awayTeam.goals) - 1) >= 100)
            return;
        // Entry layout: 0 the side argument, 1 scorer id, 2 scorer's team side, 3 minute, 4
        // second, 5 assist id or -1.
        goalEvents[eventIndex * 6] = (byte)side;
        goalEvents[eventIndex * 6 + 2] = (byte)unit.team.side;
        if(matchPeriod == 3 || matchPeriod == 4)
        {
            goalEvents[eventIndex * 6 + 3] = (byte)(minutes + 90);
        } else
        if(matchPeriod == 99)
        {
            if(quickMatch)
                goalEvents[eventIndex * 6 + 3] = -2;
            else
                goalEvents[eventIndex * 6 + 3] = -1;
        } else
        {
            goalEvents[eventIndex * 6 + 3] = (byte)minutes;
        }
        goalEvents[eventIndex * 6 + 4] = (byte)seconds;
        int[] periodLengths = {
                45, 90, 15, 30
        };
        // A minute at or past the period end is clamped to the end with second 0. For example,
        // period 2 at minute 93 records 90:00, and period 3 at minute 17 records 105:00.
        if(matchPeriod >= 1 && matchPeriod <= 4 && minutes >= periodLengths[matchPeriod - 1])
        {
            goalEvents[eventIndex * 6 + 3] = (byte)(periodLengths[matchPeriod - 1] + (matchPeriod >= 3 ? 90 : 0));
            goalEvents[eventIndex * 6 + 4] = 0;
        }
        if(unit.team.side == 0)
        {
            goalEvents[eventIndex * 6 + 5] = -1;
            for(int k = 0; k < 21; k++)
            {
                // == compares String references, so a match needs lineupNames to hold the same
                // object as squadNames. The stored id is byte 15 of the player's 20-byte row.
                if(lineupNames[unit.number] == squadNames[0][k])
                    goalEvents[eventIndex * 6 + 1] = playerRows[0 + k * 20 + 15];
                if(Unit.assistant != null && lineupNames[Unit.assistant.number] == squadNames[0][k] && Unit.assistant != unit)
                    goalEvents[eventIndex * 6 + 5] = playerRows[0 + k * 20 + 15];
            }

        } else
        {
            // Away scorers are stored by unit index, and byte 5 is left as it was.
            goalEvents[eventIndex * 6 + 1] = (byte)unit.number;
        }
    }

    private static void loadResources()
    {
        database = new byte[70907];
        readResource("/d", database);
        loadShortNames();
        squadTable = new byte[6049];
        readResource("/cb", squadTable);
    }

    private static void loadShortNames()
    {
        if(teamShortNames == null)
            teamShortNames = new String[199];
        // Only 198 entries are filled. The 3-character short name sits at offset 3 of each 15-byte
        // team record.
        for(int i = 0; i < 198; i++)
            teamShortNames[i] = new String(database, 198 + i * 15 + 3, 3);

    }

    private static void loadNames()
    {
        if(selectedTeamNames == null)
            selectedTeamNames = new String[competitionSize != 56 ? competitionSize : competitionSize + 2];
        for(int i = 0; i < (competitionSize != 56 ? competitionSize : competitionSize + 2); i++)
            if(entryTeams[i] != -1)
            {
                int offset = 198 + entryTeams[i] * 15;
                short nameRef = readShort(database, offset);
                offset += 2;
                byte nameInfo = database[offset];
                selectedTeamNames[i] = readString(nameRef, nameInfo);
            }

    }

    private static void loadTableRows()
    {
        if(database == null)
            loadResources();
        // Loads the database on first use. Each row's first byte is the database byte at the team
        // id.
        for(int i = 0; i < (competitionType != 4 ? competitionSize : competitionSize + 2); i++)
            if(entryTeams[i] == -1)
                tableRows[i][0] = -1;
            else
                tableRows[i][0] = database[entryTeams[i]];

    }

    private static int zoneFor(int x, int y)
    {
        int zone = 0;
        // Row 6: x 0-3 gives 0, 4-6 gives 1, 7-10 gives 2, 11 and up gives 3. Row 7 gives x / 5.
        // Every other row gives 0.
        if(y == 6)
        {
            if(x < 7)
            {
                if(x > 3)
                    zone = 1;
            } else
            {
                if(x > 10)
                    zone = 3;
                else
                    zone = 2;
            }
        } else
        if(y == 7)
            zone = x / 5;
        return zone;
    }

    public static byte rankFor(int ovr)
    {
        // Bands: below 60 gives 0, 60-64 gives 1, 65-68 gives 2, 69-73 gives 3, 74-79 gives 4,
        // 80-83 gives 5, 84-88 gives 6, 89 and up gives 7.
        if(ovr < 60)
            return 0;
        if(ovr >= 60 && ovr < 65)
            return 1;
        if(ovr >= 65 && ovr < 69)
            return 2;
        if(ovr >= 69 && ovr < 74)
            return 3;
        if(ovr >= 74 && ovr < 80)
            return 4;
        if(ovr >= 80 && ovr < 84)
            return 5;
        if(ovr >= 84 && ovr < 89)
            return 6;
        else
            return 7;
    }

    private static byte tierFor(int ovr)
    {
        if(ovr < 74)
            return 0;
        if(ovr >= 74 && ovr < 78)
            return 1;
        if(ovr >= 78 && ovr < 80)
            return 2;
        if(ovr >= 80 && ovr < 82)
            return 3;
        if(ovr >= 82 && ovr < 85)
            return 4;
        if(ovr >= 85 && ovr < 87)
            return 5;
        if(ovr >= 87 && ovr < 90)
            return 6;
        else
            return 7;
    }

    private static int computeChecksum(int team)
    {
        int dataPtr = 198 + team * 15 + 11;
        int sum = 0;
        for(int i = 0; i < 3; i++)
        {
            // Reads the same three bytes as the attribute nibbles in loadDatabaseTeam but maps each
            // nibble to 3n + 50, so the sum lies between 300 and 570.
            sum += (byte)((((database[dataPtr] >> 4) & 0xf) * 3 + 50));
            sum += (byte)(((database[dataPtr++] & 0xf) * 3 + 50));
        }

        return sum;
    }

    private static void buildSide(int side, int kitIndex)
    {
        sideNames[side] = readHeaderString();
        // Bytes 24..27 each pack two nibbles. The high nibbles form the first kit and the low
        // nibbles the second, chosen by kitIndex.
        int shirtByte = customTeamRecord[24] & 0xff;
        int firstShirt = shirtByte >> 4;
        int secondShirt = shirtByte & 0xf;
        int shortsByte = customTeamRecord[25] & 0xff;
        int firstShorts = shortsByte >> 4;
        int secondShorts = shortsByte & 0xf;
        int socksByte = customTeamRecord[26] & 0xff;
        int firstSocks = socksByte >> 4;
        int secondSocks = socksByte & 0xf;
        int trimByte = customTeamRecord[27] & 0xff;
        int firstTrim = trimByte >> 4;
        int secondTrim = trimByte & 0xf;
        if(side == 0)
        {
            xOffset = customTeamRecord[30];
            GameState.homeTeam.setTactics(xOffset);
        } else
        {
            awayTactics = customTeamRecord[30];
            GameState.awayTeam.setTactics(awayTactics);
        }
        if(kitIndex == 0)
        {
            kitColors[side] = (byte)firstShirt;
            SpriteSet.buildKit(side, 19, firstShirt, firstShorts, firstSocks, 19, 19, false, lightMode == 1, firstTrim, 0);
        } else
        {
            kitColors[side] = (byte)secondShirt;
            SpriteSet.buildKit(side, 19, secondShirt, secondShorts, secondSocks, 19, 19, false, lightMode == 1, secondTrim, 0);
        }
        if(side == 1)
        {
            awayKitColors[0] = (byte)firstShirt;
            awayKitColors[1] = (byte)secondShirt;
        }
        fillRowCells(side);
        teamAttributes[side][0] = (byte)(customAttribute(3) & 0xff);
        teamAttributes[side][1] = (byte)(customAttribute(4) & 0xff);
        teamAttributes[side][2] = (byte)(customAttribute(8) & 0xff);
        teamAttributes[side][3] = (byte)(customAttribute(5) & 0xff);
        teamAttributes[side][4] = (byte)(customAttribute(6) & 0xff);
        teamAttributes[side][5] = (byte)(customAttribute(7) & 0xff);
        // Byte 28 feeds both attribute 6 and attribute 7.
        teamAttributes[side][6] = customTeamRecord[28];
        teamAttributes[side][7] = customTeamRecord[28];
        int kitCount = 0;
        byte kitSlots[][] = new byte[22][4];
        for(int player = 0; player < 21; player++)
        {
            int base = side * 420 + player * 20;
            // Byte 18 is overwritten with a kit id further down, so these pattern bits are lost;
            // running this loop twice on the same squad would decode kit ids as pattern bits.
            byte pattern = (byte)((playerRows[base + 18] & 0xff) >> 2 & 3);
            byte upperPart = (byte)(((playerRows[base + 18] & 0xff) >> 6 & 3) + 12);
            byte lowerPart = (byte)(((playerRows[base + 18] & 0xff) >> 4 & 3) + 15);
            if(pattern == 2)
                lowerPart = upperPart;
            int bootVariant = 0;
            // Flag priority: 0x20 gives 5, 0x10 gives 4, 0x02 gives 3, 0x04 gives 2, otherwise a
            // zero byte 7 gives 1.
            if((playerRows[base + 17] & 0x20) != 0)
                bootVariant = 5;
            else
            if((playerRows[base + 17] & 0x10) != 0)
                bootVariant = 4;
            else
            if((playerRows[base + 17] & 2) != 0)
                bootVariant = 3;
            else
            if((playerRows[base + 17] & 4) != 0)
                bootVariant = 2;
            else
            if(playerRows[base + 7] == 0)
                bootVariant = 1;
            // The first player's parts also build kit 2 + side with the fixed colour 6.
            if(player == 0)
                SpriteSet.buildKit(2 + side, 6, 6, 6, 6, upperPart, lowerPart, pattern == 1, lightMode == 1, firstTrim, bootVariant);
            boolean found = false;
            // The search starts at slot 1, so slot 0 belongs to the first player alone and is
            // never shared. Later players with equal parts, pattern and flag value share one kit
            // id. A side uses ids from 6 + 22*side, so side 0 gets 6..27 and side 1 gets 28..49.
            for(int slot = 1; slot < kitCount; slot++)
            {
                if(kitSlots[slot][0] != lowerPart || kitSlots[slot][1] != upperPart || kitSlots[slot][2] != bootVariant || kitSlots[slot][3] != pattern)
                    continue;
                found = true;
                playerRows[base + 18] = (byte)(6 + 22 * side + slot);
                break;
            }

            if(!found)
            {
                kitSlots[kitCount][0] = lowerPart;
                kitSlots[kitCount][1] = upperPart;
                kitSlots[kitCount][2] = (byte)bootVariant;
                kitSlots[kitCount][3] = pattern;
                if(kitIndex == 0)
                    SpriteSet.buildKit(6 + 22 * side + kitCount, 19, firstShirt, firstShorts, firstSocks, upperPart, lowerPart, pattern == 1, lightMode == 1, firstTrim, bootVariant);
                else
                    SpriteSet.buildKit(6 + 22 * side + kitCount, 19, secondShirt, secondShorts, secondSocks, upperPart, lowerPart, pattern == 1, lightMode == 1, secondTrim, bootVariant);
                playerRows[base + 18] = (byte)(6 + 22 * side + kitCount);
                kitCount++;
            }
        }

    }

    private static void loadDatabaseTeam(int side, int teamId, int kitIndex)
    {
        // Id 198, one past the last database team, takes the team from customTeamRecord instead.
        if(teamId == 198)
        {
            buildSide(side, kitIndex);
            return;
        }
        // team records are 15 bytes each, starting at offset 198
        int offset = 198 + teamId * 15;
        short nameRef = readShort(database, offset);
        offset += 2;
        byte nameInfo = database[offset++];
        sideNames[side] = readString(nameRef, nameInfo);
        // Skips the three short-name bytes that loadShortNames reads.
        offset += 3;
        int shirtByte = database[offset++] & 0xff;
        int firstShirt = shirtByte >> 4;
        int secondShirt = shirtByte & 0xf;
        int shortsByte = database[offset++] & 0xff;
        int firstShorts = shortsByte >> 4;
        int secondShorts = shortsByte & 0xf;
        int socksByte = database[offset++] & 0xff;
        int firstSocks = socksByte >> 4;
        int secondSocks = socksByte & 0xf;
        int trimByte = database[offset++] & 0xff;
        int firstTrim = trimByte >> 4;
        int secondTrim = trimByte & 0xf;
        int attrByte;
        if(side == 0)
        {
            xOffset = database[offset++];
            GameState.homeTeam.setTactics(xOffset);
        } else
        {
            awayTactics = database[offset++];
            GameState.awayTeam.setTactics(awayTactics);
        }
        int kitVariant = 19;
        if(blockColumn >> 3 == 1)
            kitVariant = teamId != 43 && teamId != 45 ? 13 : 19;
        else
        if(blockColumn >> 3 == 2)
            kitVariant = teamId != 33 ? 13 : 19;
        else
        if(blockColumn >> 3 == 3)
            kitVariant = teamId != 54 && teamId != 58 ? 14 : 13;
        if(kitIndex == 0)
        {
            kitColors[side] = (byte)firstShirt;
            SpriteSet.buildKit(side, 19, firstShirt, firstShorts, firstSocks, kitVariant, 19, false, lightMode == 1, firstTrim, 0);
        } else
        {
            kitColors[side] = (byte)secondShirt;
            SpriteSet.buildKit(side, 19, secondShirt, secondShorts, secondSocks, kitVariant, 19, false, lightMode == 1, secondTrim, 0);
        }
        if(side == 1)
        {
            awayKitColors[0] = (byte)firstShirt;
            awayKitColors[1] = (byte)secondShirt;
        }
        // The kit loop below reads this side's playerRows rows, so the squad is loaded before it.
        loadRowCompressed(side, teamId);
        attrByte = database[offset++];
        // Nibble n maps to 3n + 53, so 0..15 gives 53..98.
        teamAttributes[side][0] = (byte)(((attrByte & 0xf0) >> 4) * 3 + 53);
        teamAttributes[side][1] = (byte)((attrByte & 0xf) * 3 + 53);
        attrByte = database[offset++];
        teamAttributes[side][2] = (byte)(((attrByte & 0xf0) >> 4) * 3 + 53);
        teamAttributes[side][3] = (byte)((attrByte & 0xf) * 3 + 53);
        attrByte = database[offset++];
        teamAttributes[side][4] = (byte)(((attrByte & 0xf0) >> 4) * 3 + 53);
        teamAttributes[side][5] = (byte)((attrByte & 0xf) * 3 + 53);
        attrByte = database[offset];
        teamAttributes[side][6] = (byte)((attrByte >> 4) & 0xf);
        teamAttributes[side][7] = (byte)(attrByte & 0xf);
        int kitCount = 0;
        byte kitSlots[][] = new byte[22][4];
        for(int player = 0; player < 21; player++)
        {
            int base = side * 420 + player * 20;
            // Byte 18 is overwritten with a kit id further down, so these pattern bits are lost;
            // running this loop twice on the same squad would decode kit ids as pattern bits.
            byte pattern = (byte)((playerRows[base + 18] & 0xff) >> 2 & 3);
            byte upperPart = (byte)(((playerRows[base + 18] & 0xff) >> 6 & 3) + 12);
            byte lowerPart = (byte)(((playerRows[base + 18] & 0xff) >> 4 & 3) + 15);
            if(pattern == 2)
                lowerPart = upperPart;
            int bootVariant = 0;
            if((playerRows[base + 17] & 0x20) != 0)
                bootVariant = 5;
            else
            if((playerRows[base + 17] & 0x10) != 0)
                bootVariant = 4;
            else
            if((playerRows[base + 17] & 2) != 0)
                bootVariant = 3;
            else
            if((playerRows[base + 17] & 4) != 0)
                bootVariant = 2;
            else
            if(playerRows[base + 7] == 0)
                bootVariant = 1;
            if(player == 0)
                SpriteSet.buildKit(2 + side, 6, 6, 6, 6, upperPart, lowerPart, pattern == 1, lightMode == 1, firstTrim, bootVariant);
            boolean found = false;
            // The search starts at slot 1, so slot 0 belongs to the first player alone and is
            // never shared. A side uses kit ids 6 + 22*side upward.
            for(int slot = 1; slot < kitCount; slot++)
            {
                if(kitSlots[slot][0] != lowerPart || kitSlots[slot][1] != upperPart || kitSlots[slot][2] != bootVariant || kitSlots[slot][3] != pattern)
                    continue;
                found = true;
                playerRows[base + 18] = (byte)(6 + 22 * side + slot);
                break;
            }

            if(!found)
            {
                kitSlots[kitCount][0] = lowerPart;
                kitSlots[kitCount][1] = upperPart;
                kitSlots[kitCount][2] = (byte)bootVariant;
                kitSlots[kitCount][3] = pattern;
                if(kitIndex == 0)
                    SpriteSet.buildKit(6 + 22 * side + kitCount, 19, firstShirt, firstShorts, firstSocks, upperPart, lowerPart, pattern == 1, lightMode == 1, firstTrim, bootVariant);
                else
                    SpriteSet.buildKit(6 + 22 * side + kitCount, 19, secondShirt, secondShorts, secondSocks, upperPart, lowerPart, pattern == 1, lightMode == 1, secondTrim, bootVariant);
                playerRows[base + 18] = (byte)(6 + 22 * side + kitCount);
                kitCount++;
            }
        }

    }

    private static String readName(int team, int player)
    {
        // Player records are 9 bytes, 21 per team, starting at 3168 = 198 + 198*15, just after the
        // team table. Team 2, player 5 sits at 3591.
        int offset = 3168 + (team * 21 + player) * 9;
        short nameRef = readShort(database, offset);
        offset += 2;
        int nameInfo = database[offset] & 0xff;
        return readString(nameRef, nameInfo >> 4);
    }

    private static int findFreeSlot(int team)
    {
        // For example, team = 15 becomes 16 and team = 1 becomes 0.
        if(currentRound < 15 && gameType > 5)
            team = team + (team + 1) / 8 - 1;
        // Returns the highest index 0..10 whose low nibble at record offset 4 equals 4, or 8 if
        // there is none.
        for(int j = 10; j >= 0; j--)
        {
            int offset = 3168 + (team * 21 + j) * 9;
            offset += 2;
            if((byte)(database[offset + 2] & 0xf) == 4)
                return j;
        }

        return 8;
    }

  // Each row keeps 21 slots of 20 bytes in playerRows; the derived values are computed from the base ones.
  private static void fillRowCells(int row)
  {
    for (int i = 0; i < 21; i++)
    {
      // A row spans 420 bytes because it holds 21 slots of 20 bytes. The same base is recomputed
      // inline in the derived-value lines below.
      int base = row * 420 + i * 20;
      int source;
      if (i >= countValidSlots())
      {
        // Slots past the valid count only get an empty caption and byte 19 = 0, which gives tier
        // 0. Their other bytes keep whatever they held before.
        squadNames[row][i] = "";
        playerRows[(base + 19)] = 0;
      }
      else
      {
        // Source records in customTeamRecord are 39 bytes apart, starting at byte 140.
        source = 140 + i * 39;
        squadNames[row][i] = readEntryName(i);
        playerRows[(base + 19)] = (byte)(customTeamRecord[(source + 14)] & 0xFF);
        playerRows[(base + 0)] = (byte)(customTeamRecord[(source + 3)] & 0xFF);
        playerRows[(base + 1)] = (byte)(customTeamRecord[(source + 4)] & 0xFF);
        playerRows[(base + 2)] = (byte)(customTeamRecord[(source + 8)] & 0xFF);
        playerRows[(base + 7)] = (byte)(customTeamRecord[(source + 5)] & 0xFF);
        playerRows[(base + 12)] = (byte)(customTeamRecord[(source + 6)] & 0xFF);
        playerRows[(base + 10)] = (byte)(customTeamRecord[(source + 7)] & 0xFF);
        playerRows[(base + 9)] = (byte)(customTeamRecord[(source + 9)] & 0xFF);
        playerRows[(base + 13)] = (byte)(customTeamRecord[(source + 10)] & 0xFF);
        // Only the low 4 bits of byte 14 are kept.
        playerRows[(base + 14)] = (byte)(customTeamRecord[(source + 15)] & 15);
        playerRows[(base + 18)] = (byte)(customTeamRecord[(source + 16)] & 0xFF);
        // On these four screens byte 16 gets a random value.
        if ((screenId == 103) || (screenId == 110) || (screenId == 104) || (screenId == 135))
          assignRandomFlag(row, i);
        playerRows[(base + 17)] = customTeamRecord[(source + 11)];
        playerRows[(base + 15)] = (byte)i;
        // This overwrites the raw bytes 9 and 13 copied above, so those copies never survive. Byte
        // 19 must already be set, because getCellTier reads it.
        playerRows[(base + 9)] = (byte)calcShooting(playerRows[((row * 420 + i * 20) + 7)], playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 1)], getCellTier(row, i));
        playerRows[(base + 13)] = (byte)calcMarking(playerRows[((row * 420 + i * 20) + 12)], playerRows[((row * 420 + i * 20) + 10)], playerRows[((row * 420 + i * 20) + 7)], getCellTier(row, i));
        playerRows[(base + 4)] = (byte)calcPassing(playerRows[((row * 420 + i * 20) + 2)], playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 1)]);
        playerRows[(base + 6)] = (byte)calcTackling(playerRows[((row * 420 + i * 20) + 10)], playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 1)], getCellTier(row, i));
        // Byte 3 must come after the byte 9 write, because it uses the blended value. Byte 8 below
        // depends on it in the same way.
        playerRows[(base + 3)] = (byte)calcControl(playerRows[((row * 420 + i * 20) + 2)], playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 9)]);
        playerRows[(base + 8)] = (byte)calcHeading(playerRows[((row * 420 + i * 20) + 7)], playerRows[((row * 420 + i * 20) + 9)], getCellTier(row, i));
        playerRows[(base + 11)] = (byte)calcKeeping(playerRows[((row * 420 + i * 20) + 10)], playerRows[((row * 420 + i * 20) + 12)], getCellTier(row, i));
        playerRows[(base + 5)] = (byte)calcOverall(playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 2)], playerRows[((row * 420 + i * 20) + 10)], getCellTier(row, i));
      }
    }
  }

  // Each packed record is 9 bytes: name offset, name length and flags, three bytes of two
  // 4-bit ratings (stored as value * 3 + 50), one masked byte and two raw bytes.
  private static void loadRowCompressed(int row, int group)
  {
    for (int i = 0; i < (competitionType == 4 && currentRound < 15 ? 21 : 21); i++)
    {
      int base;
      int offset;
      if (i >= 21)
      {
        squadNames[row][i] = squadNames[row][(i - 4)];
      }
      else
      {
        base = row * 420 + i * 20;
        // Records are 9 bytes each and a group holds 21 of them, all starting at byte 3168 of
        // database.
        offset = 3168 + 9 * (group * 21 + i);
        // The name offset is masked to an unsigned 16-bit value.
        int nameRef = readShort(database, offset) & 0xFFFF;
        offset += 2;
        int nameInfo = database[offset] & 0xFF;
        // The high nibble is the name length (at most 15 chars). The low nibble becomes the flags
        // in byte 19.
        int nameLength = nameInfo >> 4;
        offset++;
        squadNames[row][i] = readString(nameRef, nameLength);
        playerRows[(base + 19)] = (byte)(nameInfo & 0xF);
        byte packed = database[(offset++)];
        // A 4-bit rating n becomes 50 + 3n, in the range 50..95. For example, packed 0xA3 gives
        // byte 0 = 80 and byte 1 = 59.
        playerRows[(base + 0)] = (byte)(50 + 3 * ((packed & 0xF0) >> 4));
        playerRows[(base + 1)] = (byte)(50 + 3 * (packed & 0xF));
        packed = database[(offset++)];
        playerRows[(base + 2)] = (byte)(50 + 3 * ((packed & 0xF0) >> 4));
        playerRows[(base + 7)] = (byte)(50 + 3 * (packed & 0xF));
        packed = database[(offset++)];
        playerRows[(base + 12)] = (byte)(50 + 3 * ((packed & 0xF0) >> 4));
        playerRows[(base + 10)] = (byte)(50 + 3 * (packed & 0xF));
        packed = database[(offset++)];
        // Only 3 bits of byte 14 are kept here, against 4 in fillRowCells.
        playerRows[(base + 14)] = (byte)(packed & 0x7);
        playerRows[(base + 18)] = database[(offset++)];
        if ((screenId == 103) || (screenId == 110) || (screenId == 104) || (screenId == 135))
          assignRandomFlag(row, i);
        // This is the ninth byte of the record, so offset is not advanced.
        playerRows[(base + 17)] = database[offset];
        playerRows[(base + 15)] = (byte)i;
        // Same derivation order and dependencies as in fillRowCells.
        playerRows[(base + 9)] = (byte)calcShooting(playerRows[((row * 420 + i * 20) + 7)], playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 1)], getCellTier(row, i));
        playerRows[(base + 13)] = (byte)calcMarking(playerRows[((row * 420 + i * 20) + 12)], playerRows[((row * 420 + i * 20) + 10)], playerRows[((row * 420 + i * 20) + 7)], getCellTier(row, i));
        playerRows[(base + 4)] = (byte)calcPassing(playerRows[((row * 420 + i * 20) + 2)], playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 1)]);
        playerRows[(base + 6)] = (byte)calcTackling(playerRows[((row * 420 + i * 20) + 10)], playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 1)], getCellTier(row, i));
        playerRows[(base + 3)] = (byte)calcControl(playerRows[((row * 420 + i * 20) + 2)], playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 9)]);
        playerRows[(base + 8)] = (byte)calcHeading(playerRows[((row * 420 + i * 20) + 7)], playerRows[((row * 420 + i * 20) + 9)], getCellTier(row, i));
        playerRows[(base + 11)] = (byte)calcKeeping(playerRows[((row * 420 + i * 20) + 10)], playerRows[((row * 420 + i * 20) + 12)], getCellTier(row, i));
        playerRows[(base + 5)] = (byte)calcOverall(playerRows[((row * 420 + i * 20) + 0)], playerRows[((row * 420 + i * 20) + 2)], playerRows[((row * 420 + i * 20) + 10)], getCellTier(row, i));
      }
    }
  }

  // Tier from the low flag bits of byte 19 of the slot
  private static int getCellTier(int row, int slot)
  {
    for (int i = 0; i < 4; i++)
    {
      // The tier is the position of the lowest set bit among bits 0..2, plus one, and 0 when none
      // are set. For example, flags 0b110 give tier 2. Java masks a shift of -1 to 31, so at i ==
      // 0 a negative byte also returns 0.
      if (((playerRows[(row * 420 + slot * 20 + 19)] & 0x7) == 0) && (i == 0))
        return 0;
      if ((playerRows[(row * 420 + slot * 20 + 19)] & 1 << i - 1) != 0)
        return i;
    }
    return 0;
  }

  /**
   * Each term is truncated on its own, so results can be one below the exact weighted sum. The
   * weights add up to 1, so inputs of 50..95 stay in byte range. Example, tier 0 with z = 59 and x
   * = 80: 53 + 8 = 61.
   */
  private static int calcShooting(int x, int y, int z, int tier)
  {
    if (tier == 0)
      return z * 9 / 10 + x * 1 / 10;
    if (tier == 1)
      return z * 8 / 10 + x * 2 / 10;
    if (tier == 2)
      return (z >= y ? z : y) * 5 / 10 + x * 5 / 10;
    return y * 8 / 10 + x * 2 / 10;
  }

  private static int calcMarking(int x, int y, int z, int tier)
  {
    if (tier == 0)
      return x * 2 / 10 + y * 6 / 10 + z * 2 / 10;
    if (tier == 1)
      return x * 3 / 10 + y * 4 / 10 + z * 3 / 10;
    if (tier == 2)
      return x * 5 / 10 + y * 25 / 100 + z * 25 / 100;
    return x * 4 / 10 + y * 4 / 10 + z * 2 / 10;
  }

  private static int calcPassing(int x, int y, int z)
  {
    int scaledX = x << 2;
    int scaledY = y << 2;
    int scaledZ = z << 2;
    // This works out to (3x + max(y, z)) / 4. For x = 80, y = 80 and z = 59: (240 + 80) / 4 = 80.
    return (scaledX * 3 >> 2) + ((scaledZ >= scaledY ? scaledZ : scaledY) >> 2) >> 2;
  }

  private static int calcTackling(int x, int y, int z, int tier)
  {
    if (tier == 0)
      return z * 7 / 10 + x * 3 / 10;
    if (tier == 1)
      return (z >= y ? z : y) * 7 / 10 + x * 3 / 10;
    if (tier == 2)
      return (z >= y ? z : y) * 5 / 10 + x * 5 / 10;
    return y * 3 / 10 + x * 7 / 10;
  }

  private static int calcControl(int x, int y, int z)
  {
    // This works out to (6x + y + z) / 8. For 80, 80 and 61: 621 >> 3 = 77.
    return ((x << 3) * 3 >> 2) + (y << 3 >> 3) + (z << 3 >> 3) >> 3;
  }

  private static int calcHeading(int x, int y, int tier)
  {
    if (tier == 0)
      return x * 5 / 10 + y * 5 / 10;
    if (tier == 1)
      return x * 6 / 10 + y * 4 / 10;
    if (tier == 2)
      return x * 8 / 10 + y * 2 / 10;
    return x * 8 / 10 + y * 2 / 10;
  }

  private static int calcKeeping(int x, int y, int tier)
  {
    if (tier == 0)
      return x * 9 / 10 + y * 1 / 10;
    if (tier == 1)
      return x * 7 / 10 + y * 3 / 10;
    if (tier == 2)
      return x * 5 / 10 + y * 5 / 10;
    return x * 6 / 10 + y * 4 / 10;
  }

  private static int calcOverall(int x, int y, int z, int tier)
  {
    // Tier 0 uses the constant 150 in place of 3x.
    if (tier == 0)
      return (150 + (y << 1) + z) / 6;
    return (x * 3 + (y << 1) + z) / 6;
  }

  private static void assignRandomFlag(int row, int slot)
  {
    int base = row * 420 + slot * 20;
    int roll;
    // Values up to 50 give 1, 51..70 give 0, and higher values give 2.
    if ((roll = randomRange(1, 100)) <= 50)
      playerRows[(base + 16)] = 1;
    else if (roll <= 70)
      playerRows[(base + 16)] = 0;
    else
      playerRows[(base + 16)] = 2;
  }

  private static int readResource(String name, byte[] buffer)
  {
    Object placeholder = null;
    try
    {
      InputStream input;
      // String.class resolves the path, so names must be absolute. A missing resource raises an
      // exception inside the try and comes back as -1. A read may return fewer bytes than the
      // resource holds, so it is repeated until the buffer is full or the resource ends.
      int total = (input = name.getClass().getResourceAsStream(name)).read(buffer);
      for (int count; total > 0 && total < buffer.length && (count = input.read(buffer, total, buffer.length - total)) > 0; total += count)
      {
      }
      input.close();
      return total;
    }
    catch (Exception e)
    {
    }
    return -1;
  }

  private static String readString(int offset, int length)
  {
    char[] chars = new char[length];
    int i;
    for (i = 0; i < length; i++)
      chars[i] = (char)(database[(offset + 40590 + i)] & 0xFF);
    String text;
    return text = new String(chars, 0, i);
  }

  private static void loadSounds()
  {
    // Sounds load only once. players stays set until the class is unloaded.
    if (soundPlayers != null)
      return;
    try
    {
      DataInputStream input = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
      byte[] header = new byte[4];
      input.readFully(header);
      int count;
      // The header holds an entry count, followed by that many 4-byte offsets. Each clip's size is
      // the difference of consecutive offsets, so the table needs at least 11 entries for the 10
      // clips.
      byte[] offsets = new byte[(count = readInt(header, 0)) * 4];
      input.readFully(offsets, 0, count * 4);
      // Slot 10 is left for the track built by loadMidiTrack.
      soundPlayers = new Player[11];
      InputStream stream = null;
      for (int k = 0; k < 10; k++)
      {
        int size;
        byte[] data = new byte[size = readInt(offsets, (k + 1) * 4) - readInt(offsets, k * 4)];
        input.readFully(data, 0, size);
        if (k < -1)
        {
          try
          {
            stream = new ByteArrayInputStream(data);
            soundPlayers[k] = Manager.createPlayer(stream, "audio/amr");
            soundPlayers[k].realize();
          }
          catch (Exception e)
          {
            Exception copy = e;
            e.printStackTrace();
          }
        }
        else if (k < 0)
        {
          try
          {
            stream = new ByteArrayInputStream(data);
            if (k == -1)
            {
              byte[] bytes = new byte[stream.available()];
              stream.read(bytes);
              effectSystem = new EffectSystem(bytes);
            }
            else
            {
              soundPlayers[k] = Manager.createPlayer(stream, "audio/x-wav");
              soundPlayers[k].realize();
              soundPlayers[k].prefetch();
            }
          }
          catch (IOException e)
          {
          }
          catch (MediaException e)
          {
            MediaException copy = e;
            e.printStackTrace();
          }
        }
        else if (k >= -1)
        {
          try
          {
            stream = new ByteArrayInputStream(data);
            soundPlayers[k] = Manager.createPlayer(stream, "audio/midi");
            soundPlayers[k].realize();
          }
          catch (Exception e)
          {
            Exception copy = e;
            e.printStackTrace();
          }
        }
        if (stream != null)
        {
          stream.close();
          stream = null;
        }
      }
      input.close();
    }
    catch (Exception e)
    {
    }
    loadMidiTrack();
  }

  private static void loadMidiTrack()
  {
    if (soundPlayers[10] != null)
      return;
    try
    {
      // Only the first 13000 bytes of /m5 are read. The player is given the whole buffer,
      // including any unused zero bytes.
      byte[] buffer = new byte[13000];
      readResource("/m5", buffer);
      ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
      soundPlayers[10] = Manager.createPlayer(stream, "audio/midi");
      soundPlayers[10].realize();
      stream.close();
      return;
    }
    catch (Exception e)
    {
      Exception copy = e;
      e.printStackTrace();
    }
  }

  private static void releaseMidi()
  {
    if (soundPlayers[10] == null)
      return;
    try
    {
      soundPlayers[10].stop();
      soundPlayers[10].deallocate();
      soundPlayers[10].close();
    }
    catch (Exception e)
    {
      Exception copy = e;
      e.printStackTrace();
    }
    // Clearing the slot lets loadMidiTrack build the track again.
    soundPlayers[10] = null;
    System.gc();
  }

  public static void playSound(int sound)
  {
    // While this flag is false, all sounds are muted.
    if (!soundOn)
      return;
    if ((sound < 0) || (sound >= soundPlayers.length))
      return;
    if ((sound == -1) && (effectSystem != null) && (!effectSystem.isPlaying))
    {
      effectSystem.setVolume(85);
      effectSystem.play();
      return;
    }
    if (soundPlayers[sound] == null)
    {
      return;
    }
    // The running sound is only interrupted when the priority table allows it
    if (!(((currentSound != sound) && (((sound != 7) && (sound != 7)) || (currentSound != 10)) && ((currentSound == -1) || (soundPriority[sound] == -1) || (soundPriority[currentSound] == -1) || (soundPriority[sound] <= soundPriority[currentSound]))) || (currentSound == -1) || (soundPlayers[currentSound] == null)))
    {
      // Reached when the same sound is already active, when sound 7 would cut into the track in
      // slot 10, or when the new sound's table entry is higher than the running one's and neither
      // entry is -1.
      return;
    }
    try
    {
      stopSound();
      currentSound = sound;
      int i = 0;
      // The sound plays once, without looping.
      soundPlayers[sound].setLoopCount(1);
      soundPlayers[sound].start();
      Thread.sleep(10L);
    }
    catch (Exception e)
    {
      new StringBuffer().append("playSound:").append(e.toString()).toString();
      e.printStackTrace();
    }
  }

  private static void stopSound()
    throws Exception
  {
    try
    {
      if ((currentSound == -1) || (soundPlayers == null) || (soundPlayers[currentSound] == null))
        return;
      soundPlayers[currentSound].stop();
      // If stop() throws, currentSound keeps its old value.
      currentSound = -1;
    }
    catch (Exception e)
    {
      new StringBuffer().append("stopSound:").append(e.toString()).toString();
      e.printStackTrace();
    }
  }

  public static int selectByVariant(int first, int second, int third)
  {
    // Any index other than 0 or 1 selects third.
    if (skillLevel == 0)
      return first;
    if (skillLevel == 1)
      return second;
    return third;
  }

  private static byte playFixture(int first, int second)
  {
    // In mode 4 past level 18, the incoming ids are turned into indexes into qualifierSlots, using the
    // first match among 16 entries. An id with no match is used unchanged. Later checks map
    // indexes back to ids with qualifierSlots.
    if (currentRound > 18 && competitionType == 4)
    {
      int findFirst = 1;
      int findSecond = 1;
      for (int j = 0; j < 16; j++)
      {
        if ((findFirst != 0) && (qualifierSlots[j] == first))
        {
          first = j;
          findFirst = 0;
        }
        if ((findSecond != 0) && (qualifierSlots[j] == second))
        {
          second = j;
          findSecond = 0;
        }
      }
    }
    if (((currentRound <= 14 || (competitionType != 4) ? first : qualifierSlots[first]) != userEntry) && ((currentRound <= 14 || (competitionType != 4) ? second : qualifierSlots[second]) != userEntry))
    {
      // Neither side is the player's: the result is simulated from the strength values
      int[] strengths;
      (strengths = new int[2])[0] = tableRows[first][0];
      strengths[1] = tableRows[second][0];
      int average = (strengths[0] + strengths[1]) / 2;
      int stronger = strengths[0] >= strengths[1] ? 0 : 1;
      int strongGoals;
      // The stronger side scores a third of its lead over the average, at least 1, then plus
      // -2..2, floored at 0. For strengths 80 and 60: (80 - 70) / 3 = 3, giving 1..5.
      if ((strongGoals = (strengths[stronger] - average) / 3) == 0)
        strongGoals = 1;
      if ((strongGoals = strongGoals + randomRange(-2, 2)) < 0)
        strongGoals = 0;
      int weakGoals = randomRange(0, 2);
      // From level 3 on, a tie is broken in the stronger side's favour.
      if ((currentRound > 2) && (weakGoals == strongGoals))
        strongGoals++;
      // Bytes 5 and 6 hold a 16-bit goal difference, high byte first. Byte 7 adds up the goals
      // scored.
      int total = readShort(tableRows[first], 5);
      if (stronger == 0)
        total += (strongGoals - weakGoals);
      else
        total += (weakGoals - strongGoals);
      tableRows[first][5] = (byte)((total & 0xFF00) >> 8);
      tableRows[first][6] = (byte)(total & 0xFF);
      tableRows[first][7] += (stronger == 0 ? strongGoals : weakGoals);
      total = readShort(tableRows[second], 5);
      if (stronger == 0)
        total += (weakGoals - strongGoals);
      else
        total += (strongGoals - weakGoals);
      tableRows[second][5] = (byte)((total & 0xFF00) >> 8);
      tableRows[second][6] = (byte)(total & 0xFF);
      tableRows[second][7] += (stronger == 0 ? weakGoals : strongGoals);
      // This reads the previous goals of this history entry before they are overwritten. The
      // comparison result is then XORed with flipSides.
      boolean wasHigher = fixtureList[(fixtureIndex * 4 + 2)] + fixtureList[(fixtureIndex * 4 + 3)] > (byte)strongGoals + (byte)weakGoals ^ flipSides;
      fixtureList[(fixtureIndex * 4 + 0)] = (short)(currentRound <= 14 || (competitionType != 4) ? first : qualifierSlots[first]);
      fixtureList[(fixtureIndex * 4 + 1)] = (short)(currentRound <= 14 || (competitionType != 4) ? second : qualifierSlots[second]);
      fixtureList[(fixtureIndex * 4 + 2)] = (short)(stronger == 0 ? strongGoals : weakGoals);
      fixtureList[(fixtureIndex * 4 + 3)] = (short)(stronger == 0 ? weakGoals : strongGoals);
      // Each history entry is 4 shorts: two ids and their goals. In mode 4 up to level 14, the
      // same entry is reused.
      if ((competitionType != 4) || (currentRound > 14))
        fixtureIndex += 1;
      if ((gameType == 3) && (currentRound >= 3) && (secondLeg))
      {
        if ((readShort(tableRows[first], 5) <= 0) && ((readShort(tableRows[first], 5) != 0) || (!wasHigher)))
          return 1;
        return 3;
      }
      // The result is from first's view: 3 means first is ahead, 2 a draw, 1 behind.
      if (strongGoals > weakGoals)
        return (byte)(stronger == 0 ? 3 : 1);
      if (strongGoals == weakGoals)
        return 2;
      return (byte)(stronger == 0 ? 1 : 3);
    }
    fixtureList[(fixtureIndex * 4 + 0)] = (short)(currentRound <= 14 || (competitionType != 4) ? first : qualifierSlots[first]);
    fixtureList[(fixtureIndex * 4 + 1)] = (short)(currentRound <= 14 || (competitionType != 4) ? second : qualifierSlots[second]);
    int total = readShort(tableRows[first], 5);
    if ((currentRound <= 14 || (competitionType != 4) ? first : qualifierSlots[first]) == userEntry)
    {
      fixtureList[(fixtureIndex * 4 + 2)] = (short)GameState.homeTeam.goals;
      fixtureList[(fixtureIndex * 4 + 3)] = (short)GameState.awayTeam.goals;
      total += GameState.homeTeam.goals - GameState.awayTeam.goals;
    }
    else
    {
      fixtureList[(fixtureIndex * 4 + 3)] = (short)GameState.homeTeam.goals;
      fixtureList[(fixtureIndex * 4 + 2)] = (short)GameState.awayTeam.goals;
      total += GameState.awayTeam.goals - GameState.homeTeam.goals;
    }
    tableRows[first][5] = (byte)((total & 0xFF00) >> 8);
    tableRows[first][6] = (byte)(total & 0xFF);
    tableRows[first][7] += (currentRound <= 14 || (competitionType != 4) ? first : qualifierSlots[first]) == userEntry ? goalsFor : goalsAgainst;
    total = readShort(tableRows[second], 5);
    if ((currentRound <= 14 || (competitionType != 4) ? first : qualifierSlots[first]) == userEntry)
      total += GameState.awayTeam.goals - GameState.homeTeam.goals;
    else
      total += GameState.homeTeam.goals - GameState.awayTeam.goals;
    tableRows[second][5] = (byte)((total & 0xFF00) >> 8);
    tableRows[second][6] = (byte)(total & 0xFF);
    tableRows[second][7] += (currentRound <= 14 || (competitionType != 4) ? first : qualifierSlots[first]) == userEntry ? goalsAgainst : goalsFor;
    if ((competitionType != 4) || (currentRound > 14))
      fixtureIndex += 1;
    if ((gameType == 3) && (currentRound >= 3) && (secondLeg))
    {
      if (readShort(tableRows[first], 5) >= 0)
        return 3;
      return 1;
    }
    // 4 - flags mirrors the outcome when the player's side is second: 3 and 1 swap, and 2 stays.
    return (byte)((currentRound <= 14 || (competitionType != 4) ? first : qualifierSlots[first]) == userEntry ? matchResult : 4 - matchResult);
  }

    /**
     * Scores the current round when entries sit in groups of four: rounds 0..2 are group rounds,
     * 3..6 are knockout. Results go to tableRows and bracketSlots; fixtureList is only cleared.
     */
    private static void playCupRound() {
        fixtureIndex = 0;
        int i = 0;
        while (i < 64) {
            fixtureList[i] = -1;
            ++i;
        }
        if (currentRound < 3) {
            i = 0;
            while (i < competitionSize / 4) {
                // In each group of four, rounds 0, 1 and 2 pair positions (0,1)(2,3), then
                // (0,2)(1,3), then (0,3)(1,2), so three rounds make a full round robin.
                byte result = playFixture(i * 4, i * 4 + currentRound + 1);
                byte[] byArray = tableRows[i * 4];
                // playFixture is expected to return 1, 2 or 3. Slot 1 collects points: 3 for the
                // first side on 3, 1 each on 2, otherwise 3 for the second side. Slots 2..4 count
                // outcomes. A 3 adds to the first side's slot 2 and the second's slot 4. A 2 adds
                // to slot 3 of both. A 1 adds to the first side's slot 4 and the second's slot 2.
                byArray[5 - result] = (byte)(byArray[5 - result] + 1);
                byArray = tableRows[i * 4 + currentRound + 1];
                byArray[1 + result] = (byte)(byArray[1 + result] + 1);
                if (result == 3) {
                    byArray = tableRows[i * 4];
                    byArray[1] = (byte)(byArray[1] + 3);
                } else if (result == 2) {
                    byArray = tableRows[i * 4];
                    byArray[1] = (byte)(byArray[1] + 1);
                    byArray = tableRows[i * 4 + currentRound + 1];
                    byArray[1] = (byte)(byArray[1] + 1);
                } else {
                    byArray = tableRows[i * 4 + currentRound + 1];
                    byArray[1] = (byte)(byArray[1] + 3);
                }
                result = playFixture(i * 4 + (4 - currentRound) / 2, i * 4 + 3 - currentRound / 2);
                byArray = tableRows[i * 4 + (4 - currentRound) / 2];
                byArray[5 - result] = (byte)(byArray[5 - result] + 1);
                byArray = tableRows[i * 4 + 3 - currentRound / 2];
                byArray[1 + result] = (byte)(byArray[1 + result] + 1);
                if (result == 3) {
                    byArray = tableRows[i * 4 + (4 - currentRound) / 2];
                    byArray[1] = (byte)(byArray[1] + 3);
                } else if (result == 2) {
                    byArray = tableRows[i * 4 + (4 - currentRound) / 2];
                    byArray[1] = (byte)(byArray[1] + 1);
                    byArray = tableRows[i * 4 + 3 - currentRound / 2];
                    byArray[1] = (byte)(byArray[1] + 1);
                } else {
                    byArray = tableRows[i * 4 + 3 - currentRound / 2];
                    byArray[1] = (byte)(byArray[1] + 3);
                }
                ++i;
            }
            // Groups are ranked only after group round 2, or after round 0 when gameType is 3 and
            // secondLeg is set.
            if (currentRound == 2 && gameType != 3 || currentRound == 0 && gameType == 3 && secondLeg) {
                i = 0;
                while (i < competitionSize / 4) {
                    byte[] byArray = new byte[4];
                    short[] goalDiffs = new short[4];
                    int j = 0;
                    while (j < 4) {
                        byArray[j] = tableRows[i * 4 + j][1];
                        goalDiffs[j] = GameCanvas.readShort(tableRows[i * 4 + j], 5);
                        ++j;
                    }
                    // Tracks each entry's position within the group while the keys are sorted.
                    byte[] order = new byte[]{0, 1, 2, 3};
                    // sort the group by points, then by the secondary score
                    j = 0;
                    while (j < 4) {
                        int k = j + 1;
                        while (k < 4) {
                            // Descending. The exchange sort is not stable, so entries equal on
                            // both keys may change order.
                            if (byArray[j] < byArray[k] || byArray[j] == byArray[k] && goalDiffs[j] < goalDiffs[k]) {
                                int temp = byArray[j];
                                byArray[j] = byArray[k];
                                byArray[k] = (byte)temp;
                                temp = order[j];
                                order[j] = order[k];
                                order[k] = (byte)temp;
                                int tempShort = goalDiffs[j];
                                goalDiffs[j] = goalDiffs[k];
                                goalDiffs[k] = (short)tempShort;
                            }
                            ++k;
                        }
                        ++j;
                    }
                    // Tie handling and eliminated apply only to the group holding userEntry;
                    // otherwise eliminated keeps its previous value.
                    if (i * 4 <= userEntry && userEntry <= i * 4 + 3) {
                        // a tie with second place goes in favour of the active entry
                        if (order[3] + i * 4 == userEntry) {
                            if (byArray[3] == byArray[1] && goalDiffs[3] == goalDiffs[1]) {
                                int temp = order[3];
                                order[3] = order[1];
                                order[1] = (byte)temp;
                            }
                        } else if (order[2] + i * 4 == userEntry && byArray[2] == byArray[1] && goalDiffs[2] == goalDiffs[1]) {
                            int temp = order[2];
                            order[2] = order[1];
                            order[1] = (byte)temp;
                        }
                        // eliminated ends true when the active entry is outside the group's top two.
                        eliminated = order[0] + i * 4 == userEntry || order[1] + i * 4 == userEntry ? false : true;
                    }
                    // The top two of group i go to slots i*2 and i*2+1 of the half chosen by
                    // smallBracket parity (offset 0 or 16). With competitionSize 32 this fills exactly 16
                    // slots.
                    bracketSlots[smallBracket % 2 * 16 + i * 2] = (short)(order[0] + i * 4);
                    bracketSlots[smallBracket % 2 * 16 + i * 2 + 1] = (short)(order[1] + i * 4);
                    ++i;
                }
                i = 0;
                while (i < competitionSize / 8) {
                    // With competitionSize 32 this swaps slot 1 with 8, 3 with 10, 5 with 12 and 7 with
                    // 14. Consecutive slot pairs then join entries from groups i and i + 4.
                    int temp = bracketSlots[smallBracket % 2 * 16 + i * 2 + 1];
                    bracketSlots[smallBracket % 2 * 16 + i * 2 + 1] = bracketSlots[smallBracket % 2 * 16 + i * 2 + competitionSize / 4];
                    bracketSlots[smallBracket % 2 * 16 + i * 2 + competitionSize / 4] = (short)temp;
                    ++i;
                }
            }
        } else if (currentRound < 7) {
            // eliminated stays true unless matchTeams[0] advances in this round, including when it
            // plays no match.
            eliminated = true;
            i = 0;
            while (i < GameCanvas.power(2, 6 - currentRound)) {
                // Knockout: 2^(6 - currentRound) matches, so rounds 3..6 play 8, 4, 2 and 1.
                // Pairs are read from consecutive slots at roundOffsets[currentRound - 3], and one
                // winner per match is written at roundOffsets[currentRound - 2]. The first side advances
                // only on 3; any other result advances the second.
                if (playFixture(bracketSlots[roundOffsets[currentRound - 3] + i * 2], bracketSlots[roundOffsets[currentRound - 3] + i * 2 + 1]) == 3) {
                    bracketSlots[roundOffsets[currentRound - 2] + i] = bracketSlots[roundOffsets[currentRound - 3] + i * 2];
                    if (bracketSlots[roundOffsets[currentRound - 3] + i * 2] == matchTeams[0]) {
                        eliminated = false;
                    }
                } else {
                    bracketSlots[roundOffsets[currentRound - 2] + i] = bracketSlots[roundOffsets[currentRound - 3] + i * 2 + 1];
                    if (bracketSlots[roundOffsets[currentRound - 3] + i * 2 + 1] == matchTeams[0]) {
                        eliminated = false;
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Scores the current round of the grid schedule. Rounds 0..13 pair entries through roundSchedule
     * across seven blocks of eight, 14..17 play groups of four among the 16 qualifiers, and 18..21
     * are knockout.
     */
    private static void playSeriesRound() {
        fixtureIndex = 0;
        if (currentRound < 14) {
            int i = 0;
            // 112 shorts are 28 records of 4: four records per block times seven blocks, the range
            // collectSeriesFixtures writes.
            while (i < 112) {
                fixtureList[i] = -1;
                ++i;
            }
            i = 0;
            while (i < 8) {
                int j = 0;
                while (j < 8) {
                    // Cell (i, j) holds the round number plus one in which entry i of every block
                    // of eight meets entry j.
                    if (roundSchedule[i][j] == currentRound + 1) {
                        boolean allPaired = true;
                        int k = 0;
                        while (k < 7) {
                            boolean slotFull = false;
                            // A pair with an empty side is not scored. When i or j is 7, the pair
                            // goes to record 3 of block k and the points of the entry at that
                            // side's index become -1.
                            if (entryTeams[i + k * 8] == -1 || entryTeams[j + k * 8] == -1) {
                                allPaired = false;
                                if (i == 7) {
                                    fixtureList[4 * (3 + k * 4)] = (short)(i + k * 8);
                                    fixtureList[4 * (3 + k * 4) + 1] = (short)(j + k * 8);
                                    tableRows[i + k * 8][1] = -1;
                                } else if (j == 7) {
                                    fixtureList[4 * (3 + k * 4)] = (short)(i + k * 8);
                                    fixtureList[4 * (3 + k * 4) + 1] = (short)(j + k * 8);
                                    tableRows[j + k * 8][1] = -1;
                                }
                            } else {
                                if (fixtureList[fixtureIndex * 4] != -1 && fixtureList[fixtureIndex * 4 + 1] != -1) {
                                    ++fixtureIndex;
                                    slotFull = true;
                                }
                                byte result = playFixture(i + k * 8, j + k * 8);
                                // Unlike the group rounds, a result of 0 or less scores nothing
                                // here.
                                if (result > 0) {
                                    byte[] row = tableRows[i + k * 8];
                                    row[5 - result] = (byte)(row[5 - result] + 1);
                                    row = tableRows[j + k * 8];
                                    row[1 + result] = (byte)(row[1 + result] + 1);
                                    if (result == 3) {
                                        row = tableRows[i + k * 8];
                                        row[1] = (byte)(row[1] + 3);
                                    } else if (result == 2) {
                                        row = tableRows[i + k * 8];
                                        row[1] = (byte)(row[1] + 1);
                                        row = tableRows[j + k * 8];
                                        row[1] = (byte)(row[1] + 1);
                                    } else {
                                        row = tableRows[j + k * 8];
                                        row[1] = (byte)(row[1] + 3);
                                    }
                                }
                                if (slotFull) {
                                    --fixtureIndex;
                                }
                            }
                            fixtureIndex += 4;
                            ++k;
                        }
                        // The seven blocks add 4 each, 28 in all, and the modulo reduces
                        // fixtureIndex to 0..3 before this cell's own step.
                        fixtureIndex %= 4;
                        if (allPaired) {
                            ++fixtureIndex;
                        }
                    }
                    ++j;
                }
                ++i;
            }
        } else if (currentRound < 18) {
            int i = 0;
            while (i < 4) {
                // For currentRound 15, 16 and 17 the offset runs 0..2. This gives the same
                // three-round schedule as playCupRound over four groups of four, indices 0..15.
                byte result = playFixture(i * 4, i * 4 + (currentRound - 15) + 1);
                byte[] row = tableRows[i * 4];
                row[5 - result] = (byte)(row[5 - result] + 1);
                row = tableRows[i * 4 + (currentRound - 15) + 1];
                row[1 + result] = (byte)(row[1 + result] + 1);
                if (result == 3) {
                    row = tableRows[i * 4];
                    row[1] = (byte)(row[1] + 3);
                } else if (result == 2) {
                    row = tableRows[i * 4];
                    row[1] = (byte)(row[1] + 1);
                    row = tableRows[i * 4 + (currentRound - 15) + 1];
                    row[1] = (byte)(row[1] + 1);
                } else {
                    row = tableRows[i * 4 + (currentRound - 15) + 1];
                    row[1] = (byte)(row[1] + 3);
                }
                result = playFixture(i * 4 + (4 - (currentRound - 15)) / 2, i * 4 + 3 - (currentRound - 15) / 2);
                row = tableRows[i * 4 + (4 - (currentRound - 15)) / 2];
                row[5 - result] = (byte)(row[5 - result] + 1);
                row = tableRows[i * 4 + 3 - (currentRound - 15) / 2];
                row[1 + result] = (byte)(row[1 + result] + 1);
                if (result == 3) {
                    row = tableRows[i * 4 + (4 - (currentRound - 15)) / 2];
                    row[1] = (byte)(row[1] + 3);
                } else if (result == 2) {
                    row = tableRows[i * 4 + (4 - (currentRound - 15)) / 2];
                    row[1] = (byte)(row[1] + 1);
                    row = tableRows[i * 4 + 3 - (currentRound - 15) / 2];
                    row[1] = (byte)(row[1] + 1);
                } else {
                    row = tableRows[i * 4 + 3 - (currentRound - 15) / 2];
                    row[1] = (byte)(row[1] + 3);
                }
                ++i;
            }
        } else if (currentRound < 22) {
            eliminated = true;
            int i = 0;
            // Rounds 18..21 play 8, 4, 2 and 1 matches, reading pairs from roundOffsets[currentRound -
            // 18].
            while (i < GameCanvas.power(2, 21 - currentRound)) {
                if (playFixture(bracketSlots[roundOffsets[currentRound - 18] + i * 2], bracketSlots[roundOffsets[currentRound - 18] + i * 2 + 1]) == 3) {
                    bracketSlots[roundOffsets[currentRound - 17] + i] = bracketSlots[roundOffsets[currentRound - 18] + i * 2];
                    if (bracketSlots[roundOffsets[currentRound - 18] + i * 2] == matchTeams[0]) {
                        eliminated = false;
                    }
                } else {
                    bracketSlots[roundOffsets[currentRound - 17] + i] = bracketSlots[roundOffsets[currentRound - 18] + i * 2 + 1];
                    if (bracketSlots[roundOffsets[currentRound - 18] + i * 2 + 1] == matchTeams[0]) {
                        eliminated = false;
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Lists the pairs of the current round (0..2 groups, 3..6 knockout) in fixtureList and finds the
     * opponent of matchTeams[0].
     */
    private static void collectCupFixtures() {
        fixtureIndex = 0;
        int i = 0;
        // 64 shorts are 16 records of 4, enough for competitionSize / 2 pairs when competitionSize is 32. Only
        // the first two shorts of each record are set.
        while (i < 64) {
            fixtureList[i] = -1;
            ++i;
        }
        if (currentRound < 3) {
            i = 0;
            while (i < competitionSize >> 2) {
                fixtureList[fixtureIndex * 4] = (short)(i * 4);
                fixtureList[fixtureIndex * 4 + 1] = (short)(i * 4 + currentRound + 1);
                ++fixtureIndex;
                fixtureList[fixtureIndex * 4] = (short)(i * 4 + (4 - currentRound) / 2);
                fixtureList[fixtureIndex * 4 + 1] = (short)(i * 4 + 3 - currentRound / 2);
                ++fixtureIndex;
                ++i;
            }
            i = 0;
            // Stops at the first pair holding matchTeams[0]. matchTeams[1] gets the other side,
            // and flipSides is !secondLeg when matchTeams[0] is first, secondLeg when it is second. If
            // no pair holds it, both keep their values.
            while (i < competitionSize >> 1) {
                if (fixtureList[i << 2] == matchTeams[0]) {
                    matchTeams[1] = fixtureList[(i << 2) + 1];
                    flipSides = !secondLeg;
                    return;
                }
                if (fixtureList[(i << 2) + 1] == matchTeams[0]) {
                    matchTeams[1] = fixtureList[i << 2];
                    flipSides = secondLeg;
                    return;
                }
                ++i;
            }
        } else if (currentRound < 7) {
            i = 0;
            while (i < GameCanvas.power(2, 6 - currentRound)) {
                fixtureList[fixtureIndex * 4] = bracketSlots[roundOffsets[currentRound - 3] + i * 2];
                fixtureList[fixtureIndex * 4 + 1] = bracketSlots[roundOffsets[currentRound - 3] + i * 2 + 1];
                // Knockout rounds have no early exit. Every match is recorded, and a later match
                // holding matchTeams[0] would overwrite matchTeams[1].
                if (fixtureList[fixtureIndex * 4] == matchTeams[0]) {
                    matchTeams[1] = fixtureList[fixtureIndex * 4 + 1];
                    flipSides = !secondLeg;
                } else if (fixtureList[fixtureIndex * 4 + 1] == matchTeams[0]) {
                    matchTeams[1] = fixtureList[fixtureIndex * 4];
                    flipSides = secondLeg;
                }
                ++fixtureIndex;
                ++i;
            }
        }
    }

    /**
     * Fills fixtureList with the current round's pairs and sets matchTeams[1] and flipSides for the
     * pair holding matchTeams[0]. Round 14 instead ranks the seven groups of eight and sets up the
     * 16 qualifiers.
     */
    private static void collectSeriesFixtures() {
        int selectedCell = 0;
        fixtureIndex = 0;
        int i = 0;
        while (i < competitionSize * 2) {
            fixtureList[i] = -1;
            ++i;
        }
        if (currentRound < 14) {
            i = 0;
            while (i < 8) {
                int j = 0;
                while (j < 8) {
                    boolean allPaired = true;
                    if (roundSchedule[i][j] == currentRound + 1) {
                        int k = 0;
                        while (k < 7) {
                            // Records go to slot selectedCell + k*4, giving one block of four per
                            // k. A pair with an empty side goes to slot 3 of its block unless
                            // selectedCell is already 3.
                            if (entryTeams[i + k * 8] != -1 && entryTeams[j + k * 8] != -1 || selectedCell == 3) {
                                boolean slotFull = false;
                                // An occupied slot is bypassed by writing one slot further on;
                                // selectedCell is restored afterwards.
                                if (fixtureList[4 * (selectedCell + k * 4)] != -1 && fixtureList[4 * (selectedCell + k * 4) + 1] != -1) {
                                    ++selectedCell;
                                    slotFull = true;
                                }
                                fixtureList[4 * (selectedCell + k * 4)] = (short)(i + k * 8);
                                fixtureList[4 * (selectedCell + k * 4) + 1] = (short)(j + k * 8);
                                if (fixtureList[(selectedCell + k * 4) * 4] == matchTeams[0]) {
                                    matchTeams[1] = fixtureList[(selectedCell + k * 4) * 4 + 1];
                                    // flipSides is set directly here, true when matchTeams[0] is
                                    // first, rather than from secondLeg as in the other rounds.
                                    flipSides = true;
                                } else if (fixtureList[(selectedCell + k * 4) * 4 + 1] == matchTeams[0]) {
                                    matchTeams[1] = fixtureList[(selectedCell + k * 4) * 4];
                                    flipSides = false;
                                }
                                if (slotFull) {
                                    --selectedCell;
                                }
                            } else {
                                fixtureList[4 * (3 + k * 4)] = (short)(i + k * 8);
                                fixtureList[4 * (3 + k * 4) + 1] = (short)(j + k * 8);
                                if (fixtureList[(3 + k * 4) * 4] == matchTeams[0]) {
                                    matchTeams[1] = fixtureList[(3 + k * 4) * 4 + 1];
                                    flipSides = true;
                                } else if (fixtureList[(3 + k * 4) * 4 + 1] == matchTeams[0]) {
                                    matchTeams[1] = fixtureList[(3 + k * 4) * 4];
                                    flipSides = false;
                                }
                                allPaired = false;
                            }
                            ++k;
                        }
                        // selectedCell advances only for cells whose seven pairs all had both
                        // sides present.
                        if (allPaired) {
                            ++selectedCell;
                        }
                    }
                    ++j;
                }
                ++i;
            }
        } else if (currentRound == 14) {
            i = 0;
            while (i < competitionSize * 2) {
                fixtureList[i] = -1;
                ++i;
            }
            i = 0;
            while (i < 7) {
                byte[] points = new byte[8];
                short[] goalDiffs = new short[8];
                int j = 0;
                while (j < 8) {
                    points[j] = tableRows[i * 8 + j][1];
                    goalDiffs[j] = GameCanvas.readShort(tableRows[i * 8 + j], 5);
                    ++j;
                }
                byte[] order = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
                // sort the group by points, then by the secondary score
                j = 0;
                while (j < 8) {
                    int k = j + 1;
                    while (k < 8) {
                        if (points[j] < points[k] || points[j] == points[k] && goalDiffs[j] < goalDiffs[k]) {
                            int temp = points[j];
                            points[j] = points[k];
                            points[k] = (byte)temp;
                            temp = order[j];
                            order[j] = order[k];
                            order[k] = (byte)temp;
                            int tempShort = goalDiffs[j];
                            goalDiffs[j] = goalDiffs[k];
                            goalDiffs[k] = (short)tempShort;
                        }
                        ++k;
                    }
                    ++j;
                }
                if (i * 8 <= userEntry && userEntry <= i * 8 + 7) {
                    // a tie with second place goes in favour of the active entry
                    if (order[3] + i * 8 == userEntry) {
                        if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
                            int temp = order[3];
                            order[3] = order[1];
                            order[1] = (byte)temp;
                        }
                    } else if (order[2] + i * 8 == userEntry && points[2] == points[1] && goalDiffs[2] == goalDiffs[1]) {
                        int temp = order[2];
                        order[2] = order[1];
                        order[1] = (byte)temp;
                    }
                    eliminated = order[0] + i * 8 == userEntry || order[1] + i * 8 == userEntry ? false : true;
                }
                qualifierSlots[i * 2] = (short)(order[0] + i * 8);
                qualifierSlots[i * 2 + 1] = (short)(order[1] + i * 8);
                ++i;
            }
            qualifierSlots[14] = 56;
            qualifierSlots[15] = 57;
            // Swaps slots 0 and 9, 2 and 11, 4 and 13, 6 and 15. Even slots hold a group's top
            // entry; odd slots hold a second-placed entry or one of the fixed entries 56 and 57.
            i = 0;
            while (i < 4) {
                int temp = qualifierSlots[i * 2];
                qualifierSlots[i * 2] = qualifierSlots[i * 2 + 8 + 1];
                qualifierSlots[i * 2 + 8 + 1] = (short)temp;
                ++i;
            }
            // Scores are wiped before the rows are reused for the qualifiers; each row needs at
            // least 8 bytes.
            i = 0;
            while (i < tableRows.length) {
                int j = 0;
                while (j < 8) {
                    tableRows[i][j] = 0;
                    ++j;
                }
                ++i;
            }
            i = 0;
            while (i < bracketSlots.length) {
                bracketSlots[i] = -1;
                ++i;
            }
            // From here tableRows rows 0..15 describe the 16 qualifiers in qualifierSlots order. Later
            // rounds pass 0..15 to playFixture and map back to squares through qualifierSlots.
            i = 0;
            while (i < 16) {
                if (entryTeams[qualifierSlots[i]] == -1) {
                    tableRows[i][0] = -1;
                } else {
                    tableRows[i][0] = database[entryTeams[qualifierSlots[i]]];
                }
                ++i;
            }
        } else if (currentRound > 14 && currentRound < 18) {
            i = 0;
            while (i < 4) {
                fixtureList[fixtureIndex * 4] = qualifierSlots[i * 4];
                fixtureList[fixtureIndex * 4 + 1] = qualifierSlots[i * 4 + (currentRound - 15) + 1];
                ++fixtureIndex;
                fixtureList[fixtureIndex * 4] = qualifierSlots[i * 4 + (4 - (currentRound - 15)) / 2];
                fixtureList[fixtureIndex * 4 + 1] = qualifierSlots[i * 4 + 3 - (currentRound - 15) / 2];
                ++fixtureIndex;
                ++i;
            }
            i = 0;
            while (i < 8) {
                if (fixtureList[i << 2] == matchTeams[0]) {
                    matchTeams[1] = fixtureList[(i << 2) + 1];
                    flipSides = !secondLeg;
                    return;
                }
                if (fixtureList[(i << 2) + 1] == matchTeams[0]) {
                    matchTeams[1] = fixtureList[i << 2];
                    flipSides = secondLeg;
                    return;
                }
                ++i;
            }
        } else if (currentRound == 18) {
            i = 0;
            while (i < 4) {
                byte[] points = new byte[4];
                short[] goalDiffs = new short[4];
                int j = 0;
                while (j < 4) {
                    points[j] = tableRows[i * 4 + j][1];
                    goalDiffs[j] = GameCanvas.readShort(tableRows[i * 4 + j], 5);
                    ++j;
                }
                byte[] order = new byte[]{0, 1, 2, 3};
                // sort the group by points, then by the secondary score
                j = 0;
                while (j < 4) {
                    int k = j + 1;
                    while (k < 4) {
                        if (points[j] < points[k] || points[j] == points[k] && goalDiffs[j] < goalDiffs[k]) {
                            int temp = points[j];
                            points[j] = points[k];
                            points[k] = (byte)temp;
                            temp = order[j];
                            order[j] = order[k];
                            order[k] = (byte)temp;
                            int tempShort = goalDiffs[j];
                            goalDiffs[j] = goalDiffs[k];
                            goalDiffs[k] = (short)tempShort;
                        }
                        ++k;
                    }
                    ++j;
                }
                j = 0;
                while (j < 4) {
                    // userEntry is a square index, so it is matched through qualifierSlots.
                    if (qualifierSlots[i * 4 + j] == userEntry) {
                        // a tie with second place goes in favour of the active entry
                        if (qualifierSlots[order[3] + i * 4] == userEntry) {
                            if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
                                int temp = order[3];
                                order[3] = order[1];
                                order[1] = (byte)temp;
                            }
                        } else if (qualifierSlots[order[2] + i * 4] == userEntry && points[2] == points[1] && goalDiffs[2] == goalDiffs[1]) {
                            int temp = order[2];
                            order[2] = order[1];
                            order[1] = (byte)temp;
                        }
                        eliminated = qualifierSlots[order[0] + i * 4] != userEntry && qualifierSlots[order[1] + i * 4] != userEntry ? true : false;
                    }
                    ++j;
                }
                // Stores square indices taken from qualifierSlots, not positions 0..15.
                bracketSlots[smallBracket % 2 * 16 + i * 2] = qualifierSlots[order[0] + i * 4];
                bracketSlots[smallBracket % 2 * 16 + i * 2 + 1] = qualifierSlots[order[1] + i * 4];
                ++i;
            }
            i = 0;
            // Swaps slot 1 with 4 and 3 with 6 within the selected half.
            while (i < 2) {
                int temp = bracketSlots[smallBracket % 2 * 16 + i * 2 + 1];
                bracketSlots[smallBracket % 2 * 16 + i * 2 + 1] = bracketSlots[smallBracket % 2 * 16 + i * 2 + 4];
                bracketSlots[smallBracket % 2 * 16 + i * 2 + 4] = (short)temp;
                ++i;
            }
        } else if (currentRound < 22) {
            i = 0;
            while (i < GameCanvas.power(2, 21 - currentRound)) {
                fixtureList[fixtureIndex * 4] = bracketSlots[roundOffsets[currentRound - 18] + i * 2];
                fixtureList[fixtureIndex * 4 + 1] = bracketSlots[roundOffsets[currentRound - 18] + i * 2 + 1];
                if (fixtureList[fixtureIndex * 4] == matchTeams[0]) {
                    matchTeams[1] = fixtureList[fixtureIndex * 4 + 1];
                    flipSides = !secondLeg;
                } else if (fixtureList[fixtureIndex * 4 + 1] == matchTeams[0]) {
                    matchTeams[1] = fixtureList[fixtureIndex * 4];
                    flipSides = secondLeg;
                }
                ++fixtureIndex;
                ++i;
            }
        }
    }

    // integer power by repeated multiplication
    private static int power(int base, int exponent) {
        // An exponent of 0 or below returns 1. There is no overflow check; the largest call here
        // is power(2, 3) = 8.
        int result = 1;
        int i = 0;
        while (i < exponent) {
            result *= base;
            ++i;
        }
        return result;
    }

    /**
     * Starts over at round 0: the first 8 bytes of every tableRows row are zeroed and all
     * bracketSlots are set to -1.
     */
    private static void resetScores() {
        currentRound = 0;
        int i = 0;
        while (i < tableRows.length) {
            int j = 0;
            while (j < 8) {
                tableRows[i][j] = 0;
                ++j;
            }
            ++i;
        }
        int slot = 0;
        while (slot < bracketSlots.length) {
            bracketSlots[slot] = -1;
            ++slot;
        }
    }

    /**
     * Has two modes. With highlightOn the contents of squares toPos and fromPos are swapped.
     * Otherwise toPos is used as a value, not a square: any square already holding it is emptied
     * and the value is stored at fromPos. In both cases tableRows[fromPos][0] is refreshed from
     * database and heldEntry becomes -1.
     */
    private static void placeTeamInSlot(short toPos, short fromPos) {
        int i = 0;
        int id = entryTeams[fromPos];
        if (highlightOn) {
            // Swapping two empty squares changes nothing, so the method returns before tableRows or
            // heldEntry is touched.
            if (entryTeams[fromPos] == -1 && entryTeams[toPos] == -1) {
                return;
            }
            entryTeams[fromPos] = entryTeams[toPos];
            entryTeams[toPos] = (short)id;
            if (entryTeams[toPos] != -1) {
                tableRows[toPos][0] = database[entryTeams[toPos]];
            }
            // userEntry follows the entry it pointed at to its new square.
            if (userEntry == toPos || userEntry == fromPos) {
                userEntry = userEntry == toPos ? fromPos : toPos;
            }
        } else {
            i = 0;
            while (i < competitionSize) {
                if (entryTeams[i] == toPos) {
                    entryTeams[i] = -1;
                    // Setting id to 0 marks the value as moved rather than new, so the id == -1
                    // test below cannot also count it. placedTeams drops only when the moved value
                    // lands on a filled square, whose occupant is overwritten.
                    id = 0;
                    if (i == userEntry) {
                        userEntry = fromPos;
                    }
                    if (entryTeams[fromPos] != -1) {
                        --placedTeams;
                    }
                }
                ++i;
            }
            entryTeams[fromPos] = toPos;
            // Tested before the increment below, so filling a square while placedTeams is 0 makes
            // fromPos the active entry.
            if (placedTeams == 0) {
                userEntry = fromPos;
            }
            // id still holds the old content of fromPos; -1 here means an empty square was filled
            // by a value not found elsewhere. Across this branch placedTeams goes up by one for
            // that case and down by one for an overwrite.
            if (id == -1) {
                ++placedTeams;
            }
        }
        if (entryTeams[fromPos] != -1) {
            tableRows[fromPos][0] = database[entryTeams[fromPos]];
        }
        heldEntry = -1;
    }

    /**
     * 为 entryTeams 中仍为 -1 的 129 个位置随机分配 69 起的编号，
     * 并按 computeChecksum 的值区分每四个位置中的第一个与其余位置。
     */
    private static void fillRandomTeams() {
        // Here userEntry holds the player's team id from teamGrid, not a slot. matchTeams[0]
        // gets the slot once that team is placed.
        userEntry = teamGrid[gridRow][cursorCol];
        int nonLeadCount = 0;
        for (int slot = 0; slot < 129; slot++) {
            if (entryTeams[slot] == -1) {
                int available = 0;
                for (int column = rangeStart; column <= rangeEnd; column++) {
                    for (int row = 0; row < 4; row++) {
                        if (teamGrid[row][column] != -1) {
                            available++;
                        }
                    }
                }
                int offset;
                // Team ids are offset + 69. Retries wrap offset modulo 129, so a retried id stays
                // within 69..197.
                int team = (offset = randomRange(0, available - 1)) + 69;
                while (true) {
                    boolean taken = false;
                    for (int other = 0; other < 129; other++) {
                        if (entryTeams[other] == team) {
                            offset++;
                            team = (offset %= 129) + 69;
                            taken = true;
                            break;
                        }
                    }
                    if (!taken) {
                        // Every fourth slot (0, 4, ..., 128, so 33 slots) takes only ids whose
                        // checksum is above 470. The other 96 slots take ids of 470 or less until
                        // 94 are filled, and the rest accept either. The loop ends only once some
                        // unused id meets the rule.
                        if (slot % 4 != 0 && computeChecksum(team) > 470 && nonLeadCount < 94
                                || slot % 4 == 0 && computeChecksum(team) <= 470) {
                            offset++;
                            team = (offset %= 129) + 69;
                            continue;
                        }
                        entryTeams[slot] = (short) team;
                        if (slot % 4 != 0) {
                            nonLeadCount++;
                        }
                        if (userEntry == team) {
                            matchTeams[0] = slot;
                        }
                        break;
                    }
                }
            }
        }
        loadNames();
    }

    /**
     * 按数量填充 entryTeams 数组并确定玩家所在的位置。
     *
     * @param keepExisting 为 false 时按 32、16、56 的固定布局生成；否则只补全仍为 -1 的位置。
     *
     * @param count 位置数量。
     */
    private static void layoutSlots(boolean keepExisting, int count) {
        if (!keepExisting && count == 32) {
            for (int slot = 0; slot < count; slot++) {
                entryTeams[slot] = (short) slot;
            }
            // The layout is the identity, so the player's team id is also its slot index.
            userEntry = matchTeams[0] = teamGrid[gridRow][cursorCol];
        } else if (!keepExisting && count == 16) {
            for (int slot = 0; slot < count; slot++) {
                entryTeams[slot] = seededTeams[slot];
            }
            // This scans the whole array, not just the 16 copied slots, and the last match wins.
            for (int slot = 0; slot < entryTeams.length; slot++) {
                if (entryTeams[slot] == teamGrid[gridRow][cursorCol]) {
                    matchTeams[0] = slot;
                    userEntry = slot;
                }
            }
        } else if (!keepExisting && count == 56) {
            int source = 2;
            // There are 58 slots, 56 plus the extra slots 56 and 57.
            entryTeams = new short[count + 2];
            for (int slot = 0; slot < count + 2; slot++) {
                entryTeams[slot] = -1;
            }
            for (int slot = 0; slot < count + 2; slot++) {
                // 除第二组外，每组第 8 个位置留空
                if ((slot + 1) / 8 != 1 && (slot + 1) % 8 == 0) {
                    // By this test slot 7 is filled while slots 15, 23, ..., 55 stay -1, and 56
                    // and 57 are filled.
                    entryTeams[slot] = -1;
                } else {
                    short team;
                    if ((team = teamOrder[source]) == -1) {
                        // A -1 in teamOrder is skipped by refilling the same slot from the next
                        // entry. Reading starts at index 2 and wraps after 51.
                        slot--;
                    } else {
                        entryTeams[slot] = team;
                    }
                    if (++source >= 52) {
                        source -= 52;
                    }
                }
            }
            for (int slot = 0; slot < entryTeams.length; slot++) {
                if (entryTeams[slot] == teamGrid[gridRow][cursorCol]) {
                    matchTeams[0] = slot;
                    userEntry = slot;
                }
            }
            // A player in an extra slot gets a 16-entry qualifierSlots. It holds two distinct slots
            // from 0..7, two from each block 8p..8p+6 (so never the blank 8p+7), then 56 and 57.
            if (userEntry == 56 || userEntry == 57) {
                for (int pair = 0; pair < 7; pair++) {
                    qualifierSlots[2 * pair] = (short) (pair == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * pair);
                    qualifierSlots[2 * pair + 1] = (short) (pair == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * pair);
                    if (qualifierSlots[2 * pair] == qualifierSlots[2 * pair + 1]) {
                        // Equal picks redo the same pair.
                        pair--;
                    }
                }
                qualifierSlots[14] = 56;
                qualifierSlots[15] = 57;
                currentRound = 15;
                // This swaps entries 0↔9, 2↔11, 4↔13 and 6↔15, so 57 ends at index 6 while 56
                // stays at 14.
                for (int pair = 0; pair < 4; pair++) {
                    short swap = qualifierSlots[pair * 2];
                    qualifierSlots[pair * 2] = qualifierSlots[pair * 2 + 8 + 1];
                    qualifierSlots[pair * 2 + 8 + 1] = swap;
                }
                for (int slot = 0; slot < tableRows.length; slot++) {
                    for (int stat = 0; stat < 8; stat++) {
                        tableRows[slot][stat] = 0;
                    }
                }
                for (int slot = 0; slot < bracketSlots.length; slot++) {
                    bracketSlots[slot] = -1;
                }
                // tableRows rows follow qualifierSlots positions, not team slots. Stat 0 starts at the
                // team's rating, or -1 for an empty slot.
                for (int slot = 0; slot < 16; slot++) {
                    if (entryTeams[qualifierSlots[slot]] == -1) {
                        tableRows[slot][0] = -1;
                    } else {
                        tableRows[slot][0] = database[entryTeams[qualifierSlots[slot]]];
                    }
                }
            }
        } else if (gameType == 5) {
            int pick = 0;
            for (int slot = 0; slot < count; slot++) {
                if (entryTeams[slot] == -1) {
                    // pick walks 64 cells: pick % 32 / 8 is the row and pick / 32 picks the first
                    // or second block of 8 columns. For example, pick 45 gives row 1, column
                    // rangeStart + 13.
                    short team = teamGrid[pick % 32 / 8][rangeStart + 8 * (pick / 32) + pick % 32 % 8];
                    // pick is not reset between slots, so empty slots take the next unused cells
                    // in order. The search ends only if an unused non-empty cell exists.
                    while (true) {
                        boolean taken = false;
                        for (int other = 0; other < count; other++) {
                            if (entryTeams[other] == team || team == -1) {
                                pick++;
                                pick %= 64;
                                team = teamGrid[pick % 32 / 8][rangeStart + 8 * (pick / 32) + pick % 32 % 8];
                                taken = true;
                                break;
                            }
                        }
                        if (!taken) {
                            entryTeams[slot] = team;
                            break;
                        }
                    }
                }
            }
            // The player slot is drawn only on the first setup. Custom mode uses the slot holding
            // team 198 instead.
            if (placedTeams == 0 && !exploreMode) {
                userEntry = randomRange(0, count - 1);
            } else if (exploreMode) {
                for (int slot = 0; slot < count; slot++) {
                    if (entryTeams[slot] == 198) {
                        userEntry = slot;
                    }
                }
            }
        } else {
            for (int slot = 0; slot < (count == 56 ? count + 2 : count); slot++) {
                if (entryTeams[slot] == -1) {
                    if (count != 56 || (slot + 1) / 8 == 1 || (slot + 1) % 8 != 0) {
                        int available = 0;
                        // This count stops before rangeEnd, unlike the one in fillRandomTeams.
                        for (int column = rangeStart; column < rangeEnd; column++) {
                            for (int row = 0; row < 4; row++) {
                                if (teamGrid[row][column] != -1) {
                                    available++;
                                }
                            }
                        }
                        if (gameType > 5) {
                            available += 8;
                        }
                        int pick = randomRange(0, available - 1);
                        // Cells are row-major over width = rangeEnd - rangeStart + 1 columns.
                        // Retries wrap modulo width * 4, since << binds after +. For example,
                        // width 8 and pick 19 give row 2, column rangeStart + 3.
                        short team = teamGrid[pick / (rangeEnd - rangeStart + 1)][rangeStart + pick % (rangeEnd - rangeStart + 1)];
                        boolean taken;
                        do {
                            taken = false;
                            for (int other = 0; other < (count == 56 ? count + 2 : count); other++) {
                                if (entryTeams[other] == team || team == -1) {
                                    pick++;
                                    pick %= rangeEnd - rangeStart + 1 << 2;
                                    team = teamGrid[pick / (rangeEnd - rangeStart + 1)][rangeStart + pick % (rangeEnd - rangeStart + 1)];
                                    taken = true;
                                    break;
                                }
                            }
                        } while (taken);
                        entryTeams[slot] = team;
                    } else {
                        entryTeams[slot] = -1;
                    }
                }
            }
            if (placedTeams == 0 && !exploreMode) {
                if (gameType > 5) {
                    int pick;
                    // This rejects blank eighth slots past the first block (15, 23, ...). The
                    // range 0..count+1 reaches 56 and 57 when count is 56.
                    for (pick = randomRange(0, count + 1); pick / 8 != 0 && pick % 8 == 7; pick = randomRange(0, count + 1)) {
                    }
                    userEntry = pick;
                } else {
                    userEntry = randomRange(0, count - 1);
                }
            }
            if (userEntry == 56 || userEntry == 57) {
                for (int pair = 0; pair < 7; pair++) {
                    qualifierSlots[2 * pair] = (short) (pair == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * pair);
                    qualifierSlots[2 * pair + 1] = (short) (pair == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * pair);
                    if (qualifierSlots[2 * pair] == qualifierSlots[2 * pair + 1]) {
                        pair--;
                    }
                }
                qualifierSlots[14] = 56;
                qualifierSlots[15] = 57;
                currentRound = 15;
                for (int pair = 0; pair < 4; pair++) {
                    short swap = qualifierSlots[pair * 2];
                    qualifierSlots[pair * 2] = qualifierSlots[pair * 2 + 8 + 1];
                    qualifierSlots[pair * 2 + 8 + 1] = swap;
                }
                for (int slot = 0; slot < tableRows.length; slot++) {
                    for (int stat = 0; stat < 8; stat++) {
                        tableRows[slot][stat] = 0;
                    }
                }
                for (int slot = 0; slot < bracketSlots.length; slot++) {
                    bracketSlots[slot] = -1;
                }
                for (int slot = 0; slot < 16; slot++) {
                    if (entryTeams[qualifierSlots[slot]] == -1) {
                        tableRows[slot][0] = -1;
                    } else {
                        tableRows[slot][0] = database[entryTeams[qualifierSlots[slot]]];
                    }
                }
            }
        }

        if (userEntry != 56 && userEntry != 57) {
            loadTableRows();
        }

        loadNames();
        // With placedTeams set, later calls keep the chosen player instead of drawing again.
        placedTeams = competitionSize;
    }

    /**
     * Zeroes the player's rows for all three tables and the table-2 offsets.
     */
    private static void clearUserRows() {
        for (int index = 0; index < playerGoals.length; index++) {
            playerGoals[index] = 0;
        }

        for (int index = 0; index < playerAssists.length; index++) {
            playerAssists[index] = 0;
        }

        for (int index = 0; index < playerRatings.length; index++) {
            playerRatings[index] = 0;
        }

        for (int index = 0; index < ratingOffsets.length; index++) {
            ratingOffsets[index] = 0;
        }
    }

    /**
     * 生成三张排行表并按值从大到小排序。
     * 每项为 {值, (位置 << 8) | 名称序号}。
     */
    private static void buildRankingTables() {
        int extraRows;
        if (exploreMode) {
            // Tables 0 and 1 reserve extraRows rows for the player's own records, at most 21.
            extraRows = countValidSlots() >= 21 ? 21 : countValidSlots();
        } else {
            extraRows = 21;
        }

        int shownCount;
        if (gameType <= 3) {
            shownCount = competitionSize;
        } else if (gameType < 5) {
            shownCount = competitionSize >> 1;
        } else if (gameType == 5) {
            shownCount = zoneTeamCounts[leagueZone];
        } else {
            shownCount = currentRound > 14 ? 16 : competitionSize;
        }

        int groupSize = gameType > 3 && gameType < 6 ? shownCount : 0;

        int localIndex = userEntry;
        // In competitionType 4 with 16 slots, localIndex becomes the player's position in qualifierSlots.
        if (currentRound > 14 && competitionType == 4) {
            for (int slot = 0; slot < 16; slot++) {
                if (qualifierSlots[slot] == userEntry) {
                    localIndex = slot;
                }
            }
        }
        boolean onPlayerPage = true;
        if (groupSize != 0 && gameType != 5) {
            // For example, groupSize 8 and userEntry 19 give localIndex 3, with the player's
            // rows added only when currentRow is 2.
            localIndex = userEntry % groupSize;
            onPlayerPage = currentRow == userEntry / groupSize;
        }

        int[] sizes = new int[3];
        // Table 0 has two rows per team. On the player's page the player's two rows are replaced
        // by extraRows user rows. For example, shownCount 8 and extraRows 21 give 16 + 19 = 35
        // rows, with rows 14..34 from playerGoals.
        sizes[0] = (shownCount << 1) + (onPlayerPage ? extraRows - 2 : 0);
        sizes[1] = shownCount + (onPlayerPage ? extraRows - 1 : 0);
        sizes[2] = 10 + (onPlayerPage ? 11 : 0);
        rankings = new short[3][][];
        rankings[0] = new short[sizes[0]][2];
        rankings[1] = new short[sizes[1]][2];
        rankings[2] = new short[sizes[2]][2];

        if (currentRound == 15 && gameType > 5) {
            for (byte row = 0; row < extraRows; row++) {
                playerGoals[row] = 0;
                playerAssists[row] = 0;
            }

            for (byte row = 0; row < 11; row++) {
                playerRatings[row] = 0;
            }
        }

        for (int entry = 0; entry < sizes[0]; entry++) {
            if (entry >> 1 >= localIndex && onPlayerPage) {
                if (entry >> 1 >= localIndex && entry < (shownCount << 1) - 2) {
                    if (entry % 2 == 0) {
                        // Even rows get stat7 / 3 + stat7 % 3 with name index 10, and odd rows get
                        // stat7 / 3 with name index 9. For example, 8 gives 4 and 2. From the
                        // player's pair on, the team index moves up by one to skip the player's
                        // team.
                        rankings[0][entry][0] = (short) (tableRows[currentRow * groupSize + (entry + 2 >> 1)][7] / 3
                                + tableRows[currentRow * groupSize + (entry + 2 >> 1)][7] % 3);
                        rankings[0][entry][1] = 10;
                    } else {
                        rankings[0][entry][0] = (short) (tableRows[currentRow * groupSize + (entry + 2 >> 1)][7] / 3);
                        rankings[0][entry][1] = 9;
                    }

                    rankings[0][entry][1] |= entry + 2 >> 1 << 8;
                } else if (entry >= (shownCount << 1) - 2) {
                    rankings[0][entry][1] = (short) (entry - ((shownCount << 1) - 2));
                    rankings[0][entry][1] |= localIndex << 8;
                    // User rows carry their own index as the name index, and the player's position
                    // as the position.
                    rankings[0][entry][0] = playerGoals[entry - (shownCount << 1) + 2];
                }
            } else {
                if (entry % 2 == 0) {
                    rankings[0][entry][0] = (short) (tableRows[currentRow * groupSize + (entry >> 1)][7] / 3
                            + tableRows[currentRow * groupSize + (entry >> 1)][7] % 3);
                    rankings[0][entry][1] = 10;
                } else {
                    rankings[0][entry][0] = (short) (tableRows[currentRow * groupSize + (entry >> 1)][7] / 3);
                    rankings[0][entry][1] = 9;
                }

                rankings[0][entry][1] |= entry >> 1 << 8;
            }
        }

        for (byte entry = 0; entry < sizes[1]; entry++) {
            if (entry >= localIndex && onPlayerPage) {
                if (entry >= localIndex && entry < shownCount - 1) {
                    // Blank eighth slots are skipped and stay {0, 0} in the table.
                    if (currentRound < 15 && (entry + 1) / 8 != 0 && (entry + 1) % 8 == 7
                            && gameType > 5) {
                        continue;
                    }

                    rankings[1][entry][1] = (short) findFreeSlot(entry + 1);
                    rankings[1][entry][1] |= entry + 1 << 8;
                    // The value is half the even table-0 row, rounded up. Table 0 is still
                    // unsorted here, so its indexes still follow teams.
                    rankings[1][entry][0] = (short) (rankings[0][entry + 1 << 1][0] / 2
                            + rankings[0][entry + 1 << 1][0] % 2);
                } else if (entry >= shownCount - 1) {
                    rankings[1][entry][1] = (short) (entry - (shownCount - 1));
                    rankings[1][entry][1] |= localIndex << 8;
                    rankings[1][entry][0] = playerAssists[entry - (shownCount - 1)];
                }
            } else if (currentRound >= 15 || entry / 8 == 0 || entry % 8 != 7
                    || gameType <= 5) {
                rankings[1][entry][1] = (short) findFreeSlot(entry);
                rankings[1][entry][1] |= entry << 8;
                rankings[1][entry][0] = (short) (rankings[0][entry << 1][0] / 2
                        + rankings[0][entry << 1][0] % 2);
            }
        }

        // Tables 0 and 1 are sorted before table 2 is built, so table 2 takes the top five of
        // each.
        for (int table = 0; table < 3; table++) {
            if (table == 2) {
                int source = 0;
                if (currentRound == 16 && gameType > 5) {
                    for (byte entry = 0; entry < 10; entry++) {
                        // The offsets are -100, 0 or 100, giving values 700, 800 or 900.
                        ratingOffsets[entry] = (byte) (randomRange(-1, 1) * 100);
                    }
                }

                for (byte entry = 0; entry < sizes[2]; entry++) {
                    if (entry < 10) {
                        rankings[2][entry][0] = (short) (ratingOffsets[entry] + 800);
                        if (entry == 5) {
                            // Entries 5..9 restart at the top of table 1.
                            source = 0;
                        }

                        // 跳过玩家自己的条目
                        while ((rankings[entry < 5 ? 0 : 1][source][1] & '\uff00') >> 8 == localIndex) {
                            ++source;
                        }

                        rankings[2][entry][1] = rankings[entry < 5 ? 0 : 1][source][1];
                        ++source;
                    } else {
                        rankings[2][entry][1] = (short) (entry - 10);
                        rankings[2][entry][1] |= localIndex << 8;
                        rankings[2][entry][0] = playerRatings[entry - 10];
                    }
                }
            }

            // Sorted by value, largest first. Whole rows are swapped, so the position and name
            // index stay with their value.
            for (int first = 0; first < sizes[table]; first++) {
                for (int second = first + 1; second < sizes[table]; second++) {
                    if (rankings[table][first][0] < rankings[table][second][0]) {
                        short[] swap = rankings[table][first];
                        rankings[table][first] = rankings[table][second];
                        rankings[table][second] = swap;
                    }
                }
            }
        }
    }

    // 绘制当前排行表的四行
    private static void drawRankings() {
        int shownCount;
        if (gameType <= 3) {
            shownCount = competitionSize;
        } else if (gameType < 5) {
            shownCount = competitionSize >> 1;
        } else if (gameType == 5) {
            shownCount = zoneTeamCounts[leagueZone];
        } else {
            shownCount = currentRound > 14 ? 16 : competitionSize;
        }

        int groupSize = 0;
        if (gameType > 3 && gameType < 6) {
            groupSize = shownCount;
        }

        drawFramedBox(4, 26, 167, 146, 4, 2003762994, false,
                      true);
        drawOutlinedBox(4, 26, 167, 144, 4, 8962934);
        drawCaption(3, 41, texts[283 + rankingTab - 1], 1, 0, 2, false);
        if (gameType > 3 && gameType < 4) {
            Engine.instance.update();
            drawUnitMarkerDefault(88, 120, 62, 1);
        }

        int marker;
        // scrollOffset 0 gives marker 6, 1..5 give 0, and 6 or more give 5.
        if (scrollOffset > 0 && scrollOffset < 6) {
            marker = 0;
        } else {
            if (scrollOffset <= 0) {
                marker = 6;
            } else {
                marker = 5;
            }
        }

        drawUnitMarkerDefault(88, 110, 39, marker);
        // rankingTab runs 1..3 and selects table rankingTab - 1.
        String[] strings = new String[]{texts[279], texts[282], texts[286 + rankingTab - 1]};
        footerTextId = 338;

        for (int column = 0; column < 3; column++) {
            drawTextLine(graphics, strings[column], 46 + column * 45, 74, 1, 2, 5);
        }

        // Draws rows scrollOffset..scrollOffset + 3, so the selected table must hold that many
        // rows.
        for (int row = 0; row < 4; row++) {
            int position = (rankings[rankingTab - 1][row + scrollOffset][1]
                         & '\uff00') >> 8;
            // 玩家所在行闪烁显示
            if ((currentRound > 14 && gameType > 5 ? qualifierSlots[currentRow * groupSize + position]
                    : currentRow * groupSize + position) != userEntry || menuTick % 10 < 5) {
                // The player's icon is drawn only on frames 0..4 of every 10.
                drawIconWithFrame(graphics, currentRound > 14 && gameType > 5
                        ? entryTeams[qualifierSlots[currentRow * groupSize + position]]
                        : entryTeams[currentRow * groupSize + position], 15, 59 + row * 13 + 27);
            }

            // Rows are 13 pixels apart, starting at y 86.
            graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
            graphics.setColor(Integer.MAX_VALUE);
            graphics.fillRect(31, 59 + row * 13 + 27 + 1, 132, 8);
            drawTextLine(graphics, "" + (row + 1 + scrollOffset), 46,
                         61 + row * 13 + 27, 2, 2, 4);
            short team = currentRound > 14 && gameType > 5 ? entryTeams[qualifierSlots[currentRow * groupSize + position]]
                    : entryTeams[currentRow * groupSize + position];
            // The low byte is the name index and the high byte is the position.
            int nameIndex = rankings[rankingTab - 1][row + scrollOffset][1] & 0xff;
            drawTextLine(graphics, "" + readName(team, nameIndex), 91,
                         61 + row * 13 + 27, 2, 2, 4);
            String string = "" + rankings[rankingTab - 1][row + scrollOffset][0];
            // Tab 3 values are in hundredths: 705 shows as 7.05 and 800 as 8.00.
            if (rankingTab == 3) {
                int fraction = rankings[rankingTab - 1][row + scrollOffset][0]
                            % 100;
                string = rankings[rankingTab - 1][row + scrollOffset][0] / 100 + "."
                         + (fraction / 10 == 0 ? "0" : "") + fraction;
            }

            drawTextLine(graphics, string, 136,
                         61 + row * 13 + 27, 2, 2, 4);
        }
    }

    /**
     * 绘制按分数排序的排名列表
     */
    private static void drawRankList() {
        int size;
        byte[] orderIndices;
        byte[] scores;
        short[] levels;

        // 确定列表项数
        switch (competitionType) {
            // Entries per group: four in mode 1; in mode 2 the category count for gameType 5,
            // otherwise half the board; in mode 4 eight up to level 14 and four after. Any other
            // mode gives 0.
            case 1:
                size = 4;
                break;
            case 2:
                size = gameType == 5 ? zoneTeamCounts[leagueZone] : competitionSize >> 1;
                break;
            case 4:
                size = currentRound > 14 ? 4 : 8;
                break;
            default:
                size = 0;
                break;
        }

        // In mode 4 before level 15, group 7 holds only the two entries at entryTeams[56] and
        // [57]. It is drawn on its own and skips the ranking.
        if (currentRow == 7 && currentRound <= 14 && competitionType == 4) {
            drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
            drawOutlinedBox(4, 26, 167, 129, 4, 8962934);
            Player2.spriteSheet.frames.drawFrame(graphics, 3, 0, 3, 125, 0, 0);
            drawUnitMarker(88, 129, 62, 1, 0);
            drawTextLine(graphics, texts[474], 88, 129, 1, 2, 0);
            for (int i = 0; i < 2; i++) {
                drawIconWithFrame(graphics, entryTeams[56 + i], 15, 61 + i * 13);
                drawTextLine(graphics, texts[474], 91, 61 + i * 13 + 3, 2, 2, 5);
            }
            return;
        }

        // 初始化排序所需的数组
        orderIndices = new byte[size];
        scores = new byte[size];
        levels = new short[size];
        for (int i = 0; i < size; i++) {
            orderIndices[i] = (byte) i;
            // Entry i of group currentRow is tableRows[currentRow * size + i], so with size 8 group
            // 2 covers rows 16..23. Byte 1 is the sort score and bytes 5-6 the level.
            scores[i] = tableRows[currentRow * size + i][1];
            levels[i] = readShort(tableRows[currentRow * size + i], 5);
        }
        // 排序列表
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (scores[i] < scores[j] || (scores[i] == scores[j] && levels[i] < levels[j])) {
                    // 交换元素
                    byte tempScore = scores[i];
                    scores[i] = scores[j];
                    scores[j] = tempScore;

                    byte tempIndex = orderIndices[i];
                    orderIndices[i] = orderIndices[j];
                    orderIndices[j] = tempIndex;

                    short tempLevel = levels[i];
                    levels[i] = levels[j];
                    levels[j] = tempLevel;
                }
            }
        }

        // 设定绘制区域
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        // 绘制背景框和边框
        drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);

        if (currentRound > 0 && (currentRound != 15 || competitionType != 4)) {
            footerTextId = 338;
        }

        // 绘制中央面板
        Player2.spriteSheet.frames.drawFrame(graphics, 3, 0, 3, 133, 0, 0);

        // 绘制标题和组名
        String prefix = gameType > 3 && gameType < 6 ? texts[29] : texts[245];
        // 65 is 'A', so row 0 is titled A and row 7 is titled H.
        String header = new StringBuffer().append(prefix).append(" ").append((char) (65 + currentRow)).toString();
        drawTextLine(graphics, header, 88, 136, 1, 2, 0);
        // && binds tighter than ||, so the marker is drawn whenever size is not 4, or in gameType
        // 5 when the category count is not 4.
        if (size != 4 || zoneTeamCounts[leagueZone] != 4 && gameType == 5) {
            drawUnitMarkerDefault(88, 79, 39, 0);
        }
        if (gameType != 5) {
            drawUnitMarker(88, 137, 62, 1, 0);
        }
        graphics.setColor(0);
        for (int i = 0; i < 6; i++) {
            // The headers sit at x 52, 72 … 152, one per column: rank, the four table-row bytes, and
            // level.
            drawTextLine(graphics, texts[239 + i], 46 + i * 20 + 6, 47, 1, 2, 5);
        }

        // 使选中的卡片出现在可见范围内
        if (competitionType == 2 && menuTick == 1) {
            for (int i = 0; i < size; i++) {
                if (userEntry == currentRow * size + orderIndices[i] && gameType != 5) {
                    scrollOffset = i;
                    break;
                }
            }
            if (scrollOffset > size - 4) {
                scrollOffset = size - 4;
            }
        }
        if (competitionType == 4 && menuTick == 1 && currentRound < 15) {
            for (int i = 0; i < size; i++) {
                if (currentRow * size + orderIndices[i] == userEntry) {
                    scrollOffset = i;
                    break;
                }
            }
            // In mode 4, groups other than the first are capped one row lower, at size - 5.
            if (scrollOffset > size - 4 && currentRow == 0 && size != 4) {
                scrollOffset = size - 4;
            } else if (scrollOffset > size - 5 && currentRow != 0 && size != 4) {
                scrollOffset = size - 5;
            }
        }
        // 绘制前两名的背景
        if (screenId == 126 && (scrollOffset == 0 || scrollOffset == 1)) {
            graphics.setColor(0);
            graphics.drawRect(7, 58, 164, 13 * (2 - scrollOffset) + 1);
            graphics.setColor(2132310789);
            graphics.fillRect(8, 59, 163, 13 * (2 - scrollOffset));
        }
        // 绘制列表项
        for (int i = 0; i < 4; i++) {
            int lineY = 61 + i * 13 + 3;
            // The selected team's icon blinks, hidden on frames 5-9 of every 10. From level 15 in
            // gameType 6 and up, the icon is looked up through qualifierSlots instead.
            if ((currentRound > 14 && gameType >= 6) || (currentRow * size + orderIndices[i + scrollOffset] == userEntry && menuTick % 10 >= 5)) {
                if (currentRound > 14 && gameType >= 6 && (qualifierSlots[currentRow * size + orderIndices[i + scrollOffset]] != userEntry || menuTick % 10 < 5)) {
                    drawIconWithFrame(graphics, entryTeams[qualifierSlots[currentRow * size + orderIndices[i + scrollOffset]]], 15, lineY - 4);
                }
            } else {
                drawIconWithFrame(graphics, entryTeams[currentRow * size + orderIndices[i + scrollOffset]], 15, lineY - 4);
            }
            graphics.setClip(0, 0, 176, 176);
            graphics.setColor(Integer.MAX_VALUE);
            if (screenId == 126 && i < 2) {
                graphics.fillRect(31, lineY - 3, 131, 10);
            } else {
                graphics.fillRect(31, lineY - 3, 132, 10);
            }
            drawTextLine(graphics, new StringBuffer().append("").append(i + 1 + scrollOffset).toString(), 51, lineY - 1, 2, 2, 4);
            for (int j = 1; j < 5; j++) {
                // Bytes 1-4 of the table row fill the columns at x 71, 91, 111 and 131.
                drawTextLine(graphics, new StringBuffer().append("").append(tableRows[currentRow * size + orderIndices[i + scrollOffset]][j]).toString(), 51 + j * 20, lineY - 1, 2, 2, 4);
            }
            short levelValue = readShort(tableRows[currentRow * size + orderIndices[i + scrollOffset]], 5);
            drawTextLine(graphics, new StringBuffer().append("").append(levelValue).toString(), 150, lineY - 1, 2, 2, 4);
        }
    }

    /**
     * 绘制对阵图
     */
    private static void drawCupBracket() {
        // An odd smallBracket shows four entries per side from bracketSlots[16..23], 36 px apart and
        // 8 px further in. An even value shows eight per side from bracketSlots[0..15], 18 px
        // apart.
        int skew = smallBracket % 2;
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        drawFramedBox(3, 26, 169, 150, 2, 2003762994, false, true);
        drawOutlinedBox(3, 26, 169, 150, 2, 8962934);
        for (int i = 0; i < 8 / (1 + skew); ++i) {
            int startY = 24 + 10 * (1 + skew) + i * (18 + skew * 18);
            int leftX = 13 + skew * 8;
            graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

            // bracketSlots holds board positions; entryTeams maps a position to the team id
            // that indexes teamShortNames.
            drawTextLine(graphics, teamShortNames[entryTeams[bracketSlots[skew * 16 + i]]], leftX - 8, startY + 3, 2, 1, 5);
            // The player's entry (matchTeams[0]) blinks and is shown only on frames 0-4 of every
            // 10.
            if (bracketSlots[skew * 16 + i] != matchTeams[0] || menuTick % 10 < 5) {
                drawIconWithFrame(graphics, entryTeams[bracketSlots[skew * 16 + i]], leftX + 15, startY);
            }

            int rightX = 164 - skew * 8;
            graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

            drawTextLine(graphics, teamShortNames[entryTeams[bracketSlots[skew * 16 + i + 8 / (1 + skew)]]], rightX - 12, startY + 3, 2, 1, 5);
            if (bracketSlots[skew * 16 + i + 8 / (1 + skew)] != matchTeams[0] || menuTick % 10 < 5) {
                drawIconWithFrame(graphics, entryTeams[bracketSlots[skew * 16 + i + 8 / (1 + skew)]], rightX - 30, startY);
            }
        }

        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        // 从外层到决赛逐层绘制连线，已晋级的线条着色
        int side;
        // Layer 4 is the outer round with 16 stubs (2 << 3); layer 1 is the final with 2. Layer 4
        // is skipped when smallBracket is 1, matching the odd view that lists no outer-round
        // entries.
        for (int layer = 4; layer > 0; --layer) {
            if (smallBracket != 1 || layer != 4) {
                for (int cell = 0; cell < 2 << layer - 1; ++cell) {
                    // rowDir puts the second pixel row below the line for cells 0-1 of
                    // each four and above it for cells 2-3. sideSign is -1 on the left half
                    // and +1 on the right, which mirrors the x arithmetic.
                    int rowDir = (((cell % 4) <= 1) ? 1 : -1);
                    side = cell % 2;
                    int sideSign = (side * 2 - 1);
                    int level;
                    if (gameType > 5) {
                        level = currentRound - 15;
                    } else {
                        level = currentRound;
                    }
                    // A layer is decided once level exceeds 6 - layer: layer 4 from level 3, the
                    // final from level 6. gameType above 5 counts levels from 15.
                    if (level > 6 - layer) {
                        if (layer == 1) {
                            // 0xFF3000 marks the player's path, 0xFFFF00 other decided entries,
                            // and 0x336666 undecided ones.
                            if (bracketSlots[28 + side] == matchTeams[0]) {
                                graphics.setColor(16723968);
                            } else {
                                graphics.setColor(16776960);
                            }
                        } else if (bracketSlots[(4 - layer) * (10 - 2 * (4 - layer)) * 2 + side * bracketLayout[layer - 1] + cell / 2] == matchTeams[0]) {
                            graphics.setColor(16723968);
                        } else {
                            graphics.setColor(16776960);
                        }
                    } else {
                        graphics.setColor(3368550);
                    }
                    int rowY = 10 * (bracketLayout[4 - layer] - 1) + cell / 2 * bracketLayout[4 + (4 - layer)];
                    int parentY = 10 * (bracketLayout[4 - (layer - 1)] - 1) + cell / 2 / 2 * bracketLayout[4 + (4 - (layer - 1))];
                    for (int i = 0; i < 2; ++i) {
                        graphics.drawLine(13 + 151 * side - 35 * sideSign - 8 * (4 - layer) * sideSign + 1 * sideSign, 40 + rowY + i * rowDir, 13 + 151 * side - 35 * sideSign - 8 * (4 - layer + 1) * sideSign, 40 + rowY + i * rowDir);
                    }
                    if (layer != 1) {

                        // The vertical link is lit only when the child entry equals its parent and
                        // the next layer's level is already reached. Parent blocks start at 16, 24
                        // and 28 for layers 4, 3 and 2, and cell / 4 puts two children under one
                        // parent.
                        if (bracketSlots[16 + (4 - layer) * (10 - 2 * (4 - layer)) + side * bracketLayout[layer - 2] + cell / 2 / 2] != bracketSlots[(4 - layer) * (10 - 2 * (4 - layer)) * 2 + side * bracketLayout[layer - 1] + cell / 2] || gameType > 5 && currentRound - 15 <= 6 - layer + 1 || gameType < 6 && currentRound <= 6 - layer + 1) {
                            graphics.setColor(3368550);
                        } else if (bracketSlots[16 + (4 - layer) * (10 - 2 * (4 - layer)) + side * bracketLayout[layer - 2] + cell / 2 / 2] == matchTeams[0]) {
                            graphics.setColor(16723968);
                        } else {
                            graphics.setColor(16776960);
                        }
                        for (int i = 0; i < 2; ++i) {
                            graphics.drawLine(13 + 151 * side - 35 * sideSign - 8 * (4 - layer + 1) * sideSign + i * sideSign, 40 + rowY, 13 + 151 * side - 35 * sideSign - 8 * (4 - layer + 1) * sideSign + i * sideSign, 40 + parentY);
                        }
                    }
                }
            }
        }
        int logoX;
        // There is one value per gameType, so gameType must be 0..7. The value picks a 20 px frame
        // of competitionLogos: the clip shows x 78..97 and the image shifts left by offset * 20.
        int[] offsets = new int[]{4, 4, 1, 2, 3, 2, 1, 1};
        int currentOffset = offsets[gameType];

        graphics.setClip(78, 88, 20, 22);
        logoX = 78 + -currentOffset * 20;
        graphics.drawImage(competitionLogos, logoX, 88, 0);
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        footerTextId = 338;
    }

    /**
     * 从 lockinfo 记录读取或保存解锁状态。
     *
     * @param writeFlag 是否写入
     */
    private static void syncLockRecord(boolean writeFlag) {
        // Any RMS failure is ignored, and unlockBits then keeps its current value.
        try {
            // Nine bytes, one per lock bit, each 0 or 1.
            byte[] lockBytes = new byte[9];
            recordStore = RecordStore.openRecordStore("lockinfo", true);
            if (writeFlag) {
                // 将解锁状态写入记录
                for (int j = 0; j < 9; ++j) {
                    if ((unlockBits & 1 << j) != 0) {
                        lockBytes[j] = 1;
                    } else {
                        lockBytes[j] = 0;
                    }
                }

                // setRecord needs record 1 to exist already. If it does not, the exception is
                // swallowed and nothing is saved.
                recordStore.setRecord(1, lockBytes, 0, lockBytes.length);
            } else if (recordStore.getNumRecords() > 0) {
                // 从记录读取解锁状态
                recordStore.getRecord(1, lockBytes, 0);
                unlockBits = 0;
                for (int i = 0; i < 9; ++i) {
                    // Any byte other than 1 reads as locked.
                    if (lockBytes[i] == 1) {
                        unlockBits |= 1 << i;
                    }
                }
            } else {
                // 记录不存在，新建记录
                for (int j = 0; j < 9; ++j) {
                    if ((unlockBits & 1 << j) != 0) {
                        lockBytes[j] = 1;
                    } else {
                        lockBytes[j] = 0;
                    }
                }

                // An empty store is seeded from the current unlockBits. The first record added gets
                // id 1, which the other two paths read and write.
                recordStore.addRecord(lockBytes, 0, lockBytes.length);
            }

            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * 检查 60-68 范围内的编号是否已解锁
     *
     * @param team 编号
     * @return 是否已解锁
     */
    private static boolean isUnlocked(int team) {
        if (team >= 60 && team < 69) {
            // Type 60 maps to bit 0 and 68 to bit 8.
            if ((unlockBits & 1 << team - 60) != 0) {
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * 将当前状态写入存档缓冲区
     */
    private static void packFullRecord() {
        // Fixed layout of 1264 bytes, with 16-bit values little-endian. Offsets: 0 level; 1-2
        // userEntry; 3-4 savedTeam; 5-6 playersUsed; 7-9 single bytes; 10-13 leagueCoins and requestCount; 14-61
        // two rows of 12 matchStats; 62-661 goalEvents; 662-683 two teams of 11; 684-725
        // lineupOrder; 726-983 129 entryTeams; 984-1241 levelScores; 1242 name; 1252 code;
        // 1262-1263 userId. unpackState reads the same offsets, so the two must change together.
        saveBuffer[0] = (byte) currentRound;
        saveBuffer[1] = (byte) (userEntry & 255);
        saveBuffer[2] = (byte) ((userEntry & '\uff00') >> 8);
        saveBuffer[3] = (byte) (savedTeam & 255);
        saveBuffer[4] = (byte) ((savedTeam & '\uff00') >> 8);
        saveBuffer[5] = (byte) playersUsed[0];
        saveBuffer[6] = (byte) playersUsed[1];
        saveBuffer[7] = (byte) goalCount;
        saveBuffer[8] = (byte) matchLengthIndex;
        saveBuffer[9] = (byte) skillLevel;
        saveBuffer[10] = (byte) (leagueCoins & 255);
        saveBuffer[11] = (byte) ((leagueCoins & '\uff00') >> 8);
        saveBuffer[12] = (byte) (requestCount & 255);
        saveBuffer[13] = (byte) ((requestCount & '\uff00') >> 8);

        int v;
        for (v = 0; v < 12; ++v) {
            saveBuffer[14 + v * 2] = (byte) (matchStats[0][v] & 255);
            saveBuffer[14 + v * 2 + 1] = (byte) ((matchStats[0][v] & '\uff00') >> 8);
        }

        for (v = 0; v < 12; ++v) {
            saveBuffer[38 + v * 2] = (byte) (matchStats[1][v] & 255);
            saveBuffer[38 + v * 2 + 1] = (byte) ((matchStats[1][v] & '\uff00') >> 8);
        }

        System.arraycopy(goalEvents, 0, saveBuffer, 62, 600);

        for (v = 0; v < 11; ++v) {
            saveBuffer[662 + v] = GameState.teams[0].players[v].value;
            saveBuffer[673 + v] = GameState.teams[1].players[v].value;
        }

        for (v = 0; v < 2; ++v) {
            System.arraycopy(lineupOrder[v], 0, saveBuffer, 684 + v * 21, 21);
        }

        for (v = 0; v < 129; ++v) {
            saveBuffer[726 + v * 2] = (byte) (entryTeams[v] & 255);
            saveBuffer[726 + v * 2 + 1] = (byte) ((entryTeams[v] & '\uff00') >> 8);
        }

        System.arraycopy(levelScores, 0, saveBuffer, 984, 258);

        // Only the low 8 bits of each char are stored, and unpackState reads ten bytes per field.
        // A name longer than 10 characters runs into the code bytes at 1252.
        for (v = 0; v < playerName.length(); ++v) {
            saveBuffer[1242 + v] = (byte) (playerName.charAt(v) + 0);
        }

        for (v = 0; v < playerCode.length(); ++v) {
            saveBuffer[1252 + v] = (byte) (playerCode.charAt(v) + 0);
        }

        saveBuffer[1262] = (byte) (userId & 255);
        saveBuffer[1263] = (byte) ((userId & '\uff00') >> 8);
    }

    /**
     * 从存档缓冲区恢复状态
     */
    private static void unpackState() {
        currentRound = saveBuffer[0] & 255;
        // The (short) cast makes values from 0x8000 up come back negative.
        userEntry = (short) (saveBuffer[1] & 255);
        userEntry = (short) (userEntry | saveBuffer[2] << 8 & '\uff00');
        savedTeam = (short) (saveBuffer[3] & 255);
        savedTeam = (short) (savedTeam | saveBuffer[4] << 8 & '\uff00');
        // Plain byte reads sign-extend, so values stored above 127 return negative.
        playersUsed[0] = saveBuffer[5];
        playersUsed[1] = saveBuffer[6];
        goalCount = saveBuffer[7];
        matchLengthIndex = saveBuffer[8];
        skillLevel = saveBuffer[9];
        leagueCoins = (short) (saveBuffer[10] & 255);
        leagueCoins = (short) (leagueCoins | saveBuffer[11] << 8 & '\uff00');
        requestCount = (short) (saveBuffer[12] & 255);
        requestCount = (short) (requestCount | saveBuffer[13] << 8 & '\uff00');

        int k;
        for (k = 0; k < 12; ++k) {
            matchStats[0][k] = (short) (saveBuffer[14 + k * 2] & 255);
            matchStats[0][k] = (short) (matchStats[0][k] | saveBuffer[14 + k * 2 + 1] << 8 & '\uff00');
        }

        for (k = 0; k < 12; ++k) {
            matchStats[1][k] = (short) (saveBuffer[38 + k * 2] & 255);
            matchStats[1][k] = (short) (matchStats[1][k] | saveBuffer[38 + k * 2 + 1] << 8 & '\uff00');
        }

        System.arraycopy(saveBuffer, 62, goalEvents, 0, 600);

        for (k = 0; k < 11; ++k) {
            GameState.teams[0].players[k].value = saveBuffer[662 + k];
            GameState.teams[1].players[k].value = saveBuffer[673 + k];
        }

        for (k = 0; k < 2; ++k) {
            System.arraycopy(saveBuffer, 684 + k * 21, lineupOrder[k], 0, 21);
        }

        for (k = 0; k < 129; ++k) {
            entryTeams[k] = (short) (saveBuffer[726 + k * 2] & 255);
            entryTeams[k] = (short) (entryTeams[k] | saveBuffer[726 + k * 2 + 1] << 8 & '\uff00');
        }

        System.arraycopy(saveBuffer, 984, levelScores, 0, 258);
        StringBuffer buffer = new StringBuffer("");

        for (k = 0; k < 10; ++k) {
            // Zero bytes are skipped, not treated as an end marker.
            if (saveBuffer[1242 + k] != 0) {
                buffer.append((char) saveBuffer[1242 + k]);
            }
        }

        playerName = buffer.toString();
        buffer = new StringBuffer("");

        for (k = 0; k < 10; ++k) {
            if (saveBuffer[1252 + k] != 0) {
                buffer.append((char) saveBuffer[1252 + k]);
            }
        }

        playerCode = buffer.toString();
        // userId is rebuilt unsigned, 0..65535, unlike the short fields above.
        userId = saveBuffer[1262] & 255;
        userId |= (saveBuffer[1263] & 255) << 8;

        // This must run after entryTeams is restored. It takes the last position holding the
        // user's entry and leaves matchTeams[0] unchanged if no position does.
        for (k = 0; k < 129; ++k) {
            if (entryTeams[k] == userEntry) {
                matchTeams[0] = k;
            }
        }
    }

    /**
     * 将游戏状态写入保存缓冲区
     */
    private static void packModeRecord() {
        // Variable layout: every later offset depends on gameType and exploreMode, so a reader
        // must know both. gameType 4 without explore gives 6 + 256 + 64 + 2 + 64 + 5 + 10 + 86 =
        // 493 bytes. gameType 6 with explore gives 7 + 464 + 64 + 2 + 116 + 5 + 10 + 86 + 16 =
        // 770.
        int cardArraySize = gameType >= 5 ? 58 : 32;
        int offset = 0;

        // 保存当前关卡和当前卡片
        saveBuffer[offset++] = (byte) currentRound;
        // Only the low byte of userEntry is kept here.
        saveBuffer[offset++] = (byte) userEntry;
        saveBuffer[offset++] = (byte) competitionSize;

        // 保存标志位
        int specialFlags = 0;
        for (int j = 0; j < GameState.homeTeam.squad.length; ++j) {
            // Only the first 21 switches survive, since the three bytes keep bits 0-20.
            specialFlags |= GameState.homeTeam.squad[j] ? 1 << j : 0;
        }
        saveBuffer[offset++] = (byte) (specialFlags & 0xFF);
        saveBuffer[offset++] = (byte) ((specialFlags >> 8) & 0xFF);
        saveBuffer[offset++] = (byte) ((specialFlags >> 16) & 0x1F);

        // 模式与分组编号合并为一个字节
        if (exploreMode) {
            // gameType goes in the high nibble and leagueZone in the low, so both must fit 0..15.
            // gameType 5 with leagueZone 3 gives 0x53.
            saveBuffer[offset++] = (byte) (((gameType << 4) & 0xF0) + (leagueZone & 0x0F));
        }

        // 保存卡片数据
        for (int i = 0; i < cardArraySize; ++i) {
            System.arraycopy(tableRows[i], 0, saveBuffer, offset + i * 8, 8);
        }
        offset += cardArraySize * 8;

        // 保存对阵状态
        for (int i = 0; i < 32; ++i) {
            saveBuffer[offset + i * 2] = (byte) (bracketSlots[i] & 0xFF);
            saveBuffer[offset + i * 2 + 1] = (byte) ((bracketSlots[i] & 0xFF00) >> 8);
        }
        offset += 64;

        saveBuffer[offset++] = (byte) matchLengthIndex;
        saveBuffer[offset++] = (byte) skillLevel;

        for (int i = 0; i < cardArraySize; ++i) {
            saveBuffer[offset + i * 2] = (byte) (entryTeams[i] & 0xFF);
            saveBuffer[offset + i * 2 + 1] = (byte) ((entryTeams[i] & 0xFF00) >> 8);
        }
        offset += cardArraySize << 1;

        // 保存其他标志和设置
        saveBuffer[offset++] = (byte) (eliminated ? 1 : 0);
        saveBuffer[offset++] = matchResult;
        saveBuffer[offset++] = (byte) (secondLeg ? 1 : 0);
        saveBuffer[offset++] = (byte) firstLegHome;
        saveBuffer[offset++] = (byte) firstLegAway;

        for (int i = 0; i < 10; ++i) {
            saveBuffer[offset + i] = ratingOffsets[i];
        }
        offset += 10;

        for (int j = 0; j < 16; ++j) {
            saveBuffer[offset + 2 * j] = (byte) (playerGoals[j] & 0xFF);
            saveBuffer[offset + 2 * j + 1] = (byte) ((playerGoals[j] & 0xFF00) >> 8);
        }
        offset += 32;

        for (int j = 0; j < 16; ++j) {
            saveBuffer[offset + 2 * j] = (byte) (playerAssists[j] & 0xFF);
            saveBuffer[offset + 2 * j + 1] = (byte) ((playerAssists[j] & 0xFF00) >> 8);
        }
        offset += 32;

        for (int j = 0; j < 11; ++j) {
            saveBuffer[offset + 2 * j] = (byte) (playerRatings[j] & 0xFF);
            saveBuffer[offset + 2 * j + 1] = (byte) ((playerRatings[j] & 0xFF00) >> 8);
        }
        offset += 22;

        if (gameType > 5) {
            for (int i = 0; i < 16; ++i) {
                // Each qualifierSlots entry is cut to one byte.
                saveBuffer[offset + i] = (byte) qualifierSlots[i];
            }
        }
    }

    // Restores the mode state from saveBuffer; the layout depends on gameType and exploreMode
    private static void unpackModeRecord() {
        currentRound = saveBuffer[0];
        matchTeams[0] = userEntry = saveBuffer[1];
        competitionSize = saveBuffer[2];
        // Each team takes 8 bytes of tableRows, so teamCount must match the count used when the
        // record was packed, or every later field is read from the wrong offset.
        int teamCount = gameType >= 5 ? 58 : 32;
        int unused = 0;
        // Option flag i is bit i of bytes 3-5, with byte 3 holding the lowest eight bits.
        int flagBits = (saveBuffer[5] & 0xff) << 16 | (saveBuffer[4] & 0xff) << 8 | saveBuffer[3] & 0xff;
        int offset = 6;
        for (int i = 0; i < GameState.homeTeam.squad.length; i++) {
            GameState.homeTeam.squad[i] = (flagBits & 1 << i) != 0;
        }
        // Explore saves carry one extra byte here, camera speed in the high nibble and shift in
        // the low one, which moves every later offset up by one.
        if (exploreMode) {
            savedGameType = saveBuffer[6] >> 4 & 0xf;
            savedZone = saveBuffer[6] & 0xf;
            offset++;
        }
        for (int i = 0; i < teamCount; i++) {
            System.arraycopy(saveBuffer, offset + i * 8, tableRows[i], 0, 8);
        }
        // With 32 teams and no explore byte the blocks end at 262, 326, 328, 392, 397, 407, 439,
        // 471 and 493, exactly the 493-byte buffer syncRecordStoreSized allocates below gameType 5.
        int pos = offset + teamCount * 8;
        for (int i = 0; i < 32; i++) {
            // Shorts are stored low byte first; masking with 0xff stops a negative low byte from
            // filling the high bits.
            bracketSlots[i] = (short) (saveBuffer[pos + i * 2] & 0xff);
            bracketSlots[i] |= (short) (saveBuffer[pos + i * 2 + 1] << 8 & 0xff00);
        }
        pos += 64;
        matchLengthIndex = saveBuffer[pos++];
        // The matchLengths entry is scaled by 60 * 1000, so an entry of 3 gives 180000.
        matchMillis = matchLengths[matchLengthIndex] * 60 * 1000;
        skillLevel = saveBuffer[pos++];
        for (int i = 0; i < teamCount; i++) {
            entryTeams[i] = (short) (saveBuffer[pos + i * 2] & 0xff);
            entryTeams[i] |= (short) (saveBuffer[pos + i * 2 + 1] << 8 & 0xff00);
        }
        pos += teamCount << 1;
        eliminated = saveBuffer[pos++] == 1;
        matchResult = saveBuffer[pos++];
        secondLeg = saveBuffer[pos++] == 1;
        firstLegHome = saveBuffer[pos++];
        firstLegAway = saveBuffer[pos++];
        for (int i = 0; i < 10; i++) {
            ratingOffsets[i] = saveBuffer[pos + i];
        }
        pos += 10;
        for (int i = 0; i < 16; i++) {
            playerGoals[i] = (short) (saveBuffer[pos + 2 * i] & 0xff);
            playerGoals[i] |= (short) (saveBuffer[pos + 2 * i + 1] << 8 & 0xff00);
        }
        pos += 32;
        for (int i = 0; i < 16; i++) {
            playerAssists[i] = (short) (saveBuffer[pos + 2 * i] & 0xff);
            playerAssists[i] |= (short) (saveBuffer[pos + 2 * i + 1] << 8 & 0xff00);
        }
        pos += 32;
        for (int i = 0; i < 11; i++) {
            playerRatings[i] = (short) (saveBuffer[pos + 2 * i] & 0xff);
            playerRatings[i] |= (short) (saveBuffer[pos + 2 * i + 1] << 8 & 0xff00);
        }
        pos += 22;
        if (gameType > 5) {
            for (int i = 0; i < 16; i++) {
                qualifierSlots[i] = (short) saveBuffer[pos + i];
            }
        }
        // The schedule is not stored in the record but rebuilt here, so competitionSize from byte 2 must
        // already be restored before allocScheduleTables runs.
        if (gameType > 3) {
            allocScheduleTables();
            if (gameType == 5) {
                buildHomeAwaySchedule();
            } else {
                buildRoundRobinSchedule();
            }
        }
        // These three are reset to fixed values on every load rather than read from the record.
        attackShare = 5;
        defenceShare = 5;
        attitudePreset = 2;
    }

    /**
     * Loads or saves the whole state as record 1 of storeName through a 1286-byte buffer.
     */
    private static void syncRecordStore(boolean write, String storeName) {
        try {
            saveBuffer = new byte[1286];
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (write) {
                // An existing record 1 is overwritten; an empty store gets it added, so later
                // setRecord calls have a target.
                if (recordStore.getNumRecords() > 0) {
                    packFullRecord();
                    recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
                } else {
                    packFullRecord();
                    recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                unpackState();
                saveFound = true;
                // Mode 8 rebuilds unit 0 from the restored team index right after loading.
                if (gameType == 8) {
                    leagueLoaded = true;
                    loadDatabaseTeam(0, userEntry, 0);
                }
            }
            recordStore.closeRecordStore();
            saveBuffer = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same record-1 protocol as syncRecordStore, with the buffer sized for the layout
     * unpackModeRecord reads.
     */
    private static void syncRecordStoreSized(boolean write, String storeName) {
        try {
            // record size depends on the game mode
            if (exploreMode) {
                saveBuffer = new byte[767];
            } else if (gameType <= 3) {
                saveBuffer = new byte[493];
            } else if (gameType < 5) {
                saveBuffer = new byte[493];
            } else if (gameType < 8) {
                saveBuffer = new byte[769];
            } else {
                saveBuffer = new byte[1286];
            }
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (write) {
                if (recordStore.getNumRecords() > 0) {
                    packModeRecord();
                    recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
                } else {
                    packModeRecord();
                    recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                unpackModeRecord();
                saveFound = true;
                if (gameType == 8) {
                    leagueLoaded = true;
                    loadDatabaseTeam(0, matchTeams[0], 0);
                }
            }
            recordStore.closeRecordStore();
            saveBuffer = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mode 5 uses a square of zoneTeamCounts[leagueZone], modes 6 and up a fixed 8x8, and the rest
     * half of competitionSize because the teams form two groups sharing one schedule.
     */
    private static void allocScheduleTables() {
        roundSchedule = gameType == 5
                ? new byte[zoneTeamCounts[leagueZone]][zoneTeamCounts[leagueZone]]
                : new byte[gameType >= 6 ? 8 : (competitionSize >> 1)][gameType >= 6 ? 8 : (competitionSize >> 1)];
        orderIndex = new byte[competitionSize];
    }

    private static void clearScoreTable() {
        currentRound = 0;
        // Zeroes the round counter and the 8-byte row of every team.
        for (int i = 0; i < competitionSize; i++) {
            tableRows[i][0] = 0;
            tableRows[i][1] = 0;
            tableRows[i][2] = 0;
            tableRows[i][3] = 0;
            tableRows[i][4] = 0;
            tableRows[i][5] = 0;
            tableRows[i][6] = 0;
            tableRows[i][7] = 0;
        }
    }

    private static void clearSlotIndex() {
        for (int i = 0; i < competitionSize; i++) {
            // -1 marks an empty entry.
            entryTeams[i] = -1;
        }
    }

    // Builds the round-robin schedule: roundSchedule[a][b] holds the round in which a meets b
    private static void buildRoundRobinSchedule() {
        byte k;
        int i;
        int j;
        int size = competitionType == 4 ? 8 : competitionSize >> 1;

        for (j = 0; j < size; j++) {
            for (int col = 0; col < size; col++) {
                roundSchedule[j][col] = 0;
            }
        }

        // Row 0 seeds the schedule: team 0 meets team k in round k, so rounds run from 1 to size-1
        // and 0 marks "no match", the diagonal included.
        for (k = 1; k < size; k = (byte) (k + 1)) {
            roundSchedule[0][k] = k;
            if (competitionType == 4) {
                // The return leg sits below the diagonal as round + size - 1, so with size 8 the
                // first leg uses rounds 1-7 and the second 8-14.
                roundSchedule[k][0] = (byte) (k + size - 1);
            }
        }

        // Each later pair takes the round after the one row k-1 gave team j, wrapped into
        // 1..size-1, and steps on while team k already plays that round against a lower team. With
        // size 4 this gives round 1: 0-1, 2-3; round 2: 0-2, 1-3; round 3: 0-3, 1-2.
        for (k = 1; k < size - 1; k = (byte) (k + 1)) {
            for (j = k + 1; j < size; j++) {
                byte round = (byte) (roundSchedule[k - 1][j] + 1);
                boolean roundFree = false;
                while (!roundFree) {
                    if (round > size - 1) {
                        round = (byte) (round - (size - 1));
                    }
                    boolean roundTaken = false;
                    for (i = 0; i < k; i++) {
                        if (roundSchedule[i][k] == round) {
                            roundTaken = true;
                            round = (byte) (round + 1);
                            // Setting i to k ends the scan; the while loop then retries with the
                            // bumped round and wraps it if it passed size - 1.
                            i = k;
                        }
                    }
                    if (!roundTaken) {
                        roundFree = true;
                    }
                }
                roundSchedule[k][j] = round;
                if (competitionType == 4) {
                    roundSchedule[j][k] = (byte) (round + size - 1);
                }
            }
        }
    }

    /**
     * Same schedule as buildRoundRobinSchedule, but the size comes from zoneTeamCounts[leagueZone] and
     * the return leg is always filled.
     */
    private static void buildHomeAwaySchedule() {
        byte k;
        int j;
        int size = zoneTeamCounts[leagueZone];

        for (j = 0; j < size; j++) {
            for (int col = 0; col < size; col++) {
                roundSchedule[j][col] = 0;
            }
        }

        for (k = 1; k < size; k = (byte) (k + 1)) {
            roundSchedule[0][k] = k;
            roundSchedule[k][0] = (byte) (k + size - 1);
        }

        for (k = 1; k < size - 1; k = (byte) (k + 1)) {
            for (j = k + 1; j < size; j++) {
                byte round = (byte) (roundSchedule[k - 1][j] + 1);
                boolean roundFree = false;
                while (!roundFree) {
                    if (round > size - 1) {
                        round = (byte) (round - (size - 1));
                    }
                    boolean roundTaken = false;
                    int i = 0;
                    while (i < k) {
                        if (roundSchedule[i][k] == round) {
                            roundTaken = true;
                            round = (byte) (round + 1);
                            i = k;
                        }
                        i++;
                    }
                    if (!roundTaken) {
                        roundFree = true;
                    }
                }
                roundSchedule[k][j] = round;
                roundSchedule[j][k] = (byte) (round + size - 1);
            }
        }
    }

    /**
     * Collects the fixtures of round currentRound + 1 for both groups; the second group reuses
     * the same grid with team indices shifted by 16.
     */
    private static void collectLeagueFixturesByHalf() {
        for (int i = 0; i < competitionSize * 2; i++) {
            fixtureList[i] = -1;
        }
        int count = 0;
        for (int side = 0; side < 2; side++) {
            for (int gr = 0; gr < competitionSize >> 1; gr++) {
                for (int gc = 0; gc < competitionSize >> 1; gc++) {
                    if (roundSchedule[gr][gc] == currentRound + 1) {
                        // Each fixture takes four fixtureList slots, home at count*4 and away at
                        // count*4+1; with 32 teams that is 16 fixtures, the 64 entries cleared
                        // above.
                        fixtureList[count << 2] = (short) (side == 0 ? gr : gr + 16);
                        fixtureList[(count << 2) + 1] = (short) (side == 0 ? gc : gc + 16);
                        // When the player's team in matchTeams[0] is found, the opponent goes to
                        // matchTeams[1] and flipSides records whether the player is at home.
                        if (fixtureList[count << 2] == matchTeams[0]) {
                            matchTeams[1] = fixtureList[(count << 2) + 1];
                            flipSides = true;
                        } else if (fixtureList[(count << 2) + 1] == matchTeams[0]) {
                            matchTeams[1] = fixtureList[count << 2];
                            flipSides = false;
                        }
                        count++;
                    }
                }
            }
        }
        loadDatabaseTeam(1, entryTeams[matchTeams[1]], 0);
    }

    private static void collectLeagueFixtures() {
        for (int i = 0; i < fixtureList.length; i++) {
            fixtureList[i] = -1;
        }
        int count = 0;
        matchTeams[1] = -1;
        for (int gr = 0; gr < zoneTeamCounts[leagueZone]; gr++) {
            for (int gc = 0; gc < zoneTeamCounts[leagueZone]; gc++) {
                if (roundSchedule[gr][gc] == currentRound + 1) {
                    fixtureList[count << 2] = (short) gr;
                    fixtureList[(count << 2) + 1] = (short) gc;
                    if (fixtureList[count << 2] == matchTeams[0]) {
                        matchTeams[1] = fixtureList[(count << 2) + 1];
                        flipSides = true;
                    } else if (fixtureList[(count << 2) + 1] == matchTeams[0]) {
                        matchTeams[1] = fixtureList[count << 2];
                        flipSides = false;
                    }
                    count++;
                }
            }
        }
        // matchTeams[1] stays -1 when the player has no fixture this round, and then no opponent
        // unit is built.
        if (matchTeams[1] > -1) {
            loadDatabaseTeam(1, entryTeams[matchTeams[1]], 0);
        }
    }

    private static void playLeagueRoundByHalf() {
        byte result;
        fixtureIndex = 0;
        int size = competitionSize >> 1;
        for (int side = 0; side < 2; side++) {
            int sideOffset = side == 0 ? 0 : 16;
            for (int gr = 0; gr < size; gr++) {
                for (int gc = 0; gc < size; gc++) {
                    // Unlike the collect methods this matches currentRound itself, not
                    // currentRound + 1.
                    if (roundSchedule[gr][gc] != currentRound) continue;
                    result = playFixture(gr + sideOffset, gc + sideOffset);
                    // For a result of 1 to 3, column 2 rises for the side given 3 points,
                    // column 3 for both on a draw, and column 4 for the side given none; column 1
                    // holds the points.
                    tableRows[gr + sideOffset][5 - result] = (byte) (tableRows[gr + sideOffset][5 - result] + 1);
                    tableRows[gc + sideOffset][1 + result] = (byte) (tableRows[gc + sideOffset][1 + result] + 1);
                    // Direction 3 gives the home row 3 points, 2 gives each side 1, anything else
                    // gives the away row 3.
                    if (result == 3) {
                        tableRows[gr + sideOffset][1] = (byte) (tableRows[gr + sideOffset][1] + 3);
                        continue;
                    }
                    if (result == 2) {
                        tableRows[gr + sideOffset][1] = (byte) (tableRows[gr + sideOffset][1] + 1);
                        tableRows[gc + sideOffset][1] = (byte) (tableRows[gc + sideOffset][1] + 1);
                        continue;
                    }
                    tableRows[gc + sideOffset][1] = (byte) (tableRows[gc + sideOffset][1] + 3);
                }
            }
        }
    }

    private static void playLeagueRound() {
        byte result;
        fixtureIndex = 0;
        for (int gr = 0; gr < zoneTeamCounts[leagueZone]; gr++) {
            for (int gc = 0; gc < zoneTeamCounts[leagueZone]; gc++) {
                if (roundSchedule[gr][gc] != currentRound) continue;
                result = playFixture(gr + 0, gc + 0);
                tableRows[gr + 0][5 - result] = (byte) (tableRows[gr + 0][5 - result] + 1);
                tableRows[gc + 0][1 + result] = (byte) (tableRows[gc + 0][1 + result] + 1);
                if (result == 3) {
                    tableRows[gr + 0][1] = (byte) (tableRows[gr + 0][1] + 3);
                    continue;
                }
                if (result == 2) {
                    tableRows[gr + 0][1] = (byte) (tableRows[gr + 0][1] + 1);
                    tableRows[gc + 0][1] = (byte) (tableRows[gc + 0][1] + 1);
                    continue;
                }
                tableRows[gc + 0][1] = (byte) (tableRows[gc + 0][1] + 3);
            }
        }
    }

    /**
     * Sorts orderIndex so column 1 descends, ties broken by readShort(tableRows[i], 5), descending
     * too.
     */
    private static void sortStandingsByHalf() {
        int size = competitionSize >> 1;
        byte[] points = new byte[competitionSize];
        short[] goalDiffs = new short[competitionSize];
        for (int i = 0; i < competitionSize; i++) {
            orderIndex[i] = (byte) i;
            points[i] = tableRows[i][1];
            goalDiffs[i] = readShort(tableRows[i], 5);
        }
        // Each group is sorted only within its own range, 0 to size-1 and 16 to 16+size-1, so the
        // groups never mix.
        for (int side = 0; side < 2; side++) {
            int regionStart = side == 0 ? 0 : 16;
            for (int i = regionStart; i < size + (side == 0 ? 0 : 16); i++) {
                for (int j = i + 1; j < size + (side == 0 ? 0 : 16); j++) {
                    if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                        int tmp = points[i];
                        points[i] = points[j];
                        points[j] = (byte) tmp;
                        tmp = orderIndex[i];
                        orderIndex[i] = orderIndex[j];
                        orderIndex[j] = (byte) tmp;
                        int tempDiff = goalDiffs[i];
                        goalDiffs[i] = goalDiffs[j];
                        goalDiffs[j] = (short) tempDiff;
                    }
                }
            }
        }
        // playerRank ends as the player's position in orderIndex.
        for (int i = 0; i < competitionSize; i++) {
            if (orderIndex[i] == matchTeams[0]) {
                playerRank = i;
            }
        }
    }

    private static void sortStandings() {
        int size = zoneTeamCounts[leagueZone];
        byte[] points = new byte[competitionSize];
        short[] goalDiffs = new short[competitionSize];
        for (int i = 0; i < competitionSize; i++) {
            orderIndex[i] = (byte) i;
            points[i] = tableRows[i][1];
            goalDiffs[i] = readShort(tableRows[i], 5);
        }
        // Only the first size entries are sorted; later rows keep their own index.
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                    int tmp = points[i];
                    points[i] = points[j];
                    points[j] = (byte) tmp;
                    tmp = orderIndex[i];
                    orderIndex[i] = orderIndex[j];
                    orderIndex[j] = (byte) tmp;
                    int tempDiff = goalDiffs[i];
                    goalDiffs[i] = goalDiffs[j];
                    goalDiffs[j] = (short) tempDiff;
                }
            }
        }
        for (int i = 0; i < competitionSize; i++) {
            if (orderIndex[i] == matchTeams[0]) {
                playerRank = i;
            }
        }
    }

    /**
     * Layout: 0-623 teamRecords, 624 lastTrophy, 625-654 trophyData, 655 matchesPlayed, 656-658 mixer
     * and hint flags, 659-666 settings, 667-683 scenarioStatus.
     */
    private static void packSaveBuffer() {
        int j;
        int i = 0;
        // With returnScreen at 120 bytes 0-655 keep whatever gameRecord already held, yet
        // unpackSaveBuffer always reads them back.
        if (returnScreen != 120) {
            for (j = 0; j < 624; j++) {
                gameRecord[j] = teamRecords[j];
            }
            gameRecord[624] = (byte) lastTrophy;
            System.arraycopy(trophyData, 0, gameRecord, 625, 30);
            gameRecord[655] = (byte) matchesPlayed;
        }

        gameRecord[656] = (byte) (mixerStopped ? 1 : 0);
        gameRecord[657] = (byte) (popupsOn ? 1 : 0);
        gameRecord[658] = (byte) (hintOn ? 1 : 0);

        // A compact save stops after byte 658; unpack then leaves the settings and path values as
        // they are in memory.
        if (matchPaused) {
            return;
        }

        gameRecord[659] = (byte) skillLevel;
        gameRecord[660] = (byte) matchLengthIndex;
        gameRecord[661] = (byte) (initialized ? 1 : 0);
        gameRecord[662] = (byte) venueIndex;
        gameRecord[663] = (byte) weatherType;
        gameRecord[664] = (byte) lightMode;
        gameRecord[665] = (byte) groundType;
        gameRecord[666] = (byte) extraTimeOption;

        for (j = 0; j < 17; j++) {
            gameRecord[667 + j] = (byte) scenarioStatus[j];
        }
    }

    private static void unpackSaveBuffer() {
        int j;
        int i = 0;
        for (j = 0; j < 624; j++) {
            teamRecords[j] = gameRecord[j];
        }
        lastTrophy = gameRecord[624];
        System.arraycopy(gameRecord, 625, trophyData, 0, 30);
        matchesPlayed = gameRecord[655];

        mixerStopped = gameRecord[656] == 1;
        popupsOn = gameRecord[657] == 1;
        hintOn = gameRecord[658] == 1;

        if (matchPaused) {
            return;
        }

        skillLevel = gameRecord[659];
        matchLengthIndex = gameRecord[660];
        initialized = gameRecord[661] == 1;
        venueIndex = gameRecord[662];
        weatherType = gameRecord[663];
        lightMode = gameRecord[664];
        groundType = gameRecord[665];
        extraTimeOption = gameRecord[666];

        for (j = 0; j < 17; j++) {
            scenarioStatus[j] = gameRecord[667 + j];
        }
    }

    /**
     * Writing uses setRecord on record 1; the load path adds that record from the current values
     * when the store is empty.
     */
    private static void persistGame(boolean write) {
        try {
            if (write) {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packSaveBuffer();
                recordStore.setRecord(1, gameRecord, 0, gameRecord.length);
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, gameRecord, 0);
                    unpackSaveBuffer();
                } else {
                    packSaveBuffer();
                    recordStore.addRecord(gameRecord, 0, gameRecord.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Maps the mode to a result slot of 3 trophyData bytes: a set marker, then the low and high
     * byte of the player's entryTeams entry. gameType 2 with hasBonus gives slot 1, bytes 3-5.
     */
    private static void recordLevelResult() {
        int slot = 0;
        switch (gameType) {
            case 0:  slot = gameType;       break;
            case 1:  slot = gameType - 1;  break;
            case 2: slot = hasBonus ? gameType - 1 : gameType; break;
            case 3: case 4: slot = gameType; break;
            case 5:  slot = gameType + leagueZone; break;
            case 6: case 7: slot = gameType + 4; break;
        }
        trophyData[slot * 3]     = (byte) 1;
        trophyData[slot * 3 + 1] = (byte) (entryTeams[matchTeams[0]] & 0xff);
        trophyData[slot * 3 + 2] = (byte) ((entryTeams[matchTeams[0]] & 0xff00) >> 8);
        lastTrophy = slot;
        // The result is written to the store at once.
        persistGame(true);
    }

    private static void prepareScenario() {
        // Each stage has 12 scenarioSetup entries: 0 player unit, 1 opponent, 2 kitCombo, 9 flag
        // bits, 10 index into matchLengths, 11 weatherType.
        int base = currentStage * 12;
        matchTeams[0] = scenarioSetup[base++];
        matchTeams[1] = scenarioSetup[base++];
        flipSides = true;
        kitCombo = scenarioSetup[base];
        for (int i = 0; i < 42; i++) {
            // Two runs of 0-20 across the 42 entries.
            lineupSlots[i] = (byte) (i % 21);
            playerSlots[i] = (byte) (i % 21);
        }
        for (int i = 0; i < subPairs.length; i++) {
            subPairs[i] = -1;
        }
        subsLeft[0] = 3;
        subsAllowed[0] = 3;
        subsLeft[1] = 3;
        subsAllowed[1] = 3;
        skillLevel = 3;
        int idx = currentStage * 12 + 12 - 2;
        matchMillis = matchLengths[scenarioSetup[idx++]] * 60 * 1000;
        // A stored 2 means pick at random; venueIndex 6 and groundType 4 below work the same way.
        if (lightMode == 2) {
            lightMode = randomRange(0, 1);
        }
        if (venueIndex == 6) {
            venueIndex = randomRange(0, 5);
        }
        weatherType = scenarioSetup[idx];
        if (weatherType != 0 && lightMode == 2) {
            lightMode = 1;
        }
        if (groundType == 4) {
            groundType = randomRange(0, 3);
        }
        if (pitchPattern == 5) {
            venueIndex = randomRange(0, 5);
        }
        // kitCombo packs two values: / 2 goes to side 0 and % 2 to side 1.
        loadScenarioTeam(0, matchTeams[0], kitCombo / 2);
        loadScenarioTeam(1, matchTeams[1], kitCombo % 2);
        updateMinimapColors();
        int flagBits;
        // The high nibble names a slot of player 0 and the low nibble one of player 1; 0 means
        // none, so slot 0 cannot be marked this way.
        if ((flagBits = scenarioSetup[currentStage * 12 + 12 - 3]) != 0) {
            int slotA;
            if ((slotA = flagBits >> 4 & 0xf) != 0) {
                GameState.teams[0].players[slotA].marked = 1;
                GameState.teams[0].players[slotA].rank = 2;
            }
            int slotB;
            if ((slotB = flagBits & 0xf) != 0) {
                GameState.teams[1].players[slotB].marked = 1;
                GameState.teams[1].players[slotB].rank = 2;
            }
        }
    }

    private static void swapEnds() {
        // Expects turn to be 0 or 1.
        GameState.turn = 1 - GameState.turn;
        GameState.homeTeam.active = !GameState.homeTeam.active;
        GameState.awayTeam.active = !GameState.awayTeam.active;
    }

    private static boolean isScenarioInExtraTime() {
        int bits;
        // Bit 10 of the stage's first SCENARIO_GOALS entry, three entries per stage, must be set and
        // matchPeriod above 2.
        return (bits = SCENARIO_GOALS[currentStage * 3] & 1 << 10) == 1 << 10
                && matchPeriod > 2;
    }

    /**
     * Returns at most maxLen characters ending in a dot, dropping a trailing space before it:
     * "Real Madrid" with 6 gives "Real." and "Barcelona" gives "Barce.". A longer name needs
     * maxLen of at least 2.
     */
    private static String abbreviateName(String name, int maxLen) {
        if (name.length() <= maxLen) {
            return name;
        }
        return name.substring(maxLen - 2, maxLen - 1).equals(" ")
                ? new StringBuffer().append(name.substring(0, maxLen - 2)).append(".").toString()
                : new StringBuffer().append(name.substring(0, maxLen - 1)).append(".").toString();
    }

    private static void setupScenarioMatch() {
        boostActive = false;
        // A scenario record is 12 ints. Slots 0 and 1 are team indexes, 3 and 4 the starting
        // goals, 5 the start minute, 6 the preset shootout kicks or fixed added time, and 9 the
        // packed condition flags.
        int setupIndex = 12 * currentStage + 3;
        int fixedAddedTime = 0;
        GameState.homeTeam.goals = scenarioSetup[setupIndex++];
        GameState.awayTeam.goals = scenarioSetup[setupIndex++];
        // goalCount starts from the preset score.
        goalCount = GameState.homeTeam.goals + GameState.awayTeam.goals;
        extraTimeOn = false;
        switch (SCENARIO_GOALS[3 * currentStage]) {
            case 4:
                // Only the side byte of each preset goal is written: the first homeTeam.goals
                // entries as 0, the rest as 1.
                for (int goal = 0; goal < GameState.homeTeam.goals + GameState.awayTeam.goals; goal++) {
                    goalEvents[goal * 6] = (byte) (goal < GameState.homeTeam.goals ? 0 : 1);
                }
                break;
            case 8:
                penaltiesOn = true;
                break;
            case 256:
            case 1024:
                extraTimeOn = true;
                break;
            default:
                break;
        }
        if (currentStage == 4 || currentStage == 6 || currentStage == 15) {
            extraTimeOn = true;
        }
        if (currentStage == 15) {
            penaltiesOn = true;
        }
        int startMinute;
        if ((startMinute = scenarioSetup[setupIndex++]) == 120) {
            // the scenario starts in the penalty shootout
            GameState.shootoutOver = false;
            GameState.shootoutRound = 0;
            matchPeriod = 99;
            int presetKicks;
            // Slot 6 is the number of preset shootout kicks here and the fixed added time below.
            if ((presetKicks = scenarioSetup[setupIndex]) != 0) {
                int homeLeft = GameState.homeTeam.goals;
                int awayLeft = GameState.awayTeam.goals;
                GameState.penaltyCount = presetKicks;
                // Kicks alternate home (even) and away (odd). Each side scores until its preset
                // goal count runs out, then misses. With home 2, away 1 and 5 kicks, home scores
                // kicks 0 and 2 and misses 4, while away scores kick 1 and misses 3.
                for (int kick = 0; kick < presetKicks; kick++) {
                    if (kick % 2 == 0) {
                        if (homeLeft > 0) {
                            homeLeft--;
                            GameState.shootoutResults[kick] = true;
                        } else {
                            GameState.shootoutResults[kick] = false;
                        }
                    } else if (awayLeft > 0) {
                        awayLeft--;
                        GameState.shootoutResults[kick] = true;
                    } else {
                        GameState.shootoutResults[kick] = false;
                    }
                }
            } else {
                GameState.penaltyCount = 0;
            }
            // An odd count means the next kick, index presetKicks, is an away kick.
            if (presetKicks % 2 != 0) {
                swapEnds();
            }
            projectPoint(GameState.SPOT_X, 0, 0);
            panTo(true, projX, projY, 0, -1);
            updateCamera(true);
            Player2.placeBall(GameState.SPOT_X, 256);
        } else if (startMinute > 90) {
            // With fixed added time the start minute counts as second-half stoppage time, so 93
            // gives period 2 at minute 48. Otherwise it is extra time: 100 gives period 3 at
            // minute 10, and 110 gives period 4 at minute 5.
            if ((fixedAddedTime = scenarioSetup[12 * currentStage + 6]) != 0) {
                matchPeriod = 2;
                startMinute -= 45;
            } else {
                matchPeriod = 3;
                startMinute -= 90;
                if (startMinute >= 15) {
                    matchPeriod++;
                    startMinute -= 15;
                    swapEnds();
                }
            }
        } else if (startMinute >= 45) {
            matchPeriod = 2;
            startMinute -= 45;
        }
        if (fixedAddedTime != 0) {
            addedTime = fixedAddedTime;
        } else {
            // Random added time has an upper bound of 3 in the first half and 5 later.
            addedTime = randomRange(2, matchPeriod == 1 ? 3 : 5);
        }
        // Extra-time periods run a flat 15 minutes with no added time.
        periodEndMinute = matchPeriod <= 2 ? 45 + addedTime : 15;
        int conditionFlags;
        // Slot 12*currentStage+9. The high nibble is a home player index and the low nibble an
        // away one; each gets condition 1. Zero means none, so player 0 cannot be picked. 0x35
        // selects home player 3 and away player 5.
        if ((conditionFlags = scenarioSetup[12 * (currentStage + 1) - 3]) != 0) {
            int homePlayer;
            if ((homePlayer = conditionFlags >> 4 & 0xf) != 0) {
                GameState.teams[0].players[homePlayer].condition = 1;
            }
            int awayPlayer;
            if ((awayPlayer = conditionFlags & 0xf) != 0) {
                GameState.teams[1].players[awayPlayer].condition = 1;
            }
        }
        if (matchPeriod == 99) {
            GameState.startSetPiece(8, GameState.activeSide, GameState.SPOT_X, 0);
        } else if (currentStage == 1) {
            swapEnds();
            Unit.setPieceTaker = GameState.awayTeam.players[6];
            GameState.resetPositions();
            GameState.startSetPiece(4, 1 - GameState.activeSide, 119808, 10240);
            GameState.setPieceKind = 4;
            GameState.applySetPiece();
        } else if (currentStage > 11 && currentStage < 16) {
            GameState.resetPositions();
            Unit.setPieceTaker = GameState.homeTeam.players[6];
            GameState.startSetPiece(4, 1 - GameState.activeSide, 119808, randomRange(0, 1) == 0 ? 10240 : -10240);
            GameState.setPieceKind = 4;
            GameState.applySetPiece();
        } else {
            GameState.startSetPiece(2, GameState.activeSide, 0, 0);
        }
        lastClockMillis = System.currentTimeMillis();
        // elapsedMillis counts ticks, matchMillis per 90 minutes, and is at least 1. The clock
        // converts back at 5400 seconds per 90 minutes. With matchMillis 900 and startMinute 30,
        // elapsedMillis is 301 and the clock 1806 s, shown as 30:06.
        elapsedMillis = matchMillis * startMinute / 90 + 1;
        seconds = (int) (5400L * elapsedMillis / matchMillis);
        minutes = seconds / 60;
        seconds %= 60;
        // Only periods 2 and 4 get an offset, since startMinute was made relative to its period
        // above.
        if (matchPeriod == 2) {
            minutes += 45;
        } else if (matchPeriod == 4) {
            minutes += 15;
        }
        drawScorePanel();
        startPeriod();
    }

    public static void checkScenarioResult() {
        int goalIndex = 3 * currentStage;
        int condition = SCENARIO_GOALS[goalIndex++];
        int homeTarget = SCENARIO_GOALS[goalIndex++];
        int awayTarget = SCENARIO_GOALS[goalIndex];
        // 1026 and 18 are combined conditions resolved by period. 1026 acts as 1024 in extra time
        // and as 2 before it; 18 acts as 16 after period 4 and as 2 before.
        if (condition == 1026) {
            condition = matchPeriod > 2 ? 1024 : 2;
        } else if (condition == 18) {
            condition = matchPeriod > 4 ? 16 : 2;
        }
        switch (condition) {
            case 1:
            case 16:
                if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                scenarioResult = 0;
                return;
            case 2:
                // The away check comes first, so the scenario is lost once away reaches its
                // target, even if home has reached its own.
                if (GameState.awayTeam.goals >= awayTarget) {
                    scenarioResult = -1;
                    return;
                }
                if (GameState.homeTeam.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 4:
                if (GameState.homeTeam.goals <= GameState.awayTeam.goals) {
                    scenarioResult = 0;
                    return;
                }
                // homeTarget is a scorer id here: home must lead and that player must have at
                // least 3 goals.
                if (countScorerGoals(homeTarget) >= 3) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 8:
                // Condition 8 is settled only in checkPeriodEndResult.
                return;
            case 512:
                if (GameState.awayTeam.goals >= awayTarget) {
                    scenarioResult = -1;
                    return;
                }
                if (GameState.homeTeam.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 1024:
                // Outside periods 3 and 4 nothing is decided, and a level score leaves the result
                // unchanged.
                if (matchPeriod != 3 && matchPeriod != 4) {
                    break;
                }
                if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (GameState.homeTeam.goals < GameState.awayTeam.goals) {
                    scenarioResult = -1;
                }
                break;
            case 2048:
                if (GameState.awayTeam.goals >= awayTarget) {
                    scenarioResult = -1;
                    return;
                }
                if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                scenarioResult = 0;
                return;
            default:
                break;
        }
    }

    public static void checkPeriodEndResult() {
        int condition;
        // Same period-based resolution of 1026 and 18 as in checkScenarioResult.
        if ((condition = SCENARIO_GOALS[3 * currentStage]) == 1026) {
            condition = matchPeriod > 2 ? 1024 : 2;
        } else if (condition == 18) {
            condition = matchPeriod > 4 ? 16 : 2;
        }
        if (matchPeriod == 1) {
            if (condition == 128) {
                int goalIndex = 3 * currentStage;
                goalIndex++;
                int homeTarget = SCENARIO_GOALS[goalIndex++];
                int awayTarget;
                // An away target of 0 turns homeTarget into a scorer id. Home must lead at this
                // point and that player must have scored.
                if ((awayTarget = SCENARIO_GOALS[goalIndex]) == 0) {
                    if (GameState.homeTeam.goals > GameState.awayTeam.goals && countScorerGoals(homeTarget) > 0) {
                        scenarioResult = 1;
                        return;
                    }
                    scenarioResult = -1;
                    return;
                }
                // Strictly above the target, unlike the >= used during play. If neither check
                // hits, the result is left as it was.
                if (GameState.awayTeam.goals > awayTarget) {
                    scenarioResult = -1;
                    return;
                }
                if (GameState.homeTeam.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
            }
        } else if (matchPeriod == 2) {
            // For these conditions a result still 0 at the end of period 2 becomes a loss. 256 and
            // 1024 instead carry a draw onward.
            if (condition != 256 && condition != 1024) {
                if (scenarioResult == 0) {
                    scenarioResult = -1;
                    return;
                }
            } else {
                if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (GameState.homeTeam.goals < GameState.awayTeam.goals) {
                    scenarioResult = -1;
                    return;
                }
            }
        } else if (matchPeriod == 3) {
            if (condition == 256) {
                if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (GameState.homeTeam.goals < GameState.awayTeam.goals) {
                    scenarioResult = -1;
                    return;
                }
            }
        } else if (matchPeriod == 4) {
            // Condition 8 leaves a draw open for the shootout. Conditions 32, 256 and 1024 lose on
            // anything but a home lead.
            if (condition == 8) {
                if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (GameState.homeTeam.goals < GameState.awayTeam.goals) {
                    scenarioResult = -1;
                    return;
                }
            } else if (condition == 32 || condition == 256 || condition == 1024) {
                if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                scenarioResult = -1;
                return;
            }
        } else if (matchPeriod == 99 && (condition == 16 || condition == 8 || condition == 64)) {
            if (GameState.homeTeam.goals > GameState.awayTeam.goals) {
                scenarioResult = 1;
                return;
            }
            scenarioResult = -1;
        }
    }

    /**
     * Counts home goals (side byte 0) by the given scorer across as many records as the current
     * score, so goalEvents needs one entry per goal scored. The byte cast lets ids above 127
     * match their signed stored value.
     */
    private static int countScorerGoals(int scorer) {
        int count = 0;
        for (int goal = 0; goal < GameState.homeTeam.goals + GameState.awayTeam.goals; goal++) {
            if (goalEvents[goal * 6] == 0 && goalEvents[goal * 6 + 1] == (byte) scorer) {
                count++;
            }
        }
        return count;
    }

    private static void resetScenarioStatus() {
        for (int index = 0; index < scenarioStatus.length; index++) {
            scenarioStatus[index] = 5;
        }
    }

    private static void markScenarioCompleted() {
        scenarioStatus[currentStage] = 0;
        persistGame(true);
    }

    private static void loadScenarioTeam(int side, int team, int kit) {
        // Team records are 15 bytes after a 198-byte start: a short name offset, then a length
        // byte.
        int offset = 198 + 15 * scenarioTeamMap[team];
        short nameOffset = readShort(database, offset);
        offset += 2;
        byte nameLength = database[offset];
        sideNames[side] = readString(nameOffset, nameLength);
        // 11 squadTable bytes per team, with kit bytes at 6 to 9 and the tactic at 10.
        int squadOffset = 0 + 11 * team + 6;
        // each byte packs the home kit colour in the high nibble and the away kit colour in the low one
        int shirtByte;
        int homeShirt = (shirtByte = squadTable[squadOffset++] & 0xff) >> 4;
        int awayShirt = shirtByte & 0xf;
        int shortsByte;
        int homeShorts = (shortsByte = squadTable[squadOffset++] & 0xff) >> 4;
        int awayShorts = shortsByte & 0xf;
        int socksByte;
        int homeSocks = (socksByte = squadTable[squadOffset++] & 0xff) >> 4;
        int awaySocks = socksByte & 0xf;
        int trimByte;
        int homeTrim = (trimByte = squadTable[squadOffset++] & 0xff) >> 4;
        int awayTrim = trimByte & 0xf;
        if (side == 0) {
            homeTactic = squadTable[squadOffset];
            GameState.homeTeam.setTactics(homeTactic);
        } else {
            awayTactic = squadTable[squadOffset];
            GameState.awayTeam.setTactics(awayTactic);
        }
        if (kit == 0) {
            kitColors[side] = (byte) homeShirt;
            SpriteSet.buildKit(side, 19, homeShirt, homeShorts, homeSocks, 19, 19, false, weatherType == 1, homeTrim, 0);
        } else {
            kitColors[side] = (byte) awayShirt;
            SpriteSet.buildKit(side, 19, awayShirt, awayShorts, awaySocks, 19, 19, false, weatherType == 1, awayTrim, 0);
        }
        if (side == 1) {
            // Keeps both of the away team's shirt colours, whichever kit is worn.
            awayKitColors[0] = (byte) homeShirt;
            awayKitColors[1] = (byte) awayShirt;
        }
        loadPlayers(side, team);
        int paletteCount = 0;
        byte[][] palettes = new byte[22][4];
        for (int player = 0; player < 11; player++) {
            int statOffset = side * 420 + player * 20;
            int looks;
            // Looks byte: bits 6-7 skin, 4-5 hair, 2-3 hair style. 0xD4 gives skin 15, hair 16,
            // style 1. Style 2 draws the hair in the skin colour.
            byte hairStyle = (byte) ((looks = playerRows[statOffset + 18] & 0xff) >> 2 & 3);
            byte skin = (byte) ((looks >> 6 & 3) + 12);
            byte hair = (byte) ((looks >> 4 & 3) + 15);
            if (hairStyle == 2) {
                hair = skin;
            }
            int variant = 0;
            // The first matching flag wins, checked in the order 0x20, 0x10, 2, 4. A stat 7 of 0
            // gives variant 1.
            if ((playerRows[statOffset + 17] & 0x20) != 0) {
                variant = 5;
            } else if ((playerRows[statOffset + 17] & 0x10) != 0) {
                variant = 4;
            } else if ((playerRows[statOffset + 17] & 2) != 0) {
                variant = 3;
            } else if ((playerRows[statOffset + 17] & 4) != 0) {
                variant = 2;
            } else if (playerRows[statOffset + 7] == 0) {
                variant = 1;
            }
            if (player == 0) {
                // Player 0 also gets slot 2+side built with fixed colours.
                SpriteSet.buildKit(2 + side, 6, 6, 6, 6, skin, hair, hairStyle == 1, weatherType == 1, homeTrim, variant);
            }
            // reuse an already built palette with the same looks
            int found = 0;
            // Starts at 1, so palette entry 0 is never shared. This side's palettes occupy slots
            // from 6+22*side.
            for (int index = 1; index < paletteCount; index++) {
                if (palettes[index][0] == hair && palettes[index][1] == skin && palettes[index][2] == variant && palettes[index][3] == hairStyle) {
                    found = 1;
                    // Byte 18 held the packed looks read above and is replaced here by the palette
                    // slot. loadScenarioTeam must therefore run once per loadPlayers call, or a second
                    // pass would decode the slot number as looks.
                    playerRows[statOffset + 18] = (byte) (6 + 22 * side + index);
                    break;
                }
            }
            if (found == 0) {
                palettes[paletteCount][0] = hair;
                palettes[paletteCount][1] = skin;
                palettes[paletteCount][2] = (byte) variant;
                palettes[paletteCount][3] = hairStyle;
                boolean lowColorMode = weatherType == 1;
                if (kit == 0) {
                    SpriteSet.buildKit(6 + 22 * side + paletteCount, 19, homeShirt, homeShorts, homeSocks, skin, hair, hairStyle == 1, lowColorMode, homeTrim, variant);
                } else {
                    SpriteSet.buildKit(6 + 22 * side + paletteCount, 19, awayShirt, awayShorts, awaySocks, skin, hair, hairStyle == 1, lowColorMode, awayTrim, variant);
                }
                playerRows[statOffset + 18] = (byte) (6 + 22 * side + paletteCount);
                paletteCount++;
            }
        }
    }

    private static void loadPlayers(int side, int team) {
        for (int player = 0; player < 11; player++) {
            if (player >= 11) {
                squadNames[side][player] = squadNames[side][player - 4];
            } else {
                int statOffset = side * 420 + player * 20;
                int dataOffset;
                if (side == 0) {
                    // Home data is 10 bytes per player from offset 374. Away data is 5 bytes per
                    // player from 2244 for teams numbered from 17, so side 1 needs team >= 17.
                    dataOffset = 374 + 10 * (team * 11 + player);
                } else {
                    dataOffset = 2244 + 5 * ((team - 17) * 11 + player);
                }
                int nameOffset = readShort(squadTable, dataOffset) & 0xffff;
                dataOffset += 2;
                int info;
                // The high nibble is the name length (0 to 15); the low nibble goes to stat 19.
                int nameLength = (info = squadTable[dataOffset] & 0xff) >> 4;
                dataOffset++;
                squadNames[side][player] = readSquadName(nameOffset, nameLength);
                if (side == 0) {
                    byte attributes = squadTable[dataOffset];
                    // Each nibble n becomes n*3+50, in the range 50 to 95, so 10 gives 80. This
                    // fits a signed byte.
                    playerRows[statOffset + 0] = (byte) (((attributes & 0xf0) >> 4) * 3 + 50);
                    playerRows[statOffset + 1] = (byte) ((attributes & 0xf) * 3 + 50);
                    dataOffset++;
                    byte moreAttributes = squadTable[dataOffset];
                    playerRows[statOffset + 2] = (byte) (((moreAttributes & 0xf0) >> 4) * 3 + 50);
                    playerRows[statOffset + 7] = (byte) ((moreAttributes & 0xf) * 3 + 50);
                    dataOffset++;
                    byte lastAttributes = squadTable[dataOffset];
                    playerRows[statOffset + 12] = (byte) (((lastAttributes & 0xf0) >> 4) * 3 + 50);
                    playerRows[statOffset + 10] = (byte) ((lastAttributes & 0xf) * 3 + 50);
                    dataOffset++;
                    byte position = squadTable[dataOffset];
                    playerRows[statOffset + 14] = (byte) (position & 7);
                    dataOffset++;
                    playerRows[statOffset + 17] = squadTable[dataOffset];
                    dataOffset++;
                } else {
                    // Away players get a flat 70 in every base attribute.
                    playerRows[statOffset + 0] = 70;
                    playerRows[statOffset + 1] = 70;
                    playerRows[statOffset + 2] = 70;
                    playerRows[statOffset + 7] = 70;
                    playerRows[statOffset + 12] = 70;
                    playerRows[statOffset + 10] = 70;
                    playerRows[statOffset + 14] = 0;
                    playerRows[statOffset + 17] = 0;
                }
                playerRows[statOffset + 19] = (byte) (info & 0xf);
                playerRows[statOffset + 15] = (byte) player;
                playerRows[statOffset + 18] = squadTable[dataOffset];
                dataOffset++;
                playerRows[statOffset + 15] = squadTable[dataOffset];
                int statBase = side * 420 + player * 20;
                playerRows[statOffset + 9] = (byte) calcShooting(playerRows[statBase + 7], playerRows[statBase + 0], playerRows[statBase + 1], getCellTier(side, player));
                playerRows[statOffset + 13] = (byte) calcMarking(playerRows[statBase + 12], playerRows[statBase + 10], playerRows[statBase + 7], getCellTier(side, player));
                playerRows[statOffset + 4] = (byte) calcPassing(playerRows[statBase + 2], playerRows[statBase + 0], playerRows[statBase + 1]);
                playerRows[statOffset + 6] = (byte) calcTackling(playerRows[statBase + 10], playerRows[statBase + 0], playerRows[statBase + 1], getCellTier(side, player));
                // Control and heading both read stat 9, so shooting must be computed before them.
                // Moved below, they would get a value left from an earlier load.
                playerRows[statOffset + 3] = (byte) calcControl(playerRows[statBase + 2], playerRows[statBase + 0], playerRows[statBase + 9]);
                playerRows[statOffset + 8] = (byte) calcHeading(playerRows[statBase + 7], playerRows[statBase + 9], getCellTier(side, player));
                playerRows[statOffset + 11] = (byte) calcKeeping(playerRows[statBase + 10], playerRows[statBase + 12], getCellTier(side, player));
                playerRows[statOffset + 5] = (byte) calcOverall(playerRows[statBase + 0], playerRows[statBase + 2], playerRows[statBase + 10], getCellTier(side, player));
                assignRandomFlag(side, player);
            }
        }
    }

    private static String readSquadName(int offset, int length) {
        char[] chars = new char[length];
        int index;
        for (index = 0; index < length; index++) {
            // Name characters start at offset 3179, one byte per char, masked to 0-255.
            chars[index] = (char) (squadTable[offset + 3179 + index] & 0xff);
        }
        return new String(chars, 0, index);
    }

    private static String getScenarioTitle() {
        // Uses currentRow, the menu choice, with record slots 0 and 1 as the two teams.
        int setupIndex = 12 * currentRow;
        String[] names = new String[2];
        for (int side = 0; side < 2; side++) {
            int team = scenarioSetup[setupIndex + side];
            int offset = 198 + 15 * scenarioTeamMap[team];
            short nameOffset = readShort(database, offset);
            offset += 2;
            names[side] = readString(nameOffset, database[offset]);
        }
        return new StringBuffer().append(names[0]).append(" ").append(texts[472]).append(" ").append(names[1]).toString();
    }

    private static void detectCheatSequence() {
        if (!cheatActive) {
            if (screenFrames == 1) {
                cheatProgress = 0;
            }
            // Each expected key advances the sequence, and any other key restarts it. Menu screen
            // 1 always resets it. Once enabled, the mode stays on and the notice is drawn on every
            // call.
            if (isKeyPressed(cheatSequence[cheatProgress])) {
                cheatProgress++;
            } else if (anyKeyPressed()) {
                cheatProgress = 0;
            }
            if (cheatProgress == cheatSequence.length) {
                cheatActive = true;
            }
        }
        if (cheatActive) {
            graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
            graphics.setColor(16711680);
            graphics.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    private static void updateDebugMenu() {
        // The menu works only while matchPhase is 0.
        if (GameState.phase != 0) {
            return;
        }
        if (isKeyPressed(4096)) {
            debugMenuOpen = !debugMenuOpen;
            // Closing resumes play and resets all 22 players' states; opening pauses.
            if (!debugMenuOpen) {
                redrawAll = true;
                resumeMatch();
                for (int player = 0; player < 11; player++) {
                    GameState.homeTeam.players[player].resetState();
                    GameState.awayTeam.players[player].resetState();
                }
            } else {
                pauseMatch();
            }
        }
        if (debugMenuOpen) {
            fillScreen(0);
            graphics.setColor(16777215);
            graphics.drawString(texts[556], 0, 0, 0);
            graphics.drawString(texts[557], 0, 24, 0);
            graphics.drawString(texts[558], 0, 36, 0);
            graphics.drawString(texts[559], 0, 48, 0);
            graphics.drawString(texts[560], 0, 60, 0);
            graphics.drawString(texts[566], 0, 72, 0);
            graphics.drawString(texts[567], 0, 84, 0);
            graphics.drawString(texts[568], 0, 120, 0);
            graphics.drawString(texts[569], 0, 96, 0);
            graphics.drawString(texts[570], 0, 108, 0);
            if (isKeyPressed(64)) {
                GameState.homeTeam.goals = 3;
                GameState.awayTeam.goals = 0;
                // Each end-match shortcut fixes the score and sets period 99, the shootout period,
                // before endMatch.
                matchPeriod = 99;
                endMatch();
                debugMenuOpen = false;
            } else if (isKeyPressed(256)) {
                GameState.homeTeam.goals = 0;
                GameState.awayTeam.goals = 0;
                matchPeriod = 99;
                endMatch();
                debugMenuOpen = false;
            } else if (isKeyPressed(4)) {
                GameState.homeTeam.goals = 0;
                GameState.awayTeam.goals = 3;
                matchPeriod = 99;
                endMatch();
                debugMenuOpen = false;
            } else if (isKeyPressed(1)) {
                GameState.homeTeam.goals++;
                if (scenarioMode) {
                    // The scenario is checked before the restart, so a goal-based target is judged
                    // at once.
                    checkScenarioResult();
                }
                GameState.startSetPiece(1, 1, 0, 0);
                debugMenuOpen = false;
            } else if (isKeyPressed(16)) {
                GameState.awayTeam.goals++;
                if (scenarioMode) {
                    checkScenarioResult();
                }
                GameState.startSetPiece(1, 0, 0, 0);
                debugMenuOpen = false;
            } else if (isKeyPressed(128)) {
                GameState.fouledPlayer = GameState.awayTeam.players[6];
                if (randomRange(0, 4) == 1) {
                    Unit fouled = GameState.fouledPlayer;
                    GameState.fouledPlayer.hurtState = 1;
                    fouled.hurtTimer = 1;
                }
                GameState.startSetPiece(7, GameState.homeTeam.side, Player2.ball.worldX, Player2.ball.worldY);
                projectPoint(Player2.ball.worldX, Player2.ball.worldY, 0);
                panTo(false, projX, projY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(2)) {
                GameState.fouledPlayer = GameState.homeTeam.players[6];
                GameState.startSetPiece(7, GameState.awayTeam.side, Player2.ball.worldX, Player2.ball.worldY);
                projectPoint(Player2.ball.worldX, Player2.ball.worldY, 0);
                panTo(false, projX, projY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(32)) {
                GameState.startSetPiece(5, GameState.homeTeam.side, GameState.awayTeam.facingLeft ? -134400 : 134400, Player2.ball.worldY <= 0 ? -GameState.TOUCH_Y : GameState.TOUCH_Y);
                GameState.setPieceKind = 4;
                projectPoint(Player2.ball.worldX, Player2.ball.worldY, 0);
                panTo(false, projX, projY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(8)) {
                GameState.startSetPiece(4, GameState.homeTeam.side, GameState.awayTeam.facingLeft ? 119808 : -119808, Player2.ball.worldY > 0 ? 10240 : -10240);
                GameState.setPieceKind = 4;
                projectPoint(Player2.ball.worldX, Player2.ball.worldY, 0);
                panTo(false, projX, projY, 1, -1);
                debugMenuOpen = false;
            }
            // Every shortcut closes the menu, and redrawAll repaints over it.
            if (!debugMenuOpen) {
                redrawAll = true;
            }
            drawDebugSprites();
        }
    }

    private static void drawDebugSprites() {
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        // 9 frames per page over pages 0 and 1 (frames 0 to 17), wrapping back to page 0.
        for (int frame = 0; frame < 9; frame++) {
            Player2.spriteSheet.frames.drawFrame(graphics, frame + debugPage * 9, 88, frame * 17 + 17, 0);
        }
        if (isKeyPressed(2048)) {
            debugPage++;
        }
        if (debugPage > 1) {
            debugPage = 0;
        }
    }

    // Key sequence 0, 1, 3, 0 switches on the cheat display
    private static void updateCheatCode()
    {
        if ( ! cheatEnabled )
        {
            if ( screenFrames == 1 )
            {
                cheatStep = 0;
            }
            
            if ( ( cheatStep == 0 && isKeyPressed( 1024 ) ) || ( cheatStep == 1 && isKeyPressed( 128 ) ) || ( cheatStep == 2 && isKeyPressed( 2 ) ) || ( cheatStep == 3 && isKeyPressed( 1024 ) ) )
            {
                ++cheatStep;
            }
            else if ( anyKeyPressed() )
            {
                cheatStep = 0;
            }
            
            if ( cheatStep == 4 )
            {
                cheatEnabled = true;
                cheatProgress = 0;
            }
        }
        
        if ( cheatEnabled )
        {
            graphics.setClip( 0, 0, FRAME_WIDTH, FRAME_HEIGHT );
            graphics.setColor( 0xffffff );
            graphics.drawString( texts[565], 0, 180, 0 );
        }
    }
    
    private static void drawMissionMessage()
    {
        if ( GameWorld.missionActive && stateFrames % 8 > 2 )
        {
            final int i = ( GameWorld.sides[0] > 0 ) ? 0 : 1;
            drawTextLine( graphics, new StringBuffer().append( messages[0] ).append( " : " ).append( GameWorld.missionNumbers[i] + 1 ).toString(), 40, 40, 0, 1, 0 );
        }
        else if ( messageTimer > 0 )
        {
            drawTextLine( graphics, messages[0], 40, 40, 0, 1, 0 );
            --messageTimer;
        }
    }
    
    private static void openMenu()
    {
        GameWorld.ui.lineupPlayers[currentRow].open();
    }
    
    private static void refreshMenu()
    {
        GameWorld.ui.lineupPlayers[currentRow].refresh();
    }
    
    private static void drawOptions( final boolean b )
    {
        int delta = 0;
        drawBox( 107, 142, 58, 120, 4, 2146100970, false );
        final int[] labelIds = { 197 + ( b ? 2 : 0 ), 198, 196 + ( b ? 0 : 4 ), 195, 202, 201 };
        for ( int i = 0; i < 6; ++i )
        {
            if ( i == optionIndex )
            {
                final int rowY = 144 + i * 20;
                graphics.drawLine( 108, rowY, 115, rowY + 4 );
                graphics.drawLine( 108, rowY + 8, 115, rowY + 4 );
            }
            drawTextLine( graphics, texts[labelIds[i]], 138, 144 + i * 20, 2, 2, 4 );
            drawTextLine( graphics, new StringBuffer().append( Settings.values[i] ).append( "" ).toString(), 164, 144 + i * 20, 2, 2, 4 );
        }
        
        if ( isKeyPressed( 64 ) )
        {
            delta = -1;
        }
        else if ( isKeyPressed( 4 ) )
        {
            delta = 1;
        }
        
        if ( delta != 0 )
        {
            Settings.values[optionIndex] += delta;
            if ( optionIndex == 3 )
            {
                Settings.values[optionIndex] = clamp( Settings.values[optionIndex], 0, 7 );
            }
            else
            {
                Settings.values[optionIndex] = clamp( Settings.values[optionIndex], 0, 3 );
            }
            GameWorld.ui.lineupPlayers[currentRow].refresh();
        }
    }
    
    private static void backupPlayerStats()
    {
        savedCredits[0] = Player2.credits;
        savedPoints[0] = Player2.points;
        savedRank[0] = Player2.rank;
    }
    
    private static void restorePlayerStats()
    {
        Player2.credits = savedCredits[0];
        Player2.points = savedPoints[0];
        Player2.rank = savedRank[0];
    }
    
    private static void initLayout()
    {
        radarScale = 16;
        originX = 176 - 528 / radarScale - 4;
        originY = 205 - 336 / radarScale - 4;
        radarHalfWidth = 528 / radarScale;
        radarHalfHeight = 336 / radarScale;
        fullWidth = 1056 / radarScale;
        fullHeight = 672 / radarScale;
        radarBoxWidth = 168 / radarScale;
        radarBoxHeight = 356 / radarScale;
    }
    
    public final void hideNotify()
    {
        dirtyFlag = true;
        frameReady = false;
        appHidden = true;
        heldKeys = 0;
        if ( screenState == 4 || ( screenState == 2 && screenId == 50 ) )
        {
            if ( screenState == 2 && screenId == 50 )
            {
                inSubMenu = true;
            }
            else
            {
                setState( 2 );
            }
            onCommand( 3 );
            matchPaused = true;
        }
        
        try
        {
            if ( currentSound == 10 || currentSound == 0 || currentSound == 8 || currentSound == 8 )
            {
                resumePending = true;
                pausedSound = currentSound;
            }
            
            if ( screenState == 2 && screenId == 101 )
            {
                resumePending = true;
                pausedSound = currentSound;
            }
            
            stopSound();
            
            if ( effectSystem != null )
            {
                effectSystem.stop();
            }
        }
        catch ( Exception x )
        {
        }
    }
    
    public final void showNotify()
    {
        loadResources();
        
        dirtyFlag = true;
        appHidden = false;
        dirtyFlag = true;
        
        if ( screenState == 5 && ! firstLoad )
        {
            clearPending = true;
        }
        
        currentRow = 0;
        
        if ( screenId == 101 )
        {
            menuScroll = 0;
            scrollOffset = 0;
        }
        
        lineupTop = 0;
        if ( screenState == 1 )
        {
            currentRow = 1;
        }
        
        if ( ( screenState == 2 && ( screenId == 124 || screenId == 139 || screenId == 53 ) && currentRow == 0 ) || screenState == 9 )
        {
            currentRow = 1;
        }
        
        lastLoopTime = System.currentTimeMillis();
        frameReady = false;
        if ( soundOn && resumePending )
        {
            if ( pausedSound == 10 && screenState != 6 && screenId != 3 )
            {
                playSound( pausedSound );
            }
            
            resumePending = false;
        }
    }
    
    // Writes customTeamRecord to the first record of the store when b is true, reads it back otherwise
    private static boolean accessRecordStore( final String storeName, final boolean write )
    {
        try
        {
            RecordStore store = null;
            if ( storeName == "DataForRF" )
            {
                store = RecordStore.openRecordStore( storeName, "Gameloft SA", "RF MANAGER 09" );
            }
            else
            {
                store = RecordStore.openRecordStore( storeName, true );
            }
            
            if ( write == true )
            {
                if ( store.getNumRecords() > 0 )
                {
                    store.setRecord( 1, customTeamRecord, 0, customTeamRecord.length );
                    store.closeRecordStore();
                    return true;
                }
                store.addRecord( customTeamRecord, 0, customTeamRecord.length );
                store.closeRecordStore();
                return true;
            }
            else
            {
                if ( store.getNumRecords() > 0 )
                {
                    store.getRecord( 1, customTeamRecord, 0 );
                    store.closeRecordStore();
                    return true;
                }
                store.closeRecordStore();
                return false;
            }
        }
        catch ( Exception x )
        {
            return false;
        }
    }
    
    // Average of the eight largest of the first 21 values
    private static byte averageOfTopEight( final int[] values )
    {
        final int[] topEight = new int[8];
        short sum = 0;
        for ( int i = 0; i < 8; ++i )
        {
            topEight[i] = 0;
        }
        
        for ( int i = 0; i < 21; ++i )
        {
            int insertPos = 7;
            for ( int j = 7; j >= 0; --j )
            {
                if ( values[i] <= topEight[j] )
                {
                    insertPos = j + 1;
                    break;
                }

                insertPos = 0;
            }
            
            if ( insertPos != 8 )
            {
                for ( int j = 7; j > insertPos; --j )
                {
                    topEight[j] = topEight[j - 1];
                }
                topEight[insertPos] = values[i];
            }
        }
        
        for ( int i = 0; i < 8; ++i )
        {
            sum += topEight[i];
        }
        
        return (byte)( sum / 8 );
    }
    
    private static int customAttribute( final int attrOffset )
    {
        final int[] values = new int[21];
        for ( int i = 0; i < ( ( countValidSlots() > 21 ) ? 21 : countValidSlots() ); ++i )
        {
            values[i] = customTeamRecord[140 + i * 39 + attrOffset];
        }
        
        return averageOfTopEight( values );
    }
    
    private static String readHeaderString()
    {
        readBuffer.delete( 0, readBuffer.length() );
        int pos = 0;
        final byte nameLength = customTeamRecord[pos++];
        for ( int i = 0; i < nameLength; ++i )
        {
            readBuffer.append( (char) customTeamRecord[pos++] );
        }
        
        return readBuffer.toString();
    }
    
    private static String readInitials()
    {
        readBuffer.delete( 0, readBuffer.length() );
        int pos = 21;
        for ( int i = 0; i < 3; ++i )
        {
            readBuffer.append( (char) customTeamRecord[pos++] );
        }
        
        return readBuffer.toString();
    }
    
    private static String readEntryName( final int entry )
    {
        readBuffer.delete( 0, readBuffer.length() );
        int i = 140 + entry * 39 + 19;
        final byte nameLength = customTeamRecord[i++];
        for ( int k = 0; k < nameLength; ++k )
        {
            readBuffer.append( (char) customTeamRecord[i++] );
        }
        
        return readBuffer.toString();
    }
    
    // Counts the 30 entry slots whose 16-bit marker is not -1
    private static int countValidSlots()
    {
        int count = 0;
        for ( int i = 0; i < 30; ++i )
        {
            final short marker = (short)( ( ( customTeamRecord[141 + i * 39] & 0xFF ) << 8 ) + ( customTeamRecord[142 + i * 39] & 0xFF ) );
            if ( marker != -1 )
            {
                ++count;
            }
        }
        
        return count;
    }
    
    private static void drawRegistration()
    {
        if ( dirtyFlag )
        {
            drawBackgroundLayers( true, false );
            dirtyFlag = false;
        }
        
        if ( ! matchPaused )
        {
            graphics.setClip( 0, 0, FRAME_WIDTH, FRAME_HEIGHT );
            drawBackground();
        }
        
        final long elapsed = System.currentTimeMillis() - lastKeyTime;
        handleTextInput();
        
        drawFramedBox( 3, 30, 165, 98, 4, Integer.MAX_VALUE, false, true );
        drawOutlinedBox( 3, 30, 165, 98, 4, 8962934 );
        drawFramedBox( 3, 138, 165, 45, 4, Integer.MAX_VALUE, false, true );
        drawOutlinedBox( 3, 138, 165, 45, 4, 8962934 );
        drawTextLines( statusMessage, 88, 163, 9, 2, 2, 1, -1 );
        
        for ( int i = 0; i < 3; ++i )
        {
            drawTextLines( texts[549 + i], 88, fieldY[i] - 15, 9, 1, 2, 4, -1 );
            Player2.spriteSheet.frames.drawFrame( graphics, ( selectedField == i ) ? 5 : 13, 0, 11, fieldY[i] - 5, 0, 0 );
            String text = inputFields[i].toString();
            // Password fields are masked; the last character stays visible briefly while typing
            if ( i != 0 && inputFields[i].toString().length() > 0 )
            {
                final StringBuffer masked = new StringBuffer( "" );
                for ( int j = 0; j < text.length() - 1; ++j )
                {
                    masked.append( '*' );
                }
                if ( elapsed <= 1200L && i == selectedField )
                {
                    masked.append( text.substring( text.length() - 1, text.length() ) );
                }
                else
                {
                    masked.append( '*' );
                }
                text = masked.toString();
            }
            
            if ( text.length() < 10 && selectedField == i )
            {
                if ( stateFrames % 10 < 5 )
                {
                    text = new StringBuffer().append( text ).append( "-" ).toString();
                }
                else
                {
                    text = new StringBuffer().append( text ).append( " " ).toString();
                }
            }
            
            drawTextLine( graphics, text, 88, fieldY[i], 2, 2, 0 );
        }
        
        drawTitleScreen( texts[555], true, true );
        if ( isKeyPressed( 8192 ) )
        {
            if ( validateRegistration().equals( "" ) )
            {
                playerName = inputFields[0].toString();
                playerCode = inputFields[1].toString();
                userId = randomRange( 0, 60000 );
                onCommand( 401 );
            }
            else
            {
                statusMessage = validateRegistration();
            }
        }
        else if ( isKeyPressed( 131072 ) && inputFields[selectedField].length() > 0 )
        {
            inputFull = false;
            inputFields[selectedField].deleteCharAt( inputFields[selectedField].length() - 1 );
        }
        else if ( isKeyPressed( 4096 ) )
        {
            inputFull = false;
            onCommand( 141 );
        }
        else if ( isKeyPressed( 65536 ) || isKeyPressed( 16384 ) )
        {
            inputFull = false;
        }
        
        selectedField = adjustWrapped( 16384, 65536, selectedField, 3, true );
    }
    
    private static String validateRegistration()
    {
        if ( inputFields[0].length() < 4 )
        {
            return new StringBuffer().append( texts[549] ).append( " " ).append( texts[553] ).append( 4 ).toString();
        }
        if ( inputFields[1].length() < 6 )
        {
            return new StringBuffer().append( texts[550] ).append( " " ).append( texts[553] ).append( 6 ).toString();
        }
        if ( inputFields[2].length() < 6 )
        {
            return new StringBuffer().append( texts[551] ).append( " " ).append( texts[553] ).append( 6 ).toString();
        }
        if ( !inputFields[1].toString().equals( inputFields[2].toString() ) )
        {
            return texts[554];
        }
        return "";
    }
    
    // Multi-tap text entry on the numeric keypad
    private static void handleTextInput()
    {
        final int key = heldKeys;
        if ( key != 0 && inputFields[selectedField].length() <= 10 )
        {
            final int digit = keyToDigit( key );
            final long elapsed = System.currentTimeMillis() - lastKeyTime;
            if ( digit != -2 )
            {
                lastKeyTime = System.currentTimeMillis();
            }
            
            if ( digit >= 0 && digit <= 9 && ! inputFull )
            {
                if ( key != lastKey )
                {
                    if ( inputFields[selectedField].length() < 10 )
                    {
                        charIndex = 0;
                        inputFields[selectedField].append( keyChars[digit - 0][0] );
                    }
                    else
                    {
                        inputFull = true;
                    }
                }
                else if ( key == lastKey && elapsed > 200L )
                {
                    if ( elapsed < 1200L )
                    {
                        charIndex = ++charIndex % keyChars[digit - 0].length;
                        final int length;
                        inputFields[selectedField].setCharAt( ( ( length = inputFields[selectedField].length() ) == 0 ) ? 0 : ( length - 1 ), keyChars[digit - 0][charIndex] );
                    }
                    else if ( inputFields[selectedField].length() == 10 )
                    {
                        inputFull = true;
                    }
                    else
                    {
                        charIndex = 0;
                        inputFields[selectedField].append( keyChars[digit - 0][0] );
                    }
                }
                else
                {
                    lastKeyTime -= elapsed;
                    heldKeys = lastKey;
                }
                lastKey = key;
            }
            else
            {
                lastKey = -1;
            }
        }
    }
    
    private static char mapChar( final char c )
    {
        if ( c >= 'A' && c <= 'Z' )
        {
            return charMap[c - 'A'];
        }
        if ( c >= 'a' && c <= 'z' )
        {
            return charMap[c - 'a' + 26];
        }
        if ( c >= '0' && c <= '9' )
        {
            return charMap[c - '0' + 52];
        }
        return charMap[charMap.length - 1];
    }
    
    // Maps every character of charMap to its index written as three digits
    private static void buildCharCodes()
    {
        for ( int i = 0; i < charMap.length; ++i )
        {
            String padding = "";
            switch ( new StringBuffer().append( i ).append( "" ).toString().length() )
            {
                case 1:
                {
                    padding = "00";
                    break;
                }
                case 2:
                {
                    padding = "0";
                    break;
                }
                case 3:
                {
                    padding = "";
                    break;
                }
                default:
                {
                    padding = "";
                    break;
                }
            }
            charCodes[charMap[i]] = new StringBuffer().append( padding ).append( i ).toString();
        }
    }
    
    private static String substituteChars( final String text )
    {
        String result = "";
        for ( int i = 0; i < text.length(); ++i )
        {
            result = new StringBuffer().append( result ).append( mapChar( text.charAt( i ) ) ).toString();
        }
        
        return result;
    }
    
    private static String toDigitCodes( final String text )
    {
        String result = "";
        for ( int i = 0; i < text.length(); ++i )
        {
            result = new StringBuffer().append( result ).append( charCodes[text.charAt( i )] ).toString();
        }
        return result;
    }
    
    private static String decodeAlphaNumeric( final String digits )
    {
        int pos = 0;
        final String[] codes = new String[digits.length() / 3];
        String decoded = "";
        for ( int j = 0; j < codes.length; ++j )
        {
            codes[j] = digits.substring( pos, pos + 3 );
            pos += 3;
        }
        
        for ( int j = 0; j < codes.length; ++j )
        {
            decoded = new StringBuffer().append( decoded ).append( decodeMap[Integer.parseInt( codes[j] )] ).toString();
        }
        
        return urlEscape( decoded );
    }
    
    private static String urlEscape( final String text )
    {
        final StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < text.length(); ++i )
        {
            switch ( text.charAt( i ) )
            {
                case ' ':
                {
                    sb.append( "%20" );
                    break;
                }
                case '#':
                {
                    sb.append( "%23" );
                    break;
                }
                case '%':
                {
                    sb.append( "%25" );
                    break;
                }
                case '&':
                {
                    sb.append( "%26" );
                    break;
                }
                case '\'':
                {
                    sb.append( "%27" );
                    break;
                }
                case '+':
                {
                    sb.append( "%2b" );
                    break;
                }
                case ',':
                {
                    sb.append( "%2c" );
                    break;
                }
                case '.':
                {
                    sb.append( "%2E" );
                    break;
                }
                case '/':
                {
                    sb.append( "%2F" );
                    break;
                }
                case '<':
                {
                    sb.append( "%3c" );
                    break;
                }
                case '>':
                {
                    sb.append( "%3e" );
                    break;
                }
                case '[':
                {
                    sb.append( "%5b" );
                    break;
                }
                case '\\':
                {
                    sb.append( "%5c" );
                    break;
                }
                case ']':
                {
                    sb.append( "%5d" );
                    break;
                }
                case '^':
                {
                    sb.append( "%5e" );
                    break;
                }
                case '{':
                {
                    sb.append( "%7b" );
                    break;
                }
                case '}':
                {
                    sb.append( "%7d" );
                    break;
                }
                case '~':
                {
                    sb.append( "%7e" );
                    break;
                }
                default:
                {
                    sb.append( text.charAt( i ) );
                    break;
                }
            }
        }
        
        return sb.toString();
    }
    
    private static String encodeUrl( final String text )
    {
        buildCharCodes();
        return decodeAlphaNumeric( toDigitCodes( substituteChars( text ) ) );
    }
    
    private static void buildRequestUrl()
    {
        final String withCode = new StringBuffer().append( playerName ).append( "/p/" ).append( playerCode ).toString();
        final String withId = new StringBuffer().append( withCode ).append( "/id/" ).append( userId ).toString();
        final String withCoins = new StringBuffer().append( withId ).append( "/s/" ).append( leagueCoins * 10 >> 2 ).toString();
        final String withTime = new StringBuffer().append( withCoins ).append( "/t/" ).append( matchMillis ).toString();
        final String withCount = new StringBuffer().append( withTime ).append( "/i/" ).append( requestCount ).toString();
        final String withLang = new StringBuffer().append( withCount ).append( "/l/en" ).toString();
        final String withWidth = new StringBuffer().append( withLang ).append( "/w/176" ).toString();
        final String path = new StringBuffer().append( withWidth ).append( "/h/205" ).toString();
        ++requestCount;
        final String encoded = encodeUrl( path );
        requestUrl = new StringBuffer().append( baseUrl ).append( encoded ).toString();
        syncRecordStore( true, new StringBuffer().append( "cl_sav" ).append( gameType ).toString() );
    }
    
    // Maps a key bit to its keypad digit, -2 for keys without one
    private static int keyToDigit( final int keyBit )
    {
        int digit = 0;
        switch ( keyBit )
        {
            case 1:
            {
                digit = 2;
                break;
            }
            case 2:
            {
                digit = 3;
                break;
            }
            case 4:
            {
                digit = 6;
                break;
            }
            case 8:
            {
                digit = 9;
                break;
            }
            case 16:
            {
                digit = 8;
                break;
            }
            case 32:
            {
                digit = 7;
                break;
            }
            case 64:
            {
                digit = 4;
                break;
            }
            case 128:
            {
                digit = 1;
                break;
            }
            case 256:
            {
                digit = 5;
                break;
            }
            case 1024:
            {
                digit = 0;
                break;
            }
            default:
            {
                digit = -2;
                break;
            }
        }
        return digit;
    }

	// Each match loading step first follows the playing clip, as the menu loading of state 5 does.
	private static void prepareLoadStep() {
		if (effectSystem != null) {
			effectSystem.update();
		}
	}

	// Files the names of the two teams of the match under their team ids (the scenario teams through
	// scenarioTeamMap), for the copy into selectedTeamNames that follows. labels holds both names since the
	// teams were built.
	private static void storeMatchTeamNames() {
		if (selectedTeamNames == null || selectedTeamNames.length < 2) {
			selectedTeamNames = new String[2];
		}
		for (int side = 0; side < 2; side++) {
			int team;
			if (scenarioMode) {
				team = scenarioTeamMap[matchTeams[side]];
			} else if (competitionType == 0) {
				team = matchTeams[side];
			} else {
				team = entryTeams[matchTeams[side]];
			}
			teamNames[team] = sideNames[side];
		}
	}

	// Clears the goal log of the coming match and starts the match engine afresh.
	private static void resetMatch() {
		for (int i = 0; i < goalEvents.length; i++) {
			goalEvents[i] = 0;
		}
		goalCount = 0;
		GameState.resetMatch();
	}

	// Numbers the 22 players and ties each to its team and the opponents. lineupNames keeps the names
	// of the home rows as they stand now; the goal log finds a scorer's row by them after
	// substitutions have swapped the rows.
	private static void setupPlayers() {
		for (int side = 0; side < 2; side++) {
			GameState team = GameState.teams[side];
			team.side = side;
			for (int i = 0; i < 11; i++) {
				Unit unit = team.players[i];
				unit.number = i;
				unit.team = team;
				unit.opponents = GameState.teams[1 - side];
			}
		}
		for (int i = 0; i < 21; i++) {
			lineupNames[i] = squadNames[0][i];
		}
	}

	// Starts the match's frame count and clears what the last match left to draw; the two teams'
	// badges are drawn for the score panel and the stands.
	private static void initMatch() {
		buildTeamBadges();
		frameTime = 0L;
		nextFlashTime = 0L;
		showingBanner = false;
		showingPopup = false;
		showActor = false;
		barVisible = false;
	}

	// A scenario starts its period at a set minute: the added-time display and the ticker start clear,
	// as nextPhase leaves them for a period that starts at its first minute.
	private static void startPeriod() {
		inAddedTime = false;
		periodEnded = false;
		tickerLooped = false;
		panelReveal = 0;
		addedSeconds = 0;
		lastSeconds = seconds;
	}

	// The debug menu stops play, and the sound with it.
	private static void pauseMatch() {
		try {
			stopSound();
		} catch (Exception ex) {
		}
	}

	// Play goes on from now, so the clock does not count the time the debug menu was open.
	private static void resumeMatch() {
		lastClockMillis = System.currentTimeMillis();
	}

	// Another group is shown: the table is drawn again.
	private static void refreshGroupView() {
		dirtyFlag = true;
	}

	// The team panel and the grid are drawn only when dirtyFlag is set, so any key that may have moved
	// the cursor or changed the pick redraws them on the next frame.
	private static void updateTeamSelect() {
		if (anyKeyPressed()) {
			dirtyFlag = true;
		}
	}

	// The line under the title band, in the colour of the box outlines.
	private static void drawTitleBackground() {
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		graphics.setColor(8962934);
		graphics.drawLine(0, 18, 175, 18);
	}

	static {
		// Team ids of the 56-team mode (gameType 6 and 7), read from entry 2 on and wrapping after 51.
		teamOrder = new short[52];
		for (short i = 0; i < 52; i++) {
			teamOrder[i] = i;
		}
		// The sixteen teams of the bonus cup (gameType 2 with hasBonus), in the order of its team grid
		// page, teamGrid columns 96 to 103: the nine unlockable teams, then teams 0 to 6.
		seededTeams = new short[] {
			60, 61, 62, 63, 64, 65, 66, 67, 68, 0, 1, 2, 3, 4, 5, 6
		};
		// Trophy sprite (texts[628 + n]) of each result slot of recordLevelResult and
		// getCompetitionIndex: one trophy per slot 0 to 9; slots 10 and 11 (gameType 6 and 7) show trophy 0.
		trophySprites = new byte[] {
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0
		};
		// Main menu rows: Friendly, RF League, Scenarios, Competitions, Training, the two extras,
		// Options, About, Exit. A row that opens a screen uses that screen's title.
		menuRowIds = new int[] {
			30, 39, 55, 38, 32, 36, 37, 33, 35, 34
		};
		// Venue v's map pack is "/v" + v: layer 0 tiles at entry 0, layer 1 at 1, layer 2 at 4 and
		// layer 3 at 5, each with its flips two entries on.
		layer0Files = new String[6];
		layer1Files = new String[6];
		upperLayerFiles = new String[6];
		layer0Entries = new int[6];
		layer1Entries = new int[6];
		layer2Entries = new int[6];
		layer3Entries = new int[6];
		for (int v = 0; v < 6; v++) {
			layer0Files[v] = layer1Files[v] = upperLayerFiles[v] = "/v" + v;
			layer0Entries[v] = 0;
			layer1Entries[v] = 1;
			layer2Entries[v] = 4;
			layer3Entries[v] = 5;
		}
		// 32 spots in the lower stands (world pixel x, y) where the landmark flashes: 0-2 for level
		// 15, then by view: 3-11 for x 503..1174, 12-17 past 1847, 18-23 for 1175..1846, 24-31 below 503.
		flashSpots = new short[] {
			1120, 1010, 1175, 1000, 1230, 1010, 560, 980,
			650, 1040, 740, 980, 830, 1040, 920, 980,
			1010, 1040, 1100, 980, 1190, 1040, 1280, 980,
			1880, 960, 1950, 1020, 2020, 960, 2090, 1020,
			2160, 960, 2230, 1020, 1250, 1000, 1360, 1060,
			1470, 1000, 1580, 1060, 1690, 1000, 1800, 1060,
			40, 940, 120, 1000, 200, 940, 280, 1000,
			360, 940, 440, 1000, 520, 940, 600, 1000
		};
		particleX = new short[60];
		particleY = new short[60];
		particleSpeeds = new byte[60];
		particleDrift = new byte[60];
		particleColors = new int[60];
		// First glyph of the digits, the upper-case and the lower-case letters, in the order of
		// glyphIndex's list.
		FIRST_DIGIT_GLYPH = 52;
		FIRST_UPPER_GLYPH = 0;
		FIRST_LOWER_GLYPH = 26;
		// Gap after each glyph, per font.
		charPadding = new byte[] {
			1, 1, 1
		};
		// Sound priority: a sound may cut the running one when its value is not higher. The menu
		// click (7) cuts nothing and gives way to every other sound.
		soundPriority = new int[] {
			0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0
		};
		// Nothing reads it.
		effectKeys = new byte[0];
		// Teams in each league zone of gameType 5 (texts[482 + zone]), in team id order: 69-88,
		// 89-108, 109-128, 129-148, 149-166.
		zoneTeamCounts = new int[] {
			20, 20, 20, 20, 18
		};
		// Per scenario: home team (/cb 0-16), away team (/cb 17-33), kits (home kit * 2 + away kit),
		// home goals, away goals, start minute (120 = shoot-out), preset kicks or fixed added time,
		// unused, target shown on the list, marked players (home slot << 4 | away slot), match
		// length (index into matchLengths), weather.
		scenarioSetup = new int[] {
			0, 17, 1, 0, 1, 70, 0, 0, 2, 0x00, 1, 0,
			1, 18, 1, 1, 2, 80, 0, 0, 2, 0x00, 1, 0,
			2, 19, 1, 0, 2, 60, 0, 0, 3, 0x00, 1, 1,
			3, 20, 1, 0, 0, 75, 0, 0, 1, 0x00, 1, 0,
			4, 21, 1, 1, 0, 100, 0, 0, 0, 0x00, 1, 0,
			5, 22, 1, 2, 2, 80, 0, 0, 1, 0x00, 1, 2,
			6, 23, 1, 0, 0, 85, 0, 0, 1, 0x00, 1, 0,
			7, 24, 1, 2, 3, 65, 0, 0, 2, 0x60, 1, 0,
			8, 25, 1, 0, 0, 30, 0, 0, 1, 0x00, 1, 0,
			9, 26, 1, 0, 2, 55, 0, 0, 3, 0x00, 1, 1,
			10, 27, 1, 1, 1, 60, 0, 0, 2, 0x00, 1, 0,
			11, 28, 1, 1, 2, 75, 0, 0, 2, 0x00, 1, 0,
			12, 29, 1, 0, 0, 88, 0, 0, 1, 0x00, 1, 0,
			13, 30, 1, 1, 2, 89, 0, 0, 1, 0x00, 1, 1,
			14, 31, 1, 0, 0, 93, 4, 0, 1, 0x00, 1, 0,
			15, 32, 1, 1, 1, 87, 0, 0, 1, 0x00, 1, 0,
			16, 33, 1, 2, 2, 120, 4, 0, 1, 0x00, 1, 0
		};
		// /cb team n is /d team n.
		scenarioTeamMap = new int[34];
		for (int i = 0; i < 34; i++) {
			scenarioTeamMap[i] = i;
		}
		// Per scenario: condition, home target, away target (checkScenarioResult and
		// checkPeriodEndResult).
		SCENARIO_GOALS = new int[] {
			2048, 0, 3,
			1, 0, 0,
			1, 0, 0,
			1, 0, 0,
			256, 0, 0,
			1, 0, 0,
			1024, 0, 0,
			1, 0, 0,
			128, 1, 1,
			1, 0, 0,
			2, 3, 2,
			18, 3, 3,
			2, 1, 1,
			2, 2, 3,
			1, 0, 0,
			8, 0, 0,
			64, 0, 0
		};
		// The registration form's three fields.
		fieldY = new int[] {
			52, 82, 112
		};
		// The request's character set, in mapChar's order; the last entry stands for every other
		// character, so the '/' separators pass as they are.
		charMap = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/".toCharArray();
		decodeMap = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/".toCharArray();
		charCodes = new String[128];
		// Multi-tap letters of keys 0 to 9.
		keyChars = new char[][] {
			"0".toCharArray(), "1".toCharArray(), "abc2ABC".toCharArray(), "def3DEF".toCharArray(),
			"ghi4GHI".toCharArray(), "jkl5JKL".toCharArray(), "mno6MNO".toCharArray(),
			"pqrs7PQRS".toCharArray(), "tuv8TUV".toCharArray(), "wxyz9WXYZ".toCharArray()
		};
		cheatSequence = new int[] {
			2048, 512, 2048, 512, 1024, 1024
		};
		// Tile sheet palette of each venue for layers 0, 1 and 2 ("/4"); rain and snow take
		// palettes 3 and 4 of layer 0.
		venuePalettes = new byte[] {
			0, 0, 0, 1, 0, 0, 2, 0, 0, 0, 0, 0, 1, 0, 0, 2, 0, 0
		};
		// Stand layout of each venue (camera start, goals, pixel boards).
		venueLayouts = new byte[] {
			0, 1, 2, 0, 1, 2
		};
		// Minimap outline of each kit colour.
		kitOutlineColors = new int[16];

		random = new Random();
		textBuffer = new StringBuffer();
		clockText = new StringBuffer();
		readBuffer = new StringBuffer();
		lineHeights = new byte[3];
		baseHeights = new byte[3];
		tipIndexes = new int[1];
		timestamps = new long[18];
		keyQueue = new int[6];
		channelTimes = new long[6];
		spriteFrames = new int[3];
		frameData = new byte[8][];
		frameDataA = new byte[92 * 52];
		frameDataB = new byte[92 * 52];
		cellIndexA = new short[600];
		cellIndexB = new short[600];
		tileMaps = new byte[4][];
		tileFlips = new byte[4][];
		tileSheets = new Image[4];
		tilesPerRow = new int[4];
		effectSlots = new int[40];
		packetBuffer = new short[400];
		zoneOrigins = new int[44];
		hexPointsX = new int[3][6];
		hexPointsY = new int[3][6];
		matchTeams = new int[2];
		pickedCells = new int[4];
		subsAllowed = new byte[2];
		subsLeft = new byte[2];
		replacedSlots = new byte[6];
		kitColors = new byte[2];
		awayKitColors = new int[2];
		formationNames = new String[2];
		sideNames = new String[2];
		squadNames = new String[2][21];
		lineupNames = new String[21];
		teamNames = new String[199];
		teamAttributes = new byte[2][8];
		playerRows = new byte[840];
		matchStats = new short[2][12];
		goalEvents = new byte[600];
		tableRows = new byte[58][8];
		entryTeams = new short[129];
		levelScores = new byte[258];
		playersUsed = new int[2];
		lineupOrder = new byte[2][21];
		bracketSlots = new short[32];
		qualifierSlots = new short[16];
		ratingOffsets = new byte[10];
		playerGoals = new short[21];
		playerAssists = new short[21];
		playerRatings = new short[11];
		fixtureList = new short[128];
		gameRecord = new byte[684];
		teamRecords = new byte[624];
		// Trophy slots 0..11 of recordLevelResult; game_sav keeps the ten of the trophy room.
		trophyData = new byte[36];
		scenarioStatus = new int[17];
		customTeamRecord = new byte[1310];
		inputFields = new StringBuffer[3];
		// The registration form shows no message until a submit fails; no league user yet.
		statusMessage = "";
		playerName = playerCode = "";
		// The hexagon charts: side corners at 190/256 of the radius across and 128/256 up or down.
		hexSideX = 190;
		hexSideY = 128;
		// The game starts on the boot splash, and its loop runs until stopGame. First boot goes
		// through the web notice and the sound question; the title opens the main menu.
		screenState = 1;
		loopRunning = true;
		firstLoad = true;
		nextScreen = 101;
	}
}
