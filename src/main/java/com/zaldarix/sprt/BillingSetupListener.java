/*
 * Receives the billing setup result. On failure, or when the activity's helper is gone, it tears
 * billing down through DestroyIab. On success it starts an asynchronous inventory query whose
 * result goes to mGotInventoryListener.
 */
package com.zaldarix.sprt;

import android.util.Log;

import com.zaldarix.billing.IabResult;
import com.zaldarix.billing.OnIabSetupFinishedListener;

class BillingSetupListener implements OnIabSetupFinishedListener
{
	// コンストラクタ
	BillingSetupListener(BillingSetupTask activity)
	{
		// 引数の退避
		outer = activity;
	}

	public void
	onIabSetupFinished(IabResult result)
	{
		Log.d(SprtActivity.TAG, "Setup finished.");
		// mHelper may have been cleared while setup was in flight, so it is checked before it is
		// used.
		if ( !result.isSuccess() || outer.activity.mHelper == null) {
			Log.d(SprtActivity.TAG, "Problem setting up in-app billing: " + result);
			outer.activity.DestroyIab();
		} else {
			// queryInventoryAsync throws IllegalStateException when the helper is not set up; such
			// errors are printed and otherwise dropped.
			try {
				outer.activity.mHelper.queryInventoryAsync(outer.activity.mGotInventoryListener);
			} catch (IllegalStateException e) {
				System.out.println("onIabSetupFinished IllegalStateException"+e.getCause()+":"+e.getLocalizedMessage());
			} catch (NullPointerException e) {
				System.out.println("onIabSetupFinished NullPointerException:"+e.getCause()+":"+e.getLocalizedMessage());
				e.printStackTrace();
			} catch (Exception e) {
				// その他の例外は無視
			} finally {
			}
		}
	}

	final BillingSetupTask outer;
}
