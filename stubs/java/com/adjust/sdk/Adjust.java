/*
 * Stand-in for the Adjust SDK's Adjust (an ad-attribution service's SDK, com.adjust.sdk:
 * adjust-android), which no registry serves here. It logs what the app tracks, with every value,
 * under the tag "Adjust"; nothing is sent anywhere.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
	private static final String TAG = "Adjust";

	public static void onCreate(AdjustConfig config) {
		Log.i(TAG, "onCreate: appToken=" + config.appToken + " environment=" + config.environment
				+ " logLevel=" + config.logLevel);
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void trackEvent(AdjustEvent event) {
		Log.i(TAG, "trackEvent: " + event);
	}
}
