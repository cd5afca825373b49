/**
 * The game's text fonts: the two menu fonts, and the body text font (the small menu font).
 */
public class FontLoader {

  public MenuView menuView;
  public Font smallFont;
  public Font largeFont;
  public Font textFont;

  public FontLoader(MenuView menuView) {
    this.menuView = menuView;
  }

  public void init() {
    this.menuView.loadFonts();
    this.smallFont = this.menuView.smallFont;
    this.largeFont = this.menuView.largeFont;
    this.textFont = this.smallFont;
  }
}
