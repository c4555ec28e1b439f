// Stand-in for the APK expansion downloader library, which no registry serves here: starting
// the download service when the expansion file is missing, and the client's side of the
// Messenger link (the service's state and progress as messages, and back).
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	/** The extra of the service's start intent: what opens the app from the download's notice. */
	private static final String EXTRA_PENDING_INTENT = "EPI";
	private static final int MSG_STATE = 10;
	private static final int MSG_PROGRESS = 11;
	private static final String TOTAL = "total";
	private static final String PROGRESS = "progress";

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		return start(context, notificationClient, serviceClass);
	}

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		return start(context, notificationClient, serviceClass);
	}

	// The file's size comes from the licence server, so the main file of the app's version being
	// at the save path is what counts here.
	private static int start(Context context, Parcelable notificationClient, Class<?> serviceClass)
			throws NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (new File(Helpers.getSaveFilePath(context),
				Helpers.getExpansionAPKFileName(context, true, versionCode)).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
		return DOWNLOAD_REQUIRED;
	}

	/** The client's stub: binds to serviceClass and hands the service's messages to client. */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_STATE :
							client.onDownloadStateChanged(msg.arg1);
							break;
						case MSG_PROGRESS :
							Bundle b = msg.getData();
							client.onDownloadProgress(new DownloadProgressInfo(b.getLong(TOTAL), b.getLong(PROGRESS)));
							break;
					}
				}
			});
			private final ServiceConnection mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			private boolean mBound;

			@Override
			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c) {
				if (mBound) {
					c.unbindService(mConnection);
					mBound = false;
				}
			}

			@Override
			public Messenger getMessenger() {
				return mMessenger;
			}
		};
	}

	/** The client as the service reaches it through the client's Messenger m. */
	public static IDownloaderClient CreateProxy(final Messenger m) {
		return new IDownloaderClient() {
			@Override
			public void onServiceConnected(Messenger service) {
				// The binding is the client's own: nothing to send.
			}

			@Override
			public void onDownloadStateChanged(int newState) {
				send(Message.obtain(null, MSG_STATE, newState, 0));
			}

			@Override
			public void onDownloadProgress(DownloadProgressInfo progress) {
				Message msg = Message.obtain(null, MSG_PROGRESS);
				msg.getData().putLong(TOTAL, progress.mOverallTotal);
				msg.getData().putLong(PROGRESS, progress.mOverallProgress);
				send(msg);
			}

			private void send(Message msg) {
				try {
					m.send(msg);
				} catch (RemoteException e) {
					Log.w("DownloaderService", "client gone", e);
				}
			}
		};
	}
}
