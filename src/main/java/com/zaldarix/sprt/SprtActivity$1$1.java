package com.zaldarix.sprt;

import android.content.DialogInterface;

/**
 * Cancelling the abort dialog closes the whole activity held in SprtActivity.own.
 */
class SprtActivity$1$1 implements DialogInterface.OnCancelListener
{
	// コンストラクタ
	SprtActivity$1$1(SprtActivity$1 activity)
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

	final SprtActivity$1 outer;
}
