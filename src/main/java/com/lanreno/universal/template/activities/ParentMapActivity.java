/*
 * Map-screen counterpart of ParentActivity. It forwards its menu and lifecycle events to the same
 * ParentActivityBehaviors hooks, so map screens get the same tab and search buttons, and it starts
 * SynchronizerService on each start. It also supplies map pieces for subclasses: putItemOnMap
 * turns an item's location fields into a GeoPoint and adds a marker to a MapListOverlay. Tapping
 * that marker's balloon opens ItemDetailActivity for the item. It has no launch screen or config
 * handling.
 */
package com.lanreno.universal.template.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanreno.universal.template.activities.detail.ItemDetailActivity;
import com.lanreno.universal.template.data.SynchronizerService;
import com.lanreno.universal.template.models.Item;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class ParentMapActivity extends SherlockMapActivity
{
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		ParentActivityBehaviors.onCreateOptionsMenu(menu, this, this.getSupportActionBar());
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	Log.e(this.getClass().getName(), "OnOptionsItemSelected?!");
        return ParentActivityBehaviors.onOptionsItemSelected(item, this, this.getSupportActionBar()) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
         ParentActivityBehaviors.onMenuItemSelected(featureId, item);

        return super.onMenuItemSelected(featureId, item);
    }

	public void startActivity(Intent i) {
		ParentActivityBehaviors.startActivity(i);
		super.startActivity(i);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ParentActivityBehaviors.onCreate(this, this.getSupportActionBar());
    }

    @Override
    protected void onStart()
    {
        super.onStart();        

        ActionBar ab = this.getSupportActionBar();
        ab.show();

        if (this.getClass().equals(ParentActivity.class))
        	ab.hide();

		startService(new Intent(getBaseContext(), SynchronizerService.class));
    }

    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
    protected void onResume()
    {
        super.onResume();

        ActionBar ab = this.getSupportActionBar();
        ab.show();

        ParentActivityBehaviors.onResume(this, this.getSupportActionBar());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (this.getClass().equals(ParentActivity.class))
        {
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ParentActivityBehaviors.onStop(this, this.getSupportActionBar());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ParentActivityBehaviors.onDestroy(this, this.getSupportActionBar());
    }

    /**
     * Carries the Item alongside the marker so a balloon tap can reach it. The marker title is the
     * item name and its snippet is the item's "Address" field.
     */
    private class ItemOverlayItem extends OverlayItem
    {
		public Item item;
    	
    	public ItemOverlayItem(Item i, GeoPoint geoPoint) {
			super(geoPoint, i.getName(), (String)i.get("Address"));
			this.item = i;
		}
    }

	public class MapListOverlay extends BalloonItemizedOverlay<ItemOverlayItem>
	{
		/**
		 * Backing list for the overlay; createItem and size read it by index.
		 */
		private ArrayList<ItemOverlayItem> m_overlays = new ArrayList<ItemOverlayItem>();
		private Context c;

		public MapListOverlay(Drawable defaultMarker, MapView mapView)
		{
			// boundCenter sets the marker's bounds so the image is centred on the point.
			super(boundCenter(defaultMarker), mapView);
			// Kept so onBalloonTap can start an activity from the map's context.
			c = mapView.getContext();
		}

		public void addOverlay(ItemOverlayItem overlay)
		{
			this.m_overlays.add(overlay);
			// populate must follow every change so the overlay re-reads size and createItem;
			// without it a newly added marker would not be drawn.
			populate();
		}

		@Override
		protected ItemOverlayItem createItem(int i)
		{
			return m_overlays.get(i);
		}

		@Override
		public int size()
		{
			return m_overlays.size();
		}

		@Override
		protected boolean onBalloonTap(int index, ItemOverlayItem overlayItem)
		{
			// launch to itemDetail.
			final Item item = overlayItem.item;
			// Opens the detail screen for the tapped item, identified by its server id. Returning
			// true marks the tap as handled.
			Intent i = new Intent(this.c, ItemDetailActivity.class);
			i.putExtra("server_id", item.getServer_id());
			this.c.startActivity(i);
			
			return true;
		}
	}


	/**
	 * Location is read from item but the marker carries actualItem, so the two arguments may be
	 * different objects.
	 */
	protected GeoPoint putItemOnMap(Item actualItem, Item item, MapListOverlay theOverlay)
	{
		GeoPoint geoPoint = null;
		String field = (String)item.get("Is Location");
		// Only items whose "Is Location" field is exactly "on" and that have both coordinates get
		// a marker. Otherwise null is returned and the overlay is unchanged.
		if (field != null && field.equals("on")) {
			String latString = (String)item.get("Latitude");
			String lonString = (String)item.get("Longitude");
			if (latString != null && lonString != null) {
				// Degrees become integer microdegrees as GeoPoint expects, so "39.5296" gives
				// 39529600. Non-numeric text makes parseDouble throw.
				int lat = (int)Math.round(Double.parseDouble(latString) * 1e6);
				int lon = (int)Math.round(Double.parseDouble(lonString) * 1e6);
				geoPoint =  new GeoPoint(lat, lon);

				ItemOverlayItem oi = new ItemOverlayItem(actualItem, geoPoint);
				theOverlay.addOverlay(oi);
			}
		}
		return geoPoint;
	}
}
