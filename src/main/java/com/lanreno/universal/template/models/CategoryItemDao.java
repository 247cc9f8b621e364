/*
 * Stores the links between categories and items in CATEGORY_ITEM, one row per pair of local ids,
 * and reads them back. Apart from the usual binding and reading of its three columns, it answers
 * the lookups that fill the to-many lists of Item and of Category. Each lookup builds its query
 * once, caches it in a field and reuses it. On every call it takes a copy of that query for the
 * calling thread, sets the one id parameter and lists the matching rows. Links it loads get this
 * DAO's session, so getCategory and getItem can load their targets.
 */
package com.lanreno.universal.template.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;

import java.util.List;

/** 
 * DAO for table CATEGORY_ITEM.
*/
public class CategoryItemDao extends AbstractDao<CategoryItem, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "CATEGORY_ITEM";

    /**
     * Properties of entity CategoryItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Holds a category's local "_id", not its server id; the table declares no foreign key, so
         * nothing in the database checks that the category exists.
         */
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
        /**
         * Holds an item's local id; like CategoryId it is a plain column with no constraint, so a
         * link can outlive the item it points to.
         */
        public final static Property ItemId = new Property(2, Long.class, "itemId", false, "ITEM_ID");
    };

    /**
     * Null when the single-argument constructor is used; the links it loads then stay detached,
     * and getCategory and getItem throw.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by the matching lookup method and kept afterwards; only the parameter
     * value changes from call to call.
     */
    private Query<CategoryItem> item_CategoryItemListQuery;
    private Query<CategoryItem> category_CategoryItemListQuery;

    public CategoryItemDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There are no indexes and no NOT NULL columns, so a lookup by CATEGORY_ID or ITEM_ID
        // scans the whole table, and a link may hold a null id.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORY_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CATEGORY_ID' INTEGER," + // 1: categoryId
                "'ITEM_ID' INTEGER);"); // 2: itemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATEGORY_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CategoryItem entity) {
        // Clearing first means that a null id below is inserted as NULL rather than as a value
        // left from an earlier bind on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(3, itemId);
        }
    }

    @Override
    protected void attachEntity(CategoryItem entity) {
        super.attachEntity(entity);
        // Gives the link this DAO's session so getCategory, getItem, delete, update and refresh
        // work on it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain load.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CategoryItem readEntity(Cursor cursor, int offset) {
        // Offsets 0, 1 and 2 map to id, categoryId and itemId, the constructor's parameter order;
        // a NULL column becomes null.
        CategoryItem entity = new CategoryItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // categoryId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // itemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CategoryItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setItemId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CategoryItem entity, long rowId) {
        // Writes the row id SQLite assigned into the link, so its later update or delete reaches
        // the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CategoryItem entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "categoryItemList" to-many relationship of Item. */
    public List<CategoryItem> _queryItem_CategoryItemList(Long itemId) {
        // The lock makes sure only one thread builds and stores the cached query; the listing
        // itself runs outside the lock.
        synchronized (this) {
            if (item_CategoryItemListQuery == null) {
                // eq(null) only reserves parameter 0; listLinks puts the real item id there on
                // each call.
                item_CategoryItemListQuery = queryBuilder().where(Properties.ItemId.eq(null)).build();
            }
        }
        // Returns every link row for the item, an empty list when there are none.
        return listLinks(item_CategoryItemListQuery, itemId);
    }

    /** Internal query to resolve the "categoryItemList" to-many relationship of Category. */
    public List<CategoryItem> _queryCategory_CategoryItemList(Long categoryId) {
        synchronized (this) {
            if (category_CategoryItemListQuery == null) {
                // Same pattern as the item lookup: parameter 0 is a placeholder for the category
                // id.
                category_CategoryItemListQuery = queryBuilder().where(Properties.CategoryId.eq(null)).build();
            }
        }
        return listLinks(category_CategoryItemListQuery, categoryId);
    }

    /** Queries are bound to the thread that built them, so each thread lists through its own copy. */
    private List<CategoryItem> listLinks(Query<CategoryItem> sharedQuery, Long id) {
        // forCurrentThread gives this thread its own copy, so setting the parameter cannot change
        // a query that another thread is running.
        Query<CategoryItem> query = sharedQuery.forCurrentThread();
        // Index 0 is the only where condition in both cached queries.
        query.setParameter(0, id);
        return query.list();
    }

}
