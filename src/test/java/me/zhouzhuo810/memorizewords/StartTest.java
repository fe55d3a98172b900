/*
 * Robolectric tests of the launch path, each under a custom Application that resets the static
 * store before MyApplication.onCreate. The first test follows consent from the splash dialog to
 * MainActivity, whose setup ends in System.exit(0) after it has started DownloadActivity. The
 * second starts with consent already stored, and the third refuses it. trapExit and releaseExit
 * wrap each test so an exit becomes an Exit value, and the shared AppServer is started once per
 * class.
 */
package me.zhouzhuo810.memorizewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;
import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;
import me.zhouzhuo810.memorizewords.ui.act.SplashActivity;
import me.zhouzhuo810.memorizewords.ui.act.WebActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.DownloadActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.HomeFragment;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;

/**
 * The app's start from the launcher: consent, the store, the main screen and the signature check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.FreshApplication.class)
public class StartTest {

    /** The manifest's application in a new process: no store left open by an earlier test. */
    public static class FreshApplication extends MyApplication {
        @Override
        public void onCreate() {
            try {
                // Runs before super.onCreate so the app starts with no store open, as in a new
                // process.
                Launch.newProcess();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** A process started after consent was given in an earlier one. */
    public static class AgreedApplication extends FreshApplication {
        @Override
        public void onCreate() {
            // Consent is recorded before super.onCreate, so startup sees it as given in an earlier
            // run.
            BaseUtil.init(this);
            AccountUtil.agreePrivacy();
            super.onCreate();
        }
    }

    private final Activity[] started = new Activity[1];

    @BeforeClass
    public static void server() throws Exception {
        AppServer.shared();
    }

    @Before
    public void setUp() {
        Launch.trapExit();
    }

    @After
    public void tearDown() {
        Launch.releaseExit();
    }

    @Test
    public void firstLaunchAsksConsentThenMainEndsThroughTheCheck() throws Exception {
        assertNull(Launch.start(Launch.launcher(), started));
        Activity splash = started[0];
        assertTrue(splash instanceof SplashActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView msg = dialog.findViewById(R.id.tv_msg);
        Spanned text = (Spanned) msg.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The message holds two links; the second must open WebActivity with a url containing
        // Privacy.
        assertEquals(2, links.length);
        links[1].onClick(msg);
        Intent web = Launch.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("Privacy"));
        // Following the link must neither record consent nor open the store.
        assertFalse(AccountUtil.isPrivacyAgree());
        assertNull(ObjectBox.get());

        // Only tapping tv_ok records consent and opens the store, and the splash then finishes.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AccountUtil.isPrivacyAgree());
        assertNotNull(ObjectBox.get());
        assertTrue(splash.isFinishing());

        // MainActivity's setup exits with status 0, yet its HomeFragment and the DownloadActivity
        // intent already exist, so the exit comes after both.
        Launch.Exit exit = Launch.start(Launch.nextStarted(), started);
        assertNotNull(exit);
        assertEquals(0, exit.status);
        FragmentActivity main = (FragmentActivity) started[0];
        assertTrue(main instanceof MainActivity);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fgm_container);
        assertTrue(home instanceof HomeFragment);
        assertEquals(DownloadActivity.class.getName(), Launch.nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(application = AgreedApplication.class)
    public void secondLaunchSkipsTheDialog() throws Exception {
        // The store is already open before any activity because consent was stored when the
        // application started.
        assertNotNull(ObjectBox.get());
        assertNull(Launch.start(Launch.launcher(), started));
        assertNull(ShadowDialog.getLatestDialog());
        // With consent stored the splash shows no dialog and finishes straight into MainActivity.
        assertTrue(started[0].isFinishing());
        assertEquals(MainActivity.class.getName(), Launch.nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusingClosesWithoutTheStore() throws Exception {
        assertNull(Launch.start(Launch.launcher(), started));
        // Cancel finishes the splash without starting anything, leaving consent unset and the
        // store closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(started[0].isFinishing());
        assertNull(Launch.nextStarted());
        assertFalse(AccountUtil.isPrivacyAgree());
        assertNull(ObjectBox.get());
    }
}
