/*
 * Shows a live camera preview on this surface and sets up buffered preview callbacks, driven only
 * by the surface lifecycle callbacks. surfaceCreated opens the default camera and binds it to the
 * holder. surfaceChanged stops the preview, applies a supported format and size, sizes one
 * callback buffer and restarts the preview. surfaceDestroyed releases the camera. Every method
 * reads the shared cam field, so configure and the two setters work only after surfaceCreated has
 * run and before surfaceDestroyed. Frames reach onPreviewFrame, which does nothing with them.
 */
package com.zaldarix.sprt;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static String TAG = "CamView";

    private Camera cam = null;
    private byte[] cambuf = null;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void configure(int format, int width, int height) {
        setPictureFormat(format);
        setPreviewSize(width, height);

        Camera.Parameters out = cam.getParameters();
        // Size the callback buffer for one preview frame
        Camera.Size size = out.getPreviewSize();
        int bitSize = ImageFormat.getBitsPerPixel(out.getPreviewFormat());
        // The format is read back from the camera rather than taken from the request, because
        // setPictureFormat may have left it unchanged. For example, NV21 at 12 bits per pixel and
        // 640x480 gives 640*480*12/8 = 460800 bytes.
        cambuf = new byte[(size.width * size.height) * bitSize / 8];
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    /**
     * Only a format listed among supported preview formats is applied, as the preview format; an
     * unlisted format leaves the current one unchanged.
     */
    protected void setPictureFormat(int format)
    {
        Log.d(TAG, "View:surfaceChanged:selectedFormat");
        Camera.Parameters out = cam.getParameters();
        List<Integer> formats = out.getSupportedPreviewFormats();
        if (formats == null) return;
        for (int i : formats) {
            if(i == format){
                Log.d(TAG, "View:surfaceChanged:selectedFormat:" + i);
                out.setPreviewFormat(format);
                cam.setParameters(out);
                return;
            }
        }
    }

    protected void setPreviewSize(int width, int height)
    {
        Log.d(TAG, "View:surfaceChanged:selectedSize");
        Camera.Parameters out = cam.getParameters();
        List<Camera.Size> sizes = out.getSupportedPreviewSizes();
        if (sizes == null) return;
        for (Camera.Size size : sizes){
            // The first listed size that fits within width x height is taken, not the largest one.
            // If none fits, the preview size stays as it was.
            if (size.width > width || size.height > height) continue;
            Log.d(TAG, "View:surfaceChanged:selectedSize:" + size.width + "," + size.height);
            out.setPreviewSize(size.width, size.height);
            cam.setParameters(out);
            return;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "View:surfaceChanged:" + format + ":" + width + "," + height);
        // The preview is stopped so that format and size can change. Afterwards the new buffer is
        // queued before the buffered callback is registered and the preview restarts, so the first
        // frame has somewhere to go.
        cam.stopPreview();

        configure(format, width, height);

        cam.addCallbackBuffer(cambuf);
        cam.setPreviewCallbackWithBuffer(this);
        cam.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "View:surfaceCreated");
        cam = Camera.open();
        try
        {
            cam.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cam.stopPreview();
        cam.release();
        cam = null;
    }
}
