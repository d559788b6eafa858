/*
 * Serves two single-row SQLite tables through content URIs of the form table/id. Each call maps
 * the URI to a table through MATCHER and TABLES, then reads or updates the row whose _id is the
 * URI's last segment. Rows come only from database creation, so callers use query and update;
 * insert and delete change nothing.
 */
package com.TalnoVex.SmartCampus.data.local;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's shared rows, kept in SQLite: location/1 (lat, lon, areaName) and staffinfo/1 (token, staffId).
 * Both rows exist from the start (empty), so callers read and update them.
 */
public class MyContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.TalnoVex.SmartCampus.provider";
    private static final String[] TABLES = {"location", "staffinfo"};
    /**
     * Match codes 0 and 1 are indices into TABLES, so the URI order and the array order must
     * agree.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "location/#", 0);
        MATCHER.addURI(AUTHORITY, "staffinfo/#", 1);
    }

    private SQLiteOpenHelper helper;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "smartcampus.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY, lat TEXT NOT NULL DEFAULT '', lon TEXT NOT NULL DEFAULT '', areaName TEXT NOT NULL DEFAULT '')");
            db.execSQL("CREATE TABLE staffinfo (_id INTEGER PRIMARY KEY, token TEXT NOT NULL DEFAULT '', staffId TEXT NOT NULL DEFAULT '')");
            // onCreate runs only when the database file is first created, adding row 1 to each
            // table with every column at its empty default.
            db.execSQL("INSERT INTO location (_id) VALUES (1)");
            db.execSQL("INSERT INTO staffinfo (_id) VALUES (1)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    private String table(Uri uri) {
        int match = MATCHER.match(uri);
        // NO_MATCH is -1, so a URI with another path or without a numeric id is refused here
        // before any table lookup.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Example: path staffinfo/1 gives table staffinfo and the condition _id = 1; the caller's
        // selection and arguments are ignored.
        return helper.getReadableDatabase().query(table(uri), projection, "_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed: 1 for an existing id, 0 for any other id.
        return helper.getWritableDatabase().update(table(uri), values, "_id=?", new String[]{uri.getLastPathSegment()});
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
    public String getType(Uri uri) {
        return null;
    }
}
