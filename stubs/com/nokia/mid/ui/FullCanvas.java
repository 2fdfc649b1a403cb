package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas: a MIDP Canvas shown full screen.
 */
public abstract class FullCanvas extends Canvas {

	/**
	 * No addCommand override, unlike Nokia's FullCanvas, which throws.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
