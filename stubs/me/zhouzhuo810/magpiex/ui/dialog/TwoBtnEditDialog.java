// Stand-in for the MagpieX base library's TwoBtnEditDialog: title, one input line and two buttons.
package me.zhouzhuo810.magpiex.ui.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TwoBtnEditDialog extends BaseDialog {

    public interface OnTwoBtnEditClick {
        void onLeftClick(String text);

        void onRightClick(String text);
    }

    public TwoBtnEditDialog(Context context, CharSequence title, CharSequence content, CharSequence hint,
                            boolean cancelable, boolean numberOnly, OnTwoBtnEditClick click) {
        super(context, cancelable, false);
        addTitle(title);
        EditText et = new EditText(context);
        et.setText(content);
        et.setHint(hint);
        et.setInputType(numberOnly ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        if (content != null) {
            et.setSelection(et.length());
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(20), dp(4), dp(20), dp(12));
        mContent.addView(et, lp);
        TextView[] b = addButtons("取消", "确定");
        b[0].setOnClickListener(v -> {
            dismiss();
            if (click != null) {
                click.onLeftClick(et.getText().toString());
            }
        });
        b[1].setOnClickListener(v -> {
            dismiss();
            if (click != null) {
                click.onRightClick(et.getText().toString());
            }
        });
    }
}
