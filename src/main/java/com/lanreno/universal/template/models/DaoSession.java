/*
 * Builds the greenDAO session that owns one DAO each for Category, Field, Item and CategoryItem.
 * The constructor clones each DaoConfig from the map, so this session gets its own identity scope
 * of the given type. It then creates the DAOs against those cloned configs and registers each
 * under its entity class. clear() empties all four identity scopes, so later loads read fresh rows
 * from the database instead of returning cached objects.
 */
package com.lanreno.universal.template.models;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig categoryDaoConfig;
    private final DaoConfig fieldDaoConfig;
    private final DaoConfig itemDaoConfig;
    private final DaoConfig categoryItemDaoConfig;

    private final CategoryDao categoryDao;
    private final FieldDao fieldDao;
    private final ItemDao itemDao;
    private final CategoryItemDao categoryItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope separate from the config objects held in
        // the shared map.
        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        fieldDaoConfig = daoConfigMap.get(FieldDao.class).clone();
        fieldDaoConfig.initIdentityScope(type);

        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(type);

        categoryItemDaoConfig = daoConfigMap.get(CategoryItemDao.class).clone();
        categoryItemDaoConfig.initIdentityScope(type);

        categoryDao = new CategoryDao(categoryDaoConfig, this);
        fieldDao = new FieldDao(fieldDaoConfig, this);
        itemDao = new ItemDao(itemDaoConfig, this);
        categoryItemDao = new CategoryItemDao(categoryItemDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, update, delete and
        // load calls find the right DAO from an object's class.
        registerDao(Category.class, categoryDao);
        registerDao(Field.class, fieldDao);
        registerDao(Item.class, itemDao);
        registerDao(CategoryItem.class, categoryItemDao);
    }
    
    /**
     * Objects already handed out stay usable, but a later load of the same key builds a new
     * instance.
     */
    public void clear() {
        categoryDaoConfig.getIdentityScope().clear();
        fieldDaoConfig.getIdentityScope().clear();
        itemDaoConfig.getIdentityScope().clear();
        categoryItemDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public FieldDao getFieldDao() {
        return fieldDao;
    }

    public ItemDao getItemDao() {
        return itemDao;
    }

    public CategoryItemDao getCategoryItemDao() {
        return categoryItemDao;
    }

}
