import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void bootSplashGivesWayToTheNextScreen() {
		Emulator.start();
		assertNotNull(GloftRF09.instance);
		assertTrue(Emulator.current() instanceof GameCanvas);
		Emulator.waitFor("screenState past 1 (boot splash)", 20000, () -> GameCanvas.screenState > 1);
	}
}
