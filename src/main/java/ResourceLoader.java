import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources: one file per resource id (pack*1024+entry), /res/&lt;id&gt; in the
 * jar. Images are PNG files; string tables are UTF-8 text, one text per line. A tile set is a
 * u16 tile count, then per tile six s16 (left, top, width, height, x and y in the atlas), then
 * the atlas PNG.
 */
public final class ResourceLoader {
    private static InputStream open;

    /** The stream stays open until the next openStream or release. */
    public static DataInputStream openStream(int id) {
        release();
        open = ResourceLoader.class.getResourceAsStream("/res/" + id);
        return new DataInputStream(open);
    }

    public static void release() {
        try {
            if (open != null) {
                open.close();
            }
        } catch (IOException e) {
        }
        open = null;
    }

    public static void prepare() {
        System.gc();
    }

    public static byte[] readBytes(int id) {
        DataInputStream in = openStream(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        try {
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
        }
        release();
        return out.toByteArray();
    }

    public static AnimationSheet loadAnimationSheet(int id) {
        return AnimationSheet.load(id);
    }

    public static Image loadImage(int id) {
        byte[] png = readBytes(id);
        return Image.createImage(png, 0, png.length);
    }

    public static StringTable loadStringTable(int id) {
        try {
            return new StringTable(new String(readBytes(id), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static Sprite[] loadSprites(int id) {
        byte[] data = readBytes(id);
        Sprite[] tiles = new Sprite[s16(data, 0)];
        int png = 2 + 12 * tiles.length;
        Image atlas = Image.createImage(data, png, data.length - png);
        for (int i = 0, p = 2; i < tiles.length; i++, p += 12) {
            Sprite tile = tiles[i] = new Sprite();
            tile.image = atlas;
            tile.left = s16(data, p);
            tile.top = s16(data, p + 2);
            tile.width = s16(data, p + 4);
            tile.height = s16(data, p + 6);
            tile.offsetX = s16(data, p + 8);
            tile.offsetY = s16(data, p + 10);
        }
        return tiles;
    }

    public static SpriteSheet loadSheet(int id) {
        return new SpriteSheet(loadSprites(id));
    }

    private static short s16(byte[] data, int p) {
        return (short) (data[p] << 8 | data[p + 1] & 0xFF);
    }
}
