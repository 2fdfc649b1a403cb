import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Compiled sprite set: rectangle table, part lists, and clip data loaded from
 * binary data.
 */
public class SpriteFrames {

	static final int FLAG_FLIP_X = 2;
    static final int PART_SIZE = 4;
    static final int HEADER_SIZE = 4;
    static final int RECT_SIZE = 4;	
    static final int ENTRY_SIZE = 4;
	int imageIndex;		// image index
	byte[][] clipData;	// clip data
	short[] frameCounts;	// clip lengths
	short[] motionParams;	// per clip: velocityX, baseVelocityY, velocityY, gravity
	byte[] partFlags;	// parts flag
	short[][] frameParts;	// frame parts
	byte[] partImageIndex;	// parts image index
	byte[] partOffsets;	// parts offset
	short[] rects;		// rect table
	
	/**
	 * Reads in a fixed order: header, image index, rect table, frame parts, clip data; any change
	 * to the order breaks every later field.
	 */
	public void load(DataInputStream dataInputStream) throws Exception {

		dataInputStream.readUnsignedShort();	// skipped header value
		this.imageIndex = dataInputStream.readUnsignedShort();	// read image index

		int rectCount = dataInputStream.readUnsignedShort();	// read rect number
		// Four shorts per rect: source x, y, width and height inside the image, as drawFrame reads
		// them.
		this.rects = new short[rectCount * 4];	// initialize rect array
		for (int i = 0; i < rectCount; i++) {
			this.rects[i * 4] = dataInputStream.readShort();		
			this.rects[i * 4 + 1] = dataInputStream.readShort();
			this.rects[i * 4 + 2] = dataInputStream.readShort();
			this.rects[i * 4 + 3] = dataInputStream.readShort();
		}

		int imageCount = dataInputStream.readUnsignedShort();	// read image number
		this.partImageIndex = new byte[imageCount * 4];	// initialize part image index array
		this.frameParts = new short[imageCount][];
		for (int i = 0; i < imageCount; i++) {

			dataInputStream.readUnsignedByte();
			int partCount = dataInputStream.readUnsignedByte();

			// Four values per part: rect index, flip flags, x offset and y offset from the frame
			// origin.
			this.frameParts[i] = new short[partCount * 4];
			for (int j = 0; j < partCount * 4; j++) {
				// Values are read unsigned but stored as short, so offsets above 32767 come back
				// negative; drawFrame uses only the low byte of the index and flags.
				this.frameParts[i][j] = (short) dataInputStream.readUnsignedShort();
			}

			dataInputStream.readFully(this.partImageIndex, i << 2, 4);
		}

		int clipCount = dataInputStream.readUnsignedShort();
		
		this.frameCounts = new short[clipCount];
		this.clipData = new byte[clipCount][];
		this.partFlags = new byte[clipCount];
		this.motionParams = new short[clipCount * 4];

		for (int i = 0; i < clipCount; i++) {
			
			int recordSize = dataInputStream.readUnsignedByte();
			int clipSize = dataInputStream.readUnsignedByte(); 
			this.frameCounts[i] = (short) clipSize;
			this.clipData[i] = new byte[clipSize * 2];
			dataInputStream.readFully(this.clipData[i], 0, clipSize * 2);
			this.partFlags[i] = (byte) dataInputStream.readUnsignedByte();
			// Subtracts the length byte, the clip bytes and the flag byte. For example, a byte
			// count of 12 with clipSize 3 gives 12-1-6-1 = 4, which is two shorts. A clip has only
			// four motionParams slots, so at most four shorts fit; a negative remainder skips the
			// loop.
			int remainingData = recordSize - 1 - clipSize * 2 - 1;
			int rectParts = remainingData / 2;

			for (int j = 0; j < rectParts; j++) {
				this.motionParams[i * 4 + j] = dataInputStream.readShort();
			}

		}

	}
	
	/**
	 * Each clip entry is two bytes. Returns the first byte of the entry as 0..255, or -1 for an
	 * out-of-range clip or index.
	 */
	public int frameAt(int clipIndex, int stepIndex) {

		if (clipIndex >= 0 && clipIndex < this.frameCounts.length) {
			if (stepIndex >= 0 && stepIndex < this.frameCounts[clipIndex]) {
				return this.clipData[clipIndex][stepIndex << 1] & 0xFF;
			}
			return -1;
		}
		return -1;
	}

	public void drawFrame(Graphics graphics, int x, int y, boolean isMirroredX, boolean isMirroredY, int frameIndex) {

		short[] imageInfo = this.frameParts[frameIndex];
		int imagePartRect;
		int imagePartFlag;

		for (int i = 0; i < imageInfo.length; i += 4) {

			imagePartRect = (imageInfo[i] & 0xFF) << 2;
			imagePartFlag = imageInfo[i + 1] & 0xFF;

			short partX = this.rects[imagePartRect];
			short partY = this.rects[imagePartRect + 1];
			short partWidth = this.rects[imagePartRect + 2];
			short partHeight = this.rects[imagePartRect + 3];
			// Part flag bit 0 flips X and bit 1 flips Y; XOR with the frame flip means a flipped
			// part in a flipped frame draws unflipped.
			boolean partMirroredX = isMirroredX ^ (imagePartFlag & 0x01) != 0;
			boolean partMirroredY = isMirroredY ^ (imagePartFlag & 0x02) != 0;
			int drawX = x;
			int drawY = y;

			if (isMirroredX) {
				drawX -= imageInfo[i + 2];
			} else {
				drawX += imageInfo[i + 2];
			}

			if (isMirroredY) {
				drawY -= imageInfo[i + 3];
			} else {
				drawY += imageInfo[i + 3];
			}
			
			// A flipped part is shifted back by its width so it covers the mirrored span. For
			// example, with x=100, offset 10, width 20 and a mirrored frame, it draws at 70..90,
			// the mirror of 110..130.
			drawX = partMirroredX ? drawX - partWidth : drawX;
			drawY = partMirroredY ? drawY - partHeight : drawY;
			
			int mirrorType = Draw.flagsOf(partMirroredX, partMirroredY);
	
			// clip to the 176x208 screen
			if (drawY > Draw.SCREEN_HEIGHT || drawY + partHeight < 0 || drawX > Draw.SCREEN_WIDTH || drawX + partWidth < 0) {
				continue;
			}
			else if (drawY + partHeight > Draw.SCREEN_HEIGHT) {
				graphics.setClip(drawX, drawY, partWidth, Draw.SCREEN_HEIGHT - drawY); 
			}
			else if (drawY < 0) {
				graphics.setClip(drawX, 0, partWidth, partHeight + drawY); 				
			}
			else {
				graphics.setClip(drawX, drawY, partWidth, partHeight);				
			}

			drawPart(graphics, this.imageIndex, 0, partX, partY, partWidth, partHeight, mirrorType, drawX, drawY);


		}

	}

	/**
	 * The whole image is flipped before drawing at drawX - srcX, so the source rectangle must be
	 * mirrored inside the image. For example, an image 64 wide with srcX 10 and width 20 gives
	 * srcX 34.
	 */
	void drawPart(Graphics graphics, int imageIndex, int type, int srcX, int srcY, int width, int height, int mirrorType, int drawX, int drawY) {

		graphics.setClip(drawX, drawY, width, height);
		
		switch(mirrorType) {
		
			case Draw.FLIP_X:
				mirrorType = 0x2000;	// mirror image horizontally
				srcX = GameWorld.imageCache[imageIndex].getWidth() - srcX - width;
				break;
			case Draw.FLIP_Y:
				mirrorType = 0x4000;	// mirror image vertically
				srcY = GameWorld.imageCache[imageIndex].getHeight() - srcY - height;
				break;
			case Draw.FLIP_X | Draw.FLIP_Y:
			case Draw.ROTATE_180:
				mirrorType = 180;	// rotate 180 degrees
				srcX = GameWorld.imageCache[imageIndex].getWidth() - srcX - width;
				srcY = GameWorld.imageCache[imageIndex].getHeight() - srcY - height;
				break;
			case Draw.ROTATE_90:
				mirrorType = 90;	// rotate 90 degrees
				break;
			case Draw.ROTATE_270:
				mirrorType = 270;	// rotate 270 degrees
				break;
			default:
				break;
		}
		
		if (mirrorType == 0) {
			graphics.drawImage(GameWorld.imageCache[imageIndex], drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT);
		} else {
			DirectUtils.getDirectGraphics(graphics).drawImage(GameWorld.imageCache[imageIndex], drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT, mirrorType);
		}	
		
		// Restores the full-screen clip for the next caller.
		graphics.setClip(0, 0, Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT);
		
	}
}
