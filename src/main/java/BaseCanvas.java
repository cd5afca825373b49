import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas base that owns the game loop thread, the key slots and the system events.
 * System events: 0 start (once, before anything else), 1 interrupt, 2 resume, 5 resume audio,
 * 3 exit, 4 canvas size changed.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

	public static BaseCanvas instance;

	public MIDlet midlet;

	public volatile HttpFetcher activeFetcher;
	public int responseType;
	public byte[] responseData;

	private volatile boolean running;
	private volatile boolean started;
	private boolean paused;
	private boolean interrupted;
	private int frameDelay = 70;
	private long lastFrameMillis;
	private int frameDelta;

	private final Vector events = new Vector();
	private final Vector posted = new Vector();

	// pending: pressed since the last updateKeys; pressed: this frame's snapshot; held: live state
	private final boolean[] pending = new boolean[42];
	private final boolean[] pressed = new boolean[42];
	private final boolean[] held = new boolean[42];
	private boolean anyPressed;

	public BaseCanvas(MIDlet midlet) {
		this.midlet = midlet;
		instance = this;
		setFullScreenMode(true);
	}

	public abstract void updateFrame();

	public abstract void render(Graphics g);

	/**
	 * The subclass handles the event first and calls this last.
	 */
	public void onSystemEvent(int event) {
		switch (event) {
		case 1:
			paused = true;
			break;
		case 2:
			paused = false;
			lastFrameMillis = System.currentTimeMillis();
			break;
		case 3:
			running = false;
		}
	}

	/**
	 * Starts the loop thread: event 0 first, then one frame per frame delay.
	 */
	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void run() {
		onSystemEvent(0);
		started = true;
		lastFrameMillis = System.currentTimeMillis();
		while (running) {
			long frameStart = System.currentTimeMillis();
			while (events.size() > 0) {
				int event = ((Integer) events.elementAt(0)).intValue();
				events.removeElementAt(0);
				onSystemEvent(event);
			}
			frameDelta = (int) (frameStart - lastFrameMillis);
			lastFrameMillis = frameStart;
			if (!paused && running) {
				updateFrame();
				repaint();
				serviceRepaints();
			}
			while (posted.size() > 0) {
				Runnable task = (Runnable) posted.elementAt(0);
				posted.removeElementAt(0);
				task.run();
			}
			waitFrame((int) Math.max(1, frameDelay - (System.currentTimeMillis() - frameStart)));
		}
	}

	protected void paint(Graphics g) {
		if (started) {
			render(g);
		}
	}

	/**
	 * pauseApp and hideNotify: one event 1 per interruption.
	 */
	protected synchronized void hideNotify() {
		if (!interrupted) {
			interrupted = true;
			events.addElement(new Integer(1));
		}
	}

	/**
	 * startApp after a pause and showNotify: event 2, then 5 on the same frame.
	 */
	protected synchronized void showNotify() {
		if (interrupted) {
			interrupted = false;
			events.addElement(new Integer(2));
			events.addElement(new Integer(5));
		}
	}

	protected void sizeChanged(int w, int h) {
		events.addElement(new Integer(4));
	}

	/**
	 * destroyApp: event 3, once the game has started.
	 */
	public void exit() {
		if (started && running) {
			onSystemEvent(3);
		}
		running = false;
	}

	/**
	 * Code 3 is the in-game exit: event 3, then the MIDlet ends.
	 */
	public void quit(int code) {
		if (code == 3) {
			exit();
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Opens url in the phone's browser; the MIDlet ends first where the phone asks for that.
	 */
	public void openLink(String url) {
		try {
			if (midlet.platformRequest(url)) {
				quit(3);
			}
		} catch (ConnectionNotFoundException e) {
		}
	}

	/**
	 * Runs task on the game thread after the current frame.
	 */
	public void post(Runnable task) {
		posted.addElement(task);
	}

	public static void waitFrame(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The active fetcher's result: type is the HTTP status, or the failed stage (below 0).
	 */
	public static void deliverResponse(BaseCanvas canvas, int type, byte[] data) {
		canvas.responseType = type;
		canvas.responseData = data;
		canvas.activeFetcher = null;
	}

	public void setFrameDelay(int ms) {
		frameDelay = ms;
	}

	/**
	 * Milliseconds between the start of the previous frame and this one.
	 */
	public int getFrameDelta() {
		return frameDelta;
	}

	public static int getScreenWidth() {
		return instance.getWidth();
	}

	public static int getScreenHeight() {
		return instance.getHeight();
	}

	public int getCanvasWidth() {
		return getWidth();
	}

	public int getCanvasHeight() {
		return getHeight();
	}

	/**
	 * Slots: digits 16..25, '#' 3, '*' 4, arrows and select 30..34, soft keys 27 and 29,
	 * otherwise the game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8).
	 */
	private int slotOf(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 16 + keyCode - KEY_NUM0;
		}
		if (keyCode == KEY_POUND) {
			return 3;
		}
		if (keyCode == KEY_STAR) {
			return 4;
		}
		if (keyCode <= -1 && keyCode >= -5) {
			return 29 - keyCode;
		}
		if (keyCode == -6) {
			return 27;
		}
		if (keyCode == -7) {
			return 29;
		}
		try {
			int action = getGameAction(keyCode);
			if (action == UP || action == LEFT || action == RIGHT || action == DOWN || action == FIRE) {
				return action;
			}
		} catch (IllegalArgumentException e) {
		}
		return -1;
	}

	protected void keyPressed(int keyCode) {
		int slot = slotOf(keyCode);
		if (slot >= 0) {
			synchronized (pending) {
				pending[slot] = true;
				held[slot] = true;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int slot = slotOf(keyCode);
		if (slot >= 0) {
			held[slot] = false;
		}
	}

	/**
	 * Once a frame, on the game thread: the presses since the last call become this frame's.
	 */
	public void updateKeys() {
		synchronized (pending) {
			anyPressed = false;
			for (int i = 0; i < pending.length; i++) {
				pressed[i] = pending[i];
				anyPressed |= pending[i];
				pending[i] = false;
			}
		}
	}

	public boolean hasKeyPressed() {
		return anyPressed;
	}

	public boolean wasKeyPressed(byte slot) {
		return pressed[slot];
	}

	public boolean isKeyHeld(byte slot) {
		return held[slot];
	}

	public void clearKeyBuffer() {
		synchronized (pending) {
			for (int i = 0; i < pending.length; i++) {
				pending[i] = false;
				pressed[i] = false;
			}
			anyPressed = false;
		}
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static void copyPixels(Image src, int[] dst, int off, int scan, int x, int y, int w, int h) {
		src.getRGB(dst, off, scan, x, y, w, h);
	}

	public static void draw(Graphics g, int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) {
		g.drawRGB(rgb, off, scan, x, y, w, h, alpha);
	}
}
