/*
 * getLocation registers one listener with each enabled provider and posts a TIMEOUT callback on
 * the main looper. Whichever comes first, a fix or the timeout, runs finish, which cancels the
 * other path and unregisters the listener before calling the result. All these callbacks run on
 * the main thread, so done needs no lock. done is never reset, so one instance serves one request.
 */
package com.tortalin.ntuc.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One location fix from the enabled providers (GPS, network): the first fix wins; when none
 * comes within TIMEOUT the most recent last known fix is given (null when there is none).
 */
public class MyLocation {
	/**
	 * 20000 ms, so 20 seconds pass before the fallback runs.
	 */
	private static final long TIMEOUT = 20000;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager lManager;
	private LocationResult locationResult;
	private boolean done = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	// false when no provider is enabled
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean enabled = false;
		for (String provider : PROVIDERS) {
			if (isEnabled(provider)) {
				// A minimum time and distance of 0 take every update; the main looper puts
				// onLocationChanged on the main thread.
				lManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
				enabled = true;
			}
		}
		if (!enabled) {
			// Nothing is registered and no timeout is armed, so the result is never called.
			return false;
		}
		handler.postDelayed(lastKnownLocation, TIMEOUT);
		return true;
	}

	private boolean isEnabled(String provider) {
		try {
			return lManager.isProviderEnabled(provider);
		} catch (Exception e) {
			return false;
		}
	}

	private void finish(Location location) {
		if (done) {
			return;
		}
		done = true;
		handler.removeCallbacks(lastKnownLocation);
		lManager.removeUpdates(locationListener);
		locationResult.gotLocation(location);
	}

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			finish(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final Runnable lastKnownLocation = new Runnable() {
		public void run() {
			Location best = null;
			for (String provider : PROVIDERS) {
				if (isEnabled(provider)) {
					Location location = lManager.getLastKnownLocation(provider);
					// Picks the newest fix by time across providers: a GPS fix at time 1000 and a
					// network fix at 5000 give the network one.
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				}
			}
			finish(best);
		}
	};
}
