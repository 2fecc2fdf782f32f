/*
 * Tracks the device position for a LocateService. locate seeds App from the best provider's last
 * known fix, then registers for updates every 2 seconds or 10 metres on the calling thread's
 * looper. Each fix writes coordinates and a geocoded address into App and marks it located. When
 * there is no last fix, or the provider is later disabled, the service stops itself, so the
 * context passed in must be a LocateService.
 */
package com.tortalin.ntuc.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.service.LocateService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationGPSFX {
	private Context mcontext;
	private App app;
	private String provider;
	private LocationManager locationManager;
	private Looper mlooper;

	public LocationGPSFX(Context context, App app) {
		this.mcontext = context;
		this.app = app;
		locationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
	}

	 public void locate() {
		 TelephonyManager tm = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
		 String uid = tm.getDeviceId();

	        // Runs only when GPS is enabled and the device ID is not the fixed value that
	        // LocationFX treats as an emulator; the chosen provider may still be other than GPS.
	        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&!"000000000000000".equals(uid)) {
	            getProvider();
	            Location location = locationManager.getLastKnownLocation(provider);
	            
	            if(location!=null){
	            updateWithNewLocation(location, true);
	            
	            // Looper.prepare throws if this thread already has a looper, so locate can be
	            // called at most once per thread and not from the main thread.
	            Looper.prepare();
	         
	            mlooper = Looper.myLooper();
	            locationManager.requestLocationUpdates(provider, 2000, 10, locationListener, mlooper);
	            
	            
	            }
	            else{
	            	// no last known location: stop the service
	            	((LocateService)mcontext).stopSelf();
	            }


	        } 
	    }

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location, true);
		}

		public void onProviderDisabled(String provider) {
			// A null location skips the update; enable false unregisters the listener and stops
			// the service.
			updateWithNewLocation(null, false);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private void getProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Only enabled providers are considered.
		provider = locationManager.getBestProvider(criteria, true);
	}

	private void updateWithNewLocation(Location location, boolean enable) {
	
		try
        {
            // A zero-length sleep; an InterruptedException from it is rethrown unchecked.
            Thread.sleep(0);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
		
		

		if (location != null) {
			app.setLat(location.getLatitude());
	    	app.setLng(location.getLongitude());
	    	app.setAlt(location.getAltitude());
			getAddress();

	    	app.setLocated(true);

		}
		
		

		if (!enable) {

			locationManager.removeUpdates(locationListener);
			((LocateService)mcontext).stopSelf();
		}
	}

	/**
	 * Same lookup as in LocationFX, except that failures are printed rather than logged.
	 */
	private void getAddress() {
		Geocoder geocoder = new Geocoder(mcontext, Locale.getDefault());
		// until this place's address is found, none (not the last place's)
		app.setAddress(null);
			try {
				List<Address> adds = geocoder.getFromLocation(app.getLat(), app.getLng(), 1);
				

			StringBuffer addBuffer = new StringBuffer();

			if (adds != null && adds.size() > 0) {
				addBuffer.append(adds.get(0).getAddressLine(0));
				app.setAddress(addBuffer.toString());
			}
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

}
