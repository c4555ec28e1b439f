/*
 * Sends one Adjust event whose token, revenue amount and currency come from SprtActivity static
 * fields, which must be set before the task runs, then logs those values.
 */
package com.zaldarix.sprt;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

final class AdjustRevenueEventTask implements Runnable
{
    public void run()
    {
		AdjustEvent adjustEvent = new AdjustEvent(SprtActivity.s_ad_token);
		adjustEvent.setRevenue(SprtActivity.s_ad_revenue, SprtActivity.s_ad_currency);
	    Adjust.trackEvent(adjustEvent);
	    Log.d(SprtActivity.TAG, "AdjustRevenueEvent: token="+ SprtActivity.s_ad_token +" revenue="+ SprtActivity.s_ad_revenue +" currency="+ SprtActivity.s_ad_currency);
    }
}
