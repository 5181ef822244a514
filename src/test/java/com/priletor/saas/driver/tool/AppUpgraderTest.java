package com.priletor.saas.driver.tool;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.bean.Upgrade;
import com.priletor.saas.driver.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade offered when the main screen opens: the dialog, the apk download and install, and
 * the forced upgrade that cannot be declined.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgraderTest extends StandInTest {

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        server.setNewerVersion("1.1.0", "修复了若干问题", 1);
        MainActivity main = startMain();

        AlertDialog offer = waitForOffer();
        assertEquals("修复了若干问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the install", () -> shadowOf(main).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        Intent install = started.intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("YouGongDriver.apk", apk.getName());
        assertEquals("PK stand-in apk driver-1.1.0.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void forcedUpgradeExitsWhenDeclined() {
        server.setNewerVersion("2.0.0", "", 2);
        startMain();

        AlertDialog offer = waitForOffer();
        assertEquals("发现新版本2.0.0，是否立即更新？", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        Button exit = offer.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("退出应用", exit.getText().toString());
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(Upgrade.getInstance().isUpgrade());
    }

    /** The upgrade dialog: the one plain AlertDialog shown (the loading dialogs are its subclass). */
    private static AlertDialog waitForOffer() {
        AlertDialog[] offer = new AlertDialog[1];
        waitFor("the upgrade dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.getClass() == AlertDialog.class && dialog.isShowing()) {
                    offer[0] = (AlertDialog) dialog;
                }
            }
            return offer[0] != null;
        });
        return offer[0];
    }
}
