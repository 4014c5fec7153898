package com.aldaria.c6.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.aldaria.library.base.log.L;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the scanner, shows its preview in portrait and hands single preview
 * frames (NV21, in the camera's landscape orientation) to a Handler on request.
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera, picks the preview size nearest the screen's shape and shows the preview
     * on the holder, turned to portrait.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("No camera");
        }
        try {
            Camera.Parameters parameters = theCamera.getParameters();
            cameraResolution = findPreviewSize(parameters);
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            theCamera.setParameters(parameters);
            theCamera.setDisplayOrientation(90);
            theCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            theCamera.release();
            throw e;
        }
        camera = theCamera;
    }

    /**
     * The supported preview size (landscape, width > height) whose shape is nearest the
     * screen's, preferring the larger on a tie.
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        int screenLong = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        int screenShort = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        float screenRatio = screenShort == 0 ? 0 : (float) screenLong / screenShort;
        Camera.Size best = parameters.getPreviewSize();
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.height == 0) {
                    continue;
                }
                float diff = Math.abs((float) size.width / size.height - screenRatio);
                if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f
                        && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return new Point(best.width, best.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The preview size in the camera's own (landscape) orientation: x is the width.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Sends the next preview frame to the handler as a message with the given what: obj is the
     * frame, arg1 its width and arg2 its height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Point resolution = cameraResolution;
                if (handler != null && resolution != null) {
                    handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
                } else {
                    L.d("--Service preview frame with no handler");
                }
            }
        });
    }
}
