/*
 * In-app browser driven by intent extras. These are a url and title, an optional params string
 * that turns the load into a POST body, an is_time flag that adds a cache-busting query, and a
 * cookie flag together with is_japan. The flags are read before initWebView because the client and
 * settings are configured from them. In cookie mode, each finished page is checked for a cookie
 * containing HJ_UID, which is saved under one of two preference keys before the screen closes.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;

public class WebActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private WebView mWebView;
    private ZzHorizontalProgressBar mProgressBar;
    private boolean mIsGetCookie;
    private boolean mIsJapan;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ZzHorizontalProgressBar) findViewById(R.id.pb_progress);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        String params = getIntent().getStringExtra("params");
        mIsGetCookie = getIntent().getBooleanExtra("cookie", false);
        mIsJapan = getIntent().getBooleanExtra("is_japan", false);
        boolean isNoCache = getIntent().getBooleanExtra("is_time", false);
        mTitleBar.getTvTitle().setText(title);

        initWebView();

        if (params != null) {
            // params becomes the POST body through String.getBytes(), which uses the platform
            // default charset.
            mWebView.postUrl(url, params.getBytes());
        } else {
            // With is_time, the current millisecond time is appended as ?t=..., so each open
            // requests a distinct URL.
            mWebView.loadUrl(url + (isNoCache ? "?t=" + System.currentTimeMillis() : ""));
        }
    }

    private void initWebView() {
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // A value of 100 hides the bar, and any lower value shows it again, so the bar
                // returns when a later page starts loading.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves the load to the WebView.
                if (url == null) {
                    return false;
                }

                // URLs with these two schemes, or containing .apk, are never opened; only a toast
                // is shown.
                if (url.startsWith("tmast://") || url.startsWith("ynote://") || url.contains(".apk")) {
                    ToastUtil.showToast("本应用不支持应用分发，请自行去应用市场下载。");
                } else {
                    try {
                        // These go to an external app through ACTION_VIEW. When no app handles
                        // them, startActivity throws and the catch shows the missing-app toast.
                        // All other URLs load in this same WebView.
                        if (url.startsWith("weixin://") || url.contains(".png") || url.contains(".jpg")) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            view.getContext().startActivity(intent);
                        } else {
                            view.loadUrl(url);
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast("您手机没有安装该APP");
                    }
                }
                // Every non-null URL returns true, so the WebView never navigates on its own and
                // the branches above decide what happens.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mIsGetCookie) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookies = cookieManager.getCookie(url);
                    // A page that finishes without the marker cookie leaves the screen open, so
                    // the user can go on until a later page sets it.
                    if (cookies != null && cookies.contains("HJ_UID")) {
                        Log.e("xxx", "Cookies received");
                        ToastUtil.showToast("刷新成功～");
                        if (mIsJapan) {
                            SpUtil.putString("sp_key_of_japan_cookie", cookies);
                        } else {
                            SpUtil.putString("sp_key_of_korea_cookie", cookies);
                        }
                        closeAct();
                    }
                }
                super.onPageFinished(view, url);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // These override the earlier choices in cookie mode: the cache is skipped instead of
        // preferred, a fixed user-agent string is sent, and zoom is enabled.
        if (mIsGetCookie) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
        }
    }


    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> {
            // The left area steps back in page history first and closes only when there is no
            // history; the right area always closes.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                closeAct();
            }
        });

        mTitleBar.getLlRight().setOnClickListener(v -> closeAct());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same rule as the title bar's left area.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy() releases the WebView after the activity's own teardown, and the view must not
        // be used after this.
        mWebView.destroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // Guarded because the field stays null until initView assigns it.
        if (mProgressBar != null) {
            mProgressBar.setBgColor(themeColor);
        }
    }
}
