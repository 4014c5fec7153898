package com.aldaria.app.util;

public class ByteArrayUtil {


    /**
     * Returns byte_1 followed by byte_2, so {1,2} and {3} give {1,2,3}. Returns null if either is
     * null.
     */
    public static byte[] concat(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = null;

        if (byte_1 != null && byte_2 != null) {
            byte_3 = new byte[byte_1.length + byte_2.length];
            java.lang.System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
            java.lang.System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        }

        return byte_3;
    }

}
