import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

// This file shows one section of the GameCanvas class, covering its drawing helpers for
// counters, soft keys, progress bars, animated icons, the level select screen and the
// state and timer updates. Members declared in other sections are listed below, with the
// ones this section calls.
// Used here, declared in other parts:
//   private void setCase(byte state)
//   private void drawPanel(Graphics graphics, int x, int y, int width, int height)
//   private static void setClipRegion(Graphics graphics)
public final class GameCanvas extends Canvas implements PlayerListener, Runnable {

	private static Image[] frameSeq;
	private static short[][] sequences;
	private static short[][] sets;
	private static short[] draw0;
	private short flipLay1;
	private Image cmdOkImage;
	private Image cmdBackImage;
	private Image arrowImage;
	private Image cmdMsg;
	private Image cmdBoardImage;
	private Image background;
	private Image groundTile;
	private Image buttonPressImage;
	private Image panelImage;
	private Image comboNumImg;
	private Image comboText;
	private Image animatedIcon;
	private Image cmd_up_image;
	private Image overlayImage;
	private Image dialogImage;
	private Image mapBoardImage;
	private Image gameOverImage;
	private Image introImg;
	private Image endImg;
	private Image helpImage;
	private Image mapLevelImage;
	private Image countTextImage;
	private Image[] levelPreviews;
	private Image borderTile;
	private Image borderCorner;
	private Image fiveDg;
	private Image poundDg;
	private Image fiveMarkDg;
	private Image lineImage;
	private int[] counts;
	private static int[][] table;
	private static int counter;
	private String message;
	private String[] helpLines;
	private int lastUnlocked;
	private int chosenLevel;
	private int[] levelGrades;
	private byte curState;
	private int[][] grid;
	private int animFrame;
	private byte phase;
	private int cameraX;
	private int cameraY;
	private static byte gameMode;
	private int[] levelData;
	private int[] stageData;
	private int[] scoreB;
	private static int comboStep;
	private static int comboX;
	private static int comboValue;
	private int blinkA;
	private int blinkB;
	private Image myButtonImage;
	private Image myButtonTextImage;
	private int animTick2;
	private int selection;
	private int scrollOffset;

	/**
	 * The number is right-aligned to end at 240 + comboX and the label starts there, so the label
	 * follows the digits. The digit strip is read as 10 equal cells.
	 */
	private void drawComboText(Graphics g, int x, int y) {
		switch (gameMode) {
		case 0:
			return;
		case 1:
		case 2:
		case 3:
			drawAlignedNumber(g, comboNumImg, comboNumImg.getWidth() / 10, comboNumImg.getHeight(), comboValue,
					240 + comboX, 80, 8);
			g.drawImage(comboText, 240 + comboX, 80, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}
	}

	/**
	 * Each call slides the combo label by the next step. The modes chain 1 -> 2 -> 3 -> 0 as each
	 * step array runs out. A step is read before the length check, so each array must hold at
	 * least one entry.
	 */
	private void nextState() {
		switch (gameMode) {
		case 1:
			comboX += levelData[comboStep++];
			if (comboStep >= levelData.length)
				stateInit((byte) 2);
			break;
		case 2:
			comboX += stageData[comboStep++];
			if (comboStep >= stageData.length)
				stateInit((byte) 3);
			break;
		case 3:
			comboX += scoreB[comboStep++];
			if (comboStep >= scoreB.length) {
				comboValue = 0;
				stateInit((byte) 0);
			}
			break;
		case 0:
		default:
			break;
		}
	}

	/**
	 * Modes 1 to 3 keep comboX, so each phase continues from where the previous one stopped.
	 */
	private static void stateInit(byte newMode) {
		gameMode = newMode;
		switch (newMode) {
		case 0:
			comboStep = 0;
			comboX = 0;
			break;
		case 1:
		case 2:
		case 3:
			comboStep = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Centred variant with a 1 px gap between digits and a symbol after the number. For 3 digits
	 * of width 8, xOffset is 12, so the digits land at x + 12, x + 3 and x - 6 and the symbol at x
	 * + 36. The strip needs at least 12 cells.
	 */
	private static void drawLongNumber(Graphics graphics, Image digitImage, int digitWidth, int digitHeight, long value,
			int x, int y, int anchor) {
		if (value < 0)
			value = 0;
		String numStr = String.valueOf(value);
		int numDigits = numStr.length();
		int xOffset = (numDigits * digitWidth) >> 1;

		if (value <= 0) {
			drawClippedImage(graphics, digitImage, digitWidth * 0, 0, digitWidth, digitHeight, x - digitWidth + xOffset,
					y);
			return;
		}
		int digit;
		for (int i = 0; i < numDigits; ++i) {
			digit = (int) value % 10;
			drawClippedImage(graphics, digitImage, digit * digitWidth, 0, digitWidth, digitHeight,
					x - i * digitWidth - i + xOffset, y);
			value /= 10;
		}
		// trailing symbol from cell 11 of the digit strip
		drawClippedImage(graphics, digitImage, digitWidth * 11, 0, digitWidth, digitHeight,
				x + numDigits * digitWidth + xOffset, y);
	}

	/**
	 * Digits go right to left from the units digit, at a pitch of digitWidth + 1. With align 4 the
	 * leftmost digit starts at x + 1: for 3 digits of width 8 the offset is 27, so the units digit
	 * lands at x + 19 and the hundreds at x + 1. With align 8, or any unlisted value, the units
	 * digit ends at x.
	 */
	private static void drawAlignedNumber(Graphics graphics, Image digitImage, int digitWidth, int digitHeight,
			long value, int x, int y, int align) {
		if (value < 0)
			value = 0;

		String numStr = String.valueOf(value);
		int numDigits = numStr.length();
		int xOffset = 0;
		switch (align) {
		case 8: // right
			xOffset = 0;
			break;
		case 1: // center
			xOffset = (numDigits * digitWidth) >> 1;
			break;
		case 4: // left
			xOffset = numDigits * digitWidth + numDigits;
			break;
		}

		if (value <= 0)
			drawClippedImage(graphics, digitImage, 0 * digitWidth, 0, digitWidth, digitHeight,
					x - digitWidth + xOffset, y);
		else {
			int digit;
			for (int i = 0; i < numDigits; ++i) {
				digit = (int) value % 10;
				drawClippedImage(graphics, digitImage, digit * digitWidth, 0, digitWidth, digitHeight,
						x - i * digitWidth - digitWidth + xOffset - i, y);
				value /= 10;
			}
		}
	}

	/**
	 * Fixed 3 x 5 glyphs at a 4 px pitch, drawn leftward from x: 125 puts 5 at x, 2 at x - 4 and 1
	 * at x - 8. Zero or negative draws a single 0.
	 */
	private static void drawSmallNumber(Graphics g, Image font,
			int number, int x, int y) {
		if (number <= 0)
			drawClippedImage(g, font, 0, 0, 3, 5, x, y);
		else {
			for (int i = 0; number > 0; ++i, number /= 10) {
				drawClippedImage(g, font, (number % 10) * 3, 0, 3, 5, x - i * 3
						- i, y);
			}
		}
	}

	private void drawLeftSoftKey(Graphics g) {
		g.drawImage(cmdBoardImage, 0, Engine.screenHeight
				- cmdBoardImage.getHeight(), 0);
		g.drawImage(cmdOkImage, cmdBoardImage.getWidth() >> 1, Engine.screenHeight - (cmdBoardImage.getHeight() >> 1),
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawRightSoftKey(Graphics g) {
		DrawUtil.drawTransformed(g, cmdBoardImage, Engine.screenWidth,
				Engine.screenHeight - cmdBoardImage.getHeight(),
				Graphics.TOP | Graphics.RIGHT, DrawUtil.mirror);
		g.drawImage(cmdBackImage, Engine.screenWidth
				- (cmdBoardImage.getWidth() >> 1), Engine.screenHeight - (cmdBoardImage.getHeight() >> 1),
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawLeftSoftKeyPressed(Graphics g) {
		g.drawImage(cmdBoardImage, 0, Engine.screenHeight
				- cmdBoardImage.getHeight(), 0);
		g.drawImage(arrowImage, cmdBoardImage.getWidth() >> 1, Engine.screenHeight - (cmdBoardImage.getHeight() >> 1),
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawRightSoftKeyPressed(Graphics g) {
		DrawUtil.drawTransformed(g, cmdBoardImage, Engine.screenWidth,
				Engine.screenHeight - cmdBoardImage.getHeight(),
				Graphics.TOP | Graphics.RIGHT, DrawUtil.mirror);
		g.drawImage(cmdMsg, Engine.screenWidth
				- (cmdBoardImage.getWidth() >> 1), Engine.screenHeight - (cmdBoardImage.getHeight() >> 1),
				Graphics.VCENTER | Graphics.HCENTER);
	}

	private void drawBottomCenterBlink(Graphics g) {
		DrawUtil.drawTransformed(g, cmdBoardImage, Engine.screenWidth >> 1, Engine.screenHeight,
				Graphics.BOTTOM | Graphics.HCENTER, DrawUtil.rotate90);
		g
				.drawImage(fiveDg, Engine.screenWidth >> 1, Engine.screenHeight
						- (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
		// Shown 3 ticks in 4.
		if (blinkA % 4 != 0)
			g.drawImage(fiveMarkDg, (Engine.screenWidth >> 1) + 1,
					Engine.screenHeight - (cmdBoardImage.getHeight() >> 1),
					Graphics.VCENTER | Graphics.LEFT);
	}

	private void drawBlinkRight(Graphics g) {
		DrawUtil.drawTransformed(g, cmdBoardImage, Engine.screenWidth,
				Engine.screenHeight - cmdBoardImage.getHeight(),
				Graphics.TOP | Graphics.RIGHT, DrawUtil.mirror);
		g.drawImage(poundDg, Engine.screenWidth - (cmdBoardImage.getWidth() >> 1), Engine.screenHeight
				- (cmdBoardImage.getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
		if (blinkB % 3 != 0)
			g.drawImage(lineImage, Engine.screenWidth
					- (cmdBoardImage.getWidth() >> 1) + 1, Engine.screenHeight - (cmdBoardImage.getHeight() >> 1),
					Graphics.VCENTER | Graphics.LEFT);
	}

	/**
	 * Selector 0 picks the upper half of myButtonTextImage and 1 the lower half; other values use
	 * the upper half. The button is a right-anchored image and its mirror meeting at the screen
	 * centre, raised so the text row sits in its middle. The text shows 5 ticks in 6.
	 */
	private void drawProgressBar(Graphics g, int i) {
		int width = myButtonTextImage.getWidth();
		int halfHeight = myButtonTextImage.getHeight() >> 1;
		int y = Engine.screenHeight - (Engine.barHeight << 1);
		int sy = 0;
		switch (i) {
		case 0:
			sy = 0;
			break;
		case 1:
			sy = myButtonTextImage.getHeight() >> 1;
			break;
		}
		g.drawImage(myButtonImage, Engine.screenWidth >> 1, y
				- ((myButtonImage.getHeight() - halfHeight) >> 1),
				Graphics.TOP | Graphics.RIGHT);
		DrawUtil.drawTransformed(g, myButtonImage, Engine.screenWidth >> 1, y
				- ((myButtonImage.getHeight() - halfHeight) >> 1),
				Graphics.TOP | Graphics.LEFT, DrawUtil.mirror);

		if (animTick2 % 6 != 0)
			drawClippedImage(g, myButtonTextImage, 0, sy, width, halfHeight,
					(Engine.screenWidth >> 1) - (width >> 1), y);
	}

	/**
	 * Advances flipLay1 once per call, wrapping at the sequence length, so the animation speed
	 * follows the paint rate. The frames sit 5 px inside the icon's sides, the right one mirrored.
	 */
	private void drawAnimatedIcon(Graphics g, int y, boolean hf) {
		if (hf) {
			g.drawImage(animatedIcon, (Engine.screenWidth >> 1), y,
					Graphics.TOP | Graphics.HCENTER);
			DrawUtil.drawFrame(frameSeq, g, sets[sequences[0][flipLay1]],
					draw0, (Engine.screenWidth >> 1) - animatedIcon.getWidth() / 2
							+ 5, y + animatedIcon.getHeight() / 2, 0, false);
			DrawUtil.drawFrame(frameSeq, g, sets[sequences[0][flipLay1]],
					draw0, (Engine.screenWidth >> 1) + animatedIcon.getWidth() / 2
							- 5, y + animatedIcon.getHeight() / 2, 0, true);
			flipLay1++;
			if (flipLay1 >= sequences[0].length)
				flipLay1 = 0;
		} else {
			g.drawImage(cmd_up_image, (Engine.screenWidth >> 1), y,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Frames are stacked vertically; mirror picks the strip's second column instead of flipping
	 * the image.
	 */
	private static void drawStripFrame(Graphics g, Image image, int centerX,
			int y, int numx, int numy, int frame, boolean mirror) {
		int frame_width = numx;
		int frame_height = numy;
		int drawX = centerX - (frame_width >> 1);
		int drawY = y;
		if (mirror)
			drawClippedImage(g, image, frame_width, frame * frame_height,
					frame_width, frame_height, drawX, drawY);
		else
			drawClippedImage(g, image, 0, frame * frame_height, frame_width,
					frame_height, drawX, drawY);
	}

	private void tickAnimation() {
		animTick2++;
	}

	private void drawGroundRow(Graphics g) {
		for (int i = 0; i < 15; i++) {
			g.drawImage(groundTile, groundTile.getWidth() * i, Engine.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	private void updateTimers() {
		switch (phase) {
		case 1:
			cameraY--;
			if (cameraY < 0)
				setCase((byte) 2);
			break;
		case 2:
			cameraY--;
			if (cameraY < 0)
				setCase((byte) 3);
			break;
		case 3:
			cameraY--;
			if (cameraY < 0)
				setCase((byte) 0);
			break;
		case 0:
			break;
		}

		if (Stage.playing) {
			// Wrapping keeps cameraX within 0..65535.
			cameraX++;
			if (cameraX > 0xffff)
				cameraX = 0;
		}

		if (Stage.animating)
			animFrame++;
		else if (Stage.playing)
			animFrame++;

		// lower the shown values by 1% of their range until they equal their targets
		if (Stage.barTarget != Stage.barValue)
			Stage.barValue -= Stage.barMax / 100;
		if (Stage.gaugeTarget != Stage.gaugeValue)
			Stage.gaugeValue -= Stage.gaugeMax / 100;
	}

	private static void drawGlyph(Graphics g, Image img, int x, int y,
			char ch) {
		int offset = 12;
		int charWidth = img.getWidth() / offset;
		int height = img.getHeight();

		if (ch == '/') {
			g.drawRegion(img, charWidth * 10, 0, charWidth, height,
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
		} else if (ch == '%') {
			g.drawRegion(img, charWidth * 11, 0, charWidth, height,
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
		} else if (ch == ',') {
			g.drawRegion(img, charWidth * 12, 0, charWidth, height,
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void paintLevelSelect(Graphics g) {

		// The count label and one grade cell are centred as a pair. countX is the pair's left edge
		// and gradeX is the cell's left edge at the right end. With a 240 px screen, a 60 px label
		// and 20 px cells, countX is 80 and gradeX is 140.
		int countX = (Engine.screenWidth >> 1)
				- ((countTextImage.getWidth() + mapLevelImage.getWidth() / 5) / 2);
		int gradeX = (Engine.screenWidth >> 1)
				+ ((countTextImage.getWidth() + mapLevelImage.getWidth() / 5) / 2)
				- mapLevelImage.getWidth() / 5;
		int rowY = Engine.screenHeight - Engine.screenHeight / 5;
		int helpX = (Engine.screenWidth >> 1) - (helpImage.getWidth() >> 1);

		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawPanel(g, 5 + 5, 5 + 3, 220, 280);

		drawGroundRow(g);

		for (int i = 0; i < 5; ++i) {
			g.drawImage(mapBoardImage, 23 + i * 39, 21, Graphics.LEFT
					| Graphics.TOP);
			drawClippedImage(g, introImg, 0, i * 13, 25, 13, 29 + i * 39, 25);
			// Unlocked levels get the second 25 px column of their label row drawn over the first.
			if (i <= lastUnlocked)
				drawClippedImage(g, introImg, 25, i * 13, 25, 13, 29 + i * 39,
						25);
		}

		g.drawImage(dialogImage, Engine.screenWidth >> 1, 46, Graphics.TOP | Graphics.HCENTER);

		drawClippedImage(g, gameOverImage, selection * 72, 0, 72, 22, 84, 48);

		g.drawImage(endImg, 21 + selection * 39, 19,
				Graphics.LEFT | Graphics.TOP);

		// The preview window is 180 x 100. The two copies sit one preview width apart, so the
		// window stays filled while scrollOffset runs up to that width, as long as the preview is
		// at least 180 px wide.
		g.setClip((Engine.screenWidth >> 1) - 90, 80, 180, 100);

		// the preview scrolls sideways, drawn twice so it wraps around
		g.drawImage(levelPreviews[selection], levelPreviews[selection].getWidth() - scrollOffset, 80,
				Graphics.LEFT | Graphics.TOP);
		g.drawImage(levelPreviews[selection], 0 - scrollOffset, 80,
				Graphics.LEFT | Graphics.TOP);

		int lWidth = 184;
		int lHeight = 104;

		// The 184 x 104 frame starts 2 px left of and above the preview window, leaving a 2 px
		// margin around it.
		int lx = (Engine.screenWidth >> 1) - 90 - 2;
		int ly = 78;
		// Edge tiles are clipped away from the corner squares, and the corners are drawn last
		// under the full frame clip.
		g.setClip(lx + borderTile.getWidth(), ly,
				lWidth - (borderTile.getWidth() << 1), lHeight);
		for (int i = 0; i < lWidth / borderTile.getWidth(); ++i) {
			g.drawImage(borderTile, lx + i * borderTile.getWidth(), ly,
					Graphics.LEFT | Graphics.TOP);
			DrawUtil.drawTransformed(g, borderTile, lx + i * borderTile.getWidth(), ly + lHeight,
					Graphics.BOTTOM | Graphics.LEFT,
					DrawUtil.flip);

		}

		g.setClip(lx, ly + borderTile.getWidth(), lWidth, lHeight
				- (borderTile.getWidth() << 1));

		// A tile turned by 90 or 270 degrees is as tall as the upright tile is wide, so stepping
		// by getWidth keeps the side tiles touching.
		for (int i = 0; i < lHeight / borderTile.getWidth(); ++i) {
			DrawUtil
					.drawTransformed(g, borderTile, lx, ly + i
							* borderTile.getWidth(), Graphics.LEFT | Graphics.TOP,
							DrawUtil.rotate90);
			DrawUtil.drawTransformed(g, borderTile, lx + lWidth, ly + i
					* borderTile.getWidth(), Graphics.RIGHT | Graphics.TOP, DrawUtil.rotate270);
		}
		g.setClip(lx, ly, lWidth, lHeight);
		g.drawImage(borderCorner, lx, ly, Graphics.LEFT
				| Graphics.TOP);
		DrawUtil.drawTransformed(g, borderCorner, lx + lWidth, ly, Graphics.RIGHT
				| Graphics.TOP, DrawUtil.mirror);
		DrawUtil.drawTransformed(g, borderCorner, lx, ly + lHeight,
				Graphics.LEFT | Graphics.BOTTOM, DrawUtil.flip);
		DrawUtil.drawTransformed(g, borderCorner, lx + lWidth,
				ly + lHeight, Graphics.RIGHT
						| Graphics.BOTTOM, DrawUtil.rotate180);
		setClipRegion(g);
		setClipRegion(g);

		// helpImage holds 10 rows, two per level: selection s uses rows 2s and 2s + 1, the second
		// drawn 2 px below the first.
		drawClippedImage(g, helpImage, 0, (selection << 1)
				* helpImage.getHeight() / 10, helpImage.getWidth(),
				helpImage.getHeight() / 10, helpX, 0xc3);
		drawClippedImage(g, helpImage, 0, (selection << 1)
				* helpImage.getHeight() / 10 + (helpImage.getHeight() / 10),
				helpImage.getWidth(), helpImage.getHeight() / 10, helpX,
				0xc3 + helpImage.getHeight() / 10 + 2);

		drawClippedImage(g, countTextImage, 0, (countTextImage.getHeight() / 4)
				* 3, countTextImage.getWidth(), countTextImage.getHeight() / 4,
				countX, rowY - countTextImage.getHeight() / 4 / 2);

		g.setColor(0x000000);
		g.drawLine(25, 0xbb, 214, 0xbb);
		g.setColor(0x4d4948);
		g.drawLine(25, 0xbc, 214, 0xbc);

		g.setColor(0x000000);
		g.drawLine(25, 0xe0, 214, 0xe0);
		g.setColor(0x4d4948);
		g.drawLine(25, 0xe1, 214, 0xe1);

		// -1 means no grade yet: draw two dashes instead
		if (levelGrades[selection] == -1) {
			g.setColor(0x000000);
			g.fillRect(gradeX + 5 - 1, rowY - 2, 18, 4);
			g.fillRect(gradeX + 5 + 18 + 3 - 1, rowY - 2, 18, 4);
			g.setColor(0xfece5d);
			g.fillRect(gradeX + 5, rowY - 1, 16, 2);
			g.fillRect(gradeX + 18 + 5 + 3, rowY - 1, 16, 2);
		} else {
			// mapLevelImage holds 5 grade cells, so grades run from 0 to 4.
			drawClippedImage(g, mapLevelImage, (mapLevelImage.getWidth() / 5)
					* levelGrades[selection], 0, mapLevelImage.getWidth() / 5,
					mapLevelImage.getHeight(), gradeX, rowY - mapLevelImage.getHeight()
							/ 2);
		}

		drawLeftSoftKey(g);
		drawRightSoftKey(g);
	}

	/**
	 * Confirming reads selection before the moves below, so a confirm and a move in the same
	 * update pick the level shown before the move.
	 */
	public final void handleInput3() {
		scrollOffset++;
		if (scrollOffset % levelPreviews[selection].getWidth() == 0)
			scrollOffset = 0;

		if (Engine.isKeyPressed(14) || Engine.isKeyPressed(17)
				|| Engine.isKeyPressed(5)) {
			switch (selection) {
			case 0:
				chosenLevel = 0;
				break;
			case 1:
				chosenLevel = 1;
				break;
			case 2:
				chosenLevel = 2;
				break;
			case 3:
				chosenLevel = 3;
				break;
			case 4:
				chosenLevel = 4;
				break;
			}
			Engine.setState((byte) 7);
		} else if (Engine.isKeyPressed(18)) {
			Engine.setState((byte) 5);
		}

		// Moving wraps within 0..lastUnlocked, so locked levels can never be selected.
		if (Engine.isKeyPressed(10) || Engine.isKeyPressed(4)) {
			selection--;
			if (selection < 0) {
				selection = lastUnlocked;
				return;
			}
		} else if (Engine.isKeyPressed(12) || Engine.isKeyPressed(6)) {
			selection++;
			if (selection > lastUnlocked)
				selection = 0;
		}
	}

	public final void resetSelection() {
		selection = lastUnlocked;
	}

	/**
	 * Draws the width x height cell at (x, y) inside src with its top-left corner at (anchor,
	 * offset) on screen. The clip is set to the target rectangle and the whole image is shifted so
	 * only that cell shows. setClip replaces the clip rather than intersecting it, so any clip the
	 * caller had set is gone once this returns.
	 */
	public static final void drawClippedImage(Graphics g, Image src, int x,
			int y, int width, int height, int anchor, int offset) {
		g.setClip(anchor, offset, width, height);
		g.drawImage(src, anchor - x, offset - y, Graphics.TOP
				| Graphics.LEFT);
		setClipRegion(g);
	}

	private static int transitionOffset;
	private static byte curModuleVoice;
	private static int lastWaveTime;
	private int[] outSteps;
	private static int lastBlipTime;
	private int[] inSteps;
	private int flashTimer;
	private String[] textLines;
	private static boolean enabled;
	private static byte mode;
	private boolean ready;
	private boolean visible;

	private static byte flag1;
	private static byte flag3;
	private static byte flag4;

	public static boolean stateTransition;
	public static boolean screenTransition;

	/**
	 * Entering phase 0 rewinds the slide-in and zeroes the offset. Entering phase 2 rewinds only
	 * the slide-out index, so the slide-out continues from wherever the slide-in left
	 * transitionOffset.
	 */
	private static void setStateA(byte i) {
		switch (i) {
		case 2:
			lastBlipTime = 0;
			break;
		case 0:
			lastWaveTime = 0;
			transitionOffset = 0;
			break;
		}
		flag1 = i;
	}

	private static void setStateB(byte i) {
		switch (i) {
		case 2:
			lastBlipTime = 0;
			break;
		case 0:
			lastWaveTime = 0;
			transitionOffset = 0;
			break;
		}
		flag3 = i;
	}

	private static void startSound(byte i) {
		screenTransition = true;
		flag4 = i;
		setStateB((byte) 0);
	}

	/**
	 * Phase 0 slides in by inSteps and then switches the engine to curModuleVoice. Phase 1 holds
	 * for exactly one update. Phase 2 slides out by outSteps and clears stateTransition. With an
	 * empty inSteps the switch happens on the first update.
	 */
	public final void updateStateA() {
		switch (flag1) {
		case 0:
			transitionOffset += (lastWaveTime < inSteps.length) ? inSteps[lastWaveTime++]
					: 0;
			if (lastWaveTime >= inSteps.length) {
				setStateA((byte) 1);
				Engine.setState(curModuleVoice);
			}
			break;
		case 1:
			setStateA((byte) 2);
			break;
		case 2:
			transitionOffset += (lastBlipTime < outSteps.length) ? outSteps[lastBlipTime++]
					: 0;
			if (lastBlipTime >= outSteps.length)
				stateTransition = false;
			break;
		}
		// Keys are cleared on every update, so input given during a transition is dropped.
		Engine.clearKeys();
	}

	/**
	 * Same phases as updateStateA, but the midpoint shows screen flag4 and the end clears
	 * screenTransition. Both use the same step counters and transitionOffset, so running both at
	 * once advances them twice per frame.
	 */
	public final void updateStateB() {
		switch (flag3) {
		case 0:
			transitionOffset += (lastWaveTime < inSteps.length) ? inSteps[lastWaveTime++]
					: 0;
			if (lastWaveTime >= inSteps.length) {
				setStateB((byte) 1);
				Screens.show(flag4);
			}
			break;
		case 1:
			setStateB((byte) 2);
			break;
		case 2:
			transitionOffset += (lastBlipTime < outSteps.length) ? outSteps[lastBlipTime++]
					: 0;
			if (lastBlipTime >= outSteps.length)
				screenTransition = false;
			break;
		}
		Engine.clearKeys();
	}

	/**
	 * Unlike the update methods, these step with no phase check; once an array is used up they add
	 * 0.
	 */
	private void stepOut() {
		transitionOffset += (lastBlipTime < outSteps.length) ? outSteps[lastBlipTime++]
				: 0;
	}

	private void stepIn() {
		transitionOffset += (lastWaveTime < inSteps.length) ? inSteps[lastWaveTime++]
				: 0;
	}
}
