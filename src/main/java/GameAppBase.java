import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏应用程序类
 */
public class GameAppBase extends MIDlet {
	/** 游戏画布 */
	public GameCanvas canvas;

	/**
	 * 暂停应用
	 */
	protected void pauseApp() {
		canvas.hideNotify();
	}

	/**
	 * 启动应用
	 */
	protected void startApp() throws MIDletStateChangeException {
		// No current screen means a first start, so the canvas is created and its timer started.
		// Otherwise this is a resume: the canvas is still the current screen, and showNotify restarts
		// the timer that pauseApp stopped. Setting the same screen again can end in a hideNotify,
		// which would stop the timer once more.
		Displayable displayable = Display.getDisplay(this).getCurrent();
		if (displayable == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startTimer();
		} else {
			canvas.showNotify();
		}
	}

	/**
	 * 关闭应用程序
	 * 
	 * @param unconditional
	 *            是否无条件关闭应用程序
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		canvas.stopTimer();
		canvas = null;
	}
}
