/*
 * Holds one backup snapshot: app settings as key, type and text value, plus the book, word and
 * dictation-record rows in their table types.
 */
package me.zhouzhuo810.memorizewords.data.api.entity;

import java.util.List;

import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable;

public class BackupEntity {

    public List<SettingEntity> settings;

    public List<BookTable> books;

    public List<WordTable> words;

    public List<WriteRecordTable> writeRecords;

    /**
     * One setting kept as text, where type holds one of the four TYPE_ constants and tells how
     * value is read back.
     */
    public static class SettingEntity {

        public static final int TYPE_STRING = 0;
        public static final int TYPE_BOOL = 1;
        public static final int TYPE_INT = 2;
        public static final int TYPE_LONG = 3;

        public String key;
        public int type;
        public String value;
        public SettingEntity() {
        }

        public SettingEntity(String key, int type, String value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }
    }
}
