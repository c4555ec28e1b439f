/*
 * Handles a cancelled text input dialog in one of two ways. While s_input_start is not -1, it
 * saves the typed text and selection as paused state. Otherwise it reports an empty input with
 * flag true to native code, like the cancel button.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputCancelListener implements DialogInterface.OnCancelListener
{
	// コンストラクタ
	InputCancelListener(EditText editView)
	{
		// 引数の退避
		this.editView = editView;
	}

	public void onCancel(DialogInterface dialog)
	{
		if (SprtActivity.s_input_start != -1) {
			SprtActivity.s_input_paused	= editView.getText().toString();
			SprtActivity.s_input_start	= editView.getSelectionStart();
			// No cursor gives -1, which leaves nothing to restore.
			if (SprtActivity.s_input_start < 0) {
				SprtActivity.s_input_start = -1;
			} else {
				SprtActivity.s_input_end = editView.getSelectionEnd();
				// The end is clamped to the start, so a reversed selection from 5 to 2 becomes 5
				// to 5.
				if (SprtActivity.s_input_end < 0 || SprtActivity.s_input_end < SprtActivity.s_input_start)
					SprtActivity.s_input_end = SprtActivity.s_input_start;
			}
			System.out.println("Input Paused:"+SprtActivity.s_input_paused+":"+SprtActivity.s_input_start+"-"+SprtActivity.s_input_end);
		} else {
			String input = "";
			JNILib.onInputStr(input, true);
			SprtActivity.s_input_used	= false;
			SprtActivity.s_input_result = 2;
			System.out.println("Input Canceled");
		}
		// Both paths drop the dialog reference.
		SprtActivity.s_dlg = null;
	}

	final EditText editView;
}
