// Stand-in for the magpiex base library's ViewUtil: small view settings.
package me.zhouzhuo810.magpiex.utils;

import android.graphics.Paint;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewUtil {
    public static void setTextDeleteLine(TextView tv, boolean deleteLine) {
        int flags = tv.getPaintFlags();
        tv.setPaintFlags(deleteLine ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static void removeRecyclerViewItemAnimator(RecyclerView rv) {
        rv.setItemAnimator(null);
    }
}
