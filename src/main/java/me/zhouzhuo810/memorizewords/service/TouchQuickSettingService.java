/*
 * Backs a Quick Settings tile that mirrors the boolean preference sp_key_of_bullet_drag_enable,
 * which reads as true when unset. onStartListening paints the tile from that preference. A click
 * asks AccountUtil.checkVip for the account's status. Inside the callback, a VIP user has the
 * preference inverted, the tile repainted and MyApplication.updateDragEnable() called. Anyone else
 * has the panel collapsed and a toast shown.
 */
package me.zhouzhuo810.memorizewords.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;

public class TouchQuickSettingService extends TileService {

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
            return super.onBind(intent);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        try {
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
        // The toggle runs inside the checkVip callback, so nothing changes until the account check
        // answers; only its isVip flag is used.
        AccountUtil.checkVip(TouchQuickSettingService.class.getSimpleName(), (isVip, isTrial, endTime, isHeady, remindAccount, isCustomerService, isMine, remark) -> {
            if (isVip) {
                // The default of true matters on first use: an unset preference reads true, so the
                // first VIP click stores false and paints the tile inactive.
                boolean enable = !SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true);
                SpUtil.putBoolean("sp_key_of_bullet_drag_enable", enable);
                updateStatus(enable);
                // Called after the new value is stored, so anything reading the preference there
                // sees the toggled value.
                MyApplication.updateDragEnable();
            } else {
                collapseStatusBar(this);
                ToastUtil.showSystemLongToast("您不是VIP，无法使用此功能哦～");
            }
        });
    }

    /**
     * Collapses the notification panel through the hidden StatusBarManager API.
     */
    public static void collapseStatusBar(Context context) {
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
        // The null check guards updateStatus, which dereferences getQsTile() without checking it.
        if (getQsTile() != null) {
            updateStatus(SpUtil.getBoolean("sp_key_of_bullet_drag_enable", true));
        }
    }

    private void updateStatus(boolean status) {
        if (status) {
            getQsTile().setState(Tile.STATE_ACTIVE);
        } else {
            getQsTile().setState(Tile.STATE_INACTIVE);
        }
        // Update the look of the tile on screen
        getQsTile().updateTile();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

}
