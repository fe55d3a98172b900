/*
 * Exercises the single-word add screen for an ordinary English book and for a formula book. Words
 * are looked up, saved and read back from the store; empty and repeated words are refused with a
 * toast while the screen stays open. The blanking buttons wrap or unwrap the note selection in
 * double braces, and a formula book swaps them for a toolbar and a live preview of the note.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import io.noties.markwon.image.AsyncDrawableSpan;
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
            // The lookup runs in the background; the note field filling is the sign that it has
            // finished.
            await(() -> !text(act, R.id.et_note).isEmpty());
            click(act, R.id.tv_save);
            assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
            assertTrue(act.isFinishing());
        }
        WordTable apple = stored(book, "apple");
        // A single lookup stores the phonetic bare, without the region prefixes the batch screen
        // adds.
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
        // Looking up a word already in the book asks whether to edit it; answering yes starts the
        // edit screen for the stored id with result forwarding and closes this one, so the edit
        // result goes straight to this screen's caller.
        click(act, R.id.tv_find);
        answer("是");
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(stored(book, "book").id, edit.getLongExtra("word_id", 0));
        assertTrue((edit.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(act.isFinishing());

        act = start(AddWordActivity.class, "book_id", book);
        EditText note = act.findViewById(R.id.et_note);
        note.setText("n. 书");
        // Selecting index 3 to 4 picks "书"; blanking wraps it as "{{书}}", and a selection that
        // already holds a blank is refused so blanks never nest.
        note.setSelection(3, 4);
        click(act, R.id.tv_wa_kong);
        assertEquals("n. {{书}}", note.getText().toString());
        note.setSelection(0, note.length());
        click(act, R.id.tv_wa_kong);
        assertEquals("请不要嵌套挖空哦～", toast());
        click(act, R.id.tv_cancel_wa_kong);
        assertEquals("n. 书", note.getText().toString());
    }

    @Test
    public void addsAFormulaWithTheToolbarAndItsPreview() throws Exception {
        // The last flag makes a formula book: the note opens as an empty display-math block
        // "$$\n\n$$" and the blanking button is hidden.
        long book = BookDao.addCustomBook("公式", 0, false, true);
        AddWordActivity act = start(AddWordActivity.class, "book_id", book);
        EditText note = act.findViewById(R.id.et_note);
        assertEquals("$$\n\n$$", note.getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.tv_wa_kong).getVisibility());
        // Index 3 is just after "$$\n", inside the block; inserting "x^2" there moves the cursor
        // to 6, where the tool at position 2 puts "+", and "1" then goes in at 7, giving
        // "$$\nx^2+1\n$$".
        note.setSelection(3);
        note.getText().insert(3, "x^2");
        androidx.recyclerview.widget.RecyclerView tools = act.findViewById(R.id.rv_tools);
        item(tools, 2).performClick();
        assertEquals("$$\nx^2+\n$$", note.getText().toString());
        note.getText().insert(7, "1");
        TextView preview = act.findViewById(R.id.tv_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        Spanned s = (Spanned) preview.getText();
        // The preview renders the whole formula block as one image span.
        assertEquals(1, s.getSpans(0, s.length(), AsyncDrawableSpan.class).length);
        type(act, R.id.et_word, "平方");
        click(act, R.id.tv_save);
        WordTable saved = stored(book, "平方");
        assertTrue(saved.markdown);
        assertEquals("$$\nx^2+1\n$$", saved.trans);
    }
}
