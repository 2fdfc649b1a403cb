import javax.microedition.lcdui.Graphics;

/**
 * 加载屏
 * 
 */
public class LoadingScreen extends GameScreen {
	/** 屏幕宽度 */
	int screenW;
	/** 屏幕高度 */
	int screenH;
	/** 先前的屏幕 */
	GameScreen prevScreen;
	/** 下一个屏幕 */
	GameScreen nextScreen;
	/** 消息文本 */
	String message = null;
	/** 数量 */
	int itemCount;
	/** 为true时不绘制进度条 */
	boolean firstLoad = true;

	/**
	 * 设置程序
	 * 
	 * @param app
	 *            程序
	 */
	public void setApp(GameCanvas app) {
		this.app = app;
		screenW = app.screenWidth;
		screenH = app.screenHeight;
	}

	/**
	 * 打开
	 * 
	 * @param prevScreen
	 *            上一屏幕
	 * @param nextScreen
	 *            下一屏幕
	 * @return 返回是否成功
	 */
	public boolean open(GameScreen prevScreen, GameScreen nextScreen) {
		if (nextScreen == null) {
			return false;
		}
		this.prevScreen = prevScreen;
		this.nextScreen = nextScreen;
		if (this.prevScreen != null) {
			this.prevScreen.update();
		}
		// With nothing to load, the next screen opens at once and this screen is never shown.
		this.itemCount = this.nextScreen.items.size();
		if (this.itemCount <= 0) {
			switchToNext();
		} else {
			this.app.screen = this;
			this.frameCounter = 0;
		}
		return true;
	}

	/**
	 * 前进
	 * 
	 * @return 是否前进成功
	 */
	private boolean advance() {

		// For the play screen, runStage results 1 to 4 are world-load steps. After that, its
		// return value serves as a 1-based item index, so loading starts at item index 4. Phase is
		// reset so the next load starts over.
		if (this.nextScreen == this.app.playScreen) {
			this.frameCounter = this.app.world.runStage();
			if (this.frameCounter <= 4) {
				return true;
			}
			if (this.frameCounter <= this.itemCount) {
				this.app.addSprite((String) this.nextScreen.items.elementAt(this.frameCounter - 1));
				return true;
			}
			this.app.world.phase = 0;
		} else {
			if (this.frameCounter < this.itemCount) {
				this.app.addSprite((String) this.nextScreen.items.elementAt(this.frameCounter));
				this.frameCounter += 1;

				return true;
			}
		}
		return false;
	}

	/**
	 * 刷新
	 */
	public void refresh() {

		if (!firstLoad) {
			// Nothing is drawn on the first use. itemCount is above 0 whenever this screen is
			// shown, so drawProgress never divides by zero.
			drawProgress(this.frameCounter, this.itemCount);
		}
		if (!advance()) {
			switchToNext();
		}

	}

	public void handleKey(int keyCode) {
	}

	public void select(int cmd) {
	}

	/**
	 * 画进度
	 * 
	 * @param count
	 *            数量
	 * @param total
	 *            总数
	 */
	private void drawProgress(int count, int total) {
		this.app.graphics.setColor(0, 0, 0);
		this.app.graphics.fillRect(0, 0, this.screenW, this.screenH);
		this.app.graphics.setColor(255, 255, 255);
		this.app.graphics.setFont(this.app.largeFont);
		if (this.nextScreen == this.app.playScreen) {
			this.app.graphics.drawString(this.message, this.screenW / 2 - this.app.largeFont.stringWidth(this.message) / 2,
					this.screenH / 2 - 40, Graphics.BOTTOM | Graphics.LEFT);
		}
		this.app.graphics.drawString("加载中...", this.screenW / 5, this.screenH / 2 - 4, Graphics.BOTTOM | Graphics.LEFT);
		this.app.graphics.drawRoundRect(this.screenW / 5, this.screenH / 2 + 10, this.screenW * 3 / 5, 20, 8, 8);
		// The fill grows with count. For example, screenW 176 gives (105 - 3) * 2 / 5 = 40 px at 2
		// of 5.
		this.app.graphics.fillRoundRect(this.screenW / 5 + 2, this.screenH / 2 + 10 + 2, (this.screenW * 3 / 5 - 3) * count
				/ total, 17, 8, 8);
	}

	/**
	 * 更新
	 */
	public void update() {
	}

	/**
	 * 切换到下一个
	 */
	private void switchToNext() {
		if (this.nextScreen != null) {
			this.nextScreen.setApp(this.app);
			this.app.screen = this.nextScreen;
			firstLoad = false;
		}
	}
}
