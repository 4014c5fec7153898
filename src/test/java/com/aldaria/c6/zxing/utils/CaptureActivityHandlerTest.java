package com.aldaria.c6.zxing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.aldaria.c6.activity.SurfActivity;
import com.aldaria.c6.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A preview frame goes from the camera to the decode thread and, when it holds a QR code, its
 * text reaches SurfActivity.handleDecode; a frame without a code makes the handler ask the
 * camera for the next frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptureActivityHandlerTest {
    /** Camera frame size, landscape as cameras deliver it. */
    private static final int W = 320;
    private static final int H = 240;
    private static final String TEXT = "http://pairing.example/?mac=AABBCCDDEEFF";

    private volatile Result decoded;
    private CaptureActivityHandler captureHandler;
    private Handler frameTarget;
    private int frameWhat;
    private int frameRequests;

    private SurfActivity activity;
    private CameraManager camera;

    @Before
    public void setUp() {
        activity = new SurfActivity() {
            @Override
            public Rect getCropRect() {
                // portrait coordinates: the frame turned a quarter, 240 wide and 320 high
                return new Rect(0, 0, H, W);
            }

            @Override
            public Handler getHandler() {
                return captureHandler;
            }

            @Override
            public void handleDecode(Result rawResult, Bundle bundle) {
                decoded = rawResult;
            }
        };
        // Holds each frame request until the test delivers a frame, as the camera callback would.
        camera = new CameraManager(RuntimeEnvironment.getApplication()) {
            @Override
            public synchronized void startPreview() {
            }

            @Override
            public Point getCameraResolution() {
                return new Point(W, H);
            }

            @Override
            public synchronized void requestPreviewFrame(Handler target, int what) {
                frameTarget = target;
                frameWhat = what;
                frameRequests++;
            }
        };
    }

    @After
    public void tearDown() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
        }
    }

    /** An NV21 frame: white luminance with the QR code drawn in black, grey chroma. */
    private static byte[] frame(String text) throws Exception {
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, 0, W * H, (byte) 255);
        Arrays.fill(data, W * H, data.length, (byte) 128);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (matrix.get(x, y)) {
                        data[(y + 20) * W + x + 60] = 0;
                    }
                }
            }
        }
        return data;
    }

    private void deliver(byte[] data) {
        assertNotNull("no frame was requested", frameTarget);
        frameTarget.obtainMessage(frameWhat, W, H, data).sendToTarget();
    }

    /** Runs the UI thread until the decode thread's answer has come back. */
    private void waitFor(int requests) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (decoded == null && frameRequests < requests && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void qrFrameReachesHandleDecodeWithItsText() throws Exception {
        captureHandler = new CaptureActivityHandler(activity, camera, 768);
        assertEquals(1, frameRequests);
        deliver(frame(TEXT));
        waitFor(Integer.MAX_VALUE);
        assertNotNull("handleDecode was not called", decoded);
        assertEquals(TEXT, decoded.getText());
        assertEquals(BarcodeFormat.QR_CODE, decoded.getBarcodeFormat());
        // after a result no frame is read until the preview is restarted
        assertEquals(1, frameRequests);
        captureHandler.restartPreview();
        assertEquals(2, frameRequests);
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
        captureHandler = new CaptureActivityHandler(activity, camera, 768);
        deliver(frame(null));
        waitFor(2);
        assertNull(decoded);
        assertEquals(2, frameRequests);
        deliver(frame(TEXT));
        waitFor(Integer.MAX_VALUE);
        assertEquals(TEXT, decoded.getText());
    }
}
