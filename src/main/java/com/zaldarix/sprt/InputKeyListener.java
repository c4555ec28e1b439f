/*
 * Consumes the search key while the input dialog is shown; every other key goes on to normal
 * handling.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class InputKeyListener implements DialogInterface.OnKeyListener
{
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {return true;}
		return false;
	}
}
