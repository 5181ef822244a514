/*
 * Parses the server's pay response into PayInfo and chooses how to read "result" from the module
 * code.
 */
package com.priletor.saas.driver.pay;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.parser.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoParser extends ResponseParser<PayInfo> {

    public PayInfoParser() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public PayInfo parse(JSONObject jsonObject) throws JSONException {
        PayInfo info = new PayInfo();

        String module = optString(jsonObject, "module");
        float money = optFloat(jsonObject, "money");
        info.setModule(module);
        info.setMoney(money);

        // Module matching is case-sensitive here. For "wxpay" the result is a nested object parsed
        // by WXPayDetailParser, which returns null when any field is missing.
        if (PayTask.PayWay.WxPay.code.equals(module)) {
            WXPayDetailParser parser = new WXPayDetailParser();
            info.setResult(parser.parse(optJSONObject(jsonObject, "result")));
        } else if (PayTask.PayWay.AliPay.code.equals(module)) {
            PayInfo.AliPayDetail resultDetail = new PayInfo.AliPayDetail();
            String orderString = optString(jsonObject, "result");
            resultDetail.setOrderString(orderString);
            info.setResult(resultDetail);
        }

        return info;
    }
}
