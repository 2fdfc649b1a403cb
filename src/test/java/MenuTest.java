/*
 * Each test boots a fresh game and reads titleScreen fields after single key taps. The state codes
 * seen are 1 on the splash screen, 5 for press-any-key, 0 for the menu, 3 for help, 4 for about, 6
 * for the story and 7 for the chapter list. The menu has four entries, and their order follows
 * from the cursor traces: 0 is the chapter list, 1 help, 2 about and 3 exit. Menus and pages wrap
 * at both ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** The start, the title menu, help, about, exit and the chapter list, driven by keys. */
public class MenuTest {

	@Test
	public void startShowsSplashThenPressAnyKeyTitle() throws Exception {
		Game game = new Game();
		game.waitForState("splashScreen", 1);
		game.waitForState("titleScreen", 5);
		// Any key leaves state 5 for the menu; DOWN serves here as an arbitrary key.
		game.key(Game.DOWN);
		assertEquals(0, game.screenInt("titleScreen", "state"));
	}

	@Test
	public void titleMenuCyclesWithWrapAndOpensHelpAndAbout() throws Exception {
		Game game = Game.atTitle();
		game.key(Game.FIRE);
		// The cursor starts at 0, so LEFT wraps it to 3, the last of the four entries.
		game.key(Game.LEFT);
		assertEquals(3, game.screenInt("titleScreen", "menuCursor"));
		game.key(Game.RIGHT);
		assertEquals(0, game.screenInt("titleScreen", "menuCursor"));
		game.key(Game.RIGHT);
		game.key(Game.FIRE);
		assertEquals("help", 3, game.screenInt("titleScreen", "state"));
		// SOFT_RIGHT returns to the menu with the cursor still on entry 1, so one RIGHT reaches
		// entry 2, about.
		game.key(Game.SOFT_RIGHT);
		game.key(Game.RIGHT);
		game.key(Game.FIRE);
		assertEquals("about", 4, game.screenInt("titleScreen", "state"));
	}

	@Test
	public void helpPagesWrapBothWaysAndResetOnExit() throws Exception {
		Game game = Game.atTitle();
		game.key(Game.FIRE);
		game.key(Game.RIGHT);
		game.key(Game.FIRE);
		// Help has pages 0 to 11. UP from page 0 wraps to 11, and DOWN from 11 wraps back to 0.
		game.key(Game.UP);
		assertEquals(11, game.screenInt("titleScreen", "helpPage"));
		game.key(Game.DOWN);
		assertEquals(0, game.screenInt("titleScreen", "helpPage"));
		// FIRE and SOFT_LEFT both turn forward one page, from 0 to 1 and then to 2.
		game.key(Game.FIRE);
		game.key(Game.SOFT_LEFT);
		assertEquals(2, game.screenInt("titleScreen", "helpPage"));
		// Leaving help also resets helpPage to 0.
		game.key(Game.SOFT_RIGHT);
		assertEquals(0, game.screenInt("titleScreen", "state"));
		assertEquals(0, game.screenInt("titleScreen", "helpPage"));
	}

	@Test
	public void aboutHasTwoPagesThatWrapAndResetOnExit() throws Exception {
		Game game = Game.atTitle();
		game.key(Game.FIRE);
		game.key(Game.LEFT);
		game.key(Game.LEFT);
		game.key(Game.FIRE);
		assertEquals(4, game.screenInt("titleScreen", "state"));
		// With two pages, UP, FIRE and DOWN each flip the page. Here it goes from 0 to 1, back to
		// 0, then to 1 before the exit resets it.
		game.key(Game.UP);
		assertEquals(1, game.screenInt("titleScreen", "aboutPage"));
		game.key(Game.FIRE);
		assertEquals(0, game.screenInt("titleScreen", "aboutPage"));
		game.key(Game.DOWN);
		game.key(Game.SOFT_RIGHT);
		assertEquals(0, game.screenInt("titleScreen", "state"));
		assertEquals(0, game.screenInt("titleScreen", "aboutPage"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Game game = Game.atTitle();
		game.key(Game.FIRE);
		// LEFT from entry 0 wraps to entry 3, exit.
		game.key(Game.LEFT);
		game.key(Game.FIRE);
		long end = System.currentTimeMillis() + 5000;
		// The loop waits up to 5 s for the emulator's current MIDlet to stop being this one.
		while (MIDletBridge.getCurrentMIDlet() == game.midlet && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void chapterListAtScoreZeroHasFourEntriesAndOnlyTheFirstOpens() throws Exception {
		Game game = Game.atTitle();
		game.key(Game.FIRE);
		game.key(Game.FIRE);
		assertEquals("chapter list", 7, game.screenInt("titleScreen", "state"));
		// At score 0 the list has four entries. UP from 0 wraps to 3, and two DOWNs go from 3 to 0
		// and then to 1.
		game.key(Game.UP);
		assertEquals(3, game.screenInt("titleScreen", "cursor"));
		game.key(Game.DOWN);
		game.key(Game.DOWN);
		assertEquals(1, game.screenInt("titleScreen", "cursor"));
		game.key(Game.FIRE);
		assertEquals("a locked entry ignores select", 7, game.screenInt("titleScreen", "state"));
		// UP returns to entry 0, the only open one; opening it sets selectedIndex 3.
		game.key(Game.UP);
		game.key(Game.FIRE);
		assertEquals("story", 6, game.screenInt("titleScreen", "state"));
		assertEquals(3, game.screenInt("titleScreen", "selectedIndex"));
	}

	@Test
	public void savedScoreUnlocksEntriesAndFourAddsAFifth() throws Exception {
		Game game = Game.atTitle();
		game.setStatic("RankStorage", "score", Integer.valueOf(4));
		Game.call(game.get(game.canvas, "rankStorage"), "saveScore");
		// The static score is zeroed after the save, so the 4 read back below must have come from
		// storage when the list opened.
		game.setStatic("RankStorage", "score", Integer.valueOf(0));
		game.key(Game.FIRE);
		game.key(Game.FIRE);
		assertEquals(4, ((Integer) game.getStatic("RankStorage", "score")).intValue());
		game.key(Game.UP);
		assertEquals("five entries", 4, game.screenInt("titleScreen", "cursor"));
		game.key(Game.DOWN);
		assertEquals(0, game.screenInt("titleScreen", "cursor"));
		// UP from 0 wraps to 4, the added entry. It opens with selectedIndex 4, and its story
		// stays on the title screen.
		game.key(Game.UP);
		game.key(Game.FIRE);
		assertEquals(6, game.screenInt("titleScreen", "state"));
		assertEquals(4, game.screenInt("titleScreen", "selectedIndex"));
		assertSame(game.get(game.canvas, "titleScreen"), game.screen());
	}
}
