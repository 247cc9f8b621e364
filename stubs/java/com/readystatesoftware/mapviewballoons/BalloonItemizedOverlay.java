// Stand-in for android-mapviewballoons' BalloonItemizedOverlay (not served by any registry): a tap on a
// marker shows a balloon on the map view with the marker's title and snippet; a tap on the balloon calls
// onBalloonTap.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    private final MapView mapView;
    private View balloon;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    @Override
    protected final boolean onTap(final int index) {
        final Item item = getItem(index);
        // The library inflates its own balloon layout with a close control. This stub builds a
        // plain white box holding a black text line for the title and for the snippet, each only
        // when it is not null.
        LinearLayout newBalloon = new LinearLayout(mapView.getContext());
        newBalloon.setOrientation(LinearLayout.VERTICAL);
        newBalloon.setBackgroundColor(0xFFFFFFFF);
        for (String text : new String[] { item.getTitle(), item.getSnippet() }) {
            if (text != null) {
                TextView line = new TextView(mapView.getContext());
                line.setText(text);
                line.setTextColor(0xFF000000);
                newBalloon.addView(line);
            }
        }
        newBalloon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBalloonTap(index, item);
            }
        });
        if (balloon != null) {
            mapView.removeView(balloon);
        }
        balloon = newBalloon;
        mapView.addView(balloon);
        mapView.getController().animateTo(item.getPoint());
        return true;
    }

    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }
}
