// Stand-in for the Google Maps v1 add-on (not served by any registry): plain, keeps the enable flags only.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean myLocationEnabled;
	private boolean compassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableMyLocation() {
		myLocationEnabled = true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public void enableCompass() {
		compassEnabled = true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}
}
