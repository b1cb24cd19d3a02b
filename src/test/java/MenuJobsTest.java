/*
 * Drives the running game through the main menu's jobs with Play's key presses and scene waits:
 * menu item 2 opens sound settings (scene 9), 3 the help menu (scene 10) and 4 the about page
 * (scene 14). The @Before puts the game back on the main menu by code, so each test starts from
 * scene 5.
 */
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The main menu's jobs that come back to the main menu: sound settings, help pages, about. */
public class MenuJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		Play.toMainMenu();
	}

	@Before
	public void atMainMenu() throws Exception {
		Play.backToMainMenu();
	}

	private static int musicState() {
		// Reads GameCanvas's private currentMusic player by reflection, so its state can be
		// compared with Player.STARTED.
		return ((Player) Play.get(GameCanvas.class, "currentMusic")).getState();
	}

	@Test
	public void soundSettingsTurnTheMusicOnAndOff() throws Exception {
		Play.menuTo(2);
		Play.key(5);
		Play.waitForScene(9);
		// Up then 5 turns the music on; down then 5 further on turns it off, and each choice
		// returns to the main menu.
		Play.key(Play.UP);
		Play.key(5);
		Play.waitForScene(5);
		assertTrue(GameCanvas.musicOn);
		assertEquals("the menu music plays", Player.STARTED, musicState());
		Play.key(5);
		Play.waitForScene(9);
		Play.key(Play.DOWN);
		Play.key(5);
		Play.waitForScene(5);
		assertFalse(GameCanvas.musicOn);
		assertNotEquals("the menu music stopped", Player.STARTED, musicState());
	}

	@Test
	public void helpMenuOpensTheIntroRulesAndControlsPages() throws Exception {
		Play.menuTo(3);
		Play.key(5);
		Play.waitForScene(10);
		for (int page = 11; page <= 13; page++) {
			Play.key(5);
			Play.waitForScene(page);
			int y = Play.intOf("scrollTop");
			// 200 ms spans about three 60 ms frames, long enough for scrollTop to move without any
			// key.
			Thread.sleep(200);
			assertNotEquals("the page's text scrolls", y, Play.intOf("scrollTop"));
			Play.key(Play.RSK);
			Play.waitForScene(10);
			// Down moves the help menu on, so the loop opens pages 11, 12 and 13 in turn.
			Play.key(Play.DOWN);
		}
		Play.key(Play.RSK);
		Play.waitForScene(5);
	}

	@Test
	public void aboutPageScrollsItsTextAndBacksOut() throws Exception {
		Play.menuTo(4);
		Play.key(5);
		Play.waitForScene(14);
		assertEquals(0, Play.intOf("firstLine"));
		Play.key(Play.DOWN);
		assertEquals("one line down", 1, Play.intOf("firstLine"));
		assertTrue("the up arrow shows", (Boolean) Play.get(Play.gc(), "canScrollUp"));
		Play.key(Play.RSK);
		Play.waitForScene(5);
	}
}
