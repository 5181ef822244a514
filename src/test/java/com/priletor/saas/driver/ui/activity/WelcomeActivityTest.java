package com.priletor.saas.driver.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.bean.Tactic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the permission check, the device ids, push, the server config and the splash
 * that opens the login or the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends StandInTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO};

    @Test
    public void startKeepsIdsInitsPushFetchesConfigThenOpensLogin() {
        BaseApplication app = BaseApplication.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        LoginActivity login = (LoginActivity) startApp();

        assertEquals("a1b2c3d4", app.getSavedDeviceId());
        assertFalse(TextUtils.isEmpty(app.getUniqueId()));
        waitFor("the config", () -> "400-800-1234".equals(Tactic.getKfContact()));
        assertEquals("http://test-driver.example/h5/evaluation", Tactic.getMenuCommentUrl());
        // The push alias is set only once JPush is initialised; logged out it is empty.
        waitFor("the push alias", () -> ShadowLog.getLogsForTag("JPush").stream()
                .anyMatch(log -> log.msg.startsWith("alias , tags [dev]")));
        assertNotNull(login);
    }

    @Test
    public void startWhenLoggedInOpensMainOnFirstTab() {
        MainActivity main = startMain();

        assertEquals(0, main.getIntent().getIntExtra("tabIndex", -1));
    }

    @Test
    public void refusedPermissionsShowSettingsDialogAndGoOnOnceGranted() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(1, shadowOf(welcome).getLastRequestedPermission().requestCode);
        shadowOf(welcome).getNextStartedActivityForResult(); // the system's permission request
        shadowOf(welcome).getNextStartedActivity();

        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        welcome.onRequestPermissionsResult(1, PERMISSIONS, denied);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("去设置-应用-司机MAX-权限中开启"));
        // The splash does not go on without the permissions.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(welcome).receiveResult(settings, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        next(LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }
}
