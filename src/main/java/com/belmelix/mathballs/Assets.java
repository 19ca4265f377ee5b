/*
 * Holds one shared AssetManager and the paths of the textures, sounds and music track the game
 * uses. load only queues these files on the manager, so the caller must drive the manager until
 * loading finishes before fetching anything. dispose or clear later releases what was loaded.
 */
package com.belmelix.mathballs;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;

public class Assets {
	/**
	 * Static, so every screen reads assets from the same manager and a single dispose frees them
	 * all.
	 */
	public static final AssetManager manager = new AssetManager();

	public static final String title = "data/title.png";
	public static final String back = "data/back.png";
	public static final String balls = "data/balls.png";
	public static final String circles = "data/circles.png";
	public static final String hover = "data/hover.png";
	public static final String mbuts = "data/menubuts.png";
	public static final String bonuses = "data/bonuses.png";
	public static final String banner = "data/banner1.png";
	public static final String bonus = "data/bonusback.png";
	public static final String arrow = "data/arrow.png";
	public static final String dot = "data/dot.png";
	public static final String line = "data/line.png";
	public static final String topstrip = "data/topstrip.png";
	public static final String share = "data/share.png";
	public static final String cb = "data/cb.png";
	public static final String pauseback = "data/pauseback.png";
	public static final String soundicon = "data/sound.png";
	public static final String s1 = "data/sounds/1.mp3";
	public static final String s2 = "data/sounds/2.mp3";
	public static final String s3 = "data/sounds/3.mp3";
	public static final String s4 = "data/sounds/4.mp3";
	public static final String s5 = "data/sounds/5.mp3";
	public static final String s6 = "data/sounds/6.mp3";
	public static final String musicback = "data/sounds/back.mp3";
	public static final int HELP = 3;
	public static final int GAME = 1;

	public static void load() {
		// Linear min and mag filtering applies only to the files queued with this parameter, such
		// as the banners, help images and icons, so they scale smoothly; the rest use the loader
		// defaults.
		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.Linear;
		param.magFilter = Texture.TextureFilter.Linear;
		manager.load(title, Texture.class);
		manager.load(back, Texture.class);
		manager.load(banner, Texture.class,param);
		manager.load(share, Texture.class,param);
		manager.load(line, Texture.class);
		manager.load(balls, Texture.class);
		manager.load(mbuts, Texture.class);
		manager.load(hover, Texture.class);
		manager.load(circles, Texture.class);
		manager.load(topstrip, Texture.class);
		manager.load(arrow, Texture.class);
		manager.load(dot, Texture.class);
		manager.load(line, Texture.class);
		manager.load(bonus, Texture.class);
		manager.load(bonuses, Texture.class);
		manager.load(pauseback, Texture.class);
		manager.load("data/rushelp.png", Texture.class,param);
		manager.load("data/enghelp.png", Texture.class,param);
		manager.load("data/bannereng.png", Texture.class,param);
		manager.load("data/bannerrus.png", Texture.class,param);
		manager.load(soundicon, Texture.class,param);
		manager.load(cb, Texture.class,param);
		// Short effects are queued as Sound, which libGDX keeps in memory, while the background
		// track below is queued as Music, which libGDX streams.
		manager.load(s1, Sound.class);
		manager.load(s2, Sound.class);
		manager.load(s3, Sound.class);
		manager.load(s4, Sound.class);
		manager.load(s5, Sound.class);
		manager.load(s6, Sound.class);
		manager.load(musicback, Music.class);
	}

	public static void dispose() {
		// Frees every loaded asset together with the manager itself.
		manager.dispose();
	}

	public static void clear() {
		// Unloads every asset and empties the load queue but keeps the manager, so load can queue
		// the files again.
		manager.clear();
	}

}
