import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements PlayerListener, Runnable {

    private Image titleImage;
    private Image barImage;            // /smallNumber1.io
    private static Image[] animFrames; // frame images of /cmdPoint.pkg
    private static short[][] animSequences; // cmdPoint.mdat
    private static short[][] levelData2;    // cmdPoint.fdat
    private static short[] cmdPointPdata;   // cmdPoint.pdat
    private Image barCap;              // /mainLoad.io
    private Image barFill;             // /mainLoadBar.io
    private Image backgroundImage2;    // /sound.io
    private Image explosionImage;      // /OC.io
    private Image bantouRed;
    private Image cmdOkImage;          // /cmdOK.io
    private Image cmdBackImage;        // /cmdBack.io
    private Image arrowImage;          // /cmdPause.io
    private Image cmdBoardImage;       // /cmdBoard.io
    private Image background;          // /menuBack1.io
    private Image frameImage;          // /menuBack2_1.io
    private Image edgeTile;            // /menuBack2_2.io
    private Image ceilingImage;        // /menuBack2_3.io
    private Image bottomBoardImage;    // /bottomBoard.io
    private Image brightMsgCmdImage;   // /brightMsgCmd.io
    private Image abImage1;            // /abImg1.io
    private Image abImage2;            // /abImg2.io
    private Image panelImage;
    private Image iconImage;
    private Image cursorImage;
    private Image borderImage;
    private Image buttonPressImage;    // /menuPopupText.io
    private Image optionCmdTextImage;  // /optionCmdText.io
    private Image characterImage;      // /help.io
    private Image bonusImage;          // /coverImg.io
    private Image coverTileImage;      // /coverTile.io
    private Image beamImage;           // /copyrightBoard.io
    private Image bottomOverlayImage;  // /copyrightText.io
    private Image[] coverSpiritImages; // /coverSpirit1-3.io
    private static Image[] numberImages;      // frame images of /swordLight.pkg
    private static short[][] collisionMaps;   // swordLight.mdat
    private static short[][] animationTables; // swordLight.fdat
    private static short[] paletteTable;      // swordLight.pdat
    private Image dialogImage;         // /titleBoard_F.io
    private Image mapLevelImage;       // /mapLevelImg.io
    private Image countTextImage;      // /countText.io
    private Image markerImage;
    private Image boardDg;
    private Image dialogImage2;
    private Image sliderImage;         // /winLeft.io
    private Image checkboxImage;       // /winRight.io
    private Image overLeftImage;       // /overLeft.io
    private Image overRightImage;      // /overRight.io
    private Image gameTipImage;        // /gameTip.io
    private static int layoutX;
    private static int iSpace;
    private static int N_Size;
    private String bodyText;
    private String noteText;
    private String hintText;
    private String infoText;
    private String tipText;
    private String footerText;
    private String[] pageTexts;
    public String[] extraPageTexts;
    private String[] bodyLines;
    private String[] noteLines;
    private String[] hintLines;
    private String[] infoLines;
    private String[] tipLines;
    private String[][] pageLines;
    public String[][] extraPageLines;
    private String[] footerLines;
    private Player musicPlayer;
    private Player battleMusic;
    private long[] frameTimes;
    private int[][] gridData;
    private int selection;
    private Image myButtonImage;       // /myButtonImg.io
    private Image myButtonTextImage;   // /myButtonText.io
    private int frameIndex;
    private static int lastTick;
    private static byte animState0;
    private static int animIndex;
    private static int blinkTimer;
    private static int[] animOffsets;
    private int ammoCount;
    private int lastKey;
    private int layoutWidth;
    private int invincibleTimer;
    private int charIndex;
    private int bonusPoints;
    private int coinsCollected;
    private int counter;
    private String[] achievementNames;
    private int[][] achievementData;
    private String[] menuLabels;
    private int[][] stage1Sizes;
    private String[] defeatDialog;
    private int[][] defeatScript;
    private String[] bossDialog;
    private int[][] bossScript;
    private String[] labels;
    private int[][] codeData;
    private String[][] configLines;
    private int[][] activePageSizes;
    private int cursorPos;
    private int pageIndex;
    int stage;
    private static int stepCount;
    private static long lastTime;
    private boolean active;
    private static Player currentPlayer;

    public final void paintBackground(Graphics graphics) {
        int n = 100;
        // lastTick sets how far the bands reach in from the top and bottom edges.
        int n2 = lastTick;

        // Ten tiles must be at least as wide as the screen for the band to cover it. Anchor 36 is
        // BOTTOM|LEFT, so the second row ends 100 px lower than the first.
        for (int i = 0; i < 10; ++i) {
            Sprites.drawTransformed(graphics, this.abImage2, 0 + this.abImage2.getWidth() * i, n2 - n, 36, 0);
            Sprites.drawTransformed(graphics, this.abImage2, 0 + this.abImage2.getWidth() * i, n2, 36, 0);
        }

        Sprites.drawTransformed(graphics, this.abImage1, 0, n2 - n, 36, 0);
        // Anchor 40 (BOTTOM|RIGHT) with the mirror places the right corner flush with the right
        // edge.
        Sprites.drawTransformed(graphics, this.abImage1, Game.screenWidth, n2 - n, 40, Sprites.MIRROR);
        Sprites.drawTransformed(graphics, this.abImage1, 0, n2, 36, 0);
        Sprites.drawTransformed(graphics, this.abImage1, Game.screenWidth, n2, 40, Sprites.MIRROR);
        // The bottom band mirrors the top one, measured up from the screen bottom.
        n2 = Game.screenHeight - lastTick;

        for (int i = 0; i < 10; ++i) {
            // Anchor 20 is TOP|LEFT, and the vertical flip makes these tiles hang downward,
            // opposite to the top band.
            Sprites.drawTransformed(graphics, this.abImage2, 0 + this.abImage2.getWidth() * i, n2 + n, 20, Sprites.FLIP_VERTICAL);
            Sprites.drawTransformed(graphics, this.abImage2, 0 + this.abImage2.getWidth() * i, n2, 20, Sprites.FLIP_VERTICAL);
        }

        Sprites.drawTransformed(graphics, this.abImage1, 0, n2 + n, 20, Sprites.FLIP_VERTICAL);
        // Rotating by 180 degrees with TOP|RIGHT makes this the lower right corner piece.
        Sprites.drawTransformed(graphics, this.abImage1, Game.screenWidth, n2 + n, 24, Sprites.ROTATE_180);
        Sprites.drawTransformed(graphics, this.abImage1, 0, n2, 20, Sprites.FLIP_VERTICAL);
        Sprites.drawTransformed(graphics, this.abImage1, Game.screenWidth, n2, 24, Sprites.ROTATE_180);
    }

    // Clears an area larger than the screen and applies the current shake offset
    public static void paintShakenBackground(Graphics graphics) {
        // The filled area reaches half a screen past every edge, so shifting by the shake offset
        // still leaves cleared pixels under the view.
        graphics.fillRect(0 - (Game.screenWidth >> 1), 0 - (Game.screenHeight >> 1), Game.screenWidth << 1, Game.screenHeight << 1);
        switch (animState0) {
            case 0:
                return;
            case 1:
                // animOffsets holds x,y pairs, so its length must be even or animIndex + 1 runs
                // past the end.
                graphics.translate(animOffsets[animIndex], animOffsets[animIndex + 1]);
        }

    }

    // Covers the borders around the screen and undoes the shake offset
    public static void paintFrame(Graphics graphics) {
        setClipRegion(graphics);
        // Strips 20 pixels wide beside the screen hide content pushed outward by the shake.
        // Offsets beyond 20 pixels would show past them.
        graphics.fillRect(-20, 0, 20, Game.screenHeight);
        graphics.fillRect(Game.screenWidth, 0, 20, Game.screenHeight);
        graphics.fillRect(0, 0, Game.screenWidth, -20);
        graphics.fillRect(0, Game.screenHeight, Game.screenWidth, 20);
        switch (animState0) {
            case 0:
                return;
            case 1:
                // This must undo exactly the offset applied in paintShakenBackground.
                // advanceAnimation must not run between the two calls.
                graphics.translate(-animOffsets[animIndex], -animOffsets[animIndex + 1]);
        }

    }

    // Draws the blinking overlay on every second frame while blinkTimer > 0
    public final void paintBlink(Graphics graphics) {
        if (blinkTimer <= 0) {
            return;
        } else {
            // Starting from 3, the overlay shows only on frames where the count is even, so it
            // flashes rather than staying lit.
            if (blinkTimer % 2 == 0) {
                for (int i = 0; i < 4; ++i) {
                    // Four copies stacked from the top (anchor 17, TOP|HCENTER) cover four image
                    // heights at the horizontal center.
                    graphics.drawImage(this.bantouRed, Game.screenWidth >> 1, this.bantouRed.getHeight() * i, 17);
                }
            }

        }
    }

    // Decrements the blink timer each frame
    public static void tickBlink() {
        if (blinkTimer <= 0) {
            return;
        } else {
            --blinkTimer;
        }
    }

    // Starts the blink effect with timer = 3
    public static final void startBlink2() {
        // With three ticks the blink lasts three frames before tickBlink brings it to 0.
        blinkTimer = 3;
    }

    // Advances the shake to its next offset pair, stops when reaching the end
    public static void advanceAnimation() {
        switch (animState0) {
            case 0:
                return;
            case 1:
                // Moves to the next x,y pair. The shake ends once the index passes the last pair.
                animIndex += 2;
                if (animIndex >= animOffsets.length) {
                    animState0 = 0;
                }
        }

    }

    // Starts the shake if none is running
    public static void startAnimation(byte type) {
        // A shake already running is not restarted; the call is ignored until the current one
        // ends.
        if (animState0 == 0) {
            animIndex = 0;
            animState0 = 1;
        }
    }

    // Draws bottom ground tiles (12 tiles) and dialog images
    private void paintGroundBottom(Graphics graphics) {
        // Twelve ground tiles are bottom-anchored along the screen's bottom edge; together they
        // must be at least as wide as the screen.
        for (int i = 0; i < 12; ++i) {
            graphics.drawImage(this.boardDg, this.boardDg.getWidth() * i, Game.screenHeight, 36);
        }

        graphics.drawImage(this.dialogImage2, Game.screenWidth >> 1, Game.screenHeight, 33);
        // TOP|HCENTER at the top of the ground row places this copy directly above the ground
        // tiles.
        graphics.drawImage(this.dialogImage2, Game.screenWidth >> 1, Game.screenHeight - this.boardDg.getHeight(), 17);
    }

    // Selects the page set and wraps its texts into lines
    private void layoutPages(int pageIF) {
        // Counters are reset every time a page set is laid out, so switching sets starts from the
        // first item.
        counter = 0;
        charIndex = 0;
        bonusPoints = 0;
        coinsCollected = 0;
        layoutWidth = Game.screenWidth - (Game.textMargin << 1);
        // The value 70 is passed to wrapText for every page and also reserved, with 20 more
        // pixels, when computing lastKey.
        invincibleTimer = 70;
        // Same centering as layoutX: leftover width after rounding down to whole glyphs, split
        // evenly between both sides.
        ammoCount = (Game.screenWidth - layoutWidth / Game.glyphWidth * Game.glyphWidth) / 2;
        lastKey = Game.screenHeight - invincibleTimer - 20;
        // Only values 0 to 4 select a page set; any other value leaves activePageSizes and
        // configLines as they were.
        switch (pageIF) {
            case 0:
                activePageSizes = achievementData;
                configLines = new String[achievementNames.length][];

                for (int i = 0; i < achievementNames.length; ++i) {
                    configLines[i] = wrapText(achievementNames[i], layoutWidth, invincibleTimer);
                }

                return;
            case 1:
                activePageSizes = stage1Sizes;
                configLines = new String[menuLabels.length][];

                for (int i = 0; i < menuLabels.length; ++i) {
                    configLines[i] = wrapText(menuLabels[i], layoutWidth, invincibleTimer);
                }

                return;
            case 2:
                activePageSizes = defeatScript;
                configLines = new String[defeatDialog.length][];

                for (int i = 0; i < defeatDialog.length; ++i) {
                    configLines[i] = wrapText(defeatDialog[i], layoutWidth, invincibleTimer);
                }

                return;
            case 3:
                activePageSizes = bossScript;
                configLines = new String[bossDialog.length][];

                for (int i = 0; i < bossDialog.length; ++i) {
                    configLines[i] = wrapText(bossDialog[i], layoutWidth, invincibleTimer);
                }

                return;
            case 4:
                activePageSizes = codeData;
                configLines = new String[labels.length][];

                for (int i = 0; i < labels.length; ++i) {
                    configLines[i] = wrapText(labels[i], layoutWidth, invincibleTimer);
                }
        }

    }

    // Draws the loading bar with the progress number
    public final void paintLoading(Graphics graphics) {
        int y = Game.screenHeight - Game.screenHeight / 8;

        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        if (this.barCap == null) {
            this.barCap = ImageLoader.load("/mainLoad.io");
        }

        if (this.barFill == null) {
            this.barFill = ImageLoader.load("/mainLoadBar.io");
        }

        if (this.barImage == null) {
            this.barImage = ImageLoader.load("/smallNumber1.io");
        }

        if (this.barCap != null) {
            // Anchor 6 is LEFT|VCENTER. The left cap ends at the center and its mirrored copy
            // starts there.
            graphics.drawImage(this.barCap, (Game.screenWidth >> 1) - this.barCap.getWidth(), y, 6);
            Sprites.drawTransformed(graphics, this.barCap, Game.screenWidth >> 1, y, 6, Sprites.MIRROR);
        }

        // The visible bar width scales with progress over both halves. Example: fill width 50 and
        // cursorPos 40 give 100 * 40 / 100 = 40 px.
        graphics.setClip((Game.screenWidth >> 1) - this.barFill.getWidth(), y - (this.barFill.getHeight() >> 1), (this.barFill.getWidth() << 1) * this.cursorPos / 100, this.barFill.getHeight());
        if (this.barFill != null) {
            graphics.drawImage(this.barFill, (Game.screenWidth >> 1) - this.barFill.getWidth(), y, 6);
            graphics.drawImage(this.barFill, Game.screenWidth >> 1, y, 6);
        }

        if (this.barImage != null) {
            // The digit strip holds 12 equal cells, so each glyph is a twelfth of the image width.
            drawLongNumber(graphics, this.barImage, this.barImage.getWidth() / 12, this.barImage.getHeight(), (long) this.cursorPos, Game.screenWidth >> 1,
                    y + this.barCap.getHeight() + (this.barCap.getHeight() >> 1), 1);
        }

    }

    // Loads one step of the game data per call, cursorPos advances by 5
    public final void loadStage() {
        // cursorPos starts at 0 and steps by 5, so only labels that are multiples of 5 are ever
        // reached. Steps 0 through 100 take 21 calls before the state changes.
        switch (cursorPos) {
            case 0:
                getInstance().loadData();
                break;
            case 15:
                musicPlayer = createPlayer("/0.mid");
                battleMusic = createPlayer("/1.mid");
                setPlayer(musicPlayer);
                break;
            case 35: {
                iSpace = Game.screenWidth - (Game.textMargin << 1);
                // Centers a text width rounded down to whole glyphs. Example: screen 240, margin
                // 10, glyph 12 gives iSpace 220, 18 glyphs or 216 px, and layoutX 12.
                layoutX = (Game.screenWidth - iSpace / Game.glyphWidth * Game.glyphWidth) / 2;
                N_Size = 0;

                // Break bodyText into lines no wider than iSpace
                String text = bodyText;
                int maxWidth = iSpace;
                int lineWidth = 0;
                int start = 0;
                int pos = 0;
                int length = text.length();
                // The initial capacity divides by maxWidth, so iSpace must be positive before this
                // step runs.
                Vector lines = new Vector(Game.font.stringWidth(text) / maxWidth, 4);
                while (pos < length) {
                    char c;
                    for (; pos < length && (c = text.charAt(pos)) != '\n'; pos++) {
                        int charWidth = Game.font.charWidth(c);
                        if (lineWidth + charWidth > maxWidth) {
                            break;
                        }
                        lineWidth += charWidth;
                    }
                    // a line broken inside a word keeps the breaking character for the next line
                    boolean brokeInWord = false;
                    if (pos < length) {
                        switch (text.charAt(pos)) {
                            case '\n':
                            case ' ':
                                break;
                            default:
                                brokeInWord = true;
                                break;
                        }
                    }
                    lines.addElement(pos > start ? text.substring(start, pos) : "");
                    // Skips the newline or space the line stopped on, so a line never begins with
                    // that separator.
                    pos++;
                    start = pos;
                    // Undoing the skip keeps the overflowing character as the first one of the
                    // next line. Empty text gives an empty array, and a final newline adds no
                    // trailing empty line.
                    if (brokeInWord) {
                        start--;
                        pos--;
                    }
                    lineWidth = 0;
                }
                String[] result = new String[lines.size()];
                for (int i = 0; i < lines.size(); i++) {
                    result[i] = lines.elementAt(i).toString();
                }
                bodyLines = result;

                noteLines = wrapText(noteText, iSpace, 0);
                hintLines = wrapText(hintText, iSpace, 0);
                infoLines = wrapText(infoText, iSpace, 0);
                tipLines = wrapText(tipText, iSpace, 0);
                footerLines = wrapText(footerText, iSpace, 0);
                pageLines = new String[pageTexts.length][];
                for (int i = 0; i < pageTexts.length; i++) {
                    pageLines[i] = wrapText(pageTexts[i], iSpace, 0);
                }
                extraPageLines = new String[extraPageTexts.length][];
                for (int i = 0; i < extraPageTexts.length; i++) {
                    extraPageLines[i] = wrapText(extraPageTexts[i], iSpace, 0);
                }
                break;
            }
            case 50:
                if (backgroundImage2 == null) {
                    backgroundImage2 = ImageLoader.load("/sound.io");
                }

                if (explosionImage == null) {
                    explosionImage = ImageLoader.load("/OC.io");
                }

                // These tables and images are static and loaded only while null, so a new canvas
                // instance reuses them instead of reading the package again.
                if (paletteTable == null) {
                    paletteTable = Sprites.loadPdat("/swordLight.pkg", "swordLight.pdat");
                }

                if (collisionMaps == null) {
                    collisionMaps = Sprites.loadMdat("/swordLight.pkg", "swordLight.mdat");
                }

                if (animationTables == null) {
                    animationTables = Sprites.loadFdat("/swordLight.pkg", "swordLight.fdat");
                }

                // The frame count comes from paletteTable (four entries per frame), so the pdat
                // must be loaded first. Example: 48 entries give 12 frames.
                if (numberImages == null) {
                    numberImages = new Image[paletteTable.length >> 2];
                }

                for (int i = 0; i < (paletteTable.length >> 2); ++i) {
                    if (numberImages[i] == null) {
                        numberImages[i] = Sprites.loadImage("/swordLight.pkg", "f-" + i + ".png");
                    }
                }

                if (bonusImage == null) {
                    bonusImage = ImageLoader.load("/coverImg.io");
                }

                if (coverTileImage == null) {
                    coverTileImage = ImageLoader.load("/coverTile.io");
                }

                // coverSpiritImages must already be an array of at least three slots; this step
                // only fills empty ones.
                if (coverSpiritImages[0] == null) {
                    coverSpiritImages[0] = ImageLoader.load("/coverSpirit1.io");
                }

                if (coverSpiritImages[1] == null) {
                    coverSpiritImages[1] = ImageLoader.load("/coverSpirit2.io");
                }

                if (coverSpiritImages[2] == null) {
                    coverSpiritImages[2] = ImageLoader.load("/coverSpirit3.io");
                }

                if (beamImage == null) {
                    beamImage = ImageLoader.load("/copyrightBoard.io");
                }

                if (bottomOverlayImage == null) {
                    bottomOverlayImage = ImageLoader.load("/copyrightText.io");
                }
                break;
            case 65:
                if (cmdPointPdata == null) {
                    cmdPointPdata = Sprites.loadPdat("/cmdPoint.pkg", "cmdPoint.pdat");
                }

                if (animSequences == null) {
                    animSequences = Sprites.loadMdat("/cmdPoint.pkg", "cmdPoint.mdat");
                }

                if (levelData2 == null) {
                    levelData2 = Sprites.loadFdat("/cmdPoint.pkg", "cmdPoint.fdat");
                }

                if (animFrames == null) {
                    // As with swordLight, the frame count is a quarter of the cmdPoint pdat
                    // length, so the pdat load must come first.
                    animFrames = new Image[cmdPointPdata.length >> 2];
                }

                for (int i = 0; i < (cmdPointPdata.length >> 2); ++i) {
                    if (animFrames[i] == null) {
                        animFrames[i] = Sprites.loadImage("/cmdPoint.pkg", "f-" + i + ".png");
                    }
                }

                if (gameTipImage == null) {
                    gameTipImage = ImageLoader.load("/gameTip.io");
                }

                if (dialogImage == null) {
                    dialogImage = ImageLoader.load("/titleBoard_F.io");
                }

                if (mapLevelImage == null) {
                    mapLevelImage = ImageLoader.load("/mapLevelImg.io");
                }

                if (buttonPressImage == null) {
                    buttonPressImage = ImageLoader.load("/menuPopupText.io");
                }

                if (optionCmdTextImage == null) {
                    optionCmdTextImage = ImageLoader.load("/optionCmdText.io");
                }

                if (characterImage == null) {
                    characterImage = ImageLoader.load("/help.io");
                }

                if (background == null) {
                    background = ImageLoader.load("/menuBack1.io");
                }

                if (frameImage == null) {
                    frameImage = ImageLoader.load("/menuBack2_1.io");
                }

                if (edgeTile == null) {
                    edgeTile = ImageLoader.load("/menuBack2_2.io");
                }

                if (ceilingImage == null) {
                    ceilingImage = ImageLoader.load("/menuBack2_3.io");
                }

                if (abImage1 == null) {
                    abImage1 = ImageLoader.load("/abImg1.io");
                }

                if (abImage2 == null) {
                    abImage2 = ImageLoader.load("/abImg2.io");
                }

                if (cmdOkImage == null) {
                    cmdOkImage = ImageLoader.load("/cmdOK.io");
                }

                if (cmdBackImage == null) {
                    cmdBackImage = ImageLoader.load("/cmdBack.io");
                }

                if (arrowImage == null) {
                    arrowImage = ImageLoader.load("/cmdPause.io");
                }

                if (cmdBoardImage == null) {
                    cmdBoardImage = ImageLoader.load("/cmdBoard.io");
                }

                if (bottomBoardImage == null) {
                    bottomBoardImage = ImageLoader.load("/bottomBoard.io");
                }

                if (sliderImage == null) {
                    sliderImage = ImageLoader.load("/winLeft.io");
                }

                if (checkboxImage == null) {
                    checkboxImage = ImageLoader.load("/winRight.io");
                }

                if (overLeftImage == null) {
                    overLeftImage = ImageLoader.load("/overLeft.io");
                }

                if (overRightImage == null) {
                    overRightImage = ImageLoader.load("/overRight.io");
                }

                if (countTextImage == null) {
                    countTextImage = ImageLoader.load("/countText.io");
                }

                if (myButtonImage == null) {
                    myButtonImage = ImageLoader.load("/myButtonImg.io");
                }

                if (myButtonTextImage == null) {
                    myButtonTextImage = ImageLoader.load("/myButtonText.io");
                }

                if (brightMsgCmdImage == null) {
                    brightMsgCmdImage = ImageLoader.load("/brightMsgCmd.io");
                }
                break;
            case 75:
                // The formula set is created here and prepared at step 90, so prepare always runs
                // on the set made by this call.
                Formulas.formulaSet = FormulaLoader.create();
                break;
            case 90:
                Formulas.formulaSet.prepare();
                FormulaLoader.init();
                break;
            case 100:
                loadMenuImages();
                break;
            default:
                break;
        }

        cursorPos += 5;
        // After step 100 cursorPos becomes 105. It is reset to 0 so the next loader, intro or
        // outro pass starts from the beginning.
        if (cursorPos > 100) {
            cursorPos = 0;
            Game.setState((byte) 3);
        }

        Game.frameTick();
    }

    public final void updateIntro() {
        // cursorPos steps by 5, so each run of labels is met at most once per pass; the extra
        // labels cover a starting value between 0 and 4.
        switch (cursorPos) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                pauseMusic();
                Formulas.reset();
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                setPlayer(musicPlayer);
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                loadMenuImages();
                break;
            default:
                break;
        }

        cursorPos += 5;
        if (cursorPos > 100) {
            cursorPos = 0;
            // Music paused at the first step is resumed only after the whole pass completes.
            resumeMusic();
            Game.setState((byte) 8);
        }

        Game.frameTick();
    }

    public final void updateOutro() {
        switch (cursorPos) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                pauseMusic();
                Formulas.reset();
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                setPlayer(musicPlayer);
                break;
            case 30:
            case 31:
            case 32:
                loadMenuImages();
                break;
            default:
                break;
        }

        cursorPos += 5;
        if (cursorPos > 100) {
            cursorPos = 0;
            resumeMusic();
            Game.setState((byte) 5);
        }

        Game.frameTick();
    }
}
