/*
 * Fills the shared App object with a one-off network position. It reads the network provider's
 * last known fix, stores latitude, longitude and altitude, looks up a street address for them,
 * then marks the app located. A device whose ID equals a fixed value gets hard-coded coordinates
 * instead.
 */
package com.tortalin.ntuc.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortalin.ntuc.App;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationFX {
	private Context mcontext;
	private App app;
	
	

	public LocationFX(Context context, App app) {
		this.mcontext = context;
		this.app = app;
	}
	
	/**
	 * Requests no updates; if the network provider is disabled, nothing on App changes.
	 */
	public void getLocationByNEWORK(){
		 LocationManager lManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
	        if (lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	            Location location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            setLocation(location);
	        } 
	}

	private void setLocation(Location location){
		TelephonyManager tm = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
		String uid = tm.getDeviceId(); 
		
		// emulator: use a fixed location
		if("000000000000000".equals(uid)){
			app.setLat(1.313327);
			app.setLng(103.895866);
			getAddress();
	    	app.setLocated(true);
		}else if(location!=null){
			app.setLat(location.getLatitude());
	    	app.setLng(location.getLongitude());
	    	app.setAlt(location.getAltitude());
	    	getAddress();
	    	app.setLocated(true);
		}
		
	}
	
	
	
	/**
	 * Reads the coordinates back from App, so it must run after setLat and setLng. It keeps only
	 * the first address line of the first match, and leaves the address null when there is no
	 * match or the lookup fails.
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
				Log.d("Location address exception", e.toString());
			}
	}
	
	
}
