/*
 * Base for the feeds: it holds the context and the shared SessionStore, and defines the ids that
 * SocialFactory switches on.
 */
package com.tortalin.ntuc.social;

import android.content.Context;

public abstract class SocialFeedImp implements SocialFeed {
	public static final int twitter_id = 0;
	public static final int facebook_id = 1;
	protected SessionStore store;
	protected Context context;
	public SocialFeedImp(Context context) {
		this.context = context;
		store = SessionStore.getSingleton(context);
	}

}
