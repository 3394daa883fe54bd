import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cups and leagues from the Competitions menu, on one install: a cup won to its trophy through the
 * knockout bracket, then started again and lost; a cup's group table after a forfeit (back from
 * tactics scores 0-3); a new league's first round. Each test starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompetitionTest {

	/**
	 * Cups row 2 (16 teams): three group rounds, then the bracket on screen 114, quarter-final,
	 * semi-final and final, each won with the debug menu's key 4, to the champion screen 113 and
	 * its trophy. The same cup started again opens at round 0; three forfeits end it on 112.
	 */
	@Test
	public void cupIsWonThroughItsBracketThenANewOneStartsAtRoundZero() {
		Emulator.boot();
		// The cheat code lets the in-match debug menu open, and its key 4 wins each match.
		for (int key : new int[] { '*', '#', '*', '#', '0', '0' }) {
			Emulator.press(key);
		}
		newCompetition(0, 2);
		assertEquals(2, Emulator.num("GameCanvas.gameType"));
		int matches = 0;
		// next() stops on 116 for another match, or on 113 (champion) or 112 (out), which ends the
		// loop.
		while (next() == 116) {
			Emulator.pressUntil(-6, "kits", () -> Emulator.num("GameCanvas.screenId") == 104);
			Emulator.pressUntil(-5, "tactics", () -> Emulator.num("GameCanvas.screenId") == 105);
			Emulator.kickOff();
			Emulator.openPlay();
			Emulator.pressUntil(-7, "the debug menu", () -> (Boolean) Emulator.get("GameCanvas.debugMenuOpen"));
			Emulator.press('4');
			Emulator.screen(106);
			matches++;
		}
		assertEquals(113, Emulator.num("GameCanvas.screenId"));
		// Three group rounds plus quarter-final, semi-final and final make 6 matches.
		assertEquals("group rounds, quarter-final, semi-final, final", 6, matches);
		// The trophy room's entry for this cup (slot 2 of game_sav's trophies): won, by the user's team.
		byte[] trophies = (byte[]) Emulator.get("GameCanvas.trophyData");
		// The user's team number: matchTeams[0] is the user's entry, and entryTeams maps an entry
		// to its team.
		short team = ((short[]) Emulator.get("GameCanvas.entryTeams"))[((int[]) Emulator.get("GameCanvas.matchTeams"))[0]];
		// Each trophy slot is 3 bytes, so slot 2 starts at byte 6: a won flag, then the team in
		// two bytes, low byte first.
		assertEquals(1, trophies[6]);
		// Only the low byte is masked, so team numbers must stay below 0x8000; team 300 is stored
		// as 0x2C, 0x01.
		assertEquals(team, trophies[7] & 0xFF | trophies[8] << 8);
		Emulator.pressUntil(-5, "main menu", () -> Emulator.num("GameCanvas.screenId") == 101);
		// screen() also waits the 200 ms a new menu needs before it takes keys.
		Emulator.screen(101);
		newCompetition(0, 2);
		// The won cup's bracket is not carried into the new one.
		assertEquals(0, Emulator.num("GameCanvas.currentRound"));
		while (next() == 116) {
			// Forfeits repeat until the cup ends.
			forfeit();
		}
		assertEquals(112, Emulator.num("GameCanvas.screenId"));
		Emulator.pressUntil(-5, "main menu", () -> Emulator.num("GameCanvas.screenId") == 101);
		Emulator.screen(101);
	}

	@Test
	public void newCupLeadsThroughStandingsToTheNextMatch() {
		Emulator.boot();
		newCompetition(0, 0);
		assertEquals(1, Emulator.num("GameCanvas.gameType"));
		Emulator.pressUntil(-5, "next match", () -> Emulator.num("GameCanvas.screenId") == 116);
		forfeit();
		// A forfeit is scored 0-3 against the user, so the away side holds the 3 goals.
		assertEquals(3, Emulator.get(Emulator.get("GameState.awayTeam"), "goals"));
		// Leaving the result screen 106 opens the round's results.
		Emulator.pressUntil(-5, "round results", () -> Emulator.num("GameCanvas.screenId") != 106);
		byte[] card = ((byte[][]) Emulator.get("GameCanvas.tableRows"))[Emulator.num("GameCanvas.userEntry")];
		// Bytes 5 and 6 of a team's card hold its goal difference.
		assertEquals(-3, (short) (card[5] << 8 | card[6] & 0xFF));
		short[] history = (short[]) Emulator.get("GameCanvas.fixtureList");
		int matches = Emulator.num("GameCanvas.fixtureIndex");
		assertTrue(matches > 1);
		int sum = 0;
		// Every forfeit goal counts once for and once against, so the table's differences must
		// cancel.
		for (byte[] team : (byte[][]) Emulator.get("GameCanvas.tableRows")) {
			sum += (short) (team[5] << 8 | team[6] & 0xFF);
		}
		assertEquals("goal differences of a round add up to 0", 0, sum);
		int active = Emulator.num("GameCanvas.userEntry"), found = 0;
		// fixtureList holds 4 shorts per match: the two entries, then their two scores. A 0-3
		// forfeit sums to 3.
		for (int i = 0; i < matches; i++) {
			if (history[i * 4] == active || history[i * 4 + 1] == active) {
				assertEquals(3, history[i * 4 + 2] + history[i * 4 + 3]);
				found++;
			}
		}
		assertEquals("the user's match is in the round's history once", 1, found);
		toMainMenu();
	}

	/** Leagues row 0 (gameType 4) on a fresh install: New schedules the season; its first round is played and scored. */
	@Test
	public void newLeagueIsScheduledAndPlaysItsFirstRound() {
		Emulator.boot();
		newCompetition(1, 0);
		assertEquals(4, Emulator.num("GameCanvas.gameType"));
		assertEquals(0, Emulator.num("GameCanvas.currentRound"));
		Emulator.pressUntil(-5, "next match", () -> Emulator.num("GameCanvas.screenId") == 116);
		forfeit();
		Emulator.pressUntil(-5, "the second round", () -> Emulator.num("GameCanvas.screenId") == 114);
		assertEquals(1, Emulator.num("GameCanvas.currentRound"));
		byte[] card = ((byte[][]) Emulator.get("GameCanvas.tableRows"))[Emulator.num("GameCanvas.userEntry")];
		assertEquals(-3, (short) (card[5] << 8 | card[6] & 0xFF));
		toMainMenu();
	}

	/** Competitions, then its row (0 cups, 1 leagues), the competition's row, New, intro, settings, a team: the standings. */
	private static void newCompetition(int kind, int row) {
		// Main-menu row 3 is Competitions (137); then cups or leagues (129), the competition
		// (110), New (123).
		Emulator.choose(3);
		Emulator.screen(137);
		Emulator.choose(kind);
		Emulator.screen(129);
		Emulator.choose(row);
		Emulator.screen(110);
		Emulator.choose(0);
		Emulator.screen(123);
		Emulator.pressUntil(-5, "match settings", () -> Emulator.num("GameCanvas.screenId") == 102);
		Emulator.pressUntil(-5, "team select", () -> Emulator.num("GameCanvas.screenId") == 103);
		Emulator.pressUntil(-6, "standings", () -> Emulator.num("GameCanvas.screenId") == 114);
	}

	/** From the standings (or a match's result), on to the next match (116) or the cup's end (113, 112). */
	private static int next() {
		Emulator.pressUntil(-5, "the next match or the end", () -> {
			int id = Emulator.num("GameCanvas.screenId");
			// screenState 2 is required too, so a screen still being drawn is not taken as
			// reached.
			return Emulator.num("GameCanvas.screenState") == 2 && (id == 116 || id == 113 || id == 112);
		});
		return Emulator.num("GameCanvas.screenId");
	}

	/** From a result or the standings, quit to the main menu. */
	private static void toMainMenu() {
		// The left soft key first steps back to the standings; only from there does the right soft
		// key quit.
		Emulator.pressUntil(-5, "standings", () -> Emulator.num("GameCanvas.screenId") == 114);
		Emulator.pressUntil(-7, "main menu", () -> Emulator.num("GameCanvas.screenId") == 101);
		Emulator.screen(101);
	}

	/** From the next match (116): kits, tactics, back, Yes to the forfeit: the 0-3 result (106). */
	private static void forfeit() {
		Emulator.pressUntil(-6, "kits", () -> Emulator.num("GameCanvas.screenId") == 104);
		Emulator.pressUntil(-5, "tactics", () -> Emulator.num("GameCanvas.screenId") == 105);
		// The right soft key backs out of tactics, which asks the forfeit question 139.
		Emulator.pressUntil(-7, "forfeit?", () -> Emulator.num("GameCanvas.screenId") == 139);
		Emulator.choose(0);
		Emulator.screen(106);
	}
}
