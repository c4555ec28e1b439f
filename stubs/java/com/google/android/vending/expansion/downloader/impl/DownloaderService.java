// Stand-in for the APK expansion downloader library, which no registry serves here: the
// download service. A download needs the file's address from the store's licence server,
// which is not here: its stand-in refuses every app, so a needed download ends unlicensed.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public abstract class DownloaderService extends Service implements IDownloaderService {
	private final Messenger mMessenger = DownloaderServiceMarshaller.CreateStub(this);
	private IDownloaderClient mClient;
	/** The last state reached, 0 before any download was tried. */
	private int mState;

	/** The app's licence key (base64), for the licence server's answer. */
	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	/** The receiver that an alarm reaches to start the service again. */
	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/** Started by DownloaderClientMarshaller when the file is missing: tries the download. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w("DownloaderService", "licence server refused " + getPackageName() + ": nothing downloaded");
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** A client registers its Messenger; it hears the last state at once. */
	@Override
	public void onClientUpdated(Messenger clientMessenger) {
		mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
		if (mState != 0) {
			mClient.onDownloadStateChanged(mState);
		}
	}

	private void setState(int state) {
		mState = state;
		if (mClient != null) {
			mClient.onDownloadStateChanged(state);
		}
	}
}
