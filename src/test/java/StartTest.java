import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Launch: splash, loading, web notice, sound question, title, main menu. */
public class StartTest {

	@Test
	public void firstStartLeadsThroughTheNoticeAndTheSoundQuestionToTheMainMenu() {
		Emulator.start();
		Emulator.waitFor("web notice", 20000, () -> Emulator.num("GameCanvas.screenState") == 12);
		// The texts are loaded by the notice; the other tests read indices up to 639.
		assertTrue(((String[]) Emulator.get("GameCanvas.texts")).length >= 640);
		Emulator.waitFor("sound question", 10000, () -> Emulator.num("GameCanvas.screenState") == 9);
		Emulator.pressUntil(-5, "title", () -> Emulator.num("GameCanvas.screenState") == 8);
		Emulator.pressUntil(-5, "main menu", () -> Emulator.num("GameCanvas.screenId") == 101);
		Emulator.screen(101);
		// The league row shows, since the JAD names an http address; the promotion rows 5 and 6 do not.
		List<Integer> rows = new ArrayList<>();
		// Eight presses down visit each shown row once; from row 4 the cursor goes to 7.
		for (int i = 0; i < 8; i++) {
			rows.add(Emulator.num("GameCanvas.currentRow"));
			Emulator.press(-2);
		}
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 7, 8, 9), rows);
	}
}
