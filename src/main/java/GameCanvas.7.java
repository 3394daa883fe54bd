import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable
{
    public static int state;

    public static long frameTime;

    public static int screenState;

    private static Graphics graphics;

    public static String[] texts;

    public static int counter;

    public static int[][] valueGrid;

    public static int[] valueList;

    public static int screenId;

    private static Image background;

    private static Image logoImage;

    private static Image overlayImage;

    private static StringBuffer textBuffer;

    public static int animStep;
    public static int experience;
    public static int keysHeld;

    public static int[][] gridCounts;
    public static int[][] gridValues;

    private static int camX;
    private static int camY2;

    public static int animFrame;

    public static final byte[] checksumTable;

    public static byte[] bufA;
    public static byte[] baseHeights;
    public static byte[] doorBytes;
    public static byte[] attrOrder;
    public static byte[][] unitStats;

    public static Player[] players;

    private static boolean hasBonus;
    private static int cameraZoom;
    private static int gameType;

    private static final int FRAME_WIDTH = 176;

    private static final int FRAME_HEIGHT = 205;
    private static final int DIR_LEFT = -1;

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
        gridCounts[0][3] = gridCounts[0][0] = centerX;
        gridValues[0][0] = centerY - scale;
        // camY2 and camX act as 8.8 fixed-point factors, where 256 gives the full scale; with a
        // scale of 22 and camY2 at 190, the side vertices sit 16 pixels from the centre.
        gridCounts[0][2] = gridCounts[0][1] = centerX + (scale * camY2 >> 8);
        gridValues[0][5] = gridValues[0][1] = centerY - (scale * camX >> 8);
        gridValues[0][4] = gridValues[0][2] = centerY + (scale * camX >> 8);
        gridValues[0][3] = centerY + scale;
        gridCounts[0][5] = gridCounts[0][4] = centerX - (scale * camY2 >> 8);
        drawTextLine(graphics, texts[191 + (flipped ? 2 : 0)], gridCounts[0][0], gridValues[0][0] - bufA[2] + baseHeights[2] - 1, 2, 2, 4);
        drawTextLine(graphics, texts[189], gridCounts[0][0] + 37 - 4, gridValues[0][1] - bufA[2] - 3, 2, 4, 4);
        drawTextLine(graphics, texts[496], gridCounts[0][0] + 37 - 4, gridValues[0][2] + (bufA[2] >> 1) + 2, 2, 4, 4);
        drawTextLine(graphics, texts[192], gridCounts[0][3], gridValues[0][3] + 2, 2, 2, 4);
        drawTextLine(graphics, texts[497], gridCounts[0][0] - 37 + 4, gridValues[0][4] + 6, 2, 1, 4);
        drawTextLine(graphics, texts[190 + (flipped ? 0 : 4)], gridCounts[0][0] - 37 + 4, gridValues[0][5] - 12, 2, 1, 4);
        graphics.setColor(7039347);
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        // The hexagon is filled as a fan of four triangles anchored at vertex 0.
        for (int index = 1; index < gridCounts[0].length - 1; index++)
        {
            graphics.fillTriangle(gridCounts[0][0], gridValues[0][0], gridCounts[0][index], gridValues[0][index], gridCounts[0][index + 1], gridValues[0][index + 1]);
        }
        
        drawHexGrid(centerX, centerY, scale);
        graphics.setColor(12566975);
        // Each of these three lines joins a corner to its opposite corner, i to i + 3.
        for (int index = 0; index < gridCounts[0].length >> 1; index++)
        {
            graphics.drawLine(gridCounts[0][index], gridValues[0][index], gridCounts[0][index + 3], gridValues[0][index + 3]);
        }
    }

    private static void drawHexGrid(int centerX, int centerY, int scale)
    {
        // Local arrays keep gridCounts and gridValues untouched.
        int[] axis0 = new int[6];
        int[] axis1 = new int[6];

        axis0[3] = axis0[0] = centerX;
        axis1[0] = centerY - scale;

        axis0[2] = axis0[1] = centerX + (scale * camY2 >> 8);
        axis1[5] = axis1[1] = centerY - (scale * camX >> 8);
        axis1[4] = axis1[2] = centerY + (scale * camX >> 8);
        axis1[3] = centerY + scale;
        axis0[5] = axis0[4] = centerX - (scale * camY2 >> 8);
        graphics.setColor(12566975);
        // short tick marks at quarter steps along each axis
        for (int i = 0; i < axis0.length; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                // Ticks on the vertical spokes are horizontal; ticks on the diagonal spokes are
                // slanted by one pixel to lie roughly across the spoke.
                int offset = (i == 0 || i == 3) ? 0 : ((i == 1 || i == 4) ? DIR_LEFT : 1);
                graphics.drawLine(centerX + ((axis0[i] - centerX) * (4 - j) / 4) - 1, centerY + ((axis1[i] - centerY) * (4 - j) / 4) + offset, centerX + ((axis0[i] - centerX) * (4 - j) / 4) - -1, centerY + ((axis1[i] - centerY) * (4 - j) / 4) - offset);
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

    private static void drawShape(int centerX, int centerY, int scale, byte[] stats, int statsOffset, int index, int outlineColor, int fillColor, boolean flag)
    {
        byte[] mapping = null;
        int v0;
        int v1;
        int v2;
        int v3;
        int v4;
        int v5;

        // The stats table is picked by array identity, not by content, so a copy of unitStats[0]
        // is read with attrOrder and rankFor.
        if (stats == unitStats[0] || stats == unitStats[1])
        {
            mapping = doorBytes;
            v0 = 7 - tierFor(stats[mapping[0] + statsOffset]);
            v1 = 7 - tierFor(stats[mapping[1] + statsOffset]);
            v2 = 7 - tierFor(stats[(flag ? 9 : mapping[2]) + statsOffset]);
            v3 = 7 - tierFor(stats[mapping[3] + statsOffset]);
            v4 = 7 - tierFor(stats[mapping[4] + statsOffset]);
            v5 = 7 - tierFor(stats[mapping[5] + statsOffset]);
        }
        else
        {
            mapping = attrOrder;
            v0 = 7 - rankFor(stats[mapping[0] + statsOffset]);
            v1 = 7 - rankFor(stats[mapping[1] + statsOffset]);
            v2 = 7 - rankFor(stats[(flag ? 9 : mapping[2]) + statsOffset]);
            v3 = 7 - rankFor(stats[mapping[3] + statsOffset]);
            v4 = 7 - rankFor(stats[mapping[4] + statsOffset]);
            v5 = 7 - rankFor(stats[mapping[5] + statsOffset]);
        }
        gridCounts[index][0] = centerX;
        // Each radius is (3 + tier) * scale, since 10 - (7 - t) = 3 + t; a tier of 0 gives 3 *
        // scale. The corner order matches drawHexChart, with v3 and v4 on the right and v5 and v2
        // on the left.
        gridValues[index][0] = centerY - (10 - v0) * scale;
        gridCounts[index][1] = centerX + ((10 - v3) * scale * camY2 >> 8);
        gridValues[index][1] = centerY - ((10 - v3) * scale * camX >> 8);
        gridCounts[index][2] = centerX + ((10 - v4) * scale * camY2 >> 8);
        gridValues[index][2] = centerY + ((10 - v4) * scale * camX >> 8);
        gridCounts[index][3] = centerX;
        gridValues[index][3] = centerY + (10 - v1) * scale;
        gridCounts[index][4] = centerX - ((10 - v5) * scale * camY2 >> 8);
        gridValues[index][4] = centerY + ((10 - v5) * scale * camX >> 8);
        gridCounts[index][5] = centerX - ((10 - v2) * scale * camY2 >> 8);
        gridValues[index][5] = centerY - ((10 - v2) * scale * camX >> 8);
        graphics.setColor(fillColor);
        for (int j = 1; j < gridCounts[0].length - 1; j++)
        {
            graphics.fillTriangle(gridCounts[index][0], gridValues[index][0], gridCounts[index][j], gridValues[index][j], gridCounts[index][j + 1], gridValues[index][j + 1]);
        }
        graphics.setColor(9819775);
        for (int j = 0; j < gridCounts[index].length; j++)
        {
            graphics.drawLine(gridCounts[index][j], gridValues[index][j], centerX, centerY);
        }
        // The grid is drawn at a fixed scale of 22 after the fill, so it shows on top of it.
        drawHexGrid(centerX, centerY, 22);
        graphics.setColor(outlineColor);
        for (int j = 0; j < gridCounts[0].length; j++)
        {
            // The modulo closes the outline, joining corner 5 back to corner 0.
            graphics.drawLine(gridCounts[index][j % gridCounts[0].length], gridValues[index][j % gridCounts[0].length], gridCounts[index][(j + 1) % gridCounts[0].length], gridValues[index][(j + 1) % gridCounts[0].length]);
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

    private static void drawBlendedShape(int centerX, int centerY, int gap, byte[] stats0, byte[] stats1, int offset0, int offset1)
    {
        byte[] blended = new byte[20];
        // Every stat is the smaller of the two inputs, so both arrays need 20 bytes from their
        // offsets.
        for (int i = 0; i < 20; i++)
        {
            blended[i] = (stats0[i + offset0] > stats1[i + offset1]) ? stats1[i + offset1] : stats0[i + offset0];
        }
        byte homeTier = -1;
        byte awayTier = -1;
        // When the low three bits of byte 19 are zero, byte 9 supplies the value for slot 2; -1
        // marks it as absent, and when both are present the smaller one is kept.
        if ((stats0[offset0 + 19] & 7) == 0)
        {
            homeTier = stats0[9 + offset0];
        }
        if ((stats1[offset1 + 19] & 7) == 0)
        {
            awayTier = stats1[9 + offset1];
        }
        if (homeTier >= 0 || awayTier >= 0)
        {
            if (homeTier != -1 && awayTier != -1)
            {
                blended[2] = (homeTier > awayTier) ? awayTier : homeTier;
            }
            else if (awayTier == -1)
            {
                blended[2] = (homeTier > stats1[2 + offset1]) ? stats1[2 + offset1] : homeTier;
            }
            else
            {
                blended[2] = (stats0[2 + offset0] > awayTier) ? awayTier : stats0[2 + offset0];
            }
        }
        // Row 0 is overwritten here, replacing any hexagon corners drawHexChart left in it.
        // Integer.MAX_VALUE draws white, because setColor keeps only the low 24 bits.
        drawShape(centerX, centerY, gap, blended, 0, 0, Integer.MAX_VALUE, 9211071);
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
        // keysHeld is reused as the line's x position. For elapsed frames 0..duration the line
        // slides in from the right edge by (176 - targetX) / 2 per frame, so a targetX of 100
        // moves it 38 pixels each call.
        if (animStep - startFrame < duration + 1 && animStep - startFrame >= 0)
        {
            graphics.setClip(0, y - 1, FRAME_WIDTH, 2);
            graphics.setColor(Integer.MAX_VALUE);
            graphics.drawLine(FRAME_WIDTH - keysHeld, y, FRAME_WIDTH - keysHeld + 70, y);
            if (FRAME_WIDTH - keysHeld - 1 > targetX)
            {
                keysHeld += FRAME_WIDTH - targetX >> 1;
            }
        }
        else if (animStep - startFrame > duration + 1 && animStep - startFrame < duration + 3)
        {
            keysHeld = targetX;
        }
        else if (animStep - startFrame < duration + delay + 1 && animStep - startFrame >= delay)
        {
            graphics.setClip(0, y - 1, FRAME_WIDTH, 2);
            graphics.setColor(Integer.MAX_VALUE);
            graphics.drawLine(keysHeld, y, keysHeld + 70, y);
            if (keysHeld < FRAME_WIDTH)
            {
                keysHeld += (FRAME_WIDTH - targetX) >> 1;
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
            // experience is reused as the vertical inset and keysHeld as the closing x position,
            // so resetScroll must run before a new animation. Before startFrame, two edge lines
            // sweep in from opposite sides at 36 pixels per frame.
            graphics.drawLine(0, y + experience, animStep * 36, y + experience);
            graphics.setColor(2444289);
            graphics.drawLine(FRAME_WIDTH - animStep * 36, y + height - experience, FRAME_WIDTH, y + height - experience);
        }
        else
        {
            graphics.drawLine(keysHeld, y + height / 2, FRAME_WIDTH, y + height / 2);
        }
        if (animStep > 4)
        {
            graphics.setColor(fillColor);
            graphics.fillRect(0, y + 1 + experience, FRAME_WIDTH, height - 1 - experience * 2);
            if (animStep > startFrame - 6 && animStep < startFrame)
            {
                experience += stepDelta;
            }
            if (animStep > startFrame)
            {
                keysHeld += FRAME_WIDTH / 2;
            }
        }
        animStep++;
    }

    public static int attackPower;
    public static int camY;
    public static int camWidth;
    public static int camHeight;
    public static int horizonY;
    public static int itemCount;
    public static int counterB;
    public static int cardCount;

    private static void setCameraParams(int power, int y, int width, int height)
    {
        attackPower = power;
        camY = y;
        camWidth = width;
        camHeight = height;
        horizonY = camY;
        // The width narrows from camWidth at the base to camWidth - 60 at the horizon; with a
        // width of 176 that is 116 at the top and 176 at the bottom.
        itemCount = camWidth - 60;
        counterB = camY + camHeight - 5;
        cardCount = camWidth;
    }

    public static int cursorX;
    public static int cursorY;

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
        // Index 0..528 maps linearly onto the rows from horizonY to counterB; with 100 rows
        // between them, index 264 gives progress 50.
        int progress = index * (counterB - horizonY) * 2 / 1056;
        // The lateral offset is scaled by -zoom/672, and the half-width runs from itemCount at the
        // horizon to cardCount at the base; both divisions need counterB above horizonY, so
        // camHeight must exceed 5 or this throws ArithmeticException.
        cursorX = ((-zoom * ((cardCount * progress + itemCount * (counterB - horizonY - progress)) / (counterB - horizonY)) * 2 / 672) >> 1) + (camWidth >> 1) + attackPower;
        cursorY = horizonY + progress;
    }

    private static void drawBackground()
    {
        if (background != null)
        {
            graphics.drawImage(background, 0, 0, 0);
        }
    }

    private static int getSpriteIndex()
    {
        int index = 0;
        // Values not listed map to index 0. Case 5 shifts by cameraZoom, and 6 and 7 give 10 and
        // 11 here but 8 and 9 in getAltSpriteIndex.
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
                index = gameType + cameraZoom;
                break;
            case 6:
            case 7:
                index = gameType + 4;
                break;
        }
        return index;
    }

    private static int getAltSpriteIndex()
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
                index = gameType + cameraZoom - 1;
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
            drawActiveSprite(checksumTable[getSpriteIndex()], 0);
            String successText = texts[516];
            String turnText = texts[47 + gameType];
            if (gameType == 5)
            {
                turnText = texts[482 + cameraZoom];
            }
            else if (gameType == 2 && hasBonus)
            {
                turnText = texts[47 + gameType + 1];
            }
            else if (gameType <= 3)
            {
                turnText = texts[47 + gameType - 1];
            }
            drawWrappedText(turnText + successText, 88 + xOffsets[(animFrame / 2) % 8], 32, bufA[1], 2, 1, -1, false, true);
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
        keysHeld = 0;
        experience = 0;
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

}
