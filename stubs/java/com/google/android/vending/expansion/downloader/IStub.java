// Stand-in for the APK expansion downloader library, which no registry serves here: the
// client's end of its link with the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	/** Binds to the download service. */
	void connect(Context c);

	void disconnect(Context c);

	/** Where the service sends its state and progress. */
	Messenger getMessenger();
}
