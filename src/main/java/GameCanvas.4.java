import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public static int counter;
   public static int screenState;
   private static Graphics graphics;
   public static String[] texts;
   public static int state;
   public static int screenId;
   private static Image background2;
   private static Image cursorImage;
   private static Image barImage2;
   private static Image barImage3;
   private static Image logoImage;
   public static boolean autoPlay2;
   public static int markedIndex;
   public static int pendingCounter;
   private static StringBuffer textBuffer;
   public static byte[] boardA;
   public static byte[] attributes;
   public static byte[] deckArray;
   public static Unit activeUnit;
   private static int scrollY;
   private static int activeCard;
   public static String statusText;
   private static int labelX;
   private static int fouls;
   private static boolean clipEnabled;
   public static int clipLeft;
   public static int clipRight;
   public static byte currentLevel;
   public static int cursorX;
   public static int cursorY;
   private static int animFrame2;
   private static int currentRow;
   private static int columnCursor;
   private static int[] buffValues;
   public static boolean sessionActive;
   private static boolean dirtyFlag;
   public static int minutes;
   private static boolean dirtyFlag2;
   public static Image[] spriteImages;
   public static byte[] bufA;
   public static String[] labels;
   public static String[][] captions;
   public static byte[] cellData;
   private static short[] boardSquares;
   private static int screenMode;
   public static boolean confirming;

   /**
    * Reads four bytes with the first one least significant; & 255 stops sign extension. Bytes 01
    * 00 00 00 give 1.
    */
   private static int readIntLE(DataInputStream in) throws Exception {
      int b3 = in.readByte() & 255;
      int b2 = in.readByte() & 255;
      int b1 = in.readByte() & 255;
      int b0 = in.readByte() & 255;
      return b0 << 24 | b1 << 16 | b2 << 8 | b3;
   }

   /**
    * Adds size once, so only val from -size upwards wraps into 0..size-1; for example -1 with size
    * 5 gives 4.
    */
   private static int wrapIndex(int val, int size) {
      val = (val + size) % size;
      return val;
   }

   /**
    * The negative key is checked first, so if both keys are down the value steps down.
    */
   private static int adjustWrapped(int keyNeg, int keyPos, int val, int size, boolean markDirty) {
      if (isPressedNow(keyNeg) || isPressedNow(keyPos)) {
         if (isPressedNow(keyNeg)) {
            val = wrapIndex(--val, size);
         } else {
            val = wrapIndex(++val, size);
         }

         if (markDirty) {
            dirtyFlag = true;
         }
      }

      return val;
   }

   private static void drawScrollingText(String text) {
      graphics.setClip(0, 0, 176, 205);
      if (screenId != 113) {
         drawFramedBox(5, 26, 162, 147, 4, 2147483647, false, true);
         drawOutlinedBox(5, 26, 162, 147, 4, 8962934);
      }

      graphics.setClip(5, 36, 162, 125);
      graphics.setColor(2147483647);
      int x = 18;
      int wrapWidth = 1;
      if (screenId != 121) {
         x = 88;
         wrapWidth = 2;
      }

      // screenMode 5 overrides the layout chosen from screenId.
      if (screenMode == 5) {
         x = 18;
         wrapWidth = 1;
      }

      // activeCard 1 to 4 moves the text one pixel every i[activeCard] frames; 5 to 7 move
      // i[activeCard] pixels every frame. It must stay within 0..7 for this table.
      int lines = drawWrappedText(text, x, scrollY, 12, wrapWidth, 4, -1, false, true);
      int[] i = new int[]{0, 5, 3, 2, 1, 2, 3, 4};
      if (activeCard != 0) {
         if (activeCard < 5) {
            if (animFrame2 % i[activeCard] == 0) {
               --scrollY;
            }
         } else if (activeCard >= 5) {
            scrollY -= i[activeCard];
         }
      }

      // Once the last line's bottom rises above y 20 the text restarts at y 177.
      if (scrollY + lines * 12 < 20) {
         scrollY = 177;
      }

   }

   /**
    * Thresholds: 90 and up gives 1, 80 to 89 gives 2, 70 to 79 gives 6, below 70 gives 4.
    */
   private static int rateToColor(int i) {
      if (cellData[i] >= 90) {
         return 1;
      } else if (cellData[i] >= 80) {
         return 2;
      } else {
         return cellData[i] >= 70 ? 6 : 4;
      }
   }

   /**
    * Draws 11 list rows from pendingCounter on, a pitch view, and the detail panel chosen by
    * columnCursor.
    */
   private static void drawRoster() {
      int ypos = 49;
      int yd = 39;
      int[] arrayX = new int[3];
      int[] arrayY = new int[3];
      boolean[] arraySelectionState = new boolean[3];
      int ol = -1;
      drawFramedBox(2, 20, 93, 9, 4, 2147483647, false, true);
      drawOutlinedBox(2, 20, 93, 9, 4, 8962934);
      if (cursorImage != null) {
         drawLargeIcon(graphics, screenMode == 0 ? buffValues[0] : boardSquares[buffValues[0]], 9, 22);
      } else {
         drawLargeDigit(0, 9, 22);
      }

      drawTextLine(graphics, labels[0], 25, 22, 1, 1, 4);
      drawFramedBox(2, 35, 93, 149, 4, 2147483647, false, true);
      drawOutlinedBox(2, 35, 93, 149, 4, 8962934);
      graphics.setColor(15132394);
      int rateWidth = measureText("99%", 2);

      for(int i = pendingCounter; i < pendingCounter + 11; ++i) {
         boolean markerDirty = false;
         graphics.setClip(0, 0, 176, 205);
         // Rows past index 10 are shaded.
         if (i > 10) {
            graphics.setColor(2144522966);
            graphics.fillRect(5, ypos - 3, 90, 11);
         } else if (GameState.currentSide.units[i].status == 1) {
            graphics.setColor(7566195);
            graphics.fillRect(5, ypos - 3, 90, 11);
         }

         if (screenId == 51) {
            int bgColor = 0;
            if (i == markedIndex) {
               bgColor = 2132310789;
            } else if (i == currentRow && (!autoPlay2 || sessionActive)) {
               bgColor = 11795368;
            }

            if (bgColor != 0) {
               graphics.setColor(bgColor);
               graphics.fillRect(5, ypos - 3, 90, 11);
            }
         }

         // Each record is 20 bytes; boardA values are taken modulo 42 to pick the record.
         int n = boardA[i] % 42;
         String labelText = "";
         if (i < 11) {
            labelText = texts[262 + GameState.sides[0].units[i].kind];
         } else {
            // Row 11 always gets texts[262]; later rows pick a label from the bits of byte 19.
            if (i == 11) {
               labelText = texts[262];
               markerDirty = true;
            }

            for(int j = 0; j < 4 && !markerDirty; ++j) {
               if ((cellData[0 + i * 20 + 19] & 7) == 0 && j == 0) {
                  labelText = texts[262];
                  break;
               }

               // For j == 0 the shift is 1 << -1, which Java reads as 1 << 31, so this tests the
               // sign bit of the widened byte.
               if ((cellData[0 + i * 20 + 19] & 1 << j - 1) != 0) {
                  labelText = texts[262 + j];
                  break;
               }
            }
         }

         int idx = 4;
         if (i == markedIndex) {
            idx = 3;
         } else if (i != currentRow || autoPlay2 && !sessionActive) {
            if (i > 10) {
               idx = 4;
            } else if (GameState.currentSide.units[i].status == 1) {
               idx = 0;
            }
         } else {
            idx = 5;
         }

         drawTextLine(graphics, labelText, 5, ypos + 1, 2, 1, idx);
         int modeCount = 0;

         // Counts set bits of byte 17; the icon shows at most three, as sprite 37, 36 or 35.
         for(int b = 0; b < 8; ++b) {
            if ((cellData[boardA[i] % 42 * 20 + 17] & 1 << b) != 0) {
               ++modeCount;
            }
         }

         if (modeCount > 3) {
            modeCount = 3;
         }

         int modeX = 96 - rateWidth - 6 - 12;
         if (modeCount != 0) {
            SpriteHolder.hud.sprites.draw(graphics, 37 - (modeCount - 1), 0, modeX - 44, ypos, 0, 0);
         }

         // A selected caption that does not fit its column scrolls sideways.
         if (i == currentRow && (!autoPlay2 || sessionActive) && measureText(captions[0][n], 2) > 33) {
            clipLeft = 27;
            clipRight = 66;
            clipEnabled = true;
            fouls = drawTextLine(graphics, captions[0][n], labelX, ypos - 1, 2, 1, idx);
            labelX -= 2;
            clipEnabled = false;
            // Once the caption has fully scrolled past x 30 it restarts at the right clip edge and
            // sets dirtyFlag2.
            if (labelX + fouls < 30) {
               labelX = clipRight;
               dirtyFlag2 = true;
            }
         } else {
            clipLeft = 23;
            clipRight = 61;
            clipEnabled = true;
            drawTextLine(graphics, captions[0][n], 26, ypos - 1, 2, 1, idx);
            clipEnabled = false;
         }

         textBuffer.delete(0, textBuffer.length());
         int z;
         // boardA values above 10 index reserves at value - 11; lower values index units.
         if (i < 11) {
            if (boardA[i] > 10) {
               z = 99 - clamp(GameState.currentSide.reserves[boardA[i] - 11] >> 1, 0, 99);
            } else {
               z = 99 - clamp(GameState.currentSide.units[i].strength >> 1, 0, 99);
            }
         } else if (boardA[i] < 11) {
            z = 99 - clamp(GameState.currentSide.units[boardA[i]].strength >> 1, 0, 99);
         } else {
            z = 99 - clamp(GameState.currentSide.reserves[i - 11] >> 1, 0, 99);
         }

         // Pads to two digits, so 5 shows as "05%".
         if (z < 10) {
            textBuffer.append('0');
         }

         textBuffer.append(z);
         textBuffer.append("%");
         drawTextLine(graphics, textBuffer.toString(), 94, ypos + 1, 2, 4, idx);
         // barImage3 is drawn through a 12 by 12 clip, so each 12 pixel step upward selects the
         // next frame; ypos is restored after.
         ypos -= 2;
         graphics.setClip(modeX, ypos, 12, 12);
         graphics.setColor(0);
         graphics.fillRect(modeX, ypos, 12, 12);
         byte go = cellData[0 + n * 20 + 16];
         GameState side = GameState.currentSide;
         // Injury uses frame 4 or 5 and benched uses frame 5, ahead of the frame picked by byte
         // 16.
         if (i < 11 && boardA[i] < 11 && side.units[i].injury > 0) {
            graphics.drawImage(barImage3, modeX, ypos - 12 * (side.units[i].injury > 1 ? 5 : 4), 20);
         } else if (side.benched[i]) {
            graphics.drawImage(barImage3, modeX, ypos - 60, 20);
         } else if (go == 0) {
            graphics.drawImage(barImage3, modeX, ypos, 20);
         } else if (go == 1) {
            graphics.drawImage(barImage3, modeX, ypos - 12, 20);
         } else if (go == 2) {
            graphics.drawImage(barImage3, modeX, ypos - 24, 20);
         } else {
            graphics.drawImage(barImage3, modeX, ypos - 36, 20);
         }

         ypos += 2;
         graphics.setClip(0, 0, 176, 205);
         graphics.setColor(0);
         // The last of the 11 rows gets no separator.
         if (i - pendingCounter != 10) {
            graphics.drawLine(5, ypos + 12 - 4, 95, ypos + 12 - 4);
         }

         ypos += 12;
      }

      graphics.setColor(0);
      graphics.setClip(0, 0, 176, 205);
      graphics.drawLine(24, 47, 24, 176);
      graphics.drawLine(96 - rateWidth - 7 - 12, 47, 96 - rateWidth - 7 - 12, 176);
      graphics.drawLine(96 - rateWidth - 6, 47, 96 - rateWidth - 6, 176);
      graphics.setClip(0, 0, 176, 205);
      drawFramedBox(103, 27, 66, 112, 4, 2147483647, false, true);
      drawOutlinedBox(103, 27, 66, 112, 4, 8962934);
      drawFramedBox(103, 147, 66, 40, 4, 2147483647, false, true);
      drawOutlinedBox(103, 147, 66, 40, 4, 8962934);
      // Scales the background by 320/256 and 281/256; a width of 64 becomes 80.
      int w = background2.getWidth() * 320 >> 8;
      int h = background2.getHeight() * 281 >> 8;
      setCameraParams((279 - w) / 2, 149 - h + background2.getHeight(), w, h);
      graphics.drawImage(background2, 140, 149, 17);
      SpriteHolder.hud.sprites.draw(graphics, 1, 0, 103, 19, 0, 0);
      drawUnitMarkerDefault(139, 19 + bufA[1] / 2 - 2, 26, 1);
      if (columnCursor == 3) {
         drawTextLine(graphics, texts[214], 139, 19 + bufA[1] / 2, 2, 2, 0);
      } else {
         drawTextLine(graphics, texts[214 + columnCursor], 139, 19 + bufA[1] / 2, 2, 2, 0);
      }

      for(int index = 0; index < 11; ++index) {
         GameState side = GameState.currentSide;
         Unit u = side.units[index];
         int kind = u.kind;
         // The shift binds after the addition, so (-16 + (gridX + 16) / 2) is multiplied by 32.
         computeProjection(-(-16 + (u.gridX + 16) / 2 << 5), -(u.gridY << 5));
         if (side.units[index].status == 0) {
            if (kind != 3) {
               drawSelectableSprite(cursorX - 1, cursorY - 3, kind, index == currentRow && !autoPlay2);
            } else {
               // Kind 3 markers are held back, at most three fit in these arrays, and they are
               // drawn after all others.
               ++ol;
               arrayX[ol] = cursorX;
               arrayY[ol] = cursorY;
               arraySelectionState[ol] = index == currentRow && !autoPlay2;
            }
         }
      }

      // Push two overlapping markers of kind 3 apart.
      if (ol > 0 && Math.abs(arrayX[ol] - arrayX[ol - 1]) < 6) {
         int shift = arrayX[ol] > arrayX[ol - 1] ? 1 : -1;
         arrayX[ol] += shift;
         arrayX[ol - 1] -= shift;
      }

      for(; ol >= 0; --ol) {
         drawSelectableSprite(arrayX[ol] - 1, arrayY[ol] - 3, 3, arraySelectionState[ol]);
      }

      int n = boardA[currentRow] % 42;
      int cellOffset = 0 + boardA[currentRow] % 42 * 20;
      if (confirming) {
         drawOptionsMenu(currentRow == 0 || currentRow == 11);
      } else {
         int y;
         int b;
         if (columnCursor == 0) {
            y = yd;

            // b runs from 8 to 14 here, so the b == 0 branches never apply in this loop.
            for(b = 8; b < 15; ++b) {
               if (markedIndex != -1) {
                  if ((cellData[0 + n * 20 + 19] & 7) == 0 && b == 0) {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     drawTextLine(graphics, "" + cellData[0 + boardA[markedIndex] % 42 * 20 + b], 157, y, 2, 4, rateToColor(0 + boardA[markedIndex] % 42 * 20 + b));
                     ++b;
                  } else if (b == 0) {
                     ++b;
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     drawTextLine(graphics, "" + cellData[0 + boardA[markedIndex] % 42 * 20 + b - 1], 157, y, 2, 4, rateToColor(0 + boardA[markedIndex] % 42 * 20 + b - 1));
                  } else {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     drawTextLine(graphics, "" + cellData[0 + boardA[markedIndex] % 42 * 20 + b - 1], 157, y, 2, 4, rateToColor(0 + boardA[markedIndex] % 42 * 20 + b - 1));
                  }
               }

               if ((cellData[0 + n * 20 + 19] & 7) == 0 && b == 0) {
                  if (markedIndex == -1) {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                  }

                  drawTextLine(graphics, "" + cellData[0 + n * 20 + b], 172, y, 2, 4, rateToColor(0 + n * 20 + b));
                  ++b;
               } else if (b == 0) {
                  ++b;
                  if (markedIndex == -1) {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                  }

                  drawTextLine(graphics, "" + cellData[0 + n * 20 + b - 1], 172, y, 2, 4, rateToColor(0 + n * 20 + b - 1));
               } else {
                  if (markedIndex == -1) {
                     drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                  }

                  drawTextLine(graphics, "" + cellData[0 + n * 20 + b - 1], 172, y, 2, 4, rateToColor(0 + n * 20 + b - 1));
               }

               y += 12;
            }
         } else if (columnCursor == 1) {
            y = yd;

            for(b = 0; b < 8; ++b) {
               if ((cellData[0 + n * 20 + 17] & 1 << b) != 0) {
                  drawTextLine(graphics, texts[267 + b], 105, y, 2, 1, 4);
                  y += 12;
               }
            }
         } else {
            if (columnCursor == 2) {
               byte role = cellData[0 + n * 20 + 14];
               drawTextLine(graphics, texts[213], 105, 39, 2, 1, 4);
               int rowY = 51 + (12 + drawTextLines(texts[143 + role], 105, 51, bufA[2], 2, 1, 4, -1) * bufA[2] - bufA[2] / 2);
               String s = "";

               for(int i = 0; i < 4; ++i) {
                  if ((cellData[0 + n * 20 + 19] & 7) == 0 && i == 0) {
                     s = s + texts[262];
                  } else if ((cellData[0 + n * 20 + 19] & 1 << i - 1) != 0) {
                     if (s != texts[510]) {
                        s = s + ' ';
                     }

                     s = s + texts[262 + i];
                  }
               }

               drawTextLine(graphics, texts[261], 105, rowY, 2, 1, 4);
               drawTextLine(graphics, s, 169, rowY, 2, 4, 4);
               // The chart, the current shape and, with a marked row, its shape and a blend of
               // both are drawn centred on 139, 110.
               drawHexChart(currentLevel, 139, 110, 22, (cellData[0 + n * 20 + 19] & 7) == 0);
               drawShape(139, 110, 2, cellData, cellOffset, 1, 2147483647, 2147445772, (cellData[0 + n * 20 + 19] & 7) == 0);
               if (markedIndex != -1) {
                  int markedOffset = 0 + boardA[markedIndex] % 42 * 20;
                  boolean sameRow = currentRow == markedIndex;
                  drawShape(139, 110, 2, cellData, markedOffset, 2, 2147483647, 49139, (cellData[markedOffset + 19] & 7) == 0);
                  if (!sameRow) {
                     drawBlendedShape(139, 110, 2, cellData, cellData, markedOffset, cellOffset);
                  }
               }
            } else if (columnCursor == 3) {
               y = yd;

               // Both branches draw seven rows, and the first row always shows byte 0. Its label
               // is texts[195] when the low three bits of byte 19 are clear, else texts[196]; the
               // b bumps keep labels texts[195 + b] paired with byte b - 1.
               for(b = 0; b < 8; ++b) {
                  // With a marked row, its values sit at x 157 beside the current row's at x 172,
                  // and only this block draws the label; its bump leaves b at 1, so the block
                  // below falls to its last branch and still reads byte 0.
                  if (markedIndex != -1) {
                     if ((cellData[0 + n * 20 + 19] & 7) == 0 && b == 0) {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                        drawTextLine(graphics, "" + cellData[0 + boardA[markedIndex] % 42 * 20 + b], 157, y, 2, 4, rateToColor(0 + boardA[markedIndex] % 42 * 20 + b));
                        ++b;
                     } else if (b == 0) {
                        ++b;
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                        drawTextLine(graphics, "" + cellData[0 + boardA[markedIndex] % 42 * 20 + b - 1], 157, y, 2, 4, rateToColor(0 + boardA[markedIndex] % 42 * 20 + b - 1));
                     } else {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                        drawTextLine(graphics, "" + cellData[0 + boardA[markedIndex] % 42 * 20 + b - 1], 157, y, 2, 4, rateToColor(0 + boardA[markedIndex] % 42 * 20 + b - 1));
                     }
                  }

                  if ((cellData[0 + n * 20 + 19] & 7) == 0 && b == 0) {
                     if (markedIndex == -1) {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     }

                     drawTextLine(graphics, "" + cellData[0 + n * 20 + b], 172, y, 2, 4, rateToColor(0 + n * 20 + b));
                     ++b;
                  } else if (b == 0) {
                     ++b;
                     if (markedIndex == -1) {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     }

                     drawTextLine(graphics, "" + cellData[0 + n * 20 + b - 1], 172, y, 2, 4, rateToColor(0 + n * 20 + b - 1));
                  } else {
                     if (markedIndex == -1) {
                        drawTextLine(graphics, texts[195 + b], 105, y, 2, 1, 4);
                     }

                     drawTextLine(graphics, "" + cellData[0 + n * 20 + b - 1], 172, y, 2, 4, rateToColor(0 + n * 20 + b - 1));
                  }

                  y += 12;
               }
            }
         }
      }

      // While dirtyFlag is clear both scroll arrow areas are covered by a plain box.
      if (!dirtyFlag) {
         graphics.setClip(38, 36, 21, 10);
         drawBackground();
         drawFramedBox(37, 35, 22, 11, 4, 2147483647, false, true);
         graphics.setClip(38, 177, 21, 10);
         drawBackground();
         drawFramedBox(37, 176, 22, 11, 4, 2147483647, false, true);
      }

      int frames = SpriteHolder.bar.sprites.getFrameCount(18);
      SpriteHolder.bar.sprites.draw(graphics, 18, animFrame2 % frames, 48, 45, 0, 0);
      SpriteHolder.bar.sprites.draw(graphics, 18, animFrame2 % frames, 48, 179, 2, 0);
   }

   /**
    * Swaps records n and m of one side: the 20 bytes of data, the caption and, for the first 11
    * slots, the Unit objects and their slot numbers.
    */
   public static void swapEntries(int side, int n, int m) {
      // Each side holds 21 records of 20 bytes.
      int h = side * 420 + n * 20;
      int j = side * 420 + m * 20;

      for(int y = 0; y < 20; ++y) {
         byte tmp = cellData[h + y];
         cellData[h + y] = cellData[j + y];
         cellData[j + y] = tmp;
      }

      String r = captions[side][n];
      captions[side][n] = captions[side][m];
      captions[side][m] = r;
      if (n < 11) {
         Unit s = GameState.sides[side].units[n];
         if (m < 11) {
            Unit i = GameState.sides[side].units[m];
            activeUnit = new Unit();
            activeUnit = i;
            GameState.sides[side].units[m] = s;
            GameState.sides[side].units[n] = activeUnit;
            GameState.sides[side].units[m].slot = m;
            GameState.sides[side].units[n].slot = n;
            GameState.exchangeUnits(s, i);
            // Only a swap with n == 0 moves the selection and the beam to the new occupant of slot
            // 0.
            if (n == 0) {
               GameState.sides[side].selectedUnit = GameState.sides[side].units[0];
               GameState.sides[side].selectedUnit.actionState = 14;
               GameState.sides[side].selectedUnit.mode = Unit.defaultMode;
               GameState.sides[side].units[n].beamLength = 1;
               GameState.sides[side].units[n].presets = SpriteSet.sets[1];
               GameState.sides[side].units[m].beamLength = 0;
               GameState.sides[side].units[m].presets = SpriteSet.sets[0];
            }

            if (screenState == 2 || GameCanvas.sessionActive) {
               i.lastMoved = minutes - 1;
               i.setTimer(minutes);
               byte k = -1;
               byte l = -1;

               for(byte tag = 0; tag < 21; ++tag) {
                  if (deckArray[side * 21 + tag] == n) {
                     k = tag;
                  }

                  if (deckArray[side * 21 + tag] == m) {
                     l = tag;
                  }
               }

               // k and l stay -1 unless n and m both occur in this side's 21 deck entries; if a
               // value occurs twice the last match is used.
               byte tmp = deckArray[side * 21 + k];
               deckArray[side * 21 + k] = deckArray[side * 21 + l];
               deckArray[side * 21 + l] = tmp;
            }
         } else {
            byte k = -1;
            byte l = -1;

            for(byte tag = 0; tag < 21; ++tag) {
               if (deckArray[side * 21 + tag] == n) {
                  k = tag;
               }

               if (deckArray[side * 21 + tag] == m) {
                  l = tag;
               }
            }

            // Same search as above: n and m must both be present in this side's deck slice.
            byte tmp = deckArray[side * 21 + k];
            deckArray[side * 21 + k] = deckArray[side * 21 + l];
            deckArray[side * 21 + l] = tmp;
            s.injury = 0;
            if (GameCanvas.sessionActive) {
               // In a session the reserve ids are exchanged too, so reserves[m - 11] ends up
               // holding the id that s had.
               int temp = s.reserveId;
               s.vacate(minutes);
               s.reserveId = GameState.sides[side].reserves[m - 11];
               GameState.sides[side].reserves[m - 11] = temp;
            }
         }

         if (GameCanvas.sessionActive) {
            s.lastMoved = minutes - 1;
            s.setTimer(minutes);
         }
      }

      // Outside a session the benched flags follow the swapped records; during a session they stay
      // with the slots.
      if (!GameCanvas.sessionActive) {
         boolean benched = GameState.sides[side].benched[n];
         GameState.sides[side].benched[n] = GameState.sides[side].benched[m];
         GameState.sides[side].benched[m] = benched;
      }

   }
}
