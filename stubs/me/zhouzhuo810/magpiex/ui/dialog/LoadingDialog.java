// Stand-in for the MagpieX base library's loading dialog: a spinner and a message.
package me.zhouzhuo810.magpiex.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends BaseDialog {

    private final TextView mTvTitle;
    private final TextView mTvMsg;

    public LoadingDialog(Context context) {
        super(context, false, false);
        mTvTitle = addTitle(null);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(20), dp(16), dp(20), dp(16));
        row.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(36), dp(36)));
        mTvMsg = text(null, 15, TEXT);
        row.addView(mTvMsg);
        mContent.addView(row);
    }

    public LoadingDialog setTexts(CharSequence title, CharSequence msg, boolean cancelable, boolean dim) {
        mTvTitle.setText(title);
        mTvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        mTvMsg.setText(msg);
        setCancelable(cancelable);
        if (dim) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return this;
    }
}
