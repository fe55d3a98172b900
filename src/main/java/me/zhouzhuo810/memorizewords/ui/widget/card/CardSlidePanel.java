/*
 * Keeps four inflated card views, top card first in `views` and last in child order, bound to
 * adapter indexes isShowing..isShowing+3. A ViewDragHelper moves only the top card. Releasing it
 * past a quarter of the width, or with a fling the same way, settles it off-screen; otherwise it
 * springs back. When settling ends after a throw, onVanished moves that view to the bottom,
 * advances isShowing, rebinds the view four indexes on and notifies the listener. applyStack
 * scales and shifts the lower cards as the drag progresses. refresh, run by the adapter's
 * notifyDataSetChanged, cancels any drag and rebinds all four cards from isShowing.
 */
package me.zhouzhuo810.memorizewords.ui.widget.card;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of four card views. The top one is dragged away to either side to show the next;
 * the card that left is rebound at the bottom of the stack.
 */
public class CardSlidePanel extends FrameLayout {
    /**
     * Views with no item to show are made INVISIBLE rather than removed, so the four views always
     * exist once an adapter is set.
     */
    private static final int VIEW_COUNT = 4;
    /**
     * Each stack level shrinks a card by 5%, e.g. level 2 gives scale 0.9.
     */
    private static final float SCALE_STEP = 0.05f;

    /** views.get(0) is the card on top, the last child of the layout. */
    private final List<View> views = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private final float density;
    private CardAdapter adapter;
    private CardSwitchListener listener;
    /**
     * Adapter index of the top card; it equals count() once every card has gone, and dragging then
     * stops.
     */
    private int isShowing;
    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean canDrag;
    /**
     * True from a throwing release until onVanished or refresh runs; while set no card can be
     * captured.
     */
    private boolean vanishing;
    /**
     * 1 for a throw to the right and 0 for the left, recorded at release for onCardVanish.
     */
    private int direction;
    /**
     * originLeft/originTop are the top card's rest position; dx/dy are its current offset from
     * there and persist so onLayout can restore it.
     */
    private int originLeft, originTop, dx, dy;
    /**
     * The last value given to applyStack, applied again after each layout.
     */
    private float progress;

    public interface CardSwitchListener {
        /** The card of this index is now on top. */
        void onShow(int index);

        /** The card of this index left to the left (direction 0) or to the right (1). */
        void onCardVanish(int index, int direction);

        /** The last card left. */
        void onCardComplete();
    }

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Capture is refused during a throw, for any card but the top one, and when no
                // cards remain.
                return !vanishing && !views.isEmpty() && child == views.get(0) && isShowing < count();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // The current offset is subtracted so that grabbing a card that is still springing
                // back keeps the origin at its rest position.
                originLeft = capturedChild.getLeft() - dx;
                originTop = capturedChild.getTop() - dy;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int d) {
                // No clamping: the card follows the finger anywhere, even outside the panel.
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int d) {
                return top;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero horizontal range lets the helper accept horizontal moves as drags even
                // when the card's own children handle touches.
                return getWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int ddx, int ddy) {
                dx = left - originLeft;
                dy = top - originTop;
                // Stack progress is |dx| over a third of the width, capped at 1; e.g. width 900
                // and dx 150 gives 150/301 ≈ 0.5. The +1 avoids dividing by zero at width 0.
                applyStack(Math.min(1f, Math.abs(dx) / (getWidth() / 3f + 1)));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // A fling counts only above 800 dp per second and in the direction the card is
                // already offset (xvel and dx have the same sign).
                boolean fling = Math.abs(xvel) > 800 * density && xvel * dx > 0;
                // Integer division: at width 900 the card must be more than 225 px off to be
                // thrown. It settles just past the right edge, or fully past the left one,
                // drifting a further half of dy vertically.
                if (Math.abs(dx) > getWidth() / 4 || fling) {
                    vanishing = true;
                    direction = dx > 0 ? 1 : 0;
                    dragHelper.settleCapturedViewAt(dx > 0 ? getWidth() : -child.getWidth(), child.getTop() + dy / 2);
                } else {
                    dragHelper.settleCapturedViewAt(originLeft, originTop);
                }
                // Starts the computeScroll loop that drives the settle animation.
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state != ViewDragHelper.STATE_IDLE) {
                    return;
                }
                if (vanishing) {
                    // Called while drawing: the views are reordered afterwards.
                    post(CardSlidePanel.this::onVanished);
                } else {
                    // After springing back the offset is cleared, so the next layout leaves the
                    // card in place, and the stack returns to rest.
                    dx = 0;
                    dy = 0;
                    applyStack(0);
                }
            }
        });
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        this.listener = listener;
    }

    public void setAdapter(CardAdapter adapter) {
        this.adapter = adapter;
        // Any earlier card views are dropped; four fresh ones are inflated from the new adapter's
        // layout.
        removeAllViews();
        views.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < VIEW_COUNT; i++) {
            View view = inflater.inflate(adapter.getLayoutId(), this, false);
            views.add(view);
            // Adding at index 0 puts later views under earlier ones, so views.get(0) ends up as
            // the last child and is drawn on top.
            addView(view, 0);
        }
        // From here on the adapter's notifyDataSetChanged calls refresh.
        adapter.setObserver(this::refresh);
        // Binds and reports the first card right away, from the current isShowing.
        refresh();
    }

    /** The index of the card on top after the next notifyDataSetChanged(). */
    public void setIsShowing(int index) {
        isShowing = index;
    }

    /** Lets the adapter update the background of the four cards. */
    public void updateTopFourCard() {
        for (View view : views) {
            adapter.updateBg(view);
        }
    }

    /** Lets the adapter update what the four cards show and hide. */
    public void updateTopFourCardVisible() {
        for (View view : views) {
            adapter.updateVisible(view);
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void refresh() {
        vanishing = false;
        // Cancels any capture or settle in progress, and a pending onVanished then returns early
        // because vanishing is now false.
        dragHelper.abort();
        dx = 0;
        dy = 0;
        for (int i = 0; i < views.size(); i++) {
            bind(views.get(i), isShowing + i);
        }
        // A new layout with dx and dy at zero puts a moved card back at its layout position.
        requestLayout();
        applyStack(0);
        // onShow is reported only while a card remains at isShowing.
        if (listener != null && isShowing < count()) {
            listener.onShow(isShowing);
        }
    }

    private void bind(View view, int index) {
        if (index < count()) {
            adapter.bindView(view, index);
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(INVISIBLE);
        }
    }

    private void onVanished() {
        // refresh may have run between the post and this call; it already rebound everything, so
        // nothing more is done.
        if (!vanishing) {
            return;
        }
        vanishing = false;
        dx = 0;
        dy = 0;
        View view = views.remove(0);
        views.add(view);
        // Moving the view to child index 0 draws it under the other three.
        removeView(view);
        addView(view, 0);
        // index keeps the card that left; e.g. isShowing 5 reports card 5, moves on to 6 and
        // rebinds this view to 9.
        int index = isShowing++;
        bind(view, isShowing + VIEW_COUNT - 1);
        applyStack(0);
        if (listener != null) {
            listener.onCardVanish(index, direction);
            // Either the next card is announced or, when none is left, completion is reported.
            if (isShowing < count()) {
                listener.onShow(isShowing);
            } else {
                listener.onCardComplete();
            }
        }
    }

    /** Cards below the top shrink and peek out below it; p (0..1) moves them one place up. */
    private void applyStack(float p) {
        progress = p;
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // The top card stays at level 0; the others move up by p, capped at level 2. E.g. at p
            // 0.5 the levels are 0, 0.5, 1.5 and 2, and at rest the last two cards share level 2.
            float level = i == 0 ? 0 : Math.min(i - p, VIEW_COUNT - 2);
            view.setPivotX(view.getWidth() / 2f);
            // The bottom-centre pivot keeps each shrunk card's bottom edge in place, and the 8 dp
            // per level pushes it down to peek out, e.g. level 2 at density 3 moves it 48 px.
            view.setPivotY(view.getHeight());
            view.setScaleX(1 - SCALE_STEP * level);
            view.setScaleY(1 - SCALE_STEP * level);
            view.setTranslationY(level * 8 * density);
        }
    }

    /**
     * x and y are panel coordinates of the ACTION_DOWN.
     */
    private boolean canDragAt(int x, int y) {
        if (views.isEmpty() || isShowing >= count() || vanishing) {
            return false;
        }
        View top = views.get(0);
        Rect area = adapter.obtainDraggableArea(top);
        // The draggable area is already in panel coordinates, so it is compared directly.
        if (area != null && !area.contains(x, y)) {
            return false;
        }
        Rect notArea = adapter.obtainNotDraggableArea(top);
        if (notArea != null) {
            // The not-draggable area comes in card coordinates and is shifted by the card's
            // position before the test.
            notArea.offset(top.getLeft(), top.getTop());
            return !notArea.contains(x, y);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            canDrag = canDragAt((int) ev.getX(), (int) ev.getY());
        }
        // The gesture is taken from the children only if it started on a draggable spot and the
        // helper sees a drag.
        return canDrag && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture rejected at ACTION_DOWN is not consumed, so others can handle it.
        if (!canDrag) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle one frame at a time; when it ends the helper goes idle, which fires
        // onViewDragStateChanged.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout while the top card is away puts it back where it was dragged to.
        if (!views.isEmpty() && (dx != 0 || dy != 0)) {
            views.get(0).offsetLeftAndRight(dx);
            views.get(0).offsetTopAndBottom(dy);
        }
        // Layout may reset transforms of newly placed views, so the current stack progress is
        // applied again.
        applyStack(progress);
    }
}
