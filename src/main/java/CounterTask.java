/*
 * Timer tick that counts down whole seconds per slot of its owner: each run, skipped while the
 * owner isn't running or is paused, adds one tick of milliseconds to each slot with seconds left.
 * The loop index is the owner's own slot field, so a run leaves it equal to slotCount.
 */
import java.util.TimerTask;

public final class CounterTask extends TimerTask {
    public final SoftKeyBar owner;

    public CounterTask(SoftKeyBar owner) {
        this.owner = owner;
    }

    public final void run() {
        if (!this.owner.running || SoftKeyBar.isPaused(this.owner)) {
            return;
        }
        this.owner.slot = 0;
        while (this.owner.slot < this.owner.slotCount) {
            if (SoftKeyBar.remaining(this.owner)[this.owner.slot] > 0) {
                SoftKeyBar.elapsedMillis(this.owner)[this.owner.slot] += SoftKeyBar.tickMillis(this.owner);
            }
            if (SoftKeyBar.remaining(this.owner)[this.owner.slot] > 0 && SoftKeyBar.elapsedMillis(this.owner)[this.owner.slot] >= 1000) {
                // Subtracting rather than zeroing keeps the surplus, so 1150 ms leaves 150, and at
                // most one second comes off per run.
                SoftKeyBar.elapsedMillis(this.owner)[this.owner.slot] = SoftKeyBar.elapsedMillis(this.owner)[this.owner.slot] - 1000;
                SoftKeyBar.remaining(this.owner)[this.owner.slot]--;
            }
            this.owner.slot += 1;
        }
    }
}
