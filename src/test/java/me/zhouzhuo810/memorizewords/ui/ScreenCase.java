/*
 * Base for screen tests that talk to the shared AppServer. Before each test it sets up the Picasso
 * provider and stores a new device id, and grantVip() gives VIP days on the server to whatever
 * DeviceUtils reports as the device id. host() puts a fragment class into a static field and then
 * starts Host, which adds that fragment while it is created. waitFor() keeps running the looper
 * until a condition holds, and dialog(), answer() and find() work the latest dialog and search
 * view trees.
 */
package me.zhouzhuo810.memorizewords.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import appserver.AppServer;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.utils.DeviceUtils;

/**
 * Screens against the app-server stand-in: start one, wait for its replies, work its dialogs.
 */
public abstract class ScreenCase extends StoreCase {

    /**
     * Static, so every test in the class uses the same server instance.
     */
    protected static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.shared();
    }

    @Before
    public void freshDevice() {
        // Started on a device by the provider that Picasso's own manifest declares.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // nanoTime makes the id different for each test.
        SpUtil.putString("sp_key_of_device_id", "dev-" + System.nanoTime());
    }

    protected static void grantVip(int days) {
        server.grantVip(DeviceUtils.getDeviceId(), days);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        idle();
        return c.get();
    }

    protected static void idle() {
        // Runs only the tasks due now and does not move the clock forward, unlike
        // LearnCase.idle(); delayed posts stay in the queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies come on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier done) {
        // A 10 s real-time limit. The condition is checked after each idle, and the 20 ms sleep
        // gives OkHttp's threads time to post; an interrupt or the timeout fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog or the latest one has been dismissed.
        return d != null && d.isShowing() ? d : null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types into the latest dialog's input, if any, and taps its button with that text. */
    protected static void answer(String input, String button) {
        // A showing dialog is required, because dialog() gives null otherwise and getWindow() then
        // throws.
        View root = dialog().getWindow().getDecorView();
        if (input != null) {
            ((EditText) find(root, EditText.class, null)).setText(input);
        }
        find(root, TextView.class, button).performClick();
        idle();
    }

    /** A plain screen that shows one fragment, for the tabs that MainActivity hosts past its signature check. */
    public static class Host extends MyBaseActivity {
        /**
         * Static, so it must be set before Host is started; host() sets it each time, and the last
         * value set is the one used.
         */
        public static Class<? extends MyBaseFragment> fragment;

        @Override
        public int getLayoutId() {
            return R.layout.activity_main;
        }

        @Override
        public boolean shouldSupportMultiLanguage() {
            return false;
        }

        @Override
        public void initView(android.os.Bundle savedInstanceState) {
            // Runs during onCreate, which setup() triggers, so the fragment is added as soon as
            // the activity starts.
            addOrShowFragment(R.id.fgm_container, fragment, null);
        }

        @Override
        public void initData() {
        }

        @Override
        public void initEvent() {
        }
    }

    protected static Host host(Class<? extends MyBaseFragment> fragment) {
        Host.fragment = fragment;
        return start(Host.class);
    }

    protected static View find(View v, Class<?> cls, String text) {
        // The view is cast to TextView only when text is given, so cls has to be TextView or a
        // subclass in that case; the search is depth first and returns the first match.
        if (cls.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
