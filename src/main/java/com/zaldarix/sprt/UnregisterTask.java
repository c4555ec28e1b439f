/*
 * Background task that unregisters the device from GoogleCloudMessaging, first getting the
 * activity's gcm instance if it has none. An IOException is only printed and the task still
 * returns null.
 */
package com.zaldarix.sprt;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class UnregisterTask extends AsyncTask<Void, Void, String>
{
	// コンストラクタ
	UnregisterTask(SprtActivity activity)
	{
		super();
		// 引数の退避
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		if (activity.gcm == null) {
			activity.gcm = GoogleCloudMessaging.getInstance(activity.context);
		}
		try {
			activity.gcm.unregister();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	final SprtActivity activity;
}
