/*
 * Starts the game headless with an empty map, checks that asset loading is complete and the menu
 * has falling particles, waits for the three menu buttons to reach their resting positions, then
 * presses Escape and polls until the game reports disposal.
 */
package com.belmelix.mathballs;

import static com.belmelix.mathballs.HeadlessGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.Collections;

import org.junit.Test;

/** Job 1: the desktop start. Escape ends the application, so this class has a JVM of its own. */
public class StartTest {
	@Test
	public void assetsLoadThenTheMenuButtonsSlideInAndEscapeExits() {
		HeadlessGame h = HeadlessGame.start(Collections.emptyMap());
		MenuScreen menu = (MenuScreen) h.game.getScreen();
		// A tolerance of 0 demands a progress of exactly 1, so every queued asset must have
		// loaded.
		assertEquals(1f, Assets.manager.getProgress(), 0f);
		assertTrue("falling particles", h.call(() -> HeadlessGame.<com.badlogic.gdx.utils.Array<?>>field(menu, "effects").size > 0));
		Button help = field(menu, "mb1"), play = field(menu, "mb2"), scores = field(menu, "mb3");
		h.waitFor("the buttons to slide in", () -> help.getX() == 50 && play.getX() == 260 && scores.getY() == 100);

		h.key(Keys.ESCAPE);
		// The 30-second deadline, polled every 50 ms, turns a game that never ends into a failed
		// assertion rather than a hung test.
		long end = System.currentTimeMillis() + 30000;
		while (!h.disposed && System.currentTimeMillis() < end) HeadlessGame.sleep(50);
		assertTrue("the game ended", h.disposed);
	}
}
