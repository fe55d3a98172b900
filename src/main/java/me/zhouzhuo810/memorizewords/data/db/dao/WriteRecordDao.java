/*
 * Writes and reads dictation results in the WriteRecordTable box. Each save records the book id,
 * word id, whether the answer was right and the current time; CountDao later queries these rows by
 * book and time range.
 */
package me.zhouzhuo810.memorizewords.data.db.dao;

import io.objectbox.Box;

import java.util.List;

import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable;

public abstract class WriteRecordDao {

    public static void saveWriteRecord(long bookId, long wordId, boolean writeOk) {
        Box<WriteRecordTable> box = ObjectBox.get().boxFor(WriteRecordTable.class);
        WriteRecordTable table = new WriteRecordTable();
        table.writeTime = System.currentTimeMillis();
        table.writeOk = writeOk;
        table.bookId = bookId;
        table.wordId = wordId;
        // The row id comes from nanoTime instead of being left for ObjectBox to assign.
        table.id = System.nanoTime();
        box.put(table);
    }

    public static List getAllRecords() {
        return ObjectBox.get().boxFor(WriteRecordTable.class).query().build().find();
    }

    /**
     * A null list is ignored, and rows are stored with the ids they already carry.
     */
    public static void putAll(List records) {
        if (records != null) {
            ObjectBox.get().boxFor(WriteRecordTable.class).put(records);
        }
    }
}
