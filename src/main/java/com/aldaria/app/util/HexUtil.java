package com.aldaria.app.util;

import java.io.UnsupportedEncodingException;

/**
 * Byte, hex and text conversions for the band's frames. Hex is always two lower-case digits per
 * byte with no separators, which FrameUtil and ApduUtil index into by position. Multi-byte numbers
 * are big-endian unless the name says LE.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Titles and names go into 20-byte slots of the band's frames. */
    private static final int MAX_TEXT_BYTES = 20;

    /**
     * {0x0A, 0xFF} gives "0aff"; null gives "".
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) return "";
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String toHexString(byte[] data) {
        return bytesToHex(data);
    }

    public static String toHex(byte[] data) {
        return bytesToHex(data);
    }

    public static String bytesToHexString(byte[] data) {
        return bytesToHex(data);
    }

    /**
     * Either case is read and white space is skipped; an odd count of digits reads as if led by
     * a 0. "4F4B" gives {0x4F, 0x4B}; null gives an empty array. Other characters throw
     * IllegalArgumentException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) return new byte[0];
        String s = hex.replaceAll("\\s", "");
        if (s.length() % 2 != 0) s = "0" + s;
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(i * 2), 16);
            int lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static byte[] fromHexString(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] parseHex(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToBytes(hex);
    }

    /**
     * The bytes the hex stands for, read as UTF-8 text: "4f4b" gives "OK". Nothing is trimmed, so
     * any non-empty payload gives non-empty text.
     */
    public static String hexToString(String hex) {
        return utf8(hexToBytes(hex));
    }

    public static String hexToAscii(String hex) {
        return hexToString(hex);
    }

    public static String hexStringToString(String hex) {
        return hexToString(hex);
    }

    /**
     * A fixed-width text field: UTF-8, with the zero bytes that pad it and outer spaces removed.
     */
    public static String bytesToString(byte[] data) {
        return data == null ? "" : utf8(data).trim();
    }

    /** At least four lower-case digits: 0x1a2b gives "1a2b", 10 gives "000a". */
    public static String intToHexString(int value) {
        return String.format("%04x", value);
    }

    /** Hex strings compared without regard to case; false when either is null. */
    public static boolean matchesHex(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    /** Low 16 bits, big-endian: 300 gives {0x01, 0x2C}. */
    public static byte[] toBytes(int value) {
        return ApduUtil.toShortBytes(value);
    }

    public static byte[] shortToBytes(short value) {
        return toBytes(value);
    }

    /** Four bytes, big-endian, as bytesToInt(byte[], int) reads them. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** All the bytes as one unsigned big-endian number: {0x01, 0x2C} gives 300. */
    public static int bytesToInt(byte[] data) {
        return readNumber(data, 0, data.length, true);
    }

    public static int toInt(byte[] data) {
        return bytesToInt(data);
    }

    /** Four bytes from offset, big-endian. */
    public static int bytesToInt(byte[] data, int offset) {
        return readNumber(data, offset, 4, true);
    }

    /** Two bytes from offset, big-endian; a one-byte array gives that byte unsigned. */
    public static short bytesToShortBE(byte[] data, int offset) {
        return (short) readNumber(data, offset, 2, true);
    }

    /** Two bytes from offset, little-endian; a one-byte array gives that byte unsigned. */
    public static short bytesToShortLE(byte[] data, int offset) {
        return (short) readNumber(data, offset, 2, false);
    }

    /** The low byte of the sum of all bytes. */
    public static byte checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return (byte) sum;
    }

    /** A new array with the bytes in reverse order. */
    public static byte[] reverseBytes(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[data.length - 1 - i];
        }
        return out;
    }

    /** The decimal digits of text, one value 0-9 per byte, other characters skipped. */
    public static byte[] digitsToBytes(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) digits.append(text.charAt(i));
        }
        byte[] out = new byte[digits.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (digits.charAt(i) - '0');
        }
        return out;
    }

    /**
     * Packed BCD, two digits per byte, first digit in the high nibble; an odd count is led by a 0.
     * {1, 2, 3, 4} gives {0x12, 0x34}.
     */
    public static byte[] packBcd(byte[] digits) {
        int offset = digits.length % 2;
        byte[] out = new byte[(digits.length + 1) / 2];
        for (int i = 0; i < digits.length; i++) {
            int pos = i + offset;
            int nibble = digits[i] & 0x0F;
            out[pos / 2] |= (byte) (pos % 2 == 0 ? nibble << 4 : nibble);
        }
        return out;
    }

    /** True when the text fits the band's 20-byte title slot in UTF-8. */
    public static boolean isValidTitle(String text) {
        return text != null && utf8Length(text) <= MAX_TEXT_BYTES;
    }

    public static boolean isValidName(String text) {
        return isValidTitle(text);
    }

    /** Up to count bytes from offset, fewer when the array ends first. */
    private static int readNumber(byte[] data, int offset, int count, boolean bigEndian) {
        int n = Math.min(count, data.length - offset);
        int value = 0;
        for (int i = 0; i < n; i++) {
            int b = data[offset + (bigEndian ? i : n - 1 - i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    private static String utf8(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    private static int utf8Length(String text) {
        try {
            return text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            return text.length();
        }
    }
}
