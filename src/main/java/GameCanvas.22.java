import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    public static int state;
    private static boolean initialized;
    public static int subState;
    private static int horizonY2;
    public static byte[] boardA;
    public static byte[] capturedCells;
    public static byte[] attributes;
    public static byte[] playerCounts;
    public static byte[] deckArray;
    private static int difficultyIndex;
    private static int[] buffValues;
    private static int formationIndex;
    public static int cursorX2;
    private static int vehicleY;
    public static int homeGoals;
    public static int awayGoals;
    public static boolean compactSave;
    public static int skillOrPower;
    private static InputStream dataStream;
    public static int barPadding;
    public static int difficulty3;
    public static int barMax;
    public static int activeSlot;
    public static int frameTick;
    public static int coins;
    public static boolean mixerStopped;
    private static boolean mixerPaused;
    private static boolean hintOn;
    public static int pieceA;
    public static int pieceB;
    public static final int MAX_HP;
    public static final int MAX_MP;
    public static final int MAX_ITEMS;
    public static int lastTextWidth;
    public static int centerOffset;
    public static int pieceCountdown;
    public static int pieceScopeTurns;
    public static int animLastX;
    public static int animLastY;
    public static int animEntryX;
    public static int animEntryY;
    private static long[] timestamps;
    public static int touchDX;
    public static int touchDY;
    public static int touchStartX;
    public static int touchStartY;
    public static int touchEndX;
    public static int touchEndY;
    public static int touchVX;
    public static int countryIndex;
    private static byte[] dataD;
    private static int effectTimer;
    private static byte[][] cardData;
    private static short[] effectShorts;
    private static short[] effectXs;
    private static short[] boardSquares;
    private static byte[] effectExtra;
    private static short[][][] patternTable;
    private static short[] itemsA;
    private static short[] itemsB;
    private static short[] itemsC;
    private static int currentLevel2;
    private static int activeCardIndex;
    private static short[] hitCells;
    private static int historyIndex;
    private static byte flags;
    private static boolean flagAp;
    private static int boardSize;
    private static int screenMode;
    private static boolean exploreMode;
    private static boolean hasBonus;
    private static int cameraShift;
    private static int cameraZoom;
    private static int cameraSpeed;
    private static int gameType;
    private static boolean altFlag;
    public static int resumeHome;
    public static int resumeAway;
    private static final int[] categoryCounts;
    public static boolean flipSides;
    public static RecordStore recordStore;
    private static byte[] saveBuffer;
    private static boolean canSave;
    private static boolean recordDirty;
    private static byte[][] boardGrid;
    private static byte[] orderIndex;
    private static int altScore;
    public static int extraCounter;
    private static byte[] recordIds;
    private static byte[] boardSave;
    private static int lastLevel;
    private static byte[] dataBlock;
    private static int currentStage;
    private static final int[] levelTable;
    private static final int[] levelFlags;
    private static int[] pathNodes;

    // Restores the mode state from saveBuffer; the layout depends on gameType and exploreMode
    private static void unpackModeRecord() {
        currentLevel2 = saveBuffer[0];
        buffValues[0] = activeCardIndex = saveBuffer[1];
        boardSize = saveBuffer[2];
        // Each team takes 8 bytes of cardData, so teamCount must match the count used when the
        // record was packed, or every later field is read from the wrong offset.
        int teamCount = gameType >= 5 ? 58 : 32;
        int unused = 0;
        // Option flag i is bit i of bytes 3-5, with byte 3 holding the lowest eight bits.
        int flagBits = saveBuffer[5] << 16 | saveBuffer[4] << 8 | saveBuffer[3];
        int offset = 6;
        for (int i = 0; i < GameState.player1.optionFlags.length; i++) {
            GameState.player1.optionFlags[i] = (flagBits & 1 << i) != 0;
        }
        // Explore saves carry one extra byte here, camera speed in the high nibble and shift in
        // the low one, which moves every later offset up by one.
        if (exploreMode) {
            cameraSpeed = saveBuffer[6] >> 4 & 0xf;
            cameraShift = saveBuffer[6] & 0xf;
            offset++;
        }
        for (int i = 0; i < teamCount; i++) {
            System.arraycopy(saveBuffer, offset + i * 8, cardData[i], 0, 8);
        }
        // With 32 teams and no explore byte the blocks end at 262, 326, 328, 392, 397, 407, 439,
        // 471 and 493, exactly the 493-byte buffer syncModeRecord allocates below gameType 5.
        int pos = offset + teamCount * 8;
        for (int i = 0; i < 32; i++) {
            // Shorts are stored low byte first; masking with 0xff stops a negative low byte from
            // filling the high bits.
            effectShorts[i] = (short) (saveBuffer[pos + i * 2] & 0xff);
            effectShorts[i] |= (short) (saveBuffer[pos + i * 2 + 1] << 8 & 0xff00);
        }
        pos += 64;
        difficultyIndex = saveBuffer[pos++];
        // The dataD entry is scaled by 60 * 1000, so an entry of 3 gives 180000.
        effectTimer = dataD[difficultyIndex] * 60 * 1000;
        countryIndex = saveBuffer[pos++];
        for (int i = 0; i < teamCount; i++) {
            boardSquares[i] = (short) (saveBuffer[pos + i * 2] & 0xff);
            boardSquares[i] |= (short) (saveBuffer[pos + i * 2 + 1] << 8 & 0xff00);
        }
        pos += teamCount << 1;
        flagAp = saveBuffer[pos++] == 1;
        flags = saveBuffer[pos++];
        altFlag = saveBuffer[pos++] == 1;
        resumeHome = saveBuffer[pos++];
        resumeAway = saveBuffer[pos++];
        for (int i = 0; i < 10; i++) {
            effectExtra[i] = saveBuffer[pos + i];
        }
        pos += 10;
        for (int i = 0; i < 16; i++) {
            itemsA[i] = (short) (saveBuffer[pos + 2 * i] & 0xff);
            itemsA[i] |= (short) (saveBuffer[pos + 2 * i + 1] << 8 & 0xff00);
        }
        pos += 32;
        for (int i = 0; i < 16; i++) {
            itemsB[i] = (short) (saveBuffer[pos + 2 * i] & 0xff);
            itemsB[i] |= (short) (saveBuffer[pos + 2 * i + 1] << 8 & 0xff00);
        }
        pos += 32;
        for (int i = 0; i < 11; i++) {
            itemsC[i] = (short) (saveBuffer[pos + 2 * i] & 0xff);
            itemsC[i] |= (short) (saveBuffer[pos + 2 * i + 1] << 8 & 0xff00);
        }
        pos += 22;
        if (gameType > 5) {
            for (int i = 0; i < 16; i++) {
                effectXs[i] = (short) saveBuffer[pos + i];
            }
        }
        // The schedule is not stored in the record but rebuilt here, so boardSize from byte 2 must
        // already be restored before allocBoardBuffers runs.
        if (gameType > 3) {
            allocBoardBuffers();
            if (gameType == 5) {
                fillBoardPatternFixed();
            } else {
                fillBoardPattern();
            }
        }
        // These three are reset to fixed values on every load rather than read from the record.
        homeGoals = 5;
        awayGoals = 5;
        vehicleY = 2;
    }

    /**
     * Loads or saves the whole state as record 1 of storeName through a 1286-byte buffer.
     */
    private static void syncFullRecord(boolean write, String storeName) {
        try {
            saveBuffer = new byte[1286];
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (write) {
                // An existing record 1 is overwritten; an empty store gets it added, so later
                // setRecord calls have a target.
                if (recordStore.getNumRecords() > 0) {
                    packFullRecord();
                    recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
                } else {
                    packFullRecord();
                    recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                unpackFullRecord();
                canSave = true;
                // Mode 8 rebuilds unit 0 from the restored card index right after loading.
                if (gameType == 8) {
                    recordDirty = true;
                    buildUnit(0, activeCardIndex, 0);
                }
            }
            recordStore.closeRecordStore();
            saveBuffer = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same record-1 protocol as syncFullRecord, with the buffer sized for the layout
     * unpackModeRecord reads.
     */
    private static void syncModeRecord(boolean write, String storeName) {
        try {
            // record size depends on the game mode
            if (exploreMode) {
                saveBuffer = new byte[767];
            } else if (gameType <= 3) {
                saveBuffer = new byte[493];
            } else if (gameType < 5) {
                saveBuffer = new byte[493];
            } else if (gameType < 8) {
                saveBuffer = new byte[766];
            } else {
                saveBuffer = new byte[1286];
            }
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (write) {
                if (recordStore.getNumRecords() > 0) {
                    packModeRecord();
                    recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
                } else {
                    packModeRecord();
                    recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                unpackModeRecord();
                canSave = true;
                if (gameType == 8) {
                    recordDirty = true;
                    buildUnit(0, buffValues[0], 0);
                }
            }
            recordStore.closeRecordStore();
            saveBuffer = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mode 5 uses a square of categoryCounts[cameraZoom], modes 6 and up a fixed 8x8, and the rest
     * half of boardSize because the teams form two groups sharing one schedule.
     */
    private static void allocBoardBuffers() {
        boardGrid = gameType == 5
                ? new byte[categoryCounts[cameraZoom]][categoryCounts[cameraZoom]]
                : new byte[gameType >= 6 ? 8 : (boardSize >> 1)][gameType >= 6 ? 8 : (boardSize >> 1)];
        orderIndex = new byte[boardSize];
    }

    private static void clearScoreTable() {
        currentLevel2 = 0;
        // Zeroes the round counter and the 8-byte row of every team.
        for (int i = 0; i < boardSize; i++) {
            cardData[i][0] = 0;
            cardData[i][1] = 0;
            cardData[i][2] = 0;
            cardData[i][3] = 0;
            cardData[i][4] = 0;
            cardData[i][5] = 0;
            cardData[i][6] = 0;
            cardData[i][7] = 0;
        }
    }

    private static void clearSlotIndex() {
        for (int i = 0; i < boardSize; i++) {
            // -1 marks an empty entry.
            boardSquares[i] = -1;
        }
    }

    // Builds the round-robin schedule: boardGrid[a][b] holds the round in which a meets b
    private static void fillBoardPattern() {
        byte k;
        int i;
        int j;
        int size = screenMode == 4 ? 8 : boardSize >> 1;

        for (j = 0; j < size; j++) {
            for (int k1 = 0; k1 < size; k1++) {
                boardGrid[j][k1] = 0;
            }
        }

        // Row 0 seeds the schedule: team 0 meets team k in round k, so rounds run from 1 to size-1
        // and 0 marks "no match", the diagonal included.
        for (k = 1; k < size; k = (byte) (k + 1)) {
            boardGrid[0][k] = k;
            if (screenMode == 4) {
                // The return leg sits below the diagonal as round + size - 1, so with size 8 the
                // first leg uses rounds 1-7 and the second 8-14.
                boardGrid[k][0] = (byte) (k + size - 1);
            }
        }

        // Each later pair takes the round after the one row k-1 gave team j, wrapped into
        // 1..size-1, and steps on while team k already plays that round against a lower team. With
        // size 4 this gives round 1: 0-1, 2-3; round 2: 0-2, 1-3; round 3: 0-3, 1-2.
        for (k = 1; k < size - 1; k = (byte) (k + 1)) {
            for (j = k + 1; j < size; j++) {
                byte tmp = (byte) (boardGrid[k - 1][j] + 1);
                boolean freeTile = false;
                while (!freeTile) {
                    if (tmp > size - 1) {
                        tmp = (byte) (tmp - (size - 1));
                    }
                    boolean conflictCol = false;
                    for (i = 0; i < k; i++) {
                        if (boardGrid[i][k] == tmp) {
                            conflictCol = true;
                            tmp = (byte) (tmp + 1);
                            // Setting i to k ends the scan; the while loop then retries with the
                            // bumped round and wraps it if it passed size - 1.
                            i = k;
                        }
                    }
                    if (!conflictCol) {
                        freeTile = true;
                    }
                }
                boardGrid[k][j] = tmp;
                if (screenMode == 4) {
                    boardGrid[j][k] = (byte) (tmp + size - 1);
                }
            }
        }
    }

    /**
     * Same schedule as fillBoardPattern, but the size comes from categoryCounts[cameraZoom] and
     * the return leg is always filled.
     */
    private static void fillBoardPatternFixed() {
        byte k;
        int j;
        int size = categoryCounts[cameraZoom];

        for (j = 0; j < size; j++) {
            for (int k1 = 0; k1 < size; k1++) {
                boardGrid[j][k1] = 0;
            }
        }

        for (k = 1; k < size; k = (byte) (k + 1)) {
            boardGrid[0][k] = k;
            boardGrid[k][0] = (byte) (k + size - 1);
        }

        for (k = 1; k < size - 1; k = (byte) (k + 1)) {
            for (j = k + 1; j < size; j++) {
                byte tmp = (byte) (boardGrid[k - 1][j] + 1);
                boolean freeTile = false;
                while (!freeTile) {
                    if (tmp > size - 1) {
                        tmp = (byte) (tmp - (size - 1));
                    }
                    boolean conflictCol = false;
                    int i = 0;
                    while (i < k) {
                        if (boardGrid[i][k] == tmp) {
                            conflictCol = true;
                            tmp = (byte) (tmp + 1);
                            i = k;
                        }
                        i++;
                    }
                    if (!conflictCol) {
                        freeTile = true;
                    }
                }
                boardGrid[k][j] = tmp;
                boardGrid[j][k] = (byte) (tmp + size - 1);
            }
        }
    }

    /**
     * Collects the fixtures of round currentLevel2 + 1 for both groups; the second group reuses
     * the same grid with team indices shifted by 16.
     */
    private static void collectCellsHalves() {
        for (int i = 0; i < boardSize * 2; i++) {
            hitCells[i] = -1;
        }
        int count = 0;
        for (int side = 0; side < 2; side++) {
            for (int gr = 0; gr < boardSize >> 1; gr++) {
                for (int gc = 0; gc < boardSize >> 1; gc++) {
                    if (boardGrid[gr][gc] == currentLevel2 + 1) {
                        // Each fixture takes four hitCells slots, home at count*4 and away at
                        // count*4+1; with 32 teams that is 16 fixtures, the 64 entries cleared
                        // above.
                        hitCells[count << 2] = (short) (side == 0 ? gr : gr + 16);
                        hitCells[(count << 2) + 1] = (short) (side == 0 ? gc : gc + 16);
                        // When the player's team in buffValues[0] is found, the opponent goes to
                        // buffValues[1] and flipSides records whether the player is at home.
                        if (hitCells[count << 2] == buffValues[0]) {
                            buffValues[1] = hitCells[(count << 2) + 1];
                            flipSides = true;
                        } else if (hitCells[(count << 2) + 1] == buffValues[0]) {
                            buffValues[1] = hitCells[count << 2];
                            flipSides = false;
                        }
                        count++;
                    }
                }
            }
        }
        buildUnit(1, boardSquares[buffValues[1]], 0);
    }

    private static void collectCellsFull() {
        for (int i = 0; i < hitCells.length; i++) {
            hitCells[i] = -1;
        }
        int count = 0;
        buffValues[1] = -1;
        for (int gr = 0; gr < categoryCounts[cameraZoom]; gr++) {
            for (int gc = 0; gc < categoryCounts[cameraZoom]; gc++) {
                if (boardGrid[gr][gc] == currentLevel2 + 1) {
                    hitCells[count << 2] = (short) gr;
                    hitCells[(count << 2) + 1] = (short) gc;
                    if (hitCells[count << 2] == buffValues[0]) {
                        buffValues[1] = hitCells[(count << 2) + 1];
                        flipSides = true;
                    } else if (hitCells[(count << 2) + 1] == buffValues[0]) {
                        buffValues[1] = hitCells[count << 2];
                        flipSides = false;
                    }
                    count++;
                }
            }
        }
        // buffValues[1] stays -1 when the player has no fixture this round, and then no opponent
        // unit is built.
        if (buffValues[1] > -1) {
            buildUnit(1, boardSquares[buffValues[1]], 0);
        }
    }

    private static void scoreBoardHalves() {
        byte direction;
        historyIndex = 0;
        int size = boardSize >> 1;
        for (int side = 0; side < 2; side++) {
            int sideOffset = side == 0 ? 0 : 16;
            for (int gr = 0; gr < size; gr++) {
                for (int gc = 0; gc < size; gc++) {
                    // Unlike the collect methods this matches currentLevel2 itself, not
                    // currentLevel2 + 1.
                    if (boardGrid[gr][gc] != currentLevel2) continue;
                    direction = pairPieces(gr + sideOffset, gc + sideOffset);
                    // For a direction of 1 to 3, column 2 rises for the side given 3 points,
                    // column 3 for both on a draw, and column 4 for the side given none; column 1
                    // holds the points.
                    cardData[gr + sideOffset][5 - direction] = (byte) (cardData[gr + sideOffset][5 - direction] + 1);
                    cardData[gc + sideOffset][1 + direction] = (byte) (cardData[gc + sideOffset][1 + direction] + 1);
                    // Direction 3 gives the home row 3 points, 2 gives each side 1, anything else
                    // gives the away row 3.
                    if (direction == 3) {
                        cardData[gr + sideOffset][1] = (byte) (cardData[gr + sideOffset][1] + 3);
                        continue;
                    }
                    if (direction == 2) {
                        cardData[gr + sideOffset][1] = (byte) (cardData[gr + sideOffset][1] + 1);
                        cardData[gc + sideOffset][1] = (byte) (cardData[gc + sideOffset][1] + 1);
                        continue;
                    }
                    cardData[gc + sideOffset][1] = (byte) (cardData[gc + sideOffset][1] + 3);
                }
            }
        }
    }

    private static void scoreBoardFull() {
        byte direction;
        historyIndex = 0;
        for (int gr = 0; gr < categoryCounts[cameraZoom]; gr++) {
            for (int gc = 0; gc < categoryCounts[cameraZoom]; gc++) {
                if (boardGrid[gr][gc] != currentLevel2) continue;
                direction = pairPieces(gr + 0, gc + 0);
                cardData[gr + 0][5 - direction] = (byte) (cardData[gr + 0][5 - direction] + 1);
                cardData[gc + 0][1 + direction] = (byte) (cardData[gc + 0][1 + direction] + 1);
                if (direction == 3) {
                    cardData[gr + 0][1] = (byte) (cardData[gr + 0][1] + 3);
                    continue;
                }
                if (direction == 2) {
                    cardData[gr + 0][1] = (byte) (cardData[gr + 0][1] + 1);
                    cardData[gc + 0][1] = (byte) (cardData[gc + 0][1] + 1);
                    continue;
                }
                cardData[gc + 0][1] = (byte) (cardData[gc + 0][1] + 3);
            }
        }
    }

    /**
     * Sorts orderIndex so column 1 descends, ties broken by readShort(cardData[i], 5), descending
     * too.
     */
    private static void rankCandidatesHalves() {
        int size = boardSize >> 1;
        byte[] countArr = new byte[boardSize];
        short[] shortArr = new short[boardSize];
        for (int i = 0; i < boardSize; i++) {
            orderIndex[i] = (byte) i;
            countArr[i] = cardData[i][1];
            shortArr[i] = readShort(cardData[i], 5);
        }
        // Each group is sorted only within its own range, 0 to size-1 and 16 to 16+size-1, so the
        // groups never mix.
        for (int side = 0; side < 2; side++) {
            int regionStart = side == 0 ? 0 : 16;
            for (int i = regionStart; i < size + (side == 0 ? 0 : 16); i++) {
                for (int j = i + 1; j < size + (side == 0 ? 0 : 16); j++) {
                    if (countArr[i] < countArr[j] || countArr[i] == countArr[j] && shortArr[i] < shortArr[j]) {
                        int tmp = countArr[i];
                        countArr[i] = countArr[j];
                        countArr[j] = (byte) tmp;
                        tmp = orderIndex[i];
                        orderIndex[i] = orderIndex[j];
                        orderIndex[j] = (byte) tmp;
                        int tmp2 = shortArr[i];
                        shortArr[i] = shortArr[j];
                        shortArr[j] = (short) tmp2;
                    }
                }
            }
        }
        // altScore ends as the player's position in orderIndex.
        for (int i = 0; i < boardSize; i++) {
            if (orderIndex[i] == buffValues[0]) {
                altScore = i;
            }
        }
    }

    private static void rankCandidatesFull() {
        int size = categoryCounts[cameraZoom];
        byte[] countArr = new byte[boardSize];
        short[] shortArr = new short[boardSize];
        for (int i = 0; i < boardSize; i++) {
            orderIndex[i] = (byte) i;
            countArr[i] = cardData[i][1];
            shortArr[i] = readShort(cardData[i], 5);
        }
        // Only the first size entries are sorted; later rows keep their own index.
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (countArr[i] < countArr[j] || countArr[i] == countArr[j] && shortArr[i] < shortArr[j]) {
                    int tmp = countArr[i];
                    countArr[i] = countArr[j];
                    countArr[j] = (byte) tmp;
                    tmp = orderIndex[i];
                    orderIndex[i] = orderIndex[j];
                    orderIndex[j] = (byte) tmp;
                    int tmp2 = shortArr[i];
                    shortArr[i] = shortArr[j];
                    shortArr[j] = (short) tmp2;
                }
            }
        }
        for (int i = 0; i < boardSize; i++) {
            if (orderIndex[i] == buffValues[0]) {
                altScore = i;
            }
        }
    }

    /**
     * Layout: 0-623 boardSave, 624 lastLevel, 625-654 dataBlock, 655 extraCounter, 656-658 mixer
     * and hint flags, 659-666 settings, 667-683 pathNodes.
     */
    private static void packSaveBuffer() {
        int j;
        int i = 0;
        // With horizonY2 at 120 bytes 0-655 keep whatever recordIds already held, yet
        // unpackSaveBuffer always reads them back.
        if (horizonY2 != 120) {
            for (j = 0; j < 624; j++) {
                recordIds[j] = boardSave[j];
            }
            recordIds[624] = (byte) lastLevel;
            System.arraycopy(dataBlock, 0, recordIds, 625, 30);
            recordIds[655] = (byte) extraCounter;
        }

        recordIds[656] = (byte) (mixerStopped ? 1 : 0);
        recordIds[657] = (byte) (mixerPaused ? 1 : 0);
        recordIds[658] = (byte) (hintOn ? 1 : 0);

        // A compact save stops after byte 658; unpack then leaves the settings and path values as
        // they are in memory.
        if (compactSave) {
            return;
        }

        recordIds[659] = (byte) countryIndex;
        recordIds[660] = (byte) difficultyIndex;
        recordIds[661] = (byte) (initialized ? 1 : 0);
        recordIds[662] = (byte) barMax;
        recordIds[663] = (byte) barPadding;
        recordIds[664] = (byte) difficulty3;
        recordIds[665] = (byte) activeSlot;
        recordIds[666] = (byte) formationIndex;

        for (j = 0; j < 17; j++) {
            recordIds[667 + j] = (byte) pathNodes[j];
        }
    }

    private static void unpackSaveBuffer() {
        int j;
        int i = 0;
        for (j = 0; j < 624; j++) {
            boardSave[j] = recordIds[j];
        }
        lastLevel = recordIds[624];
        System.arraycopy(recordIds, 625, dataBlock, 0, 30);
        extraCounter = recordIds[655];

        mixerStopped = recordIds[656] == 1;
        mixerPaused = recordIds[657] == 1;
        hintOn = recordIds[658] == 1;

        if (compactSave) {
            return;
        }

        countryIndex = recordIds[659];
        difficultyIndex = recordIds[660];
        initialized = recordIds[661] == 1;
        barMax = recordIds[662];
        barPadding = recordIds[663];
        difficulty3 = recordIds[664];
        activeSlot = recordIds[665];
        formationIndex = recordIds[666];

        for (j = 0; j < 17; j++) {
            pathNodes[j] = recordIds[667 + j];
        }
    }

    /**
     * Writing uses setRecord on record 1; the load path adds that record from the current values
     * when the store is empty.
     */
    private static void persistGame(boolean write) {
        try {
            if (write) {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packSaveBuffer();
                recordStore.setRecord(1, recordIds, 0, recordIds.length);
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, recordIds, 0);
                    unpackSaveBuffer();
                } else {
                    packSaveBuffer();
                    recordStore.addRecord(recordIds, 0, recordIds.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Maps the mode to a result slot of 3 dataBlock bytes: a set marker, then the low and high
     * byte of the player's boardSquares entry. gameType 2 with hasBonus gives slot 1, bytes 3-5.
     */
    private static void recordLevelResult() {
        int slot = 0;
        switch (gameType) {
            case 0:  slot = gameType;       break;
            case 1:  slot = gameType - 1;  break;
            case 2: slot = hasBonus ? gameType - 1 : gameType; break;
            case 3: case 4: slot = gameType; break;
            case 5:  slot = gameType + cameraZoom; break;
            case 6: case 7: slot = gameType + 4; break;
        }
        dataBlock[slot * 3]     = (byte) 1;
        dataBlock[slot * 3 + 1] = (byte) (boardSquares[buffValues[0]] & 0xff);
        dataBlock[slot * 3 + 2] = (byte) ((boardSquares[buffValues[0]] & 0xff00) >> 8);
        lastLevel = slot;
        // The result is written to the store at once.
        persistGame(true);
    }

    private static void initLevel2() {
        // Each stage has 12 levelTable entries: 0 player unit, 1 opponent, 2 cursorX2, 9 flag
        // bits, 10 index into dataD, 11 barPadding.
        int base = currentStage * 12;
        buffValues[0] = levelTable[base++];
        buffValues[1] = levelTable[base++];
        flipSides = true;
        cursorX2 = levelTable[base];
        for (int i = 0; i < 42; i++) {
            // Two runs of 0-20 across the 42 entries.
            boardA[i] = (byte) (i % 21);
            deckArray[i] = (byte) (i % 21);
        }
        for (int i = 0; i < capturedCells.length; i++) {
            capturedCells[i] = -1;
        }
        attributes[0] = 3;
        playerCounts[0] = 3;
        attributes[1] = 3;
        playerCounts[1] = 3;
        countryIndex = 3;
        int idx = currentStage * 12 + 12 - 2;
        effectTimer = dataD[levelTable[idx++]] * 60 * 1000;
        // A stored 2 means pick at random; barMax 6 and activeSlot 4 below work the same way.
        if (difficulty3 == 2) {
            difficulty3 = randomRange(0, 1);
        }
        if (barMax == 6) {
            barMax = randomRange(0, 5);
        }
        barPadding = levelTable[idx];
        if (barPadding != 0 && difficulty3 == 2) {
            difficulty3 = 1;
        }
        if (activeSlot == 4) {
            activeSlot = randomRange(0, 3);
        }
        if (frameTick == 5) {
            barMax = randomRange(0, 5);
        }
        // cursorX2 packs two values: / 2 goes to side 0 and % 2 to side 1.
        loadUnitSprite(0, buffValues[0], cursorX2 / 2);
        loadUnitSprite(1, buffValues[1], cursorX2 % 2);
        updateMinimapColors();
        int flagBits;
        // The high nibble names a slot of player 0 and the low nibble one of player 1; 0 means
        // none, so slot 0 cannot be marked this way.
        if ((flagBits = levelTable[currentStage * 12 + 12 - 3]) != 0) {
            int slotA;
            if ((slotA = flagBits >> 4 & 0xf) != 0) {
                GameState.players[0].slots[slotA].marked = 1;
                GameState.players[0].slots[slotA].rank = 2;
            }
            int slotB;
            if ((slotB = flagBits & 0xf) != 0) {
                GameState.players[1].slots[slotB].marked = 1;
                GameState.players[1].slots[slotB].rank = 2;
            }
        }
    }

    private static void toggleSides() {
        // Expects turn to be 0 or 1.
        GameState.turn = 1 - GameState.turn;
        GameState.player1.active = !GameState.player1.active;
        GameState.player2.active = !GameState.player2.active;
    }

    private static boolean isSpecialLevel() {
        int bits;
        // Bit 10 of the stage's first levelFlags entry, three entries per stage, must be set and
        // skillOrPower above 2.
        return (bits = levelFlags[currentStage * 3] & 1 << 10) == 1 << 10
                && skillOrPower > 2;
    }

    /**
     * Returns at most maxLen characters ending in a dot, dropping a trailing space before it:
     * "Real Madrid" with 6 gives "Real." and "Barcelona" gives "Barce.". A longer name needs
     * maxLen of at least 2.
     */
    private static String abbreviateName(String name, int maxLen) {
        if (name.length() <= maxLen) {
            return name;
        }
        return name.substring(maxLen - 2, maxLen - 1).equals(" ")
                ? new StringBuffer().append(name.substring(0, maxLen - 2)).append(".").toString()
                : new StringBuffer().append(name.substring(0, maxLen - 1)).append(".").toString();
    }
}
