/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves here: it reads
 * a received message's type from its intent. The GCM server isn't here either: a registration id
 * is computed from the app's package and the sender id, so the same app and sender get the same id.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	// Registers the app with the sender and returns its registration id.
	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String key = packageName + ":" + senderId;
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}

	// Unregisters the app. No server holds its id here, so there is nothing to revoke.
	public void unregister() throws IOException {
	}

	// "send_error" and "deleted_messages" come in the message_type extra; a message has none.
	public String getMessageType(Intent intent) {
		// Never null here, while the library returns null for intents other than GCM's receive
		// action.
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
