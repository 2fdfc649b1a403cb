/*
 * Abstract base for game screens: GameCanvas forwards key presses to handleKey, key releases to
 * select and painting to refresh, and sets graphics only while refresh runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class GameScreen {

	GameCanvas app;
	Graphics graphics;
	byte state;
	int frameCounter;
	Vector items;

	/**
	 * Copied once, when this class is initialized, so later changes to the GameCanvas sizes are
	 * not seen here.
	 */
	static int screenWidth = GameCanvas.screenWidth;
	static int screenHeight = GameCanvas.screenHeight;
	static int centerX = screenWidth / 2;
	static int centerY = screenHeight / 2;

	public GameScreen() {
	}

	public abstract void setApp(GameCanvas app);

	public abstract void update();

	public abstract void handleKey(int key);
	
	public abstract void select(int key);

	public abstract void refresh();

}
