/*
 * Stored record of one write attempt, with its book, word, time and writeOk outcome.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class WriteRecordTable {
    @Id
    public long id;
    public long bookId;
    public long wordId;
    public long writeTime;
    public boolean writeOk;
}
