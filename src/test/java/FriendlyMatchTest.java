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
		Emulator.choose(0);
		Emulator.screen(103);
		Emulator.pressUntil(-5, "kits", () -> Emulator.num("GameCanvas.screenId") == 104);
		Emulator.pressUntil(-5, "match settings", () -> Emulator.num("GameCanvas.screenId") == 102);
		Emulator.pressUntil(-5, "tactics", () -> Emulator.num("GameCanvas.screenId") == 105);
		Emulator.pressUntil(-6, "line-up", () -> Emulator.num("GameCanvas.screenId") == 51);
		Emulator.pressUntil(-5, "match loading", () -> Emulator.num("GameCanvas.screenState") != 2);
		Emulator.waitFor("press 5", 30000, () -> Emulator.num("GameCanvas.screenState") == 10);
		Emulator.pressUntil(-5, "the match", () -> Emulator.num("GameCanvas.screenState") == 4);
		// The first matches of a new game open as the training drill; its right soft key starts the match.
		assertEquals(6, Emulator.num("GameCanvas.gameMode"));
		Emulator.pressUntil(-7, "the match proper", () -> Emulator.num("GameCanvas.gameMode") == 0);
		Emulator.waitFor("the kick-off", 30000, () -> Emulator.num("GameCanvas.screenState") == 4);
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
