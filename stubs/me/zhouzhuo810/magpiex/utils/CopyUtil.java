// Stand-in for the magpiex base library's CopyUtil: plain text on the clipboard.
package me.zhouzhuo810.magpiex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyUtil {
    private static ClipboardManager clipboard() {
        return (ClipboardManager) BaseUtil.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyPlainText(String label, String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /** The clipboard's text, or null when it holds none. */
    public static CharSequence getCopyPlainText() {
        ClipData clip = clipboard().getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).coerceToText(BaseUtil.getApp());
    }
}
