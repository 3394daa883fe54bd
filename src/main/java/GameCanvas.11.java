import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose static state drives the match clock, the camera, the wrapping tile back buffer and
 * the chunked resource reader.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int cameraX;
    public static int cameraY;
    private static boolean paused2;
    public static int frameCount3;
    private static Graphics graphics;
    public static boolean animating2;
    public static int state;
    public static boolean altLayout;
    public static int[] cupShifts;
    public static short[][] boardCells;
    private static final short[] keyCodesLeft;
    private static Image imgHud;
    private static Player2 enemySprite;
    private static SpriteSet audioPlayer;
    private static String statusText2;
    private static boolean animating;
    public static int cursorX2;
    public static int homeGoals;
    public static int awayGoals;
    public static int colorIndex;
    public static int difficulty2;
    public static long elapsedMillis;
    /**
     * Holds System.currentTimeMillis() of the last clock update.
     */
    private static long deltaNanos;
    public static int minutes;
    public static int seconds;
    public static int lastSeconds;
    public static int limit;
    public static int dropCount;
    public static int lapSeconds;
    private static boolean hasSpecial;
    private static boolean alarmTriggered;
    /**
     * Largest viewX and viewY allowed.
     */
    private static int bossTimer;
    private static int bossPhaseTimer;
    public static int viewX;
    public static int viewY;
    /**
     * Last follow step per axis, used to block reversals.
     */
    private static int velocityX;
    private static int rainTimer;
    /**
     * 0 auto-follow, 1 follow bgSprite, 2 pan to a point.
     */
    private static int cameraMode;
    private static boolean holdActive;
    private static boolean paused3;
    private static Player2 bgSprite;
    private static Player2 currentEffect;
    private static int lastTargetId;
    private static boolean followingUnit;
    /**
     * Camera target, the view's top-left in world pixels.
     */
    private static int nightTimer;
    private static int dayTimer;
    /**
     * Pan steps in 8.8 fixed point, or the follow offset passed to computeStep.
     */
    private static int stepX;
    private static int cloudOffset;
    private static int stepCount;
    /**
     * Pan origin, used with stepCount.
     */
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
    /**
     * Tile range already drawn in backImage.
     */
    private static int auraTimer;
    private static int curseTimer;
    private static int blessTimer;
    private static int dirtyMaxY;
    public static boolean needsFullRedraw;
    private static String nameInput;
    private static InputStream dataStream;
    private static int loadProgress;
    private static short dataLength;
    private static int[] entryTable;
    private static short chunkCount;
    private static short[] chunkStarts;
    private static int currentChunk;
    private static byte[] saveBytes;
    public static Image[] spriteImages;
    public static int gameMode;
    private static Random random;
    private static int effectTimer;
    public static boolean debugEnabled;

    private static void updateClock() {
        if (frameCount3 != 1 && GameState.eventMode == 0) {
            if (gameMode != 2 && gameMode != 6) {
                if (difficulty2 == 99) {
                    return;
                }
                if (!alarmTriggered) {
                    long _now2 = System.currentTimeMillis();
                    elapsedMillis += _now2 - deltaNanos;
                    deltaNanos = _now2;
                    // Maps real time onto a 90-minute match: effectTimer milliseconds of play
                    // equal 5400 game seconds. With effectTimer 600000, 300000 ms elapsed gives
                    // 2700 s, shown as 45:00. The long literal keeps the product from overflowing
                    // int, and effectTimer must be non-zero.
                    seconds = (int) (5400L * elapsedMillis / effectTimer);
                    minutes = seconds / 60;
                    seconds %= 60;
                }
                if (minutes >= (difficulty2 <= 2 ? 45 : 15)) {
                    hasSpecial = true;
                    dropCount = limit - minutes;
                    int _flag = 0;
                    lapSeconds = (60 - seconds) % 60;
                    if (lapSeconds == 0) {
                        dropCount++;
                    }
                    if (dropCount <= 0) {
                        lapSeconds = 0;
                        dropCount = 0;
                    }
                }
                if (minutes >= limit) {
                    int _was = 0;
                    // Event 9 fires only with the ball within 67584 either side of centre x, or
                    // beyond it on a side that the flipped checks allow.
                    if (Player2.ball.posX <= 67584 && Player2.ball.posX >= -67584) {
                        _was = 1;
                    } else if (Player2.ball.posX > 67584) {
                        if (Unit.activeUnit != null && !GameState.teams[Unit.activeUnit.profile.teamIndex].flipped
                                && Unit.opponentUnit != null && !GameState.teams[Unit.opponentUnit.profile.teamIndex].flipped
                                || GameState.eventMode != 0 && GameState.eventMode == 3
                                && !GameState.teams[Unit.activeUnit.targetTeam].flipped) {
                            _was = 1;
                        }
                    } else if (Player2.ball.posX < -67584
                            && (Unit.activeUnit != null && GameState.teams[Unit.activeUnit.profile.teamIndex].flipped
                            && Unit.opponentUnit != null && GameState.teams[Unit.opponentUnit.profile.teamIndex].flipped
                            || GameState.eventMode != 0 && GameState.eventMode == 3
                            && GameState.teams[GameState.attackingTeam].flipped)) {
                        _was = 1;
                    }
                    if (_was != 0
                            && ((Unit.activeUnit == null && Unit.pendingUnit == null) || (Unit.activeUnit != null && Unit.activeUnit.action != 13))) {
                        if (debugEnabled) {
                            evaluateCondition();
                        }
                        GameState.triggerEvent(9, GameState.eventActor, Player2.ball.posX, Player2.ball.posY);
                        alarmTriggered = true;
                    }
                    // Past the limit the clock is pinned at limit:00 every frame. If no event
                    // fired, play runs on until a later frame qualifies.
                    minutes = limit;
                    seconds = 0;
                }
                // The half offset is added after the limit checks, so limit and the 45/15
                // thresholds compare against unoffset minutes, while drawTimerPanel and tickClock
                // see the offset value.
                if (difficulty2 == 2) {
                    minutes += 45;
                } else if (difficulty2 == 4) {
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
                    for (int _j = 10; _j >= 0; _j--) {
                        if (gameMode != 6 || GameState.scenarioStep < 33 || GameState.homeTeam.players[_j].active) {
                            GameState.homeTeam.players[_j].tickClock(minutes);
                        }
                        if (gameMode != 2 && (gameMode != 6 || _j == 0 || GameState.eventMode != 0 || GameState.scenarioStep >= 33 && _j == 9)) {
                            GameState.awayTeam.players[_j].tickClock(minutes);
                        } else if (_j == 0) {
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
        deltaNanos = System.currentTimeMillis();
    }

    private static void updateWorld() {
        for (int _i = Player2.count - 1; _i >= 0; _i--) {
            Player2 _actorA;
            if ((_actorA = Player2.all[_i]).status == 0) {
                _actorA.update();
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
        for (int _j = 10; _j >= 0; _j--) {
            if (gameMode != 6 || GameState.scenarioStep < 33 || GameState.homeTeam.players[_j].active || GameState.scenarioStep == 40) {
                GameState.homeTeam.players[_j].tick();
            }
            if (gameMode != 2 && (gameMode != 6 || _j == 0 || GameState.eventMode != 0 || GameState.scenarioStep >= 33 && _j == 9 || GameState.benchActive && (_j == 10 || _j == 9 || _j == 8))) {
                GameState.awayTeam.players[_j].tick();
            } else if (_j == 0) {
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
        paused3 = waitForBoth;
    }

    /**
     * holdActive is set after panTo because panTo clears it. The view then waits holdFrames frames
     * at the target before following actor.
     */
    public static void focusTimed(boolean waitForBoth, Player2 actor, int x, int y, int speed, int holdFrames) {
        bgSprite = actor;
        GameCanvas.holdFrames = holdFrames;
        panTo(waitForBoth, x, y, speed, -1);
        holdActive = true;
    }

    public static void focusOnActor(boolean waitForBoth, Player2 actor, boolean isUnit) {
        cameraMode = 1;
        paused3 = waitForBoth;
        bgSprite = actor;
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
        paused3 = waitForBoth;
        holdActive = false;
        // Steps are recomputed only when the target moves, so repeated calls with the same point
        // keep a pan in progress. The target is the view's top-left: the point minus half the
        // 176x205 viewport.
        if (nightTimer != x - 88 || dayTimer != y - 102) {
            nightTimer = x - 88;
            dayTimer = y - 102;
            nightTimer = GameCanvas.clamp(nightTimer, 0, bossTimer);
            dayTimer = GameCanvas.clamp(dayTimer, 0, bossPhaseTimer);
            int _byE = Math.abs(nightTimer - viewX);
            int _dandSec = Math.abs(dayTimer - viewY);
            // Steps are 8.8 fixed point. The longer axis moves speed px per frame and the shorter
            // one is scaled so both arrive together: dx 100, dy 50, speed 4 gives stepX 1024 (4
            // px) and cloudOffset 512 (2 px).
            if (_byE != 0 && _dandSec != 0) {
                if (_byE > _dandSec) {
                    stepX = GameCanvas.clamp(speed, 0, _byE) << 8;
                    cloudOffset = stepX * _dandSec / _byE;
                } else {
                    cloudOffset = GameCanvas.clamp(speed, 0, _dandSec) << 8;
                    stepX = cloudOffset * _byE / _dandSec;
                }
            } else {
                stepX = GameCanvas.clamp(speed, 0, _byE) << 8;
                cloudOffset = GameCanvas.clamp(speed, 0, _dandSec) << 8;
            }
            if (nightTimer < viewX) {
                stepX = -stepX;
            }
            if (dayTimer < viewY) {
                cloudOffset = -cloudOffset;
            }
            // Each frame the position is rebuilt as origin + step * stepCount, so fractions never
            // accumulate.
            stepCount = 1;
            lavaLevel = viewX;
            iceLevel = viewY;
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
        if (paused3) {
            snap = true;
            paused3 = false;
        }
        if (cameraMode == 0) {
            if ((Unit.activeUnit != null && (Unit.possessionTicks > 2 || GameState.eventMode != 0)) || Unit.pendingUnit != null) {
                if (Unit.activeUnit != null) {
                    bgSprite = Unit.activeUnit;
                } else {
                    bgSprite = Unit.pendingUnit;
                }
                followingUnit = true;
            } else {
                bgSprite = Player2.ball;
                followingUnit = false;
            }
            if (GameState.eventMode != 0) {
                delayFrames = 0;
            } else if (delayFrames != 0 && currentEffect == bgSprite) {
                delayFrames--;
                if (!followingUnit || isUnitVisible((Unit) bgSprite)) {
                    return;
                }
                delayFrames = 0;
            } else {
                // On a target change the view holds still this frame. Switching to the ball
                // outside motion states 2 and 9 also waits 2 frames, or 4 for states 10 and 1.
                if (currentEffect != bgSprite) {
                    if (bgSprite == Player2.ball && Player2.motionState != 2 && Player2.motionState != 9) {
                        if (Player2.motionState != 10 && Player2.motionState != 1) {
                            delayFrames = 2;
                        } else {
                            delayFrames = 4;
                        }
                    }
                    currentEffect = bgSprite;
                    return;
                }
                // A followed unit that turns while inside the central box pauses the camera for
                // delayDefault frames.
                if (currentEffect == bgSprite && followingUnit) {
                    Unit unit = (Unit) bgSprite;
                    if (lastTargetId != unit.direction && isUnitVisible(unit)) {
                        delayFrames = delayDefault;
                        lastTargetId = unit.direction;
                    } else {
                        delayFrames = 0;
                    }
                }
            }
        }
        if (cameraMode == 0 || cameraMode == 1) {
            int x = bgSprite.posX;
            int y = bgSprite.posY;
            if (cameraMode == 0) {
                if (GameState.eventMode == 3) {
                    return;
                }
                if (y == bgSprite.posY && x == bgSprite.posX) {
                    mapVisible = false;
                } else {
                    mapVisible = true;
                }
            }
            projectPoint(x, y, 0);
            // In follow modes stepX and cloudOffset hold this screen offset, not pan steps, and
            // feed computeStep as extra speed. Non-ball targets are limited to 50 and 3.
            stepX = cameraX - bgSprite.screenX;
            cloudOffset = cameraY - bgSprite.screenY;
            if (bgSprite != Player2.ball) {
                stepX = GameCanvas.clamp(stepX, -50, 50);
                cloudOffset = GameCanvas.clamp(cloudOffset, -3, 3);
            }
            nightTimer = cameraX - 88;
            dayTimer = cameraY - 102;
            // Leads the view 22/20 px in the unit's facing, in panTo's 0..7 order. The focus unit
            // in event modes 6 and 7 gets a further 23/21, 45/41 in total.
            if (followingUnit && !mapVisible) {
                Unit u = (Unit) bgSprite;
                int _rv = 0;
                switch (u.direction) {
                    case 0:
                        nightTimer -= 22;
                        dayTimer -= 20;
                        break;
                    case 1:
                        dayTimer -= 20;
                        break;
                    case 2:
                        nightTimer += 22;
                        dayTimer -= 20;
                        break;
                    case 3:
                        nightTimer += 22;
                        break;
                    case 4:
                        nightTimer += 22;
                        dayTimer += 20;
                        break;
                    case 5:
                        dayTimer += 20;
                        break;
                    case 6:
                        nightTimer -= 22;
                        dayTimer += 20;
                        break;
                    case 7:
                        nightTimer -= 22;
                        break;
                    default:
                        break;
                }
                if ((GameState.eventMode == 7 || GameState.eventMode == 6) && bgSprite == GameState.focusUnit) {
                    switch (u.direction) {
                        case 0:
                            nightTimer -= 23;
                            dayTimer -= 21;
                            break;
                        case 1:
                            dayTimer -= 21;
                            break;
                        case 2:
                            nightTimer += 23;
                            dayTimer -= 21;
                            break;
                        case 3:
                            nightTimer += 23;
                            break;
                        case 4:
                            nightTimer += 23;
                            dayTimer += 21;
                            break;
                        case 5:
                            dayTimer += 21;
                            break;
                        case 6:
                            nightTimer -= 23;
                            dayTimer += 21;
                            break;
                        case 7:
                            nightTimer -= 23;
                            break;
                        default:
                            break;
                    }
                }
            } else if (bgSprite == Player2.ball && GameState.eventMode == 0) {
                Object _maxX = null;
                Object _maxY = null;
                // On a lofted ball the view leads up to 52 px along the flight, peaking
                // mid-flight. The first set trajectoryMask entry (at most 200) gives flight length
                // _n: with _n 40, tick 10 and tick 30 both give 52*10/20 = 26 px.
                if (Player2.motionState == 10 && !Player2.held && lockedOn && bgSprite.height > 5120) {
                    int _n;
                    for (_n = 0; _n < 200 && !Player2.trajectoryMask[_n]; _n++) {
                    }
                    int _h = _n / 2;
                    int _dir = bgSprite.moveX > 0 ? 52 : -52;
                    if (Player2.flightTick <= _h) {
                        nightTimer += _dir * Player2.flightTick / _h;
                    } else {
                        nightTimer += _dir * (_n - Player2.flightTick) / _h;
                    }
                }
            }
            if (GameState.eventMode == 8) {
                if (cameraMode == 1 && GameState.phase != 0) {
                    int _i = GameState.attackDir > 0 ? 1 : 0;
                    nightTimer += _i != 0 ? 60 : -60;
                    nightTimer += _i != 0 ? 22 : -22;
                    dayTimer -= _i != 0 ? -20 : 20;
                } else {
                    nightTimer += GameState.attackDir > 0 ? 60 : -60;
                }
            }
            // x is clamped to 65..2109 and y to a band whose edges are piecewise linear in x;
            // _maxX is the lower y bound and _maxY the upper. x 500 gives y in 616..1035, with
            // division truncating toward zero.
            if (GameState.phase != 2 && GameState.phase != 12 && GameState.eventMode != 3) {
                int _maxX = 0;
                int _maxY = 0;
                nightTimer = GameCanvas.clamp(nightTimer, 65, 2109);
                if (nightTimer >= 65 && nightTimer <= 102) {
                    _maxX = 711 + (nightTimer - 95) * -449 / 1345;
                    _maxY = 731 + (nightTimer - 95) * 271 / 817;
                } else if (nightTimer > 102 && nightTimer <= 913) {
                    _maxX = 751 + (nightTimer - 95) * -449 / 1345;
                    _maxY = 901 + (nightTimer - 95) * 271 / 817;
                } else if (nightTimer > 913 && nightTimer <= 1265) {
                    _maxX = 751 + (nightTimer - 95) * -449 / 1345;
                    _maxY = 902 + (nightTimer - 912) * -447 / 1343;
                } else if (nightTimer > 1265 && nightTimer <= 1998) {
                    _maxX = 332 + (nightTimer - 1440) * 273 / 815;
                    _maxY = 902 + (nightTimer - 912) * -447 / 1343;
                } else if (nightTimer > 1998) {
                    _maxX = 322 + (nightTimer - 1440) * 273 / 815;
                    _maxY = 902 + (nightTimer - 912) * -447 / 1343;
                }
                dayTimer = GameCanvas.clamp(dayTimer, _maxX, _maxY);
            }
        }
        if (snap) {
            needsFullRedraw = true;
            viewX = nightTimer;
            viewY = dayTimer;
            velocityX = 0;
            rainTimer = 0;
        } else if (cameraMode == 2) {
            cameraAtTarget = false;
            int diffA = lavaLevel + (stepX *
                    stepCount >> 8);
            int diffB = iceLevel + (cloudOffset *
                    stepCount >> 8);
            // When isOnSameSide holds for target, current view and next step, the view lands
            // exactly on the target.
            if (isOnSameSide(nightTimer, dayTimer, viewX, viewY, diffA, diffB)) {
                viewX = nightTimer;
                viewY = dayTimer;
            } else if (viewX == nightTimer && viewY == dayTimer) {
                // At the target, a focusTimed hold counts down, then hands over to following
                // bgSprite in mode 1. In event mode 1 that hand-over also snaps.
                cameraAtTarget = true;
                if (holdActive && --holdFrames <= 0) {
                    cameraMode = 1;
                    holdActive = false;
                    if (GameState.eventMode == 1) {
                        paused3 = true;
                    }
                }
            } else {
                viewX = diffA;
                viewY = diffB;
                stepCount++;
            }
        } else {
            int stepX2 = nightTimer - viewX;
            int stepY2 = dayTimer - viewY;
            int xx = computeStep(stepX2, stepX);
            int yy = computeStep(stepY2, cloudOffset);
            // A step against last frame's direction is dropped for one frame, so the view stops
            // before reversing instead of jittering.
            if (velocityX > 0 && xx < 0 || velocityX < 0 && xx > 0) {
                xx = 0;
            }
            if (rainTimer > 0 && yy < 0 || rainTimer < 0 && yy > 0) {
                yy = 0;
            }
            viewX += xx;
            viewY += yy;
            velocityX = xx;
            rainTimer = yy;
        }
        viewX = GameCanvas.clamp(viewX, 0, bossTimer);
        viewY = GameCanvas.clamp(viewY, 0, bossPhaseTimer);
        // The landmark follows which 672-px band of viewX the view is in.
        if (viewX < 503) {
            Player2.landmark.screenX = 96;
            Player2.landmark.screenY = 818;
        } else if (viewX < 1175) {
            Player2.landmark.screenX = 913;
            Player2.landmark.screenY = 1087;
        } else if (viewX < 1847) {
            Player2.landmark.screenX = 1441;
            Player2.landmark.screenY = 370;
        } else {
            Player2.landmark.screenX = 2256;
            Player2.landmark.screenY = 640;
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
                int v_3;
                if (n < 16) {
                    v_3 = 1;
                } else if (n > 50) {
                    v_3 = 4;
                } else {
                    v_3 = 2;
                }
                if (m > 0) {
                    n = v_3 + m;
                } else {
                    n = v_3 - m;
                }
            } else {
                int v_3;
                if (n > -16) {
                    v_3 = -1;
                } else if (n < -50) {
                    v_3 = -4;
                } else {
                    v_3 = -2;
                }
                if (m < 0) {
                    n = v_3 + m;
                } else {
                    n = v_3 - m;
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
        int _minX = x >> 4;
        int _minY = y >> 4;
        int _maxX = x + 176 >> 4;
        int _maxY = y + 205 >> 4;
        // A full redraw fills the whole range. Otherwise only newly exposed columns, then rows,
        // are drawn: moving left draws minX up to the old minX - 1, moving right the old maxX + 1
        // up to maxX.
        if (needsFullRedraw) {
            needsFullRedraw = false;
            drawTiles(_minX, _minY, _maxX, _maxY);
            auraTimer = _minX;
            curseTimer = _minY;
            blessTimer = _maxX;
            dirtyMaxY = _maxY;
        } else {
            if (auraTimer != _minX || blessTimer != _maxX) {
                int _m;
                int _n;
                if (auraTimer >= _minX && blessTimer >= _maxX) {
                    _m = _minX;
                    _n = auraTimer - 1;
                } else {
                    _m = blessTimer + 1;
                    _n = _maxX;
                }
                drawTiles(_m, _minY, _n, _maxY);
                auraTimer = _minX;
                blessTimer = _maxX;
            }
            if (curseTimer != _minY || dirtyMaxY != _maxY) {
                int _m;
                int _n;
                if (curseTimer >= _minY && dirtyMaxY >= _maxY) {
                    _m = _minY;
                    _n = curseTimer - 1;
                } else {
                    _m = dirtyMaxY + 1;
                    _n = _maxY;
                }
                drawTiles(_minX, _m, _maxX, _n);
                curseTimer = _minY;
                dirtyMaxY = _maxY;
            }
        }
        // The view may wrap past the buffer's right or bottom edge and is then drawn in 2 or 4
        // pieces. x 20 starts at 20 and ends at 196 % 192 = 4, so buffer columns 20..191 go to
        // screen 0..171 and 0..3 to 172..175. x and y must not be negative.
        int _minX2 = x %
                192;
        int _m = y %
                224;
        int _n = (x + 176) % 192;
        int _p = (y + 205) % 224;
        if (_n > _minX2) {
            if (_p > _m) {
                drawTileRegion(_minX2, _m, 176, 205, 0, 0);
            } else {
                drawTileRegion(_minX2, _m, 176, 205 - _p, 0, 0);
                drawTileRegion(_minX2, 0, 176, _p, 0, 205 - _p);
            }
        } else if (_p > _m) {
            drawTileRegion(_minX2, _m, 176 - _n, 205, 0, 0);
            drawTileRegion(0, _m, _n, 205, 176 - _n, 0);
        } else {
            drawTileRegion(_minX2, _m, 176 - _n, 205 - _p, 0, 0);
            drawTileRegion(_minX2, 0, 176 - _n, _p, 0, 205 - _p);
            drawTileRegion(0, _m, _n, 205 - _p, 176 - _n, 0);
            drawTileRegion(0, 0, _n, _p, 176 - _n, 205 - _p);
        }
        // Leaves the full-viewport clip for later drawing.
        graphics.setClip(0, 0, 176, 205);
    }

    /**
     * Copies the w×h area at buffer (x, y) to screen (x2, y2). Event mode 15 narrows the clip to
     * rows 24..180.
     */
    private static void drawTileRegion(int x, int y, int w, int h, int x2, int y2) {
        if (GameState.eventMode == 15) {
            graphics.setClip(0, 24, 176, 157);
        } else {
            graphics.setClip(0, 0, 176, 205);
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
        if (GameCanvas.nameInput != null && key.compareTo(GameCanvas.nameInput) == 0) {
            return;
        }
        if (GameCanvas.dataStream != null) {
            closeStream();
        }
        GameCanvas.nameInput = key;
        GameCanvas.dataStream = openStream(GameCanvas.nameInput);
        dataLength = (short) readShort();
        chunkCount = (short) readShort();
        chunkStarts = new short[chunkCount];
        for (int _i = 0; _i < chunkCount; _i++) {
            chunkStarts[_i] = (short) readShort();
        }
        currentChunk = 0;
        loadChunk();
    }

    /**
     * Reads entries + 1 offsets, so the extra one bounds the last entry. The last chunk's count
     * comes from dataLength.
     */
    private static void loadChunk() throws Exception {
        int _start;
        if (currentChunk == chunkCount - 1) {
            _start = dataLength - chunkStarts[currentChunk];
        } else {
            _start = chunkStarts[currentChunk + 1] - chunkStarts[currentChunk];
        }
        entryTable = new int[_start + 1];
        for (int _i = 0; _i < _start + 1; _i++) {
            entryTable[_i] = readInt();
        }
    }

    /**
     * loadProgress returns to 0 because the next stream opened starts at byte 0.
     */
    private static void closeStream() throws Exception {
        if (GameCanvas.dataStream != null) {
            GameCanvas.dataStream.close();
            GameCanvas.dataStream = null;
        }
        loadProgress = 0;
        System.gc();
    }

    /**
     * Scans down from the last chunk, so chunkStarts must ascend. Reopening chunk 0 skips its 4 +
     * 2 * chunkCount header bytes so the stream sits at the offset table. The size returned is the
     * gap to the next offset minus the leading byte readByte2 consumes.
     */
    private static int seekEntry(int entryIdx) throws Exception {
        int _idx;
        for (_idx = chunkCount - 1; _idx >= 0 && chunkStarts[_idx] > entryIdx; _idx--) {
        }
        if (currentChunk != _idx) {
            currentChunk = _idx;
            closeStream();
            if (currentChunk == 0) {
                GameCanvas.dataStream = openStream(GameCanvas.nameInput);
                readShort();
                readShort();
                for (int _i = 0; _i < chunkCount; _i++) {
                    readShort();
                }
            } else {
                GameCanvas.dataStream = openStream(GameCanvas.nameInput + "." + currentChunk);
            }
            loadChunk();
        } else if (GameCanvas.dataStream == null) {
            if (currentChunk == 0) {
                GameCanvas.dataStream = openStream(GameCanvas.nameInput);
            } else {
                GameCanvas.dataStream = openStream(GameCanvas.nameInput + "." + currentChunk);
            }
        }
        int _idx2 = entryIdx - chunkStarts[currentChunk];
        int _offset = entryTable[_idx2];
        int _size = entryTable[_idx2 + 1] - entryTable[_idx2] - 1;
        seekToOffset(_offset);
        readByte2();
        return _size;
    }

    private static byte[] readEntryBytes(int entryIdx) throws Exception {
        int _size;
        // Equal neighbouring offsets give size -1 and a null result.
        if ((_size = seekEntry(entryIdx)) < 0) {
            return null;
        }
        byte[] _data = new byte[_size];
        readFully(_data, 0, _data.length);
        return _data;
    }

    /**
     * Streams only read forward. A backward target reopens the file and skips from 0, since
     * closeStream reset loadProgress; a forward one skips the gap. Offsets count from file start,
     * header included.
     */
    private static void seekToOffset(int pos) throws Exception {
        if (GameCanvas.loadProgress == pos) {
            return;
        }
        if (GameCanvas.loadProgress > pos) {
            closeStream();
            if (currentChunk == 0) {
                GameCanvas.dataStream = openStream(GameCanvas.nameInput);
            } else {
                GameCanvas.dataStream = openStream(GameCanvas.nameInput + "." +
                        GameCanvas.currentChunk);
            }
        } else {
            pos -= GameCanvas.loadProgress;
        }
        skipBytes2(pos);
    }

    /**
     * Skips by reading into a shared 256-byte scratch so loadProgress stays in step.
     */
    private static void skipBytes2(int n) throws Exception {
        if (n == 0) {
            return;
        }
        if (GameCanvas.saveBytes == null) {
            GameCanvas.saveBytes = new byte[256];
        }
        while (n > 256) {
            readFully(GameCanvas.saveBytes, 0, 256);
            n -= 256;
        }
        if (n > 0) {
            readFully(GameCanvas.saveBytes, 0, n);
        }
    }

    /**
     * -1 at end of stream is returned but not counted.
     */
    private static int readByte2() throws Exception {
        int _res;
        if ((_res = GameCanvas.dataStream.read()) >= 0) {
            GameCanvas.loadProgress++;
        }
        return _res;
    }

    /**
     * Little-endian: bytes 0x34, 0x12 give 0x1234.
     */
    private static int readShort() throws Exception {
        int _left = readByte2();
        int _right = readByte2();
        int _value = (_left & 255) | ((_right & 255) << 8);
        return _value;
    }

    /**
     * The low 16 bits come first.
     */
    private static int readInt() throws Exception {
        int _left = readShort();
        int _right = readShort();
        int _value = (_left & 65535) | ((_right & 65535) <<
                16);
        return _value;
    }

    /**
     * Loops because read may return fewer bytes than asked; loadProgress advances by the full
     * length.
     */
    private static int readFully(byte[] buffer, int offset, int length) throws Exception {
        int _off = offset;
        int _len = length;
        int _rds = 0;
        for (; _len > 0; _off += _rds) {
            _rds = GameCanvas.dataStream.read(buffer, _off, _len);
            _len -= _rds;
        }
        GameCanvas.loadProgress += length;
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
        byte[] _data;
        return (_data = readEntryBytes(entryIdx));
    }

    private static byte[] loadEntryCopy(int entryIdx) throws Exception {
        byte[] _data;
        return (_data = readEntryBytes(entryIdx));
    }


}
