/*
 * Stand-in for the ad network's Prm class, which no registry here serves. There is no ad
 * network: runAppWall() logs what a real network would show.
 */
package com.mwidxae.mkzbrxc28456;

import android.app.Activity;
import android.util.Log;

public class Prm {

	public Prm(Activity activity, Object listener, boolean caching) {
	}

	public void runAppWall() {
		Log.i("Prm", "A real ad network would show its app wall");
	}
}
