// Stand-in for the Google Maps v1 add-on's ItemizedOverlay (not served by any registry): a list of markers
// that populate() reads from the subclass, and a tap on a marker's point that reaches onTap(index).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final ArrayList<Item> items = new ArrayList<Item>();

    /** The marker is not drawn: nothing is. */
    public ItemizedOverlay(Drawable defaultMarker) {
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /** Centres the marker on its point; a null marker stays null. */
    protected static Drawable boundCenter(Drawable marker) {
        if (marker != null) {
            int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
            marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        }
        return marker;
    }

    /** A tap on the map: reaches onTap(index) for the first marker at that point. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPoint().equals(point)) {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
