import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements PlayerListener, Runnable {
    private Image backImage;
    private int counter;
    private boolean loaded;
    private static String[] stringTable;
    private static byte[] data;
    // number of stringTable entries unmasked so far, one per painted frame
    private int decodedCount = 0;
    private int frameDelay;
    private long durationMs;
    private static long elapsedMs;
    private static MIDlet midlet;
    private Image pendingImage;
    private byte headerTag = 2;
    private final byte[] keyState = new byte[0x100];
    private int keyPosA;
    private int keyPosB;
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    private long byteCount;
    private int bufferLen;
    private byte[] buffer;
    private int[] pendingSlots;
    private static int enabledLevel;
    private static long checkValue7 = -1882539872;
    private static int checkValue8 = -163749453;

    /**
     * Returns null until the splash loop has ended.
     */
    public static Displayable getActiveDisplayable() {
        return (Display.getDisplay(midlet).getCurrent() == null ? null
                : ((enabledLevel < 1) ? null
                : Display.getDisplay(midlet).getCurrent()));
    }

    private void incrementStartup() {
        enabledLevel++;
    }

    @Override
    public final void paint(Graphics g) {
        if (enabledLevel >= 1) {
            return;
        }
        // Unmasks at most one entry per frame, 20 in all.
        if (decodedCount < 20) {
            stringTable[decodedCount] = unmaskText(stringTable[decodedCount]);
            ++decodedCount;
        }
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x00FFFFFF);
        if (pendingImage != null) {
            // Anchor 3 is HCENTER | VCENTER.
            g.drawImage(pendingImage, getWidth() / -2, getHeight() / -2, 3);
        }
    }

    @Override
    public final void run() {
        int i;
        // Each shown frame advances elapsedMs by exactly frameDelay. With 64 and 2048 that is 32
        // frames. Hidden frames do not count, and the loop spins without sleeping while hidden.
        while (elapsedMs < durationMs) {
            if (!isShown()) {
                // skip frame while canvas hidden, spin until shown
            } else {
                long frameStart = System.currentTimeMillis();
                tick();
                repaint();
                serviceRepaints();
                i = (int)(System.currentTimeMillis() - frameStart);
                if (i >= frameDelay) {
                    elapsedMs += frameDelay;
                    continue;
                }
                try {
                    Thread.sleep((long)(frameDelay - i));
                } catch (Exception e) {
                }
                elapsedMs += frameDelay;
            }
        }
        // This must precede launchGame so paint stops drawing and getActiveDisplayable returns the
        // current screen.
        incrementStartup();
        try {
            launchGame();
        } catch (Exception e4) {
        }
    }

    public final void launchGame() throws Exception {
        ((MainMidlet)midlet).initGame();
        ((MainMidlet)midlet).startGame();
    }

    private void tick() {
    }

    public GameCanvas(MIDlet midlet) {
        frameDelay = 64;
        durationMs = 2048L;
        elapsedMs = 0L;
        // Assigned before loadResources because its failure paths call notifyDestroyed on midlet.
        GameCanvas.midlet = midlet;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(GameCanvas.midlet).setCurrent(this);
    }

    private void loadResources() {
        try {
            data = buildPayload();
            int offset = 0;
            for (int i = 0; i < stringTable.length; i++) {
                // Each entry starts as the decimal text of a big-endian int. Entry i reads payload
                // bytes 4i to 4i+3.
                stringTable[i] = new StringBuffer().append("").append((data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 |
                        (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF)).toString();
                offset += 4;
            }
            // Image bytes start at 80, right after 20 four-byte entries.
            pendingImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (pendingImage == null) {
                midlet.notifyDestroyed();
                return;
            }
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics graphics, String s, int x, int y) {
        // black outline around white text
        graphics.setColor(0);
        // Anchor 20 is TOP | LEFT. The four offset copies form the outline.
        graphics.drawString(s, x, y - 1, 20);
        graphics.drawString(s, x - 1, y, 20);
        graphics.drawString(s, x + 1, y, 20);
        graphics.drawString(s, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(s, x, y, 20);
    }

    /**
     * RC4 keystream step. keyPosA and keyPosB are saved, so consecutive calls continue one stream.
     * Each input byte is read before its output byte is written.
     */
    private void rc4Transform(byte[] input, int inOff, byte[] output, int outOff, int len) {
        int i = keyPosA;
        int j = keyPosB;

        for(int k = 0; k < len; ++k) {
            i = i + 1 & 255;
            j = j + this.keyState[i] & 255;
            byte swap = this.keyState[i];
            this.keyState[i] = this.keyState[j];
            this.keyState[j] = swap;
            output[outOff + k] = (byte)(input[inOff + k] ^ this.keyState[this.keyState[i] + this.keyState[j] & 255]);
        }
        keyPosA = i;
        keyPosB = j;
    }

    /**
     * Sets the SHA-1 initial chaining values and allocates the buffers that finishDigest releases.
     * It must run before every updateDigest sequence.
     */
    private final void resetDigest() {
        hash0 = 0x67452301;
        hash1 = 0xEFCDAB89;
        hash2 = 0x98BADCFE;
        hash3 = 0x10325476;
        hash4 = 0;
        byteCount = 0L;
        bufferLen = 0;
        hash4 = 0xC3D2E1F0;
        buffer = new byte[0x40];
        pendingSlots = new int[0x50];
    }

    private static void writeInt2(byte[] bs, int offset, int value) {
        bs[offset] = (byte)(value >>> 24);
        bs[offset + 1] = (byte)(value >>> 16);
        bs[offset + 2] = (byte)(value >>> 8);
        bs[offset + 3] = (byte)value;
    }

    /**
     * One SHA-1 compression of 64 bytes. byteCount grows by 512 per block, so it counts bits, not
     * bytes.
     */
    private void processBlock(byte[] block, int offset) {
        int[] words = pendingSlots;
        int w = 0;

        int t;
        int tmp;
        while(w < 16) {
            // The first byte needs no mask because its sign-extended bits are shifted out by <<
            // 24.
            words[w] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
            ++w;
            offset += 4;
        }

        for(w = 16; w < 80; ++w) {
            tmp = words[w - 3] ^ words[w - 8] ^ words[w - 14] ^ words[w - 16];
            words[w] = tmp << 1 | tmp >>> 31;
        }

        int a = hash0;
        int b = hash1;
        int c = hash2;
        int d = hash3;
        int e = hash4;

        for(t = 0; t < 20; ++t) {
            tmp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[t] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }

        int next;
        for(t = 20; t < 40; ++t) {
            next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for(t = 40; t < 60; ++t) {
            next = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        for(t = 60; t < 80; ++t) {
            next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = next;
        }

        hash0 += a;
        hash1 += b;
        hash2 += c;
        hash3 += d;
        hash4 += e;
        byteCount += 512L;
    }

    /**
     * Appends the 0x80 marker, zero padding and a 64-bit big-endian bit length. For example, with
     * 60 bytes buffered the marker lands at 60 and pos becomes 61, which is over 56. That block is
     * zero-filled and processed, and a second block carries only the length. A second call skips
     * padding and rewrites the same hash.
     */
    private final void finishDigest(byte[] out, int outOff) {
        byte[] buf = buffer;
        if (buf != null) {
            int pos = bufferLen;
            long bitLen = byteCount + (pos << 3);
            buf[pos++] = -128;
            if (pos > 56) {
                while (pos < 64) {
                    buf[pos++] = 0;
                }
                processBlock(buf, 0);
                pos = 0;
            }
            while (pos < 56) {
                buf[pos++] = 0;
            }
            writeInt2(buf, 56, (int)(bitLen >> 32));
            writeInt2(buf, 60, (int)bitLen);
            processBlock(buf, 0);
            buffer = null;
            pendingSlots = null;
        }
        writeInt2(out, outOff, hash0);
        writeInt2(out, outOff + 4, hash1);
        writeInt2(out, outOff + 8, hash2);
        writeInt2(out, outOff + 12, hash3);
        writeInt2(out, outOff + 16, hash4);
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    /**
     * A partial buffer that cannot be completed just receives the new bytes.
     */
    private final void updateDigest(byte[] input, int offset, int len) {
        if (bufferLen > 0) {
            int fill = 64 - bufferLen;
            if (len >= fill) {
                System.arraycopy(input, offset, buffer, bufferLen, fill);
                processBlock(buffer, 0);
                bufferLen = 0;
                offset += fill;
                len -= fill;
            }
        }
        while (len >= 64) {
            processBlock(input, offset);
            offset += 64; 
            len -= 64;
        }
        System.arraycopy(input, offset, buffer, bufferLen, len);
        bufferLen += len;
    }

    private static int readInt(byte[] bs, int offset) {
        return (bs[offset] & 255) << 24 | (bs[offset + 1] & 255) << 16 | (bs[offset + 2] & 255) << 8 | bs[offset + 3] & 255;
    }

    /**
     * Expects byte 0 equal to headerTag, then 7 salt bytes, then the ciphertext. The key is the
     * SHA-1 of the salt followed by cryptkey. The last 20 decrypted bytes must equal the SHA-1 of
     * the 8 header bytes plus every decrypted byte before them. The minimum of 36 bytes is 8
     * header, 8 size fields and 20 digest. Any violation throws IllegalArgumentException.
     */
    private byte[] decryptPayload(byte[] cryptkey, byte[] payload) {
        int len = payload.length;

        if (len < 36 || payload[0] != headerTag) throw new IllegalArgumentException();

        resetDigest();
        updateDigest(payload, 1, 7);
        updateDigest(cryptkey, 0, cryptkey.length);
        initCipher(digest());

        byte[] toDecrypt = new byte[len - 8];
        rc4Transform(payload, 8, toDecrypt, 0, len - 8);

        resetDigest();
        updateDigest(payload, 0, 8);
        // toDecrypt holds len - 8 bytes, so len - 28 covers everything before the trailing 20-byte
        // digest.
        updateDigest(toDecrypt, 0, len - 28);

        byte[] received = digest();

        for(int i = 0; i < 20; ++i) {
            if (received[i] != toDecrypt[len - 28 + i]) throw new IllegalArgumentException();
        }

        int decompressedSize = readInt(toDecrypt, 0);
        int padding = readInt(toDecrypt, 4);
        byte[] result = new byte[decompressedSize];

        if (padding == -1) {
            // Copies the len - 36 bytes between the size fields and the digest. For example, len
            // 136 copies 100 bytes. If decompressedSize is smaller than that, arraycopy throws. If
            // it is larger, the tail stays zero.
            System.arraycopy(toDecrypt, 8, result, 0, len - 8 - 28);
            return result;
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] buildPayload() {
        try {
            byte[] ivKey = new byte[16];
            // Each unmasked string must give at least 8 bytes, or arraycopy throws and null is
            // returned.
            System.arraycopy(unmaskText("77aach86").getBytes(), 0, ivKey, 0, 8);
            System.arraycopy(unmaskText("c2a24b?3").getBytes(), 0, ivKey, 8, 8);
            byte[] decrypted = decryptPayload(ivKey, data);
            return decrypted;
        } catch (Exception e) {
            return null;
        }
    }

    public final void startLoop() {
        new Thread(this).start();
    }

    public static boolean verifyCheck8() {
        // This depends on elapsedMs, so its result before the splash ends differs from after. It
        // returns true on mismatch.
        return checkValue8 != ((long)hashString(stringTable[8]) - elapsedMs);
    }

    public static boolean verifyCheck7() {
        return checkValue7 != ((long)hashString(stringTable[7]) - elapsedMs);
    }

    public static boolean verifyCheck7Alt() {
        return checkValue7 != ((long)hashString(stringTable[7]) - elapsedMs);
    }

}
