/*
 * Stands in for the phone's media store (authority "media"): the files the user picks are copied
 * to external storage and listed with their path (the DATA column), as Android's MediaProvider
 * does; content://media/external/images/media/N for a picture, .../file/N for any file.
 */
package com.aldaria.stubs.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class Media extends ContentProvider {
    private static final List<String> paths = new ArrayList<>();
    private static Media live;

    /** Copies the file into the phone's storage and returns its content URI. */
    public static Uri put(File file, boolean image) throws Exception {
        if (live == null || live.getContext() != org.robolectric.RuntimeEnvironment.getApplication()) {
            paths.clear();
            live = Robolectric.setupContentProvider(Media.class, "media");
        }
        File dir = new File(Environment.getExternalStorageDirectory(), image ? "DCIM" : "Download");
        dir.mkdirs();
        File copy = new File(dir, file.getName());
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        paths.add(copy.getPath());
        return Uri.parse("content://media/external/" + (image ? "images/media/" : "file/") + paths.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        int n = Integer.parseInt(uri.getLastPathSegment());
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
        if (n >= 1 && n <= paths.size()) {
            c.addRow(new Object[]{n, paths.get(n - 1)});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
