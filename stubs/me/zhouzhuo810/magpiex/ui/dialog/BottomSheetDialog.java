// Stand-in for the MagpieX base library's BottomSheetDialog: a list of items at the bottom of the screen.
package me.zhouzhuo810.magpiex.ui.dialog;

import android.content.Context;

import java.util.List;

public class BottomSheetDialog extends BaseDialog {

    public interface OnItemClick<T> {
        void onItemClick(int position, T item);
    }

    /**
     * Items show as their {@code toString()}.
     */
    public <T> BottomSheetDialog(Context context, List<T> items, boolean alignLeft, boolean cancelable, OnItemClick<T> click) {
        super(context, cancelable, true);
        addItems(items, alignLeft, position -> {
            if (click != null) {
                click.onItemClick(position, items.get(position));
            }
        });
    }
}
