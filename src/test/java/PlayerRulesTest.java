/*
 * Calls GameCanvas's scoring, shop, equip, save and load, and bar-update methods directly, through
 * Play's reflection helpers. This starts once start-up has reached the main menu and the loop is
 * stopped, so no frame runs between a test's set-up and its asserts. The tests share one canvas,
 * the static GameData fields, and the skillTable and ownedSkills arrays fetched once. The tests
 * write into those arrays and expect the game to see the change. Each test sets the values it
 * depends on instead of assuming a clean state. The saved-game test also writes record 1 of the
 * record store by hand to check a partial load.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Rules of the player's values, driven with the game loop stopped: score, shop, saved game, bars. */
public class PlayerRulesTest {
	/**
	 * Key code sent as the right key; ScreenRulesTest uses 10 to 13 for the four directions.
	 */
	private static final int RIGHT = 12;
	private static GameCanvas gc;
	/**
	 * In the game's skill table, [i][0] reads 1 once skill i is owned. In its owned-skill list, a
	 * filled row is {1, skill} and a free row is {0, -1}, as the tests set and read them.
	 */
	private static int[][] icons, owned;

	@BeforeClass
	public static void start() throws Exception {
		// The loop is stopped only after the main menu is reached, so the canvas and its tables
		// exist and then stay still.
		Play.start();
		Play.toMainMenu();
		Play.stopLoop();
		gc = Play.gc();
		icons = (int[][]) Play.get(GameCanvas.class, "skillTable");
		owned = (int[][]) Play.get(GameCanvas.class, "ownedSkills");
	}

	/**
	 * Runs a GameCanvas method by name and unboxes its result; the Integer cast fails for a method
	 * that returns anything else.
	 */
	private static int call(String name, Object... args) throws Exception {
		return (Integer) Play.call(GameCanvas.class, name, args);
	}

	@Test
	public void scoreAndGradeAreCapped() throws Exception {
		// calcScore(100, 500) gives 4000, while (300, 500) is held at the 9999 cap.
		assertEquals(4000, call("calcScore", 100, 500));
		assertEquals(9999, call("calcScore", 300, 500));
		// calcLevel maps a score to a grade from 0 to 4: 1499 is still grade 0, 5999 is grade 3,
		// and from 6000 up to the 9999 cap it stays 4.
		assertEquals(0, call("calcLevel", 1499));
		assertEquals(3, call("calcLevel", 5999));
		assertEquals(4, call("calcLevel", 6000));
		assertEquals(4, call("calcLevel", 9999));
	}

	/** Opens the shop's buy prompt on tab, item and confirms it. */
	private static void buy(int tab, int item) throws Exception {
		// The cursor array is {item, tab, 0}. The prompt is opened by hand, so a single frame with
		// key 5 confirms it.
		Play.set(gc, "shopCursor", new int[] {item, tab, 0});
		Play.set(gc, "shopPrompt", true);
		Play.frame(gc::handleShopInput, 5);
		// The prompt must close whether the purchase goes through or is refused, so a refusal
		// shows only in the values left unchanged.
		assertFalse("the prompt closes", (Boolean) Play.get(gc, "shopPrompt"));
	}

	@Test
	public void shopBuysWithEnoughExperienceOnlyAndStopsAfterTheLastRow() throws Exception {
		// Going by this test and the stage shop test, each hpUpgrades row is {bought flag, price,
		// new max HP}; row 1 costs 800 and raises max HP to 400.
		int[][] hpRows = (int[][]) Play.get(gc, "hpUpgrades");
		Play.set(gc, "hpLevel", 1);
		GameData.experience = 800;
		// With exactly 800 the purchase goes through, so the price check is inclusive. HP is
		// refilled to the new max and hpLevel moves on to row 2.
		buy(0, 0);
		assertEquals("row 1 for exactly its price", 1, hpRows[1][0]);
		assertEquals(0, GameData.experience);
		assertEquals(400, GameData.maxHp);
		assertEquals(400, GameData.hp);
		assertEquals(2, Play.intOf("hpLevel"));
		// One short of row 2's price of 1500 buys nothing and leaves hpLevel where it was.
		GameData.experience = 1499;
		buy(0, 0);
		assertEquals("row 2 costs 1500", 0, hpRows[2][0]);
		assertEquals(1499, GameData.experience);
		assertEquals(2, Play.intOf("hpLevel"));
		// When hpLevel equals the row count every row is bought, so even 100000 experience is not
		// spent.
		Play.set(gc, "hpLevel", hpRows.length);
		GameData.experience = 100000;
		buy(0, 0);
		assertEquals("nothing after the last row", 100000, GameData.experience);
		// Tab 1 sells skills. Skill 2 is made unowned and the owned list empty; buying it costs
		// 3200 of the 5000 and adds {1, 2} as the first owned row.
		icons[2][0] = 0;
		Play.set(gc, "ownedCount", 0);
		GameData.experience = 5000;
		buy(1, 2);
		assertEquals("skill 2 bought", 1, icons[2][0]);
		assertEquals(1800, GameData.experience);
		assertArrayEquals("listed as owned", new int[] {1, 2}, owned[0]);
		assertEquals(1, Play.intOf("ownedCount"));
	}

	@Test
	public void equipFillsAnEmptySlotSwapsAFullOneAndClearsAll() throws Exception {
		// slots is the GameData array itself, so the test's writes and the game's writes land in
		// one array. There are six slots, -1 meaning empty; here slots 0 and 1 hold skills 0 and
		// 1.
		byte[] slots = GameData.skillSlots;
		System.arraycopy(new byte[] {0, 1, -1, -1, -1, -1}, 0, slots, 0, 6);
		// Skills 0 to 3 are owned; the list holds skills 2 and 3 in rows 0 and 1, and every other
		// row is free.
		for (int i = 0; i < icons.length; i++) {
			icons[i][0] = i < 4 ? 1 : 0;
			owned[i] = i < 2 ? new int[] {1, 2 + i} : new int[] {0, -1};
		}
		// Three slots are open and tab 2 is the equip tab; pickerCursor row 1 picks the list's
		// second entry, skill 3.
		Play.set(gc, "ownedCount", 2);
		Play.set(gc, "openSlots", 3);
		Play.set(gc, "tabIndex", 2);
		Play.set(gc, "pickerCursor", new int[] {1, 0, 0});
		// Item 2 is the empty slot 2. Skill 3 fills it, its list row is freed without the rows
		// shifting, the count drops to 1, and open slots go from 3 to 4.
		buy(2, 2);
		assertEquals("skill 3 into empty slot 2", 3, slots[2]);
		assertArrayEquals(new int[] {1, 2}, owned[0]);
		assertEquals("taken off the owned list", 0, owned[1][0]);
		assertEquals(1, Play.intOf("ownedCount"));
		assertEquals("one more slot open", 4, Play.intOf("openSlots"));
		// Slot 0 already holds skill 0, so picking row 0 (skill 2) swaps them. Skill 2 goes in,
		// skill 0 takes its place on the list, and the open count stays 4.
		Play.set(gc, "pickerCursor", new int[] {0, 0, 0});
		buy(2, 0);
		assertEquals("skill 2 swapped into slot 0", 2, slots[0]);
		assertArrayEquals("skill 0 back on the list", new int[] {1, 0}, owned[0]);
		assertEquals(4, Play.intOf("openSlots"));
		// On this tab a frame with key code 0 empties all six slots. It then lists every owned
		// skill again in index order: skills 0 to 3 in rows 0 to 3, with row 4 free.
		Play.frame(gc::handleShopInput, 0);
		assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1}, slots);
		assertEquals("all four owned skills listed", 4, Play.intOf("ownedCount"));
		assertArrayEquals(new int[] {1, 3}, owned[3]);
		assertEquals(0, owned[4][0]);
		// After the clear only slot 0 is open, so the right key cannot move itemIndex past 0.
		Play.set(gc, "itemIndex", 0);
		Play.frame(gc::handleShopInput, RIGHT);
		assertEquals("only slot 0 open now", 0, Play.intOf("itemIndex"));
		// With every skill owned, key 0 fills the list down to its last row. Equipping row 0 then
		// closes the gap, so the final row, 9, reads free.
		for (int[] icon : icons) {
			icon[0] = 1;
		}
		Play.frame(gc::handleShopInput, 0);
		buy(2, 0);
		assertEquals("a full list closes up with its last row free", 0, owned[9][0]);
	}

	@Test
	public void savedGameRoundTripsAndAShortRecordLoadsWhatItHolds() throws Exception {
		// levelGrades holds one grade per stage, five here, with -1 for none. lastUnlocked holds
		// the index of the last stage opened.
		int[] best = (int[]) Play.get(gc, "levelGrades");
		int[][] hpRows = (int[][]) Play.get(gc, "hpUpgrades");
		Play.set(gc, "lastUnlocked", 3);
		System.arraycopy(new int[] {4, 2, 0, -1, -1}, 0, best, 0, 5);
		System.arraycopy(new byte[] {5, -1, 9, -1, -1, -1}, 0, GameData.skillSlots, 0, 6);
		hpRows[3][0] = 1;
		icons[7][0] = 1;
		owned[0] = new int[] {1, 7};
		GameData.maxHp = 700;
		GameData.maxMp = 200;
		// An experience value beyond the int range checks that the saved game keeps more than 32
		// bits of it.
		GameData.experience = 123456789012L;
		Play.call(gc, "saveData");
		// Every value is overwritten before loadData, so each assert below can pass only through
		// the record read back.
		Play.set(gc, "lastUnlocked", -1);
		Arrays.fill(best, -1);
		Arrays.fill(GameData.skillSlots, (byte) 0);
		hpRows[3][0] = icons[7][0] = 0;
		owned[0] = new int[] {0, -1};
		GameData.maxHp = GameData.maxMp = 1;
		GameData.experience = 0;
		Play.call(gc, "loadData");
		assertEquals(3, Play.intOf("lastUnlocked"));
		assertArrayEquals(new int[] {4, 2, 0, -1, -1}, best);
		assertArrayEquals(new byte[] {5, -1, 9, -1, -1, -1}, GameData.skillSlots);
		assertEquals(1, hpRows[3][0]);
		assertEquals(1, icons[7][0]);
		assertArrayEquals(new int[] {1, 7}, owned[0]);
		assertEquals(700, GameData.maxHp);
		assertEquals(200, GameData.maxMp);
		assertEquals(123456789012L, GameData.experience);

		// A short record is built by hand: lastUnlocked, the five grades, then a single byte,
		// which loadData takes as slot 0.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		for (int grade : new int[] {3, 3, -1, -1, -1}) {
			out.writeInt(grade);
		}
		out.writeByte(6);
		// With false the store must already exist, as saveData above created it; openRecordStore
		// throws otherwise.
		RecordStore rs = RecordStore.openRecordStore("Berserker_RMS", false);
		rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
		// loadData stops where the bytes end. Slot 0 takes 6, while the other slots, experience
		// and max HP keep the values from the first load.
		Play.call(gc, "loadData");
		assertEquals(1, Play.intOf("lastUnlocked"));
		assertArrayEquals(new int[] {3, 3, -1, -1, -1}, best);
		assertArrayEquals("read up to where the record ends", new byte[] {6, -1, 9, -1, -1, -1}, GameData.skillSlots);
		assertEquals("the rest as it was", 123456789012L, GameData.experience);
		assertEquals(700, GameData.maxHp);
	}

	/**
	 * updateEnemyBar is called on the canvas and updateBossBar on the class, as each is declared.
	 */
	private static void updateEnemyBar() throws Exception {
		Play.call(gc, "updateEnemyBar");
	}

	private static void updateBossBar() throws Exception {
		Play.call(GameCanvas.class, "updateBossBar");
	}

	@Test
	public void barsDrainToTheirValueAndFadeOnceEmpty() throws Exception {
		// Value 100, trail 200, max 300. The trail drops 3 a tick and stops at its first step at
		// or below the value: 200 - 34 * 3 = 98, reached well within the 40 ticks.
		GameCanvas.showEnemyBar(100, 200, 300, 0);
		for (int i = 0; i < 40; i++) {
			updateEnemyBar();
		}
		assertEquals("drained by 3 a tick, to just under the value", 98, Play.getInt(GameCanvas.class, "enemyBarTrail"));
		assertTrue("a living enemy keeps his bar", (Boolean) Play.get(GameCanvas.class, "enemyBarShown"));
		// A wave is spawned so actor 3 is a real foe. With value 0 and a third of its max HP as
		// the trail, the bar drains empty and its state moves from 1 to 2.
		StageData.checkpointStage = 0;
		Spawner.spawnWave(0);
		int max = Flags.actors[3].maxHp;
		GameCanvas.showEnemyBar(0, max / 3, max, 6);
		// The 500-tick bound only keeps the loop finite if the state never leaves 1.
		for (int i = 0; i < 500 && Play.getInt(GameCanvas.class, "enemyBarState") == 1; i++) {
			updateEnemyBar();
		}
		assertEquals("a killed stage 1 enemy's bar drains empty", 2, Play.getInt(GameCanvas.class, "enemyBarState"));
		// Once empty the bar stays shown for 11 ticks, 10 here plus the one below, then hides with
		// its state back at 0.
		for (int i = 0; i < 10; i++) {
			updateEnemyBar();
		}
		assertTrue("blinks 11 ticks once empty", (Boolean) Play.get(GameCanvas.class, "enemyBarShown"));
		updateEnemyBar();
		assertFalse((Boolean) Play.get(GameCanvas.class, "enemyBarShown"));
		assertEquals(0, Play.getInt(GameCanvas.class, "enemyBarState"));

		// The boss trail covers 90 in six ticks and lands exactly on 1000 rather than below it.
		// The bar stays up while the value is above 0.
		GameCanvas.showBossBar(1000, 1090, 3000, 1);
		for (int i = 0; i < 6; i++) {
			updateBossBar();
		}
		assertEquals(1000L, Play.get(GameCanvas.class, "bossBarTrail"));
		assertEquals("the boss's bar stays while he stands", 1, Play.getInt(GameCanvas.class, "bossBarState"));
		// The 60 is drained by the second tick, so after 11 blinking ticks the bar is still shown
		// after tick 12 and gone after tick 13.
		GameCanvas.showBossBar(0, 60, 3000, 1);
		for (int i = 0; i < 12; i++) {
			updateBossBar();
		}
		assertTrue((Boolean) Play.get(GameCanvas.class, "bossBarShown"));
		updateBossBar();
		assertFalse("gone 11 ticks after it emptied", (Boolean) Play.get(GameCanvas.class, "bossBarShown"));

		// updateTimers moves the HP trail down from 300 toward 295 over two calls without passing
		// it. After a heal it jumps straight up to 300 in one call.
		GameData.maxHp = 300;
		GameData.hp = 295;
		GameData.hpTrail = 300;
		Play.call(gc, "updateTimers");
		Play.call(gc, "updateTimers");
		assertEquals("the HP trail stops at the HP", 295, GameData.hpTrail);
		GameData.hp = 300;
		Play.call(gc, "updateTimers");
		assertEquals("and follows a heal", 300, GameData.hpTrail);
	}
}
