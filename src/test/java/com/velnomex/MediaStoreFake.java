/*
 * Stands in for the media content provider in Robolectric tests. install() registers it under the
 * media authority, and insert() records each row with the uri it was inserted under. query()
 * returns the rows inserted under exactly that uri, and openFile() serves album art from the art
 * map by the number at the end of the uri. Selection, arguments and sort order are ignored, so
 * queries see rows in insertion order.
 */
package com.velnomex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The phone's MediaStore as the tests fill it: inserted rows come back from queries by uri. */
public class MediaStoreFake extends ContentProvider {
    /**
     * Parallel lists: index i of uris is the uri that row i was inserted under.
     */
    private final List<Uri> uris = new ArrayList<Uri>();
    private final List<ContentValues> rows = new ArrayList<ContentValues>();
    /** Album art by album id, as the tests put it in. */
    public final Map<Long, File> art = new HashMap<Long, File>();

    public static MediaStoreFake install() {
        return Robolectric.setupContentProvider(MediaStoreFake.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        uris.add(uri);
        rows.add(values);
        // The returned uri ends in the row's 1-based count across all uris, so the third insert
        // anywhere gives a uri ending in 3.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Columns follow the caller's projection, and a column missing from a row's values comes
        // back null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            // Only an exact uri match counts, so rows inserted under a parent or child uri are not
            // returned.
            if (uris.get(i).equals(uri)) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: a uri ending in /7 looks up art.get(7L), and a non-numeric last segment throws
        // NumberFormatException.
        File file = art.get(Long.parseLong(uri.getLastPathSegment()));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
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
