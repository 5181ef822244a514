/*
 * Copies upgrade details from a JSON object into the Upgrade singleton and returns that shared
 * instance, never a new bean, so every caller sees the latest stored values.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.Upgrade;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseUpgrade((JSONObject) object);
    }

    public Upgrade parseUpgrade(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            String url = optString(jsonObject, "url");
            boolean isUpgrade = optBoolean(jsonObject, "is_upgrade");
            String version = optString(jsonObject, "version");
            String description = optString(jsonObject, "description");
            int type = optInt(jsonObject, "type");
            // Fields are written only when is_upgrade is true. Otherwise, and for null input, the
            // singleton keeps whatever an earlier call stored, and this method never sets
            // isUpgrade back to false.
            if (isUpgrade) {
                Upgrade.getInstance().setUrl(url);
                Upgrade.getInstance().setDescription(description);
                Upgrade.getInstance().setType(type);
                Upgrade.getInstance().setVersion(version);
                Upgrade.getInstance().setIsUpgrade(true);
            }
        }
        // Never returns null, even for null input.
        return Upgrade.getInstance();
    }
}
