/*
 * Loads the game's binary resources and runs the life cycle of a level's sprites frame by frame.
 * Each .bin resource starts with a chunk count and a table of chunk end offsets. openStream seeks
 * to a chunk, sizeOf measures it from the same table, and closeStream drops the table, so sizeOf
 * must be called before closeStream. runStage loads a level in steps: image mask, strings, map,
 * then scene. Each frame, prepare gives pool actors to scene records that come into view and
 * updates them, removeSprite writes an actor's state back to its record, and drawSprites renders
 * the active prefix of the pool.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 
 * 游戏世界类
 * 
 */
public class GameWorld {
	public static final int MAX_SPRITES = 50;
	public static final int MAP_COUNT = 5;

	static SpriteFrames[] frames;
	public static TileMap tileMap;
	public static Actor[] active;
	public static short activeCount = 0;
	public static boolean dirty = false;
	/**
	 * Per-map cache of raw map chunks. loadMap fills an entry on first use, and release leaves the
	 * cache as it is.
	 */
	public byte[][] mapData = new byte[MAP_COUNT][];
	static byte[] indexBuf;
	static int binCount = 0;
	static byte[] sceneData;
	static int[] sceneOffsets;
	static String[] imagePaths;
	static String[] labels;
	static String[] imageNames;
	/**
	 * One 64-bit set per level, where bit n set means image n of imageCache is needed. prevMask is
	 * the set applied last, so applyMask only loads and drops the images that differ.
	 */
	static long[] masks;
	static long prevMask = 0L;
	public int phase = 0;
	public static int loadIndex;
	public static Image[] imageCache;
	public static Image[] imageList;

	public GameCanvas canvas;
	static final byte HEADER_SIZE = 5;
	static Actor[] pool;

	/**
	 * Maps a scene sprite id (an index into sceneOffsets) to its pool slot, or to -1 when that
	 * sprite has no actor. Its 100 entries bound the ids that can be mapped.
	 */
	static short[] slotOf;
	static int spriteCount;
	/** 唯一的游戏世界 */
	static GameWorld world;

	/**
	 * 构造函数
	 * 
	 * @param canvas
	 *            游戏画布
	 */
	public GameWorld(GameCanvas canvas) {
		this.canvas = canvas;
		world = this;
		pool = new Actor[MAX_SPRITES];
		int i = 0;
		for (i = 0; i < MAX_SPRITES; i++) {
			pool[i] = new Actor();
		}
		active = new Actor[MAX_SPRITES];
		slotOf = new short[MAX_SPRITES * 2];
		// -1 marks every scene id as having no actor, which is what prepare checks before it gives
		// an id an actor.
		for (i = 0; i < MAX_SPRITES * 2; i++) {
			slotOf[i] = -1;
		}
		tileMap = new TileMap();
		// The global tables are loaded once here: image paths, labels, animation frames, and then
		// masks, which read the frames.
		loadAll();
	}

	/**
	 * 移除精灵
	 * 
	 * @param sprite
	 *            角色
	 */
	public void removeSprite(Actor sprite) {
		// The last active actor is moved into the freed pool slot, so active actors always fill
		// pool[0..activeCount).
		int id = sprite.sceneId;
		slotOf[id] = -1;
		// The actor's current state goes back into its scene record, so a sprite that prepare
		// activates again resumes from that state.
		sprite.saveState(sceneData, sceneOffsets[id]);
		// Example: with activeCount 5 and the removed actor in slot 1, activeCount becomes 4.
		// pool[4] moves to slot 1, its slotOf entry becomes 1, and the removed actor lands in slot
		// 4, outside the active range. Removing the actor in slot 4 needs no swap.
		activeCount--;
		if (sprite.poolSlot != activeCount) {
			// Tells the update loop in prepare that this pool slot now holds a different actor,
			// so that slot is processed again.
			dirty = true;
			short poolSlot = sprite.poolSlot;
			// An actor with a negative scene id has no slotOf entry to update.
			if (pool[activeCount].sceneId >= 0) {
				slotOf[pool[activeCount].sceneId] = poolSlot;
			}
			pool[poolSlot] = pool[activeCount];
			pool[poolSlot].poolSlot = poolSlot;
			pool[activeCount] = sprite;
		}
		sprite.reset();
	}

	/**
	 * 清除精灵
	 */
	void clearSprites() {
		int i = 0;
		for (i = 0; i < MAX_SPRITES; i++) {
			pool[i].reset();
		}
		activeCount = 0;
	}

	/**
	 * 根据场景精灵ID返回角色对象
	 * 
	 * @param id
	 *            场景精灵ID
	 * @return 角色对象
	 */
	Actor spriteAt(int id) {
		if (id < 0) {
			return null;
		}
		// Ids past the loaded scene, and ids whose sprite has no actor, give null.
		if ((id >= spriteCount) || (slotOf[id] == -1)) {
			return null;
		}
		return pool[slotOf[id]];
	}

	/**
	 * 检测精灵是否可见
	 * 
	 * @param sceneOffset
	 *            场景数据偏移
	 * @return 是否可见
	 */
	boolean inView(int sceneOffset) {
		// Byte 4 of a record holds flags. Bit 8 must be set for the sprite to count at all, and
		// bit 4 makes it visible wherever the camera is.
		byte flags = sceneData[sceneOffset + 4];
		if (((flags & 8) == 0) || ((flags & 2) == 1)) {
			return false;
		}
		if ((flags & 4) != 0) {
			return true;
		}
		if (TileMap.target == null) {
			return false;
		}
		// Bytes 10-13 and 14-17 hold a box as two big-endian shorts each, (x1,y1) and (x2,y2). The
		// sprite is in view when the box overlaps the 176x208 screen rectangle at (camX,camY).
		// Example: with camX 100 and x1 300, 276 < 300, so the sprite is out of view.
		int fx = readShort(sceneData, sceneOffset + 10);
		int fy = readShort(sceneData, sceneOffset + 12);
		if ((TileMap.camX + Draw.SCREEN_WIDTH < fx) || (TileMap.camY + Draw.SCREEN_HEIGHT < fy)) {
			return false;
		}
		fx = readShort(sceneData, sceneOffset + 14);
		fy = readShort(sceneData, sceneOffset + 16);
		if ((TileMap.camX > fx) || (TileMap.camY > fy)) {
			return false;
		}
		return true;
	}

	/**
	 * 更新精灵
	 */
	public void prepare() {
		int i = 0;
		for (i = 0; i < spriteCount; i++) {
			// Only in-view scene sprites that have no actor yet are activated, and the next free
			// actor is always pool[activeCount].
			if ((slotOf[i] != -1) || (!inView(sceneOffsets[i]))) {
				continue;
			}
			Actor actor = pool[activeCount];
			actor.poolSlot = activeCount;
			actor.sceneId = i;
			slotOf[i] = activeCount;
			actor.loadState(sceneData, sceneOffsets[i]);
			sceneData[sceneOffsets[i] + 4] = (byte) (sceneData[sceneOffsets[i] + 4] | 0x8);
			actor.initKind();
			activeCount++;
		}
		for (i = 0; i < activeCount; i++) {
			Actor actor = pool[i];
			actor.update();
			active[i] = actor;
			// dirty is set when a removal during update swaps the last active actor into a freed
			// slot. Stepping i back once makes this slot run again, so the moved actor is not
			// skipped.
			if (dirty) {
				i--;
				dirty = false;
			}
		}
		// The camera follows its target after all updates have run.
		tileMap.clampCamera(true);
	}

	/**
	 * 绘制精灵
	 */
	public void drawSprites() {
		int i = 0;
		if (activeCount < 0) {
			activeCount = 0;
		}
		// The active prefix of the pool is copied into active and drawn from the last slot to the
		// first, so pool[0] is drawn last, over the others.
		System.arraycopy(pool, 0, active, 0, activeCount);
		for (i = activeCount - 1; i >= 0; i--) {
			active[i].drawAnimation(TileMap.camX, TileMap.camY);
		}
	}

	/**
	 * 绘制地图和精灵
	 */
	public void draw() {
		tileMap.draw();
		drawSprites();
	}

	/**
	 * 以定点坐标为左上角绘制地图
	 * 
	 * @param x
	 *            X(低8位为小数)
	 * @param y
	 *            Y(低8位为小数)
	 */
	public void drawTiles(int x, int y) {
		// Example: x = 100 << 8 is 100 px. With 36 px cells, that draws columns 2 to 7, starting
		// at screen x -28.
		x >>= 8;
		y >>= 8;
		tileMap.drawTiles(x / TileMap.tileCellW, y / TileMap.tileCellH, (x + Draw.SCREEN_WIDTH) / TileMap.tileCellW,
				(y + Draw.SCREEN_HEIGHT) / TileMap.tileCellH, -(x % TileMap.tileCellW), -(y % TileMap.tileCellH), 0, 0);
	}

	/**
	 * 打开游戏数据流，读入CHUNK索引表并跳到指定CHUNK位置
	 * 
	 * @param resource
	 *            游戏资源文件路径
	 * @param index
	 *            CHUNK位置
	 */
	DataInputStream openStream(String resource, int index) throws IOException {
		// Layout: an unsigned short chunk count n, then n big-endian ints giving each chunk's end
		// offset after the table. Example: for the table 100, 250, 400, index 0 starts right after
		// the table, index 2 skips 250 bytes, and index -1 means the last chunk.
		DataInputStream dataInputStream = new DataInputStream(resource.getClass().getResourceAsStream(resource));
		binCount = dataInputStream.readUnsignedShort();
		indexBuf = new byte[binCount * 4];
		dataInputStream.readFully(indexBuf, 0, binCount * 4);
		int i = 0;
		if (index == -1) {
			index = binCount - 1;
		}
		if (index > 0) {
			i = readInt(indexBuf, (index - 1) * 4);
		}
		dataInputStream.skip(i);
		return dataInputStream;
	}

	/**
	 * 取CHUNK大小
	 * 
	 * @param value
	 *            CHUNK索引
	 * @return CHUNK字节数
	 */
	int sizeOf(int value) {
		int bytesSize = 0;
		// The size is the chunk's end minus the previous chunk's end, which is 0 for chunk 0. With
		// the table 100, 250, 400, sizeOf(2) is 150.
		if (value > 0) {
			bytesSize = readInt(indexBuf, (value - 1) * 4);
		}
		return readInt(indexBuf, value * 4) - bytesSize;
	}

	/**
	 * 关闭游戏流，释放缓冲区
	 * 
	 * @param dataInputStream
	 *            数据输入流
	 */
	void closeStream(DataInputStream dataInputStream) throws Exception {
		dataInputStream.close();
		indexBuf = null;
	}

	/**
	 * 读整型
	 * 
	 * @param data
	 *            输入字节数组
	 * @param pos
	 *            字节位置
	 * @return 返回读入的整数
	 */
	final static int readInt(byte[] data, int pos) {
		// Big-endian: the first byte is the most significant.
		return ((data[pos] & 0xFF) << 24) + ((data[(pos + 1)] & 0xFF) << 16)
				+ ((data[(pos + 2)] & 0xFF) << 8) + (data[(pos + 3)] & 0xFF);
	}

	/**
	 * 读短整型
	 * 
	 * @param data
	 *            输入字节数组
	 * @param pos
	 *            字节位置
	 * @return 返回读入的短整型
	 */
	final static int readShort(byte[] data, int pos) {
		// Unsigned big-endian, ranging from 0 to 65535; for example, bytes 0xFF 0xFE give 65534.
		return ((data[pos] & 0xFF) << 8) + (data[(pos + 1)] & 0xFF);
	}

	/**
	 * 载入遮罩
	 */
	void loadMasks() throws Exception {
		DataInputStream dataInputStream = openStream("/addi.bin", 0);
		// Layout: a mask count byte, then for each mask a frame count and that many frame indices.
		// Each frame's image index sets one bit, so loadAnims must have run first.
		int nmasks = dataInputStream.readUnsignedByte();
		masks = new long[nmasks];
		for (int i = 0; i < nmasks; i++) {
			int nused = dataInputStream.readUnsignedByte();
			for (int j = 0; j < nused; j++) {
				masks[i] |= 1L << frames[dataInputStream.readUnsignedByte()].imageIndex;
			}
		}
		closeStream(dataInputStream);
	}

	/**
	 * 载入动画
	 * 
	 * @throws Exception
	 */
	void loadAnims() throws Exception {
		byte[] anim = null;
		DataInputStream dataInputStream = openStream("/anim.bin", 0);
		// Chunk 0 holds a short frame count followed by the frames, which SpriteFrames.load reads
		// in turn from the remaining bytes.
		anim = new byte[sizeOf(0)];
		dataInputStream.readFully(anim);
		closeStream(dataInputStream);
		int i = 0;
		int nfrms = readShort(anim, 0);
		frames = new SpriteFrames[nfrms];
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(anim, 2, anim.length - 2);
		DataInputStream animStream = new DataInputStream(byteArrayInputStream);
		for (i = 0; i < nfrms; i++) {
			frames[i] = new SpriteFrames();
			frames[i].load(animStream);
		}
		anim = null;
		animStream.close();
		byteArrayInputStream.close();
	}

	/**
	 * 加载所有资源
	 */
	void loadAll() {
		try {
			loadStrings(-2);
			loadStrings(-1);
			loadAnims();
			loadMasks();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 重置游戏
	 */
	void release() {
		int i;
		// Only per-level data is dropped. imageCache, masks, prevMask and mapData stay, so the
		// next applyMask still works from the previous set.
		TileMap.tileIndex = null;
		TileMap.layer = null;
		imageNames = null;
		sceneData = null;
		for (i = 0; i < MAX_SPRITES * 2; i++) {
			slotOf[i] = -1;
		}
		for (i = 0; i < MAX_SPRITES; i++) {
			pool[i].finished = false;
			pool[i].running = true;
		}
		activeCount = 0;
	}

	/**
	 * 应用遮罩: 释放不再需要的图片，载入新需要的图片
	 * 
	 * @param maskIndex
	 *            遮罩索引
	 */
	void applyMask(int maskIndex) {
		long mask = masks[maskIndex];
		// Example: with prevMask 0110 and mask 0011, toOn is 0001 (load image 0), toOff is 0100
		// (drop image 2), and image 1 stays loaded. The two sets never share a bit.
		long toOn = mask & ~prevMask;
		long toOff = prevMask & ~mask;
		for (int i = 0; i < 64; i++) {
			if ((toOff & 1L) != 0L) {
				unloadImage(i);
			} else if ((toOn & 1L) != 0L) {
				loadImage(i);
			}
			toOn >>= 1;
			toOff >>= 1;
		}
		prevMask = mask;
	}

	/**
	 * 载入地图
	 * 
	 * @param mapIndex
	 *            地图索引
	 * @throws Exception
	 */
	void loadMap(int mapIndex) throws Exception {
		// Each map chunk is read once and then cached. mapIndex must be below MAP_COUNT.
		if (mapData[mapIndex] == null) {
			DataInputStream dataInputStream = openStream("/map.bin", mapIndex);
			int size = sizeOf(mapIndex);
			mapData[mapIndex] = new byte[size];
			dataInputStream.readFully(mapData[mapIndex]);
			closeStream(dataInputStream);
		}
		tileMap.load(mapData[mapIndex]);
	}

	/**
	 * 加载字符串
	 * 
	 * @param stringIndex
	 *            字符串索引
	 * @throws Exception
	 */
	void loadStrings(int stringIndex) throws Exception {
		// The argument is shifted up by one. -2 reads the last chunk into image paths and an empty
		// imageCache, -1 reads chunk 0 into labels, and a level n reads chunk n+1 into the level's
		// image names.
		stringIndex++;
		DataInputStream dataInputStream = openStream("/str.bin", stringIndex);
		// Each chunk starts with an unsigned byte count, so it holds at most 255 strings, each
		// read with readUTF.
		int size = dataInputStream.readUnsignedByte();
		if (stringIndex == -1) {
			imagePaths = new String[size];
			imageCache = new Image[size];
			for (int i = 0; i < size; i++) {
				imagePaths[i] = dataInputStream.readUTF();
			}
		} else if (stringIndex == 0) {
			labels = new String[size];
			for (int i = 0; i < size; i++) {
				labels[i] = dataInputStream.readUTF();
			}
		} else {
			imageNames = new String[size];
			imageList = new Image[size];
			for (int i = 0; i < size; i++) {
				imageList[i] = null;
				imageNames[i] = dataInputStream.readUTF();
				// A name of "null" leaves that entry null. TileMap.draw uses imageList[0] as the
				// level background when it is set.
				if (!imageNames[i].equals("null")) {
					imageList[i] = Image.createImage("/" + imageNames[i]);
				}
			}
		}
		closeStream(dataInputStream);
	}

	/**
	 * 加载场景
	 * 
	 * @param level
	 *            第几级
	 * @throws Exception
	 */
	void loadScene(int level) throws Exception {
		DataInputStream dataInputStream = openStream("/scn.bin", level);
		sceneData = new byte[sizeOf(level)];
		dataInputStream.readFully(sceneData);
		closeStream(dataInputStream);
		int i = 0;
		int pos = 0;
		int len = 0;
		// Layout: a short sprite count, then for each sprite a short length followed by that many
		// bytes. Offsets point at the length field, so the flags at +4 and the box at +10 count
		// from there. Example: a count of 2 with a first length of 20 gives offsets 2 and 24.
		spriteCount = readShort(sceneData, 0);
		sceneOffsets = new int[spriteCount];
		pos += 2;
		for (i = 0; i < spriteCount; i++) {
			sceneOffsets[i] = pos;
			len = readShort(sceneData, pos);
			pos += 2;
			pos += len;
		}
	}

	/**
	 * 运行
	 * 
	 * @return 返回阶段
	 */
	public int runStage() {
		try {
			// phase is incremented before the step runs, so the first call returns 1 and does no
			// work. Later calls return 2 to 5 after the mask, strings, map and scene steps, and
			// after that do nothing but keep counting. A failing step is printed and phase still
			// advances. LoadingScreen sets phase back to 0.
			switch (phase++) {
			case 0: {
				return phase;
			}
			case 1: {
				applyMask(loadIndex);
				break;
			}
			case 2: {
				loadStrings(loadIndex);
				break;
			}
			case 3: {
				loadMap(loadIndex);
				break;
			}
			case 4: {
				loadScene(loadIndex);
				break;
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return phase;
	}

	/**
	 * 加载图片
	 * 
	 * @param imageIndex
	 *            图片索引
	 * @return 图片索引
	 */
	static int loadImage(int imageIndex) {
		try {
			// An image that is already loaded is kept. A failed load leaves the slot null and
			// still returns the index.
			if (imageCache[imageIndex] != null) {
				return imageIndex;
			}
			imageCache[imageIndex] = Image.createImage("/" + imagePaths[imageIndex]);
		} catch (Exception ex) {
			return imageIndex;
		}
		return imageIndex;
	}

	/**
	 * 删除映象
	 * 
	 * @param imageIndex
	 */
	static void unloadImage(int imageIndex) {
		if (imageCache[imageIndex] != null) {
			imageCache[imageIndex] = null;
		}
	}

	/**
	 * 取映象宽度
	 * 
	 * @param imageIndex
	 *            映象索引
	 * @return 映象宽度
	 */
	static int imageWidth(int imageIndex) {
		return imageCache[imageIndex].getWidth();
	}
}
