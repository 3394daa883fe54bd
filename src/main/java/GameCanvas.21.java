import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏主界面类，负责处理游戏界面的绘制和用户交互。
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int state;

    /** 图形上下文，负责绘制游戏画面 */
    private static Graphics graphics;

    /** 文本内容 */
    public static String[] texts;

    public static int subState;

    /** 游戏界面 ID，标识当前显示的界面 */
    public static int screenId;

    /** 按帧横向排列的图片，用于对阵图中央 */
    private static Image arrowImage;

    private static int cursorY2;

    /** 动画帧计数，用于闪烁效果 */
    private static int animFrame2;

    /** 当前显示的组 */
    private static int currentRow;

    /** 列表的滚动偏移值 */
    private static int scrollOffset;

    private static int difficultyIndex;

    /** 第 0 项为当前卡片在 boardSquares 中的位置 */
    private static int[] buffValues;

    private static InputStream dataStream;

    public static long randomSeed;

    public static int actorAtk;

    public static int actorDef;

    public static int actorSpd;

    public static int actorLuck;

    public static final int MAX_HP;

    public static short[][] animFrames;

    private static int animIndex;

    private static byte[] animBytes;

    /** 对阵图中各项旁显示的文本 */
    private static String[] entryLabels;

    public static int countryIndex;

    /** 卡片相关信息，每条 8 字节 */
    private static byte[][] cardData;

    private static byte[] attributeData;

    private static int[] effectIds;

    private static byte[][] effectRows;

    /** 对阵图各位置上的卡片编号 */
    private static short[] effectShorts;

    public static short[] effectPoints;

    private static short[] effectXs;

    private static short[] boardSquares;

    private static byte[] effectExtra;

    private static short[] firstItems;

    private static short[] secondItems;

    private static short[] thirdItems;

    private static int currentLevel2;

    /** 当前选中的卡片 NO */
    private static int activeCardIndex;

    private static int savedCard;

    private static byte flags;

    private static boolean optionEnabled;

    private static int boardSize;

    private static int screenMode;

    private static boolean exploreMode;

    private static int cameraMaxY;

    private static int cameraZoom;

    private static int gameType;

    private static boolean altFlag;

    public static int cursorSpeed;

    public static int brightness;

    /** 解锁状态位，与 lockinfo 记录同步 */
    private static int bitmask;

    private static final int[] categoryCounts;

    /** 记录存储 */
    public static RecordStore recordStore;

    /** 存档用的字节缓冲区 */
    private static byte[] saveBuffer;

    public static int coins2;

    public static short flagShort;

    public static String playerName;

    public static String playerCode;

    public static int checksum;

    /**
     * 绘制按分数排序的排名列表
     */
    private static void drawRankList() {
        int size;
        byte[] orderIndices;
        byte[] scores;
        short[] levels;

        // 确定列表项数
        switch (screenMode) {
            // Entries per group: four in mode 1; in mode 2 the category count for gameType 5,
            // otherwise half the board; in mode 4 eight up to level 14 and four after. Any other
            // mode gives 0.
            case 1:
                size = 4;
                break;
            case 2:
                size = gameType == 5 ? categoryCounts[cameraZoom] : boardSize >> 1;
                break;
            case 4:
                size = currentLevel2 > 14 ? 4 : 8;
                break;
            default:
                size = 0;
                break;
        }

        // In mode 4 before level 15, group 7 holds only the two entries at boardSquares[56] and
        // [57]. It is drawn on its own and skips the ranking.
        if (currentRow == 7 && currentLevel2 <= 14 && screenMode == 4) {
            drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
            drawOutlinedBox(4, 26, 167, 129, 4, 8962934);
            GraphicUtils.instance.frameSprite.drawFrame(graphics, 3, 0, 3, 125, 0, 0);
            drawUnitMarker(88, 129, 62, 1, 0);
            drawTextLine(graphics, texts[474], 88, 129, 1, 2, 0);
            for (int i = 0; i < 2; i++) {
                drawIconWithFrame(graphics, boardSquares[56 + i], 15, 61 + i * 13);
                drawTextLine(graphics, texts[474], 91, 61 + i * 13 + 3, 2, 2, 5);
            }
            return;
        }

        // 初始化排序所需的数组
        orderIndices = new byte[size];
        scores = new byte[size];
        levels = new short[size];
        for (int i = 0; i < size; i++) {
            orderIndices[i] = (byte) i;
            // Entry i of group currentRow is cardData[currentRow * size + i], so with size 8 group
            // 2 covers rows 16..23. Byte 1 is the sort score and bytes 5-6 the level.
            scores[i] = cardData[currentRow * size + i][1];
            levels[i] = readShort(cardData[currentRow * size + i], 5);
        }
        // 排序列表
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (scores[i] < scores[j] || (scores[i] == scores[j] && levels[i] < levels[j])) {
                    // 交换元素
                    byte tempScore = scores[i];
                    scores[i] = scores[j];
                    scores[j] = tempScore;

                    byte tempIndex = orderIndices[i];
                    orderIndices[i] = orderIndices[j];
                    orderIndices[j] = tempIndex;

                    short tempLevel = levels[i];
                    levels[i] = levels[j];
                    levels[j] = tempLevel;
                }
            }
        }

        // 设定绘制区域
        graphics.setClip(0, 0, 176, 205);

        // 绘制背景框和边框
        drawFramedBox(4, 26, 167, 129, 4, 2003762994, false, true);
        drawOutlinedBox(4, 26, 167, 129, 4, 8962934);

        if (currentLevel2 > 0 && (currentLevel2 != 15 || screenMode != 4)) {
            cursorY2 = 338;
        }

        // 绘制中央面板
        GraphicUtils.instance.frameSprite.drawFrame(graphics, 3, 0, 3, 133, 0, 0);

        // 绘制标题和组名
        String prefix = gameType > 3 && gameType < 6 ? texts[29] : texts[245];
        // 65 is 'A', so row 0 is titled A and row 7 is titled H.
        String header = new StringBuffer().append(prefix).append(" ").append((char) (65 + currentRow)).toString();
        drawTextLine(graphics, header, 88, 136, 1, 2, 0);
        // && binds tighter than ||, so the marker is drawn whenever size is not 4, or in gameType
        // 5 when the category count is not 4.
        if (size != 4 || categoryCounts[cameraZoom] != 4 && gameType == 5) {
            drawUnitMarkerDefault(88, 79, 39, 0);
        }
        if (gameType != 5) {
            drawUnitMarker(88, 137, 62, 1, 0);
        }
        graphics.setColor(0);
        for (int i = 0; i < 6; i++) {
            // The headers sit at x 52, 72 … 152, one per column: rank, the four card bytes, and
            // level.
            drawTextLine(graphics, texts[239 + i], 46 + i * 20 + 6, 47, 1, 2, 5);
        }

        // 使选中的卡片出现在可见范围内
        if (screenMode == 2 && animFrame2 == 1) {
            for (int i = 0; i < size; i++) {
                if (activeCardIndex == orderIndices[i] && gameType != 5) {
                    scrollOffset = i;
                    break;
                }
            }
            if (scrollOffset > size - 4) {
                scrollOffset = size - 4;
            }
        }
        if (screenMode == 4 && animFrame2 == 1 && currentLevel2 < 15) {
            for (int i = 0; i < size; i++) {
                if (currentRow * size + orderIndices[i + scrollOffset] == activeCardIndex) {
                    scrollOffset = i;
                    break;
                }
            }
            // In mode 4, groups other than the first are capped one row lower, at size - 5.
            if (scrollOffset > size - 4 && currentRow == 0 && size != 4) {
                scrollOffset = size - 4;
            } else if (scrollOffset > size - 5 && currentRow != 0 && size != 4) {
                scrollOffset = size - 5;
            }
        }
        // 绘制前两名的背景
        if (screenId == 126 && (scrollOffset == 0 || scrollOffset == 1)) {
            graphics.setColor(0);
            graphics.drawRect(7, 58, 164, 13 * (2 - scrollOffset) + 1);
            graphics.setColor(2132310789);
            graphics.fillRect(8, 59, 163, 13 * (2 - scrollOffset));
        }
        // 绘制列表项
        for (int i = 0; i < 4; i++) {
            int lineY = 61 + i * 13 + 3;
            // The selected card's icon blinks, hidden on frames 5-9 of every 10. From level 15 in
            // gameType 6 and up, the icon is looked up through effectXs instead.
            if ((currentLevel2 > 14 && gameType >= 6) || (currentRow * size + orderIndices[i + scrollOffset] == activeCardIndex && animFrame2 % 10 >= 5)) {
                if (currentLevel2 > 14 && gameType >= 6 && (effectXs[currentRow * size + orderIndices[i + scrollOffset]] != activeCardIndex || animFrame2 % 10 < 5)) {
                    drawIconWithFrame(graphics, boardSquares[effectXs[currentRow * size + orderIndices[i + scrollOffset]]], 15, lineY - 4);
                }
            } else {
                drawIconWithFrame(graphics, boardSquares[currentRow * size + orderIndices[i + scrollOffset]], 15, lineY - 4);
            }
            graphics.setClip(0, 0, 176, 176);
            graphics.setColor(Integer.MAX_VALUE);
            if (screenId == 126 && i < 2) {
                graphics.fillRect(31, lineY - 3, 131, 10);
            } else {
                graphics.fillRect(31, lineY - 3, 132, 10);
            }
            drawTextLine(graphics, new StringBuffer().append("").append(i + 1 + scrollOffset).toString(), 51, lineY - 1, 2, 2, 4);
            for (int j = 1; j < 5; j++) {
                // Bytes 1-4 of the card row fill the columns at x 71, 91, 111 and 131.
                drawTextLine(graphics, new StringBuffer().append("").append(cardData[currentRow * size + orderIndices[i + scrollOffset]][j]).toString(), 51 + j * 20, lineY - 1, 2, 2, 4);
            }
            short levelValue = readShort(cardData[currentRow * size + orderIndices[i + scrollOffset]], 5);
            drawTextLine(graphics, new StringBuffer().append("").append(levelValue).toString(), 150, lineY - 1, 2, 2, 4);
        }
    }

    /**
     * 绘制对阵图
     */
    private static void drawBoard() {
        // An odd cameraMaxY shows four entries per side from effectShorts[16..23], 36 px apart and
        // 8 px further in. An even value shows eight per side from effectShorts[0..15], 18 px
        // apart.
        int skew = cameraMaxY % 2;
        graphics.setClip(0, 0, 176, 205);
        drawFramedBox(3, 26, 169, 150, 2, 2003762994, false, true);
        drawOutlinedBox(3, 26, 169, 150, 2, 8962934);
        for (int i = 0; i < 8 / (1 + skew); ++i) {
            int startY = 24 + 10 * (1 + skew) + i * (18 + skew * 18);
            int leftX = 13 + skew * 8;
            graphics.setClip(0, 0, 176, 205);

            // effectShorts holds board positions; boardSquares maps a position to the card number
            // that indexes entryLabels.
            drawTextLine(graphics, entryLabels[boardSquares[effectShorts[skew * 16 + i]]], leftX - 8, startY + 3, 2, 1, 5);
            // The player's entry (buffValues[0]) blinks and is shown only on frames 0-4 of every
            // 10.
            if (effectShorts[skew * 16 + i] != buffValues[0] || animFrame2 % 10 < 5) {
                drawIconWithFrame(graphics, boardSquares[effectShorts[skew * 16 + i]], leftX + 15, startY);
            }

            int rightX = 164 - skew * 8;
            graphics.setClip(0, 0, 176, 205);

            drawTextLine(graphics, entryLabels[boardSquares[effectShorts[skew * 16 + i + 8 / (1 + skew)]]], rightX - 12, startY + 3, 2, 1, 5);
            if (effectShorts[skew * 16 + i + 8 / (1 + skew)] != buffValues[0] || animFrame2 % 10 < 5) {
                drawIconWithFrame(graphics, boardSquares[effectShorts[skew * 16 + i + 8 / (1 + skew)]], rightX - 30, startY);
            }
        }

        graphics.setClip(0, 0, 176, 205);

        // 从外层到决赛逐层绘制连线，已晋级的线条着色
        int side;
        // Layer 4 is the outer round with 16 stubs (2 << 3); layer 1 is the final with 2. Layer 4
        // is skipped when cameraMaxY is 1, matching the odd view that lists no outer-round
        // entries.
        for (int layer = 4; layer > 0; --layer) {
            if (cameraMaxY != 1 || layer != 4) {
                for (int cell = 0; cell < 2 << layer - 1; ++cell) {
                    // firstCondition puts the second pixel row below the line for cells 0-1 of
                    // each four and above it for cells 2-3. secondCondition is -1 on the left half
                    // and +1 on the right, which mirrors the x arithmetic.
                    int firstCondition = (((cell % 4) <= 1) ? 1 : -1);
                    side = cell % 2;
                    int secondCondition = (side * 2 - 1);
                    int level;
                    if (gameType > 5) {
                        level = currentLevel2 - 15;
                    } else {
                        level = currentLevel2;
                    }
                    // A layer is decided once level exceeds 6 - layer: layer 4 from level 3, the
                    // final from level 6. gameType above 5 counts levels from 15.
                    if (level > 6 - layer) {
                        if (layer == 1) {
                            // 0xFF3000 marks the player's path, 0xFFFF00 other decided entries,
                            // and 0x336666 undecided ones.
                            if (effectShorts[28 + side] == buffValues[0]) {
                                graphics.setColor(16723968);
                            } else {
                                graphics.setColor(16776960);
                            }
                        } else if (effectShorts[(4 - layer) * (10 - 2 * (4 - layer)) * 2 + side * effectPoints[layer - 1] + cell / 2] == buffValues[0]) {
                            graphics.setColor(16723968);
                        } else {
                            graphics.setColor(16776960);
                        }
                    } else {
                        graphics.setColor(3368550);
                    }
                    int rowY = 10 * (effectPoints[4 - layer] - 1) + cell / 2 * effectPoints[4 + (4 - layer)];
                    int parentY = 10 * (effectPoints[4 - (layer - 1)] - 1) + cell / 2 / 2 * effectPoints[4 + (4 - (layer - 1))];
                    for (int i = 0; i < 2; ++i) {
                        graphics.drawLine(13 + 151 * side - 35 * secondCondition - 8 * (4 - layer) * secondCondition + 1 * secondCondition, 40 + rowY + i * firstCondition, 13 + 151 * side - 35 * secondCondition - 8 * (4 - layer + 1) * secondCondition, 40 + rowY + i * firstCondition);
                    }
                    if (layer != 1) {

                        // The vertical link is lit only when the child entry equals its parent and
                        // the next layer's level is already reached. Parent blocks start at 16, 24
                        // and 28 for layers 4, 3 and 2, and cell / 4 puts two children under one
                        // parent.
                        if (effectShorts[16 + (4 - layer) * (10 - 2 * (4 - layer)) + side * effectPoints[layer - 2] + cell / 2 / 2] != effectShorts[(4 - layer) * (10 - 2 * (4 - layer)) * 2 + side * effectPoints[layer - 1] + cell / 2] || gameType > 5 && currentLevel2 - 15 <= 6 - layer + 1 || gameType < 6 && currentLevel2 <= 6 - layer + 1) {
                            graphics.setColor(3368550);
                        } else if (effectShorts[16 + (4 - layer) * (10 - 2 * (4 - layer)) + side * effectPoints[layer - 2] + cell / 2 / 2] == buffValues[0]) {
                            graphics.setColor(16723968);
                        } else {
                            graphics.setColor(16776960);
                        }
                        for (int i = 0; i < 2; ++i) {
                            graphics.drawLine(13 + 151 * side - 35 * secondCondition - 8 * (4 - layer + 1) * secondCondition + i * secondCondition, 40 + rowY, 13 + 151 * side - 35 * secondCondition - 8 * (4 - layer + 1) * secondCondition + i * secondCondition, 40 + parentY);
                        }
                    }
                }
            }
        }
        int n;
        // There is one value per gameType, so gameType must be 0..7. The value picks a 20 px frame
        // of arrowImage: the clip shows x 78..97 and the image shifts left by offset * 20.
        int[] offsets = new int[]{4, 4, 1, 2, 3, 2, 1, 1};
        int currentOffset = offsets[gameType];

        graphics.setClip(78, 88, 20, 22);
        n = 78 + -currentOffset * 20;
        graphics.drawImage(arrowImage, n, 88, 0);
        graphics.setClip(0, 0, 176, 205);
        cursorY2 = 338;
    }

    /**
     * 从 lockinfo 记录读取或保存解锁状态。
     *
     * @param writeFlag 是否写入
     */
    private static void syncLockRecord(boolean writeFlag) {
        // Any RMS failure is ignored, and bitmask then keeps its current value.
        try {
            // Nine bytes, one per lock bit, each 0 or 1.
            byte[] lockBytes = new byte[9];
            recordStore = RecordStore.openRecordStore("lockinfo", true);
            if (writeFlag) {
                // 将解锁状态写入记录
                for (int j = 0; j < 9; ++j) {
                    if ((bitmask & 1 << j) != 0) {
                        lockBytes[j] = 1;
                    } else {
                        lockBytes[j] = 0;
                    }
                }

                // setRecord needs record 1 to exist already. If it does not, the exception is
                // swallowed and nothing is saved.
                recordStore.setRecord(1, lockBytes, 0, lockBytes.length);
            } else if (recordStore.getNumRecords() > 0) {
                // 从记录读取解锁状态
                recordStore.getRecord(1, lockBytes, 0);
                bitmask = 0;
                for (int i = 0; i < 9; ++i) {
                    // Any byte other than 1 reads as locked.
                    if (lockBytes[i] == 1) {
                        bitmask |= 1 << i;
                    }
                }
            } else {
                // 记录不存在，新建记录
                for (int j = 0; j < 9; ++j) {
                    if ((bitmask & 1 << j) != 0) {
                        lockBytes[j] = 1;
                    } else {
                        lockBytes[j] = 0;
                    }
                }

                // An empty store is seeded from the current bitmask. The first record added gets
                // id 1, which the other two paths read and write.
                recordStore.addRecord(lockBytes, 0, lockBytes.length);
            }

            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * 检查 60-68 范围内的编号是否已解锁
     *
     * @param type 编号
     * @return 是否已解锁
     */
    private static boolean isUnlocked(int type) {
        if (type >= 60 && type < 69) {
            // Type 60 maps to bit 0 and 68 to bit 8.
            if ((bitmask & 1 << type - 60) != 0) {
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * 将当前状态写入存档缓冲区
     */
    private static void packState() {
        // Fixed layout of 1264 bytes, with 16-bit values little-endian. Offsets: 0 level; 1-2
        // card; 3-4 saved card; 5-6 effectIds; 7-9 single bytes; 10-13 coins2 and flagShort; 14-61
        // two rows of 12 animFrames; 62-661 animBytes; 662-683 two teams of 11; 684-725
        // effectRows; 726-983 129 boardSquares; 984-1241 attributeData; 1242 name; 1252 code;
        // 1262-1263 checksum. unpackState reads the same offsets, so the two must change together.
        saveBuffer[0] = (byte) currentLevel2;
        saveBuffer[1] = (byte) (activeCardIndex & 255);
        saveBuffer[2] = (byte) ((activeCardIndex & '\uff00') >> 8);
        saveBuffer[3] = (byte) (savedCard & 255);
        saveBuffer[4] = (byte) ((savedCard & '\uff00') >> 8);
        saveBuffer[5] = (byte) effectIds[0];
        saveBuffer[6] = (byte) effectIds[1];
        saveBuffer[7] = (byte) animIndex;
        saveBuffer[8] = (byte) difficultyIndex;
        saveBuffer[9] = (byte) countryIndex;
        saveBuffer[10] = (byte) (coins2 & 255);
        saveBuffer[11] = (byte) ((coins2 & '\uff00') >> 8);
        saveBuffer[12] = (byte) (flagShort & 255);
        saveBuffer[13] = (byte) ((flagShort & '\uff00') >> 8);

        int v;
        for (v = 0; v < 12; ++v) {
            saveBuffer[14 + v * 2] = (byte) (animFrames[0][v] & 255);
            saveBuffer[14 + v * 2 + 1] = (byte) ((animFrames[0][v] & '\uff00') >> 8);
        }

        for (v = 0; v < 12; ++v) {
            saveBuffer[38 + v * 2] = (byte) (animFrames[1][v] & 255);
            saveBuffer[38 + v * 2 + 1] = (byte) ((animFrames[1][v] & '\uff00') >> 8);
        }

        System.arraycopy(animBytes, 0, saveBuffer, 62, 600);

        for (v = 0; v < 11; ++v) {
            saveBuffer[662 + v] = (byte) GameState.teams[0].members[v].value;
            saveBuffer[673 + v] = (byte) GameState.teams[1].members[v].value;
        }

        for (v = 0; v < 2; ++v) {
            System.arraycopy(effectRows[v], 0, saveBuffer, 684 + v * 21, 21);
        }

        for (v = 0; v < 129; ++v) {
            saveBuffer[726 + v * 2] = (byte) (boardSquares[v] & 255);
            saveBuffer[726 + v * 2 + 1] = (byte) ((boardSquares[v] & '\uff00') >> 8);
        }

        System.arraycopy(attributeData, 0, saveBuffer, 984, 258);

        // Only the low 8 bits of each char are stored, and unpackState reads ten bytes per field.
        // A name longer than 10 characters runs into the code bytes at 1252.
        for (v = 0; v < playerName.length(); ++v) {
            saveBuffer[1242 + v] = (byte) (playerName.charAt(v) + 0);
        }

        for (v = 0; v < playerCode.length(); ++v) {
            saveBuffer[1252 + v] = (byte) (playerCode.charAt(v) + 0);
        }

        saveBuffer[1262] = (byte) (checksum & 255);
        saveBuffer[1263] = (byte) ((checksum & '\uff00') >> 8);
    }

    /**
     * 从存档缓冲区恢复状态
     */
    private static void unpackState() {
        currentLevel2 = saveBuffer[0] & 255;
        // The (short) cast makes values from 0x8000 up come back negative.
        activeCardIndex = (short) (saveBuffer[1] & 255);
        activeCardIndex = (short) ((int) activeCardIndex | saveBuffer[2] << 8 & '\uff00');
        savedCard = (short) (saveBuffer[3] & 255);
        savedCard = (short) ((int) savedCard | saveBuffer[4] << 8 & '\uff00');
        // Plain byte reads sign-extend, so values stored above 127 return negative.
        effectIds[0] = saveBuffer[5];
        effectIds[1] = saveBuffer[6];
        animIndex = saveBuffer[7];
        difficultyIndex = saveBuffer[8];
        countryIndex = saveBuffer[9];
        coins2 = (short) (saveBuffer[10] & 255);
        coins2 = (short) ((int) coins2 | saveBuffer[11] << 8 & '\uff00');
        flagShort = (short) (saveBuffer[12] & 255);
        flagShort = (short) ((int) flagShort | saveBuffer[13] << 8 & '\uff00');

        int k;
        for (k = 0; k < 12; ++k) {
            animFrames[0][k] = (short) (saveBuffer[14 + k * 2] & 255);
            animFrames[0][k] = (short) (animFrames[0][k] | saveBuffer[14 + k * 2 + 1] << 8 & '\uff00');
        }

        for (k = 0; k < 12; ++k) {
            animFrames[1][k] = (short) (saveBuffer[38 + k * 2] & 255);
            animFrames[1][k] = (short) (animFrames[1][k] | saveBuffer[38 + k * 2 + 1] << 8 & '\uff00');
        }

        System.arraycopy(saveBuffer, 62, animBytes, 0, 600);

        for (k = 0; k < 11; ++k) {
            GameState.teams[0].members[k].value = saveBuffer[662 + k];
            GameState.teams[1].members[k].value = saveBuffer[673 + k];
        }

        for (k = 0; k < 2; ++k) {
            System.arraycopy(saveBuffer, 684 + k * 21, effectRows[k], 0, 21);
        }

        for (k = 0; k < 129; ++k) {
            boardSquares[k] = (short) (saveBuffer[726 + k * 2] & 255);
            boardSquares[k] = (short) (boardSquares[k] | saveBuffer[726 + k * 2 + 1] << 8 & '\uff00');
        }

        System.arraycopy(saveBuffer, 984, attributeData, 0, 258);
        StringBuffer buffer = new StringBuffer("");

        for (k = 0; k < 10; ++k) {
            // Zero bytes are skipped, not treated as an end marker.
            if (saveBuffer[1242 + k] != 0) {
                buffer.append((char) saveBuffer[1242 + k]);
            }
        }

        playerName = buffer.toString();
        buffer = new StringBuffer("");

        for (k = 0; k < 10; ++k) {
            if (saveBuffer[1252 + k] != 0) {
                buffer.append((char) saveBuffer[1252 + k]);
            }
        }

        playerCode = buffer.toString();
        // checksum is rebuilt unsigned, 0..65535, unlike the short fields above.
        checksum = saveBuffer[1262] & 255;
        checksum |= (saveBuffer[1263] & 255) << 8;

        // This must run after boardSquares is restored. It takes the last position holding the
        // active card and leaves buffValues[0] unchanged if no position does.
        for (k = 0; k < 129; ++k) {
            if (boardSquares[k] == activeCardIndex) {
                buffValues[0] = k;
            }
        }
    }

    /**
     * 将游戏状态写入保存缓冲区
     */
    private static void packSaveData() {
        // Variable layout: every later offset depends on gameType and exploreMode, so a reader
        // must know both. gameType 4 without explore gives 6 + 256 + 64 + 2 + 64 + 5 + 10 + 86 =
        // 493 bytes. gameType 6 with explore gives 7 + 464 + 64 + 2 + 116 + 5 + 10 + 86 + 16 =
        // 770.
        int cardArraySize = gameType >= 5 ? 58 : 32;
        int offset = 0;

        // 保存当前关卡和当前卡片
        saveBuffer[offset++] = (byte) currentLevel2;
        // Only the low byte of activeCardIndex is kept here.
        saveBuffer[offset++] = (byte) activeCardIndex;
        saveBuffer[offset++] = (byte) boardSize;

        // 保存标志位
        int specialFlags = 0;
        for (int j = 0; j < GameState.progress.switches.length; ++j) {
            // Only the first 21 switches survive, since the three bytes keep bits 0-20.
            specialFlags |= GameState.progress.switches[j] ? 1 << j : 0;
        }
        saveBuffer[offset++] = (byte) (specialFlags & 0xFF);
        saveBuffer[offset++] = (byte) ((specialFlags >> 8) & 0xFF);
        saveBuffer[offset++] = (byte) ((specialFlags >> 16) & 0x1F);

        // 模式与分组编号合并为一个字节
        if (exploreMode) {
            // gameType goes in the high nibble and cameraZoom in the low, so both must fit 0..15.
            // gameType 5 with zoom 3 gives 0x53.
            saveBuffer[offset++] = (byte) (((gameType << 4) & 0xF0) + (cameraZoom & 0x0F));
        }

        // 保存卡片数据
        for (int i = 0; i < cardArraySize; ++i) {
            System.arraycopy(cardData[i], 0, saveBuffer, offset + i * 8, 8);
        }
        offset += cardArraySize * 8;

        // 保存对阵状态
        for (int i = 0; i < 32; ++i) {
            saveBuffer[offset + i * 2] = (byte) (effectShorts[i] & 0xFF);
            saveBuffer[offset + i * 2 + 1] = (byte) ((effectShorts[i] & 0xFF00) >> 8);
        }
        offset += 64;

        saveBuffer[offset++] = (byte) difficultyIndex;
        saveBuffer[offset++] = (byte) countryIndex;

        for (int i = 0; i < cardArraySize; ++i) {
            saveBuffer[offset + i * 2] = (byte) (boardSquares[i] & 0xFF);
            saveBuffer[offset + i * 2 + 1] = (byte) ((boardSquares[i] & 0xFF00) >> 8);
        }
        offset += cardArraySize << 1;

        // 保存其他标志和设置
        saveBuffer[offset++] = (byte) (optionEnabled ? 1 : 0);
        saveBuffer[offset++] = flags;
        saveBuffer[offset++] = (byte) (altFlag ? 1 : 0);
        saveBuffer[offset++] = (byte) cursorSpeed;
        saveBuffer[offset++] = (byte) brightness;

        for (int i = 0; i < 10; ++i) {
            saveBuffer[offset + i] = effectExtra[i];
        }
        offset += 10;

        for (int j = 0; j < 16; ++j) {
            saveBuffer[offset + 2 * j] = (byte) (firstItems[j] & 0xFF);
            saveBuffer[offset + 2 * j + 1] = (byte) ((firstItems[j] & 0xFF00) >> 8);
        }
        offset += 32;

        for (int j = 0; j < 16; ++j) {
            saveBuffer[offset + 2 * j] = (byte) (secondItems[j] & 0xFF);
            saveBuffer[offset + 2 * j + 1] = (byte) ((secondItems[j] & 0xFF00) >> 8);
        }
        offset += 32;

        for (int j = 0; j < 11; ++j) {
            saveBuffer[offset + 2 * j] = (byte) (thirdItems[j] & 0xFF);
            saveBuffer[offset + 2 * j + 1] = (byte) ((thirdItems[j] & 0xFF00) >> 8);
        }
        offset += 22;

        if (gameType > 5) {
            for (int i = 0; i < 16; ++i) {
                // Each effectXs entry is cut to one byte.
                saveBuffer[offset + i] = (byte) effectXs[i];
            }
        }
    }

}
