/*
 * Stand-in for android.support.v4.app.aj, the support library's obfuscated notification builder,
 * which no registry serves here (Maven Central has support-v4 only as r7, without it). Each call
 * hands on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class aj {
	private final Notification.Builder builder;

	public aj(Context context) {
		builder = new Notification.Builder(context);
	}

	public aj a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	public aj b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public aj a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public aj c(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	public aj a(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	public aj b(int defaults) {
		builder.setDefaults(defaults);
		return this;
	}

	public aj a(PendingIntent contentIntent) {
		builder.setContentIntent(contentIntent);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
