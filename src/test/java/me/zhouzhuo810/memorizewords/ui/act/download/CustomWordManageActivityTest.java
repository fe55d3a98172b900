/*
 * Walks the custom word list through editing, single delete, batch delete and moving to another
 * book. Five words are stored, the list is awaited, and each action goes through the screen's
 * views, dialogs and popup menu before the list size is awaited again. The move step builds the
 * book chooser from the recorded intent, taps the target book and hands its result back by hand.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.ChooseLocalLibActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordManageRvAdapter;

public class CustomWordManageActivityTest extends CustomCase {

    @Test
    public void editsDeletesBatchDeletesAndMovesWords() throws Exception {
        long book = BookDao.addCustomBook("我的", 0, true, false);
        // The target is a formula book, so a word moved into it takes its markdown flag.
        long target = BookDao.addCustomBook("另一个", 0, false, true);
        for (String w : new String[]{"word", "cancel", "memory", "book", "apple"}) {
            english(book, w);
        }
        CustomWordManageActivity act = start(CustomWordManageActivity.class, "book_id", book);
        RecyclerView rv = act.findViewById(R.id.rv);
        WordManageRvAdapter adapter = (WordManageRvAdapter) rv.getAdapter();
        // The words are stored out of order, yet the list puts apple first.
        await(() -> adapter.getData().size() == 5);
        assertEquals("apple", adapter.getData().get(0).word);
        // The screen has already set OK on opening.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        item(rv, 0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(EditWordActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(adapter.getData().get(0).id, edit.intent.getLongExtra("word_id", 0));

        // A long press asks to delete; confirming removes apple, leaving book first.
        item(rv, 0).performLongClick();
        answer("确定");
        await(() -> adapter.getData().size() == 4);
        assertEquals("book", adapter.getData().get(0).word);

        ((TitleBar) act.findViewById(R.id.title_bar)).getLlRight().performClick();
        menu("批量操作");
        click(act, R.id.tv_delete);
        assertEquals("请选择要删除的单词", toast());
        // Check all selects the four words and tapping the first item unselects it, leaving 3;
        // deleting them leaves one word, book.
        click(act, R.id.cb_check_all);
        item(rv, 0).performClick();
        assertEquals(3, adapter.getSelectedWordCount());
        click(act, R.id.tv_delete);
        answer("确定");
        await(() -> adapter.getData().size() == 1);

        item(rv, 0).performClick();
        click(act, R.id.tv_move_dir);
        ShadowActivity.IntentForResult choose = shadowOf(act).getNextStartedActivityForResult();
        // 51 is the request code for choosing the destination book.
        assertEquals(51, choose.requestCode);
        ChooseLocalLibActivity chooser = Robolectric.buildActivity(ChooseLocalLibActivity.class, choose.intent).setup().get();
        RecyclerView books = chooser.findViewById(R.id.rv);
        BaseQuickAdapter<?, ?> booksAdapter = (BaseQuickAdapter<?, ?>) books.getAdapter();
        await(() -> booksAdapter.getData().size() == 2);
        List<?> shown = booksAdapter.getData();
        int at = 0;
        // The chooser's order is not assumed, so the target is searched for; its position is
        // offset by the header count because item takes adapter positions.
        while (((BookTable) shown.get(at)).id != target) {
            at++;
        }
        item(books, booksAdapter.getHeaderLayoutCount() + at).performClick();
        Intent picked = shadowOf(chooser).getResultIntent();
        // The chooser's own result code and intent are handed back to the list screen, which then
        // asks to confirm the move.
        shadowOf(act).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), picked);
        answer("确定");
        await(() -> adapter.getData().isEmpty());
        WordTable moved = stored(target, "book");
        assertNotNull(moved);
        assertEquals(true, moved.markdown);
        assertEquals(0, WordDao.getAllWords(book).size());
    }
}
