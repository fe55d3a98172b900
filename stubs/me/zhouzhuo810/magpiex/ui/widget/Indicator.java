// Stand-in for the MagpieX base library's Indicator: text tabs of a ViewPager with an underline that follows the page.
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class Indicator extends LinearLayout {

    private final Paint mPaint = new Paint();
    private int mColorNormal = 0xFF888888;
    private int mColorSelect = 0xFF333333;
    private ViewPager mViewPager;
    private int mPosition;
    private float mOffset;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(mColorSelect);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setText(adapter.getPageTitle(i));
            tv.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                mOffset = 0;
                update();
            }
        });
        update();
    }

    public void updateText(int position, String text) {
        if (position < getChildCount()) {
            ((TextView) getChildAt(position)).setText(text);
        }
    }

    public Indicator setUnderlineColor(int color) {
        mPaint.setColor(color);
        return this;
    }

    public Indicator setTabTextColorSelect(int color) {
        mColorSelect = color;
        return this;
    }

    public Indicator update() {
        int selected = mViewPager == null ? -1 : mViewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? mColorSelect : mColorNormal);
        }
        invalidate();
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float tab = (float) getWidth() / getChildCount();
        float left = (mPosition + mOffset) * tab + tab / 4;
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, left + tab / 2, getHeight(), mPaint);
    }
}
