import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * 主游戏画布 - 处理渲染、输入和Canvas生命周期。
 */
public final class GameCanvas extends Canvas implements PlayerListener, Runnable {

	private Image backgroundImage;
	private Image characterImage2;
	private Image backgroundImage2;
	private Image barBgImage;
	private Image barImage;
	private static short[][] animSequences;
	private static short[][] levelData2;
	private short animIndex2;
	private Image helperImage;
	private Image background;
	private Image brightMsgCmdImage;
	private Image dialogImage;
	private Image marqueeImage;
	private int[] columnOffsets;
	private static int[][] iconTable;
	private static int[][] bonusStates;
	private static int textMarginX;
	private static int currentTotal;
	private String title;
	private String[] aboutLines;
	private String[] dialogLines;
	private String[] enemyNames;
	private String[] controlLines;
	private String[] textLines;
	private int levelIndex;
	private byte subState;
	private int[][] cellTable;
	public int currentStage;
	private int characterIndex;
	private int animTick;
	private byte phase;
	private int blinkA;
	private int cameraY;
	private int flashTimer2;
	private int effectTimer;
	private static byte fxState;
	private int counter;
	private String[] labels;
	private String[] captions;
	private long[][] timeValues;
	private int pageIndex;
	private int totalLines;
	private int visibleLines;
	int collisionCount;
	boolean canScrollUp;
	boolean bossSpawned;
	private static int bonusTimer2;
	private static boolean autoPlay;
	private int centerX;
	private static byte bonusPhase;
	private int bonusFrames;
	private boolean bonusActive;
	private static boolean demoMode;
	private boolean playTimeHintPending;
	private boolean chargeHintPending;
	private boolean earlyHintPending;
	private boolean lateHintPending;

	/* 绘制游戏简介。 */
	public final void drawIntro(Graphics g) {
		// For a 320-pixel screen the margins are 16 (top), 53 (text start) and 240 (text area
		// height).
		int topM = GameConfig.screenHeight / 20;
		int midH = GameConfig.screenHeight / 6;
		int areaH = GameConfig.screenHeight * 3 / 4;

		// Anchor 17 is TOP | HCENTER, 20 is TOP | LEFT, and 24 is TOP | RIGHT.
		g.drawImage(this.background, GameConfig.screenWidth >> 1, 0, 17);
		g.drawImage(this.dialogImage, GameConfig.screenWidth >> 1, topM, 17);
		g.setColor(255, 247, 153);
		// The title's top sits fontHeight above the dialog image's bottom edge, so the text fills
		// the image's last row band.
		drawText(g, "\u6e38\u620f\u7b80\u4ecb", GameConfig.screenWidth >> 1, topM + (this.dialogImage.getHeight() - GameConfig.fontHeight), 17);

		g.setColor(250, 205, 137);
		drawScrollText(g, this.dialogLines, this.textMarginX, midH, areaH, 20);
		drawRightSoftKey(g);
	}

	/* 绘制游戏规则。 */
	public final void drawRules(Graphics g) {
		int topM = GameConfig.screenHeight / 20;
		int midH = GameConfig.screenHeight / 6;
		int areaH = GameConfig.screenHeight * 3 / 4;

		g.drawImage(this.background, GameConfig.screenWidth >> 1, 0, 17);
		g.setColor(255, 247, 153);
		g.drawImage(this.dialogImage, GameConfig.screenWidth >> 1, topM, 17);
		drawText(g, "\u6e38\u620f\u89c4\u5219", GameConfig.screenWidth >> 1, topM + (this.dialogImage.getHeight() - GameConfig.fontHeight), 17);

		g.setColor(250, 205, 137);
		drawScrollText(g, this.enemyNames, this.textMarginX, midH, areaH, 20);
		drawRightSoftKey(g);
	}

	/* 绘制操作说明。 */
	public final void drawControls(Graphics g) {
		int topM = GameConfig.screenHeight / 20;
		int midH = GameConfig.screenHeight / 6;
		int areaH = GameConfig.screenHeight * 3 / 4;

		g.drawImage(this.background, GameConfig.screenWidth >> 1, 0, 17);
		g.drawImage(this.dialogImage, GameConfig.screenWidth >> 1, topM, 17);
		g.setColor(255, 247, 153);
		drawText(g, "\u64cd\u4f5c\u8bf4\u660e", GameConfig.screenWidth >> 1, topM + (this.dialogImage.getHeight() - GameConfig.fontHeight), 17);
		g.setColor(250, 205, 137);
		drawScrollText(g, this.controlLines, this.textMarginX, midH, areaH, 20);
		drawRightSoftKey(g);
	}

	/* 处理主菜单选择与方向键导航。 */
	public final void updateMenuInput() {
		// Confirm is checked before navigation, so the screen chosen uses the index from before
		// this frame's movement.
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
			switch (this.characterIndex) {
				case 0:
					GameConfig.changeScreen((byte) 11);
					break;
				case 1:
					GameConfig.changeScreen((byte) 12);
					break;
				case 2:
					GameConfig.changeScreen((byte) 13);
					break;
				default:
					break;
			}
		} else if (GameConfig.isKeyPressed(18)) {
			GameConfig.changeScreen((byte) 5);
		}

		if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
			// characterIndex wraps within 0 to 2 in both directions. It is shared with
			// updateSubMenuInput, so the highlighted item carries over between the two menus.
			this.characterIndex--;
			if (this.characterIndex < 0) {
				this.characterIndex = 2;
			}
		} else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
			this.characterIndex++;
			if (this.characterIndex > 2) {
				this.characterIndex = 0;
			}
		}
	}

	/* 更新画面，按返回键时切换界面。 */
	public final void selectOption() {
		updateBounce();
		if (GameConfig.isKeyPressed(18)) {
			GameConfig.changeScreen((byte) 10);
		}
	}

	/* 处理子菜单选择与方向键导航。 */
	public final void updateSubMenuInput() {
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) {
			switch (this.characterIndex) {
				case 0:
					Flags.enterScreen((byte) 7);
					break;
				case 1:
					Flags.enterScreen((byte) 8);
					break;
				case 2:
					Flags.enterScreen((byte) 9);
					break;
				default:
					break;
			}
		} else if (GameConfig.isKeyPressed(18)) {
			Flags.enterScreen((byte) 4);
		}

		if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) {
			this.characterIndex--;
			if (this.characterIndex < 0) {
				this.characterIndex = 2;
			}
		} else if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8)) {
			this.characterIndex++;
			if (this.characterIndex > 2) {
				this.characterIndex = 0;
			}
		}
	}

	/* 更新子菜单画面，按返回键时切换界面。 */
	public final void selectSubOption() {
		updateBounce();
		if (GameConfig.isKeyPressed(18)) {
			Flags.enterScreen((byte) 6);
		}
	}

	/* 绘制关于画面。 */
	public final void drawAbout(Graphics g) {
		int topM = GameConfig.screenHeight / 20;
		int midH = GameConfig.screenHeight / 6;
		int areaH = GameConfig.screenHeight * 3 / 4;

		g.drawImage(this.background, GameConfig.screenWidth >> 1, 0, 17);
		g.drawImage(this.dialogImage, GameConfig.screenWidth >> 1, topM, 17);
		g.setColor(255, 247, 153);
		drawText(g, "\u5173\u4e8e", GameConfig.screenWidth >> 1, topM + (this.dialogImage.getHeight() - GameConfig.fontHeight), 17);

		// 按可见行数从滚动位置开始绘制文本
		int textX = GameConfig.screenWidth >> 1;
		int textY = midH + 10;
		// With a 320-pixel screen, areaH is 240, and a 16-pixel font gives (240 - 10) / 16 = 14
		// lines.
		int lineCount = (areaH - 10) / GameConfig.fontHeight;
		// visibleLines is stored before the clamp below, so it can exceed totalLines when the text
		// is short.
		this.visibleLines = lineCount;
		this.totalLines = this.aboutLines.length;
		if (lineCount > this.totalLines) {
			lineCount = this.totalLines;
		}
		for (int line = 0; line < lineCount; line++) {
			// The visible count is clamped to the array length, but collisionCount is added
			// without a check, so it must stay at most totalLines minus the drawn line count or
			// the index runs past aboutLines.
			g.drawString(this.aboutLines[line + this.collisionCount], textX, textY + GameConfig.fontHeight * line, 17);
		}
		this.drawCursor(g, GameConfig.screenWidth >> 1, midH, 16, this.canScrollUp);
		this.drawCursor(g, GameConfig.screenWidth >> 1, midH + areaH, 32, this.bossSpawned);
		drawRightSoftKey(g);
	}

	/* 处理Back键（关闭子菜单/返回）。 */
	public final void handleBack() {
		updateBounce();
		if (GameConfig.isKeyPressed(18)) {
			GameConfig.changeScreen((byte) 5);
		}
	}

	/* 场景渲染（委托至各流程绘制方法）。 */
	public final void paintScene(Graphics g) {
		switch (this.levelIndex) {
			case 0:
				drawHud(g);
				this.drawArrow(g);
				this.drawHud2(g);
				this.drawLeftSoftKeyPressed(g);
				this.drawRightSoftKeyPressed(g);
				this.drawProgress(g, 1, 59);
				this.drawHealthBar(g, 1, 76);
				this.drawCounterPanel(g, 240, 80);
				this.drawValueRow(g, GameConfig.screenHeight - 20);
				this.drawCorner(g);
				if (this.bonusActive) {
					int currentX;
					int maxExtent;
					int imageWidth = this.marqueeImage.getWidth();
					// marqueeImage holds four strips stacked vertically, and bonusPhase 0 to 3
					// picks which strip to draw.
					int frameH = this.marqueeImage.getHeight() >> 2;
					int barY = 55;
					int barHeight = 20;

					drawTiledBar(g, 0,  barY, GameConfig.screenWidth, barHeight);
					switch (bonusPhase) {
						case 0:
							currentX = 0;
							maxExtent = currentX + GameConfig.screenWidth;
							// The x value is screenWidth - centerX, so the strip enters from the
							// right and moves left 3 pixels per update. The y value centres the
							// strip in the 20-pixel bar, for example 55 + (20 - 12) / 2 = 59 for a
							// 12-pixel strip.
							drawClippedImage(g, this.marqueeImage, 0, 0, imageWidth, frameH, maxExtent - this.centerX, barY + (barHeight - frameH >> 1));
							break;
						case 1:
							currentX = 0;
							maxExtent = currentX + GameConfig.screenWidth;
							drawClippedImage(g, this.marqueeImage, 0, frameH, imageWidth, frameH, maxExtent - this.centerX, barY + (barHeight - frameH >> 1));
							break;
						case 2:
							currentX = 0;
							maxExtent = currentX + GameConfig.screenWidth;
							drawClippedImage(g, this.marqueeImage, 0, frameH << 1, imageWidth, frameH, maxExtent - this.centerX, barY + (barHeight - frameH >> 1));
							break;
						case 3:
							currentX = 0;
							maxExtent = currentX + GameConfig.screenWidth;
							drawClippedImage(g, this.marqueeImage, 0, frameH * 3, imageWidth, frameH, maxExtent - this.centerX, barY + (barHeight - frameH >> 1));
							// In phase 3 the helper prompt blinks, drawn only on even bonusFrames.
							if (this.bonusFrames % 2 == 0) {
								g.drawImage(this.helperImage, GameConfig.screenWidth - (this.brightMsgCmdImage.getWidth() - this.helperImage.getWidth() >> 1), GameConfig.screenHeight - (this.brightMsgCmdImage.getHeight() << 1), 24);
								g.drawImage(this.brightMsgCmdImage, GameConfig.screenWidth, GameConfig.screenHeight - this.brightMsgCmdImage.getHeight(), 24);
							}
							break;
					}
					break;
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				drawHud(g);
				this.drawArrow(g);
				this.drawHud2(g);
				this.drawLeftSoftKeyPressed(g);
				this.drawRightSoftKeyPressed(g);
				this.drawProgress(g, 1, 59);
				this.drawHealthBar(g, 1, 76);
				this.drawCounterPanel(g, 240, 80);
				this.drawValueRow(g, GameConfig.screenHeight - 20);
				this.drawCorner(g);
				break;
		}
	}

	/* 每帧游戏逻辑更新。 */
	public final void updateGame() {
		boolean a2 = false;
		boolean a3;
		switch (this.levelIndex) {
			case 0:
				updateTimers();
				this.tickMessageTimer();
				this.advanceSlide();
				this.updateBar();
				updateProgress();
				if (this.bonusActive) {
					a2 = false;
					switch (bonusPhase) {
						case 0:
							this.centerX += 3;
							// centerX wraps only after passing screenWidth plus the image width,
							// so the strip fully leaves the left edge before restarting.
							a3 = this.centerX > GameConfig.screenWidth + this.marqueeImage.getWidth();
							if (a3) {
								this.centerX = 0;
							}
							this.bonusFrames--;
							// A timeout ends the bonus and sets bonusPhase to -1. Cancelling by
							// key below clears only bonusActive and leaves bonusPhase as it was.
							a2 = this.bonusFrames < 0;
							if (a2) {
								this.bonusActive = false;
								bonusPhase = -1;
							}
							a3 = false;
							// Each phase is dismissed by its own held key: 5 or 14 here, then 7,
							// 15 and 18 in the later phases.
							if (GameConfig.isKeyHeld(5)) {
								a3 = true;
							} else {
								a3 |= GameConfig.isKeyHeld(14);
							}
							if (a3) {
								this.bonusActive = false;
							}
							break;
						case 1:
							this.centerX += 3;
							a3 = this.centerX > GameConfig.screenWidth + this.marqueeImage.getWidth();
							if (a3) {
								this.centerX = 0;
							}
							this.bonusFrames--;
							a2 = this.bonusFrames < 0;
							if (a2) {
								this.bonusActive = false;
								bonusPhase = -1;
							}
							a3 = false;
							if (GameConfig.isKeyHeld(7)) {
								a3 = true;
							}
							if (a3) {
								this.bonusActive = false;
							}
							break;
						case 2:
							this.centerX += 3;
							a3 = this.centerX > GameConfig.screenWidth + this.marqueeImage.getWidth();
							if (a3) {
								this.centerX = 0;
							}
							this.bonusFrames--;
							a2 = this.bonusFrames < 0;
							if (a2) {
								this.bonusActive = false;
								bonusPhase = -1;
							}
							a3 = false;
							if (GameConfig.isKeyHeld(15)) {
								a3 = true;
							}
							if (a3) {
								this.bonusActive = false;
							}
							break;
						case 3:
							this.centerX += 3;
							a3 = this.centerX > GameConfig.screenWidth + this.marqueeImage.getWidth();
							if (a3) {
								this.centerX = 0;
							}
							this.bonusFrames--;
							a2 = this.bonusFrames < 0;
							if (a2) {
								this.bonusActive = false;
								bonusPhase = -1;
							}
							a3 = false;
							if (GameConfig.isKeyHeld(18)) {
								a3 = true;
							}
							if (a3) {
								this.bonusActive = false;
							}
							break;
					}
				}
				this.tickBlink2();
				if (demoMode) {
					if (this.chargeHintPending && GameData.chargeFull) {
						this.resetTimer((byte)2);
						this.chargeHintPending = false;
					}
					// Each demo hint fires at most once, because its pending flag is cleared. The
					// elapsed-time hints fire only if an update lands inside its 50-unit window.
					if (this.lateHintPending && Timer.elapsed >= 600 && Timer.elapsed <= 650) {
						this.resetTimer((byte)1);
						this.lateHintPending = false;
					}
					if (this.earlyHintPending && Timer.elapsed >= 120 && Timer.elapsed <= 170) {
						this.resetTimer((byte)0);
						this.earlyHintPending = false;
					}
					if (this.playTimeHintPending && GameData.getPlayTime() >= 3200L) {
						this.playTimeHintPending = false;
						this.resetTimer((byte)3);
					}
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				updateTimers();
				this.tickMessageTimer();
				this.advanceSlide();
				this.updateBar();
				updateProgress();
				this.tickBlink2();
				break;
		}

		// Key 18 is checked only when 17 is not pressed in the same frame. Key 17 also resets
		// currentStage to 0.
		if (GameConfig.isKeyPressed(17)) {
			startSound((byte) 4);
			this.currentStage = 0;
		} else if (GameConfig.isKeyPressed(18)) {
			startSound((byte) 3);
		}
	}

	/* 绘制顶部HUD面板（头像 + 三条属性条）。 */
	private void drawHud(Graphics g) {
		int barWidth = this.backgroundImage2.getWidth();
		// backgroundImage2 and barBgImage each hold three stacked rows (hp, mp, charge), each one
		// third of the image height.
		int rowHeight = this.backgroundImage2.getHeight() / 3;
		g.drawImage(this.backgroundImage, 0, 0, 20);
		byte portraitY = 8;
		byte portraitX = 2;
		switch(this.phase) {
			case 0:
				drawClippedImage(g, this.characterImage2, 0, 0, this.characterImage2.getWidth(), this.characterImage2.getHeight() / 3, portraitX, portraitY);
				break;
			case 1:
				// Phases 1 and 3 draw the lower half of the portrait image and phase 2 the upper
				// half, while phase 0 draws the first third.
				drawClippedImage(g, this.characterImage2, 0, this.characterImage2.getHeight() >> 1, this.characterImage2.getWidth(), this.characterImage2.getHeight() >> 1, portraitX, portraitY);
				break;
			case 2:
				drawClippedImage(g, this.characterImage2, 0, 0, this.characterImage2.getWidth(), this.characterImage2.getHeight() >> 1, portraitX, portraitY);
				break;
			case 3:
				drawClippedImage(g, this.characterImage2, 0, this.characterImage2.getHeight() >> 1, this.characterImage2.getWidth(), this.characterImage2.getHeight() >> 1, portraitX, portraitY);
		}
		// While flashing, the second and third thirds of the portrait alternate on blinkA parity,
		// drawn over the phase frame.
		if (GameData.isFlashing) {
			if (this.blinkA % 2 == 0) {
				drawClippedImage(g, this.characterImage2, 0, this.characterImage2.getHeight() / 3, this.characterImage2.getWidth(), this.characterImage2.getHeight() / 3, portraitX, portraitY);
			} else {
				drawClippedImage(g, this.characterImage2, 0, this.characterImage2.getHeight() / 3 << 1, this.characterImage2.getWidth(), this.characterImage2.getHeight() / 3, portraitX, portraitY);
			}
		}

		byte barX = 95;
		// Each bar width is value * barWidth / max, with the multiply done first to keep integer
		// precision, for example 30 * 80 / 120 = 20 pixels. maxHp, maxMp and maxCharge must be
		// non-zero.
		drawClippedImage(g, this.barBgImage, 0, 0, GameData.hpTrail * barWidth / GameData.maxHp, rowHeight, barX, 10);
		// The trail is drawn first in barBgImage and the current value over it, so only the part
		// beyond hp shows the trail.
		drawClippedImage(g, this.backgroundImage2, 0, 0, GameData.hp * barWidth / GameData.maxHp, rowHeight, barX, 10);
		drawClippedImage(g, this.barBgImage, 0, rowHeight, GameData.mpTrail * barWidth / GameData.maxMp, rowHeight, barX, 18);
		drawClippedImage(g, this.backgroundImage2, 0, rowHeight, GameData.mp * barWidth / GameData.maxMp, rowHeight, barX, 18);
		if (GameData.chargeFull) {
			// When charge is full, the bar alternates between the two images on animTick parity to
			// blink.
			if (this.animTick % 2 != 0) {
				drawClippedImage(g, this.barBgImage, 0, rowHeight << 1, GameData.charge * barWidth / GameData.maxCharge, rowHeight, barX, 26);
			} else {
				drawClippedImage(g, this.backgroundImage2, 0, rowHeight << 1, GameData.charge * barWidth / GameData.maxCharge, rowHeight, barX, 26);
			}
		} else if (GameData.isFlashing && this.animTick % 2 != 0) {
			drawClippedImage(g, this.barBgImage, 0, rowHeight << 1, GameData.charge * barWidth / GameData.maxCharge, rowHeight, barX, 26);
		} else {
			drawClippedImage(g, this.backgroundImage2, 0, rowHeight << 1, GameData.charge * barWidth / GameData.maxCharge, rowHeight, barX, 26);
		}

		byte textY = 9;
		// Numbers and separators use fixed pixel positions matching the three bar rows at y 10, 18
		// and 26.
		drawSmallNumber(g, this.barImage, GameData.hp, 66, textY);
		drawSmallNumber(g, this.barImage, GameData.maxHp, 86, textY);
		drawGlyph(g, this.barImage, 71, textY, '/');
		textY = 17;
		drawSmallNumber(g, this.barImage, GameData.mp, 66, textY);
		drawSmallNumber(g, this.barImage, GameData.maxMp, 82, textY);
		drawGlyph(g, this.barImage, 71, textY, '/');
		textY = 25;
		drawSmallNumber(g, this.barImage, GameData.charge, 73, textY);
		drawGlyph(g, this.barImage, 78, textY, '%');
	}

	/* 切换头像帧阶段。 */
	private void setCase(byte newPhase) {
		// Phase 1 sets cameraY to 2 and phases 2 and 3 set it to 0. Any other value leaves cameraY
		// unchanged, but phase is always assigned.
		switch(newPhase) {
			case 1:
				this.cameraY = 2;
				break;
			case 2:
			case 3:
				this.cameraY = 0;
		}

		this.phase = newPhase;
	}
}
