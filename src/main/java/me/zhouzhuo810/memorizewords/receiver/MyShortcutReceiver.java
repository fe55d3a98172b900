/*
 * Shows a fixed toast saying the shortcut was sent to the desktop whenever a broadcast arrives,
 * ignoring the intent's contents.
 */
package me.zhouzhuo810.memorizewords.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.zhouzhuo810.magpiex.utils.ToastUtil;

public class MyShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtil.showToast("快捷方式已发送到桌面~");
    }
}
