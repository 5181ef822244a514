/*
 * Hosts the page given by the url and title extras in a WebView with JavaScript on, a progress
 * bar, and a toolbar whose back button closes the screen. The page can call a JsBridge object
 * exposed as "driver" to read the user's token and id, set the title or close the screen.
 * DriverWebViewClient records each page's address in currentUrl as it starts loading. The bridge
 * hands out the token and id only while that address has the same scheme, host and port as the
 * opened url. Titles sent by the page go through titleHandler, so the toolbar is changed on the UI
 * thread.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.BaseActivity;

public class WebViewActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private Toolbar toolbar;

    private String url;
    private String title;
    /**
     * Written on the UI thread by init and onPageStarted and read by bridge calls, which the
     * WebView runs on its own thread, hence volatile.
     */
    private volatile String currentUrl;

    /**
     * Scheme, host and port of a page address, or null when it has no scheme or host.
     */
    private static String originOf(String u) {
        if (u == null) {
            return null;
        }
        Uri uri = Uri.parse(u);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        // Scheme and host are lower-cased, so case differences don't split origins. getPort gives
        // -1 when no port is written, so an address that spells out its default port yields a
        // different origin from one that omits it.
        return uri.getScheme().toLowerCase() + "://" + uri.getHost().toLowerCase() + ":" + uri.getPort();
    }

    /**
     * True while the shown page has the origin of the page this screen was opened with, the only
     * pages that the bridge gives the user's token and id.
     */
    private boolean isTrustedPage() {
        // Both sides go through originOf, so a null or host-less address on either side never
        // matches; the result is also false whenever the current page has left the opened origin.
        String origin = originOf(currentUrl);
        return origin != null && origin.equals(originOf(url));
    }

    private Handler titleHandler = new Handler() {
        {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A page title is applied only when no title extra was given; this check reads
                    // the field, and the local declared below shadows it.
                    if (toolbar != null && TextUtils.isEmpty(title)) {
                        String title = (String) msg.obj;
                        toolbar.setTitle(title);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public WebViewActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Extras must be read before initToolbar uses title and before loadUrl uses url.
        readIntentExtras();
        initViews();
        initToolbar();
        initWebView();
        // The opened page is the one trusted with the user's token and id.
        currentUrl = url;
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }


    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private void initToolbar() {
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }

        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    private void initWebView() {
        webView.setWebViewClient(new DriverWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        String ua = webView.getSettings().getUserAgentString();
        // Appends "/driver_android/" and the app version name to the default user agent, so
        // requests from this WebView carry the app's name and version.
        ua = ua + '/' + "driver_android" + "/" + ActivityUtil.getVersionName(this);
        webView.getSettings().setUserAgentString(ua);//添加自定义User-Agent
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Added after JavaScript is enabled; page scripts reach the methods marked
        // @JavascriptInterface as window.driver.
        webView.addJavascriptInterface(new JsBridge(), "driver");

    }

    private class ProgressChromeClient extends WebChromeClient {
        public ProgressChromeClient() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // newProgress runs from 0 to 100 and is passed straight to the bar.
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    private class DriverWebViewClient extends WebViewClient {

        public DriverWebViewClient() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is hidden when any page finishes and shown again by onPageStarted for the
            // next load.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updating currentUrl here, as the new page starts, makes isTrustedPage judge the page
            // now loading rather than the page first opened.
            currentUrl = url;
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            // Each load error shows a two-button dialog: the first button closes the screen and
            // the second reloads the WebView.
            DialogUtils.showTwoButtonDialog(WebViewActivity.this
                    , "网页加载失败！"
                    , "取消"
                    , "重试"
                    , new DialogInterface.OnClickListener() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
                    , new DialogInterface.OnClickListener() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            webView.reload();
                        }
                    }, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                // Runs after the base teardown; any exception is printed rather than thrown.
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first and is consumed while there is a page to return
        // to; otherwise it falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            try {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return super.onKeyDown(keyCode, event);

    }


    public class JsBridge {

        public JsBridge() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @JavascriptInterface
        public String getUserToken() {
            // Returns null instead of the token whenever the shown page's origin differs from the
            // opened url's origin.
            if (!isTrustedPage()) {
                return null;
            }
            return BaseApplication.getInstance().getToken();
        }

        @JavascriptInterface
        public String getUserId() {
            if (!isTrustedPage()) {
                return null;
            }
            return BaseApplication.getInstance().getUid();
        }

        @JavascriptInterface
        public void callTitle(String title) {
            // Bridge calls arrive off the UI thread, so the title is posted as message 1 to
            // titleHandler, which was created on the UI thread.
            Message message = new Message();
            message.what = 1;
            message.obj = title;
            titleHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void close() {
            // Finishes the activity that owns this bridge.
            WebViewActivity.this.finish();
        }

    }
}
