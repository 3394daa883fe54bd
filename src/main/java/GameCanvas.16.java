import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int sceneIndex;
    public static long frameTime;
    public static int screenId;
    public static int frameCount3;
    private static Graphics graphics;

    public static String[] texts;
    public static int resumeState;
    public static int state;

    private static Player2 hudSprite;

    private static Image background2;
    public static Graphics backBuffer2;
    public static Graphics currentGraphics;

    public static boolean audioReady;

    public static byte[] deckArray;
    public static byte[] rawDataA;
    public static byte[] rawDataB;
    public static String statusText;

    private static boolean clipEnabled;
    public static int clipLeft;
    public static int clipRight;

    public static byte[][][] frameTables;
    public static byte currentLevel;

    public static int viewX;
    public static int viewY;

    private static InputStream dataStream;

    private static byte[][] sheetData;

    public static short[] cellIndexA;
    public static int barPadding;
    public static int barMax;
    public static int activeSlot;

    public static int numXBreaks;
    public static int numYBreaks;
    public static int windTimer;
    public static int direction;
    public static int coins;
    public static int flickerLimit;
    public static int channelCount;

    public static boolean ballInPlay;

    // first glyph index of the digits, upper-case and lower-case letters in a font sprite set
    public static final int MAX_HP;
    public static final int MAX_MP;
    public static final int MAX_ITEMS;

    public static int lastTextWidth;
    public static int centerOffset;

    public static final byte[] charPadding; // per-font glyph advance padding
    public static byte[] bufA;
    public static byte[] baseHeights;

    public static boolean bouncing;

    public static int cursorRow;

    public static int ammo;

    public static int highlightCount;

    // ring buffer of 5160 shorts holding the recorded frames
    private static short[] packetQueue;
    /**
     * Start of the oldest frame still kept in packetQueue.
     */
    public static int count;
    /**
     * Write end of packetQueue.
     */
    public static int dragY;

    /**
     * Playback cursor into packetQueue.
     */
    public static int coinCount;

    /**
     * Set by the first flush; until then packetQueue counts as empty.
     */
    public static boolean moving;

    // the frame currently being recorded or played back
    private static short[] packetBuffer;
    private static int packetLength;

    public static boolean paused;

    private static int cooldown;

    /**
     * Press time per key bit, indexed by highestBitIndex.
     */
    private static long[] timestamps;

    /**
     * Keys held as of the last updateKeyState.
     */
    public static int gemCount;
    /**
     * Keys newly pressed on that update.
     */
    public static int bombCount;

    private static int keysReleased;

    /**
     * Calls to updateKeyState since the last new press.
     */
    public static int bankCount;

    /**
     * Mask of the last single press, waiting for a repeat.
     */
    public static int bestCount;
    /**
     * Mask of a double tap, set for one update.
     */
    public static int bonusDelay;
    /**
     * Live key mask, changed only by the key callbacks and resetInput.
     */
    public static int beamLength;

    // ring buffer of 6 key states
    private static int[] channelVolumes;

    private static long[] channelTimes;

    /**
     * Write index of the key ring; fontFlagsB is the read index.
     */
    private static byte fontFlagsA;
    private static byte fontFlagsB;

    private static int cellSize;
    private static int originX;
    private static int originY;

    public static int hudWidth;
    public static int hudHeight;

    public static int fullWidth;
    public static int fullHeight;

    public static int iconWidth;
    public static int centerCirclePx;

    public static int joyUp;
    public static int allyFillColor;
    public static int anchorX;
    public static int allyBorderColor;

    private static int[] allyIds;
    private static int[] anchorsB;

    public static int clipX;
    public static int clipY;
    public static int clipW;
    public static int clipH;
    public static int dragX;
    public static int dragY2;

    public static int[] dragPath;

    private static boolean blinkPhase;
    private static byte[] cellFlags;

    private static int drawText(
            Graphics g, String str, int idx, int end, int x, int y, int anchor, int align, int style, boolean invert) {
        if (align == 0) {
            style = 0;
        }
        if (align == 2 && style == 3) {
            style = 0;
        }

        SpriteSet set = SpriteSet.sprites[23 + align];
        g.setClip(0, 0, 176, 205);

        set.style = style;

        int descent = 0;
        int bodyHeight = 0;

        bodyHeight = bufA[align];
        descent = bufA[align] - baseHeights[align];

        // Width is measured over the whole string even when only idx..end is drawn, so anchoring
        // uses the full width. It is also the return value.
        lastTextWidth = measureText(str, align);

        // Bit 4 right-aligns on x and bit 2 centres on it. Bit 8 lifts the text by bufA, and 0x10
        // lifts it by half of bufA minus baseHeights.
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

        for (int i = idx; i < end; i++) {
            char c;
            if ((c = str.charAt(i)) == '~' || c == '$' || c == '|') {
                // Inline icons reset the clip to the full 176x205 screen and do not advance x.
                g.setClip(0, 0, 176, 205);
                if (c == '~' || c == '$') {
                    boolean isPointer = c == '~';
                    Player2.ui.panel.drawSprite(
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
                        set.drawFrame(g, glyph, x, y, 0, 0, 0);
                    }
                    x += w + centerOffset;
                }
            }
        }
        return lastTextWidth;
    }

    private static int glyphIndex(char c) {
        int idx;
        if (c >= 'A' && c <= 'Z') {
            idx = MAX_MP + (c - 'A');
        } else if (c >= 'a' && c <= 'z') {
            idx = MAX_ITEMS + (c - 'a');
        } else if (c >= '0' && c <= '9') {
            idx = MAX_HP + (c - '0');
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

    private static void drawLevelResult() {
        int heroFrame = 0;
        Player2 hero = Player2.mainPlayer;
        // On stage 13 this triggers once: bouncing latches it, and cursorRow counts 100 calls
        // down.
        if (GameState.stageId == 13 && !bouncing) {
            hero.setAction(barPadding + 1, true);
            bouncing = true;
            cursorRow = 100;
        }
        if (cursorRow-- > 0) {
            if (hero.frame == heroFrame) {
                SpriteSet.sprites[18].drawAt(graphics, hero.frame, hero.offsetY, 88, 24, 0, 0);
                int _x = 88;
                int _y = 33;
                int _anchor = 1;
                drawTextLine(graphics, texts[159 + barMax], _x, _y, _anchor, 18, 0);
            } else {
                SpriteSet.sprites[18].drawAt(graphics, hero.frame, hero.offsetY, 88, 162, 0, 0);
                drawTextLine(graphics, texts[174 + barPadding], 53, 171, 1, 18, 0);
                drawTextLine(graphics, new StringBuffer().append("").append(ammo).toString(), 101, 171, 1, 18, 0);
                drawTextLine(graphics, highlightCount + "", 125 + (highlightCount > 9 ? 0 : 4), 171, 1, 17, 0);
                int off = drawTextLine(graphics, "C", 150, 171, 1, 20, 0);
                graphics.setColor(16777215);
                graphics.fillArc(150 - off - 4, 165, 4, 4, 0, 360);
                graphics.setColor(0);
                graphics.drawLine(150 - off - 3, 167, 150 - off - 2, 167);
            }
        }
    }

    private static boolean isPlayable() {
        if (screenId == 4 && (GameState.stageId == 0 || GameState.subStage == 11 || GameState.stageId == 1 && GameState.subStage == 0 && GameState.subLimit <= 14)) {
            return false;
        }
        return true;
    }

    private static void resetPacket() {
        if (isPlayable()) return;
        // Slot 0 is left for the length and slots 1 and 2 take the view origin; entries start at
        // 3.
        packetLength = 3;
        packetBuffer[1] = (short) viewX;
        packetBuffer[2] = (short) viewY;
    }

    public static void addPacketEntry(int type, int offsetX, int offsetY, boolean remapCard, boolean evadeFrog, int param, int anim) {
        // Recording only happens when isPlayable() is false, that is on screen 4 in the stages it
        // lists.
        if (isPlayable()) return;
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
        if (isPlayable()) return;
        // Free shorts between the write end dragY and the oldest kept frame at count. While moving
        // is false the queue is empty and all 5160 are free. The drop loop keeps free space
        // strictly above each write, so once frames exist dragY never lands on count.
        int spaceInQueue = count >= dragY && moving ? count - dragY : 5160 - dragY + count;
        // Reserves one more slot for the trailing copy of the length, written below.
        packetLength++;
        // drop the oldest frames until the new one fits
        while (spaceInQueue <= packetLength) {
            // A frame's first short is its length, so adding it skips one whole frame; the drop
            // never splits a frame.
            spaceInQueue += packetQueue[count];
            count += packetQueue[count];
            if (count >= 5160) count -= 5160;
        }
        packetBuffer[0] = (short) packetLength;
        // The length sits at both ends of the frame so playback can step forward from the head and
        // backward from the tail.
        packetBuffer[packetLength - 1] = (short) packetLength;
        // Strict < sends an exact fit to the split branch, which copies nothing to the front and
        // sets dragY to 0 instead of 5160. Example: dragY 5150 and 23 shorts put 10 at the end and
        // 13 at the start, leaving dragY 13.
        if (dragY + packetLength < 5160) {
            System.arraycopy(packetBuffer, 0, packetQueue, dragY, packetLength);
            dragY += packetLength;
        } else {
            int segmentA = 5160 - dragY;
            System.arraycopy(packetBuffer, 0, packetQueue, dragY, segmentA);
            System.arraycopy(packetBuffer, segmentA, packetQueue, 0, packetLength - segmentA);
            dragY = packetLength - segmentA;
        }
        moving = true;
    }

    private static boolean processInbox() {
        try {
            // 68 is the 4 bit plus the 64 bit, so either stepping key enters playback. While
            // paused, playback steps forward on its own, one frame per call.
            if (!(paused || isPressedNow(68) || isHeld(68))) return false;
            if (paused) {
                long pauseStart = System.currentTimeMillis();
                // This busy-wait of 140 ms paces unattended playback and blocks the calling thread
                // for the whole wait.
                while (System.currentTimeMillis() < pauseStart + 140L) {}
            }
            if ((!paused && (isPressedNow(4) || isHeld(4))) || paused) {
                // Reaching the write end means the newest frame has been shown, so pause ends and
                // true is returned. Every other path returns false, including one that drew a
                // frame or threw.
                if (coinCount == dragY) {
                    paused = false;
                    return true;
                }
                packetLength = packetQueue[coinCount];
                // cooldown counts forward steps, so the backward key can undo only that many, and
                // never past the oldest kept frame at count.
                cooldown++;
                if (coinCount + packetLength < 5160) {
                    System.arraycopy(packetQueue, coinCount, packetBuffer, 0, packetLength);
                } else {
                    int segmentA = 5160 - coinCount;
                    System.arraycopy(packetQueue, coinCount, packetBuffer, 0, segmentA);
                    System.arraycopy(packetQueue, 0, packetBuffer, segmentA, packetLength - segmentA);
                }
                coinCount += packetLength;
                if (coinCount >= 5160) {
                    coinCount -= 5160;
                }
            } else if (!paused && (isPressedNow(64) || isHeld(64))) {
                if (coinCount == count) return false;
                if (cooldown <= 0) return false;
                cooldown--;
                int offset;
                // The previous frame's trailing length sits just before the cursor; at 0 it wraps
                // to 5159.
                if ((offset = coinCount - 1) < 0) offset += 5160;
                packetLength = packetQueue[offset];
                if (coinCount - packetLength >= 0) {
                    System.arraycopy(packetQueue, coinCount - packetLength, packetBuffer, 0, packetLength);
                } else {
                    // On a wrap the frame's tail is at the start of the queue and its head at the
                    // end. Example: cursor 5 and 23 shorts copy queue[0..5) to buffer[18..23) and
                    // queue[5142..5160) to buffer[0..18), and the cursor becomes 5142.
                    System.arraycopy(packetQueue, 0, packetBuffer, packetLength - coinCount, coinCount);
                    System.arraycopy(packetQueue, 5160 - (packetLength - coinCount), packetBuffer, 0, packetLength - coinCount);
                }
                coinCount -= packetLength;
                if (coinCount < 0) {
                    coinCount += 5160;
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
                SpriteSet.sprites[type].draw(graphics, x, y, flipDecor, invertX, layer, anim);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static void applyPacket() {
        drawViewport(packetBuffer[1], packetBuffer[2]);
        for (int i = 3; i < packetLength - 1; i += 4) {
            int type = packetBuffer[i] >> 8;
            int anim = packetBuffer[i] & 255;
            int x = packetBuffer[i + 1] >> 1;
            int y = packetBuffer[i + 2] >> 1;
            boolean flipDecor = (packetBuffer[i + 1] & 1) == 1;
            boolean invertX = (packetBuffer[i + 2] & 1) == 1;
            short layer = packetBuffer[i + 3];
            SpriteSet.sprites[type].draw(graphics, x, y, flipDecor, invertX, layer, anim);
        }
    }

    public static void resetInput() {
        gemCount = 0;
        bombCount = 0;
        keysReleased = 0;
        bonusDelay = 0;
        bestCount = 0;
        bankCount = 0;
        beamLength = 0;
        for (int i = 0; i < 6; i++) {
            channelVolumes[i] = 0;
            channelTimes[i] = 0L;
        }
        // Equal head and tail leave the key ring empty.
        fontFlagsB = 0;
        fontFlagsA = 0;
    }

    private static boolean enqueueKey(int keyMask) {
        // One slot always stays empty so that equal indexes mean empty. The ring holds at most
        // five states, and when it is full the new state is dropped; callers ignore the false.
        if ((fontFlagsA + 1) % 6 == fontFlagsB) {
            return false;
        }
        channelVolumes[fontFlagsA] = keyMask;
        fontFlagsA = (byte) ((fontFlagsA + 1) % 6);
        return true;
    }

    private static int dequeueKey() {
        if (fontFlagsA == fontFlagsB) {
            // With nothing queued the live mask is returned, so a held key keeps being reported on
            // every update.
            return beamLength;
        }
        int keyMask = channelVolumes[fontFlagsB];
        fontFlagsB = (byte) ((fontFlagsB + 1) % 6);
        return keyMask;
    }

    private static void updateKeyState() {
        int state;
        state = dequeueKey();
        // These are the bits newly down on this update. The next line takes the bits newly up, and
        // gemCount then becomes the held set.
        bombCount = ~gemCount & state;
        keysReleased = gemCount & ~state;
        gemCount = state;
        bankCount++;
        if (bombCount != 0) {
            // A second press of exactly the same mask within 10 calls, or 16 when the mask is 256
            // alone, sets bonusDelay for one call. Clearing bestCount stops a third press from
            // counting as another double tap.
            if (bestCount != 0
                    && (bombCount == 256 && bankCount < 16
                    || bankCount < 10)
                    && bestCount == bombCount) {
                bonusDelay = bombCount;
                bestCount = 0;
            } else {
                bankCount = 0;
                bonusDelay = 0;
                bestCount = bombCount;
            }
        } else if (bonusDelay != 0) {
            bonusDelay = 0;
            return;
        }
    }

    public static boolean isHeld(int keyMask) {
        // On screen 2 in state 50, the bits 1, 4, 16 and 64 ('2', '6', '8', '4') also match the
        // bits mapKeyCode gives codes -1, -4, -2 and -3.
        if (screenId == 2 && state == 50) {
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
        if ((gemCount & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean hasNewKeyPress() {
        if (bombCount != 0) {
            return true;
        }
        return false;
    }

    public static boolean isDoubleTapped(int keyMask) {
        if ((bonusDelay & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isPressedNow(int keyMask) {
        // This is the same aliasing as in isHeld, but it applies everywhere except screen 4 at
        // stage 0.
        if (screenId != 4 || GameState.stageId != 0) {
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
        if (screenId == 2 && (bombCount & keyMask) != 0 && (bombCount & 12544) != 0) {
            playSound(7);
        }
        if ((bombCount & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isReleasedNow(int keyMask) {
        if (screenId != 4 || GameState.stageId != 0) {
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
        if (frameCount3 <= 3) {
            return;
        }
        beamLength |= mapKeyCode(keyCode);
        // A press is queued only when no key was held at the last update. Otherwise the bit still
        // goes into beamLength and is reported once the queue is empty.
        if (gemCount == 0) {
            // 0x3c000 covers bits 14-17, the bits of codes -1 to -4; any other key clears the
            // selection.
            if (Unit.selectedIndex != -1 && (beamLength & 0x3c000) == 0) {
                Unit.selectedIndex = -1;
            }
            enqueueKey(beamLength);
            // The press time is filed under the highest bit of the whole mask, so when keys are
            // held together only that bit gets a fresh time.
            int bit = highestBitIndex(beamLength);
            timestamps[bit] = frameTime;
        } else {
            return;
        }
    }

    public final void keyReleased(int keyCode) {
        beamLength &= ~mapKeyCode(keyCode);
        enqueueKey(beamLength);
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
        joyUp = cellFlags[0] != -1 && cellFlags[0] != -2 ? SpriteSet.palette[cellFlags[0]][3] & 16777215 : 16777215;
        anchorX = anchorsB[cellFlags[0]];
        allyFillColor = allyIds[0] != -1 && allyIds[0] != -2 ? SpriteSet.palette[allyIds[0]][3] & 16777215 : 16777215;
        allyBorderColor = anchorsB[allyIds[0]];
        // When both sides get the same non-white fill, the ally side switches to its second entry
        // so the dots differ.
        if (joyUp == allyFillColor && joyUp != 16777215) {
            allyFillColor = SpriteSet.palette[allyIds[1]][3] & 16777215;
            allyBorderColor = anchorsB[allyIds[1]];
        }
    }

    private static void drawRadar() {
        // setColor uses only the low 24 bits, so this draws white.
        graphics.setColor(Integer.MAX_VALUE);
        graphics.setClip(0, 0, 176, 205);
        graphics.drawRect(originX - hudWidth, originY - hudHeight, fullWidth, fullHeight);
        graphics.drawLine(originX, originY - hudHeight, originX, originY + hudHeight);
        graphics.drawRect(originX - hudWidth, originY - (centerCirclePx >> 1), iconWidth, centerCirclePx);
        graphics.drawRect(originX + hudWidth - iconWidth, originY - (centerCirclePx >> 1), iconWidth, centerCirclePx);
        graphics.drawArc(originX - 10, originY - 10, 20, 20, 0, 360);
        for (int i = 0; i < 11; i++) {
            Unit unit;
            if ((unit = GameState.teamA.units[i]).status == 0
                    && (Player2) unit != null) {
                // Positions carry 8 fraction bits and are scaled down by cellSize; the -1 shift is
                // applied to every radar mark.
                int sx = originX + (unit.posX >> 8) / cellSize - 1;
                int sy = originY + (unit.posY >> 8) / cellSize - 1;
                graphics.setColor(allyBorderColor);
                graphics.drawRect(sx - 1, sy - 1, 3, 3);
                graphics.setColor(allyFillColor);
                graphics.fillRect(sx, sy, 2, 2);
            }
        }
        for (int i = 0; i < 11; i++) {
            Unit unit;
            if ((unit = GameState.teamB.units[i]).status == 0
                    && (Player2) unit != null) {
                int sx = originX + (unit.posX >> 8) / cellSize - 1;
                int sy = originY + (unit.posY >> 8) / cellSize - 1;
                graphics.setColor(anchorX);
                graphics.drawRect(sx - 1, sy - 1, 3, 3);
                graphics.setColor(joyUp);
                graphics.fillRect(sx, sy, 2, 2);
            }
            if (ballInPlay && i != 0 && GameState.teamA.target == -1) {
                graphics.setColor(255);
                // << binds looser than +, so each size is (a + b + 1) << 5 before the cellSize
                // divide. flipped picks the even or odd dragPath pair for the corner.
                if (GameState.teamA.flipped) {
                    graphics.drawRect(
                            originX + (dragPath[i * 4] >> 8) / cellSize - 1,
                            originY + (dragPath[i * 4 + 2] >> 8) / cellSize - 1,
                            (GameState.moveTable[GameState.teamA.unitIndex][i * 4]
                                    + GameState.moveTable[GameState.teamA.unitIndex][i * 4 + 1]
                                    + 1
                                    << 5)
                                    / cellSize
                                    - 1,
                            (GameState.moveTable[GameState.teamA.unitIndex][i * 4 + 2]
                                    + GameState.moveTable[GameState.teamA.unitIndex][i * 4 + 3]
                                    + 1
                                    << 5)
                                    / cellSize
                                    - 1);
                } else {
                    graphics.drawRect(
                            originX + (dragPath[i * 4 + 1] >> 8) / cellSize - 1,
                            originY + (dragPath[i * 4 + 3] >> 8) / cellSize - 1,
                            (GameState.moveTable[GameState.teamA.unitIndex][i * 4]
                                    + GameState.moveTable[GameState.teamA.unitIndex][i * 4 + 1]
                                    + 1
                                    << 5)
                                    / cellSize
                                    - 1,
                            (GameState.moveTable[GameState.teamA.unitIndex][i * 4 + 2]
                                    + GameState.moveTable[GameState.teamA.unitIndex][i * 4 + 3]
                                    + 1
                                    << 5)
                                    / cellSize
                                    - 1);
                }
            }
        }
        // This toggles on every call, so the hero and partner marks alternate colour from frame to
        // frame.
        blinkPhase = !blinkPhase;
        graphics.setColor(blinkPhase ? 15310398 : 16768134);
        Player2 hero = Player2.hero;
        int sx = originX + (hero.posX >> 8) / cellSize - 1;
        int sy = originY + (hero.posY >> 8) / cellSize - 1;
        graphics.fillRect(sx, sy, 4, 4);
        graphics.setColor(13193474);
        graphics.drawRect(sx - 1, sy - 1, 5, 5);
        if (GameState.partner != null) {
            if (blinkPhase) {
                graphics.setColor(4494062);
            } else {
                graphics.setColor(4486894);
            }
            int sx2 = originX + (GameState.partner.posX >> 8) / cellSize - 1;
            int sy2 = originY + (GameState.partner.posY >> 8) / cellSize - 1;
            graphics.fillRect(sx2, sy2, 4, 4);
            graphics.setColor(20172);
            graphics.drawRect(sx2 - 1, sy2 - 1, 5, 5);
        }
        if (ballInPlay && GameState.teamA.target == -1) {
            graphics.setColor(16711680);
            graphics.drawLine(
                    originX + (clipX >> 8) / cellSize - 1,
                    originY + (clipY >> 8) / cellSize - 1,
                    originX + (clipX >> 8) / cellSize - 1,
                    originY + (clipY >> 8) / cellSize - 1 + fullHeight);
            graphics.drawLine(
                    originX + (clipW >> 8) / cellSize - 1,
                    originY + (clipH >> 8) / cellSize - 1,
                    originX + (clipW >> 8) / cellSize - 1,
                    originY + (clipH >> 8) / cellSize - 1 + fullHeight);
            graphics.drawLine(
                    originX + (dragX >> 8) / cellSize - 1,
                    originY + (dragY2 >> 8) / cellSize - 1,
                    originX + (dragX >> 8) / cellSize - 1,
                    originY + (dragY2 >> 8) / cellSize - 1 + fullHeight);
        }
    }

    private static short readShort(byte[] arr, int i) {
        // This is big-endian and signed; readInt below reads little-endian.
        return (short) ((arr[i] & 255) << 8 | arr[i + 1] & 255);
    }

    private static int readInt(byte[] arr, int i) {
        return
                (arr[i + 3] & 255) << 24
                        | (arr[i + 2] & 255) << 16
                        | (arr[i + 1] & 255) << 8
                        | arr[i] & 255;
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
}
