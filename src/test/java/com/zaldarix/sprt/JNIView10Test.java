/*
 * Drives JNIView10 and SprtActivity camera and navigation-bar calls inside a Robolectric
 * MainActivity. Results are checked through SprtActivity statics, the engine log from
 * Start.engine(), shadow camera state and flag files in the files directory. Each test starts from
 * setUp, which calls Start.host() and then builds the activity, so SprtActivity.own and its mView
 * exist before any test body runs.
 */
package com.zaldarix.sprt;

import static com.valvirio.android_googleplay.popupstory.Start.engine;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import com.valvirio.android_googleplay.popupstory.MainActivity;
import com.valvirio.android_googleplay.popupstory.Start;
import com.zaldarix.sprt.JNIView10.NAVI_VISIBILITY;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class JNIView10Test {
	/**
	 * Controller of the current activity; barVisible replaces it through start() after tearing the
	 * old one down.
	 */
	ActivityController<MainActivity> c;

	@Before
	public void setUp() {
		Start.host();
		start();
	}

	void start() {
		c = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs work queued on the main looper so startup has finished before assertions read
		// static state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String flags() {
		// Keeps the three slash-separated fields before the last one, so "a/b/c/d/e" becomes
		// "b/c/d"; if a field holds a character outside \w the pattern does not match and
		// replaceAll returns the string unchanged.
		return SprtActivity.GetSystemInfoString().replaceAll(".*/(\\w+/\\w+/\\w+)/\\w+$", "$1");
	}

	// A front camera only: flags, no back preview, front frames reach onPreview, off releases.
	@Test
	public void cameraPreview() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		assertEquals("true/true/false", flags());
		assertFalse(SprtActivity.HardwareCamera(true, false));
		assertTrue(SprtActivity.HardwareCamera(true, true));
		assertTrue(SprtActivity.isHardwareCamera());
		Camera cam = SprtActivity.own.mView.camera;
		// Feeds a 12-byte frame straight to the preview callback on the camera that the view
		// opened.
		shadowOf(cam).invokePreviewCallback(new byte[12]);
		assertTrue(engine().contains("onPreview 12 12 640 true"));
		SprtActivity.HardwareCamera(false, true);
		assertFalse(SprtActivity.isHardwareCamera());
		assertTrue(shadowOf(cam).isReleased());
	}

	// No camera: no preview, all flags false.
	@Test
	public void noCamera() {
		ShadowCamera.clearCameraInfo();
		assertFalse(SprtActivity.HardwareCamera(true, false));
		assertFalse(SprtActivity.HardwareCamera(true, true));
		assertFalse(SprtActivity.isHardwareCamera());
		assertEquals("false/false/false", flags());
	}

	// setBarVisible sets the mode and flag files; the next start restores the mode.
	@Test
	public void barVisible() {
		assertTrue(SprtActivity.isEnableBarVisible());
		File dir = SprtActivity.own.getFilesDir();
		File off = new File(dir, "navi_visible.flg"), dot = new File(dir, "navi_visible_dot.flg");
		// Parallel arrays: setBarVisible types 0, 1 and 2 should give OFF, ON and DOT, and the
		// final 0 checks a return to OFF from DOT.
		int[] types = {0, 1, 2, 0};
		NAVI_VISIBILITY[] modes = {NAVI_VISIBILITY.OFF, NAVI_VISIBILITY.ON, NAVI_VISIBILITY.DOT, NAVI_VISIBILITY.OFF};
		for (int i = 0; i < 4; i++) {
			SprtActivity.setBarVisible(types[i]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(modes[i], SprtActivity.own.mView.getNaviVisibility());
			// navi_visible.flg exists only in OFF and navi_visible_dot.flg only in DOT, so at most
			// one flag file is present at a time.
			assertEquals(types[i] == 0, off.exists());
			assertEquals(types[i] == 2, dot.exists());
			// The restart check runs only for i of 2 and 3, that is after DOT and after OFF;
			// restoring after ON is left unchecked.
			if (i > 1) {
				c.pause().stop().destroy();
				start();
				assertEquals(modes[i], SprtActivity.own.mView.getNaviVisibility());
			}
		}
	}
}
