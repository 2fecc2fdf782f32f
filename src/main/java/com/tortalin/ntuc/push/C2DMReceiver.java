/*
 * Handles C2DM callbacks by passing registration changes to DeviceRegistrar and turning errors and
 * messages into status-bar notifications. SERVICE_NOT_AVAILABLE schedules a RETRY broadcast with a
 * doubling backoff, three account errors post a fixed notification, and each message that passes
 * the PushManager flags is posted with a tap target built by UrlParser. The PushManager singleton
 * set in onCreate is read by the error and message callbacks, so it must be set before they run.
 */
package com.tortalin.ntuc.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.tortalin.ntuc.NTUC;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.util.Config;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

public class C2DMReceiver extends C2DMBaseReceiver {
	static final String TAG = Config.makeLogTag(C2DMReceiver.class);
	private PushManager pManager;
	public C2DMReceiver() {
		super("push.sender@mail.example");
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		this.pManager=PushManager.getInstance(this);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		DeviceRegistrar.registerWithServer(context, registrationId);

	}

	@Override
	public void onUnregistered(Context context) {
		SharedPreferences settings = PushPrefs.get(context);
		// Null when nothing is saved, for example when the server never answered OK to a
		// registration.
		String deviceRegistrationID = settings.getString(
				DeviceRegistrar.DEVICE_REGISTRATIONID, null);

		DeviceRegistrar.unregisterWithServer(context, deviceRegistrationID);

	}

	@Override
	public void onError(Context context, String errorId) {
		String messageString = null;
		if ("SERVICE_NOT_AVAILABLE".equals(errorId)) {
			long backoffTimeMs = C2DMessaging.getBackoff(context);

			Intent retryIntent = new Intent("com.google.android.c2dm.intent.RETRY");
			PendingIntent retryPIntent = PendingIntent.getBroadcast(context, 0,
					retryIntent, 0);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Example: a stored backoff of 30000 ms fires the RETRY broadcast 30 s of elapsed time
			// from now and saves 60000 ms for the next failure. ELAPSED_REALTIME does not wake the
			// device, so a retry that falls due during sleep waits for wake-up.
			am.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + backoffTimeMs,
					retryPIntent);

			// Next retry should wait longer.
			backoffTimeMs *= 2;
			C2DMessaging.setBackoff(context, backoffTimeMs);

		} else if ("ACCOUNT_MISSING".equalsIgnoreCase(errorId)) {
			messageString = "There are no accounts setup on this phone,"
					+ "Add an account to allow football kaki to Recevive Sounds Alerts and Badges";

		} else if ("TOO_MANY_REGISTRATIONS".equalsIgnoreCase(errorId)) {
			messageString = "There are too many applications registered for push,"
					+ "You can uninstall some other applications.";

		} else if ("AUTHENTICATION_FAILED".equalsIgnoreCase(errorId)) {
			messageString = "Got sign-in error for your google account."
					+ "Please sign-in your google account again.";

		}

		// Unmatched ids and SERVICE_NOT_AVAILABLE leave messageString null and post nothing; with
		// push switched off, the account messages are dropped too.
		if ((messageString != null)&&pManager.isActive) {
			Notification(messageString);
		}

	}

	@Override
	public void onMessage(Context context, Intent intent) {
		if(pManager.isActive){
		Bundle extras = intent.getExtras();
		if (extras != null) {
			try {
				boolean offerpush=true;
				// A message without a url throws here, and the catch below only logs it. Urls
				// containing "offers" are skipped when offer pushes are turned off.
				if(extras.getString("url").contains("offers")&&!pManager.offer_active){
					offerpush=false;
				}
				if(offerpush){
				Alert(extras.getString("adralert"),extras.getString("url"));
				}
				
				
			} catch (Exception e) {
				Log.d("push data", "no data");

			}

		}
		}
	}
	
	private void Alert(String alert,String url) {
		Intent intent = this.UrlParser(url);
		if(intent != null){
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification mNotification = new Notification(
					R.drawable.icon, alert,
					System.currentTimeMillis());
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			if(pManager.sounde_Active){
				mNotification.defaults = Notification.DEFAULT_ALL;
			}
			
			// The truncated time also serves as the notification id, so each alert gets its own
			// entry instead of replacing the previous one.
			int noticid = (int) System.currentTimeMillis();
			// a request code of its own: each notification keeps its own link
			PendingIntent contentIntent = PendingIntent.getActivity(this, noticid,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			mNotification.setLatestEventInfo(this, "My NTUC",
					alert, contentIntent);
			mNotificationManager.notify(noticid, mNotification);
		}
	}
	private Intent UrlParser(String url) {
		Intent intent = null;
		try {
			

			if (url.toLowerCase().startsWith("http")) {
				Uri uri = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			} else {
				intent = new Intent(this, NTUC.class);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setAction(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// With no "//", indexOf gives -1 and content starts at the second character.
				int sindex = url.indexOf("//");
				String content = url.substring(sindex + 2, url.length());
				Bundle bundle = new Bundle();
				if (content.contains("&")) {
					String[] paras = content.split("&");
					for (String para : paras) {
						String[] temp = para.split("=");
						if (temp[0].equalsIgnoreCase("tab")) {
							bundle.putString("tab", temp[1]);
						}
						// Any key containing "id", such as "newsid", also fills the id extra; a
						// later match overwrites an earlier one.
						if (temp[0].contains("id")) {
							bundle.putString("id", temp[1]);
						}
					}
				} else {
					String[] temp = content.split("=");
					if (temp[0].equalsIgnoreCase("tab")) {
						bundle.putString("tab", temp[1]);
					}
					if (temp[0].contains("id")) {
						bundle.putString("id", temp[1]);
					}
				}
				intent.putExtras(bundle);
			}
		} catch (Exception e) {
			intent = null;
		}
		return intent;

	}
	/**
	 * Shows the error text in the custom notice layout with all defaults on. The fixed id 0 lets a
	 * newer error replace the previous one, and a tap opens the add-account settings.
	 */
	private void Notification(String message) {
		RemoteViews mNotificationView = new RemoteViews(getPackageName(),
				R.layout.notice);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification(R.drawable.icon, message,
				System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_ALL;
		Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
		mNotification.contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		mNotificationView.setTextViewText(R.id.notice, message);
		mNotification.contentView = mNotificationView;
		mNotificationManager.notify(0, mNotification);
	}

}
