/*
 * Base class for the word-book screen tests, built on StoreCase. Before the tests of each class it
 * fetches the AppServer instance into a static field. Before each test it records privacy consent.
 * Its helpers seed VIP, storage permission, a loopback Wi-Fi and words, then drive screens through
 * Robolectric. await is the central wait: it alternates fake main-looper time with real sleeps so
 * background work can finish. Most other helpers use await or idle after a tap, and closeServing
 * waits until port 8888 is free again for the next test.
 */
package me.zhouzhuo810.memorizewords.ui.fgm.download;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.DeviceUtils;

/**
 * Word-book screens: the app server's replacement, a Wi-Fi on 127.0.0.1, taps on rows and dialogs.
 */
public abstract class BooksCase extends StoreCase {

    protected static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.shared();
    }

    @Before
    public void agree() {
        // Runs before every test so the screens under test start with consent already recorded.
        AccountUtil.agreePrivacy();
    }

    protected void grantVip() {
        // Grants VIP to this device's id. The 30 is passed to the server as given.
        server.grantVip(DeviceUtils.getDeviceId(), 30);
    }

    /** The all-files access that the exports and the file chooser ask for. */
    protected void storageGranted() {
        // Robolectric needs an external directory before file exports or the chooser can find
        // storage.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Connected Wi-Fi whose address, as WifiManager reports it, is 127.0.0.1. */
    protected void wifiOnLoopback() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments, in order: detailed state CONNECTED, network type Wi-Fi, subtype 0, available
        // true, state CONNECTED.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Every word is created with the third argument of word set to 0, and the whole list is stored
     * in one putAll call. The list is returned so a test can edit the words and store them again.
     */
    protected static List<WordTable> words(long bookId, String... spellings) {
        List<WordTable> list = new ArrayList<>();
        for (String s : spellings) {
            list.add(word(bookId, s, 0));
        }
        WordDao.putAll(list);
        return list;
    }

    protected static List<String> spellings(long bookId) {
        List<String> list = new ArrayList<>();
        for (WordTable w : WordDao.getAllWords(bookId)) {
            list.add(w.word);
        }
        // Spellings are sorted so tests can compare against a fixed list whatever order the DAO
        // returns.
        java.util.Collections.sort(list);
        return list;
    }

    /** Runs the main looper, letting background threads work, until the condition holds (15 s at most). */
    protected static void await(BooleanSupplier condition) {
        // The condition is checked before each round. Each of the up to 300 rounds advances the
        // main looper by 50 ms of fake time and sleeps 50 ms of real time, so threads off the
        // looper can make progress. 300 × 50 ms gives the 15 s limit.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        // After a timeout the condition is checked once more, so a condition that turns true on
        // the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static <A extends Activity> ActivityController<A> open(Class<A> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static <F extends Fragment> F fragment(FragmentActivity act, Class<F> cls) {
        // Both checks are needed. A fragment can be in the manager before onCreateView has run,
        // and callers use getView() at once.
        await(() -> find(act, cls) != null && find(act, cls).getView() != null);
        return find(act, cls);
    }

    /**
     * Returns the first fragment of the class among the activity's fragments, or null if none is
     * attached yet.
     */
    private static <F extends Fragment> F find(FragmentActivity act, Class<F> cls) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The list laid out at full height, so every row has its view. */
    protected static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.rv);
        // Exact specs of 1080 by 6000 px make the list bind every row that fits. A row lying
        // beyond 6000 px would have no view holder, and tapRow would then fail with a null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }

    protected static void tapRow(RecyclerView rv, int headers, int position, boolean longPress) {
        // Adapter positions count the header views first, so with 1 header the data row at
        // position 2 is adapter position 3. list is called on the parent again so the rows are
        // laid out before the holder is looked up.
        View row = list((View) rv.getParent()).findViewHolderForAdapterPosition(headers + position).itemView;
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        idle();
    }

    protected static boolean showing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked. An older dialog still showing the text does not
        // count.
        return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), text) != null;
    }

    /** Taps the view showing this text in the latest dialog. */
    protected static void tapInDialog(String text) {
        // Waits for the text to appear rather than tapping at once, because some dialogs open only
        // after background work.
        await(() -> showing(text));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    protected static void typeInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Types into the first EditText found depth-first in the latest dialog. If the dialog has
        // none, this throws.
        editText(d.getWindow().getDecorView()).setText(text);
    }

    /**
     * Depth-first, in child order. Returns null if the tree holds no EditText.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private static View withText(View v, String text) {
        // The whole text must match exactly, not just a part of it. The first match in depth-first
        // order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        // Advances only fake looper time (300 ms) with no real sleep, so work on other threads may
        // still be running when this returns. Use await for that.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Closes the screen and waits until its LAN server has let port 8888 go. */
    protected static void closeServing(ActivityController<?> c) {
        // The lifecycle is stepped in order pause, stop, destroy, so the activity's own teardown
        // can stop the server it runs.
        c.pause().stop().destroy();
        await(() -> {
            // A successful connection means something still listens on 8888, so the wait goes on.
            // Any failure to connect is taken as the port being free.
            try (Socket s = new Socket("127.0.0.1", 8888)) {
                return false;
            } catch (Exception e) {
                return true;
            }
        });
    }
}
