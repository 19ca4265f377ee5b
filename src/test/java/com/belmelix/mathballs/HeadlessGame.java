package com.belmelix.mathballs;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the real game on libGDX's headless backend, with a GL that draws nothing, a 480x800 screen
 * and an input that keeps the processor the screens set and holds a key when told, and records
 * what the game asks of its platform. Like the desktop start, it answers an ad at once with the
 * word that the ad closed.
 */
class HeadlessGame implements IActivityRequestHandler {
	final MathBalls game = new MathBalls(this);
	final List<Long> shared = new CopyOnWriteArrayList<>();
	final List<String> opened = new CopyOnWriteArrayList<>();
	volatile int adsAsked;
	volatile boolean disposed;
	/** The key that the input reports held down, or -1. */
	volatile int keyHeld = -1;
	/**
	 * Written on the game thread through setInputProcessor and read on the test thread.
	 */
	private volatile InputProcessor input;
	private volatile Thread gameThread;

	@Override
	public void showAd(boolean show) {
		adsAsked++;
		game.sayClosed();
	}

	@Override
	public void share(long score) {
		shared.add(score);
	}

	/** Starts the game with these stored preferences, and waits for the menu's buttons. */
	static HeadlessGame start(Map<String, ?> prefs) {
		HeadlessGame h = new HeadlessGame();
		// The headless application runs the listener on its own thread, so this returns before
		// create has run.
		new HeadlessApplication(h.new Listener(prefs));
		// The multiplexer check waits until the menu has set its input, which stage() depends on.
		h.waitFor("the menu", () -> h.game.getScreen() instanceof MenuScreen && h.input instanceof InputMultiplexer);
		return h;
	}

	<T> T call(Callable<T> task) {
		// Runs inline on the game thread: posting there and waiting would block the very loop that
		// runs the post.
		if (Thread.currentThread() == gameThread) {
			try {
				return task.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		CompletableFuture<T> result = new CompletableFuture<>();
		// Every other task runs between frames on the game thread, where the game's state is kept.
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			// A task that does not finish within 60 seconds, or that throws, fails the test.
			return result.get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	void run(Runnable task) {
		call(() -> {
			task.run();
			return null;
		});
	}

	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		// The condition is read on the game thread, every 50 ms for at most 60 seconds.
		while (!call(condition::getAsBoolean)) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			sleep(50);
		}
	}

	/** The stage of the current screen. */
	Stage stage() {
		// Expects the screen's stage to be the first processor of an InputMultiplexer; anything
		// else fails the casts.
		return call(() -> (Stage) ((InputMultiplexer) input).getProcessors().first());
	}

	/** The actors of a type on the current stage, at any depth. */
	<T extends Actor> List<T> actors(Class<T> type) {
		Stage stage = stage();
		return call(() -> {
			List<T> found = new ArrayList<>();
			collect(stage.getRoot(), type, found);
			return found;
		});
	}

	private static <T extends Actor> void collect(Group group, Class<T> type, List<T> found) {
		for (Actor actor : group.getChildren()) {
			if (type.isInstance(actor)) found.add(type.cast(actor));
			// A group is tested before it is searched, so a matching group and its matching
			// children both appear.
			if (actor instanceof Group) collect((Group) actor, type, found);
		}
	}

	/** The label on the current stage that shows this text. */
	Label label(String text) {
		// First exact match in depth-first order.
		for (Label label : actors(Label.class)) if (label.getText().toString().equals(text)) return label;
		throw new AssertionError("no label " + text);
	}

	void click(Actor actor) {
		// The actor's centre in stage coordinates, which touch then treats as points of the
		// 480x800 screen.
		Vector2 at = call(() -> actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		touch(at.x, at.y);
	}

	/** A touch down and up at a point of the 480x800 world. */
	void touch(float x, float y) {
		drag(x, y);
	}

	/** A touch that goes down at the first point, moves through the others and goes up at the last. */
	void drag(float... xy) {
		run(() -> {
			// Screen y runs down from the top, so world y becomes 800 - y; world 762 is screen 38.
			input.touchDown((int) xy[0], (int) (800 - xy[1]), 0, Input.Buttons.LEFT);
			// With only one pair there are no drags, just down and up at the same point.
			for (int i = 2; i < xy.length; i += 2) input.touchDragged((int) xy[i], (int) (800 - xy[i + 1]), 0);
			input.touchUp((int) xy[xy.length - 2], (int) (800 - xy[xy.length - 1]), 0, Input.Buttons.LEFT);
		});
	}

	void key(int keycode) {
		// Only keyDown is sent; no keyUp follows.
		run(() -> input.keyDown(keycode));
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField sees the owner's own class only, not fields declared in
			// superclasses.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object owner, String name, Object value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A proxy that returns null for a primitive return type throws, so these primitives get zero.
	 */
	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		return null;
	}

	/** Hands the game's lifecycle on, after putting the test's GL, input and preferences in place. */
	private class Listener implements ApplicationListener {
		private final Map<String, ?> prefs;

		Listener(Map<String, ?> prefs) {
			this.prefs = prefs;
		}

		@Override
		public void create() {
			// Recorded so that call can tell when it is already on the game thread.
			gameThread = Thread.currentThread();
			Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
					(proxy, method, args) -> {
						String name = method.getName();
						// Non-zero handles make shader and program creation look successful.
						if (name.equals("glCreateShader") || name.equals("glCreateProgram")) return 1;
						// Every status query reads 1, such as compile and link success, but active
						// attributes and uniforms read 0, so there are none to fetch.
						if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
								&& (int) args[1] != GL20.GL_ACTIVE_ATTRIBUTES && (int) args[1] != GL20.GL_ACTIVE_UNIFORMS)
							((IntBuffer) args[2]).put(0, 1);
						return defaultValue(method.getReturnType());
					});
			Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
					(proxy, method, args) -> {
						// Keeps whatever processor the screens set, so the test can feed it events
						// directly.
						if (method.getName().equals("setInputProcessor")) input = (InputProcessor) args[0];
						if (method.getName().equals("getInputProcessor")) return input;
						// Only keyHeld reads as pressed.
						if (method.getName().equals("isKeyPressed")) return (int) args[0] == keyHeld;
						return defaultValue(method.getReturnType());
					});
			// The real graphics answers everything but the size.
			Graphics graphics = Gdx.graphics;
			Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
					(proxy, method, args) -> {
						if (method.getName().equals("getWidth")) return 480;
						if (method.getName().equals("getHeight")) return 800;
						return method.invoke(graphics, args);
					});
			Net net = Gdx.net;
			Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class},
					(proxy, method, args) -> {
						// Every other Net call goes to the real backend; openURI is only recorded
						// and reports success.
						if (!method.getName().equals("openURI")) return method.invoke(net, args);
						opened.add((String) args[0]);
						return true;
					});
			// Preferences are reset to exactly the given map before the game reads them.
			Gdx.app.getPreferences("MathBalls").clear();
			Gdx.app.getPreferences("MathBalls").put(prefs);
			Gdx.app.getPreferences("MathBalls").flush();
			// Runs after all the replacements, so the game's create sees the test's GL, input,
			// graphics, net and preferences.
			game.create();
		}

		@Override
		public void resize(int width, int height) {
			game.resize(width, height);
		}

		@Override
		public void render() {
			game.render();
		}

		@Override
		public void pause() {
			game.pause();
		}

		@Override
		public void resume() {
			game.resume();
		}

		@Override
		public void dispose() {
			game.dispose();
			// Set only after the game's dispose has returned.
			disposed = true;
		}
	}
}
