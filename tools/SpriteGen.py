#!/usr/bin/env python3
"""Writes the placeholder sprite files of src/main/resources (the SpriteSet format, described at
the top of src/main/java/SpriteSet.java): /ml, r572..r597, r615 and r628..r637.

Every frame is a blank box of one plain colour, in the sizes, counts and animations that the
game's code indexes. Run from the project root:  python3 tools/SpriteGen.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

CLEAR = 0x00000000


class Sprite:
    def __init__(self, colours=(0xFF808080,), kit=False, palettes=None):
        self.kit = kit
        # palettes: lists of ARGB colours; index 0 is transparent
        self.palettes = palettes if palettes is not None else ([[CLEAR] + list(colours)] if not kit else [])
        self.frames = []    # (w, h, metric dx, metric dy, advance, height, colour index)
        self.aframes = []   # (frame, dx, dy, ticks, flags)
        self.anims = []     # (first animation frame, count)

    def frame(self, w, h, index=1, advance=None, dx=0, dy=0):
        self.frames.append((w, h, dx, dy, w if advance is None else advance, h, index))
        return len(self.frames) - 1

    def aframe(self, frame, dx=0, dy=0, ticks=4, flags=0):
        self.aframes.append((frame, dx, dy, ticks, flags))
        return len(self.aframes) - 1

    def anim(self, first, count):
        self.anims.append((first, count))

    def anim_of(self, frame, dx=0, dy=0, count=1, ticks=4):
        """A new animation of count frames, all showing frame at dx, dy."""
        first = len(self.aframes)
        for _ in range(count):
            self.aframe(frame, dx, dy, ticks)
        self.anim(first, count)

    def data(self):
        b = bytearray()
        colours = max([len(p) for p in self.palettes] + [0])
        b += struct.pack('>BBB', 1 if self.kit else 0, len(self.palettes), colours)
        for p in self.palettes:
            for c in p + [CLEAR] * (colours - len(p)):
                b += struct.pack('>I', c)
        b += struct.pack('>H', len(self.frames))
        for w, h, dx, dy, adv, hgt, index in self.frames:
            b += struct.pack('>BBbbBB', w, h, dx, dy, adv, hgt)
            n = w * h
            while n > 0:
                run = min(n, 255)
                b += struct.pack('>BB', run, index)
                n -= run
        b += struct.pack('>H', len(self.aframes))
        for f, dx, dy, ticks, flags in self.aframes:
            b += struct.pack('>HbbBB', f, dx, dy, ticks, flags)
        b += struct.pack('>H', len(self.anims))
        for first, count in self.anims:
            b += struct.pack('>HB', first, count)
        return bytes(b)


def boxes(colour, anims, w=16, h=16, dx=-8, dy=-16, count=1):
    """anims animations of count frames, each a w x h box at dx, dy."""
    s = Sprite((colour,))
    f = s.frame(w, h)
    for _ in range(anims):
        s.anim_of(f, dx, dy, count)
    return s


def player():
    # Drawn with the kit palettes; index 3 is the shirt colour. 286 animations of 2 frames
    # (the kit screens play 274, 275 and 285 and test frame 1), all on one 12 x 20 box whose
    # foot point is the position.
    s = Sprite(kit=True)
    f = s.frame(12, 20, index=3)
    s.aframe(f, -6, -20)
    s.aframe(f, -6, -20)
    for _ in range(286):
        s.anim(0, 2)
    return s


def interface():
    # The menu and HUD sprite: 44 animations (0 title bar at 0,0; 22/23 and 24/25 the soft-key
    # icons at the bottom corners; 18 and 20/21 the arrows; 40 and 42 two-frame cursors; 43 the
    # title object's).
    s = Sprite((0xFF3050A0,))
    bar = s.frame(176, 16)
    icon = s.frame(8, 8)
    key = s.frame(16, 12)
    box = s.frame(12, 12)
    arrow_v = s.frame(8, 6)
    arrow_h = s.frame(6, 8)
    mark = s.frame(10, 7)
    figure = s.frame(16, 16)
    for _ in range(10):
        s.frame(16, 16)  # frames 8..17: the debug menu's sprite pages show frames 0..17
    for a in range(44):
        if a == 0:
            s.anim_of(bar)
        elif a in (1, 43):
            s.anim_of(figure)
        elif a == 2:
            s.anim_of(box, count=2)
        elif a == 18:
            s.anim_of(arrow_v, -4, -3)
        elif a in (20, 21):
            s.anim_of(arrow_h, -3, -4)
        elif a in (22, 23):
            s.anim_of(key, 0, -12)
        elif a in (24, 25):
            s.anim_of(key, -16, -12)
        elif a in (40, 42):
            s.anim_of(mark, count=2)
        else:
            s.anim_of(icon)
    return s


def ball():
    # Ball and match effects: 0 the ball, 1..14 its trail, 20 and 31..38 the effect and aim
    # marks (39 animations, one frame each).
    s = Sprite((0xFFF0F0F0,))
    b = s.frame(6, 6)
    m = s.frame(12, 12)
    for a in range(39):
        if a < 20:
            s.anim_of(b, -3, -6, ticks=2)
        else:
            s.anim_of(m, -6, -6, ticks=2)
    return s


def formation():
    # Line-up icons: 35 animations, animation a showing animation frame a (the icon painter
    # draws frames 0..3 by role).
    return boxes(0xFFE0E040, 35, 8, 8, 0, 0)


def weather():
    # Weather: 11 frames (8..10 the weather icons of the match-settings screen) and 12
    # animations, four per weather.
    s = Sprite((0xFF80C0E0,))
    for _ in range(11):
        s.frame(16, 16)
    for a in range(12):
        s.anim_of(a % 11, -8, -8)
    return s


def level_result():
    # Animation a shows animation frame a, so a frame number read as an animation is valid.
    return boxes(0xFFC08040, 4, 64, 24, -32, -12)


def channels():
    # 64 effect animations sharing the same four frames.
    s = Sprite((0xFFFFFFFF,))
    f = s.frame(8, 8)
    for _ in range(4):
        s.aframe(f, -4, -4, ticks=1)
    for _ in range(64):
        s.anim(0, 4)
    return s


def particles():
    s = Sprite((0xFFFFFFFF,))
    f = s.frame(3, 3)
    s.anim_of(f, -1, -1, count=9, ticks=1)
    return s


def panel():
    return boxes(0xFF406080, 2, 96, 64, -48, -32, count=2)


def intro():
    return boxes(0xFF604080, 1, 96, 48, 40, 60, count=4)


def overlays():
    return boxes(0xFFD0D0D0, 8, 120, 24, -60, -12, count=4)


def hud_panel():
    # The score panel's frames, drawn by number with their top left at the point:
    # 0 power bar, 1 progress bar, 2 aim bar, 3 HUD frame, 4 aim counter, 5 score box, 6 clock box.
    s = Sprite(palettes=[[CLEAR, 0xFF30C030, 0xFFE0C020, 0xFF808080, 0xFF404040, 0xFFFFFFFF, 0xFF203060]])
    s.frame(60, 4, 1)
    s.frame(60, 4, 2)
    s.frame(68, 8, 3)
    s.frame(64, 12, 4)
    s.frame(7, 12, 5)
    s.frame(59, 13, 6)
    s.frame(30, 26, 6)
    return s


def preview():
    # Trophy previews: animation 0 loops, animation 1 plays once.
    s = Sprite((0xFFD4AF37,))
    f = s.frame(40, 48)
    s.anim_of(f, -20, -24, count=2)
    s.anim_of(f, -20, -24, count=3)
    return s


def logo():
    # Boot logo: the splash plays animation 1.
    s = Sprite((0xFF2060C0,))
    f = s.frame(20, 20)
    s.anim_of(f, -10, -10)
    s.anim_of(f, -10, -10, count=2)
    return s


# The glyph order of the text drawer (GameCanvas glyphIndex): 177 glyphs, then the same again
# from 177 for inverted text.
GLYPHS = ('ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>"\'%#*=\u00a9@'
          '\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce'
          '\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3'
          '\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4'
          '\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131'
          '\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b'
          '\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b'
          '\u0148\u0159\u0161\u0165\u016f\u00fd\u017e')
assert len(GLYPHS) == 177

# Text colours by style (the palette a glyph is drawn with).
TEXT = [0xFFFFFFFF, 0xFFFFE040, 0xFF80C0FF, 0xFFC0C0C0, 0xFFFFA040, 0xFF60E060, 0xFF909090, 0xFFFF6060]


def font(height, upper, lower, digit, other):
    # One box per glyph, one pixel narrower than its advance width.
    s = Sprite(palettes=[[CLEAR, c] for c in TEXT])
    for _ in range(2):
        for c in GLYPHS:
            if c.isdigit() and c.isascii():
                adv = digit
            elif c.isalpha():
                adv = upper if c.isupper() else lower
            else:
                adv = other
            s.frame(adv - 1, height, advance=adv)
    return s


FILES = {
    'ml': logo(),
    'r572': player(),                                # 0 outfield players (kit palettes)
    'r573': player(),                                # 1 goalkeepers (kit palettes)
    'r574': boxes(0xFF40A040, 5),                    # 2 pitch styles
    'r575': ball(),                                  # 3 ball and match effects
    'r576': interface(),                             # 4 menus and HUD
    'r577': formation(),                             # 5 line-up icons
    'r578': intro(),                                 # 6 match intro
    'r579': panel(),                                 # 7 line-up panel
    'r580': boxes(0xFF909060, 8),                    # 8
    'r581': boxes(0xFF6060A0, 8),                    # 9 (10 in the branded build)
    'r582': boxes(0xFF6060A0, 8),                    # 10
    'r583': weather(),                               # 11 weather
    'r584': boxes(0xFFFFFFFF, 4, 40, 32, -20, -32),  # 12 goals
    'r585': boxes(0xFF909060, 8),                    # 13
    'r586': particles(),                             # 14 particles
    'r587': boxes(0xFF909060, 8),                    # 15
    'r588': channels(),                              # 16 effect channels
    'r589': boxes(0xFF909060, 8),                    # 17
    'r590': level_result(),                          # 18 result figure
    'r591': boxes(0xFFE08020, 4),                    # 19 phase markers
    'r592': boxes(0xFFFFFF00, 4, 12, 6, -6, -3, 2),  # 20 player markers
    'r593': boxes(0xFFFFFFFF, 1, 6, 6, -3, -3, 3),   # 21 crowd flash
    'r594': overlays(),                              # 22 banners and overlays
    'r595': font(12, 9, 8, 8, 4),                    # 23 large font
    'r596': font(7, 6, 5, 5, 3),                     # 24 small font
    'r597': font(9, 7, 6, 6, 3),                     # 25 text font
    'r615': hud_panel(),
}
for i in range(628, 638):
    FILES['r%d' % i] = preview()

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for name, sprite in sorted(FILES.items()):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(sprite.data())
