import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    public static int state;
    public static int subState;
    public static int matchType;
    private static int[] valueTable;
    public static int ticks;
    private static Image cachedImage;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    private static StringBuffer textBuffer;
    public static byte[] dataBytes;
    public static byte[] extraBytes;
    public static int[][] primaryGrid;
    public static int[][] secondaryGrid;
    public static final byte[] constantTable;
    public static boolean optionFlag;
    public static boolean shootoutFlag;
    public static int homeTactics;
    public static int awayTactics;
    public static int matchPeriod;
    public static int matchMinute;
    public static int matchSecond;
    private static Player2 auxPlayer;
    private static InputStream resourceStream;
    private static Image[] cachedImages;
    public static Image[] images;
    public static int[] options;
    public static int kitMode;
    public static int selectionIndex;
    public static int scrollOffset;
    public static int itemCount;
    public static int viewTop;
    public static int viewHeight;
    private static long[] timestamps;
    private static int[] awayKitColors;
    private static Random random;
    public static int recordCount;
    public static byte[] records;
    public static short[][] statCounters;
    private static int goalEventCount;
    /**
     * Six bytes per goal, holding at most 100 entries.
     */
    private static byte[] goalRecords;
    public static byte[] database;
    public static byte[] extraData;
    private static String[] teamShortNames;
    private static String[] teamNames;
    public static String[] sideNames;
    public static String[][] playerNames;
    public static String[] lineupNames;
    public static byte[][] teamAttributes;
    /**
     * Rows are 20 bytes per player, 21 players per side, with side i starting at i*420.
     */
    public static byte[] playerData;
    private static byte[] kitColors;
    public static Player[] soundPlayers;
    private static byte[][] teamRows;
    private static short[] teamIds;
    private static int currentRound;
    private static int teamCount;
    private static int competitionType;
    private static int roundLimit;
    public static byte[] customTeamData;

    public static int clamp(int val, int min, int max)
    {
        if(val > max) return max;
        if(val < min) return min;
        return val;
    }

    // square root of an 8.8 fixed-point value, by Newton steps
    public static int sqrtFixed(int i)
    {
        if(i == 0)
            return 0;
        int i1 = i;
        int j = 0;
        do
        {
            // i / i1 is truncated before scaling by 256, so each step keeps only whole units of
            // the quotient.
            int k = i1 + (i / i1) * 256;
            k >>= 1;
            int i2 = i1 < k ? k - i1 : i1 - k;
            // Stops once two estimates differ by less than 1.0 (256) and returns the earlier one.
            if(i2 < 256)
                return i1;
            i1 = k;
        } while(true);
    }

    public static int vectorLength(int x, int y)
    {
        if(x < 0)
            x = -x;
        if(y < 0)
            y = -y;
        // (x >> 8) * x squares an 8.8 value back into 8.8 before taking the root.
        return sqrtFixed((x >> 8) * x + (y >> 8) * y);
    }

    // length of (x0, y0) approximated with shifts instead of a square root
    public static int approxHypot(int x0, int y0)
    {
        if(x0 < 0)
            x0 = -x0;
        if(y0 < 0)
            y0 = -y0;
        int i = x0 <= y0 ? x0 : y0;
        // Gives max + 3/8 of min. For example, 3.0 and 4.0 (768, 1024) give 1312, about 5.125.
        return (x0 + y0 - (i >> 1) - (i >> 2)) + (i >> 3);
    }

    public static int octagonalDistance(int x, int y)
    {
        if(x < 0)
            x = -x;
        if(y < 0)
            y = -y;
        int i;
        int j;
        if(x < y)
        {
            i = x;
            j = y;
        } else
        {
            i = y;
            j = x;
        }
        // Equals 246*max + 102*min, so after >> 8 it is about 0.96*max + 0.40*min. For example,
        // (300, 400) gives 503.
        int k = (j << 8) + (j << 3) - (j << 4) - (j << 1) + (i << 7) - (i << 5) + (i << 3) - (i << 1);
        return k >> 8;
    }

    public static int randomRange(int i, int j)
    {
        if(j == i)
            return i;
        if(j < i)
        {
            int k = i;
            i = j;
            j = k;
        }
        // Both bounds are inclusive.
        return Math.abs(random.nextInt()) % ((j - i) + 1) + i;
    }

    public static int projectedDistance(int i, int j)
    {
        int k = (i * 1345) / 1056 + (j * 817) / 672;
        int l = (i * -449) / 1056 + (j * 271) / 672;
        // Scales the second component by 1.75 using shifts.
        l = l + (l >> 1) + (l >> 2);
        return approxHypot(k, l);
    }

    public static boolean isOnSameSide(int i, int j, int k, int l, int i1, int j1)
    {
        int k1 = k - i1;
        int l1 = l - j1;
        int i2 = i1 * i - k * i + j1 * j - l * j;
        // (k1,l1) runs from (i1,j1) to (k,l), and i2 is minus its dot product with (i,j). The two
        // tests are the signs of that direction dotted with each endpoint minus (i,j). The result
        // is true when the projection of (i,j) falls strictly between the endpoints.
        return (k1 * k + l1 * l + i2 > 0) ^ (k1 * i1 + l1 * j1 + i2 > 0);
    }

    public static boolean isNearSegment(int i, int j, int k, int l, int i1, int j1, int k1)
    {
        if(i == k && j == l || i == i1 && j == j1)
            return true;
        int l1 = k - i1;
        int i2 = l - j1;
        int j2 = i1 * i - k * i + j1 * j - l * j;
        int k2 = l1 * k + i2 * l + j2;
        int l2 = l1 * i1 + i2 * j1 + j2;
        if((k2 > 0) ^ (l2 > 0))
        {
            // i3 is the cross product of the segment direction with (i,j) minus (i1,j1), which
            // equals the perpendicular distance times the segment length. The check therefore
            // accepts points within about k1 of the line, with approxHypot making the bound
            // approximate.
            int i3 = -i2 * i + l1 * j + i1 * l - k * j1;
            if(Math.abs(i3) > k1 * approxHypot(l1, i2))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }

    private static void loadRecords()
    {
        try
        {
            DataInputStream datainputstream = new DataInputStream("/f7".getClass().getResourceAsStream("/f7"));
            // The count is a signed byte and each record is 67 bytes. Any failure is swallowed, so
            // records may stay null or only partly filled.
            recordCount = datainputstream.readByte();
            records = new byte[recordCount * 67];
            datainputstream.readFully(records);
            datainputstream.close();
        }
        catch(Exception exception) { }
    }

    public static void incrementCounter(int i, int j)
    {
        statCounters[i][j]++;
    }

    // stores a six-byte entry, indexed by the combined count of both teams
    public static void queueEvent(int i)
    {
        goalEventCount++;
        Unit unit;
        // When the last toucher has index 0 and the previous toucher is on side i, the previous
        // toucher gets the credit.
        if(matchPeriod == 99)
            unit = MatchState.shootoutTaker;
        else
        if(Unit.scorerOverride != null)
            unit = Unit.scorerOverride;
        else
        if(Unit.lastToucher != null && Unit.lastToucher.index == 0 && Unit.previousToucher != null && Unit.previousToucher.team.side == i)
            unit = Unit.previousToucher;
        else
            unit = Unit.lastToucher;
        int j;
        // The index is the total goals minus one, so the goal must already be counted. Goals past
        // the 100th are dropped, though goalEventCount has already gone up.
        if((j = (MatchState.homeTeam.goals + MatchState.awayTeam.goals) - 1) >= 100)
            return;
        // Entry layout: 0 the side argument, 1 scorer id, 2 scorer's team side, 3 minute, 4
        // second, 5 assist id or -1.
        goalRecords[j * 6] = (byte)i;
        goalRecords[j * 6 + 2] = (byte)unit.team.side;
        if(matchPeriod == 3 || matchPeriod == 4)
        {
            goalRecords[j * 6 + 3] = (byte)(matchMinute + 90);
        } else
        if(matchPeriod == 99)
        {
            if(shootoutFlag)
                goalRecords[j * 6 + 3] = -2;
            else
                goalRecords[j * 6 + 3] = -1;
        } else
        {
            goalRecords[j * 6 + 3] = (byte)matchMinute;
        }
        goalRecords[j * 6 + 4] = (byte)matchSecond;
        int[] periodLengths = {
                45, 90, 15, 30
        };
        // A minute at or past the period end is clamped to the end with second 0. For example,
        // period 2 at minute 93 records 90:00, and period 3 at minute 17 records 105:00.
        if(matchPeriod >= 1 && matchPeriod <= 4 && matchMinute >= periodLengths[matchPeriod - 1])
        {
            goalRecords[j * 6 + 3] = (byte)(periodLengths[matchPeriod - 1] + (matchPeriod >= 3 ? 90 : 0));
            goalRecords[j * 6 + 4] = 0;
        }
        if(unit.team.side == 0)
        {
            goalRecords[j * 6 + 5] = -1;
            for(int k = 0; k < 21; k++)
            {
                // == compares String references, so a match needs lineupNames to hold the same
                // object as playerNames. The stored id is byte 15 of the player's 20-byte row.
                if(lineupNames[unit.index] == playerNames[0][k])
                    goalRecords[j * 6 + 1] = playerData[0 + k * 20 + 15];
                if(Unit.assistant != null && lineupNames[Unit.assistant.index] == playerNames[0][k] && Unit.assistant != unit)
                    goalRecords[j * 6 + 5] = playerData[0 + k * 20 + 15];
            }

        } else
        {
            // Away scorers are stored by unit index, and byte 5 is left as it was.
            goalRecords[j * 6 + 1] = (byte)unit.index;
        }
    }

    private static void loadResources()
    {
        database = new byte[70907];
        readResource("/d", database);
        loadShortNames();
        extraData = new byte[6049];
        readResource("/cb", extraData);
    }

    private static void loadShortNames()
    {
        if(teamShortNames == null)
            teamShortNames = new String[199];
        // Only 198 entries are filled. The 3-character short name sits at offset 3 of each 15-byte
        // team record.
        for(int i = 0; i < 198; i++)
            teamShortNames[i] = new String(database, 198 + i * 15 + 3, 3);

    }

    private static void loadNames()
    {
        if(teamNames == null)
            teamNames = new String[teamCount != 56 ? teamCount : teamCount + 2];
        for(int i = 0; i < (teamCount != 56 ? teamCount : teamCount + 2); i++)
            if(teamIds[i] != -1)
            {
                int l = 198 + teamIds[i] * 15;
                short nameRef = readShort(database, l);
                l += 2;
                byte nameInfo = database[l];
                teamNames[i] = readString(nameRef, nameInfo);
            }

    }

    private static void loadTableRows()
    {
        if(database == null)
            loadResources();
        // Loads the database on first use. Each row's first byte is the database byte at the team
        // id.
        for(int i = 0; i < (competitionType != 4 ? teamCount : teamCount + 2); i++)
            if(teamIds[i] == -1)
                teamRows[i][0] = -1;
            else
                teamRows[i][0] = database[teamIds[i]];

    }

    private static int zoneFor(int x, int y)
    {
        int z = 0;
        // Row 6: x 0-3 gives 0, 4-6 gives 1, 7-10 gives 2, 11 and up gives 3. Row 7 gives x / 5.
        // Every other row gives 0.
        if(y == 6)
        {
            if(x < 7)
            {
                if(x > 3)
                    z = 1;
            } else
            {
                if(x > 10)
                    z = 3;
                else
                    z = 2;
            }
        } else
        if(y == 7)
            z = x / 5;
        return z;
    }

    public static byte rankFor(int ovr)
    {
        // Bands: below 60 gives 0, 60-64 gives 1, 65-68 gives 2, 69-73 gives 3, 74-79 gives 4,
        // 80-83 gives 5, 84-88 gives 6, 89 and up gives 7.
        if(ovr < 60)
            return 0;
        if(ovr >= 60 && ovr < 65)
            return 1;
        if(ovr >= 65 && ovr < 69)
            return 2;
        if(ovr >= 69 && ovr < 74)
            return 3;
        if(ovr >= 74 && ovr < 80)
            return 4;
        if(ovr >= 80 && ovr < 84)
            return 5;
        if(ovr >= 84 && ovr < 89)
            return 6;
        else
            return 7;
    }

    private static byte tierFor(int ovr)
    {
        if(ovr < 74)
            return 0;
        if(ovr >= 74 && ovr < 78)
            return 1;
        if(ovr >= 78 && ovr < 80)
            return 2;
        if(ovr >= 80 && ovr < 82)
            return 3;
        if(ovr >= 82 && ovr < 85)
            return 4;
        if(ovr >= 85 && ovr < 87)
            return 5;
        if(ovr >= 87 && ovr < 90)
            return 6;
        else
            return 7;
    }

    private static int computeChecksum(int team)
    {
        int dataPtr = 198 + team * 15 + 11;
        int sum = 0;
        for(int i = 0; i < 3; i++)
        {
            // Reads the same three bytes as the attribute nibbles in buildUnit but maps each
            // nibble to 3n + 50, so the sum lies between 300 and 570.
            sum += (byte)((((database[dataPtr] >> 4) & 0xf) * 3 + 50));
            sum += (byte)(((database[dataPtr++] & 0xf) * 3 + 50));
        }

        return sum;
    }

    private static void buildSide(int i, int j)
    {
        sideNames[i] = readHeaderString();
        // Bytes 24..27 each pack two nibbles. The high nibbles form the first kit and the low
        // nibbles the second, chosen by j.
        int k = customTeamData[24] & 0xff;
        int i1 = k >> 4;
        int l1 = k & 0xf;
        int k2 = customTeamData[25] & 0xff;
        int j3 = k2 >> 4;
        int j2 = k2 & 0xf;
        int i4 = customTeamData[26] & 0xff;
        int l = i4 >> 4;
        int l2 = i4 & 0xf;
        int j4 = customTeamData[27] & 0xff;
        int i3 = j4 >> 4;
        int k1 = j4 & 0xf;
        if(i == 0)
        {
            homeTactics = customTeamData[30];
            MatchState.homeTeam.setTactics(homeTactics);
        } else
        {
            awayTactics = customTeamData[30];
            MatchState.awayTeam.setTactics(awayTactics);
        }
        if(j == 0)
        {
            kitColors[i] = (byte)i1;
            KitRenderer.buildKit(i, 19, i1, j3, l, 19, 19, false, kitMode == 1, i3, 0);
        } else
        {
            kitColors[i] = (byte)l1;
            KitRenderer.buildKit(i, 19, l1, j2, l2, 19, 19, false, kitMode == 1, k1, 0);
        }
        if(i == 1)
        {
            awayKitColors[0] = (byte)i1;
            awayKitColors[1] = (byte)l1;
        }
        loadCustomSquad(i);
        teamAttributes[i][0] = (byte)(customAttribute(3) & 0xff);
        teamAttributes[i][1] = (byte)(customAttribute(4) & 0xff);
        teamAttributes[i][2] = (byte)(customAttribute(8) & 0xff);
        teamAttributes[i][3] = (byte)(customAttribute(5) & 0xff);
        teamAttributes[i][4] = (byte)(customAttribute(6) & 0xff);
        teamAttributes[i][5] = (byte)(customAttribute(7) & 0xff);
        // Byte 28 feeds both attribute 6 and attribute 7.
        teamAttributes[i][6] = customTeamData[28];
        teamAttributes[i][7] = customTeamData[28];
        int l3 = 0;
        byte kitSlots[][] = new byte[22][4];
        for(int k5 = 0; k5 < 21; k5++)
        {
            int j5 = i * 420 + k5 * 20;
            // Byte 18 is overwritten with a kit id further down, so these pattern bits are lost;
            // running this loop twice on the same squad would decode kit ids as pattern bits.
            byte pattern = (byte)((playerData[j5 + 18] & 0xff) >> 2 & 3);
            byte upperPart = (byte)(((playerData[j5 + 18] & 0xff) >> 6 & 3) + 12);
            byte lowerPart = (byte)(((playerData[j5 + 18] & 0xff) >> 4 & 3) + 15);
            if(pattern == 2)
                lowerPart = upperPart;
            int j1 = 0;
            // Flag priority: 0x20 gives 5, 0x10 gives 4, 0x02 gives 3, 0x04 gives 2, otherwise a
            // zero byte 7 gives 1.
            if((playerData[j5 + 17] & 0x20) != 0)
                j1 = 5;
            else
            if((playerData[j5 + 17] & 0x10) != 0)
                j1 = 4;
            else
            if((playerData[j5 + 17] & 2) != 0)
                j1 = 3;
            else
            if((playerData[j5 + 17] & 4) != 0)
                j1 = 2;
            else
            if(playerData[j5 + 7] == 0)
                j1 = 1;
            // The first player's parts also build kit 2 + i with the fixed colour 6.
            if(k5 == 0)
                KitRenderer.buildKit(2 + i, 6, 6, 6, 6, upperPart, lowerPart, pattern == 1, kitMode == 1, i3, j1);
            boolean found = false;
            // The search starts at slot 1, so slot 0 belongs to the first player alone and is
            // never shared. Later players with equal parts, pattern and flag value share one kit
            // id. Side i uses ids from 6 + 22*i, so side 0 gets 6..27 and side 1 gets 28..49.
            for(int i6 = 1; i6 < l3; i6++)
            {
                if(kitSlots[i6][0] != lowerPart || kitSlots[i6][1] != upperPart || kitSlots[i6][2] != j1 || kitSlots[i6][3] != pattern)
                    continue;
                found = true;
                playerData[j5 + 18] = (byte)(6 + 22 * i + i6);
                break;
            }

            if(!found)
            {
                kitSlots[l3][0] = lowerPart;
                kitSlots[l3][1] = upperPart;
                kitSlots[l3][2] = (byte)j1;
                kitSlots[l3][3] = pattern;
                if(j == 0)
                    KitRenderer.buildKit(6 + 22 * i + l3, 19, i1, j3, l, upperPart, lowerPart, pattern == 1, kitMode == 1, i3, j1);
                else
                    KitRenderer.buildKit(6 + 22 * i + l3, 19, l1, j2, l2, upperPart, lowerPart, pattern == 1, kitMode == 1, k1, j1);
                playerData[j5 + 18] = (byte)(6 + 22 * i + l3);
                l3++;
            }
        }

    }

    private static void buildUnit(int i, int j, int k)
    {
        // Id 198, one past the last database team, takes the team from customTeamData instead.
        if(j == 198)
        {
            buildSide(i, k);
            return;
        }
        // team records are 15 bytes each, starting at offset 198
        int k3 = 198 + j * 15;
        short nameRef = readShort(database, k3);
        k3 += 2;
        byte nameInfo = database[k3++];
        sideNames[i] = readString(nameRef, nameInfo);
        // Skips the three short-name bytes that loadShortNames reads.
        k3 += 3;
        int l1 = database[k3++] & 0xff;
        int k2 = l1 >> 4;
        int j3 = l1 & 0xf;
        int i4 = database[k3++] & 0xff;
        int l3 = i4 >> 4;
        int i3 = i4 & 0xf;
        int k5 = database[k3++] & 0xff;
        int j5 = k5 >> 4;
        int i2 = k5 & 0xf;
        int l5 = database[k3++] & 0xff;
        int l4 = l5 >> 4;
        int k4 = l5 & 0xf;
        int i5;
        if(i == 0)
        {
            homeTactics = database[k3++];
            MatchState.homeTeam.setTactics(homeTactics);
        } else
        {
            awayTactics = database[k3++];
            MatchState.awayTeam.setTactics(awayTactics);
        }
        int kitVariant = 19;
        if(matchType >> 3 == 1)
            kitVariant = j != 43 && j != 45 ? 13 : 19;
        else
        if(matchType >> 3 == 2)
            kitVariant = j != 33 ? 13 : 19;
        else
        if(matchType >> 3 == 3)
            kitVariant = j != 54 && j != 58 ? 14 : 13;
        if(k == 0)
        {
            kitColors[i] = (byte)k2;
            KitRenderer.buildKit(i, 19, k2, l3, j5, kitVariant, 19, false, kitMode == 1, l4, 0);
        } else
        {
            kitColors[i] = (byte)j3;
            KitRenderer.buildKit(i, 19, j3, i3, i2, kitVariant, 19, false, kitMode == 1, k4, 0);
        }
        if(i == 1)
        {
            awayKitColors[0] = (byte)k2;
            awayKitColors[1] = (byte)j3;
        }
        // The kit loop below reads this side's playerData rows, so the squad is loaded before it.
        loadSquad(i, j);
        i5 = database[k3++];
        // Nibble n maps to 3n + 53, so 0..15 gives 53..98.
        teamAttributes[i][0] = (byte)(((i5 & 0xf0) >> 4) * 3 + 53);
        teamAttributes[i][1] = (byte)((i5 & 0xf) * 3 + 53);
        i5 = database[k3++];
        teamAttributes[i][2] = (byte)(((i5 & 0xf0) >> 4) * 3 + 53);
        teamAttributes[i][3] = (byte)((i5 & 0xf) * 3 + 53);
        i5 = database[k3++];
        teamAttributes[i][4] = (byte)(((i5 & 0xf0) >> 4) * 3 + 53);
        teamAttributes[i][5] = (byte)((i5 & 0xf) * 3 + 53);
        i5 = database[k3];
        teamAttributes[i][6] = (byte)((i5 >> 4) & 0xf);
        teamAttributes[i][7] = (byte)(i5 & 0xf);
        int i6 = 0;
        byte kitSlots[][] = new byte[22][4];
        for(int j6 = 0; j6 < 21; j6++)
        {
            int k6 = i * 420 + j6 * 20;
            // Byte 18 is overwritten with a kit id further down, so these pattern bits are lost;
            // running this loop twice on the same squad would decode kit ids as pattern bits.
            byte pattern = (byte)((playerData[k6 + 18] & 0xff) >> 2 & 3);
            byte upperPart = (byte)(((playerData[k6 + 18] & 0xff) >> 6 & 3) + 12);
            byte lowerPart = (byte)(((playerData[k6 + 18] & 0xff) >> 4 & 3) + 15);
            if(pattern == 2)
                lowerPart = upperPart;
            int i1 = 0;
            if((playerData[k6 + 17] & 0x20) != 0)
                i1 = 5;
            else
            if((playerData[k6 + 17] & 0x10) != 0)
                i1 = 4;
            else
            if((playerData[k6 + 17] & 2) != 0)
                i1 = 3;
            else
            if((playerData[k6 + 17] & 4) != 0)
                i1 = 2;
            else
            if(playerData[k6 + 7] == 0)
                i1 = 1;
            if(j6 == 0)
                KitRenderer.buildKit(2 + i, 6, 6, 6, 6, upperPart, lowerPart, pattern == 1, kitMode == 1, l4, i1);
            boolean found = false;
            // The search starts at slot 1, so slot 0 belongs to the first player alone and is
            // never shared. Side i uses kit ids 6 + 22*i upward.
            for(int j7 = 1; j7 < i6; j7++)
            {
                if(kitSlots[j7][0] != lowerPart || kitSlots[j7][1] != upperPart || kitSlots[j7][2] != i1 || kitSlots[j7][3] != pattern)
                    continue;
                found = true;
                playerData[k6 + 18] = (byte)(6 + 22 * i + j7);
                break;
            }

            if(!found)
            {
                kitSlots[i6][0] = lowerPart;
                kitSlots[i6][1] = upperPart;
                kitSlots[i6][2] = (byte)i1;
                kitSlots[i6][3] = pattern;
                if(k == 0)
                    KitRenderer.buildKit(6 + 22 * i + i6, 19, k2, l3, j5, upperPart, lowerPart, pattern == 1, kitMode == 1, l4, i1);
                else
                    KitRenderer.buildKit(6 + 22 * i + i6, 19, j3, i3, i2, upperPart, lowerPart, pattern == 1, kitMode == 1, k4, i1);
                playerData[k6 + 18] = (byte)(6 + 22 * i + i6);
                i6++;
            }
        }

    }

    private static String readName(int i, int j)
    {
        // Player records are 9 bytes, 21 per team, starting at 3168 = 198 + 198*15, just after the
        // team table. Team 2, player 5 sits at 3591.
        int k = 3168 + (i * 21 + j) * 9;
        short nameRef = readShort(database, k);
        k += 2;
        int l = database[k] & 0xff;
        return readString(nameRef, l >> 4);
    }

    private static int findFreeSlot(int i)
    {
        // For example, i = 15 becomes 16 and i = 1 becomes 0.
        if(currentRound < 15 && roundLimit > 5)
            i = i + (i + 1) / 8 - 1;
        // Returns the highest index 0..10 whose low nibble at record offset 4 equals 4, or 8 if
        // there is none.
        for(int j = 10; j >= 0; j--)
        {
            int k = 3168 + (i * 21 + j) * 9;
            k += 2;
            if((byte)(database[k + 2] & 0xf) == 4)
                return j;
        }

        return 8;
    }
}
