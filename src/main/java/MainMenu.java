/*
 * Runs the front-end screens: a blinking press-any-key prompt, a title menu that cycles four
 * labels, paged help and about text, a chapter list gated by the stored score, and a scrolling
 * story shown before play starts. handleKey changes state and cursors, while refresh, called each
 * frame, paints the current state and also advances the blink tick and the story scroll. setApp
 * must run before either, since it binds the graphics context and the sprites. The story ends, by
 * scrolling past the top or by a key, in selectStory, which hands the chosen index to the play
 * screen through the loading screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MainMenu extends GameScreen
{
	/**
	 * Vertical position of the first story line. It is set to 165 when a chapter is chosen,
	 * lowered by 2 each painted frame and reset to 0 when the story ends.
	 */
	public int scrollY = 0;

	public SpriteImage backgroundSprite = null;
	public SpriteImage buttonSprite = null;
	public SpriteImage choiceFrameSprite = null;
	public SpriteImage hudSprite = null;
	public SpriteImage barFillSprite = null;
	public SpriteImage cursorSprite = null;
	public SpriteImage effectSprite = null;
	/**
	 * These two are static, so every instance shares them and the last setApp call decides what
	 * they hold.
	 */
	public static SpriteImage bulletSprite = null;
	public static SpriteImage bannerSprite = null;
	public SpriteImage panelSprite = null;
	public SpriteImage menuBackgroundSprite = null;

	/**
	 * The states that decide key handling and painting: 0 title menu, 3 help, 4 about, 5 prompt,
	 * 6 story scroll, 7 chapter list.
	 */
	static final byte STATE_MENU = 0;
	static final byte STATE_HELP = 3;
	static final byte STATE_ABOUT = 4;
	static final byte STATE_PRESS_KEY = 5;
	static final byte STATE_STORY = 6;
	static final byte STATE_CHAPTER_LIST = 7;

	/**
	 * Indices into menuLabels. Left and right wrap through them, so moving left from START gives
	 * EXIT.
	 */
	static final byte MENU_START = 0;
	static final byte MENU_HELP = 1;
	static final byte MENU_ABOUT = 2;
	static final byte MENU_EXIT = 3;

	static final byte MODE_INTRO = 0;
	static final byte MODE_MENU = 1;

    /**
     * Only the label at menuCursor is painted, inside the choice frame, so the title menu shows
     * one entry at a time.
     */
    static final String[] menuLabels = { "开始游戏", "   帮      助", "   关      于",
            "退出游戏" };

    private byte menuCursor;
    private int pendingValue;
    private byte mode;

    /**
     * One row per story, chosen by selectedIndex. Each string is one screen line, drawn 18 px
     * below the previous one.
     */
    static final String[][] storyTexts = { { "好厉害的家伙，而且",
            "听他的口气好象知道", "艾米的下落，但是89",
            "757使出浑身解数也", "没能拦住他，不能让",
            "他跑了，这可是唯一", "的线索，于是89757",
            "追着那个人来到了市", "区……" },
            { "经过一番苦斗，897", "57终于消灭了机器人",
                    "，可是他仍然没有发", "现艾米的下落，她到",
                    "底在哪里？恩？那边", "的墙有点异样，8975",
                    "7轻轻推了下那堵墙，", "竟然是扇暗门，里面",
                    "是个秘密工厂……" },
            { "穿着黑色风衣的那人",
                    "明显不是对手，被89", "757几下便放倒了，",
                    "可是艾米却不在这里，",
                    "那么她在哪里呢？89", "757突然发现了附近",
                    "的一个下水道口有些",
                    "奇怪，他们不会藏在", "那里面吧……" },
            { "3005年科技虽已高度",
                    "发达，但世界纷争不",
                    "断。在这种背景下，",
                    "科学家艾米发明了第",
                    "一个试作型的人型机",
                    "器人，并命名“编号",
                    "89757”。但由于89",
                    "757在使用过程中出", "现了人类的情感因素",
                    "，它被公司要求停止",
                    "试用进行改造，艾米", "却不愿意这样，她把", "89757藏了起来，自",
                    "己却被一群神秘的人", "抓走了，为了找回", "艾米，89757上路了。" },
            { "终于打败这个家伙了，",
                    "但是89757也得知了", "一个可怕的消息，这",
                    "个人竟然是艾米的父", "亲，他因为嫉妒自己",
                    "女儿的天才发明而做", "出了这些事情，不能", "原谅他……" },
            { "虽然艾米的父亲把自",
                    "己改装成强大的机器", "人，但最终还是败在",
                    "89757强大的信念下。", "“艾米就在那边，我让",
                    "她睡着了，永远的睡", "着了，哈哈！”他在", "狂笑中爆炸了，剩下", "的，只是焦急的寻找", "艾米的89757……", "",
                    "编号89757", "", "你把我turn on的那一", "天", "我睁开眼", "见了你第一面",
                    "认主程序自动站一边", "我属於你(没有期限)",
                    "所有你说的一切命令", "绝对执行", "忠心程度第一名", "我的功能就是保护你",
                    "上天入地", "如影随行不离", "编号89757", "……" } };

    /**
     * Current help page, kept within 0 to helpPageCount - 1 by the wrap logic in handleHelpKey.
     */
    private int helpPage;

    static final int helpPageCount = 12;

    static final int aboutPageCount = 2;

    private int aboutPage;

    /**
     * Frame count for the press-any-key blink. It rises only while that state is painted and is
     * cleared on the key press that leaves it.
     */
    int tick;

    /**
     * Story to scroll and location to play. The chapter list maps its cursor to this index before
     * the story starts.
     */
    int selectedIndex;

    /**
     * Chapter-list position, from 0 to 3, or from 0 to 4 once the stored score is 4.
     */
    int cursor;

    public MainMenu()
    {
        // The image paths are kept in the same order as the nextSprite calls in setApp, logo first
        // and main-menu background last.
        items = new Vector<String>();
        super.items.addElement("/logo.png");
        super.items.addElement("/button.png");
        super.items.addElement("/choiceFram.png");
        super.items.addElement("/hpmp.png");
        super.items.addElement("/hpmpFill.png");
        super.items.addElement("/arrow.png");
        super.items.addElement("/effect.png");
        super.items.addElement("/buttle.png");
        super.items.addElement("/font.png");
        super.items.addElement("/panel.png");
        super.items.addElement("/menu_main.png");
    }

    /**
     * Must be called before handleKey or refresh, since both use graphics, the sprites and
     * centerX. For a 176 px wide screen, centerX is 88.
     */
    public void setApp(GameCanvas app) {
        this.app = app;
        graphics = this.app.graphics;
        centerX = GameCanvas.screenWidth / 2;
        centerY = GameCanvas.screenHeight / 2;

        // Eleven sprites are taken in the same order as the eleven paths added in the constructor,
        // so the two lists must change together.
        backgroundSprite = this.app.nextSprite();
        buttonSprite = this.app.nextSprite();
        choiceFrameSprite = this.app.nextSprite();
        hudSprite = this.app.nextSprite();
        barFillSprite = this.app.nextSprite();
        cursorSprite = this.app.nextSprite();
        effectSprite = this.app.nextSprite();
        bulletSprite = this.app.nextSprite();
        bannerSprite = this.app.nextSprite();
        panelSprite = this.app.nextSprite();
        menuBackgroundSprite = this.app.nextSprite();
    }

    public void update() {
    }

    public void handleKey(int key) {
        // Keys are only read here and never painted. What gets drawn follows from the state set
        // here on the next refresh.
        switch (state) {
            case STATE_MENU:
                handleMenuKey(key);
                return;
            case STATE_HELP:
                handleHelpKey(key);
                return;
            case STATE_ABOUT:
                handleAboutKey(key);
                return;
            case STATE_PRESS_KEY:
                // Any key leaves the prompt, and tick is cleared so a later prompt starts its
                // blink in the visible phase.
                state = STATE_MENU;
                tick = 0;
                return;
            case STATE_STORY:
                switch (key) {
                    case GameCanvas.KEY_SOFTKEY1:
                    case GameCanvas.KEY_FIRE:
                        // Soft key 1 or fire skips the rest of the scroll and starts play at once.
                        // Other keys do nothing.
                        selectStory();
                        return;
                    default:
                        break;
                }
                break;
            case STATE_CHAPTER_LIST:
                switch (key) {
                    case GameCanvas.KEY_SOFTKEY1:
                    case GameCanvas.KEY_FIRE:
                        // map the list position to the story index
                        switch (cursor) {
                            case 0:
                                selectedIndex = 3;
                                break;
                            case 1:
                                selectedIndex = 2;
                                break;
                            case 2:
                                selectedIndex = 1;
                                break;
                            case 3:
                                selectedIndex = 0;
                                break;
                            case 4:
                                selectedIndex = 4;
                                break;
                        }
                        // Entries past the stored score are locked. With score 1, positions 0 and
                        // 1 start a story and position 2 leaves the list unchanged. selectedIndex
                        // is still set either way.
                        if (RankStorage.score >= cursor) {
                            scrollY = 165;
                            state = STATE_STORY;
                        }
                        return;
                    case GameCanvas.KEY_DOWN:
                        // The fifth entry is reachable only when the score is 4. From cursor 4,
                        // down gives 5 % 5 = 0; with a lower score, down from 3 gives 4 % 4 = 0.
                        if (RankStorage.score == 4) {
                            cursor = (++cursor % 5);
                        } else {
                            cursor = (++cursor % 4);
                        }
                        return;
                    case GameCanvas.KEY_UP:
                        // Adding the count before the modulo keeps the result non-negative. From
                        // 0, up gives (-1 + 5) % 5 = 4.
                        if (RankStorage.score == 4) {
                            cursor = ((--cursor + 5) % 5);
                        } else {
                            cursor = ((--cursor + 4) % 4);
                        }
                        return;
                }
                return;
        }
    }

    public void select(int index) {
    }

    private void handleHelpKey(int key) {
        switch (key) {
            // Leaving help resets the page, so the next visit opens on 1/12.
            case GameCanvas.KEY_SOFTKEY2:
                state = STATE_MENU;
                helpPage = 0;
                return;
            case GameCanvas.KEY_SOFTKEY1:
            case GameCanvas.KEY_FIRE:
                // Pages wrap over 0 to 11, so helpPageCount must equal the number of rows in
                // paintHelp's texts.
                if (helpPage == helpPageCount - 1) {
                    helpPage = 0;
                } else {
                    helpPage += 1;
                }
                return;
            case GameCanvas.KEY_DOWN:
                if (helpPage == helpPageCount - 1) {
                    helpPage = 0;
                } else {
                    helpPage += 1;
                }
                return;
            // Up from the first page goes to the last page, 11.
            case GameCanvas.KEY_UP:
                if (helpPage == 0) {
                    helpPage = helpPageCount - 1;
                } else {
                    helpPage -= 1;
                }
                return;
        }
    }

    private void handleAboutKey(int key) {
        switch (key) {
            case GameCanvas.KEY_SOFTKEY2:
                state = STATE_MENU;
                aboutPage = 0;
                return;
            case GameCanvas.KEY_SOFTKEY1:
            case GameCanvas.KEY_FIRE:
                // With two about pages, forward toggles between 0 and 1.
                if (aboutPage == aboutPageCount - 1) {
                    aboutPage = 0;
                } else {
                    aboutPage += 1;
                }
                return;
            case GameCanvas.KEY_DOWN:
                if (aboutPage == aboutPageCount - 1) {
                    aboutPage = 0;
                } else {
                    aboutPage += 1;
                }
                return;
            case GameCanvas.KEY_UP:
                if (aboutPage == 0) {
                    aboutPage = aboutPageCount - 1;
                } else {
                    aboutPage -= 1;
                }
                return;
        }
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case GameCanvas.KEY_SOFTKEY1:
            case GameCanvas.KEY_FIRE:
                switch (menuCursor) {
                    case MENU_START:

                        // The score is reloaded before the chapter list opens, because both the
                        // list's wrap range and its locks read RankStorage.score.
                        app.rankStorage.loadScore();

                        state = STATE_CHAPTER_LIST;
                        break;
                    case MENU_HELP:
                        state = STATE_HELP;
                        break;
                    case MENU_ABOUT:
                        state = STATE_ABOUT;
                        break;
                    case MENU_EXIT:
                        // -1 is a sentinel. The next refresh in STATE_MENU sees it and sets
                        // app.exitRequested.
                        frameCounter = -1;
                }
                return;
            case GameCanvas.KEY_LEFT:
                // Left from START wraps to EXIT, and right from EXIT wraps back to START.
                if (menuCursor == MENU_START) {
                    menuCursor = MENU_EXIT;
                } else {
                    menuCursor -= 1;
                }
                return;
            case GameCanvas.KEY_RIGHT:
                if (menuCursor == MENU_EXIT) {
                    menuCursor = MENU_START;
                } else {
                    menuCursor += 1;
                }
                return;
        }
    }

    public void selectStory()
    {
        // Indices 0 to 4 are handed to playScreen to start play. Any larger value goes back to the
        // title menu with every cursor cleared.
        if (selectedIndex < 5) {
            // The play screen is reset, then given the index, and then the loading screen is
            // opened with this screen as its source and the play screen as its target.
            app.playScreen.resetState();
            app.playScreen.selectLocation(selectedIndex);
            app.loadingScreen.open(this, app.playScreen);
        } else {
            selectedIndex = 0;
            frameCounter = 0;
            cursor = 0;
            menuCursor = MENU_START;
            state = STATE_MENU;
        }
    }

    public void showPressAnyKey() {
        // Leaves the chapter cursor untouched, unlike showMainMenu.
        frameCounter = 0;
        menuCursor = MENU_START;
        state = STATE_PRESS_KEY;
        mode = MODE_INTRO;
    }

    public void showMainMenu() {
        // Also clears the chapter-list cursor, so the list opens on its first entry.
        frameCounter = 0;
        cursor = 0;
        menuCursor = MENU_START;
        state = STATE_MENU;
        mode = MODE_MENU;
    }

    public void refresh() {
        // Painting is tied to state just as key handling is. The press-key and story cases also
        // advance their animation here, so they move only while painted.
        switch (state) {
            case STATE_MENU:
                paintTitle();
                // The exit request is acted on only after the title has been painted once more.
                if (frameCounter == -1) {
                    app.exitRequested = true;
                    if (app != null)
                        app.resetSprites();
                }
                break;
            case STATE_HELP:
                paintBackground();
                paintHelp();
                break;
            case STATE_ABOUT:
                paintBackground();
                paintAbout();
                break;
            case STATE_PRESS_KEY:
                // tick % 8 < 4 shows the prompt for 4 frames and hides it for 4, so ticks 0 to 3
                // are visible and 4 to 7 are hidden.
                tick += 1;
                app.drawSprite(0, 0, backgroundSprite.width,
                        backgroundSprite.height, 0, 0, backgroundSprite);

                graphics.setFont(app.largeFont);
                // blink the prompt
                if (tick % 8 < 4) {
                    String text = "按任意键进入";
                    graphics.setColor(51, 51, 153);
                    // A dark blue copy is drawn 1 px left and 1 px up from the white copy, which
                    // gives a shadow.
                    graphics.drawString(text, centerX - 1
                            - app.largeFont.stringWidth(text) / 2, 150, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(text, centerX
                            - app.largeFont.stringWidth(text) / 2, 151, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setFont(app.plainFont);
                graphics.setColor(255, 255, 255);
                // Anchor 0 is treated by MIDP as TOP | LEFT. Drawing the text again 1 px to the
                // right gives a bolder stroke.
                graphics.drawString("Ver:1.0", 122, screenHeight - 20, 0);
                graphics.drawString("Ver:1.0", 123, screenHeight - 20, 0);
                break;
            case STATE_STORY:
                paintStory(selectedIndex);
                break;
            case STATE_CHAPTER_LIST:
                // The chapter list paints its own black background instead of a sprite.
                paintMenu();
                break;
        }
    }

    private void paintMenu()
    {
        app.graphics.setColor(0, 0, 0);

        // The clear uses Draw's fixed 176 by 208 size rather than the screen size fields.
        app.graphics.fillRect(0, 0, Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT);
        app.graphics.setFont(app.smallFont);

        // A score of 4 uses a five-row layout, starting at y 52 with a 28 px step. Lower scores
        // use four rows starting at y 25 with a 37 px step. Cursor 2 in the five-row layout sits
        // at y 108.
        if (RankStorage.score == 4) {
            // The selected name gets a blue outline only if it is unlocked, so a locked selection
            // shows plain white text.
            if (RankStorage.score >= cursor) {
                app.graphics.setColor(0, 0, 255);

                // blue outline around the selected entry
                graphics.drawString(MainMenuScreen.locationNames[cursor], 70,
                        53 + cursor * 28, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(MainMenuScreen.locationNames[cursor], 70,
                        51 + cursor * 28, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(MainMenuScreen.locationNames[cursor], 71,
                        52 + cursor * 28, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(MainMenuScreen.locationNames[cursor], 69,
                        52 + cursor * 28, Graphics.TOP | Graphics.LEFT);
            }

            // The white names are drawn after the outline, so they cover its centre and leave a 1
            // px blue rim.
            for (int i = 0; i < 5; i++) {
                app.graphics.setColor(255, 255, 255);
                graphics.drawString(MainMenuScreen.locationNames[i], 70,
                        52 + i * 28, Graphics.TOP | Graphics.LEFT);
            }
            // The arrow sprite is drawn 20 px left of the names, on the selected row.
            app.drawSprite(50, 52 + cursor * 28, cursorSprite.width,
                    cursorSprite.height, 0, 0, cursorSprite);
        } else {
            if (RankStorage.score >= cursor) {
                app.graphics.setColor(0, 0, 255);

                // blue outline around the selected entry
                graphics.drawString(MainMenuScreen.locationNames[cursor], 70,
                        26 + cursor * 37, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(MainMenuScreen.locationNames[cursor], 70,
                        24 + cursor * 37, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(MainMenuScreen.locationNames[cursor], 71,
                        25 + cursor * 37, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(MainMenuScreen.locationNames[cursor], 69,
                        25 + cursor * 37, Graphics.TOP | Graphics.LEFT);
            }

            // Only the first four location names are listed, since the fifth is unlocked at score
            // 4.
            for (int i = 0; i < 4; i++) {
                app.graphics.setColor(255, 255, 255);
                graphics.drawString(MainMenuScreen.locationNames[i], 70,
                        25 + i * 37, Graphics.TOP | Graphics.LEFT);
            }
            app.drawSprite(50, 25 + cursor * 37, cursorSprite.width,
                    cursorSprite.height, 0, 0, cursorSprite);
        }
    }

    private void paintStory(int storyIndex)
    {
        app.drawSprite(0, 0, menuBackgroundSprite.width, menuBackgroundSprite.height, 0, 0,
                menuBackgroundSprite);

        app.graphics.setColor(0, 0, 255);
        app.graphics.setFont(app.smallFont);

        // After the loop, y holds the last line's position, which is what the end-of-story check
        // below reads.
        int y = 0;
        for (int i = 0; i < storyTexts[storyIndex].length; i++) {
            y = scrollY + 18 * i;
            // only lines inside the visible band are drawn
            if ((y > screenHeight - 20) || (y < 43))
                continue;
            // Four copies in blue, offset by 1 px up, down, left and right, form an outline. The
            // light copy at the centre fills it in, and then blue is restored for the next line.
            graphics.drawString(storyTexts[storyIndex][i], 11, y + 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(storyTexts[storyIndex][i], 11, y - 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(storyTexts[storyIndex][i], 10, y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(storyTexts[storyIndex][i], 12, y, Graphics.TOP | Graphics.LEFT);
            app.graphics.setColor(246, 246, 246);
            graphics.drawString(storyTexts[storyIndex][i], 11, y, Graphics.TOP | Graphics.LEFT);
            app.graphics.setColor(0, 0, 255);
        }
        // The button sheet is cut into thirds of its height; the story uses the middle third. With
        // a sheet 60 px tall, a 20 px strip is taken from row 20.
        app.drawSprite(0, screenHeight - buttonSprite.height / 3,
                buttonSprite.width, buttonSprite.height / 3, 0,
                buttonSprite.height / 3, buttonSprite);

        // The scroll moves 2 px per painted frame, so speed depends on the frame rate.
        scrollY -= 2;

        // the last line has scrolled past the top: the story is over
        if (y < 43) {
            scrollY = 0;
            selectStory();
        }
    }

    private void paintBackground()
    {
        app.drawSprite(0, 0, menuBackgroundSprite.width, menuBackgroundSprite.height, 0, 0,
                menuBackgroundSprite);
    }

    private void paintTitle()
    {
        app.drawSprite(0, 0, backgroundSprite.width, backgroundSprite.height, 0,
                0, backgroundSprite);

        // The choice frame is centred horizontally at y 126, and the current label is drawn inside
        // it.
        app.drawSprite((GameCanvas.screenWidth - choiceFrameSprite.width) / 2, 126,
                choiceFrameSprite.width, choiceFrameSprite.height, 0, 0, choiceFrameSprite);

        graphics.setColor(255, 255, 255);
        app.graphics.setFont(app.plainFont);

        // The label moves with menuCursor: the left and right keys change it in place instead of
        // moving a highlight.
        graphics.drawString(menuLabels[menuCursor], 60, 133, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(app.plainFont);
        graphics.setColor(255, 255, 255);
        graphics.drawString("Ver:1.0", 122, screenHeight - 20, 0);
        graphics.drawString("Ver:1.0", 123, screenHeight - 20, 0);
    }

    private void paintAbout()
    {
        String[][] texts = {
                { " ", "发行: 云帆网络           ",
                        "      科技有限公司发行", "更多娱乐:",
                        "      www.game.example " },
                { " ", "星河客服电话:     ", "      010-12345678 ",
                        "星河客服邮件:", "      service@game.example" } };

        // About lines start at y 30, 20 px apart, at x 10. The first row is a blank line.
        int top = 30;
        int sx = 10;

        String[] currentText = texts[aboutPage];
        app.graphics.setColor(0, 0, 255);
        app.graphics.setFont(app.smallFont);

        // each line gets a blue outline, then a light fill
        for (int i = 0; i < currentText.length; i++) {
            graphics.drawString(currentText[i], sx,
                    top + (12 + 8) * i + 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(currentText[i], sx,
                    top + (12 + 8) * i - 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(currentText[i], sx - 1, top + (12 + 8) * i, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(currentText[i], sx + 1, top + (12 + 8) * i, Graphics.TOP | Graphics.LEFT);

            app.graphics.setColor(246, 246, 246);
            graphics.drawString(currentText[i], sx, top + (12 + 8) * i, Graphics.TOP | Graphics.LEFT);
            app.graphics.setColor(0, 0, 255);
        }

        // Help and about use the bottom third of the button sheet, starting at 2/3 of its
        // height.
        app.drawSprite(screenWidth - buttonSprite.width, screenHeight
                - buttonSprite.height / 3, buttonSprite.width,
                buttonSprite.height / 3, 0, 2 * buttonSprite.height / 3,
                buttonSprite);

        // The counter is centred and 35 px above the bottom. On the second page it reads 2/2.
        graphics.drawString("" + (aboutPage + 1) + "/" + aboutPageCount, centerX
                - app.smallFont.stringWidth("" + (aboutPage + 1) + "/" + aboutPageCount) / 2,
                screenHeight - 23 - 12, Graphics.TOP | Graphics.LEFT);
    }

    private void paintHelp() {
        String[][] texts = {
                { "", "3005年科技虽已高度", "发达，但世界纷争不", "断。在这种背景下，",
                        "科学家艾米发明了第" },
                { "", "一个试作型的人型机", "器人，并命名“编号",
                        "89757”。但由于89", "757在使用过程中出" },
                { "", "现了人类的情感因素",
                        "，它被公司要求停止", "试用进行改造，艾米",
                        "却不愿意这样，她把" },
                { "", "89757藏了起来，自", "己却被一群神秘的人",
                        "抓走了，为了找回", "艾米，89757上路了。" },
                { "", "这是一个横版动作过",
                        "关游戏，玩家需要扮", "演主角89757来进行",
                        "游戏，玩家必须在游" },
                { "", "戏中一边消灭敌人一", "边前进，当打倒关底",
                        "敌人以后就可以过关", "，进入下一关。玩家" },
                { "", "更可以在关卡中获得", "道具和威力强大的变", "身，如果在关卡中体",
                        "力为0的话游戏就会" },
                { "", "结束，而通过全部的", "关卡的话就可以爆机",
                        "，爆机后更有让人意", "外的隐藏要素哦。" },
                { "", "方向键左右或数字", "键4，6：         控制",
                        "方向键上或数字键2：", "                              跳跃" },
                { "", "方向键下或数字键8：", "                               变身",
                        "数字键5： 确定和开枪", "" },
                { "", "  数字键0：音乐开关", "  功能左键：功能菜单",
                        "  *键:     减低音量", "  #键:     增加音量", "" },
                { "", "星河客服电话:     ", "     010-12345678 ",
                        "星河客服邮件:", "     service@game.example", "                " } };

        // Help lines start at y 29, 26 px apart. Row 0 of each page is blank, and its slot is
        // where the heading below is drawn.
        int sx = 11;
        int top = 29;

        String[] currentText = texts[helpPage];
        app.graphics.setColor(0, 0, 255);
        app.graphics.setFont(app.smallFont);

        // each line gets a blue outline, then a light fill
        for (int i = 0; i < currentText.length; i++) {
            graphics.drawString(currentText[i], sx,
                    top + (23 + 3) * i + 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(currentText[i], sx,
                    top + (23 + 3) * i - 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(currentText[i], sx + 1, top + (23 + 3) * i, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(currentText[i], sx - 1, top + (23 + 3) * i, Graphics.TOP | Graphics.LEFT);

            app.graphics.setColor(246, 246, 246);
            graphics.drawString(currentText[i], sx, top + (23 + 3) * i, Graphics.TOP | Graphics.LEFT);
            app.graphics.setColor(0, 0, 255);
        }

        // The page counter is shown from 1, so it reads 1/12 to 12/12.
        int realPage = helpPage + 1;

        app.drawSprite(screenWidth - buttonSprite.width, screenHeight
                - buttonSprite.height / 3, buttonSprite.width,
                buttonSprite.height / 3, 0, 2 * buttonSprite.height / 3,
                buttonSprite);
        graphics.drawString("" + realPage + "/" + helpPageCount, centerX
                - app.smallFont.stringWidth("" + realPage + "/" + helpPageCount) / 2,
                screenHeight - 23 - 12, Graphics.TOP | Graphics.LEFT);

        // section heading for the current page range
        if (helpPage < 4) {
            // The heading is drawn in yellow 1 px lower and to the right, then in black on top,
            // which gives a shadow. Pages 0 to 3 get the game description heading.
            app.graphics.setColor(255, 255, 0);
            app.graphics.setFont(app.smallFont);
            graphics.drawString("游戏描述",
                    centerX - app.smallFont.stringWidth("游戏描述") / 2 + 1, 29, Graphics.TOP | Graphics.LEFT);

            app.graphics.setColor(0, 0, 0);
            app.graphics.setFont(app.smallFont);
            graphics.drawString("游戏描述",
                    centerX - app.smallFont.stringWidth("游戏描述") / 2, 28, Graphics.TOP | Graphics.LEFT);
            return;
        } else if (helpPage < 8) {
            // Pages 4 to 7 get the game rules heading.
            app.graphics.setColor(255, 255, 0);
            app.graphics.setFont(app.smallFont);
            graphics.drawString("游戏规则",
                    centerX - app.smallFont.stringWidth("游戏规则") / 2 + 1, 29, Graphics.TOP | Graphics.LEFT);

            app.graphics.setColor(0, 0, 0);
            app.graphics.setFont(app.smallFont);
            graphics.drawString("游戏规则",
                    centerX - app.smallFont.stringWidth("游戏规则") / 2, 28, Graphics.TOP | Graphics.LEFT);
            return;
        } else if (helpPage < 11) {
            // Pages 8 to 10 get the controls heading.
            app.graphics.setColor(255, 255, 0);
            app.graphics.setFont(app.smallFont);
            graphics.drawString("操作说明",
                    centerX - app.smallFont.stringWidth("操作说明") / 2 + 1, 29, Graphics.TOP | Graphics.LEFT);

            app.graphics.setColor(0, 0, 0);
            app.graphics.setFont(app.smallFont);
            graphics.drawString("操作说明",
                    centerX - app.smallFont.stringWidth("操作说明") / 2, 28, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Any page from 11 up gets the customer service heading. That is only the last page while
        // helpPageCount is 12.
        app.graphics.setColor(255, 255, 0);
        app.graphics.setFont(app.smallFont);
        // Anchor 20 is TOP (16) plus LEFT (4), the same as the other headings.
        graphics.drawString("客服信息",
                centerX - app.smallFont.stringWidth("客服信息") / 2 + 1, 29,
                20);

        app.graphics.setColor(0, 0, 0);
        app.graphics.setFont(app.smallFont);
        graphics.drawString("客服信息",
                centerX - app.smallFont.stringWidth("客服信息") / 2, 28, Graphics.TOP | Graphics.LEFT);
    }
}
