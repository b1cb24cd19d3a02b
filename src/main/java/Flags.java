import javax.microedition.lcdui.Graphics;

/**
 * The in-stage screen (1 stage tip, 2 play, 3 skill shop, 4 pause menu, 5 sound, 6 help menu, 7-9
 * help pages, 10 back to level select, 11 back to main menu, 12 retry from the checkpoint, 13
 * ending) and the actors of the stage: the hero in slot 0, enemies in slots 3 to 13, the boss and
 * the items above them. While pauseFlag is set, play runs GameCanvas.update2 (dialog, tally or
 * game over) instead of the world.
 */
public final class Flags {
	public static Actor[] sprites = new Actor[0];
	public static Actor hero;
	public static boolean pauseFlag, pendingExit, pendingSave;
	private static byte screen;

	private Flags() {
	}

	public static void setState(byte newScreen) {
		// what was bought and equipped is kept when the shop is left
		if (screen == 3 && newScreen != 3) {
			GameCanvas.getInstance().saveData();
		}
		screen = newScreen;
	}

	public static byte getState() {
		return screen;
	}

	static void update(GameCanvas gc) {
		switch (screen) {
			case 1:
				gc.handleMenuKeys();
				break;
			case 2:
				if (pauseFlag) {
					gc.update2();
				} else {
					play(gc);
				}
				break;
			case 3:
				gc.handleShopInput();
				break;
			case 4:
				gc.handleOptionsInput();
				break;
			case 5:
				gc.handleSoundOptionInput();
				break;
			case 6:
				gc.updateSubMenuInput();
				break;
			case 7:
			case 8:
			case 9:
				gc.selectSubOption();
				break;
			case 10:
				gc.updateIntro();
				break;
			case 11:
				gc.updateOutro();
				break;
			case 12:
				gc.update();
				break;
			case 13:
				gc.handleInput2();
				break;
		}
	}

	/** One step of the world, from the last slot down, then the HUD and the effects. */
	private static void play(GameCanvas gc) {
		GameData.time++;
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (sprites[i] != null && sprites[i].active) {
				sprites[i].update();
				sprites[i].animate();
			}
		}
		gc.updateGame();
		GameCanvas.advanceAnimation();
		gc.maybeStartFlash();
		GameCanvas.tickBlink();
	}

	static void paint(GameCanvas gc, Graphics g) {
		switch (screen) {
			case 1:
				gc.drawMenu(g);
				break;
			case 2:
				gc.drawStage(g);
				gc.drawCharacters(g);
				gc.paintScene(g);
				if (pauseFlag) {
					gc.dra1Frame(g);
				}
				break;
			case 3:
				gc.paintGame(g);
				break;
			case 4:
				gc.drawOptionsMenu(g);
				break;
			case 5:
				gc.drawToggleMenu(g);
				break;
			case 6:
				gc.drawCharacterMenu(g);
				break;
			case 7:
				gc.drawIntro(g);
				break;
			case 8:
				gc.drawRules(g);
				break;
			case 9:
				gc.drawControls(g);
				break;
			case 10:
			case 11:
				gc.paintLoading(g);
				break;
			case 12:
				gc.drawBar(g);
				break;
			case 13:
				gc.drawEnding(g);
				break;
		}
	}
}
