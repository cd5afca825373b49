/*
 * Checks turret turning, the firing rate, the pause-menu restart and the level timer on one game
 * started in play. The helper liveShells counts units, skipping index 0, whose field 0 is 1 and
 * field 10 is 4. The tests share this game, so each leaves it in playPhase 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The turret, firing, the level timer, and the pause menu. */
public class PlayTest {

  private static MainGameCanvas game;

  @BeforeClass
  public static void start() throws Exception {
    game = Emulator.toPlay();
  }

  private static int liveShells() {
    int count = 0;
    for (int i = 1; i < game.levelDirector.units.length; i++) {
      if (game.levelDirector.units[i][0] == 1 && game.levelDirector.units[i][10] == 4) {
        count++;
      }
    }
    return count;
  }

  @Test
  public void turretTurnsInThreeDegreeStepsWithinZeroToNinety() throws Exception {
    // One '6' press must turn right by a positive multiple of 3. Holding -4 for 1.5 s must stop at
    // 90, and holding -3 for 2.5 s must stop at 0, so both ends are clamped.
    int angle = game.levelDirector.turretAngle;
    Emulator.press(game, '6');
    int turned = game.levelDirector.turretAngle - angle;
    assertTrue("turned right", turned > 0);
    assertEquals("3-degree steps", 0, turned % 3);
    game.keyPressed(-4);
    Thread.sleep(1500);
    game.keyReleased(-4);
    assertEquals(90, game.levelDirector.turretAngle);
    game.keyPressed(-3);
    Thread.sleep(2500);
    game.keyReleased(-3);
    assertEquals(0, game.levelDirector.turretAngle);
  }

  @Test
  public void fireShootsOneShellAtMostEvery400Milliseconds() throws Exception {
    // The 500 ms wait lets any earlier cooldown pass. Holding fire for 300 ms, under the 400 ms
    // gap, must still give exactly one shell.
    Thread.sleep(500);
    game.keyPressed(-5);
    Thread.sleep(300);
    game.keyReleased(-5);
    assertEquals("one shell while fire is held", 1, liveShells());
    assertFalse("refused within 400 ms", game.canFire());
    Thread.sleep(400);
    assertTrue(game.canFire());
  }

  @Test
  public void pauseMenuRestartBringsBackTheLevelStartHealth() throws Exception {
    // Health is lowered to 50 so that the restart is seen putting back 200. The pause menu's
    // second row, reached with one -2, asks dialog 8, and -6 accepts it.
    game.savedGameData.health = 50;
    Emulator.press(game, -7);
    Emulator.waitScene(game, 8);
    Emulator.press(game, -2);
    Emulator.press(game, -5);
    Emulator.waitScene(game, 18);
    assertEquals(8, game.dialogId);
    Emulator.press(game, -6);
    Emulator.waitScene(game, 10);
    assertEquals(1, game.playPhase);
    assertEquals(200, game.savedGameData.health);
    // The restart lands in phase 1, the level intro, which -7 dismisses into phase 2.
    Emulator.press(game, -7);
    assertEquals(2, game.playPhase);
  }

  @Test
  public void levelTimerRunningOutWinsAndTheNextLevelLoads() throws Exception {
    // Setting timer 0 to 1 makes the level clock run out at once. The loop then polls up to about
    // 3 s for phase 3.
    game.timerHelper.setValue(0, 1);
    for (int i = 0; i < 60 && game.playPhase != 3; i++) {
      Thread.sleep(50);
    }
    assertEquals("level won", 3, game.playPhase);
    assertEquals("progress saved", "0,", game.recordStore.readSlot(1).substring(0, 2));
    // After the win, -7 passes through scene 5 to scene 10, where level index 1 opens its intro
    // with 20 seconds on the clock.
    Thread.sleep(500);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 5);
    Emulator.waitScene(game, 10);
    assertEquals(1, game.savedLevel);
    assertEquals("level 2 intro", 1, game.playPhase);
    assertEquals("20 s on the clock", 20, game.timeLeft);
    Emulator.press(game, -7);
    assertEquals(2, game.playPhase);
  }
}
