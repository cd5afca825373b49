import javax.microedition.lcdui.Graphics;

/**
 * The game's text font, drawn from image tiles: tile i is character 32+i; a character outside
 * the tiles draws as tile 0.
 */
public class Font {
    private Sprite[] glyphs;

    public static Font fromSprites(Sprite[] glyphs) {
        Font font = new Font();
        font.glyphs = glyphs;
        return font;
    }

    private Sprite glyph(char c) {
        return c < 32 || c - 32 >= glyphs.length ? glyphs[0] : glyphs[c - 32];
    }

    /** The line height: that of the space, tile 0. */
    public int getLineHeight() {
        return glyphs[0].height;
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += glyph(s.charAt(i)).width;
        }
        return w;
    }

    public int stringHeight(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = Math.max(h, glyph(s.charAt(i)).height);
        }
        return h;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) >> 1;
        }
        for (int i = 0; i < s.length(); i++) {
            Sprite glyph = glyph(s.charAt(i));
            glyph.paintTransformed(g, x, y, 0);
            x += glyph.width;
        }
    }
}
