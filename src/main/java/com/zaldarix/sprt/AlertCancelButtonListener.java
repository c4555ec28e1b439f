/*
 * Cancel button of the alert: frees the input slot, records result 2 and drops the stored dialog.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;

final class AlertCancelButtonListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		SprtActivity.s_input_used	= false;
		SprtActivity.s_input_result	= 2;
		SprtActivity.s_dlg			= null;
	}
}
