/*
 * Collects one statistics record: uid, time, ip, product, bhv_code, oper_str, device_id and two
 * JSONObject parts, object and extend. Setters fill the fields, and toString serialises them into
 * a JSON object string; this is the only place the record becomes text. The BaseBean key methods
 * store nothing.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsLocation implements BaseBean {

    private String uid;
    private String time;
    private String ip;
    private String product;
    private String bhv_code;
    private String oper_str;
    /**
     * Held as JSONObject rather than text so toString can nest it directly.
     */
    private JSONObject object;
    private JSONObject extend;
    private String device_id;

    public StatisticsLocation() {
        // Never runs; only references Hack.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String s) {

    }

    public String getBhv_code() {
        return bhv_code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public JSONObject getExtend() {
        return extend;
    }

    public String getIp() {
        return ip;
    }

    public JSONObject getObject() {
        return object;
    }

    public String getOper_str() {
        return oper_str;
    }

    public String getProduct() {
        return product;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setBhv_code(String bhv_code) {
        this.bhv_code = bhv_code;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setExtend(JSONObject extend) {
        this.extend = extend;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setObject(JSONObject object) {
        this.object = object;
    }

    public void setOper_str(String oper_str) {
        this.oper_str = oper_str;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // A fresh JSONObject is built on each call, so setter calls made after one toString show
        // up in the next.
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so unset fields are left out
            // of the output rather than written as null.
            jsonObject.put("time", time);
            jsonObject.put("ip", ip);
            jsonObject.put("uid", uid);
            jsonObject.put("device_id", device_id);
            jsonObject.put("product", product);
            jsonObject.put("bhv_code", bhv_code);
            // The output key is oper_src while the field is oper_str, so readers of the JSON find
            // this value under oper_src.
            jsonObject.put("oper_src", oper_str);
            // The nested JSONObjects are embedded as objects, not as quoted strings.
            jsonObject.put("object", object);
            jsonObject.put("extend", extend);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the keys added so far are still
            // returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
