import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that draws the menu, paged and scrolling text, dialogue, results and end panels, chosen
 * by musicState and then by the per-screen sub-state in direction, mode or eventType.
 */
public final class GameCanvas extends Canvas implements PlayerListener, Runnable {
    private Image background, frameImage, edgeTile;
    private Image ceilingImage, continueGame, backMenu, bannerImage;
    private Image cmdUpImage;
    private Image mapLevelImage, countTextImage, boardDg;
    private Image cursorImage, sliderImage, checkboxImage;
    private Image overLeftImage, overRightImage;
    private static int textMarginX, currentTotal;
    private static byte musicState;
    private byte mode, eventType;
    private int[][] levelData;
    public static int fpsLimit;
    private int frameCounter;
    private static int elapsedTime;
    private Image myButtonTextImage;
    private int fontHeight;
    private byte direction;
    private int bossHealth, ammoCount, lastKey, layoutWidth, charIndex;
    private int bonusPoints, coinsCollected;
    private int counter;
    private String[][] configLines;
    private int[][] activePageSizes;
    private int spawnCount, levelWidth, levelHeight, cameraBoundX, cameraBoundY, bounceOffset;
    int animationFrame;
    /**
     * pendingCount and bonusTimer hold the line count and area height of the scrolling text;
     * cursor and retryCount hold the line count and visible-line capacity of the paged text. Each
     * pair is set while drawing and read by the matching update method.
     */
    private int pendingCount, bonusTimer, cursor, retryCount;
    /**
     * Index of the first visible paged-text line; canScrollUp and bossSpawned below decide whether
     * the up and down arrows are drawn.
     */
    int collisionCount;
    boolean canScrollUp, bossSpawned;
    private static boolean autoPlay;
    private boolean loaded, ready;


    // Fills the panel with tiles, then draws the edges and corners with mirrored/rotated copies.
    private void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        // The interior clip is inset by the corner size on every side, so the tiles never paint
        // under the corners.
        g.setClip(x + frameImage.getWidth(), y + frameImage.getHeight(), w - (frameImage.getWidth() << 1), h - (frameImage.getHeight() << 1));
        for (int row = 0; row < h / ceilingImage.getHeight(); ++row) {
            for (int col = 0; col < w / ceilingImage.getWidth(); ++col) {
                g.drawImage(ceilingImage, x + ceilingImage.getHeight() * col, y + ceilingImage.getWidth() * row, 20);
            }
        }
        // The top and bottom strips run only between the corners; the bottom strip is anchored
        // bottom-left at y + h so it ends on the panel's lower edge.
        g.setClip(x + frameImage.getWidth(), y, w - (frameImage.getWidth() << 1), h);
        for (int i = 0; i < w / edgeTile.getWidth(); ++i) {
            g.drawImage(edgeTile, x + edgeTile.getWidth() * i, y, 20);
            ImageUtils.drawTransformed(g, edgeTile, x + edgeTile.getWidth() * i, y + h, 36, ImageUtils.FLIP_VERTICAL);
        }
        // The side strips step by the tile width along the height because the rotated tile's width
        // becomes its length.
        g.setClip(x, y + frameImage.getHeight(), w, h - (frameImage.getHeight() << 1));
        for (int i = 0; i < h / edgeTile.getWidth(); ++i) {
            ImageUtils.drawTransformed(g, edgeTile, x, y + edgeTile.getWidth() * i, 20, ImageUtils.EDGE_LEFT);
            ImageUtils.drawTransformed(g, edgeTile, x + w, y + edgeTile.getWidth() * i, 24, ImageUtils.EDGE_RIGHT);
        }

        setClipRegion(g);

        // Corners come last, after setClipRegion, because every clip above excludes the corner
        // squares. Anchors 20, 24, 36 and 40 pin each corner to its own corner of the panel.
        g.drawImage(frameImage, x, y, 20);
        ImageUtils.drawTransformed(g, frameImage, x + w, y, 24, ImageUtils.MIRROR);
        ImageUtils.drawTransformed(g, frameImage, x, y + h, 36, ImageUtils.FLIP_VERTICAL);
        ImageUtils.drawTransformed(g, frameImage, x + w, y + h, 40, ImageUtils.ROTATE_180);
    }

    public final void handleMenuKeys() {
        if (GameMain.isKeyPressed(14) || GameMain.isKeyPressed(5)) {
            changeState((byte) 2);
        }
        clearKeyStates();
    }

    public final void drawMenu(Graphics g) {
        int itemX = GameMain.screenHeight / 20;
        int itemY = GameMain.screenHeight / 6;
        g.drawImage(background, 0, 0, 20);
        drawMenuItems(g, fpsLimit, itemX, itemY);
        drawProgressBar(g, 0);
    }

    // Splits the text into pages that each fill the given area; '\n' also ends a page.
    private static String[] splitPages(String s, int width, int height) {
        // A page always holds at least one line, even when height is smaller than lineHeight.
        int linesPerPage = height / GameMain.lineHeight > 0 ? height / GameMain.lineHeight : 1;
        // For example, width 120 with charWidth 6 and height 40 with lineHeight 12 gives 20 * 3 =
        // 60 characters per page. Width must be at least charWidth, or pageChars is 0 and the
        // modulo below throws ArithmeticException.
        int pageChars = width / GameMain.charWidth * linesPerPage;
        int pageCount = 0;
        int pos = 0;
        StringBuffer buffer = new StringBuffer();
        int column = 1;
        for (int i = 0; i < s.length(); i++) {
            if (column % pageChars == 0) {
                pageCount++;
                column = 1;
            } else if (s.charAt(i) == '\n') {
                pageCount++;
                column = 1;
            } else {
                column++;
            }
        }
        // A partly filled last page still counts. An empty string leaves column at 1 and yields an
        // empty array.
        if (column != 1) {
            pageCount++;
        }
        String[] pages = new String[pageCount];
        for (int i = 0; i < pages.length; i++) {
            int count = 1;
            // Each page takes at most pageChars characters and stops at the end of the string.
            for (; count <= pageChars && pos <= s.length() - 1; pos++, count++) {
                if (s.charAt(pos) == '\n') {
                    // The break skips the loop's own pos++, so this step is what moves past the
                    // '\n'. Without it the next page would start on the newline and end empty.
                    pos++;
                    break;
                }
                buffer.append(s.charAt(pos));
            }
            pages[i] = buffer.toString();
            // The one buffer is reused for every page, so it must be emptied before the next one.
            buffer.delete(0, buffer.length());
        }
        return pages;
    }

    private void drawScrollingText(Graphics g, String[] lines, int y, int height) {
        // Line count and area height are kept for scrollText, so this must run before scrollText
        // in each frame.
        pendingCount = lines.length;
        this.bonusTimer = height;
        g.setClip(0, y, GameMain.screenWidth, height);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], textMarginX, y + GameMain.lineHeight * i + animationFrame, 20);
        }
        setClipRegion(g);
    }

    // Moves the scrolling text up by one pixel and restarts it once it has left the area.
    private void scrollText() {
        // The restart happens once the whole block is above the area. With 5 lines of 12 pixels
        // and a height of 80, that is at offset -60; the text then restarts at 80, which puts its
        // first line on the bottom edge.
        if (animationFrame + pendingCount * GameMain.lineHeight <= 0) {
            animationFrame = bonusTimer;
        }
        animationFrame--;
    }

    private void drawPagedText(Graphics g, String[] lines, int x, int y, int height, int width) {
        // The 10-pixel top padding is also taken off the line capacity.
        int textY = y + 10;
        int visible = (height - 10) / GameMain.lineHeight;
        retryCount = visible;
        cursor = lines.length;
        // With fewer lines than room, only the lines that exist are drawn.
        if (visible > cursor) {
            visible = cursor;
        }
        for (int i = 0; i < visible; i++) {
            // This relies on collisionCount + visible <= lines.length, which updatePagedTextScroll
            // keeps.
            drawText(g, lines[i + collisionCount], x, textY + GameMain.lineHeight * i, 20);
        }
        drawScrollArrow(g, GameMain.screenWidth >> 1, y, 16, canScrollUp);
        drawScrollArrow(g, GameMain.screenWidth >> 1, y + height, 32, bossSpawned);
    }

    private void updatePagedTextScroll() {
        int visible;
        // This uses the capacity and line count saved by the last drawPagedText, so drawing must
        // happen first.
        if ((visible = retryCount) > cursor) {
            visible = cursor;
        }
        frameCounter++;
        // frameCounter wraps to 0 after 65535.
        if (frameCounter > 65535) {
            frameCounter = 0;
        }
        // Up keys 11 and 2 take precedence over down keys 13 and 8 when both are held.
        if (!GameMain.isKeyPressed(11) && !GameMain.isKeyPressed(2)) {
            if (GameMain.isKeyPressed(13) || GameMain.isKeyPressed(8)) {
                collisionCount++;
                // The offset stays between 0 and lines - visible. With 12 lines and 5 visible, it
                // runs from 0 to 7.
                if (collisionCount > cursor - visible) {
                    collisionCount = cursor - visible;
                }
            }
        } else {
            collisionCount--;
            if (collisionCount < 0) {
                collisionCount = 0;
            }
        }
        // When every line fits, the offset is both minimal and maximal, so both arrows are hidden.
        if (collisionCount <= 0 && collisionCount >= cursor - visible) {
            canScrollUp = false;
            bossSpawned = false;
            return;
        }
        if (collisionCount <= 0) {
            canScrollUp = false;
            bossSpawned = true;
            return;
        }
        if (collisionCount >= cursor - visible) {
            canScrollUp = true;
            bossSpawned = false;
            return;
        }
        bossSpawned = true;
        canScrollUp = true;
    }

    public final void dra1Frame(Graphics g) {
        switch (musicState) {
            case 1:
                switch (direction) {
                    case 0:
                        // An entry of 0 for this step draws the cursor image right-anchored at
                        // bossHealth, just above the boardDg strip.
                        switch (activePageSizes[counter][coinsCollected]) {
                            case 0:
                                g.drawImage(cursorImage, bossHealth, GameMain.screenHeight - cursorImage.getHeight() - boardDg.getHeight(), 24);
                                break;
                        }
                        drawStage(g);
                        drawCharacters(g);
                        drawStatusBar(g);
                        drawDialogBox(g);
                        break;
                    case 1:
                        switch (activePageSizes[counter][coinsCollected]) {
                            case 0:
                                g.drawImage(cursorImage, bossHealth, GameMain.screenHeight - cursorImage.getHeight() - boardDg.getHeight(), 24);
                                break;
                        }
                        drawStage(g);
                        drawCharacters(g);
                        drawStatusBar(g);
                        drawDialogBox(g);
                        break;
                    case 2:
                        switch (activePageSizes[counter][coinsCollected]) {
                            case 0:
                                g.drawImage(cursorImage, bossHealth, GameMain.screenHeight - cursorImage.getHeight() - boardDg.getHeight(), 24);
                                break;
                        }
                        drawStage(g);
                        drawCharacters(g);
                        drawStatusBar(g);
                        drawDialogBox(g);
                        // 16777215 is 0xFFFFFF, which is white.
                        g.setColor(16777215);
                        g.setFont(GameMain.font);
                        // Reveals the dialog text one more character per frame.
                        for (int i = 0; i < charIndex; ++i) {
                            // Characters wrap every layoutWidth / charWidth columns. With 120 / 6
                            // = 20 per row, character 25 goes to column 5 of row 1. layoutWidth
                            // must be at least charWidth, or this divides by zero.
                            g.drawChar(configLines[activePageSizes[counter][coinsCollected + 1]][bonusPoints].charAt(i), ammoCount + i % (layoutWidth / GameMain.charWidth)
                                    * GameMain.charWidth, lastKey + i / (layoutWidth / GameMain.charWidth) * GameMain.lineHeight, 20);
                        }
                        charIndex++;
                        // The clamp keeps the loop from reading past the end of the line once the
                        // text is fully shown. The lookup needs activePageSizes[counter] to have
                        // an entry at coinsCollected + 1.
                        if (charIndex > configLines[activePageSizes[counter][coinsCollected + 1]][bonusPoints].length()) {
                            charIndex = configLines[activePageSizes[counter][coinsCollected + 1]][bonusPoints].length();
                        }
                        break;
                    case 3:
                        switch (activePageSizes[counter][coinsCollected]) {
                            case 0:
                                g.drawImage(cursorImage, bossHealth, GameMain.screenHeight - cursorImage.getHeight() - boardDg.getHeight(), 24);
                                break;
                        }
                        drawStage(g);
                        drawCharacters(g);
                        drawChoiceMenu(g);
                        break;
                   case 4:
                       drawStage(g);
                       drawCharacters(g);
                       drawChoiceMenu(g);
                       break;
                }
                break;
            case 2:
                countTextImage.getWidth();
                int sw = countTextImage.getWidth();
                // countTextImage is read as four stacked labels, each lh pixels tall.
                int lh = countTextImage.getHeight() >> 2;
                switch (mode) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                       break;
                    case 1:
                       // Anchors 10 and 6 put the slider's right edge and the checkbox's left edge
                       // spawnCount pixels in from each side, both centred vertically.
                       g.drawImage(sliderImage, spawnCount, GameMain.screenHeight >> 1, 10);
                        g.drawImage(checkboxImage, GameMain.screenWidth - spawnCount, GameMain.screenHeight >> 1, 6);
                        break;
                    case 5:
                        drawV1(g, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
                        // The panel reaches 1.5 slider widths beyond spawnCount on both sides.
                        // With a 240-pixel screen, spawnCount 40 and a slider 20 wide, it spans x
                        // 10 to 230, starting lh above the first row.
                        drawPanelFrame(g, spawnCount - sliderImage.getWidth() - sliderImage.getWidth() / 2, 60 - lh, GameMain.screenWidth - spawnCount - spawnCount + sliderImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, levelWidth - sw, 60);
                        // The digit image is a strip of ten equal glyphs.
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), GameData.score, GameMain.screenWidth - levelWidth, 60, 4);
                        break;
                    case 6:
                        drawV1(g, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
                        drawPanelFrame(g, spawnCount - sliderImage.getWidth() - sliderImage.getWidth() / 2, 60 - lh, GameMain.screenWidth - spawnCount - spawnCount + sliderImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, levelWidth - sw, 60);
                        // The second row sits at 60 + 1.5 * lh, so with lh 16 it is at y 84.
                        drawClippedImage(g, countTextImage, 0, lh, sw, lh, levelHeight - sw, lh + 60 + (lh >> 1));
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), GameData.score, GameMain.screenWidth - levelWidth, 60, 4);
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), elapsedTime, GameMain.screenWidth - levelHeight, lh + 60 + (lh >> 1), 4);
                        break;
                    case 7:
                        drawV1(g, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
                        drawPanelFrame(g, spawnCount - sliderImage.getWidth() - sliderImage.getWidth() / 2, 60 - lh, GameMain.screenWidth - spawnCount - spawnCount + sliderImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, levelWidth - sw, 60);
                        drawClippedImage(g, countTextImage, 0, lh, sw, lh, levelHeight - sw, lh + 60 + (lh >> 1));
                        // Since << binds looser than +, this is 60 + ((lh + lh / 2) << 1). With lh
                        // 16 that gives y 108.
                        drawClippedImage(g, countTextImage, 0, lh << 1, sw, lh, cameraBoundX - sw, 60 + (lh + (lh >> 1) << 1));
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), GameData.score, GameMain.screenWidth - levelWidth, 60, 4);
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), elapsedTime, GameMain.screenWidth - levelHeight, lh + 60 + (lh >> 1), 4);
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), calcScore(elapsedTime, GameData.score), GameMain.screenWidth - cameraBoundX, 60 + (lh + (lh >> 1) << 1), 4);
                        break;
                    case 8:
                        drawV1(g, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
                        drawPanelFrame(g, spawnCount - sliderImage.getWidth() - sliderImage.getWidth() / 2, 60 - lh, GameMain.screenWidth - spawnCount - spawnCount + sliderImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, levelWidth - sw, 60);
                        drawClippedImage(g, countTextImage, 0, lh, sw, lh, levelHeight - sw, lh + 60 + (lh >> 1));
                        drawClippedImage(g, countTextImage, 0, lh << 1, sw, lh, cameraBoundX - sw, 60 + (lh + (lh >> 1) << 1));
                        // With lh 16, this row sits at 60 + (24 << 2) = 156.
                        drawClippedImage(g, countTextImage, 0, lh * 3, sw, lh, cameraBoundY - sw, 60 + (lh + (lh >> 1) << 2));
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), GameData.score, GameMain.screenWidth - levelWidth, 60, 4);
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), elapsedTime, GameMain.screenWidth - levelHeight, lh + 60 + (lh >> 1), 4);
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), calcScore(elapsedTime, GameData.score), GameMain.screenWidth - cameraBoundX, 60 + (lh + (lh >> 1) << 1), 4);
                        // mapLevelImage is split into five frames, and calcLevel's result picks
                        // one, so it has to lie in 0 to 4.
                        drawClippedImage(g, mapLevelImage, mapLevelImage.getWidth() / 5 * calcLevel(calcScore(elapsedTime, GameData.score)), 0, mapLevelImage.getWidth() / 5, mapLevelImage.getHeight(), GameMain.screenWidth - cameraBoundY, 60 + (lh + (lh >> 1) << 2) - 5);
                        break;
                    case 9:
                        drawV1(g, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
                        drawPanelFrame(g, spawnCount - sliderImage.getWidth() - sliderImage.getWidth() / 2, 60 - lh, GameMain.screenWidth - spawnCount - spawnCount + sliderImage.getWidth() * 3, lh * 10);
                        drawClippedImage(g, countTextImage, 0, 0, sw, lh, levelWidth - sw, 60);
                        drawClippedImage(g, countTextImage, 0, lh, sw, lh, levelHeight - sw, lh + 60 + (lh >> 1));
                        drawClippedImage(g, countTextImage, 0, lh << 1, sw, lh, cameraBoundX - sw, 60 + (lh + (lh >> 1) << 1));
                        drawClippedImage(g, countTextImage, 0, lh * 3, sw, lh, cameraBoundY - sw, 60 + (lh + (lh >> 1) << 2));
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), GameData.score, GameMain.screenWidth - levelWidth, 60, 4);
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), elapsedTime, GameMain.screenWidth - levelHeight, lh + 60 + (lh >> 1), 4);
                        drawAlignedNumber(g, Assets.digitImage, Assets.digitImage.getWidth() / 10, Assets.digitImage.getHeight(), calcScore(elapsedTime, GameData.score), GameMain.screenWidth - cameraBoundX, 60 + (lh + (lh >> 1) << 1), 4);
                        drawClippedImage(g, mapLevelImage, mapLevelImage.getWidth() / 5 * calcLevel(calcScore(elapsedTime, GameData.score)), 0, mapLevelImage.getWidth() / 5, mapLevelImage.getHeight(), GameMain.screenWidth - cameraBoundY, 60 + (lh + (lh >> 1) << 2) - 5);
                        drawProgressBar(g, 1);
                        break;
                }
                break;
            case 3:
                switch (eventType) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        drawV1(g, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
                        // This panel is centred vertically and is two slider heights tall, with
                        // the same 1.5-slider margin around bounceOffset.
                        drawPanelFrame(g, bounceOffset - sliderImage.getWidth() - sliderImage.getWidth() / 2, (GameMain.screenHeight >> 1) - sliderImage.getHeight(), GameMain.screenWidth - bounceOffset - bounceOffset + sliderImage.getWidth() * 3, sliderImage.getHeight() + sliderImage.getHeight());
                        g.drawImage(overLeftImage, bounceOffset, GameMain.screenHeight >> 1, 10);
                        g.drawImage(overRightImage, GameMain.screenWidth - bounceOffset, GameMain.screenHeight >> 1, 6);
                        break;
                    case 5:
                        drawV1(g, 0, 0, GameMain.screenWidth, GameMain.screenHeight);
                        drawPanelFrame(g, bounceOffset - sliderImage.getWidth() - sliderImage.getWidth() / 2, (GameMain.screenHeight >> 1) - sliderImage.getHeight(), GameMain.screenWidth - bounceOffset - bounceOffset + sliderImage.getWidth() * 3, sliderImage.getHeight() + sliderImage.getHeight());
                        g.drawImage(overLeftImage, bounceOffset, GameMain.screenHeight >> 1, 10);
                        g.drawImage(overRightImage, GameMain.screenWidth - bounceOffset, GameMain.screenHeight >> 1, 6);
                        // Anchors 36 and 40 pin the two labels to the bottom-left and bottom-right
                        // screen corners.
                        g.drawImage(continueGame, 0, GameMain.screenHeight, 36);
                        g.drawImage(backMenu, GameMain.screenWidth, GameMain.screenHeight, 40);
                        break;
                }
        }
    }

}
