/*
 * Asks the launcher to pin one of three home-screen shortcuts, each opening MainActivity with
 * "fromQuick" plus one mode extra: isDanMu, isToast or isStatus. The three methods are identical
 * apart from shortcut id, icon, label and extra, so a change to one usually belongs in all three.
 * When pinning is supported, the request carries an IntentSender that broadcasts to
 * MyShortcutReceiver on success. When it is not, the only effect is a toast pointing the user to
 * the system shortcut setting.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import me.zhouzhuo810.magpiex.utils.OSUtils;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.receiver.MyShortcutReceiver;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;

public abstract class ShortcutUtil {

    public static void addShortCutOfDanmaku(Context context) {
        // Returns false when the launcher cannot pin shortcuts. In that case no request is made.
        boolean supported = ShortcutManagerCompat.isRequestPinShortcutSupported(context);

        if (supported) {
            Intent shortcutInfoIntent = new Intent(context, MainActivity.class);
            shortcutInfoIntent.putExtra("fromQuick", true);
            shortcutInfoIntent.putExtra("isDanMu", true);
            shortcutInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Shortcut intents must carry an action, so ACTION_VIEW is set. NEW_TASK lets the
            // launcher start the activity from outside the app.
            shortcutInfoIntent.setAction(Intent.ACTION_VIEW);
            // The id "float_danmaku" keeps this shortcut distinct from "float_toast" and
            // "float_status".
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "float_danmaku")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.floating_icon_dong))
                    .setShortLabel("动态弹幕")
                    .setIntent(shortcutInfoIntent)
                    .build();

            int flags;
            // Apps targeting Android 12 must state PendingIntent mutability, so FLAG_IMMUTABLE is
            // added there. UPDATE_CURRENT replaces the extras of an existing matching
            // PendingIntent.
            if (OSUtils.isAndroid12()) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            Intent pinnedShortcutCallbackIntent = new Intent(context, MyShortcutReceiver.class);
            // All three methods use request code 0 and the same extra-less receiver intent. They
            // therefore share one PendingIntent, and the callback alone does not say which
            // shortcut was pinned.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, flags);

            // This only requests pinning: the launcher may ask the user to confirm, and the
            // callback is sent only if pinning succeeds.
            ShortcutManagerCompat.requestPinShortcut(context, info, successCallback.getIntentSender());
        } else {
            // This is the unsupported branch, which shows the toast and pins nothing.
            ToastUtil.showToast("请打开系统【设置】搜索【桌面快捷方式】，并打开悬浮记单词的此权限~");
        }
    }

    /**
     * Follows the same flow as addShortCutOfDanmaku, with id "float_toast", extra "isToast" and
     * the static-danmaku icon.
     */
    public static void addShortCutOfToast(Context context) {
        boolean supported = ShortcutManagerCompat.isRequestPinShortcutSupported(context);

        if (supported) {
            Intent shortcutInfoIntent = new Intent(context, MainActivity.class);
            shortcutInfoIntent.putExtra("fromQuick", true);
            shortcutInfoIntent.putExtra("isToast", true);
            shortcutInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutInfoIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "float_toast")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.floating_icon_jing))
                    .setShortLabel("静态弹幕")
                    .setIntent(shortcutInfoIntent)
                    .build();

            int flags;
            // The mutability rule here is the same as in the other two methods.
            if (OSUtils.isAndroid12()) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            Intent pinnedShortcutCallbackIntent = new Intent(context, MyShortcutReceiver.class);
            // Uses the same request code and receiver as the other methods, so this PendingIntent
            // is shared with them.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, flags);

            ShortcutManagerCompat.requestPinShortcut(context, info, successCallback.getIntentSender());
        } else {
            ToastUtil.showToast("请打开系统【设置】搜索【桌面快捷方式】，并打开悬浮记单词的此权限~");
        }
    }

    /**
     * Follows the same flow as the other two methods, with id "float_status", extra "isStatus" and
     * the status-bar icon.
     */
    public static void addShortCutOfStatus(Context context) {
        boolean supported = ShortcutManagerCompat.isRequestPinShortcutSupported(context);

        if (supported) {
            Intent shortcutInfoIntent = new Intent(context, MainActivity.class);
            shortcutInfoIntent.putExtra("fromQuick", true);
            shortcutInfoIntent.putExtra("isStatus", true);
            shortcutInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutInfoIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "float_status")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.floating_icon_status))
                    .setShortLabel("状态栏单词")
                    .setIntent(shortcutInfoIntent)
                    .build();

            int flags;
            // These flags must stay in step with the other two methods, because all three create
            // the same PendingIntent.
            if (OSUtils.isAndroid12()) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            Intent pinnedShortcutCallbackIntent = new Intent(context, MyShortcutReceiver.class);
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, flags);

            // Pinning succeeds only after the user or launcher accepts. Until then,
            // MyShortcutReceiver receives nothing.
            ShortcutManagerCompat.requestPinShortcut(context, info, successCallback.getIntentSender());
        } else {
            // Shows the same settings hint as the other unsupported branches.
            ToastUtil.showToast("请打开系统【设置】搜索【桌面快捷方式】，并打开悬浮记单词的此权限~");
        }
    }
}
