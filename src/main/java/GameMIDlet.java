import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one MainGameCanvas, made current and started; the lifecycle calls become its
 * system events.
 */
public class GameMIDlet extends MIDlet {

	public MainGameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new MainGameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		} else {
			canvas.showNotify();
		}
	}

	protected void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.exit();
		}
	}
}
