/*
 * Starts a WeChat payment and waits for its outcome by broadcast. pay combines the app and
 * merchant ids from the static Constants, filled earlier by WXPayDetailParser, with the per-order
 * values into a request object. It then registers a WXPayResultReceiver that turns the next result
 * broadcast into paySucceed or payFailed for the given order.
 */
package com.priletor.saas.driver.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.c.a.b.f.a;
import com.c.a.b.g.c;
import com.dodola.rocoo.Hack;
import com.elianshang.tools.ToastUtil;

public class WXPayTool {

    public WXPayTool() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Every exception is caught and shown as a toast. In that case, and when msgApi.a() returns
     * false, no receiver is registered and the listener is never called.
     */
    public static void pay(Context applicationContext, String prepayId, String nonceStr, String timestamp
            , String packageValue, String sign, String orderId, PayTask.PayStateListener mPayStateListener) {
        try {
            a req = new a();
            req.c = Constants.APP_ID;
            req.d = Constants.MCH_ID;
            req.e = prepayId;
            req.f = nonceStr;
            req.g = timestamp;
            req.h = packageValue;
            req.i = sign;

            // Created fresh for each payment from the given context; PayTask passes its Activity
            // here.
            com.c.a.b.g.a msgApi = c.a(applicationContext, null);

            if (msgApi.a()) {
                msgApi.a(Constants.APP_ID);
                msgApi.a(req);
                // Registered only after the request has been handed over. Each call registers its
                // own receiver, which unregisters itself only from onReceive.
                new WXPayResultReceiver(applicationContext, orderId, mPayStateListener).registerReceiver();
            } else {
                ToastUtil.show(applicationContext, "用户未安装微信!");
            }
        } catch (Exception e) {
            ToastUtil.show(applicationContext, "支付异常");
        }
    }

    public static class Constants {
        /**
         * Null until WXPayDetailParser parses a complete response; pay reads whatever was stored
         * last.
         */
        public static String APP_ID = null;
        public static String MCH_ID = null;

        public Constants() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }
    }

    public static class WXPayResultReceiver extends BroadcastReceiver {
        /**
         * The action the result broadcast must carry; the filter in registerReceiver accepts only
         * this action.
         */
        public static final String PAY_ACTION_RESULT = "action_wx_pay_result";
        // Held only by apps signed as this one (AndroidManifest.xml), so no other app can send the result
        public static final String PAY_RESULT_PERMISSION = "com.priletor.saas.driver.permission.PAY_RESULT";
        private String orderId;
        private Context context;
        private PayTask.PayStateListener payStateListener;

        /**
         * The context is kept so the receiver can unregister itself from the same context it was
         * registered on.
         */
        public WXPayResultReceiver(Context context, String orderId, PayTask.PayStateListener payStateListener) {
            this.context = context;
            this.orderId = orderId;
            this.payStateListener = payStateListener;
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        private void unregisterReceiver() {
            if (context != null) {
                try {
                    context.unregisterReceiver(this);
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION_RESULT.equals(intent.getAction())) {
                // A missing errCode extra defaults to -2 and so counts as failure; only 0 means
                // success.
                int errcode = intent.getIntExtra("errCode", -2);
                String errStr = intent.getStringExtra("errStr");
                if (errcode == 0) {//成功
                    if (payStateListener != null) {
                        payStateListener.paySucceed("支付成功", orderId);
                    }
                } else {
                    if (payStateListener != null) {
                        payStateListener.payFailed("支付失败", orderId);
                    }
                }
            }
            // Runs for every delivered broadcast, so the receiver stops listening after its first
            // result. Unregister errors, such as the receiver already being removed, are
            // swallowed.
            unregisterReceiver();
        }

        public void registerReceiver() {
            if (context != null) {
                IntentFilter filter = new IntentFilter(PAY_ACTION_RESULT);
                // A broadcast is delivered only if its sender holds PAY_RESULT_PERMISSION. The
                // null handler makes onReceive run on the main thread.
                context.registerReceiver(this, filter, PAY_RESULT_PERMISSION, null);
            }
        }

    }
}
