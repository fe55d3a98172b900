/*
 * Base of the Quick Settings tiles, each tied to one floating window by three hooks: isOpen, close
 * and windowExtra. onStartListening paints the tile from isOpen. onClick first checks that screens
 * may start from the background, then flips the tile and either closes the window or launches
 * MainActivity with fromQuick and the window's extra, collapsing the panel.
 */
package me.zhouzhuo810.memorizewords.service;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.lzf.easyfloat.permission.rom.RomUtils;

import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;

/**
 * A tile that shows whether one floating window is open. A click closes an open window, or opens
 * MainActivity with fromQuick and the window's extra, which starts it.
 */
abstract class FloatTileService extends TileService {

    /**
     * Whether this tile's window is showing now; read both when the tile is painted and when it is
     * clicked.
     */
    abstract boolean isOpen();

    abstract void close();

    /**
     * The boolean extra MainActivity reads to start this window.
     */
    abstract String windowExtra();

    @Override
    public IBinder onBind(Intent intent) {
        // Any exception from the system's binding is swallowed and turns into a null binder, so
        // the tile gets no connection instead of the service crashing.
        try {
            return super.onBind(intent);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Failures while unbinding, such as a connection that is no longer registered, are
        // ignored.
        try {
            super.unbindService(conn);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        Tile tile = getQsTile();
        // getQsTile is null while the tile is not bound; then nothing is painted.
        if (tile != null) {
            tile.setState(isOpen() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }
        // When refused, a long system toast names the needed permission and the status bar is
        // collapsed so the toast can be seen; the tile state is left unchanged.
        if (!canBackgroundStart(this)) {
            ToastUtil.showSystemLongToast(getString(R.string.permission_open_bg_pop_ui_hint));
            ToastQuickSettingService.collapseStatusBar(this);
            return;
        }
        boolean open = isOpen();
        // The tile shows the state after the click before acting: an open window turns the tile
        // inactive and is then closed.
        tile.setState(open ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
        tile.updateTile();
        if (open) {
            close();
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromQuick", true);
        intent.putExtra(windowExtra(), true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 14 on, apps targeting it may only pass a PendingIntent here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // windowExtra().hashCode() is the request code, so each window's tile keeps its own
            // PendingIntent, and FLAG_UPDATE_CURRENT puts the new extras into an existing one.
            startActivityAndCollapse(PendingIntent.getActivity(this, windowExtra().hashCode(), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            startActivityAndCollapse(intent);
        }
    }

    /**
     * Only MIUI asks for a separate permission to start screens from the background.
     */
    private static boolean canBackgroundStart(Context context) {
        if (!RomUtils.INSTANCE.checkIsMiuiRom()) {
            return true;
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // checkOpNoThrow is hidden from the SDK, hence the reflection; the op is checked for
            // this app's uid and package.
            Object mode = ops.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(ops, 10021, android.os.Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts as permitted; a null mode, any other mode, or a failed
            // reflection call in the catch below all read as refused.
            return mode != null && (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
