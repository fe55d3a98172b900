package me.zhouzhuo810.memorizewords.ui.widget.card;

import android.graphics.Rect;
import android.view.View;

/**
 * Supplies the cards of a CardSlidePanel: one layout, bound again for each index it shows.
 */
public abstract class CardAdapter {
    private Runnable observer;

    public abstract int getCount();

    public abstract int getLayoutId();

    public abstract Object getItem(int index);

    /** Where the card can be grabbed, in the panel's coordinates; null: the whole card. */
    public abstract Rect obtainDraggableArea(View view);

    /** Where the card can't be grabbed, in the card's coordinates; null: nowhere. */
    public abstract Rect obtainNotDraggableArea(View view);

    public abstract void bindView(View view, int index);

    public abstract void updateBg(View view);

    public abstract void updateVisible(View view);

    /** Rebinds the panel's cards, from the card it shows. */
    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    void setObserver(Runnable observer) {
        this.observer = observer;
    }
}
