/*
 * Cancel button of the date dialog reports year, month and day 0 to native code.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;

final class DateCancelButtonListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		JNILib.onInputDate(0,0,0);
	}
}
