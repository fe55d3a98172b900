/*
 * Keeps a single instance, made on the first getInstance call under the class lock, that registers
 * receivers on the application context rather than on the caller's, so a registration is not tied
 * to one screen's lifetime.
 */
package me.zhouzhuo810.memorizewords.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers receivers on the application context. The broadcasts listened for come from other
 * apps (WeChat's refresh), so the receivers are exported.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager sInstance;
    private final Context mContext;

    private LocalBroadcastManager(Context context) {
        // The application context is kept instead of the given one, so the singleton does not hold
        // a screen alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManager(context);
        }
        return sInstance;
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 on, the exported flag is passed explicitly; older versions have no such
        // parameter, and there a receiver registered at run time already gets broadcasts from
        // other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }
}
