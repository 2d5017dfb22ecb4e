#!/usr/bin/env python3
"""Writes the game's resources under src/main/resources/bin: blank one-colour placeholder images,
silent clips, and the data files in the layouts their readers' Javadoc gives.
Run from the project root: python3 tools/make_resources.py"""
import struct
import zlib
import os

BIN = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')


def png(name, w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
    data += chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    write(name + '.png', data)


def wav(samples=800):
    body = b'\x80' * samples
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return b'RIFF' + struct.pack('<I', 36 + len(body)) + b'WAVE' + b'fmt ' + struct.pack('<I', 16) + fmt \
        + b'data' + struct.pack('<I', len(body)) + body


def write(name, data):
    path = os.path.join(BIN, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def i32(v):
    return struct.pack('>i', v)


def i16(*vs):
    return b''.join(struct.pack('>h', v) for v in vs)


def i8(*vs):
    return b''.join(struct.pack('>b', v) for v in vs)


def images():
    for name, w, h, rgb in [
            ('sp/gamelogo', 160, 80, (200, 60, 40)), ('sp/star', 16, 16, (255, 230, 90)),
            ('sp/soundAsk', 240, 40, (40, 40, 90)), ('sp/bg', 240, 320, (20, 20, 40)),
            ('sp/logo51', 40, 20, (90, 160, 220)), ('sp/logo52', 40, 20, (60, 130, 200)),
            ('sp/moreGame', 200, 120, (60, 90, 60)), ('sp/border', 12, 12, (255, 175, 0)),
            ('logo_1', 120, 60, (200, 200, 200)), ('logo_2', 120, 60, (180, 180, 180)),
            ('logo_3', 120, 60, (160, 160, 160)), ('fengmian', 240, 320, (70, 30, 30)),
            ('loading1', 204, 12, (90, 90, 90)), ('loading2', 200, 8, (230, 180, 40)),
            ('pause', 120, 60, (80, 80, 120)), ('face', 46, 46, (210, 170, 130)),
            ('HP', 60, 6, (220, 30, 30)), ('MP', 8, 8, (40, 120, 230)), ('ui', 240, 30, (50, 50, 60)),
            ('border', 12, 12, (255, 200, 60)), ('L_edge', 4, 16, (200, 160, 60)),
            ('T_edge', 16, 4, (200, 160, 60)), ('num1', 100, 12, (255, 255, 255)),
            ('num2', 100, 12, (255, 220, 0)), ('UIshuxing', 240, 320, (200, 190, 150)),
            ('story', 240, 120, (40, 60, 90)), ('story2', 240, 120, (90, 60, 40))]:
        png(name, w, h, rgb)
    for i in range(6):
        png('sp/logo%d' % i, 40, 40, (60 + 30 * i, 120, 200 - 20 * i))


def sounds():
    write('sp/logo_soud.wav', wav())
    write('s.bin', b''.join(utf('audio/x-wav') + i32(len(wav(4000))) + wav(4000) for _ in range(4)))


def texts():
    help_text = ('方向键或2/4/6/8键移动，1/3/7/9键斜向移动。|5键或确认键攻击，0键消耗能量放出绝招。'
                 '|左软键打开暂停菜单，右软键查看人物属性。|走近人物按5键对话，走到地图边缘的出口前往下一张地图。'
                 '|消灭敌人获得经验与积分，经验满后升级。|进入新地图时自动存档，可在主菜单选择继续游戏。|生命值归零即死亡，可从存档继续。'
                 '|右软键在游戏中打开属性界面，显示等级、经验与当前任务。|触屏：点击主角攻击，点击主角周围移动。')
    about_text = '一款240x320手机动作游戏。|本版本的图片与声音均为空白占位。|感谢您的游玩！'
    active_text = '免费试玩部分已经结束。|激活后即可继续后面的全部剧情。|按确定键发送激活请求，按返回键回到主菜单。'
    data = b''
    for block in ([help_text], [about_text], [active_text]):
        data += i32(len(block)) + b''.join(utf(s) for s in block)
    write('help_about.bin', data)


# Actor types: class id, animation, HP, attack, defense, speed, exp, score (WorldData.typeStats).
HERO, NPC, ENEMY1, ENEMY2, PROP, EVENT_ZONE, SCRIPT, ZONE, TALK, EXIT = range(10)
TYPES = [(1, 0, 100, 10, 5, 3, 0, 0), (5, 1, 1, 0, 0, 0, 0, 0), (21, 2, 30, 8, 2, 1, 40, 50),
         (22, 3, 60, 12, 4, 2, 70, 100), (2, 4, 1, 0, 0, 0, 0, 0), (27, -1, 1, 0, 0, 0, 0, 0),
         (200, -1, 1, 0, 0, 0, 0, 0), (52, -1, 1, 0, 0, 0, 0, 0), (28, -1, 1, 0, 0, 0, 0, 0),
         (53, -1, 1, 0, 0, 0, 0, 0)]
SHEETS = ['hero', 'npc', 'enemy1', 'enemy2', 'prop', 'bubble', 'effect']
BUBBLE_ANIMATION = 5
# Event commands (EventSystem.update).
END, DIALOG, CHOICE, SWITCH, STATE, TILE, GOTO_MAP, PAN, CUTSCENE, TIMER, TIMER_STOP, FLASH, FREEZE, PAUSE, \
    SCENE, GATE, PROGRESS, SLOW = range(18)


def record(type_index, x, y, flags=0, ident=0, facing=0, action=0, p4=0, p5=0, p6=0, p14=0, p15=0, rect=None):
    """An actor record (WorldData.loadMap): rect defaults to 16 px around the actor's body."""
    x1, y1, x2, y2 = rect or (x - 24, y - 40, x + 24, y + 16)
    return [type_index, ident, flags, action, p4, p5, p6, facing, x, y, x1, y1, x2, y2, p14, p15]


DOOR = (28, 19)
ALCOVE = [(28, r) for r in range(17, 24) if (28, r) != DOOR] + [(29, 17), (29, 23)]
# Maps: columns, rows, tile sheet, walls as (col, row, tile), actor records, cutscenes, animations
# used, events (id, conditions as (kind, a, b), commands) and dialog texts (text, marks).
MAPS = [
    (30, 40, 'tiles', [(c, 12, 2) for c in range(0, 12)] + [(c, r, 2) for c, r in ALCOVE] + [DOOR + (3,)],
     [record(HERO, 120, 100, flags=4), record(NPC, 240, 560, ident=1), record(ENEMY1, 380, 260, facing=2),
      record(ENEMY2, 400, 460, facing=2, flags=20), record(PROP, 60, 150, p4=0),
      record(TALK, 240, 560, p4=0, p5=3, rect=(212, 528, 268, 596)),
      record(EXIT, 472, 330, p4=1, p5=30, p6=240, p14=3, rect=(464, 300, 479, 360)),
      record(NPC, 300, 40, flags=2, ident=3), record(EVENT_ZONE, 420, 80, p4=3, p5=1, rect=(380, 40, 460, 120)),
      record(EVENT_ZONE, 30, 330, p4=4, p5=1, rect=(0, 300, 60, 360)),
      record(EVENT_ZONE, 30, 610, p4=5, p5=1, rect=(0, 580, 60, 639)), record(NPC, 30, 560, flags=2, ident=4),
      record(SCRIPT, 0, 0, p5=0, p15=0, rect=(0, 0, 0, 0)), record(ZONE, 120, 440, p15=12, rect=(80, 400, 180, 480)),
      record(ENEMY1, 100, 500, flags=2, facing=1), record(EVENT_ZONE, 436, 312, p4=6, p5=1, rect=(428, 288, 447, 336))],
     [(30, [7], [(0, 0, 1, 300, 40), (30, 0, 0, 300, 140)]), (40, [11], [(0, 0, 1, 30, 560), (40, 0, 1, 30, 400)])],
     [0, 1, 2, 3, 4, 5],
     [(0, [(0, 0, 0)], [DIALOG, 0, 1, 0, 1, 0, CHOICE, 0, SWITCH, 0, 1, TILE, 1, DOOR[0], DOOR[1], 0, STATE, 9, 1, PROGRESS, 1,
           END]),
      (1, [(0, 0, 1), (2, 0, 0)], [DIALOG, 0, 1, 1, 1, 0, END]),
      (2, [(0, 0, 1), (2, 0, 1)], [DIALOG, 0, 1, 2, 1, 1, END]),
      (3, [], [PAN, 300, 160, 1280, SLOW, 1, CUTSCENE, 0, 7, 0, SLOW, 0, END]),
      (4, [], [TIMER, 20, END]),
      (5, [(1, 4, 1)], [TIMER_STOP, FLASH, 8, FREEZE, 15, CUTSCENE, 1, 11, 1]),
      (9, [(0, 0, 1)], [TILE, 1, DOOR[0], DOOR[1], 0, END])],
     [('年轻人，你终于来了！最近村外怪物横行，东边的门我已经为你打开。', [0, 1, 2, 10, 0, 0, 12, 2, 1, 18, 3, 0, 19, 0, 0]),
      ('太好了！出了东门就是林间小路，一路小心。', [4, 2, 2]),
      ('唉……如果你改变主意，再来找我吧。', [])]),
    (20, 30, 'tiles', [],
     [record(HERO, 160, 400, flags=4), record(NPC, 100, 120, ident=2),
      record(EXIT, 8, 240, p4=0, p5=420, p6=312, p14=2, rect=(0, 220, 15, 260)),
      record(EVENT_ZONE, 160, 24, p4=0, p5=1, rect=(120, 0, 200, 40)),
      record(EVENT_ZONE, 300, 460, p4=1, p5=1, rect=(280, 440, 319, 479)),
      record(TALK, 100, 120, p4=2, p5=1, rect=(72, 88, 128, 156))],
     [], [0, 1, 5],
     [(6, [], [GATE, SCENE, 28]),
      (7, [], [SCENE, 27]),
      (8, [], [DIALOG, 0, 2, 0, 1, 0, SCENE, 20])],
     [('这里就是林间小路的尽头了。看看你现在的本领吧！', [])]),
]
# Event types by id (0 once, 1 each time, 2 once per arrival) and objectives (title, text).
EVENT_TYPES = [0, 1, 1, 0, 0, 0, 0, 1, 1, 2]
DESCRIPTIONS = ['找到村长', '村长在村子南边等你，向下走去找他。|路上小心怪物。',
                '穿过东门', '村长已经打开了东边的门，穿过它前往林间小路。']
CHOICES = [('你愿意帮助村长吗？', [], ['愿意', '再想想'])]
STYLES = [(0, 0), (1, 1), (3, 0)]


# Map scripts (ScriptActor): steps (op, a, b, c); map 0's battle spawns 3 of template slot 14.
SCRIPTS = [[(0, 14, 3, 30), (1, 0, 0, 0), (2, 0, 0, 0)]]


def world():
    write('script.bin', i16(len(SCRIPTS)) + b''.join(i16(len(sc), *[v for st in sc for v in st]) for sc in SCRIPTS))
    data = i16(len(TYPES)) + b''.join(i16(*t) for t in TYPES)
    data += i16(len(SHEETS) + 1, len(SHEETS), BUBBLE_ANIMATION) + i8(0)
    write('data.bin', data)
    config = i16(len(STYLES)) + b''.join(i16(*st) for st in STYLES) + i16(len(CHOICES))
    for text, marks, options in CHOICES:
        config += utf(text) + i16(len(marks) // 3, *marks) + i8(len(options)) + b''.join(utf(o) for o in options)
    write('config.bin', config)
    write('events.bin', i16(len(EVENT_TYPES)) + i8(*EVENT_TYPES) + i16(len(DESCRIPTIONS)) + b''.join(utf(d) for d in DESCRIPTIONS))
    tiles = i16(len(MAPS))
    anim = i16(len(SHEETS)) + b''.join(utf(n) for n in SHEETS) + i16(len(MAPS))
    for m, (cols, rows, sheet, walls, actors, cutscenes, used, events, texts) in enumerate(MAPS):
        ground = bytes([(c + r) % 2 for r in range(rows) for c in range(cols)])
        wall = bytearray(cols * rows)
        for c, r, tile in walls:
            wall[r * cols + c] = tile
        ev = i16(len(events))
        for ident, conditions, commands in events:
            ev += i16(ident, len(conditions), *[v for c in conditions for v in c]) + i16(len(commands), *commands)
        ev += i16(len(texts)) + b''.join(utf(t) + i16(len(marks) // 3, *marks) for t, marks in texts)
        write('e%d.bin' % m, ev)
        tiles += i16(cols, rows) + utf(sheet) + ground + bytes(wall)
        anim += i16(len(used), *used)
        body = i16(len(actors)) + b''.join(i16(len(a), *a) for a in actors) + i16(len(cutscenes))
        for length, slots, keys in cutscenes:
            body += i16(length, len(slots), *slots) + i16(len(keys)) + b''.join(i16(*k) for k in keys)
        write('m%d.bin' % m, body)
    write('map.bin', tiles)
    frame = (0, 0, 16, 24, 8, 24, 4)
    actions = [[frame], [frame, (0, 0, 16, 24, 8, 23, 4)], [frame, frame], [frame], [frame, frame]]
    anim += i16(len(SHEETS) + 1)
    for sheet in list(range(len(SHEETS))) + [6]:
        anim += i16(sheet) + i8(len(actions))
        for frames in actions:
            anim += i8(len(frames)) + b''.join(i16(*f) for f in frames)
    write('animation.bin', anim)
    png('tiles', 64, 16, (60, 110, 60))
    for n, rgb in zip(SHEETS, [(230, 230, 250), (120, 200, 120), (200, 60, 60), (150, 40, 150),
                               (250, 220, 60), (250, 250, 250), (255, 255, 160)]):
        png(n, 16, 24, rgb)


if __name__ == '__main__':
    images()
    sounds()
    texts()
    world()
