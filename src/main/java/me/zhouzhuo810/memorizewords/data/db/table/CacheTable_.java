/*
 * Describes the CacheTable entity to ObjectBox: entity ID 11, one Property per stored field, the
 * ID getter and the cursor factory, each returned unchanged by the EntityInfo methods.
 * CacheTableCursor reads its property IDs from here, and these IDs have to match the ones
 * MyObjectBox declares for CacheTable.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CacheTable". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CacheTable_ implements EntityInfo<CacheTable> {

    public static final String __ENTITY_NAME = "CacheTable";

    public static final int __ENTITY_ID = 11;

    public static final String __DB_NAME = "CacheTable";

    public static final Class<CacheTable> __ENTITY_CLASS = CacheTable.class;

    public static final CursorFactory<CacheTable> __CURSOR_FACTORY = new CacheTableCursor.Factory();

    @Internal
    static final CacheTableIdGetter __ID_GETTER = new CacheTableIdGetter();

    /**
     * Must stay above the Property fields, which pass it to their constructors during static
     * initialization.
     */
    public final static CacheTable_ __INSTANCE = new CacheTable_();

    /**
     * Here each position is one less than the ID, positions 0 to 3 for IDs 1 to 4, and the
     * positions follow the order of __ALL_PROPERTIES.
     */
    public final static Property<CacheTable> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<CacheTable> word = new Property<>(__INSTANCE, 1, 2, String.class, "word");
    public final static Property<CacheTable> key = new Property<>(__INSTANCE, 2, 3, String.class, "key");
    public final static Property<CacheTable> fileName = new Property<>(__INSTANCE, 3, 4, String.class, "fileName");

    @SuppressWarnings("unchecked")
    public final static Property<CacheTable>[] __ALL_PROPERTIES = new Property[]{
            id,
            word,
            key,
            fileName,
    };

    public final static Property<CacheTable> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<CacheTable> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CacheTable> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CacheTable> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CacheTable> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Same value as __ENTITY_ID, and the entity ID that MyObjectBox declares and also passes
        // to lastEntityId.
        return 11;
    }

    @Internal
    static final class CacheTableIdGetter implements IdGetter<CacheTable> {
        @Override
        public long getId(CacheTable object) {
            return object.id;
        }
    }

}
