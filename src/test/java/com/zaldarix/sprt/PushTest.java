/*
 * Tests the push-notification and local-alarm paths. These are GCM registration during
 * MainActivity start, the error dialog when Play services are absent, GCM messages passed from an
 * ordered broadcast to GcmIntentService, and alarms scheduled by SprtActivity.AlarmStart and
 * delivered to NotificationReceiver. Results are read from GetRegisterID, the "SprtActivity"
 * shared preferences, notifications in the shadow NotificationManager, wake-lock state and the
 * engine log. register_id is static, so it is cleared before and after each test to keep one
 * test's id out of the next.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valvirio.android_googleplay.popupstory.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("SprtActivity", 0);

	@Before
	public void host() {
		Start.host();
		reset();
	}

	@After
	public void reset() {
		SprtActivity.register_id = "";
	}

	MainActivity start() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this no-op future
		// finishes only after any AsyncTask that startup queued ahead of it; get throws
		// TimeoutException after 9 seconds.
		FutureTask<Object> f = new FutureTask<>(() -> 0);
		AsyncTask.SERIAL_EXECUTOR.execute(f);
		f.get(9, TimeUnit.SECONDS);
		// Then runs the results that AsyncTask posts back to the main thread before the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	@Test // registration stores an id that the next start reuses
	public void register() throws Exception {
		start();
		String id = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
		assertEquals(id, SprtActivity.GetRegisterID());
		assertEquals(id, prefs.getString("registration_id", ""));
		// Writes an id and app version straight into the prefs and clears the static id, so the
		// second start must take the stored value rather than the in-memory one.
		prefs.edit().putString("registration_id", "kept").putInt("appVersion", 75).commit();
		SprtActivity.register_id = "";
		start();
		assertEquals("kept", SprtActivity.GetRegisterID());
		assertEquals("kept", prefs.getString("registration_id", ""));
	}

	@Test // without Play services: error dialog, no registration
	public void noPlayServices() throws Exception {
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		start();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", SprtActivity.GetRegisterID());
		assertFalse(prefs.contains("registration_id"));
	}

	@Test // push through receiver and service; empty title; error types post none; lock released
	public void push() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each row is title, message_type and the expected notification title, where null means no
		// notification; an empty title gives "POPUP STORY".
		String[][] cases = {{"T", null, "T"}, {"", null, "POPUP STORY"}, {"T", "send_error", null}, {"T", "deleted_messages", null}};
		for (String[] c : cases) {
			// Clears notifications so one left from an earlier row cannot satisfy or break this
			// row's check of id 100.
			nm.cancelAll();
			app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
					.putExtra("title", c[0]).putExtra("message", "M").putExtra("message_type", c[1]), null);
			shadowOf(Looper.getMainLooper()).idle();
			// The receiver answers by starting the service; the test takes that intent, builds the
			// service and calls onHandleIntent directly on the test thread.
			Intent i = shadowOf(app).getNextStartedService();
			GcmIntentService s = Robolectric.buildService(GcmIntentService.class, i).create().get();
			// The wake lock is held before handling starts and must be released once
			// onHandleIntent returns, for the error types as well.
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			((GcmBaseIntentService) s).onHandleIntent(i);
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
			Notification n = shadowOf(nm).getNotification(100);
			if (c[2] == null) {
				assertNull(n);
				continue;
			}
			assertEquals(c[2], n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("M", n.extras.getString(Notification.EXTRA_TEXT));
			// The tap intent carries boot=100, the same number as the notification id.
			assertEquals(100, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("boot", 0));
		}
	}

	@Test // AlarmStart -> NotificationReceiver -> notification; AlarmStop; tap -> boottype
	public void alarm() throws Exception {
		MainActivity m = start();
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(SprtActivity.AlarmStart(7, "T7", "M7", 60, false));
		SprtActivity.AlarmStart(8, "T8", "M8", 60, true);
		// Delivers each scheduled alarm's saved intent straight to a new NotificationReceiver
		// instead of waiting for the alarm time.
		for (ShadowAlarmManager.ScheduledAlarm s : am.getScheduledAlarms())
			new NotificationReceiver().onReceive(app, shadowOf(s.operation).getSavedIntent());
		Notification n7 = shadowOf(nm).getNotification(7), n8 = shadowOf(nm).getNotification(8);
		assertEquals("T7", n7.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("M7", n7.extras.getString(Notification.EXTRA_TEXT));
		// Passing false gives a vibrate pattern of just {0}, while true sets the DEFAULT_VIBRATE
		// bit in defaults.
		assertArrayEquals(new long[] {0}, n7.vibrate);
		assertNotEquals(0, n8.defaults & Notification.DEFAULT_VIBRATE);
		SprtActivity.AlarmStop(7);
		// AlarmStop(7) cancels only alarm 7, and the alarm left still carries notification_id 8.
		assertEquals(1, am.getScheduledAlarms().size());
		assertEquals(8, shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("notification_id", 0));
		// Handing the tap intent of notification 7 to onNewIntent logs boottype 7 in the engine.
		m.onNewIntent(shadowOf(n7.contentIntent).getSavedIntent());
		assertTrue(Start.engine().contains("boottype 7"));
	}
}
