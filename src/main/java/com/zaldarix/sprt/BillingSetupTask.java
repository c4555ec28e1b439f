/*
 * Creates the activity's IabHelper with its purchase key when none exists, then starts setup with
 * BillingSetupListener receiving the result.
 */
package com.zaldarix.sprt;

import android.util.Log;

import com.zaldarix.billing.IabHelper;

class BillingSetupTask implements Runnable
{
	// コンストラクタ
	BillingSetupTask(SprtActivity activity)
	{
		// 引数の退避
		this.activity = activity;
	}

	public void run()
	{
		Log.d(SprtActivity.TAG, "Initialize Helper.");
		if (activity.mHelper == null) {
			try {
				activity.mHelper = new IabHelper(SprtActivity.own, activity.getPurchaseKey());
			} catch (Exception e) {
				return;
			}
		}
		if (activity.mHelper == null) return;
		// A helper that has already finished setup is not set up again.
		if (activity.mHelper.isSetupDone()) return;
		Log.d(SprtActivity.TAG, "Starting Helper setup.");
		activity.mHelper.startSetup(new BillingSetupListener(this));
	}

	final SprtActivity activity;
}
