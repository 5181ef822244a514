/*
 * Caches per-wave collection checklists in t_wave_collections, one row per item with a code, a
 * name, a count and a checked state stored as 0 or 1. saveCollections seeds a wave once from a
 * list of CollectBean objects. Later changes go through updateCollectionChecked, one item at a
 * time. deleteWaveCollections clears a wave so it can be seeded again. listWaveIds and
 * listCollections read the cache back, the latter as new CollectBean objects. Every method runs
 * its statement directly on the handle opened in the constructor, with no locking or transaction.
 */
package com.priletor.saas.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.CursorUtils;
import com.priletor.saas.driver.bean.WaveCollectBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WaveCollectStore {

    private SQLiteDatabase database;

    WaveCollectStore(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        // Never runs; only references the hotfix Hack class
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * True when the wave already has at least one row. saveCollections relies on this to seed each
     * wave only once.
     */
    private boolean existsWaveCollection(String waveId) {
        Cursor cursor = null;

        try {
            String sql = "select * from t_wave_collections where wave_id = ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(waveId)});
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
     * Collects wave ids in a HashSet, so duplicates collapse and the list order is unspecified.
     * Returns an empty list, never null, when nothing is stored.
     */
    public ArrayList<String> listWaveIds() {
        Cursor cursor = null;
        HashSet<String> code = new HashSet<>();
        try {
            String sql = "select wave_id from t_wave_collections";
            cursor = database.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    code.add(cursor.getString(0));
                }
            }

        } finally {
            CursorUtils.close(cursor);
        }
        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(code);
        return strings;
    }


    /**
     * Unchecked items (0) come before checked ones (1); order within each group is whatever SQLite
     * returns. Returns an empty list, not null, when the wave has no rows.
     */
    public ArrayList<WaveCollectBean.CollectBean> listCollections(String waveId) {
        Cursor cursor = null;
        ArrayList<WaveCollectBean.CollectBean> collectBeen = new ArrayList<>();
        try {
            String sql = "select * from t_wave_collections where wave_id = ? ORDER BY status_checked ASC";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(waveId)});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String collect_name = cursor.getString(cursor.getColumnIndex("collection_name"));
                    String collection_code = cursor.getString(cursor.getColumnIndex("code"));
                    String collection_count = cursor.getString(cursor.getColumnIndex("collection_count"));
                    // Any stored value above 0 counts as checked. insertCollection and
                    // updateCollectionChecked only ever write 1 or 0.
                    boolean status_checked = cursor.getInt(cursor.getColumnIndex("status_checked")) > 0;
                    WaveCollectBean.CollectBean collectBean = new WaveCollectBean.CollectBean();
                    collectBean.setName(collect_name);
                    collectBean.setCode(collection_code);
                    collectBean.setQty(collection_count);
                    collectBean.setChecked(status_checked);
                    collectBeen.add(collectBean);
                }
            }

        } finally {
            CursorUtils.close(cursor);
        }
        return collectBeen;
    }


    /**
     * Adds a row without checking for an existing one, so calling it twice for the same wave and
     * code gives two rows.
     */
    public void insertCollection(String wave_id, String code, String collection_name, String collection_count, boolean status_checked) {
        try {
            ContentValues values = new ContentValues();
            values.put("wave_id", wave_id);
            values.put("code", code);
            values.put("collection_name", collection_name);
            values.put("collection_count", collection_count);
            values.put("status_checked", status_checked ? 1 : 0);

            database.insert("t_wave_collections", null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(null);
        }
    }


    /**
     * Updates every row matching both wave and code. A pair with no row changes nothing, and
     * errors are only printed.
     */
    public void updateCollectionChecked(String waveId, String code, boolean checked) {

        try {
            ContentValues values = new ContentValues();
            values.put("status_checked", checked ? 1 : 0);

            database.update("t_wave_collections", values, "wave_id = ? and code = ?",
                    new String[]{String.valueOf(waveId), String.valueOf(code)});


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            CursorUtils.close(null);
        }
    }

    /**
     * All or nothing by wave: if the wave has any row, the whole list is ignored. For example,
     * seeding wave W with 3 items and then calling again with 5 leaves the 3. Call
     * deleteWaveCollections first to replace a wave's list.
     */
    public void saveCollections(String waveId, List<WaveCollectBean.CollectBean> collectBeen) {
        if (!existsWaveCollection(waveId)) {
            for (WaveCollectBean.CollectBean collectBean : collectBeen) {
                insertCollection(waveId, collectBean.getCode(), collectBean.getName(), collectBean.getQty(), collectBean.isChecked());
            }
        }
    }

    /**
     * Removes every item of the wave, after which saveCollections will seed that wave again.
     */
    public void deleteWaveCollections(String waveId) {
        try {

            database.delete("t_wave_collections", "wave_id = ?",
                    new String[]{String.valueOf(waveId)});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(null);
        }
    }

}
