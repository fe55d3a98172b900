/*
 * A single-line TextView set up in its constructors to scroll its text as an endless marquee.
 */
package me.zhouzhuo810.memorizewords.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The one-line notice: it runs as a marquee, without end, once selected.
 */
public class NoticeCarouselTextView extends TextView {

    public NoticeCarouselTextView(Context context) {
        this(context, null);
    }

    public NoticeCarouselTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
        // Lets the line be laid out wider than the view, which the marquee needs to have something
        // to scroll.
        setHorizontallyScrolling(true);
    }
}
