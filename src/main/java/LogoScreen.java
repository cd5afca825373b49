import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene 0: the publisher logo, centred on black, shown before the sound question when the
 * Zapak-Logo-Enabled property is set.
 */
public class LogoScreen {

  private static final int logoImageId = 12290;

  public MainGameCanvas canvas;
  public Image logo;

  public LogoScreen(MainGameCanvas canvas) {
    this.canvas = canvas;
  }

  public void load() {
    this.logo = ResourceLoader.loadImage(logoImageId);
  }

  public void paint(Graphics g, int scene) {
    this.canvas.paintBackdrop(g, 0);
    g.drawImage(this.logo, this.canvas.screenWidth >> 1, this.canvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
  }

  public void unload(int scene) {
    this.logo = null;
  }
}
