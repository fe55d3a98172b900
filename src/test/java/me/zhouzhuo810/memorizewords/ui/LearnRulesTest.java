/*
 * Tests for rules that the word lists follow: touching the index bar scrolls the list to the first
 * row of a letter, a long press on a row button explains the button without doing anything, and
 * the book progress follows the current book. Each test seeds words with words() and opens a
 * fragment in Host or a screen started alone.
 */
package me.zhouzhuo810.memorizewords.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.WordDetailsActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.HomeFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.AllWordFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.BlackWordFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.DoneWordFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.IngWordFragment;

/**
 * Rules the learning lists rest on: the index bar, the row buttons' hints, the book progress.
 */
public class LearnRulesTest extends LearnCase {

    /**
     * The fixed screen size keeps the size of the index bar and the number of rows that fit on
     * screen the same in every run, and the touch position below depends on both.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void indexBarPutsTheLetterFirstRowAtTheTopBelowTheSearchHeader() {
        // 30 spellings, from aword10 to cword19, 10 for each letter.
        List<String> spellings = new ArrayList<>();
        for (char c = 'a'; c <= 'c'; c++) {
            for (int i = 10; i < 20; i++) {
                spellings.add(c + "word" + i);
            }
        }
        List<WordTable> list = words(3, spellings.toArray(new String[0]));
        for (Class<? extends MyBaseFragment> page : Arrays.asList(AllWordFragment.class, BlackWordFragment.class, DoneWordFragment.class)) {
            for (WordTable w : list) {
                // Sets firstLetter, the value the index groups rows by, and then for each page
                // sets the memory state that page lists.
                w.firstLetter = w.word.substring(0, 1);
                w.memoryState = page == DoneWordFragment.class ? 2 : 3;
                WordDao.updateWord(w);
            }
            View root = show(page).getView();
            View bar = root.findViewById(R.id.index_bar);
            long t = SystemClock.uptimeMillis();
            // A touch at 1.5/3 of the bar's height lands in the middle of its second third.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 1.5f / 3, 0));
            idle();
            RecyclerView rv = root.findViewById(R.id.rv);
            int first = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
            // Position 0 is the search header and positions 1 to 10 are the a-words, so the first
            // b-word is at position 11.
            assertEquals(page.getSimpleName(), 11, first);
            assertEquals("bword10", ((android.widget.TextView) rv.getLayoutManager().findViewByPosition(first).findViewById(R.id.tv_word)).getText().toString());
        }
    }

    @Test
    public void rowButtonsNameTheirActionOnLongPressAndLeaveTheWord() {
        words(1, "kiwi", "lime");
        RecyclerView rv = show(IngWordFragment.class).getView().findViewById(R.id.rv);
        // A long press on the done button only shows a toast, so both words are still in progress
        // afterwards.
        row(rv, 1).findViewById(R.id.rl_done).performLongClick();
        assertEquals("置为牢记", ShadowToast.getTextOfLatestToast());
        assertEquals(2, WordDao.getIngWords().size());
    }

    @Test
    public void progressBarFollowsTheCurrentBookAndHidesForAnEmptyOne() {
        words(0, "apple", "pear");
        words(2, "fig");
        View root = show(HomeFragment.class).getView();
        // 1 of the 3 words is done, so after the counts are computed again the bar is shown.
        WordDao.updateQty();
        idle();
        View pb = root.findViewById(R.id.pb_progress);
        assertEquals(View.VISIBLE, pb.getVisibility());

        // A new, empty book is made the current one; with 0 of 0 words the title shows 0/0 and the
        // bar is hidden.
        BookDao.changeTo(BookDao.addCustomBook("空", 0, true, false));
        WordDao.updateQty();
        idle();
        assertEquals("空 (0/0)", title(root));
        assertEquals(View.GONE, pb.getVisibility());
    }

    @Test
    public void wordDetailsWithoutAWordCloseAtOnce() {
        // Without a word_id extra, the details screen finishes as soon as it starts.
        WordDetailsActivity details = start(WordDetailsActivity.class, new Intent());
        assertTrue(details.isFinishing());
    }
}
