package com.zaldarix.sprt;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL ES 2.0 surface that drives the native engine, plus the camera preview whose frames go to
 * the engine. The navigation bar methods are no-ops here; JNIView overrides them on API 19+.
 */
class JNIView10 extends GLSurfaceView {
    /**
     * Tag for the log line written when opening or starting the camera fails.
     */
    private static String TAG = "JNIView10";

    public enum NAVI_VISIBILITY { ON, OFF, DOT }

    /**
     * Non-null exactly while a preview runs. It is read and written only in the synchronized
     * methods, so changes to it are serialized on this view.
     */
    Camera camera = null;
    /**
     * The last degrees passed to setScreenRotation. A camera opened later is turned by this value,
     * so its preview matches the current screen.
     */
    private int rotation = 0;

    public JNIView10(Context context, boolean multionly, int version_major, int version_minor) {
        super(context);
        // GLSurfaceView needs the client version and config chooser before setRenderer, which
        // throws IllegalStateException if they come after.
        setEGLContextClientVersion(2);
        // version_major is the depth size and version_minor the stencil size; multionly asks for
        // RGBA8888, otherwise RGB565.
        if (multionly) {
            setEGLConfigChooser(8, 8, 8, 8, version_major, version_minor);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, version_major, version_minor);
        }
        setRenderer(new Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // Runs on the GL thread on every size change, so the engine may be initialised
                // more than once, e.g. after a rotation.
                JNILib.init(width, height);
            }

            public void onDrawFrame(GL10 gl) {
                // Runs on the GL thread once per rendered frame.
                JNILib.step();
            }
        });
    }

    /**
     * Fixed answers in this class: always ON and never enabled.
     */
    public NAVI_VISIBILITY getNaviVisibility() {
        return NAVI_VISIBILITY.ON;
    }

    public void setNaviVisibility(NAVI_VISIBILITY visibility) {
    }

    public boolean isEnableNaviVisibility() {
        return false;
    }

    /**
     * Returns the id of the first camera with the given facing, or -1 if there is none.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The camera count is read again on every pass of the loop.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return -1;
    }

    public boolean existCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    public boolean existCameraBack() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
    }

    public boolean existCameraFront() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    /**
     * On opens the camera with the given facing and streams its frames to the engine; off stops
     * and releases it. Returns false when no such camera can be opened.
     */
    public synchronized boolean enableCameraPreview(boolean on, final boolean front) {
        // Any open camera is closed first. A call with on=true therefore switches cameras, and two
        // are never open at once.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (!on) return true;

        int id = findCamera(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (id < 0) return false;
        try {
            camera = Camera.open(id);
            // Read once at open. Every frame then carries this width, and the buffer length is
            // passed alongside it.
            final int width = camera.getParameters().getPreviewSize().width;
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                public void onPreviewFrame(byte[] data, Camera cam) {
                    JNILib.onPreview(data, data.length, width, front);
                }
            });
            // Applies the rotation stored before the camera opened.
            camera.setDisplayOrientation(rotation);
            // A preview needs a target to run; frames reach the engine through the callback only.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "camera:" + e);
            // Camera.open may have succeeded before a later step threw. Releasing here keeps the
            // device from staying locked.
            if (camera != null) camera.release();
            camera = null;
            return false;
        }
    }

    public synchronized boolean isCameraPreview() {
        return camera != null;
    }

    public synchronized void setScreenRotation(int degrees) {
        rotation = degrees;
        if (camera != null) camera.setDisplayOrientation(degrees);
    }
}
