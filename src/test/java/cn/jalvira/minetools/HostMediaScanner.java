/*
 * A content provider that answers every call with a Bundle holding a file Uri under
 * Intent.EXTRA_STREAM, built from the call's argument; every other operation stores nothing and
 * returns nothing.
 */
package cn.jalvira.minetools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Host side (not the app): the device's media provider, as far as a camera request needs it. Starting a camera
 * with a file address makes Android ask the media provider to scan the file (MediaStore.scanFile); this answers
 * with the same address, as a device whose camera app writes to that file.
 */
public class HostMediaScanner extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as ready; it keeps no state to set up.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if (arg != null) out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries, inserts, deletes and updates are not served: every request gets null or zero
        // rows.
        return null;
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
