/*
 * Builds one radio button per item at runtime inside the layout's RadioGroup and closes on the
 * first tap, reporting the tapped position and its text. Buttons are added in list order, so
 * button i shows items.get(i); a checkedIndex outside 0..size-1 leaves no button checked.
 */
package me.zhouzhuo810.memorizewords.ui.widget.dialog;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

import java.util.List;

import me.zhouzhuo810.memorizewords.R;

/**
 * A title, an optional subtitle and a list of choices, one of them checked; a tap on a choice
 * closes the popup and reports it.
 */
public class SingleChosePopup extends CenterPopupView {
    private final CharSequence title;
    private final CharSequence subtitle;
    private final List<CharSequence> items;
    private final int checkedIndex;
    private final OnSingleChoseListener listener;

    public interface OnSingleChoseListener {
        void onChosen(int index, CharSequence text);
    }

    public SingleChosePopup(Context context, CharSequence title, CharSequence subtitle, List<CharSequence> items, int checkedIndex, OnSingleChoseListener listener) {
        super(context);
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
        this.checkedIndex = checkedIndex;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_single_chose;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_chose_title)).setText(title);
        TextView tvSubtitle = findViewById(R.id.tv_chose_subtitle);
        // A null subtitle leaves the view with the visibility the layout gives it; only a non-null
        // subtitle is made visible.
        if (subtitle != null) {
            tvSubtitle.setText(subtitle);
            tvSubtitle.setVisibility(VISIBLE);
        }
        RadioGroup group = findViewById(R.id.rg_chose);
        // Density turns the 44dp minimum row height into pixels, e.g. 44 * 3.0 = 132 px.
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // RadioGroup.check works by id, so each button needs its own generated id before it
            // can be checked.
            button.setId(generateViewId());
            button.setText(items.get(i));
            button.setMinHeight((int) (44 * d));
            group.addView(button);
            if (i == checkedIndex) {
                // The button is checked only after addView, since the group looks the id up among
                // its own children.
                group.check(button.getId());
            }
            // A final copy of i is captured so each click reports its own position, not the loop's
            // last value.
            final int index = i;
            button.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onChosen(index, items.get(index));
                }
            });
        }
    }
}
