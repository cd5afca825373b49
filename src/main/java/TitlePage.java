import javax.microedition.lcdui.Graphics;

/**
 * Scene 1, the title screen: the title bar over the menu background until OK is pressed. Its
 * sheet's frame 0 is also the title bar of every panel.
 */
public class TitlePage {

  private static final int titleSheetId = 12288;
  private static final int titleTilesId = 12289;

  public MainGameCanvas canvas;
  public AnimationSheet titleSheet;

  public TitlePage(MainGameCanvas canvas) {
    this.canvas = canvas;
  }

  public void load() {
    Sprite[] tiles = ResourceLoader.loadSprites(titleTilesId);
    this.titleSheet = ResourceLoader.loadAnimationSheet(titleSheetId);
    ResourceLoader.release();
    this.titleSheet.setTextures(tiles);
  }

  public void update() {
    if (this.canvas.isLeftSoftKeyPressed() || this.canvas.isNum5Pressed() || this.canvas.isSelectPressed()) {
      this.canvas.currentScene = 2;
      this.canvas.configureSoftKeys();
      this.canvas.clearInput(1);
    }
  }

  public void paint(Graphics g) {
    this.canvas.menuView.drawMenuBackdrop(g);
    this.titleSheet.draw(g, 0, this.canvas.screenWidth >> 1, 0, 0);
  }
}
