/*
 * Builds a RecyclePage from a JSON object. Its recycle_detail_list array is parsed into Recycle
 * entries, which are grouped into RecycleItems rows of one or two entries. parseRecyclePage drives
 * the work: parseRecycleItems walks the array and calls parseRecycle for each element. The
 * page-level fields are read only if at least one row results. An element without a recycle_sku_id
 * is dropped, because parseRecycle returns null for it.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.priletor.saas.driver.bean.Recycle;
import com.priletor.saas.driver.bean.RecyclePage;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclePageParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseRecyclePage((JSONObject) object);
    }

    /**
     * Pairs neighbouring entries: the current entry takes the next one as its second slot when
     * both share c_cat but differ in c_type. The loop then steps past the paired entry, so no
     * entry appears in two rows.
     */
    private ArrayList<RecyclePage.RecycleItems> parseRecycleItems(JSONArray array) {
        ArrayList<RecyclePage.RecycleItems> recycleItemsList = null;
        int len = getLength(array);
        if (len > 0) {
            recycleItemsList = new ArrayList<RecyclePage.RecycleItems>();
            Recycle recycle1 = null;
            Recycle recycle2 = null;
            RecyclePage.RecycleItems recycleItems = null;
            for (int i = 0, count = 0; i < len; i++, count++) {
                try {
                    recycle1 = parseRecycle(optJSONObject(array, i));
                    if (recycle1 != null) {
                        if (i + 1 < len) {
                            // The next element is parsed here as a lookahead; if it is not paired,
                            // it is parsed again as recycle1 on the following pass.
                            recycle2 = parseRecycle(optJSONObject(array, i + 1));
                        } else {
                            recycle2 = null;
                        }
                        recycleItems = new RecyclePage.RecycleItems();
                        // 相邻两项同类别且类型不同时合并为一行
                        if (recycle2 != null && recycle1.getcCat() == recycle2.getcCat()
                                && recycle1.getcType() != recycle2.getcType()) {

                            recycleItems.setRecycle1(recycle1);
                            recycleItems.setRecycle2(recycle2);
                            // Example: A(cat 1, type 1), B(cat 1, type 2) and C(cat 1, type 1)
                            // give rows [A,B] and [C]. Here i jumps from 0 past B to 2, and C has
                            // no following element. With A and B both of type 1, each would get
                            // its own row instead.
                            i++;
                        } else {
                            recycleItems.setRecycle1(recycle1);
                        }
                        recycleItemsList.add(recycleItems);

                    } else {
                        count--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A non-empty array whose entries all lack recycle_sku_id still ends up as null.
            if (recycleItemsList.size() == 0) {
                recycleItemsList = null;
            }
        }
        return recycleItemsList;
    }

    /**
     * Returns null for null input, for a missing or empty recycle_sku_id, or when a helper throws
     * a JSONException, which is printed rather than passed on. Every field is read before the id
     * is checked.
     */
    private Recycle parseRecycle(JSONObject jsonObject) {
        Recycle recycle = null;
        if (jsonObject != null) {
            try {
                String recycleSkuId = optString(jsonObject, "recycle_sku_id");
                String name = optString(jsonObject, "name");
                float price = optFloat(jsonObject, "price");
                int recycleBale = optInt(jsonObject, "recyclable_num");
                String unit = optString(jsonObject, "unit");
                int num = optInt(jsonObject, "num");
                int cType = optInt(jsonObject, "c_type");
                int cCat = optInt(jsonObject, "c_cat");
                String code = optString(jsonObject, "code");
                int qty = optInt(jsonObject, "real_qty");
                // A negative real_qty is clamped to 0, so -3 becomes 0, while 0 and positive
                // values pass through unchanged.
                qty = qty < 0 ? 0 : qty;

                if (!TextUtils.isEmpty(recycleSkuId)) {
                    recycle = new Recycle();
                    recycle.setRecycleSkuId(recycleSkuId);
                    recycle.setName(name);
                    recycle.setPrice(price);
                    recycle.setRecyclableNum(recycleBale);
                    recycle.setUnit(unit);
                    recycle.setNum(num);
                    recycle.setcType(cType);
                    recycle.setcCat(cCat);
                    recycle.setCode(code);
                    recycle.setQty(qty);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return recycle;
    }

    public RecyclePage parseRecyclePage(JSONObject recyclePageJsonObj) throws JSONException {
        RecyclePage recyclePage = null;
        if (recyclePageJsonObj != null) {
            ArrayList<RecyclePage.RecycleItems> recycles = parseRecycleItems(optJSONArray(recyclePageJsonObj, "recycle_detail_list"));
            // Without any row the page stays null, and is_recycle, recycle_id, status, money and
            // recycle_pay_status are not read.
            if (recycles != null) {
                recyclePage = new RecyclePage();
                recyclePage.setRecycles(recycles);

                recyclePage.setRecycle(optBoolean(recyclePageJsonObj, "is_recycle"));
                recyclePage.setRecycleId(optString(recyclePageJsonObj, "recycle_id"));

                recyclePage.setStatus(optString(recyclePageJsonObj, "status"));

                recyclePage.setMoney(optString(recyclePageJsonObj,"money"));
                // The boolean recycle_pay_status is what fills the page's delivered flag.
                recyclePage.setDelivered(optBoolean(recyclePageJsonObj, "recycle_pay_status"));
            }
        }
        return recyclePage;
    }
}
