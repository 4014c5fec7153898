package com.aldaria.app.util;

/**
 * Encodes the band's 128-pixel-wide colour picture.
 * <p>
 * Each pixel becomes an 8-bit palette index in the 3-3-2 form RRRGGGBB (the top 3 bits of red,
 * the top 3 of green, the top 2 of blue), and toBmp() gives the header of an 8-bit palettised BMP
 * whose 256-entry palette holds those colours. The band itself shows 3-bit colour: packBits keeps
 * the top bit of red, green and blue of each index and packs these 3 bits per pixel, most
 * significant first, in one continuous bit stream (8 pixels in 3 bytes; 128 x 128 pixels give
 * 6144 bytes, the 342 packets the service counts for a big picture push).
 */
public class BmpEncoder {

    /** Width of the band's colour picture in pixels. */
    public static final int WIDTH = 128;

    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;
    private static final int PALETTE_SIZE = 256 * 4;
    /** Offset of the pixel data: 14 + 40 + 1024 = 1078. */
    public static final int HEADER_SIZE = FILE_HEADER_SIZE + INFO_HEADER_SIZE + PALETTE_SIZE;

    /** Rows of the last picture converted; toBmp() describes that picture. */
    private int height = WIDTH;

    public BmpEncoder() {
    }

    /**
     * Palette indices of the pixels (ARGB, 128 per row), in BMP order: rows bottom-up, each row
     * padded with zeros to a multiple of 4 bytes.
     */
    public byte[] convertPixelsFlipped(int[] pixels) {
        height = pixels.length / WIDTH;
        int stride = rowStride();
        byte[] data = new byte[stride * height];
        for (int y = 0; y < height; y++) {
            int row = (height - 1 - y) * stride;
            for (int x = 0; x < WIDTH; x++) {
                data[row + x] = toIndex(pixels[y * WIDTH + x]);
            }
        }
        return data;
    }

    /**
     * Palette indices of the pixels in their own order (rows top-down, no padding).
     */
    public byte[] convertPixels(int[] pixels) {
        byte[] data = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            data[i] = toIndex(pixels[i]);
        }
        return data;
    }

    /**
     * The 1078 bytes in front of the pixel data of convertPixelsFlipped's last picture: the file
     * header, the BITMAPINFOHEADER (8 bits per pixel, uncompressed, bottom-up) and the 3-3-2
     * palette.
     */
    public byte[] toBmp() {
        int imageSize = rowStride() * height;
        byte[] header = new byte[HEADER_SIZE];
        header[0] = 'B';
        header[1] = 'M';
        putInt(header, 2, HEADER_SIZE + imageSize);
        putInt(header, 10, HEADER_SIZE);

        int info = FILE_HEADER_SIZE;
        putInt(header, info, INFO_HEADER_SIZE);
        putInt(header, info + 4, WIDTH);
        putInt(header, info + 8, height);
        putShort(header, info + 12, 1);
        putShort(header, info + 14, 8);
        putInt(header, info + 16, 0);
        putInt(header, info + 20, imageSize);
        putInt(header, info + 24, 2835);
        putInt(header, info + 28, 2835);
        putInt(header, info + 32, 256);
        putInt(header, info + 36, 0);

        int palette = FILE_HEADER_SIZE + INFO_HEADER_SIZE;
        for (int i = 0; i < 256; i++) {
            int p = palette + i * 4;
            header[p] = (byte) expand(i & 0x03, 2);
            header[p + 1] = (byte) expand((i >> 2) & 0x07, 3);
            header[p + 2] = (byte) expand((i >> 5) & 0x07, 3);
            header[p + 3] = 0;
        }
        return header;
    }

    /**
     * The band's form of palette indices: 3 bits per pixel (red, green, blue), packed most
     * significant bit first; the last byte is padded with zero bits.
     */
    public byte[] packBits(byte[] indices) {
        int bits = indices.length * 3;
        byte[] packed = new byte[(bits + 7) / 8];
        int bit = 0;
        for (byte index : indices) {
            int rgb = ((index >> 5) & 0x04) | ((index >> 3) & 0x02) | ((index >> 1) & 0x01);
            for (int k = 2; k >= 0; k--) {
                if (((rgb >> k) & 1) != 0) {
                    packed[bit / 8] |= (byte) (0x80 >> (bit % 8));
                }
                bit++;
            }
        }
        return packed;
    }

    private static byte toIndex(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return (byte) ((r & 0xE0) | ((g & 0xE0) >> 3) | (b >> 6));
    }

    /**
     * Spreads an n-bit channel value over 0..255.
     */
    private static int expand(int value, int bits) {
        int max = (1 << bits) - 1;
        return value * 255 / max;
    }

    private static int rowStride() {
        return (WIDTH + 3) & ~3;
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
