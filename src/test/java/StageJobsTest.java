/*
 * Drives stage 1 with the game loop running, through key presses and waits on scenes and screens,
 * and checks each job end to end. The jobs are starting a new game, the dialog, the pause menu and
 * its sound option, the shop, and game over with continue. Each test starts again from the main
 * menu, and most load stage 1 and skip its opening dialog first. The shop and game-over tests also
 * check what the saved game and the checkpoint bring back.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The jobs inside stage 1: new game, the dialog, the pause menu, the shop, game over and continue. */
public class StageJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		Play.toMainMenu();
	}

	@Before
	public void atMainMenu() throws Exception {
		// Returning to the main menu before each test keeps the tests independent of their order.
		Play.backToMainMenu();
	}

	@Test
	public void newGameGoesThroughPrologueAndStageTipToPlay() throws Exception {
		// A saved game is faked with lastUnlocked 2 and some experience, so new game has progress
		// to wipe.
		Play.set(Play.gc(), "lastUnlocked", 2);
		GameData.experience = 900;
		// Six tries are enough to reach item 0 from any of the six menu items.
		for (int i = 0; i < 6 && Play.intOf("mainMenuCursor") != 0; i++) {
			Play.key(Play.UP);
		}
		Play.key(5);
		assertTrue("a saved game: asks before starting over", (Boolean) Play.get(Play.gc(), "newGamePrompt"));
		// Confirming the prompt resets lastUnlocked and experience to 0 before scene 6 shows.
		Play.key(5);
		Play.waitForScene(6);
		assertEquals("progress reset", 0, Play.intOf("lastUnlocked"));
		assertEquals(0, GameData.experience);
		// Key 5 moves on to screen 1 for stage 1, then to play, screen 2, which opens in dialog
		// phase 1.
		Play.key(5);
		Play.waitForScreen(1);
		assertEquals("stage 1", 0, Play.intOf("stageIndex"));
		Play.key(5);
		Play.waitForScreen(2);
		assertTrue("the stage opens with its dialog", Flags.overlayOn && GameCanvas.getPhase() == 1);
		Play.skipDialog();
		// The hero walks in by himself; right is held only once he stands, and 500 ms must carry
		// him more than 10 pixels.
		Play.waitFor("the hero to walk in", () -> Flags.hero.state == Actor.STAND, 3000);
		int x = Flags.hero.x;
		Play.down(Play.RIGHT);
		Thread.sleep(500);
		Play.up(Play.RIGHT);
		assertTrue("the hero moves right", Flags.hero.x > x + 10);
	}

	@Test
	public void dialogShowsItsLinesOnConfirmThenPlayResumes() throws Exception {
		Play.loadStage(0);
		int x = Flags.hero.x;
		Play.waitFor("the hero's first line", () -> Play.getInt(Play.gc(), "dialogStep") == 2, 3000);
		Image frame = Image.createImage(240, 320), head = (Image) Play.get(Play.gc(), "heroHeadImage");
		// A full 240 x 320 frame is painted off-screen to check where the head is drawn.
		Flags.paint(Play.gc(), frame.getGraphics());
		int[] shown = new int[1], headColour = new int[1];
		// The head's bottom-right pixel must land one pixel left of headX and one row above the
		// dialog board at the foot of the frame.
		frame.getRGB(shown, 0, 1, Play.intOf("headX") - 1, 320 - ((Image) Play.get(Play.gc(), "boardDg")).getHeight() - 1, 1, 1);
		head.getRGB(headColour, 0, 1, head.getWidth() - 1, head.getHeight() - 1, 1, 1);
		assertEquals("his head shows beside it", headColour[0], shown[0]);
		Play.key(5);
		assertTrue("one press does not end the dialog", Flags.overlayOn);
		int presses = 1;
		// At most 15 presses; the hero's x must not change while the dialog is up.
		while (Flags.overlayOn && presses < 15) {
			assertEquals("the world stands still", x, Flags.hero.x);
			Play.key(5);
			presses++;
		}
		assertFalse("the dialog ended", Flags.overlayOn);
		assertTrue("four lines take more than two presses: " + presses, presses > 2);
		// Once the opening dialog ends, dialogIndex moves on to 1, and 200 ms later the hero has
		// moved.
		assertEquals("the next dialog is the boss's", 1, Play.intOf("dialogIndex"));
		Thread.sleep(200);
		assertTrue("play goes on", Flags.hero.x > x);
	}

	@Test
	public void pauseMenuResumesAndGoesBackToTheMainMenu() throws Exception {
		Play.loadStage(0);
		Play.skipDialog();
		// The left soft key opens the pause menu, screen 4, where the first item resumes play.
		Play.key(Play.LSK);
		Play.waitForScreen(4);
		Play.key(5);
		Play.waitForScreen(2);
		Play.key(Play.LSK);
		Play.waitForScreen(4);
		// The fourth item goes back to the main menu, but only after its own prompt is confirmed.
		for (int i = 0; i < 3; i++) {
			Play.key(Play.DOWN);
		}
		Play.key(5);
		assertTrue("asks before leaving", (Boolean) Play.get(Play.gc(), "backToMenuPrompt"));
		Play.key(5);
		Play.waitForScene(5);
		assertFalse("the stage is cleared away", StageData.playing);
	}

	@Test
	public void shopBuysTheNextHpUpgrade() throws Exception {
		// A shop cursor is left on tab 1, item 5 before loading; the stage load must reset it, as
		// the assert at the prompt checks.
		Play.set(Play.gc(), "tabIndex", 1);
		Play.set(Play.gc(), "itemIndex", 5);
		Play.loadStage(0);
		Play.skipDialog();
		int row = Play.intOf("hpLevel");
		int[] offer = ((int[][]) Play.get(Play.gc(), "hpUpgrades"))[row];
		// offer[1] is the price, so adding 200 leaves exactly 200 after buying; offer[2] becomes
		// both max HP and HP.
		GameData.experience = offer[1] + 200;
		Play.key(Play.RSK);
		Play.waitForScreen(3);
		Play.key(Play.LEFT);
		Play.key(Play.LEFT);
		Play.key(5);
		assertTrue("the buy prompt, the cursor of an earlier stage reset", (Boolean) Play.get(Play.gc(), "shopPrompt"));
		Play.key(5);
		assertEquals(offer[2], GameData.maxHp);
		assertEquals(offer[2], GameData.hp);
		assertEquals(200, GameData.experience);
		assertEquals("the next row on offer", row + 1, Play.intOf("hpLevel"));
		// Leaving the shop with the right soft key writes the saved game, which loadData restores
		// after max HP is spoiled.
		Play.key(Play.RSK);
		Play.waitForScreen(2);
		GameData.maxHp = 1;
		Play.call(Play.gc(), "loadData");
		assertEquals("leaving the shop saved the purchase", offer[2], GameData.maxHp);
	}

	@Test
	public void gameOverContinuesFromTheCheckpointAsItWas() throws Exception {
		Play.loadStage(0);
		Play.skipDialog();
		// Actors 3 to 13 are put out so only the boss, actor 14, is left, and the hero is moved
		// close enough to BOSS_X for the boss's dialog to start.
		for (int i = 3; i < 14; i++) {
			Flags.actors[i].active = false;
		}
		// The HP of 250 is what the checkpoint should keep.
		GameData.hp = 250;
		Flags.hero.x = StageData.BOSS_X - 175;
		Play.waitFor("the boss's dialog", () -> Flags.overlayOn, 2000);
		Play.skipDialog();
		assertTrue("the checkpoint is kept", (Boolean) Play.get(Play.gc(), "checkpointSaved"));
		int maxHp = GameData.maxHp, row = Play.intOf("hpLevel");
		long experience = GameData.experience;
		byte[] slots = GameData.skillSlots.clone();
		// Max HP, experience, the shop row and slot 5 are changed after the checkpoint; continue
		// must undo each one.
		GameData.maxHp = 999;
		GameData.experience += 5000;
		Play.set(Play.gc(), "hpLevel", row + 1);
		GameData.skillSlots[5] = 4;
		Actor boss = Flags.actors[14];
		fallBesideAndContinue(boss);
		assertFalse(Flags.overlayOn);
		assertEquals("back on his feet", Actor.STAND, Flags.hero.state);
		assertEquals("with the HP he had at the checkpoint", 250, GameData.hp);
		assertEquals("and its max HP", maxHp, GameData.maxHp);
		assertEquals("its experience", experience, GameData.experience);
		assertEquals("its shop rows", row, Play.intOf("hpLevel"));
		assertArrayEquals("its skill slots", slots, GameData.skillSlots);
		assertEquals("past the checkpoint", 1, StageData.bossMet);
		assertTrue("the boss still stands", boss.active);
	}

	/** Set-up by code: the hero at 1 HP beside the foe; the game over, then continue. */
	private static void fallBesideAndContinue(Actor foe) throws Exception {
		Flags.hero.y = foe.y;
		Flags.hero.x = foe.x - 30;
		GameData.isFlashing = false;
		GameData.hp = 1;
		// Game over is ready once phase 3 reaches gameOverStep 5, within 10 s.
		Play.waitFor("game over", () -> GameCanvas.getPhase() == 3 && Play.intOf("gameOverStep") == 5, 10000);
		assertEquals(Actor.FALLEN, Flags.hero.state);
		// The left soft key continues: screen 12 comes first, then play on screen 2.
		Play.key(Play.LSK);
		Play.waitForScreen(12);
		Play.waitForScreen(2);
	}

	@Test
	public void gameOverBeforeTheCheckpointStartsTheStageAgain() throws Exception {
		Play.loadStage(0);
		Play.skipDialog();
		// Actor 3 is a foe met before the boss, so no checkpoint is kept and the stage restarts
		// from its opening dialog.
		fallBesideAndContinue(Flags.actors[3]);
		assertTrue("the stage opens with its dialog again", Flags.overlayOn && GameCanvas.getPhase() == 1);
		Play.skipDialog();
		assertEquals("the next dialog is the boss's", 1, Play.intOf("dialogIndex"));
	}

	@Test
	public void pauseMenuSoundStopsAndRestartsTheStageMusic() throws Exception {
		// musicOn is set before the stage loads so its battle music starts.
		GameCanvas.musicOn = true;
		Play.loadStage(0);
		Play.skipDialog();
		Player music = (Player) Play.get(Play.gc(), "battleMusic");
		assertEquals(Player.STARTED, music.getState());
		Play.key(Play.LSK);
		Play.waitForScreen(4);
		// Pause item 1 opens the sound screen, 5. Down there picks off and returns to the pause
		// menu; on the next visit, up picks on.
		Play.key(Play.DOWN);
		Play.key(5);
		Play.waitForScreen(5);
		Play.key(Play.DOWN);
		Play.key(5);
		Play.waitForScreen(4);
		assertFalse(GameCanvas.musicOn);
		// Off leaves the player out of STARTED, and on puts the same player back to STARTED.
		assertNotEquals("off stops it", Player.STARTED, music.getState());
		Play.key(5);
		Play.waitForScreen(5);
		Play.key(Play.UP);
		Play.key(5);
		Play.waitForScreen(4);
		assertTrue(GameCanvas.musicOn);
		assertEquals("on starts it again", Player.STARTED, music.getState());
	}
}
