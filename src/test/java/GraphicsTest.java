import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The engine over the placeholder resources: sheets, string tables and transformed tiles. */
public class GraphicsTest {

  @Test
  public void everySheetLoadsAndALayerStepsThroughItsAnimations() {
    int[] sheets = {1024, 1025, 2048, 3072, 4096, 5120, 6144, 7168, 8192, 8193, 8194, 8195, 13312, 15360};
    for (int i = 0; i < sheets.length; i++) {
      BitmapFont sheet = ResourceLoader.loadFont(sheets[i]);
      ResourceLoader.release();
      assertEquals(96, sheet.getCharCount());
      Layer layer = new Layer();
      layer.setFont(sheet);
      for (int a = 0; a < 8; a++) {
        layer.setAnimation(a);
        assertTrue("still playing", layer.nextFrame(99));
        assertFalse("played once", layer.nextFrame(1));
        assertEquals(0, layer.getFrame());
      }
    }
  }

  @Test
  public void everyStringTableHoldsEveryTextId() {
    int[] used = {2, 7, 9, 19, 21, 24, 26, 26, 28, 31, 33, 33, 35, 46, 49, 63, 65, 66, 69, 69, 71, 71,
        75, 77, 80, 89, 93, 94, 96, 96, 101, 104};
    for (int id = 16384; id <= 16390; id++) {
      StringTable table = ResourceLoader.loadStringTable(id);
      for (int r = 0; r < used.length; r += 2) {
        for (int text = used[r]; text <= used[r + 1]; text++) {
          assertTrue(id + ": text " + text + " is blank", table.getText(text).length() > 0);
        }
      }
      assertTrue(table.getText(51).indexOf('#') >= 0);
    }
  }

  @Test
  public void aTransformedTileLandsWithinTheFramesTransformedBounds() {
    Emulator.device();
    BitmapFont sheet = ResourceLoader.loadFont(7168);
    sheet.setTextures(ResourceLoader.loadSprites(14342));
    Frame frame = sheet.getFrame(0);
    Image image = Image.createImage(40, 40);
    int[] px = new int[40 * 40];
    for (int t = 0; t < 8; t++) {
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 40, 40);
      sheet.draw(g, 0, 20, 20, t);
      image.getRGB(px, 0, 40, 0, 0, 40, 40);
      int minX = 40, minY = 40, maxX = -1, maxY = -1;
      for (int i = 0; i < px.length; i++) {
        if ((px[i] & 0xFFFFFF) != 0) {
          minX = Math.min(minX, i % 40);
          maxX = Math.max(maxX, i % 40);
          minY = Math.min(minY, i / 40);
          maxY = Math.max(maxY, i / 40);
        }
      }
      String at = "transform " + t;
      assertEquals(at, 20 + frame.getOffsetX(t), minX);
      assertEquals(at, 20 + frame.getOffsetY(t), minY);
      assertEquals(at, frame.getWidth(t), maxX - minX + 1);
      assertEquals(at, frame.getHeight(t), maxY - minY + 1);
    }
  }
}
