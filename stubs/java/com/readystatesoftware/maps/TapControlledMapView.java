// Stand-in for android-mapviewballoons' TapControlledMapView (not served by any registry): a MapView; with
// no map drawn, it has no gestures of its own to add.
package com.readystatesoftware.maps;

import android.content.Context;

import com.google.android.maps.MapView;

public class TapControlledMapView extends MapView {
    public TapControlledMapView(Context context, String apiKey) {
        super(context, apiKey);
    }
}
