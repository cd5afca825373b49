/*
 * Replaces the sound engine inside the game's SoundPlayer with a stub that records each slot
 * played. The test then walks from the menu into level 1, to a win and on to the next level with
 * sound off. Reflection opens the private channel field, and the swap happens right after start,
 * before the sound question is answered.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Which sound slot plays when (the emulator here has no audio device to listen to). */
public class SoundTest {

  /**
   * Slots in the order played; each check reads only the last entry.
   */
  private final List<Integer> played = new ArrayList<Integer>();

  @Test
  public void menuMusicLevelMusicAndWinJingleAndSilenceWhenOff() throws Exception {
    MainGameCanvas game = Emulator.startGame();
    Field field = SoundPlayer.class.getDeclaredField("channel");
    field.setAccessible(true);
    ((SoundChannel) field.get(game.audioPlayer)).engine = new SoundEngine() {
      public void unload(int slot) {
      }

      // Only play records anything; load, unload and stop do nothing.
      public void load(int slot, int resId, int loopCount, int unused) {
      }

      public void play(int channel, int slot) {
        played.add(slot);
      }

      public void stop(int channel) {
      }
    };
    Emulator.waitScene(game, 18);
    Emulator.press(game, -6);
    Emulator.waitScene(game, 1);
    assertEquals("menu music", Integer.valueOf(0), played.get(played.size() - 1));
    // The first -5 leaves scene 1 for the menu and the second picks Play. Two -7 presses then
    // clear the intro so that the level music starts.
    Emulator.press(game, -5);
    Emulator.press(game, -5);
    Emulator.waitScene(game, 10);
    Emulator.press(game, -7);
    Emulator.press(game, -7);
    Thread.sleep(300);
    assertEquals("level 1 music", Integer.valueOf(4), played.get(played.size() - 1));
    game.timerHelper.setValue(0, 1);
    for (int i = 0; i < 60 && game.playPhase != 3; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(200);
    assertEquals("win jingle", Integer.valueOf(2), played.get(played.size() - 1));

    // With sound disabled and the list cleared, moving on to and starting the next level must
    // record no play at all.
    game.audioPlayer.setEnabled(false);
    played.clear();
    Thread.sleep(500);
    Emulator.press(game, -7);
    Emulator.waitScene(game, 10);
    Emulator.press(game, -7);
    Thread.sleep(500);
    assertEquals("sound off: silent", 0, played.size());
  }
}
