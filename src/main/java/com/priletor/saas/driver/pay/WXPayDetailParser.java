/*
 * Parses the WeChat part of a pay response into a WXPayDetail. As a side effect it publishes the
 * app id and merchant id to WXPayTool.Constants, which WXPayTool.pay reads when building its
 * request.
 */
package com.priletor.saas.driver.pay;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.parser.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayDetailParser extends ResponseParser<PayInfo.WXPayDetail> {

    public WXPayDetailParser() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public PayInfo.WXPayDetail parse(JSONObject jsonObject) throws JSONException {
        PayInfo.WXPayDetail detail = null;
        if (jsonObject != null) {
            String prepayId = optString(jsonObject, "prepayid");
            String nonceStr = optString(jsonObject, "noncestr");
            String sign = optString(jsonObject, "sign");
            String timestamp = optString(jsonObject, "timestamp");
            String packge = optString(jsonObject, "package");
            String appid = optString(jsonObject, "appid");
            String partnerId = optString(jsonObject, "partnerid");

            // All seven fields must be non-empty. If any one, say "partnerid", is missing, null is
            // returned and Constants keeps the values it held before.
            if (!TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(nonceStr) && !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(timestamp) &&
                    !TextUtils.isEmpty(packge) && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(partnerId)) {
                detail = new PayInfo.WXPayDetail();
                detail.setNonceStr(nonceStr);
                detail.setPrepayId(prepayId);
                detail.setSign(sign);
                detail.setTimestamp(timestamp);
                detail.setPackageValue(packge);

                // Shared static state: each successful parse overwrites these values, so they
                // reflect the most recent parsed response, and pay must run after this parse.
                WXPayTool.Constants.APP_ID = appid;
                WXPayTool.Constants.MCH_ID = partnerId;
            }
        }
        return detail;
    }
}
