package com.tortalin.ntuc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.httpUtil.HttpManager;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.util.MyLocation;
import com.tortalin.ntuc.util.StringUtil;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every minute it takes a location. When the device has moved, it updates App, reports the
 * position to the server, looks up the address and broadcasts.
 */
public class LocateService extends Service {
	private Timer timer;
	private TimerTask locateTask;
	private final IBinder binder = new MyBinder();
	private App app;
	private static Context locate;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyBinder extends Binder {
		public LocateService getService() {
			return LocateService.this; // Return this instance of LocateService
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locate = this;
		app = (App) getApplication();
		timer = new Timer();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// each start begins the minute rounds again, in place of the ones before
		if (locateTask != null) {
			locateTask.cancel();
		}
		locateTask = new Locate();
		// The first round runs at once, then every 60000 ms (one minute).
		timer.schedule(locateTask, 0, 60000);
	}

	/**
	 * The default implementation calls onStart, which is where the rounds are scheduled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private class Locate extends TimerTask {
		@Override
		public void run() {
			// The timer thread posts to the handler, which was created with the service on the
			// main thread, so the location request runs there.
			locateHandler.sendEmptyMessage(0);
		}
	}

	private final Handler locateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshLocation(locate);
		}

	};


	protected void refreshLocation(Context locate) {
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				if (location != null) {
					// Readings within 0.1 of the stored position, as measured by getDistanceUpate,
					// are ignored.
					if (StringUtil.getDistanceUpate(location.getLatitude(),
							location.getLongitude(), app) > 0.1) {
						app.setLat(location.getLatitude());
						app.setLng(location.getLongitude());
						app.setAlt(location.getAltitude());
						// App is updated first because the server request and the address lookup
						// read the position back from App.
						setBackgroundLocation(location.getAccuracy());
						getAddress();
						app.setLocated(true);
						Intent locationIntent = new Intent("tortalin.ntuc.locationUpdate");
						sendBroadcast(locationIntent);
					}

				}
			}

		};
		MyLocation myLocation = new MyLocation();
		myLocation.getLocation(locate, locationResult);
	}

	private void setBackgroundLocation(float acc) {
		StringBuffer url = new StringBuffer(getString(R.string.server_url));
		url.append("/set_background_location?");
		url.append("udid=");
		url.append(app.udid);
		url.append("&lat=");
		url.append(app.getLat());
		url.append("&lng=");
		url.append(app.getLng());
		url.append("&acc=");
		url.append(acc);
		url.append("&alt=");
		url.append(app.getAlt());
		url.append("&vacc=");
		url.append(acc);
		url.append("&network=");
		url.append(FunctionUtil.getNetworkType(this));
		url.append("&mode=");
		// Mode 1 is reported as active; any other value as background.
		if (app.mode == 1) {
			url.append("active");
		} else {
			url.append("background");
		}
		url.append("&device=android");

		// The response is ignored. The task exists only to keep the request off the main thread.
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {

				return HttpManager.getJSONString(params[0]);
			}
		};

		task.execute(url.toString());

	}

	private void getAddress() {
		Geocoder gcd = new Geocoder(locate, Locale.getDefault());
		// until this place's address is found, none (not the last place's)
		app.setAddress(null);
		List<Address> adds;
		try {
			adds = gcd.getFromLocation(app.getLat(), app.getLng(), 1);

			StringBuffer addBuffer = new StringBuffer();
			// Only the first line of the first match is kept. An empty list leaves the address
			// null.
			if (adds.size() > 0) {
				addBuffer.append(adds.get(0).getAddressLine(0));
				app.setAddress(addBuffer.toString());
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Stops the timer by running onDestroy's code while the service itself is not destroyed.
		onDestroy();
		// the service lives on: the next start schedules its rounds on a new timer
		timer = new Timer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		Log.d("service destroy","on destroy");
	}

}
