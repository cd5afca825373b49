import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: loading, the sound question, the title screen, the main menu. */
public class StartTest {

  @Test
  public void loadingThenSoundQuestionThenTitleThenMainMenu() throws Exception {
    MainGameCanvas game = Emulator.startGame();
    Emulator.waitScene(game, 18);
    assertEquals("dialog 0 asks for sound", 0, game.pendingScene);
    Emulator.press(game, -6);
    Emulator.waitScene(game, 1);
    assertEquals(true, game.audioPlayer.isRunning());
    Emulator.press(game, -5);
    Emulator.waitScene(game, 2);
  }
}
