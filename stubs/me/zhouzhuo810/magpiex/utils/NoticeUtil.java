// Stand-in for the magpiex base library's NoticeUtil: a notification that opens an Intent.
package me.zhouzhuo810.magpiex.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NoticeUtil {
    public static void showNormalNotice(String title, String content, boolean autoCancel, boolean ongoing, int smallIcon,
                                        boolean sound, boolean vibrate, String channelId, Intent intent) {
        Context app = BaseUtil.getApp();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            if (!sound) {
                channel.setSound(null, null);
            }
            nm.createNotificationChannel(channel);
        }
        PendingIntent pi = PendingIntent.getActivity(app, channelId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .setContentIntent(pi)
                .setDefaults((sound ? NotificationCompat.DEFAULT_SOUND : 0) | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0));
        nm.notify(channelId.hashCode(), builder.build());
    }
}
