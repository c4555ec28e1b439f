/*
 * Robolectric tests of the expansion file flow: SprtActivity.GetExpansionAPKFileName, the download
 * service, the storage permission request, the client stub that relays download events and the
 * alarm receiver. Each test starts MainActivity on Start.host's device, drops the services the
 * start itself launched, then checks the services started, the activity's mState and the lines the
 * engine was told.
 */
package com.zaldarix.sprt;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.valvirio.android_googleplay.popupstory.Start.engine;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.google.android.vending.expansion.downloader.*;
import com.valvirio.android_googleplay.popupstory.MainActivity;
import com.valvirio.android_googleplay.popupstory.Start;
import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	Application app;
	MainActivity a;
	File obb;

	@Before
	public void setUp() {
		Start.host();
		app = RuntimeEnvironment.getApplication();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Dropping services the start launched lets each test see only what its own call starts.
		shadowOf(app).clearStartedServices();
		// The main expansion file for version 75 in the save path; present() makes it and the app
		// looks for it here.
		obb = new File(Helpers.getSaveFilePath(app), Helpers.getExpansionAPKFileName(app, true, 75));
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void present() throws Exception {
		obb.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) {
			// Sets exactly 919592320 bytes without writing data, enough for the size check to
			// pass.
			f.setLength(919592320L);
		}
	}

	// The file at the checked size: its path comes back, no download.
	@Test
	public void filePresent() throws Exception {
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
		present();
		assertEquals(obb.getPath(), SprtActivity.GetExpansionAPKFileName());
		// Neither a started service nor a loading report appears when the file is already there.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(engine().contains("isApkExpansionDataLoading"));
	}

	// Missing with permission: the service starts, the licence refusal reaches the client.
	@Test
	public void missingDownloadRefused() throws Exception {
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
		// The same path comes back while the file is missing; the difference shows only in the
		// service and engine lines.
		assertEquals(obb.getPath(), SprtActivity.GetExpansionAPKFileName());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SprtDownloaderService.class.getName(), started.getComponent().getClassName());
		assertTrue(engine().contains("isApkExpansionDataLoading true"));
		// Runs the started intent on the service bound in Start.host, which checks the licence and
		// posts the refusal back.
		Start.downloader.withIntent(started).startCommand(0, 1);
		idle();
		// mState is private, so it is read by reflection after the looper has delivered the state
		// change.
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, (int) ReflectionHelpers.getField(a, "mState"));
	}

	// Without permission: asked; a denial only ends the wait, a grant restarts the game.
	@Test
	public void permissionAsked() throws Exception {
		// Without READ_EXTERNAL_STORAGE the call asks for it instead of starting a download.
		SprtActivity.GetExpansionAPKFileName();
		assertNull(shadowOf(app).getNextStartedService());
		PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		assertEquals(READ_EXTERNAL_STORAGE, r.requestedPermissions[0]);
		assertTrue(engine().contains("isWaitRequestPermissionsResult true"));
		// -1 is a denial; the wait ends but the game is not restarted.
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {-1});
		assertTrue(engine().contains("isWaitRequestPermissionsResult false"));
		assertFalse(engine().contains("gameRestart"));
		// 0 is a grant, which clears the error and restarts the game, in that order.
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {0});
		assertTrue(engine().contains("errorClear\ngameRestart"));
	}

	// The service's progress and completion through the activity's own stub reach the engine.
	@Test
	public void progressAndCompletion() throws Exception {
		// The activity's private stub is fetched by reflection, and a proxy on its messenger sends
		// events as the service would.
		IStub s = ReflectionHelpers.getField(a, "mDownloaderClientStub");
		IDownloaderClient c = DownloaderClientMarshaller.CreateProxy(s.getMessenger());
		// Reaches the engine as apkExpansionLoadProgress 40 100.
		c.onDownloadProgress(new DownloadProgressInfo(100, 40));
		c.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		// Proxy calls arrive as messages, so the looper must run before the engine lines appear.
		idle();
		assertTrue(engine().contains("apkExpansionLoadProgress 40 100\nerrorClear\nisApkExpansionDataLoading false"));
	}

	// The alarm restarts the service only while the main file is missing.
	@Test
	public void alarmRestarts() throws Exception {
		// No file exists yet, so the receiver starts the download service.
		new SprtAlarmReceiver().onReceive(app, new Intent());
		assertEquals(SprtDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		present();
		new SprtAlarmReceiver().onReceive(app, new Intent());
		// With the file at full size, nothing is started.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
