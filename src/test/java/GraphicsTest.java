/*
 * Draws frame 0 of animation sheet 7168, textured with tile set 14342, centred on a black 40x40
 * image under each of the eight transforms. For each transform it takes the bounding box of every
 * non-black pixel and compares it with the frame's offset, width and height for that transform.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The engine over the placeholder resources: transformed tiles. */
public class GraphicsTest {

  @Test
  public void aTransformedTileLandsWithinTheFramesTransformedBounds() {
    Emulator.device();
    AnimationSheet sheet = ResourceLoader.loadAnimationSheet(7168);
    sheet.setTextures(ResourceLoader.loadSprites(14342));
    Frame frame = sheet.getFrame(0);
    Image image = Image.createImage(40, 40);
    // getRGB fills row by row, so pixel i is at column i % 40 and row i / 40; e.g. i = 85 is x 5,
    // y 2.
    int[] px = new int[40 * 40];
    for (int t = 0; t < 8; t++) {
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 40, 40);
      // The anchor is (20, 20), so the box's top-left is expected at 20 plus the transformed
      // offset.
      sheet.draw(g, 0, 20, 20, t);
      image.getRGB(px, 0, 40, 0, 0, 40, 40);
      int minX = 40, minY = 40, maxX = -1, maxY = -1;
      for (int i = 0; i < px.length; i++) {
        // The mask drops alpha, so only colour separates drawn pixels from the black fill.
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
