// Stand-in for the MagpieX base library's BaseApplication: keeps the app for BaseUtil and sets the WebView data-dir suffix.
package me.zhouzhuo810.magpiex.app;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import java.util.Map;

import me.zhouzhuo810.magpiex.utils.BaseUtil;

public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseUtil.init(this);
        if (shouldConfigWebView()) {
            configWebViewProcessSuffix(this);
        }
    }

    /**
     * From Android 9 each process of the app needs its own WebView data folder.
     */
    public static void configWebViewProcessSuffix(Application app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String process = Application.getProcessName();
            if (process != null && !process.equals(app.getPackageName())) {
                WebView.setDataDirectorySuffix(process);
            }
        }
    }

    protected boolean shouldConfigWebView() {
        return true;
    }

    public abstract boolean isDebugEnable();

    public abstract boolean isScreenAdaptDisable();

    public abstract boolean shouldSupportMultiLanguage();

    public abstract Map getSupportLanguages();
}
