/*
 * Plays a two-phase startup splash, with refresh called once per frame, and then hands over to the
 * title screen. LoadingScreen loads the three image paths in items before it calls setApp, which
 * takes three sprites with nextSprite for the logo, the box and the second logo. The text phase
 * shows the logo and reveals the red slogan over 10 frames. The logo phase shows the other two
 * images and then opens the loading screen for the title.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 开机屏幕
 * 
 */
public class SplashScreen extends GameScreen {
	/** 文本延迟 */
	final static int TEXT_DELAY = 10;
	/** 图片数目 */
	final static int LOGO_COUNT = 3;
	/** 文本阶段 */
	final static byte PHASE_TEXT = 0;
	/** 图片阶段 */
	final static byte PHASE_LOGOS = 1;
	/** 结束阶段 */
	final static byte PHASE_END = 2;
	final static int TEXT_HEIGHT = 30;
	final static int FADE_LIMIT = 130;
	final static int TEXT_GAP = 14;

	/** 动画 */
	private SpriteImage logoImage = null;
	/** 动画 */
	private SpriteImage boxImage = null;
	/** 动画 */
	private SpriteImage spLogoImage = null;

	/** 纯文本 */
	String mainText = null;
	/** 纯文本 */
	String subText = null;
	/** 纯文本 */
	String footer = null;
	/** 版权信息 */
	String[] companyLines = { "示例互动娱乐", "开发工作室", "版 权 所 有", "www.studio.example" };
	/** 主文本宽度 */
	int mainTextWidth = 0;

	/**
	 * 构造函数
	 */
	public SplashScreen() {
		items = new Vector();
		footer = "示例互动  版权所有";

		// 图片
		items.addElement("/monternet.png");
		items.addElement("/bbox50.png");
		items.addElement("/splogo.png");

		// 文本
		mainText = "移 动 互 连  无 限 可 能";
	}

	/**
	 * 
	 * 设置应用程序
	 * 
	 * @param app
	 *            程序
	 */
	public void setApp(GameCanvas app) {
		this.app = app;
		screenWidth = app.screenWidth;
		screenHeight = app.screenHeight;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;

		this.logoImage = this.app.nextSprite();
		this.boxImage = this.app.nextSprite();
		this.spLogoImage = this.app.nextSprite();
	}

	/**
	 * 更新
	 */
	public void update() {
		if (this.app != null) {
			this.app.resetSprites();
		}
	}

	/**
	 * 设置阶段
	 * 
	 * @param phase
	 *            阶段
	 */
	public void setPhase(byte phase) {
		switch (phase) {
		case PHASE_END:
			// refresh does nothing in PHASE_END, and any other value restarts the text phase at
			// frame 0.
			this.frameCounter = -3;
			this.state = PHASE_END;
			break;

		default:
			this.frameCounter = 0;
			this.state = PHASE_TEXT;
			break;
		}
	}

	public void handleKey(int keyCode) {
	}

	public void select(int cmd) {
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		switch (state) {
		case PHASE_TEXT:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

			// The logo appears from frame 11. TEXT_DELAY also serves here as a 10 px upward shift
			// of the logo and the text.
			if (frameCounter > TEXT_DELAY) {
				this.app.drawSprite(centerX - logoImage.width / 2, centerY - logoImage.height / 2 - TEXT_DELAY,
						logoImage.width, logoImage.height, 0, 0, logoImage);

			}

			graphics.setColor(255, 0, 0);
			graphics.setFont(this.app.smallFont);

			mainTextWidth = this.app.smallFont.stringWidth(mainText);

			// The clip grows with frameCounter and reveals the centered text from left to right.
			// At frame 0 the clip has zero width, at frame 5 half the text shows, and from frame
			// 10 all of it shows.
			graphics.setClip(centerX - mainTextWidth / 2, 0, frameCounter * mainTextWidth / TEXT_DELAY, this.screenHeight);

			graphics.drawString(mainText, centerX, centerY + logoImage.height / 2 + 12 - TEXT_DELAY, Graphics.HCENTER
					| Graphics.TOP);

			// The full-screen clip is restored so that later drawing is not cut to the text area.
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			
			// After 20 frames the logo phase starts at -10, so its screen holds for 20 frames
			// before the title screen opens at 10.
			if (++frameCounter == TEXT_DELAY * 2) {
				mainText = null;
				frameCounter = -TEXT_DELAY;
				this.state = PHASE_LOGOS;
			}
			break;
		case PHASE_LOGOS:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			this.app.drawSprite(10, 10, boxImage.width, boxImage.height, 0, 0, boxImage);
			this.app.drawSprite(centerX - spLogoImage.width / 2, centerY - TEXT_DELAY, spLogoImage.width, spLogoImage.height, 0, 0,
					spLogoImage);

			// open calls update on this screen, as the previous one, before the loading screen
			// takes over.
			if (++frameCounter == TEXT_DELAY) {
				this.app.titleScreen.showPressAnyKey();
				this.app.loadingScreen.open(this, this.app.titleScreen);
			}
			break;
		case PHASE_END:
			break;
		}
	}
}
