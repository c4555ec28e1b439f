/*
 * Stand-in for the ad SDK's AdTracker (jp.co.jalnelin.core.tracking), which no registry serves
 * here: it records the outcome of the last post that it is told of, and logs it.
 */
package jp.co.jalnelin.core.tracking.net;

import android.util.Log;

import java.util.List;

public class AdTracker {
	// Null until an outcome is reported.
	public static Boolean lastSuccess;
	public static List lastFailureUrls;

	public static void reportSuccess() {
		lastSuccess = true;
		lastFailureUrls = null;
		Log.i("AdTracker", "success");
	}

	public static void reportFailure(List failureUrls) {
		lastSuccess = false;
		lastFailureUrls = failureUrls;
		Log.i("AdTracker", "failure: " + failureUrls);
	}
}
