/*
 * Checks that the canvas maps raw key codes onto keyStates slots, and that a canvas given
 * hideNotify before start still runs its event 0 first. The shared game is taken from scene 18
 * with -7 to scene 1 before any key is tested.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The canvas base: key codes into the game's slots, event 0 before any other. */
public class KeysTest {

  private static MainGameCanvas game;

  @BeforeClass
  public static void start() throws Exception {
    game = Emulator.startGame();
    Emulator.waitScene(game, 18);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 1);
  }

  @Test
  public void rawKeyCodesSetTheSlotsTheGameReads() throws Exception {
    // Each pair is a key code and the slot it must set; for example '0' and '9' land on 16 and 25,
    // '#' on 3, and -7 on 29.
    int[][] codeToSlot = {{'0', 16}, {'9', 25}, {'#', 3}, {'*', 4}, {-1, 30}, {-2, 31}, {-3, 32},
        {-4, 33}, {-7, 29}};
    for (int[] pair : codeToSlot) {
      game.keyPressed(pair[0]);
      Thread.sleep(200);
      assertTrue("key " + pair[0], game.keyStates[pair[1]]);
      game.keyReleased(pair[0]);
    }
  }

  @Test
  public void eventsQueuedBeforeStartWaitForEventZero() throws Exception {
    // The second canvas shares the MIDlet. Calling hideNotify before start queues event 1 ahead of
    // the start-up event 0.
    MainGameCanvas second = new MainGameCanvas(game.midlet);
    second.hideNotify();
    second.start();
    // Polls up to 100 times at 50 ms, about 5 s. The levelDirector being set proves that event 0
    // ran before event 1 raised interruptedFlag.
    for (int i = 0; i < 100 && !second.interruptedFlag; i++) {
      Thread.sleep(50);
    }
    assertNotNull("event 0 built the helpers", second.levelDirector);
    assertTrue("then event 1 arrived", second.interruptedFlag);
  }
}
