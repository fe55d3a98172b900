// Stand-in for the keqiang views library: a settings row with a title (android:title) and a value (android:text).
package com.keqiang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChooseItemView extends LinearLayout {
    private final TextView mTvTitle;
    private final TextView mTvContent;

    public ChooseItemView(Context context) {
        this(context, null);
    }

    public ChooseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * d));
        setPadding((int) (16 * d), 0, (int) (16 * d), 0);
        setClickable(true);
        mTvTitle = new TextView(context);
        mTvContent = new TextView(context);
        mTvContent.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mTvContent.setAlpha(0.6f);
        addView(mTvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTvContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.title});
        mTvContent.setText(a.getText(0));
        mTvTitle.setText(a.getText(1));
        a.recycle();
    }

    public void setText(CharSequence text) {
        mTvContent.setText(text);
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }
}
