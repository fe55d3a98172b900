/*
 * Drives the word edit screen for two stored words: one is renamed and given a new meaning, the
 * other is deleted from the title bar. Saves are refused for a word that already exists or a blank
 * one while the screen stays open, and each accepted change finishes with OK and is checked in the
 * store.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

public class EditWordActivityTest extends CustomCase {

    @Test
    public void editsOneWordAndDeletesAnother() throws Exception {
        long book = BookDao.addCustomBook("我的", 0, true, false);
        WordTable apple = english(book, "apple");
        // Both phonetics are stored with the two region prefixes; the edit screen splits this into
        // the UK and US fields.
        apple.ukphone = apple.usphone = "英：ˈæpl 美：ˈæpəl";
        WordDao.putWord(apple);
        WordTable other = english(book, "book");

        EditWordActivity act = start(EditWordActivity.class, "word_id", apple.id);
        // The UK part is followed by a space before the US prefix, so it is trimmed before
        // comparing.
        assertEquals("ˈæpl", text(act, R.id.et_voice_uk).trim());
        assertEquals("ˈæpəl", text(act, R.id.et_voice_us));
        type(act, R.id.et_word, "book");
        click(act, R.id.tv_save);
        assertEquals("单词 [book] 已存在，请勿重复添加哦～", toast());
        // A lone space counts as empty.
        type(act, R.id.et_word, " ");
        click(act, R.id.tv_save);
        assertEquals("单词不能为空～", toast());
        assertFalse(act.isFinishing());
        type(act, R.id.et_word, "apples");
        type(act, R.id.et_note, "n. 苹果（复数）");
        click(act, R.id.tv_save);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        WordTable saved = WordDao.getWordById(apple.id);
        assertEquals("apples", saved.word);
        // The phonetic keeps only the UK field's text, without prefixes.
        assertEquals("ˈæpl", saved.ukphone);
        assertEquals("n. 苹果（复数）", saved.trans);

        EditWordActivity del = start(EditWordActivity.class, "word_id", other.id);
        ((TitleBar) del.findViewById(R.id.title_bar)).getLlRight().performClick();
        // Idling lets the delete dialog appear before its button is tapped.
        idle();
        answer("确定");
        assertNull(WordDao.getWordById(other.id));
        assertEquals(Activity.RESULT_OK, shadowOf(del).getResultCode());
        assertEquals(1, WordDao.getAllWords(book).size());
    }
}
