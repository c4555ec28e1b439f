/*
 * Sends one Adjust event with partner parameters built from the tab-separated key and value
 * strings in SprtActivity static fields.
 */
package com.zaldarix.sprt;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

final class AdjustWithPartnerTask implements Runnable
{
    public void run()
    {
		AdjustEvent adjustEvent = new AdjustEvent(SprtActivity.s_ad_token);
		Log.d(SprtActivity.TAG, "AdjustWithPartner: token="+ SprtActivity.s_ad_token);
		String[] keys = SprtActivity.s_ad_keys.split("\t");
		// Limit -1 keeps trailing empty values, so keys "a\tb" with values "x\t" give b an empty
		// value; values need at least as many fields as keys.
		String[] values = SprtActivity.s_ad_values.split("\t", -1);
		for (int i = 0; i < keys.length; i++) {
		    adjustEvent.addPartnerParameter(keys[i], values[i]);
		    Log.d(SprtActivity.TAG, "--> key="+ keys[i] +" value="+ values[i]);
		}
	    Adjust.trackEvent(adjustEvent);
    }
}
