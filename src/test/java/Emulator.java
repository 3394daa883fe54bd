import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Runs GloftRF09 in MicroEmulator for tests: headless, in this JVM, with GloftRF09.jad's properties,
 * RMS in memory and a 176x205 full-screen canvas. The MIDlet runs from target/classes through
 * MicroEmulator's own class loader, as in the phone window (it lets the game open its resources
 * through String.class), so a test reaches the game's classes by name: get, set and call. One game
 * per JVM: Surefire forks a new JVM for each test class.
 */
public final class Emulator {

	private Emulator() {
	}

	/** Starts the MIDlet once and waits until it shows its first screen. */
	public static synchronized void start() {
		// The MIDlet is started only once per JVM. Later boot() calls in the same class reuse the
		// running game and its in-memory RMS.
		if (MIDletBridge.getCurrentMIDlet() == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/default/football.xml",
					"--appclasspath", "target/classes", "GloftRF09", "--propertiesjad", "GloftRF09.jad" });
		}
		waitFor("a screen shown", 30000, () -> current() != null);
	}

	/** Starts the game and answers the first-start screens (web notice, sound question, title) up to the main menu. */
	public static void boot() {
		start();
		long end = System.currentTimeMillis() + 30000;
		// Both are checked, because screenId can be 101 while the menu is still drawing.
		while (num("GameCanvas.screenId") != 101 || num("GameCanvas.screenState") != 2) {
			int state = num("GameCanvas.screenState");
			// States 9 and 8 are the first-start prompts; fire answers them. Any other state is
			// waited out.
			if (state == 9 || state == 8) {
				press(-5);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("main menu not reached, screenState " + state);
			}
			sleep(50);
		}
	}

	/**
	 * From the main menu to a friendly's kick-off as the user goes: teams, kits, settings, tactics,
	 * line-up, loading; the first matches of a new game open as the training drill (gameMode 6),
	 * whose right soft key starts the match proper.
	 */
	public static void friendly() {
		choose(0);
		screen(103);
		pressUntil(-5, "kits", () -> num("GameCanvas.screenId") == 104);
		pressUntil(-5, "match settings", () -> num("GameCanvas.screenId") == 102);
		pressUntil(-5, "tactics", () -> num("GameCanvas.screenId") == 105);
		kickOff();
		if (num("GameCanvas.gameMode") == 6) {
			pressUntil(-7, "the match proper", () -> num("GameCanvas.gameMode") == 0);
		}
		waitFor("the kick-off", 30000, () -> num("GameCanvas.screenState") == 4);
	}

	/** From tactics (105): the line-up, the match loading and its "press 5", into the match (screenState 4). */
	public static void kickOff() {
		pressUntil(-6, "line-up", () -> num("GameCanvas.screenId") == 51);
		// The loading has begun once screenState leaves 2. Pressing on would queue presses into
		// the loading.
		pressUntil(-5, "match loading", () -> num("GameCanvas.screenState") != 2);
		// screenState 10 is the "press 5" prompt that ends the loading.
		waitFor("press 5", 30000, () -> num("GameCanvas.screenState") == 10);
		pressUntil(-5, "the match", () -> num("GameCanvas.screenState") == 4);
	}

	/** Presses 5 through the teams' entry, the banners and the kick-off until open play (GameState.phase 0). */
	public static void openPlay() {
		waitFor("open play", 60000, () -> {
			if (num("GameState.phase") != 0) {
				// Presses only while not in open play, so no press lands once phase 0 is reached.
				press(-5);
			}
			return num("GameState.phase") == 0;
		});
	}

	/** Holds the game's loop (as an interruption does) while the action changes the match. */
	public static void freeze(Runnable action) {
		// The old value is restored afterwards, so a freeze nested in another leaves the loop
		// held.
		boolean held = (Boolean) get("GameCanvas.appHidden");
		set("GameCanvas.appHidden", true);
		// 200 ms lets a frame already under way finish before the action. When the loop was
		// already held, no wait is needed.
		sleep(held ? 0 : 200);
		try {
			action.run();
		} finally {
			set("GameCanvas.appHidden", held);
		}
	}

	/** The colour (0xRRGGBB) of a pixel of the phone's screen as last painted. */
	public static int pixel(int x, int y) {
		MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so results compare with 0xRRGGBB colours.
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * Presses the key until the condition holds (a state ignores keys in its first frames), for up
	 * to 30 seconds. After each press it waits on the game: three frames of its loop (blinkTimer),
	 * in which it takes the press and the release from its key queue and acts on them, so a slow
	 * or busy machine gets no second press queued behind the one that meets the condition.
	 */
	public static void pressUntil(int keyCode, String what, BooleanSupplier condition) {
		waitFor(what, 30000, () -> {
			if (!condition.getAsBoolean()) {
				press(keyCode);
				// blinkTimer counts the game's frames, so the wait goes by the game's pace, not by
				// wall-clock time.
				long frame = ((Number) get("GameCanvas.blinkTimer")).longValue();
				waitFor("the game's frames", 30000, () -> ((Number) get("GameCanvas.blinkTimer")).longValue() >= frame + 3);
			}
			return condition.getAsBoolean();
		});
	}

	/** Waits for a menu screen (screenState 2 with this screenId). */
	public static void screen(int id) {
		waitFor("screen " + id, 15000, () -> num("GameCanvas.screenState") == 2 && num("GameCanvas.screenId") == id);
		// The 200 ms covers the first frames of a new menu, which ignore keys.
		sleep(200);
	}

	/** Moves a menu's cursor (currentRow) to the row with the down key, then confirms with fire. */
	public static void choose(int row) {
		// At most 20 down presses. A row the cursor never lands on fails, so it cannot loop.
		for (int i = 0; i < 20 && num("GameCanvas.currentRow") != row; i++) {
			press(-2);
		}
		if (num("GameCanvas.currentRow") != row) {
			throw new AssertionError("row " + row + " not reached");
		}
		press(-5);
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
		hold(keyCode, 100);
	}

	/** Holds a key for the given time, then lets it go. */
	public static void hold(int keyCode, long millis) {
		display().keyPressed(keyCode);
		sleep(millis);
		display().keyReleased(keyCode);
		// The 100 ms after the release keeps the next press from reaching the game as part of this
		// one.
		sleep(100);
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

	/** A game class, as the MIDlet's class loader holds it. */
	public static Class<?> game(String name) {
		try {
			// Resolved through the current MIDlet's loader. After the game has exited, that MIDlet
			// is the launcher.
			return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A static field of a game class: "GameCanvas.screenState", or of an object when target is given. */
	public static Object get(String classDotField) {
		int dot = classDotField.indexOf('.');
		// Splits at the first dot: the class name before it, the field name after it.
		return get(game(classDotField.substring(0, dot)), null, classDotField.substring(dot + 1));
	}

	public static Object get(Object target, String field) {
		return get(target.getClass(), target, field);
	}

	public static int num(String classDotField) {
		// Number covers byte, short, int and long fields alike.
		return ((Number) get(classDotField)).intValue();
	}

	public static void set(String classDotField, Object value) {
		int dot = classDotField.indexOf('.');
		try {
			// Static field. A primitive field takes its boxed value, with widening only.
			field(game(classDotField.substring(0, dot)), classDotField.substring(dot + 1)).set(null, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets a field of a game object. */
	public static void set(Object target, String field, Object value) {
		try {
			field(target.getClass(), field).set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a static method of a game class by name and argument count, on the game's own thread lock. */
	public static Object call(String classDotMethod, Object... args) {
		int dot = classDotMethod.indexOf('.');
		Class<?> c = game(classDotMethod.substring(0, dot));
		for (Method m : c.getDeclaredMethods()) {
			// The first method with this name and argument count is the one called.
			if (m.getName().equals(classDotMethod.substring(dot + 1)) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					// Errors thrown inside the game's method come back wrapped, and are turned
					// into an AssertionError.
					return m.invoke(null, args);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + classDotMethod);
	}

	private static Object get(Class<?> c, Object target, String name) {
		try {
			return field(c, name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		// Walks up the superclasses, so inherited fields are found. A subclass's field shadows a
		// superclass field of the same name.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new AssertionError("no field " + name);
	}

	private static DisplayAccess display() {
		// Null before the MIDlet has started.
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
