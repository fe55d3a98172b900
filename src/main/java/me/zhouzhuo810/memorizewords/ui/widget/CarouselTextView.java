package me.zhouzhuo810.memorizewords.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that, when wider than the view, scrolls to its end, waits, jumps back and
 * starts again. It can be paused and resumed, or switched to plain multi-line text.
 */
public class CarouselTextView extends TextView {
    private static final int FRAME_MS = 16;
    private static final int WAIT_MS = 1500;

    private boolean marquee = true;
    private boolean paused;
    private final int step = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int overflow = overflow();
            if (paused || !marquee || overflow <= 0) {
                return;
            }
            if (getScrollX() >= overflow) {
                scrollTo(0, 0);
                postDelayed(this, WAIT_MS);
            } else {
                scrollTo(Math.min(getScrollX() + step, overflow), 0);
                postDelayed(this, getScrollX() >= overflow ? WAIT_MS : FRAME_MS);
            }
        }
    };

    public CarouselTextView(Context context) {
        this(context, null);
    }

    public CarouselTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    /**
     * True: one scrolling line. False: the whole text wraps over as many lines as it needs.
     */
    public void useMarquee(boolean use) {
        if (marquee != use) {
            marquee = use;
            setSingleLine(use);
        }
        restart(0);
    }

    public void pause() {
        paused = true;
        removeCallbacks(tick);
    }

    /**
     * Scrolls on from the given offset in pixels (0: from the start of the text).
     */
    public void resume(int scrollX) {
        paused = false;
        restart(scrollX);
    }

    private void restart(int scrollX) {
        removeCallbacks(tick);
        scrollTo(marquee ? Math.max(0, Math.min(scrollX, overflow())) : 0, 0);
        postDelayed(tick, WAIT_MS);
    }

    private int overflow() {
        Layout layout = getLayout();
        if (!marquee || layout == null || layout.getLineCount() == 0) {
            return 0;
        }
        int visible = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        return (int) Math.ceil(layout.getLineWidth(0)) - visible;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called while the super constructor runs, before the fields exist.
        if (tick != null) {
            restart(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        restart(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
