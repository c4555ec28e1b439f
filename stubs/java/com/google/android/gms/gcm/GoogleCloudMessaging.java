/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves here: it reads
 * a received message's type from its intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	// "send_error" and "deleted_messages" come in the message_type extra; a message has none.
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
