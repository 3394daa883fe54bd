/*
 * Boots to the main menu, opens row 2 (screen 134), then goes through the briefing (screen 135)
 * and loading states 6 and 10 into play.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scenarios: the list, the briefing, then the scripted match starts in scenario mode. */
public class ScenarioTest {

	@Test
	public void firstScenarioStartsItsScriptedMatch() {
		Emulator.boot();
		Emulator.choose(2);
		Emulator.screen(134);
		Emulator.pressUntil(-5, "briefing", () -> Emulator.num("GameCanvas.screenId") == 135);
		// State 6 is loading; state 10 waits for 5.
		Emulator.pressUntil(-5, "match loading", () -> Emulator.num("GameCanvas.screenState") == 6);
		Emulator.waitFor("press 5", 30000, () -> Emulator.num("GameCanvas.screenState") == 10);
		Emulator.pressUntil(-5, "the match", () -> Emulator.num("GameCanvas.screenState") == 4);
		// The scripted match must set scenario mode.
		assertTrue((Boolean) Emulator.get("GameCanvas.scenarioMode"));
		assertTrue(Emulator.num("GameCanvas.matchPeriod") >= 1);
	}
}
