package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils: its DirectGraphics draws through MIDP 2's
 * Graphics.drawRegion with the matching Sprite transform.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics graphics) {
		return new DirectGraphics() {
			public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
				int transform = Sprite.TRANS_NONE;
				// Combined flip and rotate values draw untransformed here; Nokia's DirectGraphics
				// accepts such combinations.
				switch (manipulation) {
				case 0x2000:
					transform = Sprite.TRANS_MIRROR;
					break;
				case 0x4000:
					transform = Sprite.TRANS_MIRROR_ROT180;
					break;
				case 90:
					transform = Sprite.TRANS_ROT270;
					break;
				case 180:
					transform = Sprite.TRANS_ROT180;
					break;
				case 270:
					transform = Sprite.TRANS_ROT90;
					break;
				}
				graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
