/*
 * Routes clicks on Items for any list or view. Both View clicks and list item clicks lead to
 * onItemClick, which opens the item's website or its detail screen.
 */
package com.lanreno.universal.template.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.lanreno.universal.template.activities.detail.ItemDetailActivity;
import com.lanreno.universal.template.models.Item;
import com.commonsware.cwac.merge.MergeAdapter;

public class ItemMergeAdapter extends MergeAdapter {
	
	public static void onItemClick( Item item, Context context){
		// Both values are cast to String, so a stored value of another type throws
		// ClassCastException.
		String field = (String) item.get("Should Open Website");
		String website = (String) item.get("Website");
		// Goes to the web only when the flag is exactly "on" and a website is set; otherwise it
		// opens ItemDetailActivity with the item's server id.
		if(field != null && field.equals("on") && website != null){
			//go to web
			Uri uri = Uri.parse(website);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(Intent.createChooser(i, "Send URL Using:"));
		} else {
			Intent i = new Intent(context, ItemDetailActivity.class);
			i.putExtra("server_id", item.getServer_id());
			context.startActivity(i);
		}
	}
	
	public static View.OnClickListener getOnClickListener(final Item item){
		return new View.OnClickListener(){
			public void onClick(View view) {
				onItemClick(item, view.getContext());
			}
		};
	}
	
	public static AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parent adapter's getItem must return an Item; a row of another type throws
				// ClassCastException on click.
				Item item = (Item) parent.getAdapter().getItem(position);
				ItemMergeAdapter.onItemClick(item, parent.getContext());
			}
			
		};
	}

	/**
	 * Every row reports itself as enabled, whatever the merged adapters report.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	
}
