// Stand-in for the Google Maps v1 add-on's Overlay (not served by any registry): something a MapView shows.
package com.google.android.maps;

public abstract class Overlay {
}
