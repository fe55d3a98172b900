// Stand-in for the MagpieX base library's OneBtnProgressDialog: a progress bar, its texts and one button.
package me.zhouzhuo810.magpiex.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OneBtnProgressDialog extends BaseDialog {

    public interface OnProgressListener {
        void onStart(ProgressBar progressBar, TextView tvMsg, TextView tvHint);

        void onBtnClick();
    }

    public OneBtnProgressDialog(Context context, CharSequence title, CharSequence msg, CharSequence btnText,
                                boolean cancelable, OnProgressListener listener) {
        super(context, cancelable, false);
        addTitle(title);
        ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        pb.setMax(100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(20), dp(4), dp(20), 0);
        mContent.addView(pb, lp);
        TextView tvMsg = text(msg, 15, TEXT);
        mContent.addView(tvMsg);
        TextView tvHint = text(null, 13, HINT);
        mContent.addView(tvHint);
        TextView b = addButtons(btnText == null ? "取消" : btnText)[0];
        b.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onBtnClick();
            }
        });
        if (listener != null) {
            listener.onStart(pb, tvMsg, tvHint);
        }
    }
}
