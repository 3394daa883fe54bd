import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static and shared. frameData slots 0-3 and 4-7 form front and back pairs, which are
 * drawn into the 92x52 buffers frameDataA and frameDataB.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int cameraX, cameraY;

    private static boolean isPaused2;

    public static long frameTime;

    private static Graphics graphics;

    private static boolean initialized;

    public static int gameState;

    private static boolean helpMode;

    public static int[] cupShifts;
    public static short[][] boardCells;

    public static int screenId;

    private static boolean active;

    private static Image background;
    private static Image bufferB;

    private static Player2 angleAccum;

    private static Image cursorImage2;

    public static Image imgMap;

    public static Image imgTiles;

    public static Graphics backBuffer;

    private static int bossTimer;
    private static int bossPhaseTimer;

    public static int viewX, viewY;

    public static Graphics backGraphics;

    private static byte[][] charTable;
    private static byte[][] ballSprites;
    private static int[] frameCounts;

    private static Image[] tileImages;

    private static final String[] helpTexts;

    private static final String[] labelsB;

    private static final String[] labelsC;

    private static final int[] costTable;

    private static final int[] frameCounts2;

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

    public static final short[] particleX;
    public static final short[] particleY;
    public static final byte[] animState;
    public static final byte[] animFrame3;

    public static int pageCount;

    public static int windTimer;

    public static final int[] animIds;

    public static int[] scoreTable;

    public static int[] bestTable;

    public static boolean animating3;

    private static long[] timestamps;

    private static Random random;

    private static void loadLevel(int index) throws Exception {
        loadResource(helpTexts[index]);
        // Each resource is opened and closed in turn. Entry n holds one tile index per map cell,
        // and entry n + 2 holds two flip bits per cell.
        charTable[0] = loadEntry(costTable[index]);
        ballSprites[0] = loadEntryCopy(costTable[index] + 2);
        closeStream();

        loadResource(labelsB[index]);
        charTable[1] = loadEntry(frameCounts2[index]);
        ballSprites[1] = loadEntryCopy(frameCounts2[index] + 2);
        closeStream();

        loadResource(labelsC[index]);
        charTable[3] = loadEntry(frameHeights[index]);
        ballSprites[3] = loadEntryCopy(frameHeights[index] + 2);
        closeStream();

        // Layers 3 and 2 both come from labelsC, at different entries.
        loadResource(labelsC[index]);
        charTable[2] = loadEntry(frameWidths[index]);
        ballSprites[2] = loadEntryCopy(frameWidths[index] + 2);
        closeStream();

        bossTimer = 2127;
        bossPhaseTimer = 930;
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
        result = decodeImage(data, offset);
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
                    if ((charTable[layer][index] & 255) != 255) {
                        int transform = 0;
                        int tileIndex = charTable[layer][index] & 255;
                        // two flip bits per tile, four tiles per byte
                        int flipBits = ballSprites[layer][index >> 2] & 255;
                        // Bits are read from the top of the byte down. An index&3 of 0 shifts by
                        // 6, and an index&3 of 3 shifts by 0.
                        int flip = flipBits >> (3 - (index & 3) << 1) & 3;

                        // frameCounts[layer] serves as the number of tiles per row of that layer's
                        // sheet.
                        int rowIndex = tileIndex / frameCounts[layer];
                        int col = tileIndex - rowIndex * frameCounts[layer];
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
                            backGraphics.drawImage(tileImages[layer], x - sx, py - sy, 0);
                        } else {
                            backGraphics.drawRegion(tileImages[layer], sx, sy, 16, 16,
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
        cursorImage2.getRGB(data[1], 0, 13, 0, 0, 13, 10);
        // The 13x10 region is doubled to 26x20.
        data[1] = scalePixels(data[1], 26);

        data[2] = new int[3];
        data[2][0] = 0;
        data[2][1] = 0;
        data[2][2] = 1;

        // Without imgMap, the cursor image is used instead. Otherwise imgMap's 30x20 pixels are
        // used unscaled.
        if (imgMap == null) {
            data[3] = new int[130 + 3];
            data[3][130] = 13;
            data[3][131] = 10;
            data[3][132] = 1;
            cursorImage2.getRGB(data[3], 0, 13, 0, 0, 13, 10);
            data[3] = scalePixels(data[3], 26);
        } else {
            data[3] = new int[600 + 3];
            data[3][600] = 30;
            data[3][601] = 20;
            data[3][602] = 1;
            imgMap.getRGB(data[3], 0, 30, 0, 0, 30, 20);
        }

        data[4] = new int[3];
        data[4][0] = 0;
        data[4][1] = 0;
        data[4][2] = 1;

        data[5] = new int[130 + 3];
        data[5][130] = 13;
        data[5][131] = 10;
        data[5][132] = 1;
        // Frames 5 and 7 take the second 13x10 band of cursorImage2, at y 10.
        cursorImage2.getRGB(data[5], 0, 13, 0, 10, 13, 10);
        data[5] = scalePixels(data[5], 26);

        data[6] = new int[3];
        data[6][0] = 0;
        data[6][1] = 0;
        data[6][2] = 1;

        if (imgTiles == null) {
            data[7] = new int[130 + 3];
            data[7][130] = 13;
            data[7][131] = 10;
            data[7][132] = 1;
            cursorImage2.getRGB(data[7], 0, 13, 0, 10, 13, 10);
            data[7] = scalePixels(data[7], 26);
        } else {
            data[7] = new int[600 + 3];
            data[7][600] = 30;
            data[7][601] = 20;
            data[7][602] = 1;
            imgTiles.getRGB(data[7], 0, 30, 0, 0, 30, 20);
        }

        buildPalette(data);
        // Drawing starts on frames 0 and 1, with backs 4 and 5.
        setFrameRange(0, 2);
    }

    private static int[] scalePixels(int[] src, int targetWidth) {
        // This overwrites the shared entityCount and frameHeight with the source size.
        setFrameSizeFromInts(src);
        // 8.8 fixed-point step, same for both axes
        int stepX = (entityCount << 8) / targetWidth;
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
                result[index++] = src[(x * stepX >> 8) + ((y * stepX >> 8) * entityCount)];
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
                frameData[s] = new byte[3 + entityCount * frameHeight];
                // Sizes are stored as signed bytes and read back the same way, so width and height
                // must stay below 128.
                frameData[s][frameData[s].length - 3] = (byte) entityCount;
                frameData[s][frameData[s].length - 2] = (byte) frameHeight;
                frameData[s][frameData[s].length - 1] = (byte) sprites[s][sprites[s].length - 1];

                for (int y = 0; y < frameHeight; y++) {
                    for (int x = 0; x < entityCount; x++) {
                        int color = sprites[s][x + y * entityCount];
                        // Pixels with zero alpha become -1, the empty marker that drawPixels
                        // skips.
                        if ((color & -16777216) != 0) {
                            if (colorCount == 0) {
                                frameData[s][x + y * entityCount] = (byte) colorCount;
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
                                    frameData[s][x + y * entityCount] = (byte) i;
                                }
                            }
                        } else {
                            frameData[s][x + y * entityCount] = -1;
                        }
                    }
                }
            }
        }

        int[] rgb = new int[boardLayout.length];
        spriteImages = new Image[colorCount * 3];

        for (int c = 0; c < colorCount; c++) {
            fillColors(rgb, palette[c]);
            // Each colour tints the 27x4 shape from loadResourceData and is cut into three 9x4
            // images at spriteImages[c * 3 + 0..2]. boardLayout needs at least 108 entries.
            Image img = Image.createRGBImage(rgb, 27, 4, true);
            for (int i = 0; i < 3; i++) {
                spriteImages[c * 3 + i] = Image.createImage(img, i * 9, 0, 9, 4, 0);
            }
        }
    }

    private static void advanceFrame(boolean animate) {
        // This also fires at once when the current frame has zero size.
        if (frameTime >= frameStamp || entityCount == 0 || frameHeight == 0) {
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
                if (x < entityCount && y < frameHeight) {
                    setPixel(x, y, src[x + y * entityCount], frameDataA);
                    // secondary is read with src's width and height, so it must be at least that
                    // large.
                    setPixel(x, y, secondary[x + y * entityCount], frameDataB);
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
        entityCount = data[data.length - 3];
        frameHeight = data[data.length - 2];
    }

    private static void setFrameSizeFromBytes(byte[] data) {
        entityCount = data[data.length - 3];
        frameHeight = data[data.length - 2];

        int main = nextFrameIndex();
        byte[] mainFrame = frameData[main];
        if (mainFrame != null) {
            int w = mainFrame[mainFrame.length - 3];
            int h = mainFrame[mainFrame.length - 2];
            // The reveal list covers the larger of this frame and the next, so cells outside the
            // new frame are cleared to -1. Width and height must stay under 256 for the packing.
            if (w < entityCount) w = entityCount;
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
            if (w < entityCount) w = entityCount;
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
        int w = readShort(in);
        int h = readShort(in);
        in.skipBytes(10);
        in.readUnsignedByte();

        int colors = in.readUnsignedByte();
        int temp = colors - 1;
        int bpe = 0;
        int mask = 1;
        // bpe is the bit count for colour indices. 16 colours give 4 bits and mask 15, and one
        // colour gives 0 bits and mask 0.
        while (temp != 0) {
            temp >>= 1;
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
        boardLayout = new int[pixelCount];
        while (index < pixelCount) {
            int packed = in.readUnsignedByte() & 255;
            int count = packed >> bpe;
            // A run covers count + 1 pixels. With bpe 4, byte 0x35 writes colour 5 four times.
            while (count-- >= 0) {
                boardLayout[index++] = packed & mask;
            }
        }

        in.close();
    }

    private static void fillColors(int[] target, int baseColor) {
        int b = baseColor & 255;
        int g = baseColor >> 8 & 255;
        int r = baseColor >> 16 & 255;

        for (int i = 0; i < target.length; i++) {
            int scale = paletteScale[boardLayout[i]];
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
        if (frameTime >= randomSeed) {
            // This picks a random point inside the 176x205 view.
            if (LevelInfo.level <= 15 && viewY + 205 < 713) {
                Player2.actor.mapWidth = randomRange(viewX, viewX + 176 - 1);
                Player2.actor.mapHeight = randomRange(viewY, viewY + 205 - 1);
                placeAt(Player2.actor.mapWidth, Player2.actor.mapHeight);

                // The next event is rescheduled only inside these two camera regions. Elsewhere
                // randomSeed stays due, and another point is tried on the next call.
                if (-528 < cameraX && cameraX < 618 && -672 < cameraY && cameraY < -426
                        || 688 < cameraX && cameraX < 848 && -426 < cameraY && cameraY < 336) {
                    randomSeed = frameTime + randomRange(1, 5);
                    Player2.actor.setCamera(0, true);
                    return;
                }
            } else {
                int i;
                int cols;
                // Each view range picks a run of coordinate pairs from charWidths: indices 0-2,
                // 24-31, 3-11, 18-23 or 12-17.
                if (LevelInfo.level == 15) {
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
                Player2.actor.mapWidth = charWidths[2 * i + 0];
                Player2.actor.mapHeight = charWidths[2 * i + 1];

                randomSeed = frameTime + randomRange(1, 5);
                Player2.actor.setCamera(0, true);
            }
        }
    }

    public static void initParticles() {
        for (int i = 0; i < 60; i++) {
            // nextInt() % 100 lies in -99..99, so starting x and y can be negative. Speeds in
            // animState come to 1..11, and drift in animFrame3 to -1..7.
            particleX[i] = (short) (random.nextInt() % 100 * 176 / 100);
            particleY[i] = (short) (random.nextInt() % 100 * 205 / 100);
            animState[i] = (byte) (6 + random.nextInt() % 100 * 6 / 100);
            animFrame3[i] = (byte) (3 + random.nextInt() % 100 * 5 / 100);
            animIds[i] = randomRange(0, 16777215);
        }

        // Three particles, one in each block of 20, fall at 12 and are drawn as sprites. bestTable
        // must already hold at least three entries.
        if (scoreTable == null) {
            scoreTable = new int[3];
            for (int i = 0; i < 3; i++) {
                scoreTable[i] = randomRange(20 * i, -1 + 20 * (i + 1));
                bestTable[i] = randomRange(0, 8);
                animState[scoreTable[i]] = 12;
            }
        }
    }

    private static void updateParticles() {
        int k = 0;
        int j = 0;
        int i = 0;
        animating3 = true;
        if (scoreTable == null) {
            scoreTable = new int[3];
            while (k < 3) {
                scoreTable[k] = randomRange(20 * k, 20 * (k + 1));
                bestTable[k] = randomRange(0, 8);
                animState[scoreTable[k]] = 12;
                k++;
            }
        }

        k = 0;
        if (windTimer > 1) {
            windTimer--;
        } else {
            // A gust lasts 121 to 279 calls. The drift pageCount is -9..9, and a negative drift
            // mirrors the sprite.
            windTimer = 200 + random.nextInt() % 100 * 80 / 100;
            pageCount = random.nextInt() % 100 / 10;
        }

        byte mirrored;
        if (pageCount < 0) {
            mirrored = 1;
        } else {
            mirrored = 0;
        }

        for (; k < 60; k++) {
            int slot = -1;
            int n = 0;

            while (n < 3) {
                if (k == scoreTable[n]) {
                    slot = n;
                    break;
                }
                n++;
            }

            // one random int supplies the digits for the next nine particles
            if (k % 9 == 0) {
                i = random.nextInt();
            }

            particleY[k] += animState[k];
            if (particleY[k] > 205) {
                particleY[k] = 0;
                // Wrapping to the top restarts that sprite's animation.
                if (slot != -1) {
                    bestTable[slot] = 0;
                }
            }

            particleX[k] += animFrame3[k] + pageCount;
            if (particleX[k] > 176) {
                particleX[k] = 0;
            }
            if (particleX[k] < 0) {
                particleX[k] += 176;
            }

            // j is one decimal digit of a possibly negative int, so it ranges -9..9, and negative
            // digits count toward the decrement.
            j = i % 10;
            i /= 10;

            if (j > 8) {
                animFrame3[k]++;
            }
            if (j < 2) {
                animFrame3[k]--;
            }
            if (animFrame3[k] < 0) {
                animFrame3[k] = 0;
            }
            // Drift is clamped to 0..5, with an overflow to 6 snapping back to 4.
            if (animFrame3[k] > 5) {
                animFrame3[k] = 4;
            }

            if (slot != -1) {
                int frame;
                // Sprite frames run 0 to 8 once, then hold on 8.
                if (bestTable[slot] < 9) {
                    frame = bestTable[slot]++;
                } else {
                    frame = 8;
                }

                SpriteSet.sprites[14].drawFrame(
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
                graphics.setColor(animIds[k]);
                // Other particles are redrawn on each call as a rectangle 1-4 by 1-4 pixels in
                // size, so they flicker.
                j = randomRange(1, 4);
                int rectHeight = randomRange(1, 4);
                graphics.fillRect(particleX[k], particleY[k], j, rectHeight);
            }
        }
    }

}
