/*
 * Reads a whole file, named by its path, into memory. readFile opens the stream and readStream
 * copies it in 4 KB chunks into one array. On an IOException the stack trace is printed and an
 * empty array is returned, not null.
 */
package com.aldaria.app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static byte[] readFile(Context context, String fileName) {
        byte[] buff = new byte[]{};
        try {
            FileInputStream is = new FileInputStream(fileName);
            buff = readStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buff;
    }

    /**
     * Keeps reading until read returns -1, so the stream is used up; the caller closes it.
     */
    private static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4 * 1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        return outputStream.toByteArray();
    }

}
