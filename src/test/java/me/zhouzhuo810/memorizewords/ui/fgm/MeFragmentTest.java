/*
 * Robolectric tests that host the "me" fragment and check what its entries do. A theme colour
 * picked through two dialogs is saved with full alpha and repaints a settings screen that was
 * already open. The dark-mode choice is saved and applied. The about entry starts AboutActivity,
 * and the chosen group opens a join link. The upgrade entry shows the installed version and offers
 * 3.0.5 at version code 125 but not at 126. The helpers start, host, answer, find, dialog, waitFor
 * and toast come from ScreenCase.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatDelegate;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.ScreenCase;
import me.zhouzhuo810.memorizewords.ui.act.AboutActivity;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.SettingActivity;

public class MeFragmentTest extends ScreenCase {

    @Test
    public void aThemeColourReachesAnOpenScreen() {
        // The settings screen is started before the colour change, so the test shows that a screen
        // opened earlier picks up the new colour.
        SettingActivity open = start(SettingActivity.class);
        Host me = host(MeFragment.class);
        me.findViewById(R.id.ci_theme_color).performClick();
        // The first dialog is confirmed with no text typed. The second dialog gets the hex value.
        answer(null, "确定");
        answer("#123456", "确定");
        // The stored colour carries full alpha: "#123456" is saved as 0xFF123456.
        assertEquals(0xFF123456, SpUtil.getInt("sp_key_of_theme_color", 0));
        TitleBar bar = open.findViewById(R.id.title_bar);
        assertEquals(0xFF123456, ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void darkModeChoiceIsApplied() {
        Host me = host(MeFragment.class);
        me.findViewById(R.id.ci_dark_mode).performClick();
        find(dialog().getWindow().getDecorView(), android.widget.TextView.class, "夜间模式").performClick();
        // The dark-mode option saves type 2, and the next line checks that AppCompat's night mode
        // follows it.
        assertEquals(2, SpUtil.getInt("sp_key_of_dark_mode_type", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // AppCompatDelegate's default night mode is static, so it is reset here to keep later
        // tests in the same JVM on the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void entriesOpenTheirScreensAndJoinTheChosenQqGroup() {
        Host me = host(MeFragment.class);
        me.findViewById(R.id.ci_about).performClick();
        // The about entry is started from the host activity, so the shadow of the host records the
        // intent.
        assertEquals(AboutActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.civ_add_qq_group).performClick();
        waitFor(() -> dialog() != null && find(dialog().getWindow().getDecorView(), android.widget.TextView.class, "交流二群") != null);
        find(dialog().getWindow().getDecorView(), android.widget.TextView.class, "交流二群").performClick();
        Intent join = shadowOf(me).getNextStartedActivity();
        // The data string is also passed as the failure message, so a wrong link shows up in the
        // report.
        assertTrue(join.getDataString(), join.getDataString().endsWith("k%3D100000002"));
    }

    @Test
    public void showsVersionAndTrialPromptAndOffersOnlyANewerVersion() {
        // MainActivity is only constructed, not taken through its lifecycle. The test needs it
        // only as an EventBus subscriber whose isUpgrading flag it can watch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // EventBus.getDefault() is process-wide, so the finally block unregisters this activity;
        // otherwise it would keep receiving events in later tests.
        EventBus.getDefault().register(main);
        try {
            Host me = host(MeFragment.class);
            assertTrue(find(me.findViewById(R.id.ci_check_upgrade), android.widget.TextView.class, "V 3.0.4") != null);
            waitFor(() -> "点击试用或购买专业版".contentEquals(((android.widget.TextView) me.findViewById(R.id.tv_days)).getText()));
            // The mutable PackageInfo lets the test change the installed version code between the
            // two upgrade checks.
            android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            assertEquals(125, info.getLongVersionCode());
            // With the installed code raised to 126, the check must report up to date and must not
            // start an upgrade.
            info.setLongVersionCode(126);
            me.findViewById(R.id.ci_check_upgrade).performClick();
            waitFor(() -> "已是最新版本".equals(toast()));
            assertTrue(!main.isUpgrading());

            // Back at 125, the same click starts the upgrade, and its dialog names 3.0.5.
            info.setLongVersionCode(125);
            me.findViewById(R.id.ci_check_upgrade).performClick();
            waitFor(main::isUpgrading);
            assertTrue(find(dialog().getWindow().getDecorView(), android.widget.TextView.class, "发现新版本 3.0.5") != null);
        } finally {
            EventBus.getDefault().unregister(main);
        }
    }
}
