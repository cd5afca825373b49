/*
 * Plays the first level in the emulator with Cheat-Enabled set. A unit row is planted on the
 * shield to check the hit without damage, then key '9' must reach phase 3 and, after returning to
 * play, key '0' must reach phase 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With Cheat-Enabled the cheat keys end the level, and the base takes no damage. */
public class CheatTest {

  @Test
  public void cheatKeysWinOrLoseTheLevelAndTheBaseTakesNoDamage() throws Exception {
    MainGameCanvas game = Emulator.toPlay("Cheat-Enabled: true");
    game.timerHelper.setValue(0, 60);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 8);
    LevelDirector level = game.levelDirector;
    int shot = level.units.length - 1;
    // The last unit row is replaced by a fresh one: column 0 type 3, column 10 state 4, placed at
    // the shield's corner with a rect the shield's size, so checkBaseHits sees it overlapping the
    // base.
    level.units[shot] = new int[level.units[shot].length];
    level.units[shot][0] = 3;
    level.units[shot][1] = 1;
    level.units[shot][10] = 4;
    level.units[shot][2] = level.shieldX;
    level.units[shot][3] = level.shieldY;
    level.rects[shot] = new int[] {0, 0, level.shieldWidth, level.shieldHeight};
    level.checkBaseHits();
    // State 5 is the same value CombatTest treats as destroyed; health staying at 200 shows the
    // hit did no damage.
    assertEquals("the shot hit the base", 5, level.units[shot][10]);
    assertEquals("no damage", 200, game.savedGameData.health);
    Emulator.press(game, -5);
    Emulator.waitScene(game, 10);
    Emulator.press(game, '9');
    assertEquals("won", 3, game.playPhase);
    // The pause lets the win run before -7 passes through scene 5 back to scene 10, where another
    // -7 resumes play in phase 2.
    Thread.sleep(500);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 5);
    Emulator.waitScene(game, 10);
    Emulator.press(game, -7);
    assertEquals(2, game.playPhase);
    Emulator.press(game, '0');
    // The loss is polled up to 100 times at 50 ms, five seconds, before phase 4 is checked.
    for (int i = 0; i < 100 && game.playPhase != 4; i++) {
      Thread.sleep(50);
    }
    assertEquals("lost", 4, game.playPhase);
  }
}
