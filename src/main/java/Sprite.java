import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image tile: a width x height rectangle of image at (offsetX, offsetY), drawn with its anchor
 * offset (left, top). The transforms 0-7 are MIDP's javax.microedition.lcdui.game.Sprite.TRANS_
 * values: 1 flips vertically, 2 mirrors, 4 swaps the axes.
 */
public class Sprite {
    public Image image;
    public short offsetX;
    public short offsetY;
    public short left;
    public short top;
    public short width;
    public short height;

    public void copyTo(Sprite dst) {
        dst.image = image;
        dst.offsetX = offsetX;
        dst.offsetY = offsetY;
        dst.left = left;
        dst.top = top;
        dst.width = width;
        dst.height = height;
    }

    /** Left edge of the tile drawn under transform t, relative to the draw position. */
    public int transformX(int t) {
        return AnimationSheet.flipX(left, top, width, height, t);
    }

    public int transformY(int t) {
        return AnimationSheet.flipY(left, top, width, height, t);
    }

    public void paintTransformed(Graphics g, int x, int y, int t) {
        g.drawRegion(image, offsetX, offsetY, width, height, t, x + transformX(t), y + transformY(t),
                Graphics.TOP | Graphics.LEFT);
    }

    public static int[] copyInts(int[] src, int w, int h) {
        int[] dst = new int[w * h];
        System.arraycopy(src, 0, dst, 0, dst.length);
        return dst;
    }

    /** Transposes px, laid out h wide and w high, into w wide and h high. */
    public static void transposeInts(int[] px, int w, int h) {
        int[] old = copyInts(px, w, h);
        for (int i = 0; i < old.length; i++) {
            px[i] = old[i % w * h + i / w];
        }
    }

    /** In place: bit 2 of t reverses each row, bit 1 the row order. */
    public static void transformInts(int[] px, int w, int h, int t) {
        for (int i = 0; i < w * h; i++) {
            int j = ((t & 1) == 0 ? i / w : h - 1 - i / w) * w + ((t & 2) == 0 ? i % w : w - 1 - i % w);
            if (i < j) {
                int v = px[i];
                px[i] = px[j];
                px[j] = v;
            }
        }
    }

    public static void transformBytes(byte[] px, int w, int h, int t) {
        int[] values = new int[w * h];
        for (int i = 0; i < values.length; i++) {
            values[i] = px[i];
        }
        transformInts(values, w, h, t);
        for (int i = 0; i < values.length; i++) {
            px[i] = (byte) values[i];
        }
    }

    /** The flips left to do once the axes are swapped by transposeInts: bits 1 and 2 trade places. */
    public static int mirrorFlip(int t) {
        return (t & 1) << 1 | (t & 2) >> 1;
    }
}
