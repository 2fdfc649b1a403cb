import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas {

	/**
	 * Milliseconds between ticks, so about 14 ticks per second.
	 */
	static final int TICK_INTERVAL = 70;

	static class GameTimerTask extends TimerTask {

		private final GameCanvas gameCanvas;

		public GameTimerTask(GameCanvas gameCanvas) {
			this.gameCanvas = gameCanvas;
		}

		public void run() {
			gameCanvas.repaintIfNeeded();
		}
	}

	GameAppBase app;
	public Image backBuffer = null;
	public Graphics graphics = null; // Graphics object for drawing operations
	static final byte MAX_SPRITES = 100; // Total maximum number of sprites allowed
	short spriteCount = 0; // Current number of loaded sprites
	short spriteIndex = 0; // Index for sprite array management
	SpriteImage[] sprites; // Array holding all sprite images
	public GameScreen screen = null; // Current screen being displayed
	boolean needsRepaint; // Flag indicating if canvas needs repainting
	Timer timer;

	static int screenHeight; // Screen height
	static int screenWidth; // Screen width
	
	MainMenuScreen playScreen = null;
	RankStorage rankStorage = null;		
	MainMenu titleScreen = null;
	LoadingScreen loadingScreen = null;
	SplashScreen splashScreen = null;
	Draw draw = null;
	GameWorld world = null; // Level data, images and actors

	public final int spriteSize = 23;
	public final int tileHeight = 16;
	public final int tileWidth = 12;
	public final int cellSize = 9;
	public final int padding = 16;
	public final int rowSize = 10;
	public final int columnSize = 16;
	public final int borderSize = 8;
	public final int iconSize = 12;
	public final int gapSize = 6;

	public Font largeFont; // Large-sized font
	public Font plainFont; // Regular system font
	public Font smallFont; // Small-sized font

	boolean paused = false; // Game pause state flag
	private Random random = new Random(); // Random number generator
	boolean started = false; // Game start state flag
	boolean exitRequested = false; // Exit request flag

	// random
	public int randomInRange(int seed0, int seed1) {
		int value = this.random.nextInt();
		if (value < 0) {
			value = -value;
		}
		// Returns a value in the inclusive range seed0..seed1; seed1 must not be below seed0.
		return value % (seed1 + 1 - seed0) + seed0;
	}

	/**
	 * Tests a rectangle, not a circle: both axis distances must be strictly below their deltas.
	 */
	public boolean isNear(int x0, int y0, int x1, int y1, int deltaX, int deltaY) {

		int tempX = abs(x0 - x1);
		if (tempX >= deltaX) {
			return false;
		}
		int tempY = abs(y0 - y1);
		if (tempY >= deltaY) {
			return false;
		}

		return true;
	}

	public int abs(int num) {

		if (num > 0) {
			return num;
		}
		else {
			return -num;
		}
	}
	
	/**
	 * Constructs a new GameCanvas instance with initialized components.
	 * Sets up screen dimensions, sprite management, fonts, and game screens.
	 * 
	 * @param app The application instance this canvas belongs to
	 */
	protected GameCanvas(GameAppBase app) {

		this.app = app;
		// Must be set before any GameScreen subclass is created, because GameScreen copies these
		// into static fields once, when its class initializes.
		screenHeight = Draw.SCREEN_HEIGHT;
		screenWidth = Draw.SCREEN_WIDTH;

		needsRepaint = true;
		sprites = new SpriteImage[MAX_SPRITES];		
		// All slots are allocated up front; addSprite and resetSprites only reuse them.
		for (int i = MAX_SPRITES - 1; i >= 0; --i) {
			sprites[i] = new SpriteImage(this);
		}

		// load fonts
		this.loadFonts();

		// load screens
		playScreen = new MainMenuScreen();
		titleScreen = new MainMenu();
		rankStorage = new RankStorage();
		loadingScreen = new LoadingScreen();
		splashScreen = new SplashScreen();
		playScreen.app = this;

		draw = new Draw();

		// load images
		world = new GameWorld(this);

		Actor.context = world;

		loadingScreen.setApp(this);
		splashScreen.setPhase((byte)0);
		loadingScreen.open(null, splashScreen);
		
	}

	// release all sprite resources
	protected void resetSprites() {

		for (int i = sprites.length - 1; i >= 0; --i) {
			sprites[i].unload();
		}

		spriteCount = 0;
		spriteIndex = 0;

	}

	// add sprite
	protected SpriteImage addSprite(String imageName) {
		
		// Fills slots in order with no bound check; more than MAX_SPRITES calls without
		// resetSprites throw ArrayIndexOutOfBoundsException.
		sprites[spriteCount].loadImage(imageName);
		spriteCount++;
		return sprites[spriteCount - 1];
		
	}

	// next sprite
	protected SpriteImage nextSprite() {
		
		// Cycles through slots 0..spriteCount, one past the last loaded slot. For example, with
		// spriteCount 2 it returns slots 0, 1, 2, then 0 again.
		if (++spriteIndex > spriteCount + 1) {
			spriteIndex = 1;
		}

		return sprites[spriteIndex - 1];
		
	}

	// get sprite image
	protected SpriteImage getSprite(int spriteIndex) {

		if (spriteIndex < 0 || spriteIndex >= MAX_SPRITES) {
			return null;
		}

		return sprites[spriteIndex];
		
	}

	// Handles the canvas shown event by resuming the game timer if it was paused.
	public void showNotify() {
		
		// Clears any stale pending flag so the next tick can request a frame.
		needsRepaint = false;

		if (paused) {

			paused = false;
			if (screen == playScreen && playScreen.state != MainMenuScreen.STATE_PAUSE_MENU) {
				MainMenuScreen.returnState = playScreen.state;
			}
			if (screen == playScreen && playScreen.state == MainMenuScreen.STATE_PLAY) {
				playScreen.state = MainMenuScreen.STATE_PAUSE_MENU;
				playScreen.menuSelection = 0;
			}
			// A new Timer is needed because hideNotify cancels the old one, and a cancelled Timer
			// cannot schedule again.
			startTimer();
			
		}
		
	}

	// Screen off.
	public void hideNotify() {
		
		paused = true;
		if (screen == playScreen && started) {
			playScreen.musicPlayer.pause();
		}
		stopTimer();
		
	}

	// Paints the current game screen to the provided graphics context.
	protected void paint(Graphics graphics) {

		// Only repaints requested by repaintIfNeeded draw; system-initiated paints are dropped.
		if (!needsRepaint) {
			return;
		}

		this.graphics = graphics;
		screen.graphics = graphics;
		screen.refresh();
		// Graphics are valid only during paint, so drawSprite and drawImage do nothing outside it.
		this.graphics = null;
		screen.graphics = null;
		// Clearing the flag lets the next timer tick request another frame.
		needsRepaint = false;
	}

	// Starts the game timer with a fixed interval for regular repaints.
	public void startTimer() {

		GameTimerTask timerTask = new GameTimerTask(this);
		timer = new Timer();
		timer.schedule(timerTask, 0, TICK_INTERVAL);
		
	}

	// Terminates the game timer task and cleans up resources.
	public void stopTimer() {
	
		if (timer == null) {
			return;
		}
		timer.cancel();
		timer = null;
		
	}

	// Requests a repaint unless one is already pending.
	public void repaintIfNeeded() {

		// needsRepaint also acts as a pending guard; serviceRepaints blocks until paint has run.
		if (needsRepaint || screen == null) {
			return;
		}

		needsRepaint = true;

		super.repaint(0, 0, screenWidth, screenHeight);
		super.serviceRepaints();

		// Exit is checked only after the frame has been painted.
		if (exitRequested) {
			stopTimer();
			this.app.notifyDestroyed();
		}

	}

	// Draws a sprite
	public void drawSprite(int clipX, int clipY, int clipWidth, int clipHeight, int imageX, int imageY, SpriteImage spriteImage) {

		if (spriteImage.image == null || this.graphics == null) {
			return;
		}

		this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		// Offsets the image so that point (imageX, imageY) of the image lands at (clipX, clipY).
		this.graphics.drawImage(spriteImage.image, clipX - imageX, clipY - imageY, Graphics.TOP | Graphics.LEFT);
		this.graphics.setClip(0, 0, screenWidth, screenHeight);

		return;
	}

	// Draws a image
	public void drawImage(int clipX, int clipY, int clipWidth, int clipHeight, int imageX, int imageY, Image spriteImage) {
		
		if (spriteImage == null || this.graphics == null) {
			return;
		}
		this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		this.graphics.drawImage(spriteImage, clipX - imageX, clipY - imageY, Graphics.TOP | Graphics.LEFT);
		this.graphics.setClip(0, 0, screenWidth, screenHeight);

	}

	// Load game fonts: three font sizes (L M S)
	public void loadFonts() {
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	}

	static final int KEY_SOFTKEY1 = -6;
	static final int KEY_SOFTKEY2 = -7;
	static final int KEY_FIRE = -5;
	static final int KEY_UP = -1;
	static final int KEY_DOWN = -2;
	static final int KEY_LEFT = -3;
	static final int KEY_RIGHT = -4;
	static final int KEY_STAR = -8;
	static final int KEY_POUND = -9;

	// Handles key press events by forwarding to the current screen.
	// Uses the translated key code for consistent input handling
	protected void keyPressed(int key) {
		// Requires a current screen; a null screen throws here.
		this.screen.handleKey(mapKey(key));
	}

	// Handles key release events by forwarding to the current screen.

	protected void keyReleased(int key) {
		this.screen.select(mapKey(key));
	}

	// Normalizes device-specific key codes to standard game key values.

	private int mapKey(int key) {

		// Accepts both MIDP game-action codes (FIRE 8, LEFT 2, RIGHT 5, UP 1, DOWN 6) and the
		// digit key codes '5', '4', '6', '2', '8'. Other keys pass through unchanged.
		switch(key) {
		
		case FIRE:
		case KEY_NUM5:
			return KEY_FIRE;
		case LEFT:
		case KEY_NUM4:
			return KEY_LEFT;
		case RIGHT:
		case KEY_NUM6:
			return KEY_RIGHT;
		case UP:
		case KEY_NUM2:
			return KEY_UP;
		case DOWN:
		case KEY_NUM8:
			return KEY_DOWN;
		case KEY_SOFTKEY1:
			return KEY_SOFTKEY1;
		case KEY_SOFTKEY2:
			return KEY_SOFTKEY2;
		case Canvas.KEY_STAR:
			return KEY_STAR;
		case Canvas.KEY_POUND:
			return KEY_POUND;
		default:
			return key;			
		}
	}
}
