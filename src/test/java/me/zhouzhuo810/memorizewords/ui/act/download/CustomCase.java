/*
 * Base for custom-book screen tests on top of the store base class. It points the app at the
 * shared local server once per class, registers the two content providers before each test, and
 * offers helpers that start screens, tap views, pick dialog and menu entries, and read toasts and
 * stored words. The main looper runs paused, so helpers that trigger UI work idle it; background
 * lookups are waited for with await, which polls while advancing looper time.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.squareup.picasso.PicassoProvider;

import ru.noties.jlatexmath.JLatexMathInitProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

/**
 * Screens of custom books started with Robolectric against the store and the dictionary pages' stand-in.
 */
public abstract class CustomCase extends StoreCase {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.shared().useForApp();
    }

    /** As the system does on start: Picasso and JLatexMath take their context from their providers. */
    @Before
    public void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "me.zhouzhuo810.memorizewords.com.squareup.picasso");
        Robolectric.setupContentProvider(JLatexMathInitProvider.class, "me.zhouzhuo810.memorizewords.jlatexmathinitprovider");
    }

    /**
     * Builds the screen with one long extra through setup, then idles so work posted during start,
     * such as the first list load, has run before the caller looks.
     */
    protected static <T extends Activity> T start(Class<T> cls, String extra, long id) {
        T act = Robolectric.buildActivity(cls, new Intent().putExtra(extra, id)).setup().get();
        idle();
        return act;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work posts back to it), then lets animations end. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms real sleep plus 100 ms of looper time, about 5 s real and 20
        // s virtual before timing out; the sleep lets background threads progress and idleFor runs
        // what they posted back.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
        // Two more looper seconds let animations and delayed posts finish after the condition
        // holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        idle();
    }

    /**
     * Only sets the text and does not idle; the click that usually follows does the idling.
     */
    protected static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Taps the button with this label in the latest dialog. */
    protected static void answer(String label) {
        // Searches the whole decor view of the latest dialog, so the label must match a button's
        // text exactly.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    /** Taps the entry with this label in the latest popup menu. */
    protected static void menu(String label) {
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
    }

    /**
     * The position is an adapter position, headers included. Forcing a 1080 by 4000 layout makes
     * the view holder for it exist; without a layout findViewHolderForAdapterPosition returns null
     * and this throws.
     */
    protected static View item(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View root, String label) {
        View b = find(root, label);
        if (b == null) {
            throw new AssertionError("no button " + label);
        }
        b.performClick();
        idle();
    }

    /**
     * Depth-first, returns the first TextView (buttons included) whose text equals the label
     * exactly, or null when none matches.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static WordTable stored(long bookId, String word) {
        return WordDao.getWordByWord(bookId, word);
    }

    /**
     * Stores a custom English word with its upper-cased first letter, e.g. "apple" gives "A", and
     * returns the stored object so callers can change fields and put it again.
     */
    protected static WordTable english(long bookId, String spelling) {
        WordTable w = word(bookId, spelling, 0);
        w.english = true;
        w.custom = true;
        w.firstLetter = spelling.substring(0, 1).toUpperCase();
        WordDao.putWord(w);
        return w;
    }
}
