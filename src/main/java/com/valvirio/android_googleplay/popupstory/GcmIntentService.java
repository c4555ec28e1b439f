/*
 * Gives the shared GCM intent service base this app's launch activity, its notification title and
 * its notification icon.
 */
package com.valvirio.android_googleplay.popupstory;

import com.zaldarix.sprt.GcmBaseIntentService;

public class GcmIntentService extends GcmBaseIntentService {

    public GcmIntentService() {
    	super("GcmIntentService");
    }

    @Override
    protected Class getActivityClass() {
    	return MainActivity.class;
    }

	@Override
	protected String getTitle() {
        return "POPUP STORY";
	}

	@Override
	protected int getIcon() {
		return R.drawable.ic_notification;
	}
}
