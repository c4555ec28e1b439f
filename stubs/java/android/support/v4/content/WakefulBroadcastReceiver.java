/*
 * Stand-in for the support library's WakefulBroadcastReceiver, which no registry serves here
 * (Maven Central has support-v4 only as r7, without it): it starts a service holding a partial
 * wake lock, keyed by an id in the intent's extras, until the service completes the intent.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_LOCK_ID = "android.support.v4.content.wakelockid";
	private static final Map<Integer, PowerManager.WakeLock> locks = new HashMap<Integer, PowerManager.WakeLock>();
	private static int nextId = 1;

	/**
	 * Returns nothing here, unlike the support library, which returns the started service's
	 * ComponentName or null.
	 */
	public static void startWakefulService(Context context, Intent intent) {
		synchronized (locks) {
			int id = nextId++;
			intent.putExtra(EXTRA_LOCK_ID, id);
			if (context.startService(intent) == null) {
				return;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + id);
			// Not counted and lapsing after a minute, so a service that never completes frees it.
			lock.setReferenceCounted(false);
			lock.acquire(60 * 1000);
			locks.put(id, lock);
		}
	}

	// Releases the lock that startWakefulService took for this intent; false when it took none.
	public static boolean completeWakefulIntent(Intent intent) {
		synchronized (locks) {
			PowerManager.WakeLock lock = locks.remove(intent.getIntExtra(EXTRA_LOCK_ID, 0));
			if (lock == null) {
				return false;
			}
			lock.release();
			return true;
		}
	}
}
