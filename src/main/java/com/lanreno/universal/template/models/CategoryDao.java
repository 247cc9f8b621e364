/*
 * Maps Category objects to and from rows of the CATEGORY table for greenDAO. Four places must
 * agree on the column order: the ordinals in Properties, the column list in createTable, the bind
 * indices in bindValues (ordinal plus one) and the cursor offsets in both readEntity methods.
 * Booleans are stored as INTEGER 0 or 1. Optional columns are bound only when their value is
 * non-null, and the statement is cleared first, so a missing value goes in as NULL. A DAO built
 * with a session hands that session to every category it loads or inserts, through attachEntity.
 */
package com.lanreno.universal.template.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CATEGORY.
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only primary key (the fourth argument is true), stored in "_id"; ordinal 0 is its
         * cursor offset, and bind index 1 is its insert parameter.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ad = new Property(1, String.class, "ad", false, "AD");
        public final static Property Ad_item = new Property(2, String.class, "ad_item", false, "AD_ITEM");
        public final static Property Ad_url = new Property(3, String.class, "ad_url", false, "AD_URL");
        public final static Property Bookmark_button_text = new Property(4, String.class, "bookmark_button_text", false, "BOOKMARK_BUTTON_TEXT");
        public final static Property Bookmarked_button_text = new Property(5, String.class, "bookmarked_button_text", false, "BOOKMARKED_BUTTON_TEXT");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        /**
         * ORDER is an SQL keyword; createTable and dropTable quote every column and table name, so
         * it can still be used as a column name.
         */
        public final static Property Order = new Property(7, Integer.class, "order", false, "ORDER");
        public final static Property ParentID = new Property(8, String.class, "parentID", false, "PARENT_ID");
        /**
         * Primitive boolean, so this column is NOT NULL; compare Should_have_index, whose Boolean
         * type lets its column hold NULL.
         */
        public final static Property ReverseSortOrder = new Property(9, boolean.class, "reverseSortOrder", false, "REVERSE_SORT_ORDER");
        public final static Property Server_id = new Property(10, String.class, "server_id", false, "SERVER_ID");
        public final static Property Should_have_index = new Property(11, Boolean.class, "should_have_index", false, "SHOULD_HAVE_INDEX");
        public final static Property Slug = new Property(12, String.class, "slug", false, "SLUG");
    };

    /**
     * Null when the single-argument constructor is used; the categories it loads stay detached.
     */
    private DaoSession daoSession;


    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so that attachEntity can hand it on to each category.
     */
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'CATEGORY', which
        // does nothing when the table already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // REVERSE_SORT_ORDER and SERVER_ID are NOT NULL and always bound; the rest only when set.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AD' TEXT," + // 1: ad
                "'AD_ITEM' TEXT," + // 2: ad_item
                "'AD_URL' TEXT," + // 3: ad_url
                "'BOOKMARK_BUTTON_TEXT' TEXT," + // 4: bookmark_button_text
                "'BOOKMARKED_BUTTON_TEXT' TEXT," + // 5: bookmarked_button_text
                "'NAME' TEXT," + // 6: name
                "'ORDER' INTEGER," + // 7: order
                "'PARENT_ID' TEXT," + // 8: parentID
                "'REVERSE_SORT_ORDER' INTEGER NOT NULL ," + // 9: reverseSortOrder
                "'SERVER_ID' TEXT NOT NULL ," + // 10: server_id
                "'SHOULD_HAVE_INDEX' INTEGER," + // 11: should_have_index
                "'SLUG' TEXT);"); // 12: slug
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of throwing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // Clearing first matters because a field that is null here is skipped below; without the
        // clear, that parameter could keep a value bound earlier on the same statement instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite picks the INTEGER PRIMARY KEY itself, and
            // updateKeyAfterInsert then copies it into the entity.
            stmt.bindLong(1, id);
        }
 
        String ad = entity.getAd();
        if (ad != null) {
            stmt.bindString(2, ad);
        }
 
        String ad_item = entity.getAd_item();
        if (ad_item != null) {
            stmt.bindString(3, ad_item);
        }
 
        String ad_url = entity.getAd_url();
        if (ad_url != null) {
            stmt.bindString(4, ad_url);
        }
 
        String bookmark_button_text = entity.getBookmark_button_text();
        if (bookmark_button_text != null) {
            stmt.bindString(5, bookmark_button_text);
        }
 
        String bookmarked_button_text = entity.getBookmarked_button_text();
        if (bookmarked_button_text != null) {
            stmt.bindString(6, bookmarked_button_text);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            // The Integer is widened to long; SQLite stores it as INTEGER, and readEntity reads it
            // back with getInt.
            stmt.bindLong(8, order);
        }
 
        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(9, parentID);
        }
        // true is stored as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(10, entity.getReverseSortOrder() ? 1l: 0l);
        // Bound with no null check, because the column is NOT NULL; getServer_id must return a
        // value before the category is inserted or updated.
        stmt.bindString(11, entity.getServer_id());
 
        Boolean should_have_index = entity.getShould_have_index();
        if (should_have_index != null) {
            // A three-way value: null leaves NULL in the column, true stores 1 and false stores 0.
            stmt.bindLong(12, should_have_index ? 1l: 0l);
        }
 
        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(13, slug);
        }
    }

    @Override
    protected void attachEntity(Category entity) {
        // Gives the category this DAO's session, so getCategoryItemList and its items resolve.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain load; a
        // NULL "_id" gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order, which must be the same as the
        // column order. For example, offset 9 feeds reverseSortOrder and offset 10 feeds
        // server_id. Those two are read without isNull checks because their columns are NOT NULL.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ad
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ad_item
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ad_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookmark_button_text
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookmarked_button_text
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // order
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // parentID
            cursor.getShort(offset + 9) != 0, // reverseSortOrder
            cursor.getString(offset + 10), // server_id
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // should_have_index
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // slug
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Fills an existing entity in place, as a refresh does: every field is overwritten, and a
        // NULL in the row turns the field back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAd(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAd_item(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAd_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookmark_button_text(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookmarked_button_text(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrder(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setParentID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // getShort(...) != 0 turns the stored 0 or 1 back into false or true; there is no null
        // check because the column is NOT NULL.
        entity.setReverseSortOrder(cursor.getShort(offset + 9) != 0);
        entity.setServer_id(cursor.getString(offset + 10));
        entity.setShould_have_index(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setSlug(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        // After an insert with a null id, this writes the new row id into the entity so later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Category entity) {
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
        // Returning true lets update() and refresh() run on categories through this DAO.
        return true;
    }
    
}
