import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Options, help and the trophy room; a toggled option is saved in game_sav. */
public class OptionsTest {

	@Test
	public void hintsToggleIsSavedAndHelpAndTrophiesOpenAndClose() {
		Emulator.boot();
		Emulator.choose(7);
		Emulator.screen(120);
		boolean hints = (Boolean) Emulator.get("GameCanvas.hintOn");
		// Two rows down, then right, flip the hint option; the check below expects the opposite of
		// the value read at entry.
		for (int i = 0; i < 2; i++) {
			Emulator.press(-2);
		}
		Emulator.press(-4);
		assertEquals(!hints, Emulator.get("GameCanvas.hintOn"));
		Emulator.choose(4);
		Emulator.screen(121);
		Emulator.press(-7);
		Emulator.screen(120);
		Emulator.choose(5);
		Emulator.screen(125);
		Emulator.press(-7);
		Emulator.screen(120);
		Emulator.press(-7);
		Emulator.screen(101);
		// Reading game_sav back restores the toggled value.
		Emulator.set("GameCanvas.hintOn", hints);
		Emulator.call("GameCanvas.persistGame", false);
		assertEquals(!hints, Emulator.get("GameCanvas.hintOn"));
		// Reading the save leaves the canvas in state 2, the menu state the other tests wait for.
		assertTrue(Emulator.num("GameCanvas.screenState") == 2);
	}
}
