/**
 * Mutable rectangle with a piece index and type, plus a helper that reuses or replaces a caller's
 * array.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;
    public int pieceIndex;
    public int type;

    public final String toString() {
        return new StringBuffer().append("x,y:").append(x).append(",").append(y).append(", WxH:").append(width).append(",").append(height).toString();
    }

    public static Rect[] create(Rect[] rects, int count) {
        // Count 2 with null gives a length-4 array with only slots 0 and 1 filled; an array that
        // is long enough comes back untouched.
        if (rects == null || rects.length < count) {
            Rect[] newArray = new Rect[Math.max(4, count)];
            for (int i = 0; i < count; i++) {
                newArray[i] = new Rect();
            }
            return newArray;
        }
        return rects;
    }
}
