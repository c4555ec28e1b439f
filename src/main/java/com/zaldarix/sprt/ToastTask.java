/*
 * Runnable that shows SprtActivity.s_toast_msg as a short toast on SprtActivity.own.
 */
package com.zaldarix.sprt;

import android.widget.Toast;

final class ToastTask implements Runnable
{
	public void run()
	{
		Toast.makeText(SprtActivity.own, SprtActivity.s_toast_msg, Toast.LENGTH_SHORT).show();
	}
}
