// Stand-in for the MagpieX base library's TitleBar: left part, centred title and right part, built in code.
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * XML attributes (declared by the app, found by name): ttb_titleText, ttb_leftImg, ttb_showLeftImg
 * (default true, with a back arrow when ttb_leftImg is unset), ttb_rightImg, ttb_rightText.
 */
public class TitleBar extends FrameLayout {

    public interface OnLeftClickListener {
        void onClick(ImageView iv, MarkView mv, TextView tv);
    }

    public interface OnRightClickListener {
        void onClick(ImageView iv, MarkView mv, TextView tv);
    }

    public interface OnTitleClick {
        void onLeftClick(ImageView iv, MarkView mv, TextView tv);

        void onRightClick(ImageView iv, MarkView mv, TextView tv);

        void onTitleClick(TextView tv);
    }

    private final LinearLayout mLlLeft;
    private final LinearLayout mLlRight;
    private final ImageView mIvLeft;
    private final ImageView mIvRight;
    private final MarkView mMvLeft;
    private final MarkView mMvRight;
    private final TextView mTvLeft;
    private final TextView mTvRight;
    private final TextView mTvTitle;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Attrs a = new Attrs(context, attrs, "ttb_titleText", "ttb_leftImg", "ttb_showLeftImg", "ttb_rightImg", "ttb_rightText");
        int pad = dp(12);
        setMinimumHeight(dp(48));
        mLlLeft = new LinearLayout(context);
        mLlLeft.setGravity(Gravity.CENTER_VERTICAL);
        mLlLeft.setPadding(pad, 0, pad, 0);
        mIvLeft = icon(a.bool(2, true) ? (a.resId(1) != 0 ? a.resId(1) : androidx.appcompat.R.drawable.abc_ic_ab_back_material) : 0);
        mMvLeft = new MarkView(context);
        mTvLeft = text(null, 14);
        mLlLeft.addView(mIvLeft);
        mLlLeft.addView(mMvLeft);
        mLlLeft.addView(mTvLeft);
        addView(mLlLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));

        mTvTitle = text(a.text(0), 18);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setSingleLine();
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = lp.rightMargin = dp(80);
        addView(mTvTitle, lp);

        mLlRight = new LinearLayout(context);
        mLlRight.setGravity(Gravity.CENTER_VERTICAL);
        mLlRight.setPadding(pad, 0, pad, 0);
        mTvRight = text(a.text(4), 14);
        mIvRight = icon(a.resId(3));
        mMvRight = new MarkView(context);
        mLlRight.addView(mTvRight);
        mLlRight.addView(mIvRight);
        mLlRight.addView(mMvRight);
        addView(mLlRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        a.recycle();
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView text(CharSequence s, float sp) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    private ImageView icon(int resId) {
        ImageView iv = new ImageView(getContext());
        iv.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
        if (resId != 0) {
            iv.setImageDrawable(AppCompatResources.getDrawable(getContext(), resId));
            iv.setColorFilter(Color.WHITE);
        } else {
            iv.setVisibility(View.GONE);
        }
        return iv;
    }

    public LinearLayout getLlLeft() {
        return mLlLeft;
    }

    public LinearLayout getLlRight() {
        return mLlRight;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvRight() {
        return mTvRight;
    }

    public void setOnLeftClickListener(OnLeftClickListener l) {
        mLlLeft.setOnClickListener(v -> l.onClick(mIvLeft, mMvLeft, mTvLeft));
    }

    public void setOnRightClickListener(OnRightClickListener l) {
        mLlRight.setOnClickListener(v -> l.onClick(mIvRight, mMvRight, mTvRight));
    }

    public void setOnTitleClickListener(OnTitleClick l) {
        mLlLeft.setOnClickListener(v -> l.onLeftClick(mIvLeft, mMvLeft, mTvLeft));
        mLlRight.setOnClickListener(v -> l.onRightClick(mIvRight, mMvRight, mTvRight));
        mTvTitle.setOnClickListener(v -> l.onTitleClick(mTvTitle));
    }
}
