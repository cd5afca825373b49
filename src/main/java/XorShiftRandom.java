/*
 * Replaces the generator of java.util.Random with a 64-bit xorshift step on a private seed; each
 * overridden method draws its bits from nextLong. next masks the low bits, nextInt truncates, and
 * nextDouble and nextFloat scale masked bits into [0, 1).
 */
import java.util.Random;

/**
 * Xorshift-based drop-in replacement for {@code java.util.Random}.
 */
public class XorShiftRandom extends Random {

    /**
     * Xorshift maps 0 to 0, so a seed of 0 makes every later output 0.
     */
    private long seed;

    public XorShiftRandom() {
        setSeed(System.currentTimeMillis());
    }

    public int next(int bits) {
        if (bits <= 0) {
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        }
        return (int) ((nextLong() & ((1L << bits) - 1)));
    }

    public int nextInt() {
        return (int) (nextLong());
    }

    public long nextLong() {
        this.seed ^= (this.seed << 21);
        this.seed ^= (this.seed >>> 35);
        this.seed ^= (this.seed << 4);
        return this.seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    public int nextInt(int upperLimit) {
        // Math.abs folds negative remainders into range, e.g. -7 % 5 = -2 gives 2, so results run
        // 0 to upperLimit-1. An upperLimit of 0 throws ArithmeticException.
        return Math.abs(nextInt() % upperLimit);
    }

    @Override
    public double nextDouble() {
        // 26 high bits shifted by 27 plus 27 low bits give a 53-bit integer; dividing by 2^53
        // yields a double in [0, 1).
        return (((long) next(26) << 27) + next(27)) / (double) (1L << 53);
    }

    @Override
    public float nextFloat() {
        return next(24) / (float) (1L << 24);
    }
}
