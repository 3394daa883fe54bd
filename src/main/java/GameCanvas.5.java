import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas for the game screens. All state is static and shared, and drawing goes through the single
 * graphics field on a 176 by 205 area.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static int state;
    public static boolean running;
    public static int screenState;
    public static int frameCount3;
    private static Graphics graphics;
    public static String[] texts;
    public static int counter;
    public static int screenId;
    private static boolean active;
    private static boolean secondaryFlag;
    private static Image bufferB;
    private static Player2 enemySprite;
    private static Image splashImage;
    private static Image panelImage;
    private static Image imgFrame8;
    private static Image imgFrame9;
    private static Image emptyMarkerImage;
    private static Image arrowImage;
    private static Image frameImage;
    private static boolean redraw;
    public static int lastMoveSide;
    public static byte[] boardA;
    public static byte[] capturedCells;
    public static byte[] attributes;
    public static byte[] ballState;
    private static int ballX;
    private static int scrollY;
    private static int ballDirection;
    private static boolean hasBall;
    public static String statusText;
    public static int passTarget;
    private static int clipWidth;
    private static int bottomOffset;
    private static int baseX;
    private static int kickAngle;
    private static String statusText2;
    public static int clipLeft;
    public static int clipRight;
    private static int bulletCount;
    public static int textY;
    private static boolean bossPhase;
    private static boolean exitRequested;
    public static boolean finished;
    public static boolean musicEnabled;
    private static int animFrame2;
    private static int currentRow;
    private static int[] buffValues;
    public static boolean compactSave;
    public static boolean inSubMenu;
    private static boolean dirtyFlag;
    private static int[] highlightIds;
    private static boolean dirtyFlag2;
    public static int viewX;
    public static int viewY;
    public static String hintText;
    public static int centerOffset;
    public static byte[] bufA;
    public static int frameIndex;
    private static byte[] animBytes;
    private static String[] hintsA;
    public static String[][] captions;
    public static byte[] cellData;
    private static short[] boardSquares;
    private static int currentLevel2;
    private static short[] hitCells;
    private static int boardSize;
    private static int screenMode;
    private static int gameType;
    private static boolean altFlag;

	public static void applyMove(final int side, int from, int to)
	{
		if (from == to || (from >= 11 && to >= 11))
			return;

		if (from > to)
		{
			// XOR swap puts the lower index in from. After it, if to is 11 or more then from is
			// below 11, because pairs with both at 11 or more already returned.
			to		^= from;
			from	^= to;
			to		^= from;
		}
		// Each side owns 21 entries of boardA starting at 21*side: slots 0-10, then slots 11-20.
		final int	offset	= 21 * side;
		int			k;
		byte		a;
		byte		b;

		// A move into slots 11-20 needs a nonzero attributes count for the side, a target value
		// below 42, and a from player with status 0.
		if (to >= 11 && (attributes[side] == 0 || boardA[offset + to] >= 42 || GameState.teams[side].players[from].status != 0))
			return;

		if (side != 1 && !compactSave)
		{
			if (side == 0 && to >= 11)
				if (GameState.playerTeam.lockedSlots[to])
					return;

			swapEntries(side, from, to);
		}
		else
		{
			// Slots 0 and 11 may only trade with each other. For slots 0 to 20, from*to is a
			// multiple of 11 when either one is 0 or 11, and (from+11)*(to+11) is a multiple of
			// 121 only when both are. For from 0, to 5 that gives 0 and 176, so the move returns;
			// for from 0, to 11 it gives 0 and 242, so it passes.
			if (from * to % 11 == 0 && (from + 11) * (to + 11) % 121 != 0)
				return;

			if (side == 1 || to >= 11)
			{
				a = 0;

				// count free or empty bench slots
				for (k = 0; k < 10; ++k)
				{
					// Values below 11, or 42 and up, count as free. The loop stops at 3 because
					// only "more than two" is tested.
					if (boardA[offset + 11 + k] < 11 || boardA[offset + 11 + k] >= 42)
						a++;

					if (a > 2)
						break;
				}
				// With more than two free slots, an entry below 11 in from may not move onto a
				// slot holding a value above 10.
				if (a > 2 && boardA[offset + from] < 11 && boardA[offset + to] > 10)
					return;

				if (side == 0 && to >= 11 && GameState.playerTeam.lockedSlots[to])
					return;

				// A value above 10 in from links to slot a. Undo the link first: from takes slot
				// a's value and slot a gets its own index back. a keeps the old link value for the
				// test below.
				if ((a = boardA[offset + from]) > 10 && a != to)
				{
					boardA[offset + from]	= boardA[offset + a];
					boardA[offset + a]		= a;
				}
				if (a != to && boardA[offset + to] < 11)
					swapEntries(side, boardA[offset + from], boardA[offset + to]);
				else
				{
					a							= boardA[offset + from];
					boardA[offset + from]		= boardA[offset + to];
					boardA[offset + to]			= a;
				}
				lastMoveSide = side;
			}
			else
			{
				// Here both slots are 0-10 of side 0. After swapEntries the links are rewritten,
				// so a linked slot points at its entry's new position and an unlinked slot holds
				// its own index.
				a		= boardA[from];
				b		= boardA[to];
				swapEntries(0, from, to);

				if (a >= 11)
				{
					boardA[a]						= (byte)to;
					boardA[to]						= a;
					boardA[from]					= b < 11 ? (byte)from : b;
				}
				if (b >= 11)
				{
					boardA[b]						= (byte)from;
					boardA[from]					= b;
					boardA[to]						= a < 11 ? (byte)to : a;
				}
				GameState.playerTeam.players[from].refresh();
				GameState.playerTeam.players[to].refresh();
			}
		}
	}

	/**
	 * Clears every link of one side, recording linked values into ballState and capturedCells.
	 * attributes[side] drops by one for each recorded slot 11-20 entry.
	 */
	public static void compactColumn(int side)
	{
		int	offset		= 3 * side + 3;
		int i			= attributes[side];
		int offset2		= 21 * side;

		for (int k = 0; k < 10; ++k)
		{
			if (boardA[offset2 + 11 + k] < 11)
			{
				// With attributes[side] = 3, entries fill ballState 3*side+0..2 and capturedCells
				// 6*side+3..5. The loop below then fills capturedCells 6*side+0..2 using i, which
				// keeps the starting count.
				ballState[offset - attributes[side]] = boardA[offset2 + 11 + k];
				capturedCells[6 * side + 6 - attributes[side]] = boardA[offset2 + 11 + k];
				attributes[side]--;
				// 53+k is at least 42, so applyMove refuses moves into this slot afterwards and
				// counts it as free.
				boardA[offset2 + 11 + k] = (byte) (53 + k);
			}
			else if (boardA[offset2 + 11 + k] < 42)
				boardA[offset2 + 11 + k] = (byte) (11 + k);
		}

		for (int k = 0; k < 11; ++k)
		{
			if (boardA[offset2 + k] > 10)
			{
				capturedCells[6 * side + 3 - i] = boardA[offset2 + k];
				i--;
			}

			// Every slot 0-10 ends holding its own index, so no links remain.
			boardA[offset2 + k] = (byte) k;
		}
	}

    private static void drawPlayerMoveList()
    {
        int		i, count = 0, offset = 0;
        String	str;

        graphics.setClip(0, 0, 176, 205);
        drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);

        if (screenMode == 1)
        {
            if (screenId == 115 && (gameType != 3 || !altFlag))
                offset = 4;
            else
                offset = 3;

            if (!hasBall)
                str = texts[246];
            else
                str = texts[247 + currentLevel2 - offset];
        }
        else
            str = texts[29];

        drawTitledPanel(3, 41, str, 1, 0, 2, false);
        ballX = 0;

        // Rows are four shorts each. Counting stops at the first row whose first value is -1, or
        // at boardSize/2 rows.
        while (ballX < boardSize >> 1)
        {
            if (hitCells[ballX * 4] != -1)
                ballX++;
            else
                break;
        }

        ballDirection = scrollY;

        for (i = 0; i < ballX; i++)
        {
            // With no ball in screenMode 1, a header (letter A + i/2) precedes every two rows and
            // adds 26 pixels. Each row adds 13, and only rows with y strictly between 63 and 127
            // are drawn.
            if (i % 2 == 0 && !hasBall && screenMode == 1)
            {
                ballDirection += 22;

                if (ballDirection > 51 + bufA[2] && ballDirection < 127 - bufA[2])
                    drawTextLine(graphics, texts[245] + " " + ((char) (65 + (i >> 1))), 25, ballDirection + 3, 2, 1, 5);

                ballDirection += 4;
            }
            ballDirection += 13;

            if (ballDirection > 63 && ballDirection < 127)
            {
                // count 1 swaps which column goes on the left and the order of the two numbers.
                if (gameType == 3)
                {
                    if (screenId == 115)
                    {
                        if ((altFlag && currentLevel2 >= 3) || (currentLevel2 == 1 && !altFlag) || currentLevel2 == 2 || currentLevel2 == 7)
                            count = 0;
                        else
                            count = 1;
                    }
                    else
                        count = altFlag && currentLevel2 < 6 ? 1 : 0;
                }
                else
                    count = 0;

                // The entry equal to buffValues[0] blinks, showing for 5 of every 10 animFrame2
                // frames. Its text is drawn either way.
                if (hitCells[i * 4 + count] != buffValues[0] || animFrame2 % 10 < 5)
                {
                    drawLargeIcon(graphics, boardSquares[hitCells[i * 4 + count]], 25, ballDirection);
                    drawFrameOutline(graphics, 25, ballDirection);
                }

                drawTextLine(graphics, hintsA[boardSquares[hitCells[i * 4 + count]]], 44, ballDirection + 3, 2, 1, 5);

                if (hitCells[i * 4 + (1 - count)] != buffValues[0] || animFrame2 % 10 < 5)
                {
                    drawLargeIcon(graphics, boardSquares[hitCells[i * 4 + (1 - count)]], 138, ballDirection);
                    drawFrameOutline(graphics, 138, ballDirection);
                }

                drawTextLine(graphics, hintsA[boardSquares[hitCells[i * 4 + (1 - count)]]], 132, ballDirection + 3, 2, 4, 5);

                if (screenId == 115)
                    drawTextLine(graphics, "" + hitCells[i * 4 + 2 + count] + texts[506] + "" + hitCells[i * 4 + 3 - count], 89, ballDirection + 3, 2, 2, 5);
                else
                    drawTextLine(graphics, texts[507], 88, ballDirection + 3, 2, 2, 5);
            }
        }
        // Scrolls up one pixel per call. The wrap test estimates 24 px per row with headers and 16
        // without. With 6 rows and headers, scrollY + 144 < 27 first holds at -118, and scrollY
        // restarts at 132.
        scrollY--;

        if (scrollY + ballX * (!hasBall && screenMode == 1 ? 3 : 2) * 16 / 2 < 27)
            scrollY = 132;
    }

    private static void drawLevelMoveList()
    {
        int		i, count = 0, offset = 0;
        short	c		= -1;
        String	str;

        graphics.setClip(0, 0, 176, 205);
        drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);

        if (screenMode == 4)
        {
            if (screenId == 115 && (gameType != 3 || !altFlag))
                offset = 4;
            else
                offset = 3;

            if (!hasBall)
                str = texts[246];
            else
                str = texts[247 + currentLevel2 - 15 - offset];

            drawTitledPanel(3, 41, str, 1, 0, 2, false);
        }
        ballX = 0;

        // The row count is fixed at 28 up to level 14 and at 8 up to level 18. Only later levels
        // scan up to 4 rows for a -1.
        if (currentLevel2 <= 14)
            ballX = 28;
        else if (currentLevel2 <= 18)
            ballX = 8;
        else
        {
            while (ballX < 4)
            {
                if (hitCells[ballX * 4] != -1)
                    ballX++;
                else
                    break;
            }
        }

        ballDirection = scrollY;

        for (i = 0; i < ballX; i++)
        {
            if (i % (currentLevel2 > 14 ? 2 : 4) == 0 && !hasBall && (screenMode == 1 || screenMode == 4))
            {
                ballDirection += 22;

                if (ballDirection > 51 + bufA[2] && ballDirection < 127 - bufA[2])
                    drawTextLine(graphics, texts[245] + " " + ((char) (65 + (i >> (currentLevel2 > 14 ? 1 : 2)))), 25, ballDirection + 3, 2, 1, 5);

                ballDirection += 4;
            }
            ballDirection += 13;

            if (ballDirection > 63 && ballDirection < 127)
            {
                // c keeps the non-empty side of a row whose other side is -1. It stays set until a
                // row with i%4 == 3 draws it alone with texts[473].
                if (boardSquares[hitCells[i * 4 + 1]] == -1 || boardSquares[hitCells[i * 4 + 0]] == -1)
                {
                    if (boardSquares[hitCells[i * 4 + 1]] == -1)
                        c = (short) boardSquares[hitCells[i * 4 + 0]];
                    else
                        c = (short) boardSquares[hitCells[i * 4 + 1]];
                }

                if (i % 4 == 3 && c != -1 && currentLevel2 < 15)
                {
                    if (hitCells[i * 4 + 1] != buffValues[0] && hitCells[i * 4 + 0] != buffValues[0] || animFrame2 % 10 < 5)
                    {
                        drawLargeIcon(graphics, c, 25, ballDirection);
                        drawFrameOutline(graphics, 25, ballDirection);
                    }

                    drawTextLine(graphics, texts[473], 44, ballDirection + 3, 2, 1, 5);
                    c = -1;
                }
                else
                {
                    if (hitCells[i * 4 + 0] != buffValues[0] || animFrame2 % 10 < 5)
                    {
                        drawLargeIcon(graphics, boardSquares[hitCells[i * 4 + 0]], 25, ballDirection);
                        drawFrameOutline(graphics, 25, ballDirection);
                    }

                    drawTextLine(graphics, hintsA[boardSquares[hitCells[i * 4 + 0]]], 44, ballDirection + 3, 2, 1, 5);

                    if (hitCells[i * 4 + 1] != buffValues[0] || animFrame2 % 10 < 5)
                    {
                        drawLargeIcon(graphics, boardSquares[hitCells[i * 4 + 1]], 138, ballDirection);
                        drawFrameOutline(graphics, 138, ballDirection);
                    }
                    drawTextLine(graphics, hintsA[boardSquares[hitCells[i * 4 + 1]]], 132, ballDirection + 3, 2, 4, 5);

                    // count stays 0 here, so positions 2 and 3 print in order.
                    if (screenId == 115)
                        drawTextLine(graphics, "" + hitCells[i * 4 + 2 + count] + texts[506] + "" + hitCells[i * 4 + 3 - count], 89, ballDirection + 3, 2, 2, 5);
                    else
                        drawTextLine(graphics, texts[507], 88, ballDirection + 3, 2, 2, 5);
                }
            }
        }
        scrollY--;

        // The threshold is 51 past level 14 and 300 otherwise, and scrollY restarts at 89.
        if (scrollY + ballX * (!hasBall && screenMode == 4 ? 3 : 2) * 16 / 2 < (currentLevel2 > 14 ? 51 : 300))
            scrollY = 89;
    }

    public static void updateStatusText()
    {
        // At least one goal must be on record, or idx is -1. Entries are 6 bytes each, so past 100
        // goals the last entry is reused: 120 goals reads bytes 594-599.
        int idx = GameState.playerTeam.goals + GameState.opponentTeam.goals - 1;
        if (idx > 99)
            idx = 99;
        // When byte 2 differs from byte 0, the label follows byte 2 and texts[471] is appended.
        if (animBytes[idx * 6] != animBytes[idx * 6 + 2])
        {
            if (animBytes[idx * 6 + 2] == 0)
            {
                passTarget = 0;
                statusText = buildPlayerLabel(idx, passTarget);
            }
            else
            {
                passTarget = 1;
                statusText = captions[1][animBytes[idx * 6 + 1]];
            }
            statusText += texts[471];
        }
        else if (animBytes[idx * 6] == 0)
        {
            passTarget = 0;
            statusText = buildPlayerLabel(idx, passTarget);
        }
        else
        {
            passTarget = 1;
            statusText = captions[1][animBytes[idx * 6 + 1]];
        }
        // Byte 3 is shown followed by an apostrophe.
        statusText += " " + animBytes[idx * 6 + 3] + "'";
    }

    private static String buildPlayerLabel(int idx, int side)
    {
        int limit = screenMode == 4 ? 21 : 21;
        for (int k = 0; k < limit; k++)
        {
            // cellData holds 20-byte records, and byte 15 of each is matched against byte 1 of the
            // entry. The result is "" when no record matches, and hintText when side is not the
            // player team's side.
            if (animBytes[idx * 6 + 1] == (int) cellData[0 + k * 20 + 15])
            {
                if (side != GameState.playerTeam.side)
                    return hintText;
                return captions[side][k] + " ";
            }
        }
        return "";
    }

	private static void drawMarker(final int x, final int y, final int type)
	{
		// The clip limits the image to a clipWidth by bottomOffset area at x, y.
		graphics.setClip(x, y, clipWidth, bottomOffset);
		graphics.drawImage(type == 1 ? imgFrame9 : emptyMarkerImage, x, y, 0);
	}

    private static void drawBackgroundLayers(boolean skipMap, boolean overlay)
    {
        graphics.setClip(0, 0, 176, 205);

        if (!skipMap)
        {
            if (compactSave && !inSubMenu)
            {
                drawViewport(viewX, viewY);
                drawSceneOverlay();
            }
        }

        if (overlay && imgFrame8 != null)
        {
            graphics.setClip(0, 0, 176, 205);
            // Tiles imgFrame8 every 2 rows down the full 205-pixel height.
            for (int y = 0; y < 205; y += 2)
                graphics.drawImage(imgFrame8, 0, y, 0);
        }
    }

    private static void drawTitleScreen(String info, boolean volOn, boolean highlight)
    {
        drawSpriteAt(0, 0);
        drawTitleBackground();
        info = info.trim();
        measureText(info, 0);
        // The outlined pass goes first and the plain text is drawn over it.
        drawTextOutlined(graphics, info, 4, 2, 0, 1, 0, true);
        drawTextLine(graphics, info, 4, 2, 0, 1, 0);

        if (volOn)
            Player2.current.sprite.drawFrame(graphics, finished ? 25 : 24, 0, 176, 205, 0, 0);
        if (highlight)
            Player2.current.sprite.drawFrame(graphics, musicEnabled ? 23 : 22, 0, 0, 205, 0, 0);
    }

    private static void drawSpriteAt(int pos, int action)
    {
        Player2.current.setAnimation(0, false);
        Player2.current.sprite.drawAnimation(graphics, pos, action, false, false, Player2.current.frame, 0);
    }

    private static void scrollTicker()
    {
        graphics.setClip(0, 0, 176, 205);
        graphics.setColor(0);
        graphics.fillRect(0, 18, 176, 17);
        graphics.setColor(screenState == 4 ? 2132310789 : 1515606);
        graphics.fillRect(0, 19, 176, 15);
        graphics.setClip(0, 19, 176, 15);
        // The return of drawTextLine is used as the text width. Once the text has moved fully past
        // the left edge at 2 px per call, it restarts at 176 and dirtyFlag2 is set.
        kickAngle = drawTextLine(graphics, statusText2, baseX, 26, 2, 17, 0);
        baseX -= 2;
        if (baseX + kickAngle < 0)
        {
            baseX = 176;
            dirtyFlag2 = true;
        }
        graphics.setClip(0, 0, 176, 205);
    }

    /**
     * color is the bar height and align its fill colour. The text moves left 2 px per call and
     * restarts at clipRight once it passes x.
     */
    private static void drawScrollingBar(String info, int x, int y, int w, int color, int align)
    {
        graphics.setClip(0, 0, 176, 205);
        clipLeft = x;
        clipRight = x + w - 2;
        graphics.setColor(align);
        graphics.fillRect(x, y, w, color);
        int anchor = align == 2132310789 ? 0 : 4;
        kickAngle = drawTextLine(graphics, info, bulletCount, y + color / 2, 2, 17, anchor);
        bulletCount -= 2;
        if (bulletCount + kickAngle < x)
        {
            bulletCount = clipRight;
            dirtyFlag2 = true;
        }
    }

    /**
     * cleared is not passed on. With start and hyphen false, lines split on '^' and lineHeight is
     * scaled by 4/3.
     */
    private static int drawTextLines(String info, int x, int y, int lineHeight, int cleared, int align, int RGB, int maxLines)
    {
        return drawWrappedText(info, x, y, lineHeight, align, RGB, maxLines, false, false);
    }

    /**
     * Returns the number of lines, counting those skipped outside 0 < y < 205. Align bit 4 shifts
     * the start left by the full width and bit 2 by half; the result is kept at 8 or more before
     * fitting to 168. Without hyphen, lineHeight 9 becomes 12.
     */
    private static int drawWrappedText(String info, int x, int y, int lineHeight, int align, int RGB, int maxLines, boolean start, boolean hyphen)
    {
        int size = measureMultiline(info);
        int len = x;

        if ((align & 4) != 0)
            len -= size;
        else if ((align & 2) != 0)
            len -= size >> 1;

        if (len < 8)
            len = 8;

        info = fitText(info, len, 168);

        if (!hyphen)
            lineHeight = lineHeight * 4 / 3;

        if (info == null)
            return 0;

        int length = info.length();
        int start2 = 0, end = 0, number = 0, font = 5;
        // number of lines starting with '-' seen so far
        int isPrevLaptop = 0;

        while (start2 < length)
        {
            end = info.indexOf(start ? ' ' : '^', start2);
            if (end == -1)
                end = length;
            if (y > 0 && y < 205)
            {
                String token = info.substring(start2, end);

                if ((screenId == 123 && screenMode == 5) || screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1)
                {
                    // isPrevLaptop is 1 only after exactly one earlier '-' line. So in text over
                    // 300 characters only the second '-' line gets the property appended, since
                    // the current line is counted after drawing.
                    if (isPrevLaptop == 1 && screenId != 121)
                    {
                        if (info.length() > 300 && token != null && !token.equals(""))
                        {
                            if (token.trim().charAt(0) == '-')
                                token += " " + ((MIDlet) GloftRF09.instance).getAppProperty(texts[571]);
                        }
                    }
                    font = 4;

                    // a leading '-' marks a line drawn with the alternate font
                    if (token.length() != 0 && token.charAt(0) == '-')
                    {
                        font = 2;
                        token = token.substring(1, token.length());
                    }
                }

                if ((screenId == 123 && screenMode == 5) || screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1)
                {
                    // These screens draw only lines with y from 32 to 177 - 2*bufA[2].
                    if (y >= 32 && y <= 177 - bufA[2] * 2)
                    {
                        if ((screenId == 123 && screenMode == 5) || screenId == 113 || screenId == 119 || screenId == 121)
                            drawTextLine(graphics, token, x, y, 2, (screenId == 123 && screenMode == 5) || screenId == 121 ? 1 : 2, font);
                        else
                            drawTextLine(graphics, token, x, y, 2, 1, 5);
                    }
                }
                else
                {
                    int thisAlign = 2;
                    if ((!active || !secondaryFlag) && screenId == 113)
                        thisAlign = 1;
                    if (maxLines == -1)
                        drawTextLine(graphics, token, x, y, thisAlign, align, RGB);
                    else if (y >= textY && y <= textY + lineHeight * (maxLines - 1))
                        drawTextLine(graphics, token, x, y, thisAlign, align, RGB);
                }
            }

            if ((screenId == 123 && screenMode == 5) || screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1)
            {
                String tok;
                if (((tok = info.substring(start2, end)) != null && !tok.equals("")) && tok.trim().charAt(0) == '-')
                    isPrevLaptop++;
            }

            y += lineHeight;
            start2 = end + 1;
            number++;
        }
        return number;
    }

    private static void drawLogoScreen()
    {
        if (frameCount3 == 0)
            return;

        graphics.setClip(0, 0, 176, 205);

        if (bossPhase)
        {
            fillScreen(0xFFFFFF);
            // Anchor 17 is HCENTER|TOP, so the image is centred at x 88 and placed at (205 -
            // height)/2.
            graphics.drawImage(bufferB, 88, (205 - bufferB.getHeight()) / 2, 17);
            enemySprite.update();
            enemySprite.sprite.drawAnimation(graphics, 146, 175, false, false, enemySprite.frame, 0);
            return;
        }
        if (exitRequested)
        {
            // The full clear happens only on the first call after exitRequested is set.
            fillScreen(29238);
            exitRequested = false;
        }
        drawFramedBox(19, 99, 138, 42, 4, Integer.MAX_VALUE, false, true);
        drawOutlinedBox(19, 99, 138, 42, 4, 8962934);
        drawTextLine(graphics, texts[360], 88, 114, 2, 18, 4);
        if (frameCount3 != 0)
            drawProgressBar(48, 128, 80, frameCount3, 30);
    }

    private static void drawOptionsMenu()
    {
        int size, size2;
        int offset = 0, offset2 = 0, r, r2;

        if (screenState == 13)
        {
            size = 160;
            size2 = 20;
            offset = -4;
            offset2 = -8;
            r = 54;
            r2 = 76;
        }
        else
        {
            size = 90;
            size2 = 57;
            r = 101;
            r2 = 123;
        }

        drawBox(8, size2, 156, size, 4, Integer.MAX_VALUE, false);
        drawOutlinedBox(8, size2, 156, size, 4, 8962934);

        String tit;

        if (screenState == 13)
        {
            tit = texts[441];
            drawTextLine(graphics, texts[298], 88, offset + r2 + bufA[1] + 23, 2, 2, 4);
            drawTextLines(wrapText(texts[302], 140), 88, offset2 + r2 + bufA[1] + 40, 9, 1, 2, 4, -1);
        }
        else
            tit = texts[442 + (screenId == 16 ? 1 : 0)];

        if (screenState == 13)
        {
            // centerOffset is -1 only while the title draws.
            centerOffset = -1;
            drawTextLine(graphics, tit, 88 + tit.length() / 2, size2 + bufA[2], 1, 2, 4);
            centerOffset = 0;
        }
        else
            drawTextLine(graphics, tit, 88, size2 + bufA[2], 1, 2, 4);

        // currentRow 0 puts frame 16 at r and frame 10 at r2; currentRow 1 swaps them.
        Player2.current.sprite.drawFrame(graphics, 10, 0, 23, currentRow == 0 ? r2 : r, 0, 0);
        dirtyFlag = false;
        Player2.current.sprite.drawFrame(graphics, 16, 0, 23, currentRow == 0 ? r : r2, 0, 0);
        graphics.setColor(16777215);

        highlightIds = new int[]{275, 276};

        drawTextLine(graphics, texts[275], 88, r + bufA[1] / 2, 1, 2, currentRow == 1 ? 2 : 3);
        drawTextLine(graphics, texts[276], 88, r2 + bufA[1] / 2, 1, 2, currentRow == 0 ? 2 : 3);
        drawHeaderBar(21, false);
    }

    private static String fitText(String info, int x, int w)
    {
        // Wraps only when text starting at x would pass w. At x 8, a width of 170 reaches 178 >
        // 168, so the text is wrapped to 160.
        if (x + measureMultiline(info) > w)
            info = wrapText(info, w - x);
        return info;
    }

    private static int measureMultiline(String info)
    {
        int i = 0, last = 0, m = 0;

        if (info.indexOf('^') == -1)
            return measureText(info, 2);

        // widest of the '^'-separated lines
        for (; i < info.length(); ++i)
        {
            if (info.charAt(i) == '^' || i == info.length() - 1)
            {
                String s = "";

                if (last < i)
                    s = info.substring(last, i);

                int sw = measureText(s, 2);

                if (m < sw)
                    m = sw;

                last = i + 1;
            }
        }
        return m;
    }}
