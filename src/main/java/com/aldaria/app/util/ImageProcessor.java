package com.aldaria.app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a photo into the band's 1-bit picture of 144 x 168 pixels (or of the size given, e.g.
 * 128 x 128 for Picture128TransActivity).
 * <p>
 * The source is fitted to the band's screen and then sized by the scale (1.0 fills the screen,
 * smaller values leave a white margin around the centred picture, larger ones crop it). Each
 * pixel's luminance is then mapped linearly, gain * luminance + offset (clamped to 0..255), and is
 * black when the result is below the threshold.
 * <p>
 * Packed form: row by row from the top, 8 pixels per byte with the leftmost pixel in the most
 * significant bit, 1 for a black pixel. A row is 18 bytes and the picture 3024 bytes, which
 * splitFrames cuts into the 169 packets the service counts for a picture push (128 x 128: 2048
 * bytes, the 114 packets of its 128-pixel push).
 */
public class ImageProcessor {

    /** Width of the band's screen in pixels. */
    public static final int WIDTH = 144;
    /** Height of the band's screen in pixels. */
    public static final int HEIGHT = 168;

    private static final int WHITE_LEVEL = 255;

    private final int width;
    private final int height;

    private int[] srcPixels;
    private int srcWidth;
    private int srcHeight;

    private int offset = 0;
    private int gain = 1;
    private double scale = 1.0;
    private int threshold = 150;

    public ImageProcessor() {
        this(WIDTH, HEIGHT);
    }

    /**
     * For a band picture of width x height pixels (the width a multiple of 8).
     */
    public ImageProcessor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Resamples the bitmap to exactly w x h pixels (the aspect ratio is not kept).
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Keeps a copy of the bitmap's pixels as the source and returns the band picture built from it
     * with the current settings. The bitmap itself is not kept, so the caller may recycle it.
     */
    public synchronized Bitmap process(Bitmap bitmap) {
        if (bitmap == null) {
            srcPixels = null;
            return null;
        }
        srcWidth = bitmap.getWidth();
        srcHeight = bitmap.getHeight();
        srcPixels = new int[srcWidth * srcHeight];
        bitmap.getPixels(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        return buildResultBitmap();
    }

    /**
     * Added to the luminance after the gain.
     */
    public synchronized void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Multiplies the luminance; 1 keeps it.
     */
    public synchronized void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Size of the picture on the band's screen; 1.0 fills it.
     */
    public synchronized void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Mapped luminance below this value is black.
     */
    public synchronized void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * The band picture as a black and white bitmap of its size, or null before process().
     */
    public synchronized Bitmap buildResultBitmap() {
        boolean[] black = buildBlack();
        if (black == null) {
            return null;
        }
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = black[i] ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(colors, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The band picture packed one bit per pixel (3024 bytes at 144 x 168), or null before process().
     */
    public synchronized byte[] toPackedBytes() {
        boolean[] black = buildBlack();
        if (black == null) {
            return null;
        }
        int rowBytes = width / 8;
        byte[] packed = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (black[y * width + x]) {
                    packed[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return packed;
    }

    /**
     * One flag per band pixel, true for black, or null when there is no source.
     */
    private boolean[] buildBlack() {
        if (srcPixels == null || srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        int drawWidth = Math.max(1, (int) Math.round(width * scale));
        int drawHeight = Math.max(1, (int) Math.round(height * scale));
        int left = (width - drawWidth) / 2;
        int top = (height - drawHeight) / 2;

        boolean[] black = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            int v = y - top;
            for (int x = 0; x < width; x++) {
                int u = x - left;
                int level;
                if (u < 0 || u >= drawWidth || v < 0 || v >= drawHeight) {
                    level = WHITE_LEVEL;
                } else {
                    level = averageLuminance(u, v, drawWidth, drawHeight);
                }
                int mapped = level * gain + offset;
                if (mapped < 0) {
                    mapped = 0;
                } else if (mapped > 255) {
                    mapped = 255;
                }
                black[y * width + x] = mapped < threshold;
            }
        }
        return black;
    }

    /**
     * Mean luminance of the source pixels that fall on picture pixel (u, v) when the source is
     * drawn drawWidth x drawHeight.
     */
    private int averageLuminance(int u, int v, int drawWidth, int drawHeight) {
        int x0 = (int) ((long) u * srcWidth / drawWidth);
        int x1 = Math.max(x0 + 1, (int) ((long) (u + 1) * srcWidth / drawWidth));
        int y0 = (int) ((long) v * srcHeight / drawHeight);
        int y1 = Math.max(y0 + 1, (int) ((long) (v + 1) * srcHeight / drawHeight));
        x1 = Math.min(x1, srcWidth);
        y1 = Math.min(y1, srcHeight);
        long sum = 0;
        int count = 0;
        for (int sy = y0; sy < y1; sy++) {
            for (int sx = x0; sx < x1; sx++) {
                sum += luminance(srcPixels[sy * srcWidth + sx]);
                count++;
            }
        }
        return count == 0 ? WHITE_LEVEL : (int) (sum / count);
    }

    /**
     * Luminance 0..255 of a colour laid over white, so transparent parts count as white.
     */
    private static int luminance(int color) {
        int a = Color.alpha(color);
        int r = 255 - a * (255 - Color.red(color)) / 255;
        int g = 255 - a * (255 - Color.green(color)) / 255;
        int b = 255 - a * (255 - Color.blue(color)) / 255;
        return (r * 299 + g * 587 + b * 114) / 1000;
    }
}
