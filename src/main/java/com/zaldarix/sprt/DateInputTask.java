/*
 * Opens the date dialog through SprtActivity.DateDialog when run.
 */
package com.zaldarix.sprt;

final class DateInputTask implements Runnable
{
	public void run()
	{
		SprtActivity.DateDialog();
	}
}
