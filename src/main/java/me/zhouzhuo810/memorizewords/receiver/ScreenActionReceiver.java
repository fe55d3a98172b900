/*
 * Registers itself on the application context for screen-off and user-present broadcasts. On each
 * one it walks the three window tags, pausing each shown window on screen off and resuming it on
 * the other action. A tag whose window is not shown, or whose view is none of the three known
 * types, is skipped.
 */
package me.zhouzhuo810.memorizewords.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.lzf.easyfloat.EasyFloat;

import me.zhouzhuo810.memorizewords.ui.widget.Danmaku;
import me.zhouzhuo810.memorizewords.ui.widget.StatusWord;
import me.zhouzhuo810.memorizewords.ui.widget.ToastView;

/**
 * Pauses the floating word windows while the screen is off, so no word goes by unseen, and
 * resumes them once the user unlocks.
 */
public class ScreenActionReceiver extends BroadcastReceiver {

    /**
     * The window tags of MyApplication: bullet, toast and status.
     */
    private static final String[] TAGS = {"dan_ma_ku_001", "tag_toast_001", "tag_status_001"};

    public void registerScreenActionReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // SCREEN_OFF reaches only receivers registered at run time, so this method must be called
        // before any pausing can happen.
        context.getApplicationContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SCREEN_OFF pauses; USER_PRESENT, the other registered action, resumes.
        boolean pause = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        for (String tag : TAGS) {
            // The view is fetched only while the window shows, so a closed window gives null and
            // no branch below matches.
            View v = EasyFloat.isShow(tag) ? EasyFloat.getFloatView(tag) : null;
            if (v instanceof Danmaku) {
                if (pause) {
                    ((Danmaku) v).pause();
                } else {
                    ((Danmaku) v).resume();
                }
            } else if (v instanceof ToastView) {
                if (pause) {
                    ((ToastView) v).pause();
                } else {
                    ((ToastView) v).resume();
                }
            } else if (v instanceof StatusWord) {
                if (pause) {
                    ((StatusWord) v).pause();
                } else {
                    ((StatusWord) v).resume();
                }
            }
        }
    }
}
