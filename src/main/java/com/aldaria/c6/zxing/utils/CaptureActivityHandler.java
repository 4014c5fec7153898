package com.aldaria.c6.zxing.utils;

import android.os.Handler;
import android.os.Message;

import com.aldaria.c6.activity.SurfActivity;
import com.aldaria.c6.zxing.camera.CameraManager;
import com.google.zxing.Result;
import com.vlawatch.citya.R;

/**
 * Runs the scan on the UI thread: starts the preview and the decode thread, asks the camera for
 * one frame at a time, asks again after a frame without a code, and hands a found code to
 * SurfActivity.handleDecode. After a result no more frames are read until restartPreview() or a
 * R.id.restart_preview message.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final SurfActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    public CaptureActivityHandler(SurfActivity activity, CameraManager cameraManager, int decodeMode) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(activity, decodeMode);
        decodeThread.start();
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            if (state == State.PREVIEW) {
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj, message.getData());
            }
        } else if (message.what == R.id.decode_failed) {
            if (state == State.PREVIEW) {
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        }
    }

    public void restartPreview() {
        restartPreviewAndDecode();
    }

    /**
     * Stops the preview and the decode thread; messages already on their way are dropped.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }
}
