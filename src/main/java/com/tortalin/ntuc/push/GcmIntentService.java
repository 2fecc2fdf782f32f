/*
 * Processes GCM intents on the IntentService worker thread and posts notifications for them.
 * onHandleIntent sorts each intent by message type. A send error posts a fixed sign-in
 * notification, and deleted notices are ignored. Normal messages must pass the PushManager flags
 * before Alert posts them with a tap target built by UrlParser. The PushManager singleton is
 * fetched anew for each intent, and Alert reads its flags too.
 */
package com.tortalin.ntuc.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.tortalin.ntuc.NTUC;
import com.tortalin.ntuc.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles incoming GCM messages and shows them as notifications.
 */
public class GcmIntentService extends IntentService {
	

	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	
	String TAG = "GcmIntentService";
	private PushManager pManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		this.pManager = PushManager.getInstance(this);
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		Log.e(TAG,"Received and waiting to proceed: "+extras.toString());
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; other types are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				
				// Unlike the message branch, the send-error notification is posted even when push
				// is switched off.
				String messageString = "Got sign-in error for your google account."
						+ "Please sign-in your google account again.";
			
				this.Notification(messageString);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Post notification of received message.
				Log.e(TAG,"Received: "+extras.toString());
				if(pManager.isActive){
					if (extras != null) {
							try {
								boolean offerpush=true;
								// A missing url throws and is only logged. Urls containing
								// "offers" are dropped when offer pushes are off. The text comes
								// from the "alert" extra.
								if(extras.getString("url").contains("offers")&&!pManager.offer_active){
									offerpush=false;
								}
								if(offerpush){
								Alert(extras.getString("alert"),extras.getString("url"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.d("push data", "no data");

							}

				}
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
		// With sound off, defaults stay unset and the alert is posted silently.
		if(pManager.sounde_Active){
			mNotification.defaults = Notification.DEFAULT_ALL;
		}
		int noticid = (int) System.currentTimeMillis();
		// a request code of its own: each notification keeps its own link
		PendingIntent contentIntent = PendingIntent.getActivity(this, noticid,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(this, "My NTUC",
			alert, contentIntent);
		// The truncated time is also the notification id, so alerts stack instead of replacing
		// each other.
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
						// Matches any key containing "id"; with several matches, the last value
						// wins.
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
	 * Shows the error text in the custom notice layout with all defaults on. The fixed id 0 means
	 * a new error replaces the old one, and a tap opens the add-account settings.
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
