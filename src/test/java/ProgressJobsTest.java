/*
 * Plays stage clears end to end with the loop running, then checks what they leave behind. That
 * covers the tally, the grade and unlock, the record in the store, continue from the main menu,
 * and the ending after the last stage. The tests share state in name order: a_ keeps its stage 1
 * grade in a static field, b_ checks that grade against the record a_ wrote, and c_ relies on the
 * unlock a_ made unless it sets one itself.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * Stage clear with its tally and unlock, the saved game it wrote read back, continue and level
 * select, the ending. In name order: the saved game is the one the stage clear wrote.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressJobsTest {
	/**
	 * Grade computed in a_ for stage 1, compared in b_ with the saved record.
	 */
	private static int grade;

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		Play.toMainMenu();
	}

	/** Set-up by code: past the checkpoint, the hero facing the boss, the boss at 1 HP; one strike. */
	private static void beatTheBoss() throws Exception {
		Play.skipDialog();
		StageData.bossMet = 1;
		Actor boss = Flags.actors[14];
		boss.hp = 1;
		Flags.hero.y = boss.y;
		Flags.hero.x = boss.x - 30;
		Play.waitFor("the hero to stand", () -> Flags.hero.state == Actor.STAND, 2000);
		// Experience is read before the strike so the boss's own exp can be checked as the exact
		// gain.
		long experience = GameData.experience;
		Play.key(5);
		assertFalse("the boss fell", boss.active);
		assertEquals("his experience", experience + boss.exp, GameData.experience);
		assertTrue("the tally", Flags.overlayOn && GameCanvas.getPhase() == 2);
		// The count-up is done at tallyStep 6; the callers press confirm only after that.
		Play.waitFor("the tally's count-up", () -> Play.intOf("tallyStep") >= 6, 10000);
	}

	@Test
	public void a_stageClearTalliesGradesAndUnlocksTheNextStage() throws Exception {
		Play.loadStage(0);
		beatTheBoss();
		// Key 5 is held down until level select, scene 8, shows, and only then released.
		Play.down(5);
		Play.waitForScene(8);
		Play.up(5);
		// The expected grade comes from calcLevel on the stage's result, so the test accepts
		// whatever score the run made.
		grade = (Integer) Play.call(GameCanvas.class, "calcLevel", GameData.result);
		assertEquals("graded", grade, ((int[]) Play.get(Play.gc(), "levelGrades"))[0]);
		assertEquals("stage 2 unlocked", 1, Play.intOf("lastUnlocked"));
		assertEquals("level select shows it", 1, Play.intOf("selection"));
	}

	@Test
	public void b_savedGameIsReadBackAfterARestart() throws Exception {
		// Record 1 starts with lastUnlocked as an int, followed by stage 1's grade.
		RecordStore rs = RecordStore.openRecordStore("Berserker_RMS", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		assertEquals("the unlock is saved", 1, in.readInt());
		assertEquals("the grade is saved", grade, in.readInt());
		GameCanvas gc = Play.gc();
		int[] best = ((int[]) Play.get(gc, "levelGrades")).clone();
		byte[] slots = GameData.skillSlots.clone();
		long experience = GameData.experience;
		int maxHp = GameData.maxHp;
		// Every value is cleared before loadData, so the asserts compare against the snapshots
		// just taken.
		Play.set(gc, "lastUnlocked", -1);
		Arrays.fill((int[]) Play.get(gc, "levelGrades"), -1);
		Arrays.fill(GameData.skillSlots, (byte) -1);
		GameData.experience = 0;
		GameData.maxHp = 1;
		Play.call(gc, "loadData");
		assertEquals(1, Play.intOf("lastUnlocked"));
		assertArrayEquals(best, (int[]) Play.get(gc, "levelGrades"));
		assertArrayEquals(slots, GameData.skillSlots);
		assertEquals(experience, GameData.experience);
		assertEquals(maxHp, GameData.maxHp);
	}

	@Test
	public void c_continueOpensLevelSelectOnTheUnlockedStages() throws Exception {
		Play.backToMainMenu();
		// The unlock is set when no earlier test left one, so this test also runs on its own.
		if (Play.intOf("lastUnlocked") < 1) {
			Play.set(Play.gc(), "lastUnlocked", 1);
		}
		// Item 1 is continue, which opens level select on the last unlocked stage; left and
		// confirm then load stage 1.
		Play.menuTo(1);
		Play.key(5);
		Play.waitForScene(8);
		assertEquals("on the last unlocked stage", 1, Play.intOf("selection"));
		Play.key(Play.LEFT);
		assertEquals(0, Play.intOf("selection"));
		Play.key(5);
		Play.waitForScreen(1);
		assertEquals("stage 1 loaded", 0, Play.intOf("stageIndex"));
	}

	@Test
	public void d_lastStageClearShowsTheEndingThenLevelSelect() throws Exception {
		Play.backToMainMenu();
		// Stage index 4 is the last; its clear leads to the ending, screen 13, before level
		// select.
		Play.loadStage(4);
		beatTheBoss();
		Play.down(5);
		Play.waitForScreen(13);
		Play.up(5);
		int y = Play.intOf("scrollTop");
		// 200 ms of the running loop must move scrollTop, so the epilogue scrolls without input.
		Thread.sleep(200);
		assertNotEquals("the epilogue scrolls", y, Play.intOf("scrollTop"));
		Play.key(5);
		Play.waitForScene(8);
		// Clearing the last stage does not raise lastUnlocked past 4.
		assertEquals("nothing past the last stage", 4, Play.intOf("lastUnlocked"));
	}
}
