/*
 * Wraps the Alipay SDK: pay hands an order string to PayTask.payV2 and returns the SDK's result
 * map directly. PayTask calls it from doInBackground and reads the map through PayResult.
 */
package com.priletor.saas.driver.pay;

import android.app.Activity;

import com.dodola.rocoo.Hack;

import java.util.Map;

public class AliPayTool {

    public AliPayTool() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public static Map<String, String> pay(Activity activity, String orderInfo) {
        com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        return result;
    }

}
