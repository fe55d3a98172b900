/*
 * Describes the WordRelTable entity to ObjectBox with five Property objects, a cursor factory and
 * an id getter. WordRelTableCursor reads its property ids from these fields, and the EntityInfo
 * methods return these same static objects on every call.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class WordRelTable_ implements EntityInfo<WordRelTable> {
    public static final String __ENTITY_NAME = "WordRelTable";
    public static final Class<WordRelTable> __ENTITY_CLASS = WordRelTable.class;
    public static final int __ENTITY_ID = 2;
    public static final String __DB_NAME = "WordRelTable";
    /**
     * The store uses this factory to create a WordRelTableCursor for each transaction.
     */
    public static final CursorFactory<WordRelTable> __CURSOR_FACTORY = new WordRelTableCursor.Factory();
    static final WordRelTableIdGetter __ID_GETTER = new WordRelTableIdGetter();

    /**
     * This has to precede the Property fields: each one receives __INSTANCE in its constructor,
     * and static fields initialize in text order.
     */
    public static final WordRelTable_ __INSTANCE = new WordRelTable_();

    /**
     * The arguments are ordinal, property id, type and name, with true marking the key. For
     * example, tran has ordinal 4 and id 5.
     */
    public final static Property<WordRelTable> id = new Property<WordRelTable>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<WordRelTable> wordId = new Property<WordRelTable>(__INSTANCE, 1, 2, long.class, "wordId");
    public final static Property<WordRelTable> pos = new Property<WordRelTable>(__INSTANCE, 2, 3, String.class, "pos");
    public final static Property<WordRelTable> hwd = new Property<WordRelTable>(__INSTANCE, 3, 4, String.class, "hwd");
    public final static Property<WordRelTable> tran = new Property<WordRelTable>(__INSTANCE, 4, 5, String.class, "tran");

    /**
     * The entries are listed in ordinal order, 0 to 4.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WordRelTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            wordId,
            pos,
            hwd,
            tran
    };
    public final static Property<WordRelTable> __ID_PROPERTY = id;

    @Override
    public Property<WordRelTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<WordRelTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<WordRelTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<WordRelTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<WordRelTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the public id field, which holds 0 until a put sets it.
     */
    static final class WordRelTableIdGetter implements IdGetter<WordRelTable> {
        @Override
        public long getId(WordRelTable object) {
            return object.id;
        }
    }

}
