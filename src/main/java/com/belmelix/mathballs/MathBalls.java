package com.belmelix.mathballs;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The game: shared batch, fonts, language strings and settings, and the switch between screens.
 * Platform requests (ads, sharing) go to the handler that the start passes in.
 */
public class MathBalls extends Game {
	public SpriteBatch batch;
	/** Ball numbers and button captions, medium labels and the timer, large scores and titles,
	 * small captions, and the big last-seconds countdown. */
	public BitmapFont fonts, fontm, fontl, fontt, fontx;
	public LanguagesManager lang;
	/** True until MenuScreen has seen Assets.manager finish loading. */
	public boolean loading = true;
	/** This is the free edition. */
	public boolean paid = false;
	/**
	 * voting stays on while the preferences hold no "novote" key; sayClosed sets showrate only
	 * while voting.
	 */
	public boolean issound, voting, showrate;
	/** 1 easy, 2 normal, 3 hard. */
	public int difficulty = 2;
	/** 1 playing, 2 a window open, 3 game over. */
	public int state;
	public Music backMusic;
	private IActivityRequestHandler handler;

	public MathBalls(IActivityRequestHandler handler) {
		this.handler = handler;
	}

	@Override
	public void create() {
		batch = new SpriteBatch();
		fonts = font(2f);
		fontm = font(2.2f);
		fontl = font(3f);
		fontt = font(1.6f);
		fontx = font(12f);
		lang = new LanguagesManager();
		Preferences prefs = Gdx.app.getPreferences("MathBalls");
		issound = prefs.getBoolean("sound", true);
		// Any "novote" entry turns voting off, whatever value it holds.
		voting = !prefs.contains("novote");
		// Keeps the Android back key for the screens instead of letting it close the app.
		Gdx.input.setCatchBackKey(true);
		setScreen(new MenuScreen(this));
	}

	private BitmapFont font(float scale) {
		BitmapFont font = new BitmapFont();
		font.setScale(scale);
		return font;
	}

	/** 1 a new round, 2 the menu, 3 help, 4 high scores. */
	public void goToScreen(int screen) {
		// 1 and 3 are Assets.GAME and Assets.HELP; any number not listed leaves the current screen
		// in place.
		switch (screen) {
		case Assets.GAME: setScreen(new GameScreen(this)); break;
		case 2: setScreen(new MenuScreen(this)); break;
		case Assets.HELP: setScreen(new HelpScreen(this)); break;
		case 4: setScreen(new HSScreen(this)); break;
		}
	}

	/** From PauseWindow: 1 resume, 2 restart at the same difficulty, 3 the menu. */
	public void doAction(int action) {
		switch (action) {
		// Valid only while a GameScreen is current; any other screen fails the cast.
		case 1: ((GameScreen) getScreen()).removeWindow(); break;
		case 2: goToScreen(Assets.GAME); break;
		case 3: goToScreen(2); break;
		}
	}

	public void play(Sound sound, float volume) {
		if (issound) sound.play(volume);
	}

	public void music(boolean on) {
		// Fetched on first use, so musicback must have finished loading in Assets.manager by then.
		if (backMusic == null) backMusic = Assets.manager.get(Assets.musicback, Music.class);
		// With sound off, asking for music stops it instead.
		if (on && issound) {
			backMusic.setLooping(true);
			backMusic.play();
		} else backMusic.stop();
	}

	public void showAd() {
		if (!paid) handler.showAd(true);
	}

	public void share(long score) {
		handler.share(score);
	}

	/** The platform's word that an ad was closed: while voting, the next round asks for a rating. */
	public void sayClosed() {
		if (voting) showrate = true;
	}

	/** Round start 700 + difficulty, round end 710 + difficulty, rating answers 50, 51, 61, 62. */
	public void sayRate(int event) {
		Gdx.app.log("event", String.valueOf(event));
	}

	@Override
	public void dispose() {
		// super.dispose hides the current screen before the shared assets and batch are released.
		super.dispose();
		Assets.dispose();
		batch.dispose();
	}
}
