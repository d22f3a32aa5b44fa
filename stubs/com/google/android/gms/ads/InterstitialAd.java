/*
 * Stand-in for the ad SDK's InterstitialAd, which no registry here serves. There is no ad
 * network: loadAd() marks the ad loaded, and show() logs what a real network would show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Loaded at once with no request made, whereas the SDK loads asynchronously.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "A real ad network would show the interstitial ad of unit " + adUnitId);
	}
}
