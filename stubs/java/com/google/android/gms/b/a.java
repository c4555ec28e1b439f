/*
 * Stand-in for com.google.android.gms.b.a, the obfuscated GCM client of Google Play services, which
 * no registry serves here. The GCM server isn't here either: a registration id is computed from
 * the app's package and the sender id, so the same app and sender get the same id.
 */
package com.google.android.gms.b;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class a {
	private final String packageName;

	private a(Context context) {
		packageName = context.getPackageName();
	}

	public static a a(Context context) {
		return new a(context);
	}

	// Registers the app with the sender and returns its registration id.
	public String a(String senderId) throws IOException {
		if (senderId == null || senderId.length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String key = packageName + ":" + senderId;
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}

	// Unregisters the app. No server holds its id here, so there is nothing to revoke.
	public void a() throws IOException {
	}
}
