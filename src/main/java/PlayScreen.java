import javax.microedition.lcdui.Graphics;

/**
 * Scene 1, the title screen: the title bar over the menu background until OK is pressed. Its
 * sheet's frame 0 is also the title bar of every panel.
 */
public class PlayScreen {

  private static final int titleSheetId = 12288;
  private static final int titleTilesId = 12289;

  public MainGameCanvas canvas;
  public AnimationSheet bgSprite;

  public PlayScreen(MainGameCanvas canvas) {
    this.canvas = canvas;
  }

  public void reset() {
    Sprite[] tiles = ResourceLoader.loadSprites(titleTilesId);
    this.bgSprite = ResourceLoader.loadAnimationSheet(titleSheetId);
    ResourceLoader.release();
    this.bgSprite.setTextures(tiles);
  }

  public void update() {
    if (this.canvas.isFireHeld() || this.canvas.isKey21Held() || this.canvas.isConfirmKeysHeld()) {
      this.canvas.currentScene = 2;
      this.canvas.configureSoftKeys();
      this.canvas.clearInput(1);
    }
  }

  public void paint(Graphics g) {
    this.canvas.displayHelper.drawMenuBackdrop(g);
    this.bgSprite.draw(g, 0, this.canvas.screenWidth >> 1, 0, 0);
  }
}
