/*
 * Configures the shared base activity with a sender id, a purchase key and the receiver class it
 * should use for notifications.
 */
package com.valvirio.android_googleplay.popupstory;

import com.zaldarix.sprt.SprtActivity;

public class MainActivity extends SprtActivity {

	@Override
	protected String getAPIKey() {
		return "YOUR_GCM_SENDER_ID";
	}

	@Override
	protected Class getNotificationClass() {
		return NotificationReceiver.class;
	}

	@Override
	protected String getPurchaseKey() {
		return "YOUR_BASE64_PUBLIC_KEY";
	}
}
