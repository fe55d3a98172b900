/*
 * Text view that shows an example sentence with the first occurrence of a given word coloured in
 * the theme colour.
 */
package me.zhouzhuo810.memorizewords.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;

public class WordExampleTextView extends AppCompatTextView {
    public WordExampleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExample(String example, String sentence) {
        if (example == null || sentence == null) {
            return;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sentence);
        int index = sentence.indexOf(example);
        if (index < 0) {
            setText(sentence);
            return;
        }
        // The colour comes from the stored theme preference, with colorMain2 as the default.
        int themeColor = SpUtil.getInt("sp_key_of_theme_color", getResources().getColor(R.color.colorMain2));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(themeColor), index, index + example.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableStringBuilder);
    }
}
