// Stand-in for the AdMob SDK (an ad service, not rebuilt here): shows no ads.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * The device id is ignored, unlike AdMob.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
