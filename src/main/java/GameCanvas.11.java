import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Canvas whose update2 advances one step of the current phase: 1 runs dialog panels, 2 runs the
 * stage-end tally and 3 runs the timed event sequence.
 */
public final class GameCanvas extends Canvas implements PlayerListener, Runnable {

	private Image barImage;
	private short y;
	private Image arrowImage2;
	private Image bottomImage;
	private Image cursorImage;
	private Image barFrameImage;
	private static int textMarginX;
	private String title;
	private String title2;
	private String[] dialogLines;
	private int selectedIndex;
	private int currentStage2;
	private int[] bestScores;
	private static byte phase;
	private byte mode;
	private byte eventType;
	private int[][] mapData;
	public int currentStage;
	private int[] enemyXs;
	private static int elapsedTime;
	private int blinkA;
	private int blinkB;
	private byte direction;
	private int bossHealth;
	private int auxValue;
	private int charIndex;
	private int bonusPoints;
	private int coinsCollected;
	private int counter;
	private String[] messages;
	private String[][] configLines;
	private int[][] levelData;
	private static int[] frameDelays;
	private int levelWidth;
	private int frameIndex;
	private int levelHeight;
	private int cameraBoundX;
	private int cameraBoundY;
	private int bonusTally;
	private int countdown;
	private static int[] bounceSteps;
	private int bounceIndex;
	private int bounceOffset;
	private int damageTaken;
	private int flashTimerB;
	private int flashTimer;
	private static int barValue;
	private static int barDisplayValue;
	private static int barMax;
	private static int avatarType;
	private static byte barState;
	private static int barTimer;
	private static boolean barVisible;
	private static boolean secondaryFlag;
	private static boolean demoMode;
	private boolean stateFlag;
	private boolean pendingFlag;
	private static Player musicPlayer;

	public final void update2() {
		switch (phase) {
			case 1: {

				switch (direction) {
					case 0: {
						// levelData[counter] is read in pairs: the even slot is the panel kind (0
						// to 5 slide in, 6 shows at once) and the slot after it indexes
						// configLines.
						switch (levelData[counter][coinsCollected]) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5: {
								// slide the dialog panel in
								bossHealth += cursorImage.getWidth() / 5;
								if (bossHealth >= cursorImage.getWidth()) {
									bossHealth = cursorImage.getWidth();
									direction = 2;
								}
								break;
							}
							case 6: {
								direction = 2;
								break;
							}
							default:
								break;
						}
						break;
					}
					case 1: {
						switch (levelData[counter][coinsCollected]) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5: {
								bossHealth += cursorImage.getWidth() / 5;
								if (bossHealth >= cursorImage.getWidth()) {
									bossHealth = cursorImage.getWidth();
									direction = 2;
								}
								break;
							}
							case 6: {
								direction = 2;
								break;
							}
							default:
								break;
						}
						break;
					}
					case 2: {
						// Keys 16 or 18 skip the rest of the dialog.
						if (InputManager.isHeld(16) || InputManager.isHeld(18)) {
							charIndex = 0;
							bonusPoints = 0;
							direction = 4;
						} else if (InputManager.isHeld(14) || InputManager.isHeld(5)) {
							// The first confirm press reveals the whole current line; only a press
							// while the line is already fully shown moves on to the next line.
							if (charIndex
									< configLines[levelData[counter][coinsCollected + 1]][bonusPoints].length()) {
								charIndex = configLines[levelData[counter][coinsCollected + 1]][bonusPoints].length();
							} else {
								charIndex = 0;
								bonusPoints++;
							}

							// Past the last line of this configLines entry the panel slides out.
							if (bonusPoints >= configLines[levelData[counter][coinsCollected + 1]].length) {
								direction = 3;
							}
						}
						// Wraps the blink counters well before Integer.MAX_VALUE so they never go
						// negative.
						if (++blinkA > Integer.MAX_VALUE - 10) {
							blinkA = 0;
						}
						if (++blinkB > Integer.MAX_VALUE - 10) {
							blinkB = 0;
						}
						break;
					}
					case 3: {
						switch (levelData[counter][coinsCollected]) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5: {
								// slide the dialog panel out
								bossHealth -= cursorImage.getWidth() / 5;
								if (bossHealth <= 0) {
									charIndex = 0;
									bonusPoints = 0;
									// Advance to the next pair; once the row is used up the dialog
									// ends.
									coinsCollected += 2;
									direction = 1;
									if (coinsCollected >= levelData[counter].length) {
										direction = 4;
									}
								}
								break;
							}
							case 6: {
								bonusPoints = 0;
								coinsCollected += 2;
								direction = 1;
								if (counter >= configLines.length) {
									counter = configLines.length - 1;
								}
								if (coinsCollected >= levelData[counter].length) {
									direction = 4;
								}
								break;
							}
							default:
								break;
						}
						break;
					}
					case 4: {
						coinsCollected = charIndex = bonusPoints = 0;
						Flags.pauseFlag = false;
						// counter is clamped to the last row, so a later dialog replays that row
						// instead of indexing past the array.
						if (++counter >= levelData.length) {
							counter = levelData.length - 1;
						}
						break;
					}
					default:
						break;
				}
				// Key 17 leaves the dialog from any step.
				if (InputManager.isHeld(17)) {
					startSound((byte) 4);
					currentStage = 0;
				}
				return;
			}
			case 2: {

				switch (mode) {
					case 0:
						break;
					case 1: {
						InputManager.updateInput();

						// frameIndex is incremented before the bounds check, so frameDelays must
						// hold at least one entry.
						levelWidth += frameDelays[frameIndex++];
						if (frameIndex >= frameDelays.length) {
							setSubPhase((byte) 2);
						}
						InputManager.updateInput();

						break;
					}
					case 2: {
						InputManager.updateInput();
						// World updates run only on every third countdown tick here; mode 4
						// updates on every tick.
						if (countdown % 3 == 0) {
							// Slots run from the last down; slots 3 to 13 stay frozen in this mode
							// and slots from 14 up also animate.
							for (int i = Flags.sprites.length - 1; i >= 0; i--) {
								if (Flags.sprites[i] != null && Flags.sprites[i].active) {
									switch (i) {
										case 0:
											Flags.sprites[i].update();
											break;
										case 1:
										case 2:
											Flags.sprites[i].update();
											break;
										case 3:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
										case 10:
										case 11:
										case 12:
										case 13:
											break;
										default:
											Flags.sprites[i].update();
											Flags.sprites[i].animate();
											break;
									}
								}
							}

							getInstance().updateGame();
							getInstance();
							advanceAnimation();

							getInstance().maybeStartFlash();

							getInstance();
							GameCanvas.tickBlink();
						}

						countdown--;
						if (countdown < 0) {
							setSubPhase((byte) 3);
						}
						InputManager.updateInput();
						break;
					}
					case 3: {
						InputManager.updateInput();
						if (countdown % 3 == 0) {
							for (int i = Flags.sprites.length - 1; i >= 0; i--) {
								if (Flags.sprites[i] != null && Flags.sprites[i].active) {
									switch (i) {
										case 0:
											Flags.sprites[i].update();
											break;
										case 1:
										case 2:
											Flags.sprites[i].update();
											break;
										case 3:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
										case 10:
										case 11:
										case 12:
										case 13:
											break;
										default:
											Flags.sprites[i].update();
											break;
									}
								}
							}

							getInstance().updateGame();
							getInstance();
							advanceAnimation();

							getInstance().maybeStartFlash();

							getInstance();
							GameCanvas.tickBlink();
						}

						countdown--;
						if (countdown < 0) {
							setSubPhase((byte) 4);
						}
						InputManager.updateInput();
						break;
					}
					case 4: {
						InputManager.updateInput();
						for (int i = Flags.sprites.length - 1; i >= 0; i--) {
							if (Flags.sprites[i] != null && Flags.sprites[i].active) {
								switch (i) {
									case 0:
										Flags.sprites[i].update();
										break;
									case 1:
									case 2:
										Flags.sprites[i].update();
										break;
									case 3:
									case 4:
									case 5:
									case 6:
									case 7:
									case 8:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
										break;
									default:
										Flags.sprites[i].update();
										break;
								}
							}
						}

						getInstance().updateGame();
						getInstance();
						advanceAnimation();

						getInstance().maybeStartFlash();

						getInstance();
						GameCanvas.tickBlink();
						countdown--;
						if (countdown < 0) {
							setSubPhase((byte) 5);
						}
						InputManager.updateInput();
						break;
					}
					case 5: {
						levelHeight += frameDelays[frameIndex++];
						if (frameIndex >= frameDelays.length) {
							setSubPhase((byte) 6);
						}
						break;
					}
					case 6: {
						cameraBoundX += frameDelays[frameIndex++];
						if (frameIndex >= frameDelays.length) {
							setSubPhase((byte) 7);
						}
						// a key press skips the count-up
						if (InputManager.isHeld(5) || InputManager.isHeld(14)) {
							setSubPhase((byte) 7);
						}
						break;
					}
					case 7: {
						cameraBoundY += frameDelays[frameIndex++];
						if (frameIndex >= frameDelays.length) {
							setSubPhase((byte) 8);
						}

						if (InputManager.isHeld(5) || InputManager.isHeld(14)) {
							setSubPhase((byte) 8);
						}
						break;
					}
					case 8: {
						bonusTally += frameDelays[frameIndex++];
						if (frameIndex >= frameDelays.length) {
							setSubPhase((byte) 9);
						}

						if (InputManager.isHeld(5) || InputManager.isHeld(14)) {
							setSubPhase((byte) 9);
						}
						break;
					}
					case 9: {
						tickAnimation();
						if (InputManager.isHeld(14)
								|| InputManager.isHeld(5)) {
							int level = calcLevel(calcScore(elapsedTime, ScoreRecord.playTime));
							// Keeps the higher of the stored best and the new level.
							if (bestScores[currentStage2] <= level) {
								bestScores[currentStage2] = level;
							}
							ScoreRecord.storeResult(calcScore(elapsedTime, ScoreRecord.playTime));
							// unlock the next stage
							switch (currentStage2) {
								case 0: {
									if (selectedIndex <= 1) {
										selectedIndex = 1;
									}
									demoMode = false;
									break;
								}
								case 1: {
									if (selectedIndex <= 2) {
										selectedIndex = 2;
									}
									break;
								}
								case 2: {
									if (selectedIndex <= 3) {
										selectedIndex = 3;
									}
									break;
								}
								case 3: {
									if (selectedIndex <= 4) {
										selectedIndex = 4;
									}
									break;
								}
								case 4: {
									if (selectedIndex <= 4) {
										selectedIndex = 4;
									}
									break;
								}
								default:
									break;
							}
							saveData();
							Flags.pauseFlag = false;
							if (currentStage2 >= 4) {

								startSound((byte) 13);
							} else {
								startSound((byte) 10);
							}
						}
						break;
					}
					default:
						break;
				}

				return;
			}
			case 3: {

				switch (eventType) {
					case 0:
						return;
					case 1: {
						InputManager.updateInput();
						// damageTaken is 0 on entry, so this step lasts one tick before the two
						// 20-tick steps.
						damageTaken--;
						if (damageTaken < 0) {
							setTimerPhase((byte) 2);
						}
						InputManager.updateInput();
						return;
					}
					case 2: {
						InputManager.updateInput();
						// In this event every active slot updates, including 3 to 13.
						if (damageTaken % 3 == 0) {
							for (int i = Flags.sprites.length - 1; i >= 0; i--) {
								if (Flags.sprites[i] != null && Flags.sprites[i].active) {
									switch (i) {
										case 0:
											Flags.sprites[i].update();
											break;
										case 1:
										case 2:
											Flags.sprites[i].update();
											break;
										case 3:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
										case 10:
										case 11:
										case 12:
										case 13:
											Flags.sprites[i].update();
											break;
										default:
											Flags.sprites[i].update();
											break;
									}
								}
							}

							getInstance().updateGame();
							getInstance();
							advanceAnimation();

							getInstance().maybeStartFlash();

							getInstance();
							GameCanvas.tickBlink();
						}

						damageTaken--;
						if (damageTaken < 0) {
							setTimerPhase((byte) 3);
						}
						InputManager.updateInput();
						return;
					}
					case 3: {
						InputManager.updateInput();
						for (int i = Flags.sprites.length - 1; i >= 0; i--) {
							if (Flags.sprites[i] != null && Flags.sprites[i].active) {
								switch (i) {
									case 0:
										Flags.sprites[i].update();
										break;
									case 1:
									case 2:
										Flags.sprites[i].update();
										break;
									case 3:
									case 4:
									case 5:
									case 6:
									case 7:
									case 8:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
										Flags.sprites[i].update();
										break;
									default:
										Flags.sprites[i].update();
										break;
								}
							}
						}

						getInstance().updateGame();
						getInstance();
						advanceAnimation();

						getInstance().maybeStartFlash();

						getInstance();
						GameCanvas.tickBlink();
						damageTaken--;
						if (damageTaken < 0) {
							setTimerPhase((byte) 4);
						}
						InputManager.updateInput();
						return;
					}
					case 4: {
						bounceOffset += bounceSteps[bounceIndex++];
						if (bounceIndex >= bounceSteps.length) {
							setTimerPhase((byte) 5);
						}
						InputManager.updateInput();
						return;
					}
					case 5: {
						tickAnimation();
						// Key 17 is checked first and returns, so it wins when both keys are held.
						if (InputManager.isHeld(17)) {

							startSound((byte) 12);
							return;
						}
						if (InputManager.isHeld(18)) {

							startSound((byte) 11);
						}
						break;
					}
					default:
						break;
				}

				break;
			}
			default:
				break;
		}

	}

	public final void setPhase(byte newPhase) {
		// Entering a phase also resets its first step.
		switch (phase = newPhase) {
			case 1: {
				direction = 0;
				return;
			}
			case 2: {
				setSubPhase((byte) 1);
				return;
			}
			case 3: {
				setTimerPhase((byte) 1);
				break;
			}
			default:
				break;
		}
	}

	public static final byte getPhase() {
		return phase;
	}

	private void setSubPhase(byte subPhase) {
		switch (subPhase) {
			case 1: {
				levelWidth = 0;
				frameIndex = 0;
				break;
			}
			case 2: {
				countdown = 20;
				break;
			}
			case 3: {
				countdown = 20;
				break;
			}
			case 4: {
				countdown = 20;
				break;
			}
			case 5: {
				levelHeight = 0;
				frameIndex = 0;
				break;
			}
			case 6: {
				cameraBoundX = 0;
				frameIndex = 0;
				break;
			}
			// Entering a count-up mode first sets the previous mode's value to the full sum of
			// frameDelays, so a key skip still shows the finished total; with delays 3, 5 and 2 a
			// skipped value becomes 10.
			case 7: {
				cameraBoundX = 0;
				for (int i = 0; i < frameDelays.length; i++) {
					cameraBoundX += frameDelays[i];
				}
				cameraBoundY = 0;
				frameIndex = 0;
				break;
			}
			case 8: {
				cameraBoundY = 0;
				for (int i = 0; i < frameDelays.length; i++) {
					cameraBoundY += frameDelays[i];
				}
				bonusTally = 0;
				frameIndex = 0;
				break;
			}
			case 9: {
				bonusTally = 0;
				for (int i = 0; i < frameDelays.length; i++) {
					bonusTally += frameDelays[i];
				}
				break;
			}
			default:
				break;
		}
		// mode is set after the reset above so the new step starts with fresh counters.
		mode = subPhase;
	}

	private void setTimerPhase(byte timerPhase) {
		switch (timerPhase) {
			case 1: {
				damageTaken = 0;
				break;
			}
			case 2: {
				damageTaken = 20;
				break;
			}
			case 3: {
				damageTaken = 20;
				break;
			}
			case 4: {
				bounceOffset = 0;
				bounceIndex = 0;
				break;
			}
			default:
				break;
		}
		// eventType is set after the reset above so the new step starts with fresh counters.
		eventType = timerPhase;
	}

	public final void drawRandomLines(Graphics gc) {
		switch (currentStage2) {
			case 0: {
				return;
			}
			case 1: {
				// Fixed 240 by 320 area, independent of screenWidth and screenHeight.
				gc.setClip(0, 0, 240, 320);
				gc.setColor(13421772);
				for (int i = 0; i < 20; i++) {
					int x1 = SpriteRenderer.randomRange(0, 240);
					int y1 = SpriteRenderer.randomRange(0, 320);
					gc.drawLine(x1, y1, x1 + 3, y1 + 10);
				}
				break;
			}
			default:
				break;
		}
	}

	public final void drawFlash(Graphics gc) {
		switch (currentStage2) {
			case 0: {
				return;
			}
			case 1: {
				if (flashTimerB > 0) {
					if (flashTimerB % 2 == 0) {
						gc.setColor(16777215);
						gc.fillRect(0, 0, InputManager.screenWidth, InputManager.screenHeight);
					}
				}
				// Counts down on every draw, also past zero; from 5 the white fill shows at 4 and
				// 2, so the screen flickers twice.
				flashTimerB--;
				break;
			}
			default:
				break;
		}
	}

	public final void maybeStartFlash() {
		switch (currentStage2) {
			case 0: {
				return;
			}
			case 1: {
				if (SpriteRenderer.randomChance(50) == 1) {
					flashTimerB = 5;
				}
				break;
			}
			default:
				break;
		}
	}

	private void drawArrow(Graphics gc) {
		if (flashTimer > 0) {
			// Skipped when the timer is a multiple of 5, so over the 30 ticks set by showMessage
			// the arrow blinks.
			if (flashTimer % 5 != 0) {
				gc.drawImage(arrowImage2, InputManager.screenWidth - arrowImage2.getWidth(),
						(InputManager.screenHeight >> 1) - arrowImage2.getHeight(),
						10);
			}
		}
	}

	private void tickMessageTimer() {
		if (flashTimer > 0) {
			flashTimer--;
		}
	}

	public final void showMessage() {
		flashTimer = 30;
	}

	private void drawHealthBar(Graphics gc, int y, int z) {
		if (!barVisible) {
			return;
		}
		// Fill width is the frame width less 19 pixels of border, so a 100-pixel frame gives 81.
		int w = barFrameImage.getWidth() - 10 - 3 - 3 - 3;

		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		gc.drawImage(barFrameImage, 1, 76, 20);

		drawAlignedNumber(gc, barImage, 3, 5, barValue, 45, 79, 8);
		drawAlignedNumber(gc, barImage, 3, 5, barMax, 50, 79, 4);

		// lost health still draining, drawn under the current value
		gc.setColor(230, 0, 18);
		// Multiplying before dividing keeps integer precision: with w 81, barDisplayValue 50 and
		// barMax 100 the fill is 4050 / 100 = 40 pixels. barMax must not be zero here or on the
		// next fill.
		gc.fillRect(17, 85, w * barDisplayValue / barMax, 4);

		gc.setColor(180, 212, 101);
		gc.fillRect(17, 85, w * barValue / barMax, 4);

		switch (barState) {
			case 0: {
				return;
			}
			case 1: {
				drawPlayerHead(gc, (4), 79);
				return;
			}
			case 2: {
				// In the blinking state the head shows only on even barTimer values.
				if (barTimer % 2 == 0) {
					drawPlayerHead(gc, (4), 79);
				}
				break;
			}
			default:
				break;
		}
	}

	private void updateBar() {
		switch (barState) {
			case 0: {
				return;
			}
			case 1: {
				if (barDisplayValue > barValue) {
					// Drains by one hundredth of barMax per tick, 3 per tick for barMax 300, and
					// may end up to one step below barValue; with barMax under 100 the step is 0
					// and the value holds still.
					barDisplayValue -= barMax / 100;
				}
				// When the drained value reaches zero the bar switches to its blinking state.
				if (barDisplayValue <= 0) {
					setPhaseTimer((byte) 2);
					return;
				}
				break;
			}
			case 2: {
				barTimer--;
				if (barTimer < 0) {
					barVisible = false;
					setPhaseTimer((byte) 0);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Arguments in order: current value, drained value drawn behind it, maximum, avatarType.
	 */
	public static void startBar(int x, int y, int c, int d) {
		barValue = x;
		barDisplayValue = y;
		barMax = c;
		avatarType = d;
		barVisible = true;
		setPhaseTimer((byte) 1);
	}

}
