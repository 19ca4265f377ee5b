/*
 * Declares two callbacks: one takes a boolean flag, the other a long score.
 */
package com.belmelix.mathballs;

public interface IActivityRequestHandler {
	public void showAd(boolean show);
	public void share(long score);
	
}
