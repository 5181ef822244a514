package com.priletor.saas.driver.ui.activity;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app web page, opened from the My tab's agreement link.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends StandInTest {

    @Test
    public void pageLoadsWithTheAppsAgentAndTheDriverInterfaceGivesTheUser() {
        WebViewActivity page = openAgreement();
        WebView webView = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);

        assertEquals("http://docs.example/_app-store/server.html", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("/driver_android/1.0.0"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        WebViewActivity.JsBridge driver = (WebViewActivity.JsBridge) shadow.getJavascriptInterface("driver");
        assertEquals("tk-10001-standin", driver.getUserToken());
        assertEquals("10001", driver.getUserId());
        // The page's title does not replace the one the page was opened with.
        driver.callTitle("页面标题");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户服务协议", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        driver.close();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedLoadOffersRetryAndBackWalksTheHistory() {
        WebViewActivity page = openAgreement();
        WebView webView = page.findViewById(R.id.webview);

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED",
                "http://docs.example/_app-store/server.html");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网页加载失败！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        shadowOf(webView).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    /** A link followed to another site's page: the driver interface gives it no user. */
    @Test
    public void anotherSitesPageIsNotGivenTheUser() {
        WebView webView = openAgreement().findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        WebViewActivity.JsBridge driver = (WebViewActivity.JsBridge) shadow.getJavascriptInterface("driver");

        shadow.getWebViewClient().onPageStarted(webView, "http://other.example/page.html", null);
        assertNull(driver.getUserToken());
        assertNull(driver.getUserId());
        shadow.getWebViewClient().onPageStarted(webView, "http://docs.example/_app-store/user.html", null);
        assertEquals("10001", driver.getUserId());
    }

    private WebViewActivity openAgreement() {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                fragment.getView().findViewById(R.id.tv_user_pro_my_frg).performClick();
            }
        }
        return next(WebViewActivity.class);
    }
}
