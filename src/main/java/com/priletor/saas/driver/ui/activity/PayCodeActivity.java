/*
 * Shows a QR code for paying one order. start packs the order id, the pay type, the afs and sku
 * lists and the shipping order id into the intent, and initData copies them into fields, including
 * the inherited payType. requestPayInfo runs a PayInfoTask that sends these values and the last
 * known location to ApiClient.payQf, then stores the response in the inherited payInfo. A paid
 * response finishes with a paid result, a null result shows a retryable error, and otherwise
 * refreshPayCode runs. Every failure path offers a retry through requestPayInfo.
 */
package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.BarcodePayInfo;
import com.priletor.saas.driver.ui.location.LocationHolder;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

/**
 * 订单二维码支付Activity
 */
public class PayCodeActivity extends BasePayCodeActivity {

    public static void start(Activity activity, int type, String orderid, int requestCode, String afsList, String skuList, String shippingOrderId) {
        Intent i = new Intent(activity, PayCodeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP means that if this activity is already on the task's back stack,
        // the activities above it are cleared.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("orderid", orderid);
        i.putExtra("type", type);
        i.putExtra("afs_list", afsList);
        i.putExtra("sku_list", skuList);
        i.putExtra("shipping_order_id", shippingOrderId);
        // Launched for a result, so the caller's onActivityResult receives this requestCode.
        activity.startActivityForResult(i, requestCode);
    }
    private String orderId;
    private String shippingOrderId;
    private String afsList;
    private String skuList;
    protected AppCompatTextView moneyView;

    public PayCodeActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderid");
        shippingOrderId = getIntent().getStringExtra("shipping_order_id");
        afsList = getIntent().getStringExtra("afs_list");
        skuList = getIntent().getStringExtra("sku_list");
        // The type extra becomes payType, defaults to 0 when absent, and is sent to the server as
        // a string.
        payType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_code;
    }

    @Override
    protected void initViews() {
        qrImageView = (AppCompatImageView) findViewById(R.id.iv_paycode);
        moneyView = (AppCompatTextView) findViewById(R.id.tv_money2pay);
    }

    /**
     * The one pending request. Both requestPayInfo and onDestroy cancel it.
     */
    private PayInfoTask payTask;

    @Override
    protected void requestPayInfo() {
        // Any task still held is cancelled before a new one starts. Every retry button comes back
        // through here.
        if (payTask != null) {
            payTask.cancel();
        }

        // The task gets the application context rather than the activity. Its callbacks still
        // reach the activity because it is an inner class.
        payTask = new PayInfoTask(BaseApplication.getInstance(), orderId);
        payTask.start();
    }

    @Override
    protected void resetState() {
        // Reads the money from payInfo, so payInfo must already be loaded.
        moneyView.setText(String.format("订单金额：%s", payInfo.getMoney()));
    }

    class PayInfoTask extends BaseNetTask {
        private final String orderNo;

        public PayInfoTask(Context context, String orderNo) {
            super(context, true);
            this.orderNo = orderNo;
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public boolean onPreExecute() {
            // Switches to the loading state before the base pre-execute step, then returns
            // whatever that step returns.
            loadLayout.showLoading(false);
            return super.onPreExecute();
        }

        @Override
        public void dataNull(int result, String msg) {
            // Each failure callback first lets the base class handle it. It then replaces the
            // content with a network error whose button calls requestPayInfo again.
            super.dataNull(result, msg);
            loadLayout.showNetError(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    requestPayInfo();
                }
            });
        }

        @Override
        public void netErr(int errcode, String errmsg) {
            super.netErr(errcode, errmsg);
            loadLayout.showNetError(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    requestPayInfo();
                }
            });
        }

        @Override
        public void netNull() {
            super.netNull();
            loadLayout.showNetError(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    requestPayInfo();
                }
            });
        }

        @Override
        public HttpResponse<BarcodePayInfo> doInBackground() {
            // Sends an empty string when no location has been recorded yet; otherwise it sends the
            // location's toString form.
            String location = "";
            if (LocationHolder.getInstance().getLastLocation() != null)
                location = LocationHolder.getInstance().getLastLocation().toString();
            return ApiClient.payQf(orderNo, String.valueOf(payType), location, skuList, afsList, shippingOrderId);
        }

        @Override
        public void onPostExecute(int result, BaseBean data) {
            onPayInfoLoaded(result, (BarcodePayInfo) data);
        }

        public void onPayInfoLoaded(int result, BarcodePayInfo payInfo) {
            // The qualified name is needed because the parameter shadows the inherited payInfo
            // field.
            PayCodeActivity.this.payInfo = payInfo;

            // An order already paid ends the screen at once with a true result. The unpaid branch
            // below either shows the retry error or draws the code.
            if (PayCodeActivity.this.payInfo.isHaspayed()) {
                finishWithResult(true);
            } else {
                // A null result is treated like a failed request: the retry error is shown and no
                // code is drawn.
                if (PayCodeActivity.this.payInfo.getResult() == null) {
                    loadLayout.showNetError(new View.OnClickListener() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onClick(View v) {
                            requestPayInfo();
                        }
                    });
                    return;
                }
                // Reached only for an unpaid order whose result is non-null.
                refreshPayCode();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels and drops the pending task after the base teardown has run.
        if (payTask != null) {
            payTask.cancel();
            payTask = null;
        }
    }
}
