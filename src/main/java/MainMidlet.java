import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host loads. The first startApp runs the protected start in GameCanvas (the splash),
 * which calls initGame and startGame once the splash has ended.
 */
public final class MainMidlet extends MIDlet {
	private GameConfig engine;
	private boolean started;

	protected void startApp() {
		if (!started) {
			started = true;
			final GameCanvas splash = new GameCanvas(this);
			// The splash loop spins while its canvas is hidden, so it starts once the display
			// shows the canvas.
			new Thread() {
				public void run() {
					while (!splash.isShown()) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							return;
						}
					}
					splash.startLoop();
				}
			}.start();
			return;
		}
		Displayable current = GameCanvas.getActiveDisplayable();
		if (current != null) {
			Display.getDisplay(this).setCurrent(current);
		}
		GameCanvas.resumeMusic();
	}

	protected void pauseApp() {
		GameCanvas.pauseMusic();
	}

	protected void destroyApp(boolean unconditional) {
		if (engine != null) {
			engine.stop();
		}
		GameCanvas.pauseMusic();
	}

	public final void initGame() {
		GameCanvas.getInstance();
		engine = new GameConfig(this);
	}

	public final void startGame() {
		if (GameCanvas.verifyCheck7() || GameCanvas.verifyCheck8()) {
			quit();
			return;
		}
		Display.getDisplay(this).setCurrent(engine);
		engine.start();
	}

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
