#!/usr/bin/env python3
"""Writes the resource files that GameCanvas reads into src/main/resources (except the sprite
files /ml, /r572../r597, /r615, /r628../r637).

    python3 tools/ResourceGen.py        (from the project root; the output is committed)

Each layout below is the one its reader in GameCanvas.java expects. Data (texts, teams, tables)
is written for real; art (images, tile maps, sounds) is a blank placeholder of the size the code
needs.
"""

import os
import struct
import sys
import zlib

sys.dont_write_bytecode = True
from resource_texts import COUNT, all_texts  # noqa: E402

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name.lstrip('/')), 'wb') as f:
        f.write(data)


class Random:
    """A small LCG, so the output does not depend on the Python version."""

    def __init__(self, seed):
        self.state = seed

    def next(self, n):
        self.state = (self.state * 1103515245 + 12345) & 0x7fffffff
        return (self.state >> 8) % n


# ------------------------------------------------------------------------------------------------
# /o, the text pack (loadTexts): u16 BE n1, n1 * 4 skipped bytes, u16 BE count, count * 4 skipped
# bytes (here the offset of each string from the first one), then count strings for readUTF.

def text_pack():
    strings = [s.encode('ascii') for s in all_texts()]
    offsets = b''
    data = b''
    for s in strings:
        offsets += struct.pack('>I', len(data))
        data += struct.pack('>H', len(s)) + s
    return struct.pack('>H', 0) + struct.pack('>H', COUNT) + offsets + data


# ------------------------------------------------------------------------------------------------
# Teams. Ids 0..59 are nations, 60..68 the nine locked legend teams, 69..197 clubs: five leagues
# of 20, 20, 20, 20 and 18 clubs (69..166) and 31 other clubs (167..197).

NATION_PARTS = (
    ['North', 'South', 'East', 'West', 'High', 'Green', 'Red', 'White', 'Gold', 'Silver',
     'Stone', 'Oak', 'Pine', 'Sun', 'Lake', 'River', 'Star', 'Cape', 'Hill', 'Vale'],
    ['land', 'mark', 'ovia', 'mere', 'stan', 'oria', 'burg', 'dor'])
LEGENDS = ['World XI', 'All Stars', 'Legends', 'Old Masters', 'Golden Era', 'Dream Team',
           'Veterans', 'Classics', 'Heroes']
TOWN_PARTS = (
    ['Ash', 'Brook', 'Cliff', 'Dun', 'Elm', 'Fair', 'Glen', 'Hay', 'Kings', 'Lang', 'Mill',
     'New', 'Oak', 'Pen', 'Red', 'Sand', 'Thorn', 'Wood', 'Bell', 'Black', 'Car', 'Col',
     'Far', 'Green', 'Hol', 'Kirk', 'Lin', 'Mar', 'Stan', 'Wal', 'Bram', 'Ches', 'Ivy', 'Rock',
     'Ald'],
    ['ford', 'ton', 'ham', 'bury', 'field', 'wick', 'by', 'port', 'dale', 'ley', 'well',
     'bridge', 'stead', 'more'])
# Names too close to real places.
AVOID = ['Greenland', 'Highland', 'Oakland', 'Sunland', 'Redland', 'Northland', 'Oakley']
CLUB_SUFFIXES = ['FC', 'Town', 'City', 'Rovers', 'United', 'Athletic', 'Albion', 'Wanderers']
SURNAMES = (
    'Adams Allen Archer Bailey Baker Barker Barnes Bell Bennett Bird Black Blake Bond Booth '
    'Bowen Boyd Bradley Brook Brown Bryant Burke Burns Butler Carr Carter Chapman Clark Clarke '
    'Cole Collins Cook Cooper Cox Crane Cross Dale Davies Day Dean Dixon Doyle Drake Duncan '
    'Dunn Dyer Early Eaton Ellis Evans Farmer Field Fisher Fleming Ford Foster Fox Frost Fry '
    'Gardner Gibson Gill Glover Gordon Graham Grant Gray Green Grey Hale Hall Hardy Harper '
    'Harris Hart Hayes Hill Hobbs Holt Hood Hope Horton Howard Hughes Hunt Hunter Irwin Jarvis '
    'Kay Keen Kemp Kent King Knight Lamb Lane Lawson Lee Lewis Lloyd Long Lowe Lucas Lynch '
    'Mann Marsh Marshall Mason May Mills Moore Morgan Morris Moss Nash Neal Newman Noble North '
    'Oakes Owen Page Palmer Parker Payne Pearce Perry Pike Poole Potter Price Quinn Read Reed '
    'Rees Reid Rice Rider Roberts Rose Ross Rowe Rush Russell Sage Sharp Shaw Short Sims Slater '
    'Smart Snow Spencer Stark Steel Stone Swift Tate Taylor Thorne Todd Turner Vale Vaughan '
    'Wade Walker Wall Walsh Ward Warren Watson Webb Wells West White Wilde Wilson Wood Wright '
    'Yates Young').split()
INITIALS = 'ABCDEFGHJKLMNPRSTW'

# Kit colour numbers (nibbles). 6 is the keepers' fixed colour and 12..19 are skin and hair, so
# the kits use the other ones.
KIT_COLOURS = [0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11]

# Formations of /f7; a team's tactics byte is an index into them.
FORMATIONS = [(4, 4, 2), (4, 3, 3), (3, 5, 2), (4, 5, 1), (5, 3, 2), (3, 4, 3)]

# Squad order of the 21 players: (role for texts[143 + role], position bits for texts[262 + bit]).
# Roles: 0 goalkeeper, 1 centre back, 2 full back, 3 midfielder, 4 forward. Position bits: none =
# goalkeeper, 1 = defender, 2 = midfielder, 4 = forward. The first 11 are a 4-4-2, slot 11 is
# the second keeper.
SQUAD = [(0, 0), (2, 1), (1, 1), (1, 1), (2, 1), (3, 2), (3, 2), (3, 2), (3, 2), (4, 4), (4, 4),
         (0, 0), (1, 1), (2, 1), (2, 3), (3, 2), (3, 2), (3, 6), (4, 4), (4, 4), (4, 4)]


def unique_names(first, second, count, rnd, limit):
    names = []
    order = [(a, b) for a in first for b in second]
    while len(names) < count:
        a, b = order.pop(rnd.next(len(order)))
        if a[-1] == 'e' and b[0] in 'aeiou':
            a = a[:-1]
        name = a + b
        if len(name) <= limit and a[-1] != b[0] and name not in AVOID and name not in names:
            names.append(name)
    return names


def short_name(name, taken):
    letters = [c for c in name.upper() if c.isalpha()]
    candidates = [letters[0] + letters[1] + letters[2]]
    candidates += [letters[0] + letters[i] + letters[j]
                   for i in range(1, len(letters)) for j in range(i + 1, len(letters))]
    for c in candidates:
        if c not in taken:
            taken.add(c)
            return c
    raise ValueError(name)


def team_names(rnd):
    nations = unique_names(*NATION_PARTS, count=60, rnd=rnd, limit=11)
    towns = unique_names(*TOWN_PARTS, count=129, rnd=rnd, limit=10)
    clubs = []
    for t in towns:
        suffix = CLUB_SUFFIXES[rnd.next(len(CLUB_SUFFIXES))]
        clubs.append(t + ' ' + suffix if len(t) + len(suffix) < 14 else t + ' FC')
    return nations + LEGENDS + clubs


def nibble(value):
    return max(0, min(15, value))


def club_base(t):
    """Club t's strength (ids 69..197): each league from its top club down, then the other clubs."""
    league, place = divmod(t - 69, 20)
    return 86 - league * 4 - place if t < 167 else 70 - (t - 167) // 3


LADDER_SEEDS = set(sorted(range(69, 198), key=lambda t: (-club_base(t), t))[:35])


def make_teams():
    rnd = Random(2008)
    names = team_names(rnd)
    taken = set()
    teams = []
    for t, name in enumerate(names):
        if t < 60:
            strength = 88 - t * 30 // 60            # nations 88 down to 59
        elif t < 69:
            strength = 90                            # legends
        else:
            strength = club_base(t)
        strength += rnd.next(3) - 1
        if t >= 69:
            # The league ladder (fillRandomTeams) puts a club whose skill sum (computeChecksum) is
            # above 470 on every fourth of its 129 places (33), and 470 or less on the first 94
            # others; the last two take either. Its last place (128) can always be filled only when
            # 35 clubs are that strong and 94 are not.
            strength = max(strength, 84) if t in LADDER_SEEDS else min(strength, 78)
        shirt1, shirt2 = rnd.next(11), rnd.next(10)
        shirt2 = (shirt1 + 1 + shirt2) % 11          # the two kits differ
        kit = []
        for shirt in (shirt1, shirt2):
            kit.append((KIT_COLOURS[shirt], KIT_COLOURS[rnd.next(11)],
                        KIT_COLOURS[rnd.next(11)], KIT_COLOURS[rnd.next(11)]))
        teams.append({
            'name': name,
            'short': short_name(name, taken),
            'strength': strength,
            'kit': kit,
            'formation': rnd.next(len(FORMATIONS)),
            'style': rnd.next(16),                   # texts[135..138] by zoneFor(.., 6)
            'passing': rnd.next(16),                 # texts[139..142] by value / 5
            'players': make_players(strength, rnd),
        })
    return teams


def make_players(strength, rnd):
    base = (strength - 50) // 3
    players = []
    for p, (role, bits) in enumerate(SQUAD):
        level = base - (2 if p >= 11 else 0)
        # Skill nibbles (value 50 + 3n): attack, defence, technique, power, stamina, agility.
        bias = [(-4, 2, -2, 0, -2, 2), (-3, 2, -2, 2, 0, 0), (-2, 2, -1, 0, 1, 1),
                (1, -1, 2, -1, 1, 0), (3, -3, 0, 0, -1, 2)][role]
        skills = [nibble(level + b + rnd.next(5) - 2) for b in bias]
        if role == 0:
            skills[0] = nibble(level + 1 + rnd.next(3))    # a keeper's byte 0 is his reflexes
        traits = 0
        if p == 6:
            traits |= 0x20                              # captain
        if rnd.next(4) == 0:
            traits |= [0x01, 0x02, 0x04, 0x08, 0x10, 0x40, 0x80][rnd.next(7)]
        style = 2 if rnd.next(12) == 0 else 0           # 2 = no hair
        looks = rnd.next(4) << 6 | rnd.next(4) << 4 | style << 2
        players.append({'role': role, 'bits': bits, 'skills': skills, 'traits': traits,
                        'looks': looks})
    return players


def player_names(rnd, count):
    names = []
    for s in SURNAMES:
        for i in INITIALS:
            names.append(i + '. ' + s)
    order = []
    while names:
        order.append(names.pop(rnd.next(len(names))))
    return order[:count]


# ------------------------------------------------------------------------------------------------
# /d, 70907 bytes (loadResources, loadDatabaseTeam, loadRowCompressed, readName, readString):
#   0      198 bytes: the team's strength, for simulated results
#   198    198 team records of 15 bytes: s16 BE name offset, u8 name length, 3-letter short name,
#          kit nibbles (shirt, shorts, socks, trim; high = kit 1, low = kit 2), s8 formation,
#          3 bytes of six skill nibbles (value 3n + 53), style (high) and passing (low) nibbles
#   3168   198 * 21 player records of 9 bytes: u16 BE name offset, name length (high nibble) and
#          position bits (low), skill nibbles (attack, defence), (technique, power),
#          (stamina, agility) as 3n + 50, role, looks, traits
#   40590  the name pool, one Latin-1 byte per character

D_SIZE = 70907
POOL = 40590


def name_pool():
    """A Latin-1 string pool and the function that adds a name once and returns its offset."""
    pool = bytearray()
    pool_index = {}

    def add(name):
        if name not in pool_index:
            pool_index[name] = len(pool)
            pool.extend(name.encode('latin-1'))
        return pool_index[name]
    return pool, add


def database(teams):
    rnd = Random(1966)
    pool, add = name_pool()

    team_refs = [add(t['name']) for t in teams]
    room = D_SIZE - POOL - len(pool)
    names = player_names(rnd, 4000)
    chosen = []
    for n in names:
        if sum(len(c) for c in chosen) + len(n) > room:
            break
        chosen.append(n)
    refs = [add(n) for n in chosen]
    assert len(pool) <= D_SIZE - POOL

    d = bytearray(D_SIZE)
    k = 0
    for t, team in enumerate(teams):
        d[t] = team['strength']
        r = 198 + t * 15
        d[r:r + 2] = struct.pack('>h', team_refs[t])
        d[r + 2] = len(team['name'])
        d[r + 3:r + 6] = team['short'].encode('ascii')
        kit1, kit2 = team['kit']
        for i in range(4):
            d[r + 6 + i] = kit1[i] << 4 | kit2[i]
        d[r + 10] = team['formation']
        avg = team_skills(team)
        d[r + 11:r + 14] = skill_bytes(avg)
        d[r + 14] = team['style'] << 4 | team['passing']
        for p, player in enumerate(team['players']):
            name = chosen[k % len(chosen)]
            ref = refs[k % len(chosen)]
            k += 1
            player['name'] = name
            o = 3168 + (t * 21 + p) * 9
            d[o:o + 2] = struct.pack('>H', ref)
            d[o + 2] = len(name) << 4 | player['bits']
            d[o + 3:o + 6] = skill_bytes(player['skills'])
            d[o + 6] = player['role']
            d[o + 7] = player['looks']
            d[o + 8] = player['traits']
    d[POOL:POOL + len(pool)] = pool
    return bytes(d)


def skill_bytes(skills):
    """Six skill nibbles packed two to a byte, high nibble first (the /d and /cb records)."""
    return bytes(skills[i] << 4 | skills[i + 1] for i in (0, 2, 4))


def team_skills(team):
    """The team's six skills: the mean of its first 11 players, as nibbles of 3n + 53."""
    out = []
    for i in range(6):
        mean = sum(50 + 3 * p['skills'][i] for p in team['players'][:11]) / 11.0
        out.append(nibble(int(round((mean - 53) / 3.0))))
    return out


# ------------------------------------------------------------------------------------------------
# /cb, 6049 bytes (loadTeam, loadPlayers, readSquadName): the 17 scenario matches. Squad s
# (0..16) is the player's side, squad 17 + s the opponent; their names come from /d through
# scenarioTeamMap[n] = n.
#   0     34 records of 11 bytes: short name (3), 3 zero bytes, kit nibbles (shirt, shorts, socks,
#         trim; high = home kit, low = away kit), s8 formation
#   374   17 * 11 home players of 10 bytes: u16 BE name offset, name length (high) and position
#         bits (low), three bytes of skill nibbles as in /d, role, traits, looks, shirt number
#   2244  17 * 11 away players of 5 bytes: u16 BE name offset, length and bits, looks, number
#   3179  the name pool

CB_SIZE = 6049
# /cb team n is /d team n (scenarioTeamMap[n] = n).
SCENARIO_TEAMS = list(range(34))


def squads(teams):
    cb = bytearray(CB_SIZE)
    pool, add = name_pool()

    for s, t in enumerate(SCENARIO_TEAMS):
        team = teams[t]
        r = s * 11
        cb[r:r + 3] = team['short'].encode('ascii')
        kit1, kit2 = team['kit']
        for i in range(4):
            cb[r + 6 + i] = kit1[i] << 4 | kit2[i]
        cb[r + 10] = team['formation']
        for p in range(11):
            player = team['players'][p]
            surname = player['name'].split(' ')[-1]
            ref = add(surname)
            head = len(surname) << 4 | player['bits']
            if s < 17:
                o = 374 + 10 * (s * 11 + p)
                cb[o:o + 2] = struct.pack('>H', ref)
                cb[o + 2] = head
                cb[o + 3:o + 6] = skill_bytes(player['skills'])
                cb[o + 6] = player['role']
                cb[o + 7] = player['traits']
                cb[o + 8] = player['looks']
                cb[o + 9] = p + 1
            else:
                o = 2244 + 5 * ((s - 17) * 11 + p)
                cb[o:o + 2] = struct.pack('>H', ref)
                cb[o + 2] = head
                cb[o + 3] = player['looks']
                cb[o + 4] = p + 1
    assert 3179 + len(pool) <= CB_SIZE
    cb[3179:3179 + len(pool)] = pool
    return bytes(cb)


# ------------------------------------------------------------------------------------------------
# /f7 (loadRecords): s8 count, then count formation records of 67 bytes:
#   +0  defenders (high nibble) and midfielders (low); forwards = 10 - both. "4-4-2" is 0x44.
#   +1  11 players of 6 bytes: role (0 keeper, 1 defender, 2 midfielder, 3 forward; texts[262 +
#       role]), s8 x, s8 y of the kick-off place, s8 x, s8 y when the team attacks, s8 x when it
#       defends. x runs from -16 (own goal line) to 16 (the other goal line), y from -10 (left
#       touch line) to 10 (right), as Unit.gridX and gridY.

def formations():
    out = bytearray([len(FORMATIONS)])
    for d, m, f in FORMATIONS:
        rec = bytearray([d << 4 | m])
        rec += struct.pack('6b', 0, -15, 0, -13, 0, -15)
        for role, count, x in ((1, d, -10), (2, m, -3), (3, f, 5)):
            for i in range(count):
                y = 0 if count == 1 else -8 + 16 * i // (count - 1)
                rec += struct.pack('6b', role, x, y, x + 5, y, x - 4)
        assert len(rec) == 67
        out += rec
    return bytes(out)


# ------------------------------------------------------------------------------------------------
# /a (loadBlock, at most 1783 bytes): s16 BE N, N * s16 BE offsets of blocks 1..N from the base
# 2 + 2N, where block 0 starts.
#   0  loading-screen pictures, one per tip: s8 count, count * (s8 frames, frames * 8 bytes).
#      The pictures are blank for now: every tip has no frames.
#   1  team-select grid: s8 rows, rows * (s16 length, length * s16 team id or -1)
#   2..7  s8 length, bytes: 2 team chart corners (teamAttributes index), 3 player chart corners
#      (playerRows byte), 4 match minutes, 5 start of each knockout round in bracketSlots,
#      6 pause-menu commands, 7 commands of the pause menu shown over a replay
#   8  s8 count, count * s16: entries per knockout round (1, 2, 4, 8 per side), then the
#      bracket's row spacing for the outer round and each later one, up to the final's parent
#      (drawCupBracket reads that ninth entry for the final too, though it draws no link there)

GRID_COLUMNS = 104
# Pages of 8 columns by 4 rows (texts[478 + page] is the page title), the team ids on each.
PAGES = [range(0, 20), range(20, 40), range(40, 60), range(60, 69), range(69, 89),
         range(89, 109), range(109, 129), range(129, 149), range(149, 167), range(167, 183),
         range(183, 198), [198], list(range(60, 69)) + list(range(0, 7))]


def grid():
    cells = [[-1] * GRID_COLUMNS for _ in range(4)]
    for page, ids in enumerate(PAGES):
        # Filled row by row, so each row is packed to the left and each column to the top.
        for n, team in enumerate(ids):
            cells[n // 8][page * 8 + n % 8] = team
    return cells


def blocks():
    tips = 22
    block = [bytes([tips]) + bytes(tips)]
    cells = grid()
    b1 = bytearray([len(cells)])
    for row in cells:
        b1 += struct.pack('>h', len(row)) + struct.pack('>%dh' % len(row), *row)
    block.append(bytes(b1))
    tables = [
        [0, 1, 2, 3, 4, 5],            # 2: team chart: attack, defence, technique, power, stamina, agility
        [0, 1, 2, 7, 12, 10],          # 3: the same skills in a player's playerRows
        [2, 4, 6, 8, 10],              # 4: match length choices in minutes (each at least 2)
        [0, 16, 24, 28, 30],           # 5: knockout rounds: last 16, quarter, semi, final, winner
        [0, 107, 51, 105, 120, 124, 124],  # 6: resume, replay, line-up, tactics, options, quit, exit
        [0, 124, 124],                 # 7: resume replay, quit, exit
    ]
    for t in tables:
        block.append(bytes([len(t)]) + bytes(t))
    spacing = [1, 2, 4, 8, 18, 36, 72, 144, 288]
    block.append(bytes([len(spacing)]) + struct.pack('>%dh' % len(spacing), *spacing))
    n = len(block) - 1
    out = struct.pack('>h', n)
    rel = 0
    for b in block[:-1]:
        rel += len(b)
        out += struct.pack('>h', rel)
    out += b''.join(block)
    assert len(out) <= 1783
    return out


# ------------------------------------------------------------------------------------------------
# The game's palettised image (loadImage): 8 bytes, u16 LE width, u16 LE height, 10 bytes,
# u8 palettes, u8 colours (0 = 256), palettes * colours * 4 bytes (B, G, R, A), u16 LE
# algorithm, u16 LE data length, data. Every placeholder has one colour per palette and uses
# 0x64F0 run lengths, where with one colour a byte is a run of byte + 1 pixels.

def image(w, h, colours):
    runs = bytearray()
    left = w * h
    while left > 0:
        n = min(left, 256)
        runs.append(n - 1)
        left -= n
    out = bytes(8) + struct.pack('<HH', w, h) + bytes(10) + bytes([len(colours), 1])
    for c in colours:
        out += struct.pack('<I', c)
    return out + struct.pack('<HH', 0x64F0, len(runs)) + bytes(runs)


# texts[i] = "/r" + i. Sizes follow the draw calls.
GREY = 0xFFB4B4B4
IMAGES = {
    598: (100, 22, 0xFFE0C040),   # bracket trophy strip, five 20 px frames
    604: (40, 40, 0xFFE0C040),    # banner icon
    605: (78, 31, 0xFF303030),    # goal banner
    606: (48, 32, 0xFF2E8B3A),    # pitch outline of the tactics and line-up screens
    607: (52, 16, 0xFF808080),    # podium under the kits
    608: (13, 700, GREY), 609: (13, 200, GREY), 610: (13, 200, GREY), 611: (13, 200, GREY),
    612: (13, 200, GREY), 613: (13, 180, GREY), 614: (13, 320, GREY),  # 13x10 flag strips
    616: (176, 1, 0x60000000),    # scan line over the pitch behind menus
    617: (7, 7, 0xFFFFFFFF),      # menu arrow
    618: (40, 48, 0xFF808080),    # coach beside hints
    619: (40, 48, 0xFF808080),
    620: (12, 72, 0xFF808080),    # line-up status icons, six 12 px frames
    621: (9, 490, GREY), 622: (9, 140, GREY), 623: (9, 140, GREY), 624: (9, 140, GREY),
    625: (9, 140, GREY), 626: (9, 126, GREY), 627: (9, 224, GREY),    # 9x7 flag strips
    638: (176, 205, 0xFF1E5A28),  # title picture
    639: (176, 205, 0xFF1C3A2A),  # menu background
}


# /t (loadResourceData): the same header; a 27x4 mask with one opaque colour whose green is
# above 0.
def mask():
    return bytes(8) + struct.pack('<HH', 27, 4) + bytes(10) + bytes([1, 1]) + \
        struct.pack('<I', 0xFFFFFFFF) + struct.pack('<HH', 0x64F0, 1) + bytes([27 * 4 - 1])


# Chunk pack (loadResource): u16 LE total, u16 LE chunks (1), u16 LE first entry (0), then
# total + 1 u32 LE file offsets; entry k is a marker byte and its data.
def pack(entries):
    head = 6 + 4 * (len(entries) + 1)
    offsets = [head]
    for e in entries:
        offsets.append(offsets[-1] + 1 + len(e))
    out = struct.pack('<HHH', len(entries), 1, 0) + struct.pack('<%dI' % len(offsets), *offsets)
    return out + b''.join(b'\0' + e for e in entries)


# /4: tile sheets (16x16 tiles) of map layers 0 (entry 0), 1 (entry 1), 3 (2, or 5 when
# branded) and 2 (3 or 4 by venue). Five palettes each: weather picks palette 3 (rain) or 4
# (snow) for layer 0.
def tiles():
    grass = image(16, 16, [0xFF2E8B3A, 0xFF2A7F35, 0xFF267330, 0xFF1F5F28, 0xFFE8F0F0])
    clear = image(16, 16, [0] * 5)
    return pack([grass, clear, clear, clear, clear, clear])


# /v0 .. /v5: one map pack per venue, 144x71 cells: 0 layer 0 tiles, 1 layer 1 tiles, 2 and 3
# their flip bits, 4 layer 2 tiles, 5 layer 3 tiles, 6 and 7 their flip bits. Layer 0 is all
# tile 0; 255 is an empty cell.
def venue():
    cells = 144 * 71
    grass = bytes(cells)
    empty = b'\xff' * cells
    flips = bytes(cells // 4)
    return pack([grass, empty, flips, flips, empty, empty, flips, flips])


# /l1: a PNG for Image.createImage.
def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\0' + bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255]) * w
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b'')


# A silent standard MIDI file: one track with a tempo event and, a beat later, its end.
SILENT_MIDI = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + \
    b'MTrk' + struct.pack('>I', 11) + bytes([0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0x60, 0xFF, 0x2F, 0])


# /s (loadSounds): u32 LE count (11), count u32 LE offsets, the ten clips back to back; clip k
# is offsets[k] .. offsets[k + 1].
def sounds():
    count = 11
    start = 4 + 4 * count
    offsets = [start + k * len(SILENT_MIDI) for k in range(count)]
    return struct.pack('<I', count) + struct.pack('<%dI' % count, *offsets) + SILENT_MIDI * 10


def main():
    os.makedirs(OUT, exist_ok=True)
    teams = make_teams()
    write('/o', text_pack())
    write('/d', database(teams))
    write('/cb', squads(teams))
    write('/f7', formations())
    write('/a', blocks())
    for i, (w, h, c) in IMAGES.items():
        write('/r%d' % i, image(w, h, [c]))
    write('/t', mask())
    write('/4', tiles())
    for v in range(6):
        write('/v%d' % v, venue())
    write('/l1', png(96, 48, 0xCCCCCC))
    write('/s', sounds())
    write('/m5', SILENT_MIDI)


if __name__ == '__main__':
    main()
