/*
 * Shows one web page in a WebView, with a progress bar that follows the load. newInstance puts the
 * URL in the arguments; initView looks up the views, and initData sets up the WebView and then
 * loads that URL. The WebView client sorts link taps: some schemes and .apk links are blocked with
 * a toast, image links and the weixin scheme go to an outside app, and all other links load in
 * place. Back walks the page history first, and pause, resume and destroy are passed on to the
 * WebView.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;

public class WordDetailsFragment extends MyBaseFragment {

    /**
     * The URL goes into the arguments so that it survives the fragment being recreated.
     */
    public static WordDetailsFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        WordDetailsFragment fgm = new WordDetailsFragment();
        fgm.setArguments(bundle);
        return fgm;
    }

    private ZzHorizontalProgressBar mProgressBar;
    private WebView mWebView;
    private String mUrl;

    @Override
    public void initView(Bundle bundle) {
        mProgressBar = findViewById(R.id.pb_progress);
        mWebView = findViewById(R.id.web_view);
    }

    @Override
    public void initData() {
        initWebView();
        String url = null;
        // Without arguments nothing loads and mUrl stays null; mWebView must already have been set
        // by initView.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = url = bundle.getString("url");
            mWebView.loadUrl(url);
        }
    }

    private void initWebView() {
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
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
                // Returning true for every non-null URL means this client decides where each link
                // goes, instead of the WebView's default handling.
                if (url == null) return false;

                // Two custom schemes and any URL containing ".apk" are blocked: a toast is shown
                // and nothing loads.
                if (url.startsWith("tmast://") || url.startsWith("ynote://") || url.contains(".apk")) {
                    ToastUtil.showToast("\u672c\u5e94\u7528\u4e0d\u652f\u6301\u5e94\u7528\u5206\u53d1\uff0c\u8bf7\u81ea\u884c\u53bb\u5e94\u7528\u5e02\u573a\u4e0b\u8f7d\u3002");
                    return true;
                }

                try {
                    // These URLs are handed to an outside app through ACTION_VIEW; contains()
                    // matches ".png" or ".jpg" anywhere in the URL. If no app can take the link,
                    // startActivity throws and the catch shows a toast.
                    if (url.startsWith("weixin://") || url.contains(".png") || url.contains(".jpg")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                    // Every other URL loads in this same WebView.
                    view.loadUrl(url);
                    return true;
                } catch (Exception e) {
                    ToastUtil.showToast("\u60a8\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u8be5APP");
                    return true;
                }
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
        // A cached copy is used whenever one exists, even a stale one, and the network is used
        // only when there is none.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_word_details;
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through the page history first; the default handling runs only when there is
        // no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the WebView after super releases its resources once the fragment itself is
        // gone.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
