// Stand-in for the Google Maps v1 add-on's MapView (not served by any registry). It draws no map: it keeps
// its overlays, the centre and span its controller was given, and holds child views such as balloons.
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController();

    public MapView(Context context, String apiKey) {
        super(context);
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return controller.center;
    }

    public int getLatitudeSpan() {
        return controller.latitudeSpan;
    }

    public int getLongitudeSpan() {
        return controller.longitudeSpan;
    }
}
