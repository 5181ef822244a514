/*
 * Maps a JSON object onto a ScheduleInfo bean: order_time as a long, is_order as a boolean, status
 * as an int and msg as a string.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.ScheduleInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleInfoParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseScheduleInfo((JSONObject) object);
    }

    public ScheduleInfo parseScheduleInfo(JSONObject scheduleInfoJsonObj) throws JSONException {
        ScheduleInfo scheduleInfo = null;
        // Null input gives null; any non-null object gives a bean, since no field is required.
        if (scheduleInfoJsonObj != null) {
            scheduleInfo = new ScheduleInfo();
            scheduleInfo.setOrderTime(optLong(scheduleInfoJsonObj, "order_time"));
            scheduleInfo.setOrder(optBoolean(scheduleInfoJsonObj, "is_order"));
            scheduleInfo.setStatus(optInt(scheduleInfoJsonObj, "status"));
            scheduleInfo.setMsg(optString(scheduleInfoJsonObj, "msg"));
        }
        return scheduleInfo;
    }
}
