/*
 * Writes WordRelTable objects into an ObjectBox store. The Factory builds the cursor within a
 * transaction, and getId reads through the WordRelTable_ getter. put passes the three strings and
 * the word id to collect313311, then puts the returned id on the object.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class WordRelTableCursor extends Cursor<WordRelTable> {
    private static final WordRelTable_.WordRelTableIdGetter ID_GETTER = WordRelTable_.__ID_GETTER;
    /**
     * The ids come from WordRelTable_: wordId 2, pos 3, hwd 4 and tran 5.
     */
    private final static int __ID_wordId = WordRelTable_.wordId.id;
    private final static int __ID_pos = WordRelTable_.pos.id;
    private final static int __ID_hwd = WordRelTable_.hwd.id;
    private final static int __ID_tran = WordRelTable_.tran.id;

    static final class Factory implements CursorFactory<WordRelTable> {
        @Override
        public Cursor<WordRelTable> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WordRelTableCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    @Override
    public final long getId(WordRelTable entity) {
        return ID_GETTER.getId(entity);
    }

    public WordRelTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WordRelTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(WordRelTable entity) {
        String pos = entity.pos;
        // Each null string is sent with id 0. If, say, only hwd is null, the middle slot is
        // skipped while pos and tran are written.
        int __id4 = pos != null ? __ID_pos : 0;
        String hwd = entity.hwd;
        int __id5 = hwd != null ? __ID_hwd : 0;
        String tran = entity.tran;
        int __id6 = tran != null ? __ID_tran : 0;
        // The three strings fill three of the four string slots, and the fourth carries id 0 and
        // null. wordId is the only numeric value written.
        long pk = collect313311(cursor, entity.id, 3,__id4, pos, __id5, hwd, __id6, tran, 0, null,__ID_wordId, entity.wordId, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Keeping the returned id on the object turns a repeat put into an update of the same row.
        entity.id = pk;

        return pk;
    }
}
