/*
 * Describes the WriteRecordTable entity to ObjectBox. It holds one Property per persisted field
 * (id, bookId, wordId, writeTime, writeOk), marks which of them is the id, and gives the entity
 * and database names, the entity id, the cursor factory and the getter that reads an object's id.
 * All of these are static finals built once at class load. The EntityInfo methods only hand them
 * back, while queries name columns through the static Property fields.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.EntityInfo;

public final class WriteRecordTable_ implements EntityInfo<WriteRecordTable> {

    // Leave initializers out to allow minimal Java optimizations.
    // They will be assigned in the static constructor below in correct order.
    public static final io.objectbox.Property<WriteRecordTable> id;

    public static final io.objectbox.Property<WriteRecordTable> bookId;

    public static final io.objectbox.Property<WriteRecordTable> wordId;

    public static final io.objectbox.Property<WriteRecordTable> writeTime;

    public static final io.objectbox.Property<WriteRecordTable> writeOk;
    /**
     * __INSTANCE has to be assigned before the static block runs, because every Property built
     * there receives it as its owning entity info.
     */
    public static final WriteRecordTable_ __INSTANCE = new WriteRecordTable_();
    public static final io.objectbox.Property<WriteRecordTable> __ID_PROPERTY;
    public static final io.objectbox.Property<WriteRecordTable>[] __ALL_PROPERTIES;
    public static final Class<WriteRecordTable> __ENTITY_CLASS = WriteRecordTable.class;
    public static final io.objectbox.internal.CursorFactory<WriteRecordTable> __CURSOR_FACTORY = new WriteRecordTableCursor.Factory();
    static final me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable_.WriteRecordTableIdGetter __ID_GETTER = new me.zhouzhuo810.memorizewords.data.db.table.WriteRecordTable_.WriteRecordTableIdGetter();
    public static final String __DB_NAME = "WriteRecordTable";
    public static final int __ENTITY_ID = 10;
    public static final String __ENTITY_NAME = "WriteRecordTable";

    static {
        // The arguments are the owning entity info, the 0-based ordinal (matching the position in
        // __ALL_PROPERTIES), the 1-based property id, the Java type and the field name. For id,
        // the extra true marks it as the id property and the last argument is its database name.
        id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        bookId = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "bookId");
        wordId = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "wordId");
        writeTime = new io.objectbox.Property<>(__INSTANCE, 3, 4, long.class, "writeTime");
        writeOk = new io.objectbox.Property<>(__INSTANCE, 4, 5, boolean.class, "writeOk");
        __ALL_PROPERTIES = new io.objectbox.Property[]{
                id,
                bookId,
                wordId,
                writeTime,
                writeOk
        };
        __ID_PROPERTY = id;
    }

    @Override
    public io.objectbox.Property<WriteRecordTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<WriteRecordTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<WriteRecordTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<WriteRecordTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<WriteRecordTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        // Returns the literal 10, which equals __ENTITY_ID, so the two have to be changed
        // together.
        return 10;
    }

    static final class WriteRecordTableIdGetter implements io.objectbox.internal.IdGetter<WriteRecordTable> {
        @Override
        public long getId(WriteRecordTable object) {
            // Reads the field directly, so id must stay reachable from this package.
            return object.id;
        }
    }
}
