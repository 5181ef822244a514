/*
 * Shows a payment QR code and polls the server until the payment is reported paid or failed. A
 * subclass loads pay info in loadQrCode and calls refreshPayCode. That shows the amount and starts
 * a QrCodeTask, whose bitmap, when it arrives while resumed, is displayed and triggers
 * schedulePoll. The poll task queries the trade repeatedly and finishes the activity with a
 * result. The resumed flag, set in onResume and cleared in onPause, gates image delivery,
 * scheduling and the poll loop. onPause tears down the timer and task, and onResume either
 * refetches, rebuilds the image, or restarts polling.
 */
package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.ToastUtil;
import com.elianshang.tools.VibratorUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.bean.BarcodePayInfo;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.BitmapCache;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.location.LocationHolder;
import com.lsh123.zxing.QrCodeUtil;
import com.fenvetia.http.model.HttpResponse;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 扫码支付页,要定时轮询服务器查询订单最新状态
 */
public abstract class CombineBasePayCodeActivity extends BaseActivity {
    /**
     * Stays null until a QrCodeTask delivers an image while resumed; it is set back to null only
     * on the confirmed back-press exit.
     */
    private Bitmap qrBitmap;
    private Timer pollTimer;
    private QrCodeTask qrTask;
    protected int payType;
    protected BarcodePayInfo payInfo;
    protected AppCompatImageView qrImageView;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed;

    class QrCodeTask extends AsyncJob {

        private String qrContent;

        public QrCodeTask(String content) {
            qrContent = content;
        }

        public void onQrReady(Bitmap bitmap) {
            // A bitmap that arrives after onPause is discarded, and qrBitmap keeps its previous
            // value.
            if (resumed) {
                qrBitmap = bitmap;
                // A null bitmap means generation failed; the retry button calls loadQrCode, which
                // fetches pay info again rather than only rebuilding the image.
                if (qrBitmap == null) {
                    ToastUtil.show(CombineBasePayCodeActivity.this, "二维码生成失败");
                    loadLayout.showNetError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadQrCode();
                        }
                    });
                } else {
                    qrImageView.setImageBitmap(qrBitmap);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    loadLayout.showContentOnly();
                    if (resumed) {
                        // Polling starts only after the code is on screen.
                        schedulePoll();
                    }
                }
            }
        }

        @Override
        public void onResult(Object result) {
            onQrReady((Bitmap) result);
        }

        @Override
        public Object compute() {
            return createQrBitmap();
        }

        @Override
        public void cancel() {
            super.cancel();

        }

        public Bitmap createQrBitmap() {
            // The logo is shared through BitmapCache under its resource id, so it is decoded only
            // on a cache miss and reused by later tasks.
            Bitmap logo = BitmapCache.getInstance().getBitmap(R.drawable.icon_ex);
            if (logo == null) {
                logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ex);
                BitmapCache.getInstance().putBitmap(R.drawable.icon_ex, logo);
            }
            // A square code, 250 dp per side converted to pixels, with the logo, encoding the
            // string given to the constructor.
            Bitmap data = QrCodeUtil.createQrCode(
                    qrContent,
                    DensityUtil.dip2px(CombineBasePayCodeActivity.this, 250),
                    DensityUtil.dip2px(CombineBasePayCodeActivity.this, 250),
                    logo);
            return data;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Type 8 gets the first title, and every other value gets the second.
        toolbar.setTitle(payType == 8 ? "支付宝扫码支付" : "微信扫码支付");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void schedulePoll() {
        // Cancelling the old Timer first keeps at most one timer alive. The task runs once, 3000
        // ms later, and then loops by itself.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        pollTimer = new Timer();
        pollTimer.schedule(createPollTask(), 3000L);
    }

    protected abstract void readIntentExtras();

    @Override
    protected void init(Bundle savedInstanceState) {
        // Subclasses must set payType in readIntentExtras before initToolbar reads it for the
        // title.
        readIntentExtras();
        initToolbar();
        bindViews();
    }

    protected void finishWithResult(boolean ok) {
        if (ok) {
            // Success vibrates for 400 ms and returns RESULT_OK (-1). Failure returns the result
            // code -3, which differs from both RESULT_OK and RESULT_CANCELED (0).
            VibratorUtil.vibrate(this, 400L);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setResult(-3);
            finish();
        }
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    protected abstract void bindViews();

    protected abstract void showPayInfo();

    protected abstract void loadQrCode();

    /**
     * Called once payInfo holds a result: it shows the amount, then builds the image, whose
     * delivery starts polling.
     */
    public final void refreshPayCode() {
        showPayInfo();
        startQrTask();
    }

    protected void startQrTask() {
        if (qrTask != null) {
            qrTask.cancel();
        }
        // Requires payInfo and its result to be non-null; the image encodes the result's qrcode
        // string.
        qrTask = new QrCodeTask(payInfo.getResult().getQrcode());
        qrTask.start();
    }

    private TimerTask pollTask;

    public TimerTask createPollTask() {
        // TimerTask.cancel does not stop a run that is already in progress. That loop stops when
        // resumed becomes false or this task is replaced.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        pollTask = new TimerTask() {

            // Both checks parse the same envelope. With ret 0, content status 3 means paid and 4
            // means failed. A nonzero ret, a missing key or unparsable text gives false. Example:
            // {"ret":0,"content":{"status":3}} counts as success, while
            // {"ret":0,"content":{"status":1}} counts as neither.
            private boolean isPaySucceed(String content) {
                boolean ok = false;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject result = new JSONObject(content);
                        if (result.has("ret") && result.has("content")) {
                            int ret = result.getInt("ret");
                            if (ret == 0) {
                                JSONObject data = result.getJSONObject("content");
                                int status = data.getInt("status");
                                if (status == 3) {
                                    ok = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return ok;
            }

            private boolean isPayFailed(String content) {
                boolean ok = false;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject result = new JSONObject(content);
                        if (result.has("ret") && result.has("content")) {
                            int ret = result.getInt("ret");
                            if (ret == 0) {
                                JSONObject data = result.getJSONObject("content");
                                int status = data.getInt("status");
                                if (status == 4) {
                                    ok = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return ok;
            }

            @Override
            public void run() {
                boolean ok = false;
                // The first query runs 3 s after scheduling, and each later one follows a 2 s
                // sleep. With instant replies, queries go out at about 3 s, 5 s, 7 s and so on.
                while (!ok && resumed && pollTask == this) {

                    // When no location is known, an empty string is sent.
                    String location = "";
                    if (LocationHolder.getInstance().getLastLocation() != null) {
                        location = LocationHolder.getInstance().getLastLocation().toString();
                    }

                    HttpResponse<ResponseState> response = ApiClient.queryNewQfTrade(payInfo.getPay_detail_id(),"1", String.valueOf(payType), payInfo.getMoney(), payInfo.getResult().getSyssn(), location);
                    ok = isPaySucceed(response.getBody());
                    if (ok) {
                        finishWithResult(true);
                        break;
                    }
                    // A reply that is neither paid nor failed, including an empty body, leaves the
                    // loop running for another pass.
                    if (isPayFailed(response.getBody())) {
                        finishWithResult(false);
                        break;
                    }
                    try {
                        TimeUnit.SECONDS.sleep(2L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return pollTask;
    }

    @Override
    public void onBackPressed() {
        // The first button has no listener and only closes the dialog; the second confirms the
        // exit.
        DialogUtils.showConfirmDialog(this,
                "提示", "确定要退出支付页面么?", "取消", "确定", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED);
                        if (qrBitmap != null && !qrBitmap.isRecycled()) {
                            // The view is cleared before recycle so that it no longer references a
                            // recycled bitmap, which Android cannot draw.
                            qrImageView.setImageDrawable(null);
                            qrBitmap.recycle();
                            qrBitmap = null;
                        }
                        System.gc();
                        finish();
                    }
                }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer and poll task are already stopped in onPause, so only the image task is cancelled
        // here.
        if (qrTask != null) {
            qrTask.cancel();
            qrTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Cancelling the timer also drops a poll that has not started yet, that is, one still
        // within its 3 s delay.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setBrightness(this, 1.0F);
        resumed = true;
        // When pay info is already loaded, polling restarts, or the QR code is rebuilt first when
        // one that was ready during a pause was dropped. On the first resume, the pay info is
        // fetched.
        if (payInfo != null) {
            if (qrBitmap == null) {
                startQrTask();
            } else {
                schedulePoll();
            }
        } else {
            loadQrCode();
        }
    }
}
