/*
 * Refreshes and pins the app's home-screen widgets through AppWidgetManager, always using the
 * application context from BaseUtil.getApp. justUpdateAll sends each of the four provider classes
 * an explicit APPWIDGET_UPDATE broadcast with its current widget ids. justUpdateNewWord instead
 * builds RemoteViews with two providers' getView and pushes them directly. setImageColor splits a
 * color into tint and transparency, and sendAppWidgetToDesktop asks the launcher to pin a widget.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.RomUtils;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.OSUtils;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngSmallAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordNewAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordNewSmallAppWidgetProvider;

public abstract class AppWidgetUtil {


    /**
     * 只更新所有Widget
     */
    public static void justUpdateAll() {
        // Each provider gets its own views directly: the system hands APPWIDGET_UPDATE to no
        // widget provider unless the broadcast names it.
        update(WordIngAppWidgetProvider.class);
        update(WordIngSmallAppWidgetProvider.class);
        update(WordNewAppWidgetProvider.class);
        update(WordNewSmallAppWidgetProvider.class);
    }

    /**
     * Any exception is swallowed, so one provider failing does not stop justUpdateAll from
     * reaching the next. ids may be empty when none of that widget is placed, and the broadcast is
     * still sent.
     */
    private static void update(Class<?> cls) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(BaseUtil.getApp());
            int[] ids = manager.getAppWidgetIds(new ComponentName(BaseUtil.getApp(), cls));
            // setClass makes the broadcast explicit, so only cls receives it; the ids extra names
            // the instances to redraw.
            BaseUtil.getApp().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setClass(BaseUtil.getApp(), cls).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        } catch (Exception ignored) {
        }
    }

    /**
     * Each provider has its own try block, so a failure in the first does not skip the second.
     * updateAppWidget with a ComponentName replaces the views of every placed instance of that
     * provider.
     */
    public static void justUpdateNewWord() {
        try {
            ComponentName provider = new ComponentName(BaseUtil.getApp(), WordNewAppWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(BaseUtil.getApp());
            RemoteViews remoteViews = WordNewAppWidgetProvider.getView(BaseUtil.getApp());
            manager.updateAppWidget(provider, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ComponentName provider = new ComponentName(BaseUtil.getApp(), WordNewSmallAppWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(BaseUtil.getApp());
            RemoteViews remoteViews = WordNewSmallAppWidgetProvider.getView(BaseUtil.getApp());
            manager.updateAppWidget(provider, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 0x80FF0000 gives the opaque filter 0xFFFF0000 and image alpha 128, so transparency
     * comes from setImageAlpha alone. imgId must refer to an ImageView, since both methods are
     * ImageView setters invoked by name.
     */
    public static void setImageColor(RemoteViews rv, int imgId, int color) {
        int alpha = Color.alpha(color);
        int colorFilter = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        rv.setInt(imgId, "setColorFilter", colorFilter);
        rv.setInt(imgId, "setImageAlpha", alpha);
    }


    /**
     * 发送一个Widget到桌面上
     *
     * @param widgetCls Widget的类
     */
    public static void sendAppWidgetToDesktop(Class widgetCls) {
        ComponentName componentName = new ComponentName(BaseUtil.getApp(), widgetCls);
        // Pin requests need API 26; older systems only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle extras = new Bundle();
            AppWidgetManager appWidgetManager = BaseUtil.getApp().getSystemService(AppWidgetManager.class);
            // When the launcher does not support pin requests, the method returns with no request
            // and no toast.
            boolean mIsSupported = appWidgetManager.isRequestPinAppWidgetSupported();
            if (mIsSupported) {
                Intent intent = new Intent(BaseUtil.getApp(), widgetCls);
                intent.setAction("me.zhouzhuo810.memorizewords.ACTION_LIST_PIN_OK");
                // The callback is an explicit broadcast to widgetCls with a custom action. Request
                // code 120 with FLAG_UPDATE_CURRENT reuses one PendingIntent per widget class, and
                // FLAG_IMMUTABLE is added from Android 12, which requires a mutability flag.
                PendingIntent successCallback = PendingIntent.getBroadcast(BaseUtil.getApp(), 120, intent, OSUtils.isAndroid12() ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                if (RomUtils.isXiaomi()) {
                    ToastUtil.showToast("如无反应，请去系统设置里打开悬浮记单词的【桌面快捷方式】的权限～");
                }
                appWidgetManager.requestPinAppWidget(componentName, extras, successCallback);
            }
        } else {
            ToastUtil.showToast("此功能需要安卓8.0以上系统才支持哦～");
        }
    }
}
