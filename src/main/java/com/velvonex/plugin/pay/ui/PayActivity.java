/*
 * Hosts the payment web page and connects it to JSHook. onCreate sets the layout, reads the order
 * id extra from the starting intent, configures the WebView, attaches a JSHook under the name
 * "android" and loads the page; initVariable must run before initView, which uses the views and id
 * it fills. Each time the screen returns to the front, the page's PayResult function is called.
 */
package com.velvonex.plugin.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velvonex.sdk.mkt.R;

public class PayActivity extends Activity {
    /**
     * PayPlugin.jumpToPayActivity puts the order id under this key and initVariable reads it; a
     * missing extra gives null, which JSHook then keeps as its order number.
     */
    public static final String VELVONEX_ORDER_ID = "velvonexOrderId";
    private WebView mWebView;

    private ProgressBar mProgressBar;

    private String mVelvonexOrderId;

    public static final String UTF_8 = "utf-8";
    public static final String ANDROID = "android";

    public void initVariable() {
        mWebView = findViewById(R.id.jh_pay_web_view);
        mProgressBar = findViewById(R.id.jh_progress_bar);
        mVelvonexOrderId = getIntent().getStringExtra(VELVONEX_ORDER_ID);
    }

    public void initView() {
        initWebView();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while loading and hides only when progress reaches exactly 100.
                if (mProgressBar != null) {
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Built here on the main thread, so JSHook's Handler delivers payment results there; page
        // script reaches this object as window.android.
        mWebView.addJavascriptInterface(new JSHook(this, mVelvonexOrderId), ANDROID);
        mWebView.loadUrl("https://sdk-server.example/index.html#/");
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName(UTF_8);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        // 启用JS
        webSettings.setJavaScriptEnabled(true);
        //支持多窗口
        webSettings.setSupportMultipleWindows(true);
        // 启用js对浏览器新窗口请求
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setTextZoom(100);//固定文字缩放为100%
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUseWideViewPort(true);//使用宽视口
        //判断有网没网

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        assert cm != null;
        @SuppressLint("MissingPermission") NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, or one that is not available, only the cache is used, so a page
        // never cached cannot load offline.
        if (info != null && info.isAvailable()) {
            // 有网络 --> 重新加载
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 加载最新数据
        } else {
            // 无网络 --> 使用本地缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY); // 仅使用缓存
        }

        //支持Https的情况下解决WebView无法加载Http资源或部分无法加载Http资源（mixed、compatibe）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许第三方Cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            //支持Https的情况下解决WebView无法加载Http资源（mixed、compatibe）
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_activity_pay);
        initVariable();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            // Runs on every resume, the first one right after onCreate included, and relies on the
            // page defining a global PayResult function.
            mWebView.loadUrl("javascript:PayResult()");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Pauses the WebView's extra processing while the screen is hidden; onResume restarts
            // it.
            mWebView.onPause();
        }
    }
}
