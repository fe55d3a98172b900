/*
 * Writes a WriteRecordTable through ObjectBox's native cursor. Its four values fit the four long
 * slots of a single collect004000 call, so that one call both opens and completes the record.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class WriteRecordTableCursor extends Cursor<WriteRecordTable> {
    /**
     * WriteRecordTable_ is expected to hold one factory, which wraps each native cursor and
     * transaction in a new cursor.
     */
    @Internal
    static final class Factory implements CursorFactory<WriteRecordTable> {
        @Override
        public Cursor<WriteRecordTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WriteRecordTableCursor(tx, cursor, boxStore);
        }
    }

    private static final WriteRecordTable_.WriteRecordTableIdGetter ID_GETTER = WriteRecordTable_.__ID_GETTER;

    private static final int __ID_bookId = WriteRecordTable_.bookId.id;
    private static final int __ID_wordId = WriteRecordTable_.wordId.id;
    private static final int __ID_writeTime = WriteRecordTable_.writeTime.id;
    private static final int __ID_writeOk = WriteRecordTable_.writeOk.id;

    public WriteRecordTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WriteRecordTable_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WriteRecordTable entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(WriteRecordTable entity) {
        // Flags 3 combine first (1) and complete (2). writeOk is stored as 1 or 0. The returned id
        // is new when entity.id was 0, and it is assigned back to entity.id before being returned.
        return entity.id = collect004000(cursor, entity.id, 3, __ID_bookId, entity.bookId, __ID_wordId,
                entity.wordId, __ID_writeTime, entity.writeTime, __ID_writeOk, entity.writeOk ? 1 : 0);
    }
}
