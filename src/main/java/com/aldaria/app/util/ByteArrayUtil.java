package com.aldaria.app.util;

public class ByteArrayUtil {


    /**
     * Returns first followed by second, so {1,2} and {3} give {1,2,3}. Returns null if either is
     * null.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = null;

        if (first != null && second != null) {
            result = new byte[first.length + second.length];
            java.lang.System.arraycopy(first, 0, result, 0, first.length);
            java.lang.System.arraycopy(second, 0, result, first.length, second.length);
        }

        return result;
    }

}
