/*
 * Tells the shared notification receiver base which activity to open and which drawable to show as
 * the icon.
 */
package com.valvirio.android_googleplay.popupstory;

import com.zaldarix.sprt.NotificationBaseReceiver;

public class NotificationReceiver extends NotificationBaseReceiver {
	@Override
	protected Class getActivityClass() {
		return MainActivity.class;
	}
	
	@Override
	protected int getIcon() {
		return R.drawable.ic_notification;
	}
}
