/*
 * Tests for each learning job. Every test seeds words with words(), sets the SpUtil preferences
 * the screen reads, and then drives a fragment in Host or a screen started alone, using clicks,
 * typing and reflection. The assertions check view text, toasts, dialogs, started intents and the
 * word and count rows in the database. Several tests chain screens: an intent that one screen
 * starts is passed to start() to open the next, or a word changed on one screen is checked on the
 * next one.
 */
package me.zhouzhuo810.memorizewords.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import appserver.AppServer;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.dao.CountDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.CalendarActivity;
import me.zhouzhuo810.memorizewords.ui.act.CardReadActivity;
import me.zhouzhuo810.memorizewords.ui.act.ErrorWordActivity;
import me.zhouzhuo810.memorizewords.ui.act.ListenWordActivity;
import me.zhouzhuo810.memorizewords.ui.act.ShareGradeActivity;
import me.zhouzhuo810.memorizewords.ui.act.StudyPlanActivity;
import me.zhouzhuo810.memorizewords.ui.act.TrainActivity;
import me.zhouzhuo810.memorizewords.ui.act.WordDetailsActivity;
import me.zhouzhuo810.memorizewords.ui.act.WordWriteActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.CountFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.HomeFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.ReviewFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.StudyFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.IngWordFragment;
import me.zhouzhuo810.memorizewords.utils.TimeUtils;

/**
 * The learning jobs, each from its own fragment or screen with a book of several words.
 */
public class LearnJobsTest extends LearnCase {

    /**
     * Removes the "释义 " prefix from the meaning view, giving the word the screen is asking for;
     * for example "释义 pear" becomes "pear". The tests type this text, so they do not rely on the
     * order in which words are shown.
     */
    private static String spelling(TextView trans) {
        return trans.getText().toString().replace("释义 ", "");
    }

    /** Answers a think-mode word: the meaning and the buttons show only once the hint is tapped. */
    private static void known(View root) {
        View trans = root.findViewById(R.id.tv_trans);
        View known = root.findViewById(R.id.tv_known);
        // isShown also checks the parent views, so this confirms that neither the meaning nor the
        // button can be seen before the hint is tapped.
        assertFalse(trans.isShown() || known.isShown());
        assertTrue(find(root, "点击显示释义").isShown());
        click(root.findViewById(R.id.ll_think_hint));
        assertTrue(trans.isShown() && known.isShown());
        click(known);
    }

    /** 复习 → menu → 复习次数说明 → 设置复习次数, then the entry typed in. */
    private void setReviewTimes(View root, String times) {
        // The right title-bar button opens a popup, which is reached through the application's
        // latest popup window.
        click(bar(root).getLlRight());
        click(Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_choose_review_times));
        click(dialogButton("设置复习次数"));
        // The text goes into the first EditText of the newest dialog; passing "" checks what
        // happens on an empty entry.
        input(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(times);
        click(dialogButton("确定"));
    }

    @Test
    public void homeListsCountsSearchesAndMovesWords() {
        // Seeds 3 words in state 0, 2 in state 1 and 1 in state 2, which is 6 in total; the tab
        // and title numbers below are these counts.
        words(0, "apple", "pear", "plum");
        words(1, "kiwi", "lime");
        words(2, "fig");
        HomeFragment home = show(HomeFragment.class);
        // The counts are computed again once the fragment exists; the tab and title assertions
        // read the result.
        WordDao.updateQty();
        ((ViewPager) home.getView().findViewById(R.id.vp_view_pager)).setCurrentItem(1);
        idle();

        LinearLayout tabs = home.getView().findViewById(R.id.indicator);
        assertEquals("3\n新词", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("2\n模糊", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("6\n所有", ((TextView) tabs.getChildAt(4)).getText().toString());
        // One of the 6 words is in state 2, so the title reads 1/6.
        assertEquals("书 (1/6)", title(home.getView()));
        View notice = home.getView().findViewById(R.id.ll_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(((TextView) home.getView().findViewById(R.id.tv_notice)).getText().toString().contains("六级核心词汇"));

        IngWordFragment page = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof IngWordFragment) {
                page = (IngWordFragment) f;
            }
        }
        RecyclerView rv = page.getView().findViewById(R.id.rv);
        EditText search = row(rv, 0).findViewById(R.id.et_search);
        search.setText("ki");
        idle();
        // Row 0 is the search header, so taking 1 off the item count leaves the matches; "ki"
        // matches kiwi but not lime, which gives 1.
        assertEquals(1, rv.getAdapter().getItemCount() - 1);
        search.setText("");
        idle();
        // After the search is cleared, row 1 is the first word again; marking it done leaves 1
        // word in progress, makes 2 done, and moves the title to 2/6.
        click(row(rv, 1).findViewById(R.id.rl_done));
        assertEquals(1, WordDao.getIngWords().size());
        assertEquals(2, WordDao.countDone(book));
        assertEquals("1\n模糊", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("书 (2/6)", title(home.getView()));


        click(home.getView().findViewById(R.id.iv_clear_notice));
        assertEquals(View.GONE, notice.getVisibility());
        // Closing the notice saves the time it was closed under this key, so a value above 0 shows
        // that the save happened.
        assertTrue(SpUtil.getLong("sp_key_of_last_close_notice_time", 0) > 0);
    }

    @Test
    public void studyRoundCountsAnswersAndThePlanSetsTheDailyTarget() {
        // 13 new words; with 3 new words a round (set below), one round leaves 10 words not yet
        // studied.
        words(0, "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "b1", "b2", "b3", "b4");
        SpUtil.putString("sp_key_of_study_mode", "0");
        SpUtil.putBoolean("sp_key_of_study_pop_dialog", false);
        SpUtil.putInt("sp_key_of_study_new_word_qty", 3);
        StudyFragment study = show(StudyFragment.class);
        View root = study.getView();
        for (int i = 0; i < 3; i++) {
            known(root);
        }
        // Three answers give 3 of a daily target of 20, the same 20 that the plan screen saves
        // further down.
        assertEquals("今日学习进度：3/20，加油啊！", ((TextView) root.findViewById(R.id.tv_today_progress)).getText().toString());
        assertEquals(10, WordDao.getNoStudyWordQty());
        click(dialogButton("下一轮"));
        // Starting the next round sets the round's count back to 0 out of 3.
        assertEquals("本轮学习进度 (0/3)", title(root));

        StudyPlanActivity plan = start(StudyPlanActivity.class, new Intent());
        assertEquals("已学 / 未学 / 总数：3 / 10 / 13", ((TextView) plan.findViewById(R.id.tv_progress)).getText().toString());
        // 10 words left at 20 a day take one day, so the expected finish date is tomorrow.
        assertEquals(DateUtil.formatDate(TimeUtils.getDayAfter(1), "yyyy年MM月dd日"),
                ((TextView) plan.findViewById(R.id.tv_expect_finish_time)).getText().toString());
        click(plan.findViewById(R.id.tv_save));
        assertTrue(plan.isFinishing());
        assertEquals(20, SpUtil.getInt("sp_key_of_study_today_word_qty", 0));
    }

    @Test
    public void reviewRoundGradesDueWordsAndLeavesNoneDue() {
        // 6 × 86,400,000 ms puts the last review 6 days back, which makes these three words due;
        // yew, reviewed one day back, is not due, so the title starts at 0/3.
        long old = System.currentTimeMillis() - 6 * 86400000L;
        for (WordTable w : words(2, "oak", "elm", "ash")) {
            w.reviewTime = old;
            w.reviewTimes = w.word.equals("oak") ? 2 : 0;
            WordDao.updateWord(w);
        }
        WordTable yew = words(2, "yew").get(0);
        yew.reviewTime = System.currentTimeMillis() - 86400000L;
        WordDao.updateWord(yew);
        SpUtil.putString("sp_key_of_review_mode", "0");
        SpUtil.putBoolean("sp_key_of_review_pop_dialog", false);
        View root = show(ReviewFragment.class).getView();
        assertEquals("本轮复习进度 (0/3)", title(root));
        // The empty entry is refused with a toast, and the limit is saved only by the second call.
        setReviewTimes(root, "");
        assertEquals("复习次数不能为空", ShadowToast.getTextOfLatestToast());
        setReviewTimes(root, "2");
        assertEquals(2L, SpUtil.getLong("sp_key_of_max_review_times", 0L));
        // With the limit set to 2, oak has already been reviewed twice and drops out, which leaves
        // elm and ash.
        assertEquals("本轮复习进度 (0/2)", title(root));
        for (int i = 0; i < 2; i++) {
            known(root);
        }
        assertNotNull(dialogButton("下一轮"));
        assertEquals(0, WordDao.getReviewWordCount());
        assertEquals(2, WordDao.getTodayReviewCount());
        for (WordTable w : WordDao.getDoneWords()) {
            // Only the two words that were answered gain a review, so elm and ash go from 0 to 1,
            // oak stays at 2 and yew stays at 0.
            assertEquals(w.word.equals("yew") ? 0 : w.word.equals("oak") ? 2 : 1, w.reviewTimes);
        }
    }

    @Test
    public void aSkipInStudyOrReviewNamesTheSkippedWord() {
        words(0, "a1", "a2", "a3");
        long old = System.currentTimeMillis() - 6 * 86400000L;
        for (WordTable w : words(2, "oak", "elm")) {
            w.reviewTime = old;
            WordDao.updateWord(w);
        }
        SpUtil.putBoolean("sp_key_of_study_pop_dialog", false);
        SpUtil.putBoolean("sp_key_of_review_pop_dialog", false);
        // Each page is shown in a new Host, so both the study page and the review page start on
        // their first word.
        for (Class<? extends MyBaseFragment> page : java.util.Arrays.asList(StudyFragment.class, ReviewFragment.class)) {
            View root = show(page).getView();
            TextView name = root.findViewById(R.id.tv_name);
            String skipped = name.getText().toString();
            click(bar(root).getLlLeft());
            // The left title-bar button skips the word; the toast names the word shown before the
            // tap, and the name view then moves on.
            assertEquals("已跳过 " + skipped, ShadowToast.getTextOfLatestToast());
            assertFalse(skipped.equals(name.getText().toString()));
        }
    }

    @Test
    public void dictationRecordsAnswersAndCountListsTheWrongOnes() {
        words(0, "apple", "pear", "plum");
        WordWriteActivity write = start(WordWriteActivity.class, new Intent().putExtra("memory_state", 0));
        LinearLayout boxes = write.findViewById(R.id.ll_words);
        for (int i = 0; i < 3; i++) {
            String w = spelling(write.findViewById(R.id.tv_trans));
            // Only pear is typed wrong, so 3 answers give 1 mistake, as the count page shows
            // below.
            type(boxes, w.equals("pear") ? "peer" : w);
        }
        // The screen closes itself after the last of the three words.
        assertTrue(write.isFinishing());

        View count = show(CountFragment.class).getView();
        assertEquals("3", ((TextView) count.findViewById(R.id.tv_write_sum)).getText().toString());
        assertEquals("1", ((TextView) count.findViewById(R.id.tv_write_fail_sum)).getText().toString());
        click(count.findViewById(R.id.ll_write_error));
        Intent toErrors = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorWordActivity.class.getName(), toErrors.getComponent().getClassName());

        // The intent that the count page started is reused as it stands, so the error list opens
        // with whatever extras the count page put in.
        ErrorWordActivity errors = start(ErrorWordActivity.class, toErrors);
        RecyclerView rv = errors.findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        click(row(rv, 0).findViewById(R.id.rl_write));
        Intent single = Shadows.shadowOf(errors).getNextStartedActivity();
        WordWriteActivity again = start(WordWriteActivity.class, single);
        // Pear is now spelt correctly, so it has one wrong and one right answer, and today's total
        // rises from 3 to 4.
        type((LinearLayout) again.findViewById(R.id.ll_words), "pear");
        WordTable pear = WordDao.getWordById(single.getLongExtra("word_id", 0));
        assertEquals(1, pear.writeErrorTimes);
        assertEquals(1, pear.writeTrueTimes);
        assertEquals("4", CountDao.getWriteCount(TimeUtils.getToday(), System.currentTimeMillis()).writeSumQty);

        click(row(rv, 0).findViewById(R.id.rl_done));
        assertEquals(WordTable.MEMORY_STATE_DONE, WordDao.getWordById(pear.id).memoryState);
    }

    @Test
    public void trainingListeningAndCardsWalkTheNewWords() {
        words(0, "red", "blue", "green");
        SpUtil.putString("sp_key_of_train_mode", "0");
        TrainActivity train = start(TrainActivity.class, new Intent().putExtra("content_type", 0));
        for (int i = 0; i < 3; i++) {
            click(train.findViewById(R.id.tv_known));
            click(train.findViewById(R.id.tv_next));
        }
        // After three known-and-next steps the round is over and the next-round dialog is showing;
        // each word was trained once.
        assertNotNull(dialogButton("下一轮"));
        for (WordTable w : WordDao.getNewWords()) {
            assertEquals(1, w.trainTimes);
        }

        ListenWordActivity listen = start(ListenWordActivity.class, new Intent());
        TextView progress = listen.findViewById(R.id.tv_progress);
        String first = ((TextView) listen.findViewById(R.id.tv_word)).getText().toString();
        click(listen.findViewById(R.id.iv_next));
        assertEquals("2/3", progress.getText().toString());
        // Marking the current word done while listening leaves 2 new words; going back then shows
        // the first word again.
        click(listen.findViewById(R.id.rl_done));
        assertEquals(2, WordDao.getNewWords().size());
        click(listen.findViewById(R.id.iv_last));
        assertEquals(first, ((TextView) listen.findViewById(R.id.tv_word)).getText().toString());

        CardReadActivity cards = start(CardReadActivity.class, new Intent());
        // Only the 2 new words are left for the cards, so the title shows card 1 of 2.
        assertEquals("卡片阅读模式(1 / 2)", title(cards.getWindow().getDecorView()));
        ViewGroup panel = cards.findViewById(R.id.slide_panel);
        // The last child of the panel is the card drawn on top, which is the one on screen.
        View top = panel.getChildAt(panel.getChildCount() - 1);
        String shown = ((TextView) top.findViewById(R.id.tv_word)).getText().toString();
        click(top.findViewById(R.id.rl_done));
        // Two words are done at this point (one from listening and one from the cards), so the one
        // whose spelling matches the card is picked.
        WordTable card = WordDao.getDoneWords().get(shown.equals(WordDao.getDoneWords().get(0).word) ? 0 : 1);
        assertEquals(shown, card.word);
        assertTrue(card.readTimes > 0);
        assertEquals(1, WordDao.getNewWords().size());
    }

    @Test
    public void trainingWritingShowsRedOnlyForAWrongLetter() {
        words(0, "red", "blue");
        SpUtil.putString("sp_key_of_train_mode", "3");
        SpUtil.putBoolean("sp_key_of_write_normal_et", true);
        SpUtil.putBoolean("sp_key_of_write_check_enable", true);
        TrainActivity train = start(TrainActivity.class, new Intent().putExtra("content_type", 0));
        EditText input = train.findViewById(R.id.et_normal);
        TextView typed = train.findViewById(R.id.tv_word_write);
        input.setText("x");
        // Neither red nor blue starts with "x", so a wrong first letter shows in red.
        assertEquals(Color.RED, typed.getCurrentTextColor());
        // Pressing Done ends the answer, and next moves on to the other word.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(train.findViewById(R.id.tv_next));

        // The first letter of the current word is correct, so the text is not red.
        input.setText(spelling(train.findViewById(R.id.tv_name)).substring(0, 1));
        assertNotEquals(Color.RED, typed.getCurrentTextColor());
    }

    @Test
    public void statisticsCalendarShareAndWordDetails() {
        // 7 new words and 1 done word; only sun gets a study time of now, so the calendar lists 1
        // word.
        List<WordTable> list = words(0, "sun", "moon", "star", "sky", "sea", "rain", "snow");
        words(2, "wind");
        WordTable sun = list.get(0);
        sun.studyTime = System.currentTimeMillis();
        WordDao.updateWord(sun);

        CalendarActivity calendar = start(CalendarActivity.class, new Intent());
        assertEquals(1, ((RecyclerView) calendar.findViewById(R.id.rv_words)).getAdapter().getItemCount());

        // Gives the share screen an external directory and all-files access, with this uid mapped
        // to the app's package for the permission check, so that it can save its picture.
        ShadowEnvironment.addExternalDir("sdcard");
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        View count = show(CountFragment.class).getView();
        click(bar(count).getLlRight());
        Intent share = Shadows.shadowOf(app).getNextStartedActivity();
        // 1 done word out of 8 is 12.5 percent.
        assertEquals("12.5", share.getStringExtra("word_lib_pb"));
        start(ShareGradeActivity.class, share);
        // Exactly one picture, 1080 px wide, has to be saved in the image directory.
        File[] pics = new File(Cons.LOCAL_IMG_PATH).listFiles();
        assertEquals(1, pics.length);
        assertEquals(1080, BitmapFactory.decodeFile(pics[0].getPath()).getWidth());

        WordDetailsActivity details = start(WordDetailsActivity.class, new Intent().putExtra("word_id", sun.id));
        assertEquals("sun", title(details.getWindow().getDecorView()));
        click(bar(details.getWindow().getDecorView()).getLlRight());
        // The popup item is found by its text; blacklisting the word also closes its details
        // screen.
        click(find(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "加入黑名单"));
        assertEquals(WordTable.MEMORY_STATE_BLACK_LIST, WordDao.getWordById(sun.id).memoryState);
        assertTrue(details.isFinishing());
    }

    @Test
    public void listeningNextMovesOnWhenEachWordRepeats() {
        words(0, "red", "blue", "green");
        // Each word is set to repeat twice, and the next button still has to move on to the second
        // word right away.
        SpUtil.putInt("sp_key_of_listen_repeat_times", 2);
        ListenWordActivity listen = start(ListenWordActivity.class, new Intent());
        click(listen.findViewById(R.id.iv_next));
        assertEquals("2/3", ((TextView) listen.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void shareCardIsDrawnWithoutTheAvatarWhenItFailsToLoad() {
        ShadowEnvironment.addExternalDir("sdcard");
        // The avatar path points to a file in the cache directory that does not exist, so loading
        // it fails.
        SpUtil.putString("sp_key_of_qq_avatar_uri", new File(app.getCacheDir(), "gone.png").getPath());
        ShareGradeActivity share = start(ShareGradeActivity.class, new Intent().putExtra("date", "2024-01-01").putExtra("learn_qty", "1")
                .putExtra("write_qty", "2").putExtra("review_qty", "3").putExtra("word_lib_name", "书").putExtra("word_lib_pb", "10"));
        // The preview shows once the picture is saved.
        for (int i = 0; i < 10 && ((ImageView) share.findViewById(R.id.iv_example)).getDrawable() == null; i++) {
            idle();
        }
        File[] pics = new File(Cons.LOCAL_IMG_PATH).listFiles();
        assertEquals(1, pics.length);
        assertEquals(1050, BitmapFactory.decodeFile(pics[0].getPath()).getHeight());
        // The picture is deleted because the statistics test expects to find exactly one file in
        // the same directory.
        pics[0].delete();
    }

    @Test
    public void deletingAWordFromItsDetailsClosesTheScreen() {
        WordTable sun = words(0, "sun", "moon").get(0);
        WordDetailsActivity details = start(WordDetailsActivity.class, new Intent().putExtra("word_id", sun.id));
        click(bar(details.getWindow().getDecorView()).getLlRight());
        click(find(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), "删除"));
        click(dialogButton("确定"));
        assertNull(WordDao.getWordById(sun.id));
        assertTrue(details.isFinishing());
    }

    @Test
    public void countPutsANonVipBackOnTodayWhenALongerRangeIsPicked() {
        words(0, "apple");
        View count = show(CountFragment.class).getView();
        click(count.findViewById(R.id.rb_seven_day));
        // Picking seven days shows the VIP toast and puts the choice back on today.
        assertEquals("只有VIP用户能查看近7天和近30天数据哦～", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.rb_today, ((RadioGroup) count.findViewById(R.id.rg_time)).getCheckedRadioButtonId());
    }

    @Test
    public void aFaceToFaceLinkAnsweringAPageEndsTheImport() throws Exception {
        words(0, "apple");
        HomeFragment home = show(HomeFragment.class);
        // The import method is private, so it is reached through reflection with a URL on the
        // shared server.
        Method scanned = HomeFragment.class.getDeclaredMethod("importFaceToFaceLib", String.class);
        scanned.setAccessible(true);
        scanned.invoke(home, AppServer.shared().base() + "/word?w=apple&faceToFace");
        // Up to 20 idle rounds (about 40 s of looper time) while the dialog is still showing.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
