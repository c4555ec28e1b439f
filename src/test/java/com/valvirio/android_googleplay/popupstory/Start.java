package com.valvirio.android_googleplay.popupstory;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StoreService;
import com.zaldarix.sprt.SprtDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app on Robolectric, which plays the phone: `mvn -q test -Dtest=Start`. It sets up
 * what a device would have and Robolectric leaves out (the host's part, which the tests share),
 * takes MainActivity through its start, shows the log and the screen, then closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Where the engine stand-in (stubs/sprt/sprt.c) also writes its lines; pom.xml sets it. */
	static final File ENGINE_LOG = new File(System.getenv("SPRT_LOG"));

	/** The app's download service that the activity binds to. */
	public static ServiceController<SprtDownloaderService> downloader;

	/**
	 * The device: OpenGL ES 2.0, Play services installed, the sensors the app registers, and the
	 * bound services answering.
	 */
	public static void host() {
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationInfo gl = new ConfigurationInfo();
		// The encoding is major << 16 | minor, so 0x20000 is 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Installing the package is enough for a lookup of it to succeed.
		shadowOf(app.getPackageManager()).installPackage(gms);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent bind = new Intent(app, SprtDownloaderService.class);
		// Created once per host(). Every bind of this intent gets its binder, and the tests reach
		// the service through downloader.
		downloader = Robolectric.buildService(SprtDownloaderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, SprtDownloaderService.class), downloader.get().onBind(bind));
		// Resolve and bind are both keyed on this intent, so its action and package must match the
		// app's bind request.
		Intent store = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = StoreService.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(store,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name),
				Robolectric.setupService(StoreService.class).onBind(store));
		// The store's products and purchases are static and shared by all tests, so each start
		// begins empty.
		StoreService.clear();
		// Deleted so engine() returns only the lines written since this host().
		ENGINE_LOG.delete();
	}

	/** What the engine has been told since host(), one call a line. */
	public static String engine() throws Exception {
		// Returns an empty string until the engine has written anything.
		return ENGINE_LOG.exists() ? new String(Files.readAllBytes(ENGINE_LOG.toPath()), "UTF-8") : "";
	}

	@Test
	public void start() throws Exception {
		// Sends android.util.Log output to the console for this run.
		ShadowLog.stream = System.out;
		host();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the tasks the activity posted to the main looper during start.
		shadowOf(Looper.getMainLooper()).idle();
		View content = ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
		// Null when no dialog was shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("== MainActivity created, started and resumed");
		System.out.println("== content view: " + content);
		System.out.println("== dialog: " + (dialog instanceof AlertDialog
				? shadowOf((AlertDialog) dialog).getMessage() : dialog == null ? "none" : dialog));
		// Snapshot before teardown, so the last print holds only what teardown added.
		String told = engine();
		System.out.println("== the engine was told:\n" + told);
		app.pause().stop().destroy();
		System.out.println("== paused, stopped and destroyed; the engine was told:\n" + engine().substring(told.length()));
	}
}
