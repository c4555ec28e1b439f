/*
 * Runnable passing the stored s_wake_lock value to SprtActivity.own.SetWakeLock.
 */
package com.zaldarix.sprt;

final class WakeLockTask implements Runnable
{
	public void run()
	{
		SprtActivity.own.SetWakeLock(SprtActivity.s_wake_lock);
	}
}
