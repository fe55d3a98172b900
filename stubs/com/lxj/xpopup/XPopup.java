// Stand-in for the XPopup library: the builder of list popups (attached or centred) and of custom popups.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dark;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isDarkTheme(boolean dark) {
            this.dark = dark;
            return this;
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        /**
         * Only atView is passed on to a custom popup, so the dark theme is not. Because show turns
         * any popup that has an atView into a drop-down, a centre or bottom popup built after
         * atView opens below that view in this stub. XPopup keeps such popups centred or at the
         * bottom.
         */
        public BasePopupView asCustom(BasePopupView popup) {
            return popup.setAtView(atView);
        }

        /** bindLayoutId and bindItemLayoutId: 0 for the built-in layout, the only one here. */
        public BasePopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener,
                                          int bindLayoutId, int bindItemLayoutId, int contentGravity) {
            BasePopupView popup = new BasePopupView(context);
            fill(popup, null, data, iconIds, listener, contentGravity);
            return popup.setAtView(atView);
        }

        public BasePopupView asCenterList(String title, String[] data, OnSelectListener listener) {
            BasePopupView popup = new CenterPopupView(context);
            fill(popup, title, data, null, listener, Gravity.CENTER);
            return popup;
        }

        private void fill(BasePopupView popup, String title, String[] data, int[] iconIds, OnSelectListener listener, int gravity) {
            float d = context.getResources().getDisplayMetrics().density;
            int textColor = dark ? Color.WHITE : 0xFF333333;
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setMinimumWidth((int) (140 * d));
            list.setPadding(0, (int) (8 * d), 0, (int) (8 * d));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(dark ? 0xFF333333 : Color.WHITE);
            bg.setCornerRadius(8 * d);
            list.setBackground(bg);
            if (title != null) {
                TextView tv = item(title, textColor, Gravity.CENTER, d);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                list.addView(tv);
            }
            for (int i = 0; i < data.length; i++) {
                TextView tv = item(data[i], textColor, gravity, d);
                if (iconIds != null && i < iconIds.length) {
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                    tv.setCompoundDrawablePadding((int) (8 * d));
                }
                final int position = i;
                tv.setOnClickListener(v -> {
                    popup.dismiss();
                    if (listener != null) {
                        listener.onSelect(position, data[position]);
                    }
                });
                list.addView(tv);
            }
            popup.addView(list);
        }

        private TextView item(String text, int color, int gravity, float d) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextColor(color);
            tv.setTextSize(15);
            tv.setGravity(gravity);
            tv.setMinHeight((int) (44 * d));
            tv.setPadding((int) (16 * d), 0, (int) (16 * d), 0);
            return tv;
        }
    }
}
