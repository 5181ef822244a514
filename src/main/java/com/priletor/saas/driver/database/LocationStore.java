/*
 * Stores location strings with their timestamps in t_stasticlocation and returns them as
 * CachedLocation objects keyed by the row's autoincrement _id. Every method locks on the shared
 * helper and reopens the database if it has been closed. Each method then does its work inside its
 * own transaction, so calls from different threads on one instance run one after another. The keys
 * set by queryLocations are the values deleteLocation and updateLocationTimestamp match on.
 */
package com.priletor.saas.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.CursorUtils;
import com.priletor.saas.driver.ui.location.CachedLocation;

import java.util.ArrayList;

public class LocationStore {
    /**
     * Kept as a field so each method can reopen the database, and so all methods share one lock
     * object.
     */
    private final DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public LocationStore(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        // Never runs; only references the hotfix Hack class
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails without
     * throwing.
     */
    public long insertLocation(String location, long timestamp) {
        synchronized (dbHelper) {
            if (null == database || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            long index = 0L;
            database.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("detail", location);
                cv.put("timestamp", timestamp);
                index = database.insert("t_stasticlocation", null, cv);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            return index;
        }
    }

    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null.
     * The integer _id is read as a string: row 12 becomes cache key "12".
     */
    public ArrayList<CachedLocation> queryLocations() {
        synchronized (dbHelper) {
            if (null == database || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            Cursor cursor = null;
            ArrayList<CachedLocation> locationRows = null;
            database.beginTransaction();
            try {
                cursor = database.rawQuery("select * from t_stasticlocation",
                        null);
                if (null != cursor && cursor.getCount() > 0) {
                    locationRows = new ArrayList<CachedLocation>();
                    while (cursor.moveToNext()) {
                        String _id = cursor.getString(cursor
                                .getColumnIndex("_id"));
                        String detail = cursor.getString(cursor
                                .getColumnIndex("detail"));
                        long timestamp = cursor.getLong(cursor
                                .getColumnIndex("timestamp"));

                        CachedLocation l = new CachedLocation();
                        l.setCacheKey(_id);
                        l.setPayload(detail);
                        l.setTime(timestamp);

                        locationRows.add(l);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                // The cursor is closed before the transaction ends, even when reading a row
                // throws.
                CursorUtils.close(cursor);
                database.endTransaction();
            }
            return locationRows;
        }
    }

    public void deleteLocation(String _id) {
        synchronized (dbHelper) {
            if (null == database || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                String deleteSql = "delete from t_stasticlocation where _id = ?";
                // Matches at most one row by _id. An unknown key deletes nothing and raises no
                // error.
                database.execSQL(deleteSql, new Object[]{String.valueOf(_id)});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Changes only the timestamp column of the row with the given _id and leaves its detail text
     * unchanged.
     */
    public void updateLocationTimestamp(String _id, long timestamp) {
        synchronized (dbHelper) {
            if (null == database || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("timestamp", timestamp);
                database.update("t_stasticlocation", cv, "_id = ?",
                        new String[]{String.valueOf(_id)});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }
}
