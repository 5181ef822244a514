/*
 * Hosts a camera barcode scanner that hands a scanned code back to the activity that started it.
 * init reads the mode, binds the scanner view and runs the permission check. From SDK level 23 up,
 * the scanner starts only once the camera permission is granted; onRequestPermissionsResult and
 * onActivityResult re-enter checkPermission at stage 1 until that happens or the user exits.
 * startScanner creates the beep helper and attaches callback, which in mode 1 beeps, pauses the
 * view and finishes with the code in the "code" extra. The scanned flag lets only one code
 * through.
 */
package com.priletor.saas.driver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.elianshang.tools.Logger;
import com.elianshang.tools.PermissionUtils;
import com.google.zxing.ResultPoint;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.BaseActivity;
import com.lsh123.zxing.BarcodeCallback;
import com.lsh123.zxing.BarcodeResult;
import com.lsh123.zxing.CompoundBarcodeView;
import com.lsh123.zxing.client.android.BeepManager;

import java.util.List;

public class CaptureActivity extends BaseActivity implements PermissionUtils.PermissionListener {

    /**
     * 条形码扫描界面
     */
    public static void start(Activity activity, int target) {
        // The caller receives the code in onActivityResult under request code 1; the target value
        // becomes scanMode, and only mode 1 ever returns a code.
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("target", target);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Taken from the "target" extra, 0 when the extra is absent.
     */
    public int scanMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        readTarget();
        bindViews();
        // Must follow bindViews, because this call may go straight on to startScanner, which uses
        // barcodeView.
        checkPermission(0);
        scanned = false;
    }

    /**
     * Returns true when the camera permission is missing and has been requested.
     */
    private boolean ensureCameraPermission() {
        // When no rationale is due (the first request, or after the user chose not to be asked
        // again), an explanatory dialog is shown and its button sends the request. Otherwise the
        // request goes out at once. Both paths use request code 0 and end in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {
                DialogUtils.showMessageDialog(this,
                        "扫描条形码功能需要申请相机权限",
                        "知道了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CaptureActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        0);

                            }
                        }, false);
            } else {
                ActivityCompat.requestPermissions(CaptureActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        0);
            }

            // True means the outcome is still pending, so the caller must not start the scanner
            // yet.
            return true;
        }
        return false;
    }

    /**
     * stage 0: first check, requests the permission; stage 1: after a request, sends the user to settings if still denied.
     */
    private void checkPermission(int stage) {
        // Below level 23 the permission logic is skipped and the scanner starts directly.
        if (ActivityUtil.getSdkInt() >= 23) {

            // At stage 0 a missing permission returns after the request; a granted one falls
            // through to startScanner, since stage is not 1.
            if (stage == 0) {
                if (ensureCameraPermission()) {
                    return;
                }
            }
            boolean opened;
            opened = ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;

            // Still denied after a request: the dialog offers system settings, which return
            // through request code 11 into onActivityResult and this same stage, or exit. Example:
            // the user denies, opens settings, comes back without granting, and the same dialog
            // appears again.
            if (stage == 1 && !opened) {
                DialogUtils.showTwoButtonDialog(this,
                        "去设置-应用-司机MAX-权限中开启相机权限,以正常扫描功能",
                        "去设置",
                        "退出",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                startActivityForResult(intent, 11);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CaptureActivity.this.finish();
                            }
                        }, false);
                return;
            }


        }
        startScanner();
    }

    private void readTarget() {
        scanMode = getIntent().getIntExtra("target", 0);
    }

    private CompoundBarcodeView barcodeView;

    private void bindViews() {
        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
    }

    private BeepManager capture;

    /**
     * Set on the first accepted code, so any further callback delivered before the activity
     * finishes is ignored.
     */
    public boolean scanned = false;

    private BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {

            if (scanned) {
                return;
            }
            String code = result.getText();
            // An empty decode leaves scanned false, so the scanner keeps looking.
            if (TextUtils.isEmpty(code)) {
                return;
            }

            if (scanMode == 1) {
                scanned = true;
                capture.playBeepSoundAndVibrate();
                barcodeView.pause();
                Intent intent = new Intent();
                intent.putExtra("code", code);
                Logger.log("capture", "扫描结果是:" + code);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private void startScanner() {
        // The beep helper is created only here, so capture stays null if the scanner never
        // started, which onDestroy checks.
        capture = new BeepManager(this);
        barcodeView.decode(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (capture != null) {
            capture.close();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept on only while the activity is in the foreground, and the camera view
        // follows the same pause and resume cycle.
        barcodeView.setKeepScreenOn(false);
        barcodeView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.setKeepScreenOn(true);
        barcodeView.resume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any permission result, whatever its request code, re-checks at stage 1: this starts the
        // scanner if the permission was granted and shows the settings dialog if not.
        checkPermission(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            checkPermission(1);
        }
    }

    @Override
    public void onPermissionsGranted(List<String> perms) {
        // This issues a new request only if the camera permission is still missing, and the
        // returned flag is ignored.
        ensureCameraPermission();
    }

    @Override
    public void onPermissionsDenied(List<String> perms) {

    }
}
