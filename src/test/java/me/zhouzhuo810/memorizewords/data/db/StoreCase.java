/*
 * Base class for store tests. Before each test it initialises BaseUtil and ObjectBox for the
 * Robolectric Application and removes every object, so subclasses start with an empty store.
 * word() builds an unsaved WordTable for a book.
 */
package me.zhouzhuo810.memorizewords.data.db;

import android.app.Application;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

/**
 * Opens the app's store through ObjectBox.init and empties it before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreCase {

    protected Application app;

    @Before
    public void openStore() {
        app = RuntimeEnvironment.getApplication();
        BaseUtil.init(app);
        ObjectBox.init(app);
        ObjectBox.get().removeAllObjects();
    }

    protected static WordTable word(long bookId, String spelling, int memoryState) {
        WordTable w = new WordTable();
        // System.nanoTime keeps the ids of words built one after another distinct, so they don't
        // collide when saved together.
        w.id = System.nanoTime();
        w.bookId = bookId;
        w.word = spelling;
        w.trans = "释义 " + spelling;
        w.memoryState = memoryState;
        return w;
    }
}
