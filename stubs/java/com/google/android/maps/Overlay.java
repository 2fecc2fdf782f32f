// Stand-in for the Google Maps v1 add-on (not served by any registry): plain base of map overlays.
package com.google.android.maps;

public abstract class Overlay {
	/** A tap on the map at this point; true when the overlay took it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
