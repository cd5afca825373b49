/*
 * Runs start-up from loading to the main menu, then leaves through the exit dialog. -6 answers yes
 * to sound and -5 passes scene 1. On the menu -7 opens dialog 6, where -7 declines and -6
 * confirms. After confirming, the current MIDlet must no longer be the game's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Loading, the sound question, the title, the main menu, and the exit dialog. */
public class StartTest {

  @Test
  public void startsToTheMainMenuAndExitsThroughTheDialog() throws Exception {
    MainGameCanvas game = Emulator.startGame();
    Emulator.waitScene(game, 18);
    assertEquals("dialog 0 asks for sound", 0, game.dialogId);
    Emulator.press(game, -6);
    Emulator.waitScene(game, 1);
    assertEquals(true, game.audioPlayer.isEnabled());
    Emulator.press(game, -5);
    Emulator.waitScene(game, 2);

    Emulator.press(game, -7);
    Emulator.waitScene(game, 18);
    assertEquals("dialog 6 asks to exit", 6, game.dialogId);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 18);
    Emulator.press(game, -6);
    Thread.sleep(300);
    assertNotSame("the MIDlet has ended", game.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
