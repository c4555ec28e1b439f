/*
 * Background task that registers with GoogleCloudMessaging using the activity's API key, puts the
 * returned id in SprtActivity.register_id and stores it, then clears activity.register_task on the
 * UI thread.
 */
package com.zaldarix.sprt;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

class RegisterTask extends AsyncTask<Void, Void, String>
{
	// コンストラクタ
	RegisterTask(SprtActivity activity)
	{
		super();
		// 引数の退避
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			SprtActivity.register_id = activity.gcm.register(activity.getAPIKey());
			Log.d(SprtActivity.TAG, "deviceID ============<<<<<<" + SprtActivity.register_id);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Runs even when register throws, in which case the register_id held from before, possibly
		// null, is stored again.
		activity.storeRegistrationId(activity.context, SprtActivity.register_id);
		return null;
	}
	@Override
	protected void onPostExecute(String result)
	{
		activity.register_task = null;
    }

	final SprtActivity activity;
}
