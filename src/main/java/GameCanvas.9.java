import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state is held in static fields, so every use of this canvas shares one game.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int runState;
    public static int tickCount;
    /**
     * Set once when the class loads.
     */
    public static long startTime = System.currentTimeMillis();
    public static long lastFrameTime;
    public static int frameDelay;
    public static boolean soundToggled;
    private static Graphics screenGraphics;
    public static boolean paintPending;
    public static String[] texts;
    public static int displayMode;
    private static boolean hasBall;
    private static int actionCode;
    public static byte[][] byteTables;
    public static int[][] intTables;
    public static int[] intValues;
    public static Overlay overlay;
    public static short[][] boardCells;
    private static int cursorRow2;
    private static int cursorCol;
    public static int chosenCard;
    public static int blockRow;
    private static int playerYOffset;
    private static int rangeEnd;
    private static int[] cursorPath;
    private static byte[] flagBytes;
    public static int screenId;
    public static int difficulty4;
    private static boolean closing;
    private static boolean closeConfirmed;
    private static int stageShift;
    private static boolean stageActive;
    private static int health;
    public static int selectedGoal;
    private static Engine engine;
    private static Image backgroundImage;
    private static Image overlayImage;
    private static Image panelImage;
    private static Image titleImage;
    public static Graphics bufferGraphics;
    public static Graphics offscreenGraphics;
    public static int anchorSlot;
    public static boolean autoPlay2;
    private static boolean inputLocked;
    private static int horizonY2;
    public static int markedIndex;
    public static int pendingCounter;
    public static boolean audioReady;
    public static int lastMoveSide;
    public static byte[] boardA;
    public static byte[] capturedCells;
    public static byte[] attributes;
    public static byte[] playerCounts;
    public static byte[] deckArray;
    private static int activeCard;
    private static boolean knockoutStage;
    private static int baseX;
    public static int clipRight;
    private static int pendingClip;
    private static boolean confirmed;
    public static byte[][][] levelData;
    private static int columnCount;
    public static boolean musicStarted;
    private static boolean pendingTutorial;
    public static boolean musicEnabled;
    public static int coinValue;
    private static int frameCount2;
    public static int cameraMinX;
    private static int currentRow;
    private static int scriptCount;
    private static int columnCursor;
    private static int cursorRow;
    private static int scrollOffset;
    private static int cornerCount;
    private static int timeLimitIndex;
    private static int pickStep;
    private static int[] buffValues;
    private static boolean cameraLock;
    public static boolean quickMatch;
    private static int formationIndex;
    public static int cursorX2;
    private static int lastPressed;
    public static int homeGoals;
    public static int awayGoals;
    public static boolean compactSave;
    public static boolean inSubMenu;
    private static int selectedSlot;
    public static int colorIndex;
    public static int rosterSize;
    private static boolean dirtyFlag;
    private static int cheerLevel;
    public static int matchMinute;
    private static int flipState;
    private static int alphaValue;
    public static int coins;
    private static long lastKeyTime;
    private static boolean pausedFlag;
    private static byte[][] soundData;
    public static long elapsedTime;
    public static int barPadding;
    public static int difficulty3;
    public static int barMax;
    public static int activeSlot;
    public static int frameTick;
    public static int pitchType;
    public static int teamRating;
    public static boolean mixerStopped;
    private static boolean mixerPaused;
    private static boolean hintOn;
    public static int viewMode;
    public static int homeWins;
    public static int homeDraws;
    public static int homeLosses;
    public static int awayWins;
    public static int awayDraws;
    public static int awayLosses;
    public static int goalsFor;
    public static int goalsAgainst;
    public static int matchesPlayed;
    public static final int maxPlayers;
    public static int leaguePoints;
    public static int leagueRank;
    public static int cupRound;
    public static int cupStage;
    public static int seasonYear;
    public static int seasonWeek;
    public static int bestScore;
    public static int bestStreak;
    private static long[] timestamps;
    public static int currentStreak;
    public static int totalGoals;
    public static int totalMatches;
    public static int bonusPoints;
    public static int matchType;
    public static int bonusLevel;
    public static int trophyCount;
    public static int colorCount;
    private static byte[] teamColors;
    private static boolean soundEnabled;
    public static int countryIndex;
    private static byte[] timeLimits;
    private static int timeLimit;
    private static boolean autoPlay;
    private static boolean effectDone;
    private static byte[][] cardData;
    private static byte[] attributeData;
    private static int[] effectIds;
    private static byte[][] effectRows;
    private static short[] pairTable;
    private static byte[] pairOffsets;
    public static short[] pairCounts;
    private static short[] boardSquares;
    private static byte[] effectExtra;
    private static int currentLevel2;
    private static int cursorOffset;
    private static int activeCardIndex;
    private static int savedCard;
    private static int targetCard;
    private static byte flags;
    private static boolean eliminated;
    private static int boardSize;
    private static int screenMode;
    private static boolean detailOpen;
    private static boolean highlightOn;
    private static boolean inspectMode;
    private static boolean hasCampaign;
    private static boolean exploreMode;
    private static boolean hasBonus;
    private static int dialogOpenFlag;
    private static int cameraMaxX;
    private static int cameraMaxY;
    private static int savedZone;
    private static int cameraZoom;
    private static int savedGameType;
    private static int gameType;
    private static boolean altFlag;
    private static final int[] zoneSizes;
    public static boolean homeFirst;
    private static boolean canSave;
    private static byte[] slotOrder;
    private static int altScore;
    private static byte[] boardSave;
    private static byte[] lockData;
    private static int stageIndex;
    public static boolean trainingMode;
    private static int dialogOpenCount;
    public static boolean confirming;
    private static int menuPage;
    public static int coins2;
    public static String playerName;
    public static String playerCode;

    /**
     * Handles key input for the screen in screenId. A branch that switches screens with onCommand
     * returns at once, so no later check in the same case acts on the same key press.
     */
    private static void processInput() {
        switch (screenId) {
            case 15:
                if (isKeyPressed(8448)) {
                    soundEnabled = currentRow == 0;
                    onCommand(101);
                    return;
                }
                break;
            case 51:
                {
                    int menuSelectable = 10;
                    if (screenMode == 0 && buffValues[0] == 198) {
                        // Rows past the first 11 that can scroll into view. The count of valid
                        // slots is capped at 21, so this is at most 10. For example, 16 valid
                        // slots give 5.
                        menuSelectable = (countValidSlots() > 21 ? 21 : countValidSlots()) - 11;
                    }
                    if (isKeyPressed(4096)) {
                        onCommand(compactSave ? 3 : 105);
                        autoPlay2 = false;
                        markedIndex = -1;
                        pendingCounter = 0;
                        // A level result is saved only for levels 1..9 and only when lastMoveSide
                        // is not -1.
                        if (GameState.levelNumber <= 9 && GameState.levelNumber != 0 && lastMoveSide != -1) {
                            GameState.saveLevel(GameState.levelNumber, GameState.levelScore, GameState.levelTime, GameState.levelBonus);
                        }
                    }
                    if (confirming) {
                        if (isKeyPressed(2048)) {
                            clearRankTable();
                            confirming = false;
                            dirtyFlag = true;
                        } else if (isKeyPressed(1)) {
                            menuPage = wrapIndex(--menuPage, 6);
                        } else if (isKeyPressed(16)) {
                            menuPage = wrapIndex(++menuPage, 6);
                        }
                    } else if (!confirming && compactSave && currentRow <= 10 && isKeyPressed(2048)) {
                        showRankTableDialog();
                        confirming = true;
                        menuPage = 0;
                        dirtyFlag = true;
                    } else if (anyKeyPressed() && !isKeyPressed(64) && !isKeyPressed(4) && !isKeyPressed(256) && autoPlay2 && !compactSave) {
                        autoPlay2 = false;
                        currentRow = 0;
                        dirtyFlag = true;
                    } else if (isKeyPressed(16) || isKeyHeld(65552) && frameCount2 % 5 == 0) {
                        // down, repeating while held
                        frameCount2 = 0;
                        if (trainingMode) {
                            currentRow = wrapIndex(++currentRow, 11);
                        } else {
                            // pendingCounter is the first of 11 visible rows out of menuSelectable
                            // + 11. Moving down off the last visible row scrolls the window one
                            // row, and past the end the window returns to the top.
                            if (currentRow == pendingCounter + 10) {
                                if (pendingCounter == menuSelectable) {
                                    pendingCounter = 0;
                                } else {
                                    pendingCounter++;
                                }
                            }
                            currentRow = wrapIndex(++currentRow, menuSelectable + 11);
                        }
                        dirtyFlag = true;
                    } else if (isKeyPressed(1) || isKeyHeld(16385) && frameCount2 % 5 == 0) {
                        // up, repeating while held
                        frameCount2 = 0;
                        if (trainingMode) {
                            currentRow = wrapIndex(--currentRow, 11);
                        } else {
                            // Moving up off the first visible row scrolls the window back one row.
                            // From the top, the window jumps to the last position, menuSelectable.
                            if (currentRow == pendingCounter) {
                                if (pendingCounter == 0) {
                                    pendingCounter = menuSelectable;
                                } else {
                                    pendingCounter--;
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
                    if (isKeyPressed(8192) && !compactSave || isKeyPressed(256)) {
                        // Without 256 (that is, 8192 pressed), or in autoPlay2 mode outside
                        // compactSave, the match starts. A plain 256 otherwise marks or swaps
                        // rows.
                        if (!isKeyPressed(256) || autoPlay2 && !compactSave) {
                            matchType = 0;
                            markedIndex = -1;
                            pendingCounter = 0;
                            // For gameType 3 from level 3 on, columns 5 and 6 of every card are
                            // cleared, four cards per group over boardSize cards.
                            if (gameType == 3 && currentLevel2 >= 3 && !altFlag) {
                                for (int i = 0; i < boardSize / 4; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        cardData[i * 4 + j][5] = 0;
                                        cardData[i * 4 + j][6] = 0;
                                    }
                                }
                            }
                            // With no squad member chosen, only pendingTutorial is raised.
                            // musicEnabled is switched on just the first time, guarded by
                            // musicStarted.
                            boolean noneSelected = true;
                            for (int k = 0; k < 11; k++) {
                                if (GameState.player1.squad[k]) {
                                    noneSelected = false;
                                    break;
                                }
                            }
                            if (noneSelected) {
                                if (!musicStarted) {
                                    musicEnabled = true;
                                    musicStarted = true;
                                }
                                pendingTutorial = true;
                            } else {
                                onCommand(150);
                            }
                        } else {
                            // mark a row, or swap it with the marked one
                            if (markedIndex == -1) {
                                markedIndex = currentRow;
                            } else if (markedIndex != currentRow) {
                                applyMove(0, markedIndex, currentRow);
                                markedIndex = -1;
                            } else if (markedIndex == currentRow) {
                                markedIndex = -1;
                                dirtyFlag = true;
                            }
                            dirtyFlag = true;
                        }
                    }
                    if (isKeyPressed(512) && markedIndex > 0) {
                        markedIndex = -1;
                        dirtyFlag = true;
                        return;
                    }
                    break;
                }
            case 101:
                horizonY2 = 101;
                if (isKeyPressed(16)) {
                    dirtyFlag = true;
                    // This is a six-row window over cheerLevel entries. selectedGoal is the top
                    // row and never goes past cheerLevel - 6. scriptCount stops at both ends
                    // instead of wrapping.
                    if (scriptCount == selectedGoal + 6 - 1 && selectedGoal != cheerLevel - 6) {
                        selectedGoal++;
                    }
                    if (scriptCount < cheerLevel - 1) {
                        scriptCount = wrapIndex(++scriptCount, cheerLevel);
                    }
                    if (currentRow < 9) {
                        currentRow++;
                    }
                    // Hidden rows are skipped: row 1 without hasBall, row 5 without a save, row 6
                    // without a retry. Going down checks 5 before 6, so if both are hidden the
                    // cursor moves from 4 straight to 7.
                    if (!hasBall && currentRow == 1) {
                        currentRow++;
                    }
                    if (!InputHandler.hasSave() && currentRow == 5) {
                        currentRow++;
                    }
                    if (!InputHandler.canRetry() && currentRow == 6) {
                        currentRow++;
                        return;
                    }
                    break;
                }
                if (isKeyPressed(1)) {
                    dirtyFlag = true;
                    if (scriptCount == selectedGoal && selectedGoal != 0) {
                        selectedGoal--;
                    }
                    if (scriptCount > 0) {
                        scriptCount = wrapIndex(--scriptCount, cheerLevel);
                    }
                    if (currentRow > 0) {
                        currentRow--;
                    }
                    if (!hasBall && currentRow == 1) {
                        currentRow--;
                    }
                    // Going up checks 6 before 5, the reverse of the down path, so the skip also
                    // works when both rows are hidden.
                    if (!InputHandler.canRetry() && currentRow == 6) {
                        currentRow--;
                    }
                    if (!InputHandler.hasSave() && currentRow == 5) {
                        currentRow--;
                        return;
                    }
                    break;
                }
                if (isKeyPressed(8448)) {
                    anchorSlot = currentRow;
                    cameraLock = false;
                    homeFirst = true;
                    trainingMode = false;
                    if (currentRow == 0) {
                        onCommand(103);
                        screenMode = 0;
                        return;
                    }
                    if (currentRow == 1) {
                        screenMode = 5;
                        gameType = 8;
                        boardSize = 129;
                        onCommand(140);
                        return;
                    }
                    if (currentRow == 2) {
                        autoPlay = false;
                        effectDone = false;
                        screenMode = 0;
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
                        activeCard = 4;
                        return;
                    }
                    if (currentRow == 9) {
                        selectedSlot = 1;
                        onCommand(124);
                        return;
                    }
                }
                break;
            case 102:
                // Confirm keys depend on where this screen was entered from. 256 always confirms.
                // Coming from screen 120, 4096 confirms and 8192 is ignored. From anywhere else,
                // 8192 confirms and 4096 goes back.
                if (!isKeyPressed(256) && (horizonY2 == 120 || !isKeyPressed(8192)) && (horizonY2 != 120 || !isKeyPressed(4096))) {
                    if (isKeyPressed(4096)) {
                        if (horizonY2 == 120) {
                            onCommand(horizonY2);
                            return;
                        }
                        onCommand(screenMode == 0 ? 104 : horizonY2);
                        return;
                    }
                    break;
                }
                if (screenId == 102 && screenMode != 5) {
                    persistGame(true);
                    // A setting at its top value (2, 2, 6 or 3 below) is replaced by a random draw
                    // before the match, so no later code sees those values.
                    if (formationIndex == 2) {
                        formationIndex = randomRange(0, 1);
                    }
                    if (difficulty3 == 2) {
                        difficulty3 = randomRange(0, 1);
                    }
                    if (barMax == 6) {
                        barMax = randomRange(0, 5);
                    }
                    if (barPadding == 3) {
                        if (actionCode < 3) {
                            barPadding = 0;
                        } else {
                            int barRand;
                            // The draw from 0..9 maps as follows: a roll of 1 gives barPadding 1,
                            // any other roll divisible by 5 gives 2, and everything else gives 0.
                            // Whenever actionCode is below 3, barPadding is forced to 0.
                            barPadding = (barRand = randomRange(0, 9)) == 1 ? 1 : barRand % 5 == 0 ? 2 : 0;
                            if (barPadding != 0 && difficulty3 == 2) {
                                difficulty3 = 1;
                            }
                        }
                        // frameTick follows barPadding: 0 gives 0, 1 gives 4, and 2 gives 5. A 5
                        // is then resolved at random just below.
                        if (barPadding == 0) {
                            frameTick = 0;
                        } else if (barPadding == 1) {
                            frameTick = 4;
                        } else {
                            frameTick = 5;
                        }
                    }
                    if (difficulty3 == 2) {
                        difficulty3 = randomRange(0, 1);
                    }
                    if (frameTick == 5) {
                        frameTick = randomRange(0, 1) == 0 ? 0 : randomRange(0, 4);
                    }
                    // cursorX2 packs two kit choices in 0..3: cursorX2 / 2 is unit 0's and
                    // cursorX2 % 2 is unit 1's. For example, 3 gives 1 and 1.
                    buildUnit(0, buffValues[0], cursorX2 / 2);
                    buildUnit(1, buffValues[1], cursorX2 % 2);
                    if (activeSlot == 4) {
                        activeSlot = randomRange(0, 3);
                    }
                }
                if (horizonY2 == 120) {
                    coinValue = 6;
                    onCommand(horizonY2);
                    persistGame(true);
                    return;
                }
                if (screenMode == 0) {
                    lastPressed = 2;
                    homeGoals = 5;
                    awayGoals = 5;
                    onCommand(105);
                } else if (gameType != 3 && gameType != 5 || !exploreMode) {
                    onCommand(103);
                } else {
                    for (int i = 0; i < boardSize; i++) {
                        boardSquares[i] = -1;
                    }
                    if (gameType == 5) {
                        activeCardIndex = randomRange(0, boardSize - 1);
                        boardSquares[activeCardIndex] = 198;
                    } else {
                        activeCardIndex = randomRange(0, boardSize - 1);
                        boardSquares[activeCardIndex] = 198;
                    }
                    buffValues[0] = activeCardIndex;
                    resetPlayers();
                    if (gameType == 5) {
                        // gameType 5 uses one block of eight columns chosen by cameraZoom. For
                        // example, zoom 2 gives 48..55. gameType 3 spans 32..79, which is six
                        // blocks.
                        playerYOffset = cursorCol = 32 + cameraZoom * 8;
                        rangeEnd = cursorCol + 7;
                    } else if (gameType == 3) {
                        cursorCol = 32;
                        playerYOffset = 32;
                        rangeEnd = 79;
                    }
                    layoutSlots(true, boardSize);
                    buildUnit(0, 198, 0);
                    if (gameType == 3) {
                        onCommand(111);
                    } else {
                        onCommand(122);
                    }
                }
                if (activeSlot == 4) {
                    activeSlot = randomRange(0, 3);
                }
                // the limit table holds minutes
                timeLimit = timeLimits[timeLimitIndex] * 60 * 1000;
                if (screenMode == 0) {
                    // This runs after formationIndex may have been drawn at random above, so
                    // autoPlay and effectDone follow the drawn value.
                    effectDone = autoPlay = formationIndex == 0;
                    return;
                }
                break;
            case 103:
                {
                    if (screenMode == 1 || screenMode == 2 || screenMode == 4) {
                        if (isKeyPressed(2048) && gameType != 0 && gameType != 6) {
                            dirtyFlag = true;
                            detailOpen = !detailOpen;
                            baseX = 176;
                            if (detailOpen) {
                                highlightOn = false;
                                cursorRow = -1;
                                if (screenMode == 4) {
                                    currentRow = 7;
                                } else {
                                    currentRow = 0;
                                }
                                cornerCount = 0;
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
                            // When cameraMaxX equals boardSize the round starts. Otherwise, the
                            // first press with nothing counted yet puts the held card (cursorRow)
                            // into a random slot and counts it, and then the layout is rebuilt.
                            if (cameraMaxX == boardSize) {
                                buffValues[0] = activeCardIndex;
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
                                if (cameraMaxX == 0 && detailOpen && !highlightOn) {
                                    if (gameType == 5) {
                                        activeCardIndex = randomRange(0, boardSize - 1);
                                        boardSquares[activeCardIndex] = (short) cursorRow;
                                    } else {
                                        activeCardIndex = randomRange(0, boardSize - 1);
                                        boardSquares[activeCardIndex] = (short) cursorRow;
                                    }
                                    cameraMaxX++;
                                }
                                layoutSlots(true, boardSize);
                                cursorRow = -1;
                                if (!detailOpen) {
                                    detailOpen = true;
                                }
                            }
                        }
                    }
                    // Navigation runs unless 256 was pressed, or 8192 in screen mode 0, 5 or match
                    // types 2 and 6. Those cases fall through to the confirm handling further
                    // down.
                    if (!isKeyPressed(256) && (!isKeyPressed(8192) || screenMode != 0) && (!isKeyPressed(8192) || screenMode != 5 && matchType != 2 && matchType != 6)) {
                        if (isKeyPressed(4096)) {
                            dirtyFlag = true;
                            // Back undoes one pick: cursorPath stores a row and a column per pick
                            // step, which are restored here.
                            if (pickStep > 0) {
                                pickStep--;
                                cursorRow2 = cursorPath[pickStep * 2];
                                cursorCol = cursorPath[pickStep * 2 + 1];
                                buildUnit(pickStep, boardCells[cursorRow2][cursorCol], 0);
                                return;
                            }
                            if (quickMatch) {
                                onCommand(137);
                                return;
                            }
                            if (matchType != 6 && matchType != 2) {
                                if (screenMode == 5 && currentLevel2 != 0) {
                                    // All 129 squares are scanned and the last one holding
                                    // activeCardIndex wins.
                                    for (int i = 0; i < 129; i++) {
                                        if (boardSquares[i] == activeCardIndex) {
                                            buffValues[0] = i;
                                        }
                                    }
                                    onCommand(141);
                                    return;
                                }
                                if (screenMode == 5) {
                                    onCommand(101);
                                    return;
                                }
                                onCommand(screenMode == 0 ? 101 : 102);
                                return;
                            }
                            onCommand(131);
                            return;
                        }
                        // 85 is 1 + 4 + 16 + 64, the four direction masks tested below.
                        if (isKeyPressed(85)) {
                            if (screenMode == 0 || gameType == 0) {
                                pendingClip = clipRight;
                                confirmed = true;
                            }
                            if (detailOpen) {
                                if (gameType > 3 && gameType < 6) {
                                    if (gameType == 5) {
                                        if (isKeyPressed(68)) {
                                            currentRow = 0;
                                        }
                                        // cornerCount is the top of a four-row visible window. It
                                        // moves only when the cursor is at the window's edge,
                                        // checked against scrollOffset before scrollOffset itself
                                        // is moved below.
                                        if (isKeyPressed(1) && cornerCount == scrollOffset) {
                                            cornerCount--;
                                            if (cornerCount < 0) {
                                                cornerCount = zoneSizes[cameraZoom] - 1;
                                            }
                                        } else if (isKeyPressed(16) && (cornerCount == scrollOffset - 3 || cornerCount == zoneSizes[cameraZoom] + scrollOffset - 3)) {
                                            cornerCount++;
                                            if (cornerCount > zoneSizes[cameraZoom] - 1) {
                                                cornerCount = 0;
                                            }
                                        }
                                        scrollOffset = adjustWrapped(1, 16, scrollOffset, zoneSizes[cameraZoom], true);
                                        return;
                                    }
                                    currentRow = adjustWrapped(64, 4, currentRow, 2, true);
                                    if (isKeyPressed(68)) {
                                        // gameType 4 shows two columns of boardSize >> 1 entries.
                                        // cornerCount is an absolute index, column * half + window
                                        // top. For example, with boardSize 32, column 1 starts at
                                        // 16.
                                        cornerCount = currentRow * (boardSize >> 1) + cornerCount % (boardSize >> 1);
                                    }
                                    if (isKeyPressed(1) && cornerCount == scrollOffset + currentRow * (boardSize >> 1)) {
                                        cornerCount--;
                                        if (cornerCount < currentRow * (boardSize >> 1)) {
                                            cornerCount = (currentRow + 1) * (boardSize >> 1) - 1;
                                        }
                                    } else if (isKeyPressed(16)
                                            && (cornerCount == scrollOffset + currentRow * (boardSize >> 1) - 3 || cornerCount == scrollOffset + currentRow * (boardSize >> 1) + 13)) {
                                        cornerCount++;
                                        if (cornerCount > (currentRow + 1) * (boardSize >> 1) - 1) {
                                            cornerCount = currentRow * (boardSize >> 1);
                                        }
                                    }
                                    scrollOffset = adjustWrapped(1, 16, scrollOffset, boardSize >> 1, true);
                                    return;
                                }
                                // Other types use columns of 4, or of 8 for gameType 6 and up,
                                // where the last column has 2 rows and the others have 7 below the
                                // top.
                                currentRow = adjustWrapped(64, 4, currentRow, gameType >= 6 ? 8 : boardSize >> 2, false);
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
                                cornerCount = currentRow * (gameType >= 6 ? 8 : 4) + (scrollOffset > 3 ? scrollOffset - 3 : 0);
                                return;
                            }
                            if (pickStep < 2) {
                                dirtyFlag = true;
                                if (isKeyPressed(4)) {
                                    int startRow = cursorRow2;
                                    cursorCol++;
                                    if (cursorCol > rangeEnd) {
                                        cursorCol = playerYOffset;
                                    }
                                    // Blocks are eight columns wide and aligned to multiples of 8,
                                    // for example 32..39 and 40..47. A column that lands on a
                                    // multiple of 8 has stepped into the next block, so the cursor
                                    // jumps to that block's start.
                                    if (boardCells[cursorRow2][cursorCol] == -1 || cursorCol % 8 == 0) {
                                        chosenCard += 8;
                                        if (chosenCard > rangeEnd) {
                                            chosenCard = playerYOffset;
                                        }
                                        cursorCol = chosenCard;
                                    }
                                    // Empty cells are -1. The cursor climbs rows until it finds a
                                    // filled cell. If row 0 of a block is also empty, it moves on
                                    // to the next block and starts again from the original row.
                                    while (boardCells[cursorRow2][cursorCol] == -1) {
                                        if (cursorRow2 == 0) {
                                            chosenCard += 8;
                                            if (chosenCard > rangeEnd) {
                                                chosenCard = playerYOffset;
                                            }
                                            cursorRow2 = startRow;
                                        } else {
                                            cursorRow2--;
                                        }
                                        cursorCol = chosenCard;
                                    }
                                } else if (isKeyPressed(64)) {
                                    int startRow = cursorRow2;
                                    cursorCol--;
                                    if (cursorCol < playerYOffset) {
                                        cursorCol = rangeEnd;
                                    }
                                    if (boardCells[cursorRow2][cursorCol] == -1 || (cursorCol + 1) % 8 == 0) {
                                        chosenCard -= 8;
                                        if (chosenCard < playerYOffset) {
                                            chosenCard = rangeEnd - 7;
                                        }
                                        cursorCol = chosenCard;
                                        while (boardCells[cursorRow2][cursorCol] == -1) {
                                            if (cursorRow2 == 0) {
                                                chosenCard -= 8;
                                                if (chosenCard < playerYOffset) {
                                                    chosenCard = rangeEnd - 7;
                                                }
                                                cursorRow2 = startRow;
                                            } else {
                                                cursorRow2--;
                                            }
                                            cursorCol = chosenCard;
                                        }
                                        // jump to the last filled cell of the block
                                        int filled = 0;
                                        for (int i = 0; i < 8; i++) {
                                            if (boardCells[cursorRow2][chosenCard + i] != -1) {
                                                filled++;
                                            }
                                        }
                                        cursorCol = chosenCard + filled - 1;
                                    }
                                } else if (isKeyPressed(1)) {
                                    // Up and down stay within the four rows starting at blockRow
                                    // and wrap over the filled rows of this column only. For
                                    // example, with 3 filled rows, going up from blockRow lands on
                                    // blockRow + 2.
                                    int filled = 0;
                                    for (int i = 0; i < 4; i++) {
                                        if (boardCells[blockRow + i][cursorCol] != -1) {
                                            filled++;
                                        }
                                    }
                                    if (--cursorRow2 - blockRow < 0) {
                                        cursorRow2 = blockRow + filled - 1;
                                    }
                                } else if (isKeyPressed(16)) {
                                    int filled = 0;
                                    for (int i = 0; i < 4; i++) {
                                        if (boardCells[blockRow + i][cursorCol] != -1) {
                                            filled++;
                                        }
                                    }
                                    if (++cursorRow2 - blockRow > filled - 1) {
                                        cursorRow2 = blockRow;
                                    }
                                }
                                buildUnit(pickStep, boardCells[cursorRow2][cursorCol], 0);
                                buffValues[pickStep] = boardCells[cursorRow2][cursorCol];
                                return;
                            }
                            break;
                        }
                        // 130 is 2 + 128. These keys jump whole blocks of eight, and only when the
                        // column range spans more than one block (rangeEnd - playerYOffset > 7, as
                        // with 32..79). Row 0 is always the landing row, and blocks whose row 0 is
                        // empty are skipped.
                        if (isKeyPressed(130)) {
                            if (screenMode == 0 || gameType == 0) {
                                pendingClip = clipRight;
                                confirmed = true;
                            }
                            if (pickStep < 2 && rangeEnd - playerYOffset > 7) {
                                dirtyFlag = true;
                                if (isKeyPressed(2)) {
                                    cursorCol = chosenCard + 8;
                                    if (cursorCol > rangeEnd) {
                                        cursorCol = playerYOffset;
                                    }
                                    cursorRow2 = 0;
                                    while (boardCells[cursorRow2][cursorCol] == -1) {
                                        cursorCol += 8;
                                        if (cursorCol > rangeEnd) {
                                            cursorCol = playerYOffset;
                                        }
                                    }
                                } else if (isKeyPressed(128)) {
                                    cursorCol = chosenCard - 8;
                                    if (cursorCol < playerYOffset) {
                                        cursorCol = rangeEnd - 7;
                                    }
                                    cursorRow2 = 0;
                                    while (boardCells[cursorRow2][cursorCol] == -1) {
                                        cursorCol -= 8;
                                        if (cursorCol < playerYOffset) {
                                            cursorCol = rangeEnd - 8;
                                        }
                                    }
                                }
                                // After a block jump, blockRow becomes 0 and chosenCard the new
                                // column. Later up/down and left/right moves are measured from
                                // these.
                                blockRow = cursorRow2;
                                chosenCard = cursorCol;
                                buildUnit(pickStep, boardCells[cursorRow2][cursorCol], 0);
                                buffValues[pickStep] = boardCells[cursorRow2][cursorCol];
                                return;
                            }
                        }
                        break;
                    }
                    // In screen mode 4, slots 15, 23, 31, 39, 47 and 55 (i * 8 + 7) are emptied
                    // before confirming.
                    if (screenMode == 4) {
                        for (int i = 1; i < 7; i++) {
                            boardSquares[i * 8 + 7] = -1;
                        }
                    }
                    dirtyFlag = true;
                    if (screenMode != 1 && screenMode != 2 && screenMode != 4) {
                        // A card for which isUnlocked returns true cannot be picked.
                        if (!isUnlocked(boardCells[cursorRow2][cursorCol])) {
                            cursorPath[pickStep * 2] = cursorRow2;
                            cursorPath[pickStep * 2 + 1] = cursorCol;
                            buffValues[pickStep] = boardCells[cursorRow2][cursorCol];
                            if (pickStep == 0) {
                                if (screenMode != 5 && matchType != 2 && matchType != 6) {
                                    // preselect a neighbouring team as the opponent
                                    pickStep++;
                                    // The opponent is preselected next to the chosen team. It goes
                                    // right if that cell is filled and the cursor is not in the
                                    // block's last column (col % 8 == 7). From a block's first
                                    // column it moves to the next block on row 0, or otherwise one
                                    // row up at the last column of the same block. Anywhere else
                                    // it goes left.
                                    if (boardCells[cursorRow2][(cursorCol + 1) % (rangeEnd - playerYOffset + 1) + playerYOffset] != -1 && cursorCol % 8 != 7) {
                                        cursorCol++;
                                    } else if (cursorCol % 8 == 0) {
                                        if (cursorRow2 == 0) {
                                            cursorCol += 8;
                                        } else {
                                            cursorCol += 7;
                                            cursorRow2--;
                                        }
                                    } else {
                                        cursorCol--;
                                    }
                                    // Columns stay below 96, which is twelve blocks of eight.
                                    // chosenCard is the block start: column 45 gives 40.
                                    cursorCol %= 96;
                                    chosenCard = cursorCol / 8 * 8;
                                    cursorPath[2] = cursorRow2;
                                    cursorPath[3] = cursorCol;
                                    buffValues[1] = boardCells[cursorRow2][cursorCol];
                                    buildUnit(pickStep, buffValues[1], 0);
                                }
                                // Match types 2 and 6 start play after a single pick. Screen mode
                                // 5 saves and opens the level screen. Screen mode 0 and gameType 0
                                // stay here for the second pick.
                                if (screenMode != 0 && gameType != 0 || matchType == 2 || matchType == 6) {
                                    if (matchType != 2 && matchType != 6) {
                                        if (screenMode == 5) {
                                            if (currentLevel2 == 0) {
                                                assignSlots();
                                            } else {
                                                activeCardIndex = boardCells[cursorRow2][cursorCol];
                                                for (int i = 0; i < 129; i++) {
                                                    if (boardSquares[i] == activeCardIndex) {
                                                        buffValues[0] = i;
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
                                    buildUnit(0, buffValues[0], 0);
                                    randomRange(0, 1);
                                    setState(6);
                                    return;
                                }
                                pendingClip = clipRight;
                                confirmed = true;
                                return;
                            }
                            // If both teams share a colour, unit 1 switches kit. cursorX2 = 1
                            // means unit 0 keeps kit 0 (1 / 2) and unit 1 takes kit 1 (1 % 2).
                            if (screenMode != 5) {
                                cursorX2 = 0;
                                if (teamColors[0] == teamColors[1]) {
                                    cursorX2 = 1;
                                    buildUnit(1, buffValues[1], 1);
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
                    // 3, boardSize >> 1 for 4, the zone size for 5, and 8 from 6 on.
                    int rowLength;
                    if (gameType <= 3) {
                        rowLength = 4;
                    } else if (gameType < 5) {
                        rowLength = boardSize >> 1;
                    } else if (gameType == 5) {
                        rowLength = zoneSizes[cameraZoom];
                    } else {
                        rowLength = 8;
                    }
                    if (detailOpen) {
                        // cursorRow is -1 when nothing is held. The first press picks up the slot
                        // under the cursor, and the second press places it at the cursor.
                        if (cursorRow == -1) {
                            cursorRow = currentRow * rowLength + scrollOffset;
                            highlightOn = true;
                        } else {
                            placePiece((short) cursorRow, (short) (currentRow * rowLength + scrollOffset));
                        }
                    } else {
                        detailOpen = true;
                        cursorRow = boardCells[cursorRow2][cursorCol];
                        if (screenMode == 4) {
                            currentRow = 7;
                        } else {
                            currentRow = 0;
                        }
                        highlightOn = false;
                        int freeSlot;
                        // Finds the first empty (-1) slot. If none is found, freeSlot equals
                        // boardSize and nothing is placed.
                        for (freeSlot = 0; freeSlot < boardSize && boardSquares[freeSlot] != -1; freeSlot++) {
                        }
                        if (freeSlot != boardSize) {
                            placePiece((short) cursorRow, (short) freeSlot);
                            // The slot index is turned back into a column and offset. For example,
                            // slot 9 with row length 4 gives column 2, offset 1.
                            currentRow = freeSlot / rowLength;
                            scrollOffset = freeSlot % rowLength;
                            if (rowLength > 4) {
                                cornerCount = scrollOffset;
                            }
                        }
                    }
                    refreshPlacement();
                    return;
                }
            case 104:
                if (isKeyPressed(8448)) {
                    updateMinimapColors();
                    if (!quickMatch && !cameraLock) {
                        if (screenMode == 0) {
                            onCommand(102);
                        } else {
                            lastPressed = 2;
                            homeGoals = 5;
                            awayGoals = 5;
                            onCommand(105);
                        }
                    } else {
                        matchType = 0;
                        randomRange(0, 1);
                        setState(6);
                    }
                    if (screenMode == 4 && currentLevel2 < 15) {
                        for (int i = 0; i < 42; i++) {
                            // Both 21-entry halves of the 42-entry decks hold 0..20 in order.
                            boardA[i] = deckArray[i] = (byte) (i % 21);
                        }
                    } else {
                        for (int i = 0; i < 42; i++) {
                            boardA[i] = deckArray[i] = (byte) (i % 21);
                        }
                    }
                    for (int i = 0; i < capturedCells.length; i++) {
                        // -1 marks a capture slot as empty.
                        capturedCells[i] = -1;
                    }
                    playerCounts[0] = attributes[0] = 3;
                    playerCounts[1] = attributes[1] = 3;
                    return;
                }
                if (isKeyPressed(4096)) {
                    if (screenMode == 0) {
                        onCommand(cameraLock ? 101 : 103);
                        return;
                    }
                    // Going back in explore mode steps currentLevel2 down. Below 1 it moves to the
                    // previous country at level 129, or stops at 0 in the first country. Screen
                    // 141 does the mirror image going forward.
                    if (screenMode == 5) {
                        currentLevel2--;
                        if (currentLevel2 < 1) {
                            if (countryIndex == 0) {
                                currentLevel2 = 0;
                            } else {
                                currentLevel2 = 129;
                                countryIndex--;
                            }
                        }
                        onCommand(141);
                        return;
                    }
                    if (screenMode != 1 && screenMode != 2 && screenMode != 4) {
                        break;
                    }
                    onCommand(116);
                    return;
                }
                if (isKeyPressed(68)) {
                    if (isKeyPressed(64)) {
                        --cursorX2;
                    } else {
                        ++cursorX2;
                    }
                    cursorX2 = wrapIndex(cursorX2, 4);
                    // In screen mode 0, buffValues holds card ids. In the other modes it holds
                    // board slots, which are turned into card ids through boardSquares.
                    buildUnit(0, screenMode == 0 ? buffValues[0] : (int) boardSquares[buffValues[0]], cursorX2 / 2);
                    buildUnit(1, screenMode == 0 ? buffValues[1] : (int) boardSquares[buffValues[1]], cursorX2 % 2);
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
                    if (lastPressed == 2) {
                        GameState.player1.posX = flipState;
                        GameState.player1.posY = alphaValue;
                    } else {
                        // Shift binds looser than minus, so this is (5 - homeGoals) * 2. For
                        // example, homeGoals 7 gives -4. With the split kept at 10, the result
                        // ranges over -10..10.
                        GameState.player1.posX = 5 - homeGoals << 1;
                        GameState.player1.posY = awayGoals - 5 << 1;
                    }
                    if (isKeyPressed(8448) && !compactSave) {
                        onCommand(compactSave ? 3 : 51);
                        if (!compactSave) {
                            autoPlay2 = true;
                        }
                    } else if (isKeyPressed(4096)) {
                        onCommand(compactSave ? 3 : screenMode == 0 ? 102 : screenMode == 0 ? 104 : 139);
                    }
                }
                if (currentRow == 0 && isKeyPressed(68)) {
                    if (isKeyPressed(4)) {
                        ++colorIndex;
                    } else {
                        --colorIndex;
                    }
                    colorIndex = wrapIndex(colorIndex, colorCount);
                    GameState.player1.setSkin(colorIndex);
                    dirtyFlag = true;
                }
                if (currentRow == 1) {
                    lastPressed = adjustWrapped(64, 4, lastPressed, 5, true);
                    // The presets always split 10 between homeGoals and awayGoals. Preset 0 is 0
                    // and 10, and preset 4 is 10 and 0.
                    if (lastPressed == 4) {
                        awayGoals = 0;
                        homeGoals = 10;
                    } else if (lastPressed == 3) {
                        awayGoals = 3;
                        homeGoals = 7;
                    } else if (lastPressed == 2) {
                        homeGoals = 5;
                        awayGoals = 5;
                    } else if (lastPressed == 1) {
                        awayGoals = 7;
                        homeGoals = 3;
                    } else if (lastPressed == 0) {
                        awayGoals = 10;
                        homeGoals = 0;
                    }
                }
                if (currentRow == 2) {
                    if (isKeyPressed(4) && homeGoals < 10) {
                        ++homeGoals;
                    } else if (isKeyPressed(64) && homeGoals > 0) {
                        --homeGoals;
                    }
                    // Editing either side rewrites the other, so homeGoals + awayGoals stays 10
                    // and each stays within 0..10.
                    awayGoals = 10 - homeGoals;
                } else if (currentRow == 3) {
                    if (isKeyPressed(4) && awayGoals < 10) {
                        ++awayGoals;
                    } else if (isKeyPressed(64) && awayGoals > 0) {
                        --awayGoals;
                    }
                    homeGoals = 10 - awayGoals;
                }
                currentRow = adjustWrapped(1, 16, currentRow, 2, true);
                return;
            case 106:
                if (isKeyPressed(8448)) {
                    inspectMode = false;
                    dialogOpenFlag = 0;
                    if (screenMode == 0) {
                        onCommand(101);
                        // Screen mode 0 keys the win, draw and loss counters directly by
                        // buffValues[0]. In that mode buffValues holds card ids, not board slot
                        // indices.
                        if (GameState.player1.score > GameState.player2.score && boardSave[3 * buffValues[0]] < 255) {
                            ++boardSave[3 * buffValues[0]];
                        } else if (GameState.player1.score == GameState.player2.score && boardSave[3 * buffValues[0] + 1] < 255) {
                            ++boardSave[3 * buffValues[0] + 1];
                        } else if (boardSave[3 * buffValues[0] + 2] < 255) {
                            ++boardSave[3 * buffValues[0] + 2];
                        }
                    } else if (screenMode == 5) {
                        if (GameState.player1.score > GameState.player2.score) {
                            // A win pays (3 + score) * 2 * (countryIndex + 2). For example, score
                            // 2 in country 0 gives 20. A draw pays (2 + score) * (countryIndex +
                            // 2). A loss pays nothing. The total is capped at 65000.
                            coins2 += (3 + GameState.player1.score) * 2 * (countryIndex + 2);
                        } else if (GameState.player1.score == GameState.player2.score) {
                            coins2 += (2 + GameState.player1.score) * (countryIndex + 2);
                        }
                        if (coins2 > 65000) {
                            coins2 = 65000;
                        }
                    } else {
                        if (GameState.player1.score > GameState.player2.score) {
                            flags = 3;
                        } else if (GameState.player1.score == GameState.player2.score) {
                            flags = 2;
                        } else {
                            flags = 1;
                        }
                        if (effectExtra == null) {
                            effectExtra = new byte[10];
                        }
                        for (int n = 0; n < 10; ++n) {
                            if (currentLevel2 == 0) {
                                // effectExtra keeps a running average per entry. The first round
                                // stores roll * 100. Later rounds blend the new roll in with
                                // weight 1 / (currentLevel2 + 1). For example, old 50, roll 1 at
                                // level 2 gives (100 + 100) / 3 = 66.
                                effectExtra[n] = (byte) (randomRange(-1, 1) * 100);
                            } else {
                                byte roll = (byte) randomRange(-1, 1);
                                effectExtra[n] = (byte) ((roll * 100 + effectExtra[n] * currentLevel2) / (currentLevel2 + 1));
                            }
                        }
                        // boardSave holds three counters per card, at 3 * id, 3 * id + 1 and 3 *
                        // id + 2. Indexing with 3 - flags maps a win (flags 3) to +0, a draw (2)
                        // to +1 and a loss (1) to +2. This matches the order used for screen mode
                        // 0 above, where buffValues[0] already is the card id. Here the card id is
                        // looked up through boardSquares.
                        if (boardSave[3 * boardSquares[buffValues[0]] + 3 - flags] < 255) {
                            ++boardSave[3 * boardSquares[buffValues[0]] + 3 - flags];
                        }
                        if (screenMode == 1) {
                            rankCandidates();
                            // In gameType 3, levels 3 to 5 are each played twice. The first result
                            // only sets altFlag and keeps the level; the second result advances
                            // the level and clears altFlag. At level 2, and at levels 0 and 1 with
                            // altFlag already set, the level steps back one and altFlag stays set.
                            // Level 0 with altFlag set jumps to 3.
                            if (gameType == 3) {
                                if (currentLevel2 == 0 && altFlag) {
                                    currentLevel2 += 3;
                                    altFlag = false;
                                } else if (currentLevel2 != 2 && (currentLevel2 >= 2 || currentLevel2 < 0 || !altFlag)) {
                                    if (currentLevel2 > 2 && currentLevel2 < 6 && !altFlag) {
                                        altFlag = true;
                                    } else {
                                        ++currentLevel2;
                                        altFlag = false;
                                    }
                                } else {
                                    if (altFlag) {
                                        --currentLevel2;
                                    }
                                    altFlag = true;
                                }
                            } else {
                                ++currentLevel2;
                            }
                            // When cameraMaxY is 1, level 3 is passed over, so the next round
                            // played is level 4.
                            if (currentLevel2 == 3 && cameraMaxY == 1) {
                                ++currentLevel2;
                            }
                        } else if (screenMode == 4) {
                            scanBoardScores();
                            ++currentLevel2;
                        } else {
                            ++currentLevel2;
                            if (gameType == 5) {
                                scoreBoardFull();
                            } else {
                                scoreBoardHalves();
                            }
                        }
                    }
                    if (screenMode != 1 && screenMode != 4) {
                        if (screenMode == 2) {
                            closing = true;
                            onCommand(122);
                        } else if (screenMode == 5) {
                            // Each played level keeps two score bytes, player 1's then player 2's,
                            // starting at 2 * (currentLevel2 - 1). Screen 141 row 3 reads them
                            // back.
                            attributeData[2 * (currentLevel2 - 1)] = (byte) GameState.player1.score;
                            attributeData[2 * (currentLevel2 - 1) + 1] = (byte) GameState.player2.score;
                            effectIds[0] = 14 - attributes[0];
                            effectIds[1] = 14 - attributes[1];
                            // Each side starts from the identity order 0..20. Every captured cell
                            // j (0..2) is then swapped with its partner at j + 3. Player 1 uses
                            // capturedCells 0..5 and player 2 uses 6..11. A -1 there means no
                            // swap.
                            for (int j = 0; j < 21; ++j) {
                                effectRows[0][j] = (byte) j;
                                effectRows[1][j] = (byte) j;
                            }
                            for (int j = 0; j < 3; ++j) {
                                if (capturedCells[j] != -1) {
                                    byte swap = effectRows[0][capturedCells[j]];
                                    effectRows[0][capturedCells[j]] = effectRows[0][capturedCells[j + 3]];
                                    effectRows[0][capturedCells[j + 3]] = swap;
                                }
                                if (capturedCells[6 + j] != -1) {
                                    byte swap = effectRows[1][capturedCells[6 + j]];
                                    effectRows[1][capturedCells[6 + j]] = effectRows[1][capturedCells[6 + j + 3]];
                                    effectRows[1][capturedCells[6 + j + 3]] = swap;
                                }
                            }
                            savedCard = activeCardIndex;
                            syncRecordStore(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                            onCommand(141);
                        } else if (screenMode != 0) {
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
                    cameraMinX = 0;
                }
                if (inspectMode) {
                    dialogOpenFlag = adjustWrapped(4, 4, dialogOpenFlag, 2, true);
                    if (isKeyPressed(4)) {
                        cameraMinX = 0;
                        return;
                    }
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
                        for (int j = 0; j < GameState.player1.squad.length; ++j) {
                            GameState.player1.squad[j] = false;
                        }
                        if (gameType <= 3) {
                            if (gameType == 2) {
                                boardSize = 16;
                            } else {
                                boardSize = 32;
                            }
                            allocBoardBuffers();
                            knockoutStage = false;
                            altFlag = false;
                            onCommand(123);
                        } else if (gameType < 6) {
                            stageActive = true;
                            stageShift = 3;
                            if (gameType != 5) {
                                boardSize = 32 - cameraMaxY * 16;
                            } else {
                                boardSize = zoneSizes[cameraZoom];
                            }
                            clearBuffers();
                            clearSlotIndex();
                            clearScoreTable();
                            if (gameType == 5) {
                                fillBoardPatternFixed();
                                onCommand(123);
                            } else {
                                fillBoardPattern();
                                onCommand(123);
                            }
                        } else {
                            boardSize = 56;
                            allocBoardBuffers();
                            knockoutStage = false;
                            altFlag = false;
                            clearBuffers();
                            fillBoardPattern();
                            onCommand(123);
                        }
                        horizonY2 = 110;
                        inputLocked = true;
                        stageShift = 3;
                        buildMenuItems();
                        return;
                    }
                    if (canSave && (currentLevel2 >= 0 && !exploreMode || exploreMode && gameType == savedGameType && cameraZoom == savedZone)) {
                        onCommand(114);
                        buildUnit(0, boardSquares[activeCardIndex], 0);
                        resetPlayers();
                        return;
                    }
                }
                break;
            case 111:
                // pick the opponent for the current round
                if (currentLevel2 == 0) {
                    // The opponent for rounds 0 to 2 comes from the slot index alone. Round 0
                    // pairs neighbours, flipping the low bit, so 4 meets 5. Round 1 swaps halves
                    // of each group of four, so 0 meets 2 and 1 meets 3. Round 2 mirrors inside
                    // the group, so 0 meets 3 and 1 meets 2.
                    targetCard = activeCardIndex + (activeCardIndex % 2 == 0 ? 1 : -1);
                } else if (currentLevel2 == 1) {
                    if (activeCardIndex % 4 / 2 == 0) {
                        targetCard = (byte) (activeCardIndex + 2);
                    } else {
                        targetCard = (byte) (activeCardIndex - 2);
                    }
                } else if (currentLevel2 == 2) {
                    // Mirror inside a group of four: (i >> 2) * 4 is the group start and 3 - i % 4
                    // flips the position. For example, 5 gives 4 + 3 - 1 = 6.
                    targetCard = (byte) ((activeCardIndex >> 2) * 4 + 3 - activeCardIndex % 4);
                } else if (currentLevel2 < 7) {
                    if (eliminated && (gameType != 3 || gameType == 3 && !altFlag)) {
                        onCommand(112);
                        return;
                    }
                    int i;
                    // Rounds 3 to 6 look activeCardIndex up in the pairTable section that starts
                    // at pairOffsets[currentLevel2 - 3]. At most pairCounts[7 - currentLevel2]
                    // entries are checked, and the search stops at the first match.
                    for (i = 0; i < pairCounts[7 - currentLevel2] && pairTable[pairOffsets[currentLevel2 - 3] + i] != activeCardIndex; ++i) {
                    }
                    // Entries are stored in pairs, so an even position's partner is the next entry
                    // and an odd position's partner is the previous one.
                    targetCard = pairTable[pairOffsets[currentLevel2 - 3] + i + (i % 2 == 0 ? 1 : -1)];
                } else if (currentLevel2 == 8) {
                    if (flags == 1) {
                        onCommand(112);
                        return;
                    }
                    currentLevel2 = -1;
                    onCommand(113);
                    recordLevelResult();
                    if (exploreMode) {
                        syncRecordStoreSized(true, "cl_sav9");
                    } else if (gameType == 5) {
                        // The key adds the zone for gameType 5 (zone 2 gives "cl_sav52"), "1" for
                        // the gameType 2 bonus ("cl_sav21"), and explore mode always uses
                        // "cl_sav9".
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append(cameraZoom).toString());
                    } else if (gameType == 2 && hasBonus) {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append("1").toString());
                    } else {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                    }
                    persistGame(true);
                    syncLockRecord(true);
                    return;
                }
                buffValues[1] = targetCard;
                if (boardSquares[buffValues[1]] != -1) {
                    buildUnit(1, boardSquares[buffValues[1]], 0);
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
                    if (!closeConfirmed && closing) {
                        closeConfirmed = true;
                        return;
                    }
                    if (exploreMode) {
                        syncRecordStoreSized(true, "cl_sav9");
                    } else if (gameType == 5) {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append(cameraZoom).toString());
                    } else if (gameType == 2 && hasBonus) {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append("1").toString());
                    } else {
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                    }
                    onCommand(gameType > 3 && gameType < 6 ? 123 : 101);
                    overlay = null;
                    closeConfirmed = false;
                    closing = false;
                    return;
                }
                break;
            case 114:
            case 126:
                if (isKeyPressed(2048) && (currentLevel2 > 0 && (currentLevel2 != 15 || screenMode != 4) || altFlag)) {
                    dirtyFlag = true;
                    // cursorOffset cycles 0, 1, 2, 3. While it is above 0, up and down scroll
                    // within 0..6.
                    cursorOffset = ++cursorOffset % 4;
                    scrollOffset = 0;
                }
                if (isKeyPressed(8448)) {
                    if (screenId == 114) {
                        if (screenMode == 1) {
                            effectDone = autoPlay = currentLevel2 > 2 && (gameType != 3 || altFlag || currentLevel2 == 6);
                            if (currentLevel2 == 7) {
                                ++currentLevel2;
                                onCommand(111);
                            } else {
                                onCommand(116);
                                buildCandidatePairs();
                                knockoutStage = currentLevel2 >= 3;
                            }
                        } else if (screenMode == 4) {
                            effectDone = autoPlay = currentLevel2 > 17;
                            if (currentLevel2 == 18) {
                                ++currentLevel2;
                                onCommand(111);
                            } else {
                                onCommand(116);
                                updateKnockout();
                                knockoutStage = currentLevel2 > 17;
                            }
                        } else if (currentLevel2 == (boardSize >> 1) - 1 && gameType != 5 || currentLevel2 == (zoneSizes[cameraZoom] - 1) * 2 && gameType == 5) {
                            ++currentLevel2;
                            onCommand(122);
                        } else {
                            onCommand(116);
                            if (gameType == 5) {
                                collectCellsFull();
                            } else {
                                collectCellsHalves();
                            }
                        }
                        // Player 0 moves first when homeFirst is set, and otherTurn is always the
                        // other side.
                        GameState.turn = homeFirst ? 0 : 1;
                        GameState.otherTurn = 1 - GameState.turn;
                    } else {
                        if (screenMode == 4 && (currentLevel2 == 14 || currentLevel2 == 18)) {
                            updateKnockout();
                            ++currentLevel2;
                        }
                        cursorOffset = 0;
                        onCommand(eliminated ? 112 : 111);
                    }
                } else if (isKeyPressed(4096) && screenId == 114) {
                    onCommand(101);
                    for (int j = 0; j < GameState.player1.squad.length; ++j) {
                        GameState.player1.squad[j] = false;
                    }
                }
                if (cursorOffset > 0) {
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
                if (screenMode == 1) {
                    currentRow = adjustWrapped(64, 4, currentRow, boardSize >> 2, false);
                } else if (screenMode == 2) {
                    int prevRow;
                    if ((prevRow = currentRow) != currentRow) {
                        refreshGroupView();
                    }
                    if (gameType == 5) {
                        scrollOffset = adjustWrapped(1, 16, scrollOffset, zoneSizes[cameraZoom] - 3, true);
                    } else {
                        scrollOffset = adjustWrapped(1, 16, scrollOffset, (boardSize >> 1) - 3, true);
                        currentRow = adjustWrapped(64, 4, currentRow, 2, false);
                        if (prevRow != currentRow) {
                            refreshGroupView();
                        }
                    }
                } else {
                    currentRow = adjustWrapped(64, 4, currentRow, currentLevel2 > 14 ? 4 : 8, false);
                    if (currentLevel2 < 15) {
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
                    // 3 + cameraMaxY % 2 is level 3, or level 4 when cameraMaxY is odd.
                    if (currentLevel2 == 3 + cameraMaxY % 2 && screenMode == 1 && !altFlag || (currentLevel2 == 14 || currentLevel2 == 18) && screenMode == 4) {
                        onCommand(126);
                        return;
                    }
                    if (eliminated && currentLevel2 > 17 && currentLevel2 < 22 && gameType > 5) {
                        onCommand(112);
                        return;
                    }
                    if (currentLevel2 == 22 && gameType != 5) {
                        if (flags == 1) {
                            onCommand(112);
                            return;
                        }
                        currentLevel2 = -1;
                        onCommand(113);
                        recordLevelResult();
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                        persistGame(true);
                        syncLockRecord(true);
                        return;
                    }
                    closing = true;
                    resetPlayers();
                    onCommand(screenMode == 1 ? 111 : 114);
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
                    // played. The missing side's card is marked with -1 in column 1, flags is set
                    // to 0, and the round advances.
                    if (currentLevel2 < 14 && gameType > 5 && (boardSquares[buffValues[1 - GameState.turn]] == -1 || boardSquares[buffValues[GameState.turn]] == -1)) {
                        if (boardSquares[buffValues[1 - GameState.turn]] == -1) {
                            cardData[buffValues[1 - GameState.turn]][1] = -1;
                        } else {
                            cardData[buffValues[GameState.turn]][1] = -1;
                        }
                        flags = 0;
                        scanBoardScores();
                        ++currentLevel2;
                        onCommand(115);
                        return;
                    }
                    // In gameType 5, a missing opponent (buffValues[1] == -1) skips the match in
                    // the same way and goes straight to scoring.
                    if (buffValues[1] == -1 && gameType == 5) {
                        flags = 0;
                        ++currentLevel2;
                        scoreBoardFull();
                        onCommand(122);
                        return;
                    }
                    activeSlot = randomRange(0, 3);
                    barMax = randomRange(0, 5);
                    int barRand;
                    barPadding = (barRand = randomRange(0, 9)) == 1 ? 1 : barRand % 5 == 0 ? 2 : 0;
                    difficulty3 = barPadding > 0 ? 1 : 0;
                    onCommand(104);
                    return;
                }
                break;
            case 119:
            case 121:
                if (isKeyPressed(17)) {
                    if (isKeyPressed(1)) {
                        if (activeCard > 0) {
                            --activeCard;
                        } else {
                            activeCard = 0;
                        }
                    } else if (isKeyPressed(16)) {
                        if (activeCard < 7) {
                            ++activeCard;
                        } else {
                            activeCard = 7;
                        }
                    }
                }
                if (isKeyPressed(4352)) {
                    coinValue = 6;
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
                    int panelMode = matchType != 2 && matchType != 6 ? 0 : 1;
                    // Row counts: in compactSave, 2 rows for match types 2 and 6 and 5 rows
                    // otherwise; outside compactSave, 7 rows. For types 2 and 6, option is shifted
                    // by 3 so their first row is the sound toggle.
                    int option = currentRow = adjustWrapped(1, 16, currentRow, compactSave ? panelMode != 0 ? 2 : 5 : 7, true);
                    if (matchType == 2 || matchType == 6) {
                        option += 3;
                    }
                    if (isKeyPressed(68)) {
                        if (option == 0) {
                            mixerStopped = !mixerStopped;
                        } else if (option == 1) {
                            mixerPaused = !mixerPaused;
                        } else if (option == 2) {
                            hintOn = !hintOn;
                        } else if (option == 3) {
                            soundEnabled = !soundEnabled;
                            if (!soundEnabled) {
                                try {
                                    stopSound();
                                } catch (Exception ex) {
                                }
                            } else {
                                playSound(7);
                                soundToggled = true;
                            }
                        }
                    }
                    // Options 0..3 are toggles changed with 68. Only options above 3 act on the
                    // confirm key, and the settings are persisted before leaving.
                    if (isKeyPressed(8448) && option > 3) {
                        persistGame(true);
                        if (option < 4) {
                            onCommand(compactSave ? 3 : 101);
                        } else if (option == 4) {
                            onCommand(121);
                            activeCard = 4;
                        } else if (option == 5) {
                            onCommand(125);
                        } else if (option == 6) {
                            onCommand(102);
                            horizonY2 = 120;
                        }
                    }
                    if (isKeyPressed(4096)) {
                        persistGame(true);
                        if (compactSave) {
                            onCommand(3);
                            return;
                        }
                        onCommand(101);
                        // Leaving after sound was switched on plays sound 10 once and clears
                        // soundToggled.
                        if (soundToggled) {
                            playSound(10);
                            soundToggled = false;
                            return;
                        }
                    }
                    break;
                }
            case 122:
                // End of the group stage outside gameType 5. The player's square value is read
                // before the swaps so it can be found again afterwards. activeCardIndex and
                // buffValues[0] are then reset to wherever that value landed.
                if (gameType != 5 && currentLevel2 == boardSize >> 1) {
                    loadBoardSlots();
                    short firstSwap = boardSquares[slotOrder[14]];
                    short secondSwap = boardSquares[slotOrder[15]];
                    short activeSquare = boardSquares[activeCardIndex];
                    // Through slotOrder, entry 14 trades places with 17 and entry 15 with 16. Each
                    // pair is swapped using the copies taken above, so the order of these four
                    // writes matters.
                    boardSquares[slotOrder[14]] = boardSquares[slotOrder[17]];
                    boardSquares[slotOrder[15]] = boardSquares[slotOrder[16]];
                    boardSquares[slotOrder[17]] = firstSwap;
                    boardSquares[slotOrder[16]] = secondSwap;
                    for (int j = 0; j < boardSize; ++j) {
                        if (activeSquare == boardSquares[j]) {
                            buffValues[0] = j;
                            activeCardIndex = j;
                            break;
                        }
                    }
                    buildMenuItems();
                    clearScoreTable();
                    currentLevel2 = 0;
                    stageShift = 0;
                    stageActive = false;
                    inputLocked = false;
                    // altScore decides the follow-up. 0 ends the run and saves it. 14 or 15 sets
                    // stageShift to -1, 16 or 17 sets it to 2, and any other value leaves it at 0
                    // before the next stage screen.
                    if (altScore == 0) {
                        stageShift = 1;
                        onCommand(113);
                        recordLevelResult();
                        syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                        persistGame(true);
                        syncLockRecord(true);
                        return;
                    }
                    if (altScore == 14 || altScore == 15) {
                        stageShift = -1;
                    }
                    if (altScore == 16 || altScore == 17) {
                        stageShift = 2;
                    }
                    onCommand(123);
                    return;
                }
                // For gameType 5 the group stage ends after (zoneSizes[cameraZoom] - 1) * 2
                // rounds, so it is reached one level later. For example, a zone size of 6 ends
                // here at level 11.
                if (gameType == 5 && currentLevel2 == (zoneSizes[cameraZoom] - 1) * 2 + 1) {
                    clearSlotIndexFull();
                    short activeSquare = boardSquares[activeCardIndex];
                    for (int k = 0; k < boardSize; ++k) {
                        if (activeSquare == boardSquares[k]) {
                            buffValues[0] = k;
                            activeCardIndex = k;
                            break;
                        }
                    }
                    buildMenuItems();
                    clearScoreTable();
                    currentLevel2 = 0;
                    stageShift = 0;
                    stageActive = false;
                    inputLocked = false;
                    if (altScore == 0) {
                        stageShift = 1;
                        onCommand(113);
                        recordLevelResult();
                        if (exploreMode) {
                            syncRecordStoreSized(true, "cl_sav9");
                        } else {
                            syncRecordStoreSized(true, new StringBuffer().append("cl_sav").append(gameType).append(cameraZoom).toString());
                        }
                        persistGame(true);
                        syncLockRecord(true);
                        return;
                    }
                    onCommand(123);
                    return;
                }
                if (currentLevel2 == 0) {
                    if (gameType == 5) {
                        collectCellsFull();
                    } else {
                        collectCellsHalves();
                    }
                    onCommand(114);
                    return;
                }
                if (gameType == 5) {
                    clearSlotIndexFull();
                } else {
                    loadBoardSlots();
                }
                onCommand(115);
                return;
            case 124:
                if (isKeyPressed(8448)) {
                    if (currentRow == 0) {
                        if (selectedSlot == 0) {
                            startNewGame();
                            for (int m = 0; m < 42; ++m) {
                                boardA[m] = (byte) (m % 21);
                                if (m < capturedCells.length) {
                                    capturedCells[m] = -1;
                                }
                            }
                            // difficulty4 is set to 131 for match type 2 and to 101 otherwise.
                            difficulty4 = matchType == 2 ? 131 : 101;
                            compactSave = false;
                            inSubMenu = false;
                        } else {
                            stopGame();
                        }
                    } else {
                        onCommand(compactSave ? 3 : 101);
                    }
                }
                currentRow = adjustWrapped(1, 16, currentRow, 2, true);
                break;
            case 125:
                if (isKeyPressed(4352)) {
                    coinValue = 6;
                    onCommand(120);
                    overlay = null;
                    return;
                }
                break;
            case 129:
                horizonY2 = 129;
                // The menu has 4 rows, or 2 for health 1 and 9.
                currentRow = adjustWrapped(1, 16, currentRow, health != 1 && health != 9 ? 4 : 2, true);
                if (isKeyPressed(8448)) {
                    currentLevel2 = 0;
                    if (health == 0) {
                        screenMode = 1;
                        // Rows map to gameTypes 1, 2, 2 and 3. Rows 1 and 2 share gameType 2, and
                        // only row 1 sets hasBonus.
                        gameType = (currentRow > 1 ? currentRow - 1 : currentRow) + 1;
                        if (currentRow == 1) {
                            hasBonus = true;
                        }
                        if (gameType == 2) {
                            cameraMaxY = 1;
                        } else {
                            cameraMaxY = 0;
                        }
                    } else if (health == 1) {
                        cameraMaxY = 0;
                        // Health 1 gives gameType 4 or 5 on a 32-slot board. Health 9 gives
                        // gameType 6 or 7.
                        gameType = currentRow + 4;
                        screenMode = 2;
                        boardSize = 32;
                        altScore = 0;
                        if (gameType != 5) {
                            clearBuffers();
                        }
                    } else if (health == 9) {
                        screenMode = 4;
                        gameType = currentRow + 6;
                        cameraMaxY = 1;
                    }
                    canSave = false;
                    if (gameType == 5) {
                        onCommand(138);
                    } else if (hasCampaign && gameType == 3) {
                        onCommand(144);
                    } else {
                        onCommand(110);
                    }
                }
                if (isKeyPressed(4096)) {
                    onCommand(health == 9 ? 101 : 137);
                    return;
                }
                break;
            case 131:
                if (isKeyPressed(8448)) {
                    if (frameTick == 5) {
                        frameTick = randomRange(0, 1) == 0 ? 0 : randomRange(0, 4);
                    }
                    buildUnit(1, 10, 1);
                    if (currentRow == 2) {
                        matchType = 2;
                        onCommand(103);
                    } else {
                        matchType = 6;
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
                    stageIndex = currentRow;
                    currentRow = 0;
                    onCommand(135);
                    activeCard = 3;
                    trainingMode = true;
                    matchType = 0;
                    initLevel2();
                }
                if (isKeyPressed(4096)) {
                    onCommand(101);
                    return;
                }
                break;
            case 135:
                if (isKeyPressed(17)) {
                    if (isKeyPressed(1)) {
                        if (activeCard > 0) {
                            --activeCard;
                        } else {
                            activeCard = 0;
                        }
                    } else if (isKeyPressed(16)) {
                        if (activeCard < 7) {
                            ++activeCard;
                        } else {
                            activeCard = 7;
                        }
                    }
                }
                if (isKeyPressed(8448)) {
                    dialogOpenCount = 0;
                    if (stageIndex == 0) {
                        GameState.hasSave = false;
                    }
                    setState(6);
                }
                if (isKeyPressed(4096)) {
                    onCommand(134);
                    if (GameState.player1 != null && GameState.player1.units[0] != null) {
                        for (int j = 0; j < 11; ++j) {
                            // Clears z and r of all 11 units on both sides. The check on units[0]
                            // guards against units not built yet.
                            GameState.player1.units[j].z = GameState.player2.units[j].z = 0;
                            GameState.player1.units[j].r = GameState.player2.units[j].r = 0;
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
                    homeFirst = true;
                    if (currentRow == 0) {
                        health = 0;
                        onCommand(129);
                        return;
                    }
                    if (currentRow == 1) {
                        currentLevel2 = 0;
                        screenMode = 2;
                        autoPlay = false;
                        effectDone = false;
                        health = 1;
                        onCommand(129);
                        return;
                    }
                    if (currentRow == 2) {
                        quickMatch = true;
                        screenMode = 0;
                        // timeLimits entries are minutes, so this gives milliseconds. For example,
                        // 3 gives 180000.
                        timeLimit = timeLimits[0] * 60 * 1000;
                        autoPlay = true;
                        effectDone = true;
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
                    cameraZoom = currentRow;
                    altScore = 0;
                    clearBuffers();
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
                        if (gameType == 3 && currentLevel2 >= 3 && !altFlag) {
                            for (int j = 0; j < boardSize / 4; ++j) {
                                for (int k = 0; k < 4; ++k) {
                                    cardData[j * 4 + k][5] = 0;
                                    cardData[j * 4 + k][6] = 0;
                                }
                            }
                        }
                        resetBoardState();
                        for (int i = 0; i < GameState.player1.squad.length; ++i) {
                            GameState.player1.squad[i] = false;
                        }
                        GameState.player1.score = 0;
                        // Row 0 ends the match with a fixed 0 to 3 score and coins set to 99,
                        // before the result screen 106.
                        GameState.player2.score = 3;
                        coins = 99;
                        advancePhase();
                        buildDigitImages();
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
                if (currentLevel2 == 0) {
                    columnCount = 3;
                } else if (currentLevel2 % 5 != 0) {
                    columnCount = 4;
                } else {
                    columnCount = 5;
                }
                if (isKeyPressed(16)) {
                    currentRow = wrapIndex(++currentRow, columnCount);
                    dirtyFlag = true;
                    return;
                }
                if (isKeyPressed(1)) {
                    currentRow = wrapIndex(--currentRow, columnCount);
                    dirtyFlag = true;
                    return;
                }
                if (isKeyPressed(8448)) {
                    quickMatch = false;
                    cameraLock = false;
                    homeFirst = true;
                    if (currentRow == 0) {
                        // Past level 129 the level wraps to 1 and countryIndex advances, but
                        // countryIndex never goes past 5.
                        ++currentLevel2;
                        if (currentLevel2 > 129) {
                            currentLevel2 -= 129;
                            ++countryIndex;
                            if (countryIndex > 5) {
                                countryIndex = 5;
                            }
                        }
                        buffValues[1] = currentLevel2 - 1;
                        homeFirst = true;
                        activeSlot = randomRange(0, 3);
                        barMax = randomRange(0, 5);
                        int barRand;
                        barPadding = (barRand = randomRange(0, 9)) == 1 ? 1 : barRand % 5 == 0 ? 2 : 0;
                        difficulty3 = barPadding > 0 ? 1 : 0;
                        onCommand(104);
                        return;
                    }
                    if (currentRow == 1) {
                        onCommand(142);
                        return;
                    }
                    if (currentRow == 3) {
                        // Row 3 replays the previous level: the opponent slot is currentLevel2 - 1
                        // and the saved scores are loaded before screen 143.
                        buffValues[GameState.otherTurn] = currentLevel2 - 1;
                        buildUnit(0, savedCard, 0);
                        buildUnit(1, boardSquares[buffValues[GameState.otherTurn]], 0);
                        GameState.player1.score = attributeData[2 * (currentLevel2 - 1)];
                        GameState.player2.score = attributeData[2 * (currentLevel2 - 1) + 1];
                        buildDigitImages();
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
                    cameraMinX = 0;
                }
                if (inspectMode) {
                    dialogOpenFlag = adjustWrapped(4, 4, dialogOpenFlag, 2, true);
                    if (isKeyPressed(4)) {
                        cameraMinX = 0;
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
                    coinValue = 6;
                    onCommand(51);
                    return;
                }
                break;
            default:
                break;
        }
    }
}
