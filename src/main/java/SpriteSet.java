import javax.microedition.lcdui.Graphics;

/**
 * A sprite resource: frames, animations and font glyphs, with the kit palettes built for it.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class SpriteSet {
	public static int[] frameTable;
	public static int[][] palette;
	public static Object shared;
	public static SpriteSet[] sprites;
	public int[][] animations;
	public int[] frameCounts;
	public int[] frameSizes;
	public byte[] heights;
	public int id;
	public int[] metrics;
	public int style;
	public byte[] widths;

	public static void buildKit(int a, int b, int c, int d, int e, int f, int g, boolean h, boolean i, int j, int k) {
	}

	public static void drawPixelBuffer(Graphics a, int[] b, int c, int d, int e, int f, int g, int h, boolean i) {
	}

	public void draw(Graphics a, int b, int c, int d, int e, int f, int g, int h) {
	}

	public void drawFrame(Graphics a, int b, int c, boolean d, boolean e, int f, int g) {
	}

	public void drawFrame(Graphics a, int b, int c, int d, int e, int f, int g) {
	}

	public void drawFrame(Graphics a, int b, int c, int d, int e) {
	}

	public void drawFrameAt(Graphics a, int b, int c, boolean d, int e, int f, int g) {
	}

	public void drawGlyph(Graphics a, int b, int c, int d, int e, int f, int g) {
	}

	public int getFrameCount(int a) {
		return 0;
	}

	public void load(String a) {
	}

	public void release() {
	}
}
