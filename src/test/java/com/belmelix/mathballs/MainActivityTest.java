/*
 * Runs the Android activity under Robolectric, with a shadow for Android graphics and libGDX's
 * Android backend instrumented, and checks its layout, its Flurry session, its share chooser and
 * its interstitial ads. Each test builds a fresh activity through setup(), which carries it
 * through create, start and resume. It calls idle() wherever work posted to the main looper must
 * run before the asserts.
 */
package com.belmelix.mathballs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The Android start, with Robolectric as its host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class MainActivityTest {
	/**
	 * The store page that every shared text must end with.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.belmelix.mathballs";

	/** The device loads libGDX's native library from the app; here no job calls into it. */
	@Before
	public void noNativeLibrary() {
		GdxNativesLoader.disableNativesLoading = true;
	}

	/**
	 * Runs the tasks queued on the main looper so far, such as layout passes and posted callbacks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheGameWithABannerBelowItAndRunsAFlurrySession() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		idle();
		// The game view's parent is the RelativeLayout that holds both views. Child 1 is the ad
		// banner, and it lies over the bottom edge of the game view, which fills the whole layout.
		RelativeLayout content = (RelativeLayout) activity.gameView.getParent();
		View banner = content.getChildAt(1);
		assertTrue(banner instanceof AdView);
		assertEquals(content.getWidth(), activity.gameView.getWidth());
		assertEquals(content.getHeight(), activity.gameView.getHeight());
		assertEquals(content.getHeight(), banner.getBottom());
		assertTrue(banner.getHeight() > 0);
		assertEquals(Color.BLACK, ((ColorDrawable) banner.getBackground()).getColor());
		// An interstitial is already loaded right after setup, so a later showAd has one to
		// display.
		assertTrue(activity.interstitial.isLoaded());
		assertTrue(FlurryAgent.isSessionActive());

		// Pausing and stopping the activity ends the Flurry session that the start opened.
		controller.pause().stop();
		assertFalse(FlurryAgent.isSessionActive());
	}

	/**
	 * Shares through the activity, lets the main looper run the posted work, and takes the intent
	 * the activity started, which must be a chooser; the text intent rides inside it as
	 * EXTRA_INTENT.
	 */
	private static Intent shared(MainActivity activity, long score) {
		activity.share(score);
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser;
	}

	@Test
	public void shareOpensAChooserAroundATextNamingTheScoreInTheLocalesLanguage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent chooser = shared(activity, 1234);
		assertEquals("Share via:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("text/plain", text.getType());
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("scored 1234 points"));
		// The score appears in plain digits and the store page comes last; a score of 1 still
		// reads "1 points", so the text has no singular form.
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
		text = shared(activity, 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("scored 1 points"));

		// The default locale is changed only around the share call and restored in finally, so
		// later tests keep the old one. The Russian title and text that come back show that the
		// strings are looked up at the moment of sharing, not at start.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ru", "RU"));
		try {
			chooser = shared(activity, 4321);
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("Поделиться через:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("набрал 4321 очков"));
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
	}

	@Test
	public void aShownInterstitialOnCloseLoadsTheNextAndMakesTheRatingDueAndHidingOpensNothing() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The activity's private game field is read by reflection. voting is set so that closing
		// the ad sets showrate through sayClosed.
		MathBalls game = HeadlessGame.field(activity, "game");
		game.voting = true;
		InterstitialAd shown = activity.interstitial;
		activity.showAd(true);
		idle();
		// Closing the shown interstitial replaces it with a new one that is already loaded.
		assertNotSame(shown, activity.interstitial);
		assertTrue(activity.interstitial.isLoaded());
		assertTrue(game.showrate);

		// showAd(false) must start no activity.
		activity.showAd(false);
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
