// Stand-in for the Alipay SDK com.alipay.sdk.app.PayTask (a payment service): no payment is
// made; payV2 answers the failed status "4000", unless a test's own call of markNextPaid has
// set the next answer to the paid status "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** For a test's own call only: the next payV2 answers "9000", as if the driver had paid. */
    public static synchronized void markNextPaid() {
        nextPaid = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("result", "");
        result.put("memo", paid ? "支付成功" : "支付失败");
        return result;
    }
}
