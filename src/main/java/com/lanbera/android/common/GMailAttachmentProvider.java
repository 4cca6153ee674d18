/*
 * Opens read-only file descriptors for files in the temp-zip folder, named by the last segment of
 * the requested content URI. Query, insert, delete and update all do nothing, so openFile is the
 * only way to read through this provider.
 */
package com.lanbera.android.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lanbera.android.dianshi.misc.RunTimeInfo;
import com.lanbera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the zipped log that FragmentSetting attaches to the support e-mail as
 * content://com.lanbera.android.pro.gmailattachmentprovider/<zip>; only files in the app's tmp folder.
 */
public class GMailAttachmentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The folder is worked out again on each request from a fresh RunTimeInfo, so nothing is
        // kept between calls.
        RunTimeInfo runtime = new RunTimeInfo(getContext());
        runtime.prepare();
        File tmp = new File(runtime.getTempZipFileFullName()).getParentFile();
        // getName keeps only the final name part, so any folders inside the segment are dropped; a
        // URI with no path segment becomes the name "null" through String.valueOf.
        File file = new File(tmp, new File(String.valueOf(uri.getLastPathSegment())).getName());
        Log.debug("Attachment requested: " + file);
        // A missing file makes open throw FileNotFoundException back to the requester.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/zip";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
