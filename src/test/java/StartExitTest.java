/*
 * Runs the game from a cold start to the main menu, then quits, in name order, because the exit
 * destroys the MIDlet. a_ times the logos, answers the sound prompt and checks the default record.
 * b_ opens, cancels and confirms the quit prompt.
 */
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The start up to the main menu, then the exit, which ends the MIDlet (so it runs last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartExitTest {
	@Test
	public void a_startGoesThroughLogosSoundPromptLoadingAndCoverToTheMainMenu() throws Exception {
		Play.start();
		long t = System.currentTimeMillis();
		assertEquals("logos first", 1, Play.scene());
		Play.waitFor("the sound prompt", () -> Play.scene() == 2, 15000);
		// The sound prompt must not come before 3.5 s, slack below the 4 s of logos.
		assertTrue("the two logos show for 4 s", System.currentTimeMillis() - t > 3500);
		Play.key(Play.RSK);
		assertFalse("right soft key turns the music off", GameCanvas.musicOn);
		Play.waitFor("the loading", () -> Play.scene() == 4, 2000);
		Play.waitFor("the cover", () -> Play.scene() == 3, 10000);
		Play.key(5);
		assertTrue("the cover leaves through the curtain", GameCanvas.stateTransition);
		Play.waitForScene(5);
		assertEquals("first start: no saved game", -1, Play.intOf("lastUnlocked"));
		assertEquals(0, Play.intOf("mainMenuCursor"));
		// A first start leaves exactly one record in the store.
		RecordStore rs = RecordStore.openRecordStore("Berserker_RMS", false);
		assertEquals("the loader wrote the default record", 1, rs.getNumRecords());
		rs.closeRecordStore();
	}

	@Test
	public void b_exitAsksThenEndsTheMidlet() throws Exception {
		// When a_ stopped at the sound prompt, the main menu is reached first.
		if (Play.scene() == 2) {
			Play.toMainMenu();
		}
		Play.waitForScene(5);
		Play.key(Play.RSK);
		assertTrue("the quit prompt", (Boolean) Play.get(Play.gc(), "quitPrompt"));
		Play.key(Play.RSK);
		assertFalse("right soft key cancels it", (Boolean) Play.get(Play.gc(), "quitPrompt"));
		// Item 5 is quit; confirming its prompt stops the loop and destroys the MIDlet.
		Play.menuTo(5);
		Play.key(5);
		assertTrue((Boolean) Play.get(Play.gc(), "quitPrompt"));
		Play.key(5);
		assertFalse("the game loop stopped", (Boolean) Play.get(Play.engine(), "running"));
		assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(GameConfig.midlet));
	}
}
