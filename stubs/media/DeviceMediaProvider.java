/*
 * STAND-IN for the device's media library (MediaStore's "media" authority), which Robolectric
 * doesn't have. Runs and tests register it for that authority and fill it with the device's songs
 * through insert(); query() answers with the columns asked for, as the media provider does.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class DeviceMediaProvider extends ContentProvider {

    private final List<ContentValues> songs = new ArrayList<>();

    /** Registers a new, empty media library for this run. */
    public static DeviceMediaProvider register() {
        return Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues song = new ContentValues(values);
        song.put(MediaStore.Audio.Media._ID, songs.size() + 1);
        songs.add(song);
        return ContentUris.withAppendedId(uri, songs.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues song : songs) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = song.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
