import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int cameraX;
    public static int cameraY;
    public static boolean globalFlag;
    public static long frameTime;
    public static int screenState;
    private static Graphics graphics;
    public static String[] texts;
    public static int pageIndex;
    private static boolean loadingFlag;
    public static Player focusPlayer;
    public static int[][] tableData;
    private static byte[] rawData;
    private static byte[] saveData;
    public static int keyState;
    private static boolean paused;
    private static boolean needsRepaint;
    private static boolean soundOn;
    private static Image backgroundImage;
    private static SpriteSheet audioPlayer;
    private static Image imgFrame9;
    private static Image imgFrame5;
    private static Image overlayImage;
    private static Image cursorImage3;
    private static Image imgFrame14;
    public static Graphics backBuffer;
    public static Graphics barGraphics;
    public static int difficulty4;
    public static boolean panelVisible;
    private static boolean inputReady;
    public static byte[] levelData;
    public static String statusText;
    public static int passTarget;
    private static int bottomOffset;
    private static int baseX;
    private static String statusText2;
    private static boolean tickerActive;
    public static int textY;
    private static boolean showHints;
    private static boolean vibrationOn;
    public static int animStep;
    public static int boxHeight;
    public static int cardsHome;
    private static boolean replayMode;
    private static boolean demoMode;
    private static boolean introShown;
    public static int difficulty2;
    public static int minutes;
    public static int seconds;
    public static int dropCount;
    public static int lapSeconds;
    private static int cooldownTimer;
    private static boolean hasSpecial;
    private static boolean timerVisible;
    private static boolean dirtyFlag2;
    public static int viewX;
    public static int viewY;
    public static byte[] frameDataA;
    public static byte[] frameDataB;
    public static int barPadding;
    public static int eventCount;
    public static int activeSlot;
    public static byte[] itemBytes;
    public static int resultIndex;
    public static boolean animating3;
    public static int direction;
    public static int coins;
    public static int flickerLimit;
    public static boolean inputLocked;
    private static boolean channelMuted;
    public static String channelName;
    public static int progressX;
    public static int progressY;
    private static int blinkPhase2;
    private static StringBuffer mixerLog;
    private static int mixerState;
    private static int barWidth;
    public static long barEndTime;
    public static boolean autoPlay3;
    public static String hintText;
    public static byte[] fontMetrics;
    private static long[] timestamps;
    public static int gameMode;
    private static byte[] animBytes;
    private static int effectTimer;
    public static boolean flipSides;

    /**
     * Draws the per-frame overlay on top of the match view. The order is: the coin animation, the
     * status bar, the early exits for modes 6 and 2, the per-state switch, the shared overlay,
     * then the progress bar. Each step depends on clips set by the one before.
     */
    private static void updateFrame() {
        if (GameCanvas.barPadding != 0) {
            // The modulus divisor is effectTimer / 1800, so effectTimer must be at least 1800.
            // Below that the divisor is zero and an ArithmeticException is thrown. While direction
            // is -1, each check that lands on the period has a 15 percent chance to start a rise
            // toward a random flickerLimit.
            if (GameCanvas.direction == -1 && GameCanvas.frameTime % (GameCanvas.effectTimer / 1800) == 0L && GameCanvas.randomRange(0, 100) < 15) {
                GameCanvas.direction = 0;
                GameCanvas.flickerLimit = GameCanvas.randomRange(40, 60);
            }
            if (GameCanvas.direction == 1 && GameCanvas.frameTime % (GameCanvas.effectTimer / 1800) == 0L && GameCanvas.randomRange(0, 100) < 10) {
                GameCanvas.direction = 2;
            }
            // The cycle runs -1 idle, 0 counting coins up to flickerLimit, 1 holding at the top, 2
            // counting down to 2, then back to -1. Each frame changes coins by at most one.
            if (GameCanvas.direction == 0) {
                if (GameCanvas.coins < GameCanvas.flickerLimit) {
                    GameCanvas.coins++;
                } else {
                    GameCanvas.direction = 1;
                }
            } else if (GameCanvas.direction == 2) {
                if (GameCanvas.coins > 2) {
                    GameCanvas.coins--;
                } else {
                    GameCanvas.direction = -1;
                }
            }
            // The side handlers are skipped in states 11 to 18, in state 1 until subState passes
            // 4, and in state 9 once the phase is complete.
            if (Match.state != 11 && Match.state != 12 && Match.state != 13 && Match.state != 14 && Match.state != 15 && Match.state != 16 && Match.state != 17 && Match.state != 18 && (Match.state != 1 || Match.subState > 4) && (Match.state != 9 || !GameCanvas.isPhaseComplete())) {
                // initParticles runs once, on the first frame that reaches here after animating3
                // is set.
                if (GameCanvas.animating3) {
                    GameCanvas.initParticles();
                    GameCanvas.animating3 = false;
                }
                if (GameCanvas.barPadding == 1) {
                    GameCanvas.handleSideOne();
                } else if (GameCanvas.barPadding == 2) {
                    GameCanvas.handleSideTwo();
                }
            }
        }
        if (Match.state != 11 && Match.state != 12 && Match.state != 13 && Match.state != 14 && Match.state != 15 && Match.state != 17 && Match.state != 16 && Match.state != 18 && Match.state != 9 && (Match.state != 1 || Match.subState != 0) && GameCanvas.gameMode != 6) {
            drawStatusBar();
        }
        // Mode 6 draws a 16-pixel footer at y 189 and returns, skipping the state switch and the
        // overlay.
        if (GameCanvas.gameMode == 6) {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.setClip(0, 189, 176, 16);
            GameCanvas.graphics.fillRect(0, 189, 176, 16);
            GameCanvas.drawTextLine(GameCanvas.graphics, GameCanvas.texts[GameCanvas.difficulty4 < 2 ? 130 : 131], 168, 202, 2, 12, 0);
            GameCanvas.drawTextLine(GameCanvas.graphics, GameCanvas.texts[323], 8, 202, 2, 9, 0);
            GameCanvas.drawHud();
            GameCanvas.drawProgressBar();
            return;
        }
        if (GameCanvas.gameMode == 2) {
            GameCanvas.drawHud();
            GameCanvas.drawProgressBar();
            return;
        }
        // Each case below sets this flag to request the shared overlay after the switch. Clearing
        // it first keeps one frame's request from carrying into the next.
        GameCanvas.channelMuted = false;
        switch (Match.state) {
            case 1: {
                if (Match.subState == 2) {
                    GameCanvas.drawMessageBox();
                } else {
                    if (Match.subState == 0 && Unit.focusUnit != null && Unit.focusUnit.info.ownerId != Match.activeTeam) {
                        GameCanvas.drawNameplate(Unit.focusUnit, true);
                    }
                    GameCanvas.updateEvents();
                    if (Match.subState <= 4 && Match.stateTimer > 8) {
                        GameCanvas.graphics.setClip(0, 0, 176, 205);
                        GameCanvas.updateParticles();
                        GameCanvas.drawCorner(GameCanvas.graphics);
                    }
                    // State 1 timeline: the display resets at tick 35, the text is chosen at tick
                    // 85, and the text box shows from tick 86 to 199.
                    if (Match.stateTimer <= 85) {
                        if (Match.stateTimer == 35) {
                            GameCanvas.resetDisplay();
                        }
                        GameCanvas.drawSlideIn();
                        if (Match.stateTimer == 85) {
                            GameCanvas.channelName = null;
                            cardsHome = 406;
                            // Each record in animBytes is 6 bytes, one per goal. Bytes 0 and 2 of
                            // the latest goal's record are compared: a score of 2-1 gives idx 12
                            // and compares animBytes[12] with animBytes[14]. The combined score
                            // must be at least 1, or idx is negative and the read throws.
                            int idx = (Match.homeTeam.score + Match.awayTeam.score - 1) * 6;
                            if (GameCanvas.animBytes[idx] != GameCanvas.animBytes[idx + 2]) {
                                cardsHome = 415;
                            } else {
                                cardsHome += GameCanvas.randomRange(0, 3);
                            }
                            GameCanvas.channelName = GameCanvas.texts[cardsHome];
                            GameCanvas.resetScroll();
                        }
                    } else if (Match.stateTimer < 200) {
                        GameCanvas.channelName = GameCanvas.wrapText(GameCanvas.channelName, 55, 168);
                        int textWidth = GameCanvas.countLines(GameCanvas.channelName);
                        // With fontMetrics[2] at 10 and 3 wrapped lines, this gives 10 * 4 + 3 =
                        // 43.
                        GameCanvas.boxHeight = GameCanvas.fontMetrics[2] * (textWidth + 1) + 3;
                        GameCanvas.drawScrollBar(131, GameCanvas.boxHeight + 3, 55, 2132310789);
                        // The box content shows only while animStep is between 5 and 49: text
                        // below 30, the digit and status text from 30 on.
                        if (GameCanvas.animStep > 4 && GameCanvas.animStep < 50) {
                            if (GameCanvas.animStep < 30) {
                                GameCanvas.graphics.setClip(0, 134, 176, GameCanvas.boxHeight - 2);
                                GameCanvas.graphics.setColor(2132310789);
                                GameCanvas.graphics.fillRect(0, 134, 176, GameCanvas.boxHeight - 2);
                                GameCanvas.textY = 136;
                                GameCanvas.drawTextLines(GameCanvas.channelName, 50, 136, 9, 1, 1, 0, 3);
                            } else {
                                GameCanvas.drawLargeDigitAt(GameCanvas.passTarget, 55, 146, 16);
                                GameCanvas.drawTextLine(GameCanvas.graphics, GameCanvas.statusText, 78, 146, 2, 17, 0);
                            }
                            GameCanvas.drawMarker(5, 128 + GameCanvas.boxHeight - GameCanvas.bottomOffset, 0);
                        }
                    }
                }
                if (Match.subState == 5) {
                    Match.onPhaseEnd();
                }
                GameCanvas.channelMuted = true;
                break;
            }
            case 2: {
                if (Match.subState == 5) {
                    GameCanvas.drawPlayerList();
                    Match.onPhaseEnd();
                }
                GameCanvas.channelMuted = true;
                break;
            }
            case 3: {
                if ((Match.subState == 5 || Match.subState == 12) && !Match.transitioning) {
                    GameCanvas.drawMessageBox();
                }
                if (Match.subState == 0 && Match.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[254]);
                }
                GameCanvas.channelMuted = true;
                break;
            }
            case 4: {
                if (Match.subState == 3) {
                    new StringBuffer().append(GameCanvas.texts[306]).append(' ').append(GameCanvas.texts[307]).toString();
                    GameCanvas.drawMessageBox();
                }
                if (Match.subState == 0 && Match.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[251]);
                }
                GameCanvas.channelMuted = true;
                break;
            }
            case 5: {
                if (Match.subState == 3) {
                    GameCanvas.drawMessageBox();
                }
                if (Match.subState == 0 && Match.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[252]);
                }
                GameCanvas.channelMuted = true;
                GameCanvas.drawStatusList();
                break;
            }
            case 6: {
                if ((Match.subState == 1 || Match.subState == 12) && !Match.transitioning) {
                    GameCanvas.drawMessageBox();
                }
                if (Match.subState == 2) {
                    GameCanvas.drawMessageBox();
                }
                GameCanvas.drawStatusList();
                if (Match.subState == 0 && Match.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[256]);
                }
                GameCanvas.channelMuted = true;
                break;
            }
            case 7: {
                if ((Match.subState == 1 || Match.subState == 12 || Match.subState == 2) && !Match.transitioning) {
                    GameCanvas.drawMessageBox();
                }
                if (Match.subState == 0 && Match.stateTimer > 8) {
                    GameCanvas.drawBanner(GameCanvas.texts[257]);
                }
                GameCanvas.drawStatusList();
                GameCanvas.channelMuted = true;
                break;
            }
            case 8: {
                // This reduces to: the banner shows unless difficulty2 is 99 and penaltyCount is
                // nonzero. In that case the grid panel below is drawn instead.
                if (Match.subState == 0 && Match.stateTimer > 8 && (GameCanvas.difficulty2 != 99 || GameCanvas.difficulty2 == 99 && Match.penaltyCount == 0)) {
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.drawBanner(GameCanvas.texts[255]);
                }
                if (Match.subState == 2 && !Match.transitioning) {
                    GameCanvas.drawMessageBox();
                }
                if (Match.subState == 5 && Match.activeTeam == 1) {
                    Player leader = Match.homeTeam.units[0];
                    if (Match.attackDirection == -1) {
                        GameCanvas.projectPoint(leader.posX - 1280, leader.posY - 7680, 0);
                        // The second point is projected only outside mode 99 and when the current
                        // player is not flipped. The camera values are read after both
                        // projections.
                        if (GameCanvas.difficulty2 != 99 && !Match.currentPlayer.info.flipped) {
                            GameCanvas.projectPoint(leader.posX + 1280, leader.posY - 7680, 0);
                        }
                        Player.effect.menuOffsetX = GameCanvas.cameraX;
                        Player.effect.menuOffsetY = GameCanvas.cameraY;
                        // setMenuState is called only on a change of type, so an effect already
                        // showing 37 is not set again every frame.
                        if (Player.effect.type != 37) {
                            Player.effect.setMenuState(37, true);
                        }
                        Player.effect.drawMenu(GameCanvas.graphics, GameCanvas.viewX, GameCanvas.viewY);
                        Player.effect.flush();
                    } else if (Match.attackDirection == 1) {
                        GameCanvas.projectPoint(leader.posX - 1280, leader.posY + 5120, 0);
                        if (GameCanvas.difficulty2 != 99 && !Match.currentPlayer.info.flipped) {
                            GameCanvas.projectPoint(leader.posX + 1280, leader.posY + 5120, 0);
                        }
                        Player.effect.menuOffsetX = GameCanvas.cameraX;
                        Player.effect.menuOffsetY = GameCanvas.cameraY;
                        if (Player.effect.type != 38) {
                            Player.effect.setMenuState(38, true);
                        }
                        Player.effect.drawMenu(GameCanvas.graphics, GameCanvas.viewX, GameCanvas.viewY);
                        Player.effect.flush();
                    }
                }
                if (GameCanvas.difficulty2 == 99 && Match.penaltyCount != 0 && Match.subState == 0) {
                    GameCanvas.graphics.setClip(0, 0, 176, 205);
                    GameCanvas.drawBevelFrame(30, 130, 116, 36, 0, 6710886, 1);
                    GameCanvas.drawBevelFrame(30, 166, 116, 20, 0, 0, 1);
                    GameCanvas.graphics.setClip(0, 0, 176, 205);
                    GameCanvas.graphics.setColor(3355443);
                    GameCanvas.graphics.drawLine(56, 148, 144, 148);
                    // Five column lines, 18 pixels apart, at x 56, 74, 92, 110 and 128.
                    for (int col = 0; col < 5; ++col) {
                        GameCanvas.graphics.drawLine(56 + 18 * col, 131, 56 + 18 * col, 164);
                    }
                    GameCanvas.drawLargeDigit(0, 37, 134);
                    GameCanvas.drawFrameOutline(GameCanvas.graphics, 37, 134);
                    GameCanvas.drawLargeDigit(1, 37, 152);
                    GameCanvas.drawFrameOutline(GameCanvas.graphics, 37, 152);
                    GameCanvas.drawTextLine(GameCanvas.graphics, GameCanvas.texts[255], 88, 176, 2, 18, 0);
                    // one mark per shot of the current round of ten, two rows
                    for (int shot = 0; shot < (Match.penaltyCount - 1) % 10 + 1; ++shot) {
                        Player.effect.setMenuState(Match.penaltyResults[shot] ? 32 : 31, false);
                        Player.effect.drawable.drawItem(GameCanvas.graphics, 65 + 18 * (shot / 2), 139 + 18 * (shot % 2), false, false, Player.effect.width, 0);
                    }
                }
                break;
            }
            case 9: {
                if (GameCanvas.isPhaseComplete() && Match.stateTimer > 30) {
                    GameCanvas.updateParticles();
                }
                if (Match.stateTimer == 1) {
                    GameCanvas.channelMuted = true;
                }
                if (GameCanvas.screenState == 5) {
                    GameCanvas.drawViewport(GameCanvas.viewX, GameCanvas.viewY);
                    GameCanvas.resetInput();
                }
                // State 9 timeline: the player list shows until tick 50, tick 51 only resets
                // scrolling, and the text box shows after that.
                if (Match.stateTimer < 51) {
                    GameCanvas.drawPlayerList();
                    break;
                }
                if (Match.stateTimer == 51) {
                    GameCanvas.resetScroll();
                    break;
                }
                GameCanvas.channelName = GameCanvas.wrapText(GameCanvas.channelName, 55, 168);
                int textWidth = GameCanvas.countLines(GameCanvas.channelName);
                GameCanvas.boxHeight = GameCanvas.fontMetrics[2] * (textWidth + 1) + 3;
                GameCanvas.drawScrollBar(127, GameCanvas.boxHeight + 3 + 2, 80, 2132310789);
                if (GameCanvas.animStep > 4 && GameCanvas.animStep < 75) {
                    GameCanvas.drawTextLines(GameCanvas.channelName, 45, 132, 9, 1, 1, 0, -1);
                    GameCanvas.drawMarker(5, 123 + GameCanvas.boxHeight - GameCanvas.bottomOffset, 0);
                }
                break;
            }
            case 11: 
            case 12: 
            case 13: 
            case 14: {
                // A slot value of 1 draws only in state 13, and 2 only in state 14. A value of 0
                // draws nothing here.
                if (GameCanvas.itemBytes[GameCanvas.activeSlot] != 0) {
                    if (GameCanvas.itemBytes[GameCanvas.activeSlot] == 1) {
                        if (Match.state == 13) {
                            GameCanvas.advanceFrame(false);
                            GameCanvas.drawPixels(272 - GameCanvas.viewX, 416 - GameCanvas.viewY, 2, GameCanvas.frameDataA);
                            GameCanvas.advanceFrame(true);
                            GameCanvas.drawPixels(512 - GameCanvas.viewX, 336 - GameCanvas.viewY, 2, GameCanvas.frameDataB);
                        }
                    } else if (GameCanvas.itemBytes[GameCanvas.activeSlot] == 2 && Match.state == 14) {
                        GameCanvas.advanceFrame(false);
                        GameCanvas.drawPixels(1980 - GameCanvas.viewX, 33 - GameCanvas.viewY, 3, GameCanvas.frameDataA);
                        GameCanvas.advanceFrame(true);
                        GameCanvas.drawPixels(2149 - GameCanvas.viewX, 88 - GameCanvas.viewY, 3, GameCanvas.frameDataB);
                    }
                }
                if (Match.state != 12 || GameCanvas.itemBytes[GameCanvas.activeSlot] != 0) {
                    GameCanvas.updateEvents();
                }
                GameCanvas.updateParticles();
                if (Match.state == 12 || Match.state == 13) {
                    GameCanvas.drawLevelResult();
                }
                GameCanvas.drawHeaderBar(260, true);
                break;
            }
            case 15: 
            case 16: 
            case 17: {
                if (Match.state == 15 || Match.state == 17) {
                    GameCanvas.updateEvents();
                    // With a nonzero slot value, the pair is held back for the first 100 ticks.
                    // All pairs stop at tick 450.
                    int cutDelay = GameCanvas.itemBytes[GameCanvas.activeSlot] == 0 ? 0 : 100;
                    if (Match.state == 15 && GameCanvas.itemBytes[GameCanvas.activeSlot] == 0) {
                        GameCanvas.advanceFrame(false);
                        GameCanvas.drawPixels(519 - GameCanvas.viewX, 351 - GameCanvas.viewY, 2, GameCanvas.frameDataA);
                        GameCanvas.advanceFrame(true);
                        GameCanvas.drawPixels(689 - GameCanvas.viewX, 292 - GameCanvas.viewY, 2, GameCanvas.frameDataB);
                    } else if (Match.stateTimer > cutDelay && Match.stateTimer < 450) {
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
                GameCanvas.drawScreen(Match.state - 15);
                break;
            }
            case 18: {
                GameCanvas.updateEvents();
                int ballX;
                int ballY;
                if (GameCanvas.itemBytes[GameCanvas.activeSlot] == 0) {
                    ballX = 519;
                    ballY = 351;
                } else if (GameCanvas.itemBytes[GameCanvas.activeSlot] == 1) {
                    ballX = 272;
                    ballY = 416;
                } else {
                    ballX = 1980;
                    ballY = 33;
                }
                int side;
                // The ball's x sign picks the side. Side 0 uses frameDataA, and any other side
                // uses frameDataB.
                if (Player.ball.posX > 0) {
                    side = Match.kickingSide;
                } else {
                    side = 1 - Match.kickingSide;
                }
                GameCanvas.advanceFrame(side != 0);
                GameCanvas.graphics.setClip(0, 0, 176, 205);
                GameCanvas.drawPixels(ballX - GameCanvas.viewX, ballY - GameCanvas.viewY, GameCanvas.itemBytes[GameCanvas.activeSlot] == 2 ? 3 : 2, side == 0 ? GameCanvas.frameDataA : GameCanvas.frameDataB);
                GameCanvas.graphics.setClip(0, 0, 176, 205);
                GameCanvas.updateParticles();
                GameCanvas.drawHeaderBar(260, true);
                // The state waits until tick 60 or a key in mask 4352 is pressed. It then hands
                // control back to state 1 at subState 4 and returns, skipping this frame's overlay
                // and progress bar.
                if (Match.stateTimer < 60 && !GameCanvas.isPressedNow(4352)) {
                    break;
                }
                GameCanvas.setState(2);
                GameCanvas.onCommand(107);
                GameCanvas.resetScroll();
                Match.state = 1;
                Match.subState = 4;
                return;
            }
            default: {
                GameCanvas.channelMuted = true;
            }
        }
        // Only states that set the flag get the full overlay. State 8 after subState 3 and states
        // 3 to 7 after subState 5 get a reduced one.
        if (GameCanvas.channelMuted) {
            GameCanvas.graphics.setClip(0, 0, 176, 205);
            // In mode 99 only the HUD is drawn over the scene.
            if (GameCanvas.difficulty2 != 99) {
                if ((Player.highlightMode == 1 || Player.highlightMode == 10) && !Player.hidden) {
                    GameCanvas.projectPoint(Player.cursorOrigin, Player.rangeEnd, 0);
                    Player.effect.menuOffsetX = GameCanvas.cameraX;
                    Player.effect.menuOffsetY = GameCanvas.cameraY;
                    Player.effect.setMenuState(20, true);
                    Player.effect.drawMenu(GameCanvas.graphics, GameCanvas.viewX, GameCanvas.viewY);
                }
                GameCanvas.drawTimerAlerts();
                GameCanvas.drawCorner(GameCanvas.graphics);
                GameCanvas.drawHud();
                GameCanvas.drawPopup();
                if (Unit.selectedUnit != null && Match.state == 0 && Unit.lapIndex < 15 && Unit.lastFocus != Unit.selectedUnit && Unit.selectedUnit.info.kind == 1) {
                    GameCanvas.drawNameplate(Unit.selectedUnit, false);
                }
                if (Match.showDistance()) {
                    // Adding 5 before dividing rounds non-negative values to the nearest ten: 123
                    // shows 12 and 125 shows 13.
                    GameCanvas.drawTextLine(GameCanvas.graphics, new StringBuffer().append((Match.distanceValue() + 5) / 10).append(" m").toString(), 88, 65, 1, 18, 3);
                }
            } else {
                GameCanvas.drawHud();
            }
        } else if (Match.state == 8 && Match.subState > 3) {
            GameCanvas.graphics.setClip(0, 0, 176, 205);
            if (GameCanvas.difficulty2 != 99) {
                GameCanvas.drawTimerAlerts();
                GameCanvas.drawCorner(GameCanvas.graphics);
            }
            GameCanvas.drawHud();
        } else if ((Match.state == 7 || Match.state == 3 || Match.state == 6 || Match.state == 5 || Match.state == 4) && Match.subState > 5) {
            GameCanvas.drawTimerAlerts();
            GameCanvas.drawCorner(GameCanvas.graphics);
            GameCanvas.drawHud();
        }
        GameCanvas.drawProgressBar();
        // The full clip is restored so later drawing in the frame is not cut off by a clip left by
        // a branch above.
        GameCanvas.graphics.setClip(0, 0, 176, 205);
    }

    private static void drawFadeEffect() {
        if (Match.transitioning) {
            GameCanvas.graphics.setColor(0, 0, 0);
            int tick = Match.fadeTick;
            // At tick 0 no squares are drawn, but advanceFade still runs every frame while
            // transitioning.
            if (tick > 0) {
                // grid of squares that grow and shrink with the tick
                int size = tick % 16 < 8 ? tick % 16 * 2 : 32 - tick % 16 * 2;
                // 12 by 13 cells of 16 pixels cover 192 by 208 pixels, which fills the 176 by 205
                // screen.
                for (int w = 0; w < 12; ++w) {
                    for (int hgt = 0; hgt < 13; ++hgt) {
                        GameCanvas.graphics.fillRect(w * 16 + 8 - (size >> 1), hgt * 16 + 8 - (size >> 1), size, size);
                    }
                }
            }
            Match.advanceFade();
        }
    }

    private static void drawProgressBar() {
        int offset = 0;
        if (GameCanvas.gameMode == 6) {
            offset = 20;
        }
        // The bar shows during phase kinds 2, 3 and 7, during kind 5 from its third step, while a
        // held cell of type 3 or 4 exists, or until Unit.endTime.
        if (Unit.phaseKind == 5 && Unit.phaseCount >= 3 || Unit.phaseKind == 7 || Unit.phaseKind == 2 || Unit.phaseKind == 3 || Unit.heldCell != null && (Unit.heldCell.cellType == 3 || Unit.heldCell.cellType == 4) || GameCanvas.frameTime < Unit.endTime) {
            if (Unit.heldCell != null && (Unit.heldCell.cellType == 3 || Unit.heldCell.cellType == 4)) {
                if (!Unit.heldCell.info.flipped) {
                    // A held cell past 49152 towards its facing side hides the bar for this frame.
                    if (Unit.heldCell.posX >= 49152) {
                        return;
                    }
                } else if (Unit.heldCell.posX <= -49152) {
                    return;
                }
            }
            byte w = GameCanvas.audioPlayer.widths[1];
            int total = Unit.phaseKind == 2 ? 12 : (Unit.phaseKind == 7 ? 15 : 12);
            // Fill width is proportional to progress. With a frame width of 60, phaseCount 6 and
            // total 12, 30 pixels show.
            int fill = w * Unit.phaseCount / total;
            GameCanvas.graphics.setClip(GameCanvas.progressX - 3, GameCanvas.progressY - 1 - offset, fill, GameCanvas.audioPlayer.heights[1]);
            GameCanvas.audioPlayer.drawFrame(GameCanvas.graphics, 1, GameCanvas.progressX - 2, GameCanvas.progressY - 1 - offset, 0);
            if (Unit.coins != 0) {
                int mark;
                // The marker position is clamped to the bar width: coins 18 with a width of 60
                // gives 90, which is clamped to 60.
                if ((mark = w * Unit.coins / (Unit.phaseKind == 2 ? 12 : 12)) > w) {
                    mark = w;
                }
                int markX = GameCanvas.progressX + mark - 5;
                SpriteSheet.sprites[4].drawSprite(GameCanvas.graphics, 42, GameCanvas.blinkPhase2, markX, GameCanvas.progressY - 7, 0, 0);
                // The marker frame alternates on every draw, making it blink.
                GameCanvas.blinkPhase2 = GameCanvas.blinkPhase2 == 0 ? 1 : 0;
            }
        }
    }

    private static void drawCorner(Graphics g) {
        // Drawn only when screenState is 4.
        if (4 != GameCanvas.screenState) {
            return;
        }
        g.setClip(0, 0, 176, 205);
        g.drawImage(GameCanvas.imgFrame5, 5, 6, 0);
    }

    public static void drawScorePanel() {
        GameCanvas.barGraphics.setClip(0, 0, GameCanvas.audioPlayer.widths[5], GameCanvas.audioPlayer.heights[5]);
        GameCanvas.audioPlayer.drawFrame(GameCanvas.barGraphics, 5, 0, 0, 0);
        // a1 picks which 7-pixel row of imgFrame14 each slot shows. The two slots always show
        // opposite rows, and flipSides swaps them together with the score order.
        int a1 = GameCanvas.flipSides ? 0 : 1;
        int d1;
        int d2;
        if (GameCanvas.flipSides) {
            d1 = Match.homeTeam.score;
            d2 = Match.awayTeam.score;
        } else {
            d1 = Match.awayTeam.score;
            d2 = Match.homeTeam.score;
        }
        if (GameCanvas.imgFrame14 != null) {
            GameCanvas.barGraphics.setClip(3, 3, 9, 7);
            GameCanvas.barGraphics.drawImage(GameCanvas.imgFrame14, 3, 3 + (0 - a1) * 7, 0);
            GameCanvas.barGraphics.setClip(47, 3, 9, 7);
            GameCanvas.barGraphics.drawImage(GameCanvas.imgFrame14, 47, 3 + (a1 - 1) * 7, 0);
        }
        GameCanvas.drawTextLine(GameCanvas.barGraphics, new StringBuffer().append(d1).append(GameCanvas.texts[505]).append(d2).toString(), 29, 2, 2, 2, 0);
        GameCanvas.drawTimerPanel();
    }

    private static void drawTimerPanel() {
        // The panel is 30 by 26 pixels. The top 11 rows are always filled white, and the bottom 13
        // rows are filled only while hasSpecial is set.
        GameCanvas.backBuffer.setClip(0, 0, 30, 26);
        GameCanvas.backBuffer.setColor(0xFFFFFF);
        GameCanvas.backBuffer.fillRect(0, 1, 30, 11);
        GameCanvas.backBuffer.setClip(0, 0, GameCanvas.audioPlayer.widths[6], GameCanvas.audioPlayer.heights[6]);
        GameCanvas.audioPlayer.drawFrame(GameCanvas.backBuffer, 6, 0, 0, 0);
        if (GameCanvas.hasSpecial) {
            GameCanvas.backBuffer.setClip(0, 0, 30, 26);
            GameCanvas.backBuffer.setColor(291267);
            GameCanvas.backBuffer.fillRect(0, 13, 30, 13);
            GameCanvas.backBuffer.setClip(0, 0, GameCanvas.audioPlayer.widths[6], GameCanvas.audioPlayer.heights[6]);
            GameCanvas.audioPlayer.drawFrame(GameCanvas.backBuffer, 6, 0, 0, 0);
            // mixerLog is shared by both texts, so this text must be drawn before the buffer is
            // cleared below.
            GameCanvas.mixerLog.delete(0, GameCanvas.mixerLog.length());
            // The text is "0", then dropCount - 1 (not below 0), then ":" and two-digit
            // lapSeconds. dropCount 3 with lapSeconds 7 gives "02:07".
            GameCanvas.mixerLog.append(new StringBuffer().append('0').append(String.valueOf(GameCanvas.dropCount - 1 < 0 ? 0 : GameCanvas.dropCount - 1)).append(':').toString());
            if (GameCanvas.lapSeconds < 10) {
                GameCanvas.mixerLog.append('0');
            }
            GameCanvas.mixerLog.append(GameCanvas.lapSeconds);
            GameCanvas.drawTextLine(GameCanvas.backBuffer, GameCanvas.mixerLog.toString(), 15, 19, 2, 18, 0);
        }
        GameCanvas.mixerLog.delete(0, GameCanvas.mixerLog.length());
        // The clock stops at 45:00 when difficulty2 is 1 and at 90:00 otherwise. Minute 91 shows
        // "90:00", and 5 minutes 3 seconds shows "05:03".
        if (GameCanvas.minutes >= (GameCanvas.difficulty2 == 1 ? 45 : 90)) {
            GameCanvas.mixerLog.append(new StringBuffer().append(String.valueOf(GameCanvas.difficulty2 == 1 ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
        } else {
            if (GameCanvas.minutes < 10) {
                GameCanvas.mixerLog.append('0');
            }
            GameCanvas.mixerLog.append(GameCanvas.minutes);
            GameCanvas.mixerLog.append(':');
            if (GameCanvas.seconds < 10) {
                GameCanvas.mixerLog.append('0');
            }
            GameCanvas.mixerLog.append(GameCanvas.seconds);
        }
        GameCanvas.drawTextLine(GameCanvas.backBuffer, GameCanvas.mixerLog.toString(), 15, 6, 2, 18, 4);
    }

    private static void drawTimerAlerts() {
        if (4 != GameCanvas.screenState) {
            return;
        }
        GameCanvas.graphics.setClip(63, 6, 30, 13);
        GameCanvas.graphics.drawImage(GameCanvas.imgFrame9, 63, 6, 0);
        if (GameCanvas.hasSpecial) {
            GameCanvas.cooldownTimer += 2;
            // cooldownTimer grows by 2 each frame. The clip top rises from y 30 and stops at 19
            // once the timer passes 13.
            GameCanvas.graphics.setClip(63, 32 - (GameCanvas.cooldownTimer > 13 ? 13 : GameCanvas.cooldownTimer), 30, 13);
            GameCanvas.graphics.drawImage(GameCanvas.imgFrame9, 63, 6, 0);
        }
        // During minutes 39 and 84 the ticker start is held at 176. The ticker text is then
        // rebuilt every frame through minutes 40 to 44 and 85 to 89, unless dirtyFlag2 is set.
        if (GameCanvas.minutes == 39 || GameCanvas.minutes == 84) {
            GameCanvas.baseX = 176;
        }
        if ((GameCanvas.minutes > 39 && GameCanvas.minutes < 45 || GameCanvas.minutes > 84 && GameCanvas.minutes < 90) && !GameCanvas.dirtyFlag2) {
            GameCanvas.statusText2 = new StringBuffer().append(GameCanvas.texts[517]).append(GameCanvas.dropCount).append(GameCanvas.texts[518]).toString();
            GameCanvas.scrollTicker();
        }
    }

    private static void drawSlideIn() {
        if (Match.stateTimer < 35) {
            if (Match.stateTimer < 5) {
                // The image centre slides in from x 264 at 30 pixels per tick, so tick 4 is at
                // 144. From tick 5 to 14 it holds at 88. From tick 15 to 20 it slides out to -62,
                // and from tick 21 to 34 it keeps that off-screen value.
                GameCanvas.mixerState = 264 - Match.stateTimer * 30;
            } else if (Match.stateTimer < 15) {
                GameCanvas.mixerState = 88;
            } else if (Match.stateTimer < 21) {
                GameCanvas.mixerState = 88 - (Match.stateTimer - 15) * 30;
            }
            // During the hold the image blinks: it is hidden on ticks 8, 9, 12 and 13.
            if (Match.stateTimer > 5 && Match.stateTimer < 15 && Match.stateTimer % 4 < 2) {
                return;
            }
            GameCanvas.graphics.setClip(GameCanvas.mixerState - 39, 80, 78, 31);
            // Anchor 20 is TOP | LEFT, so mixerState is the image's centre on a 78-pixel width.
            GameCanvas.graphics.drawImage(GameCanvas.cursorImage3, GameCanvas.mixerState - 39, 80, 20);
        } else {
            GameCanvas.drawPlayerList();
        }
    }

    private static void drawHud() {
        if (GameCanvas.inputLocked) {
            return;
        }
        if (GameCanvas.gameMode == 3) {
            return;
        }
        int offset = 0;
        if (GameCanvas.gameMode == 6) {
            offset = 20;
        }
        GameCanvas.graphics.setClip(19, 184 - offset, GameCanvas.audioPlayer.widths[3], GameCanvas.audioPlayer.heights[3]);
        GameCanvas.audioPlayer.drawFrame(GameCanvas.graphics, 3, 19, 184 - offset, 0);
        byte wBar = GameCanvas.audioPlayer.widths[0];
        byte hBar = GameCanvas.audioPlayer.heights[0];
        byte fullW = wBar;
        int hh = hBar - 1;
        int halfW = wBar >> 1;
        int halfH = (hBar >> 1) - 1;
        // The bar width scales barLevel out of 110: a level of 55 with a width of 60 gives 30
        // pixels.
        GameCanvas.barWidth = Match.homeTeam.barLevel * fullW / 110;
        GameCanvas.graphics.setClip(21, 190 - offset, GameCanvas.barWidth, GameCanvas.audioPlayer.heights[0]);
        GameCanvas.audioPlayer.drawFrame(GameCanvas.graphics, 0, 21, 190 - offset, 0);
        // A level above 107 starts a 300-frame flash. After the flash the level resets to 0 and
        // the flag clears, so the next flash needs a new rise past 107.
        if (!GameCanvas.autoPlay3 && Match.homeTeam.barLevel > 107) {
            GameCanvas.autoPlay3 = true;
            GameCanvas.barEndTime = GameCanvas.frameTime + 300L;
        }
        if (GameCanvas.autoPlay3) {
            if (GameCanvas.frameTime < GameCanvas.barEndTime) {
                GameCanvas.graphics.setClip(21, 191 - offset, fullW, hh + 1);
                // The colour alternates between the two values every frame during the flash.
                if (GameCanvas.frameTime % 2L == 0L) {
                    GameCanvas.graphics.setColor(5009376);
                } else {
                    GameCanvas.graphics.setColor(75421);
                }
                GameCanvas.graphics.fillRect(21, 191 - offset, fullW, hh + 1);
            } else {
                GameCanvas.autoPlay3 = false;
                Match.homeTeam.barLevel = 0;
            }
        }
        String label = GameCanvas.hintText;
        // During the opening subStates of state 1, the label for the latest goal replaces
        // hintText.
        if (Match.state == 1 && Match.subState < 4 && GameCanvas.gameMode != 6 && GameCanvas.gameMode != 2) {
            int count;
            // The index is capped at 99, so animBytes needs at least 597 bytes. A combined score
            // of 0 gives -1 and a negative index.
            if ((count = Match.homeTeam.score + Match.awayTeam.score - 1) > 99) {
                count = 99;
            }
            label = GameCanvas.buildPlayerLabel(count, GameCanvas.animBytes[count * 6 + 2]);
        }
        GameCanvas.drawTextLine(GameCanvas.graphics, label, 20 + halfW, 190 + halfH - offset, 2, 18, 0);
    }
}
