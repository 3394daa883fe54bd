import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GloftRF09 in MicroEmulator for tests: headless, in this JVM, with GloftRF09.jad's properties,
 * RMS in memory and a 176x205 full-screen canvas. The MIDlet's classes come from the system class
 * loader, so a test reads GameCanvas' static fields directly. One game per JVM: Surefire forks a
 * new JVM for each test class.
 */
public final class Emulator {

	private Emulator() {
	}

	/** Starts the MIDlet once and waits until it shows its first screen. */
	public static synchronized void start() {
		if (MIDletBridge.getCurrentMIDlet() == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/default/football.xml",
					"--appclassloader", "system", "GloftRF09", "--propertiesjad", "GloftRF09.jad" });
		}
		waitFor("a screen shown", 10000, () -> current() != null);
	}

	/** The Displayable on the phone's screen, or null. */
	public static Displayable current() {
		DisplayAccess display = display();
		return display == null ? null : display.getCurrent();
	}

	/**
	 * Holds a key for 100 ms, through the phone's event queue. Key codes: -1 up, -2 down, -3 left,
	 * -4 right, -5 fire, -6 left soft key, -7 right soft key, '0'..'9', '*', '#'.
	 */
	public static void press(int keyCode) {
		display().keyPressed(keyCode);
		sleep(100);
		display().keyReleased(keyCode);
	}

	/** Polls the condition every 20 ms; fails the test when it is still false after the given time. */
	public static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms waiting for " + what);
			}
			sleep(20);
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
