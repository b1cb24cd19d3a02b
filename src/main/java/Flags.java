import javax.microedition.lcdui.Graphics;

/**
 * The in-stage screen (1 stage tip, 2 play, 3 skill shop, 4 pause menu, 5 sound, 6 help menu, 7-9
 * help pages, 10 back to level select, 11 back to main menu, 12 retry from the checkpoint, 13
 * ending) and the actors of the stage: the hero in slot 0, enemies in slots 3 to 13, the boss and
 * the items above them. While overlayOn is set, play runs GameCanvas.updateOverlay (dialog, tally or
 * game over) instead of the world.
 */
public final class Flags {
	public static Actor[] actors = new Actor[0];
	public static Actor hero;
	public static boolean overlayOn, pendingExit, pendingSave;
	private static byte screen;

	private Flags() {
	}

	public static void setScreen(byte newScreen) {
		// what was bought and equipped is kept when the shop is left
		if (screen == 3 && newScreen != 3) {
			GameCanvas.getInstance().saveData();
		}
		screen = newScreen;
	}

	public static byte getScreen() {
		return screen;
	}

	static void update(GameCanvas gc) {
		switch (screen) {
			case 1:
				gc.handleStageTipInput();
				break;
			case 2:
				if (overlayOn) {
					gc.updateOverlay();
				} else {
					play(gc);
				}
				break;
			case 3:
				gc.handleShopInput();
				break;
			case 4:
				gc.handlePauseMenuInput();
				break;
			case 5:
				gc.handleStageSoundMenuInput();
				break;
			case 6:
				gc.handleStageHelpMenuInput();
				break;
			case 7:
			case 8:
			case 9:
				gc.updateStageHelpPage();
				break;
			case 10:
				gc.stepLevelSelectLoading();
				break;
			case 11:
				gc.stepMainMenuLoading();
				break;
			case 12:
				gc.stepRetryLoading();
				break;
			case 13:
				gc.handleEndingInput();
				break;
		}
	}

	/** One step of the world, from the last slot down, then the HUD and the effects. */
	private static void play(GameCanvas gc) {
		GameData.time++;
		for (int i = actors.length - 1; i >= 0; i--) {
			if (actors[i] != null && actors[i].active) {
				actors[i].update();
				actors[i].animate();
			}
		}
		gc.updateGame();
		GameCanvas.advanceShake();
		gc.maybeStartLightning();
		GameCanvas.tickHurtFlash();
	}

	static void paint(GameCanvas gc, Graphics g) {
		switch (screen) {
			case 1:
				gc.drawStageTip(g);
				break;
			case 2:
				gc.drawStage(g);
				gc.drawActors(g);
				gc.drawPlayHud(g);
				if (overlayOn) {
					gc.drawOverlay(g);
				}
				break;
			case 3:
				gc.drawShop(g);
				break;
			case 4:
				gc.drawPauseMenu(g);
				break;
			case 5:
				gc.drawSoundMenu(g);
				break;
			case 6:
				gc.drawHelpMenu(g);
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
				gc.drawStageLoading(g);
				break;
			case 13:
				gc.drawEnding(g);
				break;
		}
	}
}
