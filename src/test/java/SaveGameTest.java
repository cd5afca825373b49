/*
 * Plays a fresh game to a level win, then uses the progress saved in slot 1 to test continuing,
 * dropping and finishing the last level. quitToMenu leaves play through the pause menu's fifth row
 * and confirms dialog 4. The helper play picks Play, answers the continue question (dialog 1),
 * checks the level loaded and dismisses the intro.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Progress saved after a level, continued or dropped, deleted after level 12. */
public class SaveGameTest {

  private static void quitToMenu(MainGameCanvas game) throws Exception {
    Emulator.press(game, -7);
    Emulator.waitScene(game, 8);
    // Four -2 presses from row 0 reach the fifth row, the quit entry.
    for (int i = 0; i < 4; i++) {
      Emulator.press(game, -2);
    }
    Emulator.press(game, -5);
    Emulator.waitScene(game, 18);
    assertEquals(4, game.dialogId);
    Emulator.press(game, -6);
    Emulator.waitScene(game, 2);
  }

  private static void play(MainGameCanvas game, int answer, int level) throws Exception {
    game.menuView.menuIndex = 0;
    Emulator.press(game, -5);
    Emulator.waitScene(game, 18);
    assertEquals("continue?", 1, game.dialogId);
    // -6 continues the saved level and -7 drops it, as the calls that pass level 1 and level 0
    // show.
    Emulator.press(game, answer);
    Emulator.waitScene(game, 10);
    assertEquals(level, game.savedLevel);
    Emulator.press(game, -7);
    // An intro can still be showing after one -7, and then a second -7 is needed to reach phase 2.
    if (game.playPhase == 1) {
      Emulator.press(game, -7);
    }
    assertEquals(2, game.playPhase);
  }

  @Test
  public void wonLevelIsSavedThenContinuedOrDropped() throws Exception {
    MainGameCanvas game = Emulator.toPlay();
    game.timerHelper.setValue(0, 1);
    for (int i = 0; i < 60 && game.playPhase != 3; i++) {
      Thread.sleep(50);
    }
    // The whole save string is written by the time phase 3, the win, is reached.
    assertEquals("0,0,200,2,0", game.recordStore.readSlot(1));
    Thread.sleep(500);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 5);
    Emulator.waitScene(game, 10);
    Emulator.press(game, -7);
    quitToMenu(game);

    play(game, -6, 1);
    quitToMenu(game);
    play(game, -7, 0);
    assertEquals("NULL", game.recordStore.readSlot(1));

    // Setting savedLevel to 11, the twelfth level, makes this win the last one. -7 then leads to
    // scene 11 instead of scene 5, and the save is deleted.
    game.savedLevel = 11;
    game.timerHelper.setValue(0, 1);
    for (int i = 0; i < 60 && game.playPhase != 3; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(500);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 11);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);
    assertEquals("all 12 levels done: the save is gone", "NULL", game.recordStore.readSlot(1));
  }
}
