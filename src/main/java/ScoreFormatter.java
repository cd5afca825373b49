/**
 * Formats the score label that level messages carry beside their text.
 */
public class ScoreFormatter {

  public MainGameCanvas canvas;

  public ScoreFormatter(MainGameCanvas canvas, GameScreen screen) {
    this.canvas = canvas;
  }

  public String formatScore() {
    return String.valueOf(this.canvas.savedGameData.lastScore);
  }
}
