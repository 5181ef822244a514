/*
 * Maps a JSON object of monthly figures onto an Achievement bean through the ResponseParser opt
 * helpers; parse() only casts its argument to JSONObject and delegates.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.Achievement;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseAchievement((JSONObject) object);
    }

    public Achievement parseAchievement(JSONObject achievementJsonObj) throws JSONException {
        Achievement achievement = null;
        // Null input yields null; any non-null object yields a bean, with all four fields read as
        // strings.
        if (achievementJsonObj != null) {
            achievement = new Achievement();
            achievement.setScoreQuality(optString(achievementJsonObj, "month_avg_quality"));
            achievement.setScoreService(optString(achievementJsonObj, "month_avg_service"));
            achievement.setShippedTotal(optString(achievementJsonObj, "month_receipt_number"));
            achievement.setReturnRate(optString(achievementJsonObj, "month_return_rate"));
        }
        return achievement;
    }
}
