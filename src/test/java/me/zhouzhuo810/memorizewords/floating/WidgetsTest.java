/*
 * Runs the four word widgets through Robolectric's widget manager. Each widget is created from its
 * provider and layout, then read and clicked through the view Robolectric holds for its id. word
 * and click look that view up again on each call, and click runs idle so the update caused by the
 * click is applied. The ProviderWidgets shadow in FloatCase routes updates made by provider name
 * to these ids.
 */
package me.zhouzhuo810.memorizewords.floating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngSmallAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordNewAppWidgetProvider;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordNewSmallAppWidgetProvider;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;

public class WidgetsTest extends FloatCase {

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private String word(int id) {
        return text(widgets().getViewFor(id).findViewById(R.id.tv_word));
    }

    private void click(int id, int viewId) {
        widgets().getViewFor(id).findViewById(viewId).performClick();
        idle();
    }

    @Test
    public void widgetsShowTheWordsStepAndMarkThemAndAllRefresh() {
        // Two widgets for ING words and two for new words, large and small.
        int ing = widgets().createWidget(WordIngAppWidgetProvider.class, R.layout.appwidget_layout_word_ing);
        int ingSmall = widgets().createWidget(WordIngSmallAppWidgetProvider.class, R.layout.appwidget_layout_word_ing_small);
        int fresh = widgets().createWidget(WordNewAppWidgetProvider.class, R.layout.appwidget_layout_word_new);
        int freshSmall = widgets().createWidget(WordNewSmallAppWidgetProvider.class, R.layout.appwidget_layout_word_new_small);
        idle();
        // With no ING words yet, the ING widget shows its placeholder text, while the new-word
        // widget shows the first new word, apple.
        assertEquals("模糊", word(ing));
        assertEquals("apple", word(freshSmall));

        WordDao.ingWord(apple.id);
        WordDao.ingWord(pear.id);
        // After apple and pear turn ING, justUpdateAll refreshes all four: the ING widgets show
        // apple, and the new-word ones show plum, the only new word left.
        AppWidgetUtil.justUpdateAll();
        idle();
        assertEquals("apple", word(ing));
        assertEquals("apple", word(ingSmall));
        assertEquals("plum", word(fresh));
        assertEquals("plum", word(freshSmall));
        assertEquals("释义 apple", text(widgets().getViewFor(ing).findViewById(R.id.tv_trans)));

        // Last on the first ING word stays on apple. Next goes to pear. Done on pear stores it as
        // done and falls back to apple.
        click(ing, R.id.iv_last);
        assertEquals("apple", word(ing));
        click(ing, R.id.iv_next);
        assertEquals("pear", word(ing));
        click(ing, R.id.tv_done);
        assertEquals(WordTable.MEMORY_STATE_DONE, WordDao.getWordById(pear.id).memoryState);
        assertEquals("apple", word(ing));

        // Marking plum ING from the new-word widget leaves no new word, so it shows its
        // placeholder. The check on the ING widget's next button shows that the other widget was
        // refreshed too.
        click(fresh, R.id.tv_ing);
        assertEquals(WordTable.MEMORY_STATE_ING, WordDao.getWordById(plum.id).memoryState);
        assertEquals("新词", word(fresh));
        assertEquals(View.VISIBLE, widgets().getViewFor(ing).findViewById(R.id.iv_next).getVisibility());
    }
}
