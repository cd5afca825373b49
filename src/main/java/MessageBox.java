/*
 * setText wraps the text once and stores where each line ends. paint then draws each line with the
 * stored font, starting after the previous line's break character.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A block of text word-wrapped to a width: lines break at spaces and at '\n'. In mode 3 every
 * line is centred in that width.
 */
public class MessageBox {

  private Font font;
  private String text = "";
  private int width;
  private int mode;
  private int[] lineEnds = new int[0];
  private int lineCount;

  public MessageBox(MainGameCanvas canvas) {
  }

  public void setText(Font font, String text, int width) {
    this.font = font;
    this.text = text;
    this.width = width;
    int length = text.length();
    this.lineEnds = new int[length + 1];
    this.lineCount = 0;
    int start = 0;
    int lastSpace = -1;
    // At each space, newline or end, if the text since start is wider than width and holds a
    // space, the line breaks at the last space; a word wider than width stays whole. Example: if
    // "aa bb" fits but "aa bb cc" does not, the end breaks at 5, giving "aa bb" and "cc".
    for (int i = 0; length > 0 && i <= length; i++) {
      boolean end = i == length || text.charAt(i) == '\n';
      if (end || text.charAt(i) == ' ') {
        if (lastSpace > start && font.stringWidth(text.substring(start, i)) > width) {
          this.lineEnds[this.lineCount++] = lastSpace;
          start = lastSpace + 1;
        }
        if (end) {
          this.lineEnds[this.lineCount++] = i;
          start = i + 1;
        }
        lastSpace = i;
      }
    }
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getLineCount() {
    return this.lineCount;
  }

  public int getLineHeight() {
    return this.font.getLineHeight();
  }

  public String getText() {
    return this.text;
  }

  /**
   * The index in getText() where the first lines lines end.
   */
  public int getLineEnd(int lines) {
    if (lines <= 0) {
      return 0;
    }
    // Past the last line, the whole text length.
    return lines > this.lineCount ? this.text.length() : this.lineEnds[lines - 1];
  }

  public void paint(Graphics g, int x, int y, int anchor) {
    // Mode 3 only moves x to the middle of the width; Font.drawString centres a line only when
    // anchor has HCENTER.
    int lineX = this.mode == 3 ? x + (this.width >> 1) : x;
    for (int i = 0; i < this.lineCount; i++) {
      this.font.drawString(g, this.text.substring(getLineEnd(i) + (i > 0 ? 1 : 0), this.lineEnds[i]), lineX, y + i * getLineHeight(), anchor);
    }
  }
}
