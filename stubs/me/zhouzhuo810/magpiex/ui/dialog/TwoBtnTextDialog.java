// Stand-in for the MagpieX base library's TwoBtnTextDialog: title, message and one or two buttons.
package me.zhouzhuo810.magpiex.ui.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class TwoBtnTextDialog extends BaseDialog {

    public interface OnTwoBtnTextClick {
        void onLeftClick(TextView v);

        void onRightClick(TextView v);
    }

    public interface OnOneBtnTextClick {
        void onBtnClick(TextView v);
    }

    public TwoBtnTextDialog(Context context, CharSequence title, CharSequence msg, boolean cancelable) {
        super(context, cancelable, false);
        addTitle(title);
        TextView tvMsg = text(msg, 15, TEXT);
        tvMsg.setMaxLines(15);
        tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        mContent.addView(tvMsg);
    }

    public TwoBtnTextDialog setButtons(CharSequence left, CharSequence right, OnTwoBtnTextClick click) {
        TextView[] b = addButtons(left == null ? "取消" : left, right == null ? "确定" : right);
        b[0].setOnClickListener(v -> {
            dismiss();
            if (click != null) {
                click.onLeftClick(b[0]);
            }
        });
        b[1].setOnClickListener(v -> {
            dismiss();
            if (click != null) {
                click.onRightClick(b[1]);
            }
        });
        return this;
    }

    public TwoBtnTextDialog setButton(CharSequence text, OnOneBtnTextClick click) {
        TextView b = addButtons(text == null ? "确定" : text)[0];
        b.setOnClickListener(v -> {
            dismiss();
            if (click != null) {
                click.onBtnClick(b);
            }
        });
        return this;
    }
}
