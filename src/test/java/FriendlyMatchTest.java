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
		// matchPeriod 1 is the first half.
		assertEquals(1, Emulator.num("GameCanvas.matchPeriod"));
		// The user plays on: 5 takes his team's set pieces and skips the banners.
		playUntil("a home player drawn in his shirt colour", FriendlyMatchTest::shirtOnScreen);
		playUntil("the second half", () -> Emulator.num("GameCanvas.matchPeriod") == 2);
		playUntil("the result screen", () -> Emulator.num("GameCanvas.screenState") == 2
				&& Emulator.num("GameCanvas.screenId") == 106);
		Emulator.pressUntil(-5, "main menu", () -> Emulator.num("GameCanvas.screenId") == 101);
	}

	/** A home player's sprite (a 12 x 20 box above his foot point) shows his kit palette's shirt colour. */
	private static boolean shirtOnScreen() {
		int[][] palette = (int[][]) Emulator.get("SpriteSet.palette");
		for (Object player : (Object[]) Emulator.get(Emulator.get("GameState.homeTeam"), "players")) {
			int x = (Integer) Emulator.get(player, "screenX") - Emulator.num("GameCanvas.viewX");
			// The foot point minus 10 is the middle of the 20-pixel-high sprite box.
			int y = (Integer) Emulator.get(player, "screenY") - Emulator.num("GameCanvas.viewY") - 10;
			// Entry 3 of a kit palette is the shirt colour, masked as pixel() masks.
			int shirt = palette[(Integer) Emulator.get(player, "palette")][3] & 0xFFFFFF;
			// The bounds keep pixel() inside the 176x205 display image.
			if (x >= 0 && x < 176 && y >= 0 && y < 205 && Emulator.pixel(x, y) == shirt) {
				return true;
			}
		}
		return false;
	}

	private static void playUntil(String what, java.util.function.BooleanSupplier condition) {
		// Up to 4 minutes of play. The final waitFor then fails with the condition's name.
		long end = System.currentTimeMillis() + 240000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Emulator.press(-5);
			// A press every 800 ms.
			Emulator.sleep(800);
		}
		Emulator.waitFor(what, 1000, condition);
	}
}
