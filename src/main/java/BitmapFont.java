import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Glyph and part tables are loaded from a packed resource. Several int arrays pack fields: bits
 * 22-31 hold an index, bits 12-21 a signed x, bits 2-11 a signed y, and bits 0-1 a transform.
 */
public class BitmapFont {
	
	/**
	 * Shared static reader and scratch, so load and frame creation are not thread-safe.
	 */
	private static DataInputStream reader;
	private static int[] scratch = new int[4];
	
	
	/**
	 * texture IDs for all glyphs
	 */
	public byte[] partIndices;
	/**
	 * x and y positions for all glyphs
	 */
	public int[] partData;
	/**
	 * each is an index into glyph data
	 */
	public int[] glyphInfo;
	
	public char[] glyphPartStart;
	/**
	 * glyphWidth[]
	 */
	public int[] glyphWidths;
	/**
	 * 	first part offset (upper 16 bits) and part counts
	 */
	public int[] glyphPartInfo;
	public int[] partTextures;
	public int[] partPositions;
	public char[] partFlags;
	public Sprite[] textures;
	
	private Frame[] normalCache;
	private Frame[] mirroredCache;
	
	public char[] extraData;
	/**
	 * the resource id this font was loaded from
	 */
	public int sourceId;
	
	public BitmapFont() {
		
	}

	/**
	 * Frames are created lazily and cached per glyph; the negated id marks the mirrored form.
	 */
	public Frame getMirrored(int glyph) {
		if (mirroredCache == null)
			mirroredCache = new Frame[getGlyphCount()];
		Frame frame = mirroredCache[glyph];
		if (frame == null) {
			measureBounds(glyph, 0, scratch);
			frame = new Frame(this, -glyph, scratch);
			mirroredCache[glyph] = frame;
		}
		return frame;
	}
	
	public Frame getFrame(int glyph) {
		if (normalCache == null)
			normalCache = new Frame[getCharCount()];
		Frame frame = normalCache[glyph];
		if (frame == null) {
			measureTransformedBounds(glyph, 0, scratch);
			frame = new Frame(this, glyph, scratch);
			normalCache[glyph] = frame;
		}
		return frame;
	}
	
	/**
	 * Loops over the low 10 bits of glyphInfo and uses each part's top 10 bits to look up a Frame.
	 * Empty input gives size 0 but leaves the origin at MAX_VALUE.
	 */
	public void measureBounds(int glyph, int flags, int[] result) {
		int glyphWidth = getGlyphWidth(glyph);
		int minX, minY, maxX, maxY;
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
		int info = glyphInfo[glyph];
		int partIndex = (info >>> 16);
		int i;
		for (i = 0; i < glyphWidth; i++) {
			int data = partData[partIndex + i];
			int tileWidth = (data) >> 22;
			int x = (data << 10) >> 22;
			int y = (data << 20) >> 22;
			Frame frame = getFrame(tileWidth);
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

	public void measureTransformedBounds(int tile, int flags, int[] result) {
		int x, y, minX, minY, maxX, maxY;
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
		int info = glyphPartInfo[tile];
		int o = (info >>> 16);
		int count = o + (info & 0xff);
		int i = o;
		while (i < count) {
			int data = partTextures[i++];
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
	
	public int collectParts(int tile, int flags, Frame2[] frameInfos,
			int filterCollision) {
		// partPositions packs x in bits 21-31, y in bits 10-20 and w in bits 0-9. partFlags packs
		// h from bit 6 up, a collider flag at 0x20 and an index in the low 5 bits.
		int offset = glyphPartStart[tile];
		int numParts = (glyphPartInfo[tile] >> 8) & 0xff;
		int count = offset + numParts;
		int renderedParts = 0;
		for (int i = offset; i < count; i++) {
			// Output stops at the array's capacity; the count of filled entries is returned.
			if (renderedParts >= frameInfos.length)
				break;
			int data = partPositions[i];
			int x = data >> 21;
			int y = (data << 11) >> 21;
			int w = (data & 0x3ff);
			data = partFlags[i];
			int h = (data >> 6);
			int index = (data & 0x1f);
			boolean collider = (data & 0x20) != 0;
			// A negative filterCollision keeps every part.
			if (filterCollision >= 0 && index != filterCollision)
				continue;
			Frame2 frameInfo = frameInfos[renderedParts];
			if (flags != 0) {
				if ((flags & 4) != 0) {
					frameInfo.x = flipX(x, y, w, h, flags);
					frameInfo.y = flipY(x, y, w, h, flags);
					int tw = w;
					w = h;
					h = tw;
				} else {
					if ((flags & 2) == 0)
						frameInfo.x = x;
					else
						frameInfo.x = -(x + w);
					if ((flags & 1) == 0)
						frameInfo.y = y;
					else
						frameInfo.y = -(y + h);
				}
			} else {
				frameInfo.x = x;
				frameInfo.y = y;
			}
			frameInfo.width = w;
			frameInfo.height = h;
			frameInfo.pieceIndex = index;
			frameInfo.type = collider ? 4 : 3;
			renderedParts++;
		}
		return renderedParts;
	}
	
	public int getPartCount(int glyph) {
		return (glyphPartInfo[glyph] >> 8) & 0xff;
	}
	
	public int getGlyphCount() {
		return glyphInfo.length;
	}

	public int getCharCount() {
		return glyphPartInfo.length;
	}

	public int getGlyphWidth(int glyph) {
		// number of parts in the glyph
		return glyphInfo[glyph] & 0x3ff;
	}
	
	public void draw(Graphics g, int glyph, int x, int y, int f) {
		int data = glyphPartInfo[glyph];
		int partIndex = (data >>> 16);
		int count = partIndex + (data & 0xff);
		int i = partIndex;
		while (i < count) {
			data = partTextures[i++];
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
	 * filled font is returned.
	 */
	public static BitmapFont load(int id) {
		BitmapFont v = new BitmapFont();
		try {
			int i;
			int j;
			int[] partInfo;
			reader = ResourceLoader.openStream(id);
			v.sourceId = id;

			// glyphTextures
			reader.read();
			int n = reader.readChar();
			partInfo = v.glyphInfo = new int[n];// glyphInfo
			v.glyphWidths = new int[n];// glyphWidths
			n = readOffsets(partInfo);
			i = 0;
			while (i < partInfo.length) {
				v.glyphInfo[i] |= (readSigned() & 0x3f) << 10;
				i++;
			}
			v.partIndices = new byte[n];// tileParts
			v.partData = new int[n];// tileData
			i = 0;
			while (i < n) {
				j = readUnsigned();
				v.partIndices[i] = (byte) j;
				v.partData[i++] = (j >> 8);
			}
			readBitFields(v.partData);
			n = reader.readChar();
			v.glyphPartStart = new char[n];// glyphPartStart
			v.glyphPartInfo = new int[n];// glyphPartInfo
			j = readOffsets(v.glyphPartInfo);
			v.partTextures = new int[j];
			int p = 0;
			j = 0;
			int b = p;
			// Transforms are packed four per byte as 2-bit fields, most significant bits first.
			while (p < v.partTextures.length) {
				if (b == 0) {
					j = readUnsigned();
					b = 8;
				}
				b -= 2;
				v.partTextures[p++] = 3 & (j >> b);
			}
			readBitFields(v.partTextures);
			i = 0;
			int total = 0;
			// The part count goes into bits 8-15, and glyphPartStart gets the running prefix sum.
			// Example: counts 2, 3 give starts 0 and 2.
			while (i < n) {
				j = readUnsigned();
				v.glyphPartInfo[i] |= j << 8;
				v.glyphPartStart[i++] = (char) total;
				total += j;
			}
			i = total;
			v.partPositions = new int[i];
			v.partFlags = new char[i];
			p = 0;
			while (p < i) {
				// x and y are written as sign-carrying 11-bit fields; the third pass adds the
				// 10-bit width.
				v.partPositions[p++] = readSigned() << 21;
			}
			p = 0;
			while (p < i) {
				v.partPositions[p++] |= readSigned() << 21 >>> 11;
			}
			p = 0;
			while (p < i) {
				v.partPositions[p++] |= readUnsigned();
			}
			p = 0;
			while (p < i) {
				v.partFlags[p++] = (char) (readUnsigned() << 6);
			}
			p = 0;
			while (p < i) {
				v.partFlags[p++] |= (char) readUnsigned();
			}
			i = (char) reader.readChar();
			v.extraData = new char[i];
			for (n = 0; n < i; ++n)
				v.extraData[n] = (char) readUnsigned();

		}catch (Exception e) {
			// on truncated data, keep whatever was read so far
		}
		reader = null;
		return v;
	}

	

	/**
	 * 255 escapes to a following 16-bit value.
	 */
	private static int readUnsigned() throws IOException {
		int b = reader.read();
		return (b == 255 ? (int) reader.readChar() : (int) b);
	}

	/**
	 * -128 escapes to a following signed 16-bit value.
	 */
	private static int readSigned() throws IOException {
		int n = reader.readByte();
		return (n == -128 ? (int) reader.readShort() : n);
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
		int n, i;
		n = i = data.length;
		i = 0;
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
