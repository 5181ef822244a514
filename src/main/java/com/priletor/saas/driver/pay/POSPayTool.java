/*
 * Launches an external card-payment app through an explicit Intent and reports a cancel when that
 * app is absent. toLakalaPay fills a Bundle with the amount, order id, print text and a
 * server-time timestamp, then starts the component for a result from either an Activity or a
 * support Fragment. notifyCanceled feeds RESULT_CANCELED back under the same requestCode, so the
 * caller's onActivityResult handles both outcomes.
 */
package com.priletor.saas.driver.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.DateFormatter;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.tool.ServerTimeOffset;

import java.text.ParseException;

public class POSPayTool {

    public POSPayTool() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * 去拉卡拉进行刷卡
     * @param caller 发起调用的 Activity 或 Fragment
     * @param amount 需要刷卡的金额
     * @param orderId 订单号
     * @param printInfo 打印信息
     * @param requestCode 请求码
     */
    public static void toLakalaPay(Object caller, String amount, String orderId, String printInfo, int requestCode) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.lkl.cloudpos.payment", "com.lkl.cloudpos.payment.activity.MainMenuActivity");

        Bundle bundle = new Bundle();
        bundle.putString("proc_tp", "00"); // 消費交易
        bundle.putString("pay_tp", "0"); // 金融
        bundle.putString("amt", amount);
        bundle.putString("msg_tp", "0200");
        bundle.putString("return_type", "1");
        bundle.putString("proc_cd", "000000");

        // The same orderId fills three keys, so one identifier serves as order number, batch bill
        // number and order info.
        bundle.putString("order_no", orderId);
        bundle.putString("batchbillno", orderId);
        bundle.putString("order_info", orderId);
        bundle.putString("appid", BaseApplication.getInstance().getPackageName());
        try {
            // When formatting throws a ParseException, time_stamp is left out of the Bundle and
            // the launch still goes ahead.
            bundle.putString("time_stamp", DateFormatter.format(ServerTimeOffset.getServerTime(), "yyyyMMddHHmmss"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        bundle.putString("print_info", printInfo);

        intent.setComponent(cn);
        intent.putExtras(bundle);
        try {
            // A caller that is neither an Activity nor a support Fragment makes this a silent
            // no-op: no app is started and no cancel result is sent.
            if (caller instanceof Activity) {
                ((Activity) caller).startActivityForResult(intent, requestCode);
            } else if (caller instanceof Fragment) {
                ((Fragment) caller).startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Only ActivityNotFoundException is caught, which is thrown when the target component
            // is not installed. The caller then receives RESULT_CANCELED as if the user had backed
            // out.
            notifyCanceled(caller, requestCode);
        }

    }

    private static void notifyCanceled(Object caller, int requestCode) {
        // For an Activity the cancel arrives through a one-shot PendingIntent, so onActivityResult
        // runs later on its own. For a Fragment, onActivityResult is called directly with null
        // data, before toLakalaPay returns.
        if (caller instanceof Activity) {
            try {
                ((Activity) caller).createPendingResult(requestCode, new Intent(), PendingIntent.FLAG_ONE_SHOT).send(Activity.RESULT_CANCELED);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if (caller instanceof Fragment) {
            ((Fragment) caller).onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

}
