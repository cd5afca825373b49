import org.microemu.app.Headless;

/**
 * Test helper: the real MicroEmulator, headless, in this JVM (320x240 device, records in memory).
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
}
