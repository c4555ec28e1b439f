/*
 * Copies to the clipboard using the API 11 path on Honeycomb and later, and the older path below
 * that.
 */
package com.zaldarix.sprt;

import android.annotation.SuppressLint;
import android.os.Build;

final class ClipboardTask implements Runnable
{
	@SuppressLint("NewApi")
	public void run()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SprtActivity.copyToClipboard();
		} else {
			SprtActivity.copyToClipboardUnder11();
		}
	}
}
