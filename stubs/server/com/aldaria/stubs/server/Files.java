// The files the server stand-in (ApiServer) serves in place of the back end's: PNG pictures for the
// banners and the watch faces, the watch faces' band data, the firmware zip in the form Nordic's
// DFU library reads (manifest.json, application.bin, application.dat with a legacy init packet)
// and the APK file it names. All are made here, in memory.
package com.aldaria.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Files {

    /** The band's screen (ImageProcessor: 144 x 168, 1 bit a pixel, 3024 bytes, 169 packets). */
    static final int WIDTH = 144, HEIGHT = 168, ROW = WIDTH / 8;

    /**
     * Face n of type t in the band's form: rows from the top, 8 pixels a byte, leftmost pixel in
     * the high bit, 1 for black. Rings around the centre, their width set by n, crossed by bands
     * whose width is set by t.
     */
    static byte[] face(int t, int n) {
        byte[] bits = new byte[ROW * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int d = (int) Math.hypot(x - WIDTH / 2, y - HEIGHT / 2);
                if ((d / (3 + n) + x / (6 * t)) % 2 == 0) {
                    bits[y * ROW + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bits;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** The face as a 1-bit grey PNG (where PNG's 0 is black, so the bits are inverted). */
    static byte[] facePng(byte[] bits) throws IOException {
        byte[] raw = new byte[(ROW + 1) * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int i = 0; i < ROW; i++) {
                raw[y * (ROW + 1) + 1 + i] = (byte) ~bits[y * ROW + i];
            }
        }
        return png(WIDTH, HEIGHT, 0, 1, raw);
    }

    /** A w x h PNG of one colour, picked by the number. */
    static byte[] solidPng(int w, int h, int number) throws IOException {
        int[] colours = {0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0xE53935};
        int c = colours[(number - 1) % colours.length];
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (w * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (c >> 16);
                raw[i + 1] = (byte) (c >> 8);
                raw[i + 2] = (byte) c;
            }
        }
        return png(w, h, 2, 8, raw);
    }

    /** raw: the rows, each led by its filter byte (0). */
    private static byte[] png(int w, int h, int colourType, int depth, byte[] raw) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) depth).put((byte) colourType)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(z);
        deflater.write(raw);
        deflater.close();
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /**
     * The DFU zip of a firmware version: application.bin (4 KB: the version's text, the rest a
     * pattern from it), application.dat (the legacy init packet: device type and revision, app
     * version any, softdevice any, then the image's CRC16) and manifest.json naming both.
     */
    static byte[] firmwareZip(String version) throws IOException {
        byte[] bin = new byte[4096];
        byte[] text = ("FW " + version).getBytes("US-ASCII");
        for (int i = 0; i < bin.length; i++) {
            bin[i] = i < text.length ? text[i] : (byte) (i * 31 + version.hashCode());
        }
        int crc = crc16(bin);
        byte[] dat = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0xFFFF)
                .putShort((short) 0xFFFF).putInt(0xFFFFFFFF).putShort((short) 1).putShort((short) 0xFFFE)
                .putShort((short) crc).array();
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\","
                + "\"dat_file\":\"application.dat\",\"init_packet_data\":{\"application_version\":4294967295,"
                + "\"device_revision\":65535,\"device_type\":65535,\"firmware_crc16\":" + crc
                + ",\"softdevice_req\":[65534]}},\"dfu_version\":0.5}}";
        return zip(new String[]{"manifest.json", "application.bin", "application.dat"},
                new byte[][]{manifest.getBytes("UTF-8"), bin, dat});
    }

    /** The APK it names: a zip with a jar manifest and the version; not installable. */
    static byte[] apk(String version) throws IOException {
        return zip(new String[]{"META-INF/MANIFEST.MF", "assets/version.txt"},
                new byte[][]{"Manifest-Version: 1.0\r\nCreated-By: server stand-in\r\n\r\n".getBytes("UTF-8"),
                        version.getBytes("UTF-8")});
    }

    private static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(contents[i]);
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    /** CRC-16-CCITT (start 0xFFFF), the one Nordic's init packet carries. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
