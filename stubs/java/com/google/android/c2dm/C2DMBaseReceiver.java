// Stand-in for the C2DM push client library (not served by any registry): dispatches the C2DM intents to the callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) {
	}

	public void onUnregistered(Context context) {
	}

	/**
	 * Unlike the real library class, this keeps no registration id in preferences and holds no
	 * wake lock.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (REGISTRATION_CALLBACK_INTENT.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (C2DM_INTENT.equals(action)) {
			onMessage(context, intent);
		}
	}
}
