/*
 * Shows a rotating list of word entries, one at a time, in a strip with a scrolling text view,
 * advancing on a repeating timer. On attach it restores the last index when position memory is
 * enabled, builds the text view, reads the display settings and starts the timer at once; on
 * detach it saves the index and stops the timer. Each tick moves curPosition forward with
 * wraparound, may speak the word, and fills the text at once or after two seconds. A quick double
 * tap toggles pause and resume, and a single tap speaks the current word; duration is static, so
 * all instances share it.
 */
package me.zhouzhuo810.memorizewords.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.DrawableUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.ui.widget.Danmaku.DataEntity;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class StatusWord extends LinearLayout {

    /**
     * -1 means nothing shown yet; nextWord increments before reading, so the first tick shows
     * index 0.
     */
    private int curPosition = -1;
    private CarouselTextView mTvTrans;
    private List mList;
    private Disposable mInterval;
    /**
     * Static, so a value read by one instance's updateSetting or updateDuration applies to every
     * instance; zero is replaced by 10 when the timer starts.
     */
    private static int duration = 10;
    private boolean showButton;
    private boolean isTouching;
    private boolean isDoubleClick;
    private long lastDownTime;
    private long lastUpTime;
    private boolean showVoice;
    private int voiceType;

    public StatusWord(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        updateWidth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SpUtil.getBoolean("sp_key_of_memory_posiiton_enable", false)) {
            // The saved value is the index last shown; one is subtracted because startTimerTask(0)
            // calls nextWord immediately, which increments. Saved 5 becomes 4, and the first tick
            // shows 5 again.
            curPosition = SpUtil.getInt("sp_key_of_toast_last_index", 0) - 1;
            // If the list is not set yet the count is 0, so any restored position of 0 or more
            // falls back to -1.
            if (curPosition >= getItemCount()) {
                curPosition = -1;
            }
        }
        // Must run before updateSetting, which uses mTvTrans without a null check.
        addChildView();
        updateSetting();
        startTimerTask(0);
    }

    private int getItemCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }


    private void startTimerTask(long delay) {
        stopTimerTask();
        if (duration == 0) {
            duration = 10;
        }

        // First emission comes after delay, then one every duration seconds; onTouchEvent treats a
        // null mInterval as paused.
        mInterval = RxHelper.interval(delay, duration, TimeUnit.SECONDS, new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                nextWord();
            }
        });
    }

    private void nextWord() {
        if (mList == null) {
            mList = new ArrayList();
        }

        // Wraps to the start: with 3 items, position 2 becomes 0. With an empty list the position
        // becomes 0 and the range check below returns.
        if (curPosition + 1 < getItemCount()) {
            curPosition++;
        } else {
            curPosition = 0;
        }

        if (curPosition < 0 || curPosition >= getItemCount()) {
            return;
        }
        DataEntity dataEntity = (DataEntity) mList.get(curPosition);
        if (SpUtil.getBoolean("sp_key_of_auto_speak_dan_ma_ku", false)) {
            if (dataEntity.english) {
                MyApplication.speakEnglish(dataEntity.word);
            } else {
                MyApplication.speakOther(dataEntity.word, dataEntity.mp3);
            }
        }

        // The delayed translation is skipped for index 0. The text is cleared first so the
        // previous word does not stay visible during the two seconds.
        if (curPosition != 0 && SpUtil.getBoolean("sp_key_of_toast_delay_show_ch", false)) {
            if (mTvTrans != null) {
                mTvTrans.setText(null);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Compares by reference so that a post left over from a word the timer has
                    // already moved past does not overwrite the newer word.
                    if (curPosition >= 0 && curPosition < getItemCount() && mList.get(curPosition) == dataEntity) {
                        fillWord(dataEntity);
                    }
                }
            }, 2000);
        } else {
            fillWord(dataEntity);
        }
    }

    private String getShowText(DataEntity dataEntity) {
        if (showVoice) {
            // Type 1 picks the UK pronunciation, any other value the US one. "abc" becomes "[abc]
            // trans"; a value already starting with "[" is kept as it is.
            String voiceStr = voiceType == 1 ? dataEntity.ukVoice : dataEntity.usVoice;
            if (voiceStr == null) {
                return dataEntity.trans;
            } else if (voiceStr.startsWith("[")) {
                return voiceStr + " " + dataEntity.trans;
            } else {
                return "[" + voiceStr + "] " + dataEntity.trans;
            }
        } else {
            return dataEntity.trans;
        }
    }


    /**
     * Leaves mInterval set if it was already disposed, so only disposal through this method makes
     * it null.
     */
    private void stopTimerTask() {
        if (mInterval != null && !mInterval.isDisposed()) {
            mInterval.dispose();
            mInterval = null;
        }
    }

    /**
     * Dims the text and stops the timer; the null mInterval lets the next double tap resume.
     */
    public void pause() {
        if (mTvTrans != null) {
            mTvTrans.setAlpha(0.6f);
            mTvTrans.pause();
        }
        stopTimerTask();
    }

    public void resume() {
        // Steps back one because startTimerTask(0) advances immediately, so the current word is
        // shown again. Position 0 steps back to -1, so index 0 is shown again.
        if (curPosition >= 0) {
            curPosition--;
        }
        if (mTvTrans != null){
            mTvTrans.setAlpha(1f);
            mTvTrans.resume(0);
        }
        startTimerTask(0);
    }

    private void addChildView() {
        updateBg();
        // The same scaled 15 serves as outer padding, text padding and the vertical margins.
        int paddingHor = SimpleUtil.getScaledValue(15);
        int textSize = SimpleUtil.getScaledValue(15);
        setPadding(paddingHor, 0, paddingHor, 0);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int textSizeData = SimpleUtil.getScaledValue(30);
        int textColor = SpUtil.getInt("sp_key_of_status_text_color", Color.WHITE);

        mTvTrans = new CarouselTextView(getContext());
        mTvTrans.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeData);
        mTvTrans.setPadding(textSize, 0, textSize, 0);
        mTvTrans.setTextColor(textColor);

        // Zero width with weight 1 makes the text view fill the row's remaining width.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.topMargin = textSize;
        params.bottomMargin = textSize;
        addView(mTvTrans, params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stores the index last shown, or -1; onAttachedToWindow subtracts one when restoring it.
        SpUtil.putInt("sp_key_of_toast_last_index", curPosition);
        stopTimerTask();
        // Clears the children so the next attach's addChildView does not add a second text view.
        removeAllViews();
    }

    public void setData(List<DataEntity> mList) {
        this.mList = mList;
    }

    /**
     * Needs mTvTrans to exist, so it only works after addChildView. A new duration takes effect
     * only when the timer restarts.
     */
    public void updateSetting() {
        int textSizeData = SimpleUtil.getScaledValue(30);
        mTvTrans.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeData);

        int textColor = SpUtil.getInt("sp_key_of_status_text_color", Color.WHITE);
        mTvTrans.setTextColor(textColor);

        duration = SpUtil.getInt("sp_key_of_status_gap_duration", 10);

        showVoice = SpUtil.getBoolean("sp_key_of_show_speech", false);
        voiceType = SpUtil.getInt("sp_key_of_speak_type", 1);

        updateBg();
    }

    private void updateBg() {
        int bgColor = SpUtil.getInt("sp_key_of_status_bg_color", 0x4d000000);
        setBackground(new DrawableUtil.ShapeBuilder()
                .color(bgColor)
                .radius(10)
                .build());
    }

    public void updateDuration() {
        duration = SpUtil.getInt("sp_key_of_status_gap_duration", 10);
        // Restarting with delay 0 also moves to the next word at once.
        startTimerTask(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isTouching = true;
                long now = System.currentTimeMillis();
                // Two downs within 200 ms count as a double tap; the nonzero check keeps the first
                // touch from matching.
                if (now - lastDownTime < 200 && lastDownTime != 0) {
                    isDoubleClick = true;
                    // 双击
                    if (mInterval == null) {
                        resume();
                    } else {
                        pause();
                    }
                } else {
                    isDoubleClick = false;
                }
                lastDownTime = System.currentTimeMillis();
                // Returning true from DOWN lets the view receive the MOVE and UP events that
                // follow.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // The second tap of a double tap does not speak. Speech waits 200 ms and runs only
                // if no new down has come after this up, so starting a double tap cancels it.
                if (!isDoubleClick) {
                    showButton = !showButton;
                    if (curPosition < 0 || curPosition >= getItemCount()) {
                        break;
                    }
                    DataEntity dataEntity = (DataEntity) mList.get(curPosition);
                    // Speaks only when tap-to-speak is on and the other word-speak option is off.
                    if (SpUtil.getBoolean("sp_key_of_click_speak_toast", true) &&
                            !SpUtil.getBoolean("sp_key_of_click_toast_word_speak", false)) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (lastDownTime < lastUpTime && !isDoubleClick) {
                                    if (dataEntity.english) {
                                        MyApplication.speakEnglish(dataEntity.word);
                                    } else {
                                        MyApplication.speakOther(dataEntity.word, dataEntity.mp3);
                                    }
                                }
                            }
                        }, 200);
                    }
                }
                lastUpTime = System.currentTimeMillis();
                isTouching = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                break;
            }
        }
        return false;
    }

    private void fillWord(DataEntity dataEntity) {
        if (mTvTrans != null) {
            // Markdown entries go through LatexUtil.setText with the marquee off. Others include
            // the pronunciation text and are padded with four spaces on each side for the
            // scrolling marquee.
            if (dataEntity.markdown) {
                mTvTrans.useMarquee(false);
                LatexUtil.setText(mTvTrans, "    " + dataEntity.word + " " + dataEntity.trans + "    ");
            } else {
                mTvTrans.useMarquee(true);
                LatexUtil.setWaKong(mTvTrans, "    " + dataEntity.word + " " + getShowText(dataEntity) + "    ");
            }
        }
    }

    public void setTouching(boolean value) {
    }

    public void updateWidth() {
        // Defaults to half the screen width. Runs from the constructor, so the view has its size
        // before it is attached.
        int width = SpUtil.getInt("sp_key_of_width_status", DisplayUtil.getScreenWidth() / 2);
        setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
