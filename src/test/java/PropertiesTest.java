/*
 * Starts the game with JAD properties for the more-games link, Moto-Keys and Bypass-Enter-Name,
 * and checks each effect from the main menu. Moto-Keys swaps the soft-key codes. Here -6 backs out
 * where other tests use -7, and -7 answers yes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** More games, Moto-Keys and Bypass-Enter-Name, set in the JAD. */
public class PropertiesTest {

  private static MainGameCanvas game;

  @BeforeClass
  public static void start() throws Exception {
    game = Emulator.toMainMenu("Upsell-Enabled: true", "Wap-Type: 2", "Upsell-URL: http://localhost/more",
        "More-Game-Name: more", "Moto-Keys: true", "Bypass-Enter-Name: true");
  }

  @Test
  public void motoKeysSwapTheSoftKeys() throws Exception {
    // On the main menu -6 opens dialog 6, the exit question, and -6 again backs out to scene 2.
    Emulator.press(game, -6);
    Emulator.waitScene(game, 18);
    assertEquals("left soft is back", 6, game.dialogId);
    Emulator.press(game, -6);
    Emulator.waitScene(game, 2);
  }

  @Test
  public void moreGamesRowBlinksAndOpensTheLinkAfterYes() throws Exception {
    // More-Game-Name is set to "more" in the JAD, but the game reads it back as "MORE".
    assertEquals("MORE", game.moreGameName);
    assertEquals("blinking row", 3, game.menuView.kindAt(1));
    game.menuView.menuIndex = 1;
    Emulator.press(game, -5);
    Emulator.waitScene(game, 18);
    assertEquals(7, game.dialogId);
    // With Moto-Keys the right soft key is yes.
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);
    assertSame("the emulator opens no browser, so the game goes on", game.midlet,
        MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void bypassEnterNameSkipsTheNameEntry() throws Exception {
    // Slot 0 is empty and the score is 50. With the bypass set, offerNameEntry goes straight to
    // scene 2 without a name screen.
    game.recordStore.deleteSlot(0);
    game.savedGameData.finalScore = 50;
    game.savedGameData.offerNameEntry();
    Thread.sleep(300);
    assertEquals(2, game.currentScene);
  }
}
