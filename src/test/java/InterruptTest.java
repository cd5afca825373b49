/*
 * Drives a game already in play through an interruption and through display-size changes, then
 * checks which scene it reaches and that play can resume. Both tests share one game, started once
 * by Emulator.toPlay. Each test therefore ends back in scene 10 so that the other finds play
 * running, whichever order JUnit picks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Interruptions and screen sizes other than 320x240. */
public class InterruptTest {

  private static MainGameCanvas game;

  @BeforeClass
  public static void start() throws Exception {
    game = Emulator.toPlay();
  }

  @Test
  public void pauseAppDropsPlayToThePauseMenuAndStartAppResumes() throws Exception {
    GameMIDlet midlet = (GameMIDlet) game.midlet;
    midlet.pauseApp();
    // The sleep gives the game time to react before the test expects scene 8, the pause menu.
    Thread.sleep(300);
    assertEquals(8, game.currentScene);
    midlet.startApp();
    Thread.sleep(300);
    assertFalse(game.interruptedFlag);
    // Resuming leaves the pause menu showing, so -5 picks its first row, which returns to scene 10
    // with playPhase 2.
    Emulator.press(game, -5);
    Emulator.waitScene(game, 10);
    assertEquals(2, game.playPhase);
  }

  @Test
  public void rotatedScreenShowsTheNoticeUntilTheSizeIsBack() throws Exception {
    J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    // rotated, then only the height differs
    for (Rectangle other : new Rectangle[] {new Rectangle(0, 0, 240, 320), new Rectangle(0, 0, 320, 320)}) {
      display.setDisplayRectangle(other);
      MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
      // Each other size must bring scene 9, the notice. Restoring 320x240 lands on the pause menu
      // rather than back in play, so -5 is still needed to resume.
      Emulator.waitScene(game, 9);
      display.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
      MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
      Emulator.waitScene(game, 8);
      Emulator.press(game, -5);
      Emulator.waitScene(game, 10);
    }
  }
}
