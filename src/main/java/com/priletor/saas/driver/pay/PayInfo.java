/*
 * Holds a payment response: the amount, the module code naming the payment channel, and a result
 * that is itself a PayInfo subclass carrying channel-specific data. PayInfoParser fills the base
 * fields and picks WXPayDetail or AliPayDetail for result. PayTask reads module to decide which
 * cast of result to use.
 */
package com.priletor.saas.driver.pay;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class PayInfo implements BaseBean{
    /**
     * Amount parsed from "money"; as a float it may not hold fractional values exactly.
     */
    float money;
    /**
     * Compared against the PayTask.PayWay codes "wxpay" and "alipay"; any other value leaves
     * result null.
     */
    String module;

    /**
     * Declared as PayInfo but filled with the WXPayDetail or AliPayDetail that matches module;
     * PayTask casts it to that type.
     */
    PayInfo result;

    public PayInfo() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    public float getMoney() {
        return money;
    }

    public String getModule() {
        return module;
    }

    public PayInfo getResult() {
        return result;
    }

    public void setResult(PayInfo result) {
        this.result = result;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Fields used to launch a WeChat payment. The app id and merchant id are not stored here;
     * WXPayDetailParser writes them to WXPayTool.Constants.
     */
    public static class WXPayDetail extends PayInfo {
        String prepayId;
        String nonceStr;
        String timestamp;
        String packageValue;
        String sign;

        public WXPayDetail() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }

        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }
    }

    /**
     * The Alipay payload is a single order string handed unchanged to AliPayTool.pay.
     */
    public static class AliPayDetail extends PayInfo {
        String orderString;

        public AliPayDetail() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public String getOrderString() {
            return orderString;
        }

        public void setOrderString(String orderString) {
            this.orderString = orderString;
        }
    }
}
