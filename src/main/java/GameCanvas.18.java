import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * All fields and the methods shown are static, so every instance shares one set of slot tables,
 * card records and sound players.
 */
public final class GameCanvas extends Canvas
  implements Runnable
{
  // Each row keeps 21 slots of 20 bytes in cellData; the derived values are computed from the base ones.
  private static void fillRowCells(int row)
  {
    for (int i = 0; i < 21; i++)
    {
      // A row spans 420 bytes because it holds 21 slots of 20 bytes. The same base is recomputed
      // inline in the derived-value lines below.
      int base = row * 420 + i * 20;
      int j;
      if (i >= countValidSlots())
      {
        // Slots past the valid count only get an empty caption and byte 19 = 0, which gives tier
        // 0. Their other bytes keep whatever they held before.
        captions[row][i] = "";
        cellData[(base + 19)] = 0;
      }
      else
      {
        // Source records in flagBytes are 39 bytes apart, starting at byte 140.
        j = 140 + i * 39;
        captions[row][i] = readSlotName(i);
        cellData[(base + 19)] = (byte)(flagBytes[(j + 14)] & 0xFF);
        cellData[(base + 0)] = (byte)(flagBytes[(j + 3)] & 0xFF);
        cellData[(base + 1)] = (byte)(flagBytes[(j + 4)] & 0xFF);
        cellData[(base + 2)] = (byte)(flagBytes[(j + 8)] & 0xFF);
        cellData[(base + 7)] = (byte)(flagBytes[(j + 5)] & 0xFF);
        cellData[(base + 12)] = (byte)(flagBytes[(j + 6)] & 0xFF);
        cellData[(base + 10)] = (byte)(flagBytes[(j + 7)] & 0xFF);
        cellData[(base + 9)] = (byte)(flagBytes[(j + 9)] & 0xFF);
        cellData[(base + 13)] = (byte)(flagBytes[(j + 10)] & 0xFF);
        // Only the low 4 bits of byte 14 are kept.
        cellData[(base + 14)] = (byte)(flagBytes[(j + 15)] & 15);
        cellData[(base + 18)] = (byte)(flagBytes[(j + 16)] & 0xFF);
        // On these four screens byte 16 gets a random value.
        if ((screenId == 103) || (screenId == 110) || (screenId == 104) || (screenId == 135))
          assignRandomFlag(row, i);
        cellData[(base + 17)] = flagBytes[(j + 11)];
        cellData[(base + 15)] = (byte)i;
        // This overwrites the raw bytes 9 and 13 copied above, so those copies never survive. Byte
        // 19 must already be set, because getCellTier reads it.
        cellData[(base + 9)] = (byte)blendValueA(cellData[((row * 420 + i * 20) + 7)], cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 1)], getCellTier(row, i));
        cellData[(base + 13)] = (byte)blendValueB(cellData[((row * 420 + i * 20) + 12)], cellData[((row * 420 + i * 20) + 10)], cellData[((row * 420 + i * 20) + 7)], getCellTier(row, i));
        cellData[(base + 4)] = (byte)calcBrightness(cellData[((row * 420 + i * 20) + 2)], cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 1)]);
        cellData[(base + 6)] = (byte)blendValueC(cellData[((row * 420 + i * 20) + 10)], cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 1)], getCellTier(row, i));
        // Byte 3 must come after the byte 9 write, because it uses the blended value. Byte 8 below
        // depends on it in the same way.
        cellData[(base + 3)] = (byte)calcSaturation(cellData[((row * 420 + i * 20) + 2)], cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 9)]);
        cellData[(base + 8)] = (byte)blendValueE(cellData[((row * 420 + i * 20) + 7)], cellData[((row * 420 + i * 20) + 9)], getCellTier(row, i));
        cellData[(base + 11)] = (byte)blendValueF(cellData[((row * 420 + i * 20) + 10)], cellData[((row * 420 + i * 20) + 12)], getCellTier(row, i));
        cellData[(base + 5)] = (byte)calcDefense(cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 2)], cellData[((row * 420 + i * 20) + 10)], getCellTier(row, i));
      }
    }
  }

  // Each packed record is 9 bytes: name offset, name length and flags, three bytes of two
  // 4-bit ratings (stored as value * 3 + 50), one masked byte and two raw bytes.
  private static void loadRowCompressed(int row, int group)
  {
    for (int i = 0; i < (screenMode == 4 && currentLevel2 < 15 ? 21 : 21); i++)
    {
      int base;
      int j;
      if (i >= 21)
      {
        captions[row][i] = captions[row][(i - 4)];
      }
      else
      {
        base = row * 420 + i * 20;
        // Records are 9 bytes each and a group holds 21 of them, all starting at byte 3168 of
        // dataBlock2.
        j = 3168 + 9 * (group * 21 + i);
        // The name offset is masked to an unsigned 16-bit value.
        int k = readShort(dataBlock2, j) & 0xFFFF;
        j += 2;
        int m = dataBlock2[j] & 0xFF;
        // The high nibble is the name length (at most 15 chars). The low nibble becomes the flags
        // in byte 19.
        int n = m >> 4;
        j++;
        captions[row][i] = readString(k, n);
        cellData[(base + 19)] = (byte)(m & 0xF);
        byte packed = dataBlock2[(j++)];
        // A 4-bit rating n becomes 50 + 3n, in the range 50..95. For example, packed 0xA3 gives
        // byte 0 = 80 and byte 1 = 59.
        cellData[(base + 0)] = (byte)(50 + 3 * ((packed & 0xF0) >> 4));
        cellData[(base + 1)] = (byte)(50 + 3 * (packed & 0xF));
        packed = dataBlock2[(j++)];
        cellData[(base + 2)] = (byte)(50 + 3 * ((packed & 0xF0) >> 4));
        cellData[(base + 7)] = (byte)(50 + 3 * (packed & 0xF));
        packed = dataBlock2[(j++)];
        cellData[(base + 12)] = (byte)(50 + 3 * ((packed & 0xF0) >> 4));
        cellData[(base + 10)] = (byte)(50 + 3 * (packed & 0xF));
        packed = dataBlock2[(j++)];
        // Only 3 bits of byte 14 are kept here, against 4 in fillRowCells.
        cellData[(base + 14)] = (byte)(packed & 0x7);
        cellData[(base + 18)] = dataBlock2[(j++)];
        if ((screenId == 103) || (screenId == 110) || (screenId == 104) || (screenId == 135))
          assignRandomFlag(row, i);
        // This is the ninth byte of the record, so j is not advanced.
        cellData[(base + 17)] = dataBlock2[j];
        cellData[(base + 15)] = (byte)i;
        // Same derivation order and dependencies as in fillRowCells.
        cellData[(base + 9)] = (byte)blendValueA(cellData[((row * 420 + i * 20) + 7)], cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 1)], getCellTier(row, i));
        cellData[(base + 13)] = (byte)blendValueB(cellData[((row * 420 + i * 20) + 12)], cellData[((row * 420 + i * 20) + 10)], cellData[((row * 420 + i * 20) + 7)], getCellTier(row, i));
        cellData[(base + 4)] = (byte)calcBrightness(cellData[((row * 420 + i * 20) + 2)], cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 1)]);
        cellData[(base + 6)] = (byte)blendValueC(cellData[((row * 420 + i * 20) + 10)], cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 1)], getCellTier(row, i));
        cellData[(base + 3)] = (byte)calcSaturation(cellData[((row * 420 + i * 20) + 2)], cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 9)]);
        cellData[(base + 8)] = (byte)blendValueE(cellData[((row * 420 + i * 20) + 7)], cellData[((row * 420 + i * 20) + 9)], getCellTier(row, i));
        cellData[(base + 11)] = (byte)blendValueF(cellData[((row * 420 + i * 20) + 10)], cellData[((row * 420 + i * 20) + 12)], getCellTier(row, i));
        cellData[(base + 5)] = (byte)calcDefense(cellData[((row * 420 + i * 20) + 0)], cellData[((row * 420 + i * 20) + 2)], cellData[((row * 420 + i * 20) + 10)], getCellTier(row, i));
      }
    }
  }

  // Tier from the low flag bits of byte 19 of the slot
  private static int getCellTier(int row, int slot)
  {
    for (int i = 0; i < 4; i++)
    {
      // The tier is the position of the lowest set bit among bits 0..2, plus one, and 0 when none
      // are set. For example, flags 0b110 give tier 2. Java masks a shift of -1 to 31, so at i ==
      // 0 a negative byte also returns 0.
      if (((cellData[(row * 420 + slot * 20 + 19)] & 0x7) == 0) && (i == 0))
        return 0;
      if ((cellData[(row * 420 + slot * 20 + 19)] & 1 << i - 1) != 0)
        return i;
    }
    return 0;
  }

  /**
   * Each term is truncated on its own, so results can be one below the exact weighted sum. The
   * weights add up to 1, so inputs of 50..95 stay in byte range. Example, tier 0 with z = 59 and x
   * = 80: 53 + 8 = 61.
   */
  private static int blendValueA(int x, int y, int z, int tier)
  {
    if (tier == 0)
      return z * 9 / 10 + x * 1 / 10;
    if (tier == 1)
      return z * 8 / 10 + x * 2 / 10;
    if (tier == 2)
      return (z >= y ? z : y) * 5 / 10 + x * 5 / 10;
    return y * 8 / 10 + x * 2 / 10;
  }

  private static int blendValueB(int x, int y, int z, int tier)
  {
    if (tier == 0)
      return x * 2 / 10 + y * 6 / 10 + z * 2 / 10;
    if (tier == 1)
      return x * 3 / 10 + y * 4 / 10 + z * 3 / 10;
    if (tier == 2)
      return x * 5 / 10 + y * 25 / 100 + z * 25 / 100;
    return x * 4 / 10 + y * 4 / 10 + z * 2 / 10;
  }

  private static int calcBrightness(int x, int y, int z)
  {
    int i = x << 2;
    int j = y << 2;
    int k = z << 2;
    // This works out to (3x + max(y, z)) / 4. For x = 80, y = 80 and z = 59: (240 + 80) / 4 = 80.
    return (i * 3 >> 2) + ((k >= j ? k : j) >> 2) >> 2;
  }

  private static int blendValueC(int x, int y, int z, int tier)
  {
    if (tier == 0)
      return z * 7 / 10 + x * 3 / 10;
    if (tier == 1)
      return (z >= y ? z : y) * 7 / 10 + x * 3 / 10;
    if (tier == 2)
      return (z >= y ? z : y) * 5 / 10 + x * 5 / 10;
    return y * 3 / 10 + x * 7 / 10;
  }

  private static int calcSaturation(int x, int y, int z)
  {
    // This works out to (6x + y + z) / 8. For 80, 80 and 61: 621 >> 3 = 77.
    return ((x << 3) * 3 >> 2) + (y << 3 >> 3) + (z << 3 >> 3) >> 3;
  }

  private static int blendValueE(int x, int y, int tier)
  {
    if (tier == 0)
      return x * 5 / 10 + y * 5 / 10;
    if (tier == 1)
      return x * 6 / 10 + y * 4 / 10;
    if (tier == 2)
      return x * 8 / 10 + y * 2 / 10;
    return x * 8 / 10 + y * 2 / 10;
  }

  private static int blendValueF(int x, int y, int tier)
  {
    if (tier == 0)
      return x * 9 / 10 + y * 1 / 10;
    if (tier == 1)
      return x * 7 / 10 + y * 3 / 10;
    if (tier == 2)
      return x * 5 / 10 + y * 5 / 10;
    return x * 6 / 10 + y * 4 / 10;
  }

  private static int calcDefense(int x, int y, int z, int tier)
  {
    // Tier 0 uses the constant 150 in place of 3x.
    if (tier == 0)
      return (150 + (y << 1) + z) / 6;
    return (x * 3 + (y << 1) + z) / 6;
  }

  private static void assignRandomFlag(int row, int slot)
  {
    int i = row * 420 + slot * 20;
    int j;
    // Values up to 50 give 1, 51..70 give 0, and higher values give 2.
    if ((j = randomRange(1, 100)) <= 50)
      cellData[(i + 16)] = 1;
    else if (j <= 70)
      cellData[(i + 16)] = 0;
    else
      cellData[(i + 16)] = 2;
  }

  private static int readResource(String name, byte[] buffer)
  {
    Object placeholder = null;
    try
    {
      InputStream input;
      // String.class resolves the path, so names must be absolute. A missing resource raises an
      // exception inside the try and comes back as -1. A single read() may return fewer bytes than
      // the resource holds.
      int i = (input = name.getClass().getResourceAsStream(name)).read(buffer);
      input.close();
      return i;
    }
    catch (Exception e)
    {
    }
    return -1;
  }

  private static String readString(int offset, int length)
  {
    char[] chars = new char[length];
    int i;
    for (i = 0; i < length; i++)
      chars[i] = (char)(dataBlock2[(offset + 40590 + i)] & 0xFF);
    String text;
    return text = new String(chars, 0, i);
  }

  private static void loadSounds()
  {
    // Sounds load only once. players stays set until the class is unloaded.
    if (players != null)
      return;
    try
    {
      DataInputStream input = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
      byte[] header = new byte[4];
      input.read(header);
      int count;
      // The header holds an entry count, followed by that many 4-byte offsets. Each clip's size is
      // the difference of consecutive offsets, so the table needs at least 11 entries for the 10
      // clips.
      byte[] offsets = new byte[(count = readInt(header, 0)) * 4];
      input.readFully(offsets, 0, count * 4);
      // Slot 10 is left for the track built by loadMidiTrack.
      players = new Player[11];
      InputStream stream = null;
      for (int k = 0; k < 10; k++)
      {
        int size;
        byte[] data = new byte[size = readInt(offsets, (k + 1) * 4) - readInt(offsets, k * 4)];
        input.read(data, 0, size);
        if (k < -1)
        {
          try
          {
            stream = new ByteArrayInputStream(data);
            players[k] = Manager.createPlayer(stream, "audio/amr");
            players[k].realize();
          }
          catch (Exception e)
          {
            Exception copy = e;
            e.printStackTrace();
          }
        }
        else if (k < 0)
        {
          try
          {
            stream = new ByteArrayInputStream(data);
            if (k == -1)
            {
              byte[] bytes = new byte[stream.available()];
              stream.read(bytes);
              effectSystem = new Font(bytes);
            }
            else
            {
              players[k] = Manager.createPlayer(stream, "audio/x-wav");
              players[k].realize();
              players[k].prefetch();
            }
          }
          catch (IOException e)
          {
          }
          catch (MediaException e)
          {
            MediaException copy = e;
            e.printStackTrace();
          }
        }
        else if (k >= -1)
        {
          try
          {
            stream = new ByteArrayInputStream(data);
            players[k] = Manager.createPlayer(stream, "audio/midi");
            players[k].realize();
          }
          catch (Exception e)
          {
            Exception copy = e;
            e.printStackTrace();
          }
        }
        if (stream != null)
        {
          stream.close();
          stream = null;
        }
      }
      input.close();
    }
    catch (Exception e)
    {
    }
    loadMidiTrack();
  }

  private static void loadMidiTrack()
  {
    if (players[10] != null)
      return;
    try
    {
      // Only the first 13000 bytes of /m5 are read. The player is given the whole buffer,
      // including any unused zero bytes.
      byte[] buffer = new byte[13000];
      readResource("/m5", buffer);
      ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
      players[10] = Manager.createPlayer(stream, "audio/midi");
      players[10].realize();
      stream.close();
      return;
    }
    catch (Exception e)
    {
      Exception copy = e;
      e.printStackTrace();
    }
  }

  private static void releaseMidi()
  {
    if (players[10] == null)
      return;
    try
    {
      players[10].stop();
      players[10].deallocate();
      players[10].close();
    }
    catch (Exception e)
    {
      Exception copy = e;
      e.printStackTrace();
    }
    // Clearing the slot lets loadMidiTrack build the track again.
    players[10] = null;
    System.gc();
  }

  public static void playSound(int sound)
  {
    // While this flag is false, all sounds are muted.
    if (!dialogOpenFlag)
      return;
    if ((sound < 0) || (sound >= players.length))
      return;
    if ((sound == -1) && (effectSystem != null) && (!effectSystem.isPlaying))
    {
      effectSystem.setVolume(85);
      effectSystem.play();
      return;
    }
    if (players[sound] == null)
    {
      return;
    }
    // The running sound is only interrupted when the priority table allows it
    if (!(((activeTeam != sound) && (((sound != 7) && (sound != 7)) || (activeTeam != 10)) && ((activeTeam == -1) || (effectTable[sound] == -1) || (effectTable[activeTeam] == -1) || (effectTable[sound] <= effectTable[activeTeam]))) || (activeTeam == -1) || (players[activeTeam] == null)))
    {
      // Reached when the same sound is already active, when sound 7 would cut into the track in
      // slot 10, or when the new sound's table entry is higher than the running one's and neither
      // entry is -1.
      return;
    }
    try
    {
      stopSound();
      activeTeam = sound;
      int i = 0;
      // The sound plays once, without looping.
      players[sound].setLoopCount(1);
      players[sound].start();
      Thread.sleep(10L);
    }
    catch (Exception e)
    {
      new StringBuffer().append("playSound:").append(e.toString()).toString();
      e.printStackTrace();
    }
  }

  private static void stopSound()
    throws Exception
  {
    try
    {
      if ((activeTeam == -1) || (players == null) || (players[activeTeam] == null))
        return;
      players[activeTeam].stop();
      // If stop() throws, activeTeam keeps its old value.
      activeTeam = -1;
    }
    catch (Exception e)
    {
      new StringBuffer().append("stopSound:").append(e.toString()).toString();
      e.printStackTrace();
    }
  }

  public static int selectByVariant(int first, int second, int third)
  {
    // Any index other than 0 or 1 selects third.
    if (countryIndex == 0)
      return first;
    if (countryIndex == 1)
      return second;
    return third;
  }

  private static byte pairPieces(int first, int second)
  {
    // In mode 4 past level 18, the incoming ids are turned into indexes into effectXs, using the
    // first match among 16 entries. An id with no match is used unchanged. Later checks map
    // indexes back to ids with effectXs.
    if (currentLevel2 > 18 && screenMode == 4)
    {
      int findFirst = 1;
      int findSecond = 1;
      for (int j = 0; j < 16; j++)
      {
        if ((findFirst != 0) && (effectXs[j] == first))
        {
          first = j;
          findFirst = 0;
        }
        if ((findSecond != 0) && (effectXs[j] == second))
        {
          second = j;
          findSecond = 0;
        }
      }
    }
    if (((currentLevel2 <= 14 || (screenMode != 4) ? first : effectXs[first]) != activeCardIndex) && ((currentLevel2 <= 14 || (screenMode != 4) ? second : effectXs[second]) != activeCardIndex))
    {
      // Neither side is the player's: the result is simulated from the strength values
      int[] strengths;
      (strengths = new int[2])[0] = cardData[first][0];
      strengths[1] = cardData[second][0];
      int average = (strengths[0] + strengths[1]) / 2;
      int stronger = strengths[0] >= strengths[1] ? 0 : 1;
      int strongGoals;
      // The stronger side scores a third of its lead over the average, at least 1, then plus
      // -2..2, floored at 0. For strengths 80 and 60: (80 - 70) / 3 = 3, giving 1..5.
      if ((strongGoals = (strengths[stronger] - average) / 3) == 0)
        strongGoals = 1;
      if ((strongGoals = strongGoals + randomRange(-2, 2)) < 0)
        strongGoals = 0;
      int weakGoals = randomRange(0, 2);
      // From level 3 on, a tie is broken in the stronger side's favour.
      if ((currentLevel2 > 2) && (weakGoals == strongGoals))
        strongGoals++;
      // Bytes 5 and 6 hold a 16-bit goal difference, high byte first. Byte 7 adds up the goals
      // scored.
      int total = readShort(cardData[first], 5);
      if (stronger == 0)
        total += (strongGoals - weakGoals);
      else
        total += (weakGoals - strongGoals);
      cardData[first][5] = (byte)((total & 0xFF00) >> 8);
      cardData[first][6] = (byte)(total & 0xFF);
      cardData[first][7] += (stronger == 0 ? strongGoals : weakGoals);
      total = readShort(cardData[second], 5);
      if (stronger == 0)
        total += (weakGoals - strongGoals);
      else
        total += (strongGoals - weakGoals);
      cardData[second][5] = (byte)((total & 0xFF00) >> 8);
      cardData[second][6] = (byte)(total & 0xFF);
      cardData[second][7] += (stronger == 0 ? weakGoals : strongGoals);
      // This reads the previous goals of this history entry before they are overwritten. The
      // comparison result is then XORed with flipSides.
      boolean wasHigher = hitCells[(historyIndex * 4 + 2)] + hitCells[(historyIndex * 4 + 3)] > (byte)strongGoals + (byte)weakGoals ^ flipSides;
      hitCells[(historyIndex * 4 + 0)] = (short)(currentLevel2 <= 14 || (screenMode != 4) ? first : effectXs[first]);
      hitCells[(historyIndex * 4 + 1)] = (short)(currentLevel2 <= 14 || (screenMode != 4) ? second : effectXs[second]);
      hitCells[(historyIndex * 4 + 2)] = (short)(stronger == 0 ? strongGoals : weakGoals);
      hitCells[(historyIndex * 4 + 3)] = (short)(stronger == 0 ? weakGoals : strongGoals);
      // Each history entry is 4 shorts: two ids and their goals. In mode 4 up to level 14, the
      // same entry is reused.
      if ((screenMode != 4) || (currentLevel2 > 14))
        historyIndex += 1;
      if ((gameType == 3) && (currentLevel2 >= 3) && (altFlag))
      {
        if ((readShort(cardData[first], 5) <= 0) && ((readShort(cardData[first], 5) != 0) || (!wasHigher)))
          return 1;
        return 3;
      }
      // The result is from first's view: 3 means first is ahead, 2 a draw, 1 behind.
      if (strongGoals > weakGoals)
        return (byte)(stronger == 0 ? 3 : 1);
      if (strongGoals == weakGoals)
        return 2;
      return (byte)(stronger == 0 ? 1 : 3);
    }
    hitCells[(historyIndex * 4 + 0)] = (short)(currentLevel2 <= 14 || (screenMode != 4) ? first : effectXs[first]);
    hitCells[(historyIndex * 4 + 1)] = (short)(currentLevel2 <= 14 || (screenMode != 4) ? second : effectXs[second]);
    int total = readShort(cardData[first], 5);
    if ((currentLevel2 <= 14 || (screenMode != 4) ? first : effectXs[first]) == activeCardIndex)
    {
      hitCells[(historyIndex * 4 + 2)] = (short)GameState.homeSide.score;
      hitCells[(historyIndex * 4 + 3)] = (short)GameState.awaySide.score;
      total += GameState.homeSide.score - GameState.awaySide.score;
    }
    else
    {
      hitCells[(historyIndex * 4 + 3)] = (short)GameState.homeSide.score;
      hitCells[(historyIndex * 4 + 2)] = (short)GameState.awaySide.score;
      total += GameState.awaySide.score - GameState.homeSide.score;
    }
    cardData[first][5] = (byte)((total & 0xFF00) >> 8);
    cardData[first][6] = (byte)(total & 0xFF);
    cardData[first][7] += (currentLevel2 <= 14 || (screenMode != 4) ? first : effectXs[first]) == activeCardIndex ? countA : countB;
    total = readShort(cardData[second], 5);
    if ((currentLevel2 <= 14 || (screenMode != 4) ? first : effectXs[first]) == activeCardIndex)
      total += GameState.awaySide.score - GameState.homeSide.score;
    else
      total += GameState.homeSide.score - GameState.awaySide.score;
    cardData[second][5] = (byte)((total & 0xFF00) >> 8);
    cardData[second][6] = (byte)(total & 0xFF);
    cardData[second][7] += (currentLevel2 <= 14 || (screenMode != 4) ? first : effectXs[first]) == activeCardIndex ? countB : countA;
    if ((screenMode != 4) || (currentLevel2 > 14))
      historyIndex += 1;
    if ((gameType == 3) && (currentLevel2 >= 3) && (altFlag))
    {
      if (readShort(cardData[first], 5) >= 0)
        return 3;
      return 1;
    }
    // 4 - flags mirrors the outcome when the player's side is second: 3 and 1 swap, and 2 stays.
    return (byte)((currentLevel2 <= 14 || (screenMode != 4) ? first : effectXs[first]) == activeCardIndex ? flags : 4 - flags);
  }

  public static int counter;
  private static Graphics graphics;
  public static int state;
  private static int[] tileIndex;
  public static int screenId;
  public static int auxState;
  private static Image cursorImage;
  public static String[] menuLabels;
  public static long lastTime;
  private static long elapsedTime;
  private static Player2 bgSprite;
  public static Image backImage;
  public static Graphics backGraphics;
  private static InputStream resourceStream;
  private static short dataLength;
  private static short chunkCount;
  private static byte[][] ballSprites;
  private static final String[] helpTexts;
  public static short[] cellIndexA;
  public static int[] boardLayout;
  public static int camWidth;
  public static int camHeight;
  public static int camOffsetX;
  public static int camOffsetY;
  private static long[] timestamps;
  public static byte[] dataBlock2;
  public static String[][] captions;
  public static byte[] cellData;
  private static boolean dialogOpenFlag;
  public static Player[] players;
  public static int activeTeam;
  public static Font effectSystem;
  public static final int[] effectTable;
  public static int countryIndex;
  private static byte[][] cardData;
  private static short[] effectXs;
  private static short[][][] patternTable;
  private static byte countA;
  private static byte countB;
  private static int currentLevel2;
  private static int activeCardIndex;
  private static short[] hitCells;
  private static int historyIndex;
  private static byte flags;
  private static int screenMode;
  private static int gameType;
  private static boolean altFlag;
  public static boolean flipSides;
  public static byte[] flagBytes;
  private static StringBuffer[] textBuffers;
}
