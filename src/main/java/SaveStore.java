/**
 * Formats the score label that level messages carry beside their text.
 */
public class SaveStore {

  public MainGameCanvas canvas;

  public SaveStore(MainGameCanvas canvas, GameScreen screen) {
    this.canvas = canvas;
  }

  public String formatScore() {
    return String.valueOf(this.canvas.savedGameData.lastScore);
  }
}
