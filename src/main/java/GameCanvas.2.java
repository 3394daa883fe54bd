import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs its own frame loop and drives every screen as a state machine keyed
 * by screenState. Nearly all of its state is static and shared.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int counter;
    public static int cameraY;
    public static long startTime = System.currentTimeMillis();
    public static boolean frameReady;
    private static boolean paused2;
    public static long frameTime;
    public static long blinkTimer;
    public static int screenState;
    public static int frameCount3;
    public static boolean gameOver;
    private static Graphics graphics;
    public static boolean animating2;
    public static boolean isActive;
    public static String[] texts;
    public static int state;
    public static boolean altLayout;
    private static boolean dirty;
    public static byte[][] cupBytes;
    public static int[][] cupPixels;
    public static int[] cupWidths;
    public static int[] cupShifts;
    public static int[][] collisionMap;
    public static short[][] boardCells;
    private static int[] tileIndex;
    public static int screenId;
    public static int cursorY3;
    private static boolean saveChecked;
    private static boolean dialogOpen;
    private static Image imgHud;
    private static Image background;
    private static Image bufferB;
    private static Player2 hudSprite;
    private static Player2 enemySprite;
    private static Image background2;
    private static Image arrowIcon;
    private static SpriteSet audioPlayer;
    private static Image cursorImage;
    private static Image backgroundImage;
    private static Image fontImage;
    private static Image iconSetD;
    private static Image iconSetE;
    private static Image buttonImage;
    private static Image frameImage;
    private static Image cursorImage2;
    private static Image imgFrame5;
    private static Image barFillImage;
    private static Image imgFrame8;
    private static Image imgFrame9;
    private static Image emptyMarkerImage;
    private static Image cursorImage3;
    private static Image imgFrame12;
    private static Image barImage3;
    private static Image imgFrame15;
    private static Image logoImage;
    private static Image imgFrame17;
    private static Image imgFrame18;
    private static Image imgFrame19;
    private static Image imgFrame20;
    private static Image barImage;
    private static Image arrowImage;
    public static Graphics backBuffer;
    public static Graphics backBuffer2;
    public static Graphics currentGraphics;
    public static int difficulty4;
    private static boolean inputLocked;
    public static byte[] boardA;
    public static byte[] capturedCells;
    public static byte[] attributes;
    public static byte[] deckArray;
    private static boolean hasBall;
    private static String statusText2;
    private static boolean bossPhase;
    private static boolean exitRequested;
    public static byte[][][] levelData;
    private static int[] enemyIndexes;
    public static boolean inputLocked2;
    public static int coinValue;
    private static int frameCount2;
    private static int currentRow;
    private static int formationIndex;
    public static int cursorX2;
    public static int homeGoals;
    public static boolean compactSave;
    public static boolean inSubMenu;
    private static boolean dirtyFlag;
    public static int difficulty2;
    public static int viewX;
    public static int viewY;
    private static boolean paused3;
    public static Image backImage;
    public static Graphics backGraphics;
    private static byte[][] ballSprites;
    private static Image[] tileImages;
    public static byte[][] frameData;
    public static Image[] spriteImages;
    public static final short[] charWidths;
    public static int barPadding;
    public static int difficulty3;
    public static int barMax;
    public static int activeSlot;
    public static int frameTick;
    public static int direction;
    public static int flickerLimit;
    public static int channelCount;
    public static String channelName;
    public static int hudTop;
    public static boolean mixerStopped;
    public static boolean mixerEnabled;
    private static boolean hintOn;
    public static String hintText;
    public static int camWidth;
    public static int camHeight;
    public static int itemCount;
    public static int barLeft;
    public static byte[] bufA;
    public static byte[] baseHeights;
    private static short[] packetQueue;
    private static long[] timestamps;
    public static int bombCount;
    public static int gameMode;
    public static int hudWidth;
    public static int fullHeight;
    public static int joyUp;
    public static int clipY;
    public static byte[] dataBlock2;
    private static String[] hintsA;
    private static boolean dialogOpenFlag;
    public static Font effectSystem;
    public static int countryIndex;
    private static boolean hasCampaign;
    private static boolean worldFlag;
    public static RecordStore recordStore;
    private static byte[] saveBuffer;
    public static boolean debugEnabled;
    public static boolean cheatActive;
    private static boolean cheatMenuOpen;
    private static boolean pathSearching;
    public static String baseUrl;
    public static String flagLabel;

    public GameCanvas() {
        this.setFullScreenMode(true);
        initParticles();
    }

    // Projects field coordinates (with height) to screen coordinates.
    public static void projectPoint(int x, int y, int z) {
        // Fixed point. Shifts bind looser than +, so the two scaled terms are summed before the
        // outer >> 8, giving a total scale of 1/65536. The result goes into counter and cameraY,
        // not a return value. Example: x = y = 0 and z = 2560 give counter 1175 and cameraY 728 -
        // 10 = 718, so height only moves the point up.
        counter = 1175 + ((y * 311 >> 8) + (x * 326 >> 8) >> 8);
        cameraY = 728 + ((y * 103 >> 8) + (x * -108 >> 8) - z >> 8);
    }

    // Inverse of projectPoint for points at ground level.
    public static void unprojectPoint(int screenX, int screenY) {
        // 67166 is the determinant of the forward matrix, 326*103 + 311*108. The divisor is
        // negative because each numerator is written with its terms swapped. z is taken as 0, and
        // the results again land in counter and cameraY.
        counter = ((screenY - 728) * 311 - (screenX - 1175) * 103 << 8) / -67166;
        cameraY = ((screenX - 1175) * -108 - (screenY - 728) * 326 << 8) / -67166;
    }

    public final void run() {
        long lastFrame = 0L;

        // The loop runs while paused2 is true. stopGame clears it, after which the app is
        // destroyed and the instance reference dropped.
        while (paused2) {
            if (pathSearching) {
                Thread.yield();
            } else {
                // blinkTimer counts frames, so this collects every 16 frames.
                if ((blinkTimer & 15L) == 0L) {
                    System.gc();
                }

                // A gap of more than 2 s since the previous pass, once a frame has been drawn,
                // triggers hideNotify and then showNotify on this canvas.
                if (System.currentTimeMillis() - startTime > 2000L && frameReady) {
                    this.hideNotify();
                    this.showNotify();
                }

                frameReady = true;
                startTime = System.currentTimeMillis();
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
                if (flagLabel != null) {
                    stopGame();

                    try {
                        GloftRF09.instance.platformRequest(flagLabel);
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

        paused2 = false;
    }

    public static void setState(int newState) {
        screenState = newState;
        frameCount2 = 0;
        frameCount3 = 0;
        int count;
        int candidate;
        // Picks one value from randomRange(0, 21), other than 13, into enemyIndexes[0]. The inner
        // search rejects values already picked; with a bound of 1 it never finds a match.
        if (newState == 6) {
            for (count = 0; count < 1; ++count) {
                do {
                    do {
                        candidate = randomRange(0, 21);
                    } while (candidate == 13);

                    // look for the candidate among the already picked ones
                    int index;
                    for (index = 0; index < count && enemyIndexes[index] != candidate; ++index) {
                    }

                    if (index == count) {
                        enemyIndexes[count] = candidate;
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
        graphics.setClip(0, 0, 176, 205);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 176, 205);
    }

    public final void paint(Graphics target) {
        // Guards against re-entry. isActive must be cleared on every way out of this block, which
        // is why the early returns in state 4 reset it first.
        if (!isActive) {
            isActive = true;
            graphics = target;
            updateKeyState();
            switch (screenState) {
                case 1:
                    fillScreen(16777215);
                    // Frame 0 loads the logo and animation. Every later frame redraws them and
                    // runs the initStep step chosen by frameCount3. Load failures are ignored.
                    if (frameCount3 == 0) {
                        try {
                            bufferB = Image.createImage("/l1");
                            // Anchor 17 is HCENTER | TOP and 88 is half of 176, so the image sits
                            // centred on the 176 x 205 screen.
                            graphics.drawImage(bufferB, 88, (205 - bufferB.getHeight()) / 2, 17);
                            enemySprite = Player2.create();
                            enemySprite.animation.load("/ml");
                            enemySprite.setAction(1, true);
                            System.gc();
                        } catch (Exception ex) {
                        }
                    } else {
                        graphics.drawImage(bufferB, 88, (205 - bufferB.getHeight()) / 2, 17);
                        enemySprite.update();
                        enemySprite.animation.draw(graphics, 146, 175, false, false, enemySprite.frame, 0);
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
                    initLevel();
                    if (debugEnabled) {
                        setupStage();
                    }

                    setState(4);
                    fillScreen(0);
                    break;

                case 4:
                    ++frameTime;
                    if(cheatActive){
                        updateCheatMenu();
                        if(cheatMenuOpen){
                            break;
                        }
                    }
                    if (gameMode == 6) {
                        // With difficulty4 of 2 or more, the press starts play and returns at
                        // once, still paused. Otherwise the mode drops to 0 and the level is
                        // rebuilt through state 3.
                        if (isPressedNow(4096)) {
                            GameState.paused = false;
                            if (difficulty4 >= 2) {
                                beginPlay();
                                cursorY3 = 131;
                                GameState.paused = true;
                                isActive = false;
                                return;
                            }

                            gameMode = 0;
                            setState(3);
                        }
                    } else if (isPressedNow(8192) && GameState.phase != 12 && GameState.phase != 13 && GameState.phase != 14 && GameState.phase != 15 && GameState.phase != 16 && GameState.phase != 17 && GameState.phase != 18 && GameState.phase != 9 && (GameState.phase != 1 || GameState.subPhase != 0) && GameState.subPhase != 1) {

                        try {
                            stopSound();
                        } catch (Exception ex) {
                        }

                        setState(2);
                        onCommand(3);
                        inSubMenu = false;
                    }

                    if (gameMode == 6 && !GameState.paused && isPressedNow(8192) && GameState.phase == 0) {
                        GameState.paused = true;
                        // -8193 is ~8192, so this clears bit 8192 of bombCount, the same value
                        // passed to isPressedNow above.
                        bombCount &= -8193;
                    }

                    if (!GameState.paused && gameMode == 6 && (GameState.phase == 0 || GameState.phase == 2 && GameState.subPhase == 5 || GameState.phase == 1 || GameState.phase == 10)) {
                        GameState.update();
                        // GameState.update can switch to state 5. The frame is abandoned there,
                        // with isActive cleared first so later paints still run.
                        if (screenState == 5) {
                            isActive = false;
                            return;
                        }
                    }

                    // While paused, the scene is redrawn at the last camera position with no
                    // clock, world or camera update, and the pause screen goes on top.
                    if (GameState.paused && screenState != 5) {
                        // Messages 457 and 446 can be dismissed only in gameMode 6, and then
                        // without waiting for resumeFrame. All other messages need frameTime past
                        // resumeFrame.
                        if (frameTime > GameState.resumeFrame && isPressedNow(8192) && GameState.messageId != 457 && GameState.messageId != 446 || isPressedNow(8192) && gameMode == 6 && (GameState.messageId == 457 || GameState.messageId == 446)) {
                            GameState.paused = false;
                            GameState.resumeTime = frameTime;
                            resetInput();
                        }

                        drawViewport(viewX, viewY);
                        drawPitchLayer();
                        drawPitchObjects();
                        if (barPadding == 1) {
                            drawLeftPanel();
                        } else if (barPadding == 2) {
                            drawRightPanel();
                        }

                        drawPauseScreen();
                        break;
                    }

                    updateClock();
                    updateWorld();
                    updateCamera(false);
                    drawViewport(viewX, viewY);
                    // animating2 is true only while the pitch layer and objects are drawn.
                    animating2 = true;
                    drawPitchLayer();
                    drawPitchObjects();
                    animating2 = false;
                    if (hintOn && difficulty2 != 99 && (GameState.phase == 0 && gameMode != 5 || GameState.phase <= 7 && GameState.phase > 0 || GameState.phase == 8 && GameState.subPhase == 9) && gameMode != 2 && gameMode != 6) {
                        drawHint();
                    }

                    if (GameState.phase == 0 || GameState.phase == 1 || GameState.phase == 2 || GameState.subPhase > 5 || GameState.eventCode >= 10010) {
                        Player2.primaryMarker.draw(graphics, viewX, viewY, Unit.markerTarget);
                        if (mixerEnabled && GameState.phase != 8 && GameState.phase != 5) {
                            Player2.secondaryMarker.draw(graphics, viewX, viewY, GameState.highlightTarget);
                        }
                    }

                    drawPlayerMarkers();
                    drawPitchEffects();
                    drawScorePanel();
                    drawMessages();
                    drawSoftKeys();
                    if (GameState.phase == 0 && frameCount3 % 100 == 0 && randomRange(0, 1) == 0 && gameMode == 0 && difficulty2 != 99) {
                        playSound(-1);
                    }

                    if (GameState.phase == 0 && GameState.homeTeam.controlMode == 1 && GameState.homeTeam.distanceTo(Player2.selected.position) > 0 && difficulty2 != 99 && frameCount3 % 60 == 0 && gameMode == 0) {
                        playSound(-1);
                    } else if (GameState.phase == 0 && GameState.awayTeam.controlMode == 1 && GameState.awayTeam.distanceTo(Player2.selected.position) > 8 && difficulty2 != 99 && frameCount3 % 60 == 0 && gameMode == 0) {
                        playSound(-1);
                    }

                    if ((GameState.phase <= 9 || GameState.phase == 16 || GameState.phase >= 11 && GameState.phase <= 15 && !debugEnabled) && gameMode == 0) {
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
                    updateState();
                    drawSummary();
                    break;
                case 8:
                    graphics.drawImage(imgHud, 0, 0, 0);
                    drawTextLine(graphics, "© 2008 EXAMPLE GAMES", 88, 205 + baseHeights[2], 2, 10, 4);
                    graphics.setClip(0, 0, 176, 205);
                    int start = 0;
                    int barY = 205 - bufA[2] - 2 - 14 + baseHeights[2];
                    // The buffer is drawn with processAlpha true, so the top byte of the fill
                    // value acts as alpha over what is already drawn.
                    int[] pixels = createFilledBuffer(176, 14, start, -1526726656);
                    graphics.drawRGB(pixels, 0, 176, 0, barY, 176, 14, true);
                    // Blinks: the line is drawn on 5 frames of every 10.
                    if (frameCount3 % 10 < 5) {
                        drawTextLine(graphics, texts[386], 88, 187, 2, 2, 0);
                    }

                    if (hasNewKeyPress()) {
                        setState(2);
                        coinValue = 6;
                        onCommand(cursorY3);
                        // The title image is dropped once the menu is entered.
                        imgHud = null;
                        resetInput();
                    }
                    break;
                case 9:
                case 13:
                    if (compactSave) {
                        fillScreen(2147483647);
                    } else {
                        fillScreen(5133);
                    }

                    drawOptionsMenu();
                    if (!inputLocked2) {
                        if (isPressedNow(17)) {
                            // Toggles between rows 0 and 1 only.
                            currentRow = 1 - currentRow;
                            dirtyFlag = true;
                        }

                        if (isPressedNow(8448) && !inputLocked2) {
                            inputLocked2 = true;
                        }
                    } else {
                        // After confirming, input stays locked while coinValue counts up to 6, one
                        // step per frame. Starting from 0, six frames pass before the choice is
                        // acted on.
                        if (inputLocked2 && coinValue <= 5) {
                            ++coinValue;
                            break;
                        }

                        if (coinValue > 0) {
                            inputLocked2 = false;
                            coinValue = 0;
                            dirtyFlag = true;
                            // Only screen 9 acts on the choice; on screen 13 the lock is just
                            // released.
                            if (screenState == 9) {
                                dialogOpenFlag = currentRow == 0;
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
                                gameOver = false;
                            }
                        }
                    }
                    break;
                case 10:
                    if (isPressedNow(256)) {
                        levelData = null;
                        setState(3);
                    }

                    dirtyFlag = true;
                    if (dirtyFlag) {
                        dirtyFlag = false;
                        drawSummary();
                    }

                    if (frameCount3 % 10 < 5) {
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

                    graphics.setClip(0, 0, 176, 205);
                    graphics.setColor(0);
                    // Black bars 40 pixels high at top and bottom leave a 125-pixel band between
                    // them.
                    graphics.fillRect(0, 0, 176, 40);
                    graphics.fillRect(0, 165, 176, 40);
                    drawHeaderBar(260, false);
                    if (isPressedNow(4352)) {
                        GameState.subPhase = 4;
                        GameState.showingReplay = false;
                        setState(4);
                    }
                    break;
                case 12:
                    fillScreen(0);
                    // The text shows up to frame 36, then state 9 takes over.
                    if (frameCount3 <= 36) {
                        int textY = 0;
                        drawTextLine(graphics, texts[519], 88, 64, 2, 2, 0);
                        textY = 64 + bufA[2];
                        drawTextLine(graphics, "www.game-site.example", 88, textY, 2, 2, 0);
                        textY = textY + (bufA[2] << 1);
                        drawTextLines(texts[520], 88, textY, 9, 1, 2, 0, -1);
                    } else if (frameCount3 > 36) {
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
            ++frameCount3;
            Overlay.draw(graphics);
            // Needs 11 players on each team. Ticks do not advance in phases 15 and 17.
            if (compactSave && GameState.phase != 15 && GameState.phase != 17) {
                for (int i = 0; i < 11; ++i) {
                    ++GameState.homeTeam.players[i].ticks;
                    ++GameState.awayTeam.players[i].ticks;
                }
            }
            isActive = false;
        }
    }

    private static boolean hasRecordChanged() {
        // Reads a header after accessing the primary store and again after the backup. The backup
        // is the last store accessed when this returns.
        accessRecordStore("DataForRF", false);
        String header = readHeaderString();
        accessRecordStore("DataForRFBeckup", true);
        return !header.equals(readHeaderString());
    }

    private static boolean isBrandedBuild() {
        // An exception here is caught by the caller and leaves altLayout unchanged.
        return GloftRF09.instance.getAppProperty("GL-BRAND").trim().equals("1");
    }

    private static void initStep() {
        try {
            switch (frameCount3) {
                case 1:
                    loadStringTable();
                    loadRecords();
                    initLayout();
                    break;
                case 2:
                    try {
                        altLayout = isBrandedBuild();
                    } catch (Exception ex) {
                    }

                    imgHud = loadImageLimited(texts[638], 0, false);
                    background = loadImageLimited(texts[639], 0, false);
                    break;
                case 3:
                    break;
                case 5:
                    Player2.preload();
                    break;
                case 7:
                    // stay on this step until all buttons are built
                    if (state < 26) {
                        // paint adds 1 after this method, so decrementing holds the sequence on
                        // step 7 while one button is built per frame, for state 0 to 25. After all
                        // 26 are built, setting 33 makes the next frame step 34 and the one after
                        // step 35.
                        --frameCount3;
                        initButton(state++);
                    } else {
                        relinkSprites();
                        state = 0;
                        frameCount3 = 33;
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
                    boardA = new byte[42];
                    deckArray = new byte[42];
                    capturedCells = new byte[12];

                    // Both 42-entry arrays hold 0 to 20 twice, in order. All 12 captured cells
                    // start at -1.
                    for (byte i = 0; i < 21; ++i) {
                        boardA[i + 21] = deckArray[i + 21] = deckArray[i] = boardA[i] = i;
                    }

                    for (byte i = 0; i < 6; ++i) {
                        capturedCells[i + 6] = capturedCells[i] = -1;
                    }

                    loadSounds();
                    break;
                case 37:
                    resetDelays();
                    countryIndex = 1;
                    barPadding = 0;
                    persistGame(false);
                    resetScores();
                    resetGameState();
                    applyOptions(false);
                    break;
                case 39:
                    try {
                        dirty = readLeagueUrl();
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
        barMax = 6;
        barPadding = 0;
        difficulty3 = 2;
        activeSlot = 4;
        countryIndex = 1;
        frameTick = 0;
        formationIndex = 0;
        mixerStopped = true;
    }

    private static void loadStep() {
        try {
            switch (frameCount3) {
                case 1:
                    releaseAssets();
                    break;
                case 3:
                    // collisionMap exists only from this step until step 25 frees it.
                    collisionMap = new int[4][256];
                    cupBytes = new byte[7][];
                    cupPixels = new int[7][];
                    cupShifts = new int[7];
                    cupWidths = new int[7];
                    break;
                case 5:
                    if (!bossPhase) {
                    }
                    break;
                case 7:
                    loadResources();
                    worldFlag = accessRecordStore("DataForRF", false);
                    hintsA[198] = readCodeString();
                    break;
                case 9:
                case 13:
                case 15:
                case 19:
                    break;
                case 11:
                    cursorImage = loadImage(texts[608], 0);
                    backgroundImage = loadImage(texts[609], 0);
                    fontImage = loadImage(texts[610], 0);
                    iconSetD = loadImage(texts[611], 0);
                    iconSetE = loadImage(texts[612], 0);
                    buttonImage = loadImage(texts[613], 0);
                    frameImage = loadImage(texts[614], 0);
                    imgFrame15 = loadImage(texts[621], 0);
                    logoImage = loadImage(texts[622], 0);
                    imgFrame17 = loadImage(texts[623], 0);
                    imgFrame18 = loadImage(texts[624], 0);
                    imgFrame19 = loadImage(texts[625], 0);
                    imgFrame20 = loadImage(texts[626], 0);
                    barImage = loadImage(texts[627], 0);
                    break;
                case 21:
                    arrowIcon = loadImage(texts[617], 0);
                    break;
                case 23:
                    barImage3 = loadImage(texts[620], 0);
                    break;
                case 25:
                    arrowImage = loadImage(texts[598], 0);
                    collisionMap = null;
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
                    compactSave = false;
                    // bossPhase routes through state 12, which moves on to state 9. Otherwise all
                    // 22 players are reset to state 0 and the menu opens with coinValue 6.
                    if (bossPhase) {
                        setState(12);
                        bossPhase = false;
                        bufferB = null;
                        if (hudSprite != null) {
                            hudSprite.animation.release();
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

                        coinValue = 6;
                        setState(2);
                        onCommand(cursorY3);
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
            arrowImage = null;
            arrowIcon = null;
            cupBytes = null;
            cupPixels = null;
            cupWidths = null;
            cupShifts = null;
            // Each set is released only if loaded, so this can run before all sets exist.
            if (SpriteSet.sets[1] != null) {
                SpriteSet.sets[1].release();
            }

            if (SpriteSet.sets[3] != null) {
                SpriteSet.sets[3].release();
            }

            if (SpriteSet.sets[20] != null) {
                SpriteSet.sets[20].release();
            }

            if (SpriteSet.sets[21] != null) {
                SpriteSet.sets[21].release();
            }

            if (SpriteSet.sets[22] != null) {
                SpriteSet.sets[22].release();
            }

            if (SpriteSet.sets[19] != null) {
                SpriteSet.sets[19].release();
            }

            // Index 10 or 9 follows altLayout, matching the variant picked in initStep.
            if (SpriteSet.sets[altLayout ? 10 : 9] != null) {
                SpriteSet.sets[altLayout ? 10 : 9].release();
            }

            if (audioPlayer != null) {
                audioPlayer.release();
            }

            SpriteSet.shared = null;
            spriteImages = null;
            boardCells = null;
            imgFrame8 = null;
            cursorImage = null;
            barImage3 = null;
            imgFrame12 = null;
            cursorImage3 = null;
            emptyMarkerImage = null;
            backgroundImage = null;
            fontImage = null;
            iconSetD = null;
            iconSetE = null;
            buttonImage = null;
            frameImage = null;
            currentGraphics = null;
            imgFrame15 = null;
            logoImage = null;
            imgFrame17 = null;
            imgFrame18 = null;
            imgFrame19 = null;
            imgFrame20 = null;
            barImage = null;
            barFillImage = null;
            imgFrame5 = null;
            backImage = null;
            backGraphics = null;
            imgFrame5 = null;
            backBuffer = null;
            barFillImage = null;
            backBuffer2 = null;
            dataBlock2 = null;
            packetQueue = null;
            hintText = null;
            channelName = null;
            statusText2 = null;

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

}
