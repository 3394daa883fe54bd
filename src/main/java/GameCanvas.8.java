import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * A single canvas that keeps every screen's state in static fields. screenId picks which screen
 * drawScreen paints and reads keys for on each call.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int counter;
    public static int screenState;
    public static boolean gameOver;
    private static Graphics graphics;
    public static String[] texts;
    public static int state;
    private static boolean dirty;
    public static Actor activeSprite;
    public static int[][] collisionMap;
    public static short[][] boardCells;
    private static int cursorRow2;
    private static int cursorCol;
    public static int chosenCard;
    private static int cursorOrigin;
    private static int rangeEnd;
    private static int[] tileIndex;
    private static byte[] auxBytesA;
    private static byte[] auxBytes;
    public static int screenId;
    public static int cursorY3;
    private static boolean active;
    private static boolean ready;
    private static int dropOffset;
    private static boolean dialogOpen;
    private static int ammo2;
    private static int health;
    public static int scrollOffset2;
    private static Image background;
    private static Image background2;
    private static Image barImage2;
    private static Image barFillImage;
    private static Image imgFrame8;
    private static Image logoImage;
    private static Image imgFrame17;
    private static Image imgFrame18;
    private static Image imgFrame19;
    private static boolean inputLocked;
    private static int horizonY2;
    public static int markedIndex;
    public static byte[] capturedCells;
    public static byte[] attributes;
    private static int scrollY;
    public static String statusText;
    private static int baseX;
    private static int kickAngle;
    private static boolean clipEnabled;
    public static int clipLeft;
    public static int clipRight;
    private static int cursorY2;
    private static boolean confirmed;
    public static byte[][][] levelData;
    public static byte currentLevel;
    public static int cursorX;
    public static int cursorY;
    public static int animFrame;
    public static final byte[] checksumTable;
    public static int checkpointX;
    public static int bannerHeight;
    public static boolean inputLocked2;
    private static boolean pendingTutorial;
    public static boolean finished;
    public static boolean musicEnabled;
    public static int coinValue;
    private static int frameCount2;
    public static int cornerCount;
    private static int animFrame2;
    private static int currentRow;
    private static int cursorStep;
    private static int scrollOffset;
    private static int manaCost;
    private static int difficultyIndex;
    private static int cursorCol2;
    private static int[] buffValues;
    private static int itemIndex;
    public static boolean autoSave;
    private static int formationIndex;
    public static int cursorX2;
    private static int lastPressed;
    public static int homeGoals;
    public static int awayGoals;
    public static String[] menuLabels;
    public static boolean compactSave;
    public static boolean inSubMenu;
    private static int loadStage;
    private static boolean dirtyFlag;
    private static int cheerLevel;
    private static int[] highlightIds;
    private static final int[] menuRowIds;
    public static int xOffset;
    public static int difficulty2;
    public static int viewX;
    public static int viewY;
    private static boolean followingUnit;
    public static boolean needsFullRedraw;
    private static byte[][] ballSprites;
    public static long randomSeed;
    public static int barPadding;
    public static int difficulty3;
    public static int barMax;
    public static int activeSlot;
    public static int frameTick;
    public static int windTimer;
    public static boolean animating3;
    public static boolean mixerStopped;
    private static boolean mixerPaused;
    private static boolean hintOn;
    public static int itemCount;
    public static int actorMp;
    public static int actorAtk;
    public static int actorDef;
    public static byte[] bufA;
    public static byte[] baseHeights;
    public static int count;
    public static int dragY;
    public static int coinCount;
    public static boolean paused;
    public static int gameMode;
    public static int hudHeight;
    public static int fullWidth;
    public static int centerCirclePx;
    public static int clipW;
    public static int dragY2;
    public static short[][] animFrames;
    private static int animIndex;
    private static byte[] dataB;
    public static byte[] doorBytes;
    public static byte[] attrOrder;
    private static String[] hintsA;
    private static String[] hintsC;
    public static String[] labels;
    public static String[][] captions;
    public static byte[][] unitStats;
    public static byte[] cellData;
    private static boolean dialogOpenFlag;
    public static EffectSystem effectSystem;
    public static int countryIndex;
    private static byte[] dataD;
    private static byte[] attributeData;
    private static int[] effectIds;
    private static byte[][] effectRows;
    private static short[] boardSquares;
    private static int currentLevel2;
    private static int cursorOffset;
    private static int activeCardIndex;
    private static int savedCard;
    private static int boardSize;
    private static int screenMode;
    private static boolean detailOpen;
    private static boolean highlightOn;
    private static boolean inspectMode;
    private static boolean exploreMode;
    private static int cameraMinX;
    private static int cameraMinY;
    private static int cameraShift;
    private static int cameraZoom;
    private static int cameraSpeed;
    private static int gameType;
    private static boolean altFlag;
    private static final int[] categoryCounts;
    public static boolean flipSides;
    public static RecordStore recordStore;
    private static boolean canSave;
    private static byte[] boardSave;
    private static byte[] dataBlock;
    private static int currentStage;
    public static boolean debugEnabled;
    private static final int[] levelTable;
    private static int compareResult;
    private static int[] pathNodes;

    // Draws the current screen and handles its input; called once per frame.
    private static void drawScreen() {
        frameCount2++;
        // While inputLocked2 is set, the first six calls (coinValue 0 to 5) only overlay the two
        // corner frames and return early. They skip animFrame2, so screen blinks and timers keyed
        // to it stand still. On the seventh call coinValue is 6 and the block below clears the
        // lock.
        if (inputLocked2 && coinValue <= 5) {
            coinValue++;
            if (finished)
                Actor.spriteSheet.frames.drawFrame(graphics, 25, 0, 176, 205, 0, 0);
            if (musicEnabled)
                Actor.spriteSheet.frames.drawFrame(graphics, 23, 0, 0, 205, 0, 0);
            return;
        }

        if (inputLocked2) {
            inputLocked2 = false;
            coinValue = 0;
            finished = false;
            musicEnabled = false;

            // Screen 51 gives way to state 6 once, when the hold ends. It is not drawn that frame.
            if (screenId == 51 && pendingTutorial) {
                setState(6);
                pendingTutorial = false;
                return;
            }
        }

        switch (screenId) {
            case 3: {
                if (effectSystem != null && effectSystem.frameReady) {
                    effectSystem.update();
                }

                try {
                    stopSound();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // This reduces to: difficulty2 is 99, or GameState.phase is not 0. When phase is 0
                // the inner test against 9 is already true, so it adds nothing.
                boolean reducedMenu = !(difficulty2 != 99 && GameState.phase == 0
                        && (GameState.phase != 9 || !isPhaseComplete()));
                boolean withoutReplay = (gameMode == 2 || gameMode == 6) && !reducedMenu;
                int entries = inSubMenu ? auxBytes.length : reducedMenu ? auxBytesA.length - 2 : auxBytesA.length;
                // A full redraw repaints the sub menu through applyPacket; otherwise it repaints
                // viewport, board and header before the two background layers.
                if (dirtyFlag) {
                    if (inSubMenu) {
                        applyPacket();
                    } else {
                        drawViewport(viewX, viewY);
                        refreshBoard();
                        updateHeader();
                    }
                    drawBackgroundLayers(true, true);
                }
                // Each id list must line up with the remap below. The reduced list drops the ids
                // at full positions 1 and 3, and the without-replay list drops position 1. If rows
                // or ids are added, both the lists and the remap must change together.
                if (inSubMenu) {
                    highlightIds = new int[] {
                        230, 235, 236
                    };
                } else if (reducedMenu) {
                    highlightIds = new int[] {
                        230, 233, 234, 235, 236
                    };
                } else if (withoutReplay) {
                    highlightIds = new int[] {
                        230, 233, 231, 234, 235, 236
                    };
                    entries = auxBytesA.length - 1;
                } else {
                    highlightIds = new int[] {
                        230, 232, 233, 231, 234, 235, 236
                    };
                }
                drawMenuItems(graphics, 30, 41, entries, currentRow, highlightIds, 0, false);
                String score = labels[0] + " " + GameState.homeTeam.rating + ":" + GameState.awayTeam.rating + " " + labels[1];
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
                // seven-option list that auxBytesA and the full highlightIds use. Reduced menu:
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
                if (isPressedNow(8448)) {
                    setState(choice == 0 && !inSubMenu ? 4 : 2);
                    if (choice == 0) {
                        // Row 0 inside the sub menu applies the packet, sends command 50 and
                        // closes the sub menu.
                        if (inSubMenu) {
                            applyPacket();
                            onCommand(50);
                            inSubMenu = false;
                            break;
                        }
                        compactSave = false;
                        break;
                    }
                    // The command byte is taken from the full-list position, so auxBytesA needs an
                    // entry for every remapped index up to 6.
                    byte command = inSubMenu ? auxBytes[choice] : auxBytesA[choice];
                    onCommand(command);
                    // Choices 5 and 6 set loadStage to 0 and 1. In the sub menu the next line
                    // overrides this with choice - 1. Screen 124 titles itself with texts[235 +
                    // loadStage].
                    if (choice == 5 || choice == 6)
                        loadStage = choice - 5;
                    if (inSubMenu)
                        loadStage = choice - 1;
                    break;
                }
                // Key bit 4096 leaves the menu, but only outside the sub menu.
                if (isPressedNow(4096) && !inSubMenu) {
                    playSound(-1);
                    setState(4);
                    compactSave = false;
                }
                break;
            }

            case 50: {
                advanceReplay();
                if (animating3) {
                    restartReplay();
                    animating3 = false;
                }
                // Values other than 1 and 2 add no extra replay step this frame.
                if (barPadding == 2) {
                    updateReplayFast();
                } else if (barPadding == 1) {
                    updateReplaySlow();
                }
                if (isPressedNow(256))
                    paused = !paused;
                // The replay keeps running unless key bit 4096 is pressed, or key bit 256 is
                // pressed once the end (coinCount equal to dragY) is reached.
                if (!isPressedNow(4096) && (coinCount != dragY || !isPressedNow(256))) {
                    // The bar sits one text line above the bottom of the 205 px screen.
                    int barY = 205 - bufA[2];
                    drawHeaderBar(260, false);
                    if (animFrame2 % 10 < 5)
                        drawTextLine(graphics, texts[499], 5, 12, 0, 17, 0);
                    for (int side = 0; side < 2; side++) {
                        // Holding 64 lights side 0 and holding 4 lights side 1. Either one also
                        // clears the pause.
                        if ((!isPressedNow(64) && !isHeld(64) || side != 0) && (!isPressedNow(4) && !isHeld(4) || side != 1)) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(251, 207, 2);
                            paused = false;
                        }
                        drawTextLine(graphics, side == 0 ? "4" : "6", (side == 0 ? 3 : 75) + xOffset, 205, 2, 9, 0);
                        graphics.setClip(0, 0, 176, 205);
                        graphics.fillRect((side == 0 ? 21 : 62) + xOffset, barY, 2, 8);
                        graphics.fillTriangle((side == 0 ? 21 : 64) + xOffset, barY, (side == 0 ? 13 : 72) + xOffset, barY + 4,
                                (side == 0 ? 22 : 62) + xOffset, barY + 4 + 4);
                    }

                    // replay progress bar
                    graphics.setColor(16777215);
                    graphics.drawRect(24 + xOffset, barY + 1, 36, 5);
                    graphics.setColor(228, 140, 6);
                    // Replay positions wrap at 5160. When the current or end position has wrapped
                    // below count, a full lap is added. Example: count 5000, coinCount 100, dragY
                    // 200 gives played 260, total 360 and a fill of 35 * 260 / 360 = 25 px.
                    int played = coinCount - count;
                    int total = dragY - count;
                    if (played < 0)
                        played = coinCount + 5160 - count;
                    // Using <= rather than < turns total 0 (dragY equal to count) into a full lap
                    // of 5160, so the division below never divides by zero.
                    if (total <= 0)
                        total = dragY + 5160 - count;
                    graphics.fillRect(25 + xOffset, barY + 2, 35 * played / total, 4);
                    graphics.setColor(16711680);
                    // At the end a square is shown. Otherwise the pause bars or the play triangle
                    // blink, showing in the first five of every ten frames.
                    if (coinCount == dragY) {
                        graphics.fillRect(90 + xOffset, barY + 1, 8, 8);
                    } else if (animFrame2 % 10 < 5) {
                        if (paused) {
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
                inputLocked2 = false;
                paused = true;
                needsFullRedraw = true;
                if (compactSave)
                    compactSave = false;
                GameState.redrawPending = true;
                // With debugEnabled, a result below 0, or above 0 on a special level, starts play
                // again instead of going to state 4.
                if (debugEnabled && (compareResult < 0 || compareResult > 0 && isSpecialLevel())) {
                    if (compareResult > 0)
                        clearCurrentDelay();
                    beginPlay();
                    cursorY3 = 136;
                    break;
                }
                setState(4);
                break;
            }

            case 51:
                if (dirtyFlag) {
                    drawBackgroundLayers(!compactSave, compactSave);
                    // This rebuilds a six-bit mask. Bit n is set when the highlighted row's
                    // attribute attrOrder[n] is lower than the marked row's. Rows are 20-byte
                    // records in cellData, and a markedIndex of -1 leaves the mask at 0.
                    currentLevel = 0;
                    if (markedIndex != -1) {
                        int rowBase = 0 + currentRow * 20;
                        int markedBase = 0 + markedIndex * 20;
                        for (int attr = 0; attr < 6; attr++) {
                            if (cellData[rowBase + attrOrder[attr]] < cellData[markedBase + attrOrder[attr]]) {
                                currentLevel |= (byte) (1 << attr);
                            }
                        }
                    }
                }
                graphics.setClip(0, 0, 176, 205);
                drawBackground();
                drawRoster();
                if (dirtyFlag)
                    dirtyFlag = false;
                drawTitleScreen(texts[12], true, !compactSave);
                processInput();
                break;

            case 101: {
                // This plays only on frame 1 of the screen. When dialogOpenFlag is set it clears
                // gameOver, so the sound plays once.
                if (animFrame2 == 1 && gameOver) {
                    playSound(10);
                    if (dialogOpenFlag)
                        gameOver = false;
                }
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!compactSave) {
                        graphics.setClip(0, 0, 176, 205);
                        drawBackground();
                    }
                } else {
                    graphics.setClip(10, 37, 176, 136);
                    drawBackground();
                }
                // This counts the entries currently enabled. Row 5 needs the first extra, row 6
                // the second extra, and row 1 needs dirty.
                cheerLevel = 0;
                for (int item = 0; item < menuRowIds.length; item++) {
                    if ((SubScreen.isFirstExtraEnabled() || item != 5) && (SubScreen.isSecondExtraEnabled() || item != 6)
                            && (dirty || item != 1)) {
                        cheerLevel++;
                    }
                }
                // count the rows needed to show six enabled entries from the scroll position
                int span = 0;
                int shown = 0;
                int offset = 0;
                // This counts how many raw rows from scrollOffset2 are needed to show six enabled
                // ones. Only rows 1, 5 and 6 can be hidden, so span ends between 6 and 9.
                while (shown < 6) {
                    if ((SubScreen.isFirstExtraEnabled() || offset + scrollOffset2 != 5)
                            && (SubScreen.isSecondExtraEnabled() || offset + scrollOffset2 != 6)
                            && (dirty || offset + scrollOffset2 != 1)) {
                        shown++;
                    }
                    span++;
                    offset++;
                }
                // The row count passed in never goes past the tenth row.
                drawMenuItems(graphics, 24, 31, scrollOffset2 + span > 10 ? 10 : span + scrollOffset2, currentRow, menuRowIds, 0, false);
                // The final argument below picks the arrow set: 6 at the top of the list, 5 once
                // the window reaches the last row, and 0 in between.
                int arrows = 0;
                if (scrollOffset2 == 0) {
                    arrows = 6;
                } else if (scrollOffset2 == 10 - span) {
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
                updateMainMenu();
                break;
            }

            case 102: {
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!compactSave)
                        graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                }
                // Only screenMode 0 lists all nine options, and a horizonY2 of 120 limits the list
                // to two rows in any mode.
                int rows = screenMode == 0 ? 9 : 2;
                if (horizonY2 == 120)
                    rows = 2;
                highlightIds = new int[] {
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
                        checkpointX = top + 7 + row * 15;
                        if (row == currentRow)
                            Actor.spriteSheet.frames.drawFrame(graphics, 4, 0, 13, checkpointX, 0, 0);
                        else
                            Actor.spriteSheet.frames.drawFrame(graphics, 12, 0, 13, checkpointX, 0, 0);
                        if (row == currentRow)
                            drawUnitMarker(126, checkpointX + 4, 34, 1, 0);
                        checkpointX += bufA[1] / 2 + 2;
                        drawTextLine(graphics, texts[highlightIds[row]], 13, checkpointX, 1, 17, row == currentRow ? 2 : 3);
                        String value = "";
                        // In each wrapping option the last value shows texts[157]: barMax 6,
                        // barPadding 3, difficulty3 2, activeSlot 4 and frameTick 5. frameTick 4
                        // has its own text.
                        switch (row) {
                            case 0:
                                value = dataD[difficultyIndex] + " " + texts[133];
                                break;
                            case 1:
                                value = texts[168 + countryIndex];
                                break;
                            case 2:
                                value = texts[275 + formationIndex];
                                break;
                            case 3:
                                value = texts[barMax == 6 ? 157 : 159 + barMax];
                                break;
                            case 4:
                                value = texts[barPadding == 3 ? 157 : 174 + barPadding];
                                break;
                            case 5:
                                value = texts[difficulty3 == 2 ? 157 : 177 + difficulty3];
                                break;
                            case 6:
                                value = texts[activeSlot == 4 ? 157 : 179 + activeSlot];
                                break;
                            case 7:
                                value = texts[291 + (mixerStopped ? 0 : 1)];
                                break;
                            case 8:
                                if (frameTick == 4) {
                                    value = texts[181];
                                    break;
                                }
                                value = texts[frameTick == 5 ? 157 : 183 + frameTick];
                                break;
                            default:
                                break;
                        }
                        drawTextLine(graphics, value, 127, checkpointX + 1, 1, 18, 0);
                    }
                }
                if (horizonY2 != 120)
                    drawScrollingBar(texts[17] + " - " + texts[14], 0, 175, 176, 15, 2132310789);
                if (dirtyFlag) {
                    dirtyFlag = false;
                    drawTitleScreen(texts[1], true, horizonY2 != 120);
                }
                // In screenMode 5 the cursor cannot reach the last row.
                currentRow = adjustWrapped(1, 16, currentRow, screenMode != 5 ? rows : rows - 1, true);
                if (currentRow == 0)
                    difficultyIndex = adjustWrapped(64, 4, difficultyIndex, 5, false);
                if (currentRow == 1) {
                    countryIndex = adjustWrapped(64, 4, countryIndex, 6, false);
                } else if (currentRow == 2) {
                    formationIndex = adjustWrapped(64, 4, formationIndex, 2, false);
                } else if (currentRow == 3) {
                    barMax = adjustWrapped(64, 4, barMax, 7, false);
                } else if (currentRow == 4) {
                    // Changing row 4 overwrites frameTick, which row 8 also edits: barPadding 0
                    // sets it to 0, 1 sets it to 4, and anything else sets it to 5.
                    barPadding = adjustWrapped(64, 4, barPadding, 4, true);
                    if (barPadding == 0)
                        frameTick = 0;
                    else if (barPadding == 1)
                        frameTick = 4;
                    else
                        frameTick = 5;
                } else if (currentRow == 5) {
                    difficulty3 = adjustWrapped(64, 4, difficulty3, 3, false);
                } else if (currentRow == 6) {
                    activeSlot = adjustWrapped(64, 4, activeSlot, 5, false);
                } else if (currentRow == 7) {
                    if (isPressedNow(64) || isPressedNow(4))
                        mixerStopped = !mixerStopped;
                } else if (currentRow == 8) {
                    frameTick = adjustWrapped(64, 4, frameTick, 6, false);
                }
                processInput();
                break;
            }

            case 103: {
                // -1 means no extra footer text this frame. Only the grouped detail view sets 339.
                cursorY2 = -1;
                String info = "";
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    currentLevel = 0;
                    if (!compactSave)
                        graphics.setClip(0, 0, 176, 205);
                    // This builds the same kind of six-bit mask. Bit n is set when side 0 beats
                    // side 1 on attribute doorBytes[n]. It is built only in screenMode 0, once a
                    // second team is picked.
                    if (cursorCol2 > 0 && screenMode == 0) {
                        for (int attr = 0; attr < 6; attr++) {
                            if (unitStats[0][doorBytes[attr]] > unitStats[1][doorBytes[attr]])
                                currentLevel += 1 << attr;
                        }
                    }
                    drawBackground();
                } else if (detailOpen) {
                    graphics.setClip(4, 26, 167, 120);
                    drawBackground();
                }
                if (detailOpen) {
                    if (currentRow == 7 && screenMode == 4) {
                        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);
                        drawShadedBox(4, 26, 167, 86, 4, 2144522966, true);
                        drawCaption(3, 125, texts[474], 1, 4, 2, true);
                        drawUnitMarker(88, 129, 62, 1, 0);
                        drawTextLine(graphics, texts[282], 76, 47, 2, 2, 5);
                        drawTextLine(graphics, texts[493], 136, 47, 2, 2, 5);
                        for (int line = manaCost; line < 2 + manaCost; line++) {
                            // The line wraps within a group of 8, and currentRow selects the
                            // group. Example: currentRow 7 and line 9 give entry 57.
                            int entry = line % 8 + 8 * currentRow;
                            int color = 5;
                            if (entry % 8 == scrollOffset || entry == cursorStep && highlightOn) {
                                graphics.setColor(entry % 8 == scrollOffset ? Integer.MAX_VALUE : 2132310789);
                                graphics.fillRect(33, 60 + (line - manaCost) * 13, 134, 10);
                                color = entry % 8 == scrollOffset ? 4 : 3;
                            }
                            // The active card blinks: it is drawn only in the first five of every
                            // ten frames.
                            if (entry != activeCardIndex || animFrame2 % 10 < 5) {
                                // A value of -1 in boardSquares marks an empty slot, which is
                                // drawn as a grey box.
                                if (boardSquares[entry] != -1) {
                                    drawFlag(graphics, boardSquares[entry], 20, 60 + (line - manaCost) * 13);
                                } else {
                                    graphics.setClip(0, 0, 176, 205);
                                    graphics.setColor(3618872);
                                    graphics.fillRect(20, 60 + (line - manaCost) * 13, 13, 10);
                                }
                                drawFrameOutline(graphics, 20, 60 + (line - manaCost) * 13);
                            }
                            drawTextLine(graphics, "" + (boardSquares[entry] != -1 ? hintsC[entry] : texts[512]),
                                    76, 63 + (line - manaCost) * 13, 2, 2, color);
                            drawTextLine(graphics, "" + (entry == activeCardIndex ? texts[494] : texts[495]),
                                    136, 63 + (line - manaCost) * 13, 2, 2, color);
                        }
                    } else {
                        int firstEntry = 0;
                        drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
                        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);
                        // Adding 65 turns the group into a capital letter: row 0 shows 'A', row 1
                        // shows 'B'.
                        drawCaption(3, 133, texts[gameType > 3 && gameType < 6 ? 29 : 245] + " " + (char) (65 + currentRow),
                                1, 0, 2, true);
                        cursorY2 = 339;
                        drawTextLine(graphics, texts[282], 76, 47, 1, 2, 5);
                        drawTextLine(graphics, texts[493], 136, 47, 1, 2, 5);
                        int firstLine = 0;
                        int groupSize;
                        // The group size must be above 0, because it is used as a modulo divisor.
                        // gameType 5 takes it from categoryCounts[cameraZoom].
                        if (gameType <= 3) {
                            groupSize = 4;
                        } else if (gameType < 5) {
                            groupSize = boardSize >> 1;
                        } else if (gameType == 5) {
                            groupSize = categoryCounts[cameraZoom];
                        } else {
                            groupSize = 8;
                        }
                        for (int line = manaCost; line < 4 + manaCost; line++) {
                            int color = 5;
                            // This works like the fixed layout with a variable group size. Four
                            // lines are shown, starting at manaCost.
                            int entry = line % groupSize + groupSize * currentRow;
                            if (entry % groupSize == scrollOffset || entry == cursorStep && highlightOn) {
                                graphics.setColor(entry % groupSize == scrollOffset ? Integer.MAX_VALUE : 2132310789);
                                graphics.fillRect(33, 60 + (line - manaCost) * 13, 134, 10);
                                color = entry % groupSize == scrollOffset ? 4 : 3;
                            }
                            if (entry != activeCardIndex || animFrame2 % 10 < 5) {
                                if (boardSquares[entry] != -1) {
                                    drawFlag(graphics, boardSquares[entry], 20, 60 + (line - manaCost) * 13);
                                } else {
                                    graphics.setClip(0, 0, 176, 205);
                                    graphics.setColor(3618872);
                                    graphics.fillRect(20, 60 + (line - manaCost) * 13, 13, 10);
                                }
                                drawFrameOutline(graphics, 20, 60 + (line - manaCost) * 13);
                            }
                            drawTextLine(graphics, "" + (boardSquares[entry] != -1 ? hintsC[entry] : texts[512]),
                                    76, 63 + (line - manaCost) * 13, 2, 2, color);
                            drawTextLine(graphics, "" + (entry == activeCardIndex ? texts[494] : texts[495]),
                                    136, 63 + (line - manaCost) * 13, 2, 2, color);
                        }
                        if (groupSize != 4 || categoryCounts[cameraZoom] != 4 && gameType == 5)
                            drawUnitMarkerDefault(88, 79, 36, 0);
                        if (gameType != 5)
                            drawUnitMarkerDefault(88, 137, 62, 1);
                    }
                } else {
                    graphics.setClip(0, 0, 176, 205);
                    // Each page shows eight columns of four boardCells rows. Example: cursorCol 19
                    // is on page 2, which covers columns 16..23.
                    int page = cursorCol >> 3;
                    if (dirtyFlag) {
                        drawFramedBox(2, 20, 165, 72, 4, Integer.MAX_VALUE, false, true);
                        drawOutlinedBox(2, 20, 165, 72, 4, 8962934);
                        graphics.setColor(8962934);
                        graphics.drawLine(85, 20, 85, 96);
                        graphics.drawLine(86, 20, 86, 96);
                        // Only screenMode 0 outside gameMode 2 and 6 has two sides to show.
                        for (int side = 0; side < (screenMode == 0 && gameMode != 2 && gameMode != 6 ? 2 : 1); side++) {
                            if (cursorCol2 == 0 && side == 1) {
                                graphics.fillRect(156, 25, 13, 10);
                            } else {
                                // Locked teams are drawn with flag -1 instead of their own.
                                drawFlag(graphics, isTeamLocked(buffValues[side]) ? -1 : buffValues[side], side == 0 ? 7 : 156, 25);
                            }
                            drawFrameOutline(graphics, side == 0 ? 7 : 156, 25);
                            graphics.setClip(0, 0, 176, 205);
                            drawTextLine(graphics, cursorCol2 == 0 && side == 1 ? texts[513] : labels[side], side == 0 ? 53 : 123,
                                    26, 2, 2, 4);
                        }
                        drawAttributeMarks(currentLevel, 46, 65, 22, false);
                        if (screenMode == 0) {
                            drawAttributeBars(46, 65, 2, unitStats[0], 0, 1, Integer.MAX_VALUE);
                            if (cursorCol2 > 0) {
                                drawAttributeMarks(currentLevel, 120, 65, 22, false);
                                drawAttributeBars(120, 65, 2, unitStats[1], 0, 2, Integer.MAX_VALUE);
                            }
                        }
                        if (screenMode == 1 || screenMode == 2 || screenMode == 4 || screenMode == 5)
                            drawAttributeBars(46, 65, 2, unitStats[0], 0, 1, Integer.MAX_VALUE);
                        drawFramedBox(2, 104, 165, 63, 4, 2003762994, false, true);
                        drawOutlinedBox(2, 104, 165, 63, 4, 8962934);
                    }
                    Actor.spriteSheet.frames.drawFrame(graphics, 3, 0, 2, 100, 0, 0);
                    // Any page beyond 11 reuses the first page title.
                    drawTextLine(graphics, texts[478 + (page > 11 ? 0 : page)], 88, 104, 2, 2, 0);
                    if (rangeEnd - cursorOrigin > 7) {
                        Actor.spriteSheet.frames.drawFrame(graphics, 38, 0, 20, 100, 0, 0);
                        Actor.spriteSheet.frames.drawFrame(graphics, 39, 0, 145, 100, 0, 0);
                        drawUnitMarkerDefault(88, 104, 82, 2);
                    }
                    if (dirtyFlag) {
                        for (int row = 0; row < 4; row++) {
                            for (int col = 0; col < 8; col++) {
                                short cell = boardCells[row][page * 8 + col];
                                if (cell != -1) {
                                    drawFlag(graphics, isTeamLocked(cell) ? -1 : (int) cell, 11 + col * 20, 118 + row * 13);
                                    drawFrameOutline(graphics, 11 + col * 20, 118 + row * 13);
                                }
                            }
                        }
                        graphics.setClip(0, 0, 176, 205);
                        graphics.setColor(16777215);
                        for (int side = 0; side < 2; side++) {
                            // tileIndex holds each pick as a row and column pair at side * 2 and
                            // side * 2 + 1. A pick's frame is drawn only while the shown page is
                            // the one holding it.
                            if (cursorCol2 > side && tileIndex[1] / 8 == cursorCol / 8) {
                                graphics.drawRect(11 + tileIndex[side * 2 + 1] % 8 * 20 - 1, 118 + tileIndex[side * 2] % 8 * 13 - 1, 14, 11);
                                graphics.drawRect(11 + tileIndex[side * 2 + 1] % 8 * 20 - 2, 118 + tileIndex[side * 2] % 8 * 13 - 2, 16, 13);
                            }
                        }
                    }
                    int cursorFrames = Actor.spriteSheet.frames.frameCount(40);
                    // The cursor is hidden one frame in seven and only shows until both picks are
                    // made. Frame 42 replaces 40 for the second pick.
                    if (cursorCol2 < 2 && animFrame2 % 7 < 6)
                        Actor.spriteSheet.frames.drawFrame(graphics, cursorCol2 == 0 ? 40 : 42, animFrame2 % cursorFrames,
                                11 + cursorCol % 8 * 20 - 2, 117 + cursorRow2 * 13 - 1, 0, 0);
                }
                // This is read on every frame, so cursorRow2 and cursorCol must stay inside
                // boardCells even while the detail view is open.
                short selected = boardCells[cursorRow2][cursorCol];
                if (screenMode == 0 || gameType == 0) {
                    info = info + labels[cursorCol2] + ":" + texts[501];
                    for (int stat = 0; stat < 3; stat++) {
                        // stored as signed bytes, shown unsigned
                        info = info + (boardSave[3 * selected + stat] + (boardSave[3 * selected + stat] < 0 ? 256 : 0))
                                + texts[501] + texts[316 + stat] + texts[502];
                    }
                }
                String footer;
                if (chosenCard == 40) {
                    if (isTeamLocked(buffValues[cursorCol2]))
                        footer = labels[cursorCol2] + texts[445] + "    " + texts[325];
                    else
                        footer = info + texts[325] + "   " + (cursorY2 != -1 ? texts[cursorY2] : "");
                } else if (confirmed) {
                    footer = info + texts[325] + "   " + (cursorY2 != -1 ? texts[cursorY2] : "");
                } else if (detailOpen) {
                    footer = (cursorY2 != -1 ? texts[cursorY2] : "") + info;
                } else if (gameType != 5 && gameType != 2) {
                    footer = texts[325] + "   " + (cursorY2 != -1 ? texts[cursorY2] : "") + info;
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
                if (!compactSave) {
                    graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                }
                drawFramedBox(2, 20, 165, 70, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(2, 20, 165, 70, 4, 8962934);
                graphics.setColor(8962934);
                graphics.drawLine(6, 64, 171, 64);
                graphics.drawLine(6, 65, 171, 65);
                graphics.drawLine(85, 20, 85, 94);
                graphics.drawLine(86, 20, 86, 94);
                drawTextLine(graphics, labels[GameState.homeSide], 43, 43, 2, 2, 4);
                // homeSide must be 0 or 1, since 1 minus it is taken as the other side.
                drawTextLine(graphics, labels[1 - GameState.homeSide], 133, 43, 2, 2, 4);
                // In screenMode 0, buffValues hold flag ids directly. Other modes hold
                // boardSquares indices.
                drawFlag(graphics, screenMode == 0 ? buffValues[GameState.homeSide] : (int) boardSquares[buffValues[GameState.homeSide]], 36, 28);
                drawFlag(graphics, screenMode == 0 ? buffValues[1 - GameState.homeSide] : (int) boardSquares[buffValues[1 - GameState.homeSide]], 127, 28);
                drawFrameOutline(graphics, 36, 28);
                drawFrameOutline(graphics, 127, 28);
                for (int side = 0; side < 2; side++) {
                    drawTextLine(graphics, texts[134], 88 + (side * 2 - 1) * 43, 54, 1, 2, 4);
                    // The two columns sit 43 px either side of x 88, at 45 and 131.
                    drawTextLine(graphics, texts[135 + zoneFor(unitStats[side][6], 6)], 88 + (side * 2 - 1) * 43, 67, 2, 2, 4);
                    drawWrappedText(wrapText(texts[139 + zoneFor(unitStats[side][7], 7)], 65), 88 + (side * 2 - 1) * 43, 76, 10, 2, 4, -1, false, true);
                }

                graphics.setClip(0, 0, 176, 205);
                // Everything up to the matching translate(0, -6) is drawn 6 px lower. The two
                // calls must stay paired, or every later screen inherits the offset.
                graphics.translate(0, 6);
                drawFramedBox(2, 95, 165, 63, 4, 2003762994, false, true);
                drawOutlinedBox(2, 95, 165, 63, 4, 8962934);
                graphics.setColor(8962934);
                graphics.drawLine(85, 95, 85, 162);
                graphics.drawLine(86, 95, 86, 162);
                Actor.spriteSheet.frames.drawFrame(graphics, 2, 0, 1, 91, 0, 0);
                checkpointX = 94;
                drawUnitMarker(88, checkpointX, 74, 1, 0);
                checkpointX += 3;
                // cursorX2 packs two choices into its halves (value / 2 and value % 2), and
                // flipSides swaps which half is shown on the left. Example: 2 shows texts[218]
                // left and texts[217] right unless flipped.
                drawTextLine(graphics, texts[217 + (flipSides ? cursorX2 / 2 : cursorX2 % 2)], 52, checkpointX, 2, 18, 0);
                drawTextLine(graphics, texts[217 + (flipSides ? cursorX2 % 2 : cursorX2 / 2)], 124, checkpointX, 2, 18, 0);
                graphics.translate(0, -6);
                // Anchor 6 is LEFT | VCENTER. Subtracting half the width centres the image
                // horizontally on x 48.
                graphics.drawImage(background2, 48 - (background2.getWidth() >> 1), 143, 6);
                graphics.drawImage(background2, 128 - (background2.getWidth() >> 1), 143, 6);
                graphics.setClip(0, 0, 176, 205);
                Actor.menuPlayer.flagged = true;
                Actor.menuPlayer.refresh();
                Actor.menuPlayer.setMode(285, false);
                // The same frame is drawn for both sides, mirrored for the second and coloured
                // with each side's palette.
                Actor.menuPlayer.frames.drawFrameAt(graphics, 48, 158, Actor.menuPlayer.flip, Actor.menuPlayer.offsetX, Actor.menuPlayer.palette, GameState.homeSide);
                Actor.menuPlayer.frames.drawFrameAt(graphics, 128, 158, !Actor.menuPlayer.flip, Actor.menuPlayer.offsetX, Actor.menuPlayer.palette, GameState.awaySide);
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
                    if (!compactSave) {
                        graphics.setClip(0, 0, 176, 205);
                        drawBackground();
                    }
                    drawBackground();
                    drawFramedBox(5, 30, 164, 55, 4, Integer.MAX_VALUE, false, true);
                    drawOutlinedBox(5, 30, 164, 55, 4, 8962934);
                    measureText(labels[0], 1);
                    int nameOffset = 0;
                    drawTextLine(graphics, labels[0], 44, 34, 1, 2, 4);
                    graphics.setColor(8962934);
                    graphics.fillRect(84, 30, 1, 59);
                    graphics.fillRect(84, 59, 89, 4);
                    graphics.drawImage(background2, 17, 67, 6);
                    // This scales the pitch outline by 320/256 and 281/256, plus 4 px. An 80 px
                    // wide image gives a 100 px wide pitch.
                    int pitchWidth = background2.getWidth() * 320 >> 8;
                    int pitchHeight = (background2.getHeight() * 281 >> 8) + 4;
                    setCameraParams(17 - (pitchWidth - background2.getWidth()) / 2, 57 - pitchHeight + background2.getHeight() / 2 + 14, pitchWidth, pitchHeight);
                    for (int p = 0; p < 11; p++) {
                        Unit player = GameState.teams[0].players[p];
                        int type = player.type;
                        // posX is halved around -16 and shifted by 5 bits before projection: posX
                        // 0 gives column -8 and an x of 256.
                        int column = -16 + (player.posX + 16) / 2;
                        computeProjection(-(column << 5), player.posY << 5);
                        // Injured players are left out. Type 3 players are held back and drawn
                        // last; the marker arrays hold only three.
                        if (GameState.homeTeam.players[p].injured == 0) {
                            if (type != 3) {
                                drawSelectableSprite(cursorX - 3, cursorY - 2 - 4, type, false);
                            } else {
                                lastMarker++;
                                markerX[lastMarker] = cursorX;
                                markerY[lastMarker] = cursorY;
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
                        checkpointX = 117 + 33 * row;
                        if (row == currentRow)
                            Actor.spriteSheet.frames.drawFrame(graphics, 5, 0, 11, checkpointX, 0, 0);
                        else
                            Actor.spriteSheet.frames.drawFrame(graphics, 13, 0, 11, checkpointX, 0, 0);
                        if (row == currentRow)
                            drawUnitMarker(88, checkpointX + bufA[1] / 2 - 2, 52, 1, 0);
                        drawTextLine(graphics, texts[row == 0 ? 12 : 13], 88, 105 + row * 33, 1, 2, 5);
                        checkpointX = 125;
                        drawTextLine(graphics, row == 0 ? menuLabels[0] : texts[221 + lastPressed], 88, checkpointX + row * 33, 1, 18, 0);
                    }
                }

                if (dirtyFlag) {
                    dirtyFlag = false;
                    // Goal pips are drawn, and the number beside them is ten times the goal count.
                    drawPips(92, 49, 1, homeGoals);
                    drawTextLine(graphics, texts[219], 127, 37, 1, 2, 4);
                    drawTextLine(graphics, "" + homeGoals * 10, 161, 47, 1, 2, 4);
                    drawPips(92, 77, 0, awayGoals);
                    drawTextLine(graphics, texts[220], 127, 65, 1, 2, 4);
                    drawTextLine(graphics, "" + awayGoals * 10, 161, 75, 1, 2, 4);
                    drawTitleScreen(texts[229], true, !compactSave);
                }
                drawScrollingBar(texts[18] + (compactSave ? "" : " - " + texts[14]), 0, 175, 176, 15, 2132310789);
                processInput();
                break;
            }

            case 106:
                cursorY2 = -1;
                if (effectSystem != null)
                    effectSystem.update();
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, 176, 205);
                } else {
                    graphics.setClip(3, 74, 169, 97);
                }
                drawBackground();
                graphics.setClip(0, 0, 176, 205);
                drawFramedBox(3, 74, 165, 93, 4, 2003762994, false, true);
                drawOutlinedBox(3, 74, 165, 93, 4, 8962934);
                if (!autoSave)
                    cursorY2 = 338;
                if (inspectMode) {
                    Actor.spriteSheet.frames.drawFrame(graphics, 3, 0, 3, 56, 0, 0);
                    drawTextLine(graphics, labels[cameraMinX], 88, 60, 1, 2, 0);
                    drawLargeDigit(cameraMinX, 10, 59);
                    graphics.setColor(0);
                    graphics.setClip(9, 58, 15, 12);
                    graphics.drawRect(9, 58, 14, 11);
                    drawUnitMarker(103, 60, 62, 4, 0);
                    int lineCount = 14 - attributes[cameraMinX];
                    cornerCount++;
                    // For the first 60 frames the list holds still at 88. After that it rises 1 px
                    // per frame and restarts at the bottom of the band once the last 13 px line
                    // has passed y 76.
                    if (cornerCount < 60) {
                        scrollY = 88;
                    } else {
                        scrollY--;
                        if (scrollY + lineCount * 13 < 76)
                            scrollY = 167 - bufA[2] - 2;
                    }
                    byte[] order = new byte[21];
                    for (int n = 0; n < 21; n++)
                        order[n] = (byte) n;
                    for (int n = 0; n < 3; n++) {
                        if (capturedCells[cameraMinX * 6 + n] != -1) {
                            byte swap = order[capturedCells[cameraMinX * 6 + n]];
                            order[capturedCells[cameraMinX * 6 + n]] = order[capturedCells[cameraMinX * 6 + n + 3]];
                            order[capturedCells[cameraMinX * 6 + n + 3]] = swap;
                        }
                    }
                    int best = 0;
                    int bestValue = 0;
                    int unusedLine = 0;
                    int leadingSide;
                    if (GameState.homeTeam.rating >= GameState.awayTeam.rating)
                        leadingSide = 0;
                    else
                        leadingSide = 1;
                    // Because of >=, a tie goes to the later line. Lines from 11 upward are not
                    // players and are rated with cameraMinY.
                    for (int n = 0; n < lineCount; n++) {
                        if ((n < 11 ? GameState.teams[leadingSide].players[n].matchRating : cameraMinY) >= bestValue) {
                            bestValue = n < 11 ? GameState.teams[leadingSide].players[n].matchRating : cameraMinY;
                            best = n;
                        }
                    }
                    for (int n = 0; n < lineCount; n++) {
                        // Only lines inside the band from 84 to the box bottom, minus one text
                        // height and 2 px, are drawn, so scrolled lines never overlap the header.
                        if (scrollY + n * 13 >= 84 && scrollY + n * 13 <= 167 - bufA[2] - 2) {
                            // The best-player mark appears only when the list shown belongs to the
                            // side with the higher or equal rating.
                            if (n == best && leadingSide == cameraMinX)
                                Actor.spriteSheet.frames.drawFrame(graphics, 37, 0, 16, scrollY + n * 13 + 2, 0, 0);
                            drawTextLine(graphics, "" + (n + 1), 28, scrollY + n * 13 + 3, 2, 1, 5);
                            drawTextLine(graphics, n < 11 ? texts[262 + GameState.teams[cameraMinX].players[n].type] : texts[508], 48, scrollY + n * 13 + 3, 2, 1, 5);
                            // Lines from 11 upward name entries through capturedCells: line 11
                            // reads the byte at cameraMinX * 6, line 12 the next byte, and so on.
                            drawTextLine(graphics, captions[cameraMinX][n < 11 ? n : (int) capturedCells[cameraMinX * 6 + n - 11]], 98, scrollY + n * 13 + 3, 2, 2, 5);
                            drawTextLine(graphics, "" + (n < 11 ? GameState.teams[cameraMinX].players[n].matchRating : cameraMinY) + texts[509],
                                    148, scrollY + n * 13 + 3, 2, 4, 5);
                        }
                    }
                } else {
                    int homeFlag = screenMode == 0 ? buffValues[GameState.homeSide] : (int) boardSquares[buffValues[GameState.homeSide]];
                    Actor.spriteSheet.frames.drawFrame(graphics, 6, 0, 0, 51, 0, 0);
                    drawFlag(graphics, homeFlag, 45, 54);
                    drawTextLine(graphics, hintsA[homeFlag], 21, 54 + baseHeights[1], 1, 2, 0);
                    int awayFlag = screenMode == 0 ? buffValues[GameState.awaySide] : (int) boardSquares[buffValues[GameState.awaySide]];
                    drawFlag(graphics, awayFlag, 116, 54);
                    drawTextLine(graphics, hintsA[awayFlag], 153, 54 + baseHeights[1], 1, 2, 0);
                    drawTextLine(graphics, "" + (flipSides ? GameState.homeTeam.rating : GameState.awayTeam.rating) + texts[505]
                            + (flipSides ? GameState.awayTeam.rating : GameState.homeTeam.rating), 87, 64 + baseHeights[0] + 1, 0, 10, 0);
                    int lineCount;
                    // The line count is 10 when difficulty2 is 100, and 110 when the combined
                    // rating tops 100. Otherwise it is 10 stat lines plus one per event. autoSave
                    // removes the 10 stat lines.
                    if (difficulty2 == 100)
                        lineCount = 10;
                    else if (GameState.homeTeam.rating + GameState.awayTeam.rating > 100)
                        lineCount = 110;
                    else
                        lineCount = 10 + animIndex;
                    if (autoSave)
                        lineCount -= 10;
                    int goalLines = animIndex;
                    cornerCount++;
                    if (cornerCount < 60) {
                        scrollY = 86;
                    } else {
                        scrollY--;
                        if (scrollY + lineCount * 13 < 76)
                            scrollY = 167 - bufA[2] - 2;
                    }
                    for (int line = 0; line < lineCount; line++) {
                        // The first goalLines lines list scoring events read from dataB, six bytes
                        // per event. Later lines show stats, starting from statIndex 0 at line
                        // goalLines.
                        int statIndex = line - goalLines;
                        if (scrollY + line * 13 >= 84 && scrollY + line * 13 <= 167 - bufA[2] - 2) {
                            String text = texts[306 + statIndex];
                            graphics.setColor(Integer.MAX_VALUE);
                            graphics.fillRect(7, scrollY + line * 13 - 1, 161, 9);
                            if (line < goalLines) {
                                text = "";
                                // Byte 2 of an event selects the side. For side 0 the name is
                                // found by matching byte 1 against the number stored at offset 15
                                // of each 20-byte cellData record. For side 1, byte 1 indexes the
                                // captions directly.
                                if (dataB[line * 6 + 2] == 0) {
                                    for (int p = 0; p < 21; p++) {
                                        if (dataB[line * 6 + 1] == cellData[0 + p * 20 + 15]) {
                                            text = text + captions[0][p] + " ";
                                            break;
                                        }
                                    }
                                } else {
                                    text = text + captions[1][dataB[line * 6 + 1]] + " ";
                                }
                                // Byte 3 holds the minute. -2 prints no minute, and -1 prints 120'
                                // followed by texts[255].
                                if (dataB[line * 6 + 3] != -2) {
                                    if (dataB[line * 6 + 3] == -1)
                                        text = text + " 120'";
                                    else
                                        text = text + " " + dataB[line * 6 + 3] + "'";
                                }
                                if (dataB[line * 6 + 3] == -1)
                                    text = text + " " + texts[255];
                                if (dataB[line * 6] != dataB[line * 6 + 2])
                                    text = text + " " + texts[471] + " ";
                            }
                            if (line > goalLines - 1) {
                                int homeValue = animFrames[GameState.homeSide][statIndex];
                                int awayValue = animFrames[GameState.awaySide][statIndex];
                                if (statIndex == 8 || statIndex == 9) {
                                    // Stats 8 and 9 are shown as a percentage of the stat two
                                    // places later, and as 0 when that count is 0. Example: 6 of 8
                                    // gives 75. Any statIndex above 7 gets a "%" suffix.
                                    homeValue = animFrames[GameState.homeSide][statIndex + 2] == 0 ? 0 : 100 * animFrames[GameState.homeSide][statIndex] / animFrames[GameState.homeSide][statIndex + 2];
                                    awayValue = animFrames[GameState.awaySide][statIndex + 2] == 0 ? 0 : 100 * animFrames[GameState.awaySide][statIndex] / animFrames[GameState.awaySide][statIndex + 2];
                                }
                                drawTextLine(graphics, "" + homeValue + (statIndex > 7 ? "%" : " "), 18, scrollY + line * 13, 2, 1, homeValue > awayValue ? 1 : 4);
                                drawTextLine(graphics, "" + awayValue + (statIndex > 7 ? "%" : " "), 158, scrollY + line * 13, 2, 4, homeValue < awayValue ? 1 : 4);
                            }
                            drawTextLine(graphics, text, 88, scrollY + line * 13, 2, 2, 4);
                        }
                    }
                }

                drawScrollingBar(texts[cursorY2 != -1 ? cursorY2 : 14], 0, 175, 176, 15, 2132310789);
                if (dirtyFlag)
                    drawTitleScreen(texts[8], false, true);
                dirtyFlag = false;
                processInput();
                break;

            case 107:
                // This screen does all its work in one call. It rewinds the replay to count, sends
                // command 50 and resets any side actor that has channels.
                needsFullRedraw = true;
                coinCount = count;
                onCommand(50);
                if (Actor.sideA.channelCount != 0)
                    Actor.sideA.setMode(0, false);
                if (Actor.sideB.channelCount != 0)
                    Actor.sideB.setMode(0, false);
                break;

            case 108:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                if (!compactSave) {
                    graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                }
                highlightIds = new int[] {
                    227, 228, 229, 0
                };
                drawMenuItems(graphics, 28, 65, 4, currentRow, highlightIds, 0, false);
                drawTitleScreen(texts[11], true, true);
                processInput();
                break;

            case 109:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!compactSave) {
                        graphics.setClip(0, 0, 176, 205);
                        drawBackground();
                    }
                }
                currentLevel = 0;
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
                if (!compactSave) {
                    graphics.setClip(0, 0, 176, 205);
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
                    } else if (canSave && (currentLevel2 >= 0 && !exploreMode || exploreMode && gameType == cameraSpeed && cameraZoom == cameraShift)) {
                        drawFlag(graphics, boardSquares[buffValues[0]], 55, 129 + bufA[2] - baseHeights[2] - 10);
                        buildUnit(0, boardSquares[buffValues[0]], 0);
                        drawTextLine(graphics, labels[0], 84, 129, 2, 1, 5);
                    } else {
                        drawTextLines(wrapText(texts[295 + (gameType >= 4 && gameType <= 5 ? 1 : 0) * 2], 142), 88, 130, 9, 1, 2, 5, -1);
                    }
                    highlightIds = new int[] {
                        237, 238
                    };
                    drawTitleScreen(texts[238], true, currentLevel2 != -1 && canSave || currentRow == 0);
                } else {
                    drawTitleScreen(texts[40], true, true);
                    highlightIds = new int[] {
                        24, 25
                    };
                    drawTextLines(wrapText(texts[303], 142), 88, 120, 9, 1, 2, 5, -1);
                }
                dirtyFlag = false;
                drawMenuItems(graphics, 30, 55, 2, currentRow, highlightIds, 0, false);
                processInput();
                break;

            case 111:
            case 122:
                processInput();
                break;

            case 112: {
                if (dirtyFlag)
                    graphics.setClip(0, 0, 176, 205);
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
                graphics.setClip(0, 0, 176, 205);
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                drawBackground();
                if (active && ready) {
                    String message = wrapText(texts[389], 130);
                    countLines(message);
                    drawFramedBox(15, 42, 146, 120, 4, Integer.MAX_VALUE, false, true);
                    drawOutlinedBox(15, 42, 146, 120, 4, 8962934);
                    drawCaption(8, 45, texts[277], 1, 0, 2, false);
                    drawWrappedText(message, 88, 127 - countLines(message) * bufA[2] / 2, bufA[2], 2, 4, -1, false, true);
                    graphics.setClip(0, 0, 176, 205);
                    buildUnit(1, ammo2, 0);
                    // The width covers the name plus the icon and padding, so name and icon are
                    // centred together on the 176 px screen.
                    int nameWidth = measureText(labels[1], 2) + 13 + 4 + 2 + 6;
                    int nameOffset = 0;
                    drawTextLine(graphics, labels[1], (176 + nameWidth >> 1) - 2, 84, 2, 20, 2);
                    drawIconWithFrame(graphics, ammo2, (176 - nameWidth >> 1) + 4, 79);
                } else {
                    drawDefaultInfo();
                }
                drawTitleScreen(texts[125], false, true);
                processInput();
                break;

            case 114:
            case 126:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, 176, 205);
                } else {
                    graphics.setClip(4, 26, 171, 143);
                }
                drawBackground();
                cursorY2 = -1;
                // Ranking screens pick one of three views. The menu is chosen when cursorOffset is
                // set; the board needs level 3 or more outside screenMode 2 and screen 126, and
                // level 18 or more in screenMode 4.
                if (cursorOffset > 0 && (currentLevel2 > 0 || altFlag)) {
                    drawMenu();
                } else if (currentLevel2 >= 3 && screenMode != 2 && screenId != 126 && (screenMode != 4 || currentLevel2 >= 18)) {
                    graphics.setClip(4, 159, 171, 21);
                    drawBackground();
                    drawBoard();
                } else {
                    drawRankList();
                }
                drawScrollingBar(texts[14] + "   " + (cursorY2 != -1 ? texts[cursorY2] : ""), 0, 175, 176, 15, 2132310789);
                if (dirtyFlag)
                    drawTitleScreen(texts[5 + (gameType >= 3 && gameType <= 5 ? 2 : 0)], screenId == 114, true);
                dirtyFlag = false;
                processInput();
                break;

            case 115:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, 176, 205);
                } else {
                    graphics.setClip(4, 26, 171, 133);
                }
                drawBackground();
                if (screenMode != 1 && screenMode != 2)
                    drawLevelMoveList();
                else
                    drawPlayerMoveList();
                drawScrollingBar(texts[14], 0, 175, 176, 15, 2132310789);
                if (dirtyFlag)
                    drawTitleScreen(texts[9], false, true);
                dirtyFlag = false;
                processInput();
                break;

            case 116:
                if (dirtyFlag)
                    graphics.setClip(0, 0, 176, 205);
                else
                    graphics.setClip(4, 26, 171, 133);
                drawBackground();
                drawBackgroundLayers(true, false);
                if (screenMode != 1 && screenMode != 2)
                    drawLevelMoveList();
                else
                    drawPlayerMoveList();
                if (dirtyFlag)
                    drawTitleScreen(texts[6 + (gameType >= 3 && gameType <= 5 ? 1 : 0)], true, true);
                dirtyFlag = false;
                processInput();
                break;

            case 119:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!compactSave)
                        graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                    drawTitleScreen(texts[35], true, false);
                    dirtyFlag = false;
                } else {
                    graphics.setClip(5, 26, 167, 152);
                    drawBackground();
                }
                drawInfoText(texts[359]);
                processInput();
                break;

            case 120: {
                if (dirtyFlag) {
                    drawBackgroundLayers(!compactSave, compactSave);
                    updateHeader();
                    graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                }
                boolean simpleMode = gameMode == 2 || gameMode == 6;
                // The row count is 7 normally. compactSave cuts it to 5, or to 2 in the simple
                // modes, which also shift the ids up by 3.
                int rows = compactSave ? simpleMode ? 2 : 5 : 7;
                highlightIds = new int[rows];
                for (int row = 0; row < rows; row++)
                    highlightIds[row] = 120 + row + (simpleMode ? 3 : 0);

                int top = 89 - rows * 15 / 2;
                if (dirtyFlag) {
                    drawFramedBox(6, top, 162, rows * 15 + 9, 4, Integer.MAX_VALUE, false, true);
                    drawOutlinedBox(6, top, 162, rows * 15 + 9, 4, 8962934);
                }
                for (int row = 0; row < rows; row++) {
                    if (dirtyFlag || row == currentRow) {
                        checkpointX = top + 7 + row * 15;
                        if (row == currentRow) {
                            // Only the first rows, four of them or one in the simple modes, are
                            // on/off toggles with a value column. The rest are plain commands.
                            if (row < (simpleMode ? 1 : 4))
                                Actor.spriteSheet.frames.drawFrame(graphics, 4, 0, 13, checkpointX, 0, 0);
                            else
                                Actor.spriteSheet.frames.drawFrame(graphics, 8, 0, 13, checkpointX, 0, 0);
                        } else if (row < (simpleMode ? 1 : 4)) {
                            Actor.spriteSheet.frames.drawFrame(graphics, 12, 0, 13, checkpointX, 0, 0);
                        } else {
                            Actor.spriteSheet.frames.drawFrame(graphics, 14, 0, 13, checkpointX, 0, 0);
                        }
                        if (row < (simpleMode ? 1 : 4) && row == currentRow)
                            drawUnitMarker(126, checkpointX + 4, 33, 1, 0);
                        checkpointX += 8;
                        drawTextLine(graphics, texts[highlightIds[row]], 15, checkpointX, 1, 17, row == currentRow ? 2 : 3);
                        if (row < (simpleMode ? 1 : 4)) {
                            // In the simple modes row 0 shows dialogOpenFlag; otherwise row 0
                            // shows mixerStopped.
                            boolean enabled = row == 0 && (simpleMode ? dialogOpenFlag : mixerStopped) || row == 1 && mixerPaused
                                    || row == 2 && hintOn || row == 3 && dialogOpenFlag;
                            drawTextLine(graphics, texts[291 + (enabled ? 0 : 1)], 127, checkpointX + 1, 1, 18, 0);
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
                drawBackgroundLayers(!compactSave, compactSave);
                dirtyFlag = false;
                if (!compactSave)
                    graphics.setClip(0, 0, 176, 205);
                drawBackground();
                drawTitleScreen(texts[124], true, false);
                drawInfoText(texts[388]);
                processInput();
                break;

            case 123: {
                graphics.setClip(0, 0, 176, 205);
                int boxHeight = !dialogOpen && !inputLocked ? 128 : 150;
                if (dirtyFlag) {
                    scrollY = 0;
                    cornerCount = 0;
                    dirtyFlag = false;
                }
                drawBackgroundLayers(true, false);
                drawBackground();
                if (screenMode == 5) {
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
                if (!dialogOpen && !inputLocked) {
                    // This centres the wrapped text on about y 102, counted in whole line pairs.
                    int textY = 102 - countLines(texts[345 + dropOffset]) / 2 * bufA[2];
                    drawWrappedText(texts[345 + dropOffset], 88, textY, bufA[2], 2, 5, -1, false, true);
                } else if (screenMode == 5) {
                    String text = texts[345 + dropOffset + getAltSpriteIndex()];
                    int textY = 20 + 2 * bufA[2];
                    // long text starts scrolling after a short delay
                    int scroll;
                    // After 60 frames the text rises 1 px per frame. Once all 12 px lines are
                    // above y 20 it starts again at 140.
                    if (++cornerCount > 60) {
                        scroll = scrollY;
                        scrollY = scroll - 1;
                    } else {
                        scroll = 0;
                    }
                    int lines = drawWrappedText(text, 15, textY + scroll, bufA[2], 1, 5, -1, false, true);
                    if (scrollY + lines * 12 < 20)
                        scrollY = 140;
                } else {
                    drawWrappedText(texts[345 + dropOffset + getAltSpriteIndex()], 23, (205 - boxHeight >> 1) - 10, bufA[2], 1, 5, -1, false, true);
                }
                drawTitleScreen(texts[342 + (!dialogOpen && !inputLocked ? 0 : 1)], true, true);
                // Key bit 8448 sends 122 or 102 depending on the dialog state. Key bit 4096 sends
                // horizonY2 as the command.
                if (isPressedNow(8448)) {
                    onCommand(!dialogOpen && !inputLocked ? 122 : 102);
                    break;
                }
                if (isPressedNow(4096))
                    onCommand(horizonY2);
                break;
            }

            case 124:
                if (inSubMenu) {
                    applyPacket();
                    drawBackgroundLayers(true, true);
                } else {
                    drawBackgroundLayers(!compactSave, compactSave);
                    updateHeader();
                    if (!compactSave)
                        drawBackground();
                }
                drawTitleScreen(texts[235 + loadStage], false, true);
                highlightIds = new int[] {
                    275, 276
                };
                drawMenuItems(graphics, 28, 65, 2, currentRow, highlightIds, 0, false);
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
                graphics.setClip(0, 0, 176, 205);
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    drawBackground();
                    drawFramedBox(8, 36, 156, 116, 4, Integer.MAX_VALUE, false, true);
                    drawOutlinedBox(8, 36, 156, 116, 4, 8962934);
                }
                scrollY = 35;
                // A locked value of 1 shows the lock text instead of the flag and title.
                int locked = dataBlock[itemIndex * 3] == 1 ? 0 : 1;
                // 16-bit little-endian id
                int flagId = dataBlock[itemIndex * 3 + 1] & 0xff | dataBlock[itemIndex * 3 + 2] << 8 & 0xff00;
                if (dirtyFlag) {
                    if (locked == 1) {
                        graphics.setColor(16777215);
                        String lockedText = wrapText(texts[293], 144);
                        drawTextLines(lockedText, 88, 46, 10, 1, 2, 4, -1);
                    } else {
                        buildUnit(0, flagId, 0);
                        String title = labels[0] + " " + texts[132];
                        drawFlag(graphics, flagId, 81, 46);
                        drawTextLine(graphics, title, 88, 60, 1, 2, 4);
                    }
                }
                drawLevelPreview(checksumTable[itemIndex], locked);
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
                if (isPressedNow(64) || isPressedNow(4)) {
                    dirtyFlag = true;
                    itemIndex = adjustWrapped(64, 4, itemIndex, 10, true);
                }
                processInput();
                break;
            }

            case 129: {
                int firstItem = 0;
                // Only health 0, 1 and 9 set their own list. Any other value keeps whatever
                // highlightIds the previous screen left.
                switch (health) {
                    case 0:
                        highlightIds = new int[] {
                            47, 50, 48, 49
                        };
                        break;
                    case 1:
                        highlightIds = new int[] {
                            51, 52
                        };
                        break;
                    case 9:
                        highlightIds = new int[] {
                            53, 54
                        };
                        break;
                    default:
                        break;
                }
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                    drawTitleScreen(texts[28 + health], true, true);
                }
                drawTitleScreen(texts[28 + health], true, true);
                dirtyFlag = false;
                drawMenuItems(graphics, 24, 68, highlightIds.length, currentRow, highlightIds, 0, false);
                drawScrollingBar(texts[15], 0, 175, 176, 15, 2132310789);
                processInput();
                break;
            }

            case 131:
                if (dirtyFlag) {
                    drawBackgroundLayers(!compactSave, compactSave);
                    if (!compactSave)
                        drawBackground();
                    drawTitleScreen(texts[32], true, true);
                }
                highlightIds = new int[] {
                    127, 128, 129
                };
                drawMenuItems(graphics, 24, 68, 3, currentRow, highlightIds, 0, false);
                dirtyFlag = false;
                processInput();
                // Here the row is stepped after processInput, unlike the other menus.
                currentRow = adjustWrapped(1, 16, currentRow, 3, true);
                break;

            case 132: {
                SubScreen.paint(graphics);
                int key = 0;
                // This turns key bits into codes for SubScreen, checked in this order; with no key
                // pressed it passes 0. A true result sends command 101.
                if (isPressedNow(8448))
                    key = 25;
                else if (isPressedNow(1))
                    key = 21;
                else if (isPressedNow(16))
                    key = 32;
                else if (isPressedNow(64))
                    key = 23;
                else if (isPressedNow(4))
                    key = 24;
                else if (isPressedNow(4096))
                    key = 26;
                if (SubScreen.handleKey(key))
                    onCommand(101);
                break;
            }

            case 134:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!compactSave) {
                        graphics.setClip(0, 0, 176, 205);
                        drawBackground();
                    }
                    drawFramedBox(4, 40, 164, 126, 4, 2003762994, false, true);
                    drawOutlinedBox(4, 40, 164, 126, 4, 8962934);
                    drawTextLine(graphics, texts[65 + currentRow], 88, 74, 1, 2, 5);
                    // There are seventeen stage types, so currentRow must stay below 17 here.
                    int[] stageTypes = {2, 2, 2, 0, 3, 0, 0, 0, 0, 2, 6, 2, 1, 2, 0, 0, 4};
                    drawTextLine(graphics, texts[58 + stageTypes[currentRow]], 88, 89, 2, 2, 5);
                    drawTextLine(graphics, getRecordLabel(), 88, 103, 2, 2, 5);
                    char[] grades = {'S', 'A', 'B', 'C', 'D'};
                    Object gradeHolder = null;
                    // levelTable holds twelve ints per stage: entry 8 is the target, entries 3 and
                    // 4 the pair shown below, and entry 5 the hour.
                    int target = levelTable[12 * currentRow + 8];
                    drawTextLine(graphics, texts[149] + "" + ": " + target, 88, 137, 1, 2, 5);
                    int pathNode = pathNodes[currentRow];
                    // A path node of 5 suppresses the extra line.
                    if (pathNode != 5)
                        drawTextLine(graphics, texts[281], 88, 146, 1, 2, 5);
                    drawTitleScreen(texts[55], true, true);
                    dirtyFlag = false;
                }
                drawCaption(3, 27, texts[118] + " " + (currentRow + 1), 1, 0, 2, true);
                drawUnitMarker(88, 27 + bufA[2] / 2 - 2 + 2, 65, 1, 0);
                drawScrollingBar(texts[19] + " - " + texts[15], 0, 175, 176, 15, 2132310789);
                processInput();
                break;

            case 135: {
                drawBackgroundLayers(true, false);
                graphics.setClip(0, 0, 176, 205);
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
                drawTextLine(graphics, labels[0] + " " + texts[472] + " " + labels[1], 88, 29, 1, 2, 5);
                drawTextLine(graphics, texts[65 + currentStage], 88, 41, 2, 2, 4);
                int entry = 12 * currentStage + 3;
                drawTextLine(graphics, texts[288] + " " + levelTable[entry++] + "-" + levelTable[entry++], 88, 52, 2, 2, 4);
                int hour = levelTable[entry];
                // Hours below 10 get a leading zero: 7 shows as 07:00.
                String hourText = hour < 10 ? "0" + hour : hour + "";
                drawTextLine(graphics, texts[148] + " " + hourText + ":00", 8, 52, 2, 1, 4);
                drawTextLine(graphics, texts[152], 114, 52, 2, 1, 4);
                Actor weatherActor = Actor.leftSprite;
                weatherActor.frames.drawAnimationFrame(graphics, 8 + barPadding, 158, 50, 0);
                graphics.translate(0, 5);
                drawSmallIcon(graphics, buffValues[0], 10, 61);
                drawTextLine(graphics, labels[0], 24, 61, 2, 1, 1);
                for (int p = 0; p < 11; p++) {
                    drawTextLine(graphics, cellData[p * 20 + 15] + "", 10, 61 + (p + 1) * 9, 2, 1, 4);
                    boolean available = GameState.homeTeam.players[p].injured == 0;
                    drawTextLine(graphics, captions[0][p], 24, 61 + (p + 1) * 9, 2, 1, available ? 4 : 1);
                }

                drawSmallIcon(graphics, buffValues[1], 95, 61);
                drawTextLine(graphics, labels[1], 109, 61, 2, 1, 1);
                for (int p = 0; p < 11; p++) {
                    // Away records start at byte 420, which is 21 records of 20 bytes, and the
                    // number again sits at offset 15.
                    drawTextLine(graphics, cellData[420 + p * 20 + 15] + "", 95, 61 + (p + 1) * 9, 2, 1, 4);
                    boolean available = GameState.awayTeam.players[p].injured == 0;
                    drawTextLine(graphics, captions[1][p], 109, 61 + (p + 1) * 9, 2, 1, available ? 4 : 1);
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
                kickAngle = drawTextLine(graphics, ticker, baseX, 179, 2, 17, 4);
                clipEnabled = false;
                baseX -= 2;
                if (baseX + kickAngle < 10)
                    baseX = clipRight;
                processInput();
                break;
            }

            case 136: {
                drawBackgroundLayers(true, false);
                if (!compactSave) {
                    graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                }
                char[] grades = {'S', 'A', 'B', 'C', 'D'};
                Object gradeHolder = null;
                drawFramedBox(7, 34, 162, 63, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(7, 34, 162, 63, 4, 8962934);
                String message = texts[compareResult > 0 ? 119 : 515];
                message.substring(1, message.length());
                drawWrappedText(texts[compareResult > 0 ? 119 : 515], 88, 60, 12, 2, 5, -1, false, true);
                drawFramedBox(7, 110, 162, 61, 4, Integer.MAX_VALUE, false, true);
                drawOutlinedBox(7, 110, 162, 61, 4, 8962934);
                graphics.drawImage(background2, 33, 138, 20);
                graphics.drawImage(background2, 91, 138, 20);
                Actor.menuPlayer.setMode(compareResult > 0 ? 274 : 275, false);
                Actor.menuPlayer.flagged = true;
                Actor.menuPlayer.refresh();
                // In mode 0, frame index 1 flips the facing on every frame.
                if (Actor.menuPlayer.mode == 0 && Actor.menuPlayer.modeIndex == 1)
                    Actor.menuPlayer.flip = !Actor.menuPlayer.flip;
                if (compareResult > 0)
                    animateSelection();
                // Five copies are drawn from right to left, at x 132 down to 52.
                for (int slot = 4; slot >= 0; slot--)
                    Actor.menuPlayer.frames.drawFrameAt(graphics, 52 + slot * 20, 154, Actor.menuPlayer.flip, Actor.menuPlayer.offsetX, Actor.menuPlayer.palette, 0);

                drawScrollingBar(texts[14], 0, 175, 176, 15, 2132310789);
                drawTitleScreen(texts[compareResult > 0 ? 119 : 278], false, true);
                processInput();
                break;
            }

            case 137:
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                    drawTitleScreen(texts[38], true, true);
                }
                highlightIds = new int[] {
                    28, 29, 31
                };
                drawMenuItems(graphics, 24, 68, highlightIds.length, currentRow, highlightIds, 0, false);
                dirtyFlag = false;
                drawScrollingBar(texts[15], 0, 175, 176, 15, 2132310789);
                processInput();
                break;

            case 138: {
                int firstItem = 0;
                highlightIds = new int[] {
                    482, 483, 484, 485, 486
                };
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    if (!compactSave) {
                        graphics.setClip(0, 0, 176, 205);
                        drawBackground();
                    }
                    drawMenuItems(graphics, 24, 68, highlightIds.length, currentRow, highlightIds, 0, false);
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
                graphics.setClip(0, 0, 176, 205);
                drawBackground();
                highlightIds = new int[] {
                    275, 276
                };
                drawMenuItems(graphics, 28, 65, 2, currentRow, highlightIds, 0, false);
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
                graphics.setClip(0, 0, 176, 205);
                drawBackground();
                // The option list grows with the level: three options at level 0, four on most
                // levels, and five on every fifth level.
                if (currentLevel2 == 0) {
                    highlightIds = new int[] {
                        42, 43, 46
                    };
                } else if (currentLevel2 % 5 != 0) {
                    highlightIds = new int[] {
                        42, 43, 46, 44
                    };
                } else {
                    highlightIds = new int[] {
                        42, 43, 46, 44, 45
                    };
                }
                drawMenuItems(graphics, 24, 31, highlightIds.length, currentRow, highlightIds, 0, false);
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
                    graphics.setClip(0, 0, 176, 205);
                    drawBackground();
                    drawFramedBox(3, 30, 165, 155, 4, 2003762994, false, true);
                    drawOutlinedBox(3, 30, 165, 155, 4, 8962934);
                    // Pages hold five entries, and the list stops at entry 129. Only levels below
                    // currentLevel2 show their two attributeData bytes, and the current level is
                    // drawn in colour 0.
                    for (int line = 0; line < 5 && currentRow * 5 + line < 129; line++) {
                        if (currentRow * 5 + line < currentLevel2) {
                            drawTextLine(graphics, "" + attributeData[currentRow * 2 * 5 + 2 * line], 99, 59 + 26 * line, 1, 4, 4);
                            drawTextLine(graphics, "" + attributeData[currentRow * 2 * 5 + 2 * line + 1], 108, 59 + 26 * line, 1, 1, 4);
                        }
                        drawTextLine(graphics, texts[548] + " " + (currentRow * 5 + line + 1), 8, 59 + 26 * line, 1, 1,
                                currentRow * 5 + line == currentLevel2 ? 0 : 4);
                        drawTextLine(graphics, texts[503], 96, 59 + 26 * line, 1, 1, currentRow * 5 + line == currentLevel2 ? 0 : 4);
                        drawIconWithFrame(graphics, boardSquares[currentRow * 5 + line], 126, 59 + 26 * line - 3);
                        drawTextLine(graphics, hintsA[boardSquares[currentRow * 5 + line]], 146, 59 + 26 * line, 1, 1, 4);
                    }
                }
                Actor.spriteSheet.frames.drawFrame(graphics, 3, 0, 3, 24, 0, 0);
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
                cursorY2 = -1;
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                if (!compactSave)
                    graphics.setClip(0, 0, 176, 205);
                drawBackground();
                graphics.setClip(0, 0, 176, 205);
                drawFramedBox(3, 74, 165, 93, 4, 2003762994, false, true);
                drawOutlinedBox(3, 74, 165, 93, 4, 8962934);
                if (!autoSave)
                    cursorY2 = 338;
                if (inspectMode) {
                    Actor.spriteSheet.frames.drawFrame(graphics, 3, 0, 3, 56, 0, 0);
                    drawTextLine(graphics, labels[cameraMinX], 88, 60, 1, 2, 0);
                    drawLargeDigit(cameraMinX, 10, 59);
                    graphics.setColor(0);
                    graphics.setClip(9, 58, 15, 12);
                    graphics.drawRect(9, 58, 14, 11);
                    drawUnitMarker(103, 60, 62, 4, 0);
                    int lineCount = 14 - attributes[cameraMinX];
                    cornerCount++;
                    if (cornerCount < 60) {
                        scrollY = 88;
                    } else {
                        scrollY--;
                        if (scrollY + lineCount * 13 < 76)
                            scrollY = 167 - bufA[2] - 2;
                    }
                    byte[] order = new byte[21];
                    for (int n = 0; n < 21; n++)
                        order[n] = (byte) n;
                    for (int n = 0; n < 3; n++) {
                        if (capturedCells[cameraMinX * 6 + n] != -1) {
                            byte swap = order[capturedCells[cameraMinX * 6 + n]];
                            order[capturedCells[cameraMinX * 6 + n]] = order[capturedCells[cameraMinX * 6 + n + 3]];
                            order[capturedCells[cameraMinX * 6 + n + 3]] = swap;
                        }
                    }
                    int best = 0;
                    int bestValue = 0;
                    int unusedLine = 0;
                    int leadingSide;
                    if (GameState.homeTeam.rating >= GameState.awayTeam.rating)
                        leadingSide = 0;
                    else
                        leadingSide = 1;
                    // Unlike screen 106, the line count comes from effectIds, and names are read
                    // through effectRows instead of capturedCells.
                    for (int n = 0; n < effectIds[cameraMinX]; n++) {
                        if ((n < 11 ? GameState.teams[leadingSide].players[n].matchRating : cameraMinY) >= bestValue) {
                            bestValue = n < 11 ? GameState.teams[leadingSide].players[n].matchRating : cameraMinY;
                            best = n;
                        }
                    }
                    for (int n = 0; n < effectIds[cameraMinX]; n++) {
                        if (scrollY + n * 13 >= 84 && scrollY + n * 13 <= 167 - bufA[2] - 2) {
                            if (n == best && leadingSide == cameraMinX)
                                Actor.spriteSheet.frames.drawFrame(graphics, 37, 0, 16, scrollY + n * 13 + 2, 0, 0);
                            drawTextLine(graphics, "" + (n + 1), 28, scrollY + n * 13 + 3, 2, 1, 5);
                            drawTextLine(graphics, n < 11 ? texts[262 + GameState.teams[cameraMinX].players[n].type] : texts[508], 48, scrollY + n * 13 + 3, 2, 1, 5);
                            drawTextLine(graphics, captions[cameraMinX][effectRows[cameraMinX][n]], 98, scrollY + n * 13 + 3, 2, 2, 5);
                            drawTextLine(graphics, "" + (n < 11 ? GameState.teams[cameraMinX].players[n].matchRating : cameraMinY) + texts[509],
                                    148, scrollY + n * 13 + 3, 2, 4, 5);
                        }
                    }
                } else {
                    // This screen always shows savedCard as the home flag. The away flag always
                    // goes through boardSquares, whatever screenMode is.
                    int homeFlag = savedCard;
                    Actor.spriteSheet.frames.drawFrame(graphics, 6, 0, 0, 51, 0, 0);
                    drawFlag(graphics, homeFlag, 45, 54);
                    drawTextLine(graphics, hintsA[homeFlag], 21, 54 + baseHeights[1], 1, 2, 0);
                    short awayFlag = boardSquares[buffValues[GameState.awaySide]];
                    drawFlag(graphics, awayFlag, 116, 54);
                    drawTextLine(graphics, hintsA[awayFlag], 153, 54 + baseHeights[1], 1, 2, 0);
                    drawTextLine(graphics, "" + (flipSides ? GameState.homeTeam.rating : GameState.awayTeam.rating) + texts[505]
                            + (flipSides ? GameState.awayTeam.rating : GameState.homeTeam.rating), 87, 64 + baseHeights[0], 0, 10, 0);
                    int lineCount;
                    if (difficulty2 == 100)
                        lineCount = 10;
                    else if (GameState.homeTeam.rating + GameState.awayTeam.rating > 100)
                        lineCount = 110;
                    else
                        lineCount = 10 + animIndex;
                    if (autoSave)
                        lineCount -= 10;
                    int goalLines = animIndex;
                    cornerCount++;
                    if (cornerCount < 60) {
                        scrollY = 86;
                    } else {
                        scrollY--;
                        if (scrollY + lineCount * 13 < 76)
                            scrollY = 167 - bufA[2] - 2;
                    }
                    for (int line = 0; line < lineCount; line++) {
                        int statIndex = line - goalLines;
                        if (scrollY + line * 13 >= 84 && scrollY + line * 13 <= 167 - bufA[2] - 2) {
                            String text = texts[306 + statIndex];
                            graphics.setColor(Integer.MAX_VALUE);
                            graphics.fillRect(7, scrollY + line * 13 - 1, 161, 9);
                            if (line < goalLines) {
                                text = "";
                                if (dataB[line * 6 + 2] == 0) {
                                    for (int p = 0; p < 21; p++) {
                                        if (dataB[line * 6 + 1] == cellData[0 + p * 20 + 15]) {
                                            text = text + captions[0][p] + " ";
                                            break;
                                        }
                                    }
                                } else {
                                    text = text + captions[1][dataB[line * 6 + 1]] + " ";
                                }
                                if (dataB[line * 6 + 3] != -2) {
                                    if (dataB[line * 6 + 3] == -1)
                                        text = text + " 120'";
                                    else
                                        text = text + " " + dataB[line * 6 + 3] + "'";
                                }
                                if (dataB[line * 6 + 3] == -1)
                                    text = text + " " + texts[255];
                                if (dataB[line * 6] != dataB[line * 6 + 2])
                                    text = text + " " + texts[471] + " ";
                            }
                            if (line > goalLines - 1) {
                                int homeValue = animFrames[GameState.homeSide][statIndex];
                                int awayValue = animFrames[GameState.awaySide][statIndex];
                                if (statIndex == 8 || statIndex == 9) {
                                    // This uses the same percentage rule as the full stats screen:
                                    // stat / (stat two places later) * 100, and 0 when the
                                    // denominator is 0.
                                    homeValue = animFrames[GameState.homeSide][statIndex + 2] == 0 ? 0 : 100 * animFrames[GameState.homeSide][statIndex] / animFrames[GameState.homeSide][statIndex + 2];
                                    awayValue = animFrames[GameState.awaySide][statIndex + 2] == 0 ? 0 : 100 * animFrames[GameState.awaySide][statIndex] / animFrames[GameState.awaySide][statIndex + 2];
                                }
                                drawTextLine(graphics, "" + homeValue + (statIndex > 7 ? "%" : " "), 18, scrollY + line * 13, 2, 1, homeValue > awayValue ? 1 : 4);
                                drawTextLine(graphics, "" + awayValue + (statIndex > 7 ? "%" : " "), 158, scrollY + line * 13, 2, 4, homeValue < awayValue ? 1 : 4);
                            }
                            drawTextLine(graphics, text, 88, scrollY + line * 13, 2, 2, 4);
                        }
                    }
                }
                drawScrollingBar(texts[cursorY2 != -1 ? cursorY2 : 14], 0, 175, 176, 15, 2132310789);
                drawTitleScreen(texts[8], true, false);
                processInput();
                break;

            case 150: {
                if (dirtyFlag) {
                    drawBackgroundLayers(true, false);
                    dirtyFlag = false;
                }
                graphics.setClip(0, 0, 176, 205);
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
                drawEntryScreen();
                break;

            case 401:
                buildRequest();
                break;

            default:
                break;
        }
        // This advances once per drawn frame. Blink timers use it, and the held frames at the top
        // never reach this line.
        animFrame2++;
    }

}
