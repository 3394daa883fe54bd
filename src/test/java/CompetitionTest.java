import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Cups: a new cup, its intro, the team pick, the group standings, the next match's kit screen. */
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
	}
}
