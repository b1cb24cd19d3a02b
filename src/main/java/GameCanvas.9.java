import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 游戏画布类
 */
public final class GameCanvas extends Canvas implements PlayerListener, Runnable {
    private static GameCanvas instance;
    private Image backgroundImage;
    private Image characterImage2;
    private Image backgroundImage2;
    private Image barBgImage;
    private Image buttonImage2;
    private Image barImage;
    private Image digits;
    private static short[][] animSequences;
    private Image barCap;
    private Image barFill;
    private Image bantouRed;
    private Image arrowImage2;
    private Image helperImage;
    private Image cmdMsg;
    private Image background;
    private Image continueGame;
    private Image backMenu;
    private Image markerOff;
    private Image healthImage;
    private Image ammoImage;
    private Image mpActive;
    private Image cloudImage;
    private Image hpActive;
    private Image fallbackImage;
    private Image bannerBoard;
    private Image comboBoard;
    private Image cursorImage3;
    private Image bottomImage;
    private Image bodyImage;
    private Image bannerImage;
    private Image bottomMsg;
    private Image cornerImage;
    private Image buttonImage;
    private Image countDigits;
    private Image bannerText;
    private Image bantouBlack;
    private Image chainImage;
    private Image barrelImage;
    private Image backImage;
    private Image comboNumImg;
    private Image comboText;
    private Image cmdUpImage;
    private Image gateImage;
    private Image leverImage;
    private Image buttonPressImage;
    private Image bonusImage;
    private Image dialogImage;
    private Image mapBoardImage;
    private Image gameOverImage;
    private Image introImg;
    private Image endImg;
    private Image helpImage;
    private Image[] digitImages;
    private Image fiveDg;
    private Image poundDg;
    private Image fiveMarkDg;
    private Image poundMarkDg;
    private Image boardDg;
    private Image dialogImage2;
    private Image cursorImage;
    private Image overLeftImage;
    private Image barFrameImage;
    private Image bossBar;
    private Image borderImage;
    private Image marqueeImage;
    private int[] columnOffsets;
    private int countF;
    private int[][] enemyStats;
    private int[][] bossStats;
    private static int[][] iconTable;
    private static int[][] bonusStates;
    private int gem;
    private static int sessionCounter;
    private String title;
    private String title2;
    private String[] aboutLines;
    private String[] enemyNames;
    private String[] captionLines;
    private int currentStage2;
    private Player battleMusic;
    private int frameCount;
    private int[][] levelData;
    public static int fpsLimit;
    public static int difficulty;
    private int characterIndex;
    private byte phase;
    private int hero;
    private int bonusExp;
    private static int elapsedTime;
    private static byte animState;
    private static int blinkTimer;
    private int lastKey;
    private int counter;
    private String[] labels;
    private int cursorPos;
    private boolean dialogDone;
    /**
     * Snapshot written by save() and read back by update(). Row 0 holds hp, mp, coins, lives, xp,
     * gold and time. Row 1 holds inventory. Rows 2, 4 and 6 hold column 0 of enemyStats, bossStats
     * and iconTable. Row 3 holds hero and row 5 bonusExp. Rows 7 and 8 hold bonusStates columns 0
     * and 1. Row 9 holds countF and gem, and row 10 the six StageData stage values. Each row must
     * be at least as long as the array it mirrors.
     */
    private long[][] records;
    private int cursor;
    private int delay;
    private static boolean restartPending;
    private static boolean autoPlay;
    private static byte bonusPhase;
    private boolean bonusActive;
    private boolean loaded;
    private boolean active;
    private boolean fontReady;
    private boolean ready;
    private static Player musicPlayer2;

    /**
     * Runs one step of a load sequence per call, keyed on cursorPos. Each call adds 5, so from 0
     * the steps at 0, 5, 50 and 90 do work, and the call that passes 100 ends the sequence.
     */
    public final void update() {
        switch (cursorPos) {
            // When cursorPos moves in steps of 5 from 0, both 0 and 5 fall in this range, so
            // pauseMusic runs twice.
            case 0: case 1: case 2: case 3: case 4: case 5: pauseMusic(); break;

            case 50: case 51: case 52: case 53: case 54: StageData.getInstance().enterStage(currentStage2); break;

            case 90: case 91: case 92: case 93: case 94: {
                // save() sets dialogDone when it stores a snapshot in records. Without a snapshot
                // the game starts fresh; with one, the snapshot is restored below.
                if (!dialogDone) {
                    loadData();
                    getInstance().resetGame();
                    GameFlow.cursorMenu.setState((byte) 16);
                    GameFlow.menus[0] = GameFlow.cursorMenu;
                    break;
                }
                int stage;
                GameFlow.cursorMenu.setState((byte) 0);
                GameFlow.menus[0] = GameFlow.cursorMenu;
                GameCanvas gc = getInstance();
                setIntroState((byte) 0);
                elapsedTime = 0;
                gc.delay = 30;
                GameFlow.pendingExit = false;
                GameFlow.pendingSave = false;
                restartPending = false;
                autoPlay = false;
                gc.layoutPages(gc.currentStage2);
                animState = 0;
                blinkTimer = 0;
                gc.bonusActive = false;
                gc.loaded = false;
                gc.active = false;
                gc.ready = false;
                gc.fontReady = false;
                // Positions here must mirror save() exactly, or a value comes back into the wrong
                // field. The (int) casts drop the high bits of anything outside int range.
                PlayerStats.hp = (int) records[0][0];
                PlayerStats.mp = (int) records[0][1];
                GameData.coins = (int) records[0][2];
                GameData.lives = (int) records[0][3];
                GameData.xp = (int) records[0][4];
                GameData.gold = (int) records[0][5];
                // time stays a long in both directions and is not narrowed.
                GameData.time = records[0][6];
                for (stage = 0; stage < GameData.inventory.length; ++stage) {
                    // Inventory entries are narrowed back to byte, matching the byte values save()
                    // widened.
                    GameData.inventory[stage] = (byte) ((int) records[1][stage]);
                }
                // Only column 0 of each enemyStats, bossStats and iconTable row is restored. Other
                // columns keep their current values.
                for (stage = 0; stage < enemyStats.length; ++stage) {
                    enemyStats[stage][0] = (int) records[2][stage];
                }
                hero = (int) records[3][0];
                for (stage = 0; stage < bossStats.length; ++stage) {
                    bossStats[stage][0] = (int) records[4][stage];
                }
                bonusExp = (int) records[5][0];
                for (stage = 0; stage < iconTable.length; ++stage) {
                    iconTable[stage][0] = (int) records[6][stage];
                }
                for (stage = 0; stage < bonusStates.length; ++stage) {
                    bonusStates[stage][0] = (int) records[7][stage];
                }
                for (stage = 0; stage < bonusStates.length; ++stage) {
                    bonusStates[stage][1] = (int) records[8][stage];
                }
                countF = (int) records[9][0];
                gem = (int) records[9][1];
                StageData.stageA = (int) records[10][0];
                StageData.stageB = (int) records[10][1];
                StageData.stageC = (int) records[10][2];
                StageData.stageD = (int) records[10][3];
                StageData.stageE = (int) records[10][4];
                StageData.stageF = (int) records[10][5];
                // Each slot whose third entry is below limits[0] adds one to its count. The counts
                // are not zeroed here, so the totals add to what they already held.
                for (stage = 0; stage < Progress.slotsA.length; ++stage) {
                    if (Progress.slotsA[stage][2] >= Progress.limits[0]) continue;
                    ++Progress.countA;
                }
                for (stage = 0; stage < Progress.slotsB.length; ++stage) {
                    if (Progress.slotsB[stage][2] >= Progress.limits[0]) continue;
                    ++Progress.countB;
                }
                for (stage = 0; stage < Progress.slotsC.length; ++stage) {
                    if (Progress.slotsC[stage][2] >= Progress.limits[0]) continue;
                    ++Progress.countC;
                }
                for (stage = 0; stage < Progress.slotsD.length; ++stage) {
                    if (Progress.slotsD[stage][2] >= Progress.limits[0]) continue;
                    ++Progress.countD;
                }
                // For timesA and timesB, an entry below limits[0] also clears its done flag. The
                // timesB loop also increments this canvas's counter.
                for (stage = 0; stage < Progress.timesA.length; ++stage) {
                    if (Progress.timesA[stage] >= Progress.limits[0]) continue;
                    Progress.doneA[stage] = false;
                    ++Progress.countE;
                }
                for (stage = 0; stage < Progress.timesB.length; ++stage) {
                    if (Progress.timesB[stage] >= Progress.limits[0]) continue;
                    Progress.doneB[stage] = false;
                    ++Progress.countF;
                    ++counter;
                }
                Progress.counter = 0;
                break;
            }
            default:
                break;
        }
        // Example: cursorPos 100 becomes 105, which exceeds 100. It resets to 0, music resumes and
        // mode 2 starts in that same call.
        cursorPos += 5;
        if (cursorPos > 100) {
            cursorPos = 0;
            resumeMusic();
            GameFlow.setMode((byte) 2);
        }
        Device.flush();
    }

    /**
     * Captures live progress into records, which update() restores from. Nothing happens while
     * PlayerStats.hp is below limits[0].
     */
    public final void save() {
        if (PlayerStats.hp >= Progress.limits[0]) {
            // The snapshot is written only while dialogDone is false, and writing it sets the
            // flag, so later calls keep the first snapshot.
            if (!dialogDone) {
                System.out.println("save");
                dialogDone = true;
                records[0][0] = PlayerStats.hp;
                records[0][1] = PlayerStats.mp;
                records[0][2] = GameData.coins;
                records[0][3] = GameData.lives;
                records[0][4] = GameData.xp;
                records[0][5] = GameData.gold;
                records[0][6] = GameData.time;
                for (int tmp = 0; tmp < GameData.inventory.length; ++tmp) {
                    records[1][tmp] = (long) GameData.inventory[tmp];
                }
                for (int tmp = 0; tmp < enemyStats.length; ++tmp) {
                    records[2][tmp] = (long) enemyStats[tmp][0];
                }
                records[3][0] = (long) hero;
                for (int tmp = 0; tmp < bossStats.length; ++tmp) {
                    records[4][tmp] = (long) bossStats[tmp][0];
                }
                records[5][0] = (long) bonusExp;
                for (int tmp = 0; tmp < iconTable.length; ++tmp) {
                    records[6][tmp] = (long) iconTable[tmp][0];
                }
                for (int tmp = 0; tmp < bonusStates.length; ++tmp) {
                    records[7][tmp] = (long) bonusStates[tmp][0];
                }
                for (int tmp = 0; tmp < bonusStates.length; ++tmp) {
                    records[8][tmp] = (long) bonusStates[tmp][1];
                }
                records[9][0] = (long) countF;
                records[9][1] = (long) gem;
                records[10][0] = StageData.stageA;
                records[10][1] = StageData.stageB;
                records[10][2] = StageData.stageC;
                records[10][3] = StageData.stageD;
                records[10][4] = StageData.stageE;
                records[10][5] = StageData.stageF;
            }
            // Progress.counter increments on every call that passes the hp check, whether or not a
            // snapshot was written.
            ++Progress.counter;
        }
    }

    /**
     * Draws a loading bar whose fill tracks cursorPos as a percentage.
     */
    public final void drawBar(Graphics g) {
        int rx0 = Device.screenWidth / 20;
        int ry0 = Device.screenWidth / 6;
        int ry1 = Device.screenWidth - Device.screenWidth / 8;
        int cx = Device.screenHeight >> 1;
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawHintDialog(g, fpsLimit, rx0, ry0);
        int n = cursorPos;
        // Anchor 6 is LEFT|VCENTER. The cap is drawn once ending at cx and once mirrored starting
        // at cx, forming a symmetric frame.
        g.drawImage(barCap, cx - barCap.getWidth(), ry1, 6);
        ImageUtil.drawSprite(g, barCap, cx, ry1, 6, ImageUtil.flipHorizontal);
        // The clip reveals the two fill halves from the left in proportion to n out of 100.
        // Example: fill width 40 and n = 50 give a clip width of 50 * 80 / 100 = 40, which shows
        // only the left half. The clip is centred vertically on ry1 to match the VCENTER anchor.
        g.setClip(cx - barFill.getWidth(), ry1 - (barFill.getHeight() >> 1), n * (barFill.getWidth() << 1) / 100, barFill.getHeight());
        g.drawImage(barFill, cx - barFill.getWidth(), ry1, 6);
        g.drawImage(barFill, cx, ry1, 6);
        // barImage is read as a strip of 12 equal-width cells. The number sits one and a half cap
        // heights below the bar.
        drawLongNumber(g, barImage, barImage.getWidth() / 12, barImage.getHeight(), (long) n, cx, ry1 + barCap.getHeight() + (barCap.getHeight() >> 1), Graphics.HCENTER);
    }

    /**
     * A second staged sequence on the same cursorPos counter. It releases images, starts music and
     * loads data, reloads HUD images, enters the stage, then spawns waves, bosses and items.
     * Passing 100 resets it and switches to screen 15 and mode 1.
     */
    public final void tickState() {
        switch (cursorPos) {
            case 0: {
                pauseMusic();
                GameCanvas gc = getInstance();
                // Dropping these references lets the images be reclaimed while the stage loads.
                // Drawing code that uses them needs them loaded again first.
                gc.digitImages[0] = null;
                gc.digitImages[1] = null;
                gc.digitImages[2] = null;
                gc.digitImages[3] = null;
                gc.digitImages[4] = null;
                gc.gateImage = null;
                gc.mapBoardImage = null;
                gc.gameOverImage = null;
                gc.introImg = null;
                gc.endImg = null;
                gc.helpImage = null;
                break;
            }
            case 15: {
                setPlayer(battleMusic);
                loadData();
                break;
            }
            case 55: {
                // Each image loads only when its field is null, so running this step again does
                // not reload what is already held. gc is this, so gc.field and the bare field name
                // the same storage.
                getInstance().resetGame();
                GameCanvas gc = this;
                if (leverImage == null) {
                    leverImage = ImageLoader.loadImage("/pauseMenuText.io");
                }
                if (continueGame == null) {
                    continueGame = ImageLoader.loadImage("/continuGame.io");
                }
                if (backMenu == null) {
                    backMenu = ImageLoader.loadImage("/backMenu.io");
                }
                if (barrelImage == null) {
                    barrelImage = ImageLoader.loadImage("/msgHP.io");
                }
                if (backImage == null) {
                    backImage = ImageLoader.loadImage("/msgMP.io");
                }
                if (buttonImage2 == null) {
                    buttonImage2 = ImageLoader.loadImage("/keyTip.io");
                }
                if (cmdMsg == null) {
                    cmdMsg = ImageLoader.loadImage("/cmdMsg.io");
                }
                if (arrowImage2 == null) {
                    arrowImage2 = ImageLoader.loadImage("/arrowTip.io");
                }
                if (backgroundImage == null) {
                    backgroundImage = ImageLoader.loadImage("/topUI.io");
                }
                if (characterImage2 == null) {
                    characterImage2 = ImageLoader.loadImage("/roleHead.io");
                }
                if (backgroundImage2 == null) {
                    backgroundImage2 = ImageLoader.loadImage("/hpbar1.io");
                }
                if (barBgImage == null) {
                    barBgImage = ImageLoader.loadImage("/hpbar2.io");
                }
                if (barImage == null) {
                    barImage = ImageLoader.loadImage("/smallNumber1.io");
                }
                if (digits == null) {
                    digits = ImageLoader.loadImage("/smallNumber2.io");
                }
                if (bantouRed == null) {
                    bantouRed = ImageLoader.loadImage("/bantouRed.io");
                }
                if (comboNumImg == null) {
                    comboNumImg = ImageLoader.loadImage("/comboNumImg.io");
                }
                if (comboText == null) {
                    comboText = ImageLoader.loadImage("/comboText.io");
                }
                if (barFrameImage == null) {
                    barFrameImage = ImageLoader.loadImage("/enemyBar.io");
                }
                if (bossBar == null) {
                    bossBar = ImageLoader.loadImage("/bossBar.io");
                }
                if (borderImage == null) {
                    borderImage = ImageLoader.loadImage("/enemyBarHead.io");
                }
                if (marqueeImage == null) {
                    marqueeImage = ImageLoader.loadImage("/tipGameText.io");
                }
                if (helperImage == null) {
                    helperImage = ImageLoader.loadImage("/msgTipArrow.io");
                }
                if (gc.cursorImage3 == null) {
                    gc.cursorImage3 = ImageLoader.loadImage("/focusImg.io");
                }
                if (gc.bottomImage == null) {
                    gc.bottomImage = ImageLoader.loadImage("/skillText.io");
                }
                if (gc.bodyImage == null) {
                    gc.bodyImage = ImageLoader.loadImage("/skillAtk.io");
                }
                if (gc.bannerImage == null) {
                    gc.bannerImage = ImageLoader.loadImage("/expText.io");
                }
                if (gc.bottomMsg == null) {
                    gc.bottomMsg = ImageLoader.loadImage("/bottomMsg.io");
                }
                if (gc.bannerText == null) {
                    gc.bannerText = ImageLoader.loadImage("/bannerText.io");
                }
                if (gc.cornerImage == null) {
                    gc.cornerImage = ImageLoader.loadImage("/skillExpNum.io");
                }
                if (gc.buttonImage == null) {
                    gc.buttonImage = ImageLoader.loadImage("/myExpNum.io");
                }
                if (gc.countDigits == null) {
                    gc.countDigits = ImageLoader.loadImage("/myExpNum2.io");
                }
                if (gc.comboBoard == null) {
                    gc.comboBoard = ImageLoader.loadImage("/comboBoard.io");
                }
                if (gc.markerOff == null) {
                    gc.markerOff = ImageLoader.loadImage("/skillBoard.io");
                }
                if (gc.healthImage == null) {
                    gc.healthImage = ImageLoader.loadImage("/skillActive.io");
                }
                if (gc.ammoImage == null) {
                    gc.ammoImage = ImageLoader.loadImage("/skillNull.io");
                }
                if (gc.mpActive == null) {
                    gc.mpActive = ImageLoader.loadImage("/mpActive.io");
                }
                if (gc.cloudImage == null) {
                    gc.cloudImage = ImageLoader.loadImage("/mpBoard.io");
                }
                if (gc.hpActive == null) {
                    gc.hpActive = ImageLoader.loadImage("/hpActive.io");
                }
                if (gc.fallbackImage == null) {
                    gc.fallbackImage = ImageLoader.loadImage("/hpBoard.io");
                }
                if (gc.bannerBoard == null) {
                    gc.bannerBoard = ImageLoader.loadImage("/bannerBoard.io");
                }
                if (gc.bantouBlack == null) {
                    gc.bantouBlack = ImageLoader.loadImage("/bantouBlack.io");
                }
                if (gc.chainImage == null) {
                    gc.chainImage = ImageLoader.loadImage("/popupText.io");
                }
                if (gc.fiveDg == null) {
                    // These images all come from one package file, each picked by its entry name.
                    gc.fiveDg = ImageUtil.loadPackImage("/dialog.pkg", "fiveDG.png");
                }
                if (gc.poundDg == null) {
                    gc.poundDg = ImageUtil.loadPackImage("/dialog.pkg", "poundDG.png");
                }
                if (gc.fiveMarkDg == null) {
                    gc.fiveMarkDg = ImageUtil.loadPackImage("/dialog.pkg", "fiveMarkDG.png");
                }
                if (gc.poundMarkDg == null) {
                    gc.poundMarkDg = ImageUtil.loadPackImage("/dialog.pkg", "poundMarkDG.png");
                }
                if (gc.boardDg == null) {
                    gc.boardDg = ImageUtil.loadPackImage("/dialog.pkg", "boardDG.png");
                }
                if (gc.dialogImage2 == null) {
                    gc.dialogImage2 = ImageUtil.loadPackImage("/dialog.pkg", "lineDG.png");
                }
                if (gc.cursorImage != null) break;
                gc.cursorImage = ImageUtil.loadPackImage("/dialog.pkg", "roleHeadDG.png");
                break;
            }
            case 65: {
                StageData.getInstance().enterStage(currentStage2);
                break;
            }
            case 75: {
                // Spawns a wave for each index whose flag is set.
                for (int tmp = 0; tmp < Progress.flags.length; ++tmp) {
                    if (!Progress.flags[tmp]) continue;
                    Spawner.spawnWave(tmp);
                }
                GameFlow.cursorMenu.setState((byte) 16);
                GameFlow.menus[0] = GameFlow.cursorMenu;
                break;
            }
            case 85: {
                for (int tmp = 0; tmp < Progress.bossFlags.length; ++tmp) {
                    if (!Progress.bossFlags[tmp]) continue;
                    Bosses.spawnBoss(tmp);
                }
                break;
            }
            // Items drop here, and after the increment below the same call finishes the sequence.
            case 100: {
                for (int tmp = 0; tmp < Progress.itemFlags.length; ++tmp) {
                    if (!Progress.itemFlags[tmp]) continue;
                    Items.dropItem(tmp);
                }
                break;
            }
            default:
                break;
        }
        cursorPos += 5;
        if (cursorPos > 100) {
            cursorPos = 0;
            resumeMusic();
            Device.setScreen((byte) 15);
            GameFlow.setMode((byte) 1);
        }
        Device.flush();
    }

    private void drawTitle(Graphics g) {
        int w = buttonPressImage.getWidth();
        // buttonPressImage is split into three equal-height rows, and h is one row.
        int h = buttonPressImage.getHeight() / 3;
        drawBackdrop(g);
        drawLongNumber(g, buttonPressImage, 0, 0, w, h, (Device.screenHeight >> 1) - (w >> 1), 300);
    }

    /** score = a * 30 + b * 2, capped at 9999. */
    private static int calcScore(int itemCount, int bonus) {
        // Example: 100 items and bonus 500 give 3000 + 1000 = 4000. Only the upper bound is
        // clamped, so negative results pass through.
        int score = itemCount * 30 + (bonus << 1);
        if (score > 9999) {
            score = 9999;
        }
        return score;
    }

    /** rank = score / 1500, capped at 4. */
    private static int calcLevel(int score) {
        // Example: 4000 gives 2, and 9999 gives 6, which is capped to 4. Level 4 is therefore
        // reached from 6000.
        int level = score / 1500;
        if (level > 4) {
            level = 4;
        }
        return level;
    }

    /** Draw the epilogue screen. */
    public final void drawEnding(Graphics g) {
        int rx0 = Device.screenWidth / 20;
        int ry0 = Device.screenWidth / 6;
        int ry1 = Device.screenWidth * 3 / 5;
        int cx = Device.screenHeight >> 1;
        g.drawImage(background, cx, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(dialogImage, cx, rx0, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 247, 153);
        // The heading's top sits one line spacing above the dialog image's bottom edge.
        drawText(g, "尾声", cx, rx0 + (dialogImage.getHeight() - Device.lineSpacing), Graphics.TOP | Graphics.HCENTER);
        g.setColor(250, 205, 137);
        // Caption lines are laid out between one sixth and three fifths of screenWidth.
        drawCaption(g, captionLines, ry0, ry1);
        drawProgressBar(g, 1);
    }

    public final void handleInput2() {
        // Animations advance on every call before keys are checked, so the exiting frame still
        // animates.
        updateAnimations();
        tickAnimation();
        if (Device.isPressed(14) || Device.isPressed(5)) {
            GameFlow.setMode((byte) 10);
        }
    }

    private void drawTiledBar(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        // Draws h / tileHeight + 1 tiles so a partial last tile still reaches the bottom, and the
        // clip trims the overhang. Example: h 50 and tile height 16 draw 4 tiles covering 64
        // pixels, cut back to 50.
        for (int tmp = 0; tmp < h / bantouBlack.getHeight() + 1; ++tmp) {
            // Anchor 20 is TOP|LEFT.
            g.drawImage(bantouBlack, x, y + bantouBlack.getHeight() * tmp, 20);
        }
        setClipRegion(g);
    }
}
