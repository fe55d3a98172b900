// Stand-in for the MagpieX base library's TabBar: a row of icon-and-text tabs, one selected.
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * XML attributes (declared by the app, found by name): tb_tabNames (string array),
 * tb_textColorNormal, tb_textColorSelect.
 */
public class TabBar extends LinearLayout {

    public interface OnTabBarClick {
        void onTabClick(ImageView iv, TextView tv, int position, boolean changed);
    }

    private final CharSequence[] mNames;
    private final int mColorNormal;
    private final int mColorSelect;
    private int[] mPressIcons = new int[0];
    private int[] mNormalIcons = new int[0];
    private int mSelection;
    private OnTabBarClick mListener;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Attrs a = new Attrs(context, attrs, "tb_tabNames", "tb_textColorNormal", "tb_textColorSelect");
        CharSequence[] names = a.texts(0);
        mNames = names == null ? new CharSequence[0] : names;
        mColorNormal = a.color(1, 0xFF999999);
        mColorSelect = a.color(2, 0xFF333333);
        a.recycle();
        setOrientation(HORIZONTAL);
    }

    public TabBar setPressIconRes(int... resIds) {
        mPressIcons = resIds;
        return this;
    }

    public TabBar setNormalIconRes(int... resIds) {
        mNormalIcons = resIds;
        return this;
    }

    public void setOnTabBarClickListener(OnTabBarClick listener) {
        mListener = listener;
    }

    /**
     * Builds one tab per icon (or name) and marks the selected one.
     */
    public void update() {
        removeAllViews();
        int count = Math.max(Math.max(mPressIcons.length, mNormalIcons.length), mNames.length);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);
            ImageView iv = new ImageView(getContext());
            tab.addView(iv, new LayoutParams(pad * 6, pad * 6));
            TextView tv = new TextView(getContext());
            tv.setTextSize(11);
            tv.setText(i < mNames.length ? mNames[i] : null);
            tab.addView(tv);
            tab.setOnClickListener(v -> select(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            int[] icons = i == mSelection ? mPressIcons : mNormalIcons;
            ImageView iv = (ImageView) tab.getChildAt(0);
            if (i < icons.length) {
                iv.setImageResource(icons[i]);
            }
            ((TextView) tab.getChildAt(1)).setTextColor(i == mSelection ? mColorSelect : mColorNormal);
        }
    }

    /**
     * Selects the tab and tells the click listener, as a tap does.
     */
    public void setSelection(int position) {
        select(position);
    }

    private void select(int position) {
        boolean changed = position != mSelection;
        mSelection = position;
        refresh();
        if (mListener != null && position < getChildCount()) {
            LinearLayout tab = (LinearLayout) getChildAt(position);
            mListener.onTabClick((ImageView) tab.getChildAt(0), (TextView) tab.getChildAt(1), position, changed);
        }
    }
}
