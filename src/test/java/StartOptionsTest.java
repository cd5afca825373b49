/*
 * Starts with JAD properties for a start note, the language menu and the logo, and checks that
 * they come in order. The note is scene 23, the language list scene 21 and the logo scene 0,
 * followed by the sound question, dialog 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Start note, language menu and logo, set in the JAD. */
public class StartOptionsTest {

  @Test
  public void noteThenLanguageThenLogoThenSoundQuestion() throws Exception {
    MainGameCanvas game = Emulator.startGame("Start-Note: true", "Start-Note-Text: Welcome",
        "Locale: multi", "Zapak-Logo-Enabled: true");
    Emulator.waitScene(game, 23);
    assertEquals("Welcome", game.messageBox.getText());
    Emulator.press(game, -6);
    Emulator.waitScene(game, 21);
    assertEquals("seven languages", 7, game.menuView.menuCount);
    StringTable english = game.strings;
    // Two -2 presses pick the third language, index 2, which loads a different StringTable.
    Emulator.press(game, -2);
    Emulator.press(game, -2);
    Emulator.press(game, -5);
    Emulator.waitScene(game, 0);
    assertEquals(2, game.localeIndex);
    assertNotSame("another string table", english, game.strings);
    // After 2 s the logo must still show; the sound dialog is expected only after it.
    Thread.sleep(2000);
    assertEquals("the logo stays 2.5 s", 0, game.currentScene);
    Emulator.waitScene(game, 18);
    assertEquals(0, game.dialogId);
  }
}
