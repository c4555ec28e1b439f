/*
 * Cancel button of the text input: sends an empty string to native code with flag true (OK sends
 * false), then frees the input slot with result 2.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;

final class InputCancelButtonListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		String input = "";
		System.out.println("Input Cancel:"+input);
		JNILib.onInputStr(input, true);
		SprtActivity.s_input_used	= false;
		SprtActivity.s_input_result	= 2;
		SprtActivity.s_dlg			= null;
	}
}
