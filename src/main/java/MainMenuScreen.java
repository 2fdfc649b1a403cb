/*
 * Runs an in-play screen as a state machine: refresh draws one frame for the current state,
 * handleKey reacts to presses, and onKeyHeld and select apply and then undo left or right movement
 * on Actor.player. From play, the soft key opens a pause panel that animates open over five
 * frames, waits in STATE_PAUSE_MENU, and animates closed back to the saved returnState.
 * selectLocation starts play with a fade-in, while startFade or applyResult lead to a result
 * banner and a fade-out that hands control to app.titleScreen. musicPlayer starts on the first
 * play frame and is stopped, resumed or closed as states change, with app.started recording
 * whether it should be on. Fields such as stepCounter, fadeOffset, transitionPending and nextStory
 * carry state from one step to the next.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class MainMenuScreen extends GameScreen {

	/**
	 * Player actions. The screen states below share the numbers 17 to 30 with them.
	 */
	static final byte ACTION_0 = 0;
	static final byte ACTION_1 = 1;
	static final byte ACTION_2 = 2;
	static final byte ACTION_3 = 3;
	static final byte ACTION_4 = 4;
	static final byte ACTION_5 = 5;
	static final byte ACTION_6 = 6;
	static final byte ACTION_7 = 7;
	static final byte ACTION_8 = 8;
	static final byte ACTION_9 = 9;
	static final byte ACTION_10 = 10;
	static final byte ACTION_11 = 11;
	static final byte ACTION_12 = 12;
	static final byte ACTION_13 = 13;
	static final byte ACTION_14 = 14;
	static final byte ACTION_15 = 15;
	static final byte ACTION_16 = 16;
	static final byte ACTION_17 = 17;
	static final byte ACTION_18 = 18;
	static final byte ACTION_19 = 19;
	static final byte ACTION_20 = 20;
	static final byte ACTION_21 = 21;
	static final byte ACTION_22 = 22;
	static final byte ACTION_23 = 23;
	static final byte ACTION_24 = 24;
	static final byte ACTION_25 = 25;
	static final byte ACTION_26 = 26;
	static final byte ACTION_27 = 27;
	static final byte ACTION_28 = 28;
	static final byte ACTION_29 = 29;
	static final byte ACTION_30 = 30;
	static final byte ACTION_31 = 31;
	static final byte ACTION_32 = 32;
	static final byte ACTION_33 = 33;
	static final byte ACTION_34 = 34;
	static final byte ACTION_35 = 35;
	static final byte ACTION_36 = 36;
	static final byte ACTION_37 = 37;
	static final byte ACTION_38 = 38;
	static final byte ACTION_39 = 39;
	static final byte ACTION_40 = 40;
	static final byte ACTION_41 = 41;

	/**
	 * Values of the inherited state field; refresh draws a frame for each of them, but handleKey
	 * reacts only in STATE_PLAY, STATE_PAUSE_MENU and STATE_RESULT.
	 */
	static final byte STATE_FADE_IN = 17;
	static final byte STATE_PLAY = 18;
	static final byte STATE_PANEL_OPENING = 19;
	static final byte STATE_PANEL_CLOSING = 20;
	static final byte STATE_PAUSE_MENU = 21;
	static final byte STATE_RESULT = 29;
	static final byte STATE_FADE_OUT = 30;

	static final int keyCodeMap[] = { -3, 0x31, -4, 0x33, -1, 0x37, -2, 0x39 }; // "1", "3", "7", "9"
	/**
	 * Loading labels for selectLocation, which reads them in a reordered way.
	 */
	public static String[] locationNames = {
		"\u5e9f    \u589f", "\u4e0b\u6c34\u9053", "\u5de5    \u5382", "\u90fd    \u5e02",
		"\u57fa    \u5730"
	};
	/**
	 * Saved when the pause panel opens and restored by the last frame of runExitStep; being
	 * static, it is shared by every instance.
	 */
	public static byte returnState;

	/**
	 * Last index passed to selectLocation; resetState sets it back to 0.
	 */
	public int locationIndex = 0;
	/**
	 * Set by setApp and cleared by the first STATE_PLAY frame of refresh, which also shows the
	 * player and starts the music.
	 */
	public boolean needsInit = true;
	public int spareCounter = 0;
	public byte menuSelection = 0;
	public byte spareByte = 0;
	public int spareInt = 0;
	/**
	 * Frame index of the pause panel animation, 0 to 4 in both runEntryStep and runExitStep.
	 */
	public int stepCounter;
	/**
	 * Created once in the constructor; resetState loads its track.
	 */
	public MusicPlayer musicPlayer;
	/**
	 * Set by onKeyHeld when it pushes velocityX in ACTION_5, 14, 24 or 31, and cleared by select,
	 * which reverses that push once; fallingPush does the same for ACTION_6, 15, 25 and 32.
	 */
	boolean risingPush = false;
	boolean fallingPush = false;
	/**
	 * Set by startFade, by applyResult for index 0 and by the pause menu's second entry; cleared
	 * by resetState and by fadeOutStep once it acts on it.
	 */
	boolean transitionPending;
	/**
	 * Set to 0 by startFade and to -1, 0, 1, 2 or 5 by applyResult; fadeOutStep copies it to
	 * titleScreen.selectedIndex when transitionPending is clear.
	 */
	int nextStory;
	/**
	 * Grows by 30 on each fade frame; fadeInStep resets it to 0 when it finishes.
	 */
	int fadeOffset = 0;

	/**
	 * Adds four names, in order, to the inherited items vector and creates the music player that
	 * the state changes below drive.
	 */
	public MainMenuScreen() {
		items = new Vector();
		items.addElement("transitRes");
		items.addElement("loadMap");
		items.addElement("loadTextsCurrentLev");
		items.addElement("loadElements");
		musicPlayer = new MusicPlayer();
	}

	/**
	 * Binds the screen to the canvas and points the static Draw.graphics at the same Graphics.
	 * Setting needsInit makes the next play frame restart the music. It calls app.world.prepare,
	 * as refresh also does on each FADE_IN and PLAY frame.
	 */
	public void setApp(GameCanvas canvas) {
		app = canvas;
		graphics = app.graphics;
		Draw.graphics = app.graphics;
		needsInit = true;
		app.world.prepare();
	}

	/**
	 * Releases app.world, the counterpart of the prepare calls in setApp and refresh.
	 */
	public void update() {
		app.world.release();
	}

	/**
	 * Handles one key press for the current state.
	 */
	public void handleKey(int code) {
		int volume;
		// Keys are ignored until the first STATE_PLAY frame of refresh clears needsInit. setApp
		// sets it again every time.
		if (needsInit) {
			return;
		}

		switch (state) {

			case STATE_PLAY:
				switch (code) {
					case GameCanvas.KEY_SOFTKEY1:
						// Saved so runExitStep can come back here. stepCounter is zeroed because
						// runEntryStep starts at frame 0.
						returnState = state;
						state = STATE_PANEL_OPENING;
						stepCounter = 0;
						// The music is stopped only if app.started says it is on; the panel's
						// close paths call play(-1) again under the same test.
						if (app.started) {
							musicPlayer.stop();
						}
						break;

					case GameCanvas.KEY_FIRE:
						// Fire maps each pair of actions to one new action. Actions outside these
						// pairs, such as 2 or 4, are left as they are.
						switch (Actor.player.action) {
							case ACTION_0:
							case ACTION_1:
								Actor.player.setAction(ACTION_4, false);
								break;

							case ACTION_5:
							case ACTION_6:
								Actor.player.setAction(ACTION_7, false);
								break;

							case ACTION_9:
							case ACTION_10:
								Actor.player.setAction(ACTION_13, false);
								break;

							case ACTION_14:
							case ACTION_15:
								Actor.player.setAction(ACTION_16, false);
								break;

							case ACTION_20:
							case ACTION_21:
								Actor.player.setAction(ACTION_23, false);
								break;

							case ACTION_24:
							case ACTION_25:
								Actor.player.setAction(ACTION_26, false);
								break;

							case ACTION_27:
							case ACTION_28:
								Actor.player.setAction(ACTION_30, false);
								break;

							case ACTION_31:
							case ACTION_32:
								Actor.player.setAction(ACTION_33, false);
								break;
						}
						break;

					case GameCanvas.KEY_RIGHT:
					case GameCanvas.KEY_LEFT:
						// onKeyHeld returns true for KEY_RIGHT and KEY_LEFT, so holding either key sets hidden;
						// select clears it on release.
						Actor.player.hidden = onKeyHeld(code);
						break;

					case GameCanvas.KEY_DOWN:
						// Every group needs hp above 0, and the first two groups also need
						// cooldown above 0; for example, ACTION_2 with cooldown 0 stays ACTION_2.
						switch (Actor.player.action) {
							case ACTION_0:
							case ACTION_1:
							case ACTION_2:
								if (Actor.player.cooldown > 0 && Actor.player.hp > 0) {
									Actor.player.setAction(ACTION_18, false);
								}
								break;

							case ACTION_9:
							case ACTION_10:
							case ACTION_11:
								if (Actor.player.cooldown > 0 && Actor.player.hp > 0) {
									Actor.player.setAction(ACTION_19, false);
								}
								break;

							case ACTION_20:
							case ACTION_21:
							case ACTION_22:
								if (Actor.player.hp > 0) {
									Actor.player.setAction(ACTION_36, false);
								}
								break;

							case ACTION_27:
							case ACTION_28:
							case ACTION_29:
								if (Actor.player.hp > 0) {
									Actor.player.setAction(ACTION_37, false);
								}
								break;
						}
						break;

					case GameCanvas.KEY_UP:
						// Up maps the pairs 0/1, 9/10, 20/21 and 27/28 to 5, 14, 24 and 31, the
						// actions whose pushes onKeyHeld records in risingPush.
						switch (Actor.player.action) {
							case ACTION_0:
							case ACTION_1:
								Actor.player.setAction(ACTION_5, false);
								break;

							case ACTION_9:
							case ACTION_10:
								Actor.player.setAction(ACTION_14, false);
								break;

							case ACTION_20:
							case ACTION_21:
								Actor.player.setAction(ACTION_24, false);
								break;

							case ACTION_27:
							case ACTION_28:
								Actor.player.setAction(ACTION_31, false);
								break;
						}
						break;

					case GameCanvas.KEY_STAR:
						// Volume moves in steps of 5 and is clamped at 0; from 3 the step gives
						// -2, which is stored as 0.
						volume = musicPlayer.getVolume();
						volume -= 5;
						if (volume < 0) volume = 0;
						musicPlayer.setVolume(volume);
						break;

					case GameCanvas.KEY_POUND:
						// Clamped at 100; from 98 the step gives 103, which is stored as 100.
						volume = musicPlayer.getVolume();
						volume += 5;
						if (volume > 100) volume = 100;
						musicPlayer.setVolume(volume);
						break;

					case Canvas.KEY_NUM0:
						// Toggles the music. app.started records the choice, and the starts and
						// stops elsewhere in this screen test it first.
						if (app.started) {
							app.started = false;
							musicPlayer.stop();
						} else if (!app.started) {
							app.started = true;
							musicPlayer.play(-1);
						}
						break;
				}
				break;

			case STATE_PAUSE_MENU:
				switch (code) {
					// The right soft key closes the panel without choosing an entry and resumes
					// the music if it was on.
					case GameCanvas.KEY_SOFTKEY2:
						state = STATE_PANEL_CLOSING;
						stepCounter = 0;
						if (app.started) {
							musicPlayer.play(-1);
						}
						break;

					case GameCanvas.KEY_SOFTKEY1:
					case GameCanvas.KEY_FIRE:
						// select the highlighted entry
						switch (menuSelection) {
							// Entry 0 acts like the right soft key: it closes the panel and
							// resumes the music.
							case 0:
								state = STATE_PANEL_CLOSING;
								stepCounter = 0;
								if (app.started) {
									musicPlayer.play(-1);
								}
								break;

							// Entry 1 ends play: the music is stopped and closed, and
							// transitionPending makes fadeOutStep open the main menu.
							case 1:
								if (app.started) {
									app.started = false;
									musicPlayer.stop();
									musicPlayer.close();
								}
								transitionPending = true;
								state = STATE_FADE_OUT;
								break;
						}
						break;

					case GameCanvas.KEY_DOWN:
						// There are two entries, so the selection wraps and 1 goes back to 0.
						menuSelection = (byte)(++menuSelection % 2);
						break;

					case GameCanvas.KEY_UP:
						// Adding 2 before the modulo keeps the value non-negative: from 0, -1 + 2
						// = 1.
						menuSelection = (byte)((--menuSelection + 2) % 2);
						break;
				}
				break;

			// Fire or the left soft key starts the fade-out. transitionPending and nextStory, set
			// earlier by startFade or applyResult, decide where it ends.
			case STATE_RESULT:
				switch (code) {
					case GameCanvas.KEY_SOFTKEY1:
					case GameCanvas.KEY_FIRE:
						if (app.started) {
							app.started = false;
							musicPlayer.stop();
							musicPlayer.close();
						}
						state = STATE_FADE_OUT;
						break;
				}
				break;
		}
	}

	/**
	 * Undoes on release what onKeyHeld did for left or right. Walking actions go back to 0 or 9,
	 * or to 20 or 27, and a velocityX push recorded in risingPush or fallingPush is reversed once
	 * and its flag cleared. Only STATE_PLAY reacts to the key, but hidden is cleared in every
	 * state.
	 */
	public void select(int code) {
		Actor.player.hidden = false;
		switch (state) {

			case STATE_PLAY:
				switch (code) {
					case GameCanvas.KEY_RIGHT:
						switch (Actor.player.action) {
							case ACTION_0:
							case ACTION_1:
							case ACTION_9:
							case ACTION_10:
								Actor.player.setAction(ACTION_0, false);
								break;

							// ACTION_5 falls into the ACTION_6 code, so when both flags are set
							// both pushes are reversed and velocityX drops by 4096 in all.
							case ACTION_5:
								if (risingPush) {
									risingPush = false;
									Actor.player.velocityX -= 2048;
								}
								// falls through

							case ACTION_6:
								// Here risingPush is only cleared; the reversal applies to
								// fallingPush alone.
								risingPush = false;
								if (fallingPush) {
									fallingPush = false;
									Actor.player.velocityX -= 2048;
								}
								break;

							case ACTION_20:
							case ACTION_21:
							case ACTION_27:
							case ACTION_28:
								Actor.player.setAction(ACTION_20, false);
								break;

							// The 24/25 and 31/32 pairs use 2560 instead of 2048, matching the
							// amount onKeyHeld adds for them.
							case ACTION_24:
								if (risingPush) {
									risingPush = false;
									Actor.player.velocityX -= 2560;
								}
								break;

							case ACTION_25:
								risingPush = false;
								if (fallingPush) {
									fallingPush = false;
									Actor.player.velocityX -= 2560;
								}
								break;
						}
						break;

					// Mirror of KEY_RIGHT. Pushes made while holding left were subtractions, so
					// they are undone by adding.
					case GameCanvas.KEY_LEFT:
						switch (Actor.player.action) {
							case ACTION_0:
							case ACTION_1:
							case ACTION_9:
							case ACTION_10:
								Actor.player.setAction(ACTION_9, false);
								break;

							case ACTION_14:
								if (risingPush) {
									risingPush = false;
									Actor.player.velocityX += 2048;
								}
								break;

							case ACTION_15:
								risingPush = false;
								if (fallingPush) {
									fallingPush = false;
									Actor.player.velocityX += 2048;
								}
								break;

							case ACTION_20:
							case ACTION_21:
							case ACTION_27:
							case ACTION_28:
								Actor.player.setAction(ACTION_27, false);
								break;

							case ACTION_31:
								if (risingPush) {
									risingPush = false;
									Actor.player.velocityX += 2560;
								}
								break;

							case ACTION_32:
								risingPush = false;
								if (fallingPush) {
									fallingPush = false;
									Actor.player.velocityX += 2560;
								}
								break;
						}
						break;
				}
				break;
		}
	}

	/**
	 * Draws the tile map for the player's position through the static GameWorld.world.
	 */
	public void renderScreen() {
		GameWorld.world.drawTiles(Actor.player.posX, Actor.player.posY);
	}

	/**
	 * Applies a left or right hold to the player. It returns true for those two keys and false for
	 * any other key, and handleKey stores the result in Actor.player.hidden.
	 */
	public boolean onKeyHeld(int code) {
		switch (code) {
			case GameCanvas.KEY_RIGHT:
				// Right sets facing to 6; left, below, sets it to 9.
				Actor.player.facing = 6;
				// Each press changes velocityX by 2048 or 2560 depending on the action pair. It
				// records the change in risingPush (while rising) or fallingPush (while falling), so
				// select can reverse it exactly once.
				switch (Actor.player.action) {
					// Standing or walking in either direction becomes ACTION_1 while right is
					// held; select sets ACTION_0 on release.
					case ACTION_0:
					case ACTION_1:
					case ACTION_9:
					case ACTION_10:
						Actor.player.setAction(ACTION_1, false);
						break;

					case ACTION_5:
						risingPush = true;
						Actor.player.velocityX += 2048;
						break;

					case ACTION_6:
						fallingPush = true;
						Actor.player.velocityX += 2048;
						break;

					// Holding right in ACTION_14 first switches to its partner ACTION_5 and then
					// pushes. The same swap happens for 15 to 6, 31 to 24 and 32 to 25.
					case ACTION_14: {
						risingPush = true;
						// keep the vertical motion across the action change
						int velocityY = Actor.player.velocityY;
						int baseVelocityY = Actor.player.baseVelocityY;
						int gravity = Actor.player.gravity;
						Actor.player.setAction(ACTION_5, false);
						Actor.player.velocityY = velocityY;
						Actor.player.baseVelocityY = baseVelocityY;
						Actor.player.gravity = gravity;
						Actor.player.velocityX += 2048;
						break;
					}

					case ACTION_15: {
						fallingPush = true;
						int velocityY = Actor.player.velocityY;
						int baseVelocityY = Actor.player.baseVelocityY;
						int gravity = Actor.player.gravity;
						Actor.player.setAction(ACTION_6, false);
						Actor.player.velocityY = velocityY;
						Actor.player.baseVelocityY = baseVelocityY;
						Actor.player.gravity = gravity;
						Actor.player.velocityX += 2048;
						break;
					}

					// Same as the first group: ACTION_21 while the key is held, then ACTION_20
					// after select.
					case ACTION_20:
					case ACTION_21:
					case ACTION_27:
					case ACTION_28:
						Actor.player.setAction(ACTION_21, false);
						break;

					// For example, velocityX 0 in ACTION_24 becomes 2560 with risingPush set;
					// select in ACTION_24 then subtracts 2560, which gives 0 again.
					case ACTION_24:
						risingPush = true;
						Actor.player.velocityX += 2560;
						break;

					case ACTION_25:
						fallingPush = true;
						Actor.player.velocityX += 2560;
						break;

					case ACTION_31: {
						risingPush = true;
						int velocityY = Actor.player.velocityY;
						int baseVelocityY = Actor.player.baseVelocityY;
						int gravity = Actor.player.gravity;
						Actor.player.setAction(ACTION_24, false);
						Actor.player.velocityY = velocityY;
						Actor.player.baseVelocityY = baseVelocityY;
						Actor.player.gravity = gravity;
						Actor.player.velocityX += 2560;
						break;
					}

					case ACTION_32: {
						fallingPush = true;
						int velocityY = Actor.player.velocityY;
						int baseVelocityY = Actor.player.baseVelocityY;
						int gravity = Actor.player.gravity;
						Actor.player.setAction(ACTION_25, false);
						Actor.player.velocityY = velocityY;
						Actor.player.baseVelocityY = baseVelocityY;
						Actor.player.gravity = gravity;
						Actor.player.velocityX += 2560;
						break;
					}
				}
				return true;

			// Mirrors right. The walk actions are 10 and 28, the swaps are 5 to 14, 6 to 15, 24 to
			// 31 and 25 to 32, and pushes subtract.
			case GameCanvas.KEY_LEFT:
				Actor.player.facing = 9;
				switch (Actor.player.action) {
					case ACTION_0:
					case ACTION_1:
					case ACTION_9:
					case ACTION_10:
						Actor.player.setAction(ACTION_10, false);
						break;

					case ACTION_5: {
						risingPush = true;
						int velocityY = Actor.player.velocityY;
						int baseVelocityY = Actor.player.baseVelocityY;
						int gravity = Actor.player.gravity;
						Actor.player.setAction(ACTION_14, false);
						Actor.player.velocityY = velocityY;
						Actor.player.baseVelocityY = baseVelocityY;
						Actor.player.gravity = gravity;
						Actor.player.velocityX -= 2048;
						break;
					}

					case ACTION_6: {
						fallingPush = true;
						int velocityY = Actor.player.velocityY;
						int baseVelocityY = Actor.player.baseVelocityY;
						int gravity = Actor.player.gravity;
						Actor.player.setAction(ACTION_15, false);
						Actor.player.velocityY = velocityY;
						Actor.player.baseVelocityY = baseVelocityY;
						Actor.player.gravity = gravity;
						Actor.player.velocityX -= 2048;
						break;
					}

					case ACTION_14:
						risingPush = true;
						Actor.player.velocityX -= 2048;
						break;

					case ACTION_15:
						fallingPush = true;
						Actor.player.velocityX -= 2048;
						break;

					case ACTION_20:
					case ACTION_21:
					case ACTION_27:
					case ACTION_28:
						Actor.player.setAction(ACTION_28, false);
						break;

					case ACTION_24: {
						risingPush = true;
						int velocityY = Actor.player.velocityY;
						int baseVelocityY = Actor.player.baseVelocityY;
						int gravity = Actor.player.gravity;
						Actor.player.setAction(ACTION_31, false);
						Actor.player.velocityY = velocityY;
						Actor.player.baseVelocityY = baseVelocityY;
						Actor.player.gravity = gravity;
						Actor.player.velocityX -= 2560;
						break;
					}

					case ACTION_25: {
						fallingPush = true;
						int velocityY = Actor.player.velocityY;
						int baseVelocityY = Actor.player.baseVelocityY;
						int gravity = Actor.player.gravity;
						Actor.player.setAction(ACTION_32, false);
						Actor.player.velocityY = velocityY;
						Actor.player.baseVelocityY = baseVelocityY;
						Actor.player.gravity = gravity;
						Actor.player.velocityX -= 2560;
						break;
					}

					case ACTION_31:
						risingPush = true;
						Actor.player.velocityX -= 2560;
						break;

					case ACTION_32:
						fallingPush = true;
						Actor.player.velocityX -= 2560;
						break;
				}
				return true;
		}
		return false;
	}

	/**
	 * Clears the location, both push flags and transitionPending, and loads the music track that
	 * play(-1) later starts.
	 */
	public void resetState() {
		locationIndex = 0;
		risingPush = false;
		fallingPush = false;
		transitionPending = false;
		musicPlayer.load("/midi/No89757.mid");
	}

	/**
	 * Records the index in GameWorld.loadIndex and locationIndex, sets the loading message and
	 * starts the fade-in. Indices 0 to 3 read names 3, 2, 1 and 0, and index 4 reads name 4. Any
	 * other index leaves the message as it was.
	 */
	public void selectLocation(int index) {
		GameWorld.loadIndex = index;
		switch (index) {
			case 0:
				app.loadingScreen.message = locationNames[3];
				break;

			case 1:
				app.loadingScreen.message = locationNames[2];
				break;

			case 2:
				app.loadingScreen.message = locationNames[1];
				break;

			case 3:
				app.loadingScreen.message = locationNames[0];
				break;

			case 4:
				app.loadingScreen.message = locationNames[4];
				break;
		}

		locationIndex = index;
		state = STATE_FADE_IN;
	}

	/**
	 * Draws the open panel with both entries and the cursor. The panel rectangle (34, 69, 108 by
	 * 70) is also the full-panel frame used by runEntryStep and runExitStep.
	 */
	private void drawPauseMenu() {
		// The option rows at 86 and 109 must match the rows used by runEntryStep and
		// runExitStep, or the menu shifts when the animation ends. The cursor sits one pixel below
		// each row, 23 apart.
		int y = 86;
		// menu panel
		app.drawSprite(34, 69, 108, 70, 0, 15, app.titleScreen.panelSprite);
		// menu option 1
		app.drawSprite(70, y, 52, 13, 0, 85, app.titleScreen.panelSprite);
		// menu option 2
		y += 23;
		app.drawSprite(70, y, 52, 13, 56, 85, app.titleScreen.panelSprite);
		// cursor
		y = menuSelection * 23 + 87;
		app.drawSprite(56, y, app.titleScreen.cursorSprite.width, app.titleScreen.cursorSprite.height, 0, 0, app.titleScreen.cursorSprite);
	}

	/**
	 * Draws one of the four banner frames, each a quarter of bannerSprite's height and stacked top
	 * to bottom. It also draws the left bar from the middle third of buttonSprite.
	 */
	private void drawResultBanner() {
		// The fourth frame needs transitionPending and a nextStory other than -1. applyResult
		// index 0 sets transitionPending with nextStory -1, so it gets the second frame, like
		// nextStory 5.
		if (transitionPending && nextStory != -1) {
			// result banner, fourth frame
			app.drawSprite((Draw.SCREEN_WIDTH - MainMenu.bannerSprite.width) / 2, (Draw.SCREEN_HEIGHT - MainMenu.bannerSprite.height / 4) / 2, MainMenu.bannerSprite.width, MainMenu.bannerSprite.height / 4, 0, 3 * MainMenu.bannerSprite.height / 4, MainMenu.bannerSprite);
		} else if (nextStory != -1 && nextStory != 5) {
			// result banner, third frame
			app.drawSprite((Draw.SCREEN_WIDTH - MainMenu.bannerSprite.width) / 2, (Draw.SCREEN_HEIGHT - MainMenu.bannerSprite.height / 4) / 2, MainMenu.bannerSprite.width, MainMenu.bannerSprite.height / 4, 0, 2 * MainMenu.bannerSprite.height / 4, MainMenu.bannerSprite);
		} else {
			// result banner, second frame
			app.drawSprite((Draw.SCREEN_WIDTH - MainMenu.bannerSprite.width) / 2, (Draw.SCREEN_HEIGHT - MainMenu.bannerSprite.height / 4) / 2, MainMenu.bannerSprite.width, MainMenu.bannerSprite.height / 4, 0, MainMenu.bannerSprite.height / 4, MainMenu.bannerSprite);
		}
		app.drawSprite(0, GameScreen.screenHeight - app.titleScreen.buttonSprite.height / 3, app.titleScreen.buttonSprite.width, app.titleScreen.buttonSprite.height / 3, 0, app.titleScreen.buttonSprite.height / 3, app.titleScreen.buttonSprite);
	}

	/**
	 * Draws one frame of the opening panel per call on top of the HUD: a thin strip, a three-piece
	 * smaller panel, the full panel, and then the entries one at a time. Frame 4 switches to
	 * STATE_PAUSE_MENU with the first entry selected.
	 */
	private void runEntryStep() {
		drawHud();

		switch (stepCounter) {
			case 0: {
				// menu panel opening, frame 1
				app.drawSprite(34, 96, 108, 15, 0, 0, app.titleScreen.panelSprite);
				break;
			}

			case 1: {
				// menu panel opening, frame 2 (top, middle, bottom)
				app.drawSprite(34, 83, 108, 6, 0, 0, app.titleScreen.panelSprite);
				app.drawSprite(34, 89, 108, 30, 0, 25, app.titleScreen.panelSprite);
				app.drawSprite(34, 119, 108, 6, 0, 9, app.titleScreen.panelSprite);
				break;
			}

			case 2: {
				// menu panel
				app.drawSprite(34, 69, 108, 70, 0, 15, app.titleScreen.panelSprite);
				break;
			}

			case 3: {
				// menu panel
				app.drawSprite(34, 69, 108, 70, 0, 15, app.titleScreen.panelSprite);
				// menu option 1
				app.drawSprite(70, 86, 52, 13, 0, 85, app.titleScreen.panelSprite);
				break;
			}

			case 4: {
				// menu panel
				app.drawSprite(34, 69, 108, 70, 0, 15, app.titleScreen.panelSprite);
				// menu option 1
				app.drawSprite(70, 86, 52, 13, 0, 85, app.titleScreen.panelSprite);
				// menu option 2
				app.drawSprite(70, 109, 52, 13, 56, 85, app.titleScreen.panelSprite);

				stepCounter = 0;
				menuSelection = 0;
				state = STATE_PAUSE_MENU;
				break;
			}
		}

		// After step 4 resets it to 0, this increment leaves stepCounter at 1. That is why every
		// switch into STATE_PANEL_OPENING or STATE_PANEL_CLOSING sets it to 0 first.
		stepCounter++;
	}

	/**
	 * Plays runEntryStep's frames in reverse, removing the entries first and then shrinking the
	 * panel. Frame 4 restores returnState, the state saved by handleKey.
	 */
	private void runExitStep() {
		drawHud();

		switch (stepCounter) {
			case 0: {
				// menu panel
				app.drawSprite(34, 69, 108, 70, 0, 15, app.titleScreen.panelSprite);
				// menu option 1
				app.drawSprite(70, 86, 52, 13, 0, 85, app.titleScreen.panelSprite);
				// menu option 2
				app.drawSprite(70, 109, 52, 13, 56, 85, app.titleScreen.panelSprite);
				break;
			}

			case 1: {
				// menu panel
				app.drawSprite(34, 69, 108, 70, 0, 15, app.titleScreen.panelSprite);
				// menu option 1
				app.drawSprite(70, 86, 52, 13, 0, 85, app.titleScreen.panelSprite);
				break;
			}

			case 2: {
				// menu panel
				app.drawSprite(34, 69, 108, 70, 0, 15, app.titleScreen.panelSprite);
				break;
			}

			case 3: {
				// menu panel closing (top, middle, bottom)
				app.drawSprite(34, 83, 108, 6, 0, 0, app.titleScreen.panelSprite);
				app.drawSprite(34, 89, 108, 30, 0, 25, app.titleScreen.panelSprite);
				app.drawSprite(34, 119, 108, 6, 0, 9, app.titleScreen.panelSprite);
				break;
			}

			case 4: {
				// menu panel closing, last frame
				app.drawSprite(34, 96, 108, 15, 0, 0, app.titleScreen.panelSprite);
				stepCounter = 0;
				menuSelection = 0;
				state = returnState;
				break;
			}
		}

		stepCounter++;
	}

	/**
	 * Pause frame: the world and HUD, then the open panel.
	 */
	private void drawPauseScreen() {
		drawHud();
		drawPauseMenu();
	}

	/**
	 * buttonSprite holds three bars stacked vertically. This draws the middle one at bottom-left
	 * and the lower one at bottom-right; the play frame uses the top one.
	 */
	public void drawBorders() {
		// bar frames in the bottom-left and bottom-right corners
		app.drawSprite(0, GameScreen.screenHeight - app.titleScreen.buttonSprite.height / 3, app.titleScreen.buttonSprite.width, app.titleScreen.buttonSprite.height / 3, 0, app.titleScreen.buttonSprite.height / 3, app.titleScreen.buttonSprite);
		app.drawSprite(GameScreen.screenWidth - app.titleScreen.buttonSprite.width, GameScreen.screenHeight - app.titleScreen.buttonSprite.height / 3, app.titleScreen.buttonSprite.width, app.titleScreen.buttonSprite.height / 3, 0, 2 * app.titleScreen.buttonSprite.height / 3, app.titleScreen.buttonSprite);
	}

	/**
	 * Draws the world sprites, app.world and the HUD background, then the hp and cooldown bars
	 * when each is above 0. The hp bar uses one pixel per 2 points and the cooldown bar one pixel
	 * per 3.
	 */
	public void drawHud() {
		GameWorld.world.drawSprites();
		app.world.draw();
		// top HUD panel background
		app.drawSprite(0, 0, app.titleScreen.hudSprite.width, app.titleScreen.hudSprite.height, 0, 0, app.titleScreen.hudSprite);

		if (Actor.player.hp > 0) {
			int barX;
			// Splits the bar into full 10-pixel pieces, a partial piece and a fixed 5-pixel end
			// cap, so that full * 10 + remainder + 5 equals progress. For hp 67, progress is 33:
			// full 3 and remainder 3 become 2 and 8, giving 20 + 8 + 5 = 33 pixels.
			int progress = Actor.player.hp / 2;
			int full = progress / 10;
			int remainder = progress % 10;
			if (remainder < 5) {
				full--;
				remainder += 5;
			} else if (remainder >= 5) {
				remainder -= 5;
			}
			barX = 39;
			int barY = 9;
			// Pieces come from barFillSprite at x 0, and the cap is read from x 10.
			for (int i = 0; i < full; i++) {
				app.drawSprite(barX + i * 10, barY, 10, 6, 0, 0, app.titleScreen.barFillSprite);
			}
			app.drawSprite(barX + full * 10, barY, remainder, 6, 0, 0, app.titleScreen.barFillSprite);
			app.drawSprite(barX + full * 10 + remainder, barY, 5, 6, 10, 0, app.titleScreen.barFillSprite);
		}

		if (Actor.player.cooldown > 0) {
			int barX;
			// Same split with a 1-pixel cap, so that full * 10 + remainder + 1 equals charge. For
			// cooldown 90, charge is 30: full 3 and remainder 0 become 2 and 9, giving 20 + 9 + 1
			// = 30.
			int charge = Actor.player.cooldown / 3;
			int full = charge / 10;
			int remainder = charge % 10;
			if (remainder < 1) {
				full--;
				remainder += 9;
			} else if (remainder >= 1) {
				remainder--;
			}
			barX = 39;
			int barY = 20;
			for (int i = 0; i < full; i++) {
				app.drawSprite(barX + i * 10, barY, 10, 2, 0, 6, app.titleScreen.barFillSprite);
			}
			app.drawSprite(barX + full * 10, barY, remainder, 2, 0, 6, app.titleScreen.barFillSprite);
			app.drawSprite(barX + full * 10 + remainder, barY, 1, 2, 10, 6, app.titleScreen.barFillSprite);
		}
	}

	/**
	 * Draws one frame per call: black bands that open from the middle, then the first banner
	 * frame, then the switch to STATE_PLAY. With SCREEN_HEIGHT 208, fadeOffset 0 to 180 gives
	 * offset 104, 89, 74, 59, 44, 29 and 14. Offsets -1, -16, -31, -46, -61 and -76 show the
	 * banner. At fadeOffset 390, offset is -91 and play starts.
	 */
	public void fadeInStep() {
		int offset = (Draw.SCREEN_HEIGHT - fadeOffset) / 2;
		if (offset > 0 || offset <= -80) {
			if (offset <= 0) {
				fadeOffset = 0;
				state = STATE_PLAY;
			} else {
				app.graphics.setColor(0, 0, 0);
				// fillRect draws nothing when the height offset - 20 is zero or less. The bottom
				// band starts at 228 - offset, so its lower edge is at 208.
				graphics.fillRect(0, 0, Draw.SCREEN_WIDTH, offset - 20);
				graphics.fillRect(0, 228 - offset, Draw.SCREEN_WIDTH, offset - 20);
				// The two halves of effectSprite edge the bands: the top half above offset and the
				// bottom half from SCREEN_HEIGHT - offset.
				app.drawSprite(0, offset - app.titleScreen.effectSprite.height / 2, app.titleScreen.effectSprite.width, app.titleScreen.effectSprite.height / 2, 0, 0, app.titleScreen.effectSprite);
				app.drawSprite(0, Draw.SCREEN_HEIGHT - offset, app.titleScreen.effectSprite.width, app.titleScreen.effectSprite.height / 2, 0, app.titleScreen.effectSprite.height / 2, app.titleScreen.effectSprite);

				fadeOffset += 30;
			}
		} else {
			// From offset 0 down to -79 the first result banner frame is shown, centred on the 176 by
			// 208 screen.
			app.drawSprite((Draw.SCREEN_WIDTH - MainMenu.bannerSprite.width) / 2, (Draw.SCREEN_HEIGHT - MainMenu.bannerSprite.height / 4) / 2, MainMenu.bannerSprite.width, MainMenu.bannerSprite.height / 4, 0, 0, MainMenu.bannerSprite);
			fadeOffset += 30;
		}
	}

	public void fadeOutStep() {
		// offset is taken before the check, so the frame that hands over is still drawn.
		// fadeOffset 0, 30, ... 180 gives offset 0 to 90, and at 210, which reaches 208, the
		// screen switches while offset 105 is drawn.
		int offset = fadeOffset / 2;
		if (fadeOffset >= Draw.SCREEN_HEIGHT) {
			fadeOffset = 0;
			// transitionPending picks the destination. If set, the main menu is shown; if clear,
			// the title screen opens its story (state 6) with nextStory as its selection.
			if (transitionPending) {
				transitionPending = false;
				app.titleScreen.showMainMenu();
				app.world.release();
				app.screen = app.titleScreen;
			} else {
				app.world.release();
				app.titleScreen.scrollY = 165;
				app.titleScreen.selectedIndex = nextStory;
				app.titleScreen.state = MainMenu.STATE_STORY;
				app.screen = app.titleScreen;
			}
		}
		app.graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, Draw.SCREEN_WIDTH, offset - 20);
		graphics.fillRect(0, 228 - offset, Draw.SCREEN_WIDTH, offset - 20);
		app.drawSprite(0, offset - app.titleScreen.effectSprite.height / 2, app.titleScreen.effectSprite.width, app.titleScreen.effectSprite.height / 2, 0, 0, app.titleScreen.effectSprite);
		app.drawSprite(0, Draw.SCREEN_HEIGHT - offset, app.titleScreen.effectSprite.width, app.titleScreen.effectSprite.height / 2, 0, app.titleScreen.effectSprite.height / 2, app.titleScreen.effectSprite);
		fadeOffset += 30;
	}

	/**
	 * Sets transitionPending with nextStory 0, so drawResultBanner shows its fourth frame and the
	 * fade-out that follows opens the main menu.
	 */
	public void startFade() {
		transitionPending = true;
		nextStory = 0;
		state = STATE_RESULT;
	}

	/**
	 * Turns titleScreen.selectedIndex into nextStory and a score, then shows the result banner.
	 */
	public void applyResult() {
		int score = 0;
		// selectedIndex 1 to 4 maps to nextStory 0, 1, 2 and 5. Index 0 marks a transition with
		// nextStory -1. Any other index leaves nextStory as it was and score at 0, so nothing
		// is saved.
		switch (app.titleScreen.selectedIndex) {
			case 1:
				nextStory = 0;
				score = 3;
				break;

			case 2:
				nextStory = 1;
				score = 2;
				break;

			case 3:
				nextStory = 2;
				score = 1;
				break;

			case 4:
				nextStory = 5;
				score = 4;
				break;

			case 0:
				transitionPending = true;
				nextStory = -1;
				score = 4;
				break;
		}
		// RankStorage.score keeps the highest score, and saveScore runs only when the new one is
		// higher. For example, stored 2 and new 3 saves 3, while stored 4 saves nothing.
		if (RankStorage.score < score) {
			RankStorage.score = score;
			app.rankStorage.saveScore();
		}
		state = STATE_RESULT;
	}

	/**
	 * Draws one frame for the current state and advances any animation; the fade, panel and result
	 * steps pass control to each other by setting state.
	 */
	public void refresh() {
		switch (state) {

			case STATE_FADE_IN:
				// prepare is called on every FADE_IN and PLAY frame, and update releases the world
				// again.
				app.world.prepare();
				drawHud();
				fadeInStep();
				break;

			case STATE_PLAY:
				app.world.prepare();
				// On the first play frame after setApp, it shows the player, clears needsInit so
				// keys are accepted, and starts the music with app.started set.
				if (needsInit) {
					Actor.player.hidden = false;
					needsInit = false;
					musicPlayer.play(-1);
					app.started = true;
				}
				drawHud();
				// The play frame uses the top third of buttonSprite at bottom-left.
				app.drawSprite(0, GameScreen.screenHeight - app.titleScreen.buttonSprite.height / 3, app.titleScreen.buttonSprite.width, app.titleScreen.buttonSprite.height / 3, 0, 0, app.titleScreen.buttonSprite);
				break;

			case STATE_PANEL_OPENING:
				runEntryStep();
				break;

			case STATE_PANEL_CLOSING:
				runExitStep();
				break;

			case STATE_PAUSE_MENU:
				drawPauseScreen();
				drawBorders();
				break;

			case STATE_RESULT:
				drawResultBanner();
				break;

			case STATE_FADE_OUT:
				drawHud();
				fadeOutStep();
				break;
		}
	}
}
