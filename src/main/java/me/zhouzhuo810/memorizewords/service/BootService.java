/*
 * Started service that, when any of the isToast, isDanMu or isStatus auto-start settings is on,
 * opens MainActivity with extras naming which ones are on. On Android 8.0 and later it runs as a
 * foreground service during this work, using a low-importance notification channel, and leaves the
 * foreground state once the launch request is made.
 */
package me.zhouzhuo810.memorizewords.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;

public class BootService extends Service {

    /**
     * Binding is not supported; the service works only through start requests.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel again on later starts is harmless because the platform keeps an
        // existing channel with the same ID; the bare notification built on it is shown with id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("voice_channel", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "voice_channel").build();
            startForeground(1, notification);
        }
        boolean isToast = SpUtil.getBoolean("sp_key_of_auto_start_toast", false);
        boolean isDanMu = SpUtil.getBoolean("sp_key_of_auto_start_dan_ma_ku", false);
        boolean isStatus = SpUtil.getBoolean("sp_key_of_auto_start_status", false);
        if (isToast || isDanMu || isStatus) {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            // fromQuick is always set; the other extras are added only when their setting is
            // on.
            mainIntent.putExtra("fromQuick", true);
            if (isToast) {
                mainIntent.putExtra("isToast", true);
            }
            if (isDanMu) {
                mainIntent.putExtra("isDanMu", true);
            }
            if (isStatus) {
                mainIntent.putExtra("isStatus", true);
            }
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise the start call throws.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(mainIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the notification shown by startForeground.
            stopForeground(true);
        }
        // Returns Service's default start-mode value.
        return super.onStartCommand(intent, flags, startId);
    }

}
