// Stand-in for the Google Maps v1 add-on (not served by any registry): a point in microdegrees.
package com.google.android.maps;

public class GeoPoint {
	private final int latE6;
	private final int lngE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		latE6 = latitudeE6;
		lngE6 = longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).latE6 == latE6 && ((GeoPoint) o).lngE6 == lngE6;
	}

	@Override
	public int hashCode() {
		return 31 * latE6 + lngE6;
	}
}
