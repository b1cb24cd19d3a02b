#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources: every image as one flat
colour, sized so the code's slicing into rows, columns and glyph cells comes out whole; the two
MIDI files as one silent bar; the .pkg packs in the plain format DrawUtil reads (named entries:
a UTF name, an int length, the bytes). No art is drawn."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')

def png(w, h, rgba):
    raw = b''.join(b'\0' + bytes(rgba) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

PANEL, TEXT, DIGIT, BAR, BOARD, DARK = (132, 50, 36, 255), (250, 205, 137, 255), (255, 247, 153, 255), (180, 212, 101, 255), (90, 70, 50, 255), (30, 24, 20, 255)
IMAGES = {  # name: (width, height, colour)
    'logo_0.png': (160, 80, (200, 40, 40, 255)), 'logo_1.png': (160, 80, (40, 40, 200, 255)),
    'sound.io': (120, 60, PANEL), 'OC.io': (80, 16, TEXT),
    'mainLoad.io': (104, 14, BOARD), 'mainLoadBar.io': (100, 8, BAR),
    'smallNumber1.io': (36, 5, DIGIT), 'smallNumber2.io': (60, 9, DIGIT),
    'coverImg.io': (200, 120, (60, 40, 90, 255)), 'coverTile.io': (200, 60, (160, 40, 30, 255)),
    'copyrightBoard.io': (220, 16, BOARD), 'copyrightText.io': (200, 10, TEXT),
    'coverSpirit1.io': (8, 8, (200, 230, 255, 200)), 'coverSpirit2.io': (8, 8, (200, 230, 255, 200)),
    'coverSpirit3.io': (8, 8, (200, 230, 255, 200)),
    'gameTip.io': (16, 16, DIGIT), 'titleBoard_F.io': (120, 28, PANEL), 'mapLevelImg.io': (100, 20, DIGIT),
    'menuPopupText.io': (120, 36, TEXT), 'optionCmdText.io': (96, 24, TEXT), 'help.io': (96, 36, TEXT),
    'menuBack1.io': (240, 320, (48, 36, 30, 255)), 'menuBack2_1.io': (12, 12, BOARD),
    'menuBack2_2.io': (16, 12, BOARD), 'menuBack2_3.io': (16, 16, PANEL),
    'abImg1.io': (24, 100, DARK), 'abImg2.io': (24, 100, DARK),
    'cmdOK.io': (24, 12, TEXT), 'cmdBack.io': (24, 12, TEXT), 'cmdPause.io': (24, 12, TEXT), 'cmdMsg.io': (24, 12, TEXT),
    'cmdBoard.io': (48, 20, BOARD), 'bottomBoard.io': (16, 20, BOARD),
    'winLeft.io': (60, 30, (220, 180, 60, 255)), 'winRight.io': (60, 30, (220, 180, 60, 255)),
    'overLeft.io': (60, 30, (120, 120, 120, 255)), 'overRight.io': (60, 30, (120, 120, 120, 255)),
    'countText.io': (60, 64, TEXT), 'myButtonImg.io': (60, 24, BOARD), 'myButtonText.io': (80, 24, TEXT),
    'brightMsgCmd.io': (48, 20, DIGIT), 'menuCmd_B.io': (120, 24, (170, 90, 50, 255)), 'menuCmd_U.io': (120, 24, BOARD),
    'mainMenuText.io': (48, 144, TEXT), 'mapBoard_S.io': (36, 20, BOARD), 'mapTitle_S.io': (50, 65, TEXT),
    'mapTitle_F.io': (360, 22, TEXT), 'mapFocus.io': (40, 24, (255, 255, 255, 120)), 'mapSelectText.io': (200, 120, TEXT),
    'mapFrame1.io': (8, 4, BOARD), 'mapFrame2.io': (8, 8, BOARD),
    'mapImg0.io': (200, 100, (70, 110, 60, 255)), 'mapImg1.io': (200, 100, (60, 70, 100, 255)),
    'mapImg2.io': (200, 100, (110, 100, 80, 255)), 'mapImg3.io': (200, 100, (70, 90, 120, 255)),
    'mapImg4.io': (200, 100, (100, 50, 60, 255)),
    'pauseMenuText.io': (96, 60, TEXT), 'continuGame.io': (48, 16, TEXT), 'backMenu.io': (48, 16, TEXT),
    'msgHP.io': (94, 16, PANEL), 'msgMP.io': (94, 16, PANEL), 'keyTip.io': (40, 16, TEXT), 'arrowTip.io': (24, 24, DIGIT),
    'topUI.io': (240, 40, BOARD), 'roleHead.io': (48, 48, (230, 190, 150, 255)),
    'hpbar1.io': (80, 18, (230, 0, 18, 255)), 'hpbar2.io': (80, 18, (255, 200, 200, 255)),
    'bantouRed.io': (240, 80, (230, 0, 18, 90)), 'comboNumImg.io': (100, 14, DIGIT), 'comboText.io': (48, 14, DIGIT),
    'enemyBar.io': (100, 14, BOARD), 'bossBar.io': (100, 14, BOARD), 'enemyBarHead.io': (144, 12, (230, 190, 150, 255)),
    'tipGameText.io': (120, 48, TEXT), 'msgTipArrow.io': (16, 16, DIGIT), 'focusImg.io': (23, 20, (255, 255, 255, 140)),
    'skillText.io': (120, 48, TEXT), 'skillAtk.io': (40, 48, TEXT), 'expText.io': (60, 24, TEXT), 'bottomMsg.io': (80, 13, TEXT),
    'bannerText.io': (60, 36, TEXT), 'skillExpNum.io': (66, 9, DIGIT), 'myExpNum.io': (88, 9, DIGIT),
    'myExpNum2.io': (80, 11, (255, 255, 255, 255)), 'comboBoard.io': (168, 16, BOARD),
    'skillBoard.io': (190, 16, DARK), 'skillActive.io': (190, 16, (90, 140, 220, 255)), 'skillNull.io': (19, 16, DARK),
    'mpActive.io': (152, 16, (90, 140, 220, 255)), 'mpBoard.io': (19, 16, DARK),
    'hpActive.io': (152, 16, (230, 60, 60, 255)), 'hpBoard.io': (19, 16, DARK),
    'bannerBoard.io': (60, 20, BOARD), 'bantouBlack.io': (240, 16, (0, 0, 0, 160)), 'popupText.io': (160, 84, TEXT),
}
PACK_IMAGES = {
    'dialog.pkg': {'fiveDG.png': (16, 12, TEXT), 'poundDG.png': (16, 12, TEXT), 'fiveMarkDG.png': (8, 12, DIGIT),
                   'poundMarkDG.png': (8, 12, DIGIT), 'boardDG.png': (20, 100, PANEL), 'lineDG.png': (240, 4, BOARD),
                   'roleHeadDG.png': (60, 80, (230, 190, 150, 255))},
}

def shorts(values):
    return struct.pack('>h', len(values)) + b''.join(struct.pack('>h', v) for v in values)

def table(rows):
    return struct.pack('>h', len(rows)) + b''.join(shorts(r) for r in rows)

def animation(name, frames, size, colour, sequence):
    """frames images of size, each its own frame set; one animation stepping through sequence."""
    half = size // 2
    entries = {name + '.pdat': shorts([v for _ in range(frames) for v in (-half, -half, size, size)]),
               name + '.fdat': table([[i, 0, 0] for i in range(frames)]),
               name + '.mdat': table([sequence])}
    for i in range(frames):
        entries['f-%d.png' % i] = png(size, size, colour)
    return entries

def pack(entries):
    out = b''
    for name, data in entries.items():
        n = name.encode('utf-8')
        out += struct.pack('>H', len(n)) + n + struct.pack('>I', len(data)) + data
    return out

def midi():
    track = bytes([0x00, 0xC0, 0x00, 0x83, 0x60, 0xFF, 0x2F, 0x00])  # program change, one silent beat, end
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(track)) + track

def main():
    os.makedirs(OUT, exist_ok=True)
    files = {name: png(*spec[:2], spec[2]) for name, spec in IMAGES.items()}
    for pkg, images in PACK_IMAGES.items():
        files[pkg] = pack({n: png(w, h, c) for n, (w, h, c) in images.items()})
    files['swordLight.pkg'] = pack(animation('swordLight', 4, 12, (255, 240, 180, 255), [0, 1, 2, 3, 2, 1, 0]))
    files['cmdPoint.pkg'] = pack(animation('cmdPoint', 2, 8, DIGIT, [0, 0, 0, 1, 1, 1]))
    files['0.mid'] = files['1.mid'] = midi()
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    print(len(files), 'files written')

if __name__ == '__main__':
    main()
