package com.aldaria.app.util;

import android.os.Environment;
import android.text.TextUtils;

import com.aldaria.library.base.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Local storage for downloaded files: the app's folder on external storage, the one the other
 * stores use.
 */
public class StorageUtil {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    /**
     * {@code <external storage>/aldaria/download}, created when missing.
     */
    public static String getDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "aldaria/download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Downloads url into the download folder under the last segment of its path and returns the
     * local path, or "" when the url is empty, the server answers other than 200, or the transfer
     * fails (no partial file is left). Blocks: call it off the UI thread.
     */
    public static String getFirmwarePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        HttpURLConnection connection = null;
        File part = null;
        try {
            URL address = new URL(url);
            String name = new File(address.getPath()).getName();
            if (TextUtils.isEmpty(name)) {
                name = "download.bin";
            }
            File file = new File(getDownloadDir(), name);
            part = new File(file.getPath() + ".part");

            connection = (HttpURLConnection) address.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                L.d("--download " + url + " answered " + connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (file.exists()) {
                file.delete();
            }
            if (!part.renameTo(file)) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            L.d("--download " + url + " failed", e);
            return "";
        } finally {
            if (part != null && part.exists()) {
                part.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String resolveFilePath(String url) {
        return getFirmwarePath(url);
    }
}
