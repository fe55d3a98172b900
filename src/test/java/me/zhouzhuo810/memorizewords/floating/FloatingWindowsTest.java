/*
 * Runs the three floating displays (the bullet window, the toast bar and the status word) through
 * MyApplication's start, close and restart calls, and checks the views that reach the window
 * manager. The book set up by FloatCase has apple, pear and plum. Each test writes its SpUtil
 * settings before the start call they should affect, calls idle so posted work runs, then reads
 * the views from windows() in the order they were added. Clicks go either through performClick or
 * through finger, which sends real touch events so the drag handling between down and up is also
 * exercised.
 */
package me.zhouzhuo810.memorizewords.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.widget.Danmaku;
import me.zhouzhuo810.memorizewords.ui.widget.StatusWord;
import me.zhouzhuo810.memorizewords.ui.widget.ToastView;

public class FloatingWindowsTest extends FloatCase {

    @Test
    public void theThreeDisplaysFloatTheNewWordsWithTheirSettings() {
        SpUtil.putBoolean("sp_key_of_bullet_drag_enable", false);
        // The status window's saved position, x 40 and y 7, must come back as its layout params.
        SpUtil.putInt("sp_key_of_drag_x_status", 40);
        SpUtil.putInt("sp_key_of_drag_y_status", 7);
        SpUtil.putBoolean("sp_key_of_show_speech", true);
        // A UK phonetic on apple makes the toast's second text show it in brackets before the
        // stored translation.
        apple.ukphone = "ˈæpl";
        WordDao.updateWord(apple);

        // Started in this order, so windows() returns bullet, toast and status at indexes 0, 1 and
        // 2, as the instanceof check confirms.
        MyApplication.startFloating(app, false);
        MyApplication.startToasting(app, false);
        MyApplication.startStatusWord(app, false);
        idle();

        List<View> windows = windows();
        assertEquals(3, windows.size());
        View bullet = windows.get(0), toast = windows.get(1), status = windows.get(2);
        assertTrue(bullet instanceof Danmaku && toast instanceof ToastView && status instanceof StatusWord);
        assertTrue(MyApplication.isFloating() && MyApplication.isToasting() && MyApplication.isStatusOpen());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params(bullet).width);
        assertTrue((params(bullet).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(40, params(status).x);
        assertEquals(7, params(status).y);

        ViewGroup bar = (ViewGroup) toast;
        assertEquals("apple", text(bar.getChildAt(1)));
        assertEquals("[ˈæpl] 释义 apple", text(bar.getChildAt(2)));
        assertTrue(text(((ViewGroup) status).getChildAt(0)).contains("apple [ˈæpl] 释义 apple"));
        // Child 6 of the bar steps the toast to the next new word, apple to pear.
        bar.getChildAt(6).performClick();
        assertEquals("pear", text(bar.getChildAt(1)));

        SpUtil.putBoolean("sp_key_of_bullet_drag_enable", true);
        // updateDragEnable applies the new setting to the open bullet window without restarting
        // it, so the not-touchable flag clears.
        MyApplication.updateDragEnable();
        assertEquals(0, params(bullet).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Closing the bullet window leaves the toast and status windows in place, two of the
        // three.
        MyApplication.closeFloating();
        assertFalse(MyApplication.isFloating());
        assertEquals(2, windows().size());
    }

    @Test
    public void fingerTapsReachTheToastButtonsADragMovesItAndTheLastMarkedWordClosesIt() {
        // Only the toast is open here, so the bar is window 0.
        MyApplication.startToasting(app, false);
        idle();
        ViewGroup bar = (ViewGroup) windows().get(0);

        // finger sleeps 250 ms before each touch, so this tap on the word and the button taps that
        // follow are not joined into a double tap.
        finger(bar.getChildAt(1), 0, 0);
        // Child 5 marks the shown word done: apple's stored state changes and the bar moves on to
        // pear.
        finger(bar.getChildAt(5), 0, 0);
        assertEquals(WordTable.MEMORY_STATE_DONE, WordDao.getWordById(apple.id).memoryState);
        assertEquals("pear", text(bar.getChildAt(1)));
        finger(bar.getChildAt(6), 0, 0);
        assertEquals("plum", text(bar.getChildAt(1)));
        // Down, a move just past the touch slop so it counts as a drag, then a move and an up at
        // 100 px below the start: the window ends at y 100 and the button under the finger takes
        // no click, so plum stays.
        finger(bar.getChildAt(6), 0, ViewConfiguration.get(app).getScaledTouchSlop() + 1, 100, 100);
        assertEquals(100, params(bar).y);
        assertEquals("plum", text(bar.getChildAt(1)));

        // Child 4 on plum stores it as ING and the bar shows pear again. Child 5 then marks pear
        // done, leaving no word for the toast to show.
        bar.getChildAt(4).performClick();
        idle();
        assertEquals(WordTable.MEMORY_STATE_ING, WordDao.getWordById(plum.id).memoryState);
        assertEquals("pear", text(bar.getChildAt(1)));
        bar.getChildAt(5).performClick();
        idle();

        // With nothing left to float, the toast closes its own window and shows this message.
        assertFalse(MyApplication.isToasting());
        assertTrue(windows().isEmpty());
        assertEquals("当前没有可悬浮的新词或模糊单词哦～", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMaxLinesSettingWrapsTheOpenToastsTranslation() {
        // Five lines of translation, more than one line can hold.
        apple.trans = "n. 苹果\nn. 苹果树\nn. 苹果公司\nadj. 苹果的\nadj. 苹果色的";
        WordDao.updateWord(apple);
        MyApplication.startToasting(app, false);
        idle();
        TextView trans = (TextView) ((ViewGroup) windows().get(0)).getChildAt(2);
        // Before max lines is set, the translation is cut to one line, and its height is kept as
        // the base.
        assertEquals(1, trans.getLineCount());
        int oneLine = trans.getHeight();

        SpUtil.putInt("sp_key_of_toast_max_lines", 3);
        // The setting is only read when the toast is built, so it is restarted. The view is
        // fetched again because the restart adds a new window.
        MyApplication.restartToasting(app);
        idle();
        trans = (TextView) ((ViewGroup) windows().get(0)).getChildAt(2);
        // Three lines where there was one: for example, with a 20 px base and a 20 px line height
        // the view must be 20 + 2 × 20 = 60 px.
        assertEquals(oneLine + 2 * trans.getLineHeight(), trans.getHeight());
    }

    @Test
    public void withoutOverlayPermissionNothingFloatsAndTheSettingOpens() {
        // Overrides the permission granted in the setup, for this test only.
        ShadowSettings.setCanDrawOverlays(false);

        MyApplication.startFloating(app, false);
        idle();

        assertFalse(MyApplication.isFloating());
        assertTrue(windows().isEmpty());
        // Instead of a window, the overlay permission settings screen is launched and a toast
        // explains why.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("悬浮窗权限异常，请检查悬浮窗权限～", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPauseOnTheFirstWordResumesOnIt() {
        // Toast first, status second, so they are windows 0 and 1.
        MyApplication.startToasting(app, false);
        MyApplication.startStatusWord(app, false);
        idle();
        ToastView toast = (ToastView) windows().get(0);
        StatusWord status = (StatusWord) windows().get(1);
        assertEquals("apple", text(toast.getChildAt(1)));

        toast.pause();
        status.pause();
        // A pause and resume on the first word must not move either display on: both still show
        // apple.
        toast.resume();
        status.resume();
        idle();

        assertEquals("apple", text(toast.getChildAt(1)));
        assertTrue(text(status.getChildAt(0)).contains("apple"));
    }

    @Test
    public void aWordMarkedWhilePausedLeavesTheToastPaused() {
        // A short gap, so a toast that wrongly resumed would be likely to step during the waiting
        // below.
        SpUtil.putInt("sp_key_of_toast_gap_duration", 1);
        MyApplication.startToasting(app, false);
        idle();
        ToastView toast = (ToastView) windows().get(0);
        toast.pause();

        // Marking apple done while paused still shows the next word, pear, but must not start the
        // timer again.
        toast.getChildAt(5).performClick();
        idle();
        assertEquals("pear", text(toast.getChildAt(1)));
        // Each idle waits about 150 ms of real time, so ten rounds give timers on other threads
        // about 1.5 s in which any step would show.
        for (int i = 0; i < 10; i++) {
            idle();
        }

        assertEquals("pear", text(toast.getChildAt(1)));
    }

    @Test
    public void aDelayedTranslationFillsOnlyTheWordStillShown() {
        // With delayed translation on, each word first shows an empty translation, filled in
        // later.
        SpUtil.putBoolean("sp_key_of_toast_delay_show_ch", true);
        MyApplication.startToasting(app, false);
        MyApplication.startStatusWord(app, false);
        idle();
        ViewGroup toast = (ViewGroup) windows().get(0);
        StatusWord status = (StatusWord) windows().get(1);

        // Steps apple to pear, then calls updateDuration so the status word is moved along with
        // the toast. 1000 ms of looper time pass before the second step.
        toast.getChildAt(6).performClick();
        status.updateDuration();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        toast.getChildAt(6).performClick();
        status.updateDuration();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // Plum has been shown for 1000 ms and its translation is still empty. Pear's delayed fill,
        // which by now has had 2000 ms, must not write pear into either view.
        assertEquals("plum", text(toast.getChildAt(1)));
        assertEquals("", text(toast.getChildAt(2)));
        assertFalse(text(status.getChildAt(0)).contains("pear"));
        // At 2000 ms after plum appeared, plum's own translation and status text are in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("释义 plum", text(toast.getChildAt(2)));
        assertTrue(text(status.getChildAt(0)).contains("plum"));
    }

    @Test
    public void aTurnedScreenKeepsEachBulletInItsRowAfterARemoval() throws ReflectiveOperationException {
        MyApplication.startFloating(app, false);
        idle();
        Danmaku danmaku = (Danmaku) windows().get(0);
        java.lang.reflect.Field f = Danmaku.class.getDeclaredField("mData");
        f.setAccessible(true);
        // The live private list, so reads after remove see the entries shifted down.
        List<?> data = (List<?>) f.get(danmaku);
        // Waits, for up to 10 s of idle rounds, until the third bullet has a rect; by then pear
        // and plum have been given their rows.
        await(() -> ((Danmaku.DataEntity) data.get(2)).rect != null);
        float pearRow = ((Danmaku.DataEntity) data.get(1)).offsetY;
        float plumRow = ((Danmaku.DataEntity) data.get(2)).offsetY;
        assertTrue(pearRow != plumRow);

        // Removing apple moves pear to index 0 and plum to 1. The turn to landscape must keep each
        // one's offsetY within 0.01.
        danmaku.remove(0);
        danmaku.updateScreenOrientation(Configuration.ORIENTATION_LANDSCAPE, false);

        assertEquals(pearRow, ((Danmaku.DataEntity) data.get(0)).offsetY, 0.01f);
        assertEquals(plumRow, ((Danmaku.DataEntity) data.get(1)).offsetY, 0.01f);
    }
}
