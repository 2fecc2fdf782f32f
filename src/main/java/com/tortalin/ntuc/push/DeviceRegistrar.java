/*
 * Reports the device's push token to the app server and keeps the locally saved registration id in
 * step with the server's answer. Each call starts its own thread, which sends a GET to the token
 * endpoint through HttpManager and parses the JSON reply. Only a status of OK, in any case,
 * changes PushPrefs. Register and unregister threads are not ordered against each other.
 */
package com.tortalin.ntuc.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.httpUtil.HttpManager;
import com.tortalin.ntuc.util.StringUtil;

import org.json.JSONObject;

/**
 * Registers and unregisters the device's push token with the app server.
 */
public class DeviceRegistrar {
	public static final String SENDER_ID = "push.sender@mail.example";
	public static final String STATUS_EXTRA = "Status";

	public static final int REGISTERED_STATUS = 1;
	public static final int AUTH_ERROR_STATUS = 2;
	public static final int UNREGISTERED_STATUS = 3;
	public static final int ERROR_STATUS = 4;
	public static final String DEVICE_REGISTRATIONID = "deviceRegistrationID";

	private static final String TAG = "DeviceRegistrar";

	public static void registerWithServer(final Context context,
			final String deviceRegistrationID) {

		new Thread(new Runnable() {
			public void run() {
				// The application context must be an App, which supplies email and udid; a null
				// email becomes an empty email parameter.
				App app = (App) context.getApplicationContext();
				StringBuffer tokenBuffer = new StringBuffer();
				tokenBuffer.append(context.getString(R.string.server_url));
				tokenBuffer.append("/token?");
				tokenBuffer.append("email=");
				if (app.emailADD == null) {
					tokenBuffer.append("");
				} else {
					tokenBuffer.append(StringUtil.encode(app.emailADD));
				}
				tokenBuffer.append("&token=");
				// The token and udid go into the query as they are; only the email is encoded.
				tokenBuffer.append(deviceRegistrationID);
				tokenBuffer.append("&udid=");
				tokenBuffer.append(app.udid);
				tokenBuffer.append("&device=Android");

				String tokenString = HttpManager.getJSONString(tokenBuffer
						.toString());
				// A null reply, bad JSON or a missing status throws and is swallowed, leaving the
				// saved id unchanged.
				try {
					JSONObject json = new JSONObject(tokenString);
					if (json.getString("status").equalsIgnoreCase("OK")) {

						SharedPreferences settings = PushPrefs.get(context);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(DEVICE_REGISTRATIONID,
								deviceRegistrationID);
						editor.commit();

					}
				} catch (Exception e) {

				}
			}
		}).start();

	}

	public static void unregisterWithServer(final Context context,
			final String deviceRegistrationID) {

		new Thread(new Runnable() {
			public void run() {
				App app = (App) context.getApplicationContext();
				StringBuffer tokenBuffer = new StringBuffer();
				tokenBuffer.append(context.getString(R.string.server_url));
				tokenBuffer.append("/token?");
				tokenBuffer.append("email=");
				if (app.emailADD == null) {
					tokenBuffer.append("");
				} else {
					tokenBuffer.append(StringUtil.encode(app.emailADD));
				}
				tokenBuffer.append("&token=");
				tokenBuffer.append("Android");
				tokenBuffer.append("&udid=");
				tokenBuffer.append(app.udid);
				tokenBuffer.append("&device=Android");

				String tokenString = HttpManager.getJSONString(tokenBuffer
						.toString());
				try {
					JSONObject json = new JSONObject(tokenString);
					if (json.getString("status").equalsIgnoreCase("OK")) {
						SharedPreferences settings = PushPrefs.get(context);
						SharedPreferences.Editor editor = settings.edit();
						// On OK the saved id is removed, so a later onUnregistered reads null.
						editor.remove(DEVICE_REGISTRATIONID);
						editor.commit();

					}
				} catch (Exception e) {

				}
			}
		}).start();

	}
}
