/*
 * Builds a scrolling vertical column of buttons, one per block in the app config and in the order
 * getBlocks returns them, each labelled with the block's title. Tapping a button hands that block
 * to ParentActivityBehaviors.launchBlock with this screen as the starting activity. Each button
 * also asks the Synchronizer for the block's portrait image and shows it once the fetch callback
 * delivers it.
 */
package com.lanreno.universal.template.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanreno.universal.template.data.Synchronizer;
import com.lanreno.universal.template.data.objects.AppConfig;
import com.lanreno.universal.template.data.objects.Block;

/**
 * The "blocks" home screen: one row per block, in getBlocks order, with its title and portrait image. A
 * tap opens the block.
 */
public class HomescreenActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ScrollView sv = new ScrollView(this);
		sv.addView(ll);
		setContentView(sv);

		// A null config leaves the scroll view empty: no buttons are built and no images are
		// fetched.
		AppConfig appConfig = Synchronizer.getSynchronizer(this).getAppConfig();
		if(appConfig != null) {
			for(final Block block : appConfig.getBlocks()) {
				final Button button = new Button(this);
				button.setText(block.title);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ParentActivityBehaviors.launchBlock(block, HomescreenActivity.this);
					}
				});
				ll.addView(button);

				// The button starts with text only; the callback puts the fetched drawable in the
				// top slot, above the title.
				Synchronizer.getSynchronizer(this).doFetch(block.image_portrait, this, new Synchronizer.Fetcher() {
					@Override
					public void exec(Drawable d) {
						button.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
					}
				});
			}
		}
	}
}
