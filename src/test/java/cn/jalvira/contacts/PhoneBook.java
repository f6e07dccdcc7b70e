/*
 * Answers queries for the phone's contacts from a static list of name and number pairs. install
 * fills the list and registers the provider under ContactsContract's authority, and query turns
 * every pair into one row. Writes are accepted and change nothing.
 */
package cn.jalvira.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book for the tests (the host has none): mobile numbers under ContactsContract's phone
 * table, answering the columns the app asks for.
 */
public class PhoneBook extends ContentProvider {

    private static final List<String[]> ROWS = new ArrayList<>();

    /** Registers the address book with the given (name, number) pairs. */
    public static void install(String... nameNumber) {
        // ROWS is static, so each install replaces the address book left by the previous one. With
        // an odd count the last name is dropped: ("a", "1", "b") gives one row.
        ROWS.clear();
        for (int i = 0; i + 1 < nameNumber.length; i += 2) {
            ROWS.add(new String[]{nameNumber[i], nameNumber[i + 1]});
        }
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : ROWS) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Every column asked for except the phone number gets the name, so a projection of
                // {DISPLAY_NAME, NUMBER} gives {name, number}. The uri, selection and sort order
                // are not read.
                values[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
            }
            cursor.addRow(values);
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
