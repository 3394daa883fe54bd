import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
        implements Runnable {


    public static int counter;
    public static int cameraY;

    private static Graphics graphics;


    public static boolean animating2;

    public static int state;
    public static int screenId;
    private static boolean unusedFlag;
    private static boolean dialogOpen;
    private static boolean inputLocked;
    public static byte[] boardA;
    public static byte[] attributes;
    private static boolean hasBall;
    public static String statusText;
    private static boolean clipEnabled;
    private static boolean confirmed;
    public static byte[][][] levelData;
    private static int goalPosX;
    public static int difficulty2;
    public static int viewX;
    public static int viewY;
    public static Image[] spriteImages;


    public static int barMax;


    public static byte[] itemBytes;

    public static int frameTick;

    public static final short[] particleX;
    public static final short[] particleY;
    public static final byte[] animFrame3;
    public static int pageCount;
    public static int windTimer;
    public static int coins;
    private static int animTick;
    public static boolean showingBanner;

    public static int[] channelTable;
    public static boolean ballInPlay;
    public static boolean autoPlay3;

    public static int counterE;

    public static int barLeft;
    public static boolean barVisible;
    public static int count;

    public static int dragY;
    public static int coinCount;
    public static boolean paused;
    private static int cooldown;

    public static int gameMode;
    private static Random random;
    public static String[][] captions;

    private static void updateParticles() {
        if (windTimer > 1) {
            windTimer--;
        } else {
            // nextInt() can be negative, so % 100 spans -99..99; after *80/100 the timer lands in
            // 121..279, and pageCount below falls in -9..9.
            windTimer = 200 + random.nextInt() % 100 * 80 / 100;
            pageCount = random.nextInt() % 100 / 10;
        }
        graphics.setColor(0xffffff);
        int i = 1;
        int deltaX = 1;
        int curPage = pageCount;
        if (screenId != 50 || paused) {
            deltaX = 1;
            i = 1;
            curPage = pageCount;
        }
        else if (coinCount == dragY || coinCount == count || cooldown <= 0) {
            deltaX = 0;
            i = 0;
            curPage = 0;
        } else if (isHeld(0x40) || isPressedNow(0x40)) {
            i = -1;
            deltaX = -1;
            curPage = -pageCount;
        } else if (isHeld(4) || isPressedNow(4)) {
            i = 1;
            deltaX = 1;
            curPage = pageCount;
        } else {
            deltaX = 0;
            i = 0;
            curPage = 0;
        }
        for (int i1 = 0; i1 < coins; i1++) {
            if (animFrame3[i1] > 0)
                particleX[i1] += i;
            else
                particleX[i1] -= i;
            // An arithmetic shift halves toward minus infinity, so -9 >> 1 adds -5 while 9 >> 1
            // adds 4.
            particleX[i1] += curPage >> 1;
            particleY[i1] += deltaX;
            // wrap the particle back into the visible area
            while (particleY[i1] < viewY)
                particleY[i1] += 205;
            for (; particleY[i1] > viewY + 205; particleY[i1] -= 205)
                ;
            for (; particleX[i1] > viewX + 176; particleX[i1] -= 176)
                ;
            for (; particleX[i1] < viewX; particleX[i1] += 176)
                ;
            graphics.fillRect(particleX[i1] - viewX, particleY[i1] - viewY, 1, 1);
            // The second dot is offset by 28, 36 from a wrapped particle. One subtraction is
            // enough because the offset is smaller than the span.
            int k = particleX[i1] + 28;
            int l = particleY[i1] + 36;
            if (k > viewX + 176)
                k -= 176;
            if (l > viewY + 205)
                l -= 205;
            graphics.fillRect(k - viewX, l - viewY, 2, 2);
        }

    }

    private static void drawStreaks() {
        graphics.setColor(0xdbdbdb);
        // Only the first half of the particles become streaks. They share particleX and particleY
        // with updateParticles, so those positions are moved by both methods.
        int i = coins >> 1;
        int j = -9;
        int k = 15;
        if (screenId != 50 || paused) {
            j = -9;
            k = 15;
        }
        else if (coinCount == dragY || coinCount == count || cooldown <= 0) {
            j = 0;
            k = 0;
        } else if (isHeld(0x40) || isPressedNow(0x40)) {
            j = 9;
            k = -15;
        } else if (isHeld(4) || isPressedNow(4)) {
            j = -9;
            k = 15;
        } else {
            j = 0;
            k = 0;
        }
        for (int l = 0; l < i; l++) {
            particleX[l] += j;
            particleY[l] += k;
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
        int j = 0;
        int k = 0;
        for (int l = 0; l < Player2.objectCount; l++) {
            Player2 gameObject = Player2.objects[l];
            // drawMode 3 objects are never drawn. The rest hides the phase markers, the referee
            // and kind 20/21 objects depending on phase and subPhase.
            if (gameObject.drawMode == 3 || (gameObject == Player2.phaseMarkerFirst || gameObject == Player2.phaseMarkerSecond) && GameState.phase != 15 || GameState.phase == 7 && GameState.activePlayer != null && GameState.activePlayer == Unit.controlled && gameObject == GameState.activePlayer && (GameState.subPhase == 1 || GameState.subPhase == 2) || gameObject == Player2.phaseSevenMarker && (GameState.phase != 7 || GameState.phase == 7 && GameState.subPhase != 1 && GameState.subPhase != 2) || gameObject == Player2.referee && (GameState.subPhase != 12 && GameState.subPhase != 2 || GameState.subPhase == 2 && (GameState.phase == 2 || GameState.phase == 1)) || gameObject.kind == 20 && (GameState.phase != 9 || difficulty2 != 100) && GameState.phase != 17 && GameState.subPhase != 1 && GameState.subPhase != 2 && GameState.subPhase != 12 || gameObject.kind == 21 && (!(GameState.phase == 15 || GameState.phase == 17 || GameState.phase == 1 || GameState.phase == 9 || (GameState.subPhase == 2 || GameState.subPhase == 12) && (GameState.subPhase != 2 || GameState.possessionTeam != GameState.homeTeam.index || GameState.activePlayer != null)) || GameState.phase == 15 && itemBytes[barMax] != 0))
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
                    // screen position is saved in j and k and restored after the loop. If no
                    // kind-2 object reaches this branch, both stay 0.
                    if (gameObject.kind == 2) {
                        j = gameObject.screenX;
                        k = gameObject.screenY;
                        gameObject.screenX = Player2.ballShadowX;
                        gameObject.screenY = Player2.ballShadowY;
                        if (Unit.shadowRaised)
                            gameObject.screenY--;
                    }
                    // In gameMode 2 the referee and team 1 players other than number 0 are left
                    // out of the draw list.
                    if (gameMode == 2 && gameObject.kind == 0) {
                        Unit gameCharacter1 = (Unit) gameObject;
                        if (gameObject == Player2.referee || gameCharacter1.team.index == 1 && gameCharacter1.number != 0)
                            continue;
                    }
                    // insert into the draw list ordered by screen Y
                    int j1;
                    // Insertion sort by screenY: the scan stops at the first entry with equal or
                    // greater Y, so a new object goes before equals. drawList needs room for
                    // objectCount entries.
                    for (j1 = 0; j1 < Player2.drawCount && Player2.drawList[j1].screenY < gameObject.screenY; j1++)
                        ;
                    for (int i2 = Player2.drawCount; i2 > j1; i2--)
                        Player2.drawList[i2] = Player2.drawList[i2 - 1];

                    Player2.drawList[j1] = gameObject;
                    Player2.drawCount++;
                }
        }

        // Restores Player2.ball to the screen position saved from the kind-2 object, undoing the
        // shadow swap used for sorting.
        Player2.ball.screenX = j;
        Player2.ball.screenY = k;
        // near the field's ends, move the ball before or after the kind-3 object
        if (Player2.ball.worldX > 0x21000 || Player2.ball.worldX < 0xFFFDF000) {
            int l1 = -1;
            int j2 = -1;
            for (int l2 = 0; l2 < Player2.drawCount; l2++)
                if (Player2.drawList[l2].kind == 3)
                    l1 = l2;
                else if (Player2.drawList[l2].kind == 2)
                    j2 = l2;

            if (l1 != -1 && j2 != -1)
                if (l1 < j2) {
                    // The kind-3 object is drawn before the ball but the ball must be behind it,
                    // so entries l1..j2-1 shift up one and the ball takes slot l1.
                    if (!Player2.isBallInFront()) {
                        for (int i3 = j2; i3 > l1; i3--)
                            Player2.drawList[i3] = Player2.drawList[i3 - 1];

                        Player2.drawList[l1] = Player2.ball;
                    }
                } else if (Player2.isBallInFront()) {
                    for (int j3 = j2; j3 < l1; j3++)
                        Player2.drawList[j3] = Player2.drawList[j3 + 1];

                    Player2.drawList[l1] = Player2.ball;
                }
        }


        if (barVisible) {
            int k2 = GameState.homeTeam.attacksRight ? 0x21000 : -135168;
            // Maps counterE linearly over 66 units past barLeft onto aimMin..aimMax; an offset of
            // 33 gives the midpoint.
            int i1 = Unit.aimMin + ((Unit.aimMax - Unit.aimMin) * (counterE - barLeft)) / 66;
            int k1 = GameState.homeTeam.attacksRight ? i1 : -i1;
            Player2.aimIndicator.setAnimation(GameState.homeTeam.attacksRight ? 33 : 34, true);
            // The projected screen position is read back from counter and cameraY just after this
            // call.
            projectPoint(k2, k1, 0);
            Player2.aimIndicator.screenX = counter;
            Player2.aimIndicator.screenY = cameraY;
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
            if (Player2.drawList[i].kind == 2 && ((Player2.trailEnabled && autoPlay3 && Unit.controlled.team.controlType == 0) || showingBanner)) {
                Player2.drawingTrail = true;
                Player2 gameObject1 = Player2.drawList[i];
                // Trail drawing overwrites the ball's world position and animation, so these are
                // saved here and written back after the loop.
                int k3 = gameObject1.worldX;
                int l3 = gameObject1.worldY;
                int j4 = gameObject1.worldZ;
                int l4 = gameObject1.frameIndex;
                int i5 = gameObject1.frameTimer;
                // draw the ball's stored trail positions
                for (int j5 = 0; j5 < Player2.trailLength && Player2.ballAction != 7; j5++) {
                    int k5 = j5;
                    // trailPositions holds x, y, z at k * trailStride, so the stride must be at
                    // least 3.
                    gameObject1.worldX = Player2.trailPositions[k5 * Player2.trailStride];
                    gameObject1.worldY = Player2.trailPositions[k5 * Player2.trailStride + 1];
                    gameObject1.worldZ = Player2.trailPositions[k5 * Player2.trailStride + 2];
                    // The oldest stored position (j5 = 0) gets the highest animation index. With
                    // trailLength 4 that is 11,10,9,8 on this branch or 4,3,2,1 on the other.
                    if (Player2.ballAction == 9 && (Unit.controlled.statusFlags & 4) != 0 || Player2.ballAction == 1 && (Unit.controlled.statusFlags & 2) != 0 || Player2.ballAction == 2 && (Unit.controlled.statusFlags & 2) != 0 || Unit.passTarget != null && (Unit.passTarget.statusFlags & 0x10) != 0 || showingBanner)
                        gameObject1.setAnimation(8 + Player2.trailLength - j5 - 1, true);
                    else
                        gameObject1.setAnimation(1 + Player2.trailLength - j5 - 1, true);
                    gameObject1.updateScreenPosition(viewX, viewY);
                    gameObject1.draw(graphics, viewX, viewY);
                }

                gameObject1.worldX = k3;
                gameObject1.worldY = l3;
                gameObject1.worldZ = j4;
                gameObject1.setAnimation(0, true);
                // frameIndex and frameTimer are assigned after setAnimation so the saved values
                // are the ones kept.
                gameObject1.frameIndex = l4;
                gameObject1.frameTimer = i5;
                gameObject1.updateScreenPosition(viewX, viewY);
                Player2.drawingTrail = false;
            }
            Player2.drawList[i].draw(graphics, viewX, viewY);
            if (Player2.drawList[i].kind == 0)
                drawPlayerInfo((Unit) Player2.drawList[i]);
        }

        boolean flag = (GameState.phase == 4 || GameState.phase == 5 || GameState.phase == 3 || GameState.phase == 7 || GameState.phase == 6) && GameState.subPhase >= 5 && GameState.subPhase < 11;
        if (flag && GameState.labelledPlayer != null)
            drawNameplate(GameState.labelledPlayer, false);
        if (showingBanner) {
            Player2.bannerEffect.draw(graphics, viewX, viewY);
            Player2.bannerEffect.advanceAnimation();
            if (Player2.bannerEffect.animationDone)
                showingBanner = false;
        }
        if (animating2) {
            for (int j2 = 0; j2 < Player2.objectCount; j2++) {
                Player2 gameObject2 = Player2.objects[j2];
                if (gameObject2.kind == 2) {
                    // the faster the ball moves, the more often it animates
                    int l5 = Math.abs(gameObject2.velocityX) + Math.abs(gameObject2.velocityY) + Math.abs(gameObject2.velocityZ);
                    if (l5 > 1024)
                        l5 = 1024;
                    int k4 = 10 - (l5 >> 6);
                    // animTick is one counter shared by every kind-2 object. With speed 320, k4 is
                    // 5 and the ball advances every 6th frame. At speed 1024, k4 is -6 and it
                    // advances every frame. Below 192, k4 is 8 or more and it never advances.
                    if (animTick++ >= k4 && k4 < 8) {
                        animTick = 0;
                        gameObject2.advanceAnimation();
                    }
                } else if (gameObject2.drawMode != 3)
                    gameObject2.advanceAnimation();
            }

        }
        // The phase overlay is drawn after the flush so it stays on top of the world.
        flushPacket();
        if (GameState.phase > 11 && GameState.phase <= 15 || GameState.phase == 1 || GameState.overlayForced) {
            Player2.phaseOverlay.advanceAnimation();
            Player2.phaseOverlay.draw(graphics, viewX, viewY);
        }
    }
    public static void drawNameplate(Unit gameCharacter, boolean flag) {
        if (gameMode == 3)
            return;
        int i = 0;
        int j = i + gameCharacter.screenY - viewY - goalPosX;
        if (GameState.labelledPlayer.team.controlType == 1 || flag)
            j += 6;
        if (!gameCharacter.onScreen)
            return;
        int k = (measureText(captions[gameCharacter.team.index][gameCharacter.number], 2));
        // Keeps the caption of width k fully inside the 176-pixel width.
        int i1 = clamp(gameCharacter.screenX - viewX, 0, 176 - k);
        drawTextLine(graphics, captions[gameCharacter.team.index][gameCharacter.number], i1, j, 2, 18, 0);
    }

    private static void drawChannels() {
        SpriteSet animation = SpriteSet.sets[16];
        int i = animation.frameCounts[0] & 0xff;
        for (int j = 0; j < 10; j++) {
            int k = j * 4;
            // A negative first word marks a free slot. Each of the 10 slots is 4 ints: packed
            // word, frame, world X and world Y.
            if (channelTable[k] < 0)
                continue;
            int l = channelTable[k + 2] - viewX;
            int i1 = channelTable[k + 3] - viewY;
            if (l + 20 < 0 || l - 20 > 176 || i1 + 20 < 0 || i1 - 20 > 205)
                continue;
            // Word 0 packs a 2-bit value in bits 6..7 and a 6-bit sprite index in bits 0..5.
            int j1 = (channelTable[k + 0] & 0xc0) >> 6;
            int k1 = channelTable[k + 0] & 0x3f;
            // The frame counter advances once per draw and then holds on the last frame.
            if (channelTable[k + 1] < i - 1)
                channelTable[k + 1]++;
            animation.draw(graphics, k1, channelTable[k + 1], l, i1, j1, 0, 0);
        }

    }

    private static void resetChannels() {
        // Frees all 10 channel slots and unlinks the 11 players of each team from them.
        for (int i = 0; i < 10; i++)
            channelTable[i * 4] = -1;

        for (int j = 0; j < 11; j++) {
            GameState.homeTeam.players[j].effectSlot = -1;
            GameState.awayTeam.players[j].effectSlot = -1;
        }

    }

    private static void drawPlayerInfo(Unit gameCharacter) {
        int i = 0;
        int j = i + gameCharacter.screenY - viewY - goalPosX;
        if (ballInPlay && gameCharacter.onScreen && gameCharacter != Player2.referee) {
            boolean flag = gameCharacter.team.isHighlighted(gameCharacter.number);
            int k = gameCharacter.screenX - viewX;
            drawTextLine(graphics, Unit.nameLabel(gameCharacter), k, j, 2, 18, flag ? 1 : 3);
            if (!ballInPlay)
                return;
            // The second line is drawn 10 pixels above the name.
            int l = j - 10;
            if (gameCharacter.team.tactic == -1) {
                if (gameCharacter.action == 7) {
                    drawTextLine(graphics, Unit.actionLabel(gameCharacter) + " " + gameCharacter.primaryTarget, k, l, 2, 18, 3);
                    return;
                }
                if (gameCharacter.action == 8) {
                    drawTextLine(graphics, Unit.actionLabel(gameCharacter) + " " + gameCharacter.secondaryTarget, k, l, 2, 18, 3);
                    return;
                }
            } else {
                if (gameCharacter.opponents.players[gameCharacter.primaryMarker].action == 7 && gameCharacter.opponents.players[gameCharacter.primaryMarker].primaryTarget == gameCharacter.number)
                    drawTextLine(graphics, "BY " + gameCharacter.primaryMarker, k, l, 2, 18, 1);
                if (gameCharacter.opponents.players[gameCharacter.secondaryMarker].action == 8 && gameCharacter.opponents.players[gameCharacter.secondaryMarker].secondaryTarget == gameCharacter.number)
                    drawTextLine(graphics, "BY " + gameCharacter.secondaryMarker, k, l, 2, 18, 1);
            }
        }
    }

    private static void drawFooter() {
        SpriteSet.sets[4].draw(graphics, 23, 0, 8, 196, 2, 0, 0);
    }

}
