/*
 * Tracks upload jobs in t_upload, one row per dbId, each with a ship id, a JSON array of image
 * strings, a timestamp and an integer flag. saveUpload routes writes by flag. Flag 0 rows are
 * simply upserted by dbId. A flag 1 save first looks for the ship's existing flag 1 row, folds
 * that row's images into the new one and deletes it, so these saves keep one flag 1 row per ship.
 * Readers select by flag: listPendingUploads returns flag 0 rows, getActiveUploadByShipId a flag 1
 * row, and getUnfinishedUploadByShipId a flag 1 or 2 row. No method locks or uses a transaction.
 */
package com.priletor.saas.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.CursorUtils;
import com.priletor.saas.driver.bean.UploadAtom;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadStore {

    /**
     * Opened once in the constructor. Every method uses it without reopening.
     */
    private SQLiteDatabase database;

    UploadStore(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        // Never runs; only references the hotfix Hack class
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }


    /**
     * Failures are caught and printed, so callers get no signal that the row was not written.
     */
    private void insertUpload(String dbId, String shipId, String images,
                              String timestamp, int flag) {
        try {
            ContentValues values = new ContentValues();
            values.put("dbId", dbId);
            values.put("shipId", shipId);
            values.put("images", images);
            values.put("flag", flag);
            values.put("timestamp", timestamp);

            database.insert("t_upload", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(null);
        }
    }

    /**
     * dbId is used only to match rows and is never rewritten. All other columns, including flag,
     * are overwritten.
     */
    private void updateUpload(String dbId, String shipId, String images,
                              String timestamp, int flag) {
        try {
            ContentValues values = new ContentValues();
            values.put("shipId", shipId);
            values.put("images", images);
            values.put("flag", flag);
            values.put("timestamp", timestamp);

            database.update("t_upload", values, "dbId = ?",
                    new String[]{String.valueOf(dbId)});


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            CursorUtils.close(null);
        }
    }

    /**
     * True when any row already uses this dbId. saveUpload uses it to choose between update and
     * insert.
     */
    private boolean existsUpload(String dbId) {
        Cursor cursor = null;

        try {
            String sql = "select * from t_upload where dbId = ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(dbId)});
            if (cursor == null)
                return false;

            if (cursor.getCount() <= 0)
                return false;

            return true;
        } finally {
            CursorUtils.close(cursor);
        }

    }

    /**
     * Returns only the first matching flag 1 row, or null when the ship has none.
     */
    public UploadAtom getActiveUploadByShipId(String shipId) {
        Cursor cursor = null;
        UploadAtom uploadAtom = null;

        try {

            String sql = "select * from t_upload where shipId = ? AND flag = 1";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(shipId)});
            if (cursor == null)
                return uploadAtom;

            if (cursor.getCount() <= 0)
                return uploadAtom;

            cursor.moveToNext();
            String dbId = cursor.getString(cursor.getColumnIndex("dbId"));
            String _shipId = cursor.getString(cursor.getColumnIndex("shipId"));
            String images = cursor.getString(cursor.getColumnIndex("images"));
            String timestamp = cursor.getString(cursor
                    .getColumnIndex("timestamp"));

            uploadAtom = new UploadAtom(dbId, _shipId, images, timestamp);
            return uploadAtom;

        } finally {
            CursorUtils.close(cursor);
        }

    }

    /**
     * Returns null rather than an empty list when there are no flag 0 rows.
     */
    public ArrayList<UploadAtom> listPendingUploads() {
        Cursor cursor = null;
        ArrayList<UploadAtom> uploadAtoms = null;

        try {

            String sql = "select * from t_upload where flag = 0";
            cursor = database.rawQuery(sql, null);
            if (cursor == null)
                return uploadAtoms;

            if (cursor.getCount() <= 0)
                return uploadAtoms;

            uploadAtoms = new ArrayList<UploadAtom>();
            while (cursor.moveToNext()) {
                String dbId = cursor.getString(cursor.getColumnIndex("dbId"));
                String shipId = cursor.getString(cursor
                        .getColumnIndex("shipId"));
                String images = cursor
                        .getString(cursor.getColumnIndex("images"));
                String timestamp = cursor.getString(cursor
                        .getColumnIndex("timestamp"));

                UploadAtom uploadAtom = new UploadAtom(dbId, shipId, images,
                        timestamp);
                uploadAtoms.add(uploadAtom);

            }
            return uploadAtoms;

        } finally {
            CursorUtils.close(cursor);
        }

    }

    /**
     * Flag values other than 0 and 1 match neither branch, so nothing is written.
     */
    public void saveUpload(String dbId, String shipId, String images,
                           String timestamp, int flag) {

        if (flag == 0) {
            if (existsUpload(dbId)) {
                updateUpload(dbId, shipId, images, timestamp, flag);
            } else {
                insertUpload(dbId, shipId, images, timestamp, flag);
            }
        } else if (flag == 1) {

            // When the ship has no earlier flag 1 row, the new row is written exactly as given.
            UploadAtom activeUpload = getActiveUploadByShipId(shipId);
            if (activeUpload == null) {
                if (existsUpload(dbId)) {
                    updateUpload(dbId, shipId, images, timestamp, flag);
                } else {
                    insertUpload(dbId, shipId, images, timestamp, flag);
                }
            } else {

                // Merge the stored image list with the new one and drop the old row
                try {
                    // Worked example: a stored row with ["a","b"] and a new save with ["b","c"]
                    // give the set {a,b,c}. It is written as a three-element array whose order
                    // follows HashSet iteration, not either input.
                    JSONArray jsons = new JSONArray(activeUpload.getImages());
                    JSONArray images1 = new JSONArray(images);
                    HashSet<String> set = new HashSet<String>();

                    for (int i = 0; i < jsons.length(); i++) {
                        String string = jsons.getString(i);
                        set.add(string);
                    }

                    for (int i = 0; i < images1.length(); i++) {
                        String string = images1.getString(i);
                        set.add(string);
                    }
                    JSONArray array = new JSONArray();
                    for (String string : set) {
                        array.put(string);
                    }
                    images = array.toString();

                    // The old row is deleted only after both arrays have parsed. If either string
                    // is not valid JSON, the exception skips this step, the new images string is
                    // written unmerged and the old row stays.
                    deleteUpload(activeUpload.getDbId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // When the new dbId equals the deleted row's dbId, this check is false and the
                // merged row is inserted afresh.
                if (existsUpload(dbId)) {
                    updateUpload(dbId, shipId, images, timestamp, flag);
                } else {
                    insertUpload(dbId, shipId, images, timestamp, flag);
                }
            }
        }
    }

    /**
     * Like getActiveUploadByShipId, but also accepts flag 2. With several matches, only the first
     * row the query yields is returned.
     */
    public UploadAtom getUnfinishedUploadByShipId(String shipId) {
        Cursor cursor = null;
        UploadAtom uploadAtom = null;

        try {
            String sql = "select * from t_upload where (flag = 1 OR flag = 2) AND shipId = ?";

            cursor = database.rawQuery(sql, new String[]{String.valueOf(shipId)});
            if (cursor == null)
                return uploadAtom;

            if (cursor.getCount() <= 0)
                return uploadAtom;

            cursor.moveToNext();
            String dbId = cursor.getString(cursor.getColumnIndex("dbId"));
            String _shipId = cursor.getString(cursor.getColumnIndex("shipId"));
            String images = cursor.getString(cursor.getColumnIndex("images"));
            String timestamp = cursor.getString(cursor
                    .getColumnIndex("timestamp"));

            uploadAtom = new UploadAtom(dbId, _shipId, images, timestamp);
            return uploadAtom;

        } finally {
            CursorUtils.close(cursor);
        }

    }

    public void deleteUpload(String dbId) {
        try {

            database.delete("t_upload", "dbId = ?",
                    new String[]{String.valueOf(dbId)});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(null);
        }
    }

    /**
     * Removes all rows of the ship regardless of flag.
     */
    public void deleteUploadsByShipId(String shipId) {
        try {

            database.delete("t_upload", "shipId = ?",
                    new String[]{String.valueOf(shipId)});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(null);
        }
    }
}
