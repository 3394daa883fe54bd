import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画布
public final class GameCanvas extends Canvas implements Runnable {

    public static int state;

    private static Graphics graphics;

    public static String[] texts;

    public static int phase;

    public static short[][] teamTable;

    private static final short[] teamOrder;

    private static final short[] seededTeams;

    private static int selectedRow;

    private static int selectedColumn;

    private static int firstColumn;

    private static int lastColumn;

    private static Image cachedImage;

    public static byte[] extraData;

    private static int textStyle;

    public static final byte[] lookupBytes;

    private static int frameCounter;

    private static int groupPage;

    private static int scrollOffset;

    private static int[] selection;

    private static long lastTime;

    public static int viewX;

    public static int viewY;

    public static int areaX;

    public static int areaY;

    public static int areaWidth;

    public static int areaHeight;

    private static long[] timers;

    public static byte[] teamRatings;

    private static byte[][] teamStats;

    private static short[] matchResults;

    private static short[] slotOrder;

    private static short[] teams;

    private static byte[] ratingOffsets;

    private static short[][][] rankings;

    private static short[] userRows0;

    private static short[] userRows1;

    private static short[] userRows2;

    private static int slotMode;

    private static int rankingTab;

    private static int playerIndex;

    private static int teamCount;

    private static int stage;

    private static boolean customMode;

    private static int previousCount;

    private static int sizeIndex;

    private static int gameType;

    private static final int[] groupSizes;

    /**
     * 为 teams 中仍为 -1 的 129 个位置随机分配 69 起的编号，
     * 并按 computeChecksum 的值区分每四个位置中的第一个与其余位置。
     */
    private static void fillRandomTeams() {
        // Here playerIndex holds the player's team id from teamTable, not a slot. selection[0]
        // gets the slot once that team is placed.
        playerIndex = teamTable[selectedRow][selectedColumn];
        int nonLeadCount = 0;
        for (int slot = 0; slot < 129; slot++) {
            if (teams[slot] == -1) {
                int available = 0;
                for (int column = firstColumn; column <= lastColumn; column++) {
                    for (int row = 0; row < 4; row++) {
                        if (teamTable[row][column] != -1) {
                            available++;
                        }
                    }
                }
                int offset;
                // Team ids are offset + 69. Retries wrap offset modulo 129, so a retried id stays
                // within 69..197.
                int team = (offset = randomRange(0, available - 1)) + 69;
                while (true) {
                    boolean taken = false;
                    for (int other = 0; other < 129; other++) {
                        if (teams[other] == team) {
                            offset++;
                            team = (offset %= 129) + 69;
                            taken = true;
                            break;
                        }
                    }
                    if (!taken) {
                        // Every fourth slot (0, 4, ..., 128, so 33 slots) takes only ids whose
                        // checksum is above 470. The other 96 slots take ids of 470 or less until
                        // 94 are filled, and the rest accept either. The loop ends only once some
                        // unused id meets the rule.
                        if (slot % 4 != 0 && computeChecksum(team) > 470 && nonLeadCount < 94
                                || slot % 4 == 0 && computeChecksum(team) <= 470) {
                            offset++;
                            team = (offset %= 129) + 69;
                            continue;
                        }
                        teams[slot] = (short) team;
                        if (slot % 4 != 0) {
                            nonLeadCount++;
                        }
                        if (playerIndex == team) {
                            selection[0] = slot;
                        }
                        break;
                    }
                }
            }
        }
        loadNames();
    }

    /**
     * 按数量填充 teams 数组并确定玩家所在的位置。
     *
     * @param keepExisting 为 false 时按 32、16、56 的固定布局生成；否则只补全仍为 -1 的位置。
     *
     * @param count 位置数量。
     */
    private static void setupTeams(boolean keepExisting, int count) {
        if (!keepExisting && count == 32) {
            for (int slot = 0; slot < count; slot++) {
                teams[slot] = (short) slot;
            }
            // The layout is the identity, so the player's team id is also its slot index.
            playerIndex = selection[0] = teamTable[selectedRow][selectedColumn];
        } else if (!keepExisting && count == 16) {
            for (int slot = 0; slot < count; slot++) {
                teams[slot] = seededTeams[slot];
            }
            // This scans the whole array, not just the 16 copied slots, and the last match wins.
            for (int slot = 0; slot < teams.length; slot++) {
                if (teams[slot] == teamTable[selectedRow][selectedColumn]) {
                    selection[0] = slot;
                    playerIndex = slot;
                }
            }
        } else if (!keepExisting && count == 56) {
            int source = 2;
            // There are 58 slots, 56 plus the extra slots 56 and 57.
            teams = new short[count + 2];
            for (int slot = 0; slot < count + 2; slot++) {
                teams[slot] = -1;
            }
            for (int slot = 0; slot < count + 2; slot++) {
                // 除第二组外，每组第 8 个位置留空
                if ((slot + 1) / 8 != 1 && (slot + 1) % 8 == 0) {
                    // By this test slot 7 is filled while slots 15, 23, ..., 55 stay -1, and 56
                    // and 57 are filled.
                    teams[slot] = -1;
                } else {
                    short team;
                    if ((team = teamOrder[source]) == -1) {
                        // A -1 in teamOrder is skipped by refilling the same slot from the next
                        // entry. Reading starts at index 2 and wraps after 51.
                        slot--;
                    } else {
                        teams[slot] = team;
                    }
                    if (++source >= 52) {
                        source -= 52;
                    }
                }
            }
            for (int slot = 0; slot < teams.length; slot++) {
                if (teams[slot] == teamTable[selectedRow][selectedColumn]) {
                    selection[0] = slot;
                    playerIndex = slot;
                }
            }
            // A player in an extra slot gets a 16-entry slotOrder. It holds two distinct slots
            // from 0..7, two from each block 8p..8p+6 (so never the blank 8p+7), then 56 and 57.
            if (playerIndex == 56 || playerIndex == 57) {
                for (int pair = 0; pair < 7; pair++) {
                    slotOrder[2 * pair] = (short) (pair == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * pair);
                    slotOrder[2 * pair + 1] = (short) (pair == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * pair);
                    if (slotOrder[2 * pair] == slotOrder[2 * pair + 1]) {
                        // Equal picks redo the same pair.
                        pair--;
                    }
                }
                slotOrder[14] = 56;
                slotOrder[15] = 57;
                slotMode = 15;
                // This swaps entries 0↔9, 2↔11, 4↔13 and 6↔15, so 57 ends at index 6 while 56
                // stays at 14.
                for (int pair = 0; pair < 4; pair++) {
                    short swap = slotOrder[pair * 2];
                    slotOrder[pair * 2] = slotOrder[pair * 2 + 8 + 1];
                    slotOrder[pair * 2 + 8 + 1] = (short) swap;
                }
                for (int slot = 0; slot < teamStats.length; slot++) {
                    for (int stat = 0; stat < 8; stat++) {
                        teamStats[slot][stat] = 0;
                    }
                }
                for (int slot = 0; slot < matchResults.length; slot++) {
                    matchResults[slot] = -1;
                }
                // teamStats rows follow slotOrder positions, not team slots. Stat 0 starts at the
                // team's rating, or -1 for an empty slot.
                for (int slot = 0; slot < 16; slot++) {
                    if (teams[slotOrder[slot]] == -1) {
                        teamStats[slot][0] = -1;
                    } else {
                        teamStats[slot][0] = teamRatings[teams[slotOrder[slot]]];
                    }
                }
            }
        } else if (gameType == 5) {
            int pick = 0;
            for (int slot = 0; slot < count; slot++) {
                if (teams[slot] == -1) {
                    // pick walks 64 cells: pick % 32 / 8 is the row and pick / 32 picks the first
                    // or second block of 8 columns. For example, pick 45 gives row 1, column
                    // firstColumn + 13.
                    short team = teamTable[pick % 32 / 8][firstColumn + 8 * (pick / 32) + pick % 32 % 8];
                    // pick is not reset between slots, so empty slots take the next unused cells
                    // in order. The search ends only if an unused non-empty cell exists.
                    while (true) {
                        boolean taken = false;
                        for (int other = 0; other < count; other++) {
                            if (teams[other] == team || team == -1) {
                                pick++;
                                pick %= 64;
                                team = teamTable[pick % 32 / 8][firstColumn + 8 * (pick / 32) + pick % 32 % 8];
                                taken = true;
                                break;
                            }
                        }
                        if (!taken) {
                            teams[slot] = team;
                            break;
                        }
                    }
                }
            }
            // The player slot is drawn only on the first setup. Custom mode uses the slot holding
            // team 198 instead.
            if (previousCount == 0 && !customMode) {
                playerIndex = randomRange(0, count - 1);
            } else if (customMode) {
                for (int slot = 0; slot < count; slot++) {
                    if (teams[slot] == 198) {
                        playerIndex = slot;
                    }
                }
            }
        } else {
            for (int slot = 0; slot < (count == 56 ? count + 2 : count); slot++) {
                if (teams[slot] == -1) {
                    if (count != 56 || (slot + 1) / 8 == 1 || (slot + 1) % 8 != 0) {
                        int available = 0;
                        // This count stops before lastColumn, unlike the one in fillRandomTeams.
                        for (int column = firstColumn; column < lastColumn; column++) {
                            for (int row = 0; row < 4; row++) {
                                if (teamTable[row][column] != -1) {
                                    available++;
                                }
                            }
                        }
                        if (gameType > 5) {
                            available += 8;
                        }
                        int pick = randomRange(0, available - 1);
                        // Cells are row-major over width = lastColumn - firstColumn + 1 columns.
                        // Retries wrap modulo width * 4, since << binds after +. For example,
                        // width 8 and pick 19 give row 2, column firstColumn + 3.
                        short team = teamTable[pick / (lastColumn - firstColumn + 1)][firstColumn + pick % (lastColumn - firstColumn + 1)];
                        boolean taken;
                        do {
                            taken = false;
                            for (int other = 0; other < (count == 56 ? count + 2 : count); other++) {
                                if (teams[other] == team || team == -1) {
                                    pick++;
                                    pick %= lastColumn - firstColumn + 1 << 2;
                                    team = teamTable[pick / (lastColumn - firstColumn + 1)][firstColumn + pick % (lastColumn - firstColumn + 1)];
                                    taken = true;
                                    break;
                                }
                            }
                        } while (taken);
                        teams[slot] = team;
                    } else {
                        teams[slot] = -1;
                    }
                }
            }
            if (previousCount == 0 && !customMode) {
                if (gameType > 5) {
                    int pick;
                    // This rejects blank eighth slots past the first block (15, 23, ...). The
                    // range 0..count+1 reaches 56 and 57 when count is 56.
                    for (pick = randomRange(0, count + 1); pick / 8 != 0 && pick % 8 == 7; pick = randomRange(0, count + 1)) {
                    }
                    playerIndex = pick;
                } else {
                    playerIndex = randomRange(0, count - 1);
                }
            }
            if (playerIndex == 56 || playerIndex == 57) {
                for (int pair = 0; pair < 7; pair++) {
                    slotOrder[2 * pair] = (short) (pair == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * pair);
                    slotOrder[2 * pair + 1] = (short) (pair == 0 ? randomRange(0, 7) : randomRange(0, 6) + 8 * pair);
                    if (slotOrder[2 * pair] == slotOrder[2 * pair + 1]) {
                        pair--;
                    }
                }
                slotOrder[14] = 56;
                slotOrder[15] = 57;
                slotMode = 15;
                for (int pair = 0; pair < 4; pair++) {
                    short swap = slotOrder[pair * 2];
                    slotOrder[pair * 2] = slotOrder[pair * 2 + 8 + 1];
                    slotOrder[pair * 2 + 8 + 1] = swap;
                }
                for (int slot = 0; slot < teamStats.length; slot++) {
                    for (int stat = 0; stat < 8; stat++) {
                        teamStats[slot][stat] = 0;
                    }
                }
                for (int slot = 0; slot < matchResults.length; slot++) {
                    matchResults[slot] = -1;
                }
                for (int slot = 0; slot < 16; slot++) {
                    if (teams[slotOrder[slot]] == -1) {
                        teamStats[slot][0] = -1;
                    } else {
                        teamStats[slot][0] = teamRatings[teams[slotOrder[slot]]];
                    }
                }
            }
        }

        if (playerIndex != 56 && playerIndex != 57) {
            loadTableRows();
        }

        loadNames();
        // With previousCount set, later calls keep the chosen player instead of drawing again.
        previousCount = teamCount;
    }

    /**
     * Zeroes the player's rows for all three tables and the table-2 offsets.
     */
    private static void clearUserRows() {
        for (int index = 0; index < userRows0.length; index++) {
            userRows0[index] = 0;
        }

        for (int index = 0; index < userRows1.length; index++) {
            userRows1[index] = 0;
        }

        for (int index = 0; index < userRows2.length; index++) {
            userRows2[index] = 0;
        }

        for (int index = 0; index < ratingOffsets.length; index++) {
            ratingOffsets[index] = 0;
        }
    }

    /**
     * 生成三张排行表并按值从大到小排序。
     * 每项为 {值, (位置 << 8) | 名称序号}。
     */
    private static void buildRankings() {
        int extraRows;
        if (customMode) {
            // Tables 0 and 1 reserve extraRows rows for the player's own records, at most 21.
            extraRows = entryCount() >= 21 ? 21 : entryCount();
        } else {
            extraRows = 21;
        }

        int shownCount;
        if (gameType <= 3) {
            shownCount = teamCount;
        } else if (gameType < 5) {
            shownCount = teamCount >> 1;
        } else if (gameType == 5) {
            shownCount = groupSizes[sizeIndex];
        } else {
            shownCount = slotMode > 14 ? 16 : teamCount;
        }

        int groupSize = gameType > 3 && gameType < 6 ? shownCount : 0;

        int localIndex = playerIndex;
        // In stage 4 with 16 slots, localIndex becomes the player's position in slotOrder.
        if (slotMode > 14 && stage == 4) {
            for (int slot = 0; slot < 16; slot++) {
                if (slotOrder[slot] == playerIndex) {
                    localIndex = slot;
                }
            }
        }
        boolean onPlayerPage = true;
        if (groupSize != 0 && gameType != 5) {
            // For example, groupSize 8 and playerIndex 19 give localIndex 3, with the player's
            // rows added only when groupPage is 2.
            localIndex = playerIndex % groupSize;
            onPlayerPage = groupPage == playerIndex / groupSize;
        }

        int[] sizes = new int[3];
        // Table 0 has two rows per team. On the player's page the player's two rows are replaced
        // by extraRows user rows. For example, shownCount 8 and extraRows 21 give 16 + 19 = 35
        // rows, with rows 14..34 from userRows0.
        sizes[0] = (shownCount << 1) + (onPlayerPage ? extraRows - 2 : 0);
        sizes[1] = shownCount + (onPlayerPage ? extraRows - 1 : 0);
        sizes[2] = 10 + (onPlayerPage ? 11 : 0);
        rankings = new short[3][][];
        rankings[0] = new short[sizes[0]][2];
        rankings[1] = new short[sizes[1]][2];
        rankings[2] = new short[sizes[2]][2];

        if (slotMode == 15 && gameType > 5) {
            for (byte row = 0; row < extraRows; row++) {
                userRows0[row] = 0;
                userRows1[row] = 0;
            }

            for (byte row = 0; row < 11; row++) {
                userRows2[row] = 0;
            }
        }

        for (int entry = 0; entry < sizes[0]; entry++) {
            if (entry >> 1 >= localIndex && onPlayerPage) {
                if (entry >> 1 >= localIndex && entry < (shownCount << 1) - 2) {
                    if (entry % 2 == 0) {
                        // Even rows get stat7 / 3 + stat7 % 3 with name index 10, and odd rows get
                        // stat7 / 3 with name index 9. For example, 8 gives 4 and 2. From the
                        // player's pair on, the team index moves up by one to skip the player's
                        // team.
                        rankings[0][entry][0] = (short) (teamStats[groupPage * groupSize + (entry + 2 >> 1)][7] / 3
                                + teamStats[groupPage * groupSize + (entry + 2 >> 1)][7] % 3);
                        rankings[0][entry][1] = 10;
                    } else {
                        rankings[0][entry][0] = (short) (teamStats[groupPage * groupSize + (entry + 2 >> 1)][7] / 3);
                        rankings[0][entry][1] = 9;
                    }

                    rankings[0][entry][1] |= entry + 2 >> 1 << 8;
                } else if (entry >= (shownCount << 1) - 2) {
                    rankings[0][entry][1] = (short) (entry - ((shownCount << 1) - 2));
                    rankings[0][entry][1] |= localIndex << 8;
                    // User rows carry their own index as the name index, and the player's position
                    // as the position.
                    rankings[0][entry][0] = userRows0[entry - (shownCount << 1) + 2];
                }
            } else {
                if (entry % 2 == 0) {
                    rankings[0][entry][0] = (short) (teamStats[groupPage * groupSize + (entry >> 1)][7] / 3
                            + teamStats[groupPage * groupSize + (entry >> 1)][7] % 3);
                    rankings[0][entry][1] = 10;
                } else {
                    rankings[0][entry][0] = (short) (teamStats[groupPage * groupSize + (entry >> 1)][7] / 3);
                    rankings[0][entry][1] = 9;
                }

                rankings[0][entry][1] |= entry >> 1 << 8;
            }
        }

        for (byte entry = 0; entry < sizes[1]; entry++) {
            if (entry >= localIndex && onPlayerPage) {
                if (entry >= localIndex && entry < shownCount - 1) {
                    // Blank eighth slots are skipped and stay {0, 0} in the table.
                    if (slotMode < 15 && (entry + 1) / 8 != 0 && (entry + 1) % 8 == 7
                            && gameType > 5) {
                        continue;
                    }

                    rankings[1][entry][1] = (short) findFreeSlot(entry + 1);
                    rankings[1][entry][1] |= entry + 1 << 8;
                    // The value is half the even table-0 row, rounded up. Table 0 is still
                    // unsorted here, so its indexes still follow teams.
                    rankings[1][entry][0] = (short) (rankings[0][entry + 1 << 1][0] / 2
                            + rankings[0][entry + 1 << 1][0] % 2);
                } else if (entry >= shownCount - 1) {
                    rankings[1][entry][1] = (short) (entry - (shownCount - 1));
                    rankings[1][entry][1] |= localIndex << 8;
                    rankings[1][entry][0] = userRows1[entry - (shownCount - 1)];
                }
            } else if (slotMode >= 15 || entry / 8 == 0 || entry % 8 != 7
                    || gameType <= 5) {
                rankings[1][entry][1] = (short) findFreeSlot(entry);
                rankings[1][entry][1] |= entry << 8;
                rankings[1][entry][0] = (short) (rankings[0][entry << 1][0] / 2
                        + rankings[0][entry << 1][0] % 2);
            }
        }

        // Tables 0 and 1 are sorted before table 2 is built, so table 2 takes the top five of
        // each.
        for (int table = 0; table < 3; table++) {
            if (table == 2) {
                int source = 0;
                if (slotMode == 16 && gameType > 5) {
                    for (byte entry = 0; entry < 10; entry++) {
                        // The offsets are -100, 0 or 100, giving values 700, 800 or 900.
                        ratingOffsets[entry] = (byte) (randomRange(-1, 1) * 100);
                    }
                }

                for (byte entry = 0; entry < sizes[2]; entry++) {
                    if (entry < 10) {
                        rankings[2][entry][0] = (short) (ratingOffsets[entry] + 800);
                        if (entry == 5) {
                            // Entries 5..9 restart at the top of table 1.
                            source = 0;
                        }

                        // 跳过玩家自己的条目
                        while ((rankings[entry < 5 ? 0 : 1][source][1] & '\uff00') >> 8 == localIndex) {
                            ++source;
                        }

                        rankings[2][entry][1] = rankings[entry < 5 ? 0 : 1][source][1];
                        ++source;
                    } else {
                        rankings[2][entry][1] = (short) (entry - 10);
                        rankings[2][entry][1] |= localIndex << 8;
                        rankings[2][entry][0] = userRows2[entry - 10];
                    }
                }
            }

            // Sorted by value, largest first. Whole rows are swapped, so the position and name
            // index stay with their value.
            for (int first = 0; first < sizes[table]; first++) {
                for (int second = first + 1; second < sizes[table]; second++) {
                    if (rankings[table][first][0] < rankings[table][second][0]) {
                        short[] swap = rankings[table][first];
                        rankings[table][first] = rankings[table][second];
                        rankings[table][second] = swap;
                    }
                }
            }
        }
    }

    // 绘制当前排行表的四行
    private static void drawRankings() {
        int shownCount;
        if (gameType <= 3) {
            shownCount = teamCount;
        } else if (gameType < 5) {
            shownCount = teamCount >> 1;
        } else if (gameType == 5) {
            shownCount = groupSizes[sizeIndex];
        } else {
            shownCount = slotMode > 14 ? 16 : teamCount;
        }

        int groupSize = 0;
        if (gameType > 3 && gameType < 6) {
            groupSize = shownCount;
        }

        drawFramedBox(4, 26, 167, 146, 4, 2003762994, false,
                      true);
        drawOutlinedBox(4, 26, 167, 144, 4, 8962934);
        drawTitledPanel(3, 41, texts[283 + rankingTab - 1], 1, 0, 2, false);
        if (gameType > 3 && gameType < 4) {
            Engine.instance.update();
            drawUnitMarkerDefault(88, 120, 62, 1);
        }

        int marker;
        // scrollOffset 0 gives marker 6, 1..5 give 0, and 6 or more give 5.
        if (scrollOffset > 0 && scrollOffset < 6) {
            marker = 0;
        } else {
            if (scrollOffset <= 0) {
                marker = 6;
            } else {
                marker = 5;
            }
        }

        drawUnitMarkerDefault(88, 110, 39, marker);
        // rankingTab runs 1..3 and selects table rankingTab - 1.
        String[] strings = new String[]{texts[279], texts[282], texts[286 + rankingTab - 1]};
        textStyle = 338;

        for (int column = 0; column < 3; column++) {
            drawTextLine(graphics, strings[column], 46 + column * 45, 74, 1, 2, 5);
        }

        // Draws rows scrollOffset..scrollOffset + 3, so the selected table must hold that many
        // rows.
        for (int row = 0; row < 4; row++) {
            int position = (rankings[rankingTab - 1][row + scrollOffset][1]
                         & '\uff00') >> 8;
            // 玩家所在行闪烁显示
            if ((slotMode > 14 && gameType > 5 ? (int) slotOrder[groupPage * groupSize + position]
                    : groupPage * groupSize + position) != playerIndex || frameCounter % 10 < 5) {
                // The player's icon is drawn only on frames 0..4 of every 10.
                drawIconWithFrame(graphics, slotMode > 14 && gameType > 5
                        ? (int) teams[slotOrder[groupPage * groupSize + position]]
                        : (int) teams[groupPage * groupSize + position], 15, 59 + row * 13 + 27);
            }

            // Rows are 13 pixels apart, starting at y 86.
            graphics.setClip(0, 0, 176, 205);
            graphics.setColor(Integer.MAX_VALUE);
            graphics.fillRect(31, 59 + row * 13 + 27 + 1, 132, 8);
            drawTextLine(graphics, "" + (row + 1 + scrollOffset), 46,
                         61 + row * 13 + 27, 2, 2, 4);
            short team = slotMode > 14 && gameType > 5 ? teams[slotOrder[groupPage * groupSize + position]]
                    : teams[groupPage * groupSize + position];
            // The low byte is the name index and the high byte is the position.
            int nameIndex = rankings[rankingTab - 1][row + scrollOffset][1] & 0xff;
            drawTextLine(graphics, "" + readName(team, nameIndex), 91,
                         61 + row * 13 + 27, 2, 2, 4);
            String string = "" + rankings[rankingTab - 1][row + scrollOffset][0];
            // Tab 3 values are in hundredths: 705 shows as 7.05 and 800 as 8.00.
            if (rankingTab == 3) {
                int fraction = rankings[rankingTab - 1][row + scrollOffset][0]
                            % 100;
                string = rankings[rankingTab - 1][row + scrollOffset][0] / 100 + "."
                         + (fraction / 10 == 0 ? "0" : "") + fraction;
            }

            drawTextLine(graphics, string, 136,
                         61 + row * 13 + 27, 2, 2, 4);
        }
    }
}
