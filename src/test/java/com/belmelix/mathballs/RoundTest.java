/*
 * Plays rounds at normal difficulty in one headless game shared by the class; each test starts a
 * new round with voting and the pending rating cleared. The board is rewritten through the balls
 * field, a grid indexed first by column and then by row, so that each chain's score is known
 * beforehand; drags go through cell centres. Within one test the score carries over from board to
 * board, because only the balls are rewritten, so each expected total builds on the one before.
 */
package com.belmelix.mathballs;

import static com.belmelix.mathballs.HeadlessGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5 to 8: a round on the normal board of 7 columns and 9 rows, its pause, its end and the rating. */
public class RoundTest {
	private static HeadlessGame h;
	private GameScreen round;

	@BeforeClass
	public static void startGame() {
		h = HeadlessGame.start(Collections.emptyMap());
	}

	@Before
	public void newRound() {
		// Both flags are cleared so that no rating window opens over the new round.
		h.run(() -> h.game.showrate = h.game.voting = false);
		round = startRound();
	}

	private GameScreen startRound() {
		h.run(() -> {
			h.game.difficulty = 2;
			h.game.goToScreen(Assets.GAME);
		});
		return (GameScreen) h.call(h.game::getScreen);
	}

	private Preferences prefs() {
		return h.call(() -> Gdx.app.getPreferences("MathBalls"));
	}

	private Ball ball(int column, int row) {
		return h.call(() -> HeadlessGame.<Array<Array<Ball>>>field(round, "balls").get(column).get(row));
	}

	/** Every ball a plain 1 of its own colour, then the given ones: {column, row, colour, number, bonus}. */
	private void board(int[]... balls) {
		h.run(() -> {
			Array<Array<Ball>> columns = field(round, "balls");
			// Colours start at 10 and rise with each ball, so no two filler balls match and no
			// chain forms outside the given ones. By the tests below, nbonus -1 is a plain ball, 0
			// a joker, 1 line, 2 square, 3 random and 4 time.
			int colour = 10;
			for (Array<Ball> column : columns) {
				for (Ball b : column) {
					b.number = 1;
					b.color = colour++;
					b.nbonus = -1;
				}
			}
			for (int[] b : balls) {
				Ball ball = columns.get(b[0]).get(b[1]);
				ball.color = b[2];
				ball.number = b[3];
				ball.nbonus = b[4];
			}
		});
	}

	/** A drag through the centres of these cells: column, row, column, row... */
	private void link(int... cells) {
		float[] points = new float[cells.length];
		// Columns are 68 wide and rows 72 high above y 79, so each point lies 34 right and 32 up
		// from a ball's corner; cell (2, 0) becomes (170, 111).
		for (int i = 0; i < cells.length; i += 2) {
			points[i] = 34 + 68 * cells[i];
			points[i + 1] = 111 + 72 * cells[i + 1];
		}
		h.drag(points);
	}

	private long score() {
		return h.call(() -> HeadlessGame.<GameScreen.Score>field(round, "score").getScore());
	}

	private void waitForScore(long score) {
		// Also waits for ballsReady, so the next drag starts only after the cleared balls have
		// been replaced.
		h.waitFor("score " + score, () -> score() == score && (boolean) field(round, "ballsReady"));
	}

	private List<Ball> onStage() {
		return h.actors(Ball.class);
	}

	@Test
	public void aChainOfThreeScoresTheProductOfItsNumbersAndNewBallsFallIn() {
		h.waitFor("the timer to count down", () -> (int) field(round, "timer") < 600);
		board(new int[] {0, 0, 0, 2, -1}, new int[] {1, 0, 0, 3, -1}, new int[] {2, 0, 0, 4, -1});
		List<Ball> chain = List.of(ball(0, 0), ball(1, 0), ball(2, 0));
		link(0, 0, 1, 0, 2, 0);
		// 2 x 3 x 4 = 24.
		waitForScore(24);
		for (Ball gone : chain) assertNull(gone.getStage());
		// 63 is the full 7 x 9 board: the three cleared balls are off the stage and three new ones
		// are already on it.
		assertEquals(63, onStage().size());
		h.waitFor("new balls to fall in", () -> ball(1, 8).getY() == 79 + 72 * 8);

		Ball placed = ball(3, 3);
		// The fall runs on a private TweenManager so that the test can advance it by hand; one
		// second of update brings the ball from 100 above back to its row.
		float back = h.call(() -> {
			TweenManager falls = new TweenManager();
			placed.setFalling(falls);
			placed.setY(placed.getY() + 100);
			placed.animDown();
			falls.update(1);
			return placed.getY();
		});
		assertEquals("a ball sent up slides back to its place", 79 + 72 * 3, back, 0);
	}

	@Test
	public void aChainClearedWhileTheLastOnesScoreStillCountsUpAddsToItsWholeTotal() {
		board(new int[] {0, 0, 0, 2, -1}, new int[] {1, 0, 0, 3, -1}, new int[] {2, 0, 0, 4, -1},
				new int[] {4, 0, 1, 5, -1}, new int[] {5, 0, 1, 5, -1}, new int[] {6, 0, 1, 5, -1});
		link(0, 0, 1, 0, 2, 0);
		h.waitFor("the first chain to clear", () -> (boolean) field(round, "ballsReady"));
		link(4, 0, 5, 0, 6, 0);
		// 24 from 2 x 3 x 4 plus 125 from 5 x 5 x 5. The second drag starts as soon as ballsReady
		// is true.
		waitForScore(24 + 125);
	}

	@Test
	public void aChainOfTwoAStepOffColourAndAStepOutOfReachAreReleased() {
		board(new int[] {0, 0, 0, 2, -1}, new int[] {1, 0, 1, 3, -1}, new int[] {2, 0, 0, 4, -1},
				new int[] {0, 1, 0, 5, -1});
		// The first drag crosses (1, 0), whose colour differs, and the second links only two
		// balls; neither may score or remove anything, and every ball must end unchecked.
		link(0, 0, 1, 0, 2, 0);
		link(0, 0, 0, 1);
		HeadlessGame.sleep(1500);
		assertEquals(0, score());
		assertEquals(63, onStage().size());
		for (int[] cell : new int[][] {{0, 0}, {1, 0}, {2, 0}, {0, 1}}) assertFalse(ball(cell[0], cell[1]).checked);
	}

	@Test
	public void aJokerLinksAnyColourAndCountsItsNumber() {
		// The joker has colour 3 against the others' 2 and still links, and its number counts: 5 x
		// 2 x 3 = 30.
		board(new int[] {0, 0, 3, 5, 0}, new int[] {1, 0, 2, 2, -1}, new int[] {2, 0, 2, 3, -1});
		link(0, 0, 1, 0, 2, 0);
		waitForScore(30);
	}

	@Test
	public void eachBonusAddsTheProductOfTheBallsItClears() {
		// line: its whole column
		board(new int[] {0, 0, 0, 2, -1}, new int[] {1, 0, 0, 9, 1}, new int[] {2, 0, 0, 3, -1},
				new int[] {1, 4, 4, 5, -1});
		link(0, 0, 1, 0, 2, 0);
		// 6 is 2 x 3 for the chain, with the bonus ball's 9 in no product; 5 is column 1, whose
		// other balls are all 1 apart from the 5 in row 4.
		waitForScore(6 + 5);
		assertEquals(63, onStage().size());

		// square: the 3x3 block around it
		board(new int[] {0, 0, 0, 2, -1}, new int[] {1, 1, 0, 9, 2}, new int[] {2, 0, 0, 3, -1},
				new int[] {0, 2, 4, 7, -1}, new int[] {3, 1, 4, 8, -1});
		link(0, 0, 1, 1, 2, 0);
		// The block around (1, 1) covers columns 0 to 2 and rows 0 to 2 and adds 7 from (0, 2);
		// the 8 at (3, 1) lies outside it, and the chain's own 2 and 3 are not multiplied in
		// again.
		waitForScore(11 + 6 + 7);

		// random: as many more balls as the chain is long
		board(new int[] {0, 0, 0, 2, -1}, new int[] {1, 0, 0, 9, 3}, new int[] {2, 0, 0, 3, -1});
		List<Ball> before = onStage();
		link(0, 0, 1, 0, 2, 0);
		// 6 for the chain plus 1 for three more balls of 1; six balls leave the stage, the three
		// of the chain and three more.
		waitForScore(24 + 6 + 1);
		assertEquals(6, before.stream().filter(b -> b.getStage() == null).count());

		// time: a second a ball of the chain, up to 60
		board(new int[] {0, 0, 0, 2, -1}, new int[] {1, 0, 0, 9, 4}, new int[] {2, 0, 0, 3, -1});
		// Setting the timer and dragging share one task on the game thread, because drag runs
		// directly when it is already there, so no tick falls between them: 300 + 30 = 330, shown
		// as "+3 sec".
		int timer = h.call(() -> {
			HeadlessGame.setField(round, "timer", 300);
			link(0, 0, 1, 0, 2, 0);
			return field(round, "timer");
		});
		assertEquals(330, timer);
		h.label("+3 sec");
		// The time bonus adds nothing to the score: 31 + 6.
		waitForScore(31 + 6);

		// lines in five columns: 45 balls
		board(new int[] {0, 0, 0, 1, 1}, new int[] {1, 0, 0, 1, 1}, new int[] {2, 0, 0, 1, 1},
				new int[] {3, 0, 0, 1, 1}, new int[] {4, 0, 0, 1, 1});
		// Five line balls of 1 clear all 45 balls of columns 0 to 4; the chain adds 1 and the
		// columns add 5 between them.
		link(0, 0, 1, 0, 2, 0, 3, 0, 4, 0);
		waitForScore(37 + 1 + 5);
		assertEquals(63, onStage().size());
	}

	private PauseWindow pauseWindow() {
		// pw is null while no window is open; the window rests at y 260 once its slide ends.
		h.waitFor("the window to slide in", () -> field(round, "pw") != null && HeadlessGame.<PauseWindow>field(round, "pw").getY() == 260);
		return field(round, "pw");
	}

	private void pressInWindow(Object window, String field) {
		h.click(field(window, field));
	}

	@Test
	public void pausingKeepsTheBestScoreAndItsWindowResumesTogglesSoundRestartsAndLeaves() {
		// A stored best of 40 against a score of 30 must stay 40 on pause; it becomes 50 once the
		// score is 50.
		h.run(() -> prefs().putLong("hinorm", 40).flush());
		h.run(() -> HeadlessGame.<GameScreen.Score>field(round, "score").setScore(30));
		// A touch near the top-left corner, where the pause button lies.
		h.touch(36, 764);
		pauseWindow();
		assertEquals(2, h.game.state);
		assertEquals(40, prefs().getLong("hinorm"));
		pressInWindow(field(round, "pw"), "mb1");
		h.waitFor("play to resume", () -> field(round, "pw") == null && h.game.state == 1);

		h.run(() -> HeadlessGame.<GameScreen.Score>field(round, "score").setScore(50));
		h.key(Keys.ESCAPE);
		PauseWindow pause = pauseWindow();
		assertEquals(50, prefs().getLong("hinorm"));
		// sb turns sound off and stores that under "sound"; a second press turns it back on.
		pressInWindow(pause, "sb");
		assertFalse(h.game.issound);
		assertFalse(prefs().getBoolean("sound", true));
		pressInWindow(pause, "sb");
		assertTrue(h.game.issound);

		GameScreen paused = round;
		// mb2 makes a new GameScreen at the same difficulty; round is reassigned so that later
		// field reads reach the new one.
		pressInWindow(pause, "mb2");
		assertNotSame(paused, round = (GameScreen) h.call(h.game::getScreen));
		assertEquals(2, h.game.difficulty);

		h.key(Keys.ESCAPE);
		int ads = h.adsAsked;
		pressInWindow(pauseWindow(), "mb3");
		assertTrue(h.call(h.game::getScreen) instanceof MenuScreen);
		// Leaving for the menu asks for exactly one ad.
		assertEquals(ads + 1, h.adsAsked);
	}

	@Test
	public void atZeroTheRoundEndsStoringTheBestWhichItsWindowShowsAndShares() {
		h.run(() -> prefs().putLong("hinorm", 100).flush());
		int ads = h.adsAsked;
		h.run(() -> {
			HeadlessGame.<GameScreen.Score>field(round, "score").setScore(150);
			// A timer of 43 brings up the big countdown; a timer of 3 then ends the round soon
			// after.
			HeadlessGame.setField(round, "timer", 43);
		});
		Label countdown = field(round, "bigtimer");
		h.waitFor("the countdown to show 5", () -> countdown.getText().toString().equals("5"));
		h.run(() -> HeadlessGame.setField(round, "timer", 3));
		PauseWindow over = pauseWindow();
		assertEquals(150, prefs().getLong("hinorm"));
		h.label("Game over");
		h.label("150");
		h.waitFor("an ad", () -> h.adsAsked == ads + 1);
		// The share control is the image, 64 wide, that sits directly in the game-over window.
		h.click(h.actors(Image.class).stream().filter(i -> i.getParent() == over && i.getWidth() == 64).findFirst().get());
		assertEquals(List.of(150L), h.shared);

		pressInWindow(over, "mb1");
		assertNotSame(round, round = (GameScreen) h.call(h.game::getScreen));

		h.run(() -> HeadlessGame.setField(round, "timer", 3));
		pauseWindow();
		// State 3 marks the game as over, and BACK from there goes to the menu.
		assertEquals(3, h.game.state);
		h.key(Keys.BACK);
		assertTrue(h.call(h.game::getScreen) instanceof MenuScreen);
	}

	private RatingWindow ratingAfterAnAd() {
		h.run(() -> {
			// HeadlessGame answers showAd by calling sayClosed, which sets showrate while voting
			// is on, so the next round opens the rating window and clears both flags.
			prefs().remove("novote");
			h.game.voting = true;
			h.game.showAd();
		});
		round = startRound();
		RatingWindow rating = h.actors(RatingWindow.class).get(0);
		assertFalse(h.game.voting || h.game.showrate);
		h.waitFor("the rating window to slide in", () -> rating.getY() == 200);
		return rating;
	}

	@Test
	public void afterAnAdTheNextRoundAsksForARatingWhoseTopConfirmedOffersTheStore() {
		RatingWindow rating = ratingAfterAnAd();
		assertEquals(2, h.game.state);
		pressInWindow(rating, "mb1");
		h.label("Thank you! Would you rate it in the store too?");
		// Confirming the top rating and then the store question stores novote and opens the store
		// page.
		pressInWindow(rating, "mb1");
		assertTrue(prefs().getBoolean("novote", false));
		assertTrue(h.opened.contains("market://details?id=com.example.game"));
		h.waitFor("play to resume", () -> rating.getStage() == null && h.game.state == 1);

		RatingWindow lower = ratingAfterAnAd();
		// Touches a point inside the window, which rests at y 200, before confirming; play resumes
		// with no store question checked.
		h.touch(40 + 86 + 35, 200 + 180 + 35);
		pressInWindow(lower, "mb1");
		h.waitFor("play to resume", () -> lower.getStage() == null && h.game.state == 1);

		RatingWindow later = ratingAfterAnAd();
		// mb2 puts the rating off, which leaves novote unset.
		pressInWindow(later, "mb2");
		h.waitFor("play to resume", () -> later.getStage() == null && h.game.state == 1);
		assertFalse(prefs().getBoolean("novote", false));
	}
}
