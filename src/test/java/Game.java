/*
 * Tests build one Game per emulator boot and drive it only through key codes and reflection. Key
 * injection goes through MIDletBridge's display access. Fields and methods are resolved on the
 * game's classes as loaded by the MIDlet's own class loader. Every wait polls every 20 ms and
 * fails with an AssertionError after 20 s. A test must call stop at its end, or the old game's
 * timer keeps ticking beside the next boot.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator without a display, sends keys and reads the
 * game's fields by reflection (its classes live in the emulator's MIDlet class loader).
 */
class Game {

	/**
	 * These codes go straight to keyPressed and keyReleased. Digit and symbol keys are sent as
	 * their characters instead, such as '0', '*' and '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	final Object midlet;
	final Object canvas;

	Game() throws Exception {
		// The in-memory record store makes each boot start with no saved score, which MenuTest's
		// score-zero list relies on.
		Headless.main(new String[] { "--rms", "memory", "--appclasspath", "target/classes", "GameAppBase" });
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = get(midlet, "canvas");
	}

	/** Starts the game and waits for the "press any key" title. */
	static Game atTitle() throws Exception {
		Game game = new Game();
		game.waitForState("titleScreen", 5);
		return game;
	}

	/** Picks a chapter from the list (after saving a score that unlocks it), skips its story and waits for play. */
	static Game inChapter(int score, int cursor) throws Exception {
		Game game = atTitle();
		// The score is written through RankStorage's own save, so the chapter list reads it back
		// as stored data.
		game.setStatic("RankStorage", "score", Integer.valueOf(score));
		call(game.get(game.canvas, "rankStorage"), "saveScore");
		// The first FIRE leaves press-any-key and the second opens the chapter list from menu
		// entry 0. Then cursor DOWNs choose the entry, one FIRE opens its story and one more skips
		// it.
		game.key(FIRE);
		game.key(FIRE);
		for (int i = 0; i < cursor; i++) {
			game.key(DOWN);
		}
		game.key(FIRE);
		game.key(FIRE);
		game.waitForState("playScreen", 18);
		// State 18 alone is not enough: the tests also wait until needsInit has cleared before
		// touching the player or actors.
		game.waitFor(new Check() {
			public boolean ok(Game g) throws Exception {
				return !((Boolean) get(g.get(g.canvas, "playScreen"), "needsInit")).booleanValue();
			}
		});
		return game;
	}

	interface Check {
		boolean ok(Game game) throws Exception;
	}

	/**
	 * The check runs on the test thread while the game's timer changes state, so it sees values
	 * between ticks.
	 */
	void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok(this)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Holds a key down until the check passes, then lets it go. */
	void holdUntil(int code, Check check) throws Exception {
		press(code);
		try {
			waitFor(check);
		} finally {
			release(code);
		}
	}

	/** Holds right until the player has walked to pixel x. */
	void walkTo(final int x) throws Exception {
		holdUntil(RIGHT, new Check() {
			public boolean ok(Game g) throws Exception {
				// posX is fixed point with 8 fraction bits. For example, pixel 80 is 80 << 8 =
				// 20480.
				return g.playerInt("posX") >> 8 >= x;
			}
		});
	}

	/** Puts the player at pixel x, facing right, and waits for the camera to catch up. */
	void placePlayer(int x) throws Exception {
		set(player(), "posX", Integer.valueOf(x << 8));
		waitFor(new Check() {
			public boolean ok(Game g) throws Exception {
				// The camera counts as settled when camX equals the player's pixel x minus 44. For
				// a player at 800 that is camX 756.
				return ((Integer) g.getStatic("TileMap", "camX")).intValue() == (g.playerInt("posX") >> 8) - 44;
			}
		});
	}

	int playerInt(String name) throws Exception {
		return intOf(player(), name);
	}

	Object player() throws Exception {
		return getStatic("Actor", "player");
	}

	static int intOf(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	/** The active actor of a kind, or null. */
	Object actorOfKind(int kind) throws Exception {
		// Only the first activeCount pool entries are searched, and the first one of a matching
		// kind wins.
		Object[] pool = (Object[]) getStatic("GameWorld", "pool");
		int count = ((Number) getStatic("GameWorld", "activeCount")).intValue();
		for (int i = 0; i < count; i++) {
			if (intOf(pool[i], "kind") == kind) {
				return pool[i];
			}
		}
		return null;
	}

	/** Stops the game's timer so that it does not run on beside the next test's game. */
	void stop() throws Exception {
		call(canvas, "stopTimer");
	}

	Class type(String name) throws Exception {
		// The class must come from the MIDlet's loader; the test's own loader would give a
		// separate class with separate statics.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Field field(Class type, String name) throws Exception {
		// The walk climbs superclasses because getDeclaredField sees only a class's own fields.
		// NoSuchFieldException is thrown only after the search has passed Object.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object target, String name) throws Exception {
		// The field is looked up from the runtime class, so a subclass instance still finds fields
		// its superclasses declare.
		return field(target.getClass(), name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	Object getStatic(String type, String name) throws Exception {
		return field(type(type), name).get(null);
	}

	void setStatic(String type, String name, Object value) throws Exception {
		field(type(type), name).set(null, value);
	}

	static Object call(Object target, String name) throws Exception {
		// Only no-argument methods declared on the runtime class itself are found; inherited ones
		// are not.
		Method method = target.getClass().getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(target);
	}

	/** A field of one of the canvas's screens, such as ("titleScreen", "state"). */
	int screenInt(String screen, String name) throws Exception {
		return ((Number) get(get(canvas, screen), name)).intValue();
	}

	Object screen() throws Exception {
		return get(canvas, "screen");
	}

	void press(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	void release(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
	}

	/** Presses and releases a key, then lets two ticks pass. */
	void key(int code) throws Exception {
		press(code);
		release(code);
		// Tests assert right after key returns, so they rely on this pause being long enough for
		// the game to react.
		Thread.sleep(150);
	}

	void waitForState(String screen, int state) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The check compares by identity: the canvas's current screen must be that very screen
		// object, and that screen's state must match. Both are reread on every poll.
		while (screen() != get(canvas, screen) || screenInt(screen, "state") != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(screen + " never reached state " + state + "; screen is "
						+ screen().getClass().getName());
			}
			Thread.sleep(20);
		}
	}
}
