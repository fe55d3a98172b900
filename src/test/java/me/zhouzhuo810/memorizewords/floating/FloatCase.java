package me.zhouzhuo810.memorizewords.floating;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

/**
 * A chosen book of three new words, overlays allowed, and every floating window closed after.
 */
public abstract class FloatCase extends StoreCase {

    protected long book;
    protected WordTable apple, pear, plum;

    @Before
    public void words() {
        ShadowSettings.setCanDrawOverlays(true);
        book = BookDao.addCustomBook("书", 0, true, false);
        apple = word(book, "apple", 0);
        pear = word(book, "pear", 0);
        plum = word(book, "plum", 0);
        WordDao.putAll(Arrays.asList(apple, pear, plum));
    }

    @After
    public void closeWindows() {
        MyApplication.closeFloating();
        MyApplication.closeToasting();
        MyApplication.closeStatusView();
        idle();
    }

    /** The views the app has added to the window manager, each EasyFloat frame's child. */
    protected List<View> windows() {
        List<View> out = new ArrayList<>();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                out.add(((ViewGroup) v).getChildAt(0));
            }
        }
        return out;
    }

    protected static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) ((View) window.getParent()).getLayoutParams();
    }

    /** Lets timers on other threads post their work, then runs it. */
    protected static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View v) {
        return String.valueOf(((TextView) v).getText());
    }
}
