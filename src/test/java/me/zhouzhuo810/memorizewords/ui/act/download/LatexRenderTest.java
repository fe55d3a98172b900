/*
 * Checks what rendered text looks like: the update log with heading marks removed, and list rows
 * of a formula book. One word holds a display-math block and the other a blank in double braces;
 * each row's meaning view is read as spans, expecting one image for the formula and a background
 * span over just the blanked word.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.noties.markwon.image.AsyncDrawableSpan;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.UpdateLogActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordManageRvAdapter;

public class LatexRenderTest extends CustomCase {

    @Test
    public void rendersTheUpdateLogAndFormulasAndBlanksInTheList() throws Exception {
        // Started without extras.
        UpdateLogActivity log = Robolectric.buildActivity(UpdateLogActivity.class).setup().get();
        String shown = text(log, R.id.tv_markdown);
        assertTrue(shown, shown.startsWith("更新日志"));
        assertFalse(shown.contains("#"));

        long book = BookDao.addCustomBook("公式", 0, false, true);
        WordTable f = english(book, "勾股定理");
        f.markdown = true;
        // With the markdown flag set the block is drawn as a formula image.
        f.trans = "$$\na^2+b^2=c^2\n$$";
        WordDao.putWord(f);
        WordTable g = english(book, "填空");
        // No markdown flag, so the braces become a highlight around "go" and are removed from the
        // text.
        g.trans = "I {{go}} home";
        WordDao.putWord(g);
        CustomWordManageActivity act = start(CustomWordManageActivity.class, "book_id", book);
        RecyclerView rv = act.findViewById(R.id.rv);
        WordManageRvAdapter adapter = (WordManageRvAdapter) rv.getAdapter();
        await(() -> adapter.getData().size() == 2);
        // The list order is not assumed; each row is checked by its word's markdown flag.
        for (int i = 0; i < 2; i++) {
            WordTable w = adapter.getData().get(i);
            TextView tv = item(rv, i).findViewById(R.id.tv_explain);
            Spanned s = (Spanned) tv.getText();
            if (w.markdown) {
                assertEquals(1, s.getSpans(0, s.length(), AsyncDrawableSpan.class).length);
            } else {
                BackgroundColorSpan[] u = s.getSpans(0, s.length(), BackgroundColorSpan.class);
                assertEquals("go", s.subSequence(s.getSpanStart(u[0]), s.getSpanEnd(u[0])).toString());
            }
        }
    }
}
