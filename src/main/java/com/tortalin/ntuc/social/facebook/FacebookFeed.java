/*
 * Facebook feed built on the older Facebook Android SDK. The access token and its expiry are
 * restored from SessionStore at construction, saved after a successful login and removed after
 * logout. Posting does not act at once: postContent stores a pending share in fListener, then
 * calls login. Once the session is valid, either immediately or when the auth dialog completes,
 * showPostDialog runs that share once and clears it. Profile lookup is asynchronous, and the
 * calling Activity receives the result.
 */
package com.tortalin.ntuc.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tortalin.ntuc.social.SocailUser;
import com.tortalin.ntuc.social.SocialFeedImp;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class FacebookFeed extends SocialFeedImp {
	public static final String APP_ID_STRING = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Preference keys under which the token and its expiry persist.
	 */
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "access_expires";
	private FLoginLisenter fLoginLisenter;
	private FLogoutLisenter fLogoutLisenter;
	private FacebookShareListener fListener;
	/**
	 * Permissions requested when authorize runs.
	 */
	String[] permissions = { "offline_access", "publish_stream",
			"user_photos", "publish_checkins", "photo_upload" };
	/**
	 * Passed to authorize; setActivityCode must be called before login for a different code to
	 * take effect.
	 */
	private int mActivityCode = -1;
	Facebook facebook;
	public void setActivityCode(int activityCode){
		mActivityCode = activityCode;
	}
	public FacebookFeed(Context context) {
		super(context);
		facebook = new Facebook(APP_ID_STRING);
		// On first use these are null and 0, the SessionStore defaults.
		String access_token = store.getString(TOKEN);
		long expires = store.getLong(EXPIRES);
		facebook.setAccessToken(access_token);
		facebook.setAccessExpires(expires);
	}

	@Override
	public void login(Activity context) {
		// A valid session fires the login callback and the pending share right away; otherwise
		// both wait for LoginDialogListener.onComplete.
		if (!facebook.isSessionValid()) {
			facebook.authorize(context, permissions,mActivityCode,new LoginDialogListener());
		} else {
			if (fLoginLisenter != null) {
				fLoginLisenter.loginsuccessful(facebook);
			}
			showPostDialog();
		}
	}
	
	@Override
	public void logout(Activity context) {
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
		// Stored values are cleared only in the listener's onComplete, so a failed logout leaves
		// them in place.
		asyncRunner.logout(context, new LogoutRequestListener());
	}
	
	@Override
	public void postContent(final Activity context, final String title, final String content) {
		// Only one share is pending at a time, so a second postContent before login finishes
		// replaces the first.
		fListener = new FacebookShareListener(){
			@Override
			public void postShare(Facebook facebook) {
				Bundle params = new Bundle();
				params.putString("link", content);
				params.putString("name", title);
				// The content is sent as the feed link and the title as its name; the dialog's
				// result goes to UpdateStatusListener.
				facebook.dialog(context, "feed", params, new UpdateStatusListener());
			}	
		};
		login(context);
	}
	/**
	 * run the pending share action, if any
	 */
	private void showPostDialog(){
		if(fListener!=null){
			fListener.postShare(facebook);
			// Cleared so the share runs once and a later login does not post it again.
			fListener = null;
		}
	}
	
	public void setLoginLisenter(FLoginLisenter lisenter){
		fLoginLisenter = lisenter;
	}
	public void setLogoutLisenter(FLogoutLisenter lisenter){
		fLogoutLisenter = lisenter;
	}	
	/**
	 * call back listener of login
	 */
	private final class LoginDialogListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Persisting here lets the next FacebookFeed instance restore the session without a
			// new login.
			store.setString(TOKEN, facebook.getAccessToken());
			store.setLong(EXPIRES, facebook.getAccessExpires());
			if(fLoginLisenter!=null){
				fLoginLisenter.loginsuccessful(facebook);
			}
			showPostDialog();
		}
		
		@Override
		public void onFacebookError(FacebookError error) {
			// Errors and cancel only log or return, so any pending share stays set and runs after
			// a later successful login.
			Log.d("login error", "Facebook error:" + error.getMessage());
		}
		
		@Override
		public void onError(DialogError error) {
			Log.d("login error", "Dialog error:" + error.getMessage());
		}
		@Override
		public void onCancel() {}
	}

	/**
	 * logout listener
	 */
	private class LogoutRequestListener implements RequestListener {
		
		@Override
		public void onComplete(String response, Object state) {
			// Both session keys are removed in one commit.
			ArrayList<String> paras = new ArrayList<String>();
			paras.add(TOKEN);
			paras.add(EXPIRES);
			store.removeContent(paras);
			if(fLogoutLisenter!=null){
				fLogoutLisenter.logoutsuccessful(facebook);
			}
		}
		
		/**
		 * These failures are ignored, and the stored token remains.
		 */
		@Override
		public void onIOException(IOException e, Object state) {}
		@Override
		public void onFileNotFoundException(FileNotFoundException e,Object state) {}
		@Override
		public void onMalformedURLException(MalformedURLException e,Object state) {}
		@Override
		public void onFacebookError(FacebookError e, Object state) {}
	}
	 @Override
	public SocailUser getUserProfile(Activity context) {
		
		 Bundle params = new Bundle();
	     params.putString("fields", "name");
	     AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);	 
	     // The Activity must implement RequestListener or the cast throws ClassCastException; null
	     // is returned at once, and the profile arrives at the Activity asynchronously.
	     mAsyncRunner.request("me", params,(RequestListener)context);
		return null;
	}
	/**
	 * update the status
	 *
	 */
	public class UpdateStatusListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Logs the id only when the dialog result contains one.
			String postId = values.getString("post_id");
			if (postId != null) {
				Log.d("Update complete", "Facebook id:" + postId);
			}
		}
		
		@Override
		public void onFacebookError(FacebookError error) {
			Log.d("update erro:", "Facebook error: " + error.getMessage());
		}
		
		@Override
		public void onError(DialogError e) {
			
		}
		
		@Override
		public void onCancel() {
			
		}
	}
	/**
	 * The deferred share action that showPostDialog runs with a valid session.
	 */
	public interface FacebookShareListener {
		public void postShare(Facebook facebook);
	}
	
	/**
	 * Notified after a successful login, whether the session was reused or newly authorized.
	 */
	public interface FLoginLisenter {
		public void loginsuccessful(Facebook facebook);
	}
	public interface FLogoutLisenter {
		public void logoutsuccessful(Facebook facebook);
	}
}
