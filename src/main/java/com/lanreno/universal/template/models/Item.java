/*
 * Holds one row of the ITEM table and adds lookups built on it. Related Field rows are found by
 * matching their itemID to this item's server_id, which feeds get, getRawField and getExtraFields.
 * Linked CategoryItem rows are found by the local id and cached on first access. compareTo sorts
 * by order, then startDate, then name. Bookmark state is kept per server_id in the "bookmarks"
 * SharedPreferences, separate from the bookmarked column. The relation and the delete, update and
 * refresh calls need a session, which ItemDao sets when it attaches the entity.
 */
package com.lanreno.universal.template.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanreno.universal.template.data.DBHelper;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entity mapped to table "ITEM".
 */
public class Item implements Comparable<Item>{

    private Long id;
    private String ad;
    private String ad_item;
    private String ad_url;
    private String bookmark_button_text;
    /**
     * Stored in the BOOKMARKED column; isBookmarked and bookmark do not read or write this field.
     */
    private boolean bookmarked;
    private String bookmarked_button_text;
    private boolean deleted;
    private String name;
    private String notes;
    private Integer order;
    private String server_id;
    private String sortableName;
    private Integer startDate;
    private Double updated;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ItemDao myDao;

    /**
     * Null until getCategoryItemList first loads it, and null again after resetCategoryItemList,
     * which makes the next call query again.
     */
    private List<CategoryItem> categoryItemList;

    public Item() {
    }

    public Item(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the ITEM column order, which is the order ItemDao.readEntity passes them
     * in.
     */
    public Item(Long id, String ad, String ad_item, String ad_url, String bookmark_button_text, boolean bookmarked, String bookmarked_button_text, boolean deleted, String name, String notes, Integer order, String server_id, String sortableName, Integer startDate, Double updated) {
        this.id = id;
        this.ad = ad;
        this.ad_item = ad_item;
        this.ad_url = ad_url;
        this.bookmark_button_text = bookmark_button_text;
        this.bookmarked = bookmarked;
        this.bookmarked_button_text = bookmarked_button_text;
        this.deleted = deleted;
        this.name = name;
        this.notes = notes;
        this.order = order;
        this.server_id = server_id;
        this.sortableName = sortableName;
        this.startDate = startDate;
        this.updated = updated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getAd_item() {
        return ad_item;
    }

    public void setAd_item(String ad_item) {
        this.ad_item = ad_item;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getBookmark_button_text() {
        return bookmark_button_text;
    }

    public void setBookmark_button_text(String bookmark_button_text) {
        this.bookmark_button_text = bookmark_button_text;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public String getBookmarked_button_text() {
        return bookmarked_button_text;
    }

    public void setBookmarked_button_text(String bookmarked_button_text) {
        this.bookmarked_button_text = bookmarked_button_text;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getSortableName() {
        return sortableName;
    }

    public void setSortableName(String sortableName) {
        this.sortableName = sortableName;
    }

    public Integer getStartDate() {
        return startDate;
    }

    public void setStartDate(Integer startDate) {
        this.startDate = startDate;
    }

    public Double getUpdated() {
        return updated;
    }

    public void setUpdated(Double updated) {
        this.updated = updated;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<CategoryItem> getCategoryItemList() {
        // Loads only when nothing is cached; an item without a session can't load it and throws
        // DaoException.
        if (categoryItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryItemDao targetDao = daoSession.getCategoryItemDao();
            // The query key is the local primary key id, not server_id, so an item that has not
            // been saved has no id to match.
            categoryItemList = targetDao._queryItem_CategoryItemList(id);
        }
        return categoryItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCategoryItemList() {
        categoryItemList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The convenience methods work only on an entity loaded or inserted through a
        // session-bound ItemDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

    @Override
    public int compareTo(Item item2) {
        // A null argument sorts before this item, since the result is positive.
        if (item2 == null) {
            return 1;
        }
        // Sorting is by order first; only if both values are equal, or both null, does it go on to
        // startDate and then the names.
        if (order == null ? item2.getOrder() == null : order.equals(item2.getOrder())) {
            if (startDate == null ? item2.getStartDate() == null : startDate.equals(item2.getStartDate())) {
                  // Each side uses sortableName when it has one and name otherwise; for example,
                  // sortableName "Smith" against an item with only the name "Adams" compares
                  // "Smith" to "Adams" and gives a positive result.
                  if (sortableName == null) {
                      if (item2.getSortableName() == null) {
                          return name.compareTo(item2.getName());
                      }
                      else
                      {
                          return name.compareTo(item2.getSortableName());
                      }
                  }
                  else
                  {
                      if (item2.getSortableName() == null) {
                          return sortableName.compareTo(item2.getName());
                      }
                      else
                      {
                          // Equal sortable names fall back to the plain names, so two items sorted
                          // under the same key still get a fixed order.
                          if (sortableName.equals(item2.getSortableName())) {
                              return name.compareTo(item2.getName());
                          }
                          else
                          {
                              return sortableName.compareTo(item2.getSortableName());
                          }
                      }
                  }
            }
            else
            {
                // When the start dates differ, the result is their difference, with null counted
                // as 0; for example, null against 20 gives -20, and 30 against 20 gives 10.
                if (startDate == null) {
                    if (item2.getStartDate() == null) {
                        return 0;
                    }
                    else
                    {
                        return 0 - item2.getStartDate().intValue();
                    }
                }
                else
                {
                    if (item2.getStartDate() == null) {
                        return 0 + startDate.intValue();
                    }
                    else
                    {
                        return startDate.intValue() - item2.getStartDate().intValue();
                    }
                }
            }
        }
        else
        {
            // When the orders differ, the result is their difference, with null counted as 0; for
            // example, order 2 against 5 gives -3, and 5 against null gives 5.
            if (order == null) {
                if (item2.getOrder() == null) {
                    return 0;
                }
                else
                {
                    return 0 - item2.getOrder().intValue();
                }
            }
            else
            {
                if (item2.getOrder() == null) {
                    return 0 + order.intValue();
                }
                else
                {
                    return order.intValue() - item2.getOrder().intValue();
                }
            }
        }
    }

    public Field getRawField(String fieldName)
    {
        // Fields are stored in their own table and linked by itemID equal to this item's
        // server_id, not by the local id.
        FieldDao f = DBHelper.getFieldDao(null);
        try {
            // Matches both the item and the field name exactly; the first row returned is used.
            QueryBuilder<Field> q = f.queryBuilder().where(FieldDao.Properties.ItemID.eq(server_id), FieldDao.Properties.Name.eq(fieldName));
            List<Field> l = q.list();

            // No match returns null, as does any exception thrown while the query is built or run.
            if (l.size() > 0) {
              return l.get(0);
            }
        }
        catch (Exception e) {
            //fail
        }

        return null;
    }

    public Object get(String fieldName) {
        Field f = getRawField(fieldName);
        Object o = null;
        if (f != null) {
            // The stored Field turns its raw value into the returned object.
            o = f.value();
        }
        else if (fieldName.equals("Table Subheading") && DBHelper.getPackageName().equals("com.bluepanestudio.btis-2010")) {
            // Only when the field is missing and the app's package name equals one fixed value,
            // the value is built from the "Companies" field, expected to hold a list of items; a
            // missing or empty list falls through to null.
            ArrayList<Item> companies = (ArrayList<Item>)get("Companies");
            if (companies != null && companies.size() > 0) {
                StringBuilder companyNames = new StringBuilder();

                for (Item i : companies) {
                    if (companyNames.length() > 0) {
                        companyNames.append(", ");
                    }
                    // Names are joined with ", "; for example, two companies named A and B give
                    // "A, B", returned as the StringBuilder itself.
                    companyNames.append(i.name);
                }
                return companyNames;
            }
        }
        return o;
    }

    public List<Field> getExtraFields() {
        ArrayList<Field> extraFields = new ArrayList<Field>();
        // Lists the field names shown elsewhere, so they are not repeated among the extra fields.
        String[] fieldNamesToIgnore = {"Byline", "Subheading", "Summary", "Content", "Bio", "Sidebar", "Is Event", "Start Date", "End Date", "Duration", "Latitude", "Longitude", "Address", "Overview", "Overview Sidebar", "Short Overview", "old_id", "Table Image", "Feature Image", "Notable", "Table Subheading", "Is Location", "Should Open Website"};
        FieldDao f = DBHelper.getFieldDao(null);
        QueryBuilder<Field> q = f.queryBuilder().where(FieldDao.Properties.ItemID.eq(server_id));
        List<Field> allFields = q.list();
        for (Field field : allFields) {
            boolean isBanned = false;
            for (String name : fieldNamesToIgnore) {
               // A field is excluded if its name equals an entry exactly or in all lowercase;
               // "Start Date" and "start date" are excluded, but "START DATE" is kept.
               if (field.getName().equals(name) || field.getName().equals(name.toLowerCase())) {
                   isBanned = true;
               }
            }
            if (!isBanned) {
                extraFields.add(field);
            }
        }

        // The fields that remain are sorted using Field's own ordering.
        Collections.sort(extraFields);
        return extraFields;
    }


    public static Item getItemByID(String id, Context c)
    {
        ItemDao i = DBHelper.getItemDao(c);
        // Looks up by server_id, not by the local primary key; the first match is returned, or
        // null if there is none.
        QueryBuilder<Item> q = i.queryBuilder().where(ItemDao.Properties.Server_id.eq(id));
        List<Item> l = q.list();

        if (l.size() > 0) {
            return l.get(0);
        }

        return null;
    }

    public String bookmark_button_text() {
        String s =  getBookmark_button_text();
        // The item's own text wins if it is not null or empty; otherwise the first non-empty text
        // from its categories is used, in list order. This loads the category relation, so it
        // throws for an item with no session.
        if (s != null && !"".equals(s)) return s;
        for (CategoryItem catItem : getCategoryItemList()) {
            s = catItem.getCategory().bookmark_button_text();
            if (s != null && !"".equals(s)) return s;
        }
        return null;
    }

    public String bookmarked_button_text() {
        String s =  getBookmarked_button_text();
        // Same fallback as bookmark_button_text, but for the text shown once the item is
        // bookmarked.
        if (s != null && !"".equals(s)) return s;
        for (CategoryItem catItem : getCategoryItemList()) {
            s = catItem.getCategory().bookmarked_button_text();
            if (s != null && !"".equals(s)) return s;
        }
        return null;
    }

    public boolean isBookmarked(Context c) {
        SharedPreferences appPrefs = c.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
        // An item never bookmarked on this device reads as false, whatever the bookmarked column
        // holds.
        return appPrefs.getBoolean(server_id, false);
    }

    public void bookmark(boolean bookmarked, Context c) {
        SharedPreferences appPrefs = c.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        // commit writes the preference before returning, so a later isBookmarked call sees the new
        // value.
        prefsEditor.putBoolean(server_id, bookmarked);
        prefsEditor.commit();
    }

}
