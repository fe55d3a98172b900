/*
 * Describes the WordSynosTable entity to ObjectBox: its names, its entity id, its five properties,
 * its cursor factory and its id getter. WordSynosTableCursor reads the property ids and
 * __ID_GETTER from here, so this class must be initialised before any put runs. The interface
 * methods return the static constants unchanged.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "WordSynosTable".
 */
public final class WordSynosTable_ implements EntityInfo<WordSynosTable> {

    public static final String __DB_NAME = "WordSynosTable";

    /**
     * Entity id 9 in the store model, separate from the 4 used by WordSentenceTable.
     */
    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "WordSynosTable";

    public static final Class<WordSynosTable> __ENTITY_CLASS = WordSynosTable.class;

    /**
     * ObjectBox calls this factory to open a WordSynosTableCursor for each transaction that
     * touches the entity.
     */
    public static final CursorFactory<WordSynosTable> __CURSOR_FACTORY = new WordSynosTableCursor.Factory();

    static final WordSynosTableIdGetter __ID_GETTER = new WordSynosTableIdGetter();

    /**
     * Declared before the properties because each one takes it as owner, and static initialisers
     * run top to bottom.
     */
    public final static WordSynosTable_ __INSTANCE = new WordSynosTable_();

    /**
     * The third argument is the property id that the cursor passes to the native put. Here id 1 is
     * flagged as the primary key.
     */
    public final static Property<WordSynosTable> id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<WordSynosTable> wordId =
        new Property<>(__INSTANCE, 1, 2, long.class, "wordId");

    public final static Property<WordSynosTable> pos =
        new Property<>(__INSTANCE, 2, 3, String.class, "pos");

    public final static Property<WordSynosTable> tran =
        new Property<>(__INSTANCE, 3, 4, String.class, "tran");

    public final static Property<WordSynosTable> hwds =
        new Property<>(__INSTANCE, 4, 5, String.class, "hwds");

    /**
     * Listed in ordinal order 0 to 4, the same order as the constructor arguments above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WordSynosTable>[] __ALL_PROPERTIES = new Property[]{
        id,
        wordId,
        pos,
        tran,
        hwds
    };

    public final static Property<WordSynosTable> __ID_PROPERTY = id;

    @Override
    public Property<WordSynosTable>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<WordSynosTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<WordSynosTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<WordSynosTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<WordSynosTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Shared with WordSynosTableCursor through __ID_GETTER; it returns the entity's public id
     * field.
     */
    static final class WordSynosTableIdGetter implements IdGetter<WordSynosTable> {
        @Override
        public long getId(WordSynosTable object) {
            return object.id;
        }
    }

}
