package com.priletor.saas.driver.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.CursorUtils;
import com.priletor.saas.driver.bean.NoNetShippingBean;
import com.priletor.saas.driver.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shipments in t_nonet_orders, keyed by order_id (the shipping order id). voucher_type holds the
 * proof photo state: "0" no photo yet, "1" upload pending or failed, "2" uploaded.
 */
public class NoNetShippingDao {

    private SQLiteDatabase database;

    public NoNetShippingDao(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        // Never runs; only references the hotfix Hack class
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * A new shipment starts in state "0". Saving a known shipment again only refreshes its shop
     * name and display id, so its proof state is kept.
     */
    public void save(String shopName, String shipId, String orderIdShow) {
        ContentValues values = new ContentValues();
        values.put("shop_name", shopName);
        values.put("order_id_show", orderIdShow);
        if (exists(shipId)) {
            database.update("t_nonet_orders", values, "order_id = ?", new String[]{String.valueOf(shipId)});
        } else {
            values.put("order_id", shipId);
            values.put("voucher_type", "0");
            database.insert("t_nonet_orders", null, values);
        }
    }

    /**
     * The proof state of the shipment; "0" when it is not stored or has no state.
     */
    public String getState(String shipId) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select voucher_type from t_nonet_orders where order_id = ?",
                    new String[]{String.valueOf(shipId)});
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "0";
        } finally {
            CursorUtils.close(cursor);
        }
    }

    public void updateState(String shipId, String state) {
        ContentValues values = new ContentValues();
        values.put("voucher_type", state);
        database.update("t_nonet_orders", values, "order_id = ?", new String[]{String.valueOf(shipId)});
    }

    public void delete(String shipId) {
        database.delete("t_nonet_orders", "order_id = ?", new String[]{String.valueOf(shipId)});
    }

    /**
     * Every stored shipment in insertion order; an empty list when there is none.
     */
    public List<NoNetShippingBean> queryAll() {
        ArrayList<NoNetShippingBean> shippings = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select shop_name, order_id, voucher_type, order_id_show from t_nonet_orders", null);
            while (cursor != null && cursor.moveToNext()) {
                shippings.add(new NoNetShippingBean(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return shippings;
    }

    private boolean exists(String shipId) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select order_id from t_nonet_orders where order_id = ?",
                    new String[]{String.valueOf(shipId)});
            return cursor != null && cursor.getCount() > 0;
        } finally {
            CursorUtils.close(cursor);
        }
    }
}
