import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Animation, step, frame and part tables, loaded from a packed resource. Several int arrays pack
 * fields: bits 22-31 hold an index, bits 12-21 a signed x, bits 2-11 a signed y, and bits 0-1 a
 * transform.
 */
public class AnimationSheet {
	
	/**
	 * Shared static reader and scratch, so load and frame creation are not thread-safe.
	 */
	private static DataInputStream reader;
	private static int[] scratch = new int[4];
	
	
	/**
	 * per step: duration index (bits 0-5) and display phase (bits 6-7)
	 */
	public byte[] stepFlags;
	/**
	 * per step: frame index, dx, dy and interpolate bits
	 */
	public int[] stepData;
	/**
	 * per animation: first step (bits 16-31), loop count (bits 10-15), step count (bits 0-9)
	 */
	public int[] animationData;
	
	public char[] framePartStart;
	public int[] glyphWidths;
	/**
	 * per frame: first tile (bits 16-31), part count (bits 8-15), tile count (bits 0-7)
	 */
	public int[] frameData;
	public int[] frameTiles;
	public int[] partPositions;
	public char[] partFlags;
	public Sprite[] textures;
	
	private Frame[] frameCache;
	private Frame[] animationBoundsCache;
	
	public char[] stepDurations;
	/**
	 * the resource id this sheet was loaded from
	 */
	public int sourceId;

	/**
	 * Animation bounds are created lazily and cached per animation; the negated id marks them as
	 * animation bounds.
	 */
	public Frame getAnimationBounds(int animation) {
		if (animationBoundsCache == null)
			animationBoundsCache = new Frame[getAnimationCount()];
		Frame frame = animationBoundsCache[animation];
		if (frame == null) {
			measureAnimationBounds(animation, 0, scratch);
			frame = new Frame(this, -animation, scratch);
			animationBoundsCache[animation] = frame;
		}
		return frame;
	}
	
	public Frame getFrame(int frameIndex) {
		if (frameCache == null)
			frameCache = new Frame[getFrameCount()];
		Frame frame = frameCache[frameIndex];
		if (frame == null) {
			measureFrameBounds(frameIndex, 0, scratch);
			frame = new Frame(this, frameIndex, scratch);
			frameCache[frameIndex] = frame;
		}
		return frame;
	}
	
	/**
	 * Loops over the animation's steps and uses each step's frame index (top 10 bits) to look up a
	 * Frame. Empty input gives size 0 but leaves the origin at MAX_VALUE.
	 */
	public void measureAnimationBounds(int animation, int flags, int[] result) {
		int stepCount = getStepCount(animation);
		int minX, minY, maxX, maxY;
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
		int info = animationData[animation];
		int firstStep = (info >>> 16);
		int i;
		for (i = 0; i < stepCount; i++) {
			int data = stepData[firstStep + i];
			int frameIndex = data >> 22;
			int x = (data << 10) >> 22;
			int y = (data << 20) >> 22;
			Frame frame = getFrame(frameIndex);
			int ox = frame.getOffsetX(flags);
			int oy = frame.getOffsetY(flags);
			if (flags != 0) {
				ox = ox + flipX(x, y, 0, 0, flags);
				oy = oy + flipY(x, y, 0, 0, flags);
			} else {
				ox = ox + x;
				oy = oy + y;
			}
			minX = Math.min(minX, ox);
			minY = Math.min(minY, oy);
			maxX = Math.max(maxX, ox + frame.getWidth(flags));
			maxY = Math.max(maxY, oy + frame.getHeight(flags));
		}
		result[0] = minX;
		result[1] = minY;
		// No parts leaves the sentinels in place, so the width is reported as 0 instead of
		// overflowing.
		result[2] = ((minX == Integer.MAX_VALUE) && (maxX == Integer.MIN_VALUE)) ? 0
				: maxX - minX;
		result[3] = ((minY == Integer.MAX_VALUE) && (maxY == Integer.MIN_VALUE)) ? 0
				: maxY - minY;
	}

	public void measureFrameBounds(int frameIndex, int flags, int[] result) {
		int x, y, minX, minY, maxX, maxY;
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
		int info = frameData[frameIndex];
		int o = (info >>> 16);
		int count = o + (info & 0xff);
		int i = o;
		while (i < count) {
			int data = frameTiles[i++];
			// The part's own transform is XORed with the caller's. Bit 4 swaps axes, so width and
			// height trade places.
			int f = (data & 3) ^ flags;
			Sprite sprite = textures[data >>> 22];
			x = sprite.left + ((data << 10) >> 22);
			y = sprite.top + ((data << 20) >> 22);
			int fx0 = flipX(x, y, sprite.width, sprite.height, f);
			int fy0 = flipY(x, y, sprite.width, sprite.height, f);
			int fx1 = fx0
					+ (((f & 4) == 0) ? sprite.width
							: sprite.height);
			int fy1 = fy0
					+ (((f & 4) == 0) ? sprite.height
							: sprite.width);
			minX = Math.min(minX, fx0);
			minY = Math.min(minY, fy0);
			maxX = Math.max(maxX, fx1);
			maxY = Math.max(maxY, fy1);
		}
		result[0] = minX;
		result[1] = minY;
		result[2] = ((minX == Integer.MAX_VALUE) && (maxX == Integer.MIN_VALUE)) ? 0
				: maxX - minX;
		result[3] = ((minY == Integer.MAX_VALUE) && (maxY == Integer.MIN_VALUE)) ? 0
				: maxY - minY;
	}
	
	public int collectParts(int frameIndex, int flags, Rect[] rects,
			int filter) {
		// partPositions packs x in bits 21-31, y in bits 10-20 and w in bits 0-9. partFlags packs
		// h from bit 6 up, a collider flag at 0x20 and an index in the low 5 bits.
		int offset = framePartStart[frameIndex];
		int numParts = (frameData[frameIndex] >> 8) & 0xff;
		int count = offset + numParts;
		int rectCount = 0;
		for (int i = offset; i < count; i++) {
			// Output stops at the array's capacity; the count of filled entries is returned.
			if (rectCount >= rects.length)
				break;
			int data = partPositions[i];
			int x = data >> 21;
			int y = (data << 11) >> 21;
			int w = (data & 0x3ff);
			data = partFlags[i];
			int h = (data >> 6);
			int index = (data & 0x1f);
			boolean collider = (data & 0x20) != 0;
			// A negative filter keeps every part.
			if (filter >= 0 && index != filter)
				continue;
			Rect rect = rects[rectCount];
			if (flags != 0) {
				if ((flags & 4) != 0) {
					rect.x = flipX(x, y, w, h, flags);
					rect.y = flipY(x, y, w, h, flags);
					int tw = w;
					w = h;
					h = tw;
				} else {
					if ((flags & 2) == 0)
						rect.x = x;
					else
						rect.x = -(x + w);
					if ((flags & 1) == 0)
						rect.y = y;
					else
						rect.y = -(y + h);
				}
			} else {
				rect.x = x;
				rect.y = y;
			}
			rect.width = w;
			rect.height = h;
			rect.pieceIndex = index;
			rect.type = collider ? 4 : 3;
			rectCount++;
		}
		return rectCount;
	}
	
	public int getPartCount(int frameIndex) {
		return (frameData[frameIndex] >> 8) & 0xff;
	}
	
	public int getAnimationCount() {
		return animationData.length;
	}

	public int getFrameCount() {
		return frameData.length;
	}

	public int getStepCount(int animation) {
		return animationData[animation] & 0x3ff;
	}
	
	public void draw(Graphics g, int frameIndex, int x, int y, int f) {
		int data = frameData[frameIndex];
		int firstTile = (data >>> 16);
		int count = firstTile + (data & 0xff);
		int i = firstTile;
		while (i < count) {
			data = frameTiles[i++];
			int dx = (data << 10) >> 22;
			int dy = (data << 20) >> 22;
			Sprite sprite = textures[data >>> 22];
			// The sprite is shifted in place and restored afterwards, so it must not be drawn from
			// elsewhere at the same time.
			sprite.left += dx;
			sprite.top += dy;
			sprite.paintTransformed(g, x, y, f ^ (data & 3));
			sprite.left -= dx;
			sprite.top -= dy;
		}
	}
	
	public void setTextures(Sprite[] textures) {
		this.textures = textures;
	}
	
	/**
	 * Section order in the stream is fixed and must match the reads here. On error, a partly
	 * filled sheet is returned.
	 */
	public static AnimationSheet load(int id) {
		AnimationSheet sheet = new AnimationSheet();
		try {
			int i;
			int j;
			reader = ResourceLoader.openStream(id);
			sheet.sourceId = id;

			reader.read();
			int n = reader.readChar();
			sheet.animationData = new int[n];
			sheet.glyphWidths = new int[n];
			n = readOffsets(sheet.animationData);
			i = 0;
			while (i < sheet.animationData.length) {
				sheet.animationData[i] |= (readSigned() & 0x3f) << 10;
				i++;
			}
			sheet.stepFlags = new byte[n];
			sheet.stepData = new int[n];
			i = 0;
			while (i < n) {
				j = readUnsigned();
				sheet.stepFlags[i] = (byte) j;
				sheet.stepData[i++] = (j >> 8);
			}
			readBitFields(sheet.stepData);
			n = reader.readChar();
			sheet.framePartStart = new char[n];
			sheet.frameData = new int[n];
			j = readOffsets(sheet.frameData);
			sheet.frameTiles = new int[j];
			int p = 0;
			j = 0;
			int b = p;
			// Transforms are packed four per byte as 2-bit fields, most significant bits first.
			while (p < sheet.frameTiles.length) {
				if (b == 0) {
					j = readUnsigned();
					b = 8;
				}
				b -= 2;
				sheet.frameTiles[p++] = 3 & (j >> b);
			}
			readBitFields(sheet.frameTiles);
			i = 0;
			int total = 0;
			// The part count goes into bits 8-15, and framePartStart gets the running prefix sum.
			// Example: counts 2, 3 give starts 0 and 2.
			while (i < n) {
				j = readUnsigned();
				sheet.frameData[i] |= j << 8;
				sheet.framePartStart[i++] = (char) total;
				total += j;
			}
			i = total;
			sheet.partPositions = new int[i];
			sheet.partFlags = new char[i];
			p = 0;
			while (p < i) {
				// x and y are written as sign-carrying 11-bit fields; the third pass adds the
				// 10-bit width.
				sheet.partPositions[p++] = readSigned() << 21;
			}
			p = 0;
			while (p < i) {
				sheet.partPositions[p++] |= readSigned() << 21 >>> 11;
			}
			p = 0;
			while (p < i) {
				sheet.partPositions[p++] |= readUnsigned();
			}
			p = 0;
			while (p < i) {
				sheet.partFlags[p++] = (char) (readUnsigned() << 6);
			}
			p = 0;
			while (p < i) {
				sheet.partFlags[p++] |= (char) readUnsigned();
			}
			i = reader.readChar();
			sheet.stepDurations = new char[i];
			for (n = 0; n < i; ++n)
				sheet.stepDurations[n] = (char) readUnsigned();

		}catch (Exception e) {
			// on truncated data, keep whatever was read so far
		}
		reader = null;
		return sheet;
	}

	

	/**
	 * 255 escapes to a following 16-bit value.
	 */
	private static int readUnsigned() throws IOException {
		int b = reader.read();
		return b == 255 ? reader.readChar() : b;
	}

	/**
	 * -128 escapes to a following signed 16-bit value.
	 */
	private static int readSigned() throws IOException {
		int n = reader.readByte();
		return n == -128 ? reader.readShort() : n;
	}

	// packs the running offset (upper 16 bits) with each count; returns the total
	private static int readOffsets(int[] info) throws IOException {
		int offset = 0;
		int j = 0;
		while (j < info.length) {
			int count = readUnsigned();
			info[j++] = offset << 16 | count;
			offset += count;
		}
		return offset;
	}

	/**
	 * Three passes fill the top 10 bits, then signed x at bits 12-21, then signed y at bits 2-11.
	 */
	private static void readBitFields(int[] data) throws IOException {
		int n = data.length;
		int i = 0;
		while (i < n) {
			data[i++] |= readUnsigned() << 22;
		}
		i = 0;
		while (i < n) {
			data[i++] |= (readSigned() << 22 >>> 10);
		}
		i = 0;
		while (i < n) {
			data[i++] |= (readSigned() << 22 >>> 20);
		}
	}
	
	// X flipping with offset anchor
	public static int flipX(int x, int y, int width, int height, int transform) {
		// Bit 4 swaps axes; bit 2 mirrors x and bit 1 mirrors y, each about the origin with the
		// size subtracted.
		return ((transform & 4) != 0)
				? (((transform & 1) == 0) ? y
						: -(y + height))
				: (((transform & 2) == 0) ? x
						: -(x + width));
	}

	// Y flipping with offset anchor
	public static int flipY(int x, int y, int width, int height, int transform) {
		return ((transform & 4) != 0)
				? (((transform & 2) == 0) ? x
						: -(x + width))
				: (((transform & 1) == 0) ? y
						: -(y + height));
	}

}
