package com.belmelix.mathballs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

/**
 * The game's texts, from the bundle data/strings for the default locale.
 */
public class LanguagesManager {
	/**
	 * Reads the default locale once, when the manager is built; later changes to the default are
	 * not seen.
	 */
	private final I18NBundle bundle = I18NBundle.createBundle(Gdx.files.internal("data/strings"), Locale.getDefault());

	public String getString(String key) {
		return bundle.get(key);
	}
}
