import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * League ladder (main-menu row 1, shown as the JAD names GAME-RFLEAGUE): intro, settings, team, hub
 * (next match, results), and the online registration form 400 whose accepted entry becomes the
 * league URL (401) that run() hands to platformRequest, ending the game. Name order: the draw of a
 * new ladder and the refusals run first, as the accepted form ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LeagueLadderTest {

	/**
	 * An array, so the proxy's lambda can store the URL. It is static, because the request arrives
	 * on the game's thread.
	 */
	private static final String[] request = new String[1];

	/**
	 * A new ladder's draw (fillRandomTeams, run when the user picks a team) ends whatever its random
	 * picks: the clubs of /d let it put a strong club on every fourth of its 129 places. Drawn again
	 * from the main menu, where no screen shows the places.
	 */
	@Test
	public void drawOfANewLadderFillsEveryPlace() throws Exception {
		Emulator.boot();
		Emulator.choose(1);
		Emulator.pressUntil(-5, "league hub", () -> Emulator.num("GameCanvas.screenId") == 141);
		Emulator.pressUntil(-7, "main menu", () -> Emulator.num("GameCanvas.screenId") == 101);
		Emulator.screen(101);
		// The game's own array, so the fills and the checks see the places the draw writes.
		short[] places = (short[]) Emulator.get("GameCanvas.entryTeams");
		for (int draw = 0; draw < 30; draw++) {
			// -1 marks a place as not drawn, so a place the draw leaves empty fails the check.
			Arrays.fill(places, 0, 129, (short) -1);
			// A daemon thread of its own, so a draw that never ends fails after 5 s without
			// keeping the JVM alive.
			Thread thread = new Thread(() -> Emulator.call("GameCanvas.fillRandomTeams"));
			thread.setDaemon(true);
			thread.start();
			thread.join(5000);
			assertFalse("draw " + draw + " never ends", thread.isAlive());
			// Places 0, 4, ..., 128: 33 places in all.
			for (int place = 0; place < 129; place += 4) {
				assertTrue((Integer) Emulator.call("GameCanvas.computeChecksum", (int) places[place]) > 470);
			}
		}
	}

	@Test
	public void formRefusesShortOrUnequalEntries() {
		toForm();
		String[] t = (String[]) Emulator.get("GameCanvas.texts");
		// The messages join two game texts and the minimum length: 4 for the user name, 6 for the
		// password.
		refused("abc", "secret", "secret", t[549] + " " + t[553] + 4);
		refused("abcd", "short", "short", t[550] + " " + t[553] + 6);
		refused("abcd", "secret", "secre", t[551] + " " + t[553] + 6);
		// The repeat differs only in case, and that counts as unequal.
		refused("abcd", "secret", "secreT", t[554]);
		// Left deletes the last character of the user field: "abcd" becomes "abc".
		Emulator.press(-3);
		assertEquals("abc", ((StringBuffer[]) Emulator.get("GameCanvas.inputFields"))[0].toString());
		Emulator.press(-7);
		Emulator.screen(141);
		Emulator.press(-7);
		Emulator.screen(101);
	}

	@Test
	public void ladderHubAndRegistrationThroughKeys() throws Exception {
		toForm();
		Object midlet = MIDletBridge.getCurrentMIDlet();
		// Presses of keys 2 and 3 type the letters; the saved user name "adad" comes from this
		// entry.
		type("2323");
		// Down moves to the next field.
		Emulator.press(-2);
		type("232323");
		Emulator.press(-2);
		type("232323");
		// The left soft key submits the form.
		Emulator.press(-6);
		Emulator.waitFor("the platform request", 10000, () -> request[0] != null);
		// %2F is an encoded slash: the user name, password and other fields travel as one encoded
		// segment, ending with the screen size 176x205.
		assertTrue(request[0], request[0].matches("http://localhost:8080/league/adad%2Fp%2Fadadad%2Fid%2F\\d+"
				+ "%2Fs%2F\\d+%2Ft%2F\\d+%2Fi%2F0%2Fl%2Fen%2Fw%2F176%2Fh%2F205"));
		Emulator.waitFor("the game's end", 5000, () -> Emulator.get(midlet, "instance") == null);
		// The league save keeps the user name (bytes 1242..).
		assertEquals("adad", new String(RecordStore.openRecordStore("cl_sav8", false).getRecord(1), 1242, 4));
	}

	/** Main menu row 1 to the hub (a new league, or the saved one), the results list, a step up the ladder and back, the form. */
	private static void toForm() {
		Emulator.boot();
		MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		// Every call is passed on to the real emulator; only platformRequest's URL is also kept.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						request[0] = (String) args[0];
					}
					return method.invoke(emulator, args);
				}));
		Emulator.choose(1);
		Emulator.pressUntil(-5, "league hub", () -> Emulator.num("GameCanvas.screenId") == 141);
		// gameType 8 is the league ladder.
		assertEquals(8, Emulator.num("GameCanvas.gameType"));
		Emulator.screen(141);
		Emulator.choose(1);
		Emulator.screen(142);
		Emulator.press(-7);
		Emulator.screen(141);
		Emulator.choose(0);
		Emulator.screen(104);
		// Row 0, next match, opens the kits screen 104 with currentRound 1.
		assertEquals(1, Emulator.num("GameCanvas.currentRound"));
		Emulator.press(-7);
		Emulator.screen(141);
		// Going back sets currentRound to 0 again.
		assertEquals(0, Emulator.num("GameCanvas.currentRound"));
		Emulator.choose(2);
		Emulator.screen(400);
	}

	private static void refused(String user, String password, String again, String message) {
		StringBuffer[] fields = (StringBuffer[]) Emulator.get("GameCanvas.inputFields");
		// The fields are filled directly, not typed, so each refusal tests only the checks.
		fields[0].setLength(0);
		fields[0].append(user);
		fields[1].setLength(0);
		fields[1].append(password);
		fields[2].setLength(0);
		fields[2].append(again);
		Emulator.press(-6);
		assertEquals(message, Emulator.get("GameCanvas.statusMessage"));
		assertEquals(400, Emulator.num("GameCanvas.screenId"));
	}

	private static void type(String digits) {
		for (char c : digits.toCharArray()) {
			Emulator.press(c);
		}
	}
}
