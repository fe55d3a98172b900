/*
 * Shows a horizontal bar that steps through a list of word entries on a repeating timer,
 * displaying each word, its translation and optional phonetic text, with previous, next, details,
 * "ing" and done buttons. The caller hands over the list with setData; onAttachedToWindow may
 * restore a saved index, builds the child views, applies preferences and starts the timer, whose
 * ticks call nextWord. The index curPosition is shared by the timer, the buttons, removal and
 * touch handling, and several paths step it back by one so the next step re-shows a word. A double
 * tap pauses or resumes the timer; a single tap toggles the action buttons and may speak the word.
 * On detach the index is saved and the timer stopped; the update methods dereference child views,
 * so they belong after attach.
 */
package me.zhouzhuo810.memorizewords.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.ColorUtil;
import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.DrawableUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.WordDetailsActivity;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class ToastView extends LinearLayout {

    /**
     * Index into mList of the word on screen; -1 means none shown yet, so the next forward step
     * lands on 0.
     */
    private int curPosition = -1;
    /**
     * Running timer subscription; click handlers and the double tap treat null as the paused
     * state.
     */
    private Disposable mInterval;
    /**
     * Holds the list reference from setData; remove() mutates this same object, so the caller's
     * list shrinks too.
     */
    private List mList;
    private CarouselTextView mTvTrans;
    private TextView mTvWord;
    private ImageView mIvDetails;
    private ImageView mIvIng;
    private ImageView mIvDone;
    private int mOrientation;
    private boolean showVoice;
    /**
     * 1 selects the UK phonetic text in getShowText, any other value the US one.
     */
    private int voiceType;

    /**
     * Seconds between timer ticks; static, so it is shared by every instance.
     */
    private static int duration = 10;
    private long lastDownTime;
    private long lastUpTime;
    private ImageView mIvLast;
    private ImageView mIvNext;
    private boolean showButton;
    private boolean isTouching;
    /**
     * Set on a second ACTION_DOWN within 200 ms of the previous one; it suppresses the single-tap
     * actions on the matching ACTION_UP and in the delayed speak check.
     */
    private boolean isDoubleClick;

    public ToastView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Assumes portrait until updateScreenOrientation reports otherwise, so useOrientation has
        // a value for the first layout.
        mOrientation = Configuration.ORIENTATION_PORTRAIT;
        useOrientation(mOrientation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean positionEnable = SpUtil.getBoolean("sp_key_of_memory_posiiton_enable", false);
        if (positionEnable) {
           // step back one, the timer's first tick advances to the saved word
           curPosition = SpUtil.getInt("sp_key_of_toast_last_index", 0)-1;
           // A saved index beyond the current list restarts from the beginning, e.g. saved 5 with
           // 3 words gives 4, which is out of range, so -1 and the first tick shows index 0.
           if (curPosition>=getItemCount()){
                curPosition = -1;
           }
        }
        // Children must exist before updateSetting, which dereferences them; a zero delay makes
        // the first word appear at once.
        addChildView();
        updateSetting();
        startTimerTask(0);
    }

    private int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Stops any running subscription first so only one timer exists; the first tick comes after
     * initDelay seconds, then every duration seconds.
     */
    private void startTimerTask(long initDelay) {
        stopTimerTask();
        // A stored gap of 0 would give a zero-second period, so it falls back to 10.
        if (duration == 0) {
            duration = 10;
        }
        mInterval = RxHelper.interval(initDelay, duration, TimeUnit.SECONDS, new Consumer<Long>() {
            @Override
            public void accept(Long l) {
                nextWord();
            }
        });
    }

    /**
     * Steps backwards with wrap-around (with 3 words, index 0 goes to 2), then shows the word,
     * speaks it if auto-speak is on, refreshes the buttons and fills the translation. On an empty
     * list the index becomes -1 and nothing is shown.
     */
    private void lastWord() {
        if (mList == null) {
            mList = new ArrayList();
        }
        if (curPosition-1>=0){
            curPosition--;
        }else{
            curPosition = getItemCount()-1;
        }
        if (curPosition < 0 || curPosition>=getItemCount()){
            return;
        }

        Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);
        if (mTvWord != null) {
            mTvWord.setText(dataEntity.word);
        }
        if (SpUtil.getBoolean("sp_key_of_auto_speak_dan_ma_ku", false)) {
            if (dataEntity.english) {
                MyApplication.speakEnglish(dataEntity.word);
            } else {
                MyApplication.speakOther(dataEntity.word, dataEntity.mp3);
            }
        }

        updateButtonShow();

        // With delayed translation on, the translation is blanked and filled 2 s later, except at
        // index 0, which fills at once.
        if (curPosition != 0 && SpUtil.getBoolean("sp_key_of_toast_delay_show_ch", false)) {
            if (mTvTrans != null) {
                mTvTrans.setText(null);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Identity check against the captured entry, so a word changed during the 2 s
                    // wait never receives this older translation.
                    if (curPosition >= 0 && curPosition < getItemCount() && mList.get(curPosition) == dataEntity) {
                        fillWord(dataEntity);
                    }
                }
            }, 2000);
        } else {
            fillWord(dataEntity);
        }
    }

    /**
     * Timer ticks and the next button land here; steps forward with wrap-around (with 3 words,
     * index 2 goes to 0, and -1 goes to 0).
     */
    private void nextWord() {
        if (mList == null) {
            mList = new ArrayList();
        }
        if (curPosition + 1 < getItemCount()) {
            curPosition++;
        } else {
            curPosition = 0;
        }
        // Only an empty list reaches this: the index is set to 0 and nothing is shown.
        if (curPosition < 0 || curPosition >= getItemCount()) {
            return;
        }
        Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);

        if (mTvWord != null) {
            mTvWord.setText(dataEntity.word);
        }
        if (SpUtil.getBoolean("sp_key_of_auto_speak_dan_ma_ku", false)) {
            if (dataEntity.english) {
                MyApplication.speakEnglish(dataEntity.word);
            } else {
                MyApplication.speakOther(dataEntity.word, dataEntity.mp3);
            }
        }

        updateButtonShow();

        if (curPosition != 0 && SpUtil.getBoolean("sp_key_of_toast_delay_show_ch", false)) {
            if (mTvTrans != null) {
                mTvTrans.setText(null);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (curPosition >= 0 && curPosition < getItemCount() && mList.get(curPosition) == dataEntity) {
                        fillWord(dataEntity);
                    }
                }
            }, 2000);
        } else {
            fillWord(dataEntity);
        }
    }

    /**
     * Builds the translation line; with phonetics on, the chosen phonetic text is put in front,
     * e.g. "abc" and "x" give "[abc] x", while "[abc]" keeps its own brackets, giving "[abc] x". A
     * missing phonetic leaves the translation alone.
     */
    private String getShowText(Danmaku.DataEntity dataEntity) {
        if (showVoice) {
            String speedString;
            if (voiceType == 1) {
                speedString = dataEntity.ukVoice;
            } else {
                speedString = dataEntity.usVoice;
            }
            if (speedString == null) {
                return dataEntity.trans;
            }
            return speedString.contains("[") ? speedString + " " + dataEntity.trans : "[" + speedString + "] " + dataEntity.trans;
        } else {
            return dataEntity.trans;
        }
    }

    private void stopTimerTask() {
        if (mInterval != null && !mInterval.isDisposed()) {
            // Nulling the field after disposing it is what the click handlers and the double tap
            // read as paused.
            mInterval.dispose();
            mInterval = null;
        }
    }

    public void setTouching(boolean touching){

    }

    /**
     * Dims both texts to 0.6 alpha and halts the translation carousel along with the timer.
     */
    public void pause() {
        if (mTvTrans != null) {
            mTvTrans.setAlpha(0.6f);
            mTvTrans.pause();
        }
        if (mTvWord != null) {
            mTvWord.setAlpha(0.6f);
        }
        stopTimerTask();
    }

    public void resume() {
        // Stepping back one makes the immediate tick re-show the current word. At index 0 the step
        // back gives -1, so that tick shows index 0 again.
        if (curPosition>=0){
            curPosition--;
        }
        if (mTvTrans != null) {
            mTvTrans.setAlpha(1f);
            mTvTrans.resume(0);
        }
        if (mTvWord != null) {
            mTvWord.setAlpha(1f);
        }
        startTimerTask(0);
    }

    /**
     * Builds the row in order: last, word, translation, details, ing, done, next. Icons are square
     * at twice the scaled padding plus the text size, e.g. 15 and 46 px give 76 px.
     */
    private void addChildView() {
        updateBg();

        int sPadding = SimpleUtil.getScaledValue(15);

        int iconPadding = SimpleUtil.getScaledValue(15);
        setPadding(sPadding, 0, sPadding, 0);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int toastTextSize = SpUtil.getInt("sp_key_of_bullet_text_size", 46);
        toastTextSize = SimpleUtil.getScaledValue(toastTextSize);
        int iconSize = iconPadding * 2 + toastTextSize;

        LinearLayout.LayoutParams layoutParamsIv = new LayoutParams(iconSize, iconSize);

        mIvLast = new ImageView(getContext());
        mIvLast.setPadding(20, 20, 20, 20);
        mIvLast.setImageAlpha(200);
        mIvLast.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvLast.setBackgroundResource(R.drawable.icon_bg_selector);
        // When paused, only steps back; when running, the timer is restarted with a full duration
        // delay so the chosen word gets a whole interval before auto-advance.
        mIvLast.setOnClickListener(v -> {
            if (mInterval == null) {
                lastWord();
                return;
            }
            stopTimerTask();
            lastWord();
            startTimerTask(duration);
        });
        mIvLast.setImageResource(R.drawable.ic_last);
        addView(mIvLast, layoutParamsIv);

        mTvWord = new TextView(getContext());
        mTvWord.setTextColor(SpUtil.getInt("sp_key_of_bullet_text_color", -1));
        mTvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mTvWord, layoutParams3);

        int color = SpUtil.getInt("sp_key_of_bullet_text_color", -1);

        mTvTrans = new CarouselTextView(getContext());
        mTvTrans.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
        mTvTrans.setPadding(iconPadding, 0, iconPadding, 0);
        mTvTrans.setTextColor(color);
        // Zero width with weight 1 makes the translation take the space left between the word and
        // the buttons.
        LinearLayout.LayoutParams layoutParams2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams2.weight = 1;
        layoutParams2.topMargin = iconPadding;
        layoutParams2.bottomMargin = iconPadding;
        addView(mTvTrans, layoutParams2);

        LinearLayout.LayoutParams layoutParamsIv2 = new LayoutParams(iconSize, iconSize);
        layoutParamsIv2.leftMargin = 20;
        mIvDetails = new ImageView(getContext());
        mIvDetails.setPadding(15, 15, 15, 15);
        mIvDetails.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvDetails.setBackgroundResource(R.drawable.icon_bg_selector);
        // Opens the details screen from the application context; FLAG_ACTIVITY_NEW_TASK is needed
        // when starting an activity from a non-activity context, and CLEAR_TASK clears the task it
        // opens in.
        mIvDetails.setOnClickListener(v -> {
            if (curPosition >= 0 && curPosition < getItemCount()) {
                Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);
                Intent intent = new Intent(BaseUtil.getApp(), WordDetailsActivity.class).putExtra("word_id", dataEntity.wordId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseUtil.getApp().startActivity(intent);
            }
        });
        mIvDetails.setImageResource(R.drawable.ic_details);
        ColorUtil.setIconColor(mIvDetails, color);
        addView(mIvDetails, layoutParamsIv2);

        layoutParamsIv2.leftMargin = 20;

        mIvIng = new ImageView(getContext());
        mIvIng.setPadding(15, 15, 15, 15);
        mIvIng.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvIng.setBackgroundResource(R.drawable.icon_bg_selector);
        // Marks the shown word as being learned in the database, drops it from the list, then
        // notifies ForeMusicService.
        mIvIng.setOnClickListener(v -> {
            if (curPosition >= 0 && curPosition < getItemCount()) {
                Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);
                WordDao.ingWord(dataEntity.wordId);
                remove(dataEntity);
                ForeMusicService.todo();
            }
        });
        mIvIng.setImageResource(R.drawable.ic_ing);
        ColorUtil.setIconColor(mIvIng, color);
        addView(mIvIng, layoutParamsIv2);

        mIvDone = new ImageView(getContext());
        mIvDone.setPadding(15, 15, 15, 15);
        mIvDone.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvDone.setBackgroundResource(R.drawable.icon_bg_selector);
        mIvDone.setImageResource(R.drawable.ic_done);
        // Marks the shown word as done in the database and drops it from the list, like the "ing"
        // button.
        mIvDone.setOnClickListener(v -> {
            if (curPosition >= 0 && curPosition < getItemCount()) {
                Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);
                WordDao.doneWord(dataEntity.wordId);
                remove(dataEntity);
                ForeMusicService.done();
            }
        });
        ColorUtil.setIconColor(mIvDone, color);
        addView(mIvDone, layoutParamsIv2);

        LinearLayout.LayoutParams layoutParamsIv3 = new LayoutParams(iconSize, iconSize);
        mIvNext = new ImageView(getContext());
        mIvNext.setPadding(20, 20, 20, 20);
        mIvNext.setImageAlpha(200);
        mIvNext.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvNext.setBackgroundResource(R.drawable.icon_bg_selector);
        // Same pause-aware logic as the last button, but stepping forward.
        mIvNext.setOnClickListener(v -> {
            if (mInterval == null) {
                nextWord();
                return;
            }
            stopTimerTask();
            nextWord();
            startTimerTask(duration);
        });
        mIvNext.setImageResource(R.drawable.ic_next);
        addView(mIvNext, layoutParamsIv3);

        // At this point curPosition is usually -1, so the three action buttons start hidden.
        updateButtonShow();
    }

    private void remove(Danmaku.DataEntity entity) {
        // Removes by equals from the shared list.
        mList.remove(entity);
        if (getItemCount() == 0) {
            MyApplication.startToastingIfNeeded(true);
        } else {
            // The removed word was the shown one: stepping back makes the immediate step show the
            // word that took its place.
            curPosition--;
            // Example: 3 words, index 2 removed, leaves 2 words and index 1; the next step wraps
            // to 0. When paused the step runs directly, otherwise a zero-delay timer restart
            // performs it.
            if (mInterval == null) {
                nextWord();
            } else {
                startTimerTask(0);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves the shown index; onAttachedToWindow reads it back minus one so its first tick
        // re-shows this word.
        SpUtil.putInt("sp_key_of_toast_last_index", curPosition);
        stopTimerTask();
        // Clears the children so the next attach's addChildView does not add a second set.
        removeAllViews();
    }

    /**
     * Stores the reference without resetting curPosition, so the old index applies to the new
     * list.
     */
    public void setData(List<Danmaku.DataEntity> words) {
        mList = words;
    }

    /**
     * Re-reads all display preferences into the built children. A changed gap is only stored here;
     * it takes effect on the next startTimerTask, whereas updateDuration restarts at once.
     */
    public void updateSetting() {
        int toastTextSize = SpUtil.getInt("sp_key_of_bullet_text_size", 46);
        toastTextSize = SimpleUtil.getScaledValue(toastTextSize);
        mTvWord.setTextColor(SpUtil.getInt("sp_key_of_bullet_text_color", -1));
        mTvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
        mTvTrans.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
        int color = SpUtil.getInt("sp_key_of_bullet_text_color", -1);
        mTvTrans.setTextColor(color);
        ColorUtil.setIconColor(mIvDetails, color);
        ColorUtil.setIconColor(mIvDone, color);
        ColorUtil.setIconColor(mIvIng, color);
        ColorUtil.setIconColor(mIvLast, color);
        ColorUtil.setIconColor(mIvNext, color);
        duration = SpUtil.getInt("sp_key_of_toast_gap_duration", 10);
        showVoice = SpUtil.getBoolean("sp_key_of_show_speech", false);
        voiceType = SpUtil.getInt("sp_key_of_speak_type", 1);

        updateBg();

        boolean clickToastSpeak = SpUtil.getBoolean("sp_key_of_click_speak_toast", true);
        boolean clickToastWordSpeak = SpUtil.getBoolean("sp_key_of_click_toast_word_speak", false);
        // The two tap modes exclude each other: with both flags on, the word text speaks on its
        // own tap; otherwise it is made non-clickable, so taps reach onTouchEvent, which speaks on
        // a bar tap only when the word-tap flag is off.
        if (clickToastSpeak && clickToastWordSpeak) {
            mTvWord.setOnClickListener(v -> {
                if (curPosition >= 0 && curPosition < getItemCount()) {
                    Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);
                    if (dataEntity.english) {
                        MyApplication.speakEnglish(dataEntity.word);
                    } else {
                        MyApplication.speakOther(dataEntity.word, dataEntity.mp3);
                    }
                }
            });
        } else {
            mTvWord.setClickable(false);
        }
    }

    private void updateBg() {
        // Corners are rounded only when the bar is not full width.
        setBackground(new DrawableUtil.ShapeBuilder()
                .color(SpUtil.getInt("sp_key_of_bullet_bg_color", 1291845632))
                .radius(SpUtil.getBoolean("sp_key_of_toast_full_width", true) ? 0 : 10)
                .strokeWidth(3)
                .strokeColor(SpUtil.getInt("sp_key_of_bullet_border_color", -12350209))
                .build());
    }

    /**
     * Restarts with zero delay, so the next word is shown immediately; unlike resume, nothing is
     * stepped back.
     */
    public void updateDuration() {
        duration = SpUtil.getInt("sp_key_of_toast_gap_duration", 10);
        startTimerTask(0);
    }

    /**
     * Returning true on ACTION_DOWN keeps the MOVE and UP events coming; the lastDownTime != 0
     * check keeps the very first touch from counting as a double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                long clickInterval = System.currentTimeMillis() - lastDownTime;
                if (clickInterval < 200 && lastDownTime != 0) {
                    isDoubleClick = true;
                    // A null timer means paused, so the double tap resumes; otherwise it pauses.
                    if (mInterval == null) {
                        resume();
                    } else {
                        pause();
                    }
                } else {
                    isDoubleClick = false;
                }
                lastDownTime = System.currentTimeMillis();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:

                if (!isDoubleClick) {
                    // A single tap toggles the action buttons even when no word is shown.
                    showButton = !showButton;
                    updateButtonShow();
                    if (curPosition < 0 || curPosition >= getItemCount()) {
                        return false;
                    }
                    Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);
                    boolean clickSpeakEnabled = SpUtil.getBoolean("sp_key_of_click_speak_toast", true);
                    boolean clickWordSpeakEnabled = SpUtil.getBoolean("sp_key_of_click_toast_word_speak", false);
                    if (clickSpeakEnabled && !clickWordSpeakEnabled) {
                        // speak only if no second tap arrives within the double-click window
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // lastUpTime is written after this runnable is posted but before
                                // it runs, so a later ACTION_DOWN makes lastDownTime the newer
                                // value and cancels the speech.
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

                return false;
        }
        return false;
    }

    /**
     * Shows the action buttons only when taps have switched them on and the preference allows it.
     * "ing" is hidden for words already in that state and details only for English words; an
     * out-of-range index is reset to 0 here as a side effect.
     */
    private void updateButtonShow() {
        if (curPosition >= 0 && getItemCount() != 0 && SpUtil.getBoolean("sp_key_of_show_three_btn_toast", true)) {
            if (curPosition >= getItemCount()) {
                curPosition = 0;
            }
            Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);
            if (dataEntity.memoryState == WordTable.MEMORY_STATE_ING) {
                mIvIng.setVisibility(GONE);
            } else {
                mIvIng.setVisibility(showButton ? VISIBLE : GONE);
            }
            boolean english = dataEntity.english;
            mIvDone.setVisibility(showButton ? VISIBLE : GONE);
            mIvDetails.setVisibility(showButton && english ? VISIBLE : GONE);
            updateLastNextBtnVisibility();
        } else {
            mIvIng.setVisibility(GONE);
            mIvDone.setVisibility(GONE);
            mIvDetails.setVisibility(GONE);
            updateLastNextBtnVisibility();
        }
    }

    private void updateLastNextBtnVisibility() {
        // Previous and next depend only on their preference, not on the tap toggle.
        boolean showLastNext = SpUtil.getBoolean("sp_key_of_show_last_next_btn_toast", true);
        mIvLast.setVisibility(showLastNext?VISIBLE:GONE);
        mIvNext.setVisibility(showLastNext?VISIBLE:GONE);
    }

    /**
     * Only the texts resize; icon sizes stay as computed in addChildView.
     */
    public void updateTextSize() {
        int toastTextSize = SpUtil.getInt("sp_key_of_bullet_text_size", 46);
        toastTextSize = SimpleUtil.getScaledValue(toastTextSize);
        mTvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
        mTvTrans.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastTextSize);
    }

    public void updateSpeechType() {
        showVoice = SpUtil.getBoolean("sp_key_of_show_speech", false);
        voiceType = SpUtil.getInt("sp_key_of_speak_type", 1);
        refresh();
    }

    /**
     * Redraws the current word and its translation at once, without the delay or speech, leaving
     * the timer untouched.
     */
    public void refresh() {
        if (curPosition >= 0 && curPosition < getItemCount()) {
            Danmaku.DataEntity dataEntity = (Danmaku.DataEntity) mList.get(curPosition);
            if (mTvWord != null) {
                mTvWord.setText(dataEntity.word);
            }
            updateButtonShow();
            fillWord(dataEntity);
        }
    }

    /**
     * Markdown entries show the raw translation through LatexUtil.setText with no marquee and no
     * phonetic prefix; others go through setWaKong with the text from getShowText.
     */
    private void fillWord(Danmaku.DataEntity dataEntity) {
        if (mTvTrans != null) {
            // Max lines 1 keeps the one scrolling line; more wraps the translation over at most that many lines.
            int maxLines = SpUtil.getInt("sp_key_of_toast_max_lines", 1);
            if (dataEntity.markdown) {
                mTvTrans.useMarquee(false);
                LatexUtil.setText(mTvTrans, dataEntity.trans);
            } else {
                mTvTrans.useMarquee(maxLines == 1);
                LatexUtil.setWaKong(mTvTrans, getShowText(dataEntity));
            }
            if (maxLines > 1) {
                mTvTrans.setMaxLines(maxLines);
            }
        }
    }

    /**
     * Rebuilds the layout params only when the orientation actually changes.
     */
    public void updateScreenOrientation(int orientation) {
        if (mOrientation != orientation) {
            useOrientation(orientation);
        }
        mOrientation = orientation;
    }

    /**
     * Full width matches the parent; otherwise landscape takes half the screen width and any other
     * orientation two thirds, e.g. 1080 px gives 720 px.
     */
    private void useOrientation(int currentOrientation) {
        boolean fullWidth = SpUtil.getBoolean("sp_key_of_toast_full_width", true);
        if (fullWidth) {
            this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            int width;
            width = (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    ? DisplayUtil.getScreenWidth() / 2 : (2 * DisplayUtil.getScreenWidth() / 3);
            this.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
