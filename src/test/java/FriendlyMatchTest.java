import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Friendly match: two teams, kits, settings (the shortest length), tactics, line-up, loading, the
 * match through both halves, the result screen, back to the main menu.
 */
public class FriendlyMatchTest {

	@Test
	public void friendlyMatchIsPlayedToTheResultScreen() {
		Emulator.boot();
		Emulator.friendly();
		assertEquals(0, Emulator.num("GameCanvas.gameMode"));
		assertEquals(1, Emulator.num("GameCanvas.difficulty2"));
		// The user plays on: 5 takes his team's set pieces and skips the banners.
		playUntil("the second half", () -> Emulator.num("GameCanvas.difficulty2") == 2);
		playUntil("the result screen", () -> Emulator.num("GameCanvas.screenState") == 2
				&& Emulator.num("GameCanvas.screenId") == 106);
		Emulator.pressUntil(-5, "main menu", () -> Emulator.num("GameCanvas.screenId") == 101);
	}

	private static void playUntil(String what, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 240000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Emulator.press(-5);
			Emulator.sleep(800);
		}
		Emulator.waitFor(what, 1000, condition);
	}
}
