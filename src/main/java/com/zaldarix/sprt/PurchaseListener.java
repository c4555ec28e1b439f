/*
 * Receives the end of a store purchase flow and reports it to the engine through
 * JNILib.onPurchase. Each failure is reported with a null SKU, state -1, the result's message and
 * a null signature; a verified purchase passes its SKU, purchase state, Base64 of its original
 * JSON and its signature.
 */
package com.zaldarix.sprt;

import android.util.Base64;
import android.util.Log;

import com.zaldarix.billing.IabResult;
import com.zaldarix.billing.OnIabPurchaseFinishedListener;
import com.zaldarix.billing.Purchase;

class PurchaseListener implements OnIabPurchaseFinishedListener
{
	// コンストラクタ
	PurchaseListener(SprtActivity activity)
	{
		// 引数の退避
		this.activity = activity;
	}

	public void
	onIabPurchaseFinished(IabResult result, Purchase purchase)
	{
		Log.d(SprtActivity.TAG, "Purchase finished: " + result + ", purchase: " + purchase);
		// A missing helper, a null purchase or a failed result all end here; the failure check
		// must come before any use of purchase.
		if (activity.mHelper == null || purchase == null || result.isFailure()) {
			Log.d(SprtActivity.TAG, "purchase: OnIabPurchaseFinishedListener: "+result.getMessage());
			JNILib.onPurchase(null, -1, result.getMessage(), null);
			return;
		}
		if (!activity.verifyDeveloperPayload(purchase)) {
			Log.d(SprtActivity.TAG, "purchase: OnIabPurchaseFinishedListener: unknown");
			JNILib.onPurchase(null, -1, result.getMessage(), null);
			return;
		}
		Log.d(SprtActivity.TAG, "purchase: OnIabPurchaseFinishedListener: verify: "+purchase.getPurchaseState());
		// The JSON is encoded with Base64.DEFAULT from getBytes in the platform's default charset.
		JNILib.onPurchase(purchase.getSku(), purchase.getPurchaseState(), Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.DEFAULT), purchase.getSignature());
	}

	final SprtActivity activity;
}
