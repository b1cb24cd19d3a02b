import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Loads the game's images (.io and .png) from the resources. */
public final class ImageLoader {
	private ImageLoader() {
	}

	/** Returns null, and says so, when the image is missing or cannot be read. */
	public static Image loadImage(String path) {
		try {
			InputStream in = GameCanvas.openResource(ImageLoader.class, path);
			Image image = Image.createImage(in);
			in.close();
			return image;
		} catch (Exception e) {
			System.out.println("no image " + path);
			return null;
		}
	}
}
