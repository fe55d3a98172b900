/*
 * Adds a check for whether its first child is taller than the space the scroll view leaves for it
 * inside its padding.
 */
package me.zhouzhuo810.memorizewords.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the content is taller than the space inside the padding.
     */
    public boolean isCanScroll() {
        // With no child there is nothing to scroll.
        if (getChildCount() == 0) {
            return false;
        }
        return getChildAt(0).getHeight() > getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
