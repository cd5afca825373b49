/*
 * Exercises a DecayCounter with three slots against real time. A slot set to 2 reads 1 after 1.3 s
 * and 0 after 2.4 s, a paused counter holds its value, and once clearValue has run a resumed
 * counter still does not decrease another slot.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level and shield countdowns: whole seconds, counted down by DecayCounter's own timer. */
public class DecayCounterTest {

  @Test
  public void countsDownHoldsWhilePausedAndStopsWhenCleared() throws Exception {
    DecayCounter timers = new DecayCounter(70, 3);
    try {
      timers.setValue(0, 2);
      Thread.sleep(1300);
      assertEquals(1, timers.getValue(0));
      Thread.sleep(1100);
      assertEquals(0, timers.getValue(0));

      timers.setValue(1, 2);
      timers.pause();
      Thread.sleep(1300);
      assertEquals(2, timers.getValue(1));

      timers.resume();
      timers.clearValue(0);
      Thread.sleep(1300);
      assertEquals("clearValue stops every slot until the next setValue", 2, timers.getValue(1));
    } finally {
      // dispose sits in finally so the counter's own timer is released even when an assertion
      // fails.
      timers.dispose();
    }
  }
}
