import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helper: transformed images, .pkg animations and the random numbers.
 *
 * A .pkg file is a sequence of named entries, each written as a UTF name, an int length and that
 * many bytes. Entries ending in .pdat hold one short table (a short count, then the shorts), .mdat
 * and .fdat entries hold a table of such rows (a short row count, then the rows), and f-N.png
 * entries hold the frame images. pdat has four shorts per frame image: x and y offset, width and
 * height. An fdat row is a frame set of (image, dx, dy) triples, and an mdat row is an animation
 * as a list of fdat rows.
 */
public final class DrawUtil {
	public static final int MIRROR = Sprite.TRANS_MIRROR;
	public static final int FLIP_VERTICAL = Sprite.TRANS_MIRROR_ROT180;
	public static final int ROTATE_180 = Sprite.TRANS_ROT180;
	public static final int ROTATE_LEFT = Sprite.TRANS_ROT270;
	public static final int ROTATE_RIGHT = Sprite.TRANS_ROT90;
	private static final Random random = new Random();

	private DrawUtil() {
	}

	public static void drawTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/** Draws one frame set at x, y; mirror flips it about x. */
	public static void drawFrame(Image[] images, Graphics g, short[] frameSet, short[] pdat, int x, int y, int anchor, boolean mirror) {
		for (int i = 0; i + 2 < frameSet.length; i += 3) {
			int img = frameSet[i];
			int dx = frameSet[i + 1] + pdat[img << 2];
			int dy = frameSet[i + 2] + pdat[(img << 2) + 1];
			if (mirror) {
				drawTransformed(g, images[img], x - dx - pdat[(img << 2) + 2], y + dy, Graphics.TOP | Graphics.LEFT, MIRROR);
			} else {
				g.drawImage(images[img], x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private static byte[] readEntry(String pack, String name) {
		try {
			InputStream in = GameCanvas.openResource(DrawUtil.class, pack);
			if (in == null) {
				return null;
			}
			DataInputStream data = new DataInputStream(in);
			try {
				while (true) {
					String entry = data.readUTF();
					byte[] bytes = new byte[data.readInt()];
					data.readFully(bytes);
					if (entry.equals(name)) {
						return bytes;
					}
				}
			} finally {
				data.close();
			}
		} catch (Exception e) {
			System.out.println("no entry " + name + " in " + pack);
			return null;
		}
	}

	private static short[] readRow(DataInputStream data) throws java.io.IOException {
		short[] row = new short[data.readShort()];
		for (int i = 0; i < row.length; i++) {
			row[i] = data.readShort();
		}
		return row;
	}

	public static short[] loadPdat(String pack, String name) {
		try {
			return readRow(new DataInputStream(new java.io.ByteArrayInputStream(readEntry(pack, name))));
		} catch (Exception e) {
			return new short[0];
		}
	}

	private static short[][] loadTable(String pack, String name) {
		try {
			DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(readEntry(pack, name)));
			short[][] rows = new short[data.readShort()][];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = readRow(data);
			}
			return rows;
		} catch (Exception e) {
			return new short[0][];
		}
	}

	public static short[][] loadMdat(String pack, String name) {
		return loadTable(pack, name);
	}

	public static short[][] loadFdat(String pack, String name) {
		return loadTable(pack, name);
	}

	public static Image loadPackImage(String pack, String name) {
		byte[] bytes = readEntry(pack, name);
		return bytes == null ? null : Image.createImage(bytes, 0, bytes.length);
	}

	/** A random number from min up to, not including, max. */
	public static int randomRange(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static int nextInt(int bound) {
		return random.nextInt(bound);
	}

	/** 1 comes out once in n calls on average. */
	public static int randomChance(int n) {
		return random.nextInt(n);
	}

	/** A sway of up to 1000 either way that turns once per 6283 units of value. */
	public static int scale(int value) {
		return (int) (Math.sin(value / 1000.0) * 1000);
	}
}
