/*
 * Answers content requests for the media authority from a static in-memory table. install clears
 * the table and registers the class under MediaStore.AUTHORITY. add and insert put rows into it,
 * and query, getType, openFile and fileOf read them back by the numeric id at the end of a URI.
 * Each row holds a path, display name, mime type and size; a negative size makes query report the
 * file's current length. The Thumbnails shadow decodes a picture by reopening its image URI
 * through the resolver, so that request also ends in openFile here.
 */
package com.dorvira.android.ytn;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media store, as the tests need it (the host's part): the "media" authority answers
 * the rows a test adds (_data, _display_name, mime_type, _size) and opens their files, and gives
 * a new row, sized by its file, to a camera's output; Thumbnails
 * (robolectric.properties) makes a gallery picture's thumbnail from its file.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Static, so the registered instance and the static helpers share one table; every reader
     * depends on the order path, name, mime type, size.
     */
    private static final Map<Long, Object[]> rows = new HashMap<>();
    /**
     * install clears rows but not this counter, so ids keep rising across installs, and the first
     * id handed out is 1.
     */
    private static long nextId = 0;

    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a file as a gallery item of the given type and size, and returns its content URI. */
    public static Uri add(File file, String mime, long size) {
        long id = ++nextId;
        rows.put(id, new Object[]{file.getPath(), file.getName(), mime, size});
        // Only the base differs: "image/png" gets the images URI and any other type gets the video
        // one. Lookups read only the id, so both kinds resolve in the same table.
        Uri base = mime.startsWith("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // An id with no row yields a cursor that has the requested columns and no rows.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = rows.get(ContentUris.parseId(uri));
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA: values[i] = row[0]; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: values[i] = row[1]; break;
                    case MediaStore.MediaColumns.MIME_TYPE: values[i] = row[2]; break;
                    case MediaStore.MediaColumns.SIZE:
                        // A size of -1, as insert stores it, is read from the file at query time,
                        // so a 2048-byte shot written after the insert reports 2048.
                        values[i] = (Long) row[3] < 0 ? new File((String) row[0]).length() : row[3];
                        break;
                    default: break;
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : (String) row[2];
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The requested mode is not consulted; the file is always opened read-only.
        return ParcelFileDescriptor.open(new File((String) row[0]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // nextId + 1 is the id add is about to assign, so with nextId at 2 the row gets id 3 and
        // the file shot3.jpg in the app's cache directory.
        File file = new File(YTNApp.instance.getCacheDir(), "shot" + (nextId + 1) + ".jpg");
        return add(file, values.getAsString(MediaStore.MediaColumns.MIME_TYPE), -1);
    }

    /** The file behind a row, where a camera writes its shot. */
    public static File fileOf(Uri uri) {
        // Tests use this to write the camera's output to the path that query and openFile will
        // read later.
        return new File((String) rows.get(ContentUris.parseId(uri))[0]);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Implements(MediaStore.Images.Thumbnails.class)
    public static class Thumbnails {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver resolver, long id, int kind, BitmapFactory.Options options)
                throws IOException {
            // kind is ignored: the id is put back on the images base, and the whole file is
            // decoded with the caller's options.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
    }
}
