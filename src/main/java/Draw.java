import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * 基本绘制类：包括了图形常量、基本绘图方向常量、绘图函数
 * 
 */
public class Draw {
	/** 屏幕宽度 */
	public static final int SCREEN_WIDTH = 176;
	/** 屏幕高度 */
	public static final int SCREEN_HEIGHT = 208;
	/** 镜像旋转:原图 */
	public static final int FLIP_NONE = 0;
	/** 镜像旋转:水平翻转 */
	public static final int FLIP_X = 1;
	/** 镜像旋转:垂直翻转 */
	public static final int FLIP_Y = 2;
	/** Rotations, as transform codes in drawTransformed */
	public static final int ROTATE_180 = 4;
	public static final int ROTATE_270 = 8;
	public static final int ROTATE_90 = 16;
	public static boolean enabled = false;
	public static boolean visible = false;
	public static int frameIndex = 0;
	/** 画布 */
	public static Graphics graphics;

	/** 错误回调(空实现) */
	public static void logError(String text, Exception exception) {
	}

	/**
	 * 返回绝对值
	 * 
	 * @param absValue
	 *            值
	 * @return 绝对值
	 */
	public static int abs(int absValue) {
		return absValue > 0 ? absValue : -absValue;
	}

	/**
	 * 由翻转标志返回变换标识
	 * 
	 * @param horizontal
	 *            水平翻转
	 * @param vertical
	 *            垂直翻转
	 * @return 变换标识: 0原图, 1水平, 2垂直, 3两者
	 */
	static int flagsOf(boolean horizontal, boolean vertical) {
		if ((horizontal) || (vertical)) {
			if ((horizontal) && (!vertical)) {
				return FLIP_X;
			}
			if ((!horizontal) && (vertical)) {
				return FLIP_Y;
			}
			return FLIP_X | FLIP_Y;
		}
		return FLIP_NONE;
	}

	/**
	 * 画图帧
	 * 
	 * @param imageIndex
	 *            图片索引
	 * @param frameIndex
	 *            帧索引(未使用)
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 */
	static void drawFrame(int imageIndex, int frameIndex, int x, int y) {
		graphics.drawImage(GameWorld.imageCache[imageIndex], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 在裁剪区内画图片的一部分
	 * 
	 * @param imageIndex
	 *            索引
	 * @param frameIndex
	 *            帧索引(未使用)
	 * @param srcX
	 *            图片内X
	 * @param srcY
	 *            图片内Y
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param reserved
	 *            未使用
	 * @param x
	 *            屏幕X
	 * @param y
	 *            屏幕Y
	 */
	static void drawClipped(int imageIndex, int frameIndex, int srcX, int srcY, int width, int height,
			int reserved, int x, int y) {
		// The clip limits drawing to a width by height window. The image is shifted so that (srcX,
		// srcY) lands at (x, y). The clip is then reset to the full screen.
		graphics.setClip(x, y, width, height);
		graphics.drawImage(GameWorld.imageCache[imageIndex], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * 画磁贴
	 * 
	 * @param graphics
	 *            画布
	 * @param imageIndex
	 *            索引
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 */
	static void drawTile(Graphics graphics, int imageIndex, int x, int y) {

		graphics.drawImage(GameWorld.imageCache[imageIndex], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 画变换后的磁贴
	 * 
	 * @param graphics
	 *            画布
	 * @param imageIndex
	 *            索引
	 * @param srcX
	 *            图片内X
	 * @param srcY
	 *            图片内Y
	 * @param transFlag
	 *            变换标识
	 * @param x
	 *            屏幕X
	 * @param y
	 *            屏幕Y
	 */
	static void drawTransformed(Graphics graphics, int imageIndex, int srcX, int srcY, int transFlag,
			int x, int y) {
		int manipulation = transFlag;
		graphics.setClip(x, y, TileMap.tileCellW, TileMap.tileCellH);
		switch (transFlag) {
		case FLIP_X:
			// 8192 and 16384 are the DirectGraphics horizontal and vertical flips, and 90, 180 and
			// 270 are rotations in degrees. A flip mirrors the whole image, so the source cell is
			// mirrored too. For example, image width 144, srcX 36 and cell width 36 give 72.
			manipulation = 8192;
			srcX = GameWorld.imageCache[imageIndex].getWidth() - srcX - TileMap.tileCellW;
			break;
		case FLIP_Y:
			manipulation = 16384;
			srcY = GameWorld.imageCache[imageIndex].getHeight() - srcY - TileMap.tileCellH;
			break;
		case (FLIP_X | FLIP_Y):
		case ROTATE_180:
			manipulation = 180;
			srcX = GameWorld.imageCache[imageIndex].getWidth() - srcX - TileMap.tileCellW;
			srcY = GameWorld.imageCache[imageIndex].getHeight() - srcY - TileMap.tileCellH;
			break;
		case ROTATE_270:
			manipulation = 270;
			break;
		case ROTATE_90:
			manipulation = 90;
			break;
		}
		// With no transform, the plain Graphics call is used.
		if (manipulation == 0) {

			graphics.drawImage(GameWorld.imageCache[imageIndex], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		} else {
			DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

			directGraphics.drawImage(GameWorld.imageCache[imageIndex], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT,
					manipulation);
		}
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}
}
