import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Quick match: Competitions row 2, two teams, kits, then straight to loading (no settings, tactics
 * or line-up) and a match that opens with the penalty shootout (period 99).
 */
public class QuickMatchTest {

	@Test
	public void quickMatchGoesFromTheKitsStraightToTheShootout() {
		Emulator.boot();
		Emulator.choose(3);
		Emulator.screen(137);
		Emulator.choose(2);
		Emulator.screen(103);
		assertTrue((Boolean) Emulator.get("GameCanvas.quickMatch"));
		Emulator.pressUntil(-5, "kits", () -> Emulator.num("GameCanvas.screenId") == 104);
		Emulator.screen(104);
		Emulator.pressUntil(-5, "match loading", () -> Emulator.num("GameCanvas.screenState") != 2);
		// The screen id is still the kits when loading starts, so no settings, tactics or line-up
		// screen came between.
		assertEquals(104, Emulator.num("GameCanvas.screenId"));
		Emulator.waitFor("press 5", 30000, () -> Emulator.num("GameCanvas.screenState") == 10);
		Emulator.pressUntil(-5, "the match", () -> Emulator.num("GameCanvas.screenState") == 4);
		assertEquals(0, Emulator.num("GameCanvas.gameMode"));
		// Game mode 0, and period 99 is the shootout.
		assertEquals(99, Emulator.num("GameCanvas.matchPeriod"));
	}
}
