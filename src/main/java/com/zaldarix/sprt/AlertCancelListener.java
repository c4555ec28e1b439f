/*
 * Handles a cancelled alert like its cancel button, with result 2, and also sets s_input_start to
 * -1, the value InputCancelListener treats as nothing to save.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;
import android.util.Log;

final class AlertCancelListener implements DialogInterface.OnCancelListener
{
	public void onCancel(DialogInterface dialog)
	{
		Log.d(SprtActivity.TAG, "Alert Canceled");
		SprtActivity.s_input_used	= false;
		SprtActivity.s_input_result	= 2;
		SprtActivity.s_dlg			= null;
		SprtActivity.s_input_start	= -1;
	}
}
