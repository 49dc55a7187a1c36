/*
 * Serves a read-only content provider that answers a single query path by asking the shared
 * handler for property values and returning them as a cursor with one row and one column. query
 * matches the URI, takes the handler from the process-wide factory singleton, and names the column
 * after the matched path. When nothing matches, the column is "unknown_field" and its value is
 * null. getType and every write operation throw UnsupportedOperationException.
 */
package com.amazon.device.details;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.amazon.device.details.common.utils.SLog;

import lombok.NonNull;

public class DeviceDetailsContentProvider extends ContentProvider {

    private static final String TAG = "DDC_ContentProvider";

    private static final String AUTHORITY = "amazon.device.details";

    /**
     * The root code is NO_MATCH, so any URI that was never registered matches as -1 and falls into
     * the default branch of query.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int GET_PROPERTIES = 0;

    static {
        // Only the path get_properties under this authority is registered. Query parameters play
        // no part in matching, so they pass through untouched to the handler.
        URI_MATCHER.addURI(AUTHORITY, "get_properties", GET_PROPERTIES);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(
            @NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder
    ) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }

        Context context = this.getContext();

        if (context == null) {
            throw new IllegalStateException("Unable to query because context is null; URI=" + uri);
        }

        String field = "unknown_field";
        String result = null;
        int matchingId = this.getMatchingId(uri);

        // The factory is fetched before the switch, so the first query in the process builds the
        // singleton even when the path does not match.
        DeviceDetailsFactory deviceDetailsFactory = DeviceDetailsFactory.getInstance(context);
        final DeviceDetailsHandler deviceDetailsHandler = deviceDetailsFactory.getDeviceDetailsHandler();

        switch (matchingId) {
            case GET_PROPERTIES:
                field = "get_properties";
                result = deviceDetailsHandler.getProperties(uri);
                break;

            default:
                SLog.e(TAG, "Sending UNKNOWN field. Invalid URI: " + uri);
                break;
        }

        // The cursor always holds exactly one row. For an unmatched URI, or when the handler
        // returns null, that cell is null, so callers must test the value rather than expect an
        // empty cursor.
        MatrixCursor resultCursor = new MatrixCursor(new String[]{field});
        resultCursor.addRow(new Object[]{result});

        return resultCursor;
    }

    @Override
    public String getType(final Uri uri) {
        throw new UnsupportedOperationException("GetType operation not supported.");
    }

    private int getMatchingId(final Uri uri) {
        return URI_MATCHER.match(uri);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("Insert operation not supported.");
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete operation not supported.");
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Update operation not supported.");
    }
}
