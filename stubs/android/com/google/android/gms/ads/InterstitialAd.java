// Stand-in for the AdMob SDK (an ad service, not rebuilt here): a full-screen ad that shows nothing.
// It is loaded later on the main thread after loadAd, and show() reports at once that it was closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		main.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		main.post(new Runnable() {
			@Override
			public void run() {
				// No onAdOpened first and no wait for dismissal, unlike AdMob.
				if (listener != null) listener.onAdClosed();
			}
		});
	}
}
