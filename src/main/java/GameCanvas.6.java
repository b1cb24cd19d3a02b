import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// This file holds one fragment of the GameCanvas class; the remaining fragments sit in other files.
// This fragment covers the panel border, the gold counter and its blink timer, the cursor, the shop
// menu input handling and the number rendering. It uses these members, which are declared in other fragments:
//   private static void drawClippedImage(Graphics graphics, Image image, int srcX, int srcY, long w, int h, int x, int y)
//   private static void drawAlignedNumber(Graphics graphics, Image image, int w, int h, long value, int x, int y, int anchor)
//   private static void setIntroState(byte state)
//   private static void startSound(byte sound)
public final class GameCanvas extends Canvas implements PlayerListener, Runnable {

    private Image panelImage;
    private Image ceilingImage;
    private Image bottomMsg;
    private Image buttonImage;
    private Image countDigits;

    private Image backImage;

    private Image bonusImage;

    public int[] counters;
    private int columnOffsets[];

    private int countF;

    private boolean paused2;
    public int itemIndex;

    public int tabIndex;

    private int[][] enemyStats;
    private int[][] bossStats;
    private static int[][] iconTable;
    private static int[][] bonusStates;

    private int[][] equipTable;
    private int gem;

    private String title;

    private byte phase;

    private int blinkTimer2;
    private int frameCounter;
    private int hero;
    private int bonusExp;

    private static byte gameMode;

    private static int scoreA;

    private static int elapsedTime;

    private Image myButtonTextImage;
    private byte direction;

    private int counter;
    private int cameraBoundX;

    private static boolean autoPlay;
    private static byte bonusPhase;

    private boolean loaded;
    private boolean active;

    /**
     * Draws a framed bar across the full screen width from four rectangles, each inset one pixel
     * more at top and bottom. With top 100 and height 20, the outer black rows are 100 to 119, the
     * light rows 101 to 118, the inner black rows 102 to 117 and the brown fill 103 to 116.
     * Heights of 6 or less leave no fill.
     */
    private static void drawPanelBorder(Graphics graphics, int top, int height) {
        int y = top;
        int h = height;
        int screenWidth = GameConfig.screenWidth;
        graphics.setColor(0);
        graphics.fillRect(0, y, screenWidth, h);
        graphics.setColor(255, 225, 168);
        graphics.fillRect(0, y + 1, screenWidth, h - 2);
        graphics.setColor(0);
        graphics.fillRect(0, y + 2, screenWidth, h - 4);
        graphics.setColor(132, 50, 36);
        graphics.fillRect(0, y + 3, screenWidth, h - 6);
    }

    /**
     * Draws the gold counter over a 13-pixel-high strip at y = 40. While the blink timer runs, it
     * uses the countDigits glyphs at x = 138. Otherwise it uses the buttonImage glyphs at x = 140.
     */
    private void drawHud2(Graphics graphics) {
        int width = bottomMsg.getWidth();
        // buttonImage holds eleven glyphs in one row: ten digits plus a separator. countDigits
        // holds ten.
        int iconWidth = buttonImage.getWidth() / 11;
        int height = buttonImage.getHeight();
        // Centres the glyphs in the 13-pixel row. A glyph height of 9 gives iconY = 40 + 2 = 42. A
        // countDigits height of 11 then gives digitY = 42 - 1 = 41, so both glyph sets share a
        // centre line.
        int iconY = 40 + (13 - height) / 2;
        int digitWidth = countDigits.getWidth() / 10;
        int digitHeight = countDigits.getHeight();
        int digitY = iconY - (digitHeight - height) / 2;
        if (blinkTimer2 > 0) {
            drawClippedImage(graphics, bottomMsg, 0, 0, width, 13, 95, 40);
            drawAlignedNumber(graphics, countDigits, digitWidth, digitHeight, GameData.getGold(), 138, digitY, 4);
            return;
        }
        drawClippedImage(graphics, bottomMsg, 0, 0, width, 13, 95, 40);
        drawAlignedNumber(graphics, buttonImage, iconWidth, height, GameData.getGold(), 140, iconY, 4);
    }

    /**
     * Counts the blink down by one per call and stops at zero.
     */
    private void tickBlink2() {
        if (blinkTimer2 > 0) {
            blinkTimer2--;
        }
    }

    /**
     * Restarts only once the previous blink has run out, so repeated calls never stretch a blink
     * past three ticks.
     */
    public final void startBlink() {
        if (blinkTimer2 <= 0) {
            blinkTimer2 = 3;
        }
    }

    /**
     * Blinks by drawing on two of every three frames. Each style is a five-step triangle 10 pixels
     * across at its base. Styles 4 and 8 widen leftward, with 8 sitting one pixel further right
     * than 4. Style 16 widens downward and style 32 upward. Any other style draws nothing.
     */
    private void drawCursor(Graphics graphics, int x, int y, int style, boolean visible) {
        if (!visible) {
            return;
        }
        if (frameCounter % 3 != 0) {
            switch (style) {
                case 4:
                    graphics.setColor(207, 169, 114);
                    graphics.fillRect(x - 1, y - 1, 2, 2);
                    graphics.fillRect(x - 1 - 1, y - 2, 2, 4);
                    graphics.fillRect(x - 1 - 2, y - 3, 2, 6);
                    graphics.fillRect(x - 1 - 3, y - 4, 2, 8);
                    graphics.fillRect(x - 1 - 4, y - 5, 2, 10);
                    return;
                case 8:
                    graphics.setColor(207, 169, 114);
                    graphics.fillRect(x, y - 1, 2, 2);
                    graphics.fillRect(x - 1, y - 2, 2, 4);
                    graphics.fillRect(x - 2, y - 3, 2, 6);
                    graphics.fillRect(x - 3, y - 4, 2, 8);
                    graphics.fillRect(x - 4, y - 5, 2, 10);
                    break;
                case 16:
                    graphics.setColor(207, 169, 114);
                    graphics.fillRect(x - 1, y - 1 - 2, 2, 2);
                    graphics.fillRect(x - 2, y - 1 - 1, 4, 2);
                    graphics.fillRect(x - 3, y - 1, 6, 2);
                    graphics.fillRect(x - 4, y - 1 + 1, 8, 2);
                    graphics.fillRect(x - 5, y - 1 + 2, 10, 2);
                    return;
                case 32:
                    graphics.setColor(207, 169, 114);
                    graphics.fillRect(x - 1, y - 1 + 2, 2, 2);
                    graphics.fillRect(x - 2, y - 1 + 1, 4, 2);
                    graphics.fillRect(x - 3, y - 1, 6, 2);
                    graphics.fillRect(x - 4, y - 1 - 1, 8, 2);
                    graphics.fillRect(x - 5, y - 1 - 2, 10, 2);
                    return;
                default:
                    break;
            }
        }
    }

    public final void selectSubOption() {
        // counters[1] is the open tab (0 to 2), counters[0] the selected item and counters[2] the
        // state shown for it. While paused2 is set, a confirmation prompt is open. Keys 14, 17 and
        // 5 confirm and key 18 cancels. Tab 0 is split again by counters[0], and every inner case
        // leaves through the label, so there is no fall-through into tab 1.
        label:   switch (counters[1]) {
            case 0:
                switch (counters[0]) {
                    case 0:
                    {
                        GameCanvas canvas = this;
                        if (paused2) {
                            if (GameConfig.isPressed(14) || GameConfig.isPressed(17)
                                    || GameConfig.isPressed(5)) {
                                // Entries are bought strictly in order through hero, which only
                                // ever advances. Once hero reaches the table length, confirming
                                // just closes the prompt.
                                if (canvas.hero < canvas.enemyStats.length
                                        && canvas.enemyStats[canvas.hero][1] <= GameData.getGold()) {
                                    canvas.enemyStats[canvas.hero][0] = 1;
                                    GameData.deductGold(canvas.enemyStats[canvas.hero][1]);
                                    // The level granted by the bought entry is clamped so it never
                                    // exceeds maxLevel, and selectedLevel follows the clamped
                                    // value.
                                    if ((GameData.level = canvas.enemyStats[canvas.hero][2]) > GameData.maxLevel) {
                                        GameData.level = GameData.maxLevel;
                                    }
                                    GameData.selectedLevel = GameData.level;
                                    canvas.counters[2] = canvas.enemyStats[canvas.hero][0];
                                    canvas.hero++;
                                }
                                canvas.paused2 = false;
                            } else if (GameConfig.isPressed(18)) {
                                canvas.paused2 = false;
                            }
                            break label;
                        }
                        // Left and right wrap tabIndex over 0 to 2 and prime counters[2] and the
                        // tone for the tab being entered. This holds only while tabIndex equals
                        // counters[1].
                        if (GameConfig.isPressed(11) || GameConfig.isPressed(2)) {
                            canvas.tabIndex--;
                            if (canvas.tabIndex < 0) {
                                canvas.tabIndex = 2;
                            }
                            canvas.itemIndex = 0;
                            canvas.counters[0] = 0;
                            canvas.counters[1] = canvas.tabIndex;
                            canvas.counters[2] = canvas.equipTable[0][0];
                            if (GameData.bonusSlots[0] == -1) {
                                GameData.playTone((byte) 10);
                            } else {
                                GameData.playTone(GameData.bonusSlots[0]);
                            }
                        } else if (GameConfig.isPressed(13) || GameConfig.isPressed(8)) {
                            canvas.tabIndex++;
                            if (canvas.tabIndex > 2) {
                                canvas.tabIndex = 0;
                            }
                            canvas.itemIndex = 0;
                            canvas.counters[0] = 0;
                            canvas.counters[1] = canvas.tabIndex;
                            canvas.counters[2] = iconTable[0][0];
                            GameData.playTone((byte) iconTable[0][2]);
                        } else if (GameConfig.isPressed(10) || GameConfig.isPressed(4)) {
                            canvas.itemIndex--;
                            if (canvas.itemIndex < 0) {
                                canvas.itemIndex = 1;
                            }
                            canvas.counters[0] = canvas.itemIndex;
                            canvas.counters[2] = canvas.bossStats[canvas.itemIndex][0];
                        } else if (GameConfig.isPressed(12) || GameConfig.isPressed(6)) {
                            canvas.itemIndex++;
                            if (canvas.itemIndex > 1) {
                                canvas.itemIndex = 0;
                            }
                            canvas.counters[0] = canvas.itemIndex;
                            canvas.counters[2] = canvas.bossStats[canvas.itemIndex][0];
                        }
                        // This test is not chained to the navigation branch above. A confirm read
                        // in the same call as a move opens the prompt for the newly selected item.
                        if (GameConfig.isPressed(14) || GameConfig.isPressed(17) || GameConfig.isPressed(5)) {
                            canvas.paused2 = true;
                            canvas.counters[2] = canvas.enemyStats[canvas.itemIndex][0];
                        } else if (GameConfig.isPressed(18)) {
                            startSound((byte) 2);
                        }
                        break label;
                    }
                    case 1:
                    {
                        GameCanvas canvas = this;
                        if (paused2) {
                            if (GameConfig.isPressed(14) || GameConfig.isPressed(17)
                                    || GameConfig.isPressed(5)) {
                                if (canvas.bonusExp < canvas.bossStats.length
                                        && canvas.bossStats[canvas.bonusExp][1] <= GameData.getGold()) {
                                    canvas.bossStats[canvas.bonusExp][0] = 1;
                                    GameData.deductGold(canvas.bossStats[canvas.bonusExp][1]);
                                    // Same rule as the level purchase: the bonus is clamped to
                                    // maxBonus, and bonusExp advances so each entry is offered
                                    // once.
                                    if ((GameData.selectedBonus = canvas.bossStats[canvas.bonusExp][2]) > GameData.maxBonus) {
                                        GameData.selectedBonus = GameData.maxBonus;
                                    }
                                    GameData.selectedBonusValue = GameData.selectedBonus;
                                    canvas.counters[2] = canvas.bossStats[canvas.bonusExp][0];
                                    canvas.bonusExp++;
                                }
                                canvas.paused2 = false;
                            } else if (GameConfig.isPressed(18)) {
                                canvas.paused2 = false;
                            }
                            break label;
                        }
                        if (GameConfig.isPressed(11) || GameConfig.isPressed(2)) {
                            canvas.tabIndex--;
                            if (canvas.tabIndex < 0) {
                                canvas.tabIndex = 2;
                            }
                            canvas.itemIndex = 0;
                            canvas.counters[0] = 0;
                            canvas.counters[1] = canvas.tabIndex;
                            canvas.counters[2] = canvas.equipTable[0][0];
                            if (GameData.bonusSlots[0] == -1) {
                                GameData.playTone((byte) 10);
                            } else {
                                GameData.playTone(GameData.bonusSlots[0]);
                            }
                        } else if (GameConfig.isPressed(13) || GameConfig.isPressed(8)) {
                            canvas.tabIndex++;
                            if (canvas.tabIndex > 2) {
                                canvas.tabIndex = 0;
                            }
                            canvas.itemIndex = 0;
                            canvas.counters[0] = 0;
                            canvas.counters[1] = canvas.tabIndex;
                            canvas.counters[2] = iconTable[0][0];
                            GameData.playTone((byte) iconTable[0][2]);
                        } else if (GameConfig.isPressed(10) || GameConfig.isPressed(4)) {
                            canvas.itemIndex--;
                            if (canvas.itemIndex < 0) {
                                canvas.itemIndex = 1;
                            }
                            canvas.counters[0] = canvas.itemIndex;
                            canvas.counters[2] = canvas.enemyStats[canvas.itemIndex][0];
                        } else if (GameConfig.isPressed(12) || GameConfig.isPressed(6)) {
                            canvas.itemIndex++;
                            if (canvas.itemIndex > 1) {
                                canvas.itemIndex = 0;
                            }
                            canvas.counters[0] = canvas.itemIndex;
                            canvas.counters[2] = canvas.enemyStats[canvas.itemIndex][0];
                        }
                        if (GameConfig.isPressed(14) || GameConfig.isPressed(17) || GameConfig.isPressed(5)) {
                            canvas.paused2 = true;
                            canvas.counters[2] = canvas.bossStats[canvas.itemIndex][0];
                        } else if (GameConfig.isPressed(18)) {
                            startSound((byte) 2);
                        }
                        break label;
                    }
                    default:
                        break label;
                }
            case 1:
            {
                GameCanvas canvas = this;
                if (paused2) {
                    if (GameConfig.isPressed(14) || GameConfig.isPressed(17)
                            || GameConfig.isPressed(5)) {
                        // An icon can be bought only once (flag 0) and only when the gold covers
                        // its price. A successful buy appends its tone to the owned list at
                        // countF, so bonusStates needs a row for every icon.
                        if (iconTable[canvas.counters[0]][0] == 0 && iconTable[canvas.counters[0]][1] <= GameData.getGold()) {
                            GameData.deductGold(iconTable[canvas.counters[0]][1]);
                            iconTable[canvas.counters[0]][0] = 1;
                            bonusStates[canvas.countF][0] = 1;
                            bonusStates[canvas.countF][1] = iconTable[canvas.counters[0]][2];
                            canvas.countF ++;
                            canvas.counters[2] = iconTable[canvas.counters[0]][0];
                        }
                        // The tone plays and the prompt closes whether or not the purchase went
                        // through.
                        GameData.playTone((byte) iconTable[canvas.counters[0]][2]);
                        canvas.paused2 = false;
                    } else if (GameConfig.isPressed(18)) {
                        GameData.playTone((byte) iconTable[canvas.counters[0]][2]);
                        canvas.paused2 = false;
                    }
                } else {
                    if (GameConfig.isPressed(11) || GameConfig.isPressed(2)) {
                        canvas.tabIndex--;
                        if (canvas.tabIndex < 0) {
                            canvas.tabIndex = 2;
                        }
                        canvas.itemIndex = 0;
                        canvas.counters[0] = 0;
                        canvas.counters[1] = canvas.tabIndex;
                        canvas.counters[2] = canvas.enemyStats[0][0];
                    } else if (GameConfig.isPressed(13) || GameConfig.isPressed(8)) {
                        canvas.tabIndex++;
                        if (canvas.tabIndex > 2) {
                            canvas.tabIndex = 0;
                        }
                        canvas.itemIndex = 0;
                        canvas.counters[0] = 0;
                        canvas.counters[1] = canvas.tabIndex;
                        canvas.counters[2] = canvas.equipTable[0][0];
                        if (GameData.bonusSlots[0] == -1) {
                            GameData.playTone((byte) 10);
                        } else {
                            GameData.playTone(GameData.bonusSlots[0]);
                        }
                    } else if (GameConfig.isPressed(10) || GameConfig.isPressed(4)) {
                        // The shop cursor wraps over 0 to 9, so iconTable must have at least ten
                        // rows.
                        canvas.itemIndex--;
                        if (canvas.itemIndex < 0) {
                            canvas.itemIndex = 9;
                        }
                        GameData.playTone((byte) iconTable[canvas.itemIndex][2]);
                        canvas.counters[0] = canvas.itemIndex;
                        canvas.counters[2] = iconTable[canvas.itemIndex][0];
                    } else if (GameConfig.isPressed(12) || GameConfig.isPressed(6)) {
                        canvas.itemIndex++;
                        if (canvas.itemIndex > 9) {
                            canvas.itemIndex = 0;
                        }
                        GameData.playTone((byte) iconTable[canvas.itemIndex][2]);
                        canvas.counters[0] = canvas.itemIndex;
                        canvas.counters[2] = iconTable[canvas.itemIndex][0];
                    }
                    if (GameConfig.isPressed(14) || GameConfig.isPressed(17) || GameConfig.isPressed(5)) {
                        canvas.paused2 = true;
                        canvas.counters[2] = iconTable[canvas.itemIndex][0];
                    } else if (GameConfig.isPressed(18)) {
                        startSound((byte) 2);
                    }
                    GameData.refresh();
                }
                break label;
            }
            case 2:
            {
                GameCanvas canvas = this;
                if (paused2) {
                    // With nothing owned, the picker can only be closed. Confirm and cancel both
                    // replay the current slot's tone.
                    if (canvas.countF > 0) {
                        if (GameConfig.isPressed(10) || GameConfig.isPressed(4)) {
                            // The picker cursor wraps within 0 to countF - 1. countF is above zero
                            // here, so the wrap target is never negative.
                            canvas.columnOffsets[0]--;
                            if (canvas.columnOffsets[0] < 0) {
                                canvas.columnOffsets[0] = canvas.countF - 1 ;
                            }
                            GameData.playTone((byte) bonusStates[canvas.columnOffsets[0]][1]);
                            canvas.columnOffsets[2] = bonusStates[canvas.columnOffsets[0]][0];
                        } else if (GameConfig.isPressed(12) || GameConfig.isPressed(6)) {
                            canvas.columnOffsets[0]++;
                            if (canvas.columnOffsets[0] > canvas.countF - 1) {
                                canvas.columnOffsets[0] = 0;
                            }
                            GameData.playTone((byte) bonusStates[canvas.columnOffsets[0]][1]);
                            canvas.columnOffsets[2] = bonusStates[canvas.columnOffsets[0]][0];
                        }
                        GameData.refresh();

                        if (GameConfig.isPressed(14) || GameConfig.isPressed(17) || GameConfig.isPressed(5)) {
                            if (GameData.bonusSlots[canvas.counters[0]] == -1) {
                                if (bonusStates[canvas.columnOffsets[0]][0] == 1) {
                                    GameData.bonusSlots[canvas.counters[0]] = (byte) bonusStates[canvas.columnOffsets[0]][1];
                                    bonusStates[canvas.columnOffsets[0]][0] = 0;
                                    // The picker cursor returns to row 0 because the list is about
                                    // to shrink by one, and the old position could fall past its
                                    // new end.
                                    canvas.columnOffsets[0] = 0;
                                    canvas.columnOffsets[2] = bonusStates[0][1];
                                    // close the gap left by the equipped entry
                                    for (int i = 0; i < bonusStates.length; i++) {
                                        if (bonusStates[i][0] == 0) {
                                            for (int k = i; k < bonusStates.length - 1; k++) {
                                                bonusStates[k][0] = bonusStates[(k + 1)][0];
                                                bonusStates[k][1] = bonusStates[(k + 1)][1];
                                            }
                                        }
                                    }
                                    canvas.counters[2] = GameData.bonusSlots[canvas.counters[0]];
                                    // The entry left the owned list, so its length drops. Each
                                    // filled empty slot opens one more slot for selection through
                                    // gem, which is capped at the slot count, as bonusCount is.
                                    canvas.countF--;
                                    canvas.gem++;
                                    if (canvas.gem > GameData.bonusSlots.length) {
                                        canvas.gem = GameData.bonusSlots.length;
                                    }
                                    GameData.bonusCount++;
                                    if (GameData.bonusCount > GameData.bonusSlots.length) {
                                        GameData.bonusCount = GameData.bonusSlots.length;
                                    }
                                }
                            } else if (bonusStates[canvas.columnOffsets[0]][0] == 1) {
                                byte tmp = GameData.bonusSlots[canvas.counters[0]];
                                GameData.bonusSlots[canvas.counters[0]] = (byte) bonusStates[canvas.columnOffsets[0]][1];
                                bonusStates[canvas.columnOffsets[0]][1] = tmp;
                                canvas.counters[2] = GameData.bonusSlots[canvas.counters[0]];
                            }
                            if (GameData.bonusSlots[canvas.counters[0]] != -1) {
                                GameData.playTone(GameData.bonusSlots[canvas.counters[0]]);
                            } else {
                                GameData.playTone((byte) 10);
                            }
                            canvas.paused2 = false;
                        } else if (GameConfig.isPressed(18)) {
                            if (GameData.bonusSlots[canvas.counters[0]] != -1) {
                                GameData.playTone(GameData.bonusSlots[canvas.counters[0]]);
                            } else {
                                GameData.playTone((byte) 10);
                            }
                            canvas.paused2 = false;
                        }
                    } else {
                        if (GameConfig.isPressed(14) || GameConfig.isPressed(17) || GameConfig.isPressed(5)) {
                            if (GameData.bonusSlots[canvas.counters[0]] != -1) {
                                GameData.playTone(GameData.bonusSlots[canvas.counters[0]]);
                            } else {
                                GameData.playTone((byte) 10);
                            }
                            canvas.paused2 = false;
                        } else if (GameConfig.isPressed(18)) {
                            if (GameData.bonusSlots[canvas.counters[0]] != -1) {
                                GameData.playTone(GameData.bonusSlots[canvas.counters[0]]);
                            } else {
                                GameData.playTone((byte) 10);
                            }
                            canvas.paused2 = false;
                        }
                    }
                } else {
                    if (GameConfig.isPressed(11) || GameConfig.isPressed(2)) {
                        canvas.tabIndex--;
                        if (canvas.tabIndex < 0) {
                            canvas.tabIndex = 2;
                        }
                        canvas.itemIndex = 0;
                        canvas.counters[0] = 0;
                        canvas.counters[1] = canvas.tabIndex;
                        canvas.counters[2] = iconTable[0][0];
                        GameData.playTone((byte) iconTable[0][2]);
                    } else if (GameConfig.isPressed(13) || GameConfig.isPressed(8)) {
                        canvas.tabIndex++;
                        if (canvas.tabIndex > 2) {
                            canvas.tabIndex = 0;
                        }
                        canvas.itemIndex = 0;
                        canvas.counters[0] = 0;
                        canvas.counters[1] = canvas.tabIndex;
                        canvas.counters[2] = canvas.enemyStats[0][0];
                    } else if (GameConfig.isPressed(10) || GameConfig.isPressed(4)) {
                        canvas.itemIndex--;
                        if (canvas.itemIndex < 0) {
                            // The cursor wraps within the first gem slots only. After a reset gem
                            // is 1, so only slot 0 can be picked until an equip raises it.
                            canvas.itemIndex = canvas.gem - 1;
                        }
                        if (GameData.bonusSlots[canvas.itemIndex] != -1) {
                            GameData.playTone(GameData.bonusSlots[canvas.itemIndex]);
                        } else {
                            GameData.playTone((byte) 10);
                        }
                        canvas.counters[0] = canvas.itemIndex;
                        canvas.counters[2] = GameData.bonusSlots[canvas.itemIndex];
                    } else if (GameConfig.isPressed(12) || GameConfig.isPressed(6)) {
                        canvas.itemIndex++;
                        if (canvas.itemIndex > canvas.gem - 1) {
                            canvas.itemIndex = 0;
                        }
                        if (GameData.bonusSlots[canvas.itemIndex] != -1) {
                            GameData.playTone(GameData.bonusSlots[canvas.itemIndex]);
                        } else {
                            GameData.playTone((byte) 10);
                        }
                        canvas.counters[0] = canvas.itemIndex;
                        canvas.counters[2] = GameData.bonusSlots[canvas.itemIndex];
                    }
                    // Opening the picker previews the tone of the first owned entry, row 0 of
                    // bonusStates.
                    if (GameConfig.isPressed(14) || GameConfig.isPressed(17) || GameConfig.isPressed(5)) {
                        canvas.paused2 = true;
                        canvas.counters[2] = GameData.bonusSlots[canvas.itemIndex];
                        GameData.playTone((byte) bonusStates[0][1]);

                    } else if (GameConfig.isPressed(18)) {
                        startSound((byte) 2);
                    } else if (GameConfig.isPressed(0)) {
                        // unequip every slot and rebuild the owned list from the bought icons
                        GameData.bonusSlots[0] = -1;
                        GameData.bonusSlots[1] = -1;
                        GameData.bonusSlots[2] = -1;
                        GameData.bonusSlots[3] = -1;
                        GameData.bonusSlots[4] = -1;
                        GameData.bonusSlots[5] = -1;
                        GameData.bonusCount = 0;
                        canvas.gem = 1;
                        canvas.countF = 0;
                        for (int i = 0; i < bonusStates.length; i++) {
                            bonusStates[i][0] = 0;
                            bonusStates[i][1] = -1;
                        }
                        for (int i = 0; i < iconTable.length; i++) {
                            if (iconTable[i][0] == 1) {
                                bonusStates[canvas.countF][0] = 1;
                                bonusStates[canvas.countF][1] = iconTable[i][2];
                                canvas.countF++;
                            }
                        }
                        canvas.counters[0] = 0;
                        canvas.counters[2] = GameData.bonusSlots[canvas.counters[0]];
                        GameData.playTone((byte) 10);
                    }
                    GameData.refresh();
                }
            }
        }
    }

    // Number rendering methods

    // Draws the digits right-aligned to x = 120, inserting the separator glyph after every third digit.
    private static void drawNumber(Graphics graphics, Image image, int value, int x, int y) {
        int digitWidth = image.getWidth() / 11;
        int height = image.getHeight();
        int digitCount = 0;
        int offset = 0;
        // Digits are drawn from the least significant one leftward, each glyph taking digitWidth
        // plus a 1-pixel gap. With digitWidth 6, the digits land at x = 114, 107 and 100, and a
        // separator at 93. A value of zero or below draws nothing.
        while (value > 0) {
            drawClippedImage(graphics, image, (value % 10) * digitWidth, 0, digitWidth, height,
                    120 - offset * digitWidth - digitWidth - offset, y);
            offset++;
            digitCount++;
            value /= 10;
            // The separator is drawn right after every third digit, even when no digits remain. So
            // 123 draws as the separator followed by 123.
            if (digitCount % 3 == 0) {
                drawClippedImage(graphics, image, digitWidth * 10, 0, digitWidth, height,
                        120 - offset * digitWidth - digitWidth - offset, y);
                offset++;
            }
        }
    }

    /**
     * Skips the first call after scoreA is zero, and elapsedTime keeps the highest scoreA seen.
     * From the second call on, mode 0 sets intro state 1 and mode 3 sets intro state 2 on every
     * call, while mode 2 does nothing.
     */
    public static final void advanceTick() {
        if (++scoreA < 2) {
            return;
        }
        if (elapsedTime < scoreA) {
            elapsedTime = scoreA;
        }
        switch (gameMode) {

            case 0:
                setIntroState((byte) 1);
                return;
            case 2:
                return;
            case 3:
                setIntroState((byte) 2);
                break;
            default:
                break;
        }
    }

}
