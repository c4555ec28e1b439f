/*
 * Cancelling the date dialog reports 0, 0, 0 to native code, like its cancel button.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;

final class DateCancelListener implements DialogInterface.OnCancelListener
{
	public void onCancel(DialogInterface dialog)
	{
		JNILib.onInputDate(0,0,0);
	}
}
