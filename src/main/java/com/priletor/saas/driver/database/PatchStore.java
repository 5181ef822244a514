package com.priletor.saas.driver.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.DateFormatter;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.bean.PatchInfo;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.parser.PatchParser;
import com.priletor.saas.driver.record.RecordItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Small values kept across runs, in the SharedPreferences file "patch_store": the logged-in user,
 * saved login, device ids, the times of the last location and heartbeat work, the hot-fix patch
 * info and the server configuration. The recordings are kept apart in "record_store", one entry
 * per file name holding the record's JSON (RecordItem.toString / fromJson).
 */
public class PatchStore {

    private static PatchStore instance;

    private SharedPreferences preferences;

    private PatchStore(Context context) {
        preferences = context.getSharedPreferences("patch_store", Context.MODE_PRIVATE);
        // Never runs; only references the hotfix Hack class
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public static synchronized PatchStore getInstance() {
        if (instance == null) {
            instance = new PatchStore(BaseApplication.getInstance());
        }
        return instance;
    }

    private static SharedPreferences getRecordPreferences() {
        return BaseApplication.getInstance().getSharedPreferences("record_store", Context.MODE_PRIVATE);
    }

    /**
     * A record with the same file name replaces the stored one.
     */
    public static void saveRecord(RecordItem item) {
        getRecordPreferences().edit().putString(item.getFileName(), item.toString()).apply();
    }

    /**
     * Every stored record keyed by file name; entries that no longer parse are left out.
     */
    public static HashMap<String, RecordItem> getRecords() {
        HashMap<String, RecordItem> records = new HashMap<>();
        for (Map.Entry<String, ?> entry : getRecordPreferences().getAll().entrySet()) {
            RecordItem item = RecordItem.fromJson(String.valueOf(entry.getValue()));
            if (item != null) {
                records.put(entry.getKey(), item);
            }
        }
        return records;
    }

    public static void deleteRecord(RecordItem item) {
        getRecordPreferences().edit().remove(item.getFileName()).apply();
    }

    public void save(User user) {
        preferences.edit()
                .putString("uid", user.getUid())
                .putString("token", user.getToken())
                .putString("username", user.getUsername())
                .putString("name", user.getName())
                .putString("cellphone", user.getCellphone())
                .putString("status", user.getStatus())
                .putString("user_json", user.getJsonData())
                .apply();
    }

    /**
     * The saved user, or null when nobody is saved.
     */
    public User getUser() {
        if (TextUtils.isEmpty(preferences.getString("uid", null))) {
            return null;
        }
        User user = new User();
        user.setUid(preferences.getString("uid", null));
        user.setToken(preferences.getString("token", null));
        user.setUsername(preferences.getString("username", null));
        user.setName(preferences.getString("name", null));
        user.setCellphone(preferences.getString("cellphone", null));
        user.setStatus(preferences.getString("status", null));
        user.setJsonData(preferences.getString("user_json", null));
        return user;
    }

    public void clearUser() {
        preferences.edit()
                .remove("uid")
                .remove("token")
                .remove("username")
                .remove("name")
                .remove("cellphone")
                .remove("status")
                .remove("user_json")
                .apply();
    }

    /**
     * The phone and password as given, already encrypted by the caller.
     */
    public void saveCredentials(String encPhone, String encPwd) {
        preferences.edit().putString("saved_phone", encPhone).putString("saved_pwd", encPwd).apply();
    }

    public String getSavedPhone() {
        return preferences.getString("saved_phone", null);
    }

    /**
     * The key the saved login is encrypted with: made at random on first use, one per install.
     */
    public String getCredentialKey() {
        String key = preferences.getString("credential_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString("credential_key", key).apply();
        }
        return key;
    }

    public String getDeviceId() {
        return preferences.getString("device_id", null);
    }

    public void setDeviceId(String deviceId) {
        preferences.edit().putString("device_id", deviceId).apply();
    }

    public String getUniqueId() {
        return preferences.getString("unique_id", null);
    }

    public void setUniqueId(String uniqueId) {
        preferences.edit().putString("unique_id", uniqueId).apply();
    }

    public long getLastUploadTime() {
        return preferences.getLong("last_upload_time", 0L);
    }

    public void setLastUploadTime(long time) {
        preferences.edit().putLong("last_upload_time", time).apply();
    }

    public long getLastGpsTime() {
        return preferences.getLong("last_gps_time", 0L);
    }

    public void updateGpsTime() {
        preferences.edit().putLong("last_gps_time", DateFormatter.now()).apply();
    }

    public long getLastHeartBeatTime() {
        return preferences.getLong("last_heartbeat_time", 0L);
    }

    public void updateHeartBeatTime() {
        preferences.edit().putLong("last_heartbeat_time", DateFormatter.now()).apply();
    }

    public long getLastForegroundTime() {
        return preferences.getLong("last_foreground_time", 0L);
    }

    /**
     * Called when the foreground service starts; records the time getLastForegroundTime reads.
     */
    public void onServiceStart() {
        preferences.edit().putLong("last_foreground_time", DateFormatter.now()).apply();
    }

    public String getShipList() {
        return preferences.getString("ship_list", null);
    }

    public void setShipList(String shipList) {
        preferences.edit().putString("ship_list", shipList).apply();
    }

    /**
     * Whether the start-up report still has to be sent. True until it has been sent once.
     */
    public boolean isReportEnabled() {
        return preferences.getBoolean("report_enabled", true);
    }

    public void setReportEnabled(boolean enabled) {
        preferences.edit().putBoolean("report_enabled", enabled).apply();
    }

    public int getSavedCount() {
        return preferences.getInt("saved_count", 0);
    }

    public void setSavedCount(int count) {
        preferences.edit().putInt("saved_count", count).apply();
    }

    /**
     * The patch info last received, or null when none is stored (or it no longer parses).
     */
    public PatchInfo getPatchInfo() {
        String json = preferences.getString("patch_info", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new PatchParser().parsePatchInfo(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the patch info as the JSON it was parsed from; null forgets it.
     */
    public void setPatchInfo(PatchInfo info) {
        if (info == null) {
            preferences.edit().remove("patch_info").apply();
        } else {
            preferences.edit().putString("patch_info", info.getJsonData()).apply();
        }
    }

    /**
     * Keeps the configuration TacticParser has just put into Tactic.
     */
    public void onTacticUpdated() {
        preferences.edit().putString("tactic", Tactic.getJsonData()).apply();
    }
}
