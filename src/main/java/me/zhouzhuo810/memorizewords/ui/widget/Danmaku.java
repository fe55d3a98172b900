/*
 * Shows a strip of words that scroll from right to left like bullet comments, with each entry
 * drawn as a bordered bubble holding the word, an optional phonetic and an optional translation.
 * setData and start hand the list to calOffset, which writes every entry's row, x position, bubble
 * rectangle and button bounds into its DataEntity; resume then runs ScrollRunnable, which calls
 * scroll and postInvalidate on each tick so that onDraw paints the entries from those fields. The
 * scroll thread, touch handling, drag and remove all change the same DataEntity fields, and
 * mIsCalculating makes scrolling and drawing skip while a layout pass runs. A single tap toggles
 * an entry's buttons and can speak the word, a double tap pauses or resumes, a drag moves every
 * entry sideways, and the two round buttons update the word's state through WordDao and then
 * remove the entry.
 */
package me.zhouzhuo810.memorizewords.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.RandomUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StatusBarUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;

/**
 * 弹幕
 */
public class Danmaku extends View {

    private Paint mPaint;

    /**
     * Raw list that is expected to hold only DataEntity items; each use casts its elements, and
     * null elements are skipped.
     */
    private List mData;
    /**
     * Milliseconds the scroll thread sleeps between ticks; updateSpeed sets it.
     */
    private int scrollSpeed = 5;
    /**
     * Pixels every entry moves left on each tick.
     */
    private float scrollStep = 1;


    private int mBgColor;
    private int mTextColor;
    private int mBorderColor;
    private int mAreaBgColor;
    private int mPaddingTopBottom;
    private int mPaddingLeftRight;
    private float mRadius;
    private int mBorderWidth;
    private Disposable mDisposable;
    /**
     * Read by ScrollRunnable's loop; setting it true lets the thread leave its loop after the
     * current tick.
     */
    private boolean stop = false;
    /**
     * While true, scroll returns without moving anything, so a finger holding or dragging the
     * strip is not fought by the scroll thread.
     */
    private boolean isTouching;
    private boolean isDoubleClick;
    /**
     * Compared with the next ACTION_DOWN to find a double tap, and with lastUpTime to decide
     * whether a delayed tap-to-speak still applies.
     */
    private long lastDownTime;
    private long lastUpTime;
    /**
     * Last orientation passed to updateScreenOrientation; a change there triggers the maxLines
     * recount and a new layout.
     */
    private int mOrientation;
    private boolean mShowVoice;
    private boolean mIsUkSpeech;


    public Danmaku(Context context) {
        super(context);
        init();
    }

    public Danmaku(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * mPaint has to exist before updateSpeed and updateTextSize run, since updateTextSize compares
     * its size with the paint's size; the size of 46 set here is replaced by the stored preference
     * whenever the two differ.
     */
    private void init() {
        mIsUkSpeech = SpUtil.getInt("sp_key_of_speak_type", 1) == 1;
        mShowVoice = SpUtil.getBoolean("sp_key_of_show_speech", false);
        maxLines = SpUtil.getInt("sp_key_of_bullet_lines", 2);
        mHalfTrans = SpUtil.getBoolean("sp_key_of_half_trans", true);
        mHideTrans = SpUtil.getBoolean("sp_key_of_hide_trans", false);
        Log.e("xxx","mHideTrans"+mHideTrans);
        mBorderWidth = SimpleUtil.getScaledValue(4);
        mPaddingTopBottom = SimpleUtil.getScaledValue(20);
        mPaddingLeftRight = SimpleUtil.getScaledValue(30);
        mPaint = new Paint();
        mPaint.setTextSize(SimpleUtil.getScaledValue(46));
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mOrientation = Configuration.ORIENTATION_PORTRAIT;
        updateColor();
        updateSpeed();
        updateTextSize();
        mRadius = SimpleUtil.getScaledValue(100);
    }

    /**
     * Reads the speech and appearance settings again, then lays out and restarts the strip through
     * start, so every bubble width is measured again with the new text and size.
     */
    public void updateSetting() {
        mIsUkSpeech = SpUtil.getInt("sp_key_of_speak_type", 1) == 1;
        mShowVoice = SpUtil.getBoolean("sp_key_of_show_speech", false);
        updateColor();
        updateSpeed();
        updateTextSize();
        start();
    }

    /**
     * Calls requestLayout only when the scaled size really changes, because onMeasure derives the
     * view height from the paint's text metrics.
     */
    private void updateTextSize() {
        int size = SimpleUtil.getScaledValue(SpUtil.getInt("sp_key_of_bullet_text_size", 46));
        if ((int) mPaint.getTextSize() == size) {
            return;
        }
        mPaint.setTextSize(size);
        requestLayout();
    }

    private int maxLines = 2;
    private boolean mHalfTrans;
    private boolean mHideTrans;

    public void setMaxLines(int lines) {
        maxLines = lines;
    }

    /**
     * Fits as many rows as the screen height less the status bar allows, then keeps one row free.
     * Example: 2000 px usable and a row height of 140 give 2000 / 140 − 1 = 13.28, truncated to
     * 13. When the usable height is 0 or less, maxLines keeps its value.
     */
    public void autoMaxLines() {
        int canUseHeight = DisplayUtil.getScreenHeight() - StatusBarUtil.getStatusBarHeight(BaseUtil.getApp());
        // Adds 2 px to each padding on top of the row height that calOffset and onMeasure use.
        float singleHeight = mPaint.descent() - mPaint.ascent() + 2 * (mPaddingTopBottom + 2);
        if (canUseHeight > 0) {
            maxLines = (int) ((canUseHeight * 1.0f / singleHeight) - 1);
        }
    }

    /**
     * Colours default to a translucent black fill, white text, a blue border and a fully
     * transparent area background whenever no preference is stored.
     */
    public void updateColor() {
        mBgColor = SpUtil.getInt("sp_key_of_bullet_bg_color", 0x4D000000);
        mTextColor = SpUtil.getInt("sp_key_of_bullet_text_color", 0xFFFFFFFF);
        mBorderColor = SpUtil.getInt("sp_key_of_bullet_border_color", 0xFF438CFF);
        mAreaBgColor = SpUtil.getInt("sp_key_of_bullet_area_bg_color", 0x00000000);
    }

    public void setData(List<DataEntity> data) {
        setData(data, true);
    }

    /**
     * Keeps a reference to the caller's list instead of copying it, so stop and remove change that
     * same list.
     */
    public synchronized void setData(List data, boolean start) {
        mData = data;
        if (start) {
            start();
        }
    }

    /**
     * Runs calOffset(true) through RxHelper.asyncTask, and the success callback calls resume so
     * that scrolling starts only once every entry has its geometry. Errors go to an empty
     * consumer.
     */
    public void start() {
        mDisposable = RxHelper.asyncTask(1, new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer status) {
                calOffset(true);
                return 1;
            }
        }, new Consumer<Integer>() {
            @Override
            public void accept(Integer status) {
                resume();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }

    /**
     * Clears stop first, so a thread that is still running keeps looping, and a new ScrollRunnable
     * thread starts only when none exists or the current one is already interrupted.
     */
    public void resume() {
        stop = false;
        if (mThread != null && !mThread.isInterrupted()) {
            return;
        }
        mThread = new Thread(new ScrollRunnable());
        mThread.start();
    }

    /**
     * Sets stop before the interrupt: the runnable swallows InterruptedException and then leaves
     * its loop only because stop is true.
     */
    public void pause() {
        stop = true;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Also disposes a pending layout task and empties the caller's list, so the strip must get new
     * data through setData before it can show anything again.
     */
    public synchronized void stop() {
        pause();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mData != null) {
            mData.clear();
            mData = null;
        }
    }

    /**
     * Lays out every entry from scratch. Entries take rows in turn (i % maxLines), and each row
     * keeps a running x cursor in xArr that moves right past every bubble placed in it.
     */
    private synchronized void calOffset(boolean checkMemFirst) {
        // Raised for the whole pass, so onDraw and the scroll thread skip entries whose fields are
        // only half written.
        mIsCalculating = true;
        if (mData != null) {
            float startOffsetOne;
            // With position memory turned on, the first pass after start resumes at the x that
            // onDetachedFromWindow saved; otherwise entries start just past the right edge.
            if (checkMemFirst && SpUtil.getBoolean("sp_key_of_memory_posiiton_enable", false)) {
                startOffsetOne = SpUtil.getFloat("sp_key_of_damaku_scroll_x", DisplayUtil.getScreenWidth());
            } else {
                startOffsetOne = DisplayUtil.getScreenWidth();
            }
            float singleHeight = mPaint.descent() - mPaint.ascent() + 2 * mPaddingTopBottom;

            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            mPaint.getFontMetrics(fontMetrics);
            boolean autoSpeak = SpUtil.getBoolean("sp_key_of_auto_speak_dan_ma_ku", false);
            // Widths of the two button labels, kept in each entry so the buttons can centre their
            // text.
            float ingWidth = mPaint.measureText("糊");
            float doneWidth = mPaint.measureText("牢");
            // Rows after the first start further right by a random gap. Example: with a start of
            // 1080 and random values 300 and 420, rows 0, 1 and 2 begin at 1080, 1380 and 1920.
            float[] xArr = new float[maxLines];
            for (int i = 0; i < maxLines; i++) {
                xArr[i] = startOffsetOne + (i * RandomUtil.getRandomFloatFromTo(50, DisplayUtil.getScreenWidth() / 2));
            }
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                String text = data.getDanMuText(mIsUkSpeech, false, mShowVoice, mHideTrans);
                float textWidth = mPaint.measureText(text);
                // Row index in the range 0 to maxLines − 1. With maxLines = 2, entries 0, 1, 2 and
                // 3 go to rows 0, 1, 0 and 1.
                int pos = i % maxLines;
                // Rows after the first are 10 px further apart. Example: row height 100 and border
                // 4 give tops of 2 for row 0, 112 for row 1 and 222 for row 2.
                float offsetY = pos * (singleHeight + (pos == 0 ? 0 : 10)) + mBorderWidth / 2.0f;
                data.index = i;
                data.textHeight = singleHeight;
                data.screenWidth = DisplayUtil.getScreenWidth();
                data.textWidth = textWidth;
                data.offsetX = xArr[pos];
                data.isLast = i == mData.size() - 1;
                data.isFirst = i == 0;
                data.offsetY = offsetY;
                data.rectLeft = data.offsetX - mPaddingLeftRight;
                data.rectTop = offsetY;
                data.rectRight = data.offsetX + textWidth + mPaddingLeftRight;
                data.rectBottom = data.rectTop + singleHeight;
                // Centres the text vertically in the bubble. Example: top 0, bottom 100, font top
                // −50 and bottom 12 give (0 + 100 − 12 + 50) / 2 = 69.
                data.baseLineY = data.rectTop + data.rectBottom - fontMetrics.bottom - fontMetrics.top;
                data.baseLineY /= 2.0f;
                data.rect = new RectF(data.rectLeft, data.rectTop, data.rectRight, data.rectBottom);
                // Resets the once-per-pass flag so that each entry can be spoken again on its next
                // trip across the screen.
                data.hasAutoSpeak = false;
                data.canAutoSpeak = autoSpeak;
                // Entries in the ING state get only the done button, right after the bubble; all
                // others get the ing button followed by the done button, each a circle as wide as
                // the bubble is high and 20 px apart.
                if (data.memoryState == WordTable.MEMORY_STATE_ING) {
                    data.doneBtnLeft = data.rectRight + 20f;
                } else {
                    data.ingBtnLeft = data.rectRight + 20f;
                    data.ingBtnRight = data.ingBtnLeft + data.rect.height();
                    data.doneBtnLeft = data.ingBtnRight + 20f;
                }
                data.doneBtnRight = data.doneBtnLeft + data.rect.height();
                data.doneBtnTextWidth = doneWidth;
                data.ingBtnTextWidth = ingWidth;

                int posIndex = i % maxLines;
                // Moves the row cursor past this bubble, its padding, one or two button widths, a
                // fixed 60 px and a random 10–150 px gap, so the next entry in this row follows
                // with some space between.
                xArr[posIndex] = xArr[posIndex] + textWidth + 2 * mPaddingLeftRight + (data.memoryState == WordTable.MEMORY_STATE_ING ? data.rect.height() : 2 * data.rect.height()) + 60 + RandomUtil.getRandomFloatFromTo(10, 150);
            }
            // Drops the saved position once it has been used, unless position memory is on.
            if (!SpUtil.getBoolean("sp_key_of_memory_posiiton_enable", false)) {
                SpUtil.removeKey("sp_key_of_damaku_scroll_x");
            }
        }
        mIsCalculating = false;
    }


    /**
     * Maps the stored speed level to a tick delay and step. Level 0 moves 1 px every 20 ms (about
     * 50 px/s) and level 4 moves 1.5 px every 3 ms (about 500 px/s). Any other level keeps the
     * current values.
     */
    public void updateSpeed() {
        switch (SpUtil.getInt("sp_key_of_bullet_speed", 0)) {
            case 0:
                scrollSpeed = 20;
                scrollStep = 1;
                break;
            case 1:
                scrollSpeed = 10;
                scrollStep = 1;
                break;
            case 2:
                scrollSpeed = 5;
                scrollStep = 1;
                break;
            case 3:
                scrollSpeed = 3;
                scrollStep = 1;
                break;
            case 4:
                scrollSpeed = 3;
                scrollStep = 1.5f;
                break;
        }
    }

    /**
     * Finger x at ACTION_DOWN; drag moves entries by the distance from this point, not from the
     * previous move event.
     */
    private float lastDragX;
    /**
     * Entry indexes hit at down and at up, for the bubble and for each button; an action fires
     * only when both index the same entry. −1 means nothing was hit.
     */
    private int downIndex = -1;
    private int downIndexIng = -1;
    private int downIndexDone = -1;
    private int upIndex = -1;
    private int upIndexIng = -1;
    private int upIndexDone = -1;

    /**
     * ACTION_DOWN returns true so the view receives the rest of the gesture; ACTION_UP and
     * ACTION_CANCEL fall through and return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDragX = event.getX();
                float dx = event.getX();
                float dy = event.getY();
                // All three hit tests run at every down; a point inside a bubble and a point on
                // one of its buttons give matching indexes, since the buttons lie outside the
                // bubble rectangle.
                downIndex = findIndex(dx, dy);
                downIndexIng = findIngBtnIndex(dx, dy);
                downIndexDone = findDoneBtnIndex(dx, dy);
                isTouching = true;
                long cur = System.currentTimeMillis();
                // Two downs less than 200 ms apart count as a double tap, which toggles scrolling;
                // the lastDownTime check keeps the first touch after creation from counting.
                if (cur - lastDownTime < 200 && lastDownTime != 0) {
                    //双击
                    isDoubleClick = true;
                    if (stop) {
                        resume();
                    } else {
                        pause();
                    }
                } else {
                    isDoubleClick = false;
                    // Records each entry's current position so drag can add the finger offset to
                    // it during this gesture.
                    updateOldData();
                }
                lastDownTime = System.currentTimeMillis();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Applies to every entry in every row, not only to the touched one.
                drag(event.getX() - lastDragX);
                // A move that started outside every bubble reports the event as unhandled.
                return downIndex >= 0;
            case MotionEvent.ACTION_UP:
                float ux = event.getX();
                float uy = event.getY();
                upIndex = findIndex(ux, uy);
                upIndexIng = findIngBtnIndex(ux, uy);
                upIndexDone = findDoneBtnIndex(ux, uy);
                // A tap on the same bubble toggles that entry's buttons; a double tap never
                // toggles them.
                if (downIndex == upIndex && downIndex >= 0 && !isDoubleClick) {
                    ((DataEntity) mData.get(downIndex)).showButton = !((DataEntity) mData.get(downIndex)).showButton;
                    postInvalidate();
                    if (SpUtil.getBoolean("sp_key_of_click_speak", true)) {
                        // Speech waits 200 ms so that a second tap can cancel it.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // lastUpTime is set further down in this handler, before the
                                // delayed code runs; a new down after this up makes lastDownTime
                                // the later value and skips the speech.
                                if (lastDownTime < lastUpTime && !isDoubleClick) {
                                    if (((DataEntity) mData.get(downIndex)).english) {
                                        MyApplication.speakEnglish(((DataEntity) mData.get(downIndex)).word);
                                    } else {
                                        MyApplication.speakOther(((DataEntity) mData.get(downIndex)).word, ((DataEntity) mData.get(downIndex)).mp3, null);
                                    }
                                }
                            }
                        }, 200);
                    }
                }
                if (downIndexIng == upIndexIng && downIndexIng >= 0 && !isDoubleClick) {
                    boolean extend = ((DataEntity) (mData.get(downIndexIng))).showButton;
                    boolean unknown = ((DataEntity) (mData.get(downIndexIng))).memoryState == WordTable.MEMORY_STATE_TODO;
                    // The entry is removed before its word state is written, so the list and the
                    // screen drop it at once.
                    if (extend && unknown) {
                        long wordId = ((DataEntity) (mData.get(downIndexIng))).wordId;
                        remove(downIndexIng);
                        WordDao.ingWord(wordId);
                        ForeMusicService.todo();
                        postInvalidate();
                    }
                }
                if (downIndexDone == upIndexDone && downIndexDone >= 0 && !isDoubleClick && ((DataEntity) (mData.get(downIndexDone))).showButton) {
                    long wordId = ((DataEntity) (mData.get(downIndexDone))).wordId;
                    remove(downIndexDone);
                    WordDao.doneWord(wordId);
                    ForeMusicService.done();
                    postInvalidate();
                }
                lastUpTime = System.currentTimeMillis();
                isTouching = false;
                break;
            // A cancelled gesture forgets the down indexes, so a later ACTION_UP without its own
            // ACTION_DOWN cannot fire a tap or a button.
            case MotionEvent.ACTION_CANCEL:
                downIndex = -1;
                downIndexIng = -1;
                downIndexDone = -1;
                isTouching = false;
                break;
        }
        return false;
    }

    private void updateOldData() {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                data.oldOffsetX = data.offsetX;
                data.oldRectLeft = data.rectLeft;
                data.oldRectRight = data.rectRight;
            }
        }
    }

    public void setTouching(boolean touching) {
        isTouching = touching;
    }

    /**
     * Changes only the per-entry permission; entries already spoken in this pass stay marked as
     * spoken.
     */
    public void updateAutoSpeak() {
        if (mData != null) {
            boolean autoSpeak = SpUtil.getBoolean("sp_key_of_auto_speak_dan_ma_ku", false);
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                data.canAutoSpeak = autoSpeak;
            }
        }
    }

    /**
     * Turning the phonetic on or off changes every bubble width, so the strip is laid out again
     * through start.
     */
    public void updateShowSpeech() {
        mShowVoice = SpUtil.getBoolean("sp_key_of_show_speech", false);
        requestLayout();
        start();
    }

    public void updateSpeechType() {
        mIsUkSpeech = SpUtil.getInt("sp_key_of_speak_type", 1) == 1;
        requestLayout();
        start();
    }

    /**
     * Returns the entry's stored index instead of the loop counter; the two match only while
     * calOffset or resetIndex has numbered the list after its last change.
     */
    private int findIndex(float dx, float dy) {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                if (data.rect != null && data.rect.contains(dx, dy)) {
                    return data.index;
                }
            }
        }
        return -1;
    }

    private int findIngBtnIndex(float dx, float dy) {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                // Button bounds that were never set stay at 0 and 0, and contains rejects
                // zero-width bounds, so such entries are never hit.
                if (contains(data.ingBtnLeft, data.ingBtnRight, data.rectTop, data.rectBottom, dx, dy)) {
                    return data.index;
                }
            }
        }
        return -1;
    }

    private int findDoneBtnIndex(float dx, float dy) {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                if (contains(data.doneBtnLeft, data.doneBtnRight, data.rectTop, data.rectBottom, dx, dy)) {
                    return data.index;
                }
            }
        }
        return -1;
    }

    /**
     * Must run after any removal from the list, since the hit tests and isFirst/isLast use these
     * values.
     */
    public void resetIndex() {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                data.index = i;
                data.isLast = i == mData.size() - 1;
                data.isFirst = i == 0;
            }
        }
    }

    private float getLastOneOffsetX() {
        if (mData != null && !mData.isEmpty()) {
            return ((DataEntity) mData.get(mData.size() - 1)).offsetX;
        } else {
            return DisplayUtil.getScreenWidth();
        }
    }

    /**
     * Removes one entry and slides the earlier entries of the same row right by the removed
     * entry's full width, bubble and buttons included, which closes the gap it leaves behind.
     * Entries after it keep their positions. Example: a removed bubble from x 300 to a done button
     * ending at 700 shifts its row neighbours 400 px right.
     */
    public synchronized void remove(int wholeIndex) {
        if (wholeIndex >= 0 && wholeIndex < mData.size()) {
            DataEntity data = (DataEntity) mData.get(wholeIndex);
            if (data == null) {
                return;
            }
            float rowY = data.offsetY;
            float dx = data.rectLeft;
            // Measured from the bubble's left edge to the end of its done button, so the shift
            // includes the padding and every button.
            float shift = data.doneBtnRight - dx;
            mData.remove(wholeIndex);
            // Only entries before the removed one are shifted; after the removal, index wholeIndex
            // holds the entry that used to follow it.
            int sameLengthIndex = Math.min(wholeIndex, mData.size());
            for (int i = 0; i < sameLengthIndex; i++) {
                DataEntity d = (DataEntity) mData.get(i);
                if (d == null) {
                    continue;
                }
                // Rows are matched by exact float equality on offsetY, which holds because every
                // entry in a row gets its y from the same formula.
                if (d.offsetY == rowY) {
                    d.rectLeft += shift;
                    d.rectRight += shift;
                    d.offsetX += shift;
                    d.oldOffsetX += shift;
                    d.oldRectLeft += shift;
                    d.oldRectRight += shift;
                    if (d.rect != null) {
                        d.rect.set(d.rectLeft, d.rectTop, d.rectRight, d.rectBottom);
                    } else {
                        d.rect = new RectF(d.rectLeft, d.rectTop, d.rectRight, d.rectBottom);
                    }
                    if (d.memoryState == WordTable.MEMORY_STATE_ING) {
                        d.doneBtnLeft = d.rectRight + 20;
                    } else {
                        d.ingBtnLeft = d.rectRight + 20f;
                        d.ingBtnRight = d.ingBtnLeft + d.rect.height();
                        d.doneBtnLeft = d.ingBtnRight + 20f;
                    }
                    d.doneBtnRight = d.doneBtnLeft + d.rect.height();
                }
            }
            resetIndex();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mAreaBgColor);
        // While a layout pass runs, only the area background is painted, which avoids showing
        // entries with half-written geometry.
        if (!mIsCalculating) {
            drawText(canvas);
        }
    }

    /**
     * Ignores the parent's measure specs: the width is always the screen width, and the height
     * fits maxLines rows with their borders and 10 px gaps. Example: row height 100, border 4 and
     * two rows give 200 + 8 + 10 = 218.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float singleHeight = mPaint.descent() - mPaint.ascent() + 2 * mPaddingTopBottom;
        int desireW = DisplayUtil.getScreenWidth();
        int desireH = (int) (singleHeight * maxLines + mBorderWidth * maxLines + 10f * (maxLines - 1));
        setMeasuredDimension(desireW, desireH);
    }

    private void drawText(Canvas canvas) {
        if (mData != null) {
            // A single rectangle is reused for every bubble and button, which avoids an allocation
            // per entry on each frame.
            RectF rect = new RectF();
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                // Skips entries wholly outside the screen: bubbles that start right of it, and
                // entries whose done button ends left of 0.
                if (data.rectLeft > data.screenWidth || data.doneBtnRight < 0) {
                    continue;
                }
                rect.set(data.rectLeft, data.rectTop, data.rectRight, data.rectBottom);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mBgColor);
                // The bubble is filled first and then stroked with the border colour, so the
                // border stays visible on top of the fill.
                canvas.drawRoundRect(rect, mRadius, mRadius, mPaint);

                mPaint.setColor(mBorderColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mBorderWidth);
                canvas.drawRoundRect(rect, mRadius, mRadius, mPaint);

                mPaint.setColor(mTextColor);
                mPaint.setStyle(Paint.Style.FILL);
                // Bubbles in the left half always show the translation (unless it is hidden); in
                // the right half, mHalfTrans can hold it back until the bubble reaches the middle.
                if (data.rectLeft < data.screenWidth / 2f) {
                    canvas.drawText(data.getDanMuText(mIsUkSpeech, false, mShowVoice, mHideTrans), data.offsetX, data.baseLineY, mPaint);
                } else {
                    canvas.drawText(data.getDanMuText(mIsUkSpeech, mHalfTrans, mShowVoice, mHideTrans), data.offsetX, data.baseLineY, mPaint);
                }
                if (data.showButton) {
                    if (data.memoryState == WordTable.MEMORY_STATE_TODO) {
                        drawIngButton(canvas, rect, data, "糊");
                    }
                    drawDoneButton(canvas, rect, data, "牢");
                }
                // Speaks each entry once per layout pass when its left edge crosses two thirds of
                // the screen width. hasAutoSpeak is set even when auto speech is off, so enabling
                // it later does not speak words that have already passed.
                if (data.rectLeft < data.screenWidth * 2 / 3f && !data.hasAutoSpeak) {
                    data.hasAutoSpeak = true;
                    if (data.canAutoSpeak) {
                        if (data.english) {
                            MyApplication.speakEnglish(data.word);
                        } else {
                            MyApplication.speakOther(data.word, data.mp3, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the border oval first and then the fill over it with the same bounds; the label is
     * centred horizontally with its stored width and shares the bubble's baseline.
     */
    private void drawIngButton(Canvas canvas, RectF rect, DataEntity data, String ingStr) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBorderColor);
        rect.set(data.ingBtnLeft, data.rectTop, data.ingBtnRight, data.rectBottom);
        canvas.drawOval(rect, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);
        canvas.drawOval(rect, mPaint);
        mPaint.setColor(mTextColor);
        canvas.drawText(ingStr, rect.left + rect.width() / 2f - data.ingBtnTextWidth / 2f, data.baseLineY, mPaint);
    }

    private void drawDoneButton(Canvas canvas, RectF rect, DataEntity data, String doneStr) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBorderColor);
        rect.set(data.doneBtnLeft, data.rectTop, data.doneBtnRight, data.rectBottom);
        canvas.drawOval(rect, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);
        canvas.drawOval(rect, mPaint);
        mPaint.setColor(mTextColor);
        canvas.drawText(doneStr, rect.left + rect.width() / 2f - data.doneBtnTextWidth / 2f, data.baseLineY, mPaint);
    }

    /**
     * 是否正在计算布局
     */
    private boolean mIsCalculating;

    /**
     * Loop on a plain thread: each tick moves the entries, asks for a redraw unless a layout pass
     * runs, then sleeps scrollSpeed ms.
     */
    public class ScrollRunnable implements Runnable {

        @Override
        public void run() {
            while (!stop) {
                scroll();
                if (!mIsCalculating) {
                    postInvalidate();
                }
                try {
                    Thread.sleep(scrollSpeed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When position memory is on, saves the first entry's x so the next start resumes there; in
     * every other case the saved value is removed. Then everything is stopped and the list is
     * emptied.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mData != null) {
            if (!mData.isEmpty() && mData.get(0) != null) {
                float first = ((DataEntity) mData.get(0)).offsetX;
                if (SpUtil.getBoolean("sp_key_of_memory_posiiton_enable", false)) {
                    SpUtil.putFloat("sp_key_of_damaku_scroll_x", first);
                } else {
                    SpUtil.removeKey("sp_key_of_damaku_scroll_x");
                }
            } else {
                SpUtil.removeKey("sp_key_of_damaku_scroll_x");
            }
        }
        stop();
    }

    /**
     * Keeps each entry's x and recomputes only its row position and height, for the current text
     * size and the possibly new maxLines.
     */
    public void updateScreenOrientation(int orientation, boolean autoMaxLines) {
        int width = DisplayUtil.getScreenWidth();
        float singleHeight = mPaint.descent() - mPaint.ascent() + 2 * mPaddingTopBottom;
        // maxLines is recounted and the view measured again only when the orientation really
        // changes.
        if (mOrientation != orientation) {
            if (autoMaxLines) {
                autoMaxLines();
            }
            requestLayout();
        }

        if (mData != null) {
            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            mPaint.getFontMetrics(fontMetrics);
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                // Finds the entry's old row from its y and folds it into the current row count.
                // Example: y 112, border 4 and row height 100 give round(110 / 110) = 1, so row 1;
                // with maxLines = 1 that becomes row 0.
                int pos = Math.round((data.offsetY - mBorderWidth / 2.0f) / (singleHeight + 10)) % maxLines;
                float offsetY = pos * (singleHeight + (pos == 0 ? 0 : 10)) + mBorderWidth / 2.0f;
                data.screenWidth = width;
                data.offsetY = offsetY;
                data.rectTop = offsetY;
                data.rectBottom = data.rectTop + singleHeight;
                data.baseLineY = data.rectTop + data.rectBottom - fontMetrics.bottom - fontMetrics.top;
                data.baseLineY /= 2.0f;
                // Button bounds are not recomputed here; scroll or drag refreshes them on their
                // next run.
                data.rect = new RectF(data.rectLeft, data.rectTop, data.rectRight, data.rectBottom);
            }
        }
        mOrientation = orientation;
    }

    /**
     * A new row count changes both the view height and the row assigned to each entry, so the view
     * is measured and laid out again.
     */
    public void updateMaxLines() {
        maxLines = SpUtil.getInt("sp_key_of_bullet_lines", 2);
        requestLayout();
        start();
    }

    /**
     * Takes effect on the next frame through drawText, without a new layout, since only bubbles in
     * the right half are affected.
     */
    public void halfTransEnable(boolean enable) {
        mHalfTrans = enable;
    }

    /**
     * Hiding the translation changes bubble widths, so the strip is laid out again.
     */
    public void hideTransEnable(boolean enable) {
        mHideTrans = enable;
        start();
    }

    /**
     * Holds one word's content plus all geometry calculated for it; the view writes the geometry
     * fields, and the scroll thread and the touch handler change them while the entry is on
     * screen.
     */
    public static class DataEntity {
        public long wordId;
        /**
         * Position in the list, kept current by calOffset and resetIndex and returned by the hit
         * tests.
         */
        public int index;
        public String word;
        public boolean english;
        public String mp3;
        public String ukVoice;
        public String usVoice;
        public String trans;
        public int screenWidth;
        public float textHeight;
        public float textWidth;
        /**
         * Left end of the text; the bubble's left edge is offsetX minus the side padding.
         */
        public float offsetX;
        public float offsetY;
        public float rectLeft;
        public float rectTop;
        public float rectRight;
        public float rectBottom;
        /**
         * Snapshot taken at ACTION_DOWN, which drag uses as the origin for the finger offset.
         */
        public float oldRectLeft;
        public float oldRectRight;
        public float oldOffsetX;
        public float baseLineY;
        public RectF rect;
        public boolean canAutoSpeak;
        /**
         * Set once the entry crosses the auto-speech point, so it is spoken at most once per
         * layout pass.
         */
        public boolean hasAutoSpeak;
        public boolean markdown;

        /**
         * Bounds of the two round buttons, sharing the bubble's top and bottom; each button is as
         * wide as the bubble is high.
         */
        public float ingBtnLeft;
        public float ingBtnRight;
        public float doneBtnLeft;
        public float doneBtnRight;
        public float doneBtnTextWidth;
        public float ingBtnTextWidth;
        public boolean showButton;
        /**
         * Compared with WordTable.MEMORY_STATE_TODO and MEMORY_STATE_ING to decide which buttons
         * exist.
         */
        public int memoryState;
        public boolean isLast;
        public boolean isFirst;

        /**
         * Translation is appended, after two spaces, only when neither halfTrans nor hideTrans is
         * set. Example: word "cat" with phonetic "kat" and translation t gives "cat  [kat]  t".
         */
        public String getDanMuText(boolean isUkSpeech, boolean halfTrans, boolean showSpeech, boolean hideTrans) {
            return (!halfTrans && !hideTrans) ? word + getVoiceText(isUkSpeech, showSpeech) + "  " + trans : word + getVoiceText(isUkSpeech, showSpeech);
        }

        /**
         * Gives an empty string when speech display is off or the chosen phonetic is empty;
         * otherwise two spaces and the phonetic, wrapped in brackets unless it already contains
         * "[".
         */
        private String getVoiceText(boolean isUkSpeech, boolean showSpeech) {
            if (!showSpeech) {
                return "";
            }
            String voice = isUkSpeech ? ukVoice : usVoice;
            if (StrUtil.isEmpty(voice)) {
                return "";
            }
            if (voice.contains("[")) {
                return "  " + voice;
            } else {
                return "  [" + voice + "]";
            }
        }
    }

    /**
     * moveX is the total distance from the down position, so repeated move events do not add up.
     */
    public void drag(float moveX) {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                // Moves each entry from its snapshot and then rebuilds its rectangle and button
                // bounds, which keeps the hit tests in line with what is drawn.
                data.offsetX = data.oldOffsetX + moveX;
                data.rectLeft = data.oldRectLeft + moveX;
                data.rectRight = data.oldRectRight + moveX;
                if (data.rect != null) {
                    data.rect.set(data.rectLeft, data.rectTop, data.rectRight, data.rectBottom);
                } else {
                    data.rect = new RectF(data.rectLeft, data.rectTop, data.rectRight, data.rectBottom);
                }
                if (data.memoryState == WordTable.MEMORY_STATE_ING) {
                    data.doneBtnLeft = data.rectRight + 20;
                } else {
                    data.ingBtnLeft = data.rectRight + 20f;
                    data.ingBtnRight = data.ingBtnLeft + data.rect.height();
                    data.doneBtnLeft = data.ingBtnRight + 20f;
                }
                data.doneBtnRight = data.doneBtnLeft + data.rect.height();
            }
            postInvalidate();
        }
    }

    /**
     * Scroll thread started by resume; pause sets it to null.
     */
    private Thread mThread;

    /**
     * Synchronized with calOffset and remove, so a tick never moves entries while their layout is
     * rebuilt or the list shrinks.
     */
    private synchronized void scroll() {
        if (isTouching) {
            return;
        }
        if (mIsCalculating) {
            return;
        }
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                DataEntity data = (DataEntity) mData.get(i);
                if (data == null) {
                    continue;
                }
                // Moves the text anchor and both bubble edges together, so the bubble and its text
                // stay aligned.
                data.offsetX -= scrollStep;
                data.rectLeft -= scrollStep;
                data.rectRight -= scrollStep;
                if (data.rect != null) {
                    data.rect.set(data.rectLeft, data.rectTop, data.rectRight, data.rectBottom);
                } else {
                    data.rect = new RectF(data.rectLeft, data.rectTop, data.rectRight, data.rectBottom);
                }
                // The button bounds follow the bubble on every tick, since the hit tests read them
                // directly.
                if (data.memoryState == WordTable.MEMORY_STATE_ING) {
                    data.doneBtnLeft = data.rectRight + 20f;
                } else {
                    data.ingBtnLeft = data.rectRight + 20f;
                    data.ingBtnRight = data.ingBtnLeft + data.rect.height();
                    data.doneBtnLeft = data.ingBtnRight + 20f;
                }
                data.doneBtnRight = data.doneBtnLeft + data.rect.height();

                // Once the last entry has left the screen on the left, the whole list is laid out
                // again from the right edge, which keeps the strip looping.
                if (data.isLast) {
                    // The second test also needs the bubble's left edge to be further left of 0
                    // than the text is wide, adding more travel before the restart.
                    if (data.doneBtnRight + 20f < 0 && Math.abs(data.rectLeft) > data.textWidth) {
                        // Set here before the task is scheduled, so later ticks and frames skip
                        // the entries at once and the restart is not scheduled a second time.
                        mIsCalculating = true;
                        mDisposable = RxHelper.asyncTask(1, new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer status) {
                                calOffset(false);
                                return 1;
                            }
                        }, new Consumer<Integer>() {
                            @Override
                            public void accept(Integer status) {

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Half-open hit test: the left and top edges count, the right and bottom ones don't, and an
     * empty or inverted box never matches.
     */
    private boolean contains(float left, float right, float top, float bottom, float x, float y) {
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
    }

}
