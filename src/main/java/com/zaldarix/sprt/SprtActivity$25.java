package com.zaldarix.sprt;

final class SprtActivity$25 implements Runnable
{
	/**
	 * Opens the date dialog.
	 */
	public void run()
	{
		SprtActivity.DateDialog();
	}
}
