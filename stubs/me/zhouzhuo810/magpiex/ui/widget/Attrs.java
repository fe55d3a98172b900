// Stand-in for the MagpieX base library's view attributes: the app declares them; they are found by name.
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

final class Attrs {
    private final TypedArray[] mValues;

    Attrs(Context context, AttributeSet set, String... names) {
        mValues = new TypedArray[names.length];
        for (int i = 0; i < names.length; i++) {
            int id = context.getResources().getIdentifier(names[i], "attr", context.getPackageName());
            if (set != null && id != 0) {
                mValues[i] = context.obtainStyledAttributes(set, new int[]{id});
            }
        }
    }

    private boolean has(int i) {
        return mValues[i] != null && mValues[i].hasValue(0);
    }

    CharSequence text(int i) {
        return has(i) ? mValues[i].getText(0) : null;
    }

    CharSequence[] texts(int i) {
        return has(i) ? mValues[i].getTextArray(0) : null;
    }

    int resId(int i) {
        return has(i) ? mValues[i].getResourceId(0, 0) : 0;
    }

    boolean bool(int i, boolean def) {
        return has(i) ? mValues[i].getBoolean(0, def) : def;
    }

    int color(int i, int def) {
        return has(i) ? mValues[i].getColor(0, def) : def;
    }

    void recycle() {
        for (TypedArray a : mValues) {
            if (a != null) {
                a.recycle();
            }
        }
    }
}
