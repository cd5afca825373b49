/*
 * Keeps a fixed-size array of integer values, and a timer task lowers each positive value by one
 * for every 1000 ms of elapsed time. The constructor builds the task and starts the Timer right
 * away. setValue and clearValue are synchronized on the counter, which is the same lock the task
 * takes when it decrements. After cancel stops the timer, both of them return false.
 */
import java.util.Timer;
import java.util.TimerTask;

public class DecayCounter {

	private int period = 100;

	private int[] values;
	private int[] elapsed;

	public int size;

	public TimerTask task;
	public Timer timer;

	public int index = 0;

	private boolean stopped = true;

	private boolean paused; // pause flag
	
	public boolean active; // counting down only happens after a value has been set

	public DecayCounter(int period, int size) {
		this.period = period;
		this.values = new int[size];
		this.elapsed = new int[size];
		this.size = size;

		createTask();
		stopped = false;
		startTimer();
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/**
	 * A paused counter is resumed first. Ids at or beyond size, and any call after cancel, give
	 * false and store nothing.
	 */
	public synchronized boolean setValue(int id, int value) {
		if (paused)
			resume();
		if (id < this.size && !stopped) {
			active = true;
			values[id] = value;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clearing any one slot sets active to false, and the task then stops counting down every slot
	 * until the next setValue.
	 */
	public synchronized boolean clearValue(int id) {
		if (id < this.size && !stopped) {
			active = false;
			values[id] = 0;
			return true;
		} else {
			return false;
		}
	}

	public int getValue(int id) {
		if (id < this.size)
			return values[id];
		else
			return -1;
	}

	private void createTask() {
		task = new DecayTask(this);
	}

	private void startTimer() {
		timer = new Timer();
		// A delay of 0 runs the first tick at once, and then one tick runs every period
		// milliseconds.
		timer.schedule(task, 0, period);
	}

	public void cancel() {
		if (timer != null && !stopped) {
			stopped = true;
			timer.cancel();
		}
	}

	public void dispose() {
		cancel();
	}

	public static boolean isPaused(DecayCounter counter) {
		return counter.paused;
	}

	public static int[] getValues(DecayCounter counter) {
		return counter.values;
	}

	public static int[] getElapsed(DecayCounter counter) {
		return counter.elapsed;
	}

	public static int getPeriod(DecayCounter counter) {
		return counter.period;
	}

}
