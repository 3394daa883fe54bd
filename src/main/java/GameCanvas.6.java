import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All helpers draw through the shared static graphics and assume a 176x205 screen, which is why
 * most reset the clip to that rectangle.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static int state;
	public static long blinkTimer;
	public static int screenState;
	public static int frameCount3;
	private static Graphics graphics;
	public static String[] texts;
	public static int subState;
	private static boolean dirty;
	public static byte[][] dataTables;
	public static int[][] intTables;
	public static int counter;
	private static byte[] auxBytesA;
	private static byte[] auxBytesB;
	public static int screenId;
	public static int scrollOffset2;
	private static Image arrowIcon;
	private static Image imgFrame12;
	private static Image panelImage;
	public static int difficulty4;
	public static int lastMoveSide;
	public static byte[] capturedCells;
	public static byte[] attributes;
	public static byte[] playerCounts;
	public static String statusText;
	private static int bottomOffset;
	private static boolean isFullscreen;
	private static boolean bossPhase;
	public static byte[][][] levelData;
	private static int[] enemyIndexes;
	public static int animStep, experience, keysHeld, boxHeight, menuTextOffset;
	private static int currentRow;
	private static int cursorStep; // last selected index passed to drawMenuItems
	public static boolean compactSave;
	public static int difficulty2;
	private static InputStream dataStream;
	private static byte[][] resourceChunks;
	public static String channelName;
	public static byte[] bufA;
	public static byte[] baseHeights;
	public static int gameMode;
	private static String[] hintsB;
	public static String[] labels;
	public static String[][] captions;
	public static boolean flipSides;

	// Wraps text to maxWidth, marking line breaks with '^'
	private static String wrapText(String string, int maxWidth) {
		int startIndex=0, endIndex=1;
		String result = "";

		for(int i = 0; i < string.length();) {
			if (i != 0 && i != (string.length() - 1) && string.charAt(i - 1) != '^' && string.charAt(i) == '^' && string.charAt(i + 1) != '^') { // Delete unwanted ^
				String left = string.substring(0, i );
				String right = string.substring(i + 1, string.length());

				String buf = "";
				int gap = 0;
				if (string.charAt(i - 1) != ' ' && string.charAt(i + 1) != ' ') {
					buf = " ";
					gap = +1;
				}
				string = left + buf + right;
				i += gap;
			} else {
				i++;
			}
		}
		do {
			// Greedy fill using font 2: the line grows one character at a time until it reaches
			// maxWidth or meets a '^'.
			if (measureText(string.substring(startIndex, endIndex),2) < maxWidth && string.charAt(endIndex) != '^') // Line unterminated
				endIndex++;
			else
			{
				if (string.charAt(endIndex) != '^') { // Determine whether to stop at previous or next character
					if (string.charAt(endIndex) == ' ') // Break falls on a space
						endIndex--;

					// Steps back to the last space so multi-word lines break between words; a line
					// with no space is cut where it overflowed.
					while(endIndex >= 0 && string.charAt(endIndex) != ' ' && string.substring(startIndex, endIndex).indexOf(' ') != -1) // Multi-word lines break only at spaces
						endIndex--;
				}
				result += string.substring(startIndex, endIndex) + "^";
				// Skips the break character itself, whether that is the space or the '^'.
				startIndex = endIndex+1;

				endIndex = startIndex + 1;
			}

		}while(endIndex < string.length());

		return result + string.substring(startIndex, string.length());
	}


	private static void drawSummary() {
		if(frameCount3==0) return;
		fillScreen(0x140D);//background
		int bgX = 11;
		int bgY = 20;
		int bgWidth = 146;
		int bgHeight = 157;
		// Integer.MAX_VALUE as a colour keeps only its low 24 bits, 0xFFFFFF, so the panel fills
		// white.
		drawFramedBox(bgX,bgY,bgWidth,bgHeight, 4, Integer.MAX_VALUE, false, false);
		drawOutlinedBox(bgX, bgY, bgWidth, bgHeight, 4, 0x88C376);

		Player2.hud.renderer.drawFrame(graphics, 7, 0, 30, bgY+7,0, 0);
		drawTextLine(graphics, texts[289], 88, bgY+7 + (bufA[1]/2),1,2,0);

		int level = enemyIndexes[0];
		String wrapped = wrapText(texts[361+level],138);
		// Vertically centres up to three lines: one line starts at 96, three lines at 78.
		drawTextLines(wrapped, 88, 78 + (3-countLines(wrapped)) * 9, 9, 1, 2, 4, -1);
		if(difficulty4<1 && screenState ==10) {
			drawTextLine(graphics,captions[0][10], 88, bgY+bgHeight-14,2,2,4);
		}else {
			if(gameMode ==2) {
				drawTextLine(graphics, texts[129], 88, bgY+bgHeight-14,2,2,4);
			} else if(gameMode ==6) {
				drawTextLine(graphics, texts[127 + GameState.menuIndex], 88, bgY+bgHeight-14,2,2,4);
			} else if(frameCount3<7) {
				if(labels[0]!=null) {
					drawTextLine(graphics, labels[0]+" "+texts[472]+" "+labels[1], 88, bgY+bgHeight-14,2,2,4);
				}
			}else if((frameCount3-7)/3 < 11) {
				drawTextLine(graphics, captions[0][(frameCount3-7)/3], 88, bgY+bgHeight-14,2,2,4);
			} else {
				drawTextLine(graphics, captions[0][11], 88, bgY+bgHeight-14,2,2,4);
			}
		}
		drawProgressBar(bgX+37, bgY+153, bgWidth-66,frameCount3,38);

		// Sprites are skipped when there is no level data for this entry, and also when the text
		// exceeds four lines.
		if(levelData ==null || level >= levelData.length || levelData[level] == null) return;
		
		if(countLines(wrapped)<=4) {
			for(int i=0;i<levelData[level].length;i++) {
				// Source y is rescaled from a 220-high layout. A raw value of 143 gives
				// 110*205/220 + 60 = 162.
				SpriteSet.sprites[levelData[level][i][0]].draw(graphics, (levelData[level][i][3]*176/176), (readShort(levelData[level][i], 4) - 33) *205/220+60, levelData[level][i][6]==1, false,  readShort(levelData[level][i], 1), levelData[level][i][7]);
			}
		}

	}

	private static void drawProgressBar(int barX,int barY,int barWidth,int current, int total) {
		graphics.setClip(0, 0, 176, 205);
		if(bossPhase) {
			graphics.setColor(0x172056);
			graphics.fillRect(barX, barY+2, barWidth, 1+(bossPhase?1:0));
			graphics.setColor(0xff7700);
			// current is clamped so the bar never overruns. total must not be zero.
			if(current>total) current = total;
			graphics.fillRect(barX, barY+2, current*barWidth/total, 1+(bossPhase?1:0));
			graphics.setColor(0xcccccc);
			graphics.drawRect(barX - 2, barY, barWidth + 3, 4 + (bossPhase?1:0));
		}else {
			graphics.setColor(0x7fffffff);
			graphics.fillRect(barX, barY, barWidth, 4);
			graphics.setColor(0x000000);
			graphics.drawRect(barX, barY, barWidth-1, 3);
			graphics.setColor(0xff7700);
			if(current>total) current = total;
			// Inset one pixel on each side. With barWidth 80, current 19 and total 38, the fill is
			// 40 - 2 = 38 wide.
			graphics.fillRect(barX+1, barY+1, current*barWidth/total-2, 2);
		}
	}

	/**
	 * posY is used as the horizontal position and xPos as the vertical one.
	 */
	private static void drawTitledPanel(int posY,int xPos, String title, int size, int anchor,
			int mode, boolean redBox) {
		graphics.setClip(0, 0, 176, 205);
		if (redBox)
			Player2.hud.renderer.drawFrame(graphics, 2, 1, posY, xPos, 0, 0);
		else
			Player2.hud.renderer.drawFrame(graphics, 7, 0, posY + 29, xPos + 1, 0, 0);
		int line = xPos + (size == 2 ? 6 : 5);
		line-=1;
		// With mode bit 2 set, the title is centred on 88 whatever posY is.
		if((mode & 2) != 0) drawTextLine(graphics, title, (176 / 2), line, size, mode, anchor);
		else drawTextLine(graphics, title, posY, line, size, mode, anchor);
	}

	private static void drawBanner(String text) {
		graphics.setClip(0, 27, 176, 43);
		if(animStep < 43) {
			graphics.setColor(0x9CFF75);
			// Each line sweeps 36 pixels per step from opposite sides, so both cover the full 176
			// width by step 5.
			graphics.drawLine(0, 27 + experience, animStep * 36, 27 + experience);
			graphics.setColor(0x254C01);
			graphics.drawLine(176 - animStep * 36, 68 - experience, 176, 68 - experience);
		} else {
			graphics.setColor(0x9CFF75);
			graphics.drawLine(keysHeld, 27 + experience, 176, 27 + experience);
		}
		if(animStep>4) {
			// Only fires on the single frame where animStep is 5.
			if (GameState.stage == 0 && GameState.level >= 3  && GameState.level <= 8 && difficulty2 != 99 && animStep == 5) {
				playSound(6);
			}
			// MIDP setColor ignores the top byte, so 0x7F187B05 paints as plain 0x187B05 with no
			// transparency. The same holds for 0x7fffffff, which is white.
			graphics.setColor(0x7F187B05);
			graphics.fillRect(0, 28+experience, 176, 40 - experience * 2);
			graphics.setClip(0, 17, 176, 205);
			int iconStart = 176-imgFrame12.getWidth()-8;
			int imgOffset = 0;
			if (text.length() > 15) {
				imgOffset = 4;
			}
			if (animStep < 37)
				graphics.drawImage(imgFrame12, iconStart + imgOffset, 19, 0);
			if (animStep < 38)
				drawTextLine(graphics, text, iconStart >> 1, 48, 0, 18, 0);
			// From step 38 to 42, experience grows by 4 per frame, closing the band from both
			// edges. After five steps it reaches 20, and the fill height 40 - 2*20 is 0.
			if(animStep>37 && animStep<43) {
				experience+=4;
			}
			// After the close, the top line slides off to the right 88 pixels per frame.
			// experience and keysHeld are never reset here.
			if(animStep>42) {
				keysHeld+=176/2;
			}
		}
		animStep++;
	}

	/**
	 * When gameMode is 2, the early return skips the reset at the end, so each call keeps cutting
	 * boxHeight to 3/4.
	 */
	private static void drawPlayerList() {
		if(GameState.level !=1) {
			boxHeight =boxHeight*3/4;
		}
		if(gameMode==2) return;

		graphics.setClip(0, 0, 176, 205);
		drawScrollBar(152, boxHeight, 46, 0x7F187B05);
		if(animStep>4 && animStep<41) {
			int y=153+(boxHeight>>1)-(GameState.level ==1?6:0);
			drawLargeDigitAt(GameState.homeIndex,46, y,16);
			drawScoreFrame(graphics, 46, y, 0, 16);
			drawLargeDigitAt(GameState.awayIndex,117, y,16);
			drawScoreFrame(graphics, 117, y, 0, 16);
			drawTextLine(graphics, hintsB[GameState.homeIndex], 39, y, 0, 20, 0);
			drawTextLine(graphics, hintsB[GameState.awayIndex], 137, y, 0, 17, 0);

			// On level 1, a score that is not the picked side blinks: it is shown for 3 ticks out
			// of every 6.
			if(GameState.level !=1 || GameState.pick == GameState.homeIndex || GameState.tick % 6 < 3) {
				// flipSides swaps which state's score appears on the left.
				GameState side = flipSides ? GameState.homeState : GameState.awayState;
				drawTextLine(graphics,""+side.score,80, y, 0, 20, 0);
			}
			if(GameState.level !=1 || GameState.pick == GameState.awayIndex || GameState.tick % 6 < 3) {
				GameState side = flipSides ? GameState.awayState : GameState.homeState;
				drawTextLine(graphics,""+side.score, 97, y, 0, 17, 0);
			}
			drawTextLine(graphics, "-", 176/2, y, 0, 18, 0);

			if(GameState.level == 1) {
				y+=bufA[1]-3;
				drawTextLine(graphics, statusText, 88, y, 2, 2, 0);
			}
		}
		boxHeight = bufA[2]*3+6;
		return;
	}

	private static void drawMessageBox() {
		resetLayout();
		channelName = fitText(channelName, 50+5,176-8);
		int lines= countLines(channelName);
		// One row taller than the wrapped text. It is restored to the three-row default at the
		// end.
		boxHeight= bufA[2]*(lines+1)+3;
		drawScrollBar(135, boxHeight+3, 50*2, 0x7F187B05);

		if(animStep>4 && animStep<95) {
			if(lastMoveSide!=-1 && playerCounts[lastMoveSide] != attributes[lastMoveSide] && GameState.stage==12) {
				// hideOrigin is 3 for steps below 50, then 0.
				drawCountRows(lastMoveSide, (animStep<50?3:0));
			}else {
				drawTextLines(channelName, 50+5, 140-2, 9, 1,1, 0, -1);
			}
			if(GameState.stage ==2) {
				drawMarker(5, 1+130+boxHeight-bottomOffset, 1);
			}else {
				drawMarker(5, 1+130+boxHeight-bottomOffset, 0);
			}
		}
		boxHeight = bufA[2]*3+6;
		return;
	}


	private static void drawCountRows(int s, int hideOrigin) {
		int y = 147;
		drawLargeDigit(s,50+5,y);
		graphics.setColor(0xcccccc);
		int maxPick = playerCounts[s] - attributes[s];
		for(int i=0;i<playerCounts[s]-attributes[s];i++) {
			graphics.setClip(50+5, 127+5, 121, boxHeight+5);
			graphics.setColor(hideOrigin==3?0x000000:0x00ff00);
			// Rows are centred on 144, half of 13 apart. With maxPick 3 they fall at 131, 144 and
			// 157. With maxPick 2, integer division gives 138 and 150.
			int offset = 144+(i*2-(maxPick)+1)*13/2;
			// A hideOrigin of 0 puts the apex above the base. Any other value flips the triangle
			// downward.
			graphics.fillTriangle(193, offset-(hideOrigin==0?0:5), 202, offset-(hideOrigin==0?0:5), 197, offset-(hideOrigin ==0?5:0));
			// capturedCells holds 6 entries per side. hideOrigin 3 shifts the caption index by
			// three along with the black colour.
			drawTextLine(graphics, captions[s][capturedCells[6*s+i+hideOrigin+3-playerCounts[s]]], 80, 155+baseHeights[2]+(i*2-(maxPick)+1)*13/2, 2, 9, 3);
		}
	}

	private static void drawPips(int x, int y, int side, int filled) {
		int primary = side == 0 ? 0xff : 0xffff00;
		// Side 0 ramps from 0x0000FF by +0x1800 per cell, reaching 0x00D8FF at cell 9. The other
		// side falls from 0xFFFF00 to 0xFF2700.
		int step = side == 0 ? 0x00001800 : -6144;
		graphics.setClip(x - 1, y - 1, 62 + 1, 6 + 1);
		// Ten cells on a 6-pixel pitch, each 5 pixels filled. A filled value above 10 fills them
		// all.
		for (int index = 0; index < 10; index++) {
			if (index < filled) {
				graphics.setColor(primary + index * step);
				graphics.fillRect(x + index * 6, y, 6 - 1, 6 - 1);
			}
			graphics.setColor(0x000000);
			graphics.drawLine(x + index * 6, y, x + index * 6, y + 6 - 1 - 1);
			graphics.drawLine(x + index * 6 + 6 - 1, y, x + index * 6 + 6 - 1, y + 6 - 1 - 1);
		}
		graphics.setColor(0x000000);
		graphics.drawLine(x + 61 - 1, y - 1, x + 61 - 1, y + 6 - 1);
		graphics.drawRect(x - 1, y - 1, 62 - 2, 6);
		graphics.setClip(0, 0, 176, 205);
	}

	private static void drawMenuItems(Graphics g, int left, int x, int count, int selected, int[] itemsInfo, int shadowOffset, boolean drawShadow) {
		int itemSpacing = count == 2 ? 7 : 5;
		int firstIndex = 0;
		g.setClip(0, 0, 176, 205);
		if (screenId == 101)
			firstIndex += scrollOffset2;
		// On screen 101 the list starts at scrollOffset2, and hidden items (1 unless dirty, 5 and
		// 6 unless their slot is free) do not advance x, so the following items close up.
		for (int fi = firstIndex; fi < count; fi++) {
			if((dirty || screenId != 101 || fi != 1) &&
					(InputHandler.isSlotOneFree() || screenId != 101 || fi != 5) &&
					(InputHandler.isSlotTwoFree() || screenId != 101 || fi != 6) )
			{
				if (cursorStep != selected) {
					cursorStep = selected;
				}
				if(dirty && screenId==101 && fi==1) {
					Player2.menu.renderer.draw(g, 146, x, false, false, Player2.menu.rowWidth, 0);
					Player2.menu.refresh();
				}
				if (fi == selected) {
					Player2.hud.renderer.drawFrame(g, 9, 0, 12, x, 0, 0);
				} else if(screenId==101 && (fi==5 || fi == 6)) {
					Player2.hud.renderer.drawFrame(g, 17, 0, 12, x, 0, 0);
				} else {
					Player2.hud.renderer.drawFrame(g, 15, 0, 12, x, 0, 0);
				}
				// Draw menu item text
				int textY = x + bufA[1]/2;
				int sep = screenId == 101 && (fi == 5 || fi == 6) ? 1 : 0;
				drawTextLine(g, texts[itemsInfo[fi]], selected == fi ? left + shadowOffset - 2 : left + shadowOffset, textY, 1, 1, selected == fi ? 2 : sep != 0 ? 6 : 3);
				// The arrow blinks, showing for 4 of every 7 blinkTimer values next to an unset
				// save slot.
				if(!compactSave && sep!=0 && ((fi==5 && !InputHandler.isSlotOneSet()) || (fi ==6 && !InputHandler.isSlotTwoSet())) && blinkTimer % 7L < 4L) {
					g.drawImage(arrowIcon, left + menuTextOffset + 120, textY, 0);
				}
				if (drawShadow) {
					// continue also skips the x advance at the end of the loop, so the next item
					// draws at the same y.
					if (screenId == 120 && (fi > 3 || (count == 2 && fi > 0))) {
						continue;
					}
					g.setColor(0x000000);
					g.drawRect(114, x-1, 61, 14);
					g.setColor(0xFFFFFF);
					g.fillRect(115, x, 60, 13);
					if (fi == currentRow) {
						drawUnitMarkerDefault(144, x - 4, 18, 1);
					}
				}
				// Row pitch is 23 for two items and 21 otherwise.
				x += 16 + itemSpacing;
			}
		}

	}
	private static void resetClip() {
		graphics.setClip(0, 0, 176, 205);
	}
	// Outline of a box with cut corners
	private static void drawOutlinedBox(int screenX, int screenY, int contentW, int contentH, int cornerSize, int flag){
		graphics.setClip(0, 0, 176, 205);
		graphics.setColor(flag);
		// Boxes wider than 130 are recentred and the given x is ignored. For width 146: (176 - 146
		// - 3)/2 = 13.
		if(contentW>130)screenX=(176-contentW-3)/2;
		// Each edge is drawn twice, one pixel apart, to give a 2-pixel stroke.
		graphics.drawLine(screenX+cornerSize, screenY, screenX+contentW, screenY);
		graphics.drawLine(screenX+cornerSize+1, screenY-1, screenX+contentW-1, screenY-1);
		graphics.drawLine(screenX+cornerSize, screenY, screenX, screenY+cornerSize);
		graphics.drawLine(screenX+cornerSize-1, screenY, screenX, screenY+cornerSize-1);
		graphics.drawLine(screenX, screenY+cornerSize, screenX, screenY+contentH);
		graphics.drawLine(screenX-1, screenY+cornerSize+1, screenX-1, screenY+contentH-1);
		graphics.drawLine(screenX, screenY+contentH, screenX+cornerSize, screenY+cornerSize+contentH);
		graphics.drawLine(screenX, screenY+contentH+1, screenX+cornerSize-1, screenY+cornerSize+contentH);
		graphics.drawLine(screenX+contentW, screenY, screenX+contentW+cornerSize, screenY+cornerSize);
		graphics.drawLine(screenX+contentW+1, screenY, screenX+contentW+cornerSize, screenY+cornerSize-1);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+cornerSize, screenX+contentW+cornerSize, screenY+contentH);
		graphics.drawLine(screenX+contentW+cornerSize+1, screenY+cornerSize+1, screenX+contentW+cornerSize+1, screenY+contentH-1);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+contentH, screenX+contentW, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+contentH+1, screenX+contentW+1, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+cornerSize, screenY+contentH+cornerSize, screenX+contentW, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+cornerSize+1, screenY+contentH+cornerSize+1, screenX+contentW-1, screenY+contentH+cornerSize+1);
		// Leaves this colour current for whatever draws next.
		graphics.setColor(5525841);
		graphics.setClip(0, 0, 176, 205);
	}
	private static int[] createFilledBuffer(int width, int height, int offset, int color) {
		int[] buf = new int[(width+offset) * (height+offset)];
		for(int i = 0; i < (width+offset) * (height+offset);i++) {
			buf[i] = color;
		}
		return buf;
	}
	private static void drawBox(int screenX, int screenY, int contentW, int contentH, int strokeW, int flag, boolean flag2) {
		drawFramedBox(screenX, screenY, contentW, contentH, strokeW, flag, flag2, false);
	}
	private static void drawFramedBox(int screenX, int screenY, int contentW, int contentH, int cornerSize, int flag, boolean flag2, boolean paintStripe) {
		// flag2 insets the box by 5 on every side and skips recentring.
		if(flag2) {
			screenX+=5;
			screenY+=5;
			contentW-=10;
			contentH-=10;
		} else {
			if(contentW>130)
				screenX=(176-contentW-3)/2;
		}
		// The pixel-buffer path returns before the clip reset and the outline.
		if(paintStripe) {
			SpriteSet.drawPixelBuffer(graphics, createFilledBuffer(contentW-1, contentH-1, cornerSize, flag), 0, contentW-1+cornerSize, screenX+1, screenY+1, contentW-1+cornerSize, contentH-1+cornerSize, paintStripe);
			return;
		}
		graphics.setClip(0, 0, 176, 205);
		int fillW = contentW - cornerSize;
		int fillH = contentH + cornerSize;
		graphics.setColor(flag);
		// Two overlapping rectangles plus four corner triangles fill the cut-corner shape. The
		// outline after them is drawn in the same fill colour.
		graphics.fillRect(screenX+cornerSize, screenY, fillW, fillH);
		graphics.fillRect(screenX, screenY+cornerSize, contentW+cornerSize, contentH-cornerSize);
		graphics.fillTriangle(screenX+cornerSize, screenY, screenX, screenY+cornerSize, screenX+cornerSize, screenY+cornerSize);
		graphics.fillTriangle(screenX, screenY+contentH, screenX+cornerSize, screenY+contentH, screenX+cornerSize, screenY+contentH+cornerSize);
		graphics.fillTriangle(screenX+contentW, screenY, screenX+contentW, screenY+cornerSize, screenX+contentW+cornerSize, screenY+cornerSize);
		graphics.fillTriangle(screenX+contentW, screenY+contentH+cornerSize, screenX+contentW, screenY+contentH, screenX+contentW+cornerSize, screenY+contentH);
		graphics.drawLine(screenX+cornerSize, screenY, screenX+contentW, screenY);
		graphics.drawLine(screenX+cornerSize+1, screenY-1, screenX+contentW-1, screenY-1);
		graphics.drawLine(screenX+cornerSize, screenY, screenX, screenY+cornerSize);
		graphics.drawLine(screenX+cornerSize-1, screenY, screenX, screenY+cornerSize-1);
		graphics.drawLine(screenX, screenY+cornerSize, screenX, screenY+contentH);
		graphics.drawLine(screenX-1, screenY+cornerSize+1, screenX-1, screenY+contentH-1);
		graphics.drawLine(screenX, screenY+contentH, screenX+cornerSize, screenY+cornerSize+contentH);
		graphics.drawLine(screenX, screenY+contentH+1, screenX+cornerSize-1, screenY+cornerSize+contentH);
		graphics.drawLine(screenX+contentW, screenY, screenX+contentW+cornerSize, screenY+cornerSize);
		graphics.drawLine(screenX+contentW+1, screenY, screenX+contentW+cornerSize, screenY+cornerSize-1);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+cornerSize, screenX+contentW+cornerSize, screenY+contentH);
		graphics.drawLine(screenX+contentW+cornerSize+1, screenY+cornerSize+1, screenX+contentW+cornerSize+1, screenY+contentH-1);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+contentH, screenX+contentW, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+contentW+cornerSize, screenY+contentH+1, screenX+contentW+1, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+cornerSize, screenY+contentH+cornerSize, screenX+contentW, screenY+contentH+cornerSize);
		graphics.drawLine(screenX+cornerSize+1, screenY+contentH+cornerSize+1, screenX+contentW-1, screenY+contentH+cornerSize+1);
		graphics.setColor(5525841);
		graphics.setClip(0, 0, 176, 205);
	}

}
