package me.zhouzhuo810.memorizewords.ui.widget;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * An underline in its own colour, drawn even where the text itself is transparent (Android 10+).
 */
public class CustomUnderlineSpan extends CharacterStyle {
    private final int color;

    public CustomUnderlineSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.underlineColor = color;
        tp.underlineThickness = tp.getUnderlineThickness();
    }
}
