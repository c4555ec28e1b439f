/*
 * Finishes the activity held in SprtActivity.own when the abort dialog built by AbortDialogTask is
 * cancelled, for example with the back key.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;

class AbortCancelListener implements DialogInterface.OnCancelListener
{
	// コンストラクタ
	AbortCancelListener(AbortDialogTask activity)
	{
		// 引数の退避
		outer = activity;
	}

	// OnCancelListenerが起動される
	@Override
	public void onCancel(DialogInterface dialog)
	{
		SprtActivity.own.finish();
	}

	final AbortDialogTask outer;
}
