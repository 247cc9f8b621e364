// Stand-in for the Google Maps v1 add-on's MapController (not served by any registry): records where the
// map was moved and how much of it should show.
package com.google.android.maps;

public class MapController {
    GeoPoint center = new GeoPoint(0, 0);
    int latitudeSpan;
    int longitudeSpan;

    public void animateTo(GeoPoint point) {
        center = point;
    }

    public void zoomToSpan(int latitudeSpanE6, int longitudeSpanE6) {
        latitudeSpan = latitudeSpanE6;
        longitudeSpan = longitudeSpanE6;
    }
}
