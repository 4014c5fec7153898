/*
 * Turns the Uri of a picked image into a file-system path. getPath tests the file scheme, then the
 * external-storage and media document providers, then any content Uri. The media route and the
 * content route both go through queryData, which reads the _data column of the first row.
 */
package com.aldaria.app.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathUtil {

    /**
     * The file path behind a picked image: file:// gives its path; a document from the media or
     * external-storage provider, or a content:// row with a _data column, gives the stored path.
     * null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form type:id, so "image:42" splits into "image" and "42"; an
            // id with no colon leaves a single part.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path: "primary:DCIM/a.jpg" gives the external
                // storage directory plus "/DCIM/a.jpg", and any other volume gives null.
                return "primary".equalsIgnoreCase(parts[0]) && parts.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + parts[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length > 1) {
                // The type part picks the MediaStore table, and any type other than video or audio
                // falls back to images.
                Uri table = "video".equals(parts[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(parts[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return queryData(context, ContentUris.withAppendedId(table, Long.parseLong(parts[1])));
            }
        }
        // Document Uris from other providers, and media ids without a colon, also end up here and
        // are queried as plain content Uris.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // A provider that rejects the _data column throws, and the catch below turns that into
            // null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path out, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
