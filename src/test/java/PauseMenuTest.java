import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu of a friendly: the short list before a kick-off, then in play resume, replay,
 * line-up (and its player dialog), tactics, options, exit declined and quit confirmed; an
 * interruption pauses the match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {

	/**
	 * One friendly serves both tests; they run in name order, so b starts from the match that a
	 * leaves in play.
	 */
	@BeforeClass
	public static void friendly() {
		Emulator.boot();
		Emulator.friendly();
	}

	@Test
	public void a_interruptionPausesTheMatchUntilResumed() {
		// Before the kick-off the menu has five rows, without replay and tactics: row 1 is the line-up.
		Emulator.pressUntil(-5, "the kick-off", () -> n("GameState.phase") == 2);
		pause();
		// Up from row 0 wraps to the last row, so row 4 shows a five-row list.
		Emulator.press(-1);
		assertEquals(4, n("GameCanvas.currentRow"));
		pick(1, 51);
		pick(-7, 3);
		pick(0, -4);
		Emulator.pressUntil(-5, "play", () -> n("GameCanvas.screenState") == 4 && n("GameState.phase") == 0);
		interrupt();
		int tick = n("GameState.tick");
		// A second with no tick shows the interruption left the match paused.
		Emulator.sleep(1000);
		assertEquals("the match stands", tick, n("GameState.tick"));
		assertEquals(0, n("GameCanvas.currentRow"));
		pick(0, -4);
		// More than five ticks past the stored one show the clock running again.
		Emulator.waitFor("play again", 5000, () -> n("GameState.tick") > tick + 5);
	}

	@Test
	public void b_pauseMenuCommands() {
		// In play it has seven rows; exit game asks first, No preselected, and No goes back.
		pause();
		Emulator.press(-1);
		// Up from row 0 wraps to row 6, so in play the list has seven rows.
		assertEquals(6, n("GameCanvas.currentRow"));
		pick(6, 124);
		assertEquals(1, n("GameCanvas.quitMode"));
		assertEquals(1, n("GameCanvas.currentRow"));
		pick(1, 3);
		pick(0, -4);
		pause();
		pick(1, 50);
		assertEquals("rewound", n("GameCanvas.replayStart"), n("GameCanvas.replayPos"));
		// 5 plays the frames recorded in play up to the newest.
		Emulator.pressUntil(-5, "playback", () -> n("GameCanvas.replayPos") != n("GameCanvas.replayStart"));
		// 45 seconds cover a replay run from its start to its newest frame.
		Emulator.waitFor("the replay's end", 45000, () -> n("GameCanvas.replayPos") == n("GameCanvas.replayEnd"));
		// An interruption in the replay offers the short menu, whose first row returns to it.
		interrupt();
		assertEquals(true, Emulator.get("GameCanvas.inSubMenu"));
		pick(0, 50);
		pick(-7, -4);
		pause();
		// The line-up's player dialog (*): 4 and 6 step the open player's first skill, and he takes it at once.
		pick(2, 51);
		Emulator.press('*');
		int[] values = (int[]) Emulator.get("Settings.values");
		// Below 3 the skill goes up with 6, otherwise down with 4: 1 becomes 2, 4 becomes 3.
		int skill = values[0] < 3 ? values[0] + 1 : values[0] - 1;
		Emulator.press(values[0] < 3 ? '6' : '4');
		assertEquals(skill, values[0]);
		Object player = ((Object[]) Emulator.get(Emulator.get("GameWorld.ui"), "lineupPlayers"))[n("GameCanvas.currentRow")];
		// Each player has a 20-byte row; number 7 with offset 3 gives cell 143, and skill 2 stores
		// 50 + 24 = 74.
		int cell = (Integer) Emulator.get(player, "number") * 20 + ((int[]) Emulator.get("Unit.SETTING_BYTES"))[0];
		assertEquals(50 + skill * 12, ((byte[]) Emulator.get("GameCanvas.playerRows"))[cell]);
		Emulator.press('*');
		pick(-7, 3);
		// Row 3 opens the tactics (105) and row 4 the options (120), each left back to the pause
		// screen.
		int[][] rows = { {3, 105}, {4, 120} };
		for (int[] r : rows) {
			pick(r[0], r[1]);
			pick(-7, 3);
		}
		pick(5, 124);
		assertEquals(0, n("GameCanvas.quitMode"));
		// Here row 0 confirms the quit, and the loading screen leads to the main menu on 5.
		pick(0, 5);
		pick(-5, 101);
	}

	/** The phone takes the screen away (a call) and gives it back. */
	private static void interrupt() {
		try {
			Object canvas = Emulator.current();
			// getMethod finds public methods only, so the game's canvas must declare both
			// notifications public.
			canvas.getClass().getMethod("hideNotify").invoke(canvas);
			canvas.getClass().getMethod("showNotify").invoke(canvas);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Emulator.screen(3);
	}

	/**
	 * Moves the cursor to row and presses 5 (or presses the key, when row is negative) until the
	 * screen shows: a menu screen id, -4 the match, 5 the loading screen.
	 */
	private static void pick(int row, int screen) {
		// At most 20 presses down; a row that never comes is reported by the wait below.
		for (int i = 0; row >= 0 && i < 20 && n("GameCanvas.currentRow") != row; i++) {
			Emulator.press(-2);
		}
		Emulator.pressUntil(row < 0 ? row : -5, "screen " + screen, () -> screen == -4 ? n("GameCanvas.screenState") == 4
				: screen == 5 ? n("GameCanvas.screenState") == 5 : n("GameCanvas.screenState") == 2 && n("GameCanvas.screenId") == screen);
		Emulator.sleep(200);
	}

	private static void pause() {
		Emulator.pressUntil(-6, "pause", () -> n("GameCanvas.screenState") == 2 && n("GameCanvas.screenId") == 3);
		Emulator.sleep(200);
	}

	private static int n(String f) {
		return Emulator.num(f);
	}
}
