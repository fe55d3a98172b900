// Stand-in for the keqiang views library: a form row with a title (android:title) and an input (android:text, android:hint).
package com.keqiang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditItemView extends LinearLayout {
    private final EditText mEtContent;

    public EditItemView(Context context) {
        this(context, null);
    }

    public EditItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        setPadding((int) (16 * d), 0, (int) (16 * d), 0);
        TextView title = new TextView(context);
        mEtContent = new EditText(context);
        mEtContent.setSingleLine(true);
        mEtContent.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mEtContent.setBackground(null);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mEtContent, new LayoutParams(0, (int) (48 * d), 1));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint, android.R.attr.title});
        mEtContent.setText(a.getText(0));
        mEtContent.setHint(a.getText(1));
        title.setText(a.getText(2));
        a.recycle();
    }

    public String getText() {
        return mEtContent.getText().toString();
    }

    public void setText(String text) {
        mEtContent.setText(text);
    }

    public EditText getEtContent() {
        return mEtContent;
    }
}
