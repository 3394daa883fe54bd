import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cups: a new cup, its intro, the team pick, the group standings, the next match; forfeiting it
 * (back from tactics) scores 0-3 into the group table, and the round's other matches are played out.
 */
public class CompetitionTest {

	@Test
	public void newCupLeadsThroughStandingsToTheNextMatch() {
		Emulator.boot();
		Emulator.choose(3);
		Emulator.screen(137);
		Emulator.choose(0);
		Emulator.screen(129);
		Emulator.choose(0);
		Emulator.screen(110);
		Emulator.choose(0);
		Emulator.screen(123);
		Emulator.pressUntil(-5, "match settings", () -> Emulator.num("GameCanvas.screenId") == 102);
		Emulator.pressUntil(-5, "team select", () -> Emulator.num("GameCanvas.screenId") == 103);
		Emulator.pressUntil(-6, "standings", () -> Emulator.num("GameCanvas.screenId") == 114);
		assertEquals(1, Emulator.num("GameCanvas.gameType"));
		Emulator.pressUntil(-5, "next match", () -> Emulator.num("GameCanvas.screenId") == 116);
		Emulator.pressUntil(-6, "kits", () -> Emulator.num("GameCanvas.screenId") == 104);
		Emulator.pressUntil(-5, "tactics", () -> Emulator.num("GameCanvas.screenId") == 105);
		Emulator.pressUntil(-7, "forfeit?", () -> Emulator.num("GameCanvas.screenId") == 139);
		Emulator.choose(0);
		Emulator.screen(106);
		assertEquals(3, Emulator.get(Emulator.get("GameState.awayTeam"), "goals"));
		Emulator.pressUntil(-5, "round results", () -> Emulator.num("GameCanvas.screenId") != 106);
		byte[] card = ((byte[][]) Emulator.get("GameCanvas.cardData"))[Emulator.num("GameCanvas.activeCardIndex")];
		// Bytes 5 and 6 of a team's card hold its goal difference.
		assertEquals(-3, (short) (card[5] << 8 | card[6] & 0xFF));
		short[] history = (short[]) Emulator.get("GameCanvas.hitCells");
		int matches = Emulator.num("GameCanvas.historyIndex");
		assertTrue(matches > 1);
		int sum = 0;
		for (byte[] team : (byte[][]) Emulator.get("GameCanvas.cardData")) {
			sum += (short) (team[5] << 8 | team[6] & 0xFF);
		}
		assertEquals("goal differences of a round add up to 0", 0, sum);
		int active = Emulator.num("GameCanvas.activeCardIndex"), found = 0;
		for (int i = 0; i < matches; i++) {
			if (history[i * 4] == active || history[i * 4 + 1] == active) {
				assertEquals(3, history[i * 4 + 2] + history[i * 4 + 3]);
				found++;
			}
		}
		assertEquals("the user's match is in the round's history once", 1, found);
	}
}
