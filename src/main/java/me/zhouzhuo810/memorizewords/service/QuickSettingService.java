/*
 * Ties the tile to the bullet window: state from isFloating, closeFloating on an open window, and
 * otherwise MainActivity opened with isDanMu.
 */
package me.zhouzhuo810.memorizewords.service;

import me.zhouzhuo810.memorizewords.MyApplication;

/**
 * Quick Settings tile of the bullet (danmaku) window.
 */
public class QuickSettingService extends FloatTileService {

    @Override
    boolean isOpen() {
        return MyApplication.isFloating();
    }

    @Override
    void close() {
        MyApplication.closeFloating();
    }

    @Override
    String windowExtra() {
        return "isDanMu";
    }
}
