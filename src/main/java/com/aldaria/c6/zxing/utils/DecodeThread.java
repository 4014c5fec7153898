/*
 * Runs a looper on its own thread and serves the DecodeHandler built there, using ZXing hints
 * chosen once, in the constructor, from the decode mode bits. Once start() is called, run()
 * prepares the looper, creates the handler and releases the latch. getHandler() blocks each caller
 * until then, so calling it on a thread that was never started waits forever.
 */
package com.aldaria.c6.zxing.utils;

import android.os.Handler;
import android.os.Looper;

import com.aldaria.c6.activity.SurfActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread preview frames are decoded on. The decode mode picks the formats: 0x100 the 1D
 * barcodes, 0x200 QR codes, 0x300 (768) both.
 */
final class DecodeThread extends Thread {

    static final int BARCODE_MODE = 0x100;
    static final int QRCODE_MODE = 0x200;

    private final SurfActivity activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(SurfActivity activity, int decodeMode) {
        this.activity = activity;
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.CODABAR);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.RSS_14);
            formats.add(BarcodeFormat.RSS_EXPANDED);
        }
        // QR is added when its bit is set, and also when no 1D bit was set, so a mode of 0 still
        // reads QR codes. For example, 0x100 gives the eleven 1D formats only, and 0x300 gives
        // those plus QR.
        if ((decodeMode & QRCODE_MODE) != 0 || formats.isEmpty()) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // Text in found codes is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * Waits until the thread's handler exists.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // If the wait is interrupted, the flag is set again and the handler returned may still
            // be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // The latch is counted down only after the field is set, so a caller released by the latch
        // sees the handler.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
