/*
 * Builds driver-side tracking events as JSON strings, then either stores them or sends them. Every
 * builder starts from buildEvent, which fills the common fields, and then adds an object part and
 * an extend part. The public senders hand the string to a LocationRequestTask, while recordGps
 * stores it through DbManager.locationCache. recordGps also saves its latitude, longitude and
 * interval into static WaybillRouteUtil fields, and sendRecipient and sendOperMap read those
 * fields back, so their events carry a recorded position only after recordGps has run.
 * saveShipList sets the ship list string that later GPS events copy into their extend part.
 */
package com.priletor.saas.driver.ui.location;

import android.content.Context;
import android.text.TextUtils;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.Logger;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.bean.StatisticsLocation;
import com.priletor.saas.driver.bean.WaybillList;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.tool.WaybillRouteUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点上报
 */

public class LocationReporter {

    /**
     * @desc: 记录GPS定位点
     * @param: [latitude, longitude, refreshInterval, time, isBg]
     * @return: long
     */

    public static long recordGps(String latitude, String longitude, int refreshInterval, long time, boolean isBg) {
        // routeCode receives the latitude and routeName the longitude; sendRecipient and
        // sendOperMap read them back in that order as their latitude and longitude.
        WaybillRouteUtil.routeCode = latitude;
        WaybillRouteUtil.routeName = longitude;
        WaybillRouteUtil.refreshInterval = refreshInterval;
        // refreshInterval is passed as locationType, so it ends up as the "type" field of the GPS
        // object.
        String body = LocationReporter.buildGpsJson(latitude, longitude, "210001", time, refreshInterval, isBg);
        // The GPS event is not sent here. It is stored with its timestamp through DbManager.locationCache,
        // and that call's long result is returned.
        return DbManager.locationCache.insertLocation(body, time);
    }

    /**
     * Common start of every event: ip is always empty, time is stored as its decimal string (1700
     * becomes "1700"), and uid and device id are read from BaseApplication each time an event is
     * built.
     */
    private static StatisticsLocation buildEvent(String product, String operStr, String bhvCode, long time) {
        StatisticsLocation statisticsLocation = new StatisticsLocation();
        String userId = BaseApplication.getInstance().getUid();
        String androidId = BaseApplication.getInstance().getSavedDeviceId();
        statisticsLocation.setIp("");
        statisticsLocation.setTime(String.valueOf(time));
        statisticsLocation.setUid(userId);
        statisticsLocation.setDevice_id(androidId);
        statisticsLocation.setProduct(product);
        statisticsLocation.setBhv_code(bhvCode);
        statisticsLocation.setOper_str(operStr);
        return statisticsLocation;
    }

    private static String buildEventJson(String bhvCode, long time) {
        // Heartbeat and start-up events have an empty operation string and empty object and extend
        // parts, so only the common fields carry data.
        StatisticsLocation statisticsLocation = buildEvent("司机端", "", bhvCode, time);
        JSONObject object = new JSONObject();
        statisticsLocation.setObject(object);
        JSONObject extend = new JSONObject();
        statisticsLocation.setExtend(extend);
        return statisticsLocation.toString();
    }

    private static String buildGpsJson(String latitude, String longitude, String bhvCode, long time, int locationType, boolean isBg) {
        StatisticsLocation statisticsLocation = buildEvent("司机端", "2", bhvCode, time);
        JSONObject object = new JSONObject();
        // A JSONException here is only printed; the event is still built with the keys that were
        // put before it.
        try {
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("type", locationType);
            // rep_type is "1" for a background report and "2" otherwise.
            object.put("rep_type", isBg ? "1" : "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticsLocation.setObject(object);
        // The ship list is the value saveShipList last stored, read when the event is built, so
        // each stored GPS point keeps the list as it was when recorded.
        String shipList = PatchStore.getInstance().getShipList();
        JSONObject extend = new JSONObject();
        try {
            extend.put("ship_list", shipList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticsLocation.setExtend(extend);
        Logger.log("info", "GPS踩点信息:" + statisticsLocation.toString());
        return statisticsLocation.toString();
    }

    private static String buildWaybillEvent(String latitude, String longitude, String bhvCode, String waybillNo, long time , int locationType) {
        StatisticsLocation statisticsLocation = buildEvent("司机端", "2", bhvCode, time);
        JSONObject object = new JSONObject();
        try {
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("type", locationType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticsLocation.setObject(object);
        JSONObject extend = new JSONObject();
        try {
            // The key depends on the behaviour code: only 210003 stores the number under
            // "waybills", and every other code, including the 210002 that sendRecipient uses,
            // stores it under "order_id".
            if (TextUtils.equals(bhvCode, "210003")) {
                extend.put("waybills", waybillNo);
            } else {
                extend.put("order_id", waybillNo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticsLocation.setExtend(extend);
        return statisticsLocation.toString();
    }

    private static String buildMapEvent(String latitude, String longitude, String bhvCode, String waybillNo, long time,
                                        int locationType, String marketId, String destinationLat, String destinationLon,
                                        int mapType,String operStr) {
        // Unlike the GPS and waybill events, the map event puts the waybill number in the object
        // part and the position, destination and map type in the extend part.
        StatisticsLocation statisticsLocation = buildEvent("司机端", operStr, bhvCode, time);
        JSONObject object = new JSONObject();
        try {
            object.put("waybills", waybillNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticsLocation.setObject(object);
        JSONObject extend = new JSONObject();
        try {
            extend.put("latitude", latitude);
            extend.put("longitude", longitude);
            extend.put("type", locationType);
            extend.put("market_id", marketId);
            extend.put("destination_lat", destinationLat);
            extend.put("destination_lon", destinationLon);
            extend.put("map_type", mapType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticsLocation.setExtend(extend);
        return statisticsLocation.toString();
    }

    /**
     * @desc: 发送心跳
     * @param: [context]
     * @return: void
     */

    public static void sendHeartbeat(Context context) {
        // The heartbeat task has no listener, so its result is dropped.
        String body = LocationReporter.buildEventJson("210005", DateFormatter.now());
        LocationRequestTask task = new LocationRequestTask(context, body, "heart_beat", "210005");
        task.start();
    }

    /**
     * @desc: 发送启动事件
     * @param: [context, listener]
     * @return: void
     */

    public static void sendStartUp(Context context, LocationRequestTask.ResultListener listener) {
        String body = LocationReporter.buildEventJson("210006", DateFormatter.now());
        LocationRequestTask task = new LocationRequestTask(context, body, "start_up", "210006");
        // Only the start-up event reports back, through the listener that the task calls from
        // onResult with success or failure.
        task.setListener(listener);
        task.start();
    }

    /**
     * @desc: 取货签收
     * @param: [context, waybillNo]
     * @return: void
     */

    public static void sendRecipient(Context context, String waybillNo) {
        // Uses the position saved by the last recordGps call, with its interval as the type.
        String body = LocationReporter.buildWaybillEvent(WaybillRouteUtil.routeCode, WaybillRouteUtil.routeName, "210002", waybillNo, DateFormatter.now(), WaybillRouteUtil.refreshInterval);
        LocationRequestTask task = new LocationRequestTask(context, body, "recipient", "210002");
        task.start();
    }

    /**
     * @desc: 地图导航
     * @param: [context, waybills]
     * @return: void
     */

    public static void sendOperMap(Context context, String waybills, String marketId, String destinationLat, String destinationLon, int mapType,String operStr) {
        String body = LocationReporter.buildMapEvent(WaybillRouteUtil.routeCode, WaybillRouteUtil.routeName, "210004", waybills, DateFormatter.now(), WaybillRouteUtil.refreshInterval,
                marketId, destinationLat, destinationLon, mapType,operStr);
        LocationRequestTask task = new LocationRequestTask(context, body, "oper_map", "210004");
        task.start();
    }

    public static void saveShipList(WaybillList waybillList) {
        // A null or empty list stores an empty string, so later GPS events do not keep a list from
        // earlier waybills.
        if (waybillList != null && waybillList.size() > 0) {
            PatchStore.getInstance().setShipList(WaybillRouteUtil.joinTransferStatus(waybillList));
        }else{
            PatchStore.getInstance().setShipList("");
        }
    }
}
