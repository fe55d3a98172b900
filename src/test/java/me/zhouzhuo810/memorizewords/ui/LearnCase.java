/*
 * Base for Robolectric screen tests that seed words and then drive real fragments and activities.
 * words() creates one custom book on its first call in a test and stores words in it, so tests
 * seed words first and only then open a screen with show() or start(). idle() moves the main
 * looper's clock forward while also sleeping in real time, so work done on other threads can post
 * back before the next assertion. find(), input() and dialogButton() search view trees depth
 * first, and row() forces a RecyclerView to lay out so a row can be reached.
 */
package me.zhouzhuo810.memorizewords.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;

/**
 * Learning screens past MainActivity's check: a book of words, fragments in a plain host, screens started alone.
 */
public abstract class LearnCase extends StoreCase {

    /**
     * Bare activity with the main layout whose init hooks do nothing, so its container stays empty
     * until show() adds a fragment.
     */
    public static class Host extends MyBaseActivity {
        @Override
        public int getLayoutId() {
            return R.layout.activity_main;
        }

        @Override
        public void initView(Bundle savedInstanceState) {
        }

        @Override
        public void initData() {
        }

        @Override
        public void initEvent() {
        }

        @Override
        public boolean shouldSupportMultiLanguage() {
            return false;
        }
    }

    /**
     * Id of the book that words() created, or 0 before the first call; JUnit makes a new instance
     * for each test method, so each test starts at 0.
     */
    protected long book;

    @BeforeClass
    public static void startServer() throws Exception {
        // Called for its effect only; the returned instance is not kept here.
        AppServer.shared();
    }

    /** A current book holding the given words, all in the given memory state. */
    protected List<WordTable> words(int memoryState, String... spellings) {
        // Only the first call creates the book, so later calls in the same test add to it and all
        // the words share one book.
        if (book == 0) {
            book = BookDao.addCustomBook("书", 0, true, false);
        }
        List<WordTable> list = new ArrayList<>();
        for (String s : spellings) {
            // Every word gets the same book and memory state; a spelling given twice yields two
            // entries.
            list.add(word(book, s, memoryState));
        }
        // The words are saved in one call, and the same objects are returned so tests can change
        // their fields and save them again with updateWord.
        WordDao.putAll(list);
        return list;
    }

    /** Lets background loads finish and the main looper run 2 s of its clock. */
    protected static void idle() {
        // 20 rounds of 100 ms move the looper clock 2 s in total; the 30 ms real sleep in each
        // round (about 600 ms overall) gives background threads time to post their results between
        // rounds.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected static void click(View v) {
        // Idling after the click lets whatever the click posted, and any reload it started, finish
        // before the caller asserts.
        v.performClick();
        idle();
    }

    /** The view under root whose text is exactly this, or null. */
    protected static TextView find(View root, String text) {
        // contentEquals compares characters, so styled text matches plain text; any TextView
        // subclass such as a Button or EditText can match, and hidden views are searched too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first input line under root, or null. */
    protected static EditText input(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        // The instanceof check sits in the loop condition, so a leaf view that is not a group
        // skips the loop and returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = input(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The latest dialog's button with this label, or null when no showing dialog has it. */
    protected static TextView dialogButton(String label) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so once it is dismissed this gives null even if an
        // older dialog is still showing.
        return d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), label);
    }

    /** Types the letters into the dictation boxes, one a box. */
    protected static void type(LinearLayout boxes, String letters) {
        // Letter i goes into child i, so boxes needs at least as many children as there are
        // letters, and each of them must be an EditText.
        for (int i = 0; i < letters.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(String.valueOf(letters.charAt(i)));
        }
        idle();
    }

    protected static TitleBar bar(View root) {
        return root.findViewById(R.id.title_bar);
    }

    protected static String title(View root) {
        return bar(root).getTvTitle().getText().toString();
    }

    /** The row view at this adapter position (headers included). */
    protected static View row(RecyclerView rv, int position) {
        // The RecyclerView may not have been laid out under Robolectric; an exact 1080×1920
        // measure and layout binds the rows that fit. A position outside that area has no view
        // holder, and itemView then throws a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected <F extends MyBaseFragment> F show(Class<F> cls) {
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // the fragment transaction commit.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.addOrShowFragment(R.id.fgm_container, cls, null);
        idle();
        // Looks the fragment up by a tag equal to its class name and returns null when no fragment
        // carries that tag.
        return cls.cast(host.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    protected <A extends Activity> A start(Class<A> cls, Intent intent) {
        // setClass changes the passed intent in place, so an intent the app started is retargeted
        // to cls before the activity is built.
        A act = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
        idle();
        return act;
    }
}
