package com.priletor.saas.driver.pay;

import com.dodola.rocoo.Hack;

import java.util.Map;

/**
 * Wraps the map Alipay's payV2 returns. resultStatus "9000" means paid, "8000" waiting for
 * confirmation, anything else failed; a null map gives a null status.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
