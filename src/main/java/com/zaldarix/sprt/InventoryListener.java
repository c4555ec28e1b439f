/*
 * Takes the result of the inventory query started after billing setup and passes each owned
 * purchase in state 0 to native code for recovery. The Inventory holds only purchases whose
 * signature verified, and each is sent with its raw JSON base64-encoded and its signature as
 * given.
 */
package com.zaldarix.sprt;

import android.util.Base64;
import android.util.Log;

import com.zaldarix.billing.IabResult;
import com.zaldarix.billing.Inventory;
import com.zaldarix.billing.Purchase;
import com.zaldarix.billing.QueryInventoryFinishedListener;

import java.util.List;

class InventoryListener implements QueryInventoryFinishedListener
{
	// コンストラクタ
	InventoryListener(SprtActivity activity)
	{
		// 引数の退避
		this.activity = activity;
	}

	public void
	onQueryInventoryFinished(IabResult result, Inventory inventory)
	{
		Log.d(SprtActivity.TAG, "Query inventory finished.");
		// Stops if the helper was disposed meanwhile, or if the query returned no inventory or
		// failed.
		if (activity.mHelper == null) return;
		if (inventory == null) return;
		if (result.isFailure()) return;
		List<Purchase> list = inventory.getAllPurchases();
		if (list == null) return;
		for (Purchase purchase: list) {
			Log.d(SprtActivity.TAG, "purchase: recover: "+purchase.getPurchaseState()+": "+purchase.getSku()+": "+purchase);
			// Purchases in other states are only logged.
			if (purchase.getPurchaseState() == 0) {
				// getBytes uses the platform charset, and Base64.DEFAULT inserts line breaks,
				// which native code receives as part of the string.
				JNILib.onPurchaseRecover(purchase.getSku(), Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.DEFAULT), purchase.getSignature());
			}
		}
	}

	final SprtActivity activity;
}
