/*
 * Maps Item objects to and from rows of the SQLite table ITEM, using the greenDAO base class. One
 * column order runs through Properties, CREATE TABLE, bindValues and both readEntity methods, from
 * id at 0 to updated at 14. The two booleans are stored as 0 or 1 integers. Unlike FieldDao, this
 * class keeps the DaoSession and gives it to each entity it attaches. That lets Item load its
 * category list and call delete, update and refresh on itself.
 */
package com.lanreno.universal.template.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table ITEM.
*/
public class ItemDao extends AbstractDao<Item, Long> {

    public static final String TABLENAME = "ITEM";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column index in a cursor row, and one less than its bind index in
         * bindValues; Server_id is the column used for lookups in Item.getItemByID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ad = new Property(1, String.class, "ad", false, "AD");
        public final static Property Ad_item = new Property(2, String.class, "ad_item", false, "AD_ITEM");
        public final static Property Ad_url = new Property(3, String.class, "ad_url", false, "AD_URL");
        public final static Property Bookmark_button_text = new Property(4, String.class, "bookmark_button_text", false, "BOOKMARK_BUTTON_TEXT");
        public final static Property Bookmarked = new Property(5, boolean.class, "bookmarked", false, "BOOKMARKED");
        public final static Property Bookmarked_button_text = new Property(6, String.class, "bookmarked_button_text", false, "BOOKMARKED_BUTTON_TEXT");
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        public final static Property Notes = new Property(9, String.class, "notes", false, "NOTES");
        public final static Property Order = new Property(10, Integer.class, "order", false, "ORDER");
        public final static Property Server_id = new Property(11, String.class, "server_id", false, "SERVER_ID");
        public final static Property SortableName = new Property(12, String.class, "sortableName", false, "SORTABLE_NAME");
        public final static Property StartDate = new Property(13, Integer.class, "startDate", false, "START_DATE");
        public final static Property Updated = new Property(14, Double.class, "updated", false, "UPDATED");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attached items get no session.
     */
    private DaoSession daoSession;


    public ItemDao(DaoConfig config) {
        super(config);
    }
    
    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The base class gets the session too, but this copy is what attachEntity passes to each
        // Item.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BOOKMARKED, DELETED, NAME and SERVER_ID are NOT NULL; every other column may be null,
        // and ORDER is quoted because it is an SQL keyword.
        db.execSQL("CREATE TABLE " + constraint + "'ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AD' TEXT," + // 1: ad
                "'AD_ITEM' TEXT," + // 2: ad_item
                "'AD_URL' TEXT," + // 3: ad_url
                "'BOOKMARK_BUTTON_TEXT' TEXT," + // 4: bookmark_button_text
                "'BOOKMARKED' INTEGER NOT NULL ," + // 5: bookmarked
                "'BOOKMARKED_BUTTON_TEXT' TEXT," + // 6: bookmarked_button_text
                "'DELETED' INTEGER NOT NULL ," + // 7: deleted
                "'NAME' TEXT NOT NULL ," + // 8: name
                "'NOTES' TEXT," + // 9: notes
                "'ORDER' INTEGER," + // 10: order
                "'SERVER_ID' TEXT NOT NULL ," + // 11: server_id
                "'SORTABLE_NAME' TEXT," + // 12: sortableName
                "'START_DATE' INTEGER," + // 13: startDate
                "'UPDATED' REAL);"); // 14: updated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Item entity) {
        // Clearing first means each null field skipped below is written as NULL, not a value left
        // from an earlier bind on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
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
        // Booleans are stored as 1 for true and 0 for false, because the column is INTEGER NOT
        // NULL.
        stmt.bindLong(6, entity.getBookmarked() ? 1l: 0l);
 
        String bookmarked_button_text = entity.getBookmarked_button_text();
        if (bookmarked_button_text != null) {
            stmt.bindString(7, bookmarked_button_text);
        }
        stmt.bindLong(8, entity.getDeleted() ? 1l: 0l);
        // Name and, below, server_id are bound without a null check, since their columns are NOT
        // NULL and bindString does not accept null.
        stmt.bindString(9, entity.getName());
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(10, notes);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(11, order);
        }
        // server_id is what Field rows and bookmark preferences use to link to this item, so it
        // must be set before saving.
        stmt.bindString(12, entity.getServer_id());
 
        String sortableName = entity.getSortableName();
        if (sortableName != null) {
            stmt.bindString(13, sortableName);
        }
 
        Integer startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(14, startDate);
        }
 
        Double updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindDouble(15, updated);
        }
    }

    @Override
    protected void attachEntity(Item entity) {
        super.attachEntity(entity);
        // Each entity the DAO loads or inserts gets the session here, which is what lets its
        // relation getter and its delete, update and refresh calls work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row; a null _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Item readEntity(Cursor cursor, int offset) {
        // Any non-zero value in the boolean columns reads as true, matching the 1 or 0 written by
        // bindValues; the NOT NULL text columns are read without a null check.
        Item entity = new Item( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ad
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ad_item
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ad_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookmark_button_text
            cursor.getShort(offset + 5) != 0, // bookmarked
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bookmarked_button_text
            cursor.getShort(offset + 7) != 0, // deleted
            cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // notes
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // order
            cursor.getString(offset + 11), // server_id
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // sortableName
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // startDate
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14) // updated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAd(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAd_item(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAd_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookmark_button_text(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Refills an existing object in place, using the same offsets and null handling as the
        // constructing readEntity.
        entity.setBookmarked(cursor.getShort(offset + 5) != 0);
        entity.setBookmarked_button_text(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDeleted(cursor.getShort(offset + 7) != 0);
        entity.setName(cursor.getString(offset + 8));
        entity.setNotes(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrder(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setServer_id(cursor.getString(offset + 11));
        entity.setSortableName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStartDate(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setUpdated(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Item entity, long rowId) {
        // SQLite's row id becomes the item's id, which getCategoryItemList later uses as the
        // relation key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Item entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base DAO refresh and update Item entities in place.
        return true;
    }
    
}
