/*
 * Turns a JSON object holding a list array and a total into a RecycleMoneyList.
 * parseRecycleMoneyList hands the array to parseRecycleMoneys, then sets total on the result only
 * when that result is non-null.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.RecycleMoneyList;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycleMoneyListParser extends ResponseParser {
    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseRecycleMoneyList((JSONObject) object);
    }

    /**
     * Builds one RecycleMoney per array element, in array order.
     */
    private RecycleMoneyList parseRecycleMoneys(JSONArray array) {
        RecycleMoneyList recycleMoneys = null;
        int len = getLength(array);
        if (len > 0) {
            recycleMoneys = new RecycleMoneyList();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject jsonObject = optJSONObject(array, i);
                    RecycleMoneyList.RecycleMoney recycleMoney = new RecycleMoneyList.RecycleMoney();
                    recycleMoney.setRecycleSkuId(optString(jsonObject, "recycle_sku_id"));
                    recycleMoney.setName(optString(jsonObject, "name"));
                    recycleMoney.setMoney(optString(jsonObject, "money"));
                    recycleMoney.setQty(optInt(jsonObject, "qty"));
                    recycleMoney.setUnit(optString(jsonObject, "unit"));
                    recycleMoneys.add(recycleMoney);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // If every element failed, the empty list is replaced by null, giving the same result
            // as a missing or empty array.
            if (recycleMoneys.size() == 0) {
                recycleMoneys = null;
            }
        }
        return recycleMoneys;
    }

    public RecycleMoneyList parseRecycleMoneyList(JSONObject recycleListJsonObj) throws JSONException {
        RecycleMoneyList recycleListPage = null;
        if (recycleListJsonObj != null) {
            recycleListPage = parseRecycleMoneys(optJSONArray(recycleListJsonObj, "list"));
            // A missing, empty or wholly unreadable list makes the whole result null, and total is
            // then never read.
            if (recycleListPage != null) {
                recycleListPage.setTotal(optString(recycleListJsonObj, "total"));
            }
        }
        return recycleListPage;
    }
}
