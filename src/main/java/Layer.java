/*
 * Plays one animation of an AnimationSheet at a position. setSheet and then setAnimation choose
 * the steps. nextFrame spends elapsed time and moves posX/posY by the change in step offset, and
 * draw paints the shown step's frame with the transform. The step being timed (startIndex) can
 * differ from the step shown (currentIndex) when the phase rules skip steps; draw resets the phase
 * so the next update may choose again. The animation bounds are fetched lazily and dropped
 * whenever the sheet or the animation changes.
 */
import javax.microedition.lcdui.Graphics;

public final class Layer {
    public AnimationSheet sheet;
    private Frame bounds;
    private short animation = -1;
    private char stepCount;
    /**
     * Index of the animation's first step in stepData and stepFlags; step i sits at dataOffset +
     * i.
     */
    private char dataOffset;
    private char elapsed;
    private short startIndex;
    private short currentIndex;
    /**
     * Step offset already added to posX/posY; nextFrame moves the position by the difference to
     * the new target.
     */
    private short accumX;
    private short accumY;
    /**
     * Signed loop count: 0 means stopped, a negative value loops forever, and a positive value
     * counts the loops left.
     */
    private byte loopsLeft;
    private byte phase;
    public byte transform;
    public short posX;
    public short posY;

    /**
     * Parts of the shown frame, placed with the given transform rather than this.transform; 0 when
     * the animation has no steps.
     */
    public final int fillRects(int transform, Rect[] rects, int filter) {
        int count = 0;
        if (this.stepCount > 0) {
            count = this.sheet.collectParts(this.getFrame(), transform, rects, filter);
        }
        return count;
    }

    public final void setSheet(AnimationSheet sheet) {
        this.sheet = sheet;
        this.bounds = null;
    }

    public final void setAnimation(int animation) {
        this.animation = (short)animation;
        this.bounds = null;
        // The sheet must already be set, since the header is read from it.
        int header = this.sheet.animationData[animation];
        this.stepCount = (char)(header & 0x3FF);
        this.dataOffset = (char)(header >>> 16);
        // Bits 10-15 are sign-extended, so a stored 63 gives -1, which nextFrame never counts
        // down.
        this.loopsLeft = (byte)(header << 16 >> 26);
        this.initFrame(0);
        // Zeroed after initFrame, so the first nextFrame moves the position by all of step 0's
        // offset.
        this.accumY = 0;
        this.accumX = 0;
    }

    private void initFrame(int frameOffset) {
        int compactData = this.sheet.stepData[this.dataOffset + frameOffset];
        int dx = compactData << 10 >> 22;
        int dy = compactData << 20 >> 22;
        this.elapsed = 0;
        this.accumX = (short)dx;
        this.accumY = (short)dy;
        this.currentIndex = this.startIndex = (short)frameOffset;
        this.phase = (byte)(this.sheet.stepFlags[this.dataOffset + this.currentIndex] >> 6 & 0x3);
    }

    public final boolean nextFrame(int deltaMs) {
        if (this.loopsLeft == 0) {
            return false;
        }
        if (this.stepCount == 0) {
            return false;
        }
        int accumulated = deltaMs + this.elapsed;
        short lastActiveIdx = this.startIndex;
        char frameDur;

        // Spends whole step durations from the carried time and advances startIndex; each duration
        // is looked up through the step's low 6 flag bits.
        for (frameDur = this.sheet.stepDurations[this.sheet.stepFlags[this.dataOffset + this.startIndex] & 0x3F]; accumulated >= frameDur; frameDur = this
                .sheet.stepDurations[this.sheet.stepFlags[this.dataOffset + this.startIndex] & 0x3F]) {
            accumulated -= frameDur;
            if (++this.startIndex == this.stepCount) {
                // On the final loop it stops on the last step with the time set to that step's
                // full duration.
                if (this.loopsLeft > 0 && --this.loopsLeft == 0) {
                    this.startIndex = (short)(this.startIndex - 1);
                    accumulated = frameDur;
                    break;
                }
                // Wrapping rebases the applied offset so motion continues across loops. With
                // offsets 0, 5, 10, accumX goes from 10 to 0, step 0 adds nothing and step 1 adds
                // 5 more.
                this.startIndex = 0;
                int lastData = this.sheet.stepData[this.dataOffset + (this.stepCount - 1)];
                this.accumX = (short)(this.accumX - (lastData << 10 >> 22));
                this.accumY = (short)(this.accumY - (lastData << 20 >> 22));
            }
            // A step becomes the shown step only if its phase is at least the phase already
            // reached since the last draw. A phase-3 step ends the catch-up, so it is drawn before
            // later steps.
            int stepPhase = this.sheet.stepFlags[this.dataOffset + this.startIndex] >> 6 & 3;
            if (this.phase > stepPhase) continue;
            this.phase = (byte)stepPhase;
            lastActiveIdx = this.startIndex;
            if (stepPhase != 3) continue;
            break;
        }
        int compactData = this.sheet.stepData[this.dataOffset + this.startIndex];
        int targetX = compactData << 10 >> 22;
        int targetY = compactData << 20 >> 22;
        // interpolate towards the next step's offset when the step asks for it
        if ((compactData & 3) > 0 && this.loopsLeft != 0 && (this.startIndex + 1 != this.stepCount || this.loopsLeft != 1)) {
            int nextX;
            int nextIndex;
            int nextY;
            // From the last step the goal is step 0 of the next loop, measured on top of the last
            // offset, as the rebase on wrap does.
            if (this.startIndex + 1 == this.stepCount) {
                nextX = targetX;
                nextY = targetY;
                nextIndex = 0;
            } else {
                nextX = 0;
                nextY = 0;
                nextIndex = this.startIndex + 1;
            }
            int nextCompact = this.sheet.stepData[this.dataOffset + nextIndex];
            nextX += nextCompact << 10 >> 22;
            nextY += nextCompact << 20 >> 22;
            // Elapsed share of the step in 1/4096 units: 30 of 60 ms gives 2048, so a move from 0
            // toward 8 lands on 4.
            nextCompact = (accumulated << 12) / frameDur;
            targetX += (nextX - targetX) * nextCompact >> 12;
            targetY += (nextY - targetY) * nextCompact >> 12;
        }
        int dx = targetX - this.accumX;
        int dy = targetY - this.accumY;
        this.elapsed = (char)accumulated;
        this.accumX = (short)targetX;
        this.accumY = (short)targetY;
        this.currentIndex = (short)lastActiveIdx;
        // Bits 2 and 1 negate the x and y changes; with bit 4, each change is mirrored by its own
        // bit and then added to the other axis.
        if (this.transform == 0) {
            this.posX = (short)(this.posX + dx);
            this.posY = (short)(this.posY + dy);
        } else if ((this.transform & 4) == 0) {
            this.posX = (short)(this.posX + ((this.transform & 2) == 0 ? dx : -dx));
            this.posY = (short)(this.posY + ((this.transform & 1) == 0 ? dy : -dy));
        } else {
            this.posX = (short)(this.posX + ((this.transform & 1) == 0 ? dy : -dy));
            this.posY = (short)(this.posY + ((this.transform & 2) == 0 ? dx : -dx));
        }
        // False once the final loop has ended.
        return this.loopsLeft != 0;
    }

    public final void draw(Graphics g) {
        if (this.sheet != null && this.stepCount != 0) {
            int compactData = this.sheet.stepData[this.dataOffset + this.currentIndex];
            int frameIdx = compactData >>> 22;
            this.sheet.draw(g, frameIdx, this.posX, this.posY, this.transform);
            // Draw resets the phase so later steps of any phase can be shown again.
            this.phase = 0;
        }
    }

    private Frame getBounds() {
        if (this.bounds == null) {
            this.bounds = this.sheet.getAnimationBounds(this.animation);
        }
        return this.bounds;
    }

    /**
     * The size of the whole animation's bounds, not of the current frame; bit 4 swaps width and
     * height.
     */
    public final int getFrameWidth(int transform) {
        return this.getBounds().getWidth(transform);
    }

    public final int getFrameHeight(int transform) {
        return this.getBounds().getHeight(transform);
    }

    public final int getFrame() {
        return this.sheet.stepData[this.dataOffset + this.currentIndex] >>> 22;
    }

    /**
     * Truncated to short.
     */
    public final void setX(int n) {
        this.posX = (short)n;
    }

    public final void setY(int n) {
        this.posY = (short)n;
    }

    public final void setFlipMode(int value) {
        this.transform = (byte)value;
    }
}
