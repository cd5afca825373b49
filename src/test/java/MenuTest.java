/*
 * Walks the main menu and its help, about and options screens on one shared game, which starts at
 * the main menu, scene 2. Every test returns to scene 2 with -7, so that the next test finds the
 * menu. The helper open moves the cursor down with -2 until it rests on the wanted row, confirms
 * with -5 and waits for the screen that row should open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, options with erase data, help and about. */
public class MenuTest {

  private static MainGameCanvas game;

  @BeforeClass
  public static void start() throws Exception {
    game = Emulator.toMainMenu();
  }

  private static void open(int row, int scene) throws Exception {
    while (game.menuView.menuIndex != row) {
      Emulator.press(game, -2);
    }
    Emulator.press(game, -5);
    Emulator.waitScene(game, scene);
  }

  @Test
  public void mainMenuWrapsBothWays() throws Exception {
    assertEquals("Play, Scores, Options, Help, About", 5, game.menuView.menuCount);
    // Up (-1) from row 0 must wrap to the last row, 4, and '8' from there must wrap back to 0.
    game.menuView.menuIndex = 0;
    Emulator.press(game, -1);
    assertEquals(4, game.menuView.menuIndex);
    Emulator.press(game, '8');
    assertEquals(0, game.menuView.menuIndex);
  }

  @Test
  public void helpAndAboutScrollAndGoBack() throws Exception {
    open(3, 3);
    assertTrue(game.messageBox.getLineCount() > 1);
    // In a text screen -2 scrolls the text by one line rather than moving a menu cursor.
    Emulator.press(game, -2);
    assertEquals("scrolled one line", 1, game.scrollOffset);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);
    open(4, 7);
    assertTrue("the version is shown", game.messageBox.getText().indexOf("1.0.0") >= 0);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);
  }

  @Test
  public void eraseIsSkippedWhileEmptyAndEmptiesBothSlots() throws Exception {
    // With both slots deleted, the erase row (row 1 of options, scene 15) has kind 2. Going down
    // from row 0 skips that row and wraps back to 0, where -5 toggles sound.
    game.recordStore.deleteSlot(0);
    game.recordStore.deleteSlot(1);
    open(2, 15);
    assertEquals("struck through", 2, game.menuView.kindAt(1));
    Emulator.press(game, -2);
    assertEquals("the struck row is skipped", 0, game.menuView.menuIndex);
    boolean sound = game.audioPlayer.isEnabled();
    Emulator.press(game, -5);
    assertEquals("sound toggled", !sound, game.audioPlayer.isEnabled());
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);

    // Data in the slots makes erase selectable. Choosing it asks dialog 5, and -6 confirms; both
    // slots then read "NULL" and the row is struck through again.
    game.recordStore.storeSlot(0, "#AAA,90#");
    game.recordStore.storeSlot(1, "2,40,150,1,0");
    open(2, 15);
    Emulator.press(game, -2);
    Emulator.press(game, -5);
    Emulator.waitScene(game, 18);
    assertEquals(5, game.dialogId);
    Emulator.press(game, -6);
    Emulator.waitScene(game, 15);
    assertEquals("NULL", game.recordStore.readSlot(0));
    assertEquals("NULL", game.recordStore.readSlot(1));
    assertEquals(2, game.menuView.kindAt(1));
    Emulator.press(game, -7);
    Emulator.waitScene(game, 2);
  }
}
