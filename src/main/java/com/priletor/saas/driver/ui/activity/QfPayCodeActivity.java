/*
 * Shows a QR code for paying a whole route, identified by a waybill number. initData reads the
 * number sent to the server, the number shown on screen and two int types into waybillNo,
 * waybillNoShow, the inherited payType and payType2. requestPayInfo runs a QfPayInfoTask that
 * sends the waybill number, both types and the last known location to ApiClient.payQfWaybill, then
 * stores the response in the inherited payInfo. A paid response finishes with a true result, a
 * null result shows a retryable error, and otherwise refreshPayCode draws the code.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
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
 * 线路二维码支付
 */
public class QfPayCodeActivity extends BasePayCodeActivity {

    /**
     * Started for a result from the fragment, so the fragment learns whether the route was paid.
     * waybillNo is sent to the server, and waybillNoShow is only displayed.
     */
    public static void start(Fragment fragment, int type,int paytype, String waybillNo,String waybillNoShow, int requestCode) {
        Intent i = new Intent(fragment.getActivity(), QfPayCodeActivity.class);
        // Clearing the top removes any activities stacked above an existing instance of this
        // screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("waybillNo", waybillNo);
        i.putExtra("waybillNoShow", waybillNoShow);
        // type and paytype are separate extras. initData maps them to payType and payType2, and
        // both are sent to the server as strings.
        i.putExtra("type", type);
        i.putExtra("paytype", paytype);
        fragment.startActivityForResult(i, requestCode);
    }
    private String waybillNo;
    private String waybillNoShow;
    protected AppCompatTextView moneyView;
    private AppCompatTextView waybillNoView;
    /**
     * Second type value sent alongside the inherited payType. It is set only from the paytype
     * extra.
     */
    private int payType2;

    public QfPayCodeActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void initData() {
        waybillNo = getIntent().getStringExtra("waybillNo");
        waybillNoShow = getIntent().getStringExtra("waybillNoShow");

        payType = getIntent().getIntExtra("type", 0);
        // Both types default to 0 when the caller omits them.
        payType2 = getIntent().getIntExtra("paytype", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waybill_pay_code;
    }

    @Override
    protected void initViews() {
        qrImageView = (AppCompatImageView) findViewById(R.id.iv_paycode);
        moneyView = (AppCompatTextView) findViewById(R.id.tv_money2pay);
        waybillNoView = (AppCompatTextView) findViewById(R.id.tv_waybillno);
    }

    private QfPayInfoTask payTask;

    @Override
    protected void onDestroy() {
        // Cancels the pending task before the base teardown but keeps the reference.
        if (payTask != null) {
            payTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void requestPayInfo() {
        // At most one task is held. A retry from any error button comes back here and cancels the
        // task still held.
        if (payTask != null) {
            payTask.cancel();
        }

        // The task gets the application context; it reaches the activity's fields and loadLayout
        // as an inner class.
        payTask = new QfPayInfoTask(BaseApplication.getInstance(), waybillNo);
        payTask.start();
    }

    @Override
    protected void resetState() {
        // Only the display form of the number appears on screen. waybillNo is used only for the
        // request.
        waybillNoView.setText("线路号：" + waybillNoShow);
        // Reads the money from payInfo, so payInfo must already be loaded.
        moneyView.setText(String.format("投包金额：%s", payInfo.getMoney()));
    }

    class QfPayInfoTask extends BaseNetTask {
        private final String orderNo;

        public QfPayInfoTask(Context context, String orderNo) {
            super(context, true);
            this.orderNo = orderNo;
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public boolean onPreExecute() {
            // Switches to the loading state before the base pre-execute step, then returns that
            // step's result.
            loadLayout.showLoading(false);
            return super.onPreExecute();
        }

        @Override
        public void dataNull(int result, String msg) {
            // Every failure callback runs the base handling first, then shows a network error
            // whose button calls requestPayInfo.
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
            // An empty string is sent until a location has been recorded.
            String location = "";
            if (LocationHolder.getInstance().getLastLocation() != null)
                location = LocationHolder.getInstance().getLastLocation().toString();
            // String.valueOf turns both ints into text, so a type of 2 is sent as "2".
            return ApiClient.payQfWaybill(orderNo, String.valueOf(payType), String.valueOf(payType2), location);
        }

        @Override
        public void onPostExecute(int result, BaseBean data) {
            onPayInfoLoaded(result, (BarcodePayInfo) data);
        }

        public void onPayInfoLoaded(int result, BarcodePayInfo payInfo) {
            // The qualified name is needed because the parameter shadows the inherited payInfo
            // field.
            QfPayCodeActivity.this.payInfo = payInfo;

            // The checks run in order: paid finishes with a true result, a null result shows the
            // retry error, and anything else draws the code.
            if (QfPayCodeActivity.this.payInfo.isHaspayed()) {
                finishWithResult(true);
            } else if (QfPayCodeActivity.this.payInfo.getResult() == null) {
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
            } else {
                refreshPayCode();
            }
        }
    }
}
