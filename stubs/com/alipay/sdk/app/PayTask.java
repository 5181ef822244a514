// Stand-in for the Alipay SDK com.alipay.sdk.app.PayTask (a payment service): no payment is
// made; payV2 answers the failed status "4000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付失败");
        return result;
    }
}
