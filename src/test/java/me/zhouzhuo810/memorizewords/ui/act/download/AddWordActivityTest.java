package me.zhouzhuo810.memorizewords.ui.act.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

public class AddWordActivityTest extends CustomCase {

    @Test
    public void looksUpAndAddsWordsRefusingAnEmptyOrRepeatedOne() throws Exception {
        long book = BookDao.addCustomBook("我的", 0, true, false);
        for (String w : new String[]{"apple", "book"}) {
            AddWordActivity act = start(AddWordActivity.class, "book_id", book);
            type(act, R.id.et_word, w);
            click(act, R.id.tv_find);
            await(() -> !text(act, R.id.et_note).isEmpty());
            click(act, R.id.tv_save);
            assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
            assertTrue(act.isFinishing());
        }
        WordTable apple = stored(book, "apple");
        assertEquals("ˈæpl", apple.ukphone);
        assertTrue(apple.trans, apple.trans.contains("苹果"));
        assertEquals("A", apple.firstLetter);
        assertTrue(apple.custom);

        AddWordActivity act = start(AddWordActivity.class, "book_id", book);
        click(act, R.id.tv_save);
        assertEquals("单词不能为空～", toast());
        type(act, R.id.et_word, "book");
        click(act, R.id.tv_save);
        assertEquals("单词 [book] 已存在，请勿重复添加哦～", toast());
        assertTrue(!act.isFinishing());
    }
}
