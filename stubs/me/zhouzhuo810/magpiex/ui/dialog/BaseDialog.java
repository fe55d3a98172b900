// Stand-in for the MagpieX base library's dialogs: shared card built in code (no layout resources).
package me.zhouzhuo810.magpiex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.act.BaseActivity;

abstract class BaseDialog extends Dialog {
    static final int TITLE = 0xFF333333, TEXT = 0xFF666666, HINT = 0xFF999999;

    final LinearLayout mContent;
    private final boolean mBottom;
    private final boolean mWide;

    BaseDialog(Context context, boolean cancelable, boolean bottom) {
        super(context);
        mBottom = bottom;
        mWide = bottom || context instanceof BaseActivity && ((BaseActivity) context).isLandscapeDialog();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(bottom ? 0 : dp(8));
        mContent.setBackground(bg);
        setContentView(mContent);
        setCancelable(cancelable);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    final int dp(float v) {
        return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    final int accent() {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int c = a.getColor(0, 0xFF3F51B5);
        a.recycle();
        return c;
    }

    final TextView text(CharSequence s, float sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setPadding(dp(20), dp(12), dp(20), dp(12));
        return tv;
    }

    final TextView addTitle(CharSequence title) {
        TextView tv = text(title, 18, TITLE);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        mContent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * A row of buttons under a line; the last one takes the accent color.
     */
    final TextView[] addButtons(CharSequence... texts) {
        View line = new View(getContext());
        line.setBackgroundColor(0xFFE5E5E5);
        mContent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout row = new LinearLayout(getContext());
        TextView[] buttons = new TextView[texts.length];
        for (int i = 0; i < texts.length; i++) {
            buttons[i] = text(texts[i], 16, i == texts.length - 1 ? accent() : HINT);
            buttons[i].setGravity(Gravity.CENTER);
            row.addView(buttons[i], new LinearLayout.LayoutParams(0, dp(48), 1));
        }
        mContent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return buttons;
    }

    interface OnPick {
        void onPick(int position);
    }

    /**
     * Lists the items by their text; a tap dismisses and reports the position.
     */
    final void addItems(List<?> items, boolean alignLeft, OnPick onPick) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView tv = text(String.valueOf(items.get(i)), 16, TITLE);
            tv.setGravity(alignLeft ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            tv.setMinHeight(dp(48));
            tv.setOnClickListener(v -> {
                dismiss();
                onPick.onPick(position);
            });
            list.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        mContent.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = mWide ? dm.widthPixels : Math.min(dm.widthPixels, dm.heightPixels);
        getWindow().setLayout(mBottom ? width : width * 17 / 20, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mBottom) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }
}
