/*
 * Maps a text key to a voice file name in the CacheTable box. Files are looked up under
 * Cons.WORD_VOICE_CACHE_PATH, and addCache inserts or updates the single row for a key.
 */
package me.zhouzhuo810.memorizewords.data.db.dao;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.io.File;

import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.table.CacheTable;
import me.zhouzhuo810.memorizewords.data.db.table.CacheTable_;

public abstract class CacheDao {

    /**
     * Returns null when no row matches the key or when the recorded file no longer exists on disk,
     * so callers can treat a stale row as a miss.
     */
    public static File getCacheFile(String key) {
        Box<CacheTable> box = ObjectBox.get().boxFor(CacheTable.class);
        CacheTable cache = box.query()
                .equal(CacheTable_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build()
                .findFirst();
        if (cache != null) {
            String fileName = cache.fileName;
            File file = new File(Cons.WORD_VOICE_CACHE_PATH + File.separator + fileName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    public static void addCache(String key, String fileName) {
        Box<CacheTable> box = ObjectBox.get().boxFor(CacheTable.class);
        CacheTable cache = box.query()
                .equal(CacheTable_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build()
                .findFirst();
        // An existing row keeps its id and only has its file name replaced, so repeated calls do
        // not add rows for the same key.
        if (cache != null) {
            cache.key = key;
            cache.fileName = fileName;
            box.put(cache);
        } else {
            cache = new CacheTable();
            cache.id = System.nanoTime();
            cache.key = key;
            cache.fileName = fileName;
            box.put(cache);
        }
    }
}
