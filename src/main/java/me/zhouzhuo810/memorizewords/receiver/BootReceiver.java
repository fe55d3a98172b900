package me.zhouzhuo810.memorizewords.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import me.zhouzhuo810.memorizewords.service.BootService;

/**
 * Starts BootService after the device has booted, which opens the displays set to start by
 * themselves.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ContextCompat.startForegroundService(context, new Intent(context, BootService.class));
        }
    }
}
