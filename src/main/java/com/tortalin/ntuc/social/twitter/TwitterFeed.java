/*
 * Signs a user in to Twitter with OAuth and can open a compose dialog once signed in. The access
 * token and secret are kept in the inherited store and read into fields when the object is built.
 * With a token, the shared Twitter client gets it at once; otherwise a request token is fetched,
 * its authentication page is shown, and the returned verifier is traded for an access token that
 * is then saved. postContent sets tListener before signing in so that either path ends by opening
 * the dialog, and rToken carries the request token from loginNewUser to authUser.
 */
package com.tortalin.ntuc.social.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tortalin.ntuc.social.SocailUser;
import com.tortalin.ntuc.social.SocialFeedImp;
import com.tortalin.ntuc.util.FunctionUtil;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.Hashtable;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterFeed extends SocialFeedImp{
	public static final String CS_KEY_STRING = "YOUR_CONSUMER_SECRET";
	public static final String C_KEY_STRING = "YOUR_CONSUMER_KEY";
	private RequestToken rToken;
	public static final String CALL_BACK_URL = "http://www.twitter.com";
	public static final String ACCESS_TOKEN_P = "ACCESS_TOKEN_P";
	public static final String SECRET_P = "SECRET_P";
	private TweetListener tListener = null;
	private LoginLisenter loginLisenter = null;
	private LogoutLisenter logoutLisenter = null;
	/**
	 * Read once at construction; a null token is what sends login and postContent down the browser
	 * sign-in path.
	 */
	private String token = store.getString(ACCESS_TOKEN_P);
	private String secret = store.getString(SECRET_P);
	
	/**
	 * One client per instance: the consumer key is set in the constructor, and every access token
	 * set later goes on this same object.
	 */
	private Twitter twitter = new TwitterFactory().getInstance();
	
	public interface TweetListener {
		 void postTweet(Twitter twitter);
	}
	
	public interface LoginLisenter{
		void loginsuccessful(Twitter twitter);
	}
	
	public interface LogoutLisenter{
		void logoutsuccessful(Twitter twitter);
	}
	
	public void setLoginLisenter(LoginLisenter lisenter){
		this.loginLisenter = lisenter;
	}
	
	public void setLogoutLisenter(LogoutLisenter lisenter){
		this.logoutLisenter = lisenter;
	}
	
	public TwitterFeed(Context context) {
		super(context);
		twitter.setOAuthConsumer(C_KEY_STRING, CS_KEY_STRING);
	}

	@Override
	public void login(final Activity context) {
		if (token != null) {
			loginAuthedUser();
			return;
		}
		loginNewUser();
	}

	@Override
	public void logout(Activity context) {
		ArrayList<String> paras = new ArrayList<String>();
		paras.add(ACCESS_TOKEN_P);
		paras.add(SECRET_P);
		// Both saved keys and both fields are cleared, so the next login or postContent starts a
		// fresh browser sign-in.
		store.removeContent(paras);
		token = null;
		secret = null;
		twitter.setOAuthAccessToken(null);
		if (logoutLisenter != null) {
			logoutLisenter.logoutsuccessful(null);
		}
	}

	@Override
	public void postContent(final Activity context, final String title, final String content) {
		tListener = new TweetListener() {	
			@Override
			public void postTweet(Twitter twitter) {
				TSDialog dialog = new TSDialog(context, title, content,twitter);
				dialog.show();
			}
		};
		if(token != null){
			loginAuthedUser();
		}else{
			loginNewUser();
		}
	}


	/**
	 * Does nothing unless postContent has set tListener and authUser has not cleared it.
	 */
	private void showPostDialog() {
		if(tListener != null) 
			tListener.postTweet(twitter);
	}
	
	private void loginNewUser() {
		try {
			// Network call for a request token; any failure here, or while building or showing the
			// dialog, ends in the toast below and no dialog.
			rToken = twitter.getOAuthRequestToken(CALL_BACK_URL);
			TDialog dialog = new TDialog(context, rToken.getAuthenticationURL(), new Facebook.DialogListener(){

				@Override
				public void onComplete(Bundle values) {
					// authUser runs first so the client holds the access token before the compose
					// dialog gets it; if authUser fails it clears tListener, and showPostDialog
					// then does nothing.
					authUser(values);
					showPostDialog();
				}

				@Override
				public void onFacebookError(FacebookError e) {
					
				}

				@Override
				public void onError(DialogError e) {
					
				}

				@Override
				public void onCancel() {
					
				}
				
			});
			dialog.show();
		} catch (Exception te) {
			FunctionUtil.toastMessage(context, "Unable to sign in to Twitter. Please try again.");
		}
	}

	/**
	 * Trades the verifier from the sign-in page for an access token and saves it under
	 * ACCESS_TOKEN_P and SECRET_P for later runs.
	 */
	private void authUser(Bundle bundle) {
		try {
			String oauth_verifier = bundle.getString("oauth_verifier");
			AccessToken aToken = twitter.getOAuthAccessToken(rToken,
					oauth_verifier);
			twitter.setOAuthAccessToken(aToken);

			Hashtable<String, String> paras = new Hashtable<String, String>();
			paras.put(ACCESS_TOKEN_P, aToken.getToken());
			paras.put(SECRET_P, aToken.getTokenSecret());
			store.saveContent(paras);
			if (loginLisenter != null) {
				loginLisenter.loginsuccessful(twitter);
			}
		} catch (Exception e) {
			// no session: the tweet waiting for it is dropped, not shown with a client that cannot post
			tListener = null;
			FunctionUtil.toastMessage(context, "Unable to sign in to Twitter. Please try again.");
		}
	}
	
	
	private void loginAuthedUser() {
		// Rebuilds the access token from the stored pair without any network call.
		AccessToken aToken = new AccessToken(token, secret);
		twitter.setOAuthAccessToken(aToken);
		if (loginLisenter != null) {
			loginLisenter.loginsuccessful(twitter);
		}
		showPostDialog();
	}
	
	@Override
	public SocailUser getUserProfile(Activity activty) {
		SocailUser mUser = null;
		try {
			AccessToken aToken = new AccessToken(token, secret);
			twitter.setOAuthAccessToken(aToken);
			AccessToken accesstoken = twitter.getOAuthAccessToken();
			User user = twitter.showUser(accesstoken.getUserId());
			mUser = new SocailUser();
			mUser.userName = user.getScreenName();
		} catch (Exception e) {
			return null;
		}
		return mUser;
	}
	
	
}
