import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int cameraX;
    public static int cameraY;
    private static Graphics graphics;
    public static boolean gameRunning;
    public static String[] texts;
    public static int gameState;
    private static int[] keyStates;
    public static int frameCount;
    private static Image offscreenImage;
    public static Graphics offscreenGraphics;
    public static boolean soundEnabled;
    public static byte[] saveBuffer;
    private static String statusText;
    public static boolean vibrationEnabled;
    public static boolean loading;
    private static int menuScreen;
    private static int selectedScenario;
    private static boolean initialized;
    public static String[] menuItems;
    public static int homeTactic;
    public static int awayTactic;
    public static int period;
    public static long matchTime;
    private static long periodStartMillis;
    public static int clockMinutes;
    public static int clockSeconds;
    public static int periodEndMinute;
    public static int addedTime;
    private static Pitch pitch;
    public static Image backgroundImage;
    public static Graphics backgroundGraphics;
    private static InputStream resourceStream;
    private static short resourceIndex;
    private static byte[][] resourceCache;
    private static final String[] RESOURCE_FILES;
    public static int[] palette;
    public static int lowColor;
    private static boolean redrawAll;
    public static boolean resumePending;
    private static long[] timers;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static int cursorX;
    public static int cursorY;
    public static int cursorIndex;
    public static int scrollOffset;
    private static int[] awayKitColors;
    public static int scrollMax;
    private static int totalGoals;
    // 6 bytes per goal: [0] scoring side, [1] scorer
    private static byte[] goalRecords;
    public static byte[] teamTable;
    public static byte[] squadTable;
    public static String[] teamNames;
    public static String[][] playerNames;
    // 420 bytes per side, 20 bytes per player
    public static byte[] playerStats;
    private static byte[] teamKitColors;
    public static Screen screen;
    private static int matchLength;
    private static boolean extraTimeEnabled;
    private static boolean penaltiesEnabled;
    public static RecordStore recordStore;
    private static int scenarioIndex;
    public static boolean challengeMode;
    // 12 values per scenario
    private static final int[] SCENARIO_SETUP;
    private static final int[] TEAM_INDEX;
    // 3 values per scenario: condition, home target, away target
    private static final int[] SCENARIO_GOALS;
    /**
     * 1 when the scenario is won, -1 when lost, 0 while its target is not met.
     */
    private static int scenarioResult;
    private static int[] scenarioStatus;
    private static int cheatProgress;
    public static boolean cheatEnabled;
    private static boolean debugMenuOpen;
    private static int[] cheatSequence;
    public static int debugPage;

    private static void setupScenarioMatch() {
        resumePending = false;
        // A scenario record is 12 ints. Slots 0 and 1 are team indexes, 3 and 4 the starting
        // goals, 5 the start minute, 6 the preset shootout kicks or fixed added time, and 9 the
        // packed condition flags.
        int setupIndex = 12 * scenarioIndex + 3;
        int fixedAddedTime = 0;
        Match.homeTeam.goals = SCENARIO_SETUP[setupIndex++];
        Match.awayTeam.goals = SCENARIO_SETUP[setupIndex++];
        // totalGoals starts from the preset score.
        totalGoals = Match.homeTeam.goals + Match.awayTeam.goals;
        extraTimeEnabled = false;
        switch (SCENARIO_GOALS[3 * scenarioIndex]) {
            case 4:
                // Only the side byte of each preset goal is written: the first homeTeam.goals
                // entries as 0, the rest as 1.
                for (int goal = 0; goal < Match.homeTeam.goals + Match.awayTeam.goals; goal++) {
                    goalRecords[goal * 6] = (byte) (goal < Match.homeTeam.goals ? 0 : 1);
                }
                break;
            case 8:
                penaltiesEnabled = true;
                break;
            case 256:
            case 1024:
                extraTimeEnabled = true;
                break;
            default:
                break;
        }
        if (scenarioIndex == 4 || scenarioIndex == 6 || scenarioIndex == 15) {
            extraTimeEnabled = true;
        }
        if (scenarioIndex == 15) {
            penaltiesEnabled = true;
        }
        int startMinute;
        if ((startMinute = SCENARIO_SETUP[setupIndex++]) == 120) {
            // the scenario starts in the penalty shootout
            Match.shootoutOver = false;
            Match.shootoutRound = 0;
            period = 99;
            int presetKicks;
            // Slot 6 is the number of preset shootout kicks here and the fixed added time below.
            if ((presetKicks = SCENARIO_SETUP[setupIndex]) != 0) {
                int homeLeft = Match.homeTeam.goals;
                int awayLeft = Match.awayTeam.goals;
                Match.shootoutKicks = presetKicks;
                // Kicks alternate home (even) and away (odd). Each side scores until its preset
                // goal count runs out, then misses. With home 2, away 1 and 5 kicks, home scores
                // kicks 0 and 2 and misses 4, while away scores kick 1 and misses 3.
                for (int kick = 0; kick < presetKicks; kick++) {
                    if (kick % 2 == 0) {
                        if (homeLeft > 0) {
                            homeLeft--;
                            Match.shootoutResults[kick] = true;
                        } else {
                            Match.shootoutResults[kick] = false;
                        }
                    } else if (awayLeft > 0) {
                        awayLeft--;
                        Match.shootoutResults[kick] = true;
                    } else {
                        Match.shootoutResults[kick] = false;
                    }
                }
            } else {
                Match.shootoutKicks = 0;
            }
            // An odd count means the next kick, index presetKicks, is an away kick.
            if (presetKicks % 2 != 0) {
                swapEnds();
            }
            focusCamera(103936, 0, 0);
            updateCamera(true, cameraX, cameraY, 0, -1);
            refreshScreen(true);
            Pitch.setBallTarget(103936, 256);
        } else if (startMinute > 90) {
            // With fixed added time the start minute counts as second-half stoppage time, so 93
            // gives period 2 at minute 48. Otherwise it is extra time: 100 gives period 3 at
            // minute 10, and 110 gives period 4 at minute 5.
            if ((fixedAddedTime = SCENARIO_SETUP[12 * scenarioIndex + 6]) != 0) {
                period = 2;
                startMinute -= 45;
            } else {
                period = 3;
                startMinute -= 90;
                if (startMinute >= 15) {
                    period++;
                    startMinute -= 15;
                    swapEnds();
                }
            }
        } else if (startMinute >= 45) {
            period = 2;
            startMinute -= 45;
        }
        if (fixedAddedTime != 0) {
            addedTime = fixedAddedTime;
        } else {
            // Random added time has an upper bound of 3 in the first half and 5 later.
            addedTime = randomBetween(2, period == 1 ? 3 : 5);
        }
        // Extra-time periods run a flat 15 minutes with no added time.
        periodEndMinute = period <= 2 ? 45 + addedTime : 15;
        int conditionFlags;
        // Slot 12*scenarioIndex+9. The high nibble is a home player index and the low nibble an
        // away one; each gets condition 1. Zero means none, so player 0 cannot be picked. 0x35
        // selects home player 3 and away player 5.
        if ((conditionFlags = SCENARIO_SETUP[12 * (scenarioIndex + 1) - 3]) != 0) {
            int homePlayer;
            if ((homePlayer = conditionFlags >> 4 & 0xf) != 0) {
                Match.teams[0].players[homePlayer].condition = 1;
            }
            int awayPlayer;
            if ((awayPlayer = conditionFlags & 0xf) != 0) {
                Match.teams[1].players[awayPlayer].condition = 1;
            }
        }
        if (period == 99) {
            Match.startSetPiece(8, Match.kickoffSide, 103936, 0);
        } else if (scenarioIndex == 1) {
            swapEnds();
            Player.setPieceTaker = Match.awayTeam.players[6];
            Match.resetPositions();
            Match.startSetPiece(4, 1 - Match.kickoffSide, 119808, 10240);
            Match.playState = 4;
            Match.applySetPiece();
        } else if (scenarioIndex > 11 && scenarioIndex < 16) {
            Match.resetPositions();
            Player.setPieceTaker = Match.homeTeam.players[6];
            Match.startSetPiece(4, 1 - Match.kickoffSide, 119808, randomBetween(0, 1) == 0 ? 10240 : -10240);
            Match.playState = 4;
            Match.applySetPiece();
        } else {
            Match.startSetPiece(2, Match.kickoffSide, 0, 0);
        }
        periodStartMillis = System.currentTimeMillis();
        // matchTime counts ticks, matchLength per 90 minutes, and is at least 1. The clock
        // converts back at 5400 seconds per 90 minutes. With matchLength 900 and startMinute 30,
        // matchTime is 301 and the clock 1806 s, shown as 30:06.
        matchTime = matchLength * startMinute / 90 + 1;
        clockSeconds = (int) (5400L * matchTime / matchLength);
        clockMinutes = clockSeconds / 60;
        clockSeconds %= 60;
        // Only periods 2 and 4 get an offset, since startMinute was made relative to its period
        // above.
        if (period == 2) {
            clockMinutes += 45;
        } else if (period == 4) {
            clockMinutes += 15;
        }
        prepareMatch();
        startPeriod();
    }

    public static void checkScenarioResult() {
        int goalIndex = 3 * scenarioIndex;
        int condition = SCENARIO_GOALS[goalIndex++];
        int homeTarget = SCENARIO_GOALS[goalIndex++];
        int awayTarget = SCENARIO_GOALS[goalIndex];
        // 1026 and 18 are combined conditions resolved by period. 1026 acts as 1024 in extra time
        // and as 2 before it; 18 acts as 16 after period 4 and as 2 before.
        if (condition == 1026) {
            condition = period > 2 ? 1024 : 2;
        } else if (condition == 18) {
            condition = period > 4 ? 16 : 2;
        }
        switch (condition) {
            case 1:
            case 16:
                if (Match.homeTeam.goals > Match.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                scenarioResult = 0;
                return;
            case 2:
                // The away check comes first, so the scenario is lost once away reaches its
                // target, even if home has reached its own.
                if (Match.awayTeam.goals >= awayTarget) {
                    scenarioResult = -1;
                    return;
                }
                if (Match.homeTeam.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 4:
                if (Match.homeTeam.goals <= Match.awayTeam.goals) {
                    scenarioResult = 0;
                    return;
                }
                // homeTarget is a scorer id here: home must lead and that player must have at
                // least 3 goals.
                if (countScorerGoals(homeTarget) >= 3) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 8:
                // Condition 8 is settled only in checkPeriodEndResult.
                return;
            case 512:
                if (Match.awayTeam.goals >= awayTarget) {
                    scenarioResult = -1;
                    return;
                }
                if (Match.homeTeam.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
                break;
            case 1024:
                // Outside periods 3 and 4 nothing is decided, and a level score leaves the result
                // unchanged.
                if (period != 3 && period != 4) {
                    break;
                }
                if (Match.homeTeam.goals > Match.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (Match.homeTeam.goals < Match.awayTeam.goals) {
                    scenarioResult = -1;
                }
                break;
            case 2048:
                if (Match.awayTeam.goals >= awayTarget) {
                    scenarioResult = -1;
                    return;
                }
                if (Match.homeTeam.goals > Match.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                scenarioResult = 0;
                return;
            default:
                break;
        }
    }

    public static void checkPeriodEndResult() {
        int condition;
        // Same period-based resolution of 1026 and 18 as in checkScenarioResult.
        if ((condition = SCENARIO_GOALS[3 * scenarioIndex]) == 1026) {
            condition = period > 2 ? 1024 : 2;
        } else if (condition == 18) {
            condition = period > 4 ? 16 : 2;
        }
        if (period == 1) {
            if (condition == 128) {
                int goalIndex = 3 * scenarioIndex;
                goalIndex++;
                int homeTarget = SCENARIO_GOALS[goalIndex++];
                int awayTarget;
                // An away target of 0 turns homeTarget into a scorer id. Home must lead at this
                // point and that player must have scored.
                if ((awayTarget = SCENARIO_GOALS[goalIndex]) == 0) {
                    if (Match.homeTeam.goals > Match.awayTeam.goals && countScorerGoals(homeTarget) > 0) {
                        scenarioResult = 1;
                        return;
                    }
                    scenarioResult = -1;
                    return;
                }
                // Strictly above the target, unlike the >= used during play. If neither check
                // hits, the result is left as it was.
                if (Match.awayTeam.goals > awayTarget) {
                    scenarioResult = -1;
                    return;
                }
                if (Match.homeTeam.goals >= homeTarget) {
                    scenarioResult = 1;
                    return;
                }
            }
        } else if (period == 2) {
            // For these conditions a result still 0 at the end of period 2 becomes a loss. 256 and
            // 1024 instead carry a draw onward.
            if (condition != 256 && condition != 1024) {
                if (scenarioResult == 0) {
                    scenarioResult = -1;
                    return;
                }
            } else {
                if (Match.homeTeam.goals > Match.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (Match.homeTeam.goals < Match.awayTeam.goals) {
                    scenarioResult = -1;
                    return;
                }
            }
        } else if (period == 3) {
            if (condition == 256) {
                if (Match.homeTeam.goals > Match.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (Match.homeTeam.goals < Match.awayTeam.goals) {
                    scenarioResult = -1;
                    return;
                }
            }
        } else if (period == 4) {
            // Condition 8 leaves a draw open for the shootout. Conditions 32, 256 and 1024 lose on
            // anything but a home lead.
            if (condition == 8) {
                if (Match.homeTeam.goals > Match.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                if (Match.homeTeam.goals < Match.awayTeam.goals) {
                    scenarioResult = -1;
                    return;
                }
            } else if (condition == 32 || condition == 256 || condition == 1024) {
                if (Match.homeTeam.goals > Match.awayTeam.goals) {
                    scenarioResult = 1;
                    return;
                }
                scenarioResult = -1;
                return;
            }
        } else if (period == 99 && (condition == 16 || condition == 8 || condition == 64)) {
            if (Match.homeTeam.goals > Match.awayTeam.goals) {
                scenarioResult = 1;
                return;
            }
            scenarioResult = -1;
        }
    }

    /**
     * Counts home goals (side byte 0) by the given scorer across as many records as the current
     * score, so goalRecords needs one entry per goal scored. The byte cast lets ids above 127
     * match their signed stored value.
     */
    private static int countScorerGoals(int scorer) {
        int count = 0;
        for (int goal = 0; goal < Match.homeTeam.goals + Match.awayTeam.goals; goal++) {
            if (goalRecords[goal * 6] == 0 && goalRecords[goal * 6 + 1] == (byte) scorer) {
                count++;
            }
        }
        return count;
    }

    private static void resetScenarioStatus() {
        for (int index = 0; index < scenarioStatus.length; index++) {
            scenarioStatus[index] = 5;
        }
    }

    private static void completeScenario() {
        scenarioStatus[scenarioIndex] = 0;
        saveProgress(true);
    }

    private static void loadTeam(int side, int team, int kit) {
        // Team records are 15 bytes after a 198-byte start: a short name offset, then a length
        // byte.
        int offset = 198 + 15 * TEAM_INDEX[team];
        short nameOffset = readShort(teamTable, offset);
        offset += 2;
        byte nameLength = teamTable[offset];
        teamNames[side] = readText(nameOffset, nameLength);
        // 11 squadTable bytes per team, with kit bytes at 6 to 9 and the tactic at 10.
        int squadOffset = 0 + 11 * team + 6;
        // each byte packs the home kit colour in the high nibble and the away kit colour in the low one
        int shirtByte;
        int homeShirt = (shirtByte = squadTable[squadOffset++] & 0xff) >> 4;
        int awayShirt = shirtByte & 0xf;
        int shortsByte;
        int homeShorts = (shortsByte = squadTable[squadOffset++] & 0xff) >> 4;
        int awayShorts = shortsByte & 0xf;
        int socksByte;
        int homeSocks = (socksByte = squadTable[squadOffset++] & 0xff) >> 4;
        int awaySocks = socksByte & 0xf;
        int trimByte;
        int homeTrim = (trimByte = squadTable[squadOffset++] & 0xff) >> 4;
        int awayTrim = trimByte & 0xf;
        if (side == 0) {
            homeTactic = squadTable[squadOffset];
            Match.homeTeam.setTactic(homeTactic);
        } else {
            awayTactic = squadTable[squadOffset];
            Match.awayTeam.setTactic(awayTactic);
        }
        if (kit == 0) {
            teamKitColors[side] = (byte) homeShirt;
            Palette.build(side, 19, homeShirt, homeShorts, homeSocks, 19, 19, false, lowColor == 1, homeTrim, 0);
        } else {
            teamKitColors[side] = (byte) awayShirt;
            Palette.build(side, 19, awayShirt, awayShorts, awaySocks, 19, 19, false, lowColor == 1, awayTrim, 0);
        }
        if (side == 1) {
            // Keeps both of the away team's shirt colours, whichever kit is worn.
            awayKitColors[0] = (byte) homeShirt;
            awayKitColors[1] = (byte) awayShirt;
        }
        loadPlayers(side, team);
        int paletteCount = 0;
        byte[][] palettes = new byte[22][4];
        for (int player = 0; player < 11; player++) {
            int statOffset = side * 420 + player * 20;
            int looks;
            // Looks byte: bits 6-7 skin, 4-5 hair, 2-3 hair style. 0xD4 gives skin 15, hair 16,
            // style 1. Style 2 draws the hair in the skin colour.
            byte hairStyle = (byte) ((looks = playerStats[statOffset + 18] & 0xff) >> 2 & 3);
            byte skin = (byte) ((looks >> 6 & 3) + 12);
            byte hair = (byte) ((looks >> 4 & 3) + 15);
            if (hairStyle == 2) {
                hair = skin;
            }
            int variant = 0;
            // The first matching flag wins, checked in the order 0x20, 0x10, 2, 4. A stat 7 of 0
            // gives variant 1.
            if ((playerStats[statOffset + 17] & 0x20) != 0) {
                variant = 5;
            } else if ((playerStats[statOffset + 17] & 0x10) != 0) {
                variant = 4;
            } else if ((playerStats[statOffset + 17] & 2) != 0) {
                variant = 3;
            } else if ((playerStats[statOffset + 17] & 4) != 0) {
                variant = 2;
            } else if (playerStats[statOffset + 7] == 0) {
                variant = 1;
            }
            if (player == 0) {
                // Player 0 also gets slot 2+side built with fixed colours.
                Palette.build(2 + side, 6, 6, 6, 6, skin, hair, hairStyle == 1, lowColor == 1, homeTrim, variant);
            }
            // reuse an already built palette with the same looks
            int found = 0;
            // Starts at 1, so palette entry 0 is never shared. This side's palettes occupy slots
            // from 6+22*side.
            for (int index = 1; index < paletteCount; index++) {
                if (palettes[index][0] == hair && palettes[index][1] == skin && palettes[index][2] == variant && palettes[index][3] == hairStyle) {
                    found = 1;
                    // Byte 18 held the packed looks read above and is replaced here by the palette
                    // slot. loadTeam must therefore run once per loadPlayers call, or a second
                    // pass would decode the slot number as looks.
                    playerStats[statOffset + 18] = (byte) (6 + 22 * side + index);
                    break;
                }
            }
            if (found == 0) {
                palettes[paletteCount][0] = hair;
                palettes[paletteCount][1] = skin;
                palettes[paletteCount][2] = (byte) variant;
                palettes[paletteCount][3] = hairStyle;
                boolean lowColorMode = lowColor == 1;
                if (kit == 0) {
                    Palette.build(6 + 22 * side + paletteCount, 19, homeShirt, homeShorts, homeSocks, skin, hair, hairStyle == 1, lowColorMode, homeTrim, variant);
                } else {
                    Palette.build(6 + 22 * side + paletteCount, 19, awayShirt, awayShorts, awaySocks, skin, hair, hairStyle == 1, lowColorMode, awayTrim, variant);
                }
                playerStats[statOffset + 18] = (byte) (6 + 22 * side + paletteCount);
                paletteCount++;
            }
        }
    }

    private static void loadPlayers(int side, int team) {
        for (int player = 0; player < 11; player++) {
            if (player >= 11) {
                playerNames[side][player] = playerNames[side][player - 4];
            } else {
                int statOffset = side * 420 + player * 20;
                int dataOffset;
                if (side == 0) {
                    // Home data is 10 bytes per player from offset 374. Away data is 5 bytes per
                    // player from 2244 for teams numbered from 17, so side 1 needs team >= 17.
                    dataOffset = 374 + 10 * (team * 11 + player);
                } else {
                    dataOffset = 2244 + 5 * ((team - 17) * 11 + player);
                }
                int nameOffset = readShort(squadTable, dataOffset) & 0xffff;
                dataOffset += 2;
                int info;
                // The high nibble is the name length (0 to 15); the low nibble goes to stat 19.
                int nameLength = (info = squadTable[dataOffset] & 0xff) >> 4;
                dataOffset++;
                playerNames[side][player] = readName(nameOffset, nameLength);
                if (side == 0) {
                    byte attributes = squadTable[dataOffset];
                    // Each nibble n becomes n*3+50, in the range 50 to 95, so 10 gives 80. This
                    // fits a signed byte.
                    playerStats[statOffset + 0] = (byte) (((attributes & 0xf0) >> 4) * 3 + 50);
                    playerStats[statOffset + 1] = (byte) ((attributes & 0xf) * 3 + 50);
                    dataOffset++;
                    byte moreAttributes = squadTable[dataOffset];
                    playerStats[statOffset + 2] = (byte) (((moreAttributes & 0xf0) >> 4) * 3 + 50);
                    playerStats[statOffset + 7] = (byte) ((moreAttributes & 0xf) * 3 + 50);
                    dataOffset++;
                    byte lastAttributes = squadTable[dataOffset];
                    playerStats[statOffset + 12] = (byte) (((lastAttributes & 0xf0) >> 4) * 3 + 50);
                    playerStats[statOffset + 10] = (byte) ((lastAttributes & 0xf) * 3 + 50);
                    dataOffset++;
                    byte position = squadTable[dataOffset];
                    playerStats[statOffset + 14] = (byte) (position & 7);
                    dataOffset++;
                    playerStats[statOffset + 17] = squadTable[dataOffset];
                    dataOffset++;
                } else {
                    // Away players get a flat 70 in every base attribute.
                    playerStats[statOffset + 0] = 70;
                    playerStats[statOffset + 1] = 70;
                    playerStats[statOffset + 2] = 70;
                    playerStats[statOffset + 7] = 70;
                    playerStats[statOffset + 12] = 70;
                    playerStats[statOffset + 10] = 70;
                    playerStats[statOffset + 14] = 0;
                    playerStats[statOffset + 17] = 0;
                }
                playerStats[statOffset + 19] = (byte) (info & 0xf);
                playerStats[statOffset + 15] = (byte) player;
                playerStats[statOffset + 18] = squadTable[dataOffset];
                dataOffset++;
                playerStats[statOffset + 15] = squadTable[dataOffset];
                int statBase = side * 420 + player * 20;
                playerStats[statOffset + 9] = (byte) computeShooting(playerStats[statBase + 7], playerStats[statBase + 0], playerStats[statBase + 1], getFormBonus(side, player));
                playerStats[statOffset + 13] = (byte) computeDefending(playerStats[statBase + 12], playerStats[statBase + 10], playerStats[statBase + 7], getFormBonus(side, player));
                playerStats[statOffset + 4] = (byte) computePassing(playerStats[statBase + 2], playerStats[statBase + 0], playerStats[statBase + 1]);
                playerStats[statOffset + 6] = (byte) computeTackling(playerStats[statBase + 10], playerStats[statBase + 0], playerStats[statBase + 1], getFormBonus(side, player));
                // Control and heading both read stat 9, so shooting must be computed before them.
                // Moved below, they would get a value left from an earlier load.
                playerStats[statOffset + 3] = (byte) computeControl(playerStats[statBase + 2], playerStats[statBase + 0], playerStats[statBase + 9]);
                playerStats[statOffset + 8] = (byte) computeHeading(playerStats[statBase + 7], playerStats[statBase + 9], getFormBonus(side, player));
                playerStats[statOffset + 11] = (byte) computeGoalkeeping(playerStats[statBase + 10], playerStats[statBase + 12], getFormBonus(side, player));
                playerStats[statOffset + 5] = (byte) computeOverall(playerStats[statBase + 0], playerStats[statBase + 2], playerStats[statBase + 10], getFormBonus(side, player));
                finishPlayerSetup(side, player);
            }
        }
    }

    private static String readName(int offset, int length) {
        char[] chars = new char[length];
        int index;
        for (index = 0; index < length; index++) {
            // Name characters start at offset 3179, one byte per char, masked to 0-255.
            chars[index] = (char) (squadTable[offset + 3179 + index] & 0xff);
        }
        return new String(chars, 0, index);
    }

    private static String getScenarioTitle() {
        // Uses selectedScenario, the menu choice, with record slots 0 and 1 as the two teams.
        int setupIndex = 12 * selectedScenario;
        String[] names = new String[2];
        for (int side = 0; side < 2; side++) {
            int team = SCENARIO_SETUP[setupIndex + side];
            int offset = 198 + 15 * TEAM_INDEX[team];
            short nameOffset = readShort(teamTable, offset);
            offset += 2;
            names[side] = readText(nameOffset, teamTable[offset]);
        }
        return new StringBuffer().append(names[0]).append(" ").append(texts[472]).append(" ").append(names[1]).toString();
    }

    private static void updateCheatCode() {
        if (!cheatEnabled) {
            if (menuScreen == 1) {
                cheatProgress = 0;
            }
            // Each expected key advances the sequence, and any other key restarts it. Menu screen
            // 1 always resets it. Once enabled, the mode stays on and the notice is drawn on every
            // call.
            if (isKeyPressed(cheatSequence[cheatProgress])) {
                cheatProgress++;
            } else if (isAnyKeyPressed()) {
                cheatProgress = 0;
            }
            if (cheatProgress == cheatSequence.length) {
                cheatEnabled = true;
            }
        }
        if (cheatEnabled) {
            graphics.setClip(0, 0, 176, 205);
            graphics.setColor(16711680);
            graphics.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    private static void updateDebugMenu() {
        // The menu works only while matchPhase is 0.
        if (Match.matchPhase != 0) {
            return;
        }
        if (isKeyPressed(4096)) {
            debugMenuOpen = !debugMenuOpen;
            // Closing resumes play and resets all 22 players' states; opening pauses.
            if (!debugMenuOpen) {
                redrawAll = true;
                resumeMatch();
                for (int player = 0; player < 11; player++) {
                    Match.homeTeam.players[player].resetState();
                    Match.awayTeam.players[player].resetState();
                }
            } else {
                pauseMatch();
            }
        }
        if (debugMenuOpen) {
            clearScreen(0);
            graphics.setColor(16777215);
            graphics.drawString(texts[556], 0, 0, 0);
            graphics.drawString(texts[557], 0, 24, 0);
            graphics.drawString(texts[558], 0, 36, 0);
            graphics.drawString(texts[559], 0, 48, 0);
            graphics.drawString(texts[560], 0, 60, 0);
            graphics.drawString(texts[566], 0, 72, 0);
            graphics.drawString(texts[567], 0, 84, 0);
            graphics.drawString(texts[568], 0, 120, 0);
            graphics.drawString(texts[569], 0, 96, 0);
            graphics.drawString(texts[570], 0, 108, 0);
            if (isKeyPressed(64)) {
                Match.homeTeam.goals = 3;
                Match.awayTeam.goals = 0;
                // Each end-match shortcut fixes the score and sets period 99, the shootout period,
                // before endMatch.
                period = 99;
                endMatch();
                debugMenuOpen = false;
            } else if (isKeyPressed(256)) {
                Match.homeTeam.goals = 0;
                Match.awayTeam.goals = 0;
                period = 99;
                endMatch();
                debugMenuOpen = false;
            } else if (isKeyPressed(4)) {
                Match.homeTeam.goals = 0;
                Match.awayTeam.goals = 3;
                period = 99;
                endMatch();
                debugMenuOpen = false;
            } else if (isKeyPressed(1)) {
                Match.homeTeam.goals++;
                if (challengeMode) {
                    // The scenario is checked before the restart, so a goal-based target is judged
                    // at once.
                    checkScenarioResult();
                }
                Match.startSetPiece(1, 1, 0, 0);
                debugMenuOpen = false;
            } else if (isKeyPressed(16)) {
                Match.awayTeam.goals++;
                if (challengeMode) {
                    checkScenarioResult();
                }
                Match.startSetPiece(1, 0, 0, 0);
                debugMenuOpen = false;
            } else if (isKeyPressed(128)) {
                Match.fouledPlayer = Match.awayTeam.players[6];
                if (randomBetween(0, 4) == 1) {
                    Player fouled = Match.fouledPlayer;
                    Match.fouledPlayer.hurtState = 1;
                    fouled.hurtTimer = 1;
                }
                Match.startSetPiece(7, Match.homeTeam.side, Pitch.ball.posX, Pitch.ball.posY);
                focusCamera(Pitch.ball.posX, Pitch.ball.posY, 0);
                updateCamera(false, cameraX, cameraY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(2)) {
                Match.fouledPlayer = Match.homeTeam.players[6];
                Match.startSetPiece(7, Match.awayTeam.side, Pitch.ball.posX, Pitch.ball.posY);
                focusCamera(Pitch.ball.posX, Pitch.ball.posY, 0);
                updateCamera(false, cameraX, cameraY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(32)) {
                Match.startSetPiece(5, Match.homeTeam.side, Match.awayTeam.facingLeft ? -134400 : 134400, Pitch.ball.posY <= 0 ? -85248 : 85248);
                Match.playState = 4;
                focusCamera(Pitch.ball.posX, Pitch.ball.posY, 0);
                updateCamera(false, cameraX, cameraY, 1, -1);
                debugMenuOpen = false;
            } else if (isKeyPressed(8)) {
                Match.startSetPiece(4, Match.homeTeam.side, Match.awayTeam.facingLeft ? 119808 : -119808, Pitch.ball.posY > 0 ? 10240 : -10240);
                Match.playState = 4;
                focusCamera(Pitch.ball.posX, Pitch.ball.posY, 0);
                updateCamera(false, cameraX, cameraY, 1, -1);
                debugMenuOpen = false;
            }
            // Every shortcut closes the menu, and redrawAll repaints over it.
            if (!debugMenuOpen) {
                redrawAll = true;
            }
            drawDebugSprites();
        }
    }

    private static void drawDebugSprites() {
        graphics.setClip(0, 0, 176, 205);
        // 9 frames per page over pages 0 and 1 (frames 0 to 17), wrapping back to page 0.
        for (int frame = 0; frame < 9; frame++) {
            Pitch.sprites.sheet.drawFrame(graphics, frame + debugPage * 9, 88, frame * 17 + 17, 0, 0, 0);
        }
        if (isKeyPressed(2048)) {
            debugPage++;
        }
        if (debugPage > 1) {
            debugPage = 0;
        }
    }
}
