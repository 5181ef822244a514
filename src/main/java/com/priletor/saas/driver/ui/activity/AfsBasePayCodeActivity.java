/*
 * Runs a payment QR-code screen and polls the server until the trade is paid or closed. init calls
 * initParams, initToolbar and initViews. onResume then calls loadQrCode when payInfo is null,
 * rebuilds the bitmap when none exists yet, or otherwise only restarts polling. Once a subclass
 * has set payInfo and called refreshPayCode, QrCodeTask builds the bitmap and onQrReady shows it
 * and schedules polling 3 s later. The poll loop runs on a Timer thread while isActive is true and
 * it is still the current pollTask. It finishes with RESULT_OK when the trade is paid and with -3
 * when it is closed, and onPause stops it.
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

import com.elianshang.tools.DelayUtil;
import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.ToastUtil;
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

public abstract class AfsBasePayCodeActivity extends BaseActivity {
    /**
     * Set by the subclass. startQrTask and refreshPayCode read getResult() from it, so it must be
     * non-null with a result before they run.
     */
    protected BarcodePayInfo payInfo;
    private QrCodeTask qrTask;
    /**
     * True only between onResume and onPause. The poll loop on the Timer thread and onQrReady both
     * read it.
     */
    private boolean isActive;
    private Timer pollTimer;
    /**
     * The running loop compares itself to this field, so replacing or clearing it makes the older
     * loop stop at its next check.
     */
    private TimerTask pollTask;

    protected int payType;
    protected String orderId;
    protected AppCompatImageView qrImageView;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(payType == 8 ? ""
                : "");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AfsBasePayCodeActivity.this.onBackPressed();
            }
        });
    }

    /**
     * The earlier Timer is cancelled first so only one poller thread exists. The first query
     * starts 3 * 1000 = 3000 ms later.
     */
    private void schedulePoll() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        pollTimer = new Timer();
        pollTimer.schedule(createPollTask(), 3 * 1000);
    }

    protected abstract void initParams();

    @Override
    protected void init(Bundle savedInstanceState) {
        initParams();
        initToolbar();
        initViews();
    }

    /**
     * Success waits 400 ms through DelayUtil and then returns RESULT_OK. A closed trade returns
     * -3. The poll loop calls this from its Timer thread.
     */
    protected void finishWithResult(boolean success){
        if (success){
            DelayUtil.delay(this, 400L);
            setResult(RESULT_OK);
            finish();
        }else {
            setResult(-3);
            finish();
        }
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    protected abstract void initViews();

    protected abstract void loadQrCode();

    protected abstract void updateAmountView();

    public final void refreshPayCode() {
        updateAmountView();
        startQrTask();
    }

    /**
     * Any running QR job is cancelled before a new one starts for the current payInfo's qrcode.
     */
    protected void startQrTask(){
        if (qrTask != null) {
            qrTask.cancel();
        }
        qrTask = new QrCodeTask(payInfo.getResult().getQrcode());
        qrTask.start();
    }

    /**
     * The previous task is cancelled and the new one stored, which is the identity its run loop
     * checks against.
     */
    public TimerTask createPollTask() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        pollTask = new TimerTask() {

            // True only when the body parses as JSON, its top-level status entry reads 0 and
            // content.status reads 3. An empty body, a missing key or a parse error all give
            // false.
            private boolean isPaid(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj1 = new JSONObject(result);
                        if (obj1.has("") && obj1.has("content")) {
                            int status = obj1.getInt("");
                            if (status == 0) {
                                JSONObject obj2 = obj1.getJSONObject("content");
                                status = obj2.getInt("status");
                                if (status == 3) {
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            // Same parsing as isPaid, but it matches content.status 4, which ends polling with the
            // failure result.
            private boolean isClosed(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj1 = new JSONObject(result);
                        if (obj1.has("") && obj1.has("content")) {
                            int status = obj1.getInt("");
                            if (status == 0) {
                                JSONObject obj2 = obj1.getJSONObject("content");
                                status = obj2.getInt("status");
                                if (status == 4) {
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            // Polls the trade state until it is paid or closed, or the screen is left, or this task
            // is replaced
            @Override
            public void run() {
                // When paid, finishWithResult runs and the loop ends because paid is true. When
                // closed, it breaks. Otherwise it sleeps 2 s and queries again. For the replies
                // pending, pending, paid, the queries go out at about 3 s, 5 s and 7 s, plus
                // request time. An interrupted sleep is only printed and the loop goes on.
                for (boolean paid = false; !paid && isActive && pollTask == this; ) {
                    String loc = "";
                    // The last known location is sent as its string form, or as empty text when
                    // there is none.
                    if (LocationHolder.getInstance().getLastLocation() != null) {
                        loc = LocationHolder.getInstance().getLastLocation().toString();
                    }
                    HttpResponse<ResponseState> response = ApiClient.queryQfTrade(payInfo.getPay_detail_id(), "",
                            String.valueOf(payType), payInfo.getMoney(), payInfo.getResult().getSyssn(), loc, orderId);
                    // A null or empty body makes both checks false, so polling just continues.
                    paid = isPaid(response.getBody());
                    if (paid) {
                        finishWithResult(true);
                    } else if (isClosed(response.getBody())) {
                        finishWithResult(false);
                        break;
                    } else {
                        try {
                            TimeUnit.SECONDS.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        return pollTask;

    }

    /**
     * Also acts as the flag onResume reads: non-null means the code is already on screen, so only
     * polling restarts.
     */
    private Bitmap qrBitmap;

    @Override
    public void onBackPressed() {
        // On confirm, the image view is detached before the bitmap is recycled, so the view never
        // draws a recycled bitmap.
        DialogUtils.showConfirmDialog(this, "", "\u786e\u5b9a\u8981\u9000\u51fa\u652f\u4ed8\u9875\u9762\u4e48?",
                "", "", null, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        if (qrBitmap != null && !qrBitmap.isRecycled()) {
                            qrImageView.setImageDrawable(null);
                            qrBitmap.recycle();
                            qrBitmap = null;
                        }
                        System.gc();
                        AfsBasePayCodeActivity.this.finish();
                    }
                }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a QR job still running when the screen goes away.
        if (qrTask != null) {
            qrTask.cancel();
            qrTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes a running loop exit after its current request or sleep. It also
        // makes onQrReady drop results that arrive while the screen is paused.
        isActive = false;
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
        ActivityUtil.setBackgroundAlpha(this, 1f);
        isActive = true;
        // With no pay info yet the subclass fetches it. With pay info but no bitmap, for example
        // after a dropped result, only the bitmap is rebuilt.
        if(payInfo != null) {
            if (qrBitmap == null) {
                startQrTask();
            } else {
                schedulePoll();
            }
        }else {
            loadQrCode();
        }
    }

    /**
     * compute builds the bitmap, and onResult passes it to onQrReady.
     */
    class QrCodeTask extends AsyncJob{
        private String qrContent;

        public QrCodeTask(String content) {
            super();
            this.qrContent = content;
        }

        @Override
        public void onResult(Object result) {
            onQrReady((Bitmap)result);
        }

        @Override
        public Object compute() {
            return buildQrBitmap();
        }

        @Override
        public void cancel() {
            super.cancel();
        }

        public void onQrReady(Bitmap b) {
            // A dropped result leaves qrBitmap null, so the next onResume starts this job again.
            if (isActive) {
                qrBitmap = b;
                // A failed build shows a toast and the error view, whose retry fetches the pay
                // info again through loadQrCode.
                if (qrBitmap == null) {
                    ToastUtil.show(AfsBasePayCodeActivity.this, "\u4e8c\u7ef4\u7801\u751f\u6210\u5931\u8d25");
                    loadLayout.showNetError(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadQrCode();
                        }
                    });
                } else {
                    qrImageView.setImageBitmap(qrBitmap);
                    // Keeps the display awake while the code is on screen to be scanned.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    loadLayout.showContentOnly();
                    if(isActive) {
                        schedulePoll();
                    }
                }
            }
        }

        public Bitmap buildQrBitmap() {
            Bitmap icon;
            // The centre icon is decoded once and kept in BitmapCache under its drawable id.
            icon = BitmapCache.getInstance().getBitmap(R.drawable.icon_ex);
            if (icon == null) {
                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_ex);
                BitmapCache.getInstance().putBitmap(R.drawable.icon_ex, icon);
            }
            // Both sides of the code are 250 dp converted to pixels for this screen.
            return QrCodeUtil.createQrCode(qrContent, DensityUtil.dip2px(AfsBasePayCodeActivity.this, 250),
                    DensityUtil.dip2px(AfsBasePayCodeActivity.this, 250), icon);
        }
    }
}
