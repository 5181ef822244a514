package com.fenvetia.http.parser;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a response text into a bean. D is the form the text is read into (a JSONObject for the
 * app's envelope). Subclasses say whether the envelope carries data (canParse), where the data
 * sits (getData) and how to build the bean from it (parse); the requester drives them through
 * check and parseData.
 *
 * The opt* helpers accept a null object and fall back to a default; the get* helpers are strict
 * and throw when the key is missing.
 */
public abstract class BaseParser<T extends BaseBean, D> {

    private int status;
    private String message;
    private String dataKey;

    public BaseParser() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public abstract T parse(D data) throws JSONException;

    protected abstract boolean canParse(D data);

    protected abstract D getData(String source) throws JSONException;

    protected abstract D initData(String source) throws JSONException;

    /**
     * False when the server reported that nothing changed.
     */
    public abstract boolean hasUpdate();

    /**
     * Reads the envelope of source; true when it carries data to parse. Status and message are
     * set on the way.
     */
    public boolean check(String source) throws JSONException {
        return canParse(initData(source));
    }

    /**
     * Builds the bean from the data part of source. Call after check returned true.
     */
    public T parseData(String source) throws JSONException {
        return parse(getData(source));
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public boolean has(JSONObject object, String key) {
        return object != null && object.has(key);
    }

    /**
     * "" for a null object or a missing key; numbers come back as text, e.g. 12 gives "12".
     */
    public String optString(JSONObject object, String key) throws JSONException {
        return object == null ? "" : object.optString(key);
    }

    public int optInt(JSONObject object, String key) throws JSONException {
        return object == null ? 0 : object.optInt(key);
    }

    public long optLong(JSONObject object, String key) throws JSONException {
        return object == null ? 0L : object.optLong(key);
    }

    public float optFloat(JSONObject object, String key) throws JSONException {
        return object == null ? 0f : (float) object.optDouble(key, 0);
    }

    /**
     * -1 for a null object or a missing key, so callers can tell "missing" from 0.
     */
    public double optDouble(JSONObject object, String key) throws JSONException {
        return object == null ? -1 : object.optDouble(key, -1);
    }

    public boolean optBoolean(JSONObject object, String key) throws JSONException {
        return object != null && object.optBoolean(key);
    }

    /**
     * null when the object is null or the key is missing or holds no object.
     */
    public JSONObject optJSONObject(JSONObject object, String key) throws JSONException {
        return object == null ? null : object.optJSONObject(key);
    }

    public JSONArray optJSONArray(JSONObject object, String key) throws JSONException {
        return object == null ? null : object.optJSONArray(key);
    }

    public JSONObject optJSONObject(JSONArray array, int index) throws JSONException {
        return array == null ? null : array.optJSONObject(index);
    }

    public JSONObject getJSONObject(JSONArray array, int index) throws JSONException {
        return array.getJSONObject(index);
    }

    /**
     * 0 for a null array.
     */
    public int getLength(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    public int getInt(JSONObject object, String key) throws JSONException {
        return object.getInt(key);
    }

    public long getLong(JSONObject object, String key) throws JSONException {
        return object.getLong(key);
    }

    public String getString(JSONObject object, String key) throws JSONException {
        return object.getString(key);
    }

    public JSONObject getJSONObject(JSONObject object, String key) throws JSONException {
        return object.getJSONObject(key);
    }
}
