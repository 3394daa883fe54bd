import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends Canvas
implements Runnable {
    public static int counter;
    public static int state;
    private static Image backgroundImage;
    private static int cursorStep;
    private static int[] buffValues;
    private static InputStream dataStream;
    public static int counterB;
    public static int cardCount;
    public static int counterD;
    public static int counterE;
    public static int barLeft;
    public static byte[] dataBlock2;
    /**
     * Per entry: [0] from dataBlock2, [1] points, [2]..[4] outcome counts, and a short read at
     * offset 5 used as the secondary sort key.
     */
    private static byte[][] cardData;
    /**
     * Two 16-slot halves chosen by cameraMaxY % 2; dataF holds the offsets of the knockout rounds.
     */
    private static short[] effectShorts;
    private static byte[] dataF;
    private static short[] effectXs;
    private static short[] boardSquares;
    private static short[][][] patternTable;
    private static int currentLevel2;
    private static int activeCardIndex;
    /**
     * Records of 4 shorts. The first two hold a pair's indices and are -1 when unset.
     */
    private static short[] hitCells;
    private static int historyIndex;
    private static boolean flagAp;
    private static int boardSize;
    private static boolean highlightOn;
    private static int cameraMaxX;
    private static int cameraMaxY;
    private static int gameType;
    private static boolean altFlag;
    public static boolean flipSides;
    private static byte[][] boardGrid;

    /**
     * Scores the current round when entries sit in groups of four: rounds 0..2 are group rounds,
     * 3..6 are knockout. Results go to cardData and effectShorts; hitCells is only cleared.
     */
    private static void rankCandidates() {
        historyIndex = 0;
        int i = 0;
        while (i < 64) {
            hitCells[i] = -1;
            ++i;
        }
        if (currentLevel2 < 3) {
            i = 0;
            while (i < boardSize / 4) {
                // In each group of four, rounds 0, 1 and 2 pair positions (0,1)(2,3), then
                // (0,2)(1,3), then (0,3)(1,2), so three rounds make a full round robin.
                byte result = pairPieces(i * 4, i * 4 + currentLevel2 + 1);
                byte[] byArray = cardData[i * 4];
                // pairPieces is expected to return 1, 2 or 3. Slot 1 collects points: 3 for the
                // first side on 3, 1 each on 2, otherwise 3 for the second side. Slots 2..4 count
                // outcomes. A 3 adds to the first side's slot 2 and the second's slot 4. A 2 adds
                // to slot 3 of both. A 1 adds to the first side's slot 4 and the second's slot 2.
                byArray[5 - result] = (byte)(byArray[5 - result] + 1);
                byArray = cardData[i * 4 + currentLevel2 + 1];
                byArray[1 + result] = (byte)(byArray[1 + result] + 1);
                if (result == 3) {
                    byArray = cardData[i * 4];
                    byArray[1] = (byte)(byArray[1] + 3);
                } else if (result == 2) {
                    byArray = cardData[i * 4];
                    byArray[1] = (byte)(byArray[1] + 1);
                    byArray = cardData[i * 4 + currentLevel2 + 1];
                    byArray[1] = (byte)(byArray[1] + 1);
                } else {
                    byArray = cardData[i * 4 + currentLevel2 + 1];
                    byArray[1] = (byte)(byArray[1] + 3);
                }
                result = pairPieces(i * 4 + (4 - currentLevel2) / 2, i * 4 + 3 - currentLevel2 / 2);
                byArray = cardData[i * 4 + (4 - currentLevel2) / 2];
                byArray[5 - result] = (byte)(byArray[5 - result] + 1);
                byArray = cardData[i * 4 + 3 - currentLevel2 / 2];
                byArray[1 + result] = (byte)(byArray[1 + result] + 1);
                if (result == 3) {
                    byArray = cardData[i * 4 + (4 - currentLevel2) / 2];
                    byArray[1] = (byte)(byArray[1] + 3);
                } else if (result == 2) {
                    byArray = cardData[i * 4 + (4 - currentLevel2) / 2];
                    byArray[1] = (byte)(byArray[1] + 1);
                    byArray = cardData[i * 4 + 3 - currentLevel2 / 2];
                    byArray[1] = (byte)(byArray[1] + 1);
                } else {
                    byArray = cardData[i * 4 + 3 - currentLevel2 / 2];
                    byArray[1] = (byte)(byArray[1] + 3);
                }
                ++i;
            }
            // Groups are ranked only after group round 2, or after round 0 when gameType is 3 and
            // altFlag is set.
            if (currentLevel2 == 2 && gameType != 3 || currentLevel2 == 0 && gameType == 3 && altFlag) {
                i = 0;
                while (i < boardSize / 4) {
                    byte[] byArray = new byte[4];
                    short[] sArray = new short[4];
                    int j = 0;
                    while (j < 4) {
                        byArray[j] = cardData[i * 4 + j][1];
                        sArray[j] = GameCanvas.readShort(cardData[i * 4 + j], 5);
                        ++j;
                    }
                    // Tracks each entry's position within the group while the keys are sorted.
                    byte[] byArray2 = new byte[]{0, 1, 2, 3};
                    // sort the group by points, then by the secondary score
                    j = 0;
                    while (j < 4) {
                        int k = j + 1;
                        while (k < 4) {
                            // Descending. The exchange sort is not stable, so entries equal on
                            // both keys may change order.
                            if (byArray[j] < byArray[k] || byArray[j] == byArray[k] && sArray[j] < sArray[k]) {
                                int temp = byArray[j];
                                byArray[j] = byArray[k];
                                byArray[k] = (byte)temp;
                                temp = byArray2[j];
                                byArray2[j] = byArray2[k];
                                byArray2[k] = (byte)temp;
                                int tempShort = sArray[j];
                                sArray[j] = sArray[k];
                                sArray[k] = (short)tempShort;
                            }
                            ++k;
                        }
                        ++j;
                    }
                    // Tie handling and flagAp apply only to the group holding activeCardIndex;
                    // otherwise flagAp keeps its previous value.
                    if (i * 4 <= activeCardIndex && activeCardIndex <= i * 4 + 3) {
                        // a tie with second place goes in favour of the active entry
                        if (byArray2[3] + i * 4 == activeCardIndex) {
                            if (byArray[3] == byArray[1] && sArray[3] == sArray[1]) {
                                int temp = byArray2[3];
                                byArray2[3] = byArray2[1];
                                byArray2[1] = (byte)temp;
                            }
                        } else if (byArray2[2] + i * 4 == activeCardIndex && byArray[2] == byArray[1] && sArray[2] == sArray[1]) {
                            int temp = byArray2[2];
                            byArray2[2] = byArray2[1];
                            byArray2[1] = (byte)temp;
                        }
                        // flagAp ends true when the active entry is outside the group's top two.
                        flagAp = byArray2[0] + i * 4 == activeCardIndex || byArray2[1] + i * 4 == activeCardIndex ? false : true;
                    }
                    // The top two of group i go to slots i*2 and i*2+1 of the half chosen by
                    // cameraMaxY parity (offset 0 or 16). With boardSize 32 this fills exactly 16
                    // slots.
                    effectShorts[cameraMaxY % 2 * 16 + i * 2] = (short)(byArray2[0] + i * 4);
                    effectShorts[cameraMaxY % 2 * 16 + i * 2 + 1] = (short)(byArray2[1] + i * 4);
                    ++i;
                }
                i = 0;
                while (i < boardSize / 8) {
                    // With boardSize 32 this swaps slot 1 with 8, 3 with 10, 5 with 12 and 7 with
                    // 14. Consecutive slot pairs then join entries from groups i and i + 4.
                    int temp = effectShorts[cameraMaxY % 2 * 16 + i * 2 + 1];
                    effectShorts[cameraMaxY % 2 * 16 + i * 2 + 1] = effectShorts[cameraMaxY % 2 * 16 + i * 2 + boardSize / 4];
                    effectShorts[cameraMaxY % 2 * 16 + i * 2 + boardSize / 4] = (short)temp;
                    ++i;
                }
            }
        } else if (currentLevel2 < 7) {
            // flagAp stays true unless buffValues[0] advances in this round, including when it
            // plays no match.
            flagAp = true;
            i = 0;
            while (i < GameCanvas.power(2, 6 - currentLevel2)) {
                // Knockout: 2^(6 - currentLevel2) matches, so rounds 3..6 play 8, 4, 2 and 1.
                // Pairs are read from consecutive slots at dataF[currentLevel2 - 3], and one
                // winner per match is written at dataF[currentLevel2 - 2]. The first side advances
                // only on 3; any other result advances the second.
                if (pairPieces((int)effectShorts[dataF[currentLevel2 - 3] + i * 2], (int)effectShorts[dataF[currentLevel2 - 3] + i * 2 + 1]) == 3) {
                    effectShorts[dataF[currentLevel2 - 2] + i] = effectShorts[dataF[currentLevel2 - 3] + i * 2];
                    if (effectShorts[dataF[currentLevel2 - 3] + i * 2] == buffValues[0]) {
                        flagAp = false;
                    }
                } else {
                    effectShorts[dataF[currentLevel2 - 2] + i] = effectShorts[dataF[currentLevel2 - 3] + i * 2 + 1];
                    if (effectShorts[dataF[currentLevel2 - 3] + i * 2 + 1] == buffValues[0]) {
                        flagAp = false;
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Scores the current round of the grid schedule. Rounds 0..13 pair entries through boardGrid
     * across seven blocks of eight, 14..17 play groups of four among the 16 qualifiers, and 18..21
     * are knockout.
     */
    private static void scanBoardScores() {
        historyIndex = 0;
        if (currentLevel2 < 14) {
            int i = 0;
            // 112 shorts are 28 records of 4: four records per block times seven blocks, the range
            // buildCandidatePairs writes.
            while (i < 112) {
                hitCells[i] = -1;
                ++i;
            }
            i = 0;
            while (i < 8) {
                int j = 0;
                while (j < 8) {
                    // Cell (i, j) holds the round number plus one in which entry i of every block
                    // of eight meets entry j.
                    if (boardGrid[i][j] == currentLevel2 + 1) {
                        boolean flag = true;
                        int k = 0;
                        while (k < 7) {
                            boolean flag2 = false;
                            // A pair with an empty side is not scored. When i or j is 7, the pair
                            // goes to record 3 of block k and the points of the entry at that
                            // side's index become -1.
                            if (boardSquares[i + k * 8] == -1 || boardSquares[j + k * 8] == -1) {
                                flag = false;
                                if (i == 7) {
                                    hitCells[4 * (3 + k * 4)] = (short)(i + k * 8);
                                    hitCells[4 * (3 + k * 4) + 1] = (short)(j + k * 8);
                                    cardData[i + k * 8][1] = -1;
                                } else if (j == 7) {
                                    hitCells[4 * (3 + k * 4)] = (short)(i + k * 8);
                                    hitCells[4 * (3 + k * 4) + 1] = (short)(j + k * 8);
                                    cardData[j + k * 8][1] = -1;
                                }
                            } else {
                                if (hitCells[historyIndex * 4] != -1 && hitCells[historyIndex * 4 + 1] != -1) {
                                    ++historyIndex;
                                    flag2 = true;
                                }
                                byte result = pairPieces(i + k * 8, j + k * 8);
                                // Unlike the group rounds, a result of 0 or less scores nothing
                                // here.
                                if (result > 0) {
                                    byte[] byArray = cardData[i + k * 8];
                                    byArray[5 - result] = (byte)(byArray[5 - result] + 1);
                                    byArray = cardData[j + k * 8];
                                    byArray[1 + result] = (byte)(byArray[1 + result] + 1);
                                    if (result == 3) {
                                        byArray = cardData[i + k * 8];
                                        byArray[1] = (byte)(byArray[1] + 3);
                                    } else if (result == 2) {
                                        byArray = cardData[i + k * 8];
                                        byArray[1] = (byte)(byArray[1] + 1);
                                        byArray = cardData[j + k * 8];
                                        byArray[1] = (byte)(byArray[1] + 1);
                                    } else {
                                        byArray = cardData[j + k * 8];
                                        byArray[1] = (byte)(byArray[1] + 3);
                                    }
                                }
                                if (flag2) {
                                    --historyIndex;
                                }
                            }
                            historyIndex += 4;
                            ++k;
                        }
                        // The seven blocks add 4 each, 28 in all, and the modulo reduces
                        // historyIndex to 0..3 before this cell's own step.
                        historyIndex %= 4;
                        if (flag) {
                            ++historyIndex;
                        }
                    }
                    ++j;
                }
                ++i;
            }
        } else if (currentLevel2 < 18) {
            int i = 0;
            while (i < 4) {
                // For currentLevel2 15, 16 and 17 the offset runs 0..2. This gives the same
                // three-round schedule as rankCandidates over four groups of four, indices 0..15.
                byte result = pairPieces(i * 4, i * 4 + (currentLevel2 - 15) + 1);
                byte[] byArray = cardData[i * 4];
                byArray[5 - result] = (byte)(byArray[5 - result] + 1);
                byArray = cardData[i * 4 + (currentLevel2 - 15) + 1];
                byArray[1 + result] = (byte)(byArray[1 + result] + 1);
                if (result == 3) {
                    byArray = cardData[i * 4];
                    byArray[1] = (byte)(byArray[1] + 3);
                } else if (result == 2) {
                    byArray = cardData[i * 4];
                    byArray[1] = (byte)(byArray[1] + 1);
                    byArray = cardData[i * 4 + (currentLevel2 - 15) + 1];
                    byArray[1] = (byte)(byArray[1] + 1);
                } else {
                    byArray = cardData[i * 4 + (currentLevel2 - 15) + 1];
                    byArray[1] = (byte)(byArray[1] + 3);
                }
                result = pairPieces(i * 4 + (4 - (currentLevel2 - 15)) / 2, i * 4 + 3 - (currentLevel2 - 15) / 2);
                byArray = cardData[i * 4 + (4 - (currentLevel2 - 15)) / 2];
                byArray[5 - result] = (byte)(byArray[5 - result] + 1);
                byArray = cardData[i * 4 + 3 - (currentLevel2 - 15) / 2];
                byArray[1 + result] = (byte)(byArray[1 + result] + 1);
                if (result == 3) {
                    byArray = cardData[i * 4 + (4 - (currentLevel2 - 15)) / 2];
                    byArray[1] = (byte)(byArray[1] + 3);
                } else if (result == 2) {
                    byArray = cardData[i * 4 + (4 - (currentLevel2 - 15)) / 2];
                    byArray[1] = (byte)(byArray[1] + 1);
                    byArray = cardData[i * 4 + 3 - (currentLevel2 - 15) / 2];
                    byArray[1] = (byte)(byArray[1] + 1);
                } else {
                    byArray = cardData[i * 4 + 3 - (currentLevel2 - 15) / 2];
                    byArray[1] = (byte)(byArray[1] + 3);
                }
                ++i;
            }
        } else if (currentLevel2 < 22) {
            flagAp = true;
            int i = 0;
            // Rounds 18..21 play 8, 4, 2 and 1 matches, reading pairs from dataF[currentLevel2 -
            // 18].
            while (i < GameCanvas.power(2, 21 - currentLevel2)) {
                if (pairPieces((int)effectShorts[dataF[currentLevel2 - 18] + i * 2], (int)effectShorts[dataF[currentLevel2 - 18] + i * 2 + 1]) == 3) {
                    effectShorts[dataF[currentLevel2 - 17] + i] = effectShorts[dataF[currentLevel2 - 18] + i * 2];
                    if (effectShorts[dataF[currentLevel2 - 18] + i * 2] == buffValues[0]) {
                        flagAp = false;
                    }
                } else {
                    effectShorts[dataF[currentLevel2 - 17] + i] = effectShorts[dataF[currentLevel2 - 18] + i * 2 + 1];
                    if (effectShorts[dataF[currentLevel2 - 18] + i * 2 + 1] == buffValues[0]) {
                        flagAp = false;
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Lists the pairs of the current round (0..2 groups, 3..6 knockout) in hitCells and finds the
     * opponent of buffValues[0].
     */
    private static void findThreatPairs() {
        historyIndex = 0;
        int i = 0;
        // 64 shorts are 16 records of 4, enough for boardSize / 2 pairs when boardSize is 32. Only
        // the first two shorts of each record are set.
        while (i < 64) {
            hitCells[i] = -1;
            ++i;
        }
        if (currentLevel2 < 3) {
            i = 0;
            while (i < boardSize >> 2) {
                hitCells[historyIndex * 4] = (short)(i * 4);
                hitCells[historyIndex * 4 + 1] = (short)(i * 4 + currentLevel2 + 1);
                ++historyIndex;
                hitCells[historyIndex * 4] = (short)(i * 4 + (4 - currentLevel2) / 2);
                hitCells[historyIndex * 4 + 1] = (short)(i * 4 + 3 - currentLevel2 / 2);
                ++historyIndex;
                ++i;
            }
            i = 0;
            // Stops at the first pair holding buffValues[0]. buffValues[1] gets the other side,
            // and flipSides is !altFlag when buffValues[0] is first, altFlag when it is second. If
            // no pair holds it, both keep their values.
            while (i < boardSize >> 1) {
                if (hitCells[i << 2] == buffValues[0]) {
                    buffValues[1] = hitCells[(i << 2) + 1];
                    flipSides = !altFlag;
                    return;
                }
                if (hitCells[(i << 2) + 1] == buffValues[0]) {
                    buffValues[1] = hitCells[i << 2];
                    flipSides = altFlag;
                    return;
                }
                ++i;
            }
        } else if (currentLevel2 < 7) {
            i = 0;
            while (i < GameCanvas.power(2, 6 - currentLevel2)) {
                hitCells[historyIndex * 4] = effectShorts[dataF[currentLevel2 - 3] + i * 2];
                hitCells[historyIndex * 4 + 1] = effectShorts[dataF[currentLevel2 - 3] + i * 2 + 1];
                // Knockout rounds have no early exit. Every match is recorded, and a later match
                // holding buffValues[0] would overwrite buffValues[1].
                if (hitCells[historyIndex * 4] == buffValues[0]) {
                    buffValues[1] = hitCells[historyIndex * 4 + 1];
                    flipSides = !altFlag;
                } else if (hitCells[historyIndex * 4 + 1] == buffValues[0]) {
                    buffValues[1] = hitCells[historyIndex * 4];
                    flipSides = altFlag;
                }
                ++historyIndex;
                ++i;
            }
        }
    }

    /**
     * Fills hitCells with the current round's pairs and sets buffValues[1] and flipSides for the
     * pair holding buffValues[0]. Round 14 instead ranks the seven groups of eight and sets up the
     * 16 qualifiers.
     */
    private static void buildCandidatePairs() {
        int selectedCell = 0;
        historyIndex = 0;
        int i = 0;
        while (i < boardSize * 2) {
            hitCells[i] = -1;
            ++i;
        }
        if (currentLevel2 < 14) {
            i = 0;
            while (i < 8) {
                int j = 0;
                while (j < 8) {
                    boolean flag = true;
                    if (boardGrid[i][j] == currentLevel2 + 1) {
                        int k = 0;
                        while (k < 7) {
                            // Records go to slot selectedCell + k*4, giving one block of four per
                            // k. A pair with an empty side goes to slot 3 of its block unless
                            // selectedCell is already 3.
                            if (boardSquares[i + k * 8] != -1 && boardSquares[j + k * 8] != -1 || selectedCell == 3) {
                                boolean flag2 = false;
                                // An occupied slot is bypassed by writing one slot further on;
                                // selectedCell is restored afterwards.
                                if (hitCells[4 * (selectedCell + k * 4)] != -1 && hitCells[4 * (selectedCell + k * 4) + 1] != -1) {
                                    ++selectedCell;
                                    flag2 = true;
                                }
                                hitCells[4 * (selectedCell + k * 4)] = (short)(i + k * 8);
                                hitCells[4 * (selectedCell + k * 4) + 1] = (short)(j + k * 8);
                                if (hitCells[(selectedCell + k * 4) * 4] == buffValues[0]) {
                                    buffValues[1] = hitCells[(selectedCell + k * 4) * 4 + 1];
                                    // flipSides is set directly here, true when buffValues[0] is
                                    // first, rather than from altFlag as in the other rounds.
                                    flipSides = true;
                                } else if (hitCells[(selectedCell + k * 4) * 4 + 1] == buffValues[0]) {
                                    buffValues[1] = hitCells[(selectedCell + k * 4) * 4];
                                    flipSides = false;
                                }
                                if (flag2) {
                                    --selectedCell;
                                }
                            } else {
                                hitCells[4 * (3 + k * 4)] = (short)(i + k * 8);
                                hitCells[4 * (3 + k * 4) + 1] = (short)(j + k * 8);
                                if (hitCells[(3 + k * 4) * 4] == buffValues[0]) {
                                    buffValues[1] = hitCells[(3 + k * 4) * 4 + 1];
                                    flipSides = true;
                                } else if (hitCells[(3 + k * 4) * 4 + 1] == buffValues[0]) {
                                    buffValues[1] = hitCells[(3 + k * 4) * 4];
                                    flipSides = false;
                                }
                                flag = false;
                            }
                            ++k;
                        }
                        // selectedCell advances only for cells whose seven pairs all had both
                        // sides present.
                        if (flag) {
                            ++selectedCell;
                        }
                    }
                    ++j;
                }
                ++i;
            }
        } else if (currentLevel2 == 14) {
            i = 0;
            while (i < boardSize * 2) {
                hitCells[i] = -1;
                ++i;
            }
            i = 0;
            while (i < 7) {
                byte[] byArray = new byte[8];
                short[] sArray = new short[8];
                int j = 0;
                while (j < 8) {
                    byArray[j] = cardData[i * 8 + j][1];
                    sArray[j] = GameCanvas.readShort(cardData[i * 8 + j], 5);
                    ++j;
                }
                byte[] byArray2 = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
                // sort the group by points, then by the secondary score
                j = 0;
                while (j < 8) {
                    int k = j + 1;
                    while (k < 8) {
                        if (byArray[j] < byArray[k] || byArray[j] == byArray[k] && sArray[j] < sArray[k]) {
                            int temp = byArray[j];
                            byArray[j] = byArray[k];
                            byArray[k] = (byte)temp;
                            temp = byArray2[j];
                            byArray2[j] = byArray2[k];
                            byArray2[k] = (byte)temp;
                            int tempShort = sArray[j];
                            sArray[j] = sArray[k];
                            sArray[k] = (short)tempShort;
                        }
                        ++k;
                    }
                    ++j;
                }
                if (i * 8 <= activeCardIndex && activeCardIndex <= i * 8 + 7) {
                    // a tie with second place goes in favour of the active entry
                    if (byArray2[3] + i * 8 == activeCardIndex) {
                        if (byArray[3] == byArray[1] && sArray[3] == sArray[1]) {
                            int temp = byArray2[3];
                            byArray2[3] = byArray2[1];
                            byArray2[1] = (byte)temp;
                        }
                    } else if (byArray2[2] + i * 8 == activeCardIndex && byArray[2] == byArray[1] && sArray[2] == sArray[1]) {
                        int temp = byArray2[2];
                        byArray2[2] = byArray2[1];
                        byArray2[1] = (byte)temp;
                    }
                    flagAp = byArray2[0] + i * 8 == activeCardIndex || byArray2[1] + i * 8 == activeCardIndex ? false : true;
                }
                effectXs[i * 2] = (short)(byArray2[0] + i * 8);
                effectXs[i * 2 + 1] = (short)(byArray2[1] + i * 8);
                ++i;
            }
            effectXs[14] = 56;
            effectXs[15] = 57;
            // Swaps slots 0 and 9, 2 and 11, 4 and 13, 6 and 15. Even slots hold a group's top
            // entry; odd slots hold a second-placed entry or one of the fixed entries 56 and 57.
            i = 0;
            while (i < 4) {
                int temp = effectXs[i * 2];
                effectXs[i * 2] = effectXs[i * 2 + 8 + 1];
                effectXs[i * 2 + 8 + 1] = (short)temp;
                ++i;
            }
            // Scores are wiped before the rows are reused for the qualifiers; each row needs at
            // least 8 bytes.
            i = 0;
            while (i < cardData.length) {
                int j = 0;
                while (j < 8) {
                    cardData[i][j] = 0;
                    ++j;
                }
                ++i;
            }
            i = 0;
            while (i < effectShorts.length) {
                effectShorts[i] = -1;
                ++i;
            }
            // From here cardData rows 0..15 describe the 16 qualifiers in effectXs order. Later
            // rounds pass 0..15 to pairPieces and map back to squares through effectXs.
            i = 0;
            while (i < 16) {
                if (boardSquares[effectXs[i]] == -1) {
                    cardData[i][0] = -1;
                } else {
                    cardData[i][0] = dataBlock2[boardSquares[effectXs[i]]];
                }
                ++i;
            }
        } else if (currentLevel2 > 14 && currentLevel2 < 18) {
            i = 0;
            while (i < 4) {
                hitCells[historyIndex * 4] = effectXs[i * 4];
                hitCells[historyIndex * 4 + 1] = effectXs[i * 4 + (currentLevel2 - 15) + 1];
                ++historyIndex;
                hitCells[historyIndex * 4] = effectXs[i * 4 + (4 - (currentLevel2 - 15)) / 2];
                hitCells[historyIndex * 4 + 1] = effectXs[i * 4 + 3 - (currentLevel2 - 15) / 2];
                ++historyIndex;
                ++i;
            }
            i = 0;
            while (i < 8) {
                if (hitCells[i << 2] == buffValues[0]) {
                    buffValues[1] = hitCells[(i << 2) + 1];
                    flipSides = !altFlag;
                    return;
                }
                if (hitCells[(i << 2) + 1] == buffValues[0]) {
                    buffValues[1] = hitCells[i << 2];
                    flipSides = altFlag;
                    return;
                }
                ++i;
            }
        } else if (currentLevel2 == 18) {
            i = 0;
            while (i < 4) {
                byte[] byArray = new byte[4];
                short[] sArray = new short[4];
                int j = 0;
                while (j < 4) {
                    byArray[j] = cardData[i * 4 + j][1];
                    sArray[j] = GameCanvas.readShort(cardData[i * 4 + j], 5);
                    ++j;
                }
                byte[] byArray2 = new byte[]{0, 1, 2, 3};
                // sort the group by points, then by the secondary score
                j = 0;
                while (j < 4) {
                    int k = j + 1;
                    while (k < 4) {
                        if (byArray[j] < byArray[k] || byArray[j] == byArray[k] && sArray[j] < sArray[k]) {
                            int temp = byArray[j];
                            byArray[j] = byArray[k];
                            byArray[k] = (byte)temp;
                            temp = byArray2[j];
                            byArray2[j] = byArray2[k];
                            byArray2[k] = (byte)temp;
                            int tempShort = sArray[j];
                            sArray[j] = sArray[k];
                            sArray[k] = (short)tempShort;
                        }
                        ++k;
                    }
                    ++j;
                }
                j = 0;
                while (j < 4) {
                    // activeCardIndex is a square index, so it is matched through effectXs.
                    if (effectXs[i * 4 + j] == activeCardIndex) {
                        // a tie with second place goes in favour of the active entry
                        if (effectXs[byArray2[3] + i * 4] == activeCardIndex) {
                            if (byArray[3] == byArray[1] && sArray[3] == sArray[1]) {
                                int temp = byArray2[3];
                                byArray2[3] = byArray2[1];
                                byArray2[1] = (byte)temp;
                            }
                        } else if (effectXs[byArray2[2] + i * 4] == activeCardIndex && byArray[2] == byArray[1] && sArray[2] == sArray[1]) {
                            int temp = byArray2[2];
                            byArray2[2] = byArray2[1];
                            byArray2[1] = (byte)temp;
                        }
                        flagAp = effectXs[byArray2[0] + i * 4] != activeCardIndex && effectXs[byArray2[1] + i * 4] != activeCardIndex ? true : false;
                    }
                    ++j;
                }
                // Stores square indices taken from effectXs, not positions 0..15.
                effectShorts[cameraMaxY % 2 * 16 + i * 2] = effectXs[byArray2[0] + i * 4];
                effectShorts[cameraMaxY % 2 * 16 + i * 2 + 1] = effectXs[byArray2[1] + i * 4];
                ++i;
            }
            i = 0;
            // Swaps slot 1 with 4 and 3 with 6 within the selected half.
            while (i < 2) {
                int temp = effectShorts[cameraMaxY % 2 * 16 + i * 2 + 1];
                effectShorts[cameraMaxY % 2 * 16 + i * 2 + 1] = effectShorts[cameraMaxY % 2 * 16 + i * 2 + 4];
                effectShorts[cameraMaxY % 2 * 16 + i * 2 + 4] = (short)temp;
                ++i;
            }
        } else if (currentLevel2 < 22) {
            i = 0;
            while (i < GameCanvas.power(2, 21 - currentLevel2)) {
                hitCells[historyIndex * 4] = effectShorts[dataF[currentLevel2 - 18] + i * 2];
                hitCells[historyIndex * 4 + 1] = effectShorts[dataF[currentLevel2 - 18] + i * 2 + 1];
                if (hitCells[historyIndex * 4] == buffValues[0]) {
                    buffValues[1] = hitCells[historyIndex * 4 + 1];
                    flipSides = !altFlag;
                } else if (hitCells[historyIndex * 4 + 1] == buffValues[0]) {
                    buffValues[1] = hitCells[historyIndex * 4];
                    flipSides = altFlag;
                }
                ++historyIndex;
                ++i;
            }
        }
    }

    // integer power by repeated multiplication
    private static int power(int base, int exponent) {
        // An exponent of 0 or below returns 1. There is no overflow check; the largest call here
        // is power(2, 3) = 8.
        int result = 1;
        int i = 0;
        while (i < exponent) {
            result *= base;
            ++i;
        }
        return result;
    }

    /**
     * Starts over at round 0: the first 8 bytes of every cardData row are zeroed and all
     * effectShorts are set to -1.
     */
    private static void resetScores() {
        currentLevel2 = 0;
        int i = 0;
        while (i < cardData.length) {
            int j = 0;
            while (j < 8) {
                cardData[i][j] = 0;
                ++j;
            }
            ++i;
        }
        int i2 = 0;
        while (i2 < effectShorts.length) {
            effectShorts[i2] = -1;
            ++i2;
        }
    }

    /**
     * Has two modes. With highlightOn the contents of squares toPos and fromPos are swapped.
     * Otherwise toPos is used as a value, not a square: any square already holding it is emptied
     * and the value is stored at fromPos. In both cases cardData[fromPos][0] is refreshed from
     * dataBlock2 and cursorStep becomes -1.
     */
    private static void placePiece(short toPos, short fromPos) {
        int i = 0;
        int id = boardSquares[fromPos];
        if (highlightOn) {
            // Swapping two empty squares changes nothing, so the method returns before cardData or
            // cursorStep is touched.
            if (boardSquares[fromPos] == -1 && boardSquares[toPos] == -1) {
                return;
            }
            boardSquares[fromPos] = boardSquares[toPos];
            boardSquares[toPos] = (short)id;
            if (boardSquares[toPos] != -1) {
                cardData[toPos][0] = dataBlock2[boardSquares[toPos]];
            }
            // activeCardIndex follows the entry it pointed at to its new square.
            if (activeCardIndex == toPos || activeCardIndex == fromPos) {
                activeCardIndex = activeCardIndex == toPos ? (int)fromPos : (int)toPos;
            }
        } else {
            i = 0;
            while (i < boardSize) {
                if (boardSquares[i] == toPos) {
                    boardSquares[i] = -1;
                    // Setting id to 0 marks the value as moved rather than new, so the id == -1
                    // test below cannot also count it. cameraMaxX drops only when the moved value
                    // lands on a filled square, whose occupant is overwritten.
                    id = 0;
                    if (i == activeCardIndex) {
                        activeCardIndex = fromPos;
                    }
                    if (boardSquares[fromPos] != -1) {
                        --cameraMaxX;
                    }
                }
                ++i;
            }
            boardSquares[fromPos] = toPos;
            // Tested before the increment below, so filling a square while cameraMaxX is 0 makes
            // fromPos the active entry.
            if (cameraMaxX == 0) {
                activeCardIndex = fromPos;
            }
            // id still holds the old content of fromPos; -1 here means an empty square was filled
            // by a value not found elsewhere. Across this branch cameraMaxX goes up by one for
            // that case and down by one for an overwrite.
            if (id == -1) {
                ++cameraMaxX;
            }
        }
        if (boardSquares[fromPos] != -1) {
            cardData[fromPos][0] = dataBlock2[boardSquares[fromPos]];
        }
        cursorStep = -1;
    }

}
