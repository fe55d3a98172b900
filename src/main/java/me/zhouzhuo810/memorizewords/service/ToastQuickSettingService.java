/*
 * Backs a Quick Settings tile tied to the app's toasting state, as reported by
 * MyApplication.isToasting(). When the tile starts listening, its state is painted from
 * isToasting(). A click first checks, on MIUI only, that background activity starts are allowed,
 * and otherwise shows a hint and collapses the panel. If the check passes, the tile is flipped at
 * once. Then, if toasting is not running, MainActivity is launched with the fromQuick and isToast
 * extras while the panel collapses; if it is running, MyApplication.closeToasting() is called. The
 * flipped state is local until the next onStartListening re-reads isToasting().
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

import java.lang.reflect.Method;

import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;

public class ToastQuickSettingService extends TileService {

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Any exception from the base bind is swallowed and null is returned, so the system
            // gets no binder rather than an exception from this service.
            return super.onBind(intent);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        try {
            // Exceptions from unbinding are swallowed, so a connection that is already gone is not
            // reported.
            super.unbindService(conn);
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onClick() {
        super.onClick();
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }
        // On other ROMs canBackgroundStart returns true, so only MIUI can be stopped here.
        if (!canBackgroundStart(this)) {
            ToastUtil.showSystemLongToast(getString(R.string.permission_open_bg_pop_ui_hint));
            collapseStatusBar(this);
            return;
        }
        // The flip happens before toasting actually changes; e.g. an inactive tile turns active
        // even though MainActivity has not opened yet.
        reverseStatus();
        if (!MyApplication.isToasting()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fromQuick", true);
            intent.putExtra("isToast", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 14 on, apps targeting it may only pass a PendingIntent here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startActivityAndCollapse(PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                startActivityAndCollapse(intent);
            }
        } else {
            // Toasting is already running, so it is closed instead; the tile was just flipped from
            // active to inactive to match.
            MyApplication.closeToasting();
        }
    }

    /**
     * Collapses the notification panel through the hidden StatusBarManager API.
     */
    public static void collapseStatusBar(Context context) {
        // The hidden collapsePanels method is called by reflection on the "statusbar" service; any
        // failure is only printed and the panel stays open.
        Object statusBarService = context.getSystemService("statusbar");
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            statusbarManager.getMethod("collapsePanels").invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        updateStatus();
    }

    private void updateStatus() {
        // Reads getQsTile() without a null check, so it relies on being called while the tile is
        // bound, as in onStartListening.
        if (MyApplication.isToasting()) {
            getQsTile().setState(Tile.STATE_ACTIVE);
        } else {
            getQsTile().setState(Tile.STATE_INACTIVE);
        }
        // Update the look of the tile on screen
        getQsTile().updateTile();
    }

    /**
     * Toggles only the tile's visual state; it does nothing when no tile is bound.
     */
    private void reverseStatus() {
        Tile tile = getQsTile();
        if (tile != null) {
            if (tile.getState() == Tile.STATE_ACTIVE) {
                tile.setState(Tile.STATE_INACTIVE);
            } else {
                tile.setState(Tile.STATE_ACTIVE);
            }
            // Update the look of the tile on screen
            tile.updateTile();
        }
    }

    private boolean canBackgroundStart(Context context) {
        if (!RomUtils.INSTANCE.checkIsMiuiRom()) {
            return true;
        }
        // On MIUI, asks AppOps for the mode of the op code held in OP_BACKGROUND_START_ACTIVITY,
        // for this app's uid and package.
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            final int OP_BACKGROUND_START_ACTIVITY = 10021;
            Class<?> clazz = ops.getClass();
            // The overload taking an int op code is looked up and invoked by reflection; any
            // exception along the way makes the method return false.
            Method method = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Integer mode = (Integer) method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, android.os.Process.myUid(),
                    context.getPackageName());
            // A null mode or any mode other than MODE_ALLOWED, e.g. MODE_IGNORED, counts as not
            // allowed.
            return mode != null && mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

}
