/*
 * Exercises how SprtActivity passes touch, key, sensor and low-memory input to the engine. It also
 * covers how its blocking and non-blocking dialogs, text and date input, and runtime permission
 * requests behave, including across pause and resume. The test thread plays the user: calls that
 * wait for an answer run on a thread from bg, dialog() waits for each new AlertDialog, click
 * presses its buttons, and join checks that the waiting call returned. Outcomes are read from the
 * engine log, GetDialogStatus, toasts, requested permissions and flag files under getFilesDir().
 */
package com.zaldarix.sprt;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;

import com.valvirio.android_googleplay.popupstory.MainActivity;
import com.valvirio.android_googleplay.popupstory.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SprtActivityInputTest {
	ActivityController<MainActivity> c;
	MainActivity a;

	@Before
	public void up() {
		Start.host();
		// s_input_used is static, so it is cleared before each activity is built to start every
		// test from the same state.
		SprtActivity.s_input_used = false;
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T> T await(Supplier<T> s) throws Exception {
		// Polls up to 300 times, sleeping 10 ms after each miss, and returns the first non-null
		// value. Idling every round lets work that another thread posted to the main thread run
		// before the check; after the last miss it throws AssertionError.
		for (int i = 0; i < 300; i++, Thread.sleep(10)) {
			idle();
			T t = s.get();
			if (t != null) return t;
		}
		throw new AssertionError("timed out");
	}

	AlertDialog dialog() throws Exception {
		AlertDialog d = await(ShadowAlertDialog::getLatestAlertDialog);
		// Clearing the latest dialog after taking it makes the next dialog() wait for a new one
		// instead of returning this one again.
		ShadowAlertDialog.reset();
		return d;
	}

	void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Runs what the click posted so the listener's effects are visible to the next assertion.
		idle();
	}

	Thread bg(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	void join(Thread t) throws Exception {
		// Idles first so the click's results reach the waiting call, then waits up to 5 seconds; a
		// thread still alive means the call never got its answer. The last idle runs anything the
		// finished call posted.
		idle();
		t.join(5000);
		assertFalse(t.isAlive());
		idle();
	}

	// Touch, the back key, the orientation sensor (mean of the last four) and low memory reach the engine.
	@Test
	public void inputReachesEngine() throws Exception {
		// Pointer ids and coordinates appear unchanged in the engine lines asserted below.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		MotionEvent.PointerCoords p = new MotionEvent.PointerCoords(), q = new MotionEvent.PointerCoords();
		p.x = 11; p.y = 21; q.x = 30; q.y = 40;
		a.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 2, new int[] {0, 1},
				new MotionEvent.PointerCoords[] {p, q}, 0, 1, 1, 0, 0, 0, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 12, 22, 0));
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
		m.lowMemory = true;
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(m);
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		// Five orientation events with values (8i, 4i, 12i). The mean of the last four (i of 2 to
		// 5) is 28, 14 and 42 degrees, in radians 0.488692, 0.244346 and 0.733038. The onSensorPry
		// line below holds minus the second, then the third, then the first.
		for (int i = 1; i <= 5; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
					sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {8 * i, 4 * i, 12 * i}).build());
		String e = Start.engine();
		assertTrue(e, e.contains("onTouchBegan 0 10 20\nonTouchMove 0 11 21\nonTouchMove 1 30 40\n"
				+ "onTouchEnded 0 12 22\nonKeyBack\n"));
		assertTrue(e, e.contains("onSensorPry -0.244346 0.733038 0.488692\n"));
		// split gives two pieces only when onMemWarn occurs once with text after it, so this
		// checks a single warning.
		assertEquals(e, 2, e.split("onMemWarn").length);
	}

	// On resume the requested orientation follows the auto-rotate setting.
	@Test
	public void orientationFollowsAutoRotate() {
		Settings.System.putInt(a.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		c.pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		Settings.System.putInt(a.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		c.pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
	}

	// DialogOk, DialogOkCancel (OK, Cancel, dismissal), OpenAlert and GetDialogStatus; a pause closes an alert unanswered and resume reopens it.
	@Test
	public void alerts() throws Exception {
		Thread t = bg(() -> SprtActivity.DialogOk("t", "m"));
		click(dialog(), BUTTON_POSITIVE);
		join(t);
		// Each slot starts at the opposite of its expected result, so the final check fails if a
		// call never wrote its slot.
		boolean[] r = {false, true, true};
		t = bg(() -> r[0] = SprtActivity.DialogOkCancel("t", "m"));
		click(dialog(), BUTTON_POSITIVE);
		join(t);
		t = bg(() -> r[1] = SprtActivity.DialogOkCancel("t", "m"));
		click(dialog(), BUTTON_NEGATIVE);
		join(t);
		t = bg(() -> r[2] = SprtActivity.DialogOkCancel("t", "m"));
		// cancel() dismisses without a button, and DialogOkCancel reports that as false, like
		// Cancel.
		dialog().cancel();
		join(t);
		assertArrayEquals(new boolean[] {true, false, false}, r);
		SprtActivity.OpenAlert("t", "m", 0);
		AlertDialog d = dialog();
		assertEquals("m", shadowOf(d).getMessage());
		// Status is 0 while the alert is open and 1 after OK; dismissing a type-0 alert also gives
		// 1, a pause while one is open gives -1, and dismissing the type-1 alert reopened on
		// resume gives 2.
		assertEquals(0, SprtActivity.GetDialogStatus());
		click(d, BUTTON_POSITIVE);
		assertEquals(1, SprtActivity.GetDialogStatus());
		SprtActivity.OpenAlert("t", "m", 0);
		dialog().cancel();
		idle();
		assertEquals(1, SprtActivity.GetDialogStatus());
		SprtActivity.OpenAlert("t", "m", 1);
		dialog();
		c.pause();
		idle();
		assertEquals(-1, SprtActivity.GetDialogStatus());
		c.resume();
		dialog().cancel();
		idle();
		assertEquals(2, SprtActivity.GetDialogStatus());
	}

	// OpenInput: OK sends the text, Cancel sends none, a pause keeps the text and selection.
	@Test
	public void input() throws Exception {
		SprtActivity.OpenInput("t", "abc", false);
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText("hi");
		// The dialog's view is the EditText, so the "hi" set just above is what OK sends.
		click(d, BUTTON_POSITIVE);
		assertEquals(1, SprtActivity.GetDialogStatus());
		SprtActivity.OpenInput("t", "abc", false);
		click(dialog(), BUTTON_NEGATIVE);
		// Cancel sets status 2 and sends an empty string with true, the second onInputStr line
		// checked below.
		assertEquals(2, SprtActivity.GetDialogStatus());
		SprtActivity.OpenInput("t", "abc", false);
		d = dialog();
		EditText x = (EditText) shadowOf(d).getView();
		x.setText("hello");
		// Text and selection are set before the pause so the reopened dialog can be checked for
		// both.
		x.setSelection(1, 3);
		c.pause();
		idle();
		assertFalse(d.isShowing());
		c.resume();
		d = dialog();
		x = (EditText) shadowOf(d).getView();
		assertEquals("hello", x.getText().toString());
		assertEquals(1, x.getSelectionStart());
		assertEquals(3, x.getSelectionEnd());
		click(d, BUTTON_POSITIVE);
		assertEquals(1, SprtActivity.GetDialogStatus());
		String e = Start.engine();
		assertTrue(e, e.contains("onInputStr hi false\nonInputStr  true\n"));
		assertTrue(e, e.endsWith("onInputStr hello false\n"));
		// Four pieces mean exactly three onInputStr lines, from OK, Cancel and the OK after
		// resume; the pause itself sends none.
		assertEquals(e, 4, e.split("onInputStr").length);
	}

	// OpenDateInput: OK sends year and month, a date past the range is clamped, Cancel and dismissal send zeros.
	@Test
	public void dateInput() throws Exception {
		Calendar now = Calendar.getInstance();
		// Every call passes year 2020, month 3 and day 15; the first OK reports 2020 3 1, so the
		// day comes back as 1.
		SprtActivity.OpenDateInput("t", 2020, 3, 15);
		click(dialog(), BUTTON_POSITIVE);
		SprtActivity.OpenDateInput("t", 2020, 3, 15);
		// The picker is then set five years ahead in January. OK reports the current year and
		// month, with +1 because Calendar.MONTH is zero-based, so the later date is clamped.
		AlertDialog d = dialog();
		((DatePicker) shadowOf(d).getView()).updateDate(now.get(Calendar.YEAR) + 5, 0, 1);
		click(d, BUTTON_POSITIVE);
		SprtActivity.OpenDateInput("t", 2020, 3, 15);
		click(dialog(), BUTTON_NEGATIVE);
		SprtActivity.OpenDateInput("t", 2020, 3, 15);
		dialog().cancel();
		idle();
		assertTrue(Start.engine(), Start.engine().contains("onInputDate 2020 3 1\nonInputDate " + now.get(Calendar.YEAR)
				+ " " + (now.get(Calendar.MONTH) + 1) + " 1\nonInputDate 0 0 0\nonInputDate 0 0 0\n"));
	}

	// CheckPermission; AskPermission asked first without a rationale and denied, asked with one and interrupted, then granted.
	@Test
	public void permissionAsked() throws Exception {
		assertFalse(SprtActivity.CheckPermission("CAMERA"));
		// AskPermission does not return until the dialog and the permission result are answered,
		// so it runs on a background thread; its first dialog shows the "must" text.
		Thread t = bg(() -> SprtActivity.AskPermission("CAMERA", "must", "settings", "details", 1));
		AlertDialog d = dialog();
		assertEquals("must", shadowOf(d).getMessage());
		click(d, BUTTON_POSITIVE);
		// Waits until OK on the dialog leads to a permission request, in which "CAMERA" appears as
		// android.permission.CAMERA.
		ShadowActivity.PermissionsRequest p = await(shadowOf(a)::getLastRequestedPermission);
		assertArrayEquals(new String[] {"android.permission.CAMERA"}, p.requestedPermissions);
		a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		join(t);
		// A denial shows "settings" as a toast and creates the permission.CAMERA flag file, which
		// permissionRefusedInterval relies on.
		assertEquals("settings", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(a.getFilesDir(), "permission.CAMERA").exists());
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
		t = bg(() -> SprtActivity.AskPermission("CAMERA", "must", "settings", "details", 1));
		click(dialog(), BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest q = p;
		// Returns q only as a non-null marker once a different request object is recorded, so the
		// wait ends at the new request.
		await(() -> shadowOf(a).getLastRequestedPermission() != q ? q : null);
		// Empty arrays model an interrupted request, and join still sees AskPermission return; the
		// request code is reused from the first request.
		a.onRequestPermissionsResult(p.requestCode, new String[0], new int[0]);
		join(t);
		shadowOf(a.getApplication()).grantPermissions("android.permission.CAMERA");
		assertTrue(SprtActivity.CheckPermission("CAMERA"));
		join(bg(() -> SprtActivity.AskPermission("CAMERA", "must", "settings", "details", 1)));
		// dialog() cleared the last dialog, so null here shows that an already granted permission
		// asks nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// Refused without a rationale: within the interval only a toast; past it, OK/Cancel and Cancel rewrites the flag.
	@Test
	public void permissionRefusedInterval() throws Exception {
		File f = new File(a.getFilesDir(), "permission.CAMERA");
		// A freshly created flag file marks a refusal within the interval, so AskPermission shows
		// only the toast.
		assertTrue(f.createNewFile());
		join(bg(() -> SprtActivity.AskPermission("CAMERA", "must", "settings", "details", 1)));
		assertEquals("settings", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A modification time of 1000 ms after the epoch lies far in the past, so the interval has
		// passed and the dialog shows "settings" followed by "details".
		f.setLastModified(1000);
		Thread t = bg(() -> SprtActivity.AskPermission("CAMERA", "must", "settings", "details", 1));
		AlertDialog d = dialog();
		assertEquals("settingsdetails", shadowOf(d).getMessage());
		click(d, BUTTON_NEGATIVE);
		join(t);
		// Cancel rewrites the flag file, moving its modification time forward from 1000.
		assertTrue(f.lastModified() > 1000);
	}
}
