// Stand-in for the AdMob SDK (an ad service, not rebuilt here): shows no ads.
package com.google.android.gms.ads;

/** A banner's size in dp; a width of -1 fills the screen's width. */
public final class AdSize {
	/**
	 * Fixed height, unlike AdMob's.
	 */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width, height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
