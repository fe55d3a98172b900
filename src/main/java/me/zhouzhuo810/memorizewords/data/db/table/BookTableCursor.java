/*
 * Writes BookTable objects into the store by passing their fields to ObjectBox's collect313311,
 * keyed by the property IDs read from BookTable_. One call holds only a limited number of values,
 * so put spreads the fields over two calls: the first opens the put and the second completes it
 * and returns the object's ID. BookTable_.__CURSOR_FACTORY creates instances through Factory.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class BookTableCursor extends Cursor<BookTable> {
    private final static BookTable_.BookTableIdGetter ID_GETTER = BookTable_.__ID_GETTER;

    /**
     * These are property IDs, not positions: pid resolves to 15 and languageType to 12, the same
     * IDs MyObjectBox declares for them.
     */
    private final static int __ID_pid = BookTable_.pid.id;
    private final static int __ID_name = BookTable_.name.id;
    private final static int __ID_bookId = BookTable_.bookId.id;
    private final static int __ID_wordCount = BookTable_.wordCount.id;
    private final static int __ID_imgUrl = BookTable_.imgUrl.id;
    private final static int __ID_sortIndex = BookTable_.sortIndex.id;
    private final static int __ID_choose = BookTable_.choose.id;
    private final static int __ID_downloadTime = BookTable_.downloadTime.id;
    private final static int __ID_custom = BookTable_.custom.id;
    private final static int __ID_english = BookTable_.english.id;
    private final static int __ID_markdown = BookTable_.markdown.id;
    private final static int __ID_forVp =BookTable_.forVp.id;
    private final static int __ID_isDirectory = BookTable_.isDirectory.id;
    private final static int __ID_languageType = BookTable_.languageType.id;

    public BookTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BookTable_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(BookTable entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(BookTable entity) {
        // A property ID of 0 marks a slot as unused, so a null string is left out of the put; for
        // example, a null name gives __id2 = 0, while a non-null name gives 2.
        String name = entity.name;
        int __id2 = name != null ? __ID_name : 0;
        String bookId = entity.bookId;
        int __id3 = bookId != null ? __ID_bookId : 0;
        String imgUrl = entity.imgUrl;
        int __id4 = imgUrl != null ? __ID_imgUrl : 0;

        // First part of the put, with key 0, carries the three strings, pid, downloadTime,
        // wordCount, sortIndex, languageType and choose (booleans go in as 1 or 0); the trailing
        // zero pairs fill slots with nothing to write.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id2, name, __id3, bookId, __id4, imgUrl, 0, null,
                __ID_pid, entity.pid,
                __ID_downloadTime, entity.downloadTime,
                __ID_wordCount, entity.wordCount,
                __ID_sortIndex, entity.sortIndex,
                __ID_languageType, entity.languageType,
                __ID_choose, entity.choose ? 1 : 0,
                0, 0, 0, 0);

        // The completing part carries the current ID and the five remaining booleans. Its returned
        // ID is written back, so a new object that arrives with ID 0 leaves with the ID the store
        // assigned.
        entity.id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_custom, entity.custom ? 1 : 0,
                __ID_english, entity.english ? 1 : 0,
                __ID_markdown, entity.markdown ? 1 : 0,
                __ID_forVp, entity.forVp ? 1: 0,
                __ID_isDirectory, entity.isDirectory ? 1: 0,
                0, 0,
                0, 0, 0, 0);

        return entity.id;
    }

    static final class Factory implements CursorFactory<BookTable> {
        @Override
        public Cursor<BookTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BookTableCursor(tx, cursor, boxStore);
        }
    }
}
