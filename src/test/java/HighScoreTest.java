/*
 * Plays to a lost game, then exercises the name entry in scene 13 and the scores screen in scene
 * 19. A blank name and "admin" leave slot 0 unwritten, "ZED" is stored as "#ZED,score#" and listed
 * first, and after slot 0 is deleted the scores screen has no scores. A name entered against a
 * stored two-name list is inserted in score order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The name entry after a lost game, the top-ten list and the scores screen. */
public class HighScoreTest {

  /**
   * Sets the text field and fires the form's OK command, as a user submitting the form would.
   */
  private static void enter(TextInputScreen entry, String name) {
    entry.input.setString(name);
    entry.commandAction(entry.okCommand, entry.form);
  }

  private static TextInputScreen nameEntry(MainGameCanvas game) throws Exception {
    Emulator.waitScene(game, 13);
    TextInputScreen entry = game.sceneRenderer.nameEntry;
    // The form is built after scene 13 is reached, so it is awaited for up to two seconds.
    for (int i = 0; i < 40 && entry.form == null; i++) {
      Thread.sleep(50);
    }
    return entry;
  }

  @Test
  public void lostGameAsksForANameThenTheScoresScreenListsIt() throws Exception {
    MainGameCanvas game = Emulator.toPlay();
    game.savedGameData.lastScore = 40;
    game.timerHelper.setValue(0, 60);
    game.savedGameData.shield = 0;
    game.savedGameData.health = 1;
    game.savedGameData.lives = 0;
    for (int i = 0; i < 400 && !(game.playPhase == 4 && game.levelDirector.battleScreen.textComplete); i++) {
      Thread.sleep(50);
    }
    Emulator.press(game, -7);
    TextInputScreen entry = nameEntry(game);
    enter(entry, " ");
    enter(entry, "admin");
    assertEquals("refused", 13, game.currentScene);
    assertEquals("NULL", game.recordStore.readSlot(0));
    enter(entry, "ZED");
    Emulator.waitScene(game, 2);
    assertEquals("#ZED," + game.savedGameData.finalScore + "#", game.recordStore.readSlot(0));

    // Menu entry 1 with -5 opens the scores screen, which reads its names from slot 0.
    game.menuView.menuIndex = 1;
    Emulator.press(game, -5);
    Emulator.waitScene(game, 19);
    assertEquals("ZED", game.savedGameData.names[0]);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);
    game.recordStore.deleteSlot(0);
    Emulator.press(game, -5);
    Emulator.waitScene(game, 19);
    assertFalse("no scores", game.sceneRenderer.hasScores);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);

    // The list is written directly and offerNameEntry is called with finalScore 40, so "CCC" must
    // go between 90 and 30.
    game.recordStore.storeSlot(0, "#AAA,90#BBB,30#");
    game.savedGameData.finalScore = 40;
    game.savedGameData.offerNameEntry();
    enter(nameEntry(game), "CCC");
    Emulator.waitScene(game, 2);
    assertEquals("at its rank", "#AAA,90#CCC,40#BBB,30#", game.recordStore.readSlot(0));
  }
}
