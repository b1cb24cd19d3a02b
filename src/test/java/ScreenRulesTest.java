/*
 * Checks the rules of the menus, the curtain, paged text and number drawing by calling GameCanvas
 * handlers one frame at a time, with the loop stopped after start-up. Number drawing is checked
 * without any game art. The test builds its own glyph strip whose 11 cells each have one distinct
 * colour and lets the drawing method render into a 240 x 3 image. It then maps each pixel of the
 * top row back to a cell, which gives the x of every glyph as text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Rules of the screens, driven with the game loop stopped: menus, curtain, text and numbers. */
public class ScreenRulesTest {
	/**
	 * Key codes of the four direction keys; key 5 is used as confirm throughout.
	 */
	private static final int LEFT = 10, UP = 11, RIGHT = 12, DOWN = 13;
	private static GameCanvas gc;

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		Play.toMainMenu();
		Play.stopLoop();
		gc = Play.gc();
		// Pixel i of each 55-pixel row falls in cell i % 55 / 5, so cells 0 to 10 are 5 pixels
		// wide each.
		int[] argb = new int[55 * 3];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = colour(i % 55 / 5);
		}
		strip = Image.createRGBImage(argb, 55, 3, true);
		target = Image.createImage(240, 3);
	}

	@Test
	public void mainMenuCursorWrapsAndSkipsContinueWithoutASavedGame() throws Exception {
		Play.Step menu = gc::handleMainMenuInput;
		// Without a saved game, continue (item 1) is skipped: down from 0 goes to 2, and up from 0
		// wraps to the last item, 5.
		Play.set(gc, "lastUnlocked", -1);
		Play.set(gc, "mainMenuCursor", 0);
		int[][] moves = {{DOWN, 2}, {UP, 0}, {UP, 5}, {DOWN, 0}};
		for (int[] m : moves) {
			Play.frame(menu, m[0]);
			assertEquals(m[1], Play.intOf("mainMenuCursor"));
		}
		// Once any stage is unlocked, item 1 can be reached again.
		Play.set(gc, "lastUnlocked", 0);
		Play.frame(menu, DOWN);
		assertEquals("with a saved game continue is offered", 1, Play.intOf("mainMenuCursor"));
	}

	@Test
	public void levelSelectMovesOnlyOverTheUnlockedStages() throws Exception {
		Play.Step select = gc::handleLevelSelectInput;
		Play.set(gc, "lastUnlocked", 2);
		// resetSelection puts the cursor on the last unlocked stage, 2, so right wraps to 0 and
		// left wraps back to 2.
		gc.resetSelection();
		int[][] moves = {{RIGHT, 0}, {LEFT, 2}, {LEFT, 1}};
		for (int[] m : moves) {
			Play.frame(select, m[0]);
			assertEquals(m[1], Play.intOf("selection"));
		}
		// Confirm and right arrive in one frame and stage 1 is loaded, so confirm is handled
		// before the move.
		Play.frame(select, 5, RIGHT);
		assertEquals("confirm takes the stage shown before the move", 1, Play.intOf("stageIndex"));
		assertEquals(7, Play.scene());
	}

	@Test
	public void curtainClosesSwitchesAtItsMiddleAndOpens() throws Exception {
		// transitionOffset after each update: it closes to 170 in five steps, holds once, then
		// opens back to 0 in five, 11 updates in all.
		int[] offsets = {40, 80, 120, 150, 170, 170, 150, 120, 80, 40, 0};
		GameConfig.setScene((byte) 5);
		Flags.setScreen((byte) 2);
		// curtainScene is the scene switched to; the scene changes from 5 to 14 on the fifth
		// update, when the offset first reaches 170.
		Play.set(GameCanvas.class, "curtainScene", (byte) 14);
		Play.call(GameCanvas.class, "startSceneCurtain", (byte) 0);
		for (int i = 0; i < offsets.length; i++) {
			assertTrue(GameCanvas.stateTransition);
			// Key 5 is held through each update to check that the curtain swallows input.
			Play.frame(() -> {
				gc.updateSceneCurtain();
				assertFalse("keys are dropped under the curtain", GameConfig.isKeyPressed(5));
			}, 5);
			assertEquals(offsets[i], Play.getInt(GameCanvas.class, "transitionOffset"));
			assertEquals("the scene changes when closed", i < 4 ? 5 : 14, Play.scene());
		}
		assertFalse(GameCanvas.stateTransition);
		// The screen curtain runs the same 11 offsets and swaps screen 2 for 3 at the same step.
		Play.call(GameCanvas.class, "startScreenCurtain", (byte) 3);
		for (int i = 0; i < offsets.length; i++) {
			assertTrue(GameCanvas.screenTransition);
			gc.updateScreenCurtain();
			assertEquals(offsets[i], Play.getInt(GameCanvas.class, "transitionOffset"));
			assertEquals("the screen changes when closed", i < 4 ? 2 : 3, Play.screen());
		}
		assertFalse(GameCanvas.screenTransition);
	}

	@Test
	public void pagedTextScrollsWithinItsLines() throws Exception {
		Play.Step scroll = () -> Play.call(gc, "updatePagedTextScroll");
		// With 12 lines and 5 shown, firstLine runs from 0 to 12 - 5 = 7. The arrows show whether
		// either direction has lines left.
		Play.set(gc, "totalLines", 12);
		Play.set(gc, "visibleLines", 5);
		Play.set(gc, "firstLine", 0);
		Play.frame(scroll);
		assertArrows(false, true);
		for (int i = 0; i < 10; i++) {
			Play.frame(scroll, DOWN);
		}
		assertEquals("stops at lines - visible", 7, Play.intOf("firstLine"));
		assertArrows(true, false);
		Play.frame(scroll, UP);
		assertEquals(6, Play.intOf("firstLine"));
		assertArrows(true, true);
		// Key code 2 scrolls up as well; ten presses bring firstLine back to 0.
		for (int i = 0; i < 10; i++) {
			Play.frame(scroll, 2);
		}
		assertEquals(0, Play.intOf("firstLine"));
		// With 3 lines in a 5-line window nothing scrolls and neither arrow shows.
		Play.set(gc, "totalLines", 3);
		Play.frame(scroll, 8);
		assertEquals("a text that fits does not move", 0, Play.intOf("firstLine"));
		assertArrows(false, false);
	}

	private static void assertArrows(boolean up, boolean down) {
		assertEquals("up arrow", up, Play.get(gc, "canScrollUp"));
		assertEquals("down arrow", down, Play.get(gc, "canScrollDown"));
	}

	private static String[] split(String s, int chars, int height) throws Exception {
		// Width is given in characters and turned into pixels with charWidth; a height of 0 gives
		// one line per entry.
		return (String[]) Play.call(GameCanvas.class, "splitPages", s, chars * GameConfig.charWidth, height);
	}

	@Test
	public void splitPagesBreaksAtTheWidthTheHeightAndNewlines() throws Exception {
		// A long run breaks at the width, and newlines break without being kept. A page height of
		// two font lines joins two lines into one entry, and empty text gives no entries.
		assertArrayEquals(new String[] {"abc", "def", "g"}, split("abcdefg", 3, 0));
		assertArrayEquals(new String[] {"ab", "cd"}, split("ab\ncd", 3, 0));
		assertArrayEquals("two lines a page", new String[] {"abcdef", "g"}, split("abcdefg", 3, 2 * GameConfig.fontHeight));
		assertArrayEquals(new String[0], split("", 3, 0));
	}


	/** A strip of 11 glyph cells, 5 x 3 px each, cell i in its own colour. */
	private static Image strip, target;

	private static int colour(int cell) {
		// Red is (cell + 1) * 20, green (10 - cell) * 20, blue 0x80. Cell 0 is 20, 200, 128 and
		// cell 10 is 220, 0, 128, so every cell differs and none is white.
		return 0xFF000000 | (cell + 1) * 20 << 16 | (10 - cell) * 20 << 8 | 0x80;
	}

	/** What step draws into target: "x:glyph" for each glyph, the separator cell shown as a comma. */
	private static String drawn(Play.Step step) throws Exception {
		Graphics g = target.getGraphics();
		// The row is painted white before each draw so pixels left by an earlier draw cannot match
		// a cell.
		g.setClip(0, 0, 240, 3);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 3);
		step.run();
		int[] row = new int[240];
		target.getRGB(row, 0, 240, 0, 1, 240, 1);
		StringBuilder out = new StringBuilder();
		char last = ' ';
		for (int x = 0; x < 240; x++) {
			char c = ' ';
			for (int cell = 0; cell < 11; cell++) {
				// Alpha is forced opaque before comparing, since colour always returns alpha 0xFF.
				if ((row[x] | 0xFF000000) == colour(cell)) {
					c = cell == 10 ? ',' : (char) ('0' + cell);
				}
			}
			// A glyph is recorded only at its left edge, where the cell differs from the pixel
			// before. The one-pixel gap between digits lets two equal digits both show.
			if (c != ' ' && c != last) {
				out.append(out.length() == 0 ? "" : " ").append(x).append(':').append(c);
			}
			last = c;
		}
		return out.toString();
	}

	private static String aligned(long value, int align) throws Exception {
		// Cells of 5 x 3 from strip, drawn at x 50 and y 0, with align as the last argument.
		return drawn(() -> Play.call(GameCanvas.class, "drawAlignedNumber", target.getGraphics(), strip, 5, 3, value, 50, 0, align));
	}

	private static String number(int value) throws Exception {
		return drawn(() -> Play.call(GameCanvas.class, "drawNumber", target.getGraphics(), strip, value, 120, 0));
	}

	@Test
	public void numbersPutTheirDigitsInPlace() throws Exception {
		// Digits sit 6 px apart. Align 4 puts 305 at 51, 57 and 63, starting one pixel right of x;
		// align 8 ends the last 5-pixel digit at 49, just before x.
		assertEquals("align 4 starts at x + 1", "51:3 57:0 63:5", aligned(305, 4));
		assertEquals("align 8 ends at x", "33:3 39:0 45:5", aligned(305, 8));
		assertEquals("51:0", aligned(0, 4));
		assertEquals("below zero shows 0", "45:0", aligned(-7, 8));
		// drawNumber ends at x 120. 1234 takes five cells with the separator, cell 10, between the
		// 1 and the 234, while 800 gets no separator.
		assertEquals("ends at 120, a separator every three digits", "91:1 97:, 103:2 109:3 115:4", number(1234));
		assertEquals("no separator before the first digit", "103:8 109:0 115:0", number(800));
		assertEquals("0 draws nothing", "", number(0));
	}

}
