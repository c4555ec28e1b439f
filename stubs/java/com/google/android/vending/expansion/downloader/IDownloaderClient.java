// Stand-in for the APK expansion downloader library, which no registry serves here: what the
// download service tells its client.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	/**
	 * The library has more states.
	 */
	int STATE_COMPLETED = 5;
	/** The licence server refused the app, so nothing can be downloaded. */
	int STATE_FAILED_UNLICENSED = 15;

	/** The client's stub is bound: m reaches the service (DownloaderServiceMarshaller.CreateProxy). */
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
