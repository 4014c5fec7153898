/*
 * Finds the contact display name for a phone number by querying the contacts provider's phone rows
 * for the number as given and in two 3-4-4 grouped forms, one split by spaces and one by dashes.
 */
package com.aldaria.app.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactLookup {

    Context context;

    public ContactLookup(Context context) {
        this.context = context;
    }

    // 按号码（原样、空格分隔、横线分隔三种格式）查询联系人姓名
    public static synchronized String getContactName(Context context,
                                                     String phoneNumber) {
        String phoneName = "";
        // Null or empty numbers, and numbers shorter than 11 characters, return an empty string
        // without any query.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
            phoneName = "";
        } else {
            phoneName = null;
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Example: 13812345678 gives the variants "138 1234 5678" and "138-1234-5678".
            // Characters after the eleventh are dropped from these two variants but kept in the
            // first query argument.
            StringBuffer sb1 = new StringBuffer(phoneNumber.subSequence(0, 3));
            sb1.append(" ").append(phoneNumber.substring(3, 7)).append(" ")
                    .append(phoneNumber.substring(7, 11));
            StringBuffer sb2 = new StringBuffer(phoneNumber.subSequence(0, 3));
            sb2.append("-").append(phoneNumber.substring(3, 7)).append("-")
                    .append(phoneNumber.substring(7, 11));
            String[] selectArg = new String[]{phoneNumber, sb1.toString(),
                    sb2.toString()};
            // A row is selected when its stored NUMBER equals any one of the three strings.
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " in(?,?,?)",
                    selectArg, null);
            if (cursor == null)
                return phoneName;
            // Rows are scanned until one has a non-empty name. When there are no rows, or the
            // cursor is null, the result is null rather than an empty string.
            while (cursor.moveToNext()) {
                int nameFieldColumnIndex = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                phoneName = cursor.getString(nameFieldColumnIndex);
                if (!TextUtils.isEmpty(phoneName)) {
                    break;
                }
            }
            cursor.close();
        }
        return phoneName;
    }
}
