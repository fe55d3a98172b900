/*
 * Writes WordSynosTable rows through ObjectBox. put packs the entity's fields into one native
 * collect call and writes the id the store returns back into the entity. Factory lets
 * WordSynosTable_ give ObjectBox a way to build this cursor for a transaction.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "WordSynosTable".
 */
public final class WordSynosTableCursor extends Cursor<WordSynosTable> {

    private static final WordSynosTable_.WordSynosTableIdGetter ID_GETTER = WordSynosTable_.__ID_GETTER;

    /**
     * Property ids are read once from WordSynosTable_, so put does not look them up on each call.
     */
    private final static int __ID_wordId = WordSynosTable_.wordId.id;
    private final static int __ID_pos = WordSynosTable_.pos.id;
    private final static int __ID_tran = WordSynosTable_.tran.id;
    private final static int __ID_hwds = WordSynosTable_.hwds.id;

    public WordSynosTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WordSynosTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(WordSynosTable entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(WordSynosTable entity) {
        String pos = entity.pos;
        // A null string is passed with property id 0, so that slot is skipped rather than written.
        int __id_pos = pos != null ? __ID_pos : 0;
        String tran = entity.tran;
        int __id_tran = tran != null ? __ID_tran : 0;
        String hwds = entity.hwds;
        int __id_hwds = hwds != null ? __ID_hwds : 0;

        // Arguments are the cursor handle, the entity's current id (0 asks the store for a new
        // one), three string slots plus one unused, then long slots where only wordId is set, with
        // the remaining int, float and double slots left at 0.
        long __assignedId = collect313311(cursor, entity.id, 3,
                __id_pos, pos, __id_tran, tran, __id_hwds, hwds, 0, null,
                __ID_wordId, entity.wordId, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Storing the assigned id makes a later put of the same object update its row instead of
        // inserting another.
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<WordSynosTable> {
        @Override
        public Cursor<WordSynosTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WordSynosTableCursor(tx, cursor, boxStore);
        }
    }
}
