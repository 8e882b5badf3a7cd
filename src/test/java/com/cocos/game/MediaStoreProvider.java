/*
 * In-memory content provider for the MediaStore authority. Each insert appends a copy of the
 * values, and the row's position plus one becomes the id in the returned URI. A query matches
 * either the id in the URI or, when selection arguments are given, the rows whose _data equals the
 * first argument. It returns only the projected columns. Files open from each row's _data path,
 * and delete and update change nothing.
 */
package com.cocos.game;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Plays the system's MediaStore in tests: rows as inserted, each row's file at its _data path. */
public class MediaStoreProvider extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stored as a copy, so later changes to the caller's values leave the row as it was.
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /** Answers the row of an item URI, or the rows whose _data is the one selection argument. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int id = 1; id <= rows.size(); id++) {
            ContentValues row = rows.get(id - 1);
            // The selection string itself is ignored; only whether args is null decides between
            // matching by id and matching by _data.
            if (args == null ? ContentUris.parseId(uri) == id : args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                MatrixCursor.RowBuilder values = cursor.newRow();
                for (String column : projection) {
                    // _id is never stored in a row, so it is filled from the position; any other
                    // column the row lacks comes back null.
                    values.add(MediaStore.MediaColumns._ID.equals(column) ? id : row.get(column));
                }
            }
        }
        return cursor;
    }

    File file(Uri uri) {
        // Ids start at 1, so id 3 reads rows.get(2).
        return new File(rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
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
