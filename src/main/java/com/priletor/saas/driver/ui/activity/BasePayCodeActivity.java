/*
 * Base screen for paying by QR code: a subclass supplies payInfo through requestPayInfo and the
 * views, and this class draws the code and polls the payment status. onResume picks the next step
 * from the current state: it requests pay info, draws the QR bitmap, or restarts polling.
 * QrCodeLoader builds the bitmap off the main thread and, once the screen is active, schedules a
 * Timer task that queries the trade every two seconds until the status is final. onPause clears
 * the active flag and drops the timer and task, which ends the polling loop; a final status
 * finishes the screen with a result code.
 */
package com.priletor.saas.driver.ui.activity;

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

public abstract class BasePayCodeActivity extends BaseActivity {
    protected AppCompatImageView qrImageView;
    protected BarcodePayInfo payInfo;
    /**
     * True between onResume and onPause; a generated QR code and the polling loop both check it
     * before acting.
     */
    private boolean active;
    private QrCodeLoader qrTask;
    private Bitmap qrBitmap;
    /**
     * The current polling task; the loop compares itself to this field, so replacing or clearing
     * it stops an older loop.
     */
    private TimerTask pollTask;
    /**
     * Sent with each status query and used to pick the toolbar title.
     */
    protected int payType;
    private Timer pollTimer;

    protected abstract void initViews();


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // pay type 8 is the Alipay code payment
        if (payType == 8) {
            toolbar.setTitle("支付宝扫码支付");
        } else {
            toolbar.setTitle("微信扫码支付");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected abstract void initData();

    protected abstract void requestPayInfo();

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initData();
        initToolbar();
        initViews();
    }

    /**
     * Clears the subclass's state and draws a new code; payInfo must already be set, because
     * generateQrCode reads it.
     */
    public final void refreshPayCode() {
        resetState();
        generateQrCode();
    }

    protected abstract void resetState();

    protected void generateQrCode() {
        // Cancelling the previous job keeps a stale bitmap from replacing the new one.
        if (qrTask != null) qrTask.cancel();
        qrTask = new QrCodeLoader(payInfo.getResult().getQrcode());
        qrTask.start();
    }

    /**
     * A success vibrates for 400 ms and returns RESULT_OK; a failed payment returns result code
     * -3.
     */
    protected void finishWithResult(boolean success) {
        if (success) {
            VibratorUtil.vibrate(this, 400);
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(-3);
            finish();
        }
    }


    /**
     * Builds the QR bitmap in compute and handles the result in onResult.
     */
    class QrCodeLoader extends AsyncJob {
        private String content;

        public QrCodeLoader(String content) {
            this.content = content;
        }

        public void onQrGenerated(Bitmap bitmap) {
            // A result that arrives while the screen is paused is dropped; onResume then sees no
            // bitmap and generates it again.
            if (active) {
                qrBitmap = bitmap;
                if (qrBitmap == null) {
                    ToastUtil.show(BasePayCodeActivity.this, "二维码生成失败");
                    loadLayout.showNetError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPayInfo();
                        }
                    });
                    return;
                }
                qrImageView.setImageBitmap(qrBitmap);
                // Keeps the screen on while the code is shown so it stays scannable.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                loadLayout.showContentOnly();
                if (active) {
                    schedulePolling();
                }
            }
        }

        @Override
        public void onResult(Object result) {
            onQrGenerated((Bitmap) result);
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
            // The icon is decoded once and kept in BitmapCache under its drawable id, so later
            // codes reuse it.
            Bitmap icon = BitmapCache.getInstance().getBitmap(R.drawable.icon_ex);
            if (icon == null) {
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ex);
                BitmapCache.getInstance().putBitmap(R.drawable.icon_ex, icon);
            }
            // The code is drawn 250 dp square with the cached icon passed to QrCodeUtil.
            return QrCodeUtil.createQrCode(content, DensityUtil.dip2px(BasePayCodeActivity.this, 250), DensityUtil.dip2px(BasePayCodeActivity.this, 250),
                    icon);
        }
    }

    /**
     * Cancels any earlier task before making a new one, so only the newest task passes the
     * identity check in its loop.
     */
    public TimerTask createPollTask() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        return pollTask = new TimerTask() {
            @Override
            public void run() {
                boolean success = false;
                // Timer.cancel does not stop a task that is already running. The loop ends only
                // when active turns false in onPause or this task is replaced, after the current
                // request or sleep, or when a final status arrives.
                while (!success && active && pollTask == this) {
                    // The last known location is sent as text, or an empty string when there is
                    // none.
                    String location = "";
                    if (LocationHolder.getInstance().getLastLocation() != null) {
                        location = LocationHolder.getInstance().getLastLocation().toString();
                    }
                    HttpResponse<ResponseState> result = ApiClient.queryQfTradeByPos(payInfo.getPay_detail_id(),
                            "1", String.valueOf(payType),
                            payInfo.getMoney(), payInfo.getResult().getSyssn(),
                            location);
                    success = isPaySucceed(result.getBody());
                    if (success) {
                        finishWithResult(true);
                        break;
                    }
                    boolean failed = isPayFailed(result.getBody());
                    if (failed) {
                        finishWithResult(false);
                        break;
                    }
                    // Waits two seconds between queries while the status is neither paid nor
                    // failed.
                    try {
                        TimeUnit.SECONDS.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only a body such as {"ret":0,"content":{"status":4}} counts as failed; an empty
            // body, another ret or a parse error returns false, so polling continues.
            private boolean isPayFailed(String rawData) {
                if (TextUtils.isEmpty(rawData)) {
                    return false;
                }
                try {
                    JSONObject root = new JSONObject(rawData);
                    boolean success = false;
                    if (root.has("ret") && root.has("content")) {
                        int ret = root.getInt("ret");
                        if (ret == 0) {
                            JSONObject content = root.getJSONObject("content");
                            int status = content.getInt("status");
                            success = (status == 4);
                        }
                    }
                    return success;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            // Same parsing as isPayFailed, but status 3 counts as paid.
            private boolean isPaySucceed(String rawData) {
                if (TextUtils.isEmpty(rawData)) {
                    return false;
                }
                try {
                    JSONObject root = new JSONObject(rawData);
                    boolean success = false;
                    if (root.has("ret") && root.has("content")) {
                        int ret = root.getInt("ret");
                        if (ret == 0) {
                            JSONObject content = root.getJSONObject("content");
                            int status = content.getInt("status");
                            success = (status == 3);
                        }
                    }
                    return success;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showConfirmDialog(BasePayCodeActivity.this, "提示", "确定要退出支付页面么?",
                "取消", "确定",
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        // The image view is detached before the bitmap is recycled, so it is not
                        // left holding a recycled bitmap.
                        if (qrBitmap != null && !qrBitmap.isRecycled()) {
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
        if (qrTask != null) {
            qrTask.cancel();
            qrTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing active and pollTask makes a running poll loop exit after its current request or
        // sleep.
        active = false;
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
        ActivityUtil.setBackgroundAlpha(this, 1.0f);
        active = true;
        // Without pay info it is requested; with pay info but no bitmap the code is drawn, which
        // then starts polling; with both, polling restarts at once.
        if (this.payInfo != null) {
            if (qrBitmap == null) {
                generateQrCode();
            } else {
                schedulePolling();
            }
        } else {
            requestPayInfo();
        }
    }

    private void schedulePolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        pollTimer = new Timer();
        // Runs the task once after 3000 ms; the task loops on its own.
        pollTimer.schedule(createPollTask(), 3000);
    }

}
