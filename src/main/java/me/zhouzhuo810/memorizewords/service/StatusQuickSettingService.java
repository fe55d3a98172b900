/*
 * Ties the tile to the status-bar word window: state from isStatusOpen, closeStatusView on an open
 * window, and otherwise MainActivity opened with isStatus.
 */
package me.zhouzhuo810.memorizewords.service;

import me.zhouzhuo810.memorizewords.MyApplication;

/**
 * Quick Settings tile of the status-bar word window.
 */
public class StatusQuickSettingService extends FloatTileService {

    @Override
    boolean isOpen() {
        return MyApplication.isStatusOpen();
    }

    @Override
    void close() {
        MyApplication.closeStatusView();
    }

    @Override
    String windowExtra() {
        return "isStatus";
    }
}
