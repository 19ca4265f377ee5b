package com.belmelix.mathballs;

public final class BuildConfig {

	public final static boolean DEBUG = false;
}
