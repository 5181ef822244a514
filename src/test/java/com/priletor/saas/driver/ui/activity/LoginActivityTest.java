package com.priletor.saas.driver.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.ui.fragment.ShipingMapsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in from the start: the checks before anything is sent, a good login, the saved phone on
 * the next start and the agreement links.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInTest {

    @Test
    public void loginKeepsUserOpensMainAndNextStartFillsSavedPhone() {
        LoginActivity login = (LoginActivity) startApp();

        fill(login, PHONE, PASSWORD, true);
        login.findViewById(R.id.login).performClick();
        waitFor("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        MainActivity main = next(MainActivity.class);
        assertEquals(0, main.getIntent().getIntExtra("tabIndex", -1));
        assertTrue(login.isFinishing());
        for (int tab : new int[]{R.id.tab_shipping_map, R.id.tab_waybill, R.id.tab_shipped, R.id.tab_my}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        // The map tab lists the route's shops (waves and shop orders of the stand-in's seed).
        RecyclerView shops = ShipingMapsFragmentTest.loadedMap(main).findViewById(R.id.shoporder_list);
        assertEquals(5, shops.getAdapter().getItemCount());
        assertEquals("10001", BaseApplication.getInstance().getUid());
        assertEquals("tk-10001-standin", BaseApplication.getInstance().getToken());

        // Logged out, the next start opens the login with the phone filled in.
        BaseApplication.getInstance().setUser(null);
        LoginActivity again = (LoginActivity) startApp();
        EditText phone = again.findViewById(R.id.phone);
        waitFor("the saved phone", () -> PHONE.equals(phone.getText().toString()));
        assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());

        // Saved again, the same phone is not stored as the same text.
        String saved = PatchStore.getInstance().getSavedPhone();
        fill(again, PHONE, PASSWORD, true);
        again.findViewById(R.id.login).performClick();
        waitFor("the main screen again", again::isFinishing);
        assertNotEquals(saved, PatchStore.getInstance().getSavedPhone());
    }

    @Test
    public void eachRefusalGivesItsMessageAndSendsNothing() {
        LoginActivity login = (LoginActivity) startApp();

        fill(login, "", PASSWORD, true);
        assertFalse(login.findViewById(R.id.login).isEnabled());
        assertRefused(login, "请输入正确的手机号码");
        fill(login, "1380000000", PASSWORD, true);
        assertRefused(login, "请输入正确的手机号码");
        fill(login, PHONE, "12345", true);
        assertRefused(login, "密码必须是6-16位的字母或数字");
        fill(login, PHONE, PASSWORD, false);
        assertRefused(login, "请阅读并同意《用户服务协议》和《隐私协议》");

        assertFalse(BaseApplication.getInstance().isLogin());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        LoginActivity login = (LoginActivity) startApp();
        TextView agreement = login.findViewById(R.id.tv_pro_login_act);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);

        links[0].onClick(agreement);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        links[1].onClick(agreement);
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        assertEquals(WebViewActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("http://docs.example/_app-store/server.html", service.getStringExtra("url"));
        assertEquals("用户服务协议", service.getStringExtra("title"));
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://docs.example/_app-store/user.html", privacy.getStringExtra("url"));
        assertEquals("隐私协议", privacy.getStringExtra("title"));
    }

    private static void fill(LoginActivity login, String phone, String password, boolean agreed) {
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_login_act)).setChecked(agreed);
    }

    /** The click toasts the message; no loading dialog means no login task was started. */
    private static void assertRefused(LoginActivity login, String message) {
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
