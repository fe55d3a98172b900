/*
 * Tests the settings screens against the shared preference keys their readers use. Taps on rows
 * write values that are read back with SpUtil or through the word-writing helper; VIP-only rows
 * are refused, and VIP-only values reset on resume, until grantVip has run and the screen reloads
 * its status. The last test checks the pinned shortcut and the start of the overlay permission
 * page.
 */
package me.zhouzhuo810.memorizewords.ui.act.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.ScreenCase;
import me.zhouzhuo810.memorizewords.utils.WriteUtil;

public class SettingsTest extends ScreenCase {

    @Test
    public void aSettingIsStoredUnderTheKeyItsReaderUses() {
        SettingActivity act = start(SettingActivity.class);
        // The tap happens only once no dialog is showing.
        waitFor(() -> dialog() == null);
        act.findViewById(R.id.ll_write_normal_et).performClick();
        assertTrue(SpUtil.getBoolean("sp_key_of_write_normal_et", false));

        LinearLayout letters = new LinearLayout(act);
        AppCompatEditText single = new AppCompatEditText(act);
        WordTable w = word(1, "apple", 0);
        // With the normal-field setting on, the letter boxes stay hidden and empty.
        WriteUtil.writeWord(act, w, letters, single, new TextView(act), 0, false, text -> { });
        assertEquals(View.GONE, letters.getVisibility());
        assertEquals(0, letters.getChildCount());
    }

    @Test
    public void vipSettingsAreRefusedAndResetUntilVipIsGranted() {
        // Stored as on without VIP, so the next resume must switch it off.
        SpUtil.putBoolean("sp_key_of_auto_start_status", true);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity act = c.get();
        TitleBar title = act.findViewById(R.id.title_bar);
        waitFor(() -> "解锁专业版".contentEquals(title.getTvRight().getText()));
        // Without VIP the tap leaves the value false and opens a dialog that is cancelled.
        act.findViewById(R.id.ll_write_case).performClick();
        assertFalse(SpUtil.getBoolean("sp_key_of_write_case_ignore", false));
        answer(null, "取消");

        c.pause().resume();
        waitFor(() -> !SpUtil.getBoolean("sp_key_of_auto_start_status", false));

        grantVip(30);
        // Pausing and resuming makes the screen reload the VIP status after grantVip.
        c.pause().resume();
        waitFor(() -> "已解锁VIP".contentEquals(title.getTvRight().getText()));
        act.findViewById(R.id.ll_write_case).performClick();
        assertTrue(SpUtil.getBoolean("sp_key_of_write_case_ignore", false));
        act.findViewById(R.id.ci_bullet_text_color).performClick();
        // The text is typed into the dialog's field before confirming; "#80FF0000" is ARGB with
        // alpha 0x80, stored as the int 0x80FF0000.
        answer("#80FF0000", "确定");
        assertEquals(0x80FF0000, SpUtil.getInt("sp_key_of_bullet_text_color", 0));
        // Leaving by the left title button returns OK.
        title.getLlLeft().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void widgetSwitchShowsTheStoredExampleSetting() {
        // Stored as false first so the switch must reflect the stored value, not a default.
        SpUtil.putBoolean("sp_key_of_show_example_ing", false);
        grantVip(1);
        AppwidgetSettingActivity act = start(AppwidgetSettingActivity.class);
        SwitchCompat sw = act.findViewById(R.id.sw_show_example_ing);
        assertFalse(sw.isChecked());
        TitleBar title = act.findViewById(R.id.title_bar);
        waitFor(() -> "已解锁VIP".contentEquals(title.getTvRight().getText()));
        act.findViewById(R.id.ll_show_example_ing).performClick();
        assertTrue(SpUtil.getBoolean("sp_key_of_show_example_ing", false));
    }

    @Test
    public void shortcutIsPinnedAndTheOverlayPageOpens() {
        SettingActivity act = start(SettingActivity.class);
        act.findViewById(R.id.ci_bullet_shortcut).performClick();
        // The shortcut row pins one shortcut whose intent carries isDanMu set to true.
        ShortcutInfo pinned = act.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("float_danmaku", pinned.getId());
        assertTrue(pinned.getIntent().getBooleanExtra("isDanMu", false));

        act.findViewById(R.id.ci_float_permission).performClick();
        idle();
        // The permission row opens the system page for drawing over other apps.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(act).getNextStartedActivity().getAction());
    }
}
