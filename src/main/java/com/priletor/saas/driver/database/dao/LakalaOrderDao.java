package com.priletor.saas.driver.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.CursorUtils;
import com.priletor.saas.driver.bean.LakalaSuccessOrder;
import com.priletor.saas.driver.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Lakala POS payments in t_lakalapos that the server has not confirmed yet, keyed by order_id.
 * A row is deleted once the payment is reported. Only payments the POS app reported as paid are
 * kept, so every row reads back with status "1", as the first notify sent it.
 */
public class LakalaOrderDao {

    private SQLiteDatabase database;

    public LakalaOrderDao(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        // Never runs; only references the hotfix Hack class
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Saving an order that is already stored replaces its values.
     */
    public void save(LakalaSuccessOrder order) {
        ContentValues values = new ContentValues();
        values.put("detail_id", order.getDetailId());
        values.put("money", order.getMoney());
        values.put("trans_id", order.getTransId());
        values.put("address_id", order.getAddressId());
        values.put("position", order.getPosition());
        if (contains(order.getOrderId())) {
            database.update("t_lakalapos", values, "order_id = ?", new String[]{String.valueOf(order.getOrderId())});
        } else {
            values.put("order_id", order.getOrderId());
            database.insert("t_lakalapos", null, values);
        }
    }

    public void delete(String orderId) {
        database.delete("t_lakalapos", "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    /**
     * True when a payment for this order is stored, i.e. it was paid on the POS.
     */
    public boolean contains(String orderId) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select order_id from t_lakalapos where order_id = ?",
                    new String[]{String.valueOf(orderId)});
            return cursor != null && cursor.getCount() > 0;
        } finally {
            CursorUtils.close(cursor);
        }
    }

    /**
     * Every stored payment; an empty list when there is none.
     */
    public ArrayList<LakalaSuccessOrder> queryAll() {
        ArrayList<LakalaSuccessOrder> orders = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select detail_id, trans_id, money, order_id, address_id, position from t_lakalapos", null);
            while (cursor != null && cursor.moveToNext()) {
                LakalaSuccessOrder order = new LakalaSuccessOrder(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5));
                order.setStatus("1");
                orders.add(order);
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return orders;
    }
}
