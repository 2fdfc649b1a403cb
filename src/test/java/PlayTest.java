/*
 * Each test boots a game, usually through Game.inChapter with a score to save and a list cursor.
 * It then drives keys and checks actors, GameWorld and TileMap statics and RankStorage by
 * reflection. The play screen states seen are 18 for playing, 21 for the pause menu and 29 for a
 * level's end, whether won or lost. Pixel values are the fixed-point fields shifted right by 8.
 * The @After hook stops the timer of the last game booted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import org.microemu.MIDletBridge;

/**
 * Play from the chapter list: story, loading, the level and its end. The first chapter (list entry
 * 0) is level 3: the player at x 40, a gap at x 216 to 251, pickups of actions 0, 1 and 2 at x 330,
 * 370 and 410, enemies of kinds 3 and 5 at 560 and 700, the kind 4 boss at 900. List entry 1 is
 * level 2 (pickup at 300, kind 3 at 400, kind 2 boss at 700), entry 4 is level 4 (kind 6 boss at
 * 900).
 */
public class PlayTest {

	Game game;

	@After
	public void stop() throws Exception {
		// game stays null when booting threw before it was assigned.
		if (game != null) {
			game.stop();
		}
	}

	Game.Check menuState(final int state) {
		return new Game.Check() {
			public boolean ok(Game g) throws Exception {
				// The check needs playScreen to be the screen actually shown, not just its state
				// field set.
				return g.screen() == Game.get(g.canvas, "playScreen") && g.screenInt("playScreen", "state") == state;
			}
		};
	}

	Game.Check playerAction(final int action) {
		return new Game.Check() {
			public boolean ok(Game g) throws Exception {
				return g.playerInt("action") == action;
			}
		};
	}

	@Test
	public void storyScrollsFireSkipsItAndLoadingShowsTheLocation() throws Exception {
		game = Game.atTitle();
		game.key(Game.FIRE);
		game.key(Game.FIRE);
		// The third FIRE opens entry 0, whose story is state 6.
		game.key(Game.FIRE);
		assertEquals(6, game.screenInt("titleScreen", "state"));
		int scrollY = game.screenInt("titleScreen", "scrollY");
		Thread.sleep(300);
		// After 300 ms the story has scrolled up, so scrollY has decreased.
		assertTrue(game.screenInt("titleScreen", "scrollY") < scrollY);
		game.press(Game.FIRE);
		final Object loading = game.get(game.canvas, "loadingScreen");
		game.waitFor(new Game.Check() {
			public boolean ok(Game g) throws Exception {
				return g.screen() == loading;
			}
		});
		assertEquals("\u5e9f    \u589f", Game.get(loading, "message"));
		game.release(Game.FIRE);
		game.waitForState("playScreen", 18);
		// Entry 0 loads level 3, which matches the selectedIndex 3 it was opened with.
		assertEquals(3, ((Integer) game.getStatic("GameWorld", "loadIndex")).intValue());
	}

	@Test
	public void walkJumpAndTheCameraFollows() throws Exception {
		game = Game.inChapter(0, 0);
		game.walkTo(80);
		Thread.sleep(200);
		int x = game.playerInt("posX");
		// Once RIGHT is released the player stands (action 0), and posX holding still over the
		// next 200 ms shows it does not slide.
		assertEquals(0, game.playerInt("action"));
		assertTrue(((Integer) game.getStatic("TileMap", "camX")).intValue() > 30);
		Thread.sleep(200);
		assertEquals(x, game.playerInt("posX"));
		game.key(Game.UP);
		// Right after UP the player is above pixel 170 in mid-jump, and it lands back at 179, the
		// ground line.
		assertTrue(game.playerInt("posY") >> 8 < 170);
		game.waitFor(playerAction(0));
		assertEquals(179, game.playerInt("posY") >> 8);
	}

	@Test
	public void bulletsFlyOutOfRangeAndHitAnEnemy() throws Exception {
		// Score 1 opens list entry 1, level 2.
		game = Game.inChapter(1, 1);
		game.key(Game.FIRE);
		game.waitFor(new Game.Check() {
			public boolean ok(Game g) throws Exception {
				int[] bullet = ((int[][]) Game.get(g.player(), "bullets"))[0];
				// bullet[0] is 1 while a shot is live, which is the same flag shotDone tests. The
				// wait also needs column 4 to exceed column 2.
				return bullet[0] == 1 && bullet[4] > bullet[2];
			}
		});
		Game.Check shotDone = new Game.Check() {
			public boolean ok(Game g) throws Exception {
				int[][] bullets = (int[][]) Game.get(g.player(), "bullets");
				for (int i = 0; i < bullets.length; i++) {
					if (bullets[i][0] == 1) {
						return false;
					}
				}
				return g.playerInt("action") == 0;
			}
		};
		game.waitFor(shotDone);
		game.walkTo(280);
		final Object enemy = game.actorOfKind(3);
		// Up to 10 shots are fired until hp leaves 30. The shot that lands takes the enemy from 30
		// to 19, 11 damage.
		for (int i = 0; i < 10 && Game.intOf(enemy, "hp") == 30; i++) {
			game.key(Game.FIRE);
			game.waitFor(shotDone);
		}
		assertEquals(19, Game.intOf(enemy, "hp"));
	}

	@Test
	public void transformAttacksUntilTheChargeRunsOutOrDownTurnsBack() throws Exception {
		game = Game.inChapter(1, 1);
		game.walkTo(280);
		game.key(Game.DOWN);
		// DOWN transforms the player into action 20. A FIRE attack returns the player to action
		// 20, and the attack both hurts the enemy and drains cooldown below its full 240.
		game.waitFor(playerAction(20));
		Object enemy = game.actorOfKind(3);
		int hp = Game.intOf(enemy, "hp");
		game.key(Game.FIRE);
		game.waitFor(playerAction(20));
		assertTrue("the transformed attack hits", Game.intOf(enemy, "hp") < hp);
		assertTrue("the charge drains", game.playerInt("cooldown") < 240);
		game.key(Game.DOWN);
		game.waitFor(playerAction(0));
		// Turned back by DOWN, the player's cooldown stays fixed, so the charge drains only while
		// transformed.
		int cooldown = game.playerInt("cooldown");
		Thread.sleep(300);
		assertEquals(cooldown, game.playerInt("cooldown"));
		// With only 3 charge left, the transform drains to 0 or below, and the player turns back
		// to action 0 without a second DOWN.
		Game.set(game.player(), "cooldown", Integer.valueOf(3));
		game.key(Game.DOWN);
		game.waitFor(playerAction(0));
		assertTrue(game.playerInt("cooldown") <= 0);
	}

	@Test
	public void enemiesWalkShootAndStrike() throws Exception {
		game = Game.inChapter(2, 1);
		game.walkTo(290);
		final Object shooter = game.actorOfKind(3);
		game.waitFor(new Game.Check() {
			public boolean ok(Game g) throws Exception {
				// Action 1 is the shooter's walk; its posX falls as it closes in from the right.
				return Game.intOf(shooter, "action") == 1;
			}
		});
		int x = Game.intOf(shooter, "posX");
		game.waitFor(new Game.Check() {
			public boolean ok(Game g) throws Exception {
				return g.playerInt("hp") < 200;
			}
		});
		assertTrue("walked toward the player", Game.intOf(shooter, "posX") < x);
		// The kind 3 bullet costs 12 hp, from 200 to 188.
		assertEquals("a kind 3 bullet", 188, game.playerInt("hp"));
		// The first game's timer is stopped here because @After stops only the last game assigned.
		game.stop();

		game = Game.inChapter(2, 2);
		game.walkTo(335);
		final Object striker = game.actorOfKind(5);
		game.waitFor(new Game.Check() {
			public boolean ok(Game g) throws Exception {
				return g.playerInt("hp") < 200;
			}
		});
		// The kind 5 strike costs 5 hp, and both actors change action: the player to 38 and the
		// striker to 4.
		assertEquals(195, game.playerInt("hp"));
		assertEquals(38, game.playerInt("action"));
		assertEquals(4, Game.intOf(striker, "action"));
	}

	@Test
	public void jumpTheGapAndTakeEachPickupOnce() throws Exception {
		game = Game.inChapter(0, 0);
		game.walkTo(150);
		// RIGHT stays held through the UP tap, so the jump carries the player past the gap's far
		// edge at 251.
		game.press(Game.RIGHT);
		game.key(Game.UP);
		game.release(Game.RIGHT);
		game.waitFor(playerAction(0));
		assertTrue(game.playerInt("posX") >> 8 > 251);
		// The array reference is kept so the assert after the pickup can see whether entry 6
		// changed.
		int[] offsets = (int[]) game.getStatic("GameWorld", "sceneOffsets");
		int bossOffset = offsets[6];
		Object boss = game.actorOfKind(4);

		Game.set(game.player(), "hp", Integer.valueOf(50));
		Game.set(game.player(), "cooldown", Integer.valueOf(10));
		game.walkTo(330);
		Thread.sleep(150);
		// The action 0 pickup adds 100 hp (50 to 150) and leaves cooldown alone.
		assertEquals(150, game.playerInt("hp"));
		assertEquals(10, game.playerInt("cooldown"));
		// The boss, last in the pool, moved into the taken pickup's slot 1.
		assertEquals(1, ((short[]) game.getStatic("GameWorld", "slotOf"))[6]);
		// The boss's sceneOffsets entry is unchanged by its move to a new pool slot.
		assertEquals(bossOffset, offsets[6]);
		assertSame(boss, ((Object[]) game.getStatic("GameWorld", "pool"))[1]);

		Game.set(game.player(), "hp", Integer.valueOf(180));
		game.walkTo(370);
		Thread.sleep(150);
		// The action 1 pickup refills cooldown to 240 and leaves hp alone.
		assertEquals(240, game.playerInt("cooldown"));
		assertEquals(180, game.playerInt("hp"));

		Game.set(game.player(), "hp", Integer.valueOf(30));
		Game.set(game.player(), "cooldown", Integer.valueOf(5));
		game.walkTo(410);
		Thread.sleep(150);
		// The action 2 pickup sets hp to 200 and cooldown to 240. It is the last kind 7 actor.
		assertEquals(200, game.playerInt("hp"));
		assertEquals(240, game.playerInt("cooldown"));
		assertNull("no pickup is left", game.actorOfKind(7));
	}

	@Test
	public void musicStartsWithPlayAndTheKeysToggleItAndSetTheVolume() throws Exception {
		game = Game.inChapter(0, 0);
		Object music = game.get(game.get(game.canvas, "playScreen"), "musicPlayer");
		Player player = (Player) Game.get(music, "player");
		assertNotNull(player);
		assertEquals(Player.STARTED, player.getState());
		// '0' toggles music and the canvas's started flag. '*' lowers the volume by 5, from 100 to
		// 95, and '#' raises it by 5, clamped at 100, so two presses go 95, 100, 100.
		game.key('0');
		assertEquals(Boolean.FALSE, Game.get(game.canvas, "started"));
		assertTrue(player.getState() != Player.STARTED);
		game.key('0');
		assertEquals(Player.STARTED, player.getState());
		game.key('*');
		assertEquals(95, Game.intOf(music, "volume"));
		game.key('#');
		game.key('#');
		assertEquals("clamped at 100", 100, Game.intOf(music, "volume"));
	}

	@Test
	public void pauseMenuContinuesOrQuitsToTheTitle() throws Exception {
		game = Game.inChapter(0, 0);
		game.key(Game.SOFT_LEFT);
		game.waitFor(menuState(21));
		// The pause menu has two entries: UP from 0 wraps to 1 and DOWN returns to 0. Entry 0
		// resumes at 18 and entry 1 quits to the title menu.
		game.key(Game.UP);
		assertEquals(1, game.screenInt("playScreen", "menuSelection"));
		game.key(Game.DOWN);
		assertEquals(0, game.screenInt("playScreen", "menuSelection"));
		game.key(Game.FIRE);
		game.waitFor(menuState(18));
		game.key(Game.SOFT_LEFT);
		game.waitFor(menuState(21));
		game.key(Game.DOWN);
		game.key(Game.FIRE);
		game.waitForState("titleScreen", 0);
	}

	@Test
	public void hidingOrPausingStopsTimerAndMusicAndShowingOrResumingOpensThePauseMenu() throws Exception {
		game = Game.inChapter(0, 0);
		Object music = game.get(game.get(game.canvas, "playScreen"), "musicPlayer");
		// hideNotify drops the timer and stops the music. showNotify starts a new timer and opens
		// the pause menu instead of resuming play, and pauseApp and startApp do the same.
		Game.call(game.canvas, "hideNotify");
		assertNull(Game.get(game.canvas, "timer"));
		assertTrue(((Player) Game.get(music, "player")).getState() != Player.STARTED);
		Game.call(game.canvas, "showNotify");
		assertNotNull(Game.get(game.canvas, "timer"));
		game.waitFor(menuState(21));
		game.key(Game.FIRE);
		game.waitFor(menuState(18));
		MIDletBridge.getMIDletAccess().pauseApp();
		assertNull("pausing stops the timer", Game.get(game.canvas, "timer"));
		MIDletBridge.getMIDletAccess().startApp();
		game.waitFor(menuState(21));
		game.key(Game.FIRE);
		game.waitFor(menuState(18));
	}

	@Test
	public void defeatingTheBossSavesTheScoreShowsTheBannerAndOpensTheNextChapter() throws Exception {
		game = Game.inChapter(0, 0);
		// The player starts 100 px left of the kind 4 boss at 900. Up to 60 shots are fired, about
		// 300 ms apart, until the level ends.
		game.placePlayer(800);
		for (int i = 0; i < 60 && game.screenInt("playScreen", "state") != 29; i++) {
			game.key(Game.FIRE);
			Thread.sleep(150);
		}
		game.waitFor(menuState(29));
		game.setStatic("RankStorage", "score", Integer.valueOf(0));
		// The static score is zeroed and reloaded, so the assert sees the stored score of 1 that
		// the win saved.
		Game.call(game.get(game.canvas, "rankStorage"), "loadScore");
		assertEquals("saved", 1, ((Integer) game.getStatic("RankStorage", "score")).intValue());
		game.key(Game.FIRE);
		game.waitForState("titleScreen", 6);
		// The next story is selectedIndex 2, one below the 3 just won, and it loads level 2.
		assertEquals(2, game.screenInt("titleScreen", "selectedIndex"));
		game.key(Game.FIRE);
		game.waitForState("playScreen", 18);
		assertEquals(2, ((Integer) game.getStatic("GameWorld", "loadIndex")).intValue());
		Object[] images = (Object[]) game.getStatic("GameWorld", "imageCache");
		assertNotNull(images[2]);
		// After the switch the image cache keeps slot 2 but has released slots 4 and 5.
		assertNull("images the new level does not use are released", images[4]);
		assertNull(images[5]);
	}

	@Test
	public void afterTheLastLevelTheEndingStoryReturnsToTheTitle() throws Exception {
		game = Game.inChapter(4, 4);
		game.placePlayer(800);
		// Setting the kind 6 boss to 5 hp lets a few shots end the last level.
		Game.set(game.actorOfKind(6), "hp", Integer.valueOf(5));
		for (int i = 0; i < 20 && game.screenInt("playScreen", "state") != 29; i++) {
			game.key(Game.FIRE);
			Thread.sleep(150);
		}
		game.waitFor(menuState(29));
		game.key(Game.FIRE);
		game.waitForState("titleScreen", 6);
		// selectedIndex 5 is the ending story; FIRE then returns to the title menu, and the score
		// stays 4.
		assertEquals(5, game.screenInt("titleScreen", "selectedIndex"));
		game.key(Game.FIRE);
		game.waitForState("titleScreen", 0);
		assertEquals(4, ((Integer) game.getStatic("RankStorage", "score")).intValue());
	}

	@Test
	public void fallingIntoTheGapIsGameOver() throws Exception {
		game = Game.inChapter(0, 0);
		// Held RIGHT walks the player straight into the gap at 216. The fall ends the level
		// without changing the saved 0.
		game.press(Game.RIGHT);
		game.waitFor(menuState(29));
		game.release(Game.RIGHT);
		assertEquals(Boolean.TRUE, Game.get(game.get(game.canvas, "playScreen"), "transitionPending"));
		assertEquals(0, ((Integer) game.getStatic("RankStorage", "score")).intValue());
		game.key(Game.FIRE);
		game.waitForState("titleScreen", 0);
	}

	@Test
	public void losingAllHpIsGameOver() throws Exception {
		game = Game.inChapter(2, 2);
		// 4 hp is less than the striker's 5 damage, and hp stops at 0 rather than going negative.
		// The player shows action 8 before state 29.
		Game.set(game.player(), "hp", Integer.valueOf(4));
		game.walkTo(335);
		game.waitFor(playerAction(8));
		assertEquals(0, game.playerInt("hp"));
		game.waitFor(menuState(29));
		game.key(Game.FIRE);
		game.waitForState("titleScreen", 0);
	}

	@Test
	public void eachResultSavesItsScoreAndUnlocksTheNextChapterOnly() throws Exception {
		game = Game.atTitle();
		Object menu = game.get(game.canvas, "playScreen");
		Object chapters = game.get(game.canvas, "titleScreen");
		int[][] results = { // selectedIndex, saved score, nextStory
				{ 3, 1, 2 }, { 2, 2, 1 }, { 1, 3, 0 }, { 0, 4, -1 }, { 4, 4, 5 } };
		for (int i = 0; i < results.length; i++) {
			Game.set(chapters, "selectedIndex", Integer.valueOf(results[i][0]));
			Game.call(menu, "applyResult");
			assertEquals(results[i][1], ((Integer) game.getStatic("RankStorage", "score")).intValue());
			assertEquals(results[i][2], Game.intOf(menu, "nextStory"));
			assertEquals(29, Game.intOf(menu, "state"));
		}
		assertEquals(Boolean.TRUE, Game.get(menu, "transitionPending"));
		Game.set(chapters, "selectedIndex", Integer.valueOf(3));
		Game.call(menu, "applyResult");
		// After a result worth 1, reloading still gives the stored 4.
		game.setStatic("RankStorage", "score", Integer.valueOf(0));
		Game.call(game.get(game.canvas, "rankStorage"), "loadScore");
		assertEquals("a lower result keeps the saved score", 4, ((Integer) game.getStatic("RankStorage", "score")).intValue());
	}
}
