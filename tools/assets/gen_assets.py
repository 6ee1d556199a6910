#!/usr/bin/env python3
"""Writes the game's placeholder assets under assets/ (standard library only).

Run from anywhere:  python3 tools/assets/gen_assets.py
Makes: the sprite packs (libGDX .atlas + .png of solid shapes) from regions.txt, the single
images from images.txt, placeholder Spine 3.8 skeletons, bitmap fonts converted from an X11
PCF font of the machine, and silent sounds. Localization, shaders and particle files are plain
text kept in assets/ itself.
"""
import colorsys, gzip, hashlib, json, os, re, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ASSETS = os.path.normpath(os.path.join(HERE, '..', '..', 'assets'))


# ---------------------------------------------------------------- images
def write_png(path, w, h, rows):
    """rows: list of h bytes objects of w*4 RGBA bytes."""
    os.makedirs(os.path.dirname(path), exist_ok=True)
    raw = b''.join(b'\0' + r for r in rows)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


WHITE_WORDS = ('white', 'rectangle', 'circle_r', 'dot', 'line', 'mask', 'round',
               'border', 'shape', 'pixel', 'glow', 'shine', 'trapeze', 'square', 'fill', 'solid', 'cloud', 'stretch')
GLOW_WORDS = ('shine', 'shinin', 'glow', 'confetti')
# panels the code writes dark text on (money box, girder and rate alerts) or tints light (the subscription card);
# the opened tab bar, under its selected tab's dark title (0x534747) and the other tabs' light ones (0xBCB6A8)
# the buy buttons, under their white price and the 0x397B16 line with it ("Buy now", the daily bonus's
# subscribers line, the lucky bonus's crossed old price): a green on which both read
PAPER = {'alert_bg': (255, 255, 255), 'subs_bg': (255, 255, 255), 'shop_tabbar_bg': (132, 124, 114),
         'button_buy_active': (110, 190, 60), 'button_buy_active_shadowed': (110, 190, 60)}
# the collections' cleaning card, under its white title, line and timer, and its speed-up button, under the light
# blue price (0x37A9F7) and the pale blue caption (0xA6D6E6): dark colours on which they read
PAPER.update({'cleaning_background_with_bubbles': (45, 85, 105), 'rounded_button_with_blue_bottom': (16, 32, 64)})
# the current part's slot in the parts shop's head, under its white title ("Mk 1") and "Installed": a dark slate;
# the pet cards, which the code tints (white, pink when active, brown when locked) under their dark name and line
PAPER.update({'head_slot_border': (44, 52, 60), 'pet_card_bg': (255, 255, 255)})
# the balance plates (store, pets, crystal shop, pet chest, exchange), under their 0x4A4646 coins and 0x37A9F7 crystals:
# white, the tone that serves both best; the powerups' price buttons, under the 0x37A9F7 and 0x0091FF crystal
# prices and the white or red (0xF95252) coin prices; the no-gold card, under its 0x3E5A9F title and line: pale gold
PAPER.update({'light_blue_bg_r8': (255, 255, 255), 'button_with_blue_bottom': (16, 32, 64),
              'button_blue_middle_active_without_padding': (16, 32, 64), 'button_middle_active_without_paddings': (40, 44, 56),
              'alert_nogold_bg': (250, 238, 200),
              # the rocket roulette's wheel, under its 0x574742 multipliers, 0xA28A83 times and the chosen 0xE74D4C ones
              'rocketroulette_bg': (255, 250, 240),
              # the leveling's locked buttons ("Pets from 1 km"), under their 0xA3A3A3 captions
              'gray_inactive_button': (64, 64, 64),
              # the blue buy buttons (no gold, teleport, recipes, monster, removers), under their 0x10C1FB crystal prices
              # and the crystal shop's 0x957369 coins and white plus with them
              'button_buy_blue_active': (16, 32, 64),
              # the crystal packs' price plates, under their black amounts and 0x00000066 old amounts
              'price_plate': (255, 255, 255),
              # the league's header and reward panel, under its 0xF2E6CE title, 0xA6867C lines and white reward, and its
              # waiting reward button, under the dark timer (0x3B352F on the 0xCBCBCB disabled colour)
              'about_tournament_bg': (52, 38, 22), 'button_daily_bonus_inactive': (170, 170, 170),
              # the parts' level plates (parts shop, recipes, digger sheet), under their 0xA6857A and 0xA68557 levels, and
              # the recipes' engine badge, under the current engine's 0x7D868F level and the white required one
              'stats_bg': (40, 32, 72), 'min_engine_level': (30, 34, 40),
              # the craft's discounted crystal button and the warehouse's mineral buy button, under the 0x1BB3FA and
              # 0x0091FF prices and the 0x898989 old price; their disabled art, also the parted-sale tip's "Details"
              # (tinted 0xA59B88 under text of that colour)
              'button_blue_middle_active': (16, 32, 64), 'button_middle_inactive': (40, 40, 40)})
# the reward and gift alerts' white circle, under their 0x4A4646 titles and amounts (tinted navy under white texts
# elsewhere); the pets' extra-chest plate, tinted cream under its 0x4A4646 "+5"; the clans' green button, under its
# 0x382E28 captions and white subtitles and rewards (3.6:1 each); their inactive button, under faded dark captions
PAPER.update({'alert_circle_bg': (255, 255, 255), 'direction_plate': (255, 255, 255),
              'square_button_bg': (64, 152, 56), 'inactive_button_bg': (236, 236, 236)})
# tower and referral texts: the referral link and "Tap to copy" (0x484B60) on a light yellow; the tower panel
# under its 0x4A4646 title (2.3:1) and light tips (0xBEB5AC, 10.4:1; the most one tone gives both), black; the tower cards
# under their 0x4A4646 numbers and 0x967368 names, cream; the floor bonus plate, tinted cream under its 0x4A4646 amount;
# the tower's base under its light numbers (0xEEE0C1) and 0x967368 names, dark brown; the game buttons under the crystal
# price (0x1BB3FA) and the faded price and timer (0xA49795, 0xBEB5AC), dark (its currency plate is the shops', above)
PAPER.update({'codes_yellow_button_bg_r4': (250, 214, 90), 'mtg_details_bg': (0, 0, 0), 'info_bg': (246, 238, 220),
              'floor_bonus_reward_bg': (255, 255, 255), 'mtg_tower_basement': (40, 28, 22),
              'mtg_button_blue_active': (16, 52, 110), 'mtg_button_inactive': (60, 60, 60)})
# the map's ground, under its 0x4A4646 checkpoint names ("Clans", "Collections") beside the route: light sand
PAPER.update({'alert_checkpoints_bg': (226, 214, 186)})
# the tower's scroll arrows: the active one (the region named down) green, the inactive one (named up) grey; the golden
# era's row of arrows on its dark brown (0x3B2C24), light sand (9.4:1; its hashed teal showed at 1.9:1)
PAPER.update({'mtg_button_tower_scroll_down': (46, 160, 67), 'mtg_button_tower_scroll_up': (150, 150, 150),
              'down_arrow': (236, 214, 160)})
# the daily bonus's mark of a day taken, on its card's 0x796954 or 0x7E46E7 plate: pale green (4.3:1 on each)
PAPER.update({'daily_check': (200, 245, 170)})
# the pets' paid chest's price plate, under its 0x37A9F7 "50" (2.7:1 on the crystal tone it took from its name) and the
# crystal icon beside it, of that same tone: black, on which the "50" reads at 8.2:1 and the crystal stands at 2.9:1
PAPER.update({'crystal_price_plate_bottom': (0, 0, 0)})
# clans texts: the text fields, the mate menu and the yes/no pop-up (black, typed 0x382E28 and hints
# 0xACB6B4 on the field, 2.5:1 each, the most one tone gives both) and the feed's plates that tint it (white on each);
# the clan editor's bottom plate (the 0x382E28 price and its 0xACB6B4 balance); the clan page's join button under its
# 0x382E28 "Join clan"; the header's raised tabs under their 0x382E28 "Clans" / "Games" (the chat tab stays dark under
# its 0xEBD677 "Chat"); the red buttons, under white ("Leave") and 0x382E28 ("Disband clan") captions (3.6:1 each);
# the feed's green cards, which the code tints, under their white nicknames; the battle's waiting reward under its
# 0x382E28 text; the battle bar's sides, tinted green and red under white scores and 0x232C3D titles (a pink white
# darkens the green more than the red: 3.3:1 each) and its divider, under the 0x232C3D countdown, cream; the mate
# profile's "1 level" is on the stat boxes above
PAPER.update({'monochrome_chat_bg': (108, 108, 108), 'white_rectangle_w_shadow': (108, 108, 108),
              'white_shadowed_button': (255, 255, 255), 'clan_menu_btn': (226, 214, 186), 'red_button_bg': (224, 91, 80),
              'half_rounded_rectangle': (236, 236, 236), 'disabled_event_reward_bg': (214, 214, 214),
              'horizontal_trapeze': (255, 190, 250), 'battle_divider': (246, 238, 220)})
# frames the code tints and lays around a view (the disabled craft button under its 0x4A4646 "Craft", the pets'
# exchange slot and tiles): a ring with a clear middle
RINGS = ('border_rectangle_r5',)
# the store's anti-monster and anti-ad logos, which the code lays 173 units wide over a banner 46 high, over the rows
# around it, and whose art is their middle third (the ad disabler takes taps on its middle 60): a disc in clear margins
BADGES = ('shop_antiad_logo', 'shop_antimonster_logo')
# arrows the code lays unturned: the tower's Place card's, beside the top list it opens, and the golden era's row,
# from its coins down to its blueprints; the daily bonus's mark of a day taken, in place of the day's icon, a tick
ARROWS = {'click_right_button': 'right', 'down_arrow': 'down', 'daily_check': 'tick'}
# hints laid over a screen's texts, which show through them: the teleport hint that stays over every shop tab
# until the teleport is tried, the tutorials' pointing hand (over the powerups tab's teleport and its neighbours),
# the leveling digger's scoop mark (drawn over the engine and its level badge)
FLOATING = ('teleport_notifier_bubble', 'teleport_mole_icon', 'big_help_hand', 'scoop_mark')
# the daily bonus table's glow, tinted green behind the waiting day's 52x76-unit card: the code lays it 21.5 units out
# of each side, 17 over the card and 25.5 under it, where the day's "Day N" reads from 4.9 units down, the cards 7 units
# apart, sized in units at every scale: a plate in clear margins (left, top, right, bottom, in px of its 2-px-a-unit
# art, its patch's ends a pixel each so that all of it stretches) that shows 5 units of green beside the card, 3 over
# and 3 under it
INSETS = {'daily_bonus_card_fill': (33, 28, 33, 45)}
NAMED = [('inactive', (150, 150, 150)), ('disabled', (150, 150, 150)), ('locked', (120, 120, 120)),
         ('closed', (120, 120, 120)), ('gray', (140, 140, 140)), ('grey', (140, 140, 140)),
         ('green', (46, 160, 67)), ('blue', (30, 110, 210)), ('red', (205, 45, 45)),
         ('yellow', (225, 185, 30)), ('gold', (205, 160, 20)), ('orange', (230, 120, 20)),
         ('purple', (125, 60, 180)), ('violet', (125, 60, 180)), ('pink', (215, 80, 150)),
         ('black', (25, 25, 25)), ('crystal', (60, 170, 220)), ('coin', (210, 170, 30))]


def color_of(name):
    """Solid colour that tells the region apart: tintable shapes white, shadows and the mine patch
    translucent black, shines, glows and confetti faint white, colour words keep their hue, others a
    hue from the name, all dark enough for white text; selected/active lighter, pressed/down darker;
    the panels that carry dark text light, the teleport hint over the shop translucent."""
    n = name.lower()
    if n in PAPER:  # also the panels named for their shadow ("white_shadowed_button")
        return PAPER[n] + (255,)
    if ('shadow' in n and not n.startswith('button_')) or n.endswith('_sh') or n.startswith('patch_') \
            or n.endswith('_scale_mask'):  # a button drawn with its shadow stays a button
        return (0, 0, 0, 110)  # shadows, the dug mine patch, the warehouse's moving stripes (under white text)
    if n == 'stat_fg':  # the part cards' shadow, laid over the card (white on the lucky bonus) under its texts
        return (0, 0, 0, 30)
    if any(w in n for w in GLOW_WORDS):  # what they turn behind or fall over must show through
        return (255, 255, 255, 70)
    rgb = None
    for word, c in NAMED:
        if word in n:
            rgb = c
            break
    if rgb is None:
        if any(w in n for w in WHITE_WORDS) and not n.startswith('mine_'):  # mine walls are not tinted
            return (255, 255, 255, 255)
        hv = int(hashlib.md5(name.encode()).hexdigest()[:6], 16)
        r, g, b = colorsys.hsv_to_rgb((hv % 360) / 360.0, 0.55, 0.45 + (hv >> 12) % 20 / 100.0)
        rgb = (int(r * 255), int(g * 255), int(b * 255))
    f = 1.0
    if 'selected' in n or n.endswith('_active') or '_active_' in n or '_on' in n:
        f = 1.25
    if 'pressed' in n or '_down' in n:
        f = 0.7
    # base at luminance 0.10 at most, any state at 0.18 at most: white text stays 4.5:1 or better
    rgb = darken_to(tuple(min(255, int(c * f)) for c in darken_to(rgb, 0.10)), 0.18)
    return rgb + (110 if n in FLOATING else 255,)


def luminance(rgb):
    lin = [c / 255.0 / 12.92 if c <= 10 else ((c / 255.0 + 0.055) / 1.055) ** 2.4 for c in rgb[:3]]
    return 0.2126 * lin[0] + 0.7152 * lin[1] + 0.0722 * lin[2]


def darken_to(rgb, lum):
    while luminance(rgb) > lum:
        rgb = tuple(int(c * 0.95) for c in rgb)
    return rgb


ROUND_WORDS = ('circle', 'dot', 'icon', 'coin', 'crystal', 'star', 'mineral', 'pin', 'point',
               'gear', 'snow', 'ic', 'digit')


def shape_of(name):
    n = name.lower()
    if n in RINGS:
        return 'ring'
    if n in BADGES:
        return 'badge'
    if n in INSETS:
        return n
    if n.startswith('mtg_button_tower_scroll_'):  # arrows the code flips for the other way: no word turns with them
        return n.rsplit('_', 1)[1]
    if n in ARROWS:
        return ARROWS[n]
    if any(w in n for w in GLOW_WORDS):
        return 'circle'
    if any(w in n for w in ('rectangle', 'bg', 'button', 'border', 'patch', 'bar', 'line')):
        return 'rect'
    return 'circle' if any(w in n for w in ROUND_WORDS) else 'rect'


# 5x7 capitals A-Z and numerals 0-9, one base-32 digit per row (bit 4 = left column)
FONT = dict(zip('ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789', 'EHHVHHH UHHUHHU EHGGGHE UHHHHHU VGGUGGV VGGUGGG EHGNHHF HHHVHHH '
                'E44444E 72222IC HIKOKIH GGGGGGV HRLLHHH HHPLJHH EHHHHHE UHHUGGG EHHHLID UHHUKIH FGGE11U '
                'V444444 HHHHHHE HHHHHA4 HHHLLLA HHA4AHH HHA4444 V1248GV EHJLPHE 4C4444E EH1248V V2421HE '
                '26AIV22 VGU11HE 68GUHHE V124888 EHHEHHE EHHF12C'.split()))


def draw(w, h, rgba, shape, word=''):
    px = bytes(rgba)
    clear = b'\0\0\0\0'
    rows = []
    for y in range(h):
        if shape in ('circle', 'badge'):
            k = 2.0 if shape == 'circle' else 6.0  # a badge's disc is a third as wide
            cy = (y + 0.5 - h / 2.0) / (h / k)
            row = b''.join(px if ((x + 0.5 - w / 2.0) / (w / k)) ** 2 + cy * cy <= 1.0 else clear
                           for x in range(w))
        elif shape in ('down', 'up'):  # a triangle pointing that way
            half = w / 2.0 * ((h - y - 0.5) / h if shape == 'down' else (y + 0.5) / h)
            row = b''.join(px if abs(x + 0.5 - w / 2.0) <= half else clear for x in range(w))
        elif shape == 'right':  # a triangle pointing right, twice as tall as wide at most (the code stretches it)
            half = min(h / 2.0, w)
            row = b''.join(px if abs(y + 0.5 - h / 2.0) <= half * (w - x - 0.5) / w else clear for x in range(w))
        elif shape == 'tick':  # a short stroke down from the left, a long one up to the top right
            row = b''.join(px if 0.1 <= (x + 0.5) / w <= 0.9 and abs((y + 0.5) / h - min((x + 0.5) / w + 0.35,
                           1.19 - 1.1 * (x + 0.5) / w)) <= 0.12 else clear for x in range(w))
        elif shape == 'ring' and 4 <= y < h - 4:
            row = px * 4 + clear * (w - 8) + px * 4
        elif shape in INSETS:
            left, top, right, bottom = INSETS[shape]
            row = clear * left + px * (w - left - right) + clear * right if top <= y < h - bottom else clear * w
        else:
            row = px * w
        rows.append(bytearray(row))
    if word:  # the word in the middle, as large as fits in 80% of the width
        ink = b'\xff\xff\xff\xff' if luminance(rgba) < 0.4 else b'\x19\x19\x19\xff'
        k = max(1, min(int(w * 0.8) // (6 * len(word) - 1), int(h * 0.6) // 7))
        x0, y0 = (w - k * (6 * len(word) - 1)) // 2, (h - 7 * k) // 2
        for i, ch in enumerate(word):
            for r, bits in enumerate(FONT[ch]):
                for c in range(5):
                    if int(bits, 32) >> (4 - c) & 1:
                        for yy in range(y0 + r * k, y0 + r * k + k):
                            x = x0 + (6 * i + c) * k
                            rows[yy][x * 4:(x + k) * 4] = ink * k
    return [bytes(r) for r in rows]


# ---------------------------------------------------------------- atlases
CLEAR_BOTTOM = {}  # region name -> rows left clear at the bottom of its shape ("~N" in regions.txt)


def read_regions(path):
    """{atlas path: [(name, index, w, h, splittable, word)]}; see the head of regions.txt."""
    atlases, regions = {}, None
    for line in open(path, encoding='utf-8'):
        line = line.split('#')[0].strip()
        if line.startswith('['):
            regions = atlases.setdefault(line[1:-1], [])
            continue
        if not line:
            continue
        parts = line.split()
        name, word = parts[0], ''
        if parts[-1].startswith('='):
            word = parts.pop()[1:]
        if parts[-1].startswith('~'):
            CLEAR_BOTTOM[name] = int(parts.pop()[1:])
        if len(parts) > 1 and parts[1].startswith('@'):
            indexes = []
            for item in parts[1][1:].split(','):
                a, _, b = item.partition('-')
                indexes += range(int(a), int(b or a) + 1)
            w, h = map(int, parts[2].split('x')) if len(parts) > 2 else (16, 16)
            for i in indexes:
                regions.append((name, i, w, h, False, str(i) if word == '@' else word))
        else:
            w, h = 32, 32
            if len(parts) > 1:
                mw, mh = map(int, parts[1].split('x'))
                w, h = max(w, mw), max(h, mh)
            regions.append((name, -1, max(w, 6 * len(word) + 3), h, True, word))
    return atlases


def pack(regions, page_w=1024, pad=2):
    """Shelf packing, tallest first. Returns [(page, x, y, region)], page sizes."""
    placed, pages = [], []
    x = y = shelf = 0
    page = 0
    for reg in sorted(regions, key=lambda r: (-r[3], -r[2], r[0], r[1])):
        w, h = reg[2], reg[3]
        if x + w + pad > page_w:
            x, y, shelf = 0, y + shelf, 0
        if y + h + pad > 2048:
            pages.append(page_w)
            page, x, y, shelf = page + 1, 0, 0, 0
        placed.append((page, x + pad // 2, y + pad // 2, reg))
        x += w + pad
        shelf = max(shelf, h + pad)
    heights = {}
    for p, _, yy, reg in placed:
        heights[p] = max(heights.get(p, 0), yy + reg[3] + 1)
    return placed, heights


def make_pages(regions, base):
    placed, heights = pack(regions)
    pages = []
    for p in sorted(heights):
        h = 1
        while h < heights[p]:
            h *= 2
        canvas = [bytearray(1024 * 4) for _ in range(h)]
        for pp, x, y, reg in placed:
            if pp != p:
                continue
            name, _, w, rh, _, word = reg
            for dy, row in enumerate(draw(w, rh, color_of(name), shape_of(name), word)):
                canvas[y + dy][x * 4:(x + w) * 4] = row if dy < rh - CLEAR_BOTTOM.get(name, 0) else b'\0' * 4 * w
        pages.append(('%s%s.png' % (base, '' if p == 0 else p + 1), 1024, h, [bytes(r) for r in canvas]))
    return placed, pages


def atlas_text(placed, pages):
    """libGDX's short atlas form."""
    out = []
    for p, (fname, w, h, _) in enumerate(pages):
        out += ['', fname, 'size:%d,%d' % (w, h), 'filter:Linear,Linear']
        for pp, x, y, (name, index, rw, rh, split, _) in sorted(placed, key=lambda e: (e[3][0], e[3][1])):
            if pp != p:
                continue
            out += [name, 'bounds:%d,%d,%d,%d' % (x, y, rw, rh)]
            if split:
                out.append('split:%d,%d,%d,%d' % ((1, 1, 1, 1) if name in INSETS else (rw // 4, rw // 4, rh // 4, rh // 4)))
            if index >= 0:
                out.append('index:%d' % index)
    return '\n'.join(out) + '\n'


def write_atlas(atlas_path, placed, pages):
    folder = os.path.dirname(atlas_path)
    for fname, w, h, rows in pages:
        write_png(os.path.join(folder, fname), w, h, rows)
    with open(atlas_path, 'w') as f:
        f.write(atlas_text(placed, pages))


CLAN_SCALES = {'2x': 1.0, '3x': 1.5, '4x': 2.0}  # ScaleHelper picks 2x to 4x; art grows with the scale


def sprite_packs():
    """Each atlas lists only its own regions, on its own page (the AssetManager disposes an atlas's
    pages with it, so atlases do not share them)."""
    for atlas, regions in read_regions(os.path.join(HERE, 'regions.txt')).items():
        for scale, k in (CLAN_SCALES.items() if '%s' in atlas else [('', 1.0)]):
            placed, pages = make_pages([(n, i, int(w * k), int(h * k), sp, wd) for n, i, w, h, sp, wd in regions],
                                       os.path.basename(atlas))
            write_atlas(os.path.join(ASSETS, atlas.replace('%s', scale) + '.atlas'), placed, pages)


# ---------------------------------------------------------------- single images
def single_images():
    for line in open(os.path.join(HERE, 'images.txt'), encoding='utf-8'):
        line = line.split('#')[0].strip()
        if not line:
            continue
        parts = line.split()
        path, size = parts[0], parts[1] if len(parts) > 1 else '32x32'
        w, h = map(int, size.split('x'))
        name = os.path.splitext(os.path.basename(path))[0]
        rows = draw(w, h, color_of(name), 'rect')
        write_png(os.path.join(ASSETS, path), w, h, rows)


# ---------------------------------------------------------------- spine
# skeleton json path -> animation names the code plays
SPINES = {
    'spines/loader': ['load'],
    'spines/rocket/skeleton': ['idle_mine', 'idle_alert', 'start', 'idle_active'],
    'spines/woodbox/woodbox': ['idle', '1', '2', '3', '4'],
    'spines/pets/cat': ['idle', 'tap', 'stop_idle'],
    'spines/pets/cheetah': ['idle', 'start', 'boost'],
    'spines/pets/elephant': ['idle_1', 'idle_2', 'idle_3'],
    'spines/pets/trap': ['idle_empty', 'idle'],
    'spines/pets/turtle': ['idle', 'tap_1', 'tap_2', 'tap_3', 'tap_4'],
    'spines/pets/vial': ['idle_stop', 'idle'],
}
for chest in ('gold', 'crystals', 'minerals', 'great', 'rare', 'epic', 'good_usual', 'good_unusual'):
    SPINES['spines/chests/%s/skeleton' % chest] = ['idle', 'tap', 'open']
for part in ('none', 'engine', 'drill', 'scoop', 'battery', 'container', 'artifact'):
    SPINES['spines/artifacts/%s' % part] = ['idle']


def spines():
    for base, animations in SPINES.items():
        name = os.path.basename(os.path.dirname(base)) if base.endswith('skeleton') else os.path.basename(base)
        region = name + '_body'
        size = 64
        skeleton = {
            'skeleton': {'hash': name, 'spine': '3.8.99', 'x': -size / 2, 'y': 0, 'width': size, 'height': size},
            'bones': [{'name': 'root'}, {'name': 'body', 'parent': 'root', 'y': size / 2}],
            'slots': [{'name': 'body', 'bone': 'body', 'attachment': region}],
            'skins': [{'name': 'default', 'attachments': {'body': {region: {'width': size, 'height': size}}}}],
            'animations': {},
        }
        for i, anim in enumerate(animations):
            # a short bounce of the body bone, so a playing animation shows
            skeleton['animations'][anim] = {'bones': {'body': {
                'translate': [{'time': 0}, {'time': 0.25, 'y': 4 + 2 * i}, {'time': 0.5}]}}}
        path = os.path.join(ASSETS, base + '.json')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            json.dump(skeleton, f, indent=1)
        placed, pages = make_pages([(region, -1, size, size, False, '')], os.path.basename(base))
        write_atlas(os.path.join(ASSETS, base + '.atlas'), placed, pages)


# ---------------------------------------------------------------- fonts
def read_pcf(path):
    """Glyph bitmaps of an X11 PCF font: {codepoint: (rows of 0/1, w, h, xoff, yoff, advance)}."""
    data = gzip.open(path).read() if path.endswith('.gz') else open(path, 'rb').read()
    count = struct.unpack('<I', data[4:8])[0]
    tables = {}
    for i in range(count):
        t, fmt, size, off = struct.unpack('<IIII', data[8 + 16 * i: 24 + 16 * i])
        tables[t] = off

    def header(off):
        fmt = struct.unpack('<I', data[off:off + 4])[0]
        return fmt, ('>' if fmt & 4 else '<')

    # accelerators (ascent/descent)
    off = tables.get(1 << 8) or tables[1 << 1]
    fmt, e = header(off)
    ascent, descent = struct.unpack(e + 'ii', data[off + 12:off + 20])
    # metrics
    off = tables[1 << 2]
    fmt, e = header(off)
    metrics = []
    if fmt & 0x100:  # compressed
        n = struct.unpack(e + 'H', data[off + 4:off + 6])[0]
        for i in range(n):
            l, r, w, a, d = struct.unpack('BBBBB', data[off + 6 + 5 * i: off + 11 + 5 * i])
            metrics.append((l - 0x80, r - 0x80, w - 0x80, a - 0x80, d - 0x80))
    else:
        n = struct.unpack(e + 'I', data[off + 4:off + 8])[0]
        for i in range(n):
            metrics.append(struct.unpack(e + 'hhhhhH', data[off + 8 + 12 * i: off + 20 + 12 * i])[:5])
    # bitmaps
    off = tables[1 << 3]
    fmt, e = header(off)
    n = struct.unpack(e + 'I', data[off + 4:off + 8])[0]
    offsets = struct.unpack(e + '%dI' % n, data[off + 8:off + 8 + 4 * n])
    base = off + 8 + 4 * n + 16
    pad = 1 << (fmt & 3)
    msb_bit = bool(fmt & 8)
    # encodings
    off = tables[1 << 5]
    fmt, e = header(off)
    fc2, lc2, fb1, lb1, default = struct.unpack(e + 'HHHHH', data[off + 4:off + 14])
    cols = lc2 - fc2 + 1
    glyphs = {}
    idx_base = off + 14
    for b1 in range(fb1, lb1 + 1):
        for b2 in range(fc2, lc2 + 1):
            k = (b1 - fb1) * cols + (b2 - fc2)
            gi = struct.unpack(e + 'H', data[idx_base + 2 * k: idx_base + 2 * k + 2])[0]
            if gi == 0xffff:
                continue
            l, r, adv, a, d = metrics[gi]
            w, h = r - l, a + d
            stride = ((w + 7) // 8 + pad - 1) // pad * pad
            rows = []
            for y in range(h):
                start = base + offsets[gi] + y * stride
                bits = []
                for x in range(w):
                    byte = data[start + x // 8]
                    bits.append((byte >> (7 - x % 8)) & 1 if msb_bit else (byte >> (x % 8)) & 1)
                rows.append(bits)
            glyphs[(b1 << 8) | b2] = (rows, w, h, l, a, adv)
    return glyphs, ascent, descent


def font_chars():
    return list(range(32, 127)) + list(range(160, 384)) + list(range(0x400, 0x460)) + \
        [0x2013, 0x2014, 0x2018, 0x2019, 0x201C, 0x201D, 0x2022, 0x2026, 0x20AC, 0x20BD, 0x2116, 0x2190,
         0x2192, 0x2605, 0x2713, 0x00D7]


def bitmap_font(pcf, face, scale=2, spread=3):
    """A BMFont (.fnt text + .png page) with glyphs of the PCF font scaled up; the alpha channel
    holds a small distance field (0.5 at the edge) for the game's distance-field font shader."""
    glyphs, ascent, descent = read_pcf(pcf)
    # the PCF fonts are fixed-width; the fonts they stand in for are proportional: a glyph narrower
    # than the cell advances by its ink and the bearings 'M' has in the cell, a blank one (the space)
    # by half a cell; digits keep the cell, as a real font's tabular figures do
    m_rows, m_w = glyphs[ord('M')][0], glyphs[ord('M')][1]
    m_ink = [i for i in range(m_w) if any(r[i] for r in m_rows)]
    bearings = m_ink[0] + m_w - 1 - m_ink[-1]
    cells, x, y, shelf, W = [], 1, 1, 0, 512
    for cp in font_chars():
        if cp not in glyphs:
            continue
        rows, w, h, l, a, adv = glyphs[cp]
        # only the inked rows and columns: libGDX takes the cap height and descent from the glyphs'
        # boxes, and a label's width from its first and last glyph's boxes; a whole cell's box made
        # every label a line and a half high, its text low in it
        inked = [i for i, r in enumerate(rows) if any(r)] or [0, -1]
        rows, a, h = rows[inked[0]:inked[-1] + 1], a - inked[0], inked[-1] + 1 - inked[0]
        inked = [i for i in range(w) if any(r[i] for r in rows)] or [0, -1]
        rows, l, w = [r[inked[0]:inked[-1] + 1] for r in rows], l + inked[0], inked[-1] + 1 - inked[0]
        adv *= scale
        if not w:
            adv //= 2
        elif not '0' <= chr(cp) <= '9' and (w + bearings) * scale < adv:
            l, adv = m_ink[0], (w + bearings) * scale
        # a blank glyph's box spans its advance: libGDX ends a label at its last glyph's box, so a
        # trailing space keeps its width ("1/50 " beside "players, ")
        cw, ch = (w * scale or adv) + 2 * spread, h * scale + 2 * spread
        if x + cw + 1 > W:
            x, y, shelf = 1, y + shelf + 1, 0
        cells.append((cp, x, y, cw, ch, rows, w, h, l, a, adv))
        x += cw + 1
        shelf = max(shelf, ch)
    H = 1
    while H < y + shelf + 1:
        H *= 2
    alpha = [bytearray(W) for _ in range(H)]
    for cp, cx, cy, cw, ch, rows, w, h, l, a, adv in cells:
        ink = [[rows[(yy - spread) // scale][(xx - spread) // scale]
                if spread <= xx < spread + w * scale and spread <= yy < spread + h * scale else 0
                for xx in range(cw)] for yy in range(ch)]
        for yy in range(ch):
            for xx in range(cw):
                inside = ink[yy][xx]
                best = spread + 1
                for dy in range(-spread, spread + 1):
                    y2 = yy + dy
                    if not 0 <= y2 < ch:
                        if inside:
                            best = min(best, abs(dy))
                        continue
                    for dx in range(-spread, spread + 1):
                        x2 = xx + dx
                        v = ink[y2][x2] if 0 <= x2 < cw else 0
                        if v != inside:
                            best = min(best, (dx * dx + dy * dy) ** 0.5)
                d = best if inside else -best
                alpha[cy + yy][cx + xx] = max(0, min(255, int(127.5 + d * 127.5 / (spread + 0.5))))
    rows = [b''.join(b'\xff\xff\xff' + bytes([v]) for v in r) for r in alpha]
    line_h, base = (ascent + descent) * scale, ascent * scale
    lines = ['info face="%s" size=%d bold=0 italic=0 charset="" unicode=1 stretchH=100 smooth=1 aa=1 '
             'padding=%d,%d,%d,%d spacing=1,1' % (face, line_h, spread, spread, spread, spread),
             'common lineHeight=%d base=%d scaleW=%d scaleH=%d pages=1 packed=0' % (line_h, base, W, H),
             'page id=0 file="%s.png"' % face, 'chars count=%d' % len(cells)]
    for cp, cx, cy, cw, ch, rows_, w, h, l, a, adv in cells:
        lines.append('char id=%d x=%d y=%d width=%d height=%d xoffset=%d yoffset=%d xadvance=%d page=0 chnl=0'
                     % (cp, cx, cy, cw, ch, l * scale - spread, base - a * scale - spread, adv))
    return '\n'.join(lines) + '\n', (W, H, rows)


FONT_NAMES = {
    # file under assets/ (without extension) -> weight
    'fonts/regular': 'regular', 'fonts/medium': 'regular', 'fonts/digits': 'regular', 'fonts/bold': 'bold',
    'fonts/Ubuntu-Regular': 'regular', 'fonts/Ubuntu-Medium': 'regular', 'fonts/Ubuntu-Bold': 'bold',
    'fonts/Exo2-SemiBold': 'bold',
    'clans/fonts/MuseoSansCyrl-500': 'regular', 'clans/fonts/MuseoSansCyrl-700': 'bold',
    'clans/fonts/MuseoSansCyrl-900': 'bold',
}
PCF = {'regular': '/usr/share/fonts/X11/misc/10x20.pcf.gz', 'bold': '/usr/share/fonts/X11/misc/9x15B.pcf.gz'}


def fonts():
    made = {}
    for weight, pcf in PCF.items():
        made[weight] = bitmap_font(pcf, weight)
    for path, weight in FONT_NAMES.items():
        fnt, (w, h, rows) = made[weight]
        face = os.path.basename(path)
        fnt = fnt.replace('"%s.png"' % weight, '"%s.png"' % face).replace('face="%s"' % weight, 'face="%s"' % face)
        os.makedirs(os.path.dirname(os.path.join(ASSETS, path)), exist_ok=True)
        with open(os.path.join(ASSETS, path + '.fnt'), 'w') as f:
            f.write(fnt)
        write_png(os.path.join(ASSETS, path + '.png'), w, h, rows)


# ---------------------------------------------------------------- sounds
SOUNDS = ['sounds/bonus_x8.wav', 'sounds/complete.wav', 'sounds/filling.wav', 'sounds/not_enough_money.wav',
          'sounds/tap.wav', 'sounds/effect_ar_collect_crystal.wav'] + \
         ['sounds/tap_mineral_%d.wav' % i for i in range(1, 7)] + \
         ['sounds/effect_ar_mine_tap_%d.wav' % i for i in range(1, 6)] + \
         ['sounds/mt4bwu_en.mp3', 'sounds/mt4bwu_ru.mp3', 'sounds/minerals_request_en.mp3',
          'sounds/minerals_request_ru.mp3', 'music/main_theme.mp3', 'music/shop_theme.mp3']


def sounds():
    for path in SOUNDS:
        full = os.path.join(ASSETS, path)
        os.makedirs(os.path.dirname(full), exist_ok=True)
        if path.endswith('.wav'):
            n = 4410  # 0.1 s, 16-bit mono 44.1 kHz silence
            data = b'\0\0' * n
            with open(full, 'wb') as f:
                f.write(b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
                        + struct.pack('<IHHIIHH', 16, 1, 1, 44100, 88200, 2, 16) + b'data'
                        + struct.pack('<I', len(data)) + data)
        else:
            # MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono; empty side info decodes as silence
            frame = b'\xff\xfb\x90\xc4' + b'\0' * (417 - 4)
            with open(full, 'wb') as f:
                f.write(frame * 40)  # about one second


if __name__ == '__main__':
    sprite_packs()
    single_images()
    spines()
    fonts()
    sounds()
    print('assets written under', ASSETS)
