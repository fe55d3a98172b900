package me.zhouzhuo810.memorizewords.data.db;

import android.content.Context;

import io.objectbox.BoxStore;

import me.zhouzhuo810.memorizewords.data.db.table.MyObjectBox;

/**
 * Holds the one store of the app. It is opened only after the privacy consent, so get() is null
 * before that.
 */
public abstract class ObjectBox {

    private static BoxStore boxStore;

    public static synchronized void init(Context context) {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).build();
        }
    }

    public static BoxStore get() {
        return boxStore;
    }
}
