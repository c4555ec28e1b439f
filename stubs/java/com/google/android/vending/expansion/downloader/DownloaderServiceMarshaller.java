// Stand-in for the APK expansion downloader library, which no registry serves here: the
// service's side of the Messenger link (the client's requests as messages, and back).
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	private static final int MSG_REQUEST_CLIENT_UPDATE = 1;

	/** The service as its client reaches it through the service's Messenger m. */
	public static IDownloaderService CreateProxy(final Messenger m) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				msg.replyTo = clientMessenger;
				try {
					m.send(msg);
				} catch (RemoteException e) {
					Log.w("DownloaderService", "service gone", e);
				}
			}
		};
	}

	/** The service's Messenger (main looper), which hands the client's requests to service. */
	public static Messenger CreateStub(final IDownloaderService service) {
		return new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only this request is handled; the library also takes pause, resume and abort.
				if (msg.what == MSG_REQUEST_CLIENT_UPDATE) {
					service.onClientUpdated(msg.replyTo);
				}
			}
		});
	}
}
