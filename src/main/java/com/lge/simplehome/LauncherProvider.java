/*
 * Stores the home screen's favorites in one SQLite table in launcher.db and serves it through a
 * content provider at CONTENT_URI. onCreate only builds the DatabaseHelper; the database is opened
 * on the first query, insert, delete or update, and the table is created then if the file is new.
 * query, delete and update pass the uri and selection through SqlArguments, so a uri ending in a
 * row id limits the call to that row. insert returns the new row's uri, or null when the insert
 * fails.
 */
package com.lge.simplehome;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The favorites table of the home screen, over SQLite.
 */
public class LauncherProvider extends ContentProvider {
    /**
     * CONTENT_URI has the single path segment favorites; a row uri adds the id as a second
     * segment, which SqlArguments detects by counting two segments.
     */
    static final String AUTHORITY = "com.lge.simplehome.settings";
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITES = "favorites";

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.query(TABLE_FAVORITES, projection, args.where, args.args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(TABLE_FAVORITES, null, values);
        if (rowId < 0) {
            return null;
        }
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return db.delete(TABLE_FAVORITES, args.where, args.args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return db.update(TABLE_FAVORITES, values, args.where, args.args);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // With a new file, SQLiteOpenHelper runs onCreate below before handing out the
            // database.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id INTEGER PRIMARY KEY is the table's rowid, so the rowId returned by insert is the
            // _id of the new row; appWidgetId is -1 when a row gives none.
            db.execSQL("CREATE TABLE favorites (" +
                    "_id INTEGER PRIMARY KEY," +
                    "title TEXT," +
                    "intent TEXT," +
                    "container INTEGER," +
                    "screen INTEGER," +
                    "cellX INTEGER," +
                    "cellY INTEGER," +
                    "spanX INTEGER," +
                    "spanY INTEGER," +
                    "itemType INTEGER," +
                    "appWidgetId INTEGER NOT NULL DEFAULT -1," +
                    "iconType INTEGER," +
                    "iconPackage TEXT," +
                    "iconResource TEXT," +
                    "icon BLOB," +
                    "packageName TEXT," +
                    "className TEXT," +
                    "lgIconIndex TEXT," +
                    "folderColor INTEGER" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The selection of a uri: .../favorites/<id> restricts it to that row. */
    private static class SqlArguments {
        final String where;
        final String[] args;

        SqlArguments(Uri uri, String selection, String[] selectionArgs) {
            // Example: favorites/12 with selection screen=? and args {"3"} gives where _id=? AND
            // (screen=?) and args {"12","3"}; the id goes first because its placeholder comes
            // first, and null selectionArgs count as none.
            if (uri.getPathSegments().size() == 2) {
                String id = uri.getPathSegments().get(1);
                if (selection == null || selection.length() == 0) {
                    where = "_id=?";
                    args = new String[] { id };
                } else {
                    where = "_id=? AND (" + selection + ")";
                    int count = selectionArgs != null ? selectionArgs.length : 0;
                    args = new String[count + 1];
                    args[0] = id;
                    for (int i = 0; i < count; i++) {
                        args[i + 1] = selectionArgs[i];
                    }
                }
            } else {
                where = selection;
                args = selectionArgs;
            }
        }
    }
}
