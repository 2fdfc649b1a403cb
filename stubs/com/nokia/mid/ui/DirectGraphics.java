/*
 * Declares only drawImage, without the Nokia interface's other methods and constants.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics: draws an image flipped (0x2000 horizontally,
 * 0x4000 vertically) or rotated by 90, 180 or 270 degrees counter-clockwise.
 */
public interface DirectGraphics {

	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
