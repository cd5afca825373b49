import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.microemu.app.Headless;

/**
 * Test helper: the real MicroEmulator, headless, in this JVM (320x240 device, records in memory).
 * Each test class runs in a JVM of its own, so it starts the emulator once.
 */
public final class Emulator {

  private static boolean started;

  /** The emulated device alone: lcdui images and the record store work after this. */
  public static synchronized void device() {
    if (!started) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
          "--device", "device320x240/device.xml"});
      started = true;
    }
  }

  /**
   * Starts GameMIDlet with the JAD's properties plus the given "Name: value" lines and waits for
   * the loading gauge to finish.
   */
  public static MainGameCanvas startGame(String... properties) throws Exception {
    File jad = File.createTempFile("game", ".jad");
    jad.deleteOnExit();
    FileWriter out = new FileWriter(jad);
    out.write("MIDlet-Version: 1.0.0\n");
    for (String line : properties) {
      out.write(line + "\n");
    }
    out.close();
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        "--device", "device320x240/device.xml", "--propertiesjad", jad.getPath(), "GameMIDlet"});
    started = true;
    for (int i = 0; i < 100 && !(BaseCanvas.instance instanceof MainGameCanvas); i++) {
      Thread.sleep(50);
    }
    MainGameCanvas game = (MainGameCanvas) BaseCanvas.instance;
    for (int i = 0; i < 200 && (game.currentScene == 6 || game.levelDirector == null); i++) {
      Thread.sleep(50);
    }
    return game;
  }

  /** Presses and releases a key as a player would, a few frames apart. */
  public static void press(MainGameCanvas game, int keyCode) throws Exception {
    game.keyPressed(keyCode);
    Thread.sleep(220);
    game.keyReleased(keyCode);
    Thread.sleep(150);
  }

  /** From the sound question (sound off) through the title screen to the main menu. */
  public static MainGameCanvas toMainMenu(String... properties) throws Exception {
    MainGameCanvas game = startGame(properties);
    waitScene(game, 18);
    press(game, -7);
    waitScene(game, 1);
    press(game, -5);
    waitScene(game, 2);
    return game;
  }

  /** From the main menu into play of the first level (10/2), with no saved game. */
  public static MainGameCanvas toPlay(String... properties) throws Exception {
    MainGameCanvas game = toMainMenu(properties);
    press(game, -5);
    waitScene(game, 10);
    press(game, -7);
    press(game, -7);
    for (int i = 0; i < 100 && game.playPhase != 2; i++) {
      Thread.sleep(50);
    }
    assertEquals("playing", 2, game.playPhase);
    return game;
  }

  /** Waits up to ten seconds for the scene, then checks it. */
  public static void waitScene(MainGameCanvas game, int scene) throws Exception {
    for (int i = 0; i < 200 && game.currentScene != scene; i++) {
      Thread.sleep(50);
    }
    assertEquals("scene", scene, game.currentScene);
  }
}
