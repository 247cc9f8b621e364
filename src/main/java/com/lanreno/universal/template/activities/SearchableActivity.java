/*
 * Search screen for the app's items. A VIEW intent is turned straight into an ItemDetailActivity
 * launch. A SEARCH intent runs a substring match over field names and values and over item names,
 * collects the matching items without duplicates and shows them in a list. Row taps go to the
 * shared listener from ItemMergeAdapter, and onNewIntent routes later searches through the same
 * handler.
 */
package com.lanreno.universal.template.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;
import com.lanreno.universal.template.activities.detail.ItemDetailActivity;
import com.lanreno.universal.template.data.DBHelper;
import com.lanreno.universal.template.models.Field;
import com.lanreno.universal.template.models.FieldDao;
import com.lanreno.universal.template.models.Item;
import com.lanreno.universal.template.models.ItemDao;
import com.lanreno.universal.template.views.ItemListAdapter;
import com.lanreno.universal.template.views.ItemMergeAdapter;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.TreeSet;

public class SearchableActivity extends SherlockListActivity 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The listener is set once here, so it also serves lists built for later intents.
        getListView().setOnItemClickListener(ItemMergeAdapter.getOnItemClickListener());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            Intent itemIntent = new Intent(this, ItemDetailActivity.class);
            // A chosen suggestion names its item by server id, alone or as the data's last segment.
            itemIntent.putExtra("server_id", intent.getData().getLastPathSegment());
            startActivity(itemIntent);
        }
    	else if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
        	ItemListAdapter adapter = new ItemListAdapter(true);
        	// "query" is the key platform search uses (SearchManager.QUERY). Wrapping it in %
        	// makes LIKE match anywhere, so "pizza" becomes "%pizza%".
        	String query = "%" + intent.getStringExtra("query") + "%";
    		// The TreeSet drops items found by both searches and orders the rest by Item's natural
    		// ordering, which Item must provide.
    		TreeSet<Item> searchItems = new TreeSet<Item>();
        	
        	// search fields since data is here
    		FieldDao allFields = DBHelper.getFieldDao(this);
    		QueryBuilder<Field> fieldQuery = allFields.queryBuilder();
    			
    		fieldQuery.whereOr(
    				FieldDao.Properties.Name.like(query),
    				FieldDao.Properties.Value.like(query)
    				);
    		
    		List<Field> fields = fieldQuery.list();
    		for (Field f : fields)
    		{
    			// Each matching field maps back to its owning item; fields whose item does not
    			// load are skipped.
    			Item i = Item.getItemByID(f.getItemID(), this);
    			if (i != null)
    			{
                    searchItems.add(i);
    			}
    		}
    		
        	// search items since that can be done too
    		ItemDao allItems = DBHelper.getItemDao(this);
    		QueryBuilder<Item> itemQuery = allItems.queryBuilder();
    		itemQuery.whereOr(
    				ItemDao.Properties.Name.like(query),
    				ItemDao.Properties.SortableName.like(query)
    				);
    		List<Item> items = itemQuery.list();
    		for (Item i : items) {
                searchItems.add(i);
    		}

    		// Items are added in set order after both queries finish, so each item appears once.
    		for (Item i : searchItems) {
                adapter.addItem(i);
    		}

            // Replaces the adapter, so a new search arriving through onNewIntent discards the
            // previous results.
            this.setListAdapter(adapter);
        }
    }
}
