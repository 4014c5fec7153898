package com.aldaria.c6.zxing.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldaria.c6.activity.SurfActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.vlawatch.citya.R;

import java.util.Map;

/**
 * Decodes the frames sent to the decode thread and tells the activity's handler whether a code
 * was found.
 */
final class DecodeHandler extends Handler {

    private final SurfActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    DecodeHandler(SurfActivity activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * The frame comes in the camera's landscape orientation (width x height, luminance first);
     * it is turned a quarter clockwise to the portrait orientation of the screen, where the
     * activity's crop rectangle applies. With no usable crop rectangle the whole frame is read.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int portraitWidth = height;
        int portraitHeight = width;

        int left = 0;
        int top = 0;
        int cropWidth = portraitWidth;
        int cropHeight = portraitHeight;
        Rect rect = activity.getCropRect();
        if (rect != null) {
            int l = Math.max(0, rect.left);
            int t = Math.max(0, rect.top);
            int r = Math.min(portraitWidth, rect.right);
            int b = Math.min(portraitHeight, rect.bottom);
            if (r > l && b > t) {
                left = l;
                top = t;
                cropWidth = r - l;
                cropHeight = b - t;
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight,
                left, top, cropWidth, cropHeight, false);
        Result rawResult = null;
        try {
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            reader.reset();
        }

        Handler handler = activity.getHandler();
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }
}
