import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * As a PlayerListener, this class gets playerUpdate callbacks from its players. As a Runnable, it
 * supplies the run method for a thread. Being final, it cannot be subclassed.
 */
public final class GameCanvas extends Canvas implements PlayerListener,		Runnable {
	/**
	 * This field is static, so every GameCanvas reads and writes the same reference.
	 */
	private static GameCanvas instance;
	private Image backgroundImage;
	private Image titleImage;
	private Image logoImage;
	private Image menuImage;
	private Image cursorImage;
	private Image frameImage;
	private Image panelImage;
	/**
	 * The tile tables are static, so all instances share one copy. Replacing them affects every
	 * canvas at once.
	 */
	private static Image[] tileImages;
	/**
	 * Entries are shorts, so each stored value must lie between -32768 and 32767.
	 */
	private static short[][] tileFrames;
	private static short[][] tileSequences;
	private static short[] tileIndices;
	private Image heroImage;
	private Image heroShadowImage;
	private Image enemyImage;
	private Image bossImage;
	/**
	 * A short wraps on overflow, so one step past 32767 gives -32768. Any code that compares ticks
	 * must allow for that wrap.
	 */
	private short animationTick;
	private Image bulletImage;
	private Image bombImage;
	private Image explosionImage;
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
	private Image buttonImage;
	private Image buttonPressedImage;
	private Image dialogImage;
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
	private Image barImage;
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
	private Image cloudImage;
	private Image treeImage;
	private Image rockImage;
	private Image grassImage;
	private Image waterImage;
	private Image bridgeImage;
	private Image flagImage;
	private Image signImage;
	private Image pauseImage;
	private Image[] menuItemImages;
	/**
	 * The sprite tables are static and shared across instances, like the tile tables above.
	 */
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
	private Image[] digitImages;
	private Image loadingImage;
	private Image loadingBarImage;
	private Image splashImage;
	private Image helpImage;
	private Image aboutImage;
	private Image soundOnImage;
	private Image soundOffImage;
	private Image highlightImage;
	private Image shadowImage;
	private Image targetImage;
	private Image comboImage;
	private Image bonusImage;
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
	public int currentStage;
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
	/**
	 * A byte holds only -128 to 127, so any value stored here must be narrowed to that range.
	 */
	private static byte language;
	private byte menuIndex;
	private byte subMenuIndex;
	/**
	 * A Player holds media resources until it is closed, so each one created here needs a matching
	 * close.
	 */
	private Player musicPlayer;
	private Player effectPlayer;
	private Image bufferImage;
	private int frameCount;
	private long[] timers;
	private int[][] enemyStates;
	private boolean[] enemyAlive;
	private int[][] bulletStates;
	private int bulletCount;
	/**
	 * This field is public and static, so any class can change it without going through this
	 * canvas.
	 */
	public static int gameState;
	public int score;
	private boolean paused;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
	private boolean gameOverFlag;
	/**
	 * Like gameState, this field is public and static and can be written from outside the class.
	 */
	public static int lives;
	private int heroX;
	private int heroY;
	private byte heroDirection;
	private int heroSpeed;
	private int heroFrame;
	private int heroHp;
	private int heroMaxHp;
	private int heroPower;
	private int invincibleTimer;
	private static byte difficulty;
	private int[] bonusX;
	private int[] bonusY;
	private int[] bonusTypes;
	private static int cameraX;
	private static int cameraY;
	private static int mapWidth;
	private static int mapHeight;
	private int scrollX;
	private int scrollY;
	private Image mapCacheImage;
	private Image overlayImage;
	private int overlayAlpha;
	private int fadeStep;
	private int fadeTimer;
	/**
	 * The key fields are static bytes, so they are shared by all instances. Canvas key codes are
	 * ints and must be narrowed to fit.
	 */
	private static byte keyState;
	private static byte lastKey;
	private static byte pressedKey;
	private static byte releasedKey;
	/**
	 * Being public and static, this flag can be set from outside this class.
	 */
	public static boolean keyLocked;
	public static boolean touchEnabled;
	private static int touchX;
	private int[] touchPoints;
	private static int touchY;
	private int[] dragPoints;
	private static int dragCount;
	private int holdTimer;
	private static byte inputMode;
	private static int comboCount;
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
	private String[] achievementNames;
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
	private int flashTimer;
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
	/**
	 * VolumeControl.setLevel takes 0 to 100, and a byte can hold that range.
	 */
	private static byte volumeLevel;
	private int volumeStep;
	private boolean musicPlaying;
	private static boolean musicLoaded;
	private boolean needRepaint;
	private boolean showFps;
	private boolean showHelp;
	private boolean showAbout;
	private static String resourcePath;
	public static boolean demoMode;
	private static Player backgroundPlayer;
	private static VolumeControl volumeControl;
	private static String[] textTable;
	private static byte[] data;
	/**
	 * Field initializers run on every construction, so each new canvas starts with this counter at
	 * zero.
	 */
	private int stateCounter = 0;
	private int seedState;
	private long randomSeed;
	private static long startMillis;
	/**
	 * This field is static, so the one MIDlet reference is shared by all instances.
	 */
	private static MIDlet midlet;
	private Image screenImage;
	private byte renderMode = 2;
	/**
	 * The reference is final but the contents are not, so the bytes can be overwritten in place.
	 * Valid indices are 0 to 255; any index outside that throws ArrayIndexOutOfBoundsException.
	 */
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
	/**
	 * These values are set once when the class loads and are shared by every instance. The long
	 * ones are given int literals, so each starts within the 32-bit int range.
	 */
	private static int seed0 = -1200168868;
	private static long seed1 = 466603866;
	private static int seed2 = -1757983097;
	private static long seed3 = -950024296;
	private static int seed4 = -1484669029;
	private static long seed5 = -2029659230;
	private static int seed6 = -1874924638;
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
}
