/*
 * Drives most screens of an action game on one MIDP Canvas: logos, the sound prompt, the cover,
 * the main, pause, sound and help menus, scrolling text pages, level select, the skill shop, the
 * in-stage HUD, stage dialogs, the results tally and the game-over panel. Screens come in pairs, a
 * draw method and an update or input method; the input side reads GameConfig key state and moves
 * on with GameConfig.setScene or Flags.setScreen, often through a curtain whose phases and
 * transitionOffset live in static fields. Several step loaders share loadPercent and do one chunk
 * of loading per call, in steps of 5. Progress is kept in one RecordStore record by saveData and
 * loadData, and in memory in checkpointRecord by save. A second constructor taking a MIDlet
 * decrypts the packed data table, shows the resulting image while run() counts off 32 frames, then
 * calls launchGame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import java.util.Vector;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class GameCanvas extends Canvas implements PlayerListener,		Runnable {
	/**
	 * Holds the object that getInstance builds with the private constructor. An object made with
	 * the public MIDlet constructor is not stored here. selectMusic registers getInstance() as the
	 * player listener, so it reaches this lazily built object rather than the startup canvas.
	 */
	private static GameCanvas instance;
	private Image topPanelImage;
	private Image titleImage;
	private Image logoImage;
	private Image menuImage;
	private Image heroHeadImage;
	private Image panelCorner;
	private Image panelImage;
	private static Image[] tileImages;
	private static short[][] tileFrames;
	private static short[][] tileSequences;
	private static short[] tileIndices;
	private Image heroImage;
	private Image heroShadowImage;
	private Image enemyImage;
	private Image bossImage;
	private short animationTick;
	private Image bulletImage;
	private Image bombImage;
	private Image okCancelImage;
	private Image effectImage;
	private Image sparkImage;
	private Image smokeImage;
	private Image itemImage;
	private Image coinImage;
	private Image heartImage;
	private Image arrowLeftImage;
	private Image arrowRightImage;
	private Image arrowUpImage;
	private Image arrowDownImage;
	private Image expDigits;
	private Image buttonPressedImage;
	private Image titleBoard;
	private Image dialogTopImage;
	private Image dialogBottomImage;
	private Image numberImage;
	private Image smallNumberImage;
	private Image scoreLabelImage;
	private Image levelLabelImage;
	private Image timeLabelImage;
	private Image lifeIconImage;
	private Image starImage;
	private Image lockImage;
	private Image checkImage;
	private Image smallDigits;
	private Image barFillImage;
	private Image hpBarImage;
	private Image mpBarImage;
	private Image portraitImage;
	private Image iconImage;
	private Image skillImage;
	private Image skillFrameImage;
	private Image shopImage;
	private Image priceImage;
	private Image goldImage;
	private Image gemImage;
	private Image chestImage;
	private Image keyImage;
	private Image doorImage;
	private Image mapImage;
	private Image mapMarkerImage;
	private Image mpBoardImage;
	private Image treeImage;
	private Image rockImage;
	private Image grassImage;
	private Image waterImage;
	private Image bridgeImage;
	private Image flagImage;
	private Image signImage;
	private Image pauseImage;
	private Image[] menuItemImages;
	private static Image[] spriteImages;
	private static short[][] spriteFrames;
	private static short[][] spriteSequences;
	private static short[] spriteIndices;
	private Image winImage;
	private Image loseImage;
	private Image newRecordImage;
	private Image rankImage;
	private Image medalImage;
	private Image trophyImage;
	private Image softKeyLeftImage;
	private Image softKeyRightImage;
	private Image[] levelPreviews;
	private Image loadingImage;
	private Image loadingBarImage;
	private Image splashImage;
	private Image levelTexts;
	private Image aboutImage;
	private Image soundOnImage;
	private Image soundOffImage;
	private Image highlightImage;
	private Image shadowImage;
	private Image targetImage;
	private Image comboImage;
	private Image coverImage;
	private Image warningImage;
	private Image readyImage;
	private Image goImage;
	private Image timeUpImage;
	private Image clearImage;
	private Image failImage;
	public int[] stageScores;
	private int[] stageStars;
	private int stageCount;
	private boolean stagesLoaded;
	public int pauseMenuCursor;
	public int unlockedStage;
	private int[][] mapGrid;
	private int[][] collisionGrid;
	private static int[][] enemyTable;
	private static int[][] itemTable;
	private int[][] spawnTable;
	private int spawnCount;
	private static int screenWidth;
	private static int screenHeight;
	private static int halfWidth;
	private String titleText;
	private String loadingText;
	private String pausedText;
	private String gameOverText;
	private String continueText;
	private String backText;
	private String[] menuTexts;
	public String[] optionTexts;
	private String[] helpTexts;
	private String[] aboutTexts;
	private String[] stageNames;
	private String[] itemNames;
	private String[] skillNames;
	private String[][] dialogTexts;
	public String[][] descriptionTexts;
	private String[] tipTexts;
	private int tipIndex;
	private int textScroll;
	private int[] textWidths;
	private static byte language;
	private byte menuIndex;
	private byte subMenuIndex;
	private Player effectPlayer;
	private Image bufferImage;
	private int logoIndex;
	private long[] timers;
	private int[][] enemyStates;
	private boolean[] enemyAlive;
	private int[][] bulletStates;
	private int bulletCount;
	public static int gameState;
	public int score;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
	private boolean gameOverFlag;
	public static int lives;
	private int heroX;
	private int heroY;
	private byte heroDirection;
	private int heroSpeed;
	private int heroFrame;
	private int heroHp;
	private int heroMaxHp;
	private int heroPower;
	private int dialogPageHeight;
	private int[] bonusX;
	private int[] bonusY;
	private int[] bonusTypes;
	private static int mapWidth;
	private static int mapHeight;
	private int scrollX;
	private int scrollY;
	private Image mapCacheImage;
	private Image overlayImage;
	private int overlayAlpha;
	private int fadeStep;
	private int fadeTimer;
	private static byte pressedKey;
	private static byte releasedKey;
	public static boolean touchEnabled;
	private static int touchX;
	private int[] touchPoints;
	private static int touchY;
	private int[] dragPoints;
	private static int dragCount;
	private int holdTimer;
	private static byte inputMode;
	private static int maxCombo;
	private static int[] comboScores;
	private byte comboLevel;
	private int comboTimer;
	private int killCount;
	private int coinCount;
	private int gemCount;
	private int timeLeft;
	private int timeBonus;
	private int totalScore;
	private int bestScore;
	private int scoreStep;
	private String[] rankNames;
	private int[][] rankScores;
	private String[] questNames;
	private int[][] questGoals;
	private String[] stage1Lines;
	private int[][] achievementGoals;
	private String[] upgradeNames;
	private int[][] upgradeCosts;
	private String[] shopNames;
	private int[][] shopPrices;
	private String[][] shopDescriptions;
	private int[][] shopStock;
	private int shopIndex;
	private boolean shopOpen;
	private long[][] recordTimes;
	private static int[] recordScores;
	private int selectedItem;
	private int selectedSkill;
	private int skillCooldown;
	private int skillTimer;
	private int shakeTimer;
	private int shakeOffset;
	private int goArrowTimer;
	private static int[] palette;
	private int messageTimer;
	private int messageX;
	private int messageY;
	int messageIndex;
	private int popupTimer;
	private int popupX;
	private int popupY;
	private int popupValue;
	int tutorialStep;
	boolean tutorialDone;
	boolean tutorialShown;
	private int bossHp;
	private int bossMaxHp;
	private static int bossX;
	private static int bossY;
	private static int bossState;
	private static int bossTimer;
	private static byte bossPhase;
	private static int bossAttack;
	private static boolean bossActive;
	private static long startTime;
	private static long pauseTime;
	private static long lastFrameTime;
	private static int fps;
	private static byte loadStep;
	private static int loadProgress;
	private static boolean loadFinished;
	private boolean running;
	private int idleTimer;
	private static byte volumeLevel;
	private int volumeStep;
	private boolean musicPlaying;
	private static boolean musicLoaded;
	private boolean needRepaint;
	private boolean showFps;
	private boolean showHelp;
	private boolean showAbout;
	private static String resourcePath;
	private static Player backgroundPlayer;
	private static VolumeControl volumeControl;
	private static String[] textTable;
	private static byte[] data;
	private int stateCounter = 0;
	private int seedState;
	private long randomSeed;
	private static long startMillis;
	private static MIDlet midlet;
	private Image screenImage;
	private byte renderMode = 2;
	private final byte[] keyBuffer = new byte[256];
	private int bufferPosition;
	private int bufferLength;
	private int readIndex;
	private int writeIndex;
	private int checksum;
	private int blockSize;
	private int blockCount;
	private long lastTick;
	private int tickCount;
	private byte[] resourceBytes;
	private int[] resourceOffsets;
	private static int resourceCount;
	private static int seed0 = -1200168868;
	private static long seed1 = 466603866;
	private static int seed2 = -1757983097;
	private static long seed3 = -950024296;
	private static int seed4 = -1484669029;
	private static long seed5 = -2029659230;
	private static int seed6 = -1874924638;
	/**
	 * Compared by verifyCheck7 and verifyCheck7Alt with hashString(stringTable[7]) minus
	 * elapsedMs, and both return true when the two differ. checkValue8 below plays the same part
	 * for entry 8 in verifyCheck8.
	 */
	private static long checkValue7 = -1882539872;
	private static int checkValue8 = -163749453;
	private static long seed9 = -126577053;
	private static int seed10 = 1084341405;
	private static long seed11 = 2016421267;
	private static int seed12 = 1132982921;
	private static long seed13 = 456141970;
	private static int seed14 = -2046393683;
	private static long seed15 = 456141970;
	private static int seed16 = -510201987;
	private static long seed17 = 19526;
	private static int seed18 = 19526;
	private static long seed19 = -1882539868;

    /**
     * Ten skill rows read and written by the shop, save(), saveData and loadData. The field is
     * static, so every GameCanvas object sees the same bought flags; the static initializer
     * explains the columns where it fills them.
     */
    static int[][] skillTable;
    /**
     * List of bought skills that are not sitting in a skill slot. Column 0 is 1 for a live entry,
     * and column 1 is the skill id that is also stored in GameData.skillSlots. ownedCount counts
     * the live entries, and equipping a skill removes its row and compacts the list.
     */
    private static int[][] ownedSkills;
    /**
     * stageTip, coverDone, paused and musicOn are public and static, so any class can overwrite
     * them. The starting values set in the static initializer hold only until the first such
     * write.
     */
    public static int stageTip;
    /**
     * Length of the current run of hits. countHit raises it, drawComboText shows it while
     * comboState is 1 to 3, and slideCombo sets it back to 0 when the slide-out ends.
     */
    private static int comboCount;
    /**
     * Highest comboCount since resetGame or a checkpoint restore set it to 0. The tally passes it
     * as the first argument of calcScore, so each combo hit is worth 30 points in the total.
     */
    private static int bestCombo;
    public static boolean coverDone;
    public static boolean paused;
    /**
     * 0 means no shake is running and 1 means one is. startShake moves 0 to 1, and advanceShake
     * returns to 0 after the last offset pair; paintShakenBackground and paintShakeBorders
     * translate only in state 1.
     */
    private static byte shakeState;
    private static int[] shakeOffsets;
    private static int[] tallySlideSteps;
    private static int[] gameOverSlideSteps;
    /**
     * The enemy bar's current value, trail and maximum, set together by showEnemyBar.
     * updateEnemyBar drains the trail toward the current value, and drawEnemyBar scales both
     * against the maximum.
     */
    private static int enemyBarHp;
    private static int enemyBarTrail;
    private static int enemyBarMax;
    private static boolean enemyBarShown;
    /**
     * Long versions of the enemy bar fields, used for the boss bar and set by showBossBar.
     * drawBossBar multiplies by the bar width in long arithmetic before casting each pixel width
     * back to int.
     */
    private static long bossBarHp;
    private static long bossBarTrail;
    private static long bossBarMax;
    private static boolean bossBarShown;
    /**
     * Gates the four stage-0 hints in updateGame. saveData and loadData keep it in the record,
     * finishing stage 0's tally clears it, and resetData or a first-start loadData sets it again.
     */
    private static boolean tutorialOn;
    /**
     * Name of the RecordStore used by saveData and loadData. Both open it with createIfNecessary
     * set to true, so the store is created on first use.
     */
    private static String recordName;
    public static boolean musicOn;
    /**
     * Twenty strings filled by loadResources, each the decimal form of one big-endian int from the
     * first 80 payload bytes. paint then passes one entry per call through unmaskText, and the
     * verify methods hash entries 7 and 8.
     */
    private static String[] stringTable;
    /**
     * Starts at 0 and is raised by incrementStartup once run() has finished its timed loop. Until
     * it reaches 1, getTime returns 0, openResource and getActiveDisplayable return null, and
     * paint keeps drawing the startup image.
     */
    private static int enabledLevel;

    static {
        GameCanvas.stringTable = new String[20];
        GameCanvas.data = new byte[1203];
        GameCanvas.enabledLevel = 0;
        GameCanvas.instance = null;
        // Column 0 is the bought flag, column 1 the experience price, column 2 the skill id passed
        // to showSkill and copied into ownedSkills, and columns 3 and 4 the two figures the shop
        // shows for the selected skill. Row 4, for example, costs 5500, has id 4 and shows 2800
        // and 80.
        GameCanvas.skillTable = new int[][]{{0, 3000, 0, 1200, 30}, {0, 3000, 1, 2000, 35}, {0, 3200, 2, 2800, 40}, {0, 5000, 3, 3600, 45}, {0, 5500, 4, 2800, 80}, {0, 8000, 5, 4800, 55}, {0, 8600, 6, 5600, 90}, {0, 10000, 7, 6400, 80}, {0, 13000, 8, 7500, 100}, {0, 20000, 9, 9999, 233}};
        // There are ten rows, the same count as skillTable, so an index in the range 0 to 9 is
        // valid for both. The second element of each row equals its row index, and the first
        // element starts at 0 in every row.
        GameCanvas.ownedSkills = new int[][]{{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}, {0, 7}, {0, 8}, {0, 9}};
        // With phase 0, neither updateOverlay nor drawOverlay has a matching case, so no overlay
        // runs until setPhase picks 1, 2 or 3.
        GameCanvas.phase = 0;
        GameCanvas.stageTip = 0;
        GameCanvas.comboCount = 0;
        GameCanvas.bestCombo = 0;
        GameCanvas.coverDone = false;
        GameCanvas.paused = false;
        GameCanvas.shakeState = 0;
        // Three x,y pairs: (-3, -3), (3, 3) and (-3, -3). advanceShake moves two entries at a
        // time, so one shake lasts three calls before shakeState returns to 0.
        GameCanvas.shakeOffsets = new int[]{-3, -3, 3, 3, -3, -3};
        // There are 19 entries. The first six match gameOverSlideSteps and the remaining 13 are 0. Those
        // six sum to 10 + 20 + 35 + 45 - 10 + 10 = 110. The entry at index 4 is negative, so code
        // reading this array cannot assume every value is non-negative.
        GameCanvas.tallySlideSteps = new int[]{10, 20, 35, 45, -10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // There are 11 entries, and the first six are the same values as in tallySlideSteps. Each
        // array literal creates its own array, so changing one of them at run time leaves the
        // other unchanged.
        GameCanvas.gameOverSlideSteps = new int[]{10, 20, 35, 45, -10, 10, 0, 0, 0, 0, 0};
        // enemyBarHp, enemyBarTrail and enemyBarMax all start at 1, not 0. enemyBarMax therefore stays
        // non-zero from class load until something assigns it.
        GameCanvas.enemyBarHp = 1;
        GameCanvas.enemyBarTrail = 1;
        GameCanvas.enemyBarMax = 1;
        GameCanvas.enemyBarShown = false;
        GameCanvas.bossBarHp = 1L;
        GameCanvas.bossBarTrail = 1L;
        GameCanvas.bossBarMax = 1L;
        GameCanvas.bossBarShown = false;
        // tutorialOn is the only flag here that starts true. bossBarShown, coverDone, paused, enemyBarShown
        // and musicOn all start false.
        GameCanvas.tutorialOn = true;
        GameCanvas.recordName = "Berserker_RMS";
        GameCanvas.musicOn = false;
        final Object emptyRef = null;
        final byte[] bs = new byte[1203];
        // Fill the packed data table
        data[0] = 2;
        data[1] = -122;
        data[2] = 19;
        data[3] = 71;
        data[4] = 105;
        data[5] = 17;
        data[6] = -47;
        data[7] = -97;
        data[8] = -101;
        data[9] = -96;
        data[10] = 88;
        data[11] = 95;
        data[12] = -109;
        data[13] = -15;
        data[14] = -70;
        data[15] = 14;
        data[16] = 94;
        data[17] = 65;
        data[18] = 109;
        data[19] = 49;
        data[20] = 22;
        data[21] = 83;
        data[22] = -44;
        data[23] = -120;
        data[24] = -117;
        data[25] = 45;
        data[26] = 22;
        data[27] = -109;
        data[28] = -80;
        data[29] = 88;
        data[30] = -10;
        data[31] = 45;
        data[32] = 45;
        data[33] = 1;
        data[34] = -90;
        data[35] = -114;
        data[36] = -16;
        data[37] = -74;
        data[38] = -25;
        data[39] = 14;
        data[40] = -127;
        data[41] = 20;
        data[42] = 36;
        data[43] = -120;
        data[44] = 48;
        data[45] = 35;
        data[46] = 121;
        data[47] = -91;
        data[48] = -72;
        data[49] = -64;
        data[50] = -52;
        data[51] = 14;
        data[52] = 18;
        data[53] = -96;
        data[54] = 10;
        data[55] = 9;
        data[56] = -36;
        data[57] = 14;
        data[58] = 63;
        data[59] = 30;
        data[60] = -103;
        data[61] = -65;
        data[62] = 93;
        data[63] = 38;
        data[64] = 90;
        data[65] = 62;
        data[66] = 21;
        data[67] = -27;
        data[68] = 121;
        data[69] = 39;
        data[70] = -16;
        data[71] = 115;
        data[72] = -65;
        data[73] = 98;
        data[74] = 85;
        data[75] = -49;
        data[76] = 42;
        data[77] = 64;
        data[78] = 125;
        data[79] = -107;
        data[80] = 4;
        data[81] = 108;
        data[82] = -68;
        data[83] = 63;
        data[84] = 120;
        data[85] = -13;
        data[86] = -121;
        data[87] = -27;
        data[88] = -79;
        data[89] = 12;
        data[90] = -9;
        data[91] = 15;
        data[92] = -85;
        data[93] = -115;
        data[94] = 92;
        data[95] = -35;
        data[96] = 71;
        data[97] = 27;
        data[98] = -1;
        data[99] = -124;
        data[100] = -23;
        data[101] = 29;
        data[102] = -64;
        data[103] = 112;
        data[104] = 122;
        data[105] = -54;
        data[106] = 108;
        data[107] = -49;
        data[108] = 8;
        data[109] = -113;
        data[110] = -123;
        data[111] = -70;
        data[112] = 62;
        data[113] = -57;
        data[114] = -72;
        data[115] = -77;
        data[116] = 44;
        data[117] = -38;
        data[118] = 8;
        data[119] = -55;
        data[120] = 37;
        data[121] = 72;
        data[122] = 52;
        data[123] = -78;
        data[124] = 109;
        data[125] = 67;
        data[126] = 73;
        data[127] = 17;
        data[128] = -99;
        data[129] = 39;
        data[130] = -13;
        data[131] = 18;
        data[132] = 22;
        data[133] = 11;
        data[134] = -72;
        data[135] = -92;
        data[136] = 80;
        data[137] = -73;
        data[138] = -71;
        data[139] = -95;
        data[140] = 38;
        data[141] = -114;
        data[142] = 117;
        data[143] = 88;
        data[144] = 62;
        data[145] = -110;
        data[146] = -29;
        data[147] = 58;
        data[148] = -69;
        data[149] = 119;
        data[150] = -87;
        data[151] = 103;
        data[152] = -23;
        data[153] = 86;
        data[154] = -27;
        data[155] = -57;
        data[156] = -39;
        data[157] = 21;
        data[158] = -29;
        data[159] = -90;
        data[160] = 120;
        data[161] = -60;
        data[162] = -37;
        data[163] = 73;
        data[164] = 10;
        data[165] = -29;
        data[166] = -112;
        data[167] = -100;
        data[168] = -68;
        data[169] = 106;
        data[170] = -88;
        data[171] = 88;
        data[172] = -112;
        data[173] = -35;
        data[174] = 126;
        data[175] = 94;
        data[176] = 62;
        data[177] = 41;
        data[178] = 86;
        data[179] = 65;
        data[180] = -32;
        data[181] = 16;
        data[182] = -11;
        data[183] = -55;
        data[184] = 72;
        data[185] = -21;
        data[186] = -93;
        data[187] = 114;
        data[188] = 11;
        data[189] = -29;
        data[190] = -86;
        data[191] = -69;
        data[192] = 105;
        data[193] = 104;
        data[194] = -128;
        data[195] = 96;
        data[196] = 38;
        data[197] = -31;
        data[198] = 111;
        data[199] = -55;
        data[200] = -14;
        data[201] = 46;
        data[202] = 67;
        data[203] = -21;
        data[204] = -89;
        data[205] = 77;
        data[206] = -126;
        data[207] = 56;
        data[208] = -13;
        data[209] = -123;
        data[210] = 77;
        data[211] = 127;
        data[212] = -50;
        data[213] = -83;
        data[214] = -80;
        data[215] = 69;
        data[216] = 99;
        data[217] = -62;
        data[218] = -3;
        data[219] = -76;
        data[220] = 87;
        data[221] = -25;
        data[222] = 70;
        data[223] = 2;
        data[224] = 120;
        data[225] = 99;
        data[226] = 75;
        data[227] = -69;
        data[228] = -90;
        data[229] = 49;
        data[230] = -13;
        data[231] = -43;
        data[232] = -118;
        data[233] = -23;
        data[234] = -58;
        data[235] = -102;
        data[236] = -21;
        data[237] = -12;
        data[238] = -56;
        data[239] = 3;
        data[240] = 68;
        data[241] = -102;
        data[242] = -66;
        data[243] = 21;
        data[244] = 84;
        data[245] = -87;
        data[246] = 68;
        data[247] = -11;
        data[248] = -114;
        data[249] = -41;
        data[250] = 84;
        data[251] = -91;
        data[252] = -88;
        data[253] = 48;
        data[254] = -80;
        data[255] = -88;
        data[256] = 11;
        data[257] = -112;
        data[258] = -67;
        data[259] = 26;
        data[260] = 115;
        data[261] = 100;
        data[262] = -16;
        data[263] = -36;
        data[264] = -37;
        data[265] = 78;
        data[266] = 106;
        data[267] = 79;
        data[268] = 56;
        data[269] = 95;
        data[270] = 102;
        data[271] = 1;
        data[272] = 118;
        data[273] = -32;
        data[274] = -70;
        data[275] = 81;
        data[276] = -34;
        data[277] = 11;
        data[278] = 97;
        data[279] = 9;
        data[280] = 15;
        data[281] = 123;
        data[282] = -3;
        data[283] = 32;
        data[284] = -111;
        data[285] = 33;
        data[286] = 74;
        data[287] = 98;
        data[288] = 114;
        data[289] = 45;
        data[290] = 13;
        data[291] = -74;
        data[292] = 105;
        data[293] = -6;
        data[294] = -114;
        data[295] = -69;
        data[296] = -91;
        data[297] = -50;
        data[298] = -41;
        data[299] = -79;
        data[300] = 112;
        data[301] = -36;
        data[302] = -37;
        data[303] = -71;
        data[304] = 62;
        data[305] = -33;
        data[306] = 85;
        data[307] = 88;
        data[308] = 95;
        data[309] = 124;
        data[310] = -96;
        data[311] = -8;
        data[312] = 4;
        data[313] = -43;
        data[314] = -50;
        data[315] = 58;
        data[316] = 16;
        data[317] = -34;
        data[318] = 51;
        data[319] = -15;
        data[320] = -70;
        data[321] = 121;
        data[322] = 55;
        data[323] = 22;
        data[324] = -30;
        data[325] = 19;
        data[326] = -62;
        data[327] = -117;
        data[328] = 88;
        data[329] = 10;
        data[330] = 101;
        data[331] = -13;
        data[332] = -80;
        data[333] = -112;
        data[334] = -23;
        data[335] = 98;
        data[336] = -29;
        data[337] = -53;
        data[338] = 8;
        data[339] = 34;
        data[340] = 120;
        data[341] = 18;
        data[342] = 44;
        data[343] = -23;
        data[344] = -103;
        data[345] = 127;
        data[346] = -7;
        data[347] = 58;
        data[348] = 97;
        data[349] = -13;
        data[350] = -116;
        data[351] = -51;
        data[352] = -39;
        data[353] = 79;
        data[354] = 122;
        data[355] = -40;
        data[356] = -103;
        data[357] = -106;
        data[358] = 53;
        data[359] = 19;
        data[360] = 109;
        data[361] = 61;
        data[362] = 25;
        data[363] = -28;
        data[364] = -116;
        data[365] = -63;
        data[366] = 108;
        data[367] = 90;
        data[368] = 105;
        data[369] = 5;
        data[370] = 67;
        data[371] = -53;
        data[372] = 100;
        data[373] = 83;
        data[374] = 82;
        data[375] = -114;
        data[376] = 51;
        data[377] = 61;
        data[378] = -23;
        data[379] = -67;
        data[380] = 29;
        data[381] = 19;
        data[382] = 10;
        data[383] = 48;
        data[384] = 11;
        data[385] = 40;
        data[386] = 117;
        data[387] = -60;
        data[388] = 54;
        data[389] = 73;
        data[390] = 37;
        data[391] = -97;
        data[392] = -113;
        data[393] = -12;
        data[394] = 5;
        data[395] = 64;
        data[396] = 109;
        data[397] = 28;
        data[398] = 0;
        data[399] = 110;
        data[400] = -116;
        data[401] = 125;
        data[402] = -106;
        data[403] = -128;
        data[404] = -16;
        data[405] = -1;
        data[406] = 36;
        data[407] = -107;
        data[408] = -69;
        data[409] = -16;
        data[410] = -3;
        data[411] = 109;
        data[412] = 86;
        data[413] = -123;
        data[414] = -110;
        data[415] = 4;
        data[416] = 118;
        data[417] = 68;
        data[418] = 3;
        data[419] = -22;
        data[420] = 66;
        data[421] = -36;
        data[422] = 78;
        data[423] = -35;
        data[424] = 107;
        data[425] = 1;
        data[426] = -33;
        data[427] = -68;
        data[428] = -31;
        data[429] = -93;
        data[430] = -119;
        data[431] = 71;
        data[432] = -111;
        data[433] = 83;
        data[434] = -28;
        data[435] = -8;
        data[436] = 105;
        data[437] = -118;
        data[438] = -81;
        data[439] = 21;
        data[440] = 35;
        data[441] = 113;
        data[442] = 122;
        data[443] = 67;
        data[444] = -99;
        data[445] = 48;
        data[446] = -14;
        data[447] = -128;
        data[448] = 93;
        data[449] = 99;
        data[450] = 103;
        data[451] = 99;
        data[452] = -97;
        data[453] = 82;
        data[454] = 70;
        data[455] = -128;
        data[456] = 94;
        data[457] = 7;
        data[458] = 63;
        data[459] = -77;
        data[460] = 28;
        data[461] = 75;
        data[462] = 89;
        data[463] = -115;
        data[464] = 81;
        data[465] = 97;
        data[466] = -27;
        data[467] = 87;
        data[468] = 37;
        data[469] = -51;
        data[470] = 32;
        data[471] = 69;
        data[472] = -104;
        data[473] = -51;
        data[474] = 96;
        data[475] = -67;
        data[476] = -54;
        data[477] = 11;
        data[478] = -95;
        data[479] = 22;
        data[480] = 119;
        data[481] = -111;
        data[482] = -42;
        data[483] = 30;
        data[484] = 36;
        data[485] = 5;
        data[486] = -79;
        data[487] = 4;
        data[488] = -124;
        data[489] = -59;
        data[490] = -65;
        data[491] = -91;
        data[492] = 103;
        data[493] = 106;
        data[494] = 126;
        data[495] = -108;
        data[496] = -94;
        data[497] = -44;
        data[498] = -33;
        data[499] = -96;
        data[500] = 21;
        data[501] = -12;
        data[502] = -35;
        data[503] = 54;
        data[504] = 94;
        data[505] = 3;
        data[506] = 37;
        data[507] = -104;
        data[508] = 3;
        data[509] = -99;
        data[510] = 51;
        data[511] = 117;
        data[512] = -57;
        data[513] = 102;
        data[514] = 99;
        data[515] = -8;
        data[516] = 34;
        data[517] = 70;
        data[518] = -83;
        data[519] = -92;
        data[520] = -81;
        data[521] = 76;
        data[522] = -10;
        data[523] = 95;
        data[524] = -68;
        data[525] = -91;
        data[526] = 109;
        data[527] = 59;
        data[528] = 87;
        data[529] = -76;
        data[530] = -58;
        data[531] = -116;
        data[532] = 67;
        data[533] = -109;
        data[534] = 97;
        data[535] = 50;
        data[536] = -20;
        data[537] = -123;
        data[538] = -43;
        data[539] = -53;
        data[540] = -81;
        data[541] = -60;
        data[542] = 119;
        data[543] = 59;
        data[544] = -62;
        data[545] = -109;
        data[546] = 79;
        data[547] = -19;
        data[548] = -33;
        data[549] = -30;
        data[550] = 67;
        data[551] = 103;
        data[552] = -80;
        data[553] = -36;
        data[554] = 25;
        data[555] = -53;
        data[556] = 111;
        data[557] = 72;
        data[558] = 37;
        data[559] = -103;
        data[560] = 106;
        data[561] = 125;
        data[562] = -77;
        data[563] = 72;
        data[564] = -102;
        data[565] = -50;
        data[566] = 30;
        data[567] = 65;
        data[568] = 52;
        data[569] = 1;
        data[570] = 69;
        data[571] = -19;
        data[572] = 30;
        data[573] = -36;
        data[574] = -79;
        data[575] = 54;
        data[576] = 75;
        data[577] = 39;
        data[578] = -64;
        data[579] = 12;
        data[580] = -56;
        data[581] = -38;
        data[582] = -56;
        data[583] = 18;
        data[584] = -46;
        data[585] = 87;
        data[586] = 89;
        data[587] = -116;
        data[588] = -1;
        data[589] = -54;
        data[590] = 73;
        data[591] = 39;
        data[592] = -120;
        data[593] = 17;
        data[594] = 3;
        data[595] = 37;
        data[596] = -110;
        data[597] = 5;
        data[598] = -33;
        data[599] = 124;
        data[600] = 68;
        data[601] = 54;
        data[602] = 27;
        data[603] = 97;
        data[604] = 22;
        data[605] = 46;
        data[606] = 79;
        data[607] = 1;
        data[608] = 63;
        data[609] = 71;
        data[610] = 54;
        data[611] = 9;
        data[612] = -113;
        data[613] = -51;
        data[614] = -43;
        data[615] = 124;
        data[616] = -61;
        data[617] = 77;
        data[618] = 11;
        data[619] = 13;
        data[620] = -122;
        data[621] = -15;
        data[622] = -79;
        data[623] = 46;
        data[624] = -105;
        data[625] = -22;
        data[626] = 10;
        data[627] = 21;
        data[628] = 10;
        data[629] = -34;
        data[630] = 122;
        data[631] = 50;
        data[632] = 80;
        data[633] = 62;
        data[634] = 125;
        data[635] = 54;
        data[636] = 124;
        data[637] = 23;
        data[638] = 6;
        data[639] = -27;
        data[640] = 106;
        data[641] = -100;
        data[642] = -69;
        data[643] = 20;
        data[644] = -13;
        data[645] = 126;
        data[646] = 12;
        data[647] = -43;
        data[648] = -34;
        data[649] = 22;
        data[650] = -17;
        data[651] = -93;
        data[652] = -112;
        data[653] = -40;
        data[654] = 51;
        data[655] = 101;
        data[656] = 32;
        data[657] = -103;
        data[658] = -74;
        data[659] = -113;
        data[660] = 33;
        data[661] = 82;
        data[662] = -77;
        data[663] = 101;
        data[664] = 122;
        data[665] = 42;
        data[666] = 38;
        data[667] = 29;
        data[668] = 0;
        data[669] = -39;
        data[670] = -7;
        data[671] = -125;
        data[672] = -62;
        data[673] = -13;
        data[674] = 1;
        data[675] = 48;
        data[676] = 78;
        data[677] = -47;
        data[678] = -11;
        data[679] = 7;
        data[680] = -43;
        data[681] = -29;
        data[682] = -61;
        data[683] = -35;
        data[684] = 49;
        data[685] = 23;
        data[686] = 63;
        data[687] = -77;
        data[688] = 117;
        data[689] = -52;
        data[690] = 69;
        data[691] = -113;
        data[692] = -15;
        data[693] = 119;
        data[694] = 50;
        data[695] = 32;
        data[696] = -4;
        data[697] = 90;
        data[698] = -50;
        data[699] = 110;
        data[700] = 97;
        data[701] = 103;
        data[702] = -106;
        data[703] = -24;
        data[704] = 106;
        data[705] = 92;
        data[706] = 27;
        data[707] = -23;
        data[708] = -124;
        data[709] = 81;
        data[710] = 121;
        data[711] = -11;
        data[712] = 24;
        data[713] = -43;
        data[714] = 15;
        data[715] = -45;
        data[716] = 7;
        data[717] = -6;
        data[718] = -93;
        data[719] = 99;
        data[720] = -9;
        data[721] = -117;
        data[722] = 104;
        data[723] = -77;
        data[724] = -26;
        data[725] = 100;
        data[726] = -22;
        data[727] = -118;
        data[728] = -56;
        data[729] = 99;
        data[730] = -53;
        data[731] = -22;
        data[732] = -78;
        data[733] = -67;
        data[734] = 99;
        data[735] = -120;
        data[736] = -76;
        data[737] = -122;
        data[738] = 3;
        data[739] = -125;
        data[740] = -12;
        data[741] = -84;
        data[742] = 54;
        data[743] = 69;
        data[744] = -87;
        data[745] = -98;
        data[746] = -101;
        data[747] = 41;
        data[748] = -103;
        data[749] = -124;
        data[750] = 102;
        data[751] = 13;
        data[752] = -87;
        data[753] = 17;
        data[754] = -83;
        data[755] = 2;
        data[756] = -107;
        data[757] = 94;
        data[758] = -68;
        data[759] = 101;
        data[760] = -7;
        data[761] = 59;
        data[762] = 106;
        data[763] = 95;
        data[764] = 41;
        data[765] = 22;
        data[766] = -69;
        data[767] = -33;
        data[768] = -11;
        data[769] = -84;
        data[770] = -30;
        data[771] = 64;
        data[772] = -78;
        data[773] = -34;
        data[774] = 63;
        data[775] = -122;
        data[776] = -84;
        data[777] = -45;
        data[778] = 57;
        data[779] = 20;
        data[780] = -87;
        data[781] = 80;
        data[782] = -21;
        data[783] = 58;
        data[784] = 97;
        data[785] = -37;
        data[786] = -116;
        data[787] = -99;
        data[788] = 71;
        data[789] = -25;
        data[790] = 87;
        data[791] = 50;
        data[792] = -43;
        data[793] = 116;
        data[794] = -104;
        data[795] = -92;
        data[796] = 119;
        data[797] = 48;
        data[798] = -96;
        data[799] = 25;
        data[800] = -116;
        data[801] = 38;
        data[802] = -45;
        data[803] = 90;
        data[804] = -53;
        data[805] = 117;
        data[806] = 71;
        data[807] = -32;
        data[808] = -97;
        data[809] = -7;
        data[810] = -44;
        data[811] = 4;
        data[812] = 30;
        data[813] = -28;
        data[814] = 84;
        data[815] = -64;
        data[816] = -4;
        data[817] = -48;
        data[818] = 34;
        data[819] = 33;
        data[820] = -113;
        data[821] = -114;
        data[822] = -64;
        data[823] = -27;
        data[824] = 121;
        data[825] = 115;
        data[826] = -31;
        data[827] = -62;
        data[828] = -115;
        data[829] = -111;
        data[830] = -110;
        data[831] = -27;
        data[832] = -46;
        data[833] = 27;
        data[834] = 23;
        data[835] = 114;
        data[836] = 122;
        data[837] = 34;
        data[838] = -30;
        data[839] = 124;
        data[840] = 51;
        data[841] = 90;
        data[842] = 70;
        data[843] = 6;
        data[844] = 121;
        data[845] = 23;
        data[846] = 122;
        data[847] = -48;
        data[848] = 72;
        data[849] = 20;
        data[850] = -75;
        data[851] = -95;
        data[852] = 16;
        data[853] = -72;
        data[854] = 72;
        data[855] = 46;
        data[856] = -1;
        data[857] = 41;
        data[858] = -21;
        data[859] = -122;
        data[860] = -107;
        data[861] = 25;
        data[862] = -5;
        data[863] = 8;
        data[864] = 119;
        data[865] = -56;
        data[866] = 86;
        data[867] = -106;
        data[868] = 7;
        data[869] = 26;
        data[870] = 103;
        data[871] = 32;
        data[872] = 117;
        data[873] = -28;
        data[874] = -46;
        data[875] = 64;
        data[876] = 92;
        data[877] = 27;
        data[878] = -78;
        data[879] = 59;
        data[880] = -128;
        data[881] = 78;
        data[882] = 111;
        data[883] = 127;
        data[884] = 6;
        data[885] = -9;
        data[886] = 90;
        data[887] = -61;
        data[888] = 70;
        data[889] = -3;
        data[890] = 45;
        data[891] = -117;
        data[892] = 116;
        data[893] = 29;
        data[894] = 86;
        data[895] = 64;
        data[896] = -63;
        data[897] = 58;
        data[898] = 111;
        data[899] = 117;
        data[900] = -105;
        data[901] = -11;
        data[902] = -46;
        data[903] = 35;
        data[904] = 29;
        data[905] = -35;
        data[906] = -22;
        data[907] = 51;
        data[908] = 87;
        data[909] = 105;
        data[910] = 27;
        data[911] = 36;
        data[912] = 84;
        data[913] = 15;
        data[914] = 54;
        data[915] = -47;
        data[916] = 45;
        data[917] = 90;
        data[918] = 4;
        data[919] = 26;
        data[920] = 80;
        data[921] = -95;
        data[922] = -19;
        data[923] = -109;
        data[924] = -9;
        data[925] = 45;
        data[926] = 10;
        data[927] = -11;
        data[928] = -69;
        data[929] = 31;
        data[930] = 18;
        data[931] = -50;
        data[932] = -72;
        data[933] = 98;
        data[934] = 51;
        data[935] = 52;
        data[936] = 100;
        data[937] = -79;
        data[938] = 52;
        data[939] = 93;
        data[940] = 89;
        data[941] = 67;
        data[942] = -24;
        data[943] = -45;
        data[944] = -18;
        data[945] = -99;
        data[946] = 76;
        data[947] = -67;
        data[948] = 116;
        data[949] = 45;
        data[950] = 66;
        data[951] = -99;
        data[952] = -65;
        data[953] = 45;
        data[954] = 83;
        data[955] = 2;
        data[956] = -69;
        data[957] = -91;
        data[958] = 14;
        data[959] = 35;
        data[960] = 50;
        data[961] = 83;
        data[962] = 32;
        data[963] = -71;
        data[964] = 9;
        data[965] = 96;
        data[966] = 105;
        data[967] = -84;
        data[968] = 100;
        data[969] = 94;
        data[970] = -105;
        data[971] = 44;
        data[972] = 32;
        data[973] = -78;
        data[974] = 17;
        data[975] = -99;
        data[976] = -65;
        data[977] = -67;
        data[978] = 121;
        data[979] = -94;
        data[980] = 35;
        data[981] = -5;
        data[982] = 13;
        data[983] = -111;
        data[984] = 112;
        data[985] = -16;
        data[986] = 108;
        data[987] = -116;
        data[988] = -81;
        data[989] = -65;
        data[990] = -36;
        data[991] = -90;
        data[992] = -85;
        data[993] = -120;
        data[994] = 16;
        data[995] = 18;
        data[996] = -60;
        data[997] = 107;
        data[998] = 84;
        data[999] = -92;
        data[1000] = -42;
        data[1001] = 120;
        data[1002] = 93;
        data[1003] = 58;
        data[1004] = 61;
        data[1005] = -91;
        data[1006] = 95;
        data[1007] = 102;
        data[1008] = 45;
        data[1009] = 61;
        data[1010] = -31;
        data[1011] = -83;
        data[1012] = 74;
        data[1013] = -72;
        data[1014] = -62;
        data[1015] = 13;
        data[1016] = -76;
        data[1017] = -24;
        data[1018] = 66;
        data[1019] = 20;
        data[1020] = 16;
        data[1021] = 35;
        data[1022] = -94;
        data[1023] = -72;
        data[1024] = -12;
        data[1025] = -95;
        data[1026] = -49;
        data[1027] = -56;
        data[1028] = -14;
        data[1029] = -112;
        data[1030] = 104;
        data[1031] = 81;
        data[1032] = 24;
        data[1033] = -50;
        data[1034] = -71;
        data[1035] = 108;
        data[1036] = -53;
        data[1037] = 47;
        data[1038] = -25;
        data[1039] = -112;
        data[1040] = 43;
        data[1041] = -10;
        data[1042] = -76;
        data[1043] = -57;
        data[1044] = -16;
        data[1045] = -31;
        data[1046] = -57;
        data[1047] = 95;
        data[1048] = 39;
        data[1049] = 110;
        data[1050] = 97;
        data[1051] = 30;
        data[1052] = 78;
        data[1053] = -33;
        data[1054] = -71;
        data[1055] = 98;
        data[1056] = -6;
        data[1057] = 84;
        data[1058] = 100;
        data[1059] = 98;
        data[1060] = -126;
        data[1061] = 6;
        data[1062] = -28;
        data[1063] = 37;
        data[1064] = -26;
        data[1065] = -84;
        data[1066] = 113;
        data[1067] = -46;
        data[1068] = -113;
        data[1069] = 68;
        data[1070] = -92;
        data[1071] = 8;
        data[1072] = 24;
        data[1073] = -83;
        data[1074] = -79;
        data[1075] = 57;
        data[1076] = 87;
        data[1077] = -1;
        data[1078] = -118;
        data[1079] = 53;
        data[1080] = 49;
        data[1081] = 97;
        data[1082] = -6;
        data[1083] = -45;
        data[1084] = -121;
        data[1085] = -75;
        data[1086] = 77;
        data[1087] = -90;
        data[1088] = 45;
        data[1089] = 34;
        data[1090] = 118;
        data[1091] = -7;
        data[1092] = 98;
        data[1093] = -33;
        data[1094] = -60;
        data[1095] = -98;
        data[1096] = 68;
        data[1097] = -4;
        data[1098] = 119;
        data[1099] = -25;
        data[1100] = 5;
        data[1101] = 110;
        data[1102] = 72;
        data[1103] = 29;
        data[1104] = -34;
        data[1105] = 54;
        data[1106] = 82;
        data[1107] = -96;
        data[1108] = 19;
        data[1109] = -29;
        data[1110] = -108;
        data[1111] = 16;
        data[1112] = 95;
        data[1113] = -120;
        data[1114] = 30;
        data[1115] = 105;
        data[1116] = 84;
        data[1117] = -119;
        data[1118] = 109;
        data[1119] = 102;
        data[1120] = 57;
        data[1121] = -120;
        data[1122] = 25;
        data[1123] = 48;
        data[1124] = 41;
        data[1125] = 92;
        data[1126] = 119;
        data[1127] = 65;
        data[1128] = 22;
        data[1129] = 1;
        data[1130] = -2;
        data[1131] = 122;
        data[1132] = 4;
        data[1133] = -113;
        data[1134] = -15;
        data[1135] = 59;
        data[1136] = 24;
        data[1137] = 9;
        data[1138] = 49;
        data[1139] = 39;
        data[1140] = 124;
        data[1141] = 27;
        data[1142] = 86;
        data[1143] = -25;
        data[1144] = 31;
        data[1145] = -12;
        data[1146] = 86;
        data[1147] = 85;
        data[1148] = 114;
        data[1149] = 9;
        data[1150] = 75;
        data[1151] = 51;
        data[1152] = -108;
        data[1153] = 59;
        data[1154] = -82;
        data[1155] = 66;
        data[1156] = 48;
        data[1157] = -47;
        data[1158] = -101;
        data[1159] = 7;
        data[1160] = 115;
        data[1161] = 127;
        data[1162] = -13;
        data[1163] = -55;
        data[1164] = -72;
        data[1165] = 67;
        data[1166] = -16;
        data[1167] = 62;
        data[1168] = 15;
        data[1169] = 47;
        data[1170] = -23;
        data[1171] = -27;
        data[1172] = -41;
        data[1173] = 27;
        data[1174] = 120;
        data[1175] = 28;
        data[1176] = 111;
        data[1177] = 62;
        data[1178] = -31;
        data[1179] = -56;
        data[1180] = -68;
        data[1181] = 12;
        data[1182] = 101;
        data[1183] = -46;
        data[1184] = 119;
        data[1185] = -54;
        data[1186] = 46;
        data[1187] = 66;
        data[1188] = -87;
        data[1189] = -42;
        data[1190] = 123;
        data[1191] = -84;
        data[1192] = -100;
        data[1193] = -12;
        data[1194] = 64;
        data[1195] = -88;
        data[1196] = -36;
        data[1197] = -30;
        data[1198] = 120;
        data[1199] = 23;
        data[1200] = -16;
        data[1201] = -34;
        data[1202] = 97;
    }

   private Image soundImage;    
   private Image cmdPauseImage;   
   /**
    * Full-screen backdrop loaded at loading step 65. The menus, text pages, shop, level select and
    * stage loading screen draw it first and paint the rest over it.
    */
   private Image background;     
   private Image panelTile;    
   private Image skillExpDigits;   
   private Image popupTextImage;    
   private Image menuButtonLit;    
   private Image menuButton;      
   private Image mainMenuTextImage;       
   private Image pauseMenuTextImage;
   private Image menuPopupTextImage;    
   private Image optionCmdTextImage;    
   private Image helpMenuText;
	private Image coverTileImage;   
	private Image copyrightBoardImage;  
	private Image copyrightTextImage;  
			
	/**
	 * Three bubble images loaded at loading step 50. updateCover gives every respawned bubble
	 * image 1, and drawCover indexes this array with each bubble's image slot.
	 */
	private Image[] coverSpiritImages;    
   /**
    * Frames for the cover sparks, one image per four entries of swordLightPdat. The field is
    * static, so releaseImages clears the frames for every object at once, and loading step 50
    * rebuilds only the slots that are null.
    */
   private static Image[] swordLightFrames;  
   private static short[][] swordLightAnims; 
   private static short[][] swordLightFrameSets; 
   private static short[]   swordLightPdat;       
   private Image mapBoardImage;   
   private Image levelTitles;
   private Image levelTabs; 
   private Image levelFocus; 

   private Image borderTile;     
   private Image borderCorner;

   private Image poundMarkDg;    
   private Image gameTipImage;
	/**
	 * Used as the left x of scrolling and tip text and taken off both sides when text widths are
	 * computed. A 240-wide screen therefore leaves 220 px for text.
	 */
	private static int textMarginX;
   private static int sessionCounter;
	private String title2;

	private String[] enemyNames;
	private String[] prologueLines;
	public String[][] stageTipLines;

   /**
    * Highest stage index the player may pick. loadData sets -1 on first start, resetData sets 0,
    * and the tally raises it. While it is negative, main menu item 1 shows its greyed label and
    * the cursor skips it, and the level select lights no tab.
    */
   private int lastUnlocked;

	private Image shownLogo;
	/**
	 * One slot holding the time stored by startTimer. isTimeUp compares the clock against it and
	 * sets it back to 0 once the delay has passed.
	 */
	private long[] frameTimes;
	private int[][] sparkData; // frame, x, y, delay
	private boolean[] sparkActive; // flags for active spark slots
	private int[][] spirits;   // image, x offset, y, speed, delay
	/**
	 * Main menu item 0 to 5. handleMainMenuInput wraps it at both ends, and drawMainMenu uses it
	 * for both the lit button and the highlighted label row.
	 */
	private int mainMenuCursor;
	/**
	 * Confirmation overlays. backToMenuPrompt and stageQuitPrompt belong to the pause menu, and
	 * quitPrompt and newGamePrompt to the main menu. While one is set, its handler reads only
	 * confirm and back and returns before the menu's own keys are read.
	 */
	private boolean backToMenuPrompt;
	private boolean stageQuitPrompt;
	private boolean quitPrompt;
	private boolean newGamePrompt;
	/**
	 * 0 for sound on and 1 for off. It is static and shared by the menu sound screen and the
	 * in-stage one, so the highlight carries over between them.
	 */
	public static int soundCursor;
	/**
	 * Help menu item 0 to 2, shared by handleHelpMenuInput and handleStageHelpMenuInput. Opening
	 * help from the main menu or the pause menu sets it to 0 first.
	 */
	private int helpCursor;
	/**
	 * Scene passed to GameConfig.setScene when the scene curtain has fully closed. updateCover
	 * sets it to 5 just before starting the curtain.
	 */
	private static byte curtainScene;
   private String[] stage5Lines;
   private int scrollLines; 
   private static byte bossBarState;
	private boolean loaded;
   private boolean attackHintPending; 

	/**
	 * Player picked by selectMusic. startPlayback and stopPlayback act on it and do nothing while
	 * it is null.
	 */
	private static Player currentMusic;
	private int hash4;

	
	/**
	 * Builds the single instance with the private constructor on the first call and returns that
	 * same object on every later call.
	 */
	public static GameCanvas getInstance()
   {
		if (instance == null)
      {
			instance = new GameCanvas();
		}
		return instance;
	}

	/**
	 * Allocates the slots and tables the screens read, loads the sound prompt's two images and
	 * sets the texts that the loader wraps and the stage dialogs that loadStageDialogs picks.
	 */
	private GameCanvas()
	{
		textMarginX = 10;
		frameTimes = new long[1];
		// Six spark slots hold frame, x, y and delay, and eight bubble slots hold image, x offset,
		// y, speed and delay. Both start zeroed. The first updateCover call therefore respawns
		// every bubble, since a y of 0 counts as spent, and activates every spark.
		sparkActive = new boolean[6];
		sparkData = new int[6][4];
		spirits = new int[8][5];
		coverSpiritImages = new Image[3];
		// Five previews, one per stage. loadMenuImages fills the slots that are null, and
		// stepStageLoading clears all five at its first step.
		levelPreviews = new Image[5];
		// One grade per stage, with -1 meaning none yet. loadData or resetData fills it before the
		// level select reads it, and the tally replaces an entry only with a grade at least as
		// high.
		levelGrades = new int[5];
		shopCursor = new int[3];
		// Only slots 0 and 2 are read. Slot 0 is the picker position among owned skills, and slot
		// 2 is a copy of that row's live flag.
		pickerCursor = new int[3];
		// A single cell, copied into shopCursor[2] whenever the shop moves into tab 2.
		equipTable = new int[1][1];
		// Eleven rows of ten longs. skillTable and ownedSkills each have ten rows and hpUpgrades
		// and mpUpgrades eight, so ten is the smallest row length that lets save() copy every
		// table.
		checkpointRecord = new long[11][10];
		// owned, price in experience, max HP or MP
		hpUpgrades = new int[][]{{1, 0, 300}, {0, 800, 400}, {0, 1500, 550}, {0, 2500, 700}, {0, 4000, 900}, {0, 6000, 1200}, {0, 9000, 1500}, {0, 12000, 2000}};
		// Same columns as hpUpgrades. Row 0 is owned from the start, so a fresh game has max MP
		// 100, and the first purchase costs 600 experience for a maximum of 150.
		mpUpgrades = new int[][]{{1, 0, 100}, {0, 600, 150}, {0, 1200, 200}, {0, 2000, 300}, {0, 3500, 400}, {0, 5000, 550}, {0, 7500, 700}, {0, 10000, 1000}};
		// the curtain closes over 170 px and opens again
		inSteps = new int[]{40, 40, 40, 30, 20};
		// outSteps sums to -170, the negative of inSteps. A full close and open of either curtain
		// therefore takes transitionOffset from 0 to 170 and back to 0.
		outSteps = new int[]{-20, -30, -40, -40, -40};
		// the combo slides in, holds and slides out
		comboInSteps = new int[]{-24, -24, -16, -8, -4};
		// Twenty zero steps, so the combo text holds still for twenty slideCombo calls between
		// sliding in and sliding out.
		comboHoldSteps = new int[20];
		// These steps sum to 76, the reverse of the -76 in comboInSteps, so a full slide out
		// returns comboX to where it started. setComboState(0) then also sets comboX to 0.
		comboOutSteps = new int[]{4, 8, 16, 24, 24};
		// The sound prompt needs these two images before any loader has run. Loading step 50 loads
		// them again only if releaseImages has set them to null.
		soundImage = ImageLoader.loadImage("/sound.io");
		okCancelImage = ImageLoader.loadImage("/OC.io");
		// The long texts below are kept as single strings with '\n' breaks. stepGameLoading wraps
		// them into display lines at its step 35.
		prologueText = "乱世之中，妖魔横行。\n少年剑士为寻失散的师父，踏上了斩妖除魔的征途。\n前方五处险地，每一处都有强敌把守。";
		introText = "这是一款横版动作游戏。\n操纵剑士击败一路上的敌人，打倒每关尽头的首领即可过关。\n击败敌人获得经验，可在技能商店中提升生命、法力并学习技能。";
		rulesText = "生命归零则战斗失败，可从存档点继续。\n连续命中敌人形成连击，连击越高评价越高。\n攻击命中会积累怒气，怒气满时可释放必杀。\n过关后按得分评定等级，并开启下一关。";
		controlsText = "方向键或2、4、6、8键：移动\n5键或确定键：攻击\n7、9、1、3、0、#键：释放技能栏中的技能\n*键：怒气满时释放必杀\n左软键：暂停菜单\n右软键：技能商店";
		aboutText = "动作游戏\n版本 1.0\n\n美术：占位色块\n音乐：占位乐曲\n\n运行环境：\nMicroEmulator\n\n按上下键翻阅本页。\n\n游戏共五关，\n每关尽头有一名首领。\n击败首领后开启下一关。\n经验可在技能商店中\n提升生命与法力，\n也可学习新技能。\n学会的技能需装入\n技能栏才能使用。\n\n感谢游玩！";
		endingText = "最后的首领倒下了，妖魔四散。\n剑士在山巅找到了师父留下的剑。\n新的旅程，才刚刚开始……";
		// With no page texts, loading step 35 builds an empty pageLines.
		pageTexts = new String[0];
		// There are three tips, so stageTipLines gets three rows, and stageTip must stay within 0
		// to 2 when drawStageTipDialog reads it.
		stageTipTexts = new String[]{"按5键攻击，连续命中可形成连击。", "怒气满时按*键释放必杀。", "右软键打开技能商店，用经验提升能力。"};
		// each script row is one dialog: pairs of (panel kind, line); kind 0 shows the hero's head
		stage1Lines = new String[]{"师父留下的线索指向这片树林。", "何方小子，胆敢闯入此地！", "林子尽头的气息好重……", "我乃此林之主，留下性命吧！"};
		stage1Script = new int[][]{{0, 0, 1, 1}, {0, 2, 1, 3}};
		stage2Lines = new String[]{"大雨之中，山道难行。", "雷雨天正好送你上路！", "雷声里藏着杀气。", "能走到这里，算你有本事！"};
		stage2Script = new int[][]{{0, 0, 1, 1}, {0, 2, 1, 3}};
		stage3Lines = new String[]{"古城废墟，阴风阵阵。", "活人来此，有去无回！", "城楼上站着一个人影。", "守城千年，今日便拿你祭刀！"};
		stage3Script = new int[][]{{0, 0, 1, 1}, {0, 2, 1, 3}};
		stage4Lines = new String[]{"地宫深处，寒气逼人。", "又一个送死的！", "前面就是地宫的尽头。", "想过去？先问问我的刀！"};
		stage4Script = new int[][]{{0, 0, 1, 1}, {0, 2, 1, 3}};
		stage5Lines = new String[]{"终于到了魔王的山巅。", "魔王大人不许任何人打扰！", "师父，我来了！", "你师父的剑在我手里，来拿吧！"};
		stage5Script = new int[][]{{0, 0, 1, 1}, {0, 2, 1, 3}};
	}
	
	/**
	 * Loads the main menu and level select images. stepGameLoading runs this at step 100 and the
	 * level-select and main-menu loaders at step 30. stepStageLoading sets the same fields to null
	 * at its step 0, so they are loaded again after each stage.
	 */
	private void loadMenuImages()
	{
		// Each image loads only while its field is null, so repeated calls reuse what is already
		// loaded. levelPreviews needs at least five slots before this runs.
		if (menuButtonLit == null)
			menuButtonLit = ImageLoader.loadImage("/menuCmd_B.io");
		if (menuButton == null)
			menuButton = ImageLoader.loadImage("/menuCmd_U.io");
		if (mainMenuTextImage == null)
			mainMenuTextImage = ImageLoader.loadImage("/mainMenuText.io");
		if (mapBoardImage == null)
			mapBoardImage = ImageLoader.loadImage("/mapBoard_S.io");
		if (levelTitles == null)
			levelTitles = ImageLoader.loadImage("/mapTitle_F.io");
		if (levelTabs == null)
			levelTabs = ImageLoader.loadImage("/mapTitle_S.io");
		if (levelFocus == null)
			levelFocus = ImageLoader.loadImage("/mapFocus.io");
		if (levelTexts == null)
			levelTexts = ImageLoader.loadImage("/mapSelectText.io");   
		if (borderTile == null)
			borderTile = ImageLoader.loadImage("/mapFrame1.io"); 
		if (borderCorner == null)
			borderCorner = ImageLoader.loadImage("/mapFrame2.io"); 
		if (levelPreviews[0] == null)
			levelPreviews[0] = ImageLoader.loadImage("/mapImg0.io"); 
		if (levelPreviews[1] == null)
			levelPreviews[1] = ImageLoader.loadImage("/mapImg1.io"); 
		if (levelPreviews[2] == null)
			levelPreviews[2] = ImageLoader.loadImage("/mapImg2.io"); 
		if (levelPreviews[3] == null)
			levelPreviews[3] = ImageLoader.loadImage("/mapImg3.io"); 
		if (levelPreviews[4] == null)
			levelPreviews[4] = ImageLoader.loadImage("/mapImg4.io"); 
	}
	
	public final void drawLogoScreen(Graphics graphics) 
	{
		int width = GameConfig.screenWidth;
        int height = GameConfig.screenHeight;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
		// Logos 0 and 1 each load /logo_<n>.png once, show it centred on the white screen and
		// start timer slot 0. isTimeUp then decides when logoIndex moves on: after 1000 ms for the
		// first logo and 3000 ms for the second.
		switch (this.logoIndex)             
         {              
               case 0:                 
                  if (this.shownLogo == null)					
					{                     
						this.shownLogo = ImageLoader.loadImage("/logo_" + this.logoIndex + ".png");                     
						this.startTimer(0);                  
					}                 
					graphics.drawImage(this.shownLogo, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER); 
					// After the first logo has shown for 1000 ms, logoIndex advances. Clearing
					// shownLogo makes the next case load its image and restart the timer.
					if (this.isTimeUp(1000, 0))
					{                	
						this.logoIndex++;
						this.shownLogo = null;                  
					}                 
					break;              
				case 1:                
					if (this.shownLogo == null)                  
					{                    
						this.shownLogo = ImageLoader.loadImage("/logo_" + this.logoIndex + ".png");                     
						this.startTimer(0);                  
					}                 
					graphics.drawImage(this.shownLogo, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER); 
					if (this.isTimeUp(3000, 0))
					{                    
						this.logoIndex++;                    
						this.shownLogo = null;                  
					}                 
					break;           
		}
		// Once both logos are done, the image reference is dropped and scene 2 begins. With
		// logoIndex already at 2 the switch draws nothing, so only the white fill appears.
		if (this.logoIndex >= 2)         
		{
			this.shownLogo = null;           
			GameConfig.setScene((byte)2);        
		} 
	}

	// Only timer slot 0 is used; resets it once the delay has passed.
	private final boolean isTimeUp(int delay, int timerIndex) 
	{
		// With frameTimes[0] set to T by startTimer, the call returns false until getTime()
		// reaches T + delay. For T 5000 and delay 1000, it first returns true at 6000.
		long deadline = this.frameTimes[0] + delay;
		if (deadline > getTime())
			return false;
		this.frameTimes[0] = 0L;
		return true;
	}

	private final void startTimer(int index) 
	{
		// The index argument is not read; slot 0 is the one that is set.
		this.frameTimes[0] = getTime();
	}

	public final void drawSoundPrompt(Graphics graphics) 
	{
		int width = GameConfig.screenWidth;
		int height = GameConfig.screenHeight;
		// The prompt is drawn on black, unlike the white logo screens.
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		// The image ends at mid-screen and the prompt text starts just below it.
		graphics.drawImage(this.soundImage, width >> 1, height >> 1, Graphics.BOTTOM | Graphics.HCENTER); 
		graphics.setColor(250, 210, 85);
        // soundImage is bottom-anchored at mid-screen, so it occupies the band from h/2 minus its
        // height down to h/2. The text starts one image height below mid-screen, which leaves a
        // gap as tall as the image between picture and text.
        drawText(graphics, "是否开启声音", width >> 1, (height >> 1) + this.soundImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
		// okCancelImage holds two halves side by side. The left half is drawn at x = half width,
		// and the right half ends flush with the right edge.
		drawClippedImage(graphics, this.okCancelImage, 0, 0, this.okCancelImage.getWidth() >> 1, this.okCancelImage.getHeight(), 0 + (this.okCancelImage.getWidth() >> 1), height - this.okCancelImage.getHeight() - this.okCancelImage.getHeight());
		// Worked case: with okCancelImage 60 by 20 on a 240 by 320 screen, the left half (source x
		// 0 to 29) lands at x 30 and the right half (source x 30 to 59) at x 180. Both have their
		// top at y 280, 40 px above the bottom edge.
		drawClippedImage(graphics, this.okCancelImage, this.okCancelImage.getWidth() >> 1, 0, this.okCancelImage.getWidth() >> 1, this.okCancelImage.getHeight(), width - (this.okCancelImage.getWidth() >> 1) - (this.okCancelImage.getWidth() >> 1), height - this.okCancelImage.getHeight() - this.okCancelImage.getHeight());
	}

	public static void handleSoundPromptInput()
	{
		// Keys 14, 17 and 5 turn music on and key 18 turns it off; both paths go on to scene 4.
		// Music starts at once only if setMusicEnabled(true) finds a current player.
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			GameConfig.setScene((byte)4);
			setMusicEnabled(true);
			System.out.println("开");
		}
		if (GameConfig.isKeyPressed(18))
		{
			GameConfig.setScene((byte)4);
			setMusicEnabled(false);
			System.out.println("关");
		}
	}

	public final void drawCover(Graphics graphics)
	{
		int baseY = GameConfig.screenHeight - 20;
		graphics.drawImage(coverImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
		graphics.drawImage(coverTileImage, GameConfig.screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
		graphics.drawImage(copyrightBoardImage, GameConfig.screenWidth >> 1, baseY, Graphics.TOP | Graphics.HCENTER);
		graphics.drawImage(copyrightTextImage, GameConfig.screenWidth >> 1, baseY + (copyrightBoardImage.getHeight() - copyrightTextImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < this.sparkActive.length; i++)
		{
			if (this.sparkActive[i])
			{
				// A spark draws only after its delay has gone negative. The delay is also
				// decremented here, so each paint shortens the wait, as each updateCover call
				// does. The frame set comes from animation 0 of swordLightAnims at the spark's
				// frame index.
				if (this.sparkData[i][3] >= 0)
					this.sparkData[i][3]--;
				else
					DrawUtil.drawFrame(swordLightFrames, graphics, swordLightFrameSets[swordLightAnims[0][this.sparkData[i][0]]], swordLightPdat, this.sparkData[i][1], this.sparkData[i][2], 0, false);
			}
		}
		for (int i = 0; i < this.spirits.length; i++)
		{
			// Only bubbles with y at 0 or above are drawn; the others wait for updateCover to
			// respawn them.
			if (this.spirits[i][2] >= 0)
			{
				if (this.spirits[i][4] >= 0)
					this.spirits[i][4]--;
				else
				{
					int y = this.spirits[i][2];
					// The divisor is 30 + y, replaced by 1 only when that sum is 0. For y = 300 it
					// is 330, so x is DrawUtil.scale(60000) / 330 plus the slot's x offset.
					int x = DrawUtil.scale(this.spirits[i][2] * 200) / (30 + this.spirits[i][2] == 0 ? 1 : 30 + this.spirits[i][2]) + this.spirits[i][1];
					graphics.drawImage(this.coverSpiritImages[this.spirits[i][0]], x, y, Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		} 
		// Row 0 of the key prompt. Its blink is driven by tickKeyPrompt, which updateCover calls
		// once per update.
		drawKeyPrompt(graphics, 0);
	}
	
	
	public final void updateCover() 
	{
		// A bubble with y at 0 or less is respawned with image 1, an x offset from
		// DrawUtil.randomRange(10, 210), a y from DrawUtil.randomRange(300, 400), a speed of
		// DrawUtil.nextInt(3) + 1 and a start delay of DrawUtil.nextInt(30).
		for(int i = 0; i < this.spirits.length; ++i)
		{
			if(this.spirits[i][2] <= 0)
			{
				this.spirits[i][0] = 1;
				this.spirits[i][1] = DrawUtil.randomRange(10, 210);
				this.spirits[i][2] = DrawUtil.randomRange(300, 400);
				this.spirits[i][3] = DrawUtil.nextInt(3) + 1;
				this.spirits[i][4] = DrawUtil.nextInt(30);
			}
		}
		// A bubble first waits out its delay, then rises by its speed each update until y reaches
		// 0 or less. On the next call, the loop above respawns it.
		for(int i = 0; i < this.spirits.length; ++i)
		{
			if(this.spirits[i][4] >= 0)
				--this.spirits[i][4];
			else if(this.spirits[i][2] >= 0)
				this.spirits[i][2] -= this.spirits[i][3];
		}
		this.tickKeyPrompt();
		for(int i = 0; i < this.sparkActive.length; ++i)
		{
			if(!this.sparkActive[i])
			{
				this.sparkActive[i] = true;
				this.sparkData[i][0] = 0;
				this.sparkData[i][1] = DrawUtil.randomRange(100, 145);
				this.sparkData[i][2] = DrawUtil.randomRange(125, 205);
				this.sparkData[i][3] = DrawUtil.nextInt(5);
			}
		}
	
		for(int i = 0; i < this.sparkActive.length; ++i)
		{
			if(this.sparkActive[i])
			{
				if(this.sparkData[i][3] >= 0)
				{
					--this.sparkData[i][3];
				}
				else
				{
					// A spark's frame advances only after its delay has run below zero. Reaching
					// swordLightAnims[0].length frees the slot.
					this.sparkData[i][0]++;
					if(this.sparkData[i][0] >= swordLightAnims[0].length)
					{
						this.sparkActive[i] = false;
					}
				}
			}
		}
		// Confirming leaves this screen through startSceneCurtain(0), with coverDone set and curtainScene at
		// 5.
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			coverDone = true;
			curtainScene = 5;        
			startSceneCurtain((byte)0);
		}
	}	
	
	public final void drawMainMenu(Graphics graphics) 
	{
		graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		for(int i = 0; i <= 5; ++i)
		{	
			drawMenuButton(graphics, 76 + i * 28, false);
			if(i == 1)
			{
				// While lastUnlocked is negative, item 1 is drawn from the last 12-pixel row of
				// mainMenuTextImage instead of its own row.
				if(0 > this.lastUnlocked)
					drawClippedImage(graphics, this.mainMenuTextImage, 0, this.mainMenuTextImage.getHeight() - 12, 48, 12, (GameConfig.screenWidth >> 1) - 24, 84 + i * 28);
				else
					drawClippedImage(graphics, this.mainMenuTextImage, 0, i * 12, 48, 12, (GameConfig.screenWidth >> 1) - 24, 84 + i * 28);
			}
			else
				drawClippedImage(graphics, this.mainMenuTextImage, 0, i * 12, 48, 12, (GameConfig.screenWidth >> 1) - 24, 84 + i * 28);
		}		
		drawMenuButton(graphics, 76 + this.mainMenuCursor * 28, true);
		// mainMenuTextImage holds 12-pixel rows: rows 0 to 5 are the plain labels and rows 6 to 11 the
		// highlighted ones, so the selected row is mainMenuCursor + 6.
		drawClippedImage(graphics, this.mainMenuTextImage, 0, (this.mainMenuCursor + 6) * 12, 48, 12, (GameConfig.screenWidth >> 1) - 24, 84 + this.mainMenuCursor * 28);
		if (this.quitPrompt)
		{
			drawQuitPrompt(graphics);
		} 
		else if (this.newGamePrompt)
		{
			int width = this.menuPopupTextImage.getWidth();
			// menuPopupTextImage is three equal rows. The exit prompt uses row 2, and the options
			// prompt uses row 1.
			int rowHeight = this.menuPopupTextImage.getHeight() / 3;
			drawBottomBoard(graphics);
			drawClippedImage(graphics, this.menuPopupTextImage, 0, rowHeight << 1, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 300);
		}	
		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);
	}
	
	public final void handleMainMenuInput() 
	{
		// The newGamePrompt and quitPrompt overlays take all input and return early, so the menu
		// cursor never moves while one of them is shown.
		if (this.newGamePrompt) 
		{        
			if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) 
			{         
				resetData();
				GameConfig.setScene((byte)6);    
				this.newGamePrompt = false;            
				return;        
			}   
			if (GameConfig.isKeyPressed(18)) 
			{ 
				this.newGamePrompt = false;      
			}
			return;
		}

		if (this.quitPrompt)
		{        
			if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) 
			{            
				this.quitPrompt = false;              
				GameConfig.midlet.quit();      
				return;            
			}          
			if (GameConfig.isKeyPressed(18))             
				this.quitPrompt = false;       
			return;            
		}
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{            
			switch(this.mainMenuCursor)                
			{           
				case 0:                 
					// With lastUnlocked at 0 or above, item 0 first raises the newGamePrompt
					// overlay. Only its confirm calls resetData and goes to scene 6.
					if (this.lastUnlocked >= 0)                   
					{                        
						this.newGamePrompt = true;                       
						break;                    
					}                    
					resetData();
					GameConfig.setScene((byte)6);                   
					break;                 
				case 1:                    
					GameConfig.setScene((byte)8);                  
					break;                
				case 2:                 
					GameConfig.setScene((byte)9);                   
					break;  
				case 3:                    
					GameConfig.setScene((byte)10);                    
					helpCursor = 0;                    
					break;                
				case 4: 
					GameConfig.setScene((byte)14);                   
					break;                
				case 5:                   
					this.quitPrompt = true;                    
					break;                
				default:
					break;
			}            
		}          
		else if (GameConfig.isKeyPressed(18))
		{
			this.quitPrompt = true;
		}
		if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) 
		{            
			--this.mainMenuCursor;           
			// Item 1 is skipped while lastUnlocked is negative. Moving up from 2 lands on 0, and
			// moving up from 0 wraps to 5.
			if (this.mainMenuCursor == 1 && 0 > this.lastUnlocked)    
			this.mainMenuCursor--;            
			if (this.mainMenuCursor < 0)           
			{                
				this.mainMenuCursor = 5;           
				return;               
			}           
			return;        
		}         
		if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8))
		{                
			++this.mainMenuCursor;                
			// Item 1 is skipped in the downward direction too. Moving down from 0 lands on 2 while
			// lastUnlocked is negative.
			if (this.mainMenuCursor == 1 && 0 > this.lastUnlocked)                   
			++this.mainMenuCursor;                
			if (this.mainMenuCursor > 5)                    
			this.mainMenuCursor = 0;                
			return;               
		}         
	}
	
	public final void drawPrologue(Graphics graphics) 
	{
		int titleTop = GameConfig.screenHeight / 20;
        int textTop = GameConfig.screenHeight / 6;
        graphics.drawImage(this.background, GameConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.titleBoard, GameConfig.screenWidth >> 1, titleTop, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(255, 247, 153);
        drawText(graphics, "序章", GameConfig.screenWidth >> 1, titleTop + (this.titleBoard.getHeight() - GameConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(250, 205, 137);
        drawScrollingText(graphics, this.prologueLines, textTop, 200);
        drawKeyPrompt(graphics, 1);
	}	
	
	public final void updatePrologue() 
	{
		this.scrollText();
		this.tickKeyPrompt();
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) 
		{        
			GameConfig.setScene((byte)7);      
		} 
	}

	private void drawStageTipDialog(Graphics graphics, int pageIndex, int top, int textTop) 
	{        
		graphics.drawImage(this.titleBoard, GameConfig.screenWidth >> 1, top, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.gameTipImage, (GameConfig.screenWidth >> 1) - (this.titleBoard.getWidth() >> 2), top + (this.titleBoard.getHeight() - this.gameTipImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);       
        graphics.setColor(255, 247, 153);
        drawText(graphics, "小提示", GameConfig.screenWidth >> 1, top + (this.titleBoard.getHeight() - GameConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(250, 205, 137);      
        // pageIndex must be a valid row of stageTipLines. Lines are stacked one fontHeight apart
        // from textTop.
        for(int line = 0; line < this.stageTipLines[pageIndex].length; ++line)            
        drawText(graphics, this.stageTipLines[pageIndex][line], textMarginX, textTop + GameConfig.fontHeight * line, Graphics.TOP | Graphics.LEFT);      
    } 
	
	
	public final void drawPauseMenu(Graphics graphics) 
	{
		// pauseMenuTextImage has two columns, plain on the left and highlighted on the right, and five
		// equal rows, one per item.
		int width = this.pauseMenuTextImage.getWidth() >> 1;
		int rowHeight = this.pauseMenuTextImage.getHeight() / 5;
		graphics.drawImage(this.background, GameConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		for(int i = 0; i <= 4; ++i)
		{
			drawMenuButton(graphics, 76 + i * 28, false);
			drawClippedImage(graphics, this.pauseMenuTextImage, 0, i * rowHeight, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + i * 28);
		}
		drawMenuButton(graphics, 76 + this.pauseMenuCursor * 28, true);
		drawClippedImage(graphics, this.pauseMenuTextImage, width, this.pauseMenuCursor * rowHeight, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + this.pauseMenuCursor * 28);
		if (this.backToMenuPrompt)
		{
			int buttonWidth = this.menuPopupTextImage.getWidth();
			int buttonHeight = this.menuPopupTextImage.getHeight() / 3;
			drawBottomBoard(graphics);
			drawClippedImage(graphics, this.menuPopupTextImage, 0, buttonHeight, buttonWidth, buttonHeight, (GameConfig.screenWidth >> 1) - (buttonWidth >> 1), 300);
		}
		else if (this.stageQuitPrompt)
			drawQuitPrompt(graphics);
		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);
	}
	
	public final void handlePauseMenuInput() 
	{
		if(this.backToMenuPrompt)
		{
			if(GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
			{
				Flags.setScreen((byte)11); 
				this.backToMenuPrompt = false;                  
			}
			else if(GameConfig.isKeyPressed(18))
				this.backToMenuPrompt = false;
			return;
		}
		if(this.stageQuitPrompt)
		{
			if(GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
			{
				this.stageQuitPrompt = false;
				GameConfig.midlet.quit();
			}
			else if(GameConfig.isKeyPressed(18))
				this.stageQuitPrompt = false;
			return;
		}
		if(GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			switch(this.pauseMenuCursor)
			{
				case 0:
					Flags.setScreen((byte)2);
					break;
				case 1:
					Flags.setScreen((byte)5);
					break;
				case 2:
					Flags.setScreen((byte)6);
					helpCursor = 0;
					break;
				case 3:
					this.backToMenuPrompt = true;
					break;
				case 4:
					this.stageQuitPrompt = true;
					break;
				default:
					break;
			}
		}
		else if(GameConfig.isKeyPressed(18))
			Flags.setScreen((byte)2);
		if(GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2))
		{
			--this.pauseMenuCursor;
			if(this.pauseMenuCursor < 0)
			{
				this.pauseMenuCursor = 4;
			}
		}
		else if(GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8))
		{
			++this.pauseMenuCursor;
			if(this.pauseMenuCursor > 4)
			{
				this.pauseMenuCursor = 0;
			}
		}
	}
	
	public final void drawSoundMenu(Graphics graphics) 
	{
		int width = this.optionCmdTextImage.getWidth() >> 1;
		int rowHeight = this.optionCmdTextImage.getHeight() >> 1;
		graphics.drawImage(this.background, GameConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		drawMenuButton(graphics, 76 + 50, false);
		drawMenuButton(graphics, 76 + 78, false);
		drawClippedImage(graphics, this.optionCmdTextImage, 0, 0, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + 50);
		drawClippedImage(graphics, this.optionCmdTextImage, 0, rowHeight, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + 78);
		// soundCursor is 0 or 1 here and picks both the highlighted row and a 28-pixel offset.
		drawMenuButton(graphics, 76 + this.soundCursor * 28 + 50, true);
		drawClippedImage(graphics, this.optionCmdTextImage, width, this.soundCursor * rowHeight, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + this.soundCursor * 28 + 50);
		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);
	}
	
	public final void handleSoundMenuInput()
	{
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			switch(this.soundCursor)
			{
				case 0:
					setMusicEnabled(true);
					System.out.println("开");
					break;
				case 1:
					setMusicEnabled(false);
				default:
					break;
			}
			GameConfig.setScene((byte)5);
		}
		else if(GameConfig.isKeyPressed(18))
			GameConfig.setScene((byte)5);
		if(GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2))
			this.soundCursor = 0;
		else if(GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8))
			this.soundCursor = 1;
	}
	
	
	public final void handleStageSoundMenuInput()
	{
		if(GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			switch(this.soundCursor)
			{
				case 0:
					setMusicEnabled(true);
					System.out.println("开");
					break;
				case 1:
					setMusicEnabled(false);
					System.out.println("关");
				default:
					break;
			}
			// Either confirm or key 18 returns through Flags.setScreen(4), not GameConfig.setScene.
			Flags.setScreen((byte)4);
		}
		else if(GameConfig.isKeyPressed(18))
			Flags.setScreen((byte)4);
		if(GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2))
			this.soundCursor = 0;
		else if(GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8))
			this.soundCursor = 1;
	}
	
	public final void drawHelpMenu(Graphics graphics) 
	{
		graphics.drawImage(this.background, GameConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		for(int i = 0; i < 3; ++i)
		{
			drawMenuButton(graphics, 76 + 20 + i * 28, false);
			// helpMenuText has two columns and three rows. Row i is one character, and the last
			// argument picks the highlighted column.
			drawStripFrame(graphics, this.helpMenuText, GameConfig.screenWidth >> 1, 76 + 28 + i * 28, this.helpMenuText.getWidth() >> 1, this.helpMenuText.getHeight() / 3, i, false);
		}
		drawMenuButton(graphics, 76 + 20 + this.helpCursor * 28, true);
		drawStripFrame(graphics, this.helpMenuText, GameConfig.screenWidth >> 1, 76 + 28 + this.helpCursor * 28, this.helpMenuText.getWidth() >> 1, this.helpMenuText.getHeight() / 3, this.helpCursor, true);
		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);
	}


	private Image heroPortrait;
	private Image statBarsImage;
	private Image statTrailsImage;
	private static short[][] cmdPointAnims;
	private static short[][] cmdPointFrameSets;
	private short animIndex2;
	private Image hintArrowImage;
	private Image brightMsgCmdImage;
	private Image hintTextImage;
	private int[] pickerCursor;
	private static int currentTotal;
	private String title;
	private String[] aboutLines;
	private String[] dialogLines;
	private String[] controlsLines;
	private String[] textLines;
	private int stageIndex;
	private byte subState;
	private int[][] cellTable;
	private int hudTick;
	private byte portraitPhase;
	private int blinkA;
	private int portraitTimer;
	private int flashTimer2;
	private int effectTimer;
	private String[] captions;
	private long[][] timeValues;
	private int pageIndex;
	private int totalLines;
	private int visibleLines;
	int firstLine;
	boolean canScrollUp;
	boolean canScrollDown;
	private static int bossBarTimer;
	private int hintX;
	private static byte hintIndex;
	private int hintTimer;
	private boolean hintShown;
	private boolean shopHintPending;
	private boolean chargeHintPending;
	private boolean skillHintPending;

	/* 绘制游戏简介。 */
	public final void drawIntro(Graphics g) {
		int topM = GameConfig.screenHeight / 20;
		int midH = GameConfig.screenHeight / 6;
		int areaH = GameConfig.screenHeight * 3 / 4;

		g.drawImage(this.background, GameConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(this.titleBoard, GameConfig.screenWidth >> 1, topM, Graphics.TOP | Graphics.HCENTER);
		g.setColor(255, 247, 153);
		drawText(g, "\u6e38\u620f\u7b80\u4ecb", GameConfig.screenWidth >> 1, topM + (this.titleBoard.getHeight() - GameConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);

		g.setColor(250, 205, 137);
		drawScrollingText(g, this.introLines, midH, areaH);
		drawRightSoftKey(g);
	}

	/* 绘制游戏规则。 */
	public final void drawRules(Graphics g) {
		int topM = GameConfig.screenHeight / 20;
		int midH = GameConfig.screenHeight / 6;
		int areaH = GameConfig.screenHeight * 3 / 4;

		g.drawImage(this.background, GameConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		g.setColor(255, 247, 153);
		g.drawImage(this.titleBoard, GameConfig.screenWidth >> 1, topM, Graphics.TOP | Graphics.HCENTER);
		drawText(g, "\u6e38\u620f\u89c4\u5219", GameConfig.screenWidth >> 1, topM + (this.titleBoard.getHeight() - GameConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);

		g.setColor(250, 205, 137);
		drawScrollingText(g, this.rulesLines, midH, areaH);
		drawRightSoftKey(g);
	}

	/* 绘制操作说明。 */
	public final void drawControls(Graphics g) {
		int topM = GameConfig.screenHeight / 20;
		int midH = GameConfig.screenHeight / 6;
		int areaH = GameConfig.screenHeight * 3 / 4;

		g.drawImage(this.background, GameConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(this.titleBoard, GameConfig.screenWidth >> 1, topM, Graphics.TOP | Graphics.HCENTER);
		g.setColor(255, 247, 153);
		drawText(g, "\u64cd\u4f5c\u8bf4\u660e", GameConfig.screenWidth >> 1, topM + (this.titleBoard.getHeight() - GameConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);
		g.setColor(250, 205, 137);
		drawScrollingText(g, this.controlsLines, midH, areaH);
		drawRightSoftKey(g);
	}

	/* 处理主菜单选择与方向键导航。 */
	public final void handleHelpMenuInput() {
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
			switch (this.helpCursor) {
				case 0:
					GameConfig.setScene((byte) 11);
					break;
				case 1:
					GameConfig.setScene((byte) 12);
					break;
				case 2:
					GameConfig.setScene((byte) 13);
					break;
				default:
					break;
			}
		} else if (GameConfig.isKeyPressed(18)) {
			GameConfig.setScene((byte) 5);
		}

		if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
			// helpCursor wraps within 0 to 2 in both directions. It is shared with
			// handleStageHelpMenuInput, so the highlighted item carries over between the two menus.
			this.helpCursor--;
			if (this.helpCursor < 0) {
				this.helpCursor = 2;
			}
		} else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
			this.helpCursor++;
			if (this.helpCursor > 2) {
				this.helpCursor = 0;
			}
		}
	}

	/* 更新画面，按返回键时切换界面。 */
	public final void updateHelpPage() {
		scrollText();
		if (GameConfig.isKeyPressed(18)) {
			GameConfig.setScene((byte) 10);
		}
	}

	/* 处理子菜单选择与方向键导航。 */
	public final void handleStageHelpMenuInput() {
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
			switch (this.helpCursor) {
				case 0:
					Flags.setScreen((byte) 7);
					break;
				case 1:
					Flags.setScreen((byte) 8);
					break;
				case 2:
					Flags.setScreen((byte) 9);
					break;
				default:
					break;
			}
		} else if (GameConfig.isKeyPressed(18)) {
			Flags.setScreen((byte) 4);
		}

		if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
			this.helpCursor--;
			if (this.helpCursor < 0) {
				this.helpCursor = 2;
			}
		} else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
			this.helpCursor++;
			if (this.helpCursor > 2) {
				this.helpCursor = 0;
			}
		}
	}

	/* 更新子菜单画面，按返回键时切换界面。 */
	public final void updateStageHelpPage() {
		scrollText();
		if (GameConfig.isKeyPressed(18)) {
			Flags.setScreen((byte) 6);
		}
	}

	/* 绘制关于画面。 */
	public final void drawAbout(Graphics g) {
		int topM = GameConfig.screenHeight / 20;
		int midH = GameConfig.screenHeight / 6;
		int areaH = GameConfig.screenHeight * 3 / 4;

		g.drawImage(this.background, GameConfig.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(this.titleBoard, GameConfig.screenWidth >> 1, topM, Graphics.TOP | Graphics.HCENTER);
		g.setColor(255, 247, 153);
		drawText(g, "\u5173\u4e8e", GameConfig.screenWidth >> 1, topM + (this.titleBoard.getHeight() - GameConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);

		// 按可见行数从滚动位置开始绘制文本
		int textX = GameConfig.screenWidth >> 1;
		int textY = midH + 10;
		int lineCount = (areaH - 10) / GameConfig.fontHeight;
		this.visibleLines = lineCount;
		this.totalLines = this.aboutLines.length;
		if (lineCount > this.totalLines) {
			lineCount = this.totalLines;
		}
		for (int line = 0; line < lineCount; line++) {
			// The visible count is clamped to the array length, but firstLine is added
			// without a check, so it must stay at most totalLines minus the drawn line count or
			// the index runs past aboutLines.
			g.drawString(this.aboutLines[line + this.firstLine], textX, textY + GameConfig.fontHeight * line, Graphics.TOP | Graphics.HCENTER);
		}
		this.drawScrollArrow(g, GameConfig.screenWidth >> 1, midH, 16, this.canScrollUp);
		this.drawScrollArrow(g, GameConfig.screenWidth >> 1, midH + areaH, 32, this.canScrollDown);
		drawRightSoftKey(g);
	}

	/* 处理Back键（关闭子菜单/返回）。 */
	public final void updateAbout() {
		updatePagedTextScroll();
		if (GameConfig.isKeyPressed(18)) {
			GameConfig.setScene((byte) 5);
		}
	}

	/* 场景渲染（委托至各流程绘制方法）。 */
	public final void drawPlayHud(Graphics g) {
		switch (this.stageIndex) {
			case 0:
				drawHud(g);
				this.drawGoArrow(g);
				this.drawExperience(g);
				this.drawPauseSoftKey(g);
				this.drawShopSoftKey(g);
				this.drawBossBar(g, 1, 59);
				this.drawEnemyBar(g, 1, 76);
				this.drawComboText(g, GameConfig.screenWidth, 80);
				this.drawSkillSlots(g, GameConfig.screenHeight - GameConfig.barHeight);
				this.drawKeyTip(g);
				if (this.hintShown) {
					int imageWidth = this.hintTextImage.getWidth();
					// hintTextImage holds four strips stacked vertically, and hintIndex 0 to 3
					// picks which strip to draw.
					int frameH = this.hintTextImage.getHeight() >> 2;
					int barY = 55;
					int barHeight = 20;

					drawShade(g, 0,  barY, GameConfig.screenWidth, barHeight);
					switch (hintIndex) {
						case 0:
							// The x value is screenWidth - hintX, so the strip enters from the
							// right and moves left 3 pixels per update. The y value centres the
							// strip in the 20-pixel bar, for example 55 + (20 - 12) / 2 = 59 for a
							// 12-pixel strip.
							drawClippedImage(g, this.hintTextImage, 0, 0, imageWidth, frameH, GameConfig.screenWidth - this.hintX, barY + (barHeight - frameH >> 1));
							break;
						case 1:
							drawClippedImage(g, this.hintTextImage, 0, frameH, imageWidth, frameH, GameConfig.screenWidth - this.hintX, barY + (barHeight - frameH >> 1));
							break;
						case 2:
							drawClippedImage(g, this.hintTextImage, 0, frameH << 1, imageWidth, frameH, GameConfig.screenWidth - this.hintX, barY + (barHeight - frameH >> 1));
							break;
						case 3:
							drawClippedImage(g, this.hintTextImage, 0, frameH * 3, imageWidth, frameH, GameConfig.screenWidth - this.hintX, barY + (barHeight - frameH >> 1));
							// In hint 3 the helper prompt blinks, drawn only on even hintTimer.
							if (this.hintTimer % 2 == 0) {
								g.drawImage(this.hintArrowImage, GameConfig.screenWidth - (this.brightMsgCmdImage.getWidth() - this.hintArrowImage.getWidth() >> 1), GameConfig.screenHeight - (this.brightMsgCmdImage.getHeight() << 1), Graphics.TOP | Graphics.RIGHT);
								g.drawImage(this.brightMsgCmdImage, GameConfig.screenWidth, GameConfig.screenHeight - this.brightMsgCmdImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
							}
							break;
					}
					break;
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				drawHud(g);
				this.drawGoArrow(g);
				this.drawExperience(g);
				this.drawPauseSoftKey(g);
				this.drawShopSoftKey(g);
				this.drawBossBar(g, 1, 59);
				this.drawEnemyBar(g, 1, 76);
				this.drawComboText(g, GameConfig.screenWidth, 80);
				this.drawSkillSlots(g, GameConfig.screenHeight - GameConfig.barHeight);
				this.drawKeyTip(g);
				break;
		}
	}

	/* 每帧游戏逻辑更新。 */
	public final void updateGame() {
		switch (this.stageIndex) {
			case 0:
				updateTimers();
				this.tickGoArrow();
				this.slideCombo();
				this.updateEnemyBar();
				updateBossBar();
				if (this.hintShown) {
					switch (hintIndex) {
						case 0:
							this.hintX += 3;
							// hintX wraps only after passing screenWidth plus the image width,
							// so the strip fully leaves the left edge before restarting.
							if (this.hintX > GameConfig.screenWidth + this.hintTextImage.getWidth()) {
								this.hintX = 0;
							}
							this.hintTimer--;
							// A timeout ends the hint and sets hintIndex to -1. Cancelling by
							// key below clears only hintShown and leaves hintIndex as it was.
							if (this.hintTimer < 0) {
								this.hintShown = false;
								hintIndex = -1;
							}
							// Each hint is dismissed by its own held key: 5 or 14 here, then 7,
							// 15 and 18 in the later hints.
							if (GameConfig.isKeyHeld(5) || GameConfig.isKeyHeld(14)) {
								this.hintShown = false;
							}
							break;
						case 1:
							this.hintX += 3;
							if (this.hintX > GameConfig.screenWidth + this.hintTextImage.getWidth()) {
								this.hintX = 0;
							}
							this.hintTimer--;
							if (this.hintTimer < 0) {
								this.hintShown = false;
								hintIndex = -1;
							}
							if (GameConfig.isKeyHeld(7)) {
								this.hintShown = false;
							}
							break;
						case 2:
							this.hintX += 3;
							if (this.hintX > GameConfig.screenWidth + this.hintTextImage.getWidth()) {
								this.hintX = 0;
							}
							this.hintTimer--;
							if (this.hintTimer < 0) {
								this.hintShown = false;
								hintIndex = -1;
							}
							if (GameConfig.isKeyHeld(15)) {
								this.hintShown = false;
							}
							break;
						case 3:
							this.hintX += 3;
							if (this.hintX > GameConfig.screenWidth + this.hintTextImage.getWidth()) {
								this.hintX = 0;
							}
							this.hintTimer--;
							if (this.hintTimer < 0) {
								this.hintShown = false;
								hintIndex = -1;
							}
							if (GameConfig.isKeyHeld(18)) {
								this.hintShown = false;
							}
							break;
					}
				}
				this.tickExperienceBlink();
				if (tutorialOn) {
					if (this.chargeHintPending && GameData.chargeFull) {
						this.showHint((byte)2);
						this.chargeHintPending = false;
					}
					if (this.skillHintPending && GameData.time >= 600 && GameData.time <= 650) {
						this.showHint((byte)1);
						this.skillHintPending = false;
					}
					if (this.attackHintPending && GameData.time >= 120 && GameData.time <= 170) {
						this.showHint((byte)0);
						this.attackHintPending = false;
					}
					if (this.shopHintPending && GameData.getPlayTime() >= 3200L) {
						this.shopHintPending = false;
						this.showHint((byte)3);
					}
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				updateTimers();
				this.tickGoArrow();
				this.slideCombo();
				this.updateEnemyBar();
				updateBossBar();
				this.tickExperienceBlink();
				break;
		}

		// Key 18 is checked only when 17 is not pressed in the same frame. Key 17 also resets
		// pauseMenuCursor to 0.
		if (GameConfig.isKeyPressed(17)) {
			startScreenCurtain((byte) 4);
			this.pauseMenuCursor = 0;
		} else if (GameConfig.isKeyPressed(18)) {
			startScreenCurtain((byte) 3);
		}
	}

	/* 绘制顶部HUD面板（头像 + 三条属性条）。 */
	private void drawHud(Graphics g) {
		int barWidth = this.statBarsImage.getWidth();
		// statBarsImage and statTrailsImage each hold three stacked rows (hp, mp, charge), each one
		// third of the image height.
		int rowHeight = this.statBarsImage.getHeight() / 3;
		g.drawImage(this.topPanelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		byte portraitY = 8;
		byte portraitX = 2;
		switch(this.portraitPhase) {
			case 0:
				drawClippedImage(g, this.heroPortrait, 0, 0, this.heroPortrait.getWidth(), this.heroPortrait.getHeight() / 3, portraitX, portraitY);
				break;
			case 1:
				// Phases 1 and 3 draw the lower half of the portrait image and portraitPhase 2 the upper
				// half, while portraitPhase 0 draws the first third.
				drawClippedImage(g, this.heroPortrait, 0, this.heroPortrait.getHeight() >> 1, this.heroPortrait.getWidth(), this.heroPortrait.getHeight() >> 1, portraitX, portraitY);
				break;
			case 2:
				drawClippedImage(g, this.heroPortrait, 0, 0, this.heroPortrait.getWidth(), this.heroPortrait.getHeight() >> 1, portraitX, portraitY);
				break;
			case 3:
				drawClippedImage(g, this.heroPortrait, 0, this.heroPortrait.getHeight() >> 1, this.heroPortrait.getWidth(), this.heroPortrait.getHeight() >> 1, portraitX, portraitY);
		}
		// While flashing, the second and third thirds of the portrait alternate on blinkA parity,
		// drawn over the portraitPhase frame.
		if (GameData.isFlashing) {
			if (this.blinkA % 2 == 0) {
				drawClippedImage(g, this.heroPortrait, 0, this.heroPortrait.getHeight() / 3, this.heroPortrait.getWidth(), this.heroPortrait.getHeight() / 3, portraitX, portraitY);
			} else {
				drawClippedImage(g, this.heroPortrait, 0, this.heroPortrait.getHeight() / 3 << 1, this.heroPortrait.getWidth(), this.heroPortrait.getHeight() / 3, portraitX, portraitY);
			}
		}

		byte barX = 95;
		drawClippedImage(g, this.statTrailsImage, 0, 0, GameData.hpTrail * barWidth / GameData.maxHp, rowHeight, barX, 10);
		// The trail is drawn first in statTrailsImage and the current value over it, so only the part
		// beyond hp shows the trail.
		drawClippedImage(g, this.statBarsImage, 0, 0, GameData.hp * barWidth / GameData.maxHp, rowHeight, barX, 10);
		drawClippedImage(g, this.statTrailsImage, 0, rowHeight, GameData.mpTrail * barWidth / GameData.maxMp, rowHeight, barX, 18);
		drawClippedImage(g, this.statBarsImage, 0, rowHeight, GameData.mp * barWidth / GameData.maxMp, rowHeight, barX, 18);
		if (GameData.chargeFull) {
			// When charge is full, the bar alternates between the two images on hudTick parity to
			// blink.
			if (this.hudTick % 2 != 0) {
				drawClippedImage(g, this.statTrailsImage, 0, rowHeight << 1, GameData.charge * barWidth / GameData.maxCharge, rowHeight, barX, 26);
			} else {
				drawClippedImage(g, this.statBarsImage, 0, rowHeight << 1, GameData.charge * barWidth / GameData.maxCharge, rowHeight, barX, 26);
			}
		} else if (GameData.isFlashing && this.hudTick % 2 != 0) {
			drawClippedImage(g, this.statTrailsImage, 0, rowHeight << 1, GameData.charge * barWidth / GameData.maxCharge, rowHeight, barX, 26);
		} else {
			drawClippedImage(g, this.statBarsImage, 0, rowHeight << 1, GameData.charge * barWidth / GameData.maxCharge, rowHeight, barX, 26);
		}

		byte textY = 9;
		drawSmallNumber(g, this.smallDigits, GameData.hp, 66, textY);
		drawSmallNumber(g, this.smallDigits, GameData.maxHp, 86, textY);
		drawGlyph(g, this.smallDigits, 71, textY, '/');
		textY = 17;
		drawSmallNumber(g, this.smallDigits, GameData.mp, 66, textY);
		drawSmallNumber(g, this.smallDigits, GameData.maxMp, 86, textY);
		drawGlyph(g, this.smallDigits, 71, textY, '/');
		textY = 25;
		drawSmallNumber(g, this.smallDigits, GameData.charge, 73, textY);
		drawGlyph(g, this.smallDigits, 78, textY, '%');
	}

	/* 切换头像帧阶段。 */
	private void setPortraitPhase(byte newPhase) {
		// Phase 1 sets portraitTimer to 2 and phases 2 and 3 set it to 0. Any other value leaves portraitTimer
		// unchanged, but portraitPhase is always assigned.
		switch(newPhase) {
			case 1:
				this.portraitTimer = 2;
				break;
			case 2:
			case 3:
				this.portraitTimer = 0;
		}

		this.portraitPhase = newPhase;
	}

              
                private Image keyTipImage;     
                private Image panelEdge;     
                private Image bannerBoard;     
                private Image bannerText;     
                private Image focusImage;     
                private Image smallDigits2;    
                private Image skillAtkImage;    
                private Image expTextImage;      
                private Image skillTextImage;      
                private Image skillBoardImage;        
                private Image msgHpImage;      
                private Image hpBoardImage;    
                private Image skillIcons;     
                private Image comboBoard;      
                private Image hpActive;    
                private Image mpActive;              
                private Image msgMpImage;     
                private Image bottomMsg;    
                public int[] shopCursor;
               
               
                private int[][] hpUpgrades;
                
                private int[][] mpUpgrades;
                
                
                
                private boolean shopPrompt;
                
                private int ownedCount;
              
                
                private int[][] levelData;
                private int hpLevel;        
                private int mpLevel;   

         public final void drawShop(Graphics graphics) {
        //////////////////Set background image
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
   
        
        drawPanelFrame(graphics, 10, 8, 220, 280);
        
        /////////Section banners
        int ceilingHeight = bannerText.getWidth();
        int rowHeight = bannerText.getHeight() / 3;
        graphics.drawImage(bannerBoard, (GameConfig.screenWidth >> 1) - bannerBoard.getWidth()/2, 27, Graphics.TOP | Graphics.HCENTER);
        DrawUtil.drawTransformed(graphics, bannerBoard, (GameConfig.screenWidth >> 1) + bannerBoard.getWidth()/2, 27, Graphics.TOP | Graphics.HCENTER, DrawUtil.MIRROR);
        graphics.drawImage(bannerBoard, (GameConfig.screenWidth >> 1) - bannerBoard.getWidth() / 2, 119, Graphics.TOP | Graphics.HCENTER);
        DrawUtil.drawTransformed(graphics, bannerBoard, (GameConfig.screenWidth >> 1) + bannerBoard.getWidth() / 2, 119, Graphics.TOP | Graphics.HCENTER, DrawUtil.MIRROR);
        graphics.drawImage(bannerBoard,  (GameConfig.screenWidth >> 1) - bannerBoard.getWidth() / 2, 211, Graphics.TOP | Graphics.HCENTER);
        DrawUtil.drawTransformed(graphics, bannerBoard, (GameConfig.screenWidth >> 1) + bannerBoard.getWidth() / 2, 211, Graphics.TOP | Graphics.HCENTER, DrawUtil.MIRROR);

        drawClippedImage(graphics, bannerText, 0, 0, ceilingHeight, rowHeight, (GameConfig.screenWidth >> 1) - ceilingHeight / 2,30);
        drawClippedImage(graphics, bannerText, 0, rowHeight,  ceilingHeight, rowHeight, (GameConfig.screenWidth >> 1) - ceilingHeight / 2,122);       
        drawClippedImage(graphics, bannerText, 0,  rowHeight << 1, ceilingHeight, rowHeight, (GameConfig.screenWidth >> 1) - ceilingHeight / 2,214); 
        
        /////////////////Set grid
        graphics.setColor( 54, 46, 43);
        graphics.fillRect(25, 70, 190, 22);
        graphics.fillRect(25, 93, 190, 22);
        graphics.fillRect(25, 162, 190, 22);
        graphics.fillRect(25, 185, 190, 22);
        graphics.fillRect(25, 254, 190, 21);

  
        for (int i = 0; i < 11; i++) {
            graphics.setColor(0);
            graphics.drawLine(25, 23 + i*23, 214, 23 + i*23);
            graphics.setColor(77, 73, 72);
            graphics.drawLine(25, 24+ i*23, 214, 24+ i*23);
  
        }
        ////////////////////level icons
        drawClippedImage(graphics, hpActive,  (hpLevel -1)* 19, 0,  19, 16, (GameConfig.screenWidth >> 1) - 19 -5,50);
        drawClippedImage(graphics, mpActive,  (mpLevel -1)* 19, 0,  19, 16, (GameConfig.screenWidth >> 1) +5, 50);
        
        /////////set playable board
        for (int i = 0; i < 10; i ++)
     
     {
          // skillTable needs at least ten rows. Column 0 picks the strip, 0 for skillBoardImage and 1 for
          // skillIcons, and cell i is taken from it.
          switch ( skillTable[i][0]) {
     
          
     case 0:
                    drawClippedImage(graphics, skillBoardImage, i * 19, 0, 19, 16, 26+ i*19,  142);
     
         break;
     case 1:
         drawClippedImage(graphics, skillIcons, i * 19, 0, 19, 16, 26+ i*19,  142);
         break;
          }
          }

        graphics.drawImage(comboBoard,  41, 234, Graphics.TOP | Graphics.LEFT);
        
               // A slot value of -1 leaves that slot empty. Any other value picks a 19 px cell of
               // skillIcons, and slots are placed 28 px apart to match drawSkillSlots.
               for (int slot = 0; slot < GameData.skillSlots.length; slot++) {
            if (GameData.skillSlots[slot] != -1) 
            {
                drawClippedImage(graphics, skillIcons,  GameData.skillSlots[slot] * 19, 0, 19, 16,  41+slot * 28, 234);
            }
        }

  
        // shopCursor[1] picks one of the three sections and shopCursor[0] the column inside it. With
        // shopCursor[1] at 1, shopCursor[0] indexes skillTable and must stay below its length.
        if (shopCursor[1] == 0)
        {
            drawClippedImage(graphics, skillTextImage, 0, (skillTextImage.getHeight() >> 2) * 3 , skillTextImage.getWidth(), skillTextImage.getHeight() >> 2, (GameConfig.screenWidth >> 1) - (skillTextImage.getWidth()>> 1),  165);
            switch (shopCursor[0]) {
            case 0:
                    drawClippedImage(graphics, skillAtkImage, 0, (skillAtkImage.getHeight() / 4) << 1, skillAtkImage.getWidth(), skillAtkImage.getHeight() / 4,  30, 75);
                      
                        // This is true only when hpLevel is not less than mpUpgrades.length. In that
                        // case the clip keeps the left half of msgHpImage and only the current
                        // entry is drawn. Otherwise the full image shows the current entry at x
                        // 137 and the next one at x 184.
                        if ((hpLevel -1) == (hpLevel < mpUpgrades.length ? hpLevel  : hpLevel -1))
                        {
                            graphics.setClip(120, 79, msgHpImage.getWidth() >> 1, msgHpImage.getHeight());
                            graphics.drawImage(msgHpImage, 120, 79, Graphics.TOP | Graphics.LEFT);
                            // hpLevel counts from 1, so entry hpLevel - 1 is the one shown. Shifting by
                            // (smallDigits2 height - smallDigits height) >> 1 centres the smallDigits glyphs
                            // on the digit row.
                            drawAlignedNumber(graphics, smallDigits,  smallDigits.getWidth() / 12, smallDigits.getHeight(), hpUpgrades[hpLevel -1][2], 120 + 17,  79+ ((smallDigits2.getHeight() - smallDigits.getHeight()) >> 1),  Graphics.LEFT);       
                            drawAlignedNumber(graphics, smallDigits2, smallDigits2.getWidth() / 10, smallDigits2.getHeight(), hpLevel - 1, 120 + 7,  79, Graphics.LEFT);
                        }
                        else 
                        {
                            graphics.drawImage(msgHpImage, 120, 79, Graphics.TOP | Graphics.LEFT);
                            drawAlignedNumber(graphics, smallDigits,  smallDigits.getWidth() / 12, smallDigits.getHeight(), hpUpgrades[hpLevel -1][2], 120 + 17,  79+ ((smallDigits2.getHeight() - smallDigits.getHeight()) >> 1),  Graphics.LEFT);       
                            drawAlignedNumber(graphics, smallDigits2, smallDigits2.getWidth() / 10, smallDigits2.getHeight(), hpLevel - 1, 120 + 7,  79, Graphics.LEFT);
                           drawAlignedNumber(graphics, smallDigits,  smallDigits.getWidth() / 12, smallDigits.getHeight(), hpUpgrades[hpLevel < mpUpgrades.length ? hpLevel  : hpLevel -1][2], 120 +64,  79+ ((smallDigits2.getHeight() - smallDigits.getHeight()) >> 1),  Graphics.LEFT);       
                           drawAlignedNumber(graphics, smallDigits2, smallDigits2.getWidth() / 10, smallDigits2.getHeight(), hpLevel < mpUpgrades.length ? hpLevel  : hpLevel -1, 120 +54,  79, Graphics.LEFT);
                        }    
                           setClipRegion(graphics);
                     // Entry hpLevel exists only while hpLevel is below hpUpgrades.length. Past the last
                     // entry, row 1 of the chain strip replaces the banner and number.
                     if (hpLevel < hpUpgrades.length )

                    {
                    drawClippedImage(graphics, expTextImage, 0, expTextImage.getHeight() / 2, expTextImage.getWidth(), expTextImage.getHeight() / 2,  30,  100);
                    drawNumber(graphics, skillExpDigits,  hpUpgrades[hpLevel][1], 120,  100);
                      }
                     else
                    drawClippedImage(graphics, popupTextImage, 0, popupTextImage.getHeight() / 7, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 100);                   
                      
                   
                    break;
               
                case 1:
                    
                    drawClippedImage(graphics, skillAtkImage, 0, (skillAtkImage.getHeight() / 4) * 3, skillAtkImage.getWidth(), skillAtkImage.getHeight() / 4,  30, 75);
                     
                    // Same test as the first column, using mpLevel and mpUpgrades.
                    if ((mpLevel -1) == (mpLevel < mpUpgrades.length ? mpLevel: mpLevel -1))
                          {
                                graphics.setClip(120, 79, msgMpImage.getWidth() >> 1, msgMpImage.getHeight());
                                graphics.drawImage(msgMpImage, 120, 79, Graphics.TOP | Graphics.LEFT);
                                drawAlignedNumber(graphics, smallDigits,  smallDigits.getWidth() / 12, smallDigits.getHeight(), mpUpgrades[mpLevel -1][2], 120 + 17,  79+ ((smallDigits2.getHeight() - smallDigits.getHeight()) >> 1),  Graphics.LEFT);       
                                drawAlignedNumber(graphics, smallDigits2, smallDigits2.getWidth() / 10, smallDigits2.getHeight(), mpLevel - 1, 120 + 7,  79, Graphics.LEFT);
                          }
                          else 
                          {
                              graphics.drawImage(msgMpImage, 120, 79, Graphics.TOP | Graphics.LEFT);
                              drawAlignedNumber(graphics, smallDigits,  smallDigits.getWidth() / 12, smallDigits.getHeight(), mpUpgrades[mpLevel -1][2], 120 + 17,  79+ ((smallDigits2.getHeight() - smallDigits.getHeight()) >> 1),  Graphics.LEFT);       
                              drawAlignedNumber(graphics, smallDigits2, smallDigits2.getWidth() / 10, smallDigits2.getHeight(), mpLevel - 1, 120 + 7,  79, Graphics.LEFT);
                             drawAlignedNumber(graphics, smallDigits,  smallDigits.getWidth() / 12, smallDigits.getHeight(), mpUpgrades[mpLevel < mpUpgrades.length ? mpLevel: mpLevel -1][2], 120 +64,  79+ ((smallDigits2.getHeight() - smallDigits.getHeight()) >> 1),  Graphics.LEFT);       
                             drawAlignedNumber(graphics, smallDigits2, smallDigits2.getWidth() / 10, smallDigits2.getHeight(), mpLevel < mpUpgrades.length ? mpLevel: mpLevel -1, 120 +54,  79, Graphics.LEFT);
                          }
                   if (mpLevel< mpUpgrades.length )                       
                           { 
                           drawClippedImage(graphics, expTextImage, 0, expTextImage.getHeight() / 2, expTextImage.getWidth(), expTextImage.getHeight() / 2,  30,  100);
                           drawNumber(graphics, skillExpDigits,  mpUpgrades[mpLevel][1], 120,  100);
                           }
                           else
                          drawClippedImage(graphics, popupTextImage, 0, popupTextImage.getHeight() / 7, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 100);                   
                           
                    break;
                
                   
                }                             
              
        
              
            
        }
        else if (shopCursor[1] == 1)
        {
             drawClippedImage(graphics, skillTextImage, 0, 0, skillTextImage.getWidth(), skillTextImage.getHeight() >> 2, (GameConfig.screenWidth >> 1) - (skillTextImage.getWidth()>> 1),  75);
             drawClippedImage(graphics, skillAtkImage, 0, 0, skillAtkImage.getWidth(), skillAtkImage.getHeight() / 4, 40 , 165);
             // skillExpDigits is split into 11 glyph cells here. The two numbers come from columns 3
             // and 4 of the selected skillTable row.
             drawAlignedNumber(graphics, skillExpDigits,  skillExpDigits.getWidth() / 11, skillExpDigits.getHeight(), skillTable[shopCursor[0]][3], 40 + 45, 165, Graphics.LEFT);
             drawClippedImage(graphics, skillAtkImage, 0, skillAtkImage.getHeight() / 4,  skillAtkImage.getWidth(), skillAtkImage.getHeight() / 4, 40 + 80, 165);
             drawAlignedNumber(graphics, skillExpDigits,  skillExpDigits.getWidth() / 11, skillExpDigits.getHeight(), skillTable[shopCursor[0]][4], 40 + 135, 165, Graphics.LEFT);
               if (skillTable[shopCursor[0]][0] == 0)
                {
                    drawClippedImage(graphics, expTextImage, 0, expTextImage.getHeight() / 2, expTextImage.getWidth(), expTextImage.getHeight() / 2,  30, 190);
                    drawNumber(graphics, skillExpDigits,  skillTable[shopCursor[0]][1], 120,  190);
               
                }
                else 
                    drawClippedImage(graphics, popupTextImage, 0, popupTextImage.getHeight() / 7 * 3, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 190);
               
         }
           else if (shopCursor[1] == 2)
        {
            drawClippedImage(graphics, skillTextImage, 0, (skillTextImage.getHeight() >> 2) * 3 , skillTextImage.getWidth(), skillTextImage.getHeight() >> 2, (GameConfig.screenWidth >> 1) - (skillTextImage.getWidth()>> 1),  165);
            drawClippedImage(graphics, skillTextImage, 0, 0, skillTextImage.getWidth(), skillTextImage.getHeight() >> 2, (GameConfig.screenWidth >> 1) - (skillTextImage.getWidth()>> 1),  75);
            drawClippedImage(graphics, expTextImage, 0, 0, expTextImage.getWidth(), expTextImage.getHeight() / 2,  (GameConfig.screenWidth >> 1) - (expTextImage.getWidth()>> 1), 258);
           
        }

 
        
        
///////////////////Selection cursor

      switch ( shopCursor[1]) {

          // Cursor y is shopCursor[1] * 92 + 46, giving 46, 138 and 230, the same 92 px spacing as
          // the banners. The column step follows each section's cell spacing: 29, 19 and 28.
          case 0:
                   graphics.drawImage(focusImage, shopCursor[0] *29+ 93, shopCursor[1] * 92 + 46, Graphics.TOP | Graphics.LEFT);
      
              break;
          case 1:
                   graphics.drawImage(focusImage, shopCursor[0] *19+ 13+10, shopCursor[1] * 92 + 46, Graphics.TOP | Graphics.LEFT);
      
              break;
          case 2:
                   graphics.drawImage(focusImage, shopCursor[0] *28+10+28, shopCursor[1] * 92 + 46, Graphics.TOP | Graphics.LEFT);
              
              break;
          }
    
      

        
                // Only sections 1 and 2 get a detail frame. drawDetailFrame takes the frame's bottom
                // edge, so 118 and 208 put its top at 18 and 108.
                switch ( shopCursor[1]) {

       
      case 1:
        drawDetailFrame(graphics, 118);
        GameData.drawSkillInfo(graphics, 80, 118, false);
    
                break;
          case 2:
              
                 drawDetailFrame(graphics, 208);
                 GameData.drawSkillInfo(graphics, 80, 208, false);
           
                 break;
          }

////////////////Overlay dialog
        if (shopPrompt) 
            
        {
           
           int cursorW = focusImage.getWidth();   
           int cursorY = 200 - (focusImage.getHeight() >>1);  
              
            drawShade(graphics,0,0,GameConfig.screenWidth,GameConfig.screenHeight);
            
            switch (shopCursor[1])
        {
               case 0:
                   
                   drawPopupPanel(graphics, 110, 70);
                switch (shopCursor[0]) 
                {
             case 0:
             
                
                    if (hpLevel < hpUpgrades.length )
                    {
                        // Column 1 of the stats row is compared with GameData.getExperience(): chain
                        // row 0 is shown when money covers it, row 4 when not. Subtracting half a
                        // row height centres the row on y 145.
                        if (hpUpgrades[hpLevel][1] <= GameData.getExperience()) 
                            drawClippedImage(graphics, popupTextImage, 0, 0, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                        else 
                            drawClippedImage(graphics, popupTextImage, 0, (popupTextImage.getHeight() / 7) << 2, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                           
                    }
                     else
                        drawClippedImage(graphics, popupTextImage, 0, popupTextImage.getHeight() / 7, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                 
                  
                        
                 break;
             case 1:
                
                   
                    if (mpLevel < mpUpgrades.length )
                    {
                        if (mpUpgrades[mpLevel][1] <= GameData.getExperience()) 
                            drawClippedImage(graphics, popupTextImage, 0, 0, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                        else 
                            drawClippedImage(graphics, popupTextImage, 0, (popupTextImage.getHeight() / 7) << 2, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                           
                    }
                    
                     else
                        drawClippedImage(graphics, popupTextImage, 0, popupTextImage.getHeight() / 7, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                 
                        
                 break;
                }
                 
                break;
            case 1:
                 
                drawPopupPanel(graphics, 110, 70);
                int iconType = skillTable[shopCursor[0]][0];
           
                 switch (iconType)
                {
             case 0:
                 if (skillTable[shopCursor[0]][1] <= GameData.getExperience())
                      drawClippedImage(graphics, popupTextImage, 0, (popupTextImage.getHeight() / 7) << 1, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                else
                   drawClippedImage(graphics, popupTextImage, 0, (popupTextImage.getHeight() / 7) << 2, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                  
                
                 break;
             case 1:
                  drawClippedImage(graphics, popupTextImage, 0, (popupTextImage.getHeight() / 7) * 3, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                  
                        
                 break;
                }
                 
                break;
                   case 2:
                 if (ownedCount > 0)
                 {
                    drawPopupPanel(graphics, 70, 150);
                    for (int index = 0; index < ownedCount; index++)
                    {
                            if (ownedSkills[index][0] == 1)
                            {
                                // The ownedCount cells, 19 px each, are centred on the screen.
                                // ownedSkills needs at least ownedCount rows, and only rows whose
                                // column 0 is 1 get an icon.
                                drawClippedImage(graphics, skillIcons, ownedSkills[index][1] * 19, 0, 19, 16, (index * 19) + (GameConfig.screenWidth >> 1) - (ownedCount * 19 >> 1), 192);
                            }
                    }
                           // Subtracting cursorW - 19 centres a wider cursor on its cell. With
                           // screen 240, ownedCount 4 and cursor 23, index 0 gives x 80, two pixels
                           // left of the icon at 82.
                           graphics.drawImage(focusImage, (pickerCursor[0] * 19) + ((GameConfig.screenWidth - (ownedCount * 19) - (cursorW - 19)) / 2), cursorY, Graphics.TOP | Graphics.LEFT);
                   
                GameData.drawSkillInfo(graphics, 80, 185, false);
                 }
                 else
                 {
                     drawPopupPanel(graphics, 110, 70);
                     drawClippedImage(graphics, popupTextImage, 0, (popupTextImage.getHeight() / 7)*6, popupTextImage.getWidth(), popupTextImage.getHeight() / 7, (GameConfig.screenWidth >> 1) - (popupTextImage.getWidth()>> 1), 145 - (popupTextImage.getHeight() /7 >>1));
                  
                 }
                  break;
                  
            
        }

           }
               int msgWidth = bottomMsg.getWidth( );
      
        drawBottomBoard(graphics);
        drawClippedImage(graphics, bottomMsg, 0, 0, msgWidth, 13, (GameConfig.screenWidth >> 1)- msgWidth / 2,  300);
         int baseY = 302;
        int rightX = 175;
     
  
            // Experience as nine digits, right-aligned, with a separator after every third digit
            {
              
                    long value = GameData.getExperience();
                    int slot = 0;
                    int digitW = expDigits.getWidth() / 11;
                    int digitH = expDigits.getHeight();
                    int count = 0;
                    while (count < 9) {
                        count++;
                        if (value > 0L) {
                            drawClippedImage(graphics, expDigits, ((int) value % 10) * digitW, 0, digitW, digitH, rightX - slot * digitW - digitW + slot, baseY);
                            value /= 10L;
                            slot++;
                            if (count % 3 == 0 && count < 9) {
                                drawClippedImage(graphics, expDigits, digitW *10, 0, digitW, digitH, rightX - slot * digitW - digitW + slot, baseY);
                                slot++;
                            }
                        }
                        else 
                            {
                                drawClippedImage(graphics, expDigits, digitW *0, 0, digitW, digitH, rightX - slot * digitW - digitW + slot, baseY);
                                slot++;
                                if (count % 3 == 0 && count < 9) {
                                    drawClippedImage(graphics, expDigits, digitW *10, 0, digitW, digitH, rightX - slot * digitW  - digitW + slot, baseY);
                                    slot++;
                                }
                        }
                    }
                
            }
   

      drawLeftSoftKey(graphics);
      drawRightSoftKey(graphics);
    
        }
         /**
          * Draws comboBoard centred at y with one skillIcons cell per non-empty slot. Cells are a
          * tenth of the strip wide and spaced 1.5 cells apart, so 19 px cells give a 28 px step.
          * The subtraction binds before >>, so the left edge is (GameConfig.screenWidth - boardW) / 2.
          */
         private void drawSkillSlots(Graphics graphics, int y) {
        int cellW = skillIcons.getWidth() / 10;
        int cellH = skillIcons.getHeight();
        int boardW = comboBoard.getWidth();
     
        graphics.drawImage(comboBoard, GameConfig.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < GameData.skillSlots.length; i++) {
            if (GameData.skillSlots[i] != -1) {
                drawClippedImage(graphics, skillIcons, GameData.skillSlots[i] * cellW, 0, cellW, cellH, (GameConfig.screenWidth - boardW >> 1) + i * (cellW + (cellW >> 1)), y);
            }
        }
    }
        private void drawKeyTip(Graphics graphics) {
        // keyTipImage hugs the right screen edge.
        graphics.drawImage(keyTipImage, GameConfig.screenWidth, 3, Graphics.TOP | Graphics.RIGHT);
    }
        private void drawDetailFrame(Graphics graphics, int y) {
        int screenW = GameConfig.screenWidth;
        int top = y - 100;
        graphics.setClip(0 + panelCorner.getWidth(), top + panelCorner.getHeight(), screenW - (panelCorner.getWidth() << 1), 100 - (panelCorner.getHeight() << 1));
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 15; col++) {
                graphics.drawImage(panelTile, panelTile.getWidth() * col , panelTile.getHeight() * row, Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.setClip(0 + panelCorner.getWidth(), top, screenW + 0 - (panelCorner.getWidth() << 1), 100);
        for (int col = 0; col < 15; col++) {
            graphics.drawImage(panelEdge, 0 + panelEdge.getWidth() * col, top, Graphics.TOP | Graphics.LEFT);
            // The flipped edge ends at top + 100.
            DrawUtil.drawTransformed(graphics, panelEdge, 0 +panelEdge.getWidth() * col, top + 100, Graphics.BOTTOM | Graphics.LEFT, DrawUtil.FLIP_VERTICAL);
        }
        graphics.setClip(0, top + panelEdge.getHeight(), screenW + 0, 100 - (panelEdge.getHeight() << 1));
        for (int row = 0; row < 20; row++) {
            // Rotated a quarter turn, the tile's height becomes its width, so rows step by
            // panelEdge.getWidth(). TOP | RIGHT pins the right column to the screen edge.
            DrawUtil.drawTransformed(graphics, panelEdge, 0, top + panelEdge.getWidth() * row, Graphics.TOP | Graphics.LEFT, DrawUtil.ROTATE_LEFT);
            DrawUtil.drawTransformed(graphics, panelEdge, screenW + 0, top + panelEdge.getWidth() * row, Graphics.TOP | Graphics.RIGHT, DrawUtil.ROTATE_RIGHT);
        }
        setClipRegion(graphics);
        graphics.drawImage(panelCorner, 0, top, Graphics.TOP | Graphics.LEFT);
        DrawUtil.drawTransformed(graphics, panelCorner, screenW + 0, top, Graphics.TOP | Graphics.RIGHT, DrawUtil.MIRROR);
        DrawUtil.drawTransformed(graphics, panelCorner, 0, top + 100, Graphics.BOTTOM | Graphics.LEFT, DrawUtil.FLIP_VERTICAL);
        DrawUtil.drawTransformed(graphics, panelCorner, screenW + 0, top + 100, Graphics.BOTTOM | Graphics.RIGHT, DrawUtil.ROTATE_180);
    }


    private Image expDigits2;





    public int itemIndex;

    public int tabIndex;


    private int[][] equipTable;
    private int openSlots;



    private int experienceBlink;
    private int arrowBlink;

    private static byte comboState;



    private Image myButtonTextImage;
    private byte dialogStep;

    private int comboRowX;



    /**
     * Draws a framed bar across the full screen width from four rectangles, each inset one pixel
     * more at top and bottom. With y 100 and h 20, the outer black rows are 100 to 119, the
     * light rows 101 to 118, the inner black rows 102 to 117 and the brown fill 103 to 116.
     * Heights of 6 or less leave no fill.
     */
    private static void drawPopupPanel(Graphics graphics, int y, int h) {
        graphics.setColor(0);
        graphics.fillRect(0, y, GameConfig.screenWidth, h);
        graphics.setColor(255, 225, 168);
        graphics.fillRect(0, y + 1, GameConfig.screenWidth, h - 2);
        graphics.setColor(0);
        graphics.fillRect(0, y + 2, GameConfig.screenWidth, h - 4);
        graphics.setColor(132, 50, 36);
        graphics.fillRect(0, y + 3, GameConfig.screenWidth, h - 6);
    }

    /**
     * Draws the experience counter over a 13-pixel-high strip at y = 40. While the blink timer runs, it
     * uses the expDigits2 glyphs at x = 138. Otherwise it uses the expDigits glyphs at x = 140.
     */
    private void drawExperience(Graphics graphics) {
        int width = bottomMsg.getWidth();
        // expDigits holds eleven glyphs in one row: ten digits plus a separator. expDigits2
        // holds ten.
        int iconWidth = expDigits.getWidth() / 11;
        int height = expDigits.getHeight();
        // Centres the glyphs in the 13-pixel row. A glyph height of 9 gives iconY = 40 + 2 = 42. A
        // expDigits2 height of 11 then gives digitY = 42 - 1 = 41, so both glyph sets share a
        // centre line.
        int iconY = 40 + (13 - height) / 2;
        int digitWidth = expDigits2.getWidth() / 10;
        int digitHeight = expDigits2.getHeight();
        int digitY = iconY - (digitHeight - height) / 2;
        if (experienceBlink > 0) {
            drawClippedImage(graphics, bottomMsg, 0, 0, width, 13, 95, 40);
            drawAlignedNumber(graphics, expDigits2, digitWidth, digitHeight, GameData.getExperience(), 138, digitY, Graphics.LEFT);
            return;
        }
        drawClippedImage(graphics, bottomMsg, 0, 0, width, 13, 95, 40);
        drawAlignedNumber(graphics, expDigits, iconWidth, height, GameData.getExperience(), 140, iconY, Graphics.LEFT);
    }

    private void tickExperienceBlink() {
        if (experienceBlink > 0) {
            experienceBlink--;
        }
    }

    public final void blinkExperience() {
        if (experienceBlink <= 0) {
            experienceBlink = 3;
        }
    }

    private void drawScrollArrow(Graphics graphics, int x, int y, int style, boolean visible) {
        if (!visible) {
            return;
        }
        if (arrowBlink % 3 != 0) {
            switch (style) {
                case 4:
                    graphics.setColor(207, 169, 114);
                    graphics.fillRect(x - 1, y - 1, 2, 2);
                    graphics.fillRect(x - 1 - 1, y - 2, 2, 4);
                    graphics.fillRect(x - 1 - 2, y - 3, 2, 6);
                    graphics.fillRect(x - 1 - 3, y - 4, 2, 8);
                    graphics.fillRect(x - 1 - 4, y - 5, 2, 10);
                    return;
                case 8:
                    graphics.setColor(207, 169, 114);
                    graphics.fillRect(x, y - 1, 2, 2);
                    graphics.fillRect(x - 1, y - 2, 2, 4);
                    graphics.fillRect(x - 2, y - 3, 2, 6);
                    graphics.fillRect(x - 3, y - 4, 2, 8);
                    graphics.fillRect(x - 4, y - 5, 2, 10);
                    break;
                case 16:
                    graphics.setColor(207, 169, 114);
                    graphics.fillRect(x - 1, y - 1 - 2, 2, 2);
                    graphics.fillRect(x - 2, y - 1 - 1, 4, 2);
                    graphics.fillRect(x - 3, y - 1, 6, 2);
                    graphics.fillRect(x - 4, y - 1 + 1, 8, 2);
                    graphics.fillRect(x - 5, y - 1 + 2, 10, 2);
                    return;
                case 32:
                    graphics.setColor(207, 169, 114);
                    graphics.fillRect(x - 1, y - 1 + 2, 2, 2);
                    graphics.fillRect(x - 2, y - 1 + 1, 4, 2);
                    graphics.fillRect(x - 3, y - 1, 6, 2);
                    graphics.fillRect(x - 4, y - 1 - 1, 8, 2);
                    graphics.fillRect(x - 5, y - 1 - 2, 10, 2);
                    return;
                default:
                    break;
            }
        }
    }

    public final void handleShopInput() {
        // shopCursor[1] is the open tab (0 to 2), shopCursor[0] the selected item and shopCursor[2] the
        // state shown for it. While shopPrompt is set, a confirmation prompt is open. Keys 14, 17 and
        // 5 confirm and key 18 cancels. Tab 0 is split again by shopCursor[0], and every inner case
        // leaves through the label, so there is no fall-through into tab 1.
        section:   switch (shopCursor[1]) {
            case 0:
                switch (shopCursor[0]) {
                    case 0:
                    {
                        if (shopPrompt) {
                            if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17)
                                    || GameConfig.isKeyPressed(5)) {
                                // Entries are bought strictly in order through hpLevel, which only
                                // ever advances. Once hpLevel reaches the table length, confirming
                                // just closes the prompt.
                                if (hpLevel < hpUpgrades.length
                                        && hpUpgrades[hpLevel][1] <= GameData.getExperience()) {
                                    hpUpgrades[hpLevel][0] = 1;
                                    GameData.spendExperience(hpUpgrades[hpLevel][1]);
                                    // The max HP granted by the bought entry is clamped so it never
                                    // exceeds hpCap, and hp follows the clamped
                                    // value.
                                    if ((GameData.maxHp = hpUpgrades[hpLevel][2]) > GameData.hpCap) {
                                        GameData.maxHp = GameData.hpCap;
                                    }
                                    GameData.hp = GameData.maxHp;
                                    shopCursor[2] = hpUpgrades[hpLevel][0];
                                    hpLevel++;
                                }
                                shopPrompt = false;
                            } else if (GameConfig.isKeyPressed(18)) {
                                shopPrompt = false;
                            }
                            break section;
                        }
                        // Left and right wrap tabIndex over 0 to 2 and prime shopCursor[2] and the
                        // tone for the tab being entered. This holds only while tabIndex equals
                        // shopCursor[1].
                        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                            tabIndex--;
                            if (tabIndex < 0) {
                                tabIndex = 2;
                            }
                            itemIndex = 0;
                            shopCursor[0] = 0;
                            shopCursor[1] = tabIndex;
                            shopCursor[2] = equipTable[0][0];
                            if (GameData.skillSlots[0] == -1) {
                                GameData.showSkill((byte) 10);
                            } else {
                                GameData.showSkill(GameData.skillSlots[0]);
                            }
                        } else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                            tabIndex++;
                            if (tabIndex > 2) {
                                tabIndex = 0;
                            }
                            itemIndex = 0;
                            shopCursor[0] = 0;
                            shopCursor[1] = tabIndex;
                            shopCursor[2] = skillTable[0][0];
                            GameData.showSkill((byte) skillTable[0][2]);
                        } else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                            itemIndex--;
                            if (itemIndex < 0) {
                                itemIndex = 1;
                            }
                            shopCursor[0] = itemIndex;
                            shopCursor[2] = mpUpgrades[itemIndex][0];
                        } else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                            itemIndex++;
                            if (itemIndex > 1) {
                                itemIndex = 0;
                            }
                            shopCursor[0] = itemIndex;
                            shopCursor[2] = mpUpgrades[itemIndex][0];
                        }
                        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
                            shopPrompt = true;
                            shopCursor[2] = hpUpgrades[itemIndex][0];
                        } else if (GameConfig.isKeyPressed(18)) {
                            startScreenCurtain((byte) 2);
                        }
                        break section;
                    }
                    case 1:
                    {
                        if (shopPrompt) {
                            if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17)
                                    || GameConfig.isKeyPressed(5)) {
                                if (mpLevel < mpUpgrades.length
                                        && mpUpgrades[mpLevel][1] <= GameData.getExperience()) {
                                    mpUpgrades[mpLevel][0] = 1;
                                    GameData.spendExperience(mpUpgrades[mpLevel][1]);
                                    // Same rule as the HP purchase: max MP is clamped to
                                    // mpCap, and mpLevel advances so each entry is offered
                                    // once.
                                    if ((GameData.maxMp = mpUpgrades[mpLevel][2]) > GameData.mpCap) {
                                        GameData.maxMp = GameData.mpCap;
                                    }
                                    GameData.mp = GameData.maxMp;
                                    shopCursor[2] = mpUpgrades[mpLevel][0];
                                    mpLevel++;
                                }
                                shopPrompt = false;
                            } else if (GameConfig.isKeyPressed(18)) {
                                shopPrompt = false;
                            }
                            break section;
                        }
                        if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                            tabIndex--;
                            if (tabIndex < 0) {
                                tabIndex = 2;
                            }
                            itemIndex = 0;
                            shopCursor[0] = 0;
                            shopCursor[1] = tabIndex;
                            shopCursor[2] = equipTable[0][0];
                            if (GameData.skillSlots[0] == -1) {
                                GameData.showSkill((byte) 10);
                            } else {
                                GameData.showSkill(GameData.skillSlots[0]);
                            }
                        } else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                            tabIndex++;
                            if (tabIndex > 2) {
                                tabIndex = 0;
                            }
                            itemIndex = 0;
                            shopCursor[0] = 0;
                            shopCursor[1] = tabIndex;
                            shopCursor[2] = skillTable[0][0];
                            GameData.showSkill((byte) skillTable[0][2]);
                        } else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                            itemIndex--;
                            if (itemIndex < 0) {
                                itemIndex = 1;
                            }
                            shopCursor[0] = itemIndex;
                            shopCursor[2] = hpUpgrades[itemIndex][0];
                        } else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                            itemIndex++;
                            if (itemIndex > 1) {
                                itemIndex = 0;
                            }
                            shopCursor[0] = itemIndex;
                            shopCursor[2] = hpUpgrades[itemIndex][0];
                        }
                        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
                            shopPrompt = true;
                            shopCursor[2] = mpUpgrades[itemIndex][0];
                        } else if (GameConfig.isKeyPressed(18)) {
                            startScreenCurtain((byte) 2);
                        }
                        break section;
                    }
                    default:
                        break section;
                }
            case 1:
            {
                if (shopPrompt) {
                    if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17)
                            || GameConfig.isKeyPressed(5)) {
                        // An icon can be bought only once (flag 0) and only when the experience covers
                        // its price. A successful buy appends its tone to the owned list at
                        // ownedCount, so ownedSkills needs a row for every icon.
                        if (skillTable[shopCursor[0]][0] == 0 && skillTable[shopCursor[0]][1] <= GameData.getExperience()) {
                            GameData.spendExperience(skillTable[shopCursor[0]][1]);
                            skillTable[shopCursor[0]][0] = 1;
                            ownedSkills[ownedCount][0] = 1;
                            ownedSkills[ownedCount][1] = skillTable[shopCursor[0]][2];
                            ownedCount ++;
                            shopCursor[2] = skillTable[shopCursor[0]][0];
                        }
                        GameData.showSkill((byte) skillTable[shopCursor[0]][2]);
                        shopPrompt = false;
                    } else if (GameConfig.isKeyPressed(18)) {
                        GameData.showSkill((byte) skillTable[shopCursor[0]][2]);
                        shopPrompt = false;
                    }
                } else {
                    if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                        tabIndex--;
                        if (tabIndex < 0) {
                            tabIndex = 2;
                        }
                        itemIndex = 0;
                        shopCursor[0] = 0;
                        shopCursor[1] = tabIndex;
                        shopCursor[2] = hpUpgrades[0][0];
                    } else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                        tabIndex++;
                        if (tabIndex > 2) {
                            tabIndex = 0;
                        }
                        itemIndex = 0;
                        shopCursor[0] = 0;
                        shopCursor[1] = tabIndex;
                        shopCursor[2] = equipTable[0][0];
                        if (GameData.skillSlots[0] == -1) {
                            GameData.showSkill((byte) 10);
                        } else {
                            GameData.showSkill(GameData.skillSlots[0]);
                        }
                    } else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                        // The shop cursor wraps over 0 to 9, so skillTable must have at least ten
                        // rows.
                        itemIndex--;
                        if (itemIndex < 0) {
                            itemIndex = 9;
                        }
                        GameData.showSkill((byte) skillTable[itemIndex][2]);
                        shopCursor[0] = itemIndex;
                        shopCursor[2] = skillTable[itemIndex][0];
                    } else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                        itemIndex++;
                        if (itemIndex > 9) {
                            itemIndex = 0;
                        }
                        GameData.showSkill((byte) skillTable[itemIndex][2]);
                        shopCursor[0] = itemIndex;
                        shopCursor[2] = skillTable[itemIndex][0];
                    }
                    if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
                        shopPrompt = true;
                        shopCursor[2] = skillTable[itemIndex][0];
                    } else if (GameConfig.isKeyPressed(18)) {
                        startScreenCurtain((byte) 2);
                    }
                    GameData.countEquipped();
                }
                break section;
            }
            case 2:
            {
                if (shopPrompt) {
                    if (ownedCount > 0) {
                        if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                            // The picker cursor wraps within 0 to ownedCount - 1. ownedCount is above zero
                            // here, so the wrap target is never negative.
                            pickerCursor[0]--;
                            if (pickerCursor[0] < 0) {
                                pickerCursor[0] = ownedCount - 1 ;
                            }
                            GameData.showSkill((byte) ownedSkills[pickerCursor[0]][1]);
                            pickerCursor[2] = ownedSkills[pickerCursor[0]][0];
                        } else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                            pickerCursor[0]++;
                            if (pickerCursor[0] > ownedCount - 1) {
                                pickerCursor[0] = 0;
                            }
                            GameData.showSkill((byte) ownedSkills[pickerCursor[0]][1]);
                            pickerCursor[2] = ownedSkills[pickerCursor[0]][0];
                        }
                        GameData.countEquipped();

                        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
                            if (GameData.skillSlots[shopCursor[0]] == -1) {
                                if (ownedSkills[pickerCursor[0]][0] == 1) {
                                    GameData.skillSlots[shopCursor[0]] = (byte) ownedSkills[pickerCursor[0]][1];
                                    ownedSkills[pickerCursor[0]][0] = 0;
                                    pickerCursor[0] = 0;
                                    // close the gap left by the equipped entry
                                    for (int i = 0; i < ownedSkills.length; i++) {
                                        if (ownedSkills[i][0] == 0) {
                                            for (int k = i; k < ownedSkills.length - 1; k++) {
                                                ownedSkills[k][0] = ownedSkills[(k + 1)][0];
                                                ownedSkills[k][1] = ownedSkills[(k + 1)][1];
                                            }
                                        }
                                    }
                                    ownedSkills[ownedSkills.length - 1][0] = 0;
                                    pickerCursor[2] = ownedSkills[0][0];
                                    shopCursor[2] = GameData.skillSlots[shopCursor[0]];
                                    // The entry left the owned list, so its length drops. Each
                                    // filled empty slot opens one more slot for selection through
                                    // openSlots, which is capped at the slot count, as equippedCount is.
                                    ownedCount--;
                                    openSlots++;
                                    if (openSlots > GameData.skillSlots.length) {
                                        openSlots = GameData.skillSlots.length;
                                    }
                                    GameData.equippedCount++;
                                    if (GameData.equippedCount > GameData.skillSlots.length) {
                                        GameData.equippedCount = GameData.skillSlots.length;
                                    }
                                }
                            } else if (ownedSkills[pickerCursor[0]][0] == 1) {
                                byte tmp = GameData.skillSlots[shopCursor[0]];
                                GameData.skillSlots[shopCursor[0]] = (byte) ownedSkills[pickerCursor[0]][1];
                                ownedSkills[pickerCursor[0]][1] = tmp;
                                shopCursor[2] = GameData.skillSlots[shopCursor[0]];
                            }
                            if (GameData.skillSlots[shopCursor[0]] != -1) {
                                GameData.showSkill(GameData.skillSlots[shopCursor[0]]);
                            } else {
                                GameData.showSkill((byte) 10);
                            }
                            shopPrompt = false;
                        } else if (GameConfig.isKeyPressed(18)) {
                            if (GameData.skillSlots[shopCursor[0]] != -1) {
                                GameData.showSkill(GameData.skillSlots[shopCursor[0]]);
                            } else {
                                GameData.showSkill((byte) 10);
                            }
                            shopPrompt = false;
                        }
                    } else {
                        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
                            if (GameData.skillSlots[shopCursor[0]] != -1) {
                                GameData.showSkill(GameData.skillSlots[shopCursor[0]]);
                            } else {
                                GameData.showSkill((byte) 10);
                            }
                            shopPrompt = false;
                        } else if (GameConfig.isKeyPressed(18)) {
                            if (GameData.skillSlots[shopCursor[0]] != -1) {
                                GameData.showSkill(GameData.skillSlots[shopCursor[0]]);
                            } else {
                                GameData.showSkill((byte) 10);
                            }
                            shopPrompt = false;
                        }
                    }
                } else {
                    if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
                        tabIndex--;
                        if (tabIndex < 0) {
                            tabIndex = 2;
                        }
                        itemIndex = 0;
                        shopCursor[0] = 0;
                        shopCursor[1] = tabIndex;
                        shopCursor[2] = skillTable[0][0];
                        GameData.showSkill((byte) skillTable[0][2]);
                    } else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                        tabIndex++;
                        if (tabIndex > 2) {
                            tabIndex = 0;
                        }
                        itemIndex = 0;
                        shopCursor[0] = 0;
                        shopCursor[1] = tabIndex;
                        shopCursor[2] = hpUpgrades[0][0];
                    } else if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
                        itemIndex--;
                        if (itemIndex < 0) {
                            // The cursor wraps within the first openSlots slots only. After a reset openSlots
                            // is 1, so only slot 0 can be picked until an equip raises it.
                            itemIndex = openSlots - 1;
                        }
                        if (GameData.skillSlots[itemIndex] != -1) {
                            GameData.showSkill(GameData.skillSlots[itemIndex]);
                        } else {
                            GameData.showSkill((byte) 10);
                        }
                        shopCursor[0] = itemIndex;
                        shopCursor[2] = GameData.skillSlots[itemIndex];
                    } else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
                        itemIndex++;
                        if (itemIndex > openSlots - 1) {
                            itemIndex = 0;
                        }
                        if (GameData.skillSlots[itemIndex] != -1) {
                            GameData.showSkill(GameData.skillSlots[itemIndex]);
                        } else {
                            GameData.showSkill((byte) 10);
                        }
                        shopCursor[0] = itemIndex;
                        shopCursor[2] = GameData.skillSlots[itemIndex];
                    }
                    // Opening the picker previews the tone of the first owned entry, row 0 of
                    // ownedSkills.
                    if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
                        shopPrompt = true;
                        shopCursor[2] = GameData.skillSlots[itemIndex];
                        GameData.showSkill((byte) ownedSkills[0][1]);

                    } else if (GameConfig.isKeyPressed(18)) {
                        startScreenCurtain((byte) 2);
                    } else if (GameConfig.isKeyPressed(0)) {
                        // unequip every slot and rebuild the owned list from the bought icons
                        GameData.skillSlots[0] = -1;
                        GameData.skillSlots[1] = -1;
                        GameData.skillSlots[2] = -1;
                        GameData.skillSlots[3] = -1;
                        GameData.skillSlots[4] = -1;
                        GameData.skillSlots[5] = -1;
                        GameData.equippedCount = 0;
                        openSlots = 1;
                        ownedCount = 0;
                        for (int i = 0; i < ownedSkills.length; i++) {
                            ownedSkills[i][0] = 0;
                            ownedSkills[i][1] = -1;
                        }
                        for (int i = 0; i < skillTable.length; i++) {
                            if (skillTable[i][0] == 1) {
                                ownedSkills[ownedCount][0] = 1;
                                ownedSkills[ownedCount][1] = skillTable[i][2];
                                ownedCount++;
                            }
                        }
                        shopCursor[0] = 0;
                        shopCursor[2] = GameData.skillSlots[shopCursor[0]];
                        GameData.showSkill((byte) 10);
                    }
                    GameData.countEquipped();
                }
            }
        }
    }

    // Number rendering methods

    // Draws the digits right-aligned to x = 120, inserting the separator glyph after every third digit.
    private static void drawNumber(Graphics graphics, Image image, int value, int x, int y) {
        int digitWidth = image.getWidth() / 11;
        int height = image.getHeight();
        int digitCount = 0;
        int offset = 0;
        while (value > 0) {
            drawClippedImage(graphics, image, (value % 10) * digitWidth, 0, digitWidth, height,
                    120 - offset * digitWidth - digitWidth - offset, y);
            offset++;
            digitCount++;
            value /= 10;
            // The separator is drawn right after every third digit while digits remain, so 123
            // draws as 123 and 1234 as 1,234.
            if (digitCount % 3 == 0 && value > 0) {
                drawClippedImage(graphics, image, digitWidth * 10, 0, digitWidth, height,
                        120 - offset * digitWidth - digitWidth - offset, y);
                offset++;
            }
        }
    }

    /**
     * Skips the first call after comboCount is zero, and bestCombo keeps the highest comboCount seen.
     * From the second call on, combo state 0 sets state 1 and state 3 sets state 2 on every
     * call, while state 2 does nothing.
     */
    public static final void countHit() {
        if (++comboCount < 2) {
            return;
        }
        if (bestCombo < comboCount) {
            bestCombo = comboCount;
        }
        switch (comboState) {

            case 0:
                setComboState((byte) 1);
                return;
            case 2:
                return;
            case 3:
                setComboState((byte) 2);
                break;
            default:
                break;
        }
    }


	private static Image[] frameSeq;
	private static short[][] sequences;
	private static short[][] sets;
	private static short[] draw0;
	private short menuButtonFrame;
	private Image cmdOkImage;
	private Image cmdBackImage;
	private Image cmdMsgImage;
	private Image cmdBoardImage;
	private Image bottomBoardImage;
	private Image comboDigits;
	private Image comboLabel;
	private Image cmd_up_image;
	private Image mapLevelImage;
	private Image countTextImage;
	private Image fiveDg;
	private Image poundDg;
	private Image fiveMarkDg;
	private int[] counts;
	private static int[][] table;
	private String message;
	private String[] helpLines;
	private int[] levelGrades;
	private byte curState;
	private int[][] grid;
	private int cameraX;
	private int[] comboInSteps;
	private int[] comboHoldSteps;
	private int[] comboOutSteps;
	private static int comboStep;
	private static int comboX;
	private int blinkB;
	private Image myButtonImage;
	private int keyPromptTick;
	private int selection;
	private int scrollOffset;

	/**
	 * The number is right-aligned to end at x + comboX and the label starts there, so the label
	 * follows the digits. The digit strip is read as 10 equal cells.
	 */
	private void drawComboText(Graphics g, int x, int y) {
		switch (comboState) {
		case 0:
			return;
		case 1:
		case 2:
		case 3:
			drawAlignedNumber(g, comboDigits, comboDigits.getWidth() / 10, comboDigits.getHeight(), comboCount,
					x + comboX, y, Graphics.RIGHT);
			g.drawImage(comboLabel, x + comboX, y, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}
	}

	private void slideCombo() {
		switch (comboState) {
		case 1:
			comboX += comboInSteps[comboStep++];
			if (comboStep >= comboInSteps.length)
				setComboState((byte) 2);
			break;
		case 2:
			comboX += comboHoldSteps[comboStep++];
			if (comboStep >= comboHoldSteps.length)
				setComboState((byte) 3);
			break;
		case 3:
			comboX += comboOutSteps[comboStep++];
			if (comboStep >= comboOutSteps.length) {
				comboCount = 0;
				setComboState((byte) 0);
			}
			break;
		case 0:
		default:
			break;
		}
	}

	private static void setComboState(byte newMode) {
		comboState = newMode;
		switch (newMode) {
		case 0:
			comboStep = 0;
			comboX = 0;
			break;
		case 1:
		case 2:
		case 3:
			comboStep = 0;
			break;
		default:
			break;
		}
	}

	private static void drawLongNumber(Graphics graphics, Image digitImage, int digitWidth, int digitHeight, long value,
			int x, int y, int anchor) {
		if (value < 0)
			value = 0;
		String numStr = String.valueOf(value);
		int numDigits = numStr.length();
		int xOffset = (numDigits * digitWidth) >> 1;

		if (value <= 0) {
			drawClippedImage(graphics, digitImage, digitWidth * 0, 0, digitWidth, digitHeight, x + xOffset,
					y);
		} else {
			int digit;
			for (int i = 0; i < numDigits; ++i) {
				digit = (int) value % 10;
				drawClippedImage(graphics, digitImage, digit * digitWidth, 0, digitWidth, digitHeight,
						x - i * digitWidth - i + xOffset, y);
				value /= 10;
			}
		}
		// trailing symbol from cell 11 of the digit strip
		drawClippedImage(graphics, digitImage, digitWidth * 11, 0, digitWidth, digitHeight,
				x + numDigits * digitWidth + xOffset, y);
	}

	/**
	 * Digits go right to left from the units digit, at a pitch of digitWidth + 1. With align LEFT the
	 * leftmost digit starts at x + 1: for 3 digits of width 8 the offset is 27, so the units digit
	 * lands at x + 19 and the hundreds at x + 1. With align RIGHT, or any unlisted value, the units
	 * digit ends at x.
	 */
	private static void drawAlignedNumber(Graphics graphics, Image digitImage, int digitWidth, int digitHeight,
			long value, int x, int y, int align) {
		if (value < 0)
			value = 0;

		String numStr = String.valueOf(value);
		int numDigits = numStr.length();
		int xOffset = 0;
		switch (align) {
		case Graphics.RIGHT:
			xOffset = 0;
			break;
		case Graphics.HCENTER:
			xOffset = (numDigits * digitWidth) >> 1;
			break;
		case Graphics.LEFT:
			xOffset = numDigits * digitWidth + numDigits;
			break;
		}

		if (value <= 0)
			drawClippedImage(graphics, digitImage, 0 * digitWidth, 0, digitWidth, digitHeight,
					x - digitWidth + xOffset, y);
		else {
			int digit;
			for (int i = 0; i < numDigits; ++i) {
				digit = (int) value % 10;
				drawClippedImage(graphics, digitImage, digit * digitWidth, 0, digitWidth, digitHeight,
						x - i * digitWidth - digitWidth + xOffset - i, y);
				value /= 10;
			}
		}
	}

	private static void drawSmallNumber(Graphics g, Image font,
			int number, int x, int y) {
		if (number <= 0)
			drawClippedImage(g, font, 0, 0, 3, 5, x, y);
		else {
			for (int i = 0; number > 0; ++i, number /= 10) {
				drawClippedImage(g, font, (number % 10) * 3, 0, 3, 5, x - i * 3
						- i, y);
			}
		}
	}

	private void drawLeftSoftKey(Graphics g) {
		g.drawImage(cmdBoardImage, 0, GameConfig.screenHeight
				- cmdBoardImage.getHeight(), 0);
		g.drawImage(cmdOkImage, cmdBoardImage.getWidth() >> 1, GameConfig.screenHeight - (cmdBoardImage.getHeight() >> 1),
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawRightSoftKey(Graphics g) {
		DrawUtil.drawTransformed(g, cmdBoardImage, GameConfig.screenWidth,
				GameConfig.screenHeight - cmdBoardImage.getHeight(),
				Graphics.TOP | Graphics.RIGHT, DrawUtil.MIRROR);
		g.drawImage(cmdBackImage, GameConfig.screenWidth
				- (cmdBoardImage.getWidth() >> 1), GameConfig.screenHeight - (cmdBoardImage.getHeight() >> 1),
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawPauseSoftKey(Graphics g) {
		g.drawImage(cmdBoardImage, 0, GameConfig.screenHeight
				- cmdBoardImage.getHeight(), 0);
		g.drawImage(cmdPauseImage, cmdBoardImage.getWidth() >> 1, GameConfig.screenHeight - (cmdBoardImage.getHeight() >> 1),
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawShopSoftKey(Graphics g) {
		DrawUtil.drawTransformed(g, cmdBoardImage, GameConfig.screenWidth,
				GameConfig.screenHeight - cmdBoardImage.getHeight(),
				Graphics.TOP | Graphics.RIGHT, DrawUtil.MIRROR);
		g.drawImage(cmdMsgImage, GameConfig.screenWidth
				- (cmdBoardImage.getWidth() >> 1), GameConfig.screenHeight - (cmdBoardImage.getHeight() >> 1),
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawFiveHint(Graphics g) {
		DrawUtil.drawTransformed(g, cmdBoardImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight,
				Graphics.BOTTOM | Graphics.HCENTER, DrawUtil.ROTATE_LEFT);
		g
				.drawImage(fiveDg, GameConfig.screenWidth >> 1, GameConfig.screenHeight
						- (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
		if (blinkA % 4 != 0)
			g.drawImage(fiveMarkDg, (GameConfig.screenWidth >> 1) + 1,
					GameConfig.screenHeight - (cmdBoardImage.getHeight() >> 1),
					Graphics.VCENTER | Graphics.LEFT);
	}

	private void drawPoundHint(Graphics g) {
		DrawUtil.drawTransformed(g, cmdBoardImage, GameConfig.screenWidth,
				GameConfig.screenHeight - cmdBoardImage.getHeight(),
				Graphics.TOP | Graphics.RIGHT, DrawUtil.MIRROR);
		g.drawImage(poundDg, GameConfig.screenWidth - (cmdBoardImage.getWidth() >> 1), GameConfig.screenHeight
				- (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
		if (blinkB % 3 != 0)
			g.drawImage(poundMarkDg, GameConfig.screenWidth
					- (cmdBoardImage.getWidth() >> 1) + 1, GameConfig.screenHeight - (cmdBoardImage.getHeight() >> 1),
					Graphics.VCENTER | Graphics.LEFT);
	}

	private void drawKeyPrompt(Graphics g, int i) {
		int width = myButtonTextImage.getWidth();
		int halfHeight = myButtonTextImage.getHeight() >> 1;
		int y = GameConfig.screenHeight - (GameConfig.barHeight << 1);
		int sy = 0;
		switch (i) {
		case 0:
			sy = 0;
			break;
		case 1:
			sy = myButtonTextImage.getHeight() >> 1;
			break;
		}
		g.drawImage(myButtonImage, GameConfig.screenWidth >> 1, y
				- ((myButtonImage.getHeight() - halfHeight) >> 1),
				Graphics.TOP | Graphics.RIGHT);
		DrawUtil.drawTransformed(g, myButtonImage, GameConfig.screenWidth >> 1, y
				- ((myButtonImage.getHeight() - halfHeight) >> 1),
				Graphics.TOP | Graphics.LEFT, DrawUtil.MIRROR);

		if (keyPromptTick % 6 != 0)
			drawClippedImage(g, myButtonTextImage, 0, sy, width, halfHeight,
					(GameConfig.screenWidth >> 1) - (width >> 1), y);
	}

	/**
	 * Advances menuButtonFrame once per call, wrapping at the sequence length, so the animation speed
	 * follows the paint rate. The frames sit 5 px inside the icon's sides, the right one mirrored.
	 */
	private void drawMenuButton(Graphics g, int y, boolean hf) {
		if (hf) {
			g.drawImage(menuButtonLit, (GameConfig.screenWidth >> 1), y,
					Graphics.TOP | Graphics.HCENTER);
			DrawUtil.drawFrame(cmdPointFrames, g, cmdPointFrameSets[cmdPointAnims[0][menuButtonFrame]],
					cmdPointPdata, (GameConfig.screenWidth >> 1) - menuButtonLit.getWidth() / 2
							+ 5, y + menuButtonLit.getHeight() / 2, 0, false);
			DrawUtil.drawFrame(cmdPointFrames, g, cmdPointFrameSets[cmdPointAnims[0][menuButtonFrame]],
					cmdPointPdata, (GameConfig.screenWidth >> 1) + menuButtonLit.getWidth() / 2
							- 5, y + menuButtonLit.getHeight() / 2, 0, true);
			menuButtonFrame++;
			if (menuButtonFrame >= cmdPointAnims[0].length)
				menuButtonFrame = 0;
		} else {
			g.drawImage(menuButton, (GameConfig.screenWidth >> 1), y,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void drawStripFrame(Graphics g, Image image, int centerX,
			int y, int frameWidth, int frameHeight, int frame, boolean mirror) {
		int drawX = centerX - (frameWidth >> 1);
		if (mirror)
			drawClippedImage(g, image, frameWidth, frame * frameHeight,
					frameWidth, frameHeight, drawX, y);
		else
			drawClippedImage(g, image, 0, frame * frameHeight, frameWidth,
					frameHeight, drawX, y);
	}

	private void tickKeyPrompt() {
		keyPromptTick++;
	}

	private void drawBottomBoard(Graphics g) {
		for (int i = 0; i < 15; i++) {
			g.drawImage(bottomBoardImage, bottomBoardImage.getWidth() * i, GameConfig.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	private void updateTimers() {
		switch (portraitPhase) {
		case 1:
			portraitTimer--;
			if (portraitTimer < 0)
				setPortraitPhase((byte) 2);
			break;
		case 2:
			portraitTimer--;
			if (portraitTimer < 0)
				setPortraitPhase((byte) 3);
			break;
		case 3:
			portraitTimer--;
			if (portraitTimer < 0)
				setPortraitPhase((byte) 0);
			break;
		case 0:
			break;
		}

		if (StageData.playing) {
			cameraX++;
			if (cameraX > 0xffff)
				cameraX = 0;
		}

		if (StageData.animating)
			hudTick++;
		else if (StageData.playing)
			hudTick++;

		// lower the shown values by 1% of their range until they reach their targets; a raised
		// target is taken at once
		if (GameData.hpTrail != GameData.hp)
			GameData.hpTrail = Math.max(GameData.hp, GameData.hpTrail - GameData.maxHp / 100);
		if (GameData.mpTrail != GameData.mp)
			GameData.mpTrail = Math.max(GameData.mp, GameData.mpTrail - GameData.maxMp / 100);
	}

	private static void drawGlyph(Graphics g, Image img, int x, int y,
			char ch) {
		int offset = 12;
		int charWidth = img.getWidth() / offset;
		int height = img.getHeight();

		if (ch == '/') {
			g.drawRegion(img, charWidth * 10, 0, charWidth, height,
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
		} else if (ch == '%') {
			g.drawRegion(img, charWidth * 11, 0, charWidth, height,
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
		} else if (ch == ',') {
			g.drawRegion(img, charWidth * 12, 0, charWidth, height,
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void paintLevelSelect(Graphics g) {

		int countX = (GameConfig.screenWidth >> 1)
				- ((countTextImage.getWidth() + mapLevelImage.getWidth() / 5) / 2);
		int gradeX = (GameConfig.screenWidth >> 1)
				+ ((countTextImage.getWidth() + mapLevelImage.getWidth() / 5) / 2)
				- mapLevelImage.getWidth() / 5;
		int rowY = GameConfig.screenHeight - GameConfig.screenHeight / 5;
		int helpX = (GameConfig.screenWidth >> 1) - (levelTexts.getWidth() >> 1);

		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawPanelFrame(g, 5 + 5, 5 + 3, 220, 280);

		drawBottomBoard(g);

		for (int i = 0; i < 5; ++i) {
			g.drawImage(mapBoardImage, 23 + i * 39, 21, Graphics.LEFT
					| Graphics.TOP);
			drawClippedImage(g, levelTabs, 0, i * 13, 25, 13, 29 + i * 39, 25);
			if (i <= lastUnlocked)
				drawClippedImage(g, levelTabs, 25, i * 13, 25, 13, 29 + i * 39,
						25);
		}

		g.drawImage(titleBoard, GameConfig.screenWidth >> 1, 46, Graphics.TOP | Graphics.HCENTER);

		drawClippedImage(g, levelTitles, selection * 72, 0, 72, 22, 84, 48);

		g.drawImage(levelFocus, 21 + selection * 39, 19,
				Graphics.LEFT | Graphics.TOP);

		g.setClip((GameConfig.screenWidth >> 1) - 90, 80, 180, 100);

		// the preview scrolls sideways, drawn twice so it wraps around
		g.drawImage(levelPreviews[selection], levelPreviews[selection].getWidth() - scrollOffset, 80,
				Graphics.LEFT | Graphics.TOP);
		g.drawImage(levelPreviews[selection], 0 - scrollOffset, 80,
				Graphics.LEFT | Graphics.TOP);

		int lWidth = 184;
		int lHeight = 104;

		int lx = (GameConfig.screenWidth >> 1) - 90 - 2;
		int ly = 78;
		g.setClip(lx + borderTile.getWidth(), ly,
				lWidth - (borderTile.getWidth() << 1), lHeight);
		for (int i = 0; i < lWidth / borderTile.getWidth(); ++i) {
			g.drawImage(borderTile, lx + i * borderTile.getWidth(), ly,
					Graphics.LEFT | Graphics.TOP);
			DrawUtil.drawTransformed(g, borderTile, lx + i * borderTile.getWidth(), ly + lHeight,
					Graphics.BOTTOM | Graphics.LEFT,
					DrawUtil.FLIP_VERTICAL);

		}

		g.setClip(lx, ly + borderTile.getWidth(), lWidth, lHeight
				- (borderTile.getWidth() << 1));

		for (int i = 0; i < lHeight / borderTile.getWidth(); ++i) {
			DrawUtil
					.drawTransformed(g, borderTile, lx, ly + i
							* borderTile.getWidth(), Graphics.LEFT | Graphics.TOP,
							DrawUtil.ROTATE_LEFT);
			DrawUtil.drawTransformed(g, borderTile, lx + lWidth, ly + i
					* borderTile.getWidth(), Graphics.RIGHT | Graphics.TOP, DrawUtil.ROTATE_RIGHT);
		}
		g.setClip(lx, ly, lWidth, lHeight);
		g.drawImage(borderCorner, lx, ly, Graphics.LEFT
				| Graphics.TOP);
		DrawUtil.drawTransformed(g, borderCorner, lx + lWidth, ly, Graphics.RIGHT
				| Graphics.TOP, DrawUtil.MIRROR);
		DrawUtil.drawTransformed(g, borderCorner, lx, ly + lHeight,
				Graphics.LEFT | Graphics.BOTTOM, DrawUtil.FLIP_VERTICAL);
		DrawUtil.drawTransformed(g, borderCorner, lx + lWidth,
				ly + lHeight, Graphics.RIGHT
						| Graphics.BOTTOM, DrawUtil.ROTATE_180);
		setClipRegion(g);
		setClipRegion(g);

		// levelTexts holds 10 rows, two per level: selection s uses rows 2s and 2s + 1, the second
		// drawn 2 px below the first.
		drawClippedImage(g, levelTexts, 0, (selection << 1)
				* levelTexts.getHeight() / 10, levelTexts.getWidth(),
				levelTexts.getHeight() / 10, helpX, 0xc3);
		drawClippedImage(g, levelTexts, 0, (selection << 1)
				* levelTexts.getHeight() / 10 + (levelTexts.getHeight() / 10),
				levelTexts.getWidth(), levelTexts.getHeight() / 10, helpX,
				0xc3 + levelTexts.getHeight() / 10 + 2);

		drawClippedImage(g, countTextImage, 0, (countTextImage.getHeight() / 4)
				* 3, countTextImage.getWidth(), countTextImage.getHeight() / 4,
				countX, rowY - countTextImage.getHeight() / 4 / 2);

		g.setColor(0x000000);
		g.drawLine(25, 0xbb, 214, 0xbb);
		g.setColor(0x4d4948);
		g.drawLine(25, 0xbc, 214, 0xbc);

		g.setColor(0x000000);
		g.drawLine(25, 0xe0, 214, 0xe0);
		g.setColor(0x4d4948);
		g.drawLine(25, 0xe1, 214, 0xe1);

		// -1 means no grade yet: draw two dashes instead
		if (levelGrades[selection] == -1) {
			g.setColor(0x000000);
			g.fillRect(gradeX + 5 - 1, rowY - 2, 18, 4);
			g.fillRect(gradeX + 5 + 18 + 3 - 1, rowY - 2, 18, 4);
			g.setColor(0xfece5d);
			g.fillRect(gradeX + 5, rowY - 1, 16, 2);
			g.fillRect(gradeX + 18 + 5 + 3, rowY - 1, 16, 2);
		} else {
			drawClippedImage(g, mapLevelImage, (mapLevelImage.getWidth() / 5)
					* levelGrades[selection], 0, mapLevelImage.getWidth() / 5,
					mapLevelImage.getHeight(), gradeX, rowY - mapLevelImage.getHeight()
							/ 2);
		}

		drawLeftSoftKey(g);
		drawRightSoftKey(g);
	}

	public final void handleLevelSelectInput() {
		scrollOffset++;
		if (scrollOffset % levelPreviews[selection].getWidth() == 0)
			scrollOffset = 0;

		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17)
				|| GameConfig.isKeyPressed(5)) {
			switch (selection) {
			case 0:
				stageIndex = 0;
				break;
			case 1:
				stageIndex = 1;
				break;
			case 2:
				stageIndex = 2;
				break;
			case 3:
				stageIndex = 3;
				break;
			case 4:
				stageIndex = 4;
				break;
			}
			GameConfig.setScene((byte) 7);
		} else if (GameConfig.isKeyPressed(18)) {
			GameConfig.setScene((byte) 5);
		}

		if (GameConfig.isKeyPressed(10) || GameConfig.isKeyPressed(4)) {
			selection--;
			if (selection < 0) {
				selection = lastUnlocked;
				return;
			}
		} else if (GameConfig.isKeyPressed(12) || GameConfig.isKeyPressed(6)) {
			selection++;
			if (selection > lastUnlocked)
				selection = 0;
		}
	}

	public final void resetSelection() {
		selection = lastUnlocked;
	}

	/**
	 * Draws the width x height cell at (srcX, srcY) inside src with its top-left corner at (x, y)
	 * on screen. The clip is set to the target rectangle and the whole image is shifted so only
	 * that cell shows. setClip replaces the clip rather than intersecting it, so any clip the
	 * caller had set is gone once this returns.
	 */
	public static final void drawClippedImage(Graphics g, Image src, int srcX,
			int srcY, int width, int height, int x, int y) {
		g.setClip(x, y, width, height);
		g.drawImage(src, x - srcX, y - srcY, Graphics.TOP
				| Graphics.LEFT);
		setClipRegion(g);
	}

	private static int transitionOffset;
	private static int curtainInStep;
	private int[] outSteps;
	private static int curtainOutStep;
	private int[] inSteps;
	private static boolean enabled;
	private boolean visible;

	private static byte sceneCurtainPhase;
	private static byte screenCurtainPhase;
	private static byte curtainScreen;

	public static boolean stateTransition;
	public static boolean screenTransition;

	private static void setSceneCurtainPhase(byte i) {
		switch (i) {
		case 2:
			curtainOutStep = 0;
			break;
		case 0:
			curtainInStep = 0;
			transitionOffset = 0;
			break;
		}
		sceneCurtainPhase = i;
	}

	private static void setScreenCurtainPhase(byte i) {
		switch (i) {
		case 2:
			curtainOutStep = 0;
			break;
		case 0:
			curtainInStep = 0;
			transitionOffset = 0;
			break;
		}
		screenCurtainPhase = i;
	}

	/**
	 * Starts the curtain at phase i; at its middle the engine goes to scene curtainScene.
	 */
	private static void startSceneCurtain(byte i) {
		stateTransition = true;
		setSceneCurtainPhase(i);
	}

	private static void startScreenCurtain(byte i) {
		screenTransition = true;
		curtainScreen = i;
		setScreenCurtainPhase((byte) 0);
	}

	/**
	 * Phase 0 slides in by inSteps and then switches the engine to curtainScene. Phase 1 holds
	 * for exactly one update. Phase 2 slides out by outSteps and clears stateTransition. With an
	 * empty inSteps the switch happens on the first update.
	 */
	public final void updateSceneCurtain() {
		switch (sceneCurtainPhase) {
		case 0:
			transitionOffset += (curtainInStep < inSteps.length) ? inSteps[curtainInStep++]
					: 0;
			if (curtainInStep >= inSteps.length) {
				setSceneCurtainPhase((byte) 1);
				GameConfig.setScene(curtainScene);
			}
			break;
		case 1:
			setSceneCurtainPhase((byte) 2);
			break;
		case 2:
			transitionOffset += (curtainOutStep < outSteps.length) ? outSteps[curtainOutStep++]
					: 0;
			if (curtainOutStep >= outSteps.length)
				stateTransition = false;
			break;
		}
		GameConfig.clearKeys();
	}

	/**
	 * Same phases as updateSceneCurtain, but the midpoint shows screen curtainScreen and the end clears
	 * screenTransition. Both use the same step counters and transitionOffset, so running both at
	 * once advances them twice per frame.
	 */
	public final void updateScreenCurtain() {
		switch (screenCurtainPhase) {
		case 0:
			transitionOffset += (curtainInStep < inSteps.length) ? inSteps[curtainInStep++]
					: 0;
			if (curtainInStep >= inSteps.length) {
				setScreenCurtainPhase((byte) 1);
				Flags.setScreen(curtainScreen);
			}
			break;
		case 1:
			setScreenCurtainPhase((byte) 2);
			break;
		case 2:
			transitionOffset += (curtainOutStep < outSteps.length) ? outSteps[curtainOutStep++]
					: 0;
			if (curtainOutStep >= outSteps.length)
				screenTransition = false;
			break;
		}
		GameConfig.clearKeys();
	}

	private void stepOut() {
		transitionOffset += (curtainOutStep < outSteps.length) ? outSteps[curtainOutStep++]
				: 0;
	}

	private void stepIn() {
		transitionOffset += (curtainInStep < inSteps.length) ? inSteps[curtainInStep++]
				: 0;
	}


    private static Image[] cmdPointFrames; // frame images of /cmdPoint.pkg
    private static short[] cmdPointPdata;   // cmdPoint.pdat
    private Image barCap;              // /mainLoad.io
    private Image barFill;             // /mainLoadBar.io
    private Image bantouRed;
    private Image curtainCorner;            // /abImg1.io
    private Image curtainTile;            // /abImg2.io
    private Image headsImage;
    private Image markerImage;
    private Image boardDg;
    private Image dialogLineImage;
    private Image winLeftImage;         // /winLeft.io
    private Image winRightImage;       // /winRight.io
    private Image overLeftImage;       // /overLeft.io
    private Image overRightImage;      // /overRight.io
    private static int layoutX;
    private static int menuTextWidth;
    private static int N_Size;
    private String prologueText;
    private String introText;
    private String rulesText;
    private String controlsText;
    private String aboutText;
    private String endingText;
    private String[] pageTexts;
    public String[] stageTipTexts;
    private String[] introLines;
    private String[] rulesLines;
    private String[][] pageLines;
    private String[] endingLines;
    private Player menuMusic;
    private Player battleMusic;
    private int[][] gridData;
    private int tallySlideIndex;
    private static int shakeIndex;
    private static int hurtFlashTimer;
    private int dialogTextX;
    private int dialogTextY;
    private int dialogTextWidth;
    private int shownChars;
    private int dialogLine;
    private int dialogEntry;
    private int[][] stage1Script;
    private String[] stage2Lines;
    private int[][] stage2Script;
    private String[] stage3Lines;
    private int[][] stage3Script;
    private String[] stage4Lines;
    private int[][] stage4Script;
    private int[][] stage5Script;
    private String[][] dialogPages;
    private int[][] dialogScript;
    private int loadPercent;
    int stage;
    private static int stepCount;
    private static long lastTime;
    private static Player currentPlayer;

    public final void drawCurtain(Graphics graphics) {
        int rowGap = 100;
        // transitionOffset sets how far the bands reach in from the top and bottom edges.
        int edge = transitionOffset;

        // Ten tiles must be at least as wide as the screen for the band to cover it. The second
        // row ends 100 px lower than the first.
        for (int i = 0; i < 10; ++i) {
            DrawUtil.drawTransformed(graphics, this.curtainTile, 0 + this.curtainTile.getWidth() * i, edge - rowGap, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_NONE);
            DrawUtil.drawTransformed(graphics, this.curtainTile, 0 + this.curtainTile.getWidth() * i, edge, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_NONE);
        }

        DrawUtil.drawTransformed(graphics, this.curtainCorner, 0, edge - rowGap, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_NONE);
        // BOTTOM | RIGHT with the mirror places the right corner flush with the right
        // edge.
        DrawUtil.drawTransformed(graphics, this.curtainCorner, GameConfig.screenWidth, edge - rowGap, Graphics.BOTTOM | Graphics.RIGHT, DrawUtil.MIRROR);
        DrawUtil.drawTransformed(graphics, this.curtainCorner, 0, edge, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_NONE);
        DrawUtil.drawTransformed(graphics, this.curtainCorner, GameConfig.screenWidth, edge, Graphics.BOTTOM | Graphics.RIGHT, DrawUtil.MIRROR);
        edge = GameConfig.screenHeight - transitionOffset;

        for (int i = 0; i < 10; ++i) {
            // The vertical flip makes these tiles hang downward,
            // opposite to the top band.
            DrawUtil.drawTransformed(graphics, this.curtainTile, 0 + this.curtainTile.getWidth() * i, edge + rowGap, Graphics.TOP | Graphics.LEFT, DrawUtil.FLIP_VERTICAL);
            DrawUtil.drawTransformed(graphics, this.curtainTile, 0 + this.curtainTile.getWidth() * i, edge, Graphics.TOP | Graphics.LEFT, DrawUtil.FLIP_VERTICAL);
        }

        DrawUtil.drawTransformed(graphics, this.curtainCorner, 0, edge + rowGap, Graphics.TOP | Graphics.LEFT, DrawUtil.FLIP_VERTICAL);
        DrawUtil.drawTransformed(graphics, this.curtainCorner, GameConfig.screenWidth, edge + rowGap, Graphics.TOP | Graphics.RIGHT, DrawUtil.ROTATE_180);
        DrawUtil.drawTransformed(graphics, this.curtainCorner, 0, edge, Graphics.TOP | Graphics.LEFT, DrawUtil.FLIP_VERTICAL);
        DrawUtil.drawTransformed(graphics, this.curtainCorner, GameConfig.screenWidth, edge, Graphics.TOP | Graphics.RIGHT, DrawUtil.ROTATE_180);
    }

    // The stage behind the actors: sky and ground in flat colour, with posts that scroll by
    final void drawStage(Graphics graphics) {
        graphics.setColor(stageIndex == 1 ? 0x303848 : 0x5078A0);
        paintShakenBackground(graphics);
        graphics.setColor(0x6A5A40 + stageIndex * 0x080808);
        graphics.fillRect(0, Actor.TOP - 30, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0x4A3C28);
        for (int x = -(StageData.cameraX % 80); x < GameConfig.screenWidth; x += 80) {
            graphics.fillRect(x, Actor.TOP - 60, 6, 30);
        }
    }

    // The actors in slot order, then the rain, the lightning and the red hurt flash
    final void drawActors(Graphics graphics) {
        for (int i = 0; i < Flags.actors.length; i++) {
            if (Flags.actors[i] != null && Flags.actors[i].active) {
                Flags.actors[i].draw(graphics);
            }
        }
        drawRain(graphics);
        graphics.setColor(0);
        paintShakeBorders(graphics);
        drawLightning(graphics);
        drawHurtFlash(graphics);
    }

    // Clears an area larger than the screen and applies the current shake offset
    public static void paintShakenBackground(Graphics graphics) {
        graphics.fillRect(0 - (GameConfig.screenWidth >> 1), 0 - (GameConfig.screenHeight >> 1), GameConfig.screenWidth << 1, GameConfig.screenHeight << 1);
        switch (shakeState) {
            case 0:
                return;
            case 1:
                // shakeOffsets holds x,y pairs, so its length must be even or shakeIndex + 1 runs
                // past the end.
                graphics.translate(shakeOffsets[shakeIndex], shakeOffsets[shakeIndex + 1]);
        }

    }

    // Covers the borders around the screen and undoes the shake offset
    public static void paintShakeBorders(Graphics graphics) {
        setClipRegion(graphics);
        graphics.fillRect(-20, 0, 20, GameConfig.screenHeight);
        graphics.fillRect(GameConfig.screenWidth, 0, 20, GameConfig.screenHeight);
        graphics.fillRect(0, -20, GameConfig.screenWidth, 20);
        graphics.fillRect(0, GameConfig.screenHeight, GameConfig.screenWidth, 20);
        switch (shakeState) {
            case 0:
                return;
            case 1:
                // This must undo exactly the offset applied in paintShakenBackground.
                // advanceShake must not run between the two calls.
                graphics.translate(-shakeOffsets[shakeIndex], -shakeOffsets[shakeIndex + 1]);
        }

    }

    // Draws the blinking overlay on every second frame while hurtFlashTimer > 0
    public final void drawHurtFlash(Graphics graphics) {
        if (hurtFlashTimer <= 0) {
            return;
        } else {
            if (hurtFlashTimer % 2 == 0) {
                for (int i = 0; i < 4; ++i) {
                    // Four copies stacked from the top (TOP | HCENTER) cover four image
                    // heights at the horizontal center.
                    graphics.drawImage(this.bantouRed, GameConfig.screenWidth >> 1, this.bantouRed.getHeight() * i, Graphics.TOP | Graphics.HCENTER);
                }
            }

        }
    }

    // Decrements the blink timer each frame
    public static void tickHurtFlash() {
        if (hurtFlashTimer <= 0) {
            return;
        } else {
            --hurtFlashTimer;
        }
    }

    // Starts the blink effect with timer = 3
    public static final void startHurtFlash() {
        // With three ticks the blink lasts three frames before tickHurtFlash brings it to 0.
        hurtFlashTimer = 3;
    }

    // Advances the shake to its next offset pair, stops when reaching the end
    public static void advanceShake() {
        switch (shakeState) {
            case 0:
                return;
            case 1:
                shakeIndex += 2;
                if (shakeIndex >= shakeOffsets.length) {
                    shakeState = 0;
                }
        }

    }

    // Starts the shake if none is running
    public static void startShake(byte type) {
        if (shakeState == 0) {
            shakeIndex = 0;
            shakeState = 1;
        }
    }

    // Draws bottom ground tiles (12 tiles) and dialog images
    private void drawDialogBoard(Graphics graphics) {
        for (int i = 0; i < 12; ++i) {
            graphics.drawImage(this.boardDg, this.boardDg.getWidth() * i, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }

        graphics.drawImage(this.dialogLineImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawImage(this.dialogLineImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight - this.boardDg.getHeight(), Graphics.TOP | Graphics.HCENTER);
        // the blinking key hints: 5 goes on, # skips
        drawFiveHint(graphics);
        drawPoundHint(graphics);
    }

    // Selects the page set and wraps its texts into lines
    private void loadStageDialogs(int pageIF) {
        dialogIndex = 0;
        shownChars = 0;
        dialogLine = 0;
        dialogEntry = 0;
        dialogTextWidth = GameConfig.screenWidth - (textMarginX << 1);
        // The value 70 is passed to splitPages for every page and also reserved, with 20 more
        // pixels, when computing dialogTextY.
        dialogPageHeight = 70;
        dialogTextX = (GameConfig.screenWidth - dialogTextWidth / GameConfig.charWidth * GameConfig.charWidth) / 2;
        dialogTextY = GameConfig.screenHeight - dialogPageHeight - 20;
        // Only values 0 to 4 select a page set; any other value leaves dialogScript and
        // dialogPages as they were.
        switch (pageIF) {
            case 0:
                dialogScript = stage1Script;
                dialogPages = new String[stage1Lines.length][];

                for (int i = 0; i < stage1Lines.length; ++i) {
                    dialogPages[i] = splitPages(stage1Lines[i], dialogTextWidth, dialogPageHeight);
                }

                return;
            case 1:
                dialogScript = stage2Script;
                dialogPages = new String[stage2Lines.length][];

                for (int i = 0; i < stage2Lines.length; ++i) {
                    dialogPages[i] = splitPages(stage2Lines[i], dialogTextWidth, dialogPageHeight);
                }

                return;
            case 2:
                dialogScript = stage3Script;
                dialogPages = new String[stage3Lines.length][];

                for (int i = 0; i < stage3Lines.length; ++i) {
                    dialogPages[i] = splitPages(stage3Lines[i], dialogTextWidth, dialogPageHeight);
                }

                return;
            case 3:
                dialogScript = stage4Script;
                dialogPages = new String[stage4Lines.length][];

                for (int i = 0; i < stage4Lines.length; ++i) {
                    dialogPages[i] = splitPages(stage4Lines[i], dialogTextWidth, dialogPageHeight);
                }

                return;
            case 4:
                dialogScript = stage5Script;
                dialogPages = new String[stage5Lines.length][];

                for (int i = 0; i < stage5Lines.length; ++i) {
                    dialogPages[i] = splitPages(stage5Lines[i], dialogTextWidth, dialogPageHeight);
                }
        }

    }

    // Draws the loading bar with the progress number
    public final void paintLoading(Graphics graphics) {
        int y = GameConfig.screenHeight - GameConfig.screenHeight / 8;

        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.barCap == null) {
            this.barCap = ImageLoader.loadImage("/mainLoad.io");
        }

        if (this.barFill == null) {
            this.barFill = ImageLoader.loadImage("/mainLoadBar.io");
        }

        if (this.smallDigits == null) {
            this.smallDigits = ImageLoader.loadImage("/smallNumber1.io");
        }

        if (this.barCap != null) {
            // The left cap ends at the center and its mirrored copy
            // starts there.
            graphics.drawImage(this.barCap, (GameConfig.screenWidth >> 1) - this.barCap.getWidth(), y, Graphics.VCENTER | Graphics.LEFT);
            DrawUtil.drawTransformed(graphics, this.barCap, GameConfig.screenWidth >> 1, y, Graphics.VCENTER | Graphics.LEFT, DrawUtil.MIRROR);
        }

        // The visible bar width scales with progress over both halves. Example: fill width 50 and
        // loadPercent 40 give 100 * 40 / 100 = 40 px.
        graphics.setClip((GameConfig.screenWidth >> 1) - this.barFill.getWidth(), y - (this.barFill.getHeight() >> 1), (this.barFill.getWidth() << 1) * this.loadPercent / 100, this.barFill.getHeight());
        if (this.barFill != null) {
            graphics.drawImage(this.barFill, (GameConfig.screenWidth >> 1) - this.barFill.getWidth(), y, Graphics.VCENTER | Graphics.LEFT);
            graphics.drawImage(this.barFill, GameConfig.screenWidth >> 1, y, Graphics.VCENTER | Graphics.LEFT);
        }

        if (this.smallDigits != null) {
            drawLongNumber(graphics, this.smallDigits, this.smallDigits.getWidth() / 12, this.smallDigits.getHeight(), this.loadPercent, GameConfig.screenWidth >> 1,
                    y + this.barCap.getHeight() + (this.barCap.getHeight() >> 1), Graphics.HCENTER);
        }

    }

    // Loads one step of the game data per call, loadPercent advances by 5
    public final void stepGameLoading() {
        // loadPercent starts at 0 and steps by 5, so only labels that are multiples of 5 are ever
        // reached. Steps 0 through 100 take 21 calls before the state changes.
        switch (loadPercent) {
            case 0:
                loadData();
                break;
            case 15:
                menuMusic = createPlayer("/0.mid");
                battleMusic = createPlayer("/1.mid");
                selectMusic(menuMusic);
                break;
            case 35: {
                menuTextWidth = GameConfig.screenWidth - (textMarginX << 1);
                // Centers a text width rounded down to whole glyphs. Example: screen 240, margin
                // 10, glyph 12 gives menuTextWidth 220, 18 glyphs or 216 px, and layoutX 12.
                layoutX = (GameConfig.screenWidth - menuTextWidth / GameConfig.charWidth * GameConfig.charWidth) / 2;
                N_Size = 0;

                // Break prologueText into lines no wider than menuTextWidth
                String text = prologueText;
                int maxWidth = menuTextWidth;
                int lineWidth = 0;
                int start = 0;
                int pos = 0;
                int length = text.length();
                // The initial capacity divides by maxWidth, so menuTextWidth must be positive before this
                // step runs.
                Vector lines = new Vector(GameConfig.font.stringWidth(text) / maxWidth, 4);
                while (pos < length) {
                    char c;
                    for (; pos < length && (c = text.charAt(pos)) != '\n'; pos++) {
                        int charWidth = GameConfig.font.charWidth(c);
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
                    pos++;
                    start = pos;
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
                prologueLines = result;

                introLines = splitPages(introText, menuTextWidth, 0);
                rulesLines = splitPages(rulesText, menuTextWidth, 0);
                controlsLines = splitPages(controlsText, menuTextWidth, 0);
                aboutLines = splitPages(aboutText, menuTextWidth, 0);
                endingLines = splitPages(endingText, menuTextWidth, 0);
                pageLines = new String[pageTexts.length][];
                for (int i = 0; i < pageTexts.length; i++) {
                    pageLines[i] = splitPages(pageTexts[i], menuTextWidth, 0);
                }
                stageTipLines = new String[stageTipTexts.length][];
                for (int i = 0; i < stageTipTexts.length; i++) {
                    stageTipLines[i] = splitPages(stageTipTexts[i], menuTextWidth, 0);
                }
                break;
            }
            case 50:
                if (soundImage == null) {
                    soundImage = ImageLoader.loadImage("/sound.io");
                }

                if (okCancelImage == null) {
                    okCancelImage = ImageLoader.loadImage("/OC.io");
                }

                if (swordLightPdat == null) {
                    swordLightPdat = DrawUtil.loadPdat("/swordLight.pkg", "swordLight.pdat");
                }

                if (swordLightAnims == null) {
                    swordLightAnims = DrawUtil.loadMdat("/swordLight.pkg", "swordLight.mdat");
                }

                if (swordLightFrameSets == null) {
                    swordLightFrameSets = DrawUtil.loadFdat("/swordLight.pkg", "swordLight.fdat");
                }

                // The frame count comes from swordLightPdat (four entries per frame), so the pdat
                // must be loaded first. Example: 48 entries give 12 frames.
                if (swordLightFrames == null) {
                    swordLightFrames = new Image[swordLightPdat.length >> 2];
                }

                for (int i = 0; i < (swordLightPdat.length >> 2); ++i) {
                    if (swordLightFrames[i] == null) {
                        swordLightFrames[i] = DrawUtil.loadPackImage("/swordLight.pkg", "f-" + i + ".png");
                    }
                }

                if (coverImage == null) {
                    coverImage = ImageLoader.loadImage("/coverImg.io");
                }

                if (coverTileImage == null) {
                    coverTileImage = ImageLoader.loadImage("/coverTile.io");
                }

                if (coverSpiritImages[0] == null) {
                    coverSpiritImages[0] = ImageLoader.loadImage("/coverSpirit1.io");
                }

                if (coverSpiritImages[1] == null) {
                    coverSpiritImages[1] = ImageLoader.loadImage("/coverSpirit2.io");
                }

                if (coverSpiritImages[2] == null) {
                    coverSpiritImages[2] = ImageLoader.loadImage("/coverSpirit3.io");
                }

                if (copyrightBoardImage == null) {
                    copyrightBoardImage = ImageLoader.loadImage("/copyrightBoard.io");
                }

                if (copyrightTextImage == null) {
                    copyrightTextImage = ImageLoader.loadImage("/copyrightText.io");
                }
                break;
            case 65:
                if (cmdPointPdata == null) {
                    cmdPointPdata = DrawUtil.loadPdat("/cmdPoint.pkg", "cmdPoint.pdat");
                }

                if (cmdPointAnims == null) {
                    cmdPointAnims = DrawUtil.loadMdat("/cmdPoint.pkg", "cmdPoint.mdat");
                }

                if (cmdPointFrameSets == null) {
                    cmdPointFrameSets = DrawUtil.loadFdat("/cmdPoint.pkg", "cmdPoint.fdat");
                }

                if (cmdPointFrames == null) {
                    cmdPointFrames = new Image[cmdPointPdata.length >> 2];
                }

                for (int i = 0; i < (cmdPointPdata.length >> 2); ++i) {
                    if (cmdPointFrames[i] == null) {
                        cmdPointFrames[i] = DrawUtil.loadPackImage("/cmdPoint.pkg", "f-" + i + ".png");
                    }
                }

                if (gameTipImage == null) {
                    gameTipImage = ImageLoader.loadImage("/gameTip.io");
                }

                if (titleBoard == null) {
                    titleBoard = ImageLoader.loadImage("/titleBoard_F.io");
                }

                if (mapLevelImage == null) {
                    mapLevelImage = ImageLoader.loadImage("/mapLevelImg.io");
                }

                if (menuPopupTextImage == null) {
                    menuPopupTextImage = ImageLoader.loadImage("/menuPopupText.io");
                }

                if (optionCmdTextImage == null) {
                    optionCmdTextImage = ImageLoader.loadImage("/optionCmdText.io");
                }

                if (helpMenuText == null) {
                    helpMenuText = ImageLoader.loadImage("/help.io");
                }

                if (background == null) {
                    background = ImageLoader.loadImage("/menuBack1.io");
                }

                if (panelCorner == null) {
                    panelCorner = ImageLoader.loadImage("/menuBack2_1.io");
                }

                if (panelEdge == null) {
                    panelEdge = ImageLoader.loadImage("/menuBack2_2.io");
                }

                if (panelTile == null) {
                    panelTile = ImageLoader.loadImage("/menuBack2_3.io");
                }

                if (curtainCorner == null) {
                    curtainCorner = ImageLoader.loadImage("/abImg1.io");
                }

                if (curtainTile == null) {
                    curtainTile = ImageLoader.loadImage("/abImg2.io");
                }

                if (cmdOkImage == null) {
                    cmdOkImage = ImageLoader.loadImage("/cmdOK.io");
                }

                if (cmdBackImage == null) {
                    cmdBackImage = ImageLoader.loadImage("/cmdBack.io");
                }

                if (cmdPauseImage == null) {
                    cmdPauseImage = ImageLoader.loadImage("/cmdPause.io");
                }

                if (cmdBoardImage == null) {
                    cmdBoardImage = ImageLoader.loadImage("/cmdBoard.io");
                }

                if (bottomBoardImage == null) {
                    bottomBoardImage = ImageLoader.loadImage("/bottomBoard.io");
                }

                if (winLeftImage == null) {
                    winLeftImage = ImageLoader.loadImage("/winLeft.io");
                }

                if (winRightImage == null) {
                    winRightImage = ImageLoader.loadImage("/winRight.io");
                }

                if (overLeftImage == null) {
                    overLeftImage = ImageLoader.loadImage("/overLeft.io");
                }

                if (overRightImage == null) {
                    overRightImage = ImageLoader.loadImage("/overRight.io");
                }

                if (countTextImage == null) {
                    countTextImage = ImageLoader.loadImage("/countText.io");
                }

                if (myButtonImage == null) {
                    myButtonImage = ImageLoader.loadImage("/myButtonImg.io");
                }

                if (myButtonTextImage == null) {
                    myButtonTextImage = ImageLoader.loadImage("/myButtonText.io");
                }

                if (brightMsgCmdImage == null) {
                    brightMsgCmdImage = ImageLoader.loadImage("/brightMsgCmd.io");
                }
                break;
            case 75:
                Formulas.formulaSet = Formulas.create();
                break;
            case 90:
                Formulas.formulaSet.prepare();
                Formulas.init();
                break;
            case 100:
                loadMenuImages();
                break;
            default:
                break;
        }

        loadPercent += 5;
        // After step 100 loadPercent becomes 105. It is reset to 0 so the next loader, intro or
        // outro pass starts from the beginning.
        if (loadPercent > 100) {
            loadPercent = 0;
            // the music chosen at the sound prompt starts once its players exist
            resumeMusic();
            GameConfig.setScene((byte) 3);
        }

        GameConfig.frameTick();
    }

    public final void stepLevelSelectLoading() {
        // loadPercent steps by 5, so each run of labels is met at most once per pass; the extra
        // labels cover a starting value between 0 and 4.
        switch (loadPercent) {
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
                selectMusic(menuMusic);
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

        loadPercent += 5;
        if (loadPercent > 100) {
            loadPercent = 0;
            resumeMusic();
            GameConfig.setScene((byte) 8);
        }

        GameConfig.frameTick();
    }

    public final void stepMainMenuLoading() {
        switch (loadPercent) {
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
                selectMusic(menuMusic);
                break;
            case 30:
            case 31:
            case 32:
                loadMenuImages();
                break;
            default:
                break;
        }

        loadPercent += 5;
        if (loadPercent > 100) {
            loadPercent = 0;
            resumeMusic();
            GameConfig.setScene((byte) 5);
        }

        GameConfig.frameTick();
    }

    private Image goArrowImage;
    private Image continueGame;
    private Image backMenu;
    private Image skillNullImage;
    private Image bantouBlack;
    private Image enemyBarImage;
    private Image bossBarImage;
    private boolean checkpointSaved;
    /**
     * Snapshot written by save() and read back by stepRetryLoading(). Row 0 holds hp, mp, max hp, max mp,
     * score, experience and time. Row 1 holds the skill slots. Rows 2, 4 and 6 hold column 0 of hpUpgrades, mpUpgrades
     * and skillTable. Row 3 holds hpLevel and row 5 mpLevel. Rows 7 and 8 hold ownedSkills columns 0
     * and 1. Row 9 holds ownedCount and openSlots, and row 10 the six StageData stage values. Each row must
     * be at least as long as the array it mirrors.
     */
    private long[][] checkpointRecord;
    private int delay;
    private static boolean restartPending;

    /**
     * Runs one step of a load sequence per call, keyed on loadPercent. Each call adds 5, so from 0
     * the steps at 0, 5, 50 and 90 do work, and the call that passes 100 ends the sequence.
     */
    public final void stepRetryLoading() {
        switch (loadPercent) {
            // When loadPercent moves in steps of 5 from 0, both 0 and 5 fall in this range, so
            // pauseMusic runs twice.
            case 0: case 1: case 2: case 3: case 4: case 5: pauseMusic(); break;

            case 50: case 51: case 52: case 53: case 54: StageData.getInstance().enterStage(stageIndex); break;

            case 90: case 91: case 92: case 93: case 94: {
                // save() sets checkpointSaved when it stores a snapshot in checkpointRecord. Without a snapshot
                // the game starts fresh; with one, the snapshot is restored below.
                if (!checkpointSaved) {
                    loadData();
                    resetGame();
                    Flags.hero.setState(Actor.WALK_IN);
                    Flags.actors[0] = Flags.hero;
                    break;
                }
                int i;
                Flags.hero.setState(Actor.STAND);
                Flags.actors[0] = Flags.hero;
                setComboState((byte) 0);
                bestCombo = 0;
                delay = 30;
                Flags.pendingExit = false;
                Flags.pendingSave = false;
                restartPending = false;
                bossBarShown = false;
                loadStageDialogs(stageIndex);
                shakeState = 0;
                hurtFlashTimer = 0;
                hintShown = false;
                shopHintPending = false;
                skillHintPending = false;
                attackHintPending = false;
                chargeHintPending = false;
                GameData.hp = (int) checkpointRecord[0][0];
                GameData.mp = (int) checkpointRecord[0][1];
                GameData.maxHp = (int) checkpointRecord[0][2];
                GameData.maxMp = (int) checkpointRecord[0][3];
                GameData.score = (int) checkpointRecord[0][4];
                GameData.experience = (int) checkpointRecord[0][5];
                GameData.time = checkpointRecord[0][6];
                for (i = 0; i < GameData.skillSlots.length; ++i) {
                    // Skill slot entries are narrowed back to byte, matching the byte values save()
                    // widened.
                    GameData.skillSlots[i] = (byte) checkpointRecord[1][i];
                }
                // Only column 0 of each hpUpgrades, mpUpgrades and skillTable row is restored. Other
                // columns keep their current values.
                for (i = 0; i < hpUpgrades.length; ++i) {
                    hpUpgrades[i][0] = (int) checkpointRecord[2][i];
                }
                hpLevel = (int) checkpointRecord[3][0];
                for (i = 0; i < mpUpgrades.length; ++i) {
                    mpUpgrades[i][0] = (int) checkpointRecord[4][i];
                }
                mpLevel = (int) checkpointRecord[5][0];
                for (i = 0; i < skillTable.length; ++i) {
                    skillTable[i][0] = (int) checkpointRecord[6][i];
                }
                for (i = 0; i < ownedSkills.length; ++i) {
                    ownedSkills[i][0] = (int) checkpointRecord[7][i];
                }
                for (i = 0; i < ownedSkills.length; ++i) {
                    ownedSkills[i][1] = (int) checkpointRecord[8][i];
                }
                ownedCount = (int) checkpointRecord[9][0];
                openSlots = (int) checkpointRecord[9][1];
                StageData.checkpointStage = (int) checkpointRecord[10][0];
                StageData.checkpointCamera = (int) checkpointRecord[10][1];
                StageData.wavesMet = (int) checkpointRecord[10][2];
                StageData.bossMet = (int) checkpointRecord[10][3];
                StageData.itemsTaken = (int) checkpointRecord[10][4];
                StageData.kills = (int) checkpointRecord[10][5];
                for (i = 0; i < Progress.slotsA.length; ++i) {
                    if (Progress.slotsA[i][2] >= Progress.limits[0]) continue;
                    ++Progress.countA;
                }
                for (i = 0; i < Progress.slotsB.length; ++i) {
                    if (Progress.slotsB[i][2] >= Progress.limits[0]) continue;
                    ++Progress.countB;
                }
                for (i = 0; i < Progress.slotsC.length; ++i) {
                    if (Progress.slotsC[i][2] >= Progress.limits[0]) continue;
                    ++Progress.countC;
                }
                for (i = 0; i < Progress.slotsD.length; ++i) {
                    if (Progress.slotsD[i][2] >= Progress.limits[0]) continue;
                    ++Progress.countD;
                }
                // For timesA and timesB, an entry below limits[0] also clears its done flag. The
                // timesB loop also increments this canvas's dialogIndex.
                for (i = 0; i < Progress.timesA.length; ++i) {
                    if (Progress.timesA[i] >= Progress.limits[0]) continue;
                    Progress.doneA[i] = false;
                    ++Progress.countE;
                }
                for (i = 0; i < Progress.timesB.length; ++i) {
                    if (Progress.timesB[i] >= Progress.limits[0]) continue;
                    Progress.doneB[i] = false;
                    ++Progress.countF;
                    ++dialogIndex;
                }
                Progress.counter = 0;
                break;
            }
            default:
                break;
        }
        // Example: loadPercent 100 becomes 105, which exceeds 100. It resets to 0, music resumes and
        // screen 2 starts in that same call.
        loadPercent += 5;
        if (loadPercent > 100) {
            loadPercent = 0;
            resumeMusic();
            Flags.setScreen((byte) 2);
        }
        GameConfig.frameTick();
    }

    /**
     * Captures live progress into checkpointRecord, which stepRetryLoading() restores from. Nothing happens while
     * GameData.hp is below limits[0].
     */
    public final void save() {
        if (GameData.hp >= Progress.limits[0]) {
            // The snapshot is written only while checkpointSaved is false, and writing it sets the
            // flag, so later calls keep the first snapshot.
            if (!checkpointSaved) {
                System.out.println("save");
                checkpointSaved = true;
                checkpointRecord[0][0] = GameData.hp;
                checkpointRecord[0][1] = GameData.mp;
                checkpointRecord[0][2] = GameData.maxHp;
                checkpointRecord[0][3] = GameData.maxMp;
                checkpointRecord[0][4] = GameData.score;
                checkpointRecord[0][5] = GameData.experience;
                checkpointRecord[0][6] = GameData.time;
                for (int tmp = 0; tmp < GameData.skillSlots.length; ++tmp) {
                    checkpointRecord[1][tmp] = GameData.skillSlots[tmp];
                }
                for (int tmp = 0; tmp < hpUpgrades.length; ++tmp) {
                    checkpointRecord[2][tmp] = hpUpgrades[tmp][0];
                }
                checkpointRecord[3][0] = hpLevel;
                for (int tmp = 0; tmp < mpUpgrades.length; ++tmp) {
                    checkpointRecord[4][tmp] = mpUpgrades[tmp][0];
                }
                checkpointRecord[5][0] = mpLevel;
                for (int tmp = 0; tmp < skillTable.length; ++tmp) {
                    checkpointRecord[6][tmp] = skillTable[tmp][0];
                }
                for (int tmp = 0; tmp < ownedSkills.length; ++tmp) {
                    checkpointRecord[7][tmp] = ownedSkills[tmp][0];
                }
                for (int tmp = 0; tmp < ownedSkills.length; ++tmp) {
                    checkpointRecord[8][tmp] = ownedSkills[tmp][1];
                }
                checkpointRecord[9][0] = ownedCount;
                checkpointRecord[9][1] = openSlots;
                checkpointRecord[10][0] = StageData.checkpointStage;
                checkpointRecord[10][1] = StageData.checkpointCamera;
                checkpointRecord[10][2] = StageData.wavesMet;
                checkpointRecord[10][3] = StageData.bossMet;
                checkpointRecord[10][4] = StageData.itemsTaken;
                checkpointRecord[10][5] = StageData.kills;
            }
            ++Progress.counter;
        }
    }

    /**
     * Draws a loading bar whose fill tracks loadPercent as a percentage.
     */
    public final void drawStageLoading(Graphics g) {
        int rx0 = GameConfig.screenHeight / 20;
        int ry0 = GameConfig.screenHeight / 6;
        int ry1 = GameConfig.screenHeight - GameConfig.screenHeight / 8;
        int cx = GameConfig.screenWidth >> 1;
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawStageTipDialog(g, stageTip, rx0, ry0);
        int n = loadPercent;
        // The cap is drawn once ending at cx and once mirrored starting
        // at cx, forming a symmetric frame.
        g.drawImage(barCap, cx - barCap.getWidth(), ry1, Graphics.VCENTER | Graphics.LEFT);
        DrawUtil.drawTransformed(g, barCap, cx, ry1, Graphics.VCENTER | Graphics.LEFT, DrawUtil.MIRROR);
        g.setClip(cx - barFill.getWidth(), ry1 - (barFill.getHeight() >> 1), n * (barFill.getWidth() << 1) / 100, barFill.getHeight());
        g.drawImage(barFill, cx - barFill.getWidth(), ry1, Graphics.VCENTER | Graphics.LEFT);
        g.drawImage(barFill, cx, ry1, Graphics.VCENTER | Graphics.LEFT);
        // smallDigits is read as a strip of 12 equal-width cells. The number sits one and a half cap
        // heights below the bar.
        drawLongNumber(g, smallDigits, smallDigits.getWidth() / 12, smallDigits.getHeight(), n, cx, ry1 + barCap.getHeight() + (barCap.getHeight() >> 1), Graphics.HCENTER);
    }

    /**
     * A second staged sequence on the same loadPercent counter. It releases images, starts music and
     * loads data, reloads HUD images, enters the stage, then spawns waves, bosses and items.
     * Passing 100 resets it and switches to scene 15 and screen 1.
     */
    public final void stepStageLoading() {
        switch (loadPercent) {
            case 0: {
                pauseMusic();
                levelPreviews[0] = null;
                levelPreviews[1] = null;
                levelPreviews[2] = null;
                levelPreviews[3] = null;
                levelPreviews[4] = null;
                mainMenuTextImage = null;
                mapBoardImage = null;
                levelTitles = null;
                levelTabs = null;
                levelFocus = null;
                levelTexts = null;
                break;
            }
            case 15: {
                selectMusic(battleMusic);
                loadData();
                break;
            }
            case 55: {
                // Each image loads only when its field is null, so running this step again does
                // not reload what is already held.
                resetGame();
                if (pauseMenuTextImage == null) {
                    pauseMenuTextImage = ImageLoader.loadImage("/pauseMenuText.io");
                }
                if (continueGame == null) {
                    continueGame = ImageLoader.loadImage("/continuGame.io");
                }
                if (backMenu == null) {
                    backMenu = ImageLoader.loadImage("/backMenu.io");
                }
                if (msgHpImage == null) {
                    msgHpImage = ImageLoader.loadImage("/msgHP.io");
                }
                if (msgMpImage == null) {
                    msgMpImage = ImageLoader.loadImage("/msgMP.io");
                }
                if (keyTipImage == null) {
                    keyTipImage = ImageLoader.loadImage("/keyTip.io");
                }
                if (cmdMsgImage == null) {
                    cmdMsgImage = ImageLoader.loadImage("/cmdMsg.io");
                }
                if (goArrowImage == null) {
                    goArrowImage = ImageLoader.loadImage("/arrowTip.io");
                }
                if (topPanelImage == null) {
                    topPanelImage = ImageLoader.loadImage("/topUI.io");
                }
                if (heroPortrait == null) {
                    heroPortrait = ImageLoader.loadImage("/roleHead.io");
                }
                if (statBarsImage == null) {
                    statBarsImage = ImageLoader.loadImage("/hpbar1.io");
                }
                if (statTrailsImage == null) {
                    statTrailsImage = ImageLoader.loadImage("/hpbar2.io");
                }
                if (smallDigits == null) {
                    smallDigits = ImageLoader.loadImage("/smallNumber1.io");
                }
                if (smallDigits2 == null) {
                    smallDigits2 = ImageLoader.loadImage("/smallNumber2.io");
                }
                if (bantouRed == null) {
                    bantouRed = ImageLoader.loadImage("/bantouRed.io");
                }
                if (comboDigits == null) {
                    comboDigits = ImageLoader.loadImage("/comboNumImg.io");
                }
                if (comboLabel == null) {
                    comboLabel = ImageLoader.loadImage("/comboText.io");
                }
                if (enemyBarImage == null) {
                    enemyBarImage = ImageLoader.loadImage("/enemyBar.io");
                }
                if (bossBarImage == null) {
                    bossBarImage = ImageLoader.loadImage("/bossBar.io");
                }
                if (headsImage == null) {
                    headsImage = ImageLoader.loadImage("/enemyBarHead.io");
                }
                if (hintTextImage == null) {
                    hintTextImage = ImageLoader.loadImage("/tipGameText.io");
                }
                if (hintArrowImage == null) {
                    hintArrowImage = ImageLoader.loadImage("/msgTipArrow.io");
                }
                if (focusImage == null) {
                    focusImage = ImageLoader.loadImage("/focusImg.io");
                }
                if (skillTextImage == null) {
                    skillTextImage = ImageLoader.loadImage("/skillText.io");
                }
                if (skillAtkImage == null) {
                    skillAtkImage = ImageLoader.loadImage("/skillAtk.io");
                }
                if (expTextImage == null) {
                    expTextImage = ImageLoader.loadImage("/expText.io");
                }
                if (bottomMsg == null) {
                    bottomMsg = ImageLoader.loadImage("/bottomMsg.io");
                }
                if (bannerText == null) {
                    bannerText = ImageLoader.loadImage("/bannerText.io");
                }
                if (skillExpDigits == null) {
                    skillExpDigits = ImageLoader.loadImage("/skillExpNum.io");
                }
                if (expDigits == null) {
                    expDigits = ImageLoader.loadImage("/myExpNum.io");
                }
                if (expDigits2 == null) {
                    expDigits2 = ImageLoader.loadImage("/myExpNum2.io");
                }
                if (comboBoard == null) {
                    comboBoard = ImageLoader.loadImage("/comboBoard.io");
                }
                if (skillBoardImage == null) {
                    skillBoardImage = ImageLoader.loadImage("/skillBoard.io");
                }
                if (skillIcons == null) {
                    skillIcons = ImageLoader.loadImage("/skillActive.io");
                }
                if (skillNullImage == null) {
                    skillNullImage = ImageLoader.loadImage("/skillNull.io");
                }
                if (mpActive == null) {
                    mpActive = ImageLoader.loadImage("/mpActive.io");
                }
                if (mpBoardImage == null) {
                    mpBoardImage = ImageLoader.loadImage("/mpBoard.io");
                }
                if (hpActive == null) {
                    hpActive = ImageLoader.loadImage("/hpActive.io");
                }
                if (hpBoardImage == null) {
                    hpBoardImage = ImageLoader.loadImage("/hpBoard.io");
                }
                if (bannerBoard == null) {
                    bannerBoard = ImageLoader.loadImage("/bannerBoard.io");
                }
                if (bantouBlack == null) {
                    bantouBlack = ImageLoader.loadImage("/bantouBlack.io");
                }
                if (popupTextImage == null) {
                    popupTextImage = ImageLoader.loadImage("/popupText.io");
                }
                if (fiveDg == null) {
                    fiveDg = DrawUtil.loadPackImage("/dialog.pkg", "fiveDG.png");
                }
                if (poundDg == null) {
                    poundDg = DrawUtil.loadPackImage("/dialog.pkg", "poundDG.png");
                }
                if (fiveMarkDg == null) {
                    fiveMarkDg = DrawUtil.loadPackImage("/dialog.pkg", "fiveMarkDG.png");
                }
                if (poundMarkDg == null) {
                    poundMarkDg = DrawUtil.loadPackImage("/dialog.pkg", "poundMarkDG.png");
                }
                if (boardDg == null) {
                    boardDg = DrawUtil.loadPackImage("/dialog.pkg", "boardDG.png");
                }
                if (dialogLineImage == null) {
                    dialogLineImage = DrawUtil.loadPackImage("/dialog.pkg", "lineDG.png");
                }
                if (heroHeadImage != null) break;
                heroHeadImage = DrawUtil.loadPackImage("/dialog.pkg", "roleHeadDG.png");
                break;
            }
            case 65: {
                StageData.getInstance().enterStage(stageIndex);
                break;
            }
            case 75: {
                for (int tmp = 0; tmp < Progress.waveFlags.length; ++tmp) {
                    if (!Progress.waveFlags[tmp]) continue;
                    Spawner.spawnWave(tmp);
                }
                Flags.hero.setState(Actor.WALK_IN);
                Flags.actors[0] = Flags.hero;
                break;
            }
            case 85: {
                for (int tmp = 0; tmp < Progress.bossFlags.length; ++tmp) {
                    if (!Progress.bossFlags[tmp]) continue;
                    Bosses.spawnBoss(tmp);
                }
                break;
            }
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
        loadPercent += 5;
        if (loadPercent > 100) {
            loadPercent = 0;
            resumeMusic();
            GameConfig.setScene((byte) 15);
            Flags.setScreen((byte) 1);
        }
        GameConfig.frameTick();
    }

    private void drawQuitPrompt(Graphics g) {
        int w = menuPopupTextImage.getWidth();
        // menuPopupTextImage is split into three equal-height rows, and h is one row.
        int h = menuPopupTextImage.getHeight() / 3;
        drawBottomBoard(g);
        drawClippedImage(g, menuPopupTextImage, 0, 0, w, h, (GameConfig.screenWidth >> 1) - (w >> 1), 300);
    }

    /** score = a * 30 + b * 2, capped at 9999. */
    private static int calcScore(int itemCount, int bonus) {
        int score = itemCount * 30 + (bonus << 1);
        if (score > 9999) {
            score = 9999;
        }
        return score;
    }

    /** rank = score / 1500, capped at 4. */
    private static int calcLevel(int score) {
        int level = score / 1500;
        if (level > 4) {
            level = 4;
        }
        return level;
    }

    /** Draw the epilogue screen. */
    public final void drawEnding(Graphics g) {
        int rx0 = GameConfig.screenHeight / 20;
        int ry0 = GameConfig.screenHeight / 6;
        int ry1 = GameConfig.screenHeight * 3 / 5;
        int cx = GameConfig.screenWidth >> 1;
        g.drawImage(background, cx, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(titleBoard, cx, rx0, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 247, 153);
        drawText(g, "尾声", cx, rx0 + (titleBoard.getHeight() - GameConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);
        g.setColor(250, 205, 137);
        drawScrollingText(g, endingLines, ry0, ry1);
        drawKeyPrompt(g, 1);
    }

    public final void handleEndingInput() {
        scrollText();
        tickKeyPrompt();
        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
            Flags.setScreen((byte) 10);
        }
    }

    private void drawShade(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        for (int tmp = 0; tmp < h / bantouBlack.getHeight() + 1; ++tmp) {
            g.drawImage(bantouBlack, x, y + bantouBlack.getHeight() * tmp, Graphics.TOP | Graphics.LEFT);
        }
        setClipRegion(g);
    }

    private byte tallyStep, gameOverStep;
    private int fontHeight;
    private int headX;
    private int dialogIndex;
    private int tallyPanelX, scoreRowX, totalRowX, gameOverPanelX;
    int scrollTop;
    /**
     * scrollLines and scrollHeight hold the line count and area height of the scrolling text;
     * totalLines and visibleLines hold the line count and visible-line capacity of the paged text. Each
     * pair is set while drawing and read by the matching update method.
     */
    private int scrollHeight;
    /**
     * Index of the first visible paged-text line; canScrollUp and canScrollDown below decide whether
     * the up and down arrows are drawn.
     */


    // Fills the panel with tiles, then draws the edges and corners with mirrored/rotated copies.
    private void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x + panelCorner.getWidth(), y + panelCorner.getHeight(), w - (panelCorner.getWidth() << 1), h - (panelCorner.getHeight() << 1));
        for (int row = 0; row < h / panelTile.getHeight(); ++row) {
            for (int col = 0; col < w / panelTile.getWidth(); ++col) {
                g.drawImage(panelTile, x + panelTile.getWidth() * col, y + panelTile.getHeight() * row, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(x + panelCorner.getWidth(), y, w - (panelCorner.getWidth() << 1), h);
        for (int i = 0; i < w / panelEdge.getWidth(); ++i) {
            g.drawImage(panelEdge, x + panelEdge.getWidth() * i, y, Graphics.TOP | Graphics.LEFT);
            DrawUtil.drawTransformed(g, panelEdge, x + panelEdge.getWidth() * i, y + h, Graphics.BOTTOM | Graphics.LEFT, DrawUtil.FLIP_VERTICAL);
        }
        g.setClip(x, y + panelCorner.getHeight(), w, h - (panelCorner.getHeight() << 1));
        for (int i = 0; i < h / panelEdge.getWidth(); ++i) {
            DrawUtil.drawTransformed(g, panelEdge, x, y + panelEdge.getWidth() * i, Graphics.TOP | Graphics.LEFT, DrawUtil.ROTATE_LEFT);
            DrawUtil.drawTransformed(g, panelEdge, x + w, y + panelEdge.getWidth() * i, Graphics.TOP | Graphics.RIGHT, DrawUtil.ROTATE_RIGHT);
        }

        setClipRegion(g);

        // Corners come last, after setClipRegion, because every clip above excludes the corner
        // squares. The four anchors pin each corner to its own corner of the panel.
        g.drawImage(panelCorner, x, y, Graphics.TOP | Graphics.LEFT);
        DrawUtil.drawTransformed(g, panelCorner, x + w, y, Graphics.TOP | Graphics.RIGHT, DrawUtil.MIRROR);
        DrawUtil.drawTransformed(g, panelCorner, x, y + h, Graphics.BOTTOM | Graphics.LEFT, DrawUtil.FLIP_VERTICAL);
        DrawUtil.drawTransformed(g, panelCorner, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT, DrawUtil.ROTATE_180);
    }

    public final void handleStageTipInput() {
        if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) {
            Flags.setScreen((byte) 2);
        }
        GameConfig.clearKeys();
    }

    public final void drawStageTip(Graphics g) {
        int itemX = GameConfig.screenHeight / 20;
        int itemY = GameConfig.screenHeight / 6;
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawStageTipDialog(g, stageTip, itemX, itemY);
        drawKeyPrompt(g, 0);
    }

    // Splits the text into pages that each fill the given area; '\n' also ends a page.
    private static String[] splitPages(String s, int width, int height) {
        int linesPerPage = height / GameConfig.fontHeight > 0 ? height / GameConfig.fontHeight : 1;
        int pageChars = width / GameConfig.charWidth * linesPerPage;
        int pageCount = 0;
        int pos = 0;
        StringBuffer buffer = new StringBuffer();
        int column = 1;
        for (int i = 0; i < s.length(); i++) {
            if (column % pageChars == 0) {
                pageCount++;
                column = 1;
            } else if (s.charAt(i) == '\n') {
                pageCount++;
                column = 1;
            } else {
                column++;
            }
        }
        if (column != 1) {
            pageCount++;
        }
        String[] pages = new String[pageCount];
        for (int i = 0; i < pages.length; i++) {
            int count = 1;
            for (; count <= pageChars && pos <= s.length() - 1; pos++, count++) {
                if (s.charAt(pos) == '\n') {
                    pos++;
                    break;
                }
                buffer.append(s.charAt(pos));
            }
            pages[i] = buffer.toString();
            buffer.delete(0, buffer.length());
        }
        return pages;
    }

    private void drawScrollingText(Graphics g, String[] lines, int y, int height) {
        scrollLines = lines.length;
        this.scrollHeight = height;
        g.setClip(0, y, GameConfig.screenWidth, height);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], textMarginX, y + GameConfig.fontHeight * i + scrollTop, Graphics.TOP | Graphics.LEFT);
        }
        setClipRegion(g);
    }

    // Moves the scrolling text up by one pixel and restarts it once it has left the area.
    private void scrollText() {
        if (scrollTop + scrollLines * GameConfig.fontHeight <= 0) {
            scrollTop = scrollHeight;
        }
        scrollTop--;
    }

    private void drawPagedText(Graphics g, String[] lines, int x, int y, int height, int width) {
        int textY = y + 10;
        int visible = (height - 10) / GameConfig.fontHeight;
        visibleLines = visible;
        totalLines = lines.length;
        if (visible > totalLines) {
            visible = totalLines;
        }
        for (int i = 0; i < visible; i++) {
            // This relies on firstLine + visible <= lines.length, which updatePagedTextScroll
            // keeps.
            drawText(g, lines[i + firstLine], x, textY + GameConfig.fontHeight * i, Graphics.TOP | Graphics.LEFT);
        }
        drawScrollArrow(g, GameConfig.screenWidth >> 1, y, 16, canScrollUp);
        drawScrollArrow(g, GameConfig.screenWidth >> 1, y + height, 32, canScrollDown);
    }

    private void updatePagedTextScroll() {
        int visible;
        if ((visible = visibleLines) > totalLines) {
            visible = totalLines;
        }
        arrowBlink++;
        // arrowBlink wraps to 0 after 65535.
        if (arrowBlink > 65535) {
            arrowBlink = 0;
        }
        if (!GameConfig.isKeyPressed(11) && !GameConfig.isKeyPressed(2)) {
            if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
                firstLine++;
                if (firstLine > totalLines - visible) {
                    firstLine = totalLines - visible;
                }
            }
        } else {
            firstLine--;
            if (firstLine < 0) {
                firstLine = 0;
            }
        }
        if (firstLine <= 0 && firstLine >= totalLines - visible) {
            canScrollUp = false;
            canScrollDown = false;
            return;
        }
        if (firstLine <= 0) {
            canScrollUp = false;
            canScrollDown = true;
            return;
        }
        if (firstLine >= totalLines - visible) {
            canScrollUp = true;
            canScrollDown = false;
            return;
        }
        canScrollDown = true;
        canScrollUp = true;
    }

    public final void drawOverlay(Graphics g) {
        switch (phase) {
            case 1:
                switch (dialogStep) {
                    case 0:
                        drawStage(g);
                        drawActors(g);
                        drawPlayHud(g);
                        drawDialogBoard(g);
                        // An entry of 0 for this step draws the cursor image over the stage,
                        // right-anchored at headX, just above the boardDg strip.
                        switch (dialogScript[dialogIndex][dialogEntry]) {
                            case 0:
                                g.drawImage(heroHeadImage, headX, GameConfig.screenHeight - heroHeadImage.getHeight() - boardDg.getHeight(), Graphics.TOP | Graphics.RIGHT);
                                break;
                        }
                        break;
                    case 1:
                        drawStage(g);
                        drawActors(g);
                        drawPlayHud(g);
                        drawDialogBoard(g);
                        switch (dialogScript[dialogIndex][dialogEntry]) {
                            case 0:
                                g.drawImage(heroHeadImage, headX, GameConfig.screenHeight - heroHeadImage.getHeight() - boardDg.getHeight(), Graphics.TOP | Graphics.RIGHT);
                                break;
                        }
                        break;
                    case 2:
                        drawStage(g);
                        drawActors(g);
                        drawPlayHud(g);
                        drawDialogBoard(g);
                        switch (dialogScript[dialogIndex][dialogEntry]) {
                            case 0:
                                g.drawImage(heroHeadImage, headX, GameConfig.screenHeight - heroHeadImage.getHeight() - boardDg.getHeight(), Graphics.TOP | Graphics.RIGHT);
                                break;
                        }
                        g.setColor(16777215);
                        g.setFont(GameConfig.font);
                        // Reveals the dialog text one more character per frame.
                        for (int i = 0; i < shownChars; ++i) {
                            // Characters wrap every dialogTextWidth / charWidth columns. With 120 / 6
                            // = 20 per row, character 25 goes to column 5 of row 1. dialogTextWidth
                            // must be at least charWidth, or this divides by zero.
                            g.drawChar(dialogPages[dialogScript[dialogIndex][dialogEntry + 1]][dialogLine].charAt(i), dialogTextX + i % (dialogTextWidth / GameConfig.charWidth)
                                    * GameConfig.charWidth, dialogTextY + i / (dialogTextWidth / GameConfig.charWidth) * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        shownChars++;
                        // The clamp keeps the loop from reading past the end of the line once the
                        // text is fully shown. The lookup needs dialogScript[dialogIndex] to have
                        // an entry at dialogEntry + 1.
                        if (shownChars > dialogPages[dialogScript[dialogIndex][dialogEntry + 1]][dialogLine].length()) {
                            shownChars = dialogPages[dialogScript[dialogIndex][dialogEntry + 1]][dialogLine].length();
                        }
                        break;
                    case 3:
                        drawStage(g);
                        drawActors(g);
                        drawPlayHud(g);
                        switch (dialogScript[dialogIndex][dialogEntry]) {
                            case 0:
                                g.drawImage(heroHeadImage, headX, GameConfig.screenHeight - heroHeadImage.getHeight() - boardDg.getHeight(), Graphics.TOP | Graphics.RIGHT);
                                break;
                        }
                        break;
                   case 4:
                       drawStage(g);
                       drawActors(g);
                       drawPlayHud(g);
                       break;
                }
                break;
            case 2:
                int sw = countTextImage.getWidth();
                int lh = countTextImage.getHeight() >> 2;
                switch (tallyStep) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                       break;
                    case 1:
                       // VCENTER | RIGHT and VCENTER | LEFT put winLeftImage's right edge and
                       // winRightImage's left edge tallyPanelX pixels in from each side, both
                       // centred vertically.
                       g.drawImage(winLeftImage, tallyPanelX, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.RIGHT);
                        g.drawImage(winRightImage, GameConfig.screenWidth - tallyPanelX, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
                        break;
                    case 5:
                        drawShade(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // The panel reaches 1.5 winLeftImage widths beyond tallyPanelX on both
                        // sides. With a 240-pixel screen, tallyPanelX 40 and a winLeftImage 20
                        // wide, it spans x 10 to 230, starting lh above the first row.
                        drawPanelFrame(g, tallyPanelX - winLeftImage.getWidth() - winLeftImage.getWidth() / 2, 60 - lh, GameConfig.screenWidth - tallyPanelX - tallyPanelX + winLeftImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, scoreRowX - sw, 60);
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), GameData.score, GameConfig.screenWidth - scoreRowX, 60, Graphics.LEFT);
                        break;
                    case 6:
                        drawShade(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        drawPanelFrame(g, tallyPanelX - winLeftImage.getWidth() - winLeftImage.getWidth() / 2, 60 - lh, GameConfig.screenWidth - tallyPanelX - tallyPanelX + winLeftImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, scoreRowX - sw, 60);
                        drawClippedImage(g, countTextImage, 0, lh, sw, lh, comboRowX - sw, lh + 60 + (lh >> 1));
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), GameData.score, GameConfig.screenWidth - scoreRowX, 60, Graphics.LEFT);
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), bestCombo, GameConfig.screenWidth - comboRowX, lh + 60 + (lh >> 1), Graphics.LEFT);
                        break;
                    case 7:
                        drawShade(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        drawPanelFrame(g, tallyPanelX - winLeftImage.getWidth() - winLeftImage.getWidth() / 2, 60 - lh, GameConfig.screenWidth - tallyPanelX - tallyPanelX + winLeftImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, scoreRowX - sw, 60);
                        drawClippedImage(g, countTextImage, 0, lh, sw, lh, comboRowX - sw, lh + 60 + (lh >> 1));
                        drawClippedImage(g, countTextImage, 0, lh << 1, sw, lh, totalRowX - sw, 60 + (lh + (lh >> 1) << 1));
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), GameData.score, GameConfig.screenWidth - scoreRowX, 60, Graphics.LEFT);
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), bestCombo, GameConfig.screenWidth - comboRowX, lh + 60 + (lh >> 1), Graphics.LEFT);
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), calcScore(bestCombo, GameData.score), GameConfig.screenWidth - totalRowX, 60 + (lh + (lh >> 1) << 1), Graphics.LEFT);
                        break;
                    case 8:
                        drawShade(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        drawPanelFrame(g, tallyPanelX - winLeftImage.getWidth() - winLeftImage.getWidth() / 2, 60 - lh, GameConfig.screenWidth - tallyPanelX - tallyPanelX + winLeftImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, scoreRowX - sw, 60);
                        drawClippedImage(g, countTextImage, 0, lh, sw, lh, comboRowX - sw, lh + 60 + (lh >> 1));
                        drawClippedImage(g, countTextImage, 0, lh << 1, sw, lh, totalRowX - sw, 60 + (lh + (lh >> 1) << 1));
                        drawClippedImage(g, countTextImage, 0, lh * 3, sw, lh, gradeRowX - sw, 60 + (lh + (lh >> 1) << 2));
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), GameData.score, GameConfig.screenWidth - scoreRowX, 60, Graphics.LEFT);
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), bestCombo, GameConfig.screenWidth - comboRowX, lh + 60 + (lh >> 1), Graphics.LEFT);
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), calcScore(bestCombo, GameData.score), GameConfig.screenWidth - totalRowX, 60 + (lh + (lh >> 1) << 1), Graphics.LEFT);
                        drawClippedImage(g, mapLevelImage, mapLevelImage.getWidth() / 5 * calcLevel(calcScore(bestCombo, GameData.score)), 0, mapLevelImage.getWidth() / 5, mapLevelImage.getHeight(), GameConfig.screenWidth - gradeRowX, 60 + (lh + (lh >> 1) << 2) - 5);
                        break;
                    case 9:
                        drawShade(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        drawPanelFrame(g, tallyPanelX - winLeftImage.getWidth() - winLeftImage.getWidth() / 2, 60 - lh, GameConfig.screenWidth - tallyPanelX - tallyPanelX + winLeftImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, scoreRowX - sw, 60);
                        drawClippedImage(g, countTextImage, 0, lh, sw, lh, comboRowX - sw, lh + 60 + (lh >> 1));
                        drawClippedImage(g, countTextImage, 0, lh << 1, sw, lh, totalRowX - sw, 60 + (lh + (lh >> 1) << 1));
                        drawClippedImage(g, countTextImage, 0, lh * 3, sw, lh, gradeRowX - sw, 60 + (lh + (lh >> 1) << 2));
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), GameData.score, GameConfig.screenWidth - scoreRowX, 60, Graphics.LEFT);
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), bestCombo, GameConfig.screenWidth - comboRowX, lh + 60 + (lh >> 1), Graphics.LEFT);
                        drawAlignedNumber(g, expDigits2, expDigits2.getWidth() / 10, expDigits2.getHeight(), calcScore(bestCombo, GameData.score), GameConfig.screenWidth - totalRowX, 60 + (lh + (lh >> 1) << 1), Graphics.LEFT);
                        drawClippedImage(g, mapLevelImage, mapLevelImage.getWidth() / 5 * calcLevel(calcScore(bestCombo, GameData.score)), 0, mapLevelImage.getWidth() / 5, mapLevelImage.getHeight(), GameConfig.screenWidth - gradeRowX, 60 + (lh + (lh >> 1) << 2) - 5);
                        drawKeyPrompt(g, 1);
                        break;
                }
                break;
            case 3:
                switch (gameOverStep) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        drawShade(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // This panel is centred vertically and is two winLeftImage heights tall, with
                        // the same 1.5-winLeftImage margin around gameOverPanelX.
                        drawPanelFrame(g, gameOverPanelX - winLeftImage.getWidth() - winLeftImage.getWidth() / 2, (GameConfig.screenHeight >> 1) - winLeftImage.getHeight(), GameConfig.screenWidth - gameOverPanelX - gameOverPanelX + winLeftImage.getWidth() * 3, winLeftImage.getHeight() + winLeftImage.getHeight());
                        g.drawImage(overLeftImage, gameOverPanelX, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.RIGHT);
                        g.drawImage(overRightImage, GameConfig.screenWidth - gameOverPanelX, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
                        break;
                    case 5:
                        drawShade(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        drawPanelFrame(g, gameOverPanelX - winLeftImage.getWidth() - winLeftImage.getWidth() / 2, (GameConfig.screenHeight >> 1) - winLeftImage.getHeight(), GameConfig.screenWidth - gameOverPanelX - gameOverPanelX + winLeftImage.getWidth() * 3, winLeftImage.getHeight() + winLeftImage.getHeight());
                        g.drawImage(overLeftImage, gameOverPanelX, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.RIGHT);
                        g.drawImage(overRightImage, GameConfig.screenWidth - gameOverPanelX, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
                        // BOTTOM | LEFT and BOTTOM | RIGHT pin the two labels to the bottom-left and bottom-right
                        // screen corners.
                        g.drawImage(continueGame, 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(backMenu, GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                }
        }
    }


	private short y;
	private static byte phase;
	private int[][] mapData;
	private int[] enemyXs;
	private int auxValue;
	private String[] messages;
	private int gradeRowX;
	private int tallyCountdown;
	private int gameOverSlideIndex;
	private int gameOverCountdown;
	private int lightningTimer;
	private static int enemyAvatar;
	private static byte enemyBarState;
	private static int enemyBarTimer;
	private static boolean secondaryFlag;
	private boolean stateFlag;
	private boolean pendingFlag;

	public final void updateOverlay() {
		switch (phase) {
			case 1: {

				switch (dialogStep) {
					case 0: {
						// dialogScript[dialogIndex] is read in pairs: the even slot is the panel kind (0
						// to 5 slide in, 6 shows at once) and the slot after it indexes
						// dialogPages.
						switch (dialogScript[dialogIndex][dialogEntry]) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5: {
								// slide the dialog panel in
								headX += heroHeadImage.getWidth() / 5;
								if (headX >= heroHeadImage.getWidth()) {
									headX = heroHeadImage.getWidth();
									dialogStep = 2;
								}
								break;
							}
							case 6: {
								dialogStep = 2;
								break;
							}
							default:
								break;
						}
						break;
					}
					case 1: {
						switch (dialogScript[dialogIndex][dialogEntry]) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5: {
								headX += heroHeadImage.getWidth() / 5;
								if (headX >= heroHeadImage.getWidth()) {
									headX = heroHeadImage.getWidth();
									dialogStep = 2;
								}
								break;
							}
							case 6: {
								dialogStep = 2;
								break;
							}
							default:
								break;
						}
						break;
					}
					case 2: {
						if (GameConfig.isKeyHeld(16) || GameConfig.isKeyHeld(18)) {
							shownChars = 0;
							dialogLine = 0;
							dialogStep = 4;
						} else if (GameConfig.isKeyHeld(14) || GameConfig.isKeyHeld(5)) {
							if (shownChars
									< dialogPages[dialogScript[dialogIndex][dialogEntry + 1]][dialogLine].length()) {
								shownChars = dialogPages[dialogScript[dialogIndex][dialogEntry + 1]][dialogLine].length();
							} else {
								shownChars = 0;
								dialogLine++;
							}

							// Past the last line of this dialogPages entry the panel slides out.
							if (dialogLine >= dialogPages[dialogScript[dialogIndex][dialogEntry + 1]].length) {
								dialogStep = 3;
							}
						}
						if (++blinkA > Integer.MAX_VALUE - 10) {
							blinkA = 0;
						}
						if (++blinkB > Integer.MAX_VALUE - 10) {
							blinkB = 0;
						}
						break;
					}
					case 3: {
						switch (dialogScript[dialogIndex][dialogEntry]) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5: {
								// slide the dialog panel out
								headX -= heroHeadImage.getWidth() / 5;
								if (headX <= 0) {
									shownChars = 0;
									dialogLine = 0;
									dialogEntry += 2;
									dialogStep = 1;
									if (dialogEntry >= dialogScript[dialogIndex].length) {
										dialogStep = 4;
									}
								}
								break;
							}
							case 6: {
								dialogLine = 0;
								dialogEntry += 2;
								dialogStep = 1;
								if (dialogIndex >= dialogPages.length) {
									dialogIndex = dialogPages.length - 1;
								}
								if (dialogEntry >= dialogScript[dialogIndex].length) {
									dialogStep = 4;
								}
								break;
							}
							default:
								break;
						}
						break;
					}
					case 4: {
						dialogEntry = shownChars = dialogLine = 0;
						Flags.overlayOn = false;
						// dialogIndex is clamped to the last row, so a later dialog replays that row
						// instead of indexing past the array.
						if (++dialogIndex >= dialogScript.length) {
							dialogIndex = dialogScript.length - 1;
						}
						break;
					}
					default:
						break;
				}
				if (GameConfig.isKeyHeld(17)) {
					startScreenCurtain((byte) 4);
					pauseMenuCursor = 0;
				}
				return;
			}
			case 2: {

				switch (tallyStep) {
					case 0:
						break;
					case 1: {
						GameConfig.clearKeys();

						// tallySlideIndex is incremented before the bounds check, so tallySlideSteps must
						// hold at least one entry.
						tallyPanelX += tallySlideSteps[tallySlideIndex++];
						if (tallySlideIndex >= tallySlideSteps.length) {
							setTallyStep((byte) 2);
						}
						GameConfig.clearKeys();

						break;
					}
					case 2: {
						GameConfig.clearKeys();
						// World updates run only on every third tallyCountdown tick here; step 4
						// updates on every tick.
						if (tallyCountdown % 3 == 0) {
							// Slots run from the last down; slots 3 to 13 stay frozen in this step
							// and slots from 14 up also animate.
							for (int i = Flags.actors.length - 1; i >= 0; i--) {
								if (Flags.actors[i] != null && Flags.actors[i].active) {
									switch (i) {
										case 0:
											Flags.actors[i].update();
											break;
										case 1:
										case 2:
											Flags.actors[i].update();
											break;
										case 3:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
										case 10:
										case 11:
										case 12:
										case 13:
											break;
										default:
											Flags.actors[i].update();
											Flags.actors[i].animate();
											break;
									}
								}
							}

							updateGame();
							advanceShake();

							maybeStartLightning();

							tickHurtFlash();
						}

						tallyCountdown--;
						if (tallyCountdown < 0) {
							setTallyStep((byte) 3);
						}
						GameConfig.clearKeys();
						break;
					}
					case 3: {
						GameConfig.clearKeys();
						if (tallyCountdown % 3 == 0) {
							for (int i = Flags.actors.length - 1; i >= 0; i--) {
								if (Flags.actors[i] != null && Flags.actors[i].active) {
									switch (i) {
										case 0:
											Flags.actors[i].update();
											break;
										case 1:
										case 2:
											Flags.actors[i].update();
											break;
										case 3:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
										case 10:
										case 11:
										case 12:
										case 13:
											break;
										default:
											Flags.actors[i].update();
											break;
									}
								}
							}

							updateGame();
							advanceShake();

							maybeStartLightning();

							tickHurtFlash();
						}

						tallyCountdown--;
						if (tallyCountdown < 0) {
							setTallyStep((byte) 4);
						}
						GameConfig.clearKeys();
						break;
					}
					case 4: {
						GameConfig.clearKeys();
						for (int i = Flags.actors.length - 1; i >= 0; i--) {
							if (Flags.actors[i] != null && Flags.actors[i].active) {
								switch (i) {
									case 0:
										Flags.actors[i].update();
										break;
									case 1:
									case 2:
										Flags.actors[i].update();
										break;
									case 3:
									case 4:
									case 5:
									case 6:
									case 7:
									case 8:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
										break;
									default:
										Flags.actors[i].update();
										break;
								}
							}
						}

						updateGame();
						advanceShake();

						maybeStartLightning();

						tickHurtFlash();
						tallyCountdown--;
						if (tallyCountdown < 0) {
							setTallyStep((byte) 5);
						}
						GameConfig.clearKeys();
						break;
					}
					case 5: {
						scoreRowX += tallySlideSteps[tallySlideIndex++];
						if (tallySlideIndex >= tallySlideSteps.length) {
							setTallyStep((byte) 6);
						}
						break;
					}
					case 6: {
						comboRowX += tallySlideSteps[tallySlideIndex++];
						if (tallySlideIndex >= tallySlideSteps.length) {
							setTallyStep((byte) 7);
						}
						// a key press skips the count-up
						if (GameConfig.isKeyHeld(5) || GameConfig.isKeyHeld(14)) {
							setTallyStep((byte) 7);
						}
						break;
					}
					case 7: {
						totalRowX += tallySlideSteps[tallySlideIndex++];
						if (tallySlideIndex >= tallySlideSteps.length) {
							setTallyStep((byte) 8);
						}

						if (GameConfig.isKeyHeld(5) || GameConfig.isKeyHeld(14)) {
							setTallyStep((byte) 8);
						}
						break;
					}
					case 8: {
						gradeRowX += tallySlideSteps[tallySlideIndex++];
						if (tallySlideIndex >= tallySlideSteps.length) {
							setTallyStep((byte) 9);
						}

						if (GameConfig.isKeyHeld(5) || GameConfig.isKeyHeld(14)) {
							setTallyStep((byte) 9);
						}
						break;
					}
					case 9: {
						tickKeyPrompt();
						if (GameConfig.isKeyHeld(14)
								|| GameConfig.isKeyHeld(5)) {
							int level = calcLevel(calcScore(bestCombo, GameData.score));
							if (levelGrades[stageIndex] <= level) {
								levelGrades[stageIndex] = level;
							}
							GameData.storeResult(calcScore(bestCombo, GameData.score));
							// unlock the next stage
							switch (stageIndex) {
								case 0: {
									if (lastUnlocked <= 1) {
										lastUnlocked = 1;
									}
									tutorialOn = false;
									break;
								}
								case 1: {
									if (lastUnlocked <= 2) {
										lastUnlocked = 2;
									}
									break;
								}
								case 2: {
									if (lastUnlocked <= 3) {
										lastUnlocked = 3;
									}
									break;
								}
								case 3: {
									if (lastUnlocked <= 4) {
										lastUnlocked = 4;
									}
									break;
								}
								case 4: {
									if (lastUnlocked <= 4) {
										lastUnlocked = 4;
									}
									break;
								}
								default:
									break;
							}
							saveData();
							Flags.overlayOn = false;
							if (stageIndex >= 4) {

								startScreenCurtain((byte) 13);
							} else {
								startScreenCurtain((byte) 10);
							}
						}
						break;
					}
					default:
						break;
				}

				return;
			}
			case 3: {

				switch (gameOverStep) {
					case 0:
						return;
					case 1: {
						GameConfig.clearKeys();
						// gameOverCountdown is 0 on entry, so this step lasts one tick before the two
						// 20-tick steps.
						gameOverCountdown--;
						if (gameOverCountdown < 0) {
							setGameOverStep((byte) 2);
						}
						GameConfig.clearKeys();
						return;
					}
					case 2: {
						GameConfig.clearKeys();
						if (gameOverCountdown % 3 == 0) {
							for (int i = Flags.actors.length - 1; i >= 0; i--) {
								if (Flags.actors[i] != null && Flags.actors[i].active) {
									switch (i) {
										case 0:
											Flags.actors[i].update();
											break;
										case 1:
										case 2:
											Flags.actors[i].update();
											break;
										case 3:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
										case 10:
										case 11:
										case 12:
										case 13:
											Flags.actors[i].update();
											break;
										default:
											Flags.actors[i].update();
											break;
									}
								}
							}

							updateGame();
							advanceShake();

							maybeStartLightning();

							tickHurtFlash();
						}

						gameOverCountdown--;
						if (gameOverCountdown < 0) {
							setGameOverStep((byte) 3);
						}
						GameConfig.clearKeys();
						return;
					}
					case 3: {
						GameConfig.clearKeys();
						for (int i = Flags.actors.length - 1; i >= 0; i--) {
							if (Flags.actors[i] != null && Flags.actors[i].active) {
								switch (i) {
									case 0:
										Flags.actors[i].update();
										break;
									case 1:
									case 2:
										Flags.actors[i].update();
										break;
									case 3:
									case 4:
									case 5:
									case 6:
									case 7:
									case 8:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
										Flags.actors[i].update();
										break;
									default:
										Flags.actors[i].update();
										break;
								}
							}
						}

						updateGame();
						advanceShake();

						maybeStartLightning();

						tickHurtFlash();
						gameOverCountdown--;
						if (gameOverCountdown < 0) {
							setGameOverStep((byte) 4);
						}
						GameConfig.clearKeys();
						return;
					}
					case 4: {
						gameOverPanelX += gameOverSlideSteps[gameOverSlideIndex++];
						if (gameOverSlideIndex >= gameOverSlideSteps.length) {
							setGameOverStep((byte) 5);
						}
						GameConfig.clearKeys();
						return;
					}
					case 5: {
						tickKeyPrompt();
						if (GameConfig.isKeyHeld(17)) {

							startScreenCurtain((byte) 12);
							return;
						}
						if (GameConfig.isKeyHeld(18)) {

							startScreenCurtain((byte) 11);
						}
						break;
					}
					default:
						break;
				}

				break;
			}
			default:
				break;
		}

	}

	public final void setPhase(byte newPhase) {
		switch (phase = newPhase) {
			case 1: {
				dialogStep = 0;
				return;
			}
			case 2: {
				setTallyStep((byte) 1);
				return;
			}
			case 3: {
				setGameOverStep((byte) 1);
				break;
			}
			default:
				break;
		}
	}

	public static final byte getPhase() {
		return phase;
	}

	private void setTallyStep(byte subPhase) {
		switch (subPhase) {
			case 1: {
				tallyPanelX = 0;
				tallySlideIndex = 0;
				break;
			}
			case 2: {
				tallyCountdown = 20;
				break;
			}
			case 3: {
				tallyCountdown = 20;
				break;
			}
			case 4: {
				tallyCountdown = 20;
				break;
			}
			case 5: {
				scoreRowX = 0;
				tallySlideIndex = 0;
				break;
			}
			case 6: {
				comboRowX = 0;
				tallySlideIndex = 0;
				break;
			}
			// Entering a count-up step first sets the previous step's value to the full sum of
			// tallySlideSteps, so a key skip still shows the finished total; with delays 3, 5 and 2 a
			// skipped value becomes 10.
			case 7: {
				comboRowX = 0;
				for (int i = 0; i < tallySlideSteps.length; i++) {
					comboRowX += tallySlideSteps[i];
				}
				totalRowX = 0;
				tallySlideIndex = 0;
				break;
			}
			case 8: {
				totalRowX = 0;
				for (int i = 0; i < tallySlideSteps.length; i++) {
					totalRowX += tallySlideSteps[i];
				}
				gradeRowX = 0;
				tallySlideIndex = 0;
				break;
			}
			case 9: {
				gradeRowX = 0;
				for (int i = 0; i < tallySlideSteps.length; i++) {
					gradeRowX += tallySlideSteps[i];
				}
				break;
			}
			default:
				break;
		}
		// tallyStep is set after the reset above so the new step starts with fresh counters.
		tallyStep = subPhase;
	}

	private void setGameOverStep(byte timerPhase) {
		switch (timerPhase) {
			case 1: {
				gameOverCountdown = 0;
				break;
			}
			case 2: {
				gameOverCountdown = 20;
				break;
			}
			case 3: {
				gameOverCountdown = 20;
				break;
			}
			case 4: {
				gameOverPanelX = 0;
				gameOverSlideIndex = 0;
				break;
			}
			default:
				break;
		}
		// gameOverStep is set after the reset above so the new step starts with fresh counters.
		gameOverStep = timerPhase;
	}

	public final void drawRain(Graphics g) {
		switch (stageIndex) {
			case 0: {
				return;
			}
			case 1: {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(13421772);
				for (int i = 0; i < 20; i++) {
					int x1 = DrawUtil.randomRange(0, GameConfig.screenWidth);
					int y1 = DrawUtil.randomRange(0, GameConfig.screenHeight);
					g.drawLine(x1, y1, x1 + 3, y1 + 10);
				}
				break;
			}
			default:
				break;
		}
	}

	public final void drawLightning(Graphics g) {
		switch (stageIndex) {
			case 0: {
				return;
			}
			case 1: {
				if (lightningTimer > 0) {
					if (lightningTimer % 2 == 0) {
						g.setColor(16777215);
						g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					}
				}
				lightningTimer--;
				break;
			}
			default:
				break;
		}
	}

	public final void maybeStartLightning() {
		switch (stageIndex) {
			case 0: {
				return;
			}
			case 1: {
				if (DrawUtil.randomChance(50) == 1) {
					lightningTimer = 5;
				}
				break;
			}
			default:
				break;
		}
	}

	private void drawGoArrow(Graphics g) {
		if (goArrowTimer > 0) {
			// Skipped when the timer is a multiple of 5, so over the 30 ticks set by showGoArrow
			// the arrow blinks.
			if (goArrowTimer % 5 != 0) {
				g.drawImage(goArrowImage, GameConfig.screenWidth - goArrowImage.getWidth(),
						(GameConfig.screenHeight >> 1) - goArrowImage.getHeight(),
						Graphics.VCENTER | Graphics.RIGHT);
			}
		}
	}

	private void tickGoArrow() {
		if (goArrowTimer > 0) {
			goArrowTimer--;
		}
	}

	public final void showGoArrow() {
		goArrowTimer = 30;
	}

	private void drawEnemyBar(Graphics g, int y, int z) {
		if (!enemyBarShown) {
			return;
		}
		int w = enemyBarImage.getWidth() - 10 - 3 - 3 - 3;

		g.drawImage(enemyBarImage, 1, 76, Graphics.TOP | Graphics.LEFT);

		drawAlignedNumber(g, smallDigits, 3, 5, enemyBarHp, 45, 79, Graphics.RIGHT);
		drawAlignedNumber(g, smallDigits, 3, 5, enemyBarMax, 50, 79, Graphics.LEFT);

		// lost health still draining, drawn under the current value
		g.setColor(230, 0, 18);
		// Multiplying before dividing keeps integer precision: with w 81, enemyBarTrail 50 and
		// enemyBarMax 100 the fill is 4050 / 100 = 40 pixels. enemyBarMax must not be zero here or on the
		// next fill.
		g.fillRect(17, 85, w * enemyBarTrail / enemyBarMax, 4);

		g.setColor(180, 212, 101);
		g.fillRect(17, 85, w * enemyBarHp / enemyBarMax, 4);

		switch (enemyBarState) {
			case 0: {
				return;
			}
			case 1: {
				drawEnemyHead(g, 4, 79);
				return;
			}
			case 2: {
				// In the blinking state the head shows only on even enemyBarTimer values.
				if (enemyBarTimer % 2 == 0) {
					drawEnemyHead(g, 4, 79);
				}
				break;
			}
			default:
				break;
		}
	}

	private void updateEnemyBar() {
		switch (enemyBarState) {
			case 0: {
				return;
			}
			case 1: {
				if (enemyBarTrail > enemyBarHp) {
					// Drains by one hundredth of enemyBarMax per tick, 3 per tick for enemyBarMax 300, and
					// may end up to one step below enemyBarHp; with enemyBarMax under 100 the step is 0
					// and the value holds still.
					enemyBarTrail -= enemyBarMax / 100;
				}
				if (enemyBarTrail <= 0) {
					setEnemyBarState((byte) 2);
					return;
				}
				break;
			}
			case 2: {
				enemyBarTimer--;
				if (enemyBarTimer < 0) {
					enemyBarShown = false;
					setEnemyBarState((byte) 0);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Arguments in order: current value, drained value drawn behind it, maximum, enemyAvatar.
	 */
	public static void showEnemyBar(int x, int y, int c, int d) {
		enemyBarHp = x;
		enemyBarTrail = y;
		enemyBarMax = c;
		enemyAvatar = d;
		enemyBarShown = true;
		setEnemyBarState((byte) 1);
	}


    private Image labelImage;

    private String[] infoTexts;
    private int cursorIndex;
    private static byte actionPhase;
    private static int actionTimer;
    private long[][] timeTable;

    private static int bossAvatar;

    private static void setEnemyBarState(byte value) {
        switch (enemyBarState = value) {
            case 0:
                enemyBarTimer = 0;
                break;
            case 1:
                enemyBarTimer = 0;
                break;
            case 2:
                enemyBarTimer = 10;
                break;
        }
    }

    private void drawBossBar(Graphics graphics, int x, int y) {
        if (!bossBarShown) {
            return;
        }
        int barWidth = bossBarImage.getWidth() - 10 - 3 - 3 - 3;
        graphics.drawImage(bossBarImage, 1, 59, Graphics.TOP | Graphics.LEFT);
        drawAlignedNumber(graphics, smallDigits, 3, 5, bossBarHp, 45, 62, Graphics.RIGHT);
        drawAlignedNumber(graphics, smallDigits, 3, 5, bossBarMax, 50, 62, Graphics.LEFT);
        graphics.setColor(230, 0, 18);
        // bossBarMax must be nonzero while bossBarShown is set, or these divisions throw. The red bar
        // shows bossBarTrail and the green one, drawn over it, shows bossBarHp. Example:
        // barWidth 81 with progress 30 of 60 gives a 40 px green bar.
        graphics.fillRect(17, 68, (int) (barWidth * bossBarTrail / bossBarMax), 4);
        graphics.setColor(180, 212, 101);
        graphics.fillRect(17, 68, (int) (barWidth * bossBarHp / bossBarMax), 4);
        switch (bossBarState) {
            case 0:
                break;
            case 1:
                drawBossHead(graphics, 4, 62);
                break;
            case 2:
                // the icon blinks while the bar fades out
                if (bossBarTimer % 2 == 0) {
                    drawBossHead(graphics, 4, 62);
                }
                break;
        }
    }

    private static void updateBossBar() {
        switch (bossBarState) {
            case 0:
                break;
            case 1:
                // In phase 1 the red bar shrinks by 1% of bossBarMax per tick until it reaches the
                // green one. With bossBarMax below 100 the step is 0 and it never moves.
                if (bossBarTrail > bossBarHp) {
                    bossBarTrail -= bossBarMax / 100L;
                }
                // The fade phase starts only once bossBarTrail has reached zero or below.
                if (bossBarTrail <= 0L) {
                    setBossBarState((byte) 2);
                }
                break;
            case 2:
                bossBarTimer--;
                if (bossBarTimer < 0) {
                    bossBarShown = false;
                    setBossBarState((byte) 0);
                }
                break;
        }
    }

    private static void setBossBarState(byte value) {
        switch (bossBarState = value) {
            case 0:
                bossBarTimer = 0;
                break;
            case 1:
                bossBarTimer = 0;
                break;
            case 2:
                bossBarTimer = 10;
                break;
        }
    }

    /**
     * This is the only shown place that sets bossBarShown, so the bar appears only after this call.
     */
    public static void showBossBar(long current, long pause, long end, int mode) {
        bossBarHp = current;
        bossBarTrail = pause;
        bossBarMax = end;
        bossAvatar = mode;
        bossBarShown = true;
        setBossBarState((byte) 1);
    }

    private void drawEnemyHead(Graphics graphics, int x, int y) {
        switch (enemyAvatar) {
            case 0:
                drawHeadFrame(graphics, 6, x, y);
                break;
            case 1:
                drawHeadFrame(graphics, 5, x, y);
                break;
            case 2:
                drawHeadFrame(graphics, 0, x, y);
                break;
            case 3:
                drawHeadFrame(graphics, 1, x, y);
                break;
            case 4:
                drawHeadFrame(graphics, 3, x, y);
                break;
            case 5:
                drawHeadFrame(graphics, 4, x, y);
                break;
            case 6:
            case 7:
            case 8:
                drawHeadFrame(graphics, 2, x, y);
                break;
            case 9:
                drawHeadFrame(graphics, 7, x, y);
                break;
            case 10:
            case 11:
                drawHeadFrame(graphics, 8, x, y);
                break;
            default:
                System.out.println("头像为空");
                break;

        }
    }

    private void drawBossHead(Graphics graphics, int x, int y) {
        switch (bossAvatar) {
            case 0:
                drawHeadFrame(graphics, 4, x, y);
                break;
            case 1:
                drawHeadFrame(graphics, 1, x, y);
                break;
            case 2:
                drawHeadFrame(graphics, 5, x, y);
                break;
            case 3:
                drawHeadFrame(graphics, 9, x, y);
                break;
            case 4:
                drawHeadFrame(graphics, 10, x, y);
                break;
            case 5:
                drawHeadFrame(graphics, 11, x, y);
                break;
            default:
                System.out.println("头像为空");
                break;
        }
    }

    // the border image is a strip of 12 equally wide frames
    private void drawHeadFrame(Graphics graphics, int frame, int x, int y) {
        int frameWidth = this.headsImage.getWidth() / 12;
        drawClippedImage(graphics, this.headsImage, frame * frameWidth, 0, frameWidth, this.headsImage.getHeight(), x, y);
    }

    private void showHint(byte phase) {
        hintShown = true;
        hintX = GameConfig.screenWidth >> 1;
        hintIndex = phase;
        hintTimer = 500;
    }

    /**
     * TOP | HCENTER centres the text on x and TOP | RIGHT ends it at x; any other anchor draws left
     * aligned. Every char advances by GameConfig.charWidth, so text is laid out as
     * fixed-width.
     */
    private static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setFont(GameConfig.font);
        int offset = 0;
        switch (anchor) {
            case Graphics.TOP | Graphics.HCENTER:
                offset = text.length() * GameConfig.charWidth >> 1;
                break;
            case Graphics.TOP | Graphics.LEFT:
                offset = 0;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                offset = text.length() * GameConfig.charWidth;
                break;
        }
        for (int index = 0; index < text.length(); index++) {
            graphics.drawChar(text.charAt(index), x + index * GameConfig.charWidth - offset, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void resetGame() {
        GameCanvas.setComboState((byte) 0);
        bestCombo = 0;
        delay = 30;
        Flags.pendingExit = false;
        Flags.pendingSave = false;
        enemyBarShown = false;
        bossBarShown = false;
        loadStageDialogs(this.stageIndex);
        this.hpLevel = 0;
        for (int ma = 0; ma < hpUpgrades.length; ma++) {
            if (hpUpgrades[ma][0] == 1) {
                this.hpLevel++;
            }
        }
        this.mpLevel = 0;
        for (int ma = 0; ma < mpUpgrades.length; ma++) {
            if (mpUpgrades[ma][0] == 1) {
                this.mpLevel++;
            }
        }
        this.ownedCount = 0;
        for (int ma = 0; ma < ownedSkills.length; ma++) {
            if (ownedSkills[ma][0] == 1) {
                this.ownedCount++;
            }
        }
        // openSlots starts at 1, adds one per occupied party slot (anything but -1) and is capped at
        // the slot count. Example: 4 slots with 2 occupied gives 3.
        this.openSlots = 1;
        for (int ma = 0; ma < GameData.skillSlots.length; ma++) {
            if (GameData.skillSlots[ma] != -1) {
                this.openSlots++;
                if (this.openSlots > GameData.skillSlots.length) {
                    this.openSlots = GameData.skillSlots.length;
                }
            }
        }
        this.shopCursor[0] = 0;
        this.shopCursor[1] = 0;
        this.shopCursor[0] = 0;
        this.shopCursor[1] = 0;
        this.itemIndex = 0;
        this.tabIndex = 0;
        actionPhase = 0;
        actionTimer = 0;
        this.checkpointSaved = false;
        this.hintShown = false;
        this.attackHintPending = true;
        this.skillHintPending = true;
        this.shopHintPending = true;
        this.chargeHintPending = true;
    }

    /**
     * smallDigits, bossBarImage and headsImage are kept, so the boss bar and icons can still be drawn
     * after this call. swordLightFrames is static and is cleared for every instance.
     */
    public final void releaseImages() {
        this.soundImage = null;
        this.okCancelImage = null;
        this.coverImage = null;
        this.coverTileImage = null;
        this.copyrightBoardImage = null;
        this.copyrightTextImage = null;
        this.coverSpiritImages = null;
        swordLightFrames = null;
    }

    private void resetData() {
        this.lastUnlocked = 0;
        this.stageIndex = 0;
        for (int ma = 0; ma < this.levelGrades.length; ma++) {
            this.levelGrades[ma] = -1;
        }
        for (int ma = 0; ma < GameData.skillSlots.length; ma++) {
            if (ma == 0) {
                GameData.skillSlots[ma] = 0;
            } else if (ma == 1) {
                GameData.skillSlots[ma] = 1;
            } else {
                GameData.skillSlots[ma] = -1;
            }
        }
        for (int ma = 0; ma < this.hpUpgrades.length; ma++) {
            if (ma == 0) {
                this.hpUpgrades[ma][0] = 1;
            } else {
                this.hpUpgrades[ma][0] = 0;
            }
        }
        for (int ma = 0; ma < this.mpUpgrades.length; ma++) {
            if (ma == 0) {
                this.mpUpgrades[ma][0] = 1;
            } else {
                this.mpUpgrades[ma][0] = 0;
            }
        }
        for (int ma = 0; ma < skillTable.length; ma++) {
            if (ma == 0) {
                skillTable[ma][0] = 1;
            } else if (ma == 1) {
                skillTable[ma][0] = 1;
            } else {
                skillTable[ma][0] = 0;
            }

        }
        for (int ma = 0; ma < ownedSkills.length; ma++) {
            ownedSkills[ma][0] = 0;
            ownedSkills[ma][1] = -1;
        }
        GameData.maxHp = this.hpUpgrades[0][2];
        GameData.maxMp = this.mpUpgrades[0][2];
        GameData.experience = 0L;
        tutorialOn = true;
        saveData();
    }

    void saveData() {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        byte[] byteArray = null;
        try {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore(recordName, true);
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.lastUnlocked);
            for (int ma = 0; ma < this.levelGrades.length; ma++) {
                dataOutputStream.writeInt(this.levelGrades[ma]);
            }
            for (int ma = 0; ma < GameData.skillSlots.length; ma++) {
                dataOutputStream.writeByte(GameData.skillSlots[ma]);
            }
            for (int ma = 0; ma < this.hpUpgrades.length; ma++) {
                dataOutputStream.writeInt(this.hpUpgrades[ma][0]);
            }
            for (int ma = 0; ma < this.mpUpgrades.length; ma++) {
                dataOutputStream.writeInt(this.mpUpgrades[ma][0]);
            }
            for (int ma = 0; ma < skillTable.length; ma++) {
                dataOutputStream.writeInt(skillTable[ma][0]);
            }
            for (int ma = 0; ma < ownedSkills.length; ma++) {
                dataOutputStream.writeInt(ownedSkills[ma][0]);
            }
            for (int ma = 0; ma < ownedSkills.length; ma++) {
                dataOutputStream.writeInt(ownedSkills[ma][1]);
            }
            dataOutputStream.writeInt(GameData.maxHp);
            dataOutputStream.writeInt(GameData.maxMp);
            dataOutputStream.writeLong(GameData.experience);
            dataOutputStream.writeBoolean(tutorialOn);
            byteArray = byteArrayOutputStream.toByteArray();
            recordStore.setRecord(1, byteArray, 0, byteArray.length);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception arg4) {
            arg4.printStackTrace();
        }
    }

    private void loadData() {
        RecordStore recordStore = null;
        InputStream is = null;
        DataInputStream disis = null;
        byte[] byteArray = null;
        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            if (recordStore.getNumRecords() == 0) {
                // first start: write a default record
                this.lastUnlocked = -1;
                this.stageIndex = 0;
                for (int ma = 0; ma < this.levelGrades.length; ma++) {
                    this.levelGrades[ma] = -1;
                }
                for (int ma = 0; ma < GameData.skillSlots.length; ma++) {
                    if (ma == 0) {
                        GameData.skillSlots[ma] = 0;
                    } else if (ma == 1) {
                        GameData.skillSlots[ma] = 1;
                    } else {
                        GameData.skillSlots[ma] = -1;
                    }
                }
                for (int ma = 0; ma < this.hpUpgrades.length; ma++) {
                    if (ma == 0) {
                        this.hpUpgrades[ma][0] = 1;
                    } else {
                        this.hpUpgrades[ma][0] = 0;
                    }
                }
                for (int ma = 0; ma < this.mpUpgrades.length; ma++) {
                    if (ma == 0) {
                        this.mpUpgrades[ma][0] = 1;
                    } else {
                        this.mpUpgrades[ma][0] = 0;
                    }
                }
                for (int ma = 0; ma < skillTable.length; ma++) {
                    if (ma == 0) {
                        skillTable[ma][0] = 1;
                    } else if (ma == 1) {
                        skillTable[ma][0] = 1;
                    } else {
                        skillTable[ma][0] = 0;
                    }

                }
                for (int ma = 0; ma < ownedSkills.length; ma++) {
                    ownedSkills[ma][0] = 0;
                }

                GameData.maxHp = this.hpUpgrades[0][2];
                GameData.maxMp = this.mpUpgrades[0][2];
                GameData.experience = 0L;
                tutorialOn = true;
                ByteArrayOutputStream baous2 = new ByteArrayOutputStream();
                DataOutputStream daos = new DataOutputStream(baous2);
                daos.writeInt(this.lastUnlocked);
                for (int j = 0; j < this.levelGrades.length; j++) {
                    daos.writeInt(this.levelGrades[j]);
                }
                for (int k = 0; k < GameData.skillSlots.length; k++) {
                    daos.writeByte(GameData.skillSlots[k]);
                }
                for (int k = 0; k < this.hpUpgrades.length; k++) {
                    daos.writeInt(this.hpUpgrades[k][0]);
                }
                for (int k = 0; k < this.mpUpgrades.length; k++) {
                    daos.writeInt(this.mpUpgrades[k][0]);
                }
                for (int k = 0; k < skillTable.length; k++) {
                    daos.writeInt(skillTable[k][0]);
                }
                for (int k = 0; k < ownedSkills.length; k++) {
                    daos.writeInt(ownedSkills[k][0]);
                }
                for (int k = 0; k < ownedSkills.length; k++) {
                    daos.writeInt(ownedSkills[k][1]);
                }
                daos.writeInt(GameData.maxHp);
                daos.writeInt(GameData.maxMp);
                daos.writeLong(GameData.experience);
                daos.writeBoolean(tutorialOn);
                byte[] bytes = baous2.toByteArray();
                recordStore.addRecord(bytes, 0, bytes.length);
                daos.close();
                baous2.close();
            } else {
                byteArray = recordStore.getRecord(1);
                is = new ByteArrayInputStream(byteArray);
                disis = new DataInputStream(is);
                this.lastUnlocked = disis.readInt();
                for (int i = 0; i < this.levelGrades.length; i++) {
                    this.levelGrades[i] = disis.readInt();
                }
                for (int i = 0; i < GameData.skillSlots.length; i++) {
                    GameData.skillSlots[i] = disis.readByte();
                }
                for (int i = 0; i < this.hpUpgrades.length; i++) {
                    this.hpUpgrades[i][0] = disis.readInt();
                }
                for (int i = 0; i < this.mpUpgrades.length; i++) {
                    this.mpUpgrades[i][0] = disis.readInt();
                }
                for (int ma2 = 0; ma2 < skillTable.length; ma2++) {
                    skillTable[ma2][0] = disis.readInt();
                }
                for (int i = 0; i < ownedSkills.length; i++) {
                    ownedSkills[i][0] = disis.readInt();
                }
                for (int i = 0; i < ownedSkills.length; i++) {
                    ownedSkills[i][1] = disis.readInt();
                }
                GameData.maxHp = disis.readInt();
                GameData.maxMp = disis.readInt();
                GameData.experience = disis.readLong();
                tutorialOn = disis.readBoolean();
                disis.close();
                is.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception arg3) {
            arg3.printStackTrace();
        }
    }

    private static void setClipRegion(Graphics graphics) {
        graphics.setClip(-3, -3, GameConfig.screenWidth + 6, GameConfig.screenHeight + 6);
    }

    private static VolumeControl volume;

    private static void selectMusic(Player player) {
        currentMusic = player;
        player.addPlayerListener(getInstance());
    }

    private static void startPlayback() {
        Player player = currentMusic;
        if (currentMusic != null) {
            try {
                player.setLoopCount(-1);
                player.start();
                volume = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
                volume.setLevel(50);
            } catch (Exception ex) {

            }
        }
    }

    private static void stopPlayback() {
        Player player = currentMusic;
        if (currentMusic != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
        }
    }

    private static Player createPlayer(String resName) {
        Player player = null;
        try {
            player = Manager.createPlayer(new DataInputStream(openResource(GameCanvas.class, resName)), "audio/midi");
            player.realize();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return player;
    }

    private static void setMusicEnabled(boolean enabled) {//设置音乐开关，开：音乐开始播放；关：音乐停止
        if (enabled) {
            musicOn = true;
            startPlayback();
        } else {
            musicOn = false;
            stopPlayback();
        }
    }

    private static void setMusicFlag(boolean value) {
        if (value) {
            musicOn = true;
        } else {
            musicOn = false;
        }
    }

    public static void pauseMusic() {
        if (musicOn) {
            stopPlayback();
        }
    }

    public static void resumeMusic() {
        if (musicOn) {
            startPlayback();
        }
    }

    public final void playerUpdate(Player p, String ev, Object eData) {
    }

    private int keyPosA;
    private int keyPosB;
    private int hash2;
    private int hash3;
    private long byteCount;

    // RC4 key schedule
    private void initCipher(byte[] key) {
        int i;
        int j;
        for (i = 0; i < 256; ++i)
            keyState[i] = (byte) i;

        int m = 0;
        int keyLength = key.length;
        for (i = 0; i < 256; ++i)  {
            m += key[i % keyLength] + keyState[i];
            m &= 0xFF;
            j = keyState[i];
            keyState[i] = keyState[m];
            keyState[m] = (byte) j;
        }

        this.keyPosA = 0;
        this.keyPosB = 0;
    }

    private static final int hashString(String s) {
        byte[] b = s.getBytes();
        int i = 147;
        try {
            for (int j = b.length; j > 0; i = (i * 147) ^ b[j]) {
                j--;
            }
        } catch (Exception ex) {

        }
        return i;
    }

    public static long getTime() {
        return enabledLevel >= 1 ? System.currentTimeMillis() : 0L;
    }

    public static InputStream openResource(Class type, String resName) {
        if (enabledLevel >= 1) {
            if (type != null) {
                return type.getResourceAsStream(resName);
            } else {
                if (!resName.startsWith("/")) {
                    resName = "/" + resName;
                }
                return "".getClass().getResourceAsStream(resName);
            }
        } else return null;
    }

    private String unmaskText(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int mask = (char) 0;
        for (int index = 0; index < chars.length; ++index)
            chars[index] = (char) (chars[index] - 1 ^ mask++);
        return new String(chars);
    }

    // number of stringTable entries unmasked so far, one per painted frame
    private int decodedCount = 0;
    private int frameDelay;
    private long durationMs;
    private static long elapsedMs;
    private Image pendingImage;
    private byte headerTag = 2;
    private final byte[] keyState = new byte[0x100];
    private int hash0;
    private int hash1;
    private int bufferLen;
    private byte[] buffer;
    private int[] pendingSlots;

    public static Displayable getActiveDisplayable() {
        return (Display.getDisplay(midlet).getCurrent() == null ? null
                : ((enabledLevel < 1) ? null
                : Display.getDisplay(midlet).getCurrent()));
    }

    private void incrementStartup() {
        enabledLevel++;
    }

    @Override
    public final void paint(Graphics g) {
        if (enabledLevel >= 1) {
            return;
        }
        if (decodedCount < 20) {
            stringTable[decodedCount] = unmaskText(stringTable[decodedCount]);
            ++decodedCount;
        }
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x00FFFFFF);
        if (pendingImage != null) {
            g.drawImage(pendingImage, getWidth() / -2, getHeight() / -2, 3);
        }
    }

    @Override
    public final void run() {
        int i;
        while (elapsedMs < durationMs) {
            if (!isShown()) {
                // skip frame while canvas hidden, spin until shown
            } else {
                long frameStart = System.currentTimeMillis();
                tick();
                repaint();
                serviceRepaints();
                i = (int)(System.currentTimeMillis() - frameStart);
                if (i >= frameDelay) {
                    elapsedMs += frameDelay;
                    continue;
                }
                try {
                    Thread.sleep((long)(frameDelay - i));
                } catch (Exception e) {
                }
                elapsedMs += frameDelay;
            }
        }
        incrementStartup();
        try {
            launchGame();
        } catch (Exception e4) {
        }
    }

    public final void launchGame() throws Exception {
        ((MainMidlet)midlet).initGame();
        ((MainMidlet)midlet).startGame();
    }

    private void tick() {
    }

    public GameCanvas(MIDlet midlet) {
        frameDelay = 64;
        durationMs = 2048L;
        elapsedMs = 0L;
        GameCanvas.midlet = midlet;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(GameCanvas.midlet).setCurrent(this);
    }

    private void loadResources() {
        try {
            data = buildPayload();
            int offset = 0;
            for (int i = 0; i < stringTable.length; i++) {
                stringTable[i] = new StringBuffer().append("").append((data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 |
                        (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF)).toString();
                offset += 4;
            }
            pendingImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (pendingImage == null) {
                midlet.notifyDestroyed();
                return;
            }
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics graphics, String s, int x, int y) {
        // black outline around white text
        graphics.setColor(0);
        graphics.drawString(s, x, y - 1, 20);
        graphics.drawString(s, x - 1, y, 20);
        graphics.drawString(s, x + 1, y, 20);
        graphics.drawString(s, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(s, x, y, 20);
    }

    private void rc4Transform(byte[] input, int inOff, byte[] output, int outOff, int len) {
        int i = keyPosA;
        int j = keyPosB;

        for(int k = 0; k < len; ++k) {
            i = i + 1 & 255;
            j = j + this.keyState[i] & 255;
            byte swap = this.keyState[i];
            this.keyState[i] = this.keyState[j];
            this.keyState[j] = swap;
            output[outOff + k] = (byte)(input[inOff + k] ^ this.keyState[this.keyState[i] + this.keyState[j] & 255]);
        }
        keyPosA = i;
        keyPosB = j;
    }

    private final void resetDigest() {
        hash0 = 0x67452301;
        hash1 = 0xEFCDAB89;
        hash2 = 0x98BADCFE;
        hash3 = 0x10325476;
        hash4 = 0;
        byteCount = 0L;
        bufferLen = 0;
        hash4 = 0xC3D2E1F0;
        buffer = new byte[0x40];
        pendingSlots = new int[0x50];
    }

    private static void writeInt2(byte[] bs, int offset, int value) {
        bs[offset] = (byte)(value >>> 24);
        bs[offset + 1] = (byte)(value >>> 16);
        bs[offset + 2] = (byte)(value >>> 8);
        bs[offset + 3] = (byte)value;
    }

    private void processBlock(byte[] block, int offset) {
        int[] words = pendingSlots;
        int w = 0;

        int t;
        int tmp;
        while(w < 16) {
            words[w] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
            ++w;
            offset += 4;
        }

        for(w = 16; w < 80; ++w) {
            tmp = words[w - 3] ^ words[w - 8] ^ words[w - 14] ^ words[w - 16];
            words[w] = tmp << 1 | tmp >>> 31;
        }

        int a = hash0;
        int b = hash1;
        int c = hash2;
        int d = hash3;
        int e = hash4;

        for(t = 0; t < 20; ++t) {
            tmp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[t] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }

        int next;
        for(t = 20; t < 40; ++t) {
            next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for(t = 40; t < 60; ++t) {
            next = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for(t = 60; t < 80; ++t) {
            next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        hash0 += a;
        hash1 += b;
        hash2 += c;
        hash3 += d;
        hash4 += e;
        byteCount += 512L;
    }

    private final void finishDigest(byte[] out, int outOff) {
        byte[] buf = buffer;
        if (buf != null) {
            int pos = bufferLen;
            long bitLen = byteCount + (pos << 3);
            buf[pos++] = -128;
            if (pos > 56) {
                while (pos < 64) {
                    buf[pos++] = 0;
                }
                processBlock(buf, 0);
                pos = 0;
            }
            while (pos < 56) {
                buf[pos++] = 0;
            }
            writeInt2(buf, 56, (int)(bitLen >> 32));
            writeInt2(buf, 60, (int)bitLen);
            processBlock(buf, 0);
            buffer = null;
            pendingSlots = null;
        }
        writeInt2(out, outOff, hash0);
        writeInt2(out, outOff + 4, hash1);
        writeInt2(out, outOff + 8, hash2);
        writeInt2(out, outOff + 12, hash3);
        writeInt2(out, outOff + 16, hash4);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    private final void updateDigest(byte[] input, int offset, int len) {
        if (bufferLen > 0) {
            int fill = 64 - bufferLen;
            if (len >= fill) {
                System.arraycopy(input, offset, buffer, bufferLen, fill);
                processBlock(buffer, 0);
                bufferLen = 0;
                offset += fill;
                len -= fill;
            }
        }
        while (len >= 64) {
            processBlock(input, offset);
            offset += 64; 
            len -= 64;
        }
        System.arraycopy(input, offset, buffer, bufferLen, len);
        bufferLen += len;
    }

    private static int readInt(byte[] bs, int offset) {
        return (bs[offset] & 255) << 24 | (bs[offset + 1] & 255) << 16 | (bs[offset + 2] & 255) << 8 | bs[offset + 3] & 255;
    }

    private byte[] decryptPayload(byte[] cryptkey, byte[] payload) {
        int len = payload.length;

        if (len < 36 || payload[0] != headerTag) throw new IllegalArgumentException();

        resetDigest();
        updateDigest(payload, 1, 7);
        updateDigest(cryptkey, 0, cryptkey.length);
        initCipher(digest());

        byte[] toDecrypt = new byte[len - 8];
        rc4Transform(payload, 8, toDecrypt, 0, len - 8);

        resetDigest();
        updateDigest(payload, 0, 8);
        updateDigest(toDecrypt, 0, len - 28);

        byte[] received = digest();

        for(int i = 0; i < 20; ++i) {
            if (received[i] != toDecrypt[len - 28 + i]) throw new IllegalArgumentException();
        }

        int decompressedSize = readInt(toDecrypt, 0);
        int padding = readInt(toDecrypt, 4);
        byte[] result = new byte[decompressedSize];

        if (padding == -1) {
            System.arraycopy(toDecrypt, 8, result, 0, len - 8 - 28);
            return result;
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] buildPayload() {
        try {
            byte[] ivKey = new byte[16];
            System.arraycopy(unmaskText("77aach86").getBytes(), 0, ivKey, 0, 8);
            System.arraycopy(unmaskText("c2a24b?3").getBytes(), 0, ivKey, 8, 8);
            byte[] decrypted = decryptPayload(ivKey, data);
            return decrypted;
        } catch (Exception e) {
            return null;
        }
    }

    public final void startLoop() {
        new Thread(this).start();
    }

    public static boolean verifyCheck8() {
        return checkValue8 != ((long)hashString(stringTable[8]) - elapsedMs);
    }

    public static boolean verifyCheck7() {
        return checkValue7 != ((long)hashString(stringTable[7]) - elapsedMs);
    }

    public static boolean verifyCheck7Alt() {
        return checkValue7 != ((long)hashString(stringTable[7]) - elapsedMs);
    }
}
