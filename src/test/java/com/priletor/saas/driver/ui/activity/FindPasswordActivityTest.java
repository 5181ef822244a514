package com.priletor.saas.driver.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetia.http.model.HttpResponse;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.api.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Resetting the password from the login screen: the SMS code with its countdown, then phone, new
 * password and code.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest extends StandInTest {

    private ActivityController<FindPasswordActivity> screen;

    @After
    public void closeScreen() {
        // onDestroy stops the countdown's timer thread.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void codeIsSentWithCountdownAndResetOpensMain() {
        LoginActivity login = (LoginActivity) startApp();
        login.findViewById(R.id.findpwd).performClick();
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        FindPasswordActivity reset = open();

        text(reset, R.id.phone, PHONE);
        reset.findViewById(R.id.verify).performClick();
        Button verify = reset.findViewById(R.id.verify);
        waitFor("the countdown", () -> verify.getText().toString().endsWith("秒后重新获取验证码"));
        assertFalse(verify.isEnabled());
        assertNotNull(server.smsCode(PHONE));

        text(reset, R.id.password, "abc654321");
        text(reset, R.id.code, server.smsCode(PHONE));
        reset.findViewById(R.id.submit).performClick();
        waitFor("the reset", reset::isFinishing);

        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(reset).getResultCode());
        assertEquals(HttpResponse.SUCCESS, ApiClient.login(PHONE, "abc654321").getCode());
        shadowOf(login).receiveResult(request, 1, null);
        next(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeNotOfSixDigitsIsRefusedBeforeSending() {
        startApp().findViewById(R.id.findpwd).performClick();
        FindPasswordActivity reset = open();

        text(reset, R.id.phone, PHONE);
        text(reset, R.id.password, "abc654321");
        text(reset, R.id.code, "12345");
        reset.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("验证码是6位数字", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongCodeKeepsTheOldPassword() {
        startApp().findViewById(R.id.findpwd).performClick();
        FindPasswordActivity reset = open();

        text(reset, R.id.phone, PHONE);
        text(reset, R.id.password, "abc654321");
        text(reset, R.id.code, "000000");
        reset.findViewById(R.id.submit).performClick();
        waitFor("the answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(reset.isFinishing());
        assertEquals(HttpResponse.SUCCESS, ApiClient.login(PHONE, PASSWORD).getCode());
    }

    /** Builds the screen the app started, keeping its controller to destroy it afterwards. */
    private FindPasswordActivity open() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup();
        return screen.get();
    }

    private static void text(FindPasswordActivity reset, int id, String text) {
        ((EditText) reset.findViewById(id)).setText(text);
    }
}
