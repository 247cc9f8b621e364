/*
 * Builds a home screen of transparent text buttons, one per block in the app configuration, and
 * each button opens its block when tapped. setupApp clears the layout, picks a background, adds
 * the buttons and sends one image fetch per block. Each fetch callback gives its button a normal
 * icon and a darkened pressed icon, then calls layoutButtons. numLoading starts at the block count
 * and those callbacks count it down, so only the last one positions the buttons. While the screen
 * is resumed, an "app.config.loaded" broadcast runs setupApp again.
 */
package com.lanreno.universal.template.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.lanreno.universal.template.R;
import com.lanreno.universal.template.data.Synchronizer;
import com.lanreno.universal.template.data.objects.AppConfig;
import com.lanreno.universal.template.data.objects.Block;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomescreenAppIconActivity extends ParentActivity {

	ArrayList<Button> buttons;
	JSONObject appConfig;
	RelativeLayout rl;
	static int gutterPadding = 10;
	/**
	 * Counts the fetches still outstanding for the current buttons. It is set in setupApp and
	 * lowered once per callback in layoutButtons.
	 */
	int numLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_hsai);
		rl = (RelativeLayout) findViewById(R.id.Root_HSAI_RelativeLayout);
		buttons = new ArrayList<Button>();
		setupApp();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActionBar ab = getSupportActionBar();
		ab.hide();
		// The receiver is registered here and unregistered in onPause, so a config broadcast only
		// rebuilds the screen while it is in the foreground.
		configFilter = new IntentFilter();
		configFilter.addAction("app.config.loaded");
		this.registerReceiver(configReceiver, configFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(configReceiver);
	}
	
	private BroadcastReceiver configReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setupApp();
		}
	};

	// Create the app screen and add all the icons, send off fetch requests for the images
	private void setupApp() {
		AppConfig appConfig = Synchronizer.getSynchronizer(this).getAppConfig();
		// Clearing first stops a rebuild from stacking a second set of buttons on the first. With
		// no config the screen stays empty.
		rl.removeAllViews();
		
		if(appConfig != null) {
			Resources resources = getResources();
			// Starting at -1 makes the check below fall through to "home" when there is no ad,
			// just as when "home02" is missing. If neither drawable exists, no background is set.
			int backgroundId = -1;
			if(appConfig.ad != null && appConfig.ad.length() > 0) {
				backgroundId = resources.getIdentifier("home02", "drawable", getPackageName());
			}
			
			// getIdentifier returns 0 when the resource is missing
			if(backgroundId <= 0) {
				backgroundId = resources.getIdentifier("home", "drawable", getPackageName());
			}
			if(backgroundId != 0) {
				rl.setBackgroundResource(backgroundId);
			}
			
			// With no blocks, no fetch is sent and layoutButtons never runs.
			numLoading = appConfig.getBlocks().size();
			for(final Block block : appConfig.getBlocks()) { 
				final Button button = new Button(this);
				button.setText(block.title);
				button.setBackgroundResource(android.R.color.transparent);
				button.setTextSize(12);
				button.setTextColor(0xFFFFFFFF);
				button.setTag(Integer.valueOf(block.order));
				button.setGravity(Gravity.CENTER_HORIZONTAL);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ParentActivityBehaviors.launchBlock(block, HomescreenAppIconActivity.this);
					}
				});
				rl.addView(button);
				
				Synchronizer.getSynchronizer(this).doFetch(block.image_portrait, this, new Synchronizer.Fetcher() {
					@Override
					public void exec(Drawable d) {
						// The fetched drawable must be a BitmapDrawable here, because its bitmap
						// is copied to build the pressed look.
						Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
						
						Bitmap pressedBitmap = Bitmap.createBitmap(bitmap.getWidth(), 
								bitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(pressedBitmap);
						Paint paint = new Paint();
						
						// filter
						paint.setColorFilter(new LightingColorFilter(0xFF888888, 1));
						// The filter scales each colour channel by 0x88/0xFF and then adds 1 to
						// blue. A red or green channel of 255 becomes 136, so the pressed copy is
						// a darker version of the icon.
						canvas.drawBitmap(bitmap, 0, 0, paint);
						
						// State drawable
						StateListDrawable states = new StateListDrawable();
						// The pressed entry must come before the empty state set. A
						// StateListDrawable uses the first entry that matches, and the empty set
						// matches every state.
						states.addState(new int[] {android.R.attr.state_pressed},
						    new BitmapDrawable(getResources(), pressedBitmap));
						states.addState(new int[] {},
						    d);
						button.setCompoundDrawablesWithIntrinsicBounds(null, states, null, null);						
						
						// This runs once per finished fetch, and layoutButtons acts only on the
						// last call.
						layoutButtons();
					}
				});
			}
		}
	}
	
	// Once every image has loaded, place each button (fixed width, four across) at the last free point it fits in,
	// then add a point below it and a point to its right
	private void layoutButtons() {
		numLoading--;
		if(numLoading != 0) {
			return ;
		}
		
		rl.measure(rl.getWidth(), rl.getHeight());
		
		int defaultX = HomescreenAppIconActivity.gutterPadding;
		int defaultY = HomescreenAppIconActivity.gutterPadding;
		int xPadding = 0;
		int yPadding = 15;
		
		int maxX = rl.getMeasuredWidth() - HomescreenAppIconActivity.gutterPadding;
		int maxY = rl.getMeasuredHeight() - HomescreenAppIconActivity.gutterPadding;
		int largestY = 0;
		// Four columns share the width inside the gutters. A 480-pixel layout gives maxX 470 and
		// fixedWidth (480 - 20) / 4 = 115, so columns start at 10, 125, 240 and 355, and 355 + 115
		// = 470 still fits.
		int fixedWidth = (rl.getMeasuredWidth() - 2*HomescreenAppIconActivity.gutterPadding)/4;
		
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(new Point(defaultX, defaultY));
		
		for(int childIndex = 0; childIndex < rl.getChildCount(); childIndex++) {
			Button child = (Button) rl.getChildAt(childIndex);
			child.setWidth(fixedWidth);
			child.measure(child.getWidth(), child.getHeight());
			
			Point point = null;
			// The search runs from the newest point backwards, and the first point where a full
			// column still fits before maxX is taken and removed. point stays null when none fits.
			for(int pointIndex = points.size()-1; pointIndex >= 0; pointIndex--) {
				point = points.get(pointIndex);
				if(point.x + fixedWidth <= maxX) {
					points.remove(pointIndex);
					break;
				}
				point = null;
			}
			
			// When no point fits, layout stops here, and the buttons not yet reached keep the
			// margins they already had.
			if(point == null) {
				Log.e(this.getClass().getName(), "We have a problem");
				return ;
			}

			int x = point.x;
			int y = point.y;
			
			// With no alignment rules, the left and top margins act as the button's position
			// inside the RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			child.setLayoutParams(params);
			
			if(point.y + child.getMeasuredHeight() > largestY) {
				largestY = point.y + child.getMeasuredHeight();
			}
			
			// Add a point below
			x = point.x;
			// Only one point is kept per row height. With 100-pixel buttons at y 10, the first
			// button of a row adds (10, 125) and the other three find y 125 already listed. The
			// next row therefore starts at the left edge once the row's right-hand points are used
			// up.
			y = point.y + child.getMeasuredHeight() + yPadding;
			if(y < maxY) {
				boolean foundMatchingY = false;
				for(int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
					if(points.get(pointIndex).y == y) {
						foundMatchingY = true;
						break;
					}
				}
				if(!foundMatchingY) {
					points.add(new Point(x, y));
				}
			}
			
			// Add a point to the right
			x = point.x + fixedWidth + xPadding;
			y = point.y;
			// A point at or past maxX is dropped. In the 480-pixel example the fourth button's
			// right-hand point, 470, ends the row.
			if(x < maxX) {
				points.add(new Point(x, y));
			}
		}
	}
}
