// Stand-in for the C2DM push client library (not served by any registry): keeps the retry backoff in preferences.
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public class C2DMessaging {
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String BACKOFF = "backoff";
	private static final long DEFAULT_BACKOFF = 30000;

	private C2DMessaging() {
	}

	public static long getBackoff(Context context) {
		return prefs(context).getLong(BACKOFF, DEFAULT_BACKOFF);
	}

	public static void setBackoff(Context context, long backoff) {
		prefs(context).edit().putLong(BACKOFF, backoff).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}
}
