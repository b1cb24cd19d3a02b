import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements PlayerListener, Runnable {
    private static GameCanvas instance;

    private Image barImage;
    private Image backImage2;
    private Image explosionImage;
    private Image bantouRed;
    private Image panelImage;
    private Image labelImage;
    private Image bonusImage;
    private Image coverTileImage;
    private Image beamImage;
    private Image bottomOverlayImage;
    private Image[] coverSpiritImages;
    private static Image[] numberImages;
    private Image bossBar;
    private Image borderImage;

    public int[] counters;
    private int countF;
    private int[][] enemyStats;
    private int[][] bossStats;
    private static int[][] iconTable;
    private static int[][] stateTable;
    private int counter;
    private String[] menuTexts;
    private String[] infoTexts;
    private int selectedIndex;
    private int gem;
    private int[] bestScores;
    private int cursorIndex;
    private int hero;
    private int bonusExp;
    private static int elapsedTime;
    private static byte actionPhase;
    private static int actionTimer;
    private int tickCount;
    private String[] tipTexts;
    private boolean dialogDone;
    private long[][] timeTable;
    private int delay;

    private static int avatarType;
    private static byte barState;
    private static int barTimer;
    private static boolean barVisible;
    private static long progressCurrent;
    private static long pauseStart;
    private static long endTime;
    private static int modeIndex;
    private static byte fogMode;
    private static int bonusTimer2;
    private static boolean autoPlay;
    private int centerX;
    private static byte bonusPhase;
    private int bonusFrames;
    private boolean bonusActive;
    private static boolean demoMode;
    private boolean ready;
    private boolean active;
    private boolean fontReady;
    private boolean available;
    private static String recordName;
    private static int enabledLevel;

    private static void setPhaseTimer(byte value) {
        // Phase 2 starts a 10-tick countdown; phases 0 and 1 clear it.
        switch (barState = value) {
            case 0:
                barTimer = 0;
                break;
            case 1:
                barTimer = 0;
                break;
            case 2:
                barTimer = 10;
                break;
        }
    }

    private void drawProgress(Graphics graphics, int x, int y) {
        if (!autoPlay) {
            return;
        }
        // 19 px of the bar image are left out of the fill width, so a 100 px image gives an 81 px
        // bar.
        int barWidth = bossBar.getWidth() - 10 - 3 - 3 - 3;
        graphics.drawImage(bossBar, 1, 59, 20);
        drawAlignedNumber(graphics, barImage, 3, 5, progressCurrent, 45, 62, 8);
        drawAlignedNumber(graphics, barImage, 3, 5, endTime, 50, 62, 4);
        graphics.setColor(230, 0, 18);
        // endTime must be nonzero while autoPlay is set, or these divisions throw. The red bar
        // shows pauseStart and the green one, drawn over it, shows progressCurrent. Example:
        // barWidth 81 with progress 30 of 60 gives a 40 px green bar.
        graphics.fillRect(17, 68, (int) (barWidth * pauseStart / endTime), 4);
        graphics.setColor(180, 212, 101);
        graphics.fillRect(17, 68, (int) (barWidth * progressCurrent / endTime), 4);
        switch (fogMode) {
            case 0:
                break;
            case 1:
                drawModeIcon(graphics, 4, 62);
                break;
            case 2:
                // the icon blinks while the bar fades out
                if (bonusTimer2 % 2 == 0) {
                    drawModeIcon(graphics, 4, 62);
                }
                break;
        }
    }

    private static void updateProgress() {
        switch (fogMode) {
            case 0:
                break;
            case 1:
                // In phase 1 the red bar shrinks by 1% of endTime per tick until it reaches the
                // green one. With endTime below 100 the step is 0 and it never moves.
                if (pauseStart > progressCurrent) {
                    pauseStart -= endTime / 100L;
                }
                // The fade phase starts only once pauseStart has reached zero or below.
                if (pauseStart <= 0L) {
                    setProgressPhase((byte) 2);
                }
                break;
            case 2:
                // Phase 2 lasts 11 ticks (10 down to -1) before the bar is hidden and the phase
                // returns to 0.
                bonusTimer2--;
                if (bonusTimer2 < 0) {
                    autoPlay = false;
                    setProgressPhase((byte) 0);
                }
                break;
        }
    }

    private static void setProgressPhase(byte value) {
        switch (fogMode = value) {
            case 0:
                bonusTimer2 = 0;
                break;
            case 1:
                bonusTimer2 = 0;
                break;
            case 2:
                bonusTimer2 = 10;
                break;
        }
    }

    /**
     * This is the only shown place that sets autoPlay, so the bar appears only after this call.
     */
    public static void startProgress(long current, long pause, long end, int mode) {
        progressCurrent = current;
        pauseStart = pause;
        endTime = end;
        modeIndex = mode;
        autoPlay = true;
        setProgressPhase((byte) 1);
    }

    private void drawPlayerHead(Graphics graphics, int x, int y) {
        // Types 6 to 8 share frame 2 and types 10 and 11 share frame 8. Any other value draws
        // nothing and only logs.
        switch (avatarType) {
            case 0:
                drawIconFrame(graphics, 6, x, y);
                break;
            case 1:
                drawIconFrame(graphics, 5, x, y);
                break;
            case 2:
                drawIconFrame(graphics, 0, x, y);
                break;
            case 3:
                drawIconFrame(graphics, 1, x, y);
                break;
            case 4:
                drawIconFrame(graphics, 3, x, y);
                break;
            case 5:
                drawIconFrame(graphics, 4, x, y);
                break;
            case 6:
            case 7:
            case 8:
                drawIconFrame(graphics, 2, x, y);
                break;
            case 9:
                drawIconFrame(graphics, 7, x, y);
                break;
            case 10:
            case 11:
                drawIconFrame(graphics, 8, x, y);
                break;
            default:
                System.out.println("头像为空");
                break;

        }
    }

    private void drawModeIcon(Graphics graphics, int x, int y) {
        switch (modeIndex) {
            case 0:
                drawIconFrame(graphics, 4, x, y);
                break;
            case 1:
                drawIconFrame(graphics, 1, x, y);
                break;
            case 2:
                drawIconFrame(graphics, 5, x, y);
                break;
            case 3:
                drawIconFrame(graphics, 9, x, y);
                break;
            case 4:
                drawIconFrame(graphics, 10, x, y);
                break;
            case 5:
                drawIconFrame(graphics, 11, x, y);
                break;
            default:
                System.out.println("头像为空");
                break;
        }
    }

    // the border image is a strip of 12 equally wide frames
    private void drawIconFrame(Graphics graphics, int frame, int x, int y) {
        // The frame index must be 0..11. Frame width is rounded down, so a 240 px strip gives 20
        // px frames and frame 5 starts at x = 100.
        int frameWidth = this.borderImage.getWidth() / 12;
        drawClippedImage(graphics, this.borderImage, frame * frameWidth, 0, frameWidth, this.borderImage.getHeight(), x, y);
    }

    private void resetTimer(byte phase) {
        bonusActive = true;
        // The bonus effect starts at mid-screen and runs for 500 frames.
        centerX = Screen.width >> 1;
        bonusPhase = phase;
        bonusFrames = 500;
    }

    /**
     * Anchors 17, 20 and 24 are the Graphics values HCENTER|TOP, LEFT|TOP and RIGHT|TOP. Any other
     * anchor draws left aligned. Every char advances by Screen.charWidth, so text is laid out as
     * fixed-width.
     */
    private static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setFont(Screen.font);
        int offset = 0;
        switch (anchor) {
            case 17:
                offset = text.length() * Screen.charWidth >> 1;
                break;
            case 20:
                offset = 0;
                break;
            case 24:
                offset = text.length() * Screen.charWidth - x;
                break;
        }
        for (int index = 0; index < text.length(); index++) {
            graphics.drawChar(text.charAt(index), x + index * Screen.charWidth - offset, y, 20);
        }
    }

    private void resetGame() {
        GameCanvas.setIntroState((byte) 0);
        elapsedTime = 0;
        delay = 30;
        GameState.eventOn = false;
        GameState.dialogOn = false;
        barVisible = false;
        autoPlay = false;
        layoutPages(this.gem);
        this.hero = 0;
        for (int ma = 0; ma < enemyStats.length; ma++) {
            // A value of 1 in column 0 marks an entry as unlocked; these loops count the unlocked
            // entries.
            if (enemyStats[ma][0] == 1) {
                this.hero++;
            }
        }
        this.bonusExp = 0;
        for (int ma = 0; ma < bossStats.length; ma++) {
            if (bossStats[ma][0] == 1) {
                this.bonusExp++;
            }
        }
        this.countF = 0;
        for (int ma = 0; ma < stateTable.length; ma++) {
            if (stateTable[ma][0] == 1) {
                this.countF++;
            }
        }
        // counter starts at 1, adds one per occupied party slot (anything but -1) and is capped at
        // the slot count. Example: 4 slots with 2 occupied gives 3.
        this.counter = 1;
        for (int ma = 0; ma < PlayerData.partySlots.length; ma++) {
            if (PlayerData.partySlots[ma] != -1) {
                this.counter++;
                if (this.counter > PlayerData.partySlots.length) {
                    this.counter = PlayerData.partySlots.length;
                }
            }
        }
        this.counters[0] = 0;
        this.counters[1] = 0;
        this.counters[0] = 0;
        this.counters[1] = 0;
        actionPhase = (byte) 0;
        actionTimer = 0;
        this.dialogDone = false;
        this.bonusActive = false;
        this.ready = true;
        this.active = true;
        this.available = true;
        this.fontReady = true;
    }

    /**
     * barImage, bossBar and borderImage are kept, so the progress bar and icons can still be drawn
     * after this call. numberImages is static and is cleared for every instance.
     */
    public final void releaseImages() {
        this.backImage2 = null;
        this.explosionImage = null;
        this.bonusImage = null;
        this.coverTileImage = null;
        this.beamImage = null;
        this.bottomOverlayImage = null;
        this.coverSpiritImages = null;
        numberImages = null;
    }

    private void resetData() {
        this.selectedIndex = 0;
        this.gem = 0;
        for (int ma = 0; ma < this.bestScores.length; ma++) {
            this.bestScores[ma] = -1;
        }
        // Characters 0 and 1 fill the first two party slots and -1 marks the rest as empty.
        for (int ma = 0; ma < PlayerData.partySlots.length; ma++) {
            if (ma == 0) {
                PlayerData.partySlots[ma] = 0;
            } else if (ma == 1) {
                PlayerData.partySlots[ma] = 1;
            } else {
                PlayerData.partySlots[ma] = -1;
            }
        }
        for (int ma = 0; ma < this.enemyStats.length; ma++) {
            if (ma == 0) {
                this.enemyStats[ma][0] = 1;
            } else {
                this.enemyStats[ma][0] = 0;
            }
        }
        for (int ma = 0; ma < this.bossStats.length; ma++) {
            if (ma == 0) {
                this.bossStats[ma][0] = 1;
            } else {
                this.bossStats[ma][0] = 0;
            }
        }
        for (int ma = 0; ma < iconTable.length; ma++) {
            if (ma == 0) {
                iconTable[ma][0] = 1;
            } else if (ma == 1) {
                iconTable[ma][0] = 1;
            } else {
                iconTable[ma][0] = 0;
            }

        }
        for (int ma = 0; ma < stateTable.length; ma++) {
            stateTable[ma][0] = 0;
            stateTable[ma][1] = -1;
        }
        // The starting values come from column 2 of the first enemy and boss rows.
        PlayerData.enemyStat = this.enemyStats[0][2];
        PlayerData.bossStat = this.bossStats[0][2];
        PlayerData.total = 0L;
        demoMode = true;
        // The reset is written to the record store straight away.
        saveData();
    }

    /**
     * The field order written here must match the read order in loadData exactly. setRecord(1)
     * only succeeds once loadData has added the first record on first start; any failure is
     * printed and swallowed, so the stored record stays as it was.
     */
    private void saveData() {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        byte[] byteArray = null;
        try {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore(recordName, true);
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.selectedIndex);
            for (int ma = 0; ma < this.bestScores.length; ma++) {
                dataOutputStream.writeInt(this.bestScores[ma]);
            }
            for (int ma = 0; ma < PlayerData.partySlots.length; ma++) {
                // Each slot is stored as one signed byte, so slot values must stay in -128..127;
                // the empty marker -1 survives the round trip because readByte is signed.
                dataOutputStream.writeByte(PlayerData.partySlots[ma]);
            }
            for (int ma = 0; ma < this.enemyStats.length; ma++) {
                dataOutputStream.writeInt(this.enemyStats[ma][0]);
            }
            for (int ma = 0; ma < this.bossStats.length; ma++) {
                dataOutputStream.writeInt(this.bossStats[ma][0]);
            }
            for (int ma = 0; ma < iconTable.length; ma++) {
                dataOutputStream.writeInt(iconTable[ma][0]);
            }
            for (int ma = 0; ma < stateTable.length; ma++) {
                dataOutputStream.writeInt(stateTable[ma][0]);
            }
            for (int ma = 0; ma < stateTable.length; ma++) {
                dataOutputStream.writeInt(stateTable[ma][1]);
            }
            dataOutputStream.writeInt(PlayerData.enemyStat);
            dataOutputStream.writeInt(PlayerData.bossStat);
            dataOutputStream.writeLong(PlayerData.total);
            dataOutputStream.writeBoolean(demoMode);
            byteArray = byteArrayOutputStream.toByteArray();
            recordStore.setRecord(1, byteArray, 0, byteArray.length);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception arg4) {
            arg4.printStackTrace();
        }
    }

    private void loadData() {
        RecordStore recordStore = null;
        InputStream is = null;
        DataInputStream disis = null;
        byte[] byteArray = null;
        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            // An empty store gets one default record; in MIDP RMS the first added record has ID 1,
            // which is the ID every later getRecord and setRecord uses.
            if (recordStore.getNumRecords() == 0) {
                // first start: write a default record
                this.selectedIndex = -1;
                this.gem = 0;
                for (int ma = 0; ma < this.bestScores.length; ma++) {
                    this.bestScores[ma] = -1;
                }
                for (int ma = 0; ma < PlayerData.partySlots.length; ma++) {
                    if (ma == 0) {
                        PlayerData.partySlots[ma] = 0;
                    } else if (ma == 1) {
                        PlayerData.partySlots[ma] = 1;
                    } else {
                        PlayerData.partySlots[ma] = -1;
                    }
                }
                for (int ma = 0; ma < this.enemyStats.length; ma++) {
                    if (ma == 0) {
                        this.enemyStats[ma][0] = 1;
                    } else {
                        this.enemyStats[ma][0] = 0;
                    }
                }
                for (int ma = 0; ma < this.bossStats.length; ma++) {
                    if (ma == 0) {
                        this.bossStats[ma][0] = 1;
                    } else {
                        this.bossStats[ma][0] = 0;
                    }
                }
                for (int ma = 0; ma < iconTable.length; ma++) {
                    if (ma == 0) {
                        iconTable[ma][0] = 1;
                    } else if (ma == 1) {
                        iconTable[ma][0] = 1;
                    } else {
                        iconTable[ma][0] = 0;
                    }

                }
                for (int ma = 0; ma < stateTable.length; ma++) {
                    stateTable[ma][0] = 0;
                }

                PlayerData.enemyStat = this.enemyStats[0][2];
                PlayerData.bossStat = this.bossStats[0][2];
                PlayerData.total = 0L;
                demoMode = true;
                ByteArrayOutputStream baous2 = new ByteArrayOutputStream();
                DataOutputStream daos = new DataOutputStream(baous2);
                daos.writeInt(this.selectedIndex);
                for (int j = 0; j < this.bestScores.length; j++) {
                    daos.writeInt(this.bestScores[j]);
                }
                for (int k = 0; k < PlayerData.partySlots.length; k++) {
                    daos.writeByte(PlayerData.partySlots[k]);
                }
                for (int k = 0; k < this.enemyStats.length; k++) {
                    daos.writeInt(this.enemyStats[k][0]);
                }
                for (int k = 0; k < this.bossStats.length; k++) {
                    daos.writeInt(this.bossStats[k][0]);
                }
                for (int k = 0; k < iconTable.length; k++) {
                    daos.writeInt(iconTable[k][0]);
                }
                for (int k = 0; k < stateTable.length; k++) {
                    daos.writeInt(stateTable[k][0]);
                }
                for (int k = 0; k < stateTable.length; k++) {
                    daos.writeInt(stateTable[k][1]);
                }
                daos.writeInt(PlayerData.enemyStat);
                daos.writeInt(PlayerData.bossStat);
                daos.writeLong(PlayerData.total);
                daos.writeBoolean(demoMode);
                byte[] bytes = baous2.toByteArray();
                recordStore.addRecord(bytes, 0, bytes.length);
                daos.close();
                baous2.close();
            } else {
                // Fields are read back in the order saveData writes them. A shorter record ends in
                // an EOFException that is caught, leaving the fields read so far loaded and the
                // rest unchanged.
                byteArray = recordStore.getRecord(1);
                is = new ByteArrayInputStream(byteArray);
                disis = new DataInputStream(is);
                this.selectedIndex = disis.readInt();
                for (int i = 0; i < this.bestScores.length; i++) {
                    this.bestScores[i] = disis.readInt();
                }
                for (int i = 0; i < PlayerData.partySlots.length; i++) {
                    PlayerData.partySlots[i] = disis.readByte();
                }
                for (int i = 0; i < this.enemyStats.length; i++) {
                    this.enemyStats[i][0] = disis.readInt();
                }
                for (int i = 0; i < this.bossStats.length; i++) {
                    this.bossStats[i][0] = disis.readInt();
                }
                for (int ma2 = 0; ma2 < iconTable.length; ma2++) {
                    iconTable[ma2][0] = disis.readInt();
                }
                for (int i = 0; i < stateTable.length; i++) {
                    stateTable[i][0] = disis.readInt();
                }
                for (int i = 0; i < stateTable.length; i++) {
                    stateTable[i][1] = disis.readInt();
                }
                PlayerData.enemyStat = disis.readInt();
                PlayerData.bossStat = disis.readInt();
                PlayerData.total = disis.readLong();
                demoMode = disis.readBoolean();
                disis.close();
                is.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception arg3) {
            arg3.printStackTrace();
        }
    }

    private static void setClipRegion(Graphics graphics) {
        // The clip reaches 3 px past every screen edge so drawing can bleed slightly off screen.
        graphics.setClip(-3, -3, Screen.width + 6, Screen.height + 6);
    }

    public static boolean musicOn;
    private static Player musicPlayer2;
    private static VolumeControl volume;

    private static void setPlayer(Player player) {
        musicPlayer2 = player;
        // The shared canvas instance receives the player's events.
        player.addPlayerListener(getInstance());
    }

    private static void startPlayback() {
        Player player = musicPlayer2;
        if (musicPlayer2 != null) {
            try {
                // -1 loops the track forever. Volume 50 is on the 0..100 VolumeControl scale and
                // is set after start. Any exception, including a missing control, is ignored, so
                // the music keeps playing at its current level.
                player.setLoopCount(-1);
                player.start();
                volume = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
                volume.setLevel(50);
            } catch (Exception ex) {

            }
        }
    }

    private static void stopPlayback() {
        Player player = musicPlayer2;
        if (musicPlayer2 != null) {
            try {
                // stop keeps the player realized, so a later start resumes from where it stopped.
                player.stop();
            } catch (Exception ex) {
            }
        }
    }

    private static Player createPlayer(String resName) {
        Player player = null;
        try {
            // Returns null when the resource or player cannot be created; startPlayback does
            // nothing for a null player. resName needs a leading slash, because a relative name
            // resolves against the package of the class passed in.
            player = Manager.createPlayer(new DataInputStream(openResource("".getClass(), resName)), "audio/midi");
            player.realize();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return player;
    }

    private static void setMusicEnabled(boolean enabled) {//设置音乐开关，开：音乐开始播放；关：音乐停止
        if (enabled) {
            musicOn = true;
            startPlayback();
        } else {
            musicOn = false;
            stopPlayback();
        }
    }

    /**
     * Only the flag changes; playback is left as it is, and pauseMusic and resumeMusic act on the
     * flag later.
     */
    private static void setMusicFlag(boolean value) {
        if (value) {
            musicOn = true;
        } else {
            musicOn = false;
        }
    }

    public static void pauseMusic() {
        // Music the user has switched off is neither stopped nor restarted here.
        if (musicOn) {
            stopPlayback();
        }
    }

    public static void resumeMusic() {
        if (musicOn) {
            startPlayback();
        }
    }

    /**
     * Events are ignored; looping comes from setLoopCount(-1).
     */
    public final void playerUpdate(Player p, String ev, Object eData) {
    }

    private final byte[] keyState = new byte[256];
    private int keyPosA;
    private int keyPosB;
    private int hash2;
    private int hash3;
    private int hash4;
    private long byteCount;

    // RC4 key schedule
    private void initCipher(byte[] key) {
        int i;
        int j;
        for (i = 0; i < 256; ++i)
            keyState[i] = (byte) i;

        int m = 0;
        int keyLength = key.length;
        for (i = 0; i < 256; ++i)  {
            // keyState holds signed bytes, so entries above 127 read as negatives; the mask below
            // still gives the right index in 0..255. An empty key throws ArithmeticException from
            // the modulo.
            m += key[i % keyLength] + keyState[i];
            m &= 0xFF;
            j = keyState[i];
            keyState[i] = keyState[m];
            keyState[m] = (byte) j;
        }

        this.keyPosA = 0;
        this.keyPosB = 0;
    }

    /**
     * Bytes are mixed in from last to first, since j is decremented in the body before the update
     * reads b[j]. Products wrap silently on overflow and an empty string returns 147. Example: "A"
     * (byte 65) gives 147 * 147 = 21609, then 21609 ^ 65 = 21544.
     */
    private static final int hashString(String s) {
        // getBytes uses the platform default encoding, so non-ASCII text can hash differently on
        // different devices.
        byte[] b = s.getBytes();
        int i = 147;
        try {
            for (int j = b.length; j > 0; i = (i * 147) ^ b[j]) {
                j--;
            }
        } catch (Exception ex) {

        }
        return i;
    }

    public static long getTime() {
        // Below level 1 every call returns 0, so time differences are all 0.
        return enabledLevel >= 1 ? System.currentTimeMillis() : 0L;
    }

    public static InputStream openResource(Class type, String resName) {
        // Below level 1 no resource is opened and null is returned.
        if (enabledLevel >= 1) {
            if (type != null) {
                return type.getResourceAsStream(resName);
            } else {
                if (!resName.startsWith("/")) {
                    resName = "/" + resName;
                }
                return "".getClass().getResourceAsStream(resName);
            }
        } else return null;
    }

    /**
     * Each char c at index k becomes (c - 1) ^ k, because subtraction binds tighter than xor.
     * Example: 'b' at index 0 gives 'a', and 'c' at index 1 gives (99 - 1) ^ 1 = 99, which is 'c'.
     */
    private String unmaskText(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int mask = (char) 0;
        for (int index = 0; index < chars.length; ++index)
            chars[index] = (char) (chars[index] - 1 ^ mask++);
        return new String(chars);
    }
}
