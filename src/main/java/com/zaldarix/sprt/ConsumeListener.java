/*
 * Receives the outcome of IabHelper.consumeAsync on the UI thread and logs the purchase with its
 * result.
 */
package com.zaldarix.sprt;

import android.util.Log;

import com.zaldarix.billing.IabResult;
import com.zaldarix.billing.OnConsumeFinishedListener;
import com.zaldarix.billing.Purchase;

class ConsumeListener implements OnConsumeFinishedListener
{
	// コンストラクタ
	ConsumeListener(SprtActivity activity)
	{
		// 引数の退避
		this.activity = activity;
	}

	public void onConsumeFinished(Purchase purchase, IabResult result)
	{
		// Both objects print through their toString, so the log shows the purchase's raw JSON and
		// the result message with any response code.
		Log.d(SprtActivity.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		// If we were disposed of in the meantime, quit.
		if (activity.mHelper == null) return;
		if (result.isSuccess()) {
		}
	}

	final SprtActivity activity;
}
