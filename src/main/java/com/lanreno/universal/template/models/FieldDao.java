/*
 * Maps Field objects to and from rows of the SQLite table FIELD, using the greenDAO base class.
 * The Properties columns, the CREATE TABLE statement, bindValues and both readEntity methods all
 * use one column order: id, name, order, relationshipIDs, server_id, type, value, itemID. On
 * insert or update, bindValues fills a statement from an entity, and updateKeyAfterInsert copies
 * the new row id back onto it. On load, readEntity builds or refills an entity from a cursor,
 * starting at a given column offset. Name, server_id and type are stored as NOT NULL; the other
 * columns may be null.
 */
package com.lanreno.universal.template.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table FIELD.
*/
public class FieldDao extends AbstractDao<Field, Long> {

    public static final String TABLENAME = "FIELD";

    /**
     * Properties of entity Field.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in a row, so it matches the cursor offset used in
         * readEntity and is one less than the bind index used in bindValues; Id is the primary key
         * and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Order = new Property(2, Integer.class, "order", false, "ORDER");
        public final static Property RelationshipIDs = new Property(3, String.class, "relationshipIDs", false, "RELATIONSHIP_IDS");
        public final static Property Server_id = new Property(4, String.class, "server_id", false, "SERVER_ID");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Value = new Property(6, String.class, "value", false, "VALUE");
        public final static Property ItemID = new Property(7, String.class, "itemID", false, "ITEM_ID");
    };


    public FieldDao(DaoConfig config) {
        super(config);
    }
    
    public FieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // again on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted, which lets the SQL keyword ORDER be used as a column name;
        // NAME, SERVER_ID and TYPE are NOT NULL, so a row without them is rejected.
        db.execSQL("CREATE TABLE " + constraint + "'FIELD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'ORDER' INTEGER," + // 2: order
                "'RELATIONSHIP_IDS' TEXT," + // 3: relationshipIDs
                "'SERVER_ID' TEXT NOT NULL ," + // 4: server_id
                "'TYPE' TEXT NOT NULL ," + // 5: type
                "'VALUE' TEXT," + // 6: value
                "'ITEM_ID' TEXT);"); // 7: itemID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FIELD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Field entity) {
        // Clearing first means every nullable field skipped below is written as NULL, not a value
        // left over from an earlier bind on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes start at 1, so name at ordinal 1 goes to index 2; it is bound without a
        // null check because the column is NOT NULL and bindString does not accept null.
        stmt.bindString(2, entity.getName());
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(3, order);
        }
 
        String relationshipIDs = entity.getRelationshipIDs();
        if (relationshipIDs != null) {
            stmt.bindString(4, relationshipIDs);
        }
        // Like name, server_id and type are bound unconditionally, so an entity must carry
        // non-null values for both before it is saved.
        stmt.bindString(5, entity.getServer_id());
        stmt.bindString(6, entity.getType());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(7, value);
        }
 
        String itemID = entity.getItemID();
        if (itemID != null) {
            stmt.bindString(8, itemID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, so the same reader
        // works when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Field readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's column order; the NOT NULL columns are read directly,
        // and each nullable one is checked with isNull so it becomes a Java null instead of 0 or
        // an empty value.
        Field entity = new Field( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // order
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // relationshipIDs
            cursor.getString(offset + 4), // server_id
            cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // value
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // itemID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Field entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRelationshipIDs(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setServer_id(cursor.getString(offset + 4));
        entity.setType(cursor.getString(offset + 5));
        entity.setValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setItemID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Field entity, long rowId) {
        // SQLite's row id becomes the entity's id, so an entity inserted with a null id has its
        // key set after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Field entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that entities of this type can be refreshed and
        // updated in place.
        return true;
    }
    
}
