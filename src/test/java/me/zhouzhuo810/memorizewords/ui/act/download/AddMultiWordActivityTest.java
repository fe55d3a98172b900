/*
 * Covers batch adding to a custom book, reached from the add-word screen's right title button, and
 * the fallback lookup used when the first dictionary source fails. Each test starts from a new
 * custom book in the store, types into the word field, saves, and waits on the main looper until
 * the background lookups finish and the screen closes. Results are read back from the word store.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import appserver.AppServer;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

public class AddMultiWordActivityTest extends CustomCase {

    @Test
    public void batchAddFromAddWordLooksUpEachNewWord() throws Exception {
        long book = BookDao.addCustomBook("我的", 0, true, false);
        // Stored beforehand with a preset meaning, so the batch must keep it rather than look it
        // up again.
        english(book, "apple");
        AddWordActivity add = start(AddWordActivity.class, "book_id", book);
        ((TitleBar) add.findViewById(R.id.title_bar)).getLlRight().performClick();
        ShadowActivity.IntentForResult next = shadowOf(add).getNextStartedActivityForResult();
        // 68 is the request code the add screen uses for the batch screen, so its result can be
        // told apart.
        assertEquals(68, next.requestCode);
        AddMultiWordActivity act = Robolectric.buildActivity(AddMultiWordActivity.class, next.intent).setup().get();
        click(act, R.id.tv_save);
        assertEquals("单词不能为空～", toast());

        // Pieces are split on full-width commas and newlines: the empty piece after "book，" is
        // dropped, "xyzzy" finds no entry and is skipped, and apple already exists, so the book
        // ends with apple, book and cancel, three words.
        type(act, R.id.et_word, "apple，book，\nxyzzy，cancel");
        click(act, R.id.tv_save);
        await(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("释义 apple", stored(book, "apple").trans);
        assertEquals(3, WordDao.getAllWords(book).size());
        WordTable b = stored(book, "book");
        assertEquals("英：bʊk 美：bʊk", b.ukphone);
        // Spaces are stripped before comparing, so only the parts of speech and meanings are
        // checked.
        assertEquals("n.书\nv.预订", b.trans.replace(" ", ""));
        assertEquals("B", b.firstLetter);
        assertNull(stored(book, "xyzzy"));

        // Handing the OK result back to the add screen makes it close with OK as well.
        shadowOf(add).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void oneWordIsLookedUpOnYoudaoWhenIcibaFails() throws Exception {
        long book = BookDao.addCustomBook("我的", 0, true, false);
        // The property points the first lookup source at a missing path on the shared test server,
        // forcing the fallback; finally restores the app's server settings so later tests are
        // unaffected even if this one fails.
        System.setProperty("memorizewords.iciba", AppServer.shared().base() + "/gone");
        try {
            AddMultiWordActivity act = start(AddMultiWordActivity.class, "book_id", book);
            // Surrounding spaces are trimmed, so the word is stored as "memory".
            type(act, R.id.et_word, " memory ");
            click(act, R.id.tv_save);
            await(act::isFinishing);
        } finally {
            AppServer.shared().useForApp();
        }
        WordTable m = stored(book, "memory");
        assertEquals("英：ˈmeməri 美：ˈmeməri", m.ukphone);
        assertEquals("n. 记忆；回忆", m.trans);
        assertTrue(m.example, m.example.startsWith("He has a good memory"));
    }
}
