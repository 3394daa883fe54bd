import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menu cheat code (*, #, *, #, 0, 0 on the main menu) and the in-match debug menu it opens with
 * the right soft key: its sprite pages show, and its key 2 scores for the home team.
 */
public class CheatTest {

	@Test
	public void cheatCodeOpensTheDebugMenuInAMatch() {
		Emulator.boot();
		// The code is typed as character key codes on the main menu, and only there.
		for (int key : new int[] { '*', '#', '*', '#', '0', '0' }) {
			Emulator.press(key);
		}
		assertTrue((Boolean) Emulator.get("GameCanvas.cheatActive"));
		Emulator.friendly();
		Emulator.openPlay();
		Emulator.pressUntil(-7, "the debug menu", () -> (Boolean) Emulator.get("GameCanvas.debugMenuOpen"));
		// The star key turns the open debug menu to its sprite page 1.
		Emulator.press('*');
		assertEquals(1, Emulator.num("GameCanvas.debugPage"));
		Emulator.press('2');
		Emulator.waitFor("the menu closed", 2000, () -> !(Boolean) Emulator.get("GameCanvas.debugMenuOpen"));
		assertEquals(1, Emulator.get(Emulator.get("GameState.homeTeam"), "goals"));
		// screenState 4 is the running match: key 2 closes the menu back into play.
		assertEquals(4, Emulator.num("GameCanvas.screenState"));
	}
}
