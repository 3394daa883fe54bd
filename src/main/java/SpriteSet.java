import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite resource: frames, animations and font glyphs, with the kit palettes built for it.
 *
 * File format (read by load; numbers are big-endian, "s8" signed bytes, the rest unsigned):
 * <pre>
 * u8   flags          bit 0: a kit sprite, coloured from the kit palettes palette[][] (players)
 * u8   P, u8 C        P palettes of C colours each (a kit sprite has none)
 * P*C  u32            the colours, ARGB; alpha 0 is transparent
 * u16  F              frames, each:
 *        u8 w, u8 h                  size
 *        s8 x, s8 y, u8 advance, u8 height
 *                                    metrics (glyphs: drawn at x, y from the pen, advance width)
 *        runs of (u8 count, u8 colour index) covering the w*h pixels row by row
 * u16  A              animation frames, each:
 *        u16 frame, s8 dx, s8 dy     the frame, placed at dx, dy from the drawing point
 *        u8 ticks, u8 flags          how many updates it shows; bit 0 mirrored, bit 1 upside down
 * u16  N              animations, each: u16 first, u8 count (animation frames first..first+count-1)
 * </pre>
 * Animation frames are numbered across the whole sprite; an object's frame to draw is one of these
 * numbers. Flip flags: bit 0 mirrors left to right, bit 1 turns upside down.
 */
public class SpriteSet {
	/** Frames the match chooses at run time, by slot (slot 101: the pitch style's frame of sprite 2). */
	public static int[] frameTable = new int[102];
	/** The kit palettes, by slot: 0/1 the two teams' kits, 2/3 their goalkeepers, 6 + 22 * side + n the players' looks. */
	public static int[][] palette;
	/** The pixel buffer that frames are decoded through (int[]; made again when dropped). */
	public static Object shared;
	/**
	 * Loaded sprite sets by id; Unit.refresh draws players with set 0 and keepers with set 1, once
	 * they are there.
	 */
	public static SpriteSet[] sprites;
	/** Per animation, its animation frames. */
	public int[][] animations;
	/** Per animation, its number of frames. */
	public int[] frameCounts;
	/** The tallest frame's height and the widest frame's width (a font's height first). */
	public int[] frameSizes;
	/**
	 * Frame sizes are kept as bytes; read them with & 0xFF, or sizes of 128 and more turn
	 * negative.
	 */
	public byte[] heights;
	public int id;
	/** Four per frame: x, y, advance width, height. */
	public int[] metrics;
	/** The palette glyphs are drawn with. */
	public int style;
	public byte[] widths;

	// Entries of a kit palette.
	private static final int OUTLINE = 1;
	private static final int SKIN = 2;
	private static final int SHIRT = 3;
	private static final int TRIM = 4;
	private static final int SHORTS = 5;
	private static final int SOCKS = 6;
	private static final int HAIR = 7;
	private static final int BEARD = 8;
	private static final int BOOTS = 9;

	/** The colour index that leaves a part as it is. */
	private static final int NONE = 19;

	/** Kit colours by index: 0..15 shirts, shorts, socks and trims; 12..15 skins; 15..18 hair. */
	private static final int[] COLOURS = {
		0xFFFFFFFF, // 0 white
		0xFF202020, // 1 black
		0xFFD01818, // 2 red
		0xFF801828, // 3 maroon
		0xFFF08010, // 4 orange
		0xFFF0D020, // 5 yellow
		0xFF20A040, // 6 green
		0xFF106020, // 7 dark green
		0xFF60A8E0, // 8 sky blue
		0xFF2040C0, // 9 blue
		0xFF102060, // 10 navy
		0xFF702090, // 11 purple
		0xFFF0C8A0, // 12 light skin
		0xFFD09060, // 13 tan skin
		0xFF905030, // 14 brown skin
		0xFF3C2414, // 15 dark brown (skin or hair)
		0xFF6E4423, // 16 brown hair
		0xFFE0C060, // 17 blond hair
		0xFFA04020  // 18 red hair
	};

	/** Boot colours by kit variant 0..5. */
	private static final int[] BOOT_COLOURS = {0xFF000000, 0xFFFFFFFF, 0xFFD01818, 0xFF2040C0, 0xFFE0B020, 0xFFA0A0A0};

	/** Image transforms for the flip flags 0..3. */
	private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

	/** Counts the kit palette changes, so kit sprites decode their frames again. */
	private static int kitStamp;

	/**
	 * Set by flag bit 0: the frames then take their colours from the shared palette[] instead of
	 * colours.
	 */
	private boolean kit;
	/**
	 * colours[palette][index], as read from the file.
	 */
	private int[][] colours;
	/**
	 * Per frame, w * h colour indexes, row by row.
	 */
	private byte[][] pixels;
	/** Five per animation frame: frame, dx, dy, ticks, flags. */
	private int[] aframes;
	/** Decoded frames by palette * frames + frame. */
	private Hashtable images;
	/**
	 * The kitStamp images was built at; a kit sprite whose stamp falls behind decodes its frames
	 * again.
	 */
	private int imagesStamp;

	static {
		// Fifty slots: the highest player slot, 6 + 22 * 1 + 21, is 49.
		palette = new int[50][];
		for (int i = 0; i < palette.length; i++) {
			palette[i] = defaultKit();
		}
	}

	/**
	 * Builds kit palette slot from colour indexes (NONE = 19 keeps a part as it was). base colours
	 * the whole kit before shirt, shorts and socks; a negative base resets the slot. hairFlag draws
	 * the beard in the hair colour; lowColour leaves out the trim; trim -1 is none; variant picks
	 * the boots (-1 none).
	 */
	public static void buildKit(int slot, int base, int shirt, int shorts, int socks, int skin, int hair, boolean hairFlag, boolean lowColour, int trim, int variant) {
		// Each build starts from the default kit, so a part given as NONE gets the default colour,
		// not the slot's previous one.
		int[] kit = defaultKit();
		if (base >= 0) {
			if (base != NONE) {
				// Base goes in first so shirt, shorts and socks below can override it; the trim
				// follows the shirt until a trim is given.
				kit[SHIRT] = kit[TRIM] = kit[SHORTS] = kit[SOCKS] = COLOURS[base];
			}
			if (shirt != NONE) {
				kit[SHIRT] = kit[TRIM] = COLOURS[shirt];
			}
			if (shorts != NONE) {
				kit[SHORTS] = COLOURS[shorts];
			}
			if (socks != NONE) {
				kit[SOCKS] = COLOURS[socks];
			}
			// Applied after the shirt, which would otherwise overwrite it; lowColour keeps the
			// trim in the shirt colour.
			if (trim >= 0 && trim != NONE && !lowColour) {
				kit[TRIM] = COLOURS[trim];
			}
			if (skin != NONE) {
				kit[SKIN] = COLOURS[skin];
			}
			if (hair != NONE) {
				kit[HAIR] = COLOURS[hair];
			}
			// Set after skin and hair, so the beard takes their new colours.
			kit[BEARD] = hairFlag ? kit[HAIR] : kit[SKIN];
			// Indexes must fit the tables: colours 0..18 (NONE, 19, is just past COLOURS),
			// variants 0..5.
			if (variant >= 0) {
				kit[BOOTS] = BOOT_COLOURS[variant];
			}
		}
		palette[slot] = kit;
		// Makes kit sprites drop their decoded frames at their next draw; sprites with their own
		// palettes keep theirs.
		kitStamp++;
	}

	private static int[] defaultKit() {
		// Entry 0 has alpha 0, so colour index 0 of a kit frame is transparent; the other entries
		// are opaque.
		return new int[] {0, 0xFF000000, 0xFFF0C8A0, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF3C2414, 0xFFF0C8A0, 0xFF000000};
	}

	public static void drawPixelBuffer(Graphics g, int[] argb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
		g.drawRGB(argb, offset, scan, x, y, w, h, alpha);
	}

	/** Animation anim's frame aframe at x + dx, y + dy. */
	public void draw(Graphics g, int anim, int aframe, int x, int y, int flags, int dx, int dy) {
		// This one always uses palette 0.
		paintAFrame(g, animations[anim][aframe], x + dx, y + dy, flags, 0);
	}

	/** Animation frame frame (an object's currentFrame) at x, y. */
	public void drawFrame(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int pal) {
		paintAFrame(g, frame, x, y, (flipX ? 1 : 0) | (flipY ? 2 : 0), pal);
	}

	/** Animation anim's frame aframe at x, y. */
	public void drawFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int pal) {
		paintAFrame(g, animations[anim][aframe], x, y, flags, pal);
	}

	/** Frame frame with its top left at x, y. */
	public void drawFrame(Graphics g, int frame, int x, int y, int flags) {
		paintFrame(g, frame, x, y, flags, 0);
	}

	/** Animation frame frame at x, y: a kit sprite in kit palette kitSlot, another in its palette pal. */
	public void drawFrameAt(Graphics g, int x, int y, boolean flipX, int frame, int pal, int kitSlot) {
		// A kit sprite ignores pal, any other sprite ignores kitSlot.
		paintAFrame(g, frame, x, y, flipX ? 1 : 0, kit ? kitSlot : pal);
	}

	/** Glyph frame at the pen x, y (moved by its metrics and by dx, dy), in palette style. */
	public void drawGlyph(Graphics g, int frame, int x, int y, int flags, int dx, int dy) {
		// Glyphs are frames, not animation frames, so there is no dx, dy from aframes; the offsets
		// come from metrics.
		paintFrame(g, frame, x + metrics[frame * 4] + dx, y + metrics[frame * 4 + 1] + dy, flags, style);
	}

	public int getFrameCount(int anim) {
		return animations[anim].length;
	}

	/** How many updates animation frame aframe shows. */
	int ticks(int aframe) {
		return aframes[aframe * 5 + 3];
	}

	public void load(String name) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
			kit = (in.readUnsignedByte() & 1) != 0;
			// Java evaluates the dimensions left to right, so P is read before C, as the format
			// requires.
			colours = new int[in.readUnsignedByte()][in.readUnsignedByte()];
			for (int p = 0; p < colours.length; p++) {
				for (int c = 0; c < colours[p].length; c++) {
					colours[p][c] = in.readInt();
				}
			}
			int count = in.readUnsignedShort();
			widths = new byte[count];
			heights = new byte[count];
			metrics = new int[count * 4];
			pixels = new byte[count][];
			frameSizes = new int[2];
			for (int f = 0; f < count; f++) {
				int w = in.readUnsignedByte();
				int h = in.readUnsignedByte();
				widths[f] = (byte) w;
				heights[f] = (byte) h;
				// x and y are signed, so a glyph may sit left of or above the pen; advance and
				// height are unsigned.
				metrics[f * 4] = in.readByte();
				metrics[f * 4 + 1] = in.readByte();
				metrics[f * 4 + 2] = in.readUnsignedByte();
				metrics[f * 4 + 3] = in.readUnsignedByte();
				frameSizes[0] = Math.max(frameSizes[0], h);
				frameSizes[1] = Math.max(frameSizes[1], w);
				byte[] px = pixels[f] = new byte[w * h];
				// The runs must end exactly at w * h: a run past the end throws, and a count of 0
				// writes nothing.
				for (int n = 0; n < px.length;) {
					int run = in.readUnsignedByte();
					byte index = in.readByte();
					while (run-- > 0) {
						px[n++] = index;
					}
				}
			}
			count = in.readUnsignedShort();
			aframes = new int[count * 5];
			// Five ints per animation frame, in the field order given for aframes.
			for (int a = 0; a < aframes.length; a += 5) {
				aframes[a] = in.readUnsignedShort();
				aframes[a + 1] = in.readByte();
				aframes[a + 2] = in.readByte();
				aframes[a + 3] = in.readUnsignedByte();
				aframes[a + 4] = in.readUnsignedByte();
			}
			count = in.readUnsignedShort();
			animations = new int[count][];
			frameCounts = new int[count];
			for (int a = 0; a < count; a++) {
				int first = in.readUnsignedShort();
				// An animation lists consecutive animation frames; a count of 0 leaves it empty.
				int[] seq = animations[a] = new int[in.readUnsignedByte()];
				for (int i = 0; i < seq.length; i++) {
					seq[i] = first + i;
				}
				frameCounts[a] = seq.length;
			}
			in.close();
		} catch (IOException e) {
			// A short file ends in an EOFException and comes out here with the resource name.
			throw new RuntimeException(name + ": " + e);
		}
		// Frames decoded from an earlier file would answer the same keys, so the cache goes.
		images = null;
	}

	/** Drops the decoded frames; the sprite can still be drawn, its frames are decoded again. */
	public void release() {
		images = null;
	}

	private void paintAFrame(Graphics g, int aframe, int x, int y, int flags, int pal) {
		int a = aframe * 5;
		int f = aframes[a];
		int w = widths[f] & 0xFF;
		int h = heights[f] & 0xFF;
		// The caller's flips mirror the placement around x, y; the frame's own flags add to them.
		x = (flags & 1) != 0 ? x - aframes[a + 1] - w : x + aframes[a + 1];
		// Flipped, the frame ends dx before x instead of starting dx after it: dx 3 and width 10
		// put it at x - 13..x - 3, not x + 3..x + 13.
		y = (flags & 2) != 0 ? y - aframes[a + 2] - h : y + aframes[a + 2];
		// XOR: a frame stored mirrored and drawn by a mirrored caller comes out unmirrored.
		paintFrame(g, f, x, y, flags ^ aframes[a + 4], pal);
	}

	private void paintFrame(Graphics g, int f, int x, int y, int flags, int pal) {
		int w = widths[f] & 0xFF;
		int h = heights[f] & 0xFF;
		// Bit 1 alone maps to MIRROR_ROT180, a vertical flip; both bits give ROT180, a flip both
		// ways.
		g.drawRegion(image(f, pal), 0, 0, w, h, TRANSFORMS[flags & 3], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Frame f decoded with palette pal (kit sprites: kit palette pal; others: their palette pal, wrapped). */
	private Image image(int f, int pal) {
		// Only kit sprites follow kitStamp; the others keep their frames until release or load.
		if (images == null || kit && imagesStamp != kitStamp) {
			images = new Hashtable();
			imagesStamp = kitStamp;
		}
		// The key is unique while f is below the frame count: palette 2, 40 frames, frame 5 gives
		// 85.
		Integer key = new Integer(pal * pixels.length + f);
		Image img = (Image) images.get(key);
		if (img == null) {
			// Other sprites wrap pal round their palettes: with 3 palettes, pal 4 uses palette 1.
			int[] c = kit ? palette[pal] : colours[pal % colours.length];
			byte[] px = pixels[f];
			int[] argb = (int[]) shared;
			// The buffer only grows and is shared by all sprites; a larger one serves because only
			// w * h entries are read.
			if (argb == null || argb.length < px.length) {
				shared = argb = new int[px.length];
			}
			for (int i = 0; i < px.length; i++) {
				// Colour indexes are unsigned, 0..255; a kit frame's indexes must stay below the
				// 10 entries of a kit palette.
				argb[i] = c[px[i] & 0xFF];
			}
			img = Image.createRGBImage(argb, widths[f] & 0xFF, heights[f] & 0xFF, true);
			images.put(key, img);
		}
		return img;
	}
}
