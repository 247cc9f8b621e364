/*
 * Ties the four entity tables together under schema version 1. The static methods create or drop
 * every table in a fixed order: CATEGORY, FIELD, ITEM, then CATEGORY_ITEM. The constructor
 * registers each DAO class, so that daoConfigMap holds a configuration for each one, and every
 * session made by newSession is built from that map. DevOpenHelper creates all tables for a new
 * database file, and on any version change it drops them and creates them again, so the stored
 * rows are lost.
 */
package com.lanreno.universal.template.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; raising it runs
     * onUpgrade, which wipes all tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CategoryDao.createTable(db, ifNotExists);
        FieldDao.createTable(db, ifNotExists);
        ItemDao.createTable(db, ifNotExists);
        CategoryItemDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CategoryDao.dropTable(db, ifExists);
        FieldDao.dropTable(db, ifExists);
        ItemDao.dropTable(db, ifExists);
        CategoryItemDao.dropTable(db, ifExists);
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends SQLiteOpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false because onCreate runs only for a new database, which has no tables yet.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // true so that a table missing from the old file does not stop the others from being
            // dropped; onCreate then rebuilds all four tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // A DAO class must be registered here for newSession to give a session its configuration.
        registerDaoClass(CategoryDao.class);
        registerDaoClass(FieldDao.class);
        registerDaoClass(ItemDao.class);
        registerDaoClass(CategoryItemDao.class);
    }

    public DaoSession newSession() {
        // With the Session identity scope, loading the same row twice in one session returns the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
