/*
 * Checks the quick settings tiles and the pinned shortcuts that open the displays. Tile clicks go
 * through the FloatCase Tiles shadow, which records the PendingIntent in Tiles.started;
 * startedIntent unwraps it and asserts that it targets MainActivity with fromQuick set. When a
 * display is already open, a tile click closes it directly. The touch tile's VIP check is answered
 * by a shared AppServer, obtained once for the class.
 */
package me.zhouzhuo810.memorizewords.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.service.quicksettings.Tile;
import android.view.WindowManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.service.StatusQuickSettingService;
import me.zhouzhuo810.memorizewords.service.ToastQuickSettingService;
import me.zhouzhuo810.memorizewords.service.TouchQuickSettingService;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;
import me.zhouzhuo810.memorizewords.utils.DeviceUtils;
import me.zhouzhuo810.memorizewords.utils.ShortcutUtil;

public class TilesTest extends FloatCase {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.shared();
    }

    /**
     * A tile click must have run since the setup set started to null, or shadowOf gets null.
     */
    private static Intent startedIntent() {
        Intent i = shadowOf(Tiles.started).getSavedIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("fromQuick", false));
        return i;
    }

    @Test
    public void toastAndStatusTilesAskMainForTheirDisplayAndCloseAnOpenOne() {
        ToastQuickSettingService toastTile = Robolectric.setupService(ToastQuickSettingService.class);
        toastTile.onStartListening();
        // With no toast open, the tile starts inactive. A click marks it active and asks
        // MainActivity for the toast through the isToast extra.
        assertEquals(Tile.STATE_INACTIVE, toastTile.getQsTile().getState());
        toastTile.onClick();
        assertEquals(Tile.STATE_ACTIVE, toastTile.getQsTile().getState());
        assertTrue(startedIntent().getBooleanExtra("isToast", false));

        StatusQuickSettingService statusTile = Robolectric.setupService(StatusQuickSettingService.class);
        // The status tile's intent replaces the recorded one and asks for status only, not the
        // toast.
        statusTile.onClick();
        Intent status = startedIntent();
        assertTrue(status.getBooleanExtra("isStatus", false));
        assertFalse(status.getBooleanExtra("isToast", false));

        MyApplication.startToasting(app, false);
        MyApplication.startStatusWord(app, false);
        idle();
        assertEquals(2, windows().size());
        // Now that both displays are open, the clicks close them: both tiles go inactive and no
        // overlay is left.
        toastTile.onClick();
        statusTile.onClick();
        assertEquals(Tile.STATE_INACTIVE, toastTile.getQsTile().getState());
        assertEquals(Tile.STATE_INACTIVE, statusTile.getQsTile().getState());
        assertFalse(MyApplication.isToasting() || MyApplication.isStatusOpen());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void touchTileTogglesDraggingForVipOnly() {
        // A toast is opened so there is a window whose touch flag can be checked at the end.
        MyApplication.startToasting(app, false);
        idle();
        TouchQuickSettingService tile = Robolectric.setupService(TouchQuickSettingService.class);
        tile.onStartListening();
        // The tile starts active while the drag setting has not yet been written.
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tile.onClick();
        // The VIP check finishes off the main thread, so the test waits for its toast. The drag
        // setting must stay unchanged.
        await(() -> "您不是VIP，无法使用此功能哦～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您不是VIP，无法使用此功能哦～", ShadowToast.getTextOfLatestToast());
        assertTrue(SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true));

        // Grants VIP to this device's id on the shared server, so the same click now goes through.
        server.grantVip(DeviceUtils.getDeviceId(), 30);
        tile.onClick();
        // Once the setting turns false, the tile shows inactive and the open toast window gets the
        // not-touchable flag.
        await(() -> !SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertTrue((params(windows().get(0)).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    @Test
    public void shortcutsOpenMainWithTheirDisplay() {
        // Lets the shortcut manager accept pin requests, so the three adds below are recorded.
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        ShortcutUtil.addShortCutOfDanmaku(app);
        ShortcutUtil.addShortCutOfToast(app);
        ShortcutUtil.addShortCutOfStatus(app);

        String[] extras = {"isDanMu", "isToast", "isStatus"};
        int i = 0;
        // The pinned shortcuts are matched by position to the order they were added: bullet,
        // toast, status. The counter also checks that all three came back.
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            Intent intent = s.getIntent();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("fromQuick", false) && intent.getBooleanExtra(extras[i++], false));
        }
        assertEquals(3, i);
    }
}
