package me.zhouzhuo810.memorizewords.ui.widget;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Covers a hidden "{{answer}}" blank: a tap shows the answer (without its braces) in the text
 * colour, the next tap hides it again. It draws nothing itself.
 */
public class CustomClickableSpan extends ClickableSpan {
    private final TextView textView;
    private final String match;
    private ForegroundColorSpan shown;

    public CustomClickableSpan(TextView textView, String match) {
        this.textView = textView;
        this.match = match;
    }

    @Override
    public void onClick(View widget) {
        if (!(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) textView.getText();
        int start = text.getSpanStart(this);
        if (start < 0) {
            return;
        }
        if (shown == null) {
            // Added after the transparent span, so it wins over it.
            shown = new ForegroundColorSpan(textView.getCurrentTextColor());
            text.setSpan(shown, start + 2, start + match.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text.removeSpan(shown);
            shown = null;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
