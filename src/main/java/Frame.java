import javax.microedition.lcdui.Graphics;

/**
 * The bounds of one frame of an AnimationSheet (getFrame), or of one animation
 * (getAnimationBounds), with the frame's parts and painting. x, y is the top-left corner relative
 * to the draw position.
 */
public class Frame {
    private AnimationSheet sheet;
    private int id;
    public short x;
    public short y;
    public short width;
    public short height;

    public Frame(AnimationSheet sheet, int id, int[] bounds) {
        this.sheet = sheet;
        this.id = id;
        x = (short) bounds[0];
        y = (short) bounds[1];
        width = (short) bounds[2];
        height = (short) bounds[3];
    }

    public int getOffsetX(int t) {
        return AnimationSheet.flipX(x, y, width, height, t);
    }

    public int getOffsetY(int t) {
        return AnimationSheet.flipY(x, y, width, height, t);
    }

    public int getWidth(int t) {
        return (t & 4) == 0 ? width : height;
    }

    public int getHeight(int t) {
        return (t & 4) == 0 ? height : width;
    }

    public int getPartCount() {
        return sheet.getPartCount(id);
    }

    public int collectParts(int flags, Rect[] out, int filter) {
        return sheet.collectParts(id, flags, out, filter);
    }

    public void paintTransformed(Graphics g, int x, int y, int t) {
        sheet.draw(g, id, x, y, t);
    }
}
