/*
 * Expansion-file downloader service that hands the library its licensing public key, its salt, and
 * the name of the alarm receiver that restarts downloads.
 */
package com.zaldarix.sprt;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SprtDownloaderService extends DownloaderService {
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return SprtAlarmReceiver.class.getName();
	}
}
