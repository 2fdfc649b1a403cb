import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Mutable sprite payload: decoded {@link Image} plus cached width and height for game art. */
class SpriteImage {

	public Image image = null;
	int width = 0;
	int height = 0;
	GameCanvas canvas;

	SpriteImage(GameCanvas canvas) {
		this.canvas = canvas;
	}
	
	/**
	 * Attempts to load an image resource from file path.
	 * Leaves `image` as `null` on failure, otherwise updates dimensions.
	 *
	 * @param imageName The path to the image resource (including extension).
	 */
	SpriteImage(String imageName) {
		// This constructor leaves canvas null.
		loadImage(imageName);
	}

	// Loads an image from the specified file path.
	public int loadImage(String imageName) {

		try {
			// On IOException the previous image and size stay unchanged and -1 is returned.
			image = Image.createImage(imageName);
			width = image.getWidth();
			height = image.getHeight();
			return 0;
		} catch (IOException e) {
			return -1;
		}
		
	}

	public void unload() {
		image = null;
		height = 0;
		width = 0;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
