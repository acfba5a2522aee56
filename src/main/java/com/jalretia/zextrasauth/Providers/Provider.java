/*
 * Exposes one SQLite table of account records to other apps through the Android content provider
 * interface. onCreate builds the database helper that every other method opens the database with,
 * so it must run before any query or write. Insert, update and delete notify the content resolver
 * after writing, and query registers its cursor on the requested URI, so observers of that URI
 * learn of changes.
 */
package com.jalretia.zextrasauth.Providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.jalretia.zextrasauth.ZxAuthConfig;
import com.jalretia.zextrasauth.data.local.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public final class Provider extends ContentProvider {
    /**
     * Created in onCreate and null until then; every method below dereferences it.
     */
    public DatabaseHelper dbHelper;

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Add a new Account record
        @SuppressWarnings("UnnecessaryLocalVariable") final Uri uri;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success; for id 5 the returned URI is the calling app's content URI with /5 appended.
        final long rowID = db.insert("JalretiaAuth", null, initialValues);
        // If record is added successfully
        if (rowID > 0) {
            uri = ContentUris.withAppendedId(ZxAuthConfig.callingApp.getContentUri(), rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        } else {
            throw new SQLException("Failed to insert row into " + url);
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Constructs a new query builder and sets its table name
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("JalretiaAuth");
        // With strict mode and the projection map, requested columns not listed in the map are
        // rejected rather than passed into the SQL.
        qb.setStrict(true);

        /* Maps the database columns that are returned to the caller. */

        final Map<String, String> columnMap = new HashMap<>();
        columnMap.put("_id", "_id");
        columnMap.put("uuid", "uuid");
        columnMap.put("email", "email");
        columnMap.put("password", "password");
        columnMap.put("server", "server");
        columnMap.put("fullName", "fullName");
        columnMap.put("loginWithQRCode", "loginWithQRCode");
        columnMap.put("creationDate", "creationDate");
        qb.setProjectionMap(columnMap);
        // A null or empty sort order falls back to ascending email order.
        final String orderBy = TextUtils.isEmpty(sortOrder) ? "email" :
                sortOrder; // defaults to ordering by email
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Tell the cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        // Delete the account that matches the uuid value
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted;
        String deleteWhere = "uuid = ?";
        // Rows are matched by uuid, so whereArgs must hold the one uuid bound to the placeholder;
        // the result is the number of deleted rows, zero if none matched.
        rowsDeleted = db.delete("JalretiaAuth", deleteWhere, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        // Modify the account that matches the uuid value
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated;
        String updateWhere = "uuid = ?";
        // Uses the same uuid match as delete; only columns present in values change.
        rowsUpdated = db.update("JalretiaAuth", values, updateWhere, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return rowsUpdated;
    }
}
