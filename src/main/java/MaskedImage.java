import javax.microedition.lcdui.Graphics;

public class MaskedImage extends Sprite 
{
	private int[] pixels;
	
	// per-pixel alpha, only used when the source has semi-transparent pixels
	private byte[] alphaChannel;		
	/**
	 * Holds an alpha of 0..255 in a signed byte; -1 means 255, fully opaque. An alpha of 0 skips
	 * all drawing.
	 */
	private byte alpha = -1;			
	
	private MaskedImage transposedCopy;			
    
    /**
     * A value of zero means the alpha mask has not been built yet.
     */
    private byte lastAlpha;
    private byte lastTransform;
    
    private MaskedImage() {
		// used locally as internal buffer
	}

    public MaskedImage(Sprite source) {
		source.copyTo(this);
		init(source);
	}
    
    /**
     * Builds a copy with swapped width and height. The source is forced to full alpha and
     * transform 0 before its pixels are copied, then its alpha is restored.
     */
    private void copyFrom(MaskedImage source) {
		source.copyTo(this);		
		width = source.height;
		height = source.width;		
		
		int savedAlpha = source.getAlpha();
		source.setAlpha(255);
		source.applyAlpha();
		source.applyTransform(0);

		pixels = Sprite.copyInts(source.pixels, source.width, source.height);
		Sprite.transposeInts(pixels, width, height);
		source.setAlpha(savedAlpha);
	}    
    
    private void init(Sprite source) {
		ResourceLoader.prepare();
		
		pixels = new int[width*height];
		BaseCanvas.copyPixels(source.image, pixels, 0, width, 
				source.offsetX, source.offsetY, width, height);		
	}

    private void applyAlpha() {
        if (alpha == 0) return;
        
        // Fully opaque needs no work, so the mask is not built and lastAlpha stays 0; the check
        // then runs again on the next call.
        if (lastAlpha == 0) {
            // first use: fully opaque needs no work, otherwise prepare the mask
            if ((alpha & 0x000000FF) == 255) return;
            buildAlphaMask();
            lastAlpha = -1;
        }
        
        if (alphaChannel != null) {
			// Scales the stored per-pixel alpha by alpha+1 in 16.16 fixed point. Example: stored
			// 128 and alpha 255 gives 128*256<<16, which leaves 128 in the top byte.
			int alpha = 1 + (this.alpha & 0x000000FF);
			alpha <<= 16;
			for (int a=pixels.length-1; a>=0; a--) {
				pixels[a] = ((alphaChannel[a] & 0x000000FF) * alpha) & 0xff000000 | 
					(pixels[a] & 0x00ffffff);
			}			
		} else {
            // note: masked pixels are left untouched
            int fix = (alpha ^ lastAlpha) << 24;
            for (int a=pixels.length-1; a>=0; a--) {
                if (pixels[a] != 0x0000ff00ff) pixels[a] ^= fix;
            }
        }
        
        lastAlpha = alpha;
    }
	
	private void buildAlphaMask() {
		// first, test if alpha channel is required, 
		// if there's only masked pixels and solid, then not,
		// if there's also semi-transparent stuff, we'll need an alpha-channel
		//
		boolean needAlphaChannel = false;
		for (int a=pixels.length-1; a>=0; a--) {
			int alpha = pixels[a] >>> 24;
			if (alpha != 0 && alpha != 255) {
				needAlphaChannel = true; break;
			}
        }
		
		if (needAlphaChannel) {
			alphaChannel = new byte[pixels.length];
			for (int a=pixels.length-1; a>=0; a--) {
				alphaChannel[a] = (byte)(pixels[a] >>> 24);
			}
		} else {
			// no semi-transparent pixels exist, can perform it instantly
			for (int a=pixels.length-1; a>=0; a--) {
				int rgba = pixels[a];
				if ((rgba & 0xff000000) != 0) {
					pixels[a] = 0xff000000 | (rgba & 0x00ffffff);
				}  else {
					// Transparent pixels become the 0xff00ff marker that applyAlpha skips.
					pixels[a] = 0x0ff00ff;
				}
			}
		}		
	}		

	public void paintTransformed(Graphics g, int x, int y, int transform) {
		if (alpha == 0) return;
		
		x += transformX(transform);
		y += transformY(transform);
		
		MaskedImage drawn = this;
		// Bit 4 of the transform needs swapped axes; the transposed copy is made once, cached, and
		// kept in step with this alpha.
		if ((transform & 4) != 0) {
			if (transposedCopy == null) {
				transposedCopy = new MaskedImage();
				transposedCopy.copyFrom(this);
			} drawn = transposedCopy;
			transposedCopy.alpha = alpha;
			transform = Sprite.mirrorFlip(transform);
		}
		
		drawn.drawPixels(g, x, y, transform);
	}

	private void drawPixels(Graphics g, int x, int y, int transform) {
		// The transform is applied before alpha, and only when it differs from the last one drawn.
		if (lastTransform != transform) applyTransform(transform);
		if (alpha!=lastAlpha) applyAlpha();
		BaseCanvas.draw(g, pixels, 0, width, x, y, width, height, true);
	}
    
    public void setAlpha(int alpha) {
        this.alpha = (byte)alpha;
        // next apply alpha calculation will be done.
    }
    
    public int getAlpha() {
        return alpha & 0x000000FF;      // mask to prevent sign extending
    }

	public final boolean isEmpty() {
		return true;
	}

	public Sprite copyFrame() {
		return this;
	}
	
	private void applyTransform(int transform) {
		// Pixels are only transformed by the XOR difference from the current state, so lastTransform
		// must always match the real pixel orientation.
		Sprite.transformInts(pixels, width, height, lastTransform^transform);		
		if (alphaChannel != null) {
			Sprite.transformBytes(alphaChannel, width, height, lastTransform^transform);
		}
		this.lastTransform = (byte) transform;
	}
}
