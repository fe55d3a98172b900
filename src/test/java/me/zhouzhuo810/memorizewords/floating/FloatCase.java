package me.zhouzhuo810.memorizewords.floating;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.TileService;
import android.widget.RemoteViews;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTileService;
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
@Config(shadows = {FloatCase.ProviderWidgets.class, FloatCase.Tiles.class})
public abstract class FloatCase extends StoreCase {

    /** Widgets updated through their provider's name, which Robolectric leaves out. */
    @Implements(AppWidgetManager.class)
    public static class ProviderWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Tiles as on Android 14 and later for an app that targets it. */
    @Implements(TileService.class)
    public static class Tiles extends ShadowTileService {
        public static PendingIntent started;

        @Implementation
        protected void startActivityAndCollapse(PendingIntent intent) {
            started = intent;
        }

        @Implementation
        @Override
        protected void startActivityAndCollapse(Intent intent) {
            throw new UnsupportedOperationException("Starting activity from TileService using an Intent is not allowed.");
        }
    }

    protected long book;
    protected WordTable apple, pear, plum;

    @Before
    public void words() {
        ShadowSettings.setCanDrawOverlays(true);
        Tiles.started = null;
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

    /** A finger on the view's middle, dispatched to its window: down, moves, up, each moved down by its dy (0, 0: a tap). */
    protected static void finger(View v, int... dys) {
        // Downs less than 200 ms apart make a double tap in the floating views; these are single taps.
        try {
            Thread.sleep(250);
        } catch (InterruptedException ignored) {
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f + dys[i], 0));
        }
        idle();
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

    /** Runs the main looper until the condition holds, for work that crosses threads (at most 10 s). */
    protected static void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
        }
    }

    /** The words a bullet view holds, read from its private list. */
    protected static List<String> bullets(View danmaku) {
        List<String> out = new ArrayList<>();
        try {
            java.lang.reflect.Field f = danmaku.getClass().getDeclaredField("mData");
            f.setAccessible(true);
            for (Object o : (List<?>) f.get(danmaku)) {
                out.add(((me.zhouzhuo810.memorizewords.ui.widget.Danmaku.DataEntity) o).word);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    protected static String text(View v) {
        return String.valueOf(((TextView) v).getText());
    }
}
