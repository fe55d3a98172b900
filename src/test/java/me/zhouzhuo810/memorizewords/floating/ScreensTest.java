/*
 * Checks two activities that show the words outside the floating windows: the desktop screen's
 * bullet view, and the error-word list, whose marks must reach a bullet window that is already
 * open. Each builds its activity with Robolectric, calls idle so posted work runs, and ends by
 * pausing, stopping and destroying the controller.
 */
package me.zhouzhuo810.memorizewords.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.DesktopActivity;
import me.zhouzhuo810.memorizewords.ui.act.ErrorWordActivity;

public class ScreensTest extends FloatCase {

    @Test
    public void desktopScrollsTheBulletWordsOnItsColour() {
        // The desktop's background colour setting must end up as the root's ColorDrawable colour.
        SpUtil.putInt("sp_key_of_desktop_bg_color", 0xff336699);
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class).setup();
        idle();
        DesktopActivity act = c.get();
        assertEquals(0xff336699, ((ColorDrawable) act.findViewById(R.id.root).getBackground()).getColor());
        // The bullet view holds the three new words in the order they were saved.
        assertEquals(Arrays.asList("apple", "pear", "plum"), bullets(act.findViewById(R.id.danmaku)));
        c.pause().stop().destroy();
    }

    @Test
    public void errorListMarksRefreshTheOpenBulletWindow() {
        MyApplication.startFloating(app, false);
        idle();
        // The list is given apple and pear as an ArrayList extra.
        Intent intent = new Intent(app, ErrorWordActivity.class).putExtra("title", "错误")
                .putExtra("words", new ArrayList<WordTable>(Arrays.asList(apple, pear)));
        ActivityController<ErrorWordActivity> c = Robolectric.buildActivity(ErrorWordActivity.class, intent).setup();
        idle();
        // The list is searched for in the decor view, then measured and laid out by hand at
        // 1080×1920 so that it creates its rows; before layout, getChildAt(0) would be null.
        RecyclerView rv = findList(c.get().getWindow().getDecorView());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Row 0 is apple. Its done button stores apple as done.
        rv.getChildAt(0).findViewById(R.id.rl_done).performClick();
        idle();

        assertEquals(WordTable.MEMORY_STATE_DONE, WordDao.getWordById(apple.id).memoryState);
        // The open bullet window drops apple and keeps pear and plum, without closing.
        assertEquals(Arrays.asList("pear", "plum"), bullets(windows().get(0)));
        assertTrue(MyApplication.isFloating());
        c.pause().stop().destroy();
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null if the tree has none.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
