package com.tortalin.ntuc.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.httpUtil.HttpManager;
import com.tortalin.ntuc.util.Config;
import com.tortalin.ntuc.util.StringUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Singleton that registers the device with GCM, reports the token to the app server, and keeps the
 * token and the app version it was issued under in PushPrefs.
 */
public class PushServiceAgent {
	
	final static String TAG = Config.makeLogTag(C2DMReceiver.class);
	
	private static final String PROPERTY_REG_ID = "deviceRegistrationID";
	private static final String PREF_REG_ID_GCM_KEY = "PREF_GCM_KEY";
	private static final String PROPERTY_APP_VERSION = "appVersionName";
	
	private static PushServiceAgent m_instance = null;
	private Context m_context;

	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private GoogleCloudMessaging gcm;
	private String regid;

	/**
	 * Not synchronized. Every call replaces the stored context, so background work uses the last
	 * caller's context.
	 */
	public static PushServiceAgent getInstance(Context m_context) {
		if (m_instance == null)
			m_instance = new PushServiceAgent();

		m_instance.initContext(m_context);

		return m_instance;
	}

	private PushServiceAgent() {

	}

	public void initContext(Context m_context) {
		this.m_context = m_context;
	}

	/**
	 * Does nothing without Play Services. With no usable stored token it asks GCM for a new one;
	 * with forceToInit and a stored token it only sends that token to the server again.
	 */
	public void initGcmPush(boolean forceToInit) {
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(m_context); 
			// Returns an empty string, not null, when nothing is stored or the app version
			// changed.
			regid = getRegistrationId(m_context);
			
			Log.d(TAG, "GCM regid : " + regid + " " + regid.isEmpty());

			// Register for getting a regid if it was not set.
			if (regid.isEmpty()) {
				registerInBackground(true);
			} else if (forceToInit == true) {
				// Register new regid to the app server.
				registerInBackground(false);
			}
		}
	}

	private String loadPrefStr(Context context, String key, String defValue) {
		SharedPreferences settings = PushPrefs.get(context);
		String strValue = settings.getString(key, defValue);
		return strValue;
	}

	private String loadPrefStr(Context context, String key) {
		return loadPrefStr(context, key, "");
	}

	private void savePrefStr(Context context, String key, String data) {
		SharedPreferences settings = PushPrefs.get(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, data);
		editor.commit();
	}

	/**
	 * @return Application's version name from the {@code PackageManager}.
	 */
	public static String getAppVersion(Context context) {
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			// Flags 0 because only versionName is read.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Gets the current registration id for application on GCM service, if there is one.
	 * @return registration id, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		// Reads the token saved by storeRegistrationId. PROPERTY_REG_ID, written once the server
		// confirms, is not read here.
		String registrationId = loadPrefStr(context, PREF_REG_ID_GCM_KEY, "");
		registrationId = registrationId.trim();
		if (registrationId.isEmpty()) {
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new app version.
		String registeredVersion = loadPrefStr(context, PROPERTY_APP_VERSION);
		String currentVersion = getAppVersion(context);
		// Compared ignoring case. For example, stored "1.2" against current "1.3" returns "" and
		// so forces a new registration.
		if (!registeredVersion.equalsIgnoreCase(currentVersion)) {
			return "";
		}
		return registrationId;
	}

	/**
	 * true fetches a new token from GCM and then sends it; false sends the current regid as it is.
	 */
	private void registerInBackground(boolean registerNewGcmKey) {
		new GCMInBackground().execute(registerNewGcmKey);
	}

	/**
	 * Sends the registration ID to the server over HTTP and remembers it
	 * once the server confirms it.
	 */
	private void sendRegistrationIdToBackend(String regKey, Context context) throws IOException {
		App app = (App) context.getApplicationContext();

		StringBuffer url = new StringBuffer();

		url.append(context.getString(R.string.server_url));
		url.append("/token?");
		url.append("email=");
		// A null email sends an empty email parameter, not the text "null".
		if (app.emailADD == null) {
			url.append("");
		} else {
			url.append(StringUtil.encode(app.emailADD));
		}
		url.append("&token=");
		// The token and udid are appended without encoding, unlike the email.
		url.append(regKey);
		url.append("&udid=");
		url.append(app.udid);
		url.append("&device=Android");

		Log.d(TAG, "GCM Device uuid > " + app.udid);

		String result = HttpManager.getJSONString(url.toString());
		JSONObject jObject = null;
		try {

			// A null or non-JSON answer, or one without "status", lands in the catch and ends in
			// the IOException below.
			jObject = new JSONObject(result);
			String status = jObject.getString("status");

			if (status.equalsIgnoreCase("OK")) {
				SharedPreferences settings = PushPrefs.get(context);
				SharedPreferences.Editor editor = settings.edit();
				// The confirmed token is kept under PROPERTY_REG_ID, a separate key from the one
				// getRegistrationId reads.
				editor.putString(PROPERTY_REG_ID, regKey);
				editor.commit();
				return;
			}
		} catch (Exception e) {

		}
		// no answer, or not OK: the registration is not done
		throw new IOException("token not registered: " + result);
	}

	/**
	 * Returns null on success or the error message otherwise. onPostExecute saves the token only
	 * when it gets null.
	 */
	private class GCMInBackground extends AsyncTask<Boolean, Void, String> {

		@Override
		protected String doInBackground(Boolean... params) {
			String msg = null;
			try {
				if (params[0] == true) {
					if (gcm == null)
						gcm = GoogleCloudMessaging.getInstance(m_context);

					// Blocking network call, allowed here because doInBackground runs off the main
					// thread.
					regid = gcm.register(SENDER_ID);
				}

				// Send the registration ID to the server over HTTP.
	            sendRegistrationIdToBackend(regid, m_context);
	            
			} catch (IOException ex) {
				ex.printStackTrace();
	            msg = ex.getMessage();
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				try {
					// Saved together with the current app version, so a later version change
					// invalidates it.
					storeRegistrationId(m_context, regid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Stores the registration ID and the app version name in the application's shared preferences.
	 */
	private void storeRegistrationId(Context context, String regId) {
		String appVersion = getAppVersion(context);
		savePrefStr(context, PREF_REG_ID_GCM_KEY, regId);
		savePrefStr(context, PROPERTY_APP_VERSION, appVersion);
		Log.d(TAG, "GCM regid store : " + regid);
	}

	/**
	 * Remove the registration ID and the app version name in the application's shared preferences.
	 */
	private void removeRegistrationInLocal() {
		// Writing "" makes getRegistrationId report no token. The version is rewritten as well.
		storeRegistrationId(m_context, "");
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices() {
		// Any code other than SUCCESS skips push setup for this call.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(m_context);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			GooglePlayServicesUtil.isUserRecoverableError(resultCode);
			return false;
		}
	}

	 
}
