/*
 * OK button of the text input: sends the typed text to native code with flag false, then frees the
 * input slot and records result 1.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputOkListener implements DialogInterface.OnClickListener
{
	// コンストラクタ
	InputOkListener(EditText editView)
	{
		// 引数の退避
		this.editView = editView;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		String	input = editView.getText().toString();
		System.out.println("Input OK:"+input);
		JNILib.onInputStr(input, false);
		SprtActivity.s_input_used	= false;
		SprtActivity.s_input_result	= 1;
		SprtActivity.s_dlg			= null;
	}

	final EditText editView;
}
