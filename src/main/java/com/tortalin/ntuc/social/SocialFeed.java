/*
 * Operations every social feed provides: profile lookup, login, logout and posting a titled item,
 * each tied to an Activity.
 */
package com.tortalin.ntuc.social;

import android.app.Activity;

public interface SocialFeed {
	public SocailUser getUserProfile(Activity context);
	public void login(Activity context);
	public void logout(Activity context);
	public void postContent(Activity context, String title, String content);
}
