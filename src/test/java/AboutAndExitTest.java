import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** About opens and closes; Exit, confirmed, ends the MIDlet. */
public class AboutAndExitTest {

	@Test
	public void aboutThenExitEndsTheMidlet() {
		Emulator.boot();
		Emulator.choose(8);
		Emulator.screen(119);
		Emulator.press(-7);
		Emulator.screen(101);
		// Kept before Exit, so the game's static instance field can still be read once the game
		// has ended.
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Emulator.choose(9);
		Emulator.screen(124);
		// Row 0 of the confirmation screen 124 is Yes; the class's comment calls this Exit
		// confirmed.
		Emulator.choose(0);
		// After the exit the launcher is the current MIDlet: the game's class is read through its object.
		Emulator.waitFor("the MIDlet destroyed", 10000, () -> Emulator.get(midlet, "instance") == null);
		assertNull(Emulator.get(midlet, "instance"));
	}
}
