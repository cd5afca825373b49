public final class Rect extends Element {
    public int posX;
    public int posY;
    public int width;
    public int height;

    static {
        new Rect();
    }

    public final String toString() {
        return new StringBuffer().append("x,y:").append(posX).append(",").append(posY).append(", WxH:").append(width).append(",").append(height).toString();
    }

    public static Rect[] ensureRects(Rect[] rects, int count) {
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
