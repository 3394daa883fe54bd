import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static int mode;
    public static int subMode;
    public static long startTime = System.currentTimeMillis();
    public static boolean running;
    public static int gameState;
    public static int loadStep;
    private static Graphics graphics;
    private static boolean repaintNeeded;
    public static String[] texts;
    public static int menuIndex;
    public static boolean altMode;
    private static int matchCount;
    public static byte[][] cupPixels;
    public static int[][] cupPalettes;
    public static int[] cupColorCounts;
    public static int[] cupShifts;
    public static Player previewPlayer;
    public static int[][] palettes;
    public static int lastImageWidth;
    public static int lastImageHeight;
    public static short[][] chunk1Tables;
    private static byte[] chunk6Data;
    private static byte[] chunk7Data;
    public static int cursor;
    private static Image backgroundImage;
    private static Image overlayImage;
    private static SpriteSet extraSprite;
    private static Image titleImage;
    private static Image logoImage;
    private static Image menuImage;
    private static Image smallBuffer;
    private static Image labelBuffer;
    private static Image barBuffer;
    private static Image fieldImage;
    private static Image goalImage;
    private static Image netImage;
    private static Image panelImage;
    private static Image frameImage;
    private static Image iconImage;
    public static Image screenBuffer;
    public static Graphics smallBufferGraphics;
    public static Graphics labelBufferGraphics;
    public static Graphics barBufferGraphics;
    public static int points;
    public static boolean matchOver;
    private static int netImageWidth;
    private static int netImageHeight;
    public static byte[][][] chunk0Frames;
    public static int selection;
    private static int[] teamIndices;
    public static int viewX;
    public static int viewY;
    public static int firstRating;
    public static int secondRating;
    private static boolean resourcesReady;
    private static InputStream resourceStream;
    private static int[] spriteFrameCounts;
    private static Image[] spriteSheets;
    public static byte[] kitPaletteIndices;
    public static int weather;
    public static int venue;
    public static int ballStyle;
    public static int pitchStyle;
    public static int scrollDirection;
    public static int scrollPosition;
    public static int scrollTarget;
    public static long elapsedTime;
    public static boolean timerRunning;
    public static int difficulty;
    public static byte[] spriteHeights;
    public static byte[] spriteOffsets;
    public static int windLevel;
    public static int weatherIntensity;
    private static short[] workBuffer;
    public static int activeCount;
    private static long[] timestamps;
    public static int firstChoice;
    public static int secondChoice;
    public static int gameMode;
    public static byte[] chunk2Data;
    public static byte[] chunk3Data;
    private static String[] teamNames;
    private static String[] selectedTeamNames;
    private static byte[] chunk4Data;
    private static byte[] chunk5Data;
    public static short[] chunk8Shorts;
    private static short[] teamOrder;
    private static int teamOrderMode;
    public static int stage;
    public static boolean cupMode;
    private static final int[] cupTeamOrder;

    /**
     * Runs one numbered loading step per call. Unlisted step numbers fall through to a garbage
     * collection and a 10 ms sleep. Any exception is printed and swallowed, so a failed step
     * leaves its fields unset and loading continues.
     */
    private static void runLoadStep() {
        try {
            prepareLoadStep();

            switch (loadStep) {

            case 1:
                matchCount++;
                MatchClock.elapsed = 0;
                elapsedTime = 0L;

                timerRunning = false;
                matchOver = false;

                // Venue 6 stands for a random pick. It must be replaced here, before steps 5, 6, 9
                // and 11 index per-venue tables with it.
                if (venue == 6) {
                    venue = randomInt(0, 5);
                }

                if (gameMode == 2) {
                    weather = 0;
                } else if (weather == 3) {
                    if (matchCount < 4) {
                        weather = 0;
                    } else {
                        int roll;
                        weather = (roll = randomInt(0, 9)) == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
                    }
                }

                if (pitchStyle == 5) {
                    // Half of all picks are forced to 0, so style 0 comes up more often than the
                    // others.
                    pitchStyle = (randomInt(0, 1) == 0) ? 0 : randomInt(0, 4);
                }

                chooseTeams();

                if (cupMode) {
                    // The chosen names must be copied before the teamNames loop below clears every
                    // entry.
                    selectedTeamNames[0] = teamNames[cupTeamOrder[teamIndices[0]]];
                    selectedTeamNames[1] = teamNames[cupTeamOrder[teamIndices[1]]];
                } else if (teamOrderMode == 0) {
                    selectedTeamNames[0] = teamNames[teamIndices[0]];
                    selectedTeamNames[1] = teamNames[teamIndices[1]];
                } else {
                    selectedTeamNames[0] = teamNames[teamOrder[teamIndices[0]]];
                    selectedTeamNames[1] = teamNames[teamOrder[teamIndices[1]]];
                }

                windLevel = randomInt(1, 5);
                // This must come after the weather is resolved, because each weather value draws
                // from its own intensity range.
                weatherIntensity = (weather == 0) ? randomInt(20, 30) : (weather == 1) ? randomInt(0, 5) : randomInt(6, 19);

                for (int i = 0; i < teamNames.length; i++) {
                    teamNames[i] = null;
                }

                resetMatch();
                setupPlayers();
                initMatch();
                break;

            case 3:
                loadPitch();
                break;

            case 5:
                // kitPaletteIndices holds three entries per venue, one for each of steps 5, 6 and
                // 9. Sheet frames are 16 pixels wide, so the frame count is the width divided by
                // 16.
                spriteSheets[0] = loadSpriteSheet("/4", 0, (weather == 0) ? (int) kitPaletteIndices[venue * 3] : (weather == 1) ? 3 : 4);
                spriteFrameCounts[0] = (spriteSheets[0].getWidth() / 16);
                break;

            case 6:
                spriteSheets[1] = loadSpriteSheet("/4", 1, kitPaletteIndices[venue * 3 + 1]);
                spriteFrameCounts[1] = (spriteSheets[1].getWidth() / 16);
                break;

            case 7:
                spriteSheets[3] = loadSpriteSheet("/4", altMode ? 5 : 2, 0);
                spriteFrameCounts[3] = (spriteSheets[3].getWidth() / 16);
                break;

            case 9:
            {
                // One entry per venue, so the venue must already be in the range 0–5.
                int[] sheetIndex = {3, 4, 4, 3, 4, 3};
                spriteSheets[2] = loadSpriteSheet("/4", sheetIndex[venue], kitPaletteIndices[venue * 3 + 2]);
                spriteFrameCounts[2] = (spriteSheets[2].getWidth() / 16);
                break;
            }

            case 10:
                SpriteSet.sprites[12].load(texts[584]);
                SpriteSet.sprites[altMode ? 10 : 9].load(texts[altMode ? 582 : 581]);

                scrollDirection = (randomInt(0, 9) < 5) ? -1 : 1;
                scrollTarget = randomInt(40, 60);
                // When scrolling in the −1 direction, the position starts at 2. Otherwise it
                // starts at the target.
                scrollPosition = (scrollDirection == -1) ? 2 : scrollTarget;
                break;

            case 11:
                loadVenue(venue);
                break;

            case 13:
                SpriteSet.sprites[19].load(texts[591]);
                SpriteSet.sprites[1].load(texts[573]);

                if (ballStyle == 4) {
                    ballStyle = randomInt(0, 3);
                }

                SpriteSet.sprites[3].load(texts[575]);

                // Each weather value owns four consecutive animations, starting at weather × 4.
                Player.first.setAnimation(1 + weather * 4, true);
                Player.second.setAnimation(0 + weather * 4, true);

                SpriteSet.sprites[20].load(texts[592]);
                SpriteSet.sprites[21].load(texts[593]);
                SpriteSet.sprites[22].load(texts[594]);

                for (int i = 0; i < Player.count; i++) {
                    // These sprite ids were reloaded above, so the players using them restart
                    // their default animation.
                    if (Player.all[i].spriteId == 3 || Player.all[i].spriteId == 1 || Player.all[i].spriteId == 20 || Player.all[i].spriteId == 21
                            || Player.all[i].spriteId == 18 || Player.all[i].spriteId == 19) {
                        Player.all[i].setAnimation(Player.all[i].defaultAnimation, true);
                    }
                }
                break;

            case 15:
                if (null == extraSprite) {
                    extraSprite = new SpriteSet();
                }
                extraSprite.id = 50;
                extraSprite.load(texts[615]);
                break;

            case 17:
                workBuffer = new short[5160];
                SpriteSet.sprites[1].release();
                // Relies on pitchStyle having been resolved in step 1.
                SpriteSet.frameTable[101] = SpriteSet.sprites[2].animations[pitchStyle][0];
                break;

            case 19:
                // Tiles are built only in game modes 0, 3 and 6.
                if (gameMode != 0 && gameMode != 3 && gameMode != 6) {
                    break;
                }
                loadTiles("/t");
                buildTiles();
                break;

            case 21:
                panelImage = loadImage(texts[605], 0);
                break;

            case 23:
                fieldImage = loadImage(texts[616], 0);
                goalImage = prepareImage(loadImage(texts[619], 0));
                break;

            case 25:
            case 31:
                break;

            case 27:
                netImage = prepareImage(loadImage(texts[618], 0));
                // The size must be captured now, because the next loadImage call overwrites
                // lastImageWidth and lastImageHeight.
                netImageWidth = lastImageWidth;
                netImageHeight = lastImageHeight;
                break;

            case 29:
                frameImage = prepareImage(loadImage(texts[604], 0));
                break;

            case 35:
                iconImage = loadImage(texts[620], 0);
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
                barBuffer = Image.createImage(64, 4);
                barBufferGraphics = barBuffer.getGraphics();

                barBufferGraphics.setColor(0x000000);
                barBufferGraphics.fillRect(0, 0, 64, 4);
                break;

            case 39:
                firstRating = Tournament.firstTeam.rating;
                secondRating = Tournament.secondTeam.rating;

                Tournament.firstTeam.applyRating(firstRating);
                Tournament.secondTeam.applyRating(secondRating);

                // At stage 1 or below, having no points switches the game to mode 6 with
                // tournament result 2.
                if (stage <= 1 && points < 1) {
                    Tournament.result = 2;
                    gameMode = 6;
                    Tournament.stage = stage;
                }

                setState(10);
                loadStep = 38;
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

    private static void drawPreview(final int index, final int state) {
        int spriteIndex = index;

        // The preview player is rebuilt only when the requested sprite changes. The sprite id is
        // index + 24, and its file name is texts[628 + index].
        if (previewPlayer == null || previewPlayer.spriteId != spriteIndex + 24) {
            previewPlayer = new Player();
            previewPlayer.spriteId = spriteIndex + 24;

            previewPlayer.sprite = new SpriteSet();
            previewPlayer.sprite.id = spriteIndex + 24;

            previewPlayer.sprite.load(texts[628 + spriteIndex]);
        }

        // State 0 plays animation 1 without looping from its start, and any other state loops
        // animation 0.
        if (state == 0) {
            previewPlayer.setAnimation(1, false);
            previewPlayer.restart();
        } else {
            previewPlayer.setAnimation(0, true);
        }

        previewPlayer.sprite.draw(graphics, 88, 74, false, false, previewPlayer.frame, state);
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

        final int pNum = is.readUnsignedByte();
        int cNum = is.readUnsignedByte();

        // A colour count byte of 0 means 256 colours.
        if (cNum == 0) {
            cNum = 0x100;
        }

        // cn1s becomes the number of bits needed for a colour index, and cn1Mask has that many low
        // bits set. For example, cNum 16 gives cn1s 4 and mask 0x0F. cNum 256 gives 8 and 0xFF, so
        // no run bits remain in the 0x64f0 format. cNum 1 gives 0 and mask 0, so the whole byte
        // becomes the run count.
        int cn1 = cNum - 1;
        int cn1Mask = 0x1;
        int cn1s = 0;

        while (cn1 != 0) {
            cn1 = cn1 >> 1;
            cn1Mask = cn1Mask << 1;

            ++cn1s;
        }

        --cn1Mask;

        // In gameState 5 the existing palettes array is overwritten in place rather than
        // reallocated. It must therefore already hold at least pNum palettes of cNum entries.
        if (gameState != 5) {
            palettes = new int[pNum][];
        }

        // Cup images are recognised by a 13-character path with "cup" at positions 1–3. The digit
        // at position 4 is mapped so that '1' becomes index 0. Their palettes and undecoded pixel
        // bytes are kept for later decoding, and this call returns null.
        if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
            final int cupIndex = (path.charAt(4)) - 0x31;

            cupPalettes[cupIndex] = new int[pNum * cNum];
            cupColorCounts[cupIndex] = cNum;
        }

        for (int p = 0; p < pNum; p++) {

            if (gameState != 5) {
                palettes[p] = new int[cNum];
            }

            for (int c = 0; c < cNum; c++) {
                int color;

                // Every colour with zero alpha becomes 0, so all fully transparent pixels share
                // one value.
                if (((color = readColor(is)) & 0xff000000) == 0) {
                    color = 0x000000;
                }

                palettes[p][c] = color;

                if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
                    cupPalettes[(path.charAt(4)) - 0x31][p * cNum + c] = color;
                }

            }

        }

        // length is used only to size the raw cup pixel copy. The decoders below stop on the pixel
        // count, not on this length.
        final int algorithm = readShortLE(is);
        final int length = readShortLE(is);

        if (path.length() == 13 && path.substring(1, 4).equals("cup")) {
            final int cupIndex = (path.charAt(4)) - 0x31;

            cupShifts[cupIndex] = cn1s;
            cupPixels[cupIndex] = new byte[length];

            is.readFully(cupPixels[cupIndex]);

            is.close();

            return null;
        }

        int p = 0;
        int n = w * h;
        int stripY = 0;

        if (inStrips) {
            // Strip mode decodes only the 0x64f0 format. Each code byte holds a colour index in
            // its low cn1s bits and a run count minus one in its high bits. For example, with 16
            // colours, 0x35 writes colour 5 four times. Each pixel is placed in the strip buffer
            // one at a time, so a run can cross a strip boundary.
            if (algorithm == 0x64f0) {

                while (p < n) {
                    int code = is.readUnsignedByte() & 0xFF;

                    int v = palettes[paletteIndex][code & cn1Mask];

                    int bNum = code >> cn1s;

                    while (true) {

                        int bNum1 = bNum--;

                        if (bNum1 < 0) {
                            break;
                        }

                        int slot = p % stripSize;

                        data[slot] = v;

                        p++;

                        // A strip is flushed when its last slot is filled or when the final pixel
                        // of the image is written. Each flush draws at stripY and then moves down
                        // one strip height.
                        if (slot != stripSize - 1 && p != n) {
                            continue;
                        }

                        final Image subImg = Image.createRGBImage(data, w, stripHeight, true);

                        img.getGraphics().drawImage(subImg, 0, stripY, 0);

                        stripY += stripHeight;
                    }

                }

            }

        } else if (algorithm == 0x64f0) {

            while (p < n) {
                final int code = is.readUnsignedByte() & 0xFF;

                final int v = palettes[paletteIndex][code & cn1Mask];

                int bNum = code >> cn1s;

                while (true) {

                    int bNum1 = bNum--;

                    if (bNum1 < 0) {
                        break;
                    }

                    data[p++] = v;

                }

            }

        } else if (algorithm == 0x27f1) {

            // In 0x27f1, a byte above 127 is followed by a colour index, and that colour is
            // repeated (byte − 128) times. Any other byte is a literal index. For example, 0x83
            // 0x07 writes colour 7 three times.
            while (p < n) {

                int temp = is.readUnsignedByte() & 0xFF;

                if (temp > 127) {
                    final int colorIndex = is.readUnsignedByte() & 0xFF;

                    final int v = palettes[paletteIndex][colorIndex];

                    int bNum = temp - 128;

                    while (true) {

                        int bNum1 = bNum--;

                        if (bNum1 <= 0) {
                            break;
                        }

                        data[p++] = v;

                    }

                } else {
                    data[p++] = palettes[paletteIndex][temp];
                }

            }

        } else if (algorithm == 0x56f2) {

            // In 0x56f2, a byte above 127 is followed by (byte − 128) literal indices. Otherwise,
            // the next byte's colour is repeated byte times. For example, 0x03 0x02 writes colour
            // 2 three times.
            while (p < n) {
                int temp = is.readUnsignedByte() & 0xFF;

                if (temp > 127) {
                    temp -= 128;

                    while (true) {

                        int bNum1 = temp--;

                        if (bNum1 <= 0) {
                            break;
                        }

                        data[p++] = palettes[paletteIndex][is.readUnsignedByte() & 0xFF];
                    }

                } else {

                    int v = palettes[paletteIndex][is.readUnsignedByte() & 0xFF];

                    while (true) {

                        int k1 = temp--;

                        if (k1 <= 0) {
                            break;
                        }

                        data[p++] = v;
                    }

                }

            }

        } else if (algorithm == 0x5602) {

            // 0x5602 stores one palette index byte per pixel.
            for (; p < n; p++) {
                final int code = is.readUnsignedByte() & 0xFF;

                data[p] = palettes[paletteIndex][code];
            }

        }

        // Palettes are kept after loading only in states 5 and 6. The cup branch returns earlier,
        // so it always leaves them set.
        if (gameState != 5 && gameState != 6) {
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

        final int pNum = is.readUnsignedByte();
        int cNum = is.readUnsignedByte();

        if (cNum == 0) {
            cNum = 0x100;
        }

        int cn1 = cNum - 1;
        int cn1Mask = 0x1;
        int cn1s = 0;

        while (cn1 != 0) {
            cn1 = cn1 >> 1;
            cn1Mask = cn1Mask << 1;
            ++cn1s;
        }

        --cn1Mask;

        if (gameState != 5) {
            palettes = new int[pNum][];
        }

        for (int p = 0; p < pNum; p++) {

            if (gameState != 5) {
                palettes[p] = new int[cNum];
            }

            for (int c = 0; c < cNum; c++) {
                int color;

                if (((color = readColor(is)) & 0xff000000) == 0) {
                    color = 0x000000;
                }

                palettes[p][c] = color;
            }

        }

        final int algorithm = readShortLE(is);
        readShortLE(is);

        int p = 0;
        int n = w * h;

        if (algorithm == 0x64f0) {

            while (p < n) {
                final int code = is.readUnsignedByte() & 0xFF;

                final int v = palettes[paletteIndex][code & cn1Mask];

                int j = code >> cn1s;

                while (true) {

                    int j1 = j--;

                    if (j1 < 0) {
                        break;
                    }
                    data[p++] = v;
                }

            }

        } else if (algorithm == 0x27f1) {

            while (p < n) {

                int temp = (is.readUnsignedByte()) & 0xFF;

                if (temp > 127) {

                    int colorIndex = (is.readUnsignedByte()) & 0xFF;

                    int v = palettes[paletteIndex][colorIndex];

                    int k1 = temp - 128;

                    while (true) {

                        int l1 = k1--;

                        if (l1 <= 0) {
                            break;
                        }

                        data[p++] = v;
                    }

                } else {

                    data[p++] = palettes[paletteIndex][temp];

                }
            }

        } else if (algorithm == 0x56f2) {

            while (p < n) {

                int temp = (is.readUnsignedByte()) & 0xFF;

                if (temp > 127) {
                    temp -= 128;

                    while (true) {
                        int j1 = temp--;

                        if (j1 <= 0) {
                            break;
                        }

                        data[p++] = palettes[paletteIndex][(is.readUnsignedByte()) & 0xFF];
                    }

                } else {

                    int v = palettes[paletteIndex][(is.readUnsignedByte()) & 0xFF];

                    while (true) {

                        int k1 = temp--;

                        if (k1 <= 0) {
                            break;
                        }

                        data[p++] = v;
                    }

                }

            }

        }

        if (gameState != 5 && gameState != 6) {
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
                    final String s1 = s.substring(0, j);
                    final String s2 = s.substring(j + 1, s.length());

                    s = new StringBuffer().append(s1).append("''").append(s2).toString();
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
                spriteHeights[index - 26 + 3] = (byte) (SpriteSet.sprites[index].frameSizes[0] * 4 / 3);
                spriteOffsets[index - 26 + 3] = (byte) (spriteHeights[index - 26 + 3] - SpriteSet.sprites[index].frameSizes[0]);
            }

        }

    }

    private static void attachSprites() {
        for (int i = 0; i < Player.count; i++) {
            Player.all[i].sprite = SpriteSet.sprites[Player.all[i].spriteId];

            // Players on these sprite ids keep their current animation here. Step 13 of
            // runLoadStep restarts ids 1, 3, 18, 19, 20 and 21 after reloading them.
            if (Player.all[i].spriteId == 3 || Player.all[i].spriteId == 1 || Player.all[i].spriteId == 20 || Player.all[i].spriteId == 21 || Player.all[i].spriteId == 22
                    || Player.all[i].spriteId == 12 || Player.all[i].spriteId == 18 || Player.all[i].spriteId == 9 || Player.all[i].spriteId == 10
                    || Player.all[i].spriteId == 19) {
                continue;
            }

            Player.all[i].setAnimation(Player.all[i].defaultAnimation, true);
        }

    }

    private static void loadChunk(final byte[] bytes, final int index) {
        // The chunk header is a short count N followed by N shorts, and the data starts after
        // them. Chunk 0 starts at that base. Chunk k starts at base plus table entry k−1. For
        // example, with N 3, chunk 2 starts at 8 + the short at byte 4.
        int offset = 2 + readShortAt(bytes, 0) * 2;

        if (index != 0) {
            offset += readShortAt(bytes, 2 + (index - 1) * 2);
        }

        if (index == 0) {
            // The counts and lengths here are signed bytes or shorts. Values above 127 (or 32767
            // for shorts) turn negative and make the array allocation throw.
            final byte count = bytes[offset++];

            chunk0Frames = new byte[count][][];

            for (int i = 0; i < count; i++) {

                final byte frames = bytes[offset++];

                chunk0Frames[i] = new byte[frames][];

                for (int j = 0; j < frames; j++) {
                    // Each frame in chunk 0 is a fixed 8-byte record.
                    chunk0Frames[i][j] = new byte[8];

                    System.arraycopy(bytes, offset, chunk0Frames[i][j], 0, 8);

                    offset += 8;
                }

            }

        } else if (index == 1) {
            final byte count = bytes[offset++];

            chunk1Tables = new short[count][];

            for (int i = 0; i < count; i++) {
                final short length = readShortAt(bytes, offset);
                offset += 2;

                chunk1Tables[i] = new short[length];

                for (int j = 0; j < length; j++) {
                    chunk1Tables[i][j] = readShortAt(bytes, offset);
                    offset += 2;
                }

            }

        } else if (index >= 2 && index <= 7) {
            final byte length;

            final byte[] temp = new byte[length = bytes[offset++]];

            System.arraycopy(bytes, offset, temp, 0, length);

            switch (index) {
                case 0x2:
                    chunk2Data = temp;
                    break;
                case 0x3:
                    chunk3Data = temp;
                    break;
                case 0x4:
                    chunk4Data = temp;
                    break;
                case 0x5:
                    chunk5Data = temp;
                    break;
                case 0x6:
                    chunk6Data = temp;
                    break;
                case 0x7:
                    chunk7Data = temp;
                    break;

            }

        } else if (index == 8) {
            final byte count = bytes[offset++];

            chunk8Shorts = new short[count];

            for (int i = 0; i < count; i++) {
                chunk8Shorts[i] = readShortAt(bytes, offset);
                offset += 2;
            }

        }

    }

    // Reads an unsigned 16-bit little-endian value.
    private static int readShortLE(final DataInputStream stream) throws Exception {
        // The low byte comes first. For example, bytes 0x34 0x12 give 0x1234.
        return (stream.readByte() & 0xff) | (stream.readByte() & 0xff) << 8;
    }

}
