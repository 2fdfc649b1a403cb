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
		canvas.showNotify();
	}

	/**
	 * 启动应用
	 */
	protected void startApp() throws MIDletStateChangeException {
		// No current screen means a first start, so the canvas is created and its timer started.
		// Otherwise this is a resume, and the screen shown before the pause is put back.
		Displayable displayable = Display.getDisplay(this).getCurrent();
		if (displayable == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startTimer();
		} else {
			Display.getDisplay(this).setCurrent(displayable);
		}
	}

	/**
	 * 关闭应用程序
	 * 
	 * @param unconditional
	 *            是否无条件关闭应用程序
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		canvas = null;
	}
}
