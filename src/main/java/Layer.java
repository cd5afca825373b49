import javax.microedition.lcdui.Graphics;

public final class Layer {
    public BitmapFont sheet;
    private Frame frameInfo;
    private short frameId = -1;
    private char frameLength;
    private char dataOffset;
    private char elapsed;
    private short startIndex;
    private short currentIndex;
    private short accumX;
    private short accumY;
    private byte loopsLeft;
    private byte phase;
    public byte transform;
    public short posX;
    public short posY;

    public final int fillRects(int type, Frame2[] rects, int start) {
        int count = 0;
        if (this.frameLength > 0) {
            count = this.sheet.collectParts(this.getFrame(), type, rects, start);
        }
        return count;
    }

    public final void setFont(BitmapFont font) {
        this.sheet = font;
        this.frameInfo = null;
    }

    public final void setAnimation(int animation) {
        this.frameId = (short)animation;
        this.frameInfo = null;
        int header = this.sheet.glyphInfo[animation];
        this.frameLength = (char)(header & 0x3FF);
        this.dataOffset = (char)(header >>> 16);
        this.loopsLeft = (byte)(header << 16 >> 26);
        this.initFrame(0);
        this.accumY = 0;
        this.accumX = 0;
    }

    private void initFrame(int frameOffset) {
        int compactData = this.sheet.partData[this.dataOffset + frameOffset];
        int dx = compactData << 10 >> 22;
        int dy = compactData << 20 >> 22;
        this.elapsed = 0;
        this.accumX = (short)dx;
        this.accumY = (short)dy;
        this.currentIndex = this.startIndex = (short)frameOffset;
        this.phase = (byte)(this.sheet.partIndices[this.dataOffset + this.currentIndex] >> 6 & 0x3);
    }

    public final boolean nextFrame(int deltaMs) {
        if (this.loopsLeft == 0) {
            return false;
        }
        if (this.frameLength == 0) {
            return false;
        }
        int accumulated = deltaMs + this.elapsed;
        short lastActiveIdx = this.startIndex;
        char frameDur;

        for (frameDur = this.sheet.extraData[this.sheet.partIndices[this.dataOffset + this.startIndex] & 0x3F]; accumulated >= frameDur; frameDur = this
                .sheet.extraData[this.sheet.partIndices[this.dataOffset + this.startIndex] & 0x3F]) {
            accumulated -= frameDur;
            if (++this.startIndex == this.frameLength) {
                if (this.loopsLeft > 0 && --this.loopsLeft == 0) {
                    this.startIndex = (short)(this.startIndex - 1);
                    accumulated = (int)frameDur;
                    break;
                }
                this.startIndex = 0;
                int lastData = this.sheet.partData[this.dataOffset + (this.frameLength - 1)];
                this.accumX = (short)(this.accumX - (lastData << 10 >> 22));
                this.accumY = (short)(this.accumY - (lastData << 20 >> 22));
            }
            int stepPhase = this.sheet.partIndices[this.dataOffset + this.startIndex] >> 6 & 3;
            if (this.phase > stepPhase) continue;
            this.phase = (byte)stepPhase;
            lastActiveIdx = this.startIndex;
            if (stepPhase != 3) continue;
            break;
        }
        int ceilX = this.sheet.partData[this.dataOffset + this.startIndex];
        int targetX = ceilX << 10 >> 22;
        int targetY = ceilX << 20 >> 22;
        // interpolate towards the next step's offset when the step asks for it
        if ((ceilX & 3) > 0 && this.loopsLeft != 0 && (this.startIndex + 1 != this.frameLength || this.loopsLeft != 1)) {
            int nextX;
            int nextIndex;
            int nextY;
            if (this.startIndex + 1 == this.frameLength) {
                nextX = targetX;
                nextY = targetY;
                nextIndex = 0;
            } else {
                nextX = 0;
                nextY = 0;
                nextIndex = this.startIndex + 1;
            }
            int nextCompact = this.sheet.partData[this.dataOffset + nextIndex];
            nextX += nextCompact << 10 >> 22;
            nextY += nextCompact << 20 >> 22;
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
        return this.loopsLeft != 0;
    }

    public final void draw(Graphics g) {
        if (this.sheet != null && this.frameLength != 0) {
            int compactData = this.sheet.partData[this.dataOffset + this.currentIndex];
            int frameIdx = compactData >>> 22;
            this.sheet.draw(g, frameIdx, this.posX, this.posY, this.transform);
            this.phase = 0;
        }
    }

    private Frame getFrameInfo() {
        if (this.frameInfo == null) {
            this.frameInfo = this.sheet.getMirrored(this.frameId);
        }
        return this.frameInfo;
    }

    public final int getFrameWidth(int index) {
        return this.getFrameInfo().getWidth(index);
    }

    public final int getFrameHeight(int index) {
        return this.getFrameInfo().getHeight(index);
    }

    public final int getFrame() {
        return this.sheet.partData[this.dataOffset + this.currentIndex] >>> 22;
    }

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
