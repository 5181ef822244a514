package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.BarcodePayInfo;
import com.priletor.saas.driver.ui.location.LocationHolder;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

/**
 * Concrete payment-code page for an order. start passes the order identifiers and pay type as
 * extras, and readIntentExtras reads them back. On the first resume, the base class calls
 * loadQrCode, which runs a PayInfoTask fetching the pay info with the current location. The loaded
 * info either finishes the page as already paid, shows a retryable error, or goes to
 * refreshPayCode for display and polling. Every failure path offers a retry that calls loadQrCode
 * again.
 */
public class CombinePayCodeActivity extends CombineBasePayCodeActivity {


    public static void start(Activity activity, int payType, String orderId, String secondaryOrderId, String waybillNo, int requestCode, String arrList) {
        Intent intent = new Intent(activity, CombinePayCodeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is brought forward and the
        // activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("orderid", orderId);
        intent.putExtra("orderIdC", secondaryOrderId);
        intent.putExtra("type", payType);
        intent.putExtra("waybillNo", waybillNo);
        intent.putExtra("arr_list", arrList);
        activity.startActivityForResult(intent, requestCode);
    }

    protected AppCompatTextView moneyText;


    private String orderId;

    private String secondaryOrderId;
    private String waybillNo;

    private String arrList;

    @Override
    protected void readIntentExtras() {
        orderId = getIntent().getStringExtra("orderid");
        secondaryOrderId = getIntent().getStringExtra("orderIdC");
        arrList = getIntent().getStringExtra("arr_list");
        waybillNo = getIntent().getStringExtra("waybillNo");
        // Defaults to 0 when the extra is missing, which gives the second toolbar title in the
        // base class.
        payType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_code;
    }

    @Override
    protected void bindViews() {
        qrImageView = (AppCompatImageView) findViewById(R.id.iv_paycode);
        moneyText = (AppCompatTextView) findViewById(R.id.tv_money2pay);
    }


    class PayInfoTask extends BaseNetTask {
        /**
         * The task's own copy of the order id, passed at construction, shadows the activity's
         * field inside the task. The other request values are read from the activity when the
         * request runs.
         */
        private final String orderId;

        public PayInfoTask(Context context, String orderId) {
            super(context, true);
            this.orderId = orderId;
        }


        public void onPayInfoLoaded(int ret, BarcodePayInfo payInfo) {
            // payInfo is stored before the checks, so later resumes in the base class find it
            // non-null.
            CombinePayCodeActivity.this.payInfo = payInfo;
            // An order that is already paid finishes with success without showing a code. A
            // missing result shows the retryable error view. Otherwise the amount and image are
            // shown, and polling follows.
            if (CombinePayCodeActivity.this.payInfo.isHaspayed()) {
                CombinePayCodeActivity.this.finishWithResult(true);
            } else if (CombinePayCodeActivity.this.payInfo.getResult() == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadQrCode();
                    }
                });
            } else {
                CombinePayCodeActivity.this.refreshPayCode();
            }
        }

        @Override
        public void dataNull(int ret, String message) {
            super.dataNull(ret, message);
            // dataNull, netErr and netNull all end in the same error view, whose retry button
            // calls loadQrCode and starts a fresh task.
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQrCode();
                }
            });
        }

        @Override
        public HttpResponse<BarcodePayInfo> doInBackground() {

            String location = "";
            if (LocationHolder.getInstance().getLastLocation() != null) {
                location = LocationHolder.getInstance().getLastLocation().toString();
            }

            return ApiClient.payNewQf(orderId, String.valueOf(payType), waybillNo, location, arrList, secondaryOrderId);
        }

        @Override
        public void netErr(int ret, String message) {
            super.netErr(ret, message);
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQrCode();
                }
            });
        }

        @Override
        public void netNull() {
            super.netNull();
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQrCode();
                }
            });
        }

        @Override
        public void onPostExecute(int ret, BaseBean data) {

            onPayInfoLoaded(ret, (BarcodePayInfo) data);
        }

        @Override
        public boolean onPreExecute() {
            // The loading view is shown before the request begins, and the result of the
            // superclass decides whether the task proceeds.
            loadLayout.showLoading(false);
            return super.onPreExecute();
        }
    }

    @Override
    protected void loadQrCode() {
        // A retry cancels any fetch still running before starting a new one.
        if (payInfoTask != null) {
            payInfoTask.cancel();
        }
        payInfoTask = new PayInfoTask(BaseApplication.getInstance(), orderId);
        payInfoTask.start();
    }

    private PayInfoTask payInfoTask;

    @Override
    protected void showPayInfo() {
        // The money value is inserted as text; a money value of 12.50 shows the label followed by
        // 12.50.
        moneyText.setText(String.format("订单金额：%s", payInfo.getMoney()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The base onDestroy has already cancelled the image task, and this cancels the pay info
        // fetch as well.
        if (payInfoTask != null) {
            payInfoTask.cancel();
            payInfoTask = null;
        }
    }
}
