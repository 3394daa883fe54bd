import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Saving: what the game wrote is read back by its own loaders after the MIDlet is exited and
 * started again in the same JVM (MicroEmulator keeps the record stores in memory).
 */
public class SavingTest {

	@Test
	public void settingsRecordsScenarioStatusAndUnlocksSurviveARestart() {
		Emulator.boot();
		boolean hints = (Boolean) Emulator.get("GameCanvas.hintOn");
		row(7, 120);
		Emulator.press(-2);
		Emulator.press(-2);
		Emulator.press(-4);
		row(6, 102);
		// Right changes the match length; its index is kept to compare after the restart.
		Emulator.press(-4);
		int length = Emulator.num("GameCanvas.matchLengthIndex");
		go(-5, 120);
		go(-7, 101);
		// A win of team 1, a trophy won by team 5, scenario 4 done, unlock bit 2, by the game's savers.
		byte[] trophies = (byte[]) Emulator.get("GameCanvas.trophyData");
		trophies[0] = 1;
		trophies[1] = 5;
		((byte[]) Emulator.get("GameCanvas.teamRecords"))[3] = 2;
		((int[]) Emulator.get("GameCanvas.scenarioStatus"))[4] = 0;
		Emulator.set("GameCanvas.unlockBits", 4);
		// With true these write; persistGame(false) in OptionsTest reads game_sav back.
		Emulator.call("GameCanvas.persistGame", true);
		Emulator.call("GameCanvas.syncLockRecord", true);
		restart();
		assertEquals(!hints, Emulator.get("GameCanvas.hintOn"));
		assertEquals(length, Emulator.num("GameCanvas.matchLengthIndex"));
		assertEquals(2, ((byte[]) Emulator.get("GameCanvas.teamRecords"))[3]);
		assertArrayEquals(new byte[] { 1, 5, 0 }, Arrays.copyOf((byte[]) Emulator.get("GameCanvas.trophyData"), 3));
		// Scenarios not set here read back as 5; only entry 4 keeps its 0.
		assertEquals("[5, 5, 5, 5, 0, 5]", Arrays.toString(Arrays.copyOf((int[]) Emulator.get("GameCanvas.scenarioStatus"), 6)));
		assertEquals(4, Emulator.num("GameCanvas.unlockBits"));
	}

	/** A new cup (cl_sav1) is continued from its standings; the league (cl_sav8) opens at its hub. */
	@Test
	public void cupAndLeagueAreContinuedAfterARestart() {
		Emulator.boot();
		cups(0, 110);
		row(0, 123);
		go(-5, 102);
		go(-5, 103);
		// Option flag 7 is the top bit of the record's byte 3.
		((boolean[]) Emulator.get(Emulator.get("GameState.homeTeam"), "squad"))[7] = true;
		go(-6, 114);
		short[] cup = Arrays.copyOf((short[]) Emulator.get("GameCanvas.entryTeams"), 32);
		int team = Emulator.num("GameCanvas.userEntry");
		go(-7, 101);
		row(1, 123);
		go(-5, 141);
		short[] league = ((short[]) Emulator.get("GameCanvas.entryTeams")).clone();
		go(-7, 101);
		restart();
		cups(0, 110);
		// Row 1 continues the saved cup straight to its standings, 114.
		row(1, 114);
		assertArrayEquals(cup, Arrays.copyOf((short[]) Emulator.get("GameCanvas.entryTeams"), 32));
		assertEquals(team, Emulator.num("GameCanvas.userEntry"));
		// Every other of the 21 flags must read back false.
		boolean[] flags = new boolean[21];
		flags[7] = true;
		assertArrayEquals(flags, (boolean[]) Emulator.get(Emulator.get("GameState.homeTeam"), "squad"));
		go(-7, 101);
		row(1, 141);
		assertArrayEquals(league, (short[]) Emulator.get("GameCanvas.entryTeams"));
		go(-7, 101);
	}

	/** The 56-team mode (gameType 6): its record holds every block, and a title fills its trophy slot. */
	@Test
	public void fiftySixTeamModeIsSavedAndItsTitleRecorded() throws Exception {
		Emulator.boot();
		Emulator.set("GameCanvas.gameType", 6);
		short[] order = (short[]) Emulator.get("GameCanvas.qualifierSlots");
		// 55 is written, 0 put in its place, and the read must bring 55 back, so slot 15 is part
		// of cl_sav6.
		order[15] = 55;
		Emulator.call("GameCanvas.syncRecordStoreSized", true, "cl_sav6");
		order[15] = 0;
		Emulator.call("GameCanvas.syncRecordStoreSized", false, "cl_sav6");
		assertEquals(55, order[15]);
		Emulator.call("GameCanvas.recordLevelResult");
		assertEquals(1, ((byte[]) Emulator.get("GameCanvas.trophyData"))[30]);
		// Put back, since the later tests run in the same JVM.
		Emulator.set("GameCanvas.gameType", 0);
	}

	/** The companion program's team (store DataForRF) is offered; a new one clears its cup save cl_sav9. */
	@Test
	public void companionTeamIsOfferedAfterARestart() throws Exception {
		Emulator.boot();
		put("DataForRF", "Rovers");
		put("DataForRFBeckup", "Albion");
		put("cl_sav9", "saved");
		restart();
		// Slot 198 takes its short name from byte 21 of DataForRF.
		assertEquals("ROV", ((String[]) Emulator.get("GameCanvas.teamShortNames"))[198]);
		// The new team empties cl_sav9 to 767 zero bytes, and the backup now holds the new name,
		// six letters from byte 1.
		assertArrayEquals(new byte[767], RecordStore.openRecordStore("cl_sav9", false).getRecord(1));
		assertEquals("Rovers", new String(RecordStore.openRecordStore("DataForRFBeckup", false).getRecord(1), 1, 6));
		cups(3, 144);
		row(0, 110);
		for (int screen : new int[] { 144, 129, 137, 101 }) {
			go(-7, screen);
		}
	}

	private static void cups(int cup, int screen) {
		row(3, 137);
		row(0, 129);
		row(cup, screen);
	}

	/** Up or down to the menu row, fire, wait for the screen. */
	private static void row(int row, int screen) {
		// The direction follows from the current row; the wait stops on the row wanted.
		int key = Emulator.num("GameCanvas.currentRow") > row ? -1 : -2;
		Emulator.pressUntil(key, "row " + row, () -> Emulator.num("GameCanvas.currentRow") == row);
		go(-5, screen);
	}

	private static void go(int key, int screen) {
		Emulator.pressUntil(key, "screen " + screen, () -> Emulator.num("GameCanvas.screenId") == screen);
		Emulator.screen(screen);
	}

	/** Record 1: name length and letters, short name at 21; 1310 bytes (767 for cl_sav9). */
	private static void put(String store, String name) throws Exception {
		// put("DataForRF", "Rovers") writes 6 at byte 0, Rovers at 1 to 6 and ROV at 21 to 23.
		byte[] data = new byte[store.startsWith("cl") ? 767 : 1310];
		data[0] = (byte) name.length();
		System.arraycopy(name.getBytes(), 0, data, 1, name.length());
		// Names need at least three letters, or this copy throws.
		System.arraycopy(name.toUpperCase().getBytes(), 0, data, 21, 3);
		RecordStore.openRecordStore(store, true).addRecord(data, 0, data.length);
	}

	/** Exit from the main menu, start the MIDlet again as the launcher's Start command does, pass the first screens. */
	private static void restart() {
		row(9, 124);
		Emulator.choose(0);
		// The game has exited once another MIDlet, the launcher, is current.
		Emulator.waitFor("the launcher", 10000, () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftRF09"));
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		Emulator.waitFor("the game", 10000, () -> MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftRF09"));
		Emulator.boot();
	}
}
