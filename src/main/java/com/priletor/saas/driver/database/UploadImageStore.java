/*
 * Keeps rows of t_upload_image, each holding a ship id, an images string and a time, with the
 * images string acting as the row's key. saveUploadImage is the write entry point: it looks up the
 * images string and either rewrites that row or adds a new one. Rows are read back all at once as
 * UploadImageBean objects. They are removed either by images value or by ship id. Unlike
 * LocationStore, no method here locks or uses a transaction; every call works on the handle opened
 * in the constructor.
 */
package com.priletor.saas.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.CursorUtils;
import com.priletor.saas.driver.bean.UploadImageBean;

import java.util.ArrayList;

public class UploadImageStore {

    /**
     * Opened once in the constructor and never reopened.
     */
    private SQLiteDatabase database;

    /**
     * Package-private, so only classes in this package can create the store.
     */
    UploadImageStore(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        // Never runs; only references the hotfix Hack class
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }


    /**
     * Insert errors are caught and printed, so the caller gets no sign that a write failed.
     */
    private void insertUploadImage(String shipId, String images, String time) {
        try {
            ContentValues values = new ContentValues();
            values.put("shipId", shipId);
            values.put("images", images);
            values.put("time", time);

            database.insert("t_upload_image", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(null);
        }
    }

    /**
     * True when at least one row already has this images value.
     */
    private boolean existsUploadImage(String images) {
        Cursor cursor = null;

        try {
            String sql = "select * from t_upload_image where images = ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(images)});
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
     * Rewrites every row whose images value matches. Ship id and time are replaced, and images
     * stays the same.
     */
    private void updateUploadImage(String shipId, String images, String time) {
        try {
            ContentValues values = new ContentValues();
            values.put("shipId", shipId);
            values.put("images", images);
            values.put("time", time);

            database.update("t_upload_image", values, "images = ?",
                    new String[]{String.valueOf(images)});


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            CursorUtils.close(null);
        }
    }

    /**
     * Returns null when the table is empty. Otherwise it returns one bean per row, in the order
     * the query yields them.
     */
    public ArrayList<UploadImageBean> listUploadImages() {
        Cursor cursor = null;
        ArrayList<UploadImageBean> uploadImageBeans = null;
        try {
            String sql = "select * from t_upload_image";
            cursor = database.rawQuery(sql, null);
            if (cursor == null)
                return uploadImageBeans;

            if (cursor.getCount() <= 0)
                return uploadImageBeans;

            uploadImageBeans = new ArrayList<>();
            while (cursor.moveToNext()) {
                String shipId = cursor.getString(cursor.getColumnIndex("shipId"));
                String images = cursor.getString(cursor.getColumnIndex("images"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                UploadImageBean uploadImageBean = new UploadImageBean(shipId, images, time);
                uploadImageBeans.add(uploadImageBean);

            }
            return uploadImageBeans;

        } finally {
            CursorUtils.close(cursor);
        }

    }

    public void deleteUploadImage(String images) {
        try {
            database.delete("t_upload_image", "images = ?", new String[]{String.valueOf(images)});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(null);
        }
    }

    /**
     * Upsert keyed on images. Saving "[a]" for ship 1 and then "[a]" for ship 2 leaves one row
     * with ship 2, while saving "[b]" next adds a second row. The check and the write are separate
     * statements, not one transaction.
     */
    public void saveUploadImage(String shipId, String images, String time) {

        if (existsUploadImage(images)) {
            updateUploadImage(shipId, images, time);
        } else {
            insertUploadImage(shipId, images, time);
        }
    }

    /**
     * Removes every row for the ship, whatever its images value.
     */
    public void clearUploadImages(String shipId) {
        try {

            database.delete("t_upload_image", "shipId = ?", new String[]{String.valueOf(shipId)});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(null);
        }
    }
}
