/*
 * The phone's back camera (a device) under Robolectric's ShadowCamera: the display creates the
 * surfaces of an activity's SurfaceViews, and the camera delivers preview frames (NV21, its
 * landscape orientation) that show a QR code the host holds in front of it. Used by the start
 * (step camera:NAME=TEXT) and the tests, with CameraShadow in @Config(shadows).
 */
package com.aldaria.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
    private static Camera last;

    @Implementation
    protected static Camera open() {
        last = ShadowCamera.open();
        return last;
    }

    /** The window is up: each SurfaceView's surface is created, as the display does. */
    public static void surfaces(Activity activity) {
        surfaces(activity.getWindow().getDecorView());
    }

    private static void surfaces(View v) {
        if (v instanceof SurfaceView) {
            SurfaceHolder h = ((SurfaceView) v).getHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                cb.surfaceCreated(h);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * The open camera's next preview frame shows a QR code of text (null: nothing), held where
     * the user sees the aim view (a frame drawn over the preview; null: the middle) on the
     * screen's SurfaceView; false if no camera is open.
     */
    public static boolean show(String text, View aim) throws Exception {
        if (last == null || ((ShadowCamera) Shadow.extract(last)).isReleased()) {
            return false;
        }
        Camera.Size size = last.getParameters().getPreviewSize();
        // The preview is shown turned a quarter (portrait): screen x runs along the frame's height.
        int pw = size.height, ph = size.width;
        int[] box = {pw / 6, ph / 6, pw * 5 / 6, ph * 5 / 6};
        SurfaceView sv = aim == null ? null : find(aim.getRootView());
        if (sv != null && sv.getWidth() > 0 && sv.getHeight() > 0) {
            int[] s = new int[2], a = new int[2];
            sv.getLocationOnScreen(s);
            aim.getLocationOnScreen(a);
            box = new int[]{(a[0] - s[0]) * pw / sv.getWidth(), (a[1] - s[1]) * ph / sv.getHeight(),
                    (a[0] - s[0] + aim.getWidth()) * pw / sv.getWidth(), (a[1] - s[1] + aim.getHeight()) * ph / sv.getHeight()};
        }
        ((ShadowCamera) Shadow.extract(last)).invokePreviewCallback(frame(text, size.width, size.height, box));
        return true;
    }

    private static SurfaceView find(View v) {
        if (v instanceof SurfaceView) return (SurfaceView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SurfaceView s = find(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /** White luminance (w x h, landscape) with the code drawn black inside box (portrait), grey chroma. */
    static byte[] frame(String text, int w, int h, int[] box) throws Exception {
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, 0, w * h, (byte) 255);
        Arrays.fill(data, w * h, data.length, (byte) 128);
        if (text != null) {
            int side = Math.min(box[2] - box[0], box[3] - box[1]) * 9 / 10;
            int left = (box[0] + box[2] - side) / 2, top = (box[1] + box[3] - side) / 2;
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (m.get(x, y)) {
                        // portrait (left + x, top + y) is landscape (top + y, h - 1 - left - x)
                        data[(h - 1 - left - x) * w + top + y] = 0;
                    }
                }
            }
        }
        return data;
    }
}
