// Stand-in for the keqiang indexbar library: a vertical letter bar; touching a letter reports it and its section.
package com.keqiang.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndexBar extends View {

    public interface OnLetterChosenListener {
        void onChosen(String letter, int section);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mLetters = new String[0];
    private OnLetterChosenListener mListener;
    private int mChosen = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.GRAY);
    }

    public void setLetters(String[] letters) {
        mLetters = letters == null ? new String[0] : letters;
        mChosen = -1;
        invalidate();
    }

    public void setOnLetterChosenListener(OnLetterChosenListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetters.length == 0) {
            return;
        }
        float cell = (float) getHeight() / mLetters.length;
        mPaint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < mLetters.length; i++) {
            mPaint.setFakeBoldText(i == mChosen);
            canvas.drawText(mLetters[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChosen = -1;
            invalidate();
            return true;
        }
        int index = Math.max(0, Math.min(mLetters.length - 1, (int) (event.getY() * mLetters.length / getHeight())));
        if (index != mChosen) {
            mChosen = index;
            invalidate();
            if (mListener != null) {
                mListener.onChosen(mLetters[index], index);
            }
        }
        return true;
    }
}
