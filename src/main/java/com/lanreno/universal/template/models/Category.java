package com.lanreno.universal.template.models;

import android.content.Context;

import com.lanreno.universal.template.data.DBHelper;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entity mapped to table CATEGORY.
 */
public class Category implements Comparable<Category> {

    private Long id;
    private String ad;
    private String ad_item;
    private String ad_url;
    private String bookmark_button_text;
    private String bookmarked_button_text;
    private String name;
    private Integer order;
    private String parentID;
    private boolean reverseSortOrder;
    private String server_id;
    private Boolean should_have_index;
    private String slug;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryDao myDao;

    private List<CategoryItem> categoryItemList;

    public Category() {
    }

    public Category(Long id) {
        this.id = id;
    }

    public Category(Long id, String ad, String ad_item, String ad_url, String bookmark_button_text, String bookmarked_button_text, String name, Integer order, String parentID, boolean reverseSortOrder, String server_id, Boolean should_have_index, String slug) {
        this.id = id;
        this.ad = ad;
        this.ad_item = ad_item;
        this.ad_url = ad_url;
        this.bookmark_button_text = bookmark_button_text;
        this.bookmarked_button_text = bookmarked_button_text;
        this.name = name;
        this.order = order;
        this.parentID = parentID;
        this.reverseSortOrder = reverseSortOrder;
        this.server_id = server_id;
        this.should_have_index = should_have_index;
        this.slug = slug;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getCategoryDao() : null;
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

    public String getBookmarked_button_text() {
        return bookmarked_button_text;
    }

    public void setBookmarked_button_text(String bookmarked_button_text) {
        this.bookmarked_button_text = bookmarked_button_text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public boolean getReverseSortOrder() {
        return reverseSortOrder;
    }

    public void setReverseSortOrder(boolean reverseSortOrder) {
        this.reverseSortOrder = reverseSortOrder;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public Boolean getShould_have_index() {
        return should_have_index;
    }

    public void setShould_have_index(Boolean should_have_index) {
        this.should_have_index = should_have_index;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<CategoryItem> getCategoryItemList() {
        if (categoryItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryItemDao targetDao = daoSession.getCategoryItemDao();
            categoryItemList = targetDao._queryCategory_CategoryItemList(id);
        }
        return categoryItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCategoryItemList() {
        categoryItemList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    public Category getParentCategory() {
    	// The parent is matched by server_id, not by local id. A null context is passed, so a
    	// DBHelper session must already exist. Returns the first match, or null when parentID is
    	// null or nothing matches.
    	Category category = null;
       	if (parentID!=null) {
	    	CategoryDao d = DBHelper.getCategoryDao(null);
	    	QueryBuilder<Category> q =d.queryBuilder().where(
	    			CategoryDao.Properties.Server_id.eq(parentID));
	    	List<Category> list = q.list();
	    	if (list!=null && list.size()!=0) {
	    	 	category = list.get(0);
	    	}
       	}
       	return category;
    }
    
    /**
     * Returns the categories whose parentID equals this server_id, sorted by compareTo. Like
     * getParentCategory, it needs an existing DBHelper session.
     */
    public List<Category> getSubCategories() {
    	CategoryDao d = DBHelper.getCategoryDao(null);
    	QueryBuilder<Category> q =d.queryBuilder().where(
    			CategoryDao.Properties.ParentID.eq(server_id));
    	List<Category> list = q.list();
    	Collections.sort(list);
    	return list;
    }
    
    /**
     * Direct items only. Links with a null or deleted item are skipped, and the result is sorted
     * by Item's ordering.
     */
    public List<Item> getImmediateItems() {
    	ArrayList<Item> list = new ArrayList<Item>();
    	for (CategoryItem ci : getCategoryItemList()) {
    		Item i = ci.getItem();
    		if (i!=null && !i.getDeleted())
    			list.add(i);
    	}
    	
    	Collections.sort(list);
    	return list;
    }
    
    /**
     * Collects items from this category and, recursively, from every subcategory. An item linked
     * from several of them appears once per link.
     */
    public List<Item> getItems() {
    	ArrayList<Item> list = new ArrayList<Item>();
    	
    	for (CategoryItem ci : getCategoryItemList()) {
    		Item i = ci.getItem();
    		if (i!=null && !i.getDeleted())
    			list.add(i);
    	}
    	
    	for (Category cat : getSubCategories()) {
    		list.addAll(cat.getItems());
    	} 
    	Collections.sort(list);
    	return list;
    }
    
	/**
	 * Sorts ascending by order, a missing one counting as 0, and equal orders, including two
	 * nulls, fall back to name. For example, order 1 "B" comes before order 2 "A", and at order 1
	 * "A" comes before "B".
	 */
	public int compareTo(Category another) {
		boolean sameOrder = order == null ? another.getOrder() == null : order.equals(another.getOrder());
		return (sameOrder ? name.compareTo(another.getName()) : (order == null ? 0 : order)
				- (another.getOrder() == null ? 0 : another.getOrder()));
	}
	
	/**
	 * Looks up by server_id and returns the first match, or null when none exists.
	 */
	public static Category getCategoryByID(String id, Context c) {
		CategoryDao d = DBHelper.getCategoryDao(c);
		QueryBuilder<Category> q = d.queryBuilder().where(CategoryDao.Properties.Server_id.eq(id));
		
		List<Category> l = q.list();
		return l.size()>0? l.get(0) : null;
	}
	
	/**
	 * Looks at itself first for a string. If no result is found, then use recursive parent call.
	 */
	public String bookmark_button_text() {
		String s = getBookmark_button_text();
		
		// An empty string counts as unset. The result is null when no ancestor has text either.
		if (s== null || "".equals(s)) {
			Category parent = getParentCategory();
			if (parent != null) {
				s = parent.bookmark_button_text();
			} else {
				s = null;
			}
		}
		
		return s;
	}

	/**
	 * Looks at itself first for a string. If no result is found, then use recursive parent call.
	 */
	public String bookmarked_button_text() {
		String s = getBookmarked_button_text();
		
		// Same fallback as bookmark_button_text, applied to the bookmarked label.
		if (s== null || "".equals(s)) {
			Category parent = getParentCategory();
			if (parent != null) {
				s = parent.bookmarked_button_text();
			} else {
				s = null;
			}
		}
		
		return s;
	}
	// KEEP METHODS END

}
