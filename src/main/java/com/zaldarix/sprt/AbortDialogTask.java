/*
 * Builds the abort dialog on SprtActivity.own with the activity's abort message, keeps it in
 * s_abort_dlg and shows it; cancelling it finishes the activity.
 */
package com.zaldarix.sprt;

import android.app.AlertDialog;

class AbortDialogTask implements Runnable
{
	// コンストラクタ
	AbortDialogTask(SprtActivity activity)
	{
		// 引数の退避
		this.activity = activity;
	}

	public void run()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SprtActivity.own);
		builder.setOnCancelListener(new AbortCancelListener(this));
		builder.setMessage(activity.s_abort_message);
	    activity.s_abort_dlg = builder.create();
	    activity.s_abort_dlg.show();
	}

	final SprtActivity activity;
}
