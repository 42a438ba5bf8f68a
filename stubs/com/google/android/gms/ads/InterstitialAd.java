// Stand-in for Google Play services' InterstitialAd: a full-screen ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/** Always false: no ad is ever loaded. */
	public boolean isLoaded() {
		return false;
	}

	/** Nothing to show, since nothing loads. */
	public void show() {
	}
}
