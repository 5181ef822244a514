/*
 * Pays for an order by QR code. initParams reads the order id and pay type from the intent, and
 * loadQrCode fetches BarcodePayInfo through payQfDamage on a PayInfoTask. handlePayInfo finishes
 * with success when the order is already paid, shows the error view when the info has no result,
 * and otherwise calls refreshPayCode so the base class shows the amount and the code. Each failure
 * callback shows the error view, whose retry calls loadQrCode again. That call cancels any pending
 * task first.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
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

public class AfsPayCodeActivity extends AfsBasePayCodeActivity {
    protected AppCompatTextView amountText;

    private PayInfoTask payInfoTask;
    private String orderId2;
    private String secondaryOrderId;
    private String waybillNo;

    @Override
    protected void initParams() {
        // Copied into the base orderId below so trade polling sends the same id. A missing extra
        // leaves it null, and a missing type gives 0.
        orderId2 = getIntent().getStringExtra("orderid");
        secondaryOrderId = getIntent().getStringExtra("orderIdC");
        waybillNo = getIntent().getStringExtra("waybillNo");
        payType = getIntent().getIntExtra("type",0);
        orderId = orderId2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_code;
    }

    @Override
    protected void initViews() {
        qrImageView = (AppCompatImageView) findViewById(R.id.iv_paycode);
        amountText = (AppCompatTextView) findViewById(R.id.tv_money2pay);
    }

    @Override
    protected void loadQrCode() {
        // Cancelling the previous request keeps a retry from running alongside an older one.
        if (payInfoTask != null){
            payInfoTask.cancel();
        }
        // The task gets the application context rather than this activity.
        payInfoTask = new PayInfoTask(BaseApplication.getInstance(), orderId2);
        payInfoTask.start();
    }

    @Override
    protected void updateAmountView() {
        amountText.setText(String.format("", payInfo.getMoney()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payInfoTask != null) {
            payInfoTask.cancel();
            payInfoTask = null;
        }
    }

    class PayInfoTask extends BaseNetTask {
        private final String orderId;

        public PayInfoTask(Context context,String orderId
        ) {
            super(context, true);
            this.orderId = orderId;
        }

        @Override
        public boolean onPreExecute() {
            // The loading view is shown before the request starts.
            loadLayout.showLoading(false);
            return super.onPreExecute();
        }


        @Override
        public void dataNull(int code, String msg) {
            super.dataNull(code, msg);
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadQrCode();
                }
            });
        }

        @Override
        public HttpResponse<BarcodePayInfo> doInBackground() {
            String loc="";
            if (LocationHolder.getInstance().getLastLocation() != null) {
                loc = LocationHolder.getInstance().getLastLocation().toString();
            }
            // Sends the order id with payType as text. The reply reaches handlePayInfo through
            // onPostExecute.
            return ApiClient.payQfDamage(orderId, String.valueOf(payType));
        }

        @Override
        public void netErr(int status, String msg) {
            super.netErr(status, msg);
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadQrCode();
                }
            });
        }

        @Override
        public void netNull() {
            super.netNull();
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadQrCode();
                }
            });
        }

        /**
         * The result is cast to BarcodePayInfo, the type doInBackground declares.
         */
        @Override
        public void onPostExecute(int status, BaseBean result) {
            handlePayInfo(status, (BarcodePayInfo) result);
        }


        /**
         * The info is stored on the activity before any check, so onResume later skips refetching
         * it.
         */
        public void handlePayInfo(int status, BarcodePayInfo info) {
            AfsPayCodeActivity.this.payInfo = info;
            // An order that is already paid finishes with RESULT_OK without building any code.
            if (payInfo.isHaspayed()) {
                finishWithResult(true);
                return;
            }

            if (payInfo.getResult() == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadQrCode();
                    }
                });
            }else {
                // Only reached with a non-null result, which refreshPayCode needs to read the
                // qrcode.
                refreshPayCode();
            }
        }

    }
}
