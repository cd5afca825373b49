import java.util.TimerTask;

/**
 * Runs once per period; elapsed time accumulates only while a slot's value is positive.
 */
public class DecayTask extends TimerTask {

	public final DecayCounter counter;

	public DecayTask(DecayCounter counter) {
		this.counter = counter;
	}

	public void run() {
		// only count down while a value is set and the counter is not paused
		if (counter.active && !DecayCounter.isPaused(counter))
			for (counter.index = 0; counter.index < counter.size;) {
				// if the counter whose id is index has a value >0
				// then increase its elapsed attribute by the timer period;
				// if elapsed >= 1000 (1000 ms == 1 sec.) then decrease its value
				// by 1 and set elapsed = elapsed - 1000
				if ((DecayCounter.getValues(counter))[counter.index] > 0) {
					(DecayCounter.getElapsed(counter))[counter.index] += DecayCounter.getPeriod(counter);
				}
				// Example: with period 300, the fourth tick brings elapsed to 1200, so the value
				// drops by 1 and 200 ms carries over. The loop uses the counter's shared index
				// field as its cursor. The decrement holds the counter's lock, as setValue and
				// clearValue do, so a value set meanwhile is not lost.
				synchronized (counter) {
					if ((DecayCounter.getValues(counter))[counter.index] > 0
							&& (DecayCounter.getElapsed(counter))[counter.index] >= 1000) {
						(DecayCounter.getElapsed(counter))[counter.index] -= 1000;
						(DecayCounter.getValues(counter))[counter.index]--;
					}
				}
				counter.index++;
			}

	}

}
