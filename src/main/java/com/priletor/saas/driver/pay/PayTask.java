/*
 * Runs one payment for an order. In the background it asks ApiClient for payment details, starts
 * the Alipay or WeChat flow chosen by the returned module, and reports the outcome through a
 * PayStateListener. Alipay results return from the SDK call and are posted to the UI thread by
 * checkAlipay. WeChat results arrive later through WXPayTool's broadcast receiver, which gets the
 * listener at launch time. Network, empty-data and launch failures all become payFailed calls
 * carrying the order id.
 */
package com.priletor.saas.driver.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.ThreadTool;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.fenvetia.http.model.HttpResponse;

import java.util.Map;

public class PayTask extends BaseNetTask<PayInfo> {

    private Activity activity;
    /**
     * Set this before the task runs: the WeChat branch hands this reference to the receiver at
     * launch, so a listener set later does not receive that result.
     */
    private PayStateListener mPayStateListener;

    private String damageId;
    private String orderId;
    private String payType;

    public PayTask(Activity activity, String damageId, String orderId, String payType) {
        super(activity, true, true, false);
        this.activity = activity;
        this.damageId = damageId;
        this.orderId = orderId;
        this.payType = payType;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void dataNull(int code, String msg) {
        if (mPayStateListener != null) {
            mPayStateListener.payFailed(msg, orderId);
        }
    }

    @Override
    public HttpResponse<PayInfo> doInBackground() {
        HttpResponse<PayInfo> response = ApiClient.payQfDamageAfs(damageId, orderId, payType);

        // Payment is launched from this background thread. For Alipay the SDK call returns only
        // with its result map; here only a launch failure is reported.
        if (response != null && response.getCode() == HttpResponse.SUCCESS) {
            PayInfo info = response.getData();
            if (info != null) {
                if (!checkPayInfo(info)) {
                    postUI(new ThreadTool.UITask<BaseNetTask>() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void run(BaseNetTask task) {
                            if (mPayStateListener != null) {
                                mPayStateListener.payFailed("支付异常", orderId);
                            }
                        }
                    });
                }
            }
        } else if (response != null) {
            // A failed response shows its message, and the response is still returned to
            // BaseNetTask.
            ToastUtil.show(activity, response.getMessage());
        }
        return response;
    }

    @Override
    public void onPostExecute(int code, PayInfo info) {
        //nothing
    }

    /**
     * Returns true once a known module is launched, and also for an unknown module, which only
     * shows an error toast and clears activity. It returns false for a null info or any exception,
     * such as a ClassCastException when result holds the other detail type, or a
     * NullPointerException when result is null.
     */
    private boolean checkPayInfo(PayInfo info) {
        boolean result = false;
        if (info != null) {
            result = true;
            try {
                if (PayWay.AliPay.code.equalsIgnoreCase(info.getModule())) {
                    PayInfo.AliPayDetail detail = (PayInfo.AliPayDetail) info.getResult();

                    Map<String, String> map = AliPayTool.pay(activity, detail.getOrderString());

                    checkAlipay(map);
                } else if (PayWay.WxPay.code.equalsIgnoreCase(info.getModule())) {
                    PayInfo.WXPayDetail detail = (PayInfo.WXPayDetail) info.getResult();
                    WXPayTool.pay(activity, detail.getPrepayId(), detail.getNonceStr(), detail.getTimestamp(),
                                  detail.getPackageValue(), detail.getSign(), orderId, mPayStateListener);
                } else {
                    ToastUtil.show(activity, "支付错误");
                    activity = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    private void checkAlipay(Map<String, String> map) {
        // Reads the status from the Alipay result map; the listener calls below are posted to the
        // UI thread.
        final String resultStatus = new PayResult(map).getResultStatus();

        postUI(new ThreadTool.UITask<BaseNetTask>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void run(BaseNetTask task) {
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (mPayStateListener != null) {
                        mPayStateListener.paySucceed("支付成功", orderId);
                    }
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        if (mPayStateListener != null) {
                            mPayStateListener.payFailed("支付结果确认中", orderId);
                        }
                    } else {
                        // 其他值判断为支付失败
                        if (mPayStateListener != null) {
                            mPayStateListener.payFailed("支付失败", orderId);
                        }
                    }
                }
                // Cleared after one Alipay outcome, so any later callback of this task finds no
                // listener and cannot report a second result.
                mPayStateListener = null;
            }
        });
    }

    @Override
    public void netErr(int code, String str) {
        if (mPayStateListener != null) {
            mPayStateListener.payFailed(str, orderId);
        }
    }

    @Override
    public void netNull() {
        if (mPayStateListener != null) {
            mPayStateListener.payFailed("请检查网络", orderId);
        }
    }

    public void setPayStateListener(PayStateListener mPayStateListener) {
        this.mPayStateListener = mPayStateListener;
    }

    public enum PayWay {
        /**
         * These codes are compared with the "module" field of the pay response: PayInfoParser
         * compares case-sensitively, while checkPayInfo ignores case.
         */
        AliPay("alipay"), WxPay("wxpay");
        public String code;

        PayWay(String code) {
            this.code = code;
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }
    }

    /**
     * id is always the order id given to the task.
     */
    public interface PayStateListener {
        void paySucceed(String msg, String id);

        void payFailed(String msg, String id);
    }

}
