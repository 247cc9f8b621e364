/*
 * Shows the items of one or more categories, named by IDs in the launch intent, as a list, and can
 * flip to a map of the same items. With more than one category, each becomes an action bar tab. A
 * tab's position indexes categories, the adapters cache and the overlays cache. The list adapter
 * or map overlay for a position is built on first use and reused afterwards. An optional ad image
 * sits under the list and opens an item or a URL when tapped, and onResume redraws the last tapped
 * row.
 */
package com.lanreno.universal.template.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanreno.universal.template.R;
import com.lanreno.universal.template.activities.detail.ItemDetailActivity;
import com.lanreno.universal.template.data.DBHelper;
import com.lanreno.universal.template.data.Synchronizer;
import com.lanreno.universal.template.models.Category;
import com.lanreno.universal.template.models.CategoryDao;
import com.lanreno.universal.template.models.Field;
import com.lanreno.universal.template.models.Item;
import com.lanreno.universal.template.views.ItemListAdapter;
import com.lanreno.universal.template.views.ItemMergeAdapter;
import com.lanreno.universal.template.views.ItemRowHeading;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.readystatesoftware.maps.TapControlledMapView;

import de.greenrobot.dao.query.Query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MapListActivity extends ParentMapActivity implements ActionBar.TabListener {
	
	int dividerColor;
	int backgroundColor;
	
	/**
	 * Holds the category server IDs from the launch intent. When tabs are used, onCreate trims it
	 * to the IDs that resolve.
	 */
	String[] categories;
	SparseArray<ItemMergeAdapter> adapters;
	SparseArray<MapListOverlay> overlays;
	RelativeLayout rl;
	ListView lv;
	ViewFlipper vf;
	TapControlledMapView mv;
	/**
	 * Holds the list position of the last tapped row, or -1 when no row needs redrawing.
	 */
	int selectedIndex = -1;
	boolean doMapButton = false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a map view (no map key) there is nothing to flip to, so no Map item is offered.
		if(doMapButton && mv != null) {
			// The item's title holds the flip state: "Map" while the list (flipper child 0) is
			// showing, "List" while the map (child 1) is showing.
			MenuItem flip = menu.add("Map");
			flip.setIcon(R.drawable.nav_map);
			flip.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			flip.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					if(item.getTitle().equals("List")) {
						vf.setDisplayedChild(0);
						item.setTitle("Map");
						item.setIcon(R.drawable.nav_map);
						// With a single category, the adapter set in onCreate is still in place,
						// so only tabbed screens reload the list.
						if(categories.length > 1) {
							setAdapterAtPosition(getSupportActionBar().getSelectedTab().getPosition());
						}
					} else {
						vf.setDisplayedChild(1);
						item.setTitle("List");
						item.setIcon(R.drawable.nav_list);
						// Without tabs, the single category is at position 0.
						if(categories.length > 1) {
							populateMapWithPosition(getSupportActionBar().getSelectedTab().getPosition());
						} else {
							populateMapWithPosition(0);
						}
					}
					// Returning false does not mark the click as consumed.
					return false;
				}
			});
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/*
	 * Some items are in the immediate category, some are in subcategories. This will create an adapter
	 * with the immediate items first and a heading for each non-empty subcategory.
	 */
	private ItemMergeAdapter createAdapterForCategory(Category c) {
		// A null category yields an empty adapter with no rows.
		ItemMergeAdapter adapter = new ItemMergeAdapter();
		if(c != null) {
			ItemListAdapter ia = new ItemListAdapter();
			List<Item> items = c.getImmediateItems();
			// The list is reversed in place before it is handed to the adapter.
			if(c.getReverseSortOrder()) {
				Collections.reverse(items);
			}
			ia.addItems(items);
			adapter.addAdapter(ia);
			
			for(Category subcat : c.getSubCategories()) {
				List<Item> subcatItems = subcat.getItems();
				// An empty subcategory gets neither a heading nor rows.
				if(subcatItems.size() > 0) {
					adapter.addView(new ItemRowHeading(this, subcat.getName()));
					ItemListAdapter subcatAdapter = new ItemListAdapter();
			
					if(subcat.getReverseSortOrder()) {
						Collections.reverse(subcatItems);
					}
			
					subcatAdapter.addItems(subcatItems);
					adapter.addAdapter(subcatAdapter);
				}
			}
		}
		
		return adapter;
	}
	
	IntentFilter configFilter;
	IntentFilter dataFilter;
	private BroadcastReceiver configReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Looks up one category by a fixed server ID and logs the name of each of its items.
			// Nothing on screen changes.
			CategoryDao categories = DBHelper.getCategoryDao(MapListActivity.this);
			Query<Category> query = categories.queryBuilder().where(CategoryDao.Properties.Server_id.eq("502c2a391330740200000077")).build();
			List<Category> foundCategories = query.list();
			for(Category cat : foundCategories) {
				for(Item item : cat.getItems()) {
					Log.e("ParentActivity", "---- Item: " + item.getName());
				}
			}
		}
	};
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras give the title, the category IDs, whether a map is offered, and the ad image
		// with an optional item ID or URL to open.
		Intent launchIntent = this.getIntent();
		String title = launchIntent.getStringExtra("title");
		final String ad = launchIntent.getStringExtra("ad");
		final String ad_item = launchIntent.getStringExtra("ad_item");
		final String ad_url = launchIntent.getStringExtra("ad_url");
		this.categories = launchIntent.getStringArrayExtra("categories");
		this.doMapButton = launchIntent.getBooleanExtra("do_map", false);
		this.setTitle(title);
		
		rl = new RelativeLayout(this);
		lv = new ListView(this);
		rl.addView(lv);
		// The list fills the top, left and right. Its bottom edge is set near the end of onCreate,
		// against either the ad image or the parent.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lv.setLayoutParams(lp);
		
		ViewGroup rootView;
		// With a map, the root is a ViewFlipper whose child 0 is the list container and whose
		// child 1 is the map, if one could be made.
		if(doMapButton) {
			vf = new ViewFlipper(this);
			rootView = vf;
			vf.addView(rl);
			
			int mapKeyId = this.getResources().getIdentifier("map_api_key", "string", getPackageName());
			// getIdentifier returns 0 for a missing resource, which leaves mv null, and
			// onCreateOptionsMenu then offers no Map item.
			if(mapKeyId > 0) {
				String mapKey = this.getResources().getString(mapKeyId);
				if(mapKey != null) {
					mv = new TapControlledMapView(this, mapKey);
					mv.setClickable(true);
					mv.setBuiltInZoomControls(true);
					vf.addView(mv);
				}
			}
		} else {
			rootView = rl;
		}
		setContentView(rootView);
		
		adapters = new SparseArray<ItemMergeAdapter>();
		overlays = new SparseArray<MapListOverlay>();
		// Tab positions are used as indexes into categories, so IDs that resolve to no Category
		// are dropped from it as their tabs are skipped.
		if(categories != null && categories.length > 1) {
			ActionBar ab = getSupportActionBar();
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
			// A copy, so the launch intent keeps its IDs for a recreated screen.
			categories = categories.clone();
			int shown = 0;
			// IDs that resolve are packed to the front. For [a, b, c] with b unknown, tabs a and c
			// are added, categories becomes [a, c] and shown is 2. Each ID is written before its
			// tab is added, so any onTabSelected call for that tab reads the right entry.
			for(String cat : categories) {
				Category c = Category.getCategoryByID(cat, this);
				if(c != null) {
					categories[shown++] = cat;
					ab.addTab(ab.newTab().setText(c.getName()).setTabListener(this));
				}
			}
			categories = Arrays.copyOf(categories, shown);
		} else if(categories != null && categories.length > 0) {
			// A single category gets no tabs, and its list is shown at once.
			setAdapterAtPosition(0);
		}
		
		// This field first holds the colour resource ID and then the colour value. A 0 from
		// getIdentifier means the resource is missing, and dark grey is used instead.
		dividerColor = getResources().getIdentifier("ItemRow_divider", "color", getPackageName());
		if(dividerColor > 0) {
			dividerColor = this.getResources().getColor(dividerColor);
		} else {
			dividerColor = 0xFF333333;
		}
		lv.setDivider(new ColorDrawable(dividerColor));
		lv.setDividerHeight(1);

		// As with the divider, a missing resource falls back to opaque black.
		backgroundColor = getResources().getIdentifier("MapList_background", "color", getPackageName());
		if(backgroundColor > 0) {
			backgroundColor = this.getResources().getColor(backgroundColor);
		} else {
			backgroundColor = 0xFF000000;
		}
		lv.setBackgroundColor(backgroundColor);
		
		if(ad != null) {
			final ImageView iv = new ImageView(this);
			// These IDs let the list be placed above the image with the RelativeLayout.ABOVE rule
			// further down.
			lv.setId(1);
			iv.setId(2);
			rl.addView(iv);

			Synchronizer.getSynchronizer(this).doFetch(ad, this, new Synchronizer.Fetcher() {
				@Override
				public void exec(Drawable d) { 
					// The image is sized in the callback, once its drawable is known: full width,
					// the drawable's intrinsic height, and centred without scaling.
					if(d != null) { 
						iv.setImageDrawable(d);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
						lp.height = d.getIntrinsicHeight();
						lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
						iv.setScaleType(ImageView.ScaleType.CENTER);
						iv.setLayoutParams(lp);
					}
				}
			});
			
			// An item ID takes precedence over a URL. With neither, tapping the ad does nothing.
			if(ad_item != null) { 
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MapListActivity.this, ItemDetailActivity.class);
						intent.putExtra("server_id", ad_item);
						MapListActivity.this.startActivity(intent);
					}
				});
			} else if(ad_url != null) {
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Uri uri = Uri.parse(ad_url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						MapListActivity.this.startActivity(Intent.createChooser(intent, "Send URL Using:"));
					}
				});
			}
			
			// The ad sits centred at the bottom with the list ending above it. Without an ad, the
			// list runs to the bottom of the parent.
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)iv.getLayoutParams();
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iv.setLayoutParams(lp1);
			
			lp = (RelativeLayout.LayoutParams)lv.getLayoutParams();
			lp.addRule(RelativeLayout.ABOVE, iv.getId());
			lv.setLayoutParams(lp);
		} else {
			lp = (RelativeLayout.LayoutParams)lv.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lv.setLayoutParams(lp);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(selectedIndex != -1) {
			// getChildAt counts from the first visible row, so a tapped row 12 with row 10 at the
			// top is child 2. Passing that row as the convertView redraws it in place. Resetting
			// to -1 limits the redraw to the first resume after the tap.
			View v = lv.getChildAt(selectedIndex - lv.getFirstVisiblePosition());
			lv.getAdapter().getView(selectedIndex, v, lv);
			selectedIndex = -1;
		}
	}

	private void setAdapterAtPosition(int position) {
		// Adapters are cached per tab position, so each category's adapter is built only once.
		ItemMergeAdapter adapter = adapters.get(position, null);
		if(adapter == null) {
			Category c = Category.getCategoryByID(categories[position], this);
			adapter = createAdapterForCategory(c);
			adapters.put(position, adapter);
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = (Item) parent.getAdapter().getItem(position);
				// Stored so that onResume can redraw this row when the screen returns.
				selectedIndex = position;
				ItemMergeAdapter.onItemClick(item, parent.getContext());
			}
		});
	}
	
	private void populateMapWithPosition(int position) {
		// With no category stored yet, categories may be left empty by onCreate.
		Category c = position < categories.length ? Category.getCategoryByID(categories[position], this) : null;
		// Overlays are cached per position and reused on later calls. The marker drawable stays
		// null when there is no "marker" resource.
		MapListOverlay theOverlay = overlays.get(position);
		if(theOverlay == null) {
			Drawable d = null;
			int resourceId = getResources().getIdentifier("marker", "drawable", getPackageName());
			if(resourceId > 0) {
				d = getResources().getDrawable(resourceId);
			}
			
			theOverlay = new MapListOverlay(d, mv);
			overlays.put(position, theOverlay);
		}
		// These bounds are in microdegrees and start at opposite extremes, so each placed point
		// pulls them inward. With no point placed, they keep these start values.
		int minLat = 81000000;
		int maxLat = -81000000;
		int minLon = 181000000;
		int maxLon = -181000000;
		
		// A category not yet in the database places nothing.
		for(Item item : c == null ? Collections.<Item>emptyList() : c.getItems()){
			// Each item is placed once for itself, then once more for each related item in its
			// "Location" and "Locations" relationship fields. Every placed point widens the
			// bounds.
			GeoPoint gp = putItemOnMap(item, item, theOverlay);
			if(gp != null) {
				if(minLat > gp.getLatitudeE6()) minLat = gp.getLatitudeE6();
				if(maxLat < gp.getLatitudeE6()) maxLat = gp.getLatitudeE6();
				if(minLon > gp.getLongitudeE6()) minLon = gp.getLongitudeE6(); 
				if(maxLon < gp.getLongitudeE6()) maxLon = gp.getLongitudeE6();
			}
			
			Field rawField = item.getRawField("Location");
			if(rawField != null && rawField.getType().equals("relationship")) {
				for(Item locItem : rawField.getRelated()) {
					gp = putItemOnMap(item, locItem, theOverlay);
					if(gp != null) {
						if(minLat > gp.getLatitudeE6()) minLat = gp.getLatitudeE6();
						if(maxLat < gp.getLatitudeE6()) maxLat = gp.getLatitudeE6();
						if(minLon > gp.getLongitudeE6()) minLon = gp.getLongitudeE6(); 
						if(maxLon < gp.getLongitudeE6()) maxLon = gp.getLongitudeE6();
					}
				}
			}
			rawField = item.getRawField("Locations");
			if(rawField != null && rawField.getType().equals("relationship")) {
				for(Item locItem : rawField.getRelated()) {
					gp = putItemOnMap(item, locItem, theOverlay);
					if(gp != null) {
						if(minLat > gp.getLatitudeE6()) minLat = gp.getLatitudeE6();
						if(maxLat < gp.getLatitudeE6()) maxLat = gp.getLatitudeE6();
						if(minLon > gp.getLongitudeE6()) minLon = gp.getLongitudeE6(); 
						if(maxLon < gp.getLongitudeE6()) maxLon = gp.getLongitudeE6();
					}
				}
			}
		}
		
		List<Overlay> mapOverlays = mv.getOverlays();
		// Clearing first leaves only this position's overlay on the map.
		mapOverlays.clear();
		
		mapOverlays.add(theOverlay);
		// Span and centre come from the bounds. Points at latitudes 40,000,000 and 42,000,000 give
		// a span of 2,000,000 and a centre of 41,000,000.
		mv.getController().zoomToSpan(maxLat-minLat, maxLon-minLon);
		mv.getController().animateTo(new GeoPoint((maxLat+minLat)/2, (maxLon+minLon)/2));
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// vf is null when no map is offered. Otherwise a flipper showing anything but the list
		// container is on the map, so the tab refreshes the map instead of the list.
		if(vf != null && !vf.getCurrentView().equals(rl)) {
			populateMapWithPosition(tab.getPosition());
		} else {
			setAdapterAtPosition(tab.getPosition());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }
}
