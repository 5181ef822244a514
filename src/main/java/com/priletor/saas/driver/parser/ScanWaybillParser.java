/*
 * Combines two other parsers on one response object. OrderListPageParser reads the order list from
 * the top-level object itself, and WaybillParser reads the nested waybill_info object; their
 * results are joined into a ScanWaybill.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.OrderListPage;
import com.priletor.saas.driver.bean.ScanWaybill;
import com.priletor.saas.driver.bean.Waybill;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanWaybillParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseScanWaybill((JSONObject) object);
    }

    public ScanWaybill parseScanWaybill(JSONObject scanWaybillJsonObj) throws JSONException {
        ScanWaybill scanWaybill = null;
        if (scanWaybillJsonObj != null) {
            OrderListPage orderTaskPage = new OrderListPageParser().parseOrderListPage(scanWaybillJsonObj);
            Waybill waybill = new WaybillParser().parseWaybill(optJSONObject(scanWaybillJsonObj, "waybill_info"));
            // Both parts are required: if either parser returns null, the whole result is null,
            // even when the other part parsed.
            if (orderTaskPage != null && waybill != null) {
                scanWaybill = new ScanWaybill();
                scanWaybill.setOrderListPage(orderTaskPage);
                scanWaybill.setWaybill(waybill);
            }
        }
        return scanWaybill;
    }
}
