/*
 * Points the shared GCM broadcast receiver base at this app's GcmIntentService by class name.
 */
package com.valvirio.android_googleplay.popupstory;

import com.zaldarix.sprt.GcmBaseBroadcastReceiver;

public class GcmBroadcastReceiver extends GcmBaseBroadcastReceiver {
	@Override
	protected String getGcmServiceName() {
		return GcmIntentService.class.getName();
	}
}
