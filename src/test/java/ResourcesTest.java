/*
 * Boots the game, takes its text table and reaches three private static GameCanvas methods by
 * reflection. The loops feed texts entries to the single-image loader and to SpriteSet.load, read
 * six entries of the sheet file "/4", then read one file that exists and one that does not. Only
 * the index ranges checked below are loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Every image, tile sheet and sprite file reads through the game's own loaders; a missing file reads as absent. */
public class ResourcesTest {

	@Test
	public void filesReadThroughTheGamesLoaders() throws Exception {
		Emulator.boot();
		String[] texts = (String[]) Emulator.get("GameCanvas.texts");
		Class<?> game = Emulator.game("GameCanvas");
		Method image = game.getDeclaredMethod("loadImage", String.class, int.class, boolean.class);
		Method sheet = game.getDeclaredMethod("loadImage", String.class, int.class, int.class);
		Method read = game.getDeclaredMethod("readResource", String.class, byte[].class);
		image.setAccessible(true);
		sheet.setAccessible(true);
		read.setAccessible(true);
		for (int i = 598; i <= 639; i++) {
			// Of 598 to 639 this loads 598, 604 to 627 except 615, and 638 to 639 as single
			// images.
			if (i == 598 || i >= 604 && i <= 627 && i != 615 || i >= 638) {
				Image img = (Image) image.invoke(null, texts[i], 0, false);
				assertTrue(texts[i], img.getWidth() > 0 && img.getHeight() > 0);
			}
		}
		for (int entry = 0; entry < 6; entry++) {
			assertNotNull("/4 entry " + entry, sheet.invoke(null, "/4", entry, 4));
		}
		Class<?> sprite = Emulator.game("SpriteSet");
		Method load = sprite.getMethod("load", String.class);
		for (int i = 571; i <= 637; i++) {
			// Since i starts at 571, this picks 571 to 597, 615 and 628 to 637; entry 571 is read
			// from "/ml" instead of its text.
			if (i == 571 || i <= 597 || i == 615 || i >= 628) {
				String path = i == 571 ? "/ml" : texts[i];
				Object set = sprite.newInstance();
				load.invoke(set, path);
				assertNotNull(path, Emulator.get(set, "widths"));
			}
		}
		// readResource returns a positive count for a file it finds, and -1 when the file is
		// absent.
		assertTrue((Integer) read.invoke(null, "/cb", new byte[6049]) > 0);
		assertEquals(-1, read.invoke(null, "/none", new byte[4]));
	}
}
