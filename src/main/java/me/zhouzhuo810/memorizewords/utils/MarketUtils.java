/*
 * Sends the user to the app's page in the first app store installed on the device, or else to a
 * download page in the browser. Stores are tried in MARKETS order. Launch failures fall back to
 * the web page, and web failures do nothing.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public abstract class MarketUtils {

    /**
     * Each row holds a package name, a link template whose %s takes the app id, and a short store
     * code. Row order sets priority.
     */
    private static final String[][] MARKETS = new String[][]{
            new String[]{"com.huawei.appmarket", "appmarket://details?id=%s", "hw"},
            new String[]{"com.xiaomi.market", "market://details?id=%s", "xm"},
            new String[]{"com.oppo.market", "market://details?id=%s", "oppo"},
            new String[]{"com.hihonor.appmarket", "appmarket://details?id=%s", "ry"},
            new String[]{"com.bbk.appstore", "market://details?id=%s", "vivo"},
            new String[]{"com.tencent.android.qqdownloader", "market://details?id=%s", "tx"},
            new String[]{"com.coolapk.market", "market://details?id=%s", "ka"}
    };

    /**
     * Returns the whole row of the first installed store, or null when none is found.
     */
    public static String[] getInstalledStore(Context context) {
        for (String[] markets : MARKETS) {
            if (isAppInstalled(context, markets[0])) {
                return markets;
            }
        }
        return null;
    }

    public static void goToMarket(Context context, String appId, String downloadUrl) {
        for (String[] market : MARKETS) {
            String pkg = market[0];
            String url = market[1];
            if (isAppInstalled(context, pkg)) {
                openMarket(context, appId, pkg, url, downloadUrl);
                return;
            }
        }
        openWeb(context, downloadUrl);
    }

    /**
     * setPackage limits the intent to that store's app, and NEW_TASK allows starting from a
     * non-Activity context. Any exception, such as no activity handling the link, falls back to
     * the web page.
     */
    public static void openMarket(Context context, String appId, String pkg, String url, String downloadUrl) {
        try {
            Uri uri = Uri.parse(String.format(url, appId));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openWeb(context, downloadUrl);
        }
    }

    /**
     * Exceptions are swallowed, so a bad URL or missing browser leaves the user where they were,
     * with no signal to the caller.
     */
    public static void openWeb(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that is turned into
     * false.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
