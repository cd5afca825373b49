/**
 * Buffers pointer input in a ring of 20 reused events. postEvent shifts screen coordinates by the
 * canvas origin, keeps those inside a region and tracks hold state per pointer; enqueue writes at
 * tail; poll copies the event at head into lastX, lastY and lastType for the getters. init must
 * run before postEvent to allocate the per-pointer arrays, and setEnabled(true) allocates the
 * ring. queueLock guards the ring and regionLock the region. Type 1 starts a hold, 2 continues it
 * and 3 ends it.
 */
public final class EventQueue {
    private static final Object queueLock = new Object();
    private static final Object regionLock = new Object();
    private static boolean enabled;
    private static int regionX;
    private static int regionY;
    private static int regionW;
    private static int regionH;
    /**
     * Size as last passed to setRegion; a negative value means follow the screen size.
     */
    private static int hintW;
    private static int hintH;
    /**
     * Event times are stored as int milliseconds since this class was loaded.
     */
    private static final long baseTime = System.currentTimeMillis();
    /**
     * head is the next event to read, tail the last one written.
     */
    private static int head;
    private static int tail;
    private static QueuedEvent[] events;
    /**
     * Per pointer: whether it is held, plus its last queued position and time.
     */
    private static boolean[] active;
    private static int[] slotX;
    private static int[] slotY;
    private static long[] slotTime;
    private static boolean ready;
    /**
     * While set, poll reports nothing but events keep queueing.
     */
    private static boolean suspended;
    private static boolean locked;
    private static int offsetX;
    private static int offsetY;
    /**
     * Number of unread events, from 0 to 20.
     */
    private static int count;
    private static int lastX;
    private static int lastY;
    private static byte lastType;

    private EventQueue() {
    }

    public static boolean setEnabled(boolean val) {
        synchronized (queueLock) {
            // Passing the current value again changes nothing; the result is true either way.
            if (enabled != val) {
                enabled = val;
                if (enabled) {
                    // Enabling builds 20 fresh events and resets the indices, so nothing queued
                    // before a disable survives.
                    events = new QueuedEvent[20];
                    int i = events.length - 1;
                    while (i >= 0) {
                        events[i] = new QueuedEvent();
                        --i;
                    }
                    reset();
                } else {
                    events = null;
                    count = 0;
                }
            }
            return true;
        }
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void applyDefaults() {
        // Only a negative requested size is applied again, so the region tracks the current screen
        // size; the offset is refreshed on every call.
        if (hintW < 0 || hintH < 0) {
            setRegion(regionX, regionY, hintW, hintH);
        }
        EventQueue.setOffset(BaseCanvas.instance.originX, BaseCanvas.instance.originY);
    }

    private static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    private static boolean setRegion(int x, int y, int w, int h) {
        synchronized (regionLock) {
            hintW = w;
            hintH = h;
            regionX = x;
            regionY = y;
            // A negative w or h falls back to the screen size: setRegion(0, 0, -1, 50) on a
            // 240x320 screen gives a 240x50 region.
            if (w < 0) {
                regionW = BaseCanvas.instance.screenWidth;
                regionH = h < 0 ? BaseCanvas.instance.screenHeight : h;
                return true;
            }
            regionW = w;
            regionH = h < 0 ? BaseCanvas.instance.screenHeight : h;
            return true;
        }
    }

    public static boolean poll() {
        // count is read before taking the lock as a cheap empty check; enabled is checked again
        // inside it.
        if (count > 0 && !suspended) {
            boolean polled = false;
            synchronized (queueLock) {
                if (enabled) {
                    QueuedEvent info;
                    lastX = (info = events[head]).x;
                    lastY = info.y;
                    lastType = info.type;
                    --count;
                    // Wraps at 20, so head 19 moves to 0.
                    head = (head + 1) % 20;
                    polled = true;
                }
            }
            return polled;
        }
        return false;
    }

    public static void reset() {
        synchronized (queueLock) {
            count = 0;
            // tail sits one slot before head, so the first enqueue writes slot 0.
            tail = 19;
            head = 0;
            lastX = 0;
            lastY = 0;
            lastType = 0;
        }
    }

    public static int getLastX() {
        return lastX;
    }

    public static int getLastY() {
        return lastY;
    }

    public static byte getLastType() {
        return lastType;
    }

    public static void init() {
        hintW = -1;
        hintH = -1;
        regionW = BaseCanvas.instance.screenWidth;
        regionH = BaseCanvas.instance.screenHeight;
        // One entry each, so only pointer index 0 has state.
        slotX = new int[1];
        slotY = new int[1];
        slotTime = new long[1];
        active = new boolean[1];
    }

    public static void postEvent(byte pointerIdx, int absX, int absY, byte eventType, long time) {
        // Pointers other than 0 are accepted only while ready is set.
        if (!locked && (ready || pointerIdx == 0)) {
            int dx = absX - offsetX;
            int dy = absY - offsetY;
            boolean inside;
            synchronized (regionLock) {
                inside = dx >= regionX && dy >= regionY && dx < regionX + regionW && dy < regionY + regionH;
                // a held pointer leaving the region is released at the clamped edge
                if (!inside && active[pointerIdx]) {
                    // Example: with region 0,0,240,320 and no offset, a held pointer reported at
                    // dx 250 becomes a release at dx 239.
                    eventType = 3;
                    if (dx < regionX) {
                        dx = regionX;
                    } else if (dx >= regionX + regionW) {
                        dx = regionX + regionW - 1;
                    }
                    if (dy < regionY) {
                        dy = regionY;
                    } else if (dy >= regionY + regionH) {
                        dy = regionY + regionH - 1;
                    }
                    inside = true;
                }
            }
            if (inside) {
                // With no hold, a release is dropped and a move becomes a press, so every hold
                // begins with type 1.
                if (!active[pointerIdx]) {
                    if (eventType == 3) {
                        return;
                    }
                    if (eventType == 2) {
                        eventType = 1;
                    }
                }
                // A press during a hold first queues a release at the hold's last position and
                // time, so presses and releases stay paired.
                if (eventType == 1 && active[pointerIdx]) {
                    enqueue(pointerIdx, slotX[pointerIdx], slotY[pointerIdx], (byte) 3, slotTime[pointerIdx]);
                }
                enqueue(pointerIdx, dx, dy, eventType, time);
            }
        }
    }

    public static void setSuspended(boolean value) {
        suspended = value;
    }

    /**
     * Queues a release for each held pointer at its last position with the current time; enqueue
     * then clears that hold.
     */
    public static void repostAll() {
        long time = System.currentTimeMillis();
        int i = 0;
        while (i < active.length) {
            if (active[i]) {
                EventQueue.enqueue((byte) i, slotX[i], slotY[i], (byte) 3, time);
            }
            ++i;
        }
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    private static void enqueue(byte idx, int x, int y, byte eventType, long time) {
        synchronized (queueLock) {
            if (enabled) {
                // Room is made first, so a full ring loses old events rather than the new one.
                EventQueue.advanceHead();
                ++count;
                QueuedEvent info;
                (info = events[tail]).x = (short) x;
                info.y = (short) y;
                info.type = eventType;
                info.pointer = idx;
                // Like x and y, which are cast to short, the time is narrowed to an int offset
                // from baseTime.
                info.time = (int) (time - baseTime);
            }
        }
        // Hold state is updated outside the lock and even while disabled.
        active[idx] = eventType == 1 || eventType == 2;
        slotX[idx] = x;
        slotY[idx] = y;
        slotTime[idx] = time;
    }

    // moves the tail on; when the ring is full the oldest events are dropped
    private static void advanceHead() {
        tail = (tail + 1) % 20;
        // The ring is full when tail lands on head with events queued, and the old head slot takes
        // the new event. A release or press at the head is swapped forward so the event behind it
        // is dropped, unless a press is directly followed by a release, in which case that pair
        // goes. Example: head events 3, 1, 2 become 2, 3, 1 after two swaps, and head skips the 2,
        // leaving the release and then the press in order.
        if (count > 0 && tail == head) {
            int dropCount = 1;
            boolean skippedRelease = false;
            int slot = head;
            byte type = events[slot].type;
            if (type == 3) {
                slot = (slot + 1) % 20;
                type = events[slot].type;
                skippedRelease = true;
            }
            if (type == 1) {
                int nextSlot = (slot + 1) % 20;
                if (events[nextSlot].type == 3) {
                    dropCount = 2;
                } else {
                    EventQueue.swapSlots(slot, nextSlot);
                }
            }
            if (skippedRelease) {
                if (dropCount == 2) {
                    slot = (slot + 1) % 20;
                }
                EventQueue.swapSlots(head, slot);
            }
            head = (head + dropCount) % 20;
            count -= dropCount;
        }
    }

    /**
     * Swaps references, so the events move without their fields being copied.
     */
    private static void swapSlots(int first, int second) {
        QueuedEvent tmp;
        tmp = events[first];
        events[first] = events[second];
        events[second] = tmp;
    }
}
