// Stand-in for the Google Maps v1 add-on (not served by any registry): records the last span and centre.
package com.google.android.maps;

public class MapController {
	private int latSpanE6;
	private int lonSpanE6;
	private GeoPoint center;

	MapController() {
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
