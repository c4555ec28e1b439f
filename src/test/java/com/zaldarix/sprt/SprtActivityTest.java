/*
 * Checks SprtActivity startup, abort paths, backup and restore through MainBackup, device queries
 * and system actions, plus CameraView's preview format. Most tests build MainActivity through
 * start() after Start.host(). Expected values come from shadow system services set up in each
 * test, the engine log from Start.engine(), the latest alert dialog's message and files in the
 * app's files and data directories.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.valvirio.android_googleplay.popupstory.MainActivity;
import com.valvirio.android_googleplay.popupstory.MainBackup;
import com.valvirio.android_googleplay.popupstory.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SprtActivityTest {
	private Application app;

	@Before
	public void setUp() {
		Start.host();
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityController<MainActivity> start() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs queued main-thread work so startup has finished before assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/**
	 * Returns the latest alert message as text, or null when no alert has been shown.
	 */
	private static String alert() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startTellsTheEngineAndCloses() throws Exception {
		ActivityController<MainActivity> c = start();
		// Startup passes the files directory path with a trailing slash, boot type -1 and onResume
		// false.
		assertTrue(Start.engine().contains("sysinit " + app.getFilesDir().getPath() + "/"));
		assertTrue(Start.engine().contains("boottype -1\n"));
		assertTrue(Start.engine().contains("onResume false\n"));
		assertNull(alert());
		c.pause();
		// endsWith shows onPause is the last engine call after pause, and onShutdown false the
		// last after destroy.
		assertTrue(Start.engine().endsWith("onPause\n"));
		c.stop().destroy();
		assertTrue(Start.engine().endsWith("onShutdown false\n"));
	}

	@Test
	public void abortPaths() throws Exception {
		ConfigurationInfo gl = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x10000 is OpenGL ES
		// 1.0. With it, start shows the CPUABORT message and never sends sysinit.
		gl.reqGlEsVersion = 0x10000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		start();
		assertEquals(ReflectionHelpers.getStaticField(SprtActivity.class, "CPUABORT"), alert());
		assertFalse(Start.engine().contains("sysinit"));

		// The same ConfigurationInfo object is raised to OpenGL ES 2.0 before the second start.
		gl.reqGlEsVersion = 0x20000;
		Files.write(new File(app.getFilesDir(), "uuid.txt").toPath(), "CODE-42\n".getBytes());
		File data = app.getDir("data", Context.MODE_PRIVATE);
		// Replacing the private data directory with a plain file stops startup before sysinit, and
		// the alert shows the uuid.txt content in brackets without its newline.
		data.delete();
		data.createNewFile();
		try {
			start();
			assertTrue(alert().contains("[CODE-42]"));
			assertFalse(Start.engine().contains("sysinit"));
		} finally {
			// s_uuid is static, so it is set back to null even when an assertion fails, keeping
			// CODE-42 out of later tests.
			ReflectionHelpers.setStaticField(SprtActivity.class, "s_uuid", null);
		}
		SprtActivity.Abort("bye", 3);
		assertEquals("bye", alert());
	}

	@Test
	public void backupRoundTrip() throws Exception {
		start();
		// The uuid goes under the data directory, while restore writes uuid.bak in the files
		// directory; config.bak is written straight into the files directory.
		Files.write(new File(app.getDir("data", Context.MODE_PRIVATE), "uuid.txt").toPath(), "U-1".getBytes());
		SprtActivity.CallBackup();
		assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
		Files.write(new File(app.getFilesDir(), "config.bak").toPath(), "conf".getBytes());

		MainBackup agent = Robolectric.setupBackupAgent(MainBackup.class);
		File state = new File(app.getCacheDir(), "state");
		ParcelFileDescriptor fd = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// One descriptor serves as both old and new state, and the agent writes two entities.
		agent.onBackup(fd, out, fd);
		// Restore input starts with an unrelated "other" key ahead of the backed-up entities, so
		// restore has to pass over a key it does not handle.
		BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("other", "x"));
		for (BackupDataEntity e : shadowOf(out).getEntities()) in.addEntity(e);
		assertEquals(2, shadowOf(out).getEntities().size());

		// uuid.bak is deleted and config.bak changed, so the checks below show both were rewritten
		// from the backup data and that no magical.bak appears.
		new File(app.getFilesDir(), "uuid.bak").delete();
		Files.write(new File(app.getFilesDir(), "config.bak").toPath(), "changed".getBytes());
		agent.onRestore(in.build(), 75, fd);
		assertEquals("U-1", new String(Files.readAllBytes(new File(app.getFilesDir(), "uuid.bak").toPath())));
		assertEquals("conf", new String(Files.readAllBytes(new File(app.getFilesDir(), "config.bak").toPath())));
		assertFalse(new File(app.getFilesDir(), "magical.bak").exists());
	}

	@Test
	public void deviceInfo() throws Exception {
		ActivityController<MainActivity> c = start();
		AsyncTask task = SprtActivity.own.register_task;
		// Waits for the registration task, if one was started, so it cannot run alongside the
		// queries.
		if (task != null) task.get();
		assertEquals("1.0", SprtActivity.GetVersionString());
		// Width sits in the upper 16 bits and height in the lower, giving (320 << 16) + 470 for a
		// 320 by 470 display.
		assertEquals((320 << 16) + 470, SprtActivity.GetScreenSize());
		shadowOf(c.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(270, SprtActivity.GetScreenRotation());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamMaxVolume(15);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 15, 0);
		// With a maximum of 15, music at 7 gives 7 * 100 / 15, about 46.7, reported as 46.
		assertEquals(46, SprtActivity.GetVolume("Music"));
		assertEquals(100, SprtActivity.GetVolume("Other"));
		shadowOf(audio).setIsMusicActive(true);
		assertTrue(SprtActivity.IsPlayMusic());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(-63);
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		assertEquals("Wifi", SprtActivity.GetSignalType());
		// A connected Wi-Fi network with RSSI -63 makes the type "Wifi" and the level 25/31, even
		// though a telephony signal strength is also set.
		assertEquals(25 / 31f, SprtActivity.GetSignalLevel(), 0.001);

		String[] sys = SprtActivity.GetSystemInfoString().split("/");
		// The system info string has twelve slash-separated fields, the fifth a positive number.
		assertEquals(12, sys.length);
		assertTrue(Long.parseLong(sys[4]) > 0);

		// A sticky battery broadcast with level 40 on a scale of 80 gives 40 / 80 = 0.5, and the
		// charging status makes GetBatteryCharging true.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 80).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		assertTrue(SprtActivity.GetBatteryCharging());
		assertEquals(0.5f, SprtActivity.GetBatteryLevel(), 0.001);
	}

	@Test
	public void systemActions() throws Exception {
		MainActivity a = start().get();
		SprtActivity.OpenURL("http://example.com/a");
		assertEquals("http://example.com/a", shadowOf(a).getNextStartedActivity().getDataString());
		SprtActivity.OpenWebView("http://example.com/b", true, 0, 0, 10, 10);
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		SprtActivity.OpenOSAppConfig(false);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		SprtActivity.OpenOSAppConfig(true);
		// With true, the settings screen is started for a result, and OSAPPCONFIG_WAITING stays
		// set until that result comes back.
		assertTrue((Boolean) ReflectionHelpers.getField(a, "OSAPPCONFIG_WAITING"));
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
		assertFalse((Boolean) ReflectionHelpers.getField(a, "OSAPPCONFIG_WAITING"));

		SprtActivity.SetClipboard("copied");
		assertEquals("copied", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
		SprtActivity.ScanMedia("/sdcard/Pictures/a.png");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/a.png"));
		SprtActivity.PlaySystemSound(3);
		// System sound 3 plays the camera click file through the static m_sys_sound player.
		assertTrue(shadowOf(SprtActivity.m_sys_sound).wasPathPlayed("/system/media/audio/ui/camera_click.ogg"));

		SprtActivity.WakeLock(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		SprtActivity.WakeLock(false);
		// WakeLock(false) releases the same lock object that WakeLock(true) acquired.
		assertFalse(lock.isHeld());
		SprtActivity.Exit();
		// Exit is observed as the task moving to the back.
		assertTrue(shadowOf(a).isTaskMovedToBack());
	}

	@Test // the camera preview takes a format that only the preview supports
	public void cameraPreviewFormat() {
		CameraView v = new CameraView(app);
		// surfaceCreated opens the camera that the view keeps in its private cam field.
		v.surfaceCreated(v.getHolder());
		Camera cam = ReflectionHelpers.getField(v, "cam");
		Camera.Parameters p = cam.getParameters();
		// JPEG is the only picture format, and the preview formats include yuv420p, the parameter
		// name for YV12, so YV12 is a preview-only format that still gets applied.
		p.set("picture-format-values", "jpeg");
		p.set("preview-format-values", "yuv420sp,yuv420p");
		v.surfaceChanged(v.getHolder(), ImageFormat.YV12, 640, 480);
		assertEquals(ImageFormat.YV12, cam.getParameters().getPreviewFormat());
	}
}
