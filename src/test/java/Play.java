import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game in MicroEmulator (once per JVM: surefire forks one per test class), presses keys
 * through the engine canvas, waits for screens and reaches private members.
 */
final class Play {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7, POUND = '#';

	private Play() {
	}

	/** Starts MicroEmulator headless; returns once the splash has ended and the engine exists. */
	static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "MainMidlet"});
		waitFor("the engine", () -> get(GameConfig.class, "engine") != null, 20000);
	}

	/** From the start: the logos, the sound prompt (music off), the loading and the cover. */
	static void toMainMenu() throws Exception {
		waitFor("the sound prompt", () -> scene() == 2, 15000);
		key(RSK);
		waitFor("the cover", () -> scene() == 3, 15000);
		key(5);
		waitForScene(5);
	}

	/** Set-up by code: back to the main menu from wherever a test left the game. */
	static void backToMainMenu() throws Exception {
		GameCanvas.stateTransition = GameCanvas.screenTransition = false;
		if (scene() == 15) {
			Flags.overlayOn = false;
			Flags.setScreen((byte) 11);
		} else if (scene() != 5) {
			GameConfig.setScene((byte) 5);
		}
		waitForScene(5);
	}

	/** Set-up by code: loads a stage through the stage loader, then the stage tip, up to its dialog. */
	static void loadStage(int stage) throws Exception {
		set(gc(), "stageIndex", stage);
		GameConfig.setScene((byte) 7);
		waitForScreen(1);
		key(5);
		waitForScreen(2);
	}

	static void skipDialog() throws Exception {
		for (int i = 0; i < 20 && Flags.overlayOn; i++) {
			key(POUND);
		}
		assertTrue("the dialog is still open", !Flags.overlayOn);
	}

	static void menuTo(int item) throws Exception {
		for (int i = 0; i < 6 && intOf("mainMenuCursor") != item; i++) {
			key(DOWN);
		}
	}

	/** For the rule tests: stops the game loop, so that they alone drive the game's methods. */
	static void stopLoop() throws Exception {
		engine().stop();
		Thread.sleep(200);
	}

	interface Step {
		void run() throws Exception;
	}

	/** With the loop stopped: one frame of step, with these key indices (0 to 18) pressed and held. */
	static void frame(Step step, int... keys) throws Exception {
		int bits = 0;
		for (int k : keys) {
			bits |= 1 << k;
		}
		set(GameConfig.class, "pressed", bits);
		set(GameConfig.class, "held", bits);
		step.run();
		set(GameConfig.class, "pressed", 0);
		set(GameConfig.class, "held", 0);
	}

	static GameConfig engine() {
		return (GameConfig) get(GameConfig.class, "engine");
	}

	static GameCanvas gc() {
		return GameCanvas.getInstance();
	}

	static int scene() {
		return GameConfig.getScene();
	}

	static int screen() {
		return Flags.getScreen();
	}

	static boolean curtain() {
		return GameCanvas.stateTransition || GameCanvas.screenTransition;
	}

	/** A press the game sees on the next frame; 0 to 9 stand for the digit keys. */
	static void key(int code) throws Exception {
		down(code);
		Thread.sleep(150);
		up(code);
		Thread.sleep(150);
	}

	static void down(int code) {
		engine().keyPressed(code >= 0 && code <= 9 ? code + '0' : code);
	}

	static void up(int code) {
		engine().keyReleased(code >= 0 && code <= 9 ? code + '0' : code);
	}

	static void waitFor(String what, Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what + " (" + state() + ")", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the scene with its curtain gone. */
	static void waitForScene(int scene) throws Exception {
		waitFor("scene " + scene, () -> scene() == scene && !curtain(), 10000);
	}

	/** Waits for the in-stage screen with its curtain gone. */
	static void waitForScreen(int screen) throws Exception {
		waitFor("screen " + screen, () -> scene() == 15 && screen() == screen && !curtain(), 10000);
	}

	static String state() {
		return "scene " + scene() + ", screen " + screen() + ", curtain " + curtain() + ", pause " + Flags.overlayOn
				+ ", phase " + GameCanvas.getPhase();
	}

	/** A field of the GameCanvas instance, as an int. */
	static int intOf(String name) {
		return getInt(gc(), name);
	}

	static int getInt(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	/** A field of target, or a static field when target is a Class. */
	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a private method by name and argument count. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(target instanceof Class ? null : target, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
