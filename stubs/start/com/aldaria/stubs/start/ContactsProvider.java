/*
 * The phone's contacts (a host service): a plain content provider on the contacts authority
 * that answers phone-number lookups from the people the host put in it.
 */
package com.aldaria.stubs.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

public class ContactsProvider extends ContentProvider {
    /** number as stored -> display name */
    private final Map<String, String> people = new LinkedHashMap<>();

    /** Registers the provider with these people: number, name, number, name, ... */
    public static void install(String... numberAndName) {
        ContactsProvider p = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        for (int i = 0; i + 1 < numberAndName.length; i += 2) {
            p.people.put(numberAndName[i], numberAndName[i + 1]);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Rows whose number is one of the selection's arguments ("number in(?,?,?)"). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> wanted = Arrays.asList(args);
        for (Map.Entry<String, String> e : people.entrySet()) {
            if (wanted.contains(e.getKey())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? e.getKey() : e.getValue();
                }
                cursor.addRow(row);
            }
        }
        return cursor;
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
