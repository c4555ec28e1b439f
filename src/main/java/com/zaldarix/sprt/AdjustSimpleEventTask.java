/*
 * Sends one Adjust event carrying only the token in SprtActivity.s_ad_token, which must be set
 * before running, and logs it.
 */
package com.zaldarix.sprt;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

final class AdjustSimpleEventTask implements Runnable
{
    public void run()
    {
		AdjustEvent adjustEvent = new AdjustEvent(SprtActivity.s_ad_token);
	    Adjust.trackEvent(adjustEvent);
	    Log.d(SprtActivity.TAG, "AdjustSimpleEvent: token="+ SprtActivity.s_ad_token);
    }
}
