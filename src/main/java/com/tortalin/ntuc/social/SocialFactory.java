/*
 * Maps a feed id constant from SocialFeedImp to a new Twitter or Facebook feed. Any other id
 * returns null, so callers must check the result.
 */
package com.tortalin.ntuc.social;

import android.content.Context;

import com.tortalin.ntuc.social.facebook.FacebookFeed;
import com.tortalin.ntuc.social.twitter.TwitterFeed;

public class SocialFactory {
	public static SocialFeedImp getFeed(Context context,int key){
		SocialFeedImp sFeed = null;
		switch (key) {
		case SocialFeedImp.twitter_id:
			sFeed = new TwitterFeed(context);
			break;
		case SocialFeedImp.facebook_id:
			sFeed = new FacebookFeed(context);
			break;
		default:
			break;
		}
		return sFeed;
	}
}
