import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The engine canvas: a full-screen Canvas that runs the game loop, reads the keys, keeps the scene
 * number and paints the current scene through GameCanvas.getInstance()'s draw and update methods.
 * Scenes: 1 logos, 2 sound prompt, 3 cover, 4 loading, 5 main menu, 6 prologue, 7 stage loading,
 * 8 level select, 9 sound settings, 10 help menu, 11 intro, 12 rules, 13 controls, 14 about,
 * 15 in a stage (Flags.screen picks the in-stage screen).
 */
public final class GameConfig extends Canvas implements Runnable {
	public static final int screenWidth = 240;
	public static final int screenHeight = 320;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final int fontHeight = font.getHeight();
	// width of one CJK character
	public static final int charWidth = font.charWidth('\u4e2d');
	// height of the soft-key board, /cmdBoard.io
	public static final int barHeight = 20;
	private static final int FRAME_MS = 60;
	public static MainMidlet midlet;
	private static GameConfig engine;
	private static byte scene = 1;
	// Keys as bits 0 to 18: 0-9 digits, 10 left, 11 up, 12 right, 13 down, 14 fire, 15 *, 16 #,
	// 17 left soft key, 18 right soft key.
	private static int pending, pressed, held;
	private volatile boolean running;

	public GameConfig(MainMidlet midlet) {
		GameConfig.midlet = midlet;
		engine = this;
		setFullScreenMode(true);
	}

	public final void start() {
		running = true;
		new Thread(this).start();
	}

	public final void stop() {
		running = false;
	}

	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			synchronized (GameConfig.class) {
				pressed = pending;
				pending = 0;
			}
			try {
				update();
				frameTick();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			long left = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(left > 1 ? left : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static byte getScene() {
		return scene;
	}

	public static void setScene(byte newScene) {
		// the sound prompt's and the cover's images are not shown again
		if (scene == 3 && newScene != 3) {
			GameCanvas.getInstance().releaseImages();
		}
		scene = newScene;
		if (newScene == 8) {
			GameCanvas.getInstance().resetSelection();
		}
	}

	// paints now; the loaders call it once per step
	public static void frameTick() {
		if (engine != null) {
			engine.repaint();
			engine.serviceRepaints();
		}
	}

	public static boolean isKeyPressed(int key) {
		return (pressed & (1 << key)) != 0;
	}

	public static boolean isKeyHeld(int key) {
		return (held & (1 << key)) != 0;
	}

	// forgets the presses of this frame
	public static void clearKeys() {
		pressed = 0;
	}

	private int keyIndex(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return keyCode - KEY_NUM0;
		}
		switch (keyCode) {
			case KEY_STAR:
				return 15;
			case KEY_POUND:
				return 16;
			case -6:
				return 17;
			case -7:
				return 18;
		}
		switch (getGameAction(keyCode)) {
			case LEFT:
				return 10;
			case UP:
				return 11;
			case RIGHT:
				return 12;
			case DOWN:
				return 13;
			case FIRE:
				return 14;
		}
		return -1;
	}

	protected final void keyPressed(int keyCode) {
		int key = keyIndex(keyCode);
		if (key >= 0) {
			synchronized (GameConfig.class) {
				pending |= 1 << key;
				held |= 1 << key;
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		int key = keyIndex(keyCode);
		if (key >= 0) {
			synchronized (GameConfig.class) {
				held &= ~(1 << key);
			}
		}
	}

	private static void update() {
		GameCanvas gc = GameCanvas.getInstance();
		// The curtain clears the keys, so a scene that runs under it gets no input.
		if (GameCanvas.stateTransition) {
			gc.updateSceneCurtain();
		} else if (GameCanvas.screenTransition) {
			gc.updateScreenCurtain();
		}
		switch (scene) {
			case 2:
				GameCanvas.handleSoundPromptInput();
				break;
			case 3:
				gc.updateCover();
				break;
			case 4:
				gc.stepGameLoading();
				break;
			case 5:
				gc.handleMainMenuInput();
				break;
			case 6:
				gc.updatePrologue();
				break;
			case 7:
				gc.stepStageLoading();
				break;
			case 8:
				gc.handleLevelSelectInput();
				break;
			case 9:
				gc.handleSoundMenuInput();
				break;
			case 10:
				gc.handleHelpMenuInput();
				break;
			case 11:
			case 12:
			case 13:
				gc.updateHelpPage();
				break;
			case 14:
				gc.updateAbout();
				break;
			case 15:
				Flags.update(gc);
				break;
		}
	}

	protected final void paint(Graphics g) {
		GameCanvas gc = GameCanvas.getInstance();
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (scene) {
			case 1:
				gc.drawLogoScreen(g);
				break;
			case 2:
				gc.drawSoundPrompt(g);
				break;
			case 3:
				gc.drawCover(g);
				break;
			case 4:
				gc.paintLoading(g);
				break;
			case 5:
				gc.drawMainMenu(g);
				break;
			case 6:
				gc.drawPrologue(g);
				break;
			case 7:
				gc.drawStageLoading(g);
				break;
			case 8:
				gc.paintLevelSelect(g);
				break;
			case 9:
				gc.drawSoundMenu(g);
				break;
			case 10:
				gc.drawHelpMenu(g);
				break;
			case 11:
				gc.drawIntro(g);
				break;
			case 12:
				gc.drawRules(g);
				break;
			case 13:
				gc.drawControls(g);
				break;
			case 14:
				gc.drawAbout(g);
				break;
			case 15:
				Flags.paint(gc, g);
				break;
		}
		if (GameCanvas.stateTransition || GameCanvas.screenTransition) {
			gc.drawCurtain(g);
		}
	}
}
