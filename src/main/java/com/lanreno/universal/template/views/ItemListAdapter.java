/*
 * Feeds Items to a list as ItemRow views. Items are kept in a SparseArray keyed by position, and
 * each row shows either just the name or the full item, depending on doSimpleList.
 */
package com.lanreno.universal.template.views;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.lanreno.universal.template.models.Item;

import java.util.List;

public class ItemListAdapter extends BaseAdapter implements ListAdapter {
	
	boolean doSimpleList = false;
	
	public ItemListAdapter(){
		super();
	}
	
	public ItemListAdapter(boolean doSimpleList){
		super();
		this.doSimpleList = doSimpleList;
	}
	
	SparseArray<Item> items = new SparseArray<Item>();
	
	public void addItems(List<Item> list){
		for(Item i : list){
			addItem(i);
		}
	}
	
	public void addItem(Item i){
		// Uses the current size as the key, so keys stay 0..n-1 in insertion order; adding the
		// same Item twice lists it twice.
		items.put(items.size(), i);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		Item i = items.get(position);
		// Returns -1 for a position that holds no item.
		return i != null ? i.getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item i = items.get(position);
		ItemRow ir = null;
		if(i!=null){
			// A recycled view is reused only when its class is exactly ItemRow; a subclass is not
			// reused.
			if(convertView != null && convertView.getClass().equals(ItemRow.class)){
				ir = (ItemRow)convertView;
			} else {
				ir = new ItemRow(parent.getContext(), null);
			}
			if(doSimpleList){
				ir.configureWithLabel(i.getName());
			} else {
				ir.configureWithItem(i);
			}
			
		}
		// Stays null when the position holds no item.
		return ir;
	}

}
