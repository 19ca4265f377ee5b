/*
 * Drives the menu and the screens it opens on one headless game shared by the class, started with
 * stored bests of 5 for easy and 77 for normal and none for hard. Before each test a new menu is
 * made, and the test waits until its buttons have slid in, since a click on a moving button may
 * miss. Screens are told apart by their class, buttons by their private field names and labels by
 * their text.
 */
package com.belmelix.mathballs;

import static com.belmelix.mathballs.HeadlessGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 3, 4 and 9: the screens the menu leads to, and its premium banner; the menu's loading. */
public class MenuScreensTest {
	private static HeadlessGame h;

	@BeforeClass
	public static void startGame() {
		Map<String, Object> prefs = new HashMap<>();
		prefs.put("hieasy", 5L);
		prefs.put("hinorm", 77L);
		h = HeadlessGame.start(prefs);
	}

	@Before
	public void backToTheMenu() {
		h.run(() -> h.game.goToScreen(2));
		menuButtonsIn();
	}

	private MenuScreen menuButtonsIn() {
		h.waitFor("the menu", () -> h.game.getScreen() instanceof MenuScreen);
		MenuScreen menu = (MenuScreen) h.call(h.game::getScreen);
		// mb2 resting at x 260 marks the end of the slide-in.
		h.waitFor("the buttons to slide in", () -> HeadlessGame.<Button>field(menu, "mb2").getX() == 260);
		return menu;
	}

	private void pressMenuButton(String field) {
		// Waits for the current menu's buttons to finish sliding, then clicks the button stored in
		// the named field.
		h.click(field(menuButtonsIn(), field));
	}

	/** Presses a menu button and waits for the screen it leads to. */
	private void open(String button, Class<?> screen) {
		pressMenuButton(button);
		h.waitFor(screen.getSimpleName(), () -> screen.isInstance(h.game.getScreen()));
	}

	/** The screen's Menu button returns to the menu, and so does the key, after opening it again. */
	private void menuButtonAndKeyReturn(String button, Class<?> screen, int key) {
		// The Menu label sits inside its button, so the label's parent is clicked.
		h.click(h.label("Menu").getParent());
		menuButtonsIn();
		open(button, screen);
		h.key(key);
		menuButtonsIn();
	}

	@Test
	public void helpImageScrollsAndItsMenuButtonOrEscapeReturn() {
		open("mb1", HelpScreen.class);
		ScrollPane pane = h.actors(ScrollPane.class).get(0);
		// The points run from y 300 up to y 500, so the drag pulls the image upward and the pane
		// must scroll away from its top, giving a scrollY above 0.
		h.drag(240, 300, 240, 340, 240, 400, 240, 500);
		h.waitFor("the help image to scroll", () -> pane.getScrollY() > 0);
		menuButtonAndKeyReturn("mb1", HelpScreen.class, Keys.ESCAPE);
	}

	@Test
	public void highScoresShowEachStoredBestAndReturn() {
		open("mb3", HSScreen.class);
		// Hard has no stored best and shows 0; the rows sit at y 585, 400 and 225, from hard down
		// to easy.
		assertEquals("hard", 585, h.label("0").getY(), 0);
		assertEquals("normal", 400, h.label("77").getY(), 0);
		assertEquals("easy", 225, h.label("5").getY(), 0);
		menuButtonAndKeyReturn("mb3", HSScreen.class, Keys.BACK);
	}

	@Test
	public void playOpensTheDifficultyChooserWhoseChoiceStartsARound() {
		pressMenuButton("mb2");
		// The chooser is a MenuScreen of its own, so the wait is for its Hard label rather than
		// for a screen class; ESCAPE then replaces it with a different menu.
		h.waitFor("the chooser", () -> h.actors(Label.class).stream().anyMatch(l -> l.getText().toString().equals("Hard")));
		MenuScreen chooser = (MenuScreen) h.call(h.game::getScreen);
		h.key(Keys.ESCAPE);
		h.waitFor("a new menu", () -> h.game.getScreen() != chooser);

		pressMenuButton("mb2");
		h.waitFor("the chooser", () -> h.actors(Label.class).stream().anyMatch(l -> l.getText().toString().equals("Easy")));
		// Waits for this chooser's buttons to finish sliding before the Easy label's parent is
		// clicked.
		menuButtonsIn();
		h.click(h.label("Easy").getParent());
		h.waitFor("a round", () -> h.game.getScreen() instanceof GameScreen);
		assertEquals(1, h.game.difficulty);
		assertEquals(1, h.game.state);
	}

	@Test
	public void aMenuMadeWhileItsAssetsAreUnloadedLoadsThemAndShowsItsButtons() {
		h.run(() -> {
			// With the asset manager emptied, the new menu must load the assets again; its menu
			// field is set only after that.
			Assets.clear();
			h.game.goToScreen(2);
		});
		h.waitFor("the assets to load", () -> field(h.game.getScreen(), "menu") != null);
		menuButtonsIn();
	}

	/** The menu that drives loading by itself: left before loading ends, and opened while BACK is held. */
	@Test
	public void theLevelMenuCanBeLeftWhileLoadingAndIgnoresABackHeldFromBefore() {
		h.run(() -> {
			// loading is true only while the LevelScreen is built and is set false at once. The
			// LevelScreen is then replaced by a menu within the same task, before any frame is
			// drawn.
			h.game.loading = true;
			h.game.setScreen(new LevelScreen(h.game));
			h.game.loading = false;
			h.game.goToScreen(2);
		});
		menuButtonsIn();
		// With BACK reported as held, a new LevelScreen must show its buttons, and half a second
		// later the application must still not be disposed. keyHeld is reset in finally so that
		// other tests see no held key.
		h.keyHeld = Keys.BACK;
		try {
			h.run(() -> h.game.setScreen(new LevelScreen(h.game)));
			h.waitFor("its buttons", () -> field(h.game.getScreen(), "menu") != null);
			HeadlessGame.sleep(500);
			assertFalse(h.disposed);
		} finally {
			h.keyHeld = -1;
		}
	}

	@Test
	public void premiumBannerOpensItsStorePage() {
		// A touch at the top centre of the 480x800 world, where the premium banner lies, must
		// record its store page among the opened addresses.
		h.touch(240, 762);
		assertTrue(h.opened.contains("market://details?id=com.belmelix.mathballspremium"));
	}
}
