import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Training: a drill picks a team and starts the training match (game mode 6). */
public class TrainingTest {

	@Test
	public void drillStartsATrainingMatch() {
		Emulator.boot();
		Emulator.choose(4);
		Emulator.screen(131);
		Emulator.choose(0);
		Emulator.screen(103);
		// 5 on the team screen loads the match (state 6); state 10 then waits for 5.
		Emulator.pressUntil(-5, "match loading", () -> Emulator.num("GameCanvas.screenState") == 6);
		Emulator.waitFor("press 5", 30000, () -> Emulator.num("GameCanvas.screenState") == 10);
		Emulator.pressUntil(-5, "the match", () -> Emulator.num("GameCanvas.screenState") == 4);
		assertEquals(6, Emulator.num("GameCanvas.gameMode"));
	}
}
