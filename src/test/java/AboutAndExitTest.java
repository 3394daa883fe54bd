import static org.junit.Assert.assertNull;

import org.junit.Test;

/** About opens and closes; Exit, confirmed, ends the MIDlet. */
public class AboutAndExitTest {

	@Test
	public void aboutThenExitEndsTheMidlet() {
		Emulator.boot();
		Emulator.choose(8);
		Emulator.screen(119);
		Emulator.press(-7);
		Emulator.screen(101);
		Emulator.choose(9);
		Emulator.screen(124);
		Emulator.choose(0);
		Emulator.waitFor("the MIDlet destroyed", 10000, () -> Emulator.get("GloftRF09.instance") == null);
		assertNull(Emulator.get("GloftRF09.instance"));
	}
}
