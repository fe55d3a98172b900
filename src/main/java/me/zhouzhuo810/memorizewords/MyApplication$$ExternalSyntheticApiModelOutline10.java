/*
 * Holds one static helper that builds a NotificationChannel by passing an id, a display name and
 * an importance level straight to its constructor.
 */
package me.zhouzhuo810.memorizewords;

import android.app.NotificationChannel;

/**
 * Synthetic API model outlined class
 */
public abstract /* synthetic */ class MyApplication$$ExternalSyntheticApiModelOutline10 {
    public static /* synthetic */ NotificationChannel createNotificationChannel(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }
}
