/*
 * Drives combat in one emulated game started once in @BeforeClass, so state carries over between
 * the two tests. One test aims a shell at a single spawned enemy and checks that the enemy is
 * destroyed and scored. The other drains the base and checks that the loss and a retry restore the
 * health the level started with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Shells against enemies, and the base destroyed. */
public class CombatTest {

  private static MainGameCanvas game;

  @BeforeClass
  public static void start() throws Exception {
    game = Emulator.toPlay();
  }

  /**
   * Scans from index 1, skipping index 0, for a unit whose column 0 equals type and whose column
   * 10 is below 5, the not-yet-destroyed state; returns -1 when none matches.
   */
  private static int firstOfType(int type) {
    for (int i = 1; i < game.levelDirector.units.length; i++) {
      if (game.levelDirector.units[i][0] == type && game.levelDirector.units[i][10] < 5) {
        return i;
      }
    }
    return -1;
  }

  @Test
  public void shellThatReachesAnEnemyDestroysItAndScores() throws Exception {
    Emulator.press(game, -7);
    Emulator.waitScene(game, 8);
    LevelDirector level = game.levelDirector;
    int[][] units = level.units;
    // With the units cleared, firstOfType finds exactly the enemy and shell spawned next.
    level.clearUnits();
    // spawned late in a long level: its spawn counter is past 1000
    level.spawnEnemy(1200, 1);
    int enemy = firstOfType(2);
    level.turretAngle = 30;
    level.spawnBullet(2);
    int shell = firstOfType(1);
    // Puts the enemy rect's origin three times the offset from the shell's columns 2,3 to its
    // columns 6,7 along its path; e.g. x 100 with column 6 at 104 places the rect at x 112.
    units[enemy][2] = units[shell][2] + 3 * (units[shell][6] - units[shell][2]) - level.rects[enemy][0];
    units[enemy][3] = units[shell][3] + 3 * (units[shell][7] - units[shell][3]) - level.rects[enemy][1];
    int points = game.savedGameData.points;
    // Up to six moves and hit checks, stopping as soon as the enemy reaches state 5, leaving
    // margin past the third step.
    for (int i = 0; i < 6 && units[enemy][10] < 5; i++) {
      level.moveBullet(shell);
      level.checkBulletHits(Image.createImage(320, 240).getGraphics());
    }
    assertEquals("destroyed", 5, units[enemy][10]);
    level.updateScore();
    // The expected gain is column 3 of unitStats row 1, matching the enemy spawned with argument
    // 1.
    assertEquals("scored", points + ConfigTable.unitStats[1][3], game.savedGameData.points);
    Emulator.press(game, -5);
    Emulator.waitScene(game, 10);
  }

  @Test
  public void baseWithNoHealthAndLivesLeftLosesAndRetryRestoresHealth() throws Exception {
    // With shield 0, health 1 and no lives, the running level must reach phase 4 within the 400
    // polls of 50 ms, twenty seconds.
    game.timerHelper.setValue(0, 60);
    game.savedGameData.shield = 0;
    game.savedGameData.health = 1;
    game.savedGameData.lives = 0;
    for (int i = 0; i < 400 && game.playPhase != 4; i++) {
      Thread.sleep(50);
    }
    assertEquals("lost", 4, game.playPhase);
    // The retry key -6 is pressed only once the battle screen's text is complete.
    for (int i = 0; i < 200 && !game.levelDirector.battleScreen.textComplete; i++) {
      Thread.sleep(50);
    }
    Emulator.press(game, -6);
    assertEquals("retry", 1, game.playPhase);
    assertEquals(game.savedGameData.levelStartHealth, game.savedGameData.health);
    assertTrue(game.savedGameData.health > 0);
    Emulator.press(game, -7);
    assertEquals(2, game.playPhase);
  }
}
