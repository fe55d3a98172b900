/*
 * Text view that underlines every text it shows across its full length.
 */
package me.zhouzhuo810.memorizewords.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class UnderlineTextView extends AppCompatTextView {

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each setText call, including text set from layout attributes, is wrapped in a
     * SpannableString carrying one UnderlineSpan from 0 to the end.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        SpannableString spannableString = new SpannableString(text);
        UnderlineSpan labelSpan = new UnderlineSpan();
        spannableString.setSpan(labelSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        super.setText(spannableString, type);
    }

}
