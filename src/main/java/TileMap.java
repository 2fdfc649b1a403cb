/*
 * Holds the current map as static state: a grid of tile cells cut from one tileset image, a
 * separate layer of terrain codes read by tileAt, and a camera kept inside the map. load parses a
 * map chunk and resets the camera. clampCamera moves the camera toward the target each frame, and
 * draw renders the cells the camera covers.
 */
import javax.microedition.lcdui.Graphics;

public class TileMap {

	public static int tileCellW = 36;

	public static int tileCellH = 18;

	public static int tileW = 36;

	public static int tileH = 18;

	static int thirdCellW = tileW / 3;

	static int thirdCellH = tileH / 3;

	public static int mapImageIndex;

	public static int tilesPerRow;

	public static int mapCols;

	public static int mapRows;

	public static short[] tileIndex;

	public static int layerCols;

	public static int layerRows;

	public static short[] layer;

	static int layerSize;

	public static int camX;

	public static int camY;

	private static int viewTileX;

	private static int viewTileY;

	private static int viewEndX;

	private static int viewEndY;

	static Actor target;

	static int maxCamX;

	static int minCamX;

	static int maxCamY;

	static int minCamY;

	public static final byte CELL_SIZE = 10;

	public static byte offsetX = 32;

	public static byte offsetY = 32;

	public TileMap() {
		mapImageIndex = -1;
	}

	public void load(byte[] mapData) {
		int loc = 0;
		// Layout: one byte skipped, a short image index, then shorts for columns, rows, cell width
		// and cell height, followed by cols*rows short cells. A second header gives layer columns,
		// rows and tile sizes, then one signed byte per layer cell, stored plus one (byte -1
		// becomes 0).
		mapImageIndex = GameWorld.readShort(mapData, loc + 1);
		GameWorld.loadImage(mapImageIndex);
		loc += 3;
		mapCols = GameWorld.readShort(mapData, loc);
		mapRows = GameWorld.readShort(mapData, loc + 2);
		tileCellW = GameWorld.readShort(mapData, loc + 4);
		tileCellH = GameWorld.readShort(mapData, loc + 6);

		// The image must already be loaded, since its width is read here. Example: a 180 px wide
		// tileset with 36 px cells holds 5 tiles per row.
		tilesPerRow = GameWorld.imageWidth(mapImageIndex) / tileCellW;
		loc += 8;
		int totalCells = mapCols * mapRows;
		tileIndex = new short[totalCells];
		int idx = 0;
		while (idx < totalCells) {
			tileIndex[idx] = (short) GameWorld.readShort(mapData, loc);
			idx++;
			loc += 2;
		}
		layerCols = GameWorld.readShort(mapData, loc);
		layerRows = GameWorld.readShort(mapData, loc + 2);
		tileW = GameWorld.readShort(mapData, loc + 4);
		tileH = GameWorld.readShort(mapData, loc + 6);
		loc += 8;
		layerSize = layerCols * layerRows;
		layer = new short[layerSize];
		for (int i = 0; i < layer.length; i++)
			layer[i] = (short)(mapData[i+loc] + 1);

		resetCamera();
		mapData = null;
	}

	public void resetCamera() {
		// Example: 20 columns of 36 px make a 720 px map, so camera x ranges from 0 to 544.
		maxCamX = mapCols * tileCellW - Draw.SCREEN_WIDTH;
		minCamX = 0;
		maxCamY = mapRows * tileCellH - Draw.SCREEN_HEIGHT;
		minCamY = 0;
		camX = 0;
		camY = 0;
		target = null;
	}

	/** 绘制背景和地图 */
	public void draw() {
		if (target == null) {
			return;
		}
		if (GameWorld.imageList[0] != null) {
			Draw.graphics.setClip(0, 0, Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT);
			Draw.graphics.drawImage(GameWorld.imageList[0], 0, 0, Graphics.LEFT | Graphics.TOP);
			Draw.graphics.setClip(0, 0, Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT);
		}
		// The end cells are inclusive, which covers the partly visible column and row at the right
		// and bottom edges.
		drawTiles(camX / tileCellW, camY / tileCellH, (camX + Draw.SCREEN_WIDTH) / tileCellW, (camY + Draw.SCREEN_HEIGHT)
				/ tileCellH, -(camX % tileCellW), -(camY % tileCellH), (camX + Draw.SCREEN_WIDTH) % tileCellW, (camY + Draw.SCREEN_HEIGHT)
				% tileCellH);
	}

	/** 画瓦片 */
	protected void drawTiles(int beginCol, int beginRow, int endCol, int endRow, int beginX, int beginY, int endX, int endY) {
		int row = beginRow;
		for (int nthRow = 0; row <= endRow; nthRow++) {
			int col = beginCol;
			for (int nthCol = 0; col <= endCol; nthCol++) {
				// Row and column wrap with modulo, so cells past the map edge repeat from the
				// start.
				short cell = tileIndex[row % mapRows * mapCols + col % mapCols];
				int drawX = beginX + nthCol * tileCellW;
				int drawY = beginY + nthRow * tileCellH;
				// The low 8 bits pick the tile, bit 0x4000 flips it horizontally and bit 0x8000
				// vertically. Example with 5 tiles per row: tile 7 sits at (72, 18) in the
				// tileset.
				int tileId = cell & 0xFF;
				int transFlag = Draw.flagsOf((cell & 0x4000) != 0, (cell & 0x8000) != 0);
				int cellX = tileId % tilesPerRow * tileCellW;
				int cellY = tileId / tilesPerRow * tileCellH;
				Draw.graphics.setClip(drawX, drawY, tileCellW, tileCellH);
				if (transFlag == 0) {
					// Unflipped, the whole tileset is drawn shifted by the cell's position, and
					// the clip leaves only that cell visible.
					Draw.drawTile(Draw.graphics, mapImageIndex, drawX - cellX, drawY - cellY);
				} else {
					Draw.drawTransformed(Draw.graphics, mapImageIndex, cellX, cellY, transFlag, drawX, drawY);
				}
				Draw.graphics.setClip(0, 0, Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT);
				col++;
			}
			row++;
		}
	}

	/** 锁定摄像 */
	void clampCamera(boolean limitStep) {
		int x = 0;
		int y = 0;
		if (target == null) {
			x = minCamX;
			y = minCamY;
		} else {
			// Positions are fixed point with 8 fractional bits. The camera leads by a quarter
			// screen. Facing 9 (left) places the target at x 132 on a 176 px screen, and any other
			// facing at x 44.
			if (target.facing == 9) {
				x = (target.posX >> 8) - Draw.SCREEN_WIDTH / 2 - Draw.SCREEN_WIDTH / 4;
			} else {
				x = (target.posX >> 8) - Draw.SCREEN_WIDTH / 2 + Draw.SCREEN_WIDTH / 4;
			}
			y = (target.posY >> 8) - Draw.SCREEN_HEIGHT / 2;
		}
		// Each call moves the camera at most 10 px per axis; for example, camX 100 heading for 150
		// becomes 110. setTarget passes false to jump at once. The map bounds are applied
		// afterwards, so they win over the step.
		if (limitStep) {
			if (x < camX - 10) {
				x = camX - 10;
			} else if (x > camX + 10) {
				x = camX + 10;
			}
			if (y < camY - 10) {
				y = camY - 10;
			} else if (y > camY + 10) {
				y = camY + 10;
			}
		}
		if (x < minCamX) {
			x = minCamX;
		} else if (x > maxCamX) {
			x = maxCamX;
		}
		if (y < minCamY) {
			y = minCamY;
		} else if (y > maxCamY) {
			y = maxCamY;
		}
		camX = x;
		camY = y;
	}

	public void setTarget(Actor target) {
		// Setting the same target again leaves the camera where it is.
		if (this.target == target) {
			return;
		}
		this.target = target;
		clampCamera(false);
		if (target != null) {
			viewTileX = camX / tileCellW;
		}
		viewTileY = camY / tileCellH;
		viewEndX = (camX + Draw.SCREEN_WIDTH) / tileCellW;
		viewEndY = (camY + Draw.SCREEN_HEIGHT) / tileCellH;
	}

	public void setOffset(byte x, byte y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * 获得指定点的地形，入口参数为指定点的定点坐标x和y(低8位为小数)，越界时返回-1
	 */
	public int tileAt(int x, int y) {
		int cellCol = (x >> 8) / tileCellW;
		int cellRow = (y >> 8) / tileCellH;
		// Columns wrap with modulo, while rows past the layer's end give an index of layerSize or
		// more, and so -1. Example with a 10x5 layer: column 12 reads column 2, and row 6 returns
		// -1.
		int idx = cellRow % layerRows * layerCols + cellCol % layerCols;
		if (idx < 0 || idx >= layerSize) {
			return -1;
		} else {
			return layer[idx];
		}
	}
}
