/*
 * Registers a website with AndServer's configuration delegate so that pages stored under the app
 * assets "/import/" folder are served as static files.
 */
package me.zhouzhuo810.memorizewords.website;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

public class AppConfig implements WebConfig {

    @Override
    public void onConfig(Context context, WebConfig.Delegate delegate) {
        // Serve the static import pages from assets.
        delegate.addWebsite(new AssetsWebsite(context, "/import/"));
    }

}
