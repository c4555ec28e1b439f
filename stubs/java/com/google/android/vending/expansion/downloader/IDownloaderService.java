// Stand-in for the APK expansion downloader library, which no registry serves here: what a
// client asks of the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Registers the client's Messenger: the service's state and progress go there. */
	void onClientUpdated(Messenger clientMessenger);
}
