public final class Frame2 {
    public int x;
    public int y;
    public int width;
    public int height;
    public int pieceIndex;
    public int type;

    static {
        new Frame2();
    }

    public final String toString() {
        return new StringBuffer().append("x,y:").append(x).append(",").append(y).append(", WxH:").append(width).append(",").append(height).toString();
    }

    public static Frame2[] create(Frame2[] rects, int count) {
        if (rects == null || rects.length < count) {
            Frame2[] newArray = new Frame2[Math.max(4, count)];
            for (int i = 0; i < count; i++) {
                newArray[i] = new Frame2();
            }
            return newArray;
        }
        return rects;
    }
}
