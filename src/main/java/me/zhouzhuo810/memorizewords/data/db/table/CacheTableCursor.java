/*
 * Writes CacheTable objects into the store, mapping each string field to its property ID from
 * CacheTable_; CacheTable_.__CURSOR_FACTORY creates instances through Factory.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CacheTableCursor extends Cursor<CacheTable> {
    private final static CacheTable_.CacheTableIdGetter ID_GETTER = CacheTable_.__ID_GETTER;

    private final static int __ID_word = CacheTable_.word.id;
    private final static int __ID_key = CacheTable_.key.id;
    private final static int __ID_fileName = CacheTable_.fileName.id;

    public CacheTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CacheTable_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CacheTable entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(CacheTable entity) {
        // A null string gets property ID 0 and is skipped; for example, a null key leaves __id2 at
        // 0 rather than 3.
        String word = entity.word;
        int __id1 = word != null ? __ID_word : 0;
        String key = entity.key;
        int __id2 = key != null ? __ID_key : 0;
        String fileName = entity.fileName;
        int __id3 = fileName != null ? __ID_fileName : 0;

        // All three strings fit into one call, so it carries both PUT_FLAG_FIRST and
        // PUT_FLAG_COMPLETE. The zero pairs fill unused slots, and the returned ID is written
        // back, so a new object with ID 0 receives the ID the store assigned.
        entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, word, __id2, key, __id3, fileName, 0, null,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0);


        return entity.id;
    }

    static final class Factory implements CursorFactory<CacheTable> {
        @Override
        public Cursor<CacheTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CacheTableCursor(tx, cursor, boxStore);
        }
    }
}
