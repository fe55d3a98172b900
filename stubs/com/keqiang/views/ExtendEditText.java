// Stand-in for the keqiang views library: the EditText the app's forms and search boxes use.
package com.keqiang.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ExtendEditText extends AppCompatEditText {
    public ExtendEditText(Context context) {
        super(context);
    }

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
