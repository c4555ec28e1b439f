/*
 * Reopens the input dialog in the saved s_input_style, then logs that style together with
 * s_input_default.
 */
package com.zaldarix.sprt;

import android.util.Log;

class InputResumeTask implements Runnable
{
	// コンストラクタ
	InputResumeTask(SprtActivity activity)
	{
		// 引数の退避
		this.activity = activity;
	}

	public void run()
	{
		SprtActivity.InputDialog(SprtActivity.s_input_style);
		Log.d(SprtActivity.TAG, "Dialog resumed:"+SprtActivity.s_input_style+":"+SprtActivity.s_input_default);
	}

	final SprtActivity activity;
}
