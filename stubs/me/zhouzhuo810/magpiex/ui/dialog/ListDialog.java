// Stand-in for the MagpieX base library's ListDialog: a titled list of choices.
package me.zhouzhuo810.magpiex.ui.dialog;

import android.content.Context;

import java.util.Arrays;

public class ListDialog extends BaseDialog {

    public interface OnItemClick {
        void onItemClick(int position, String item);
    }

    public ListDialog(Context context, CharSequence title, String[] items, boolean cancelable, OnItemClick click) {
        super(context, cancelable, false);
        addTitle(title);
        addItems(Arrays.asList(items), false, position -> {
            if (click != null) {
                click.onItemClick(position, items[position]);
            }
        });
    }
}
