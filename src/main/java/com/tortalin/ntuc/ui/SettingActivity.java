/*
 * Preference screen for push-notification switches and Twitter and Facebook login. updateView sets
 * the three checkboxes from PushManager's fields and sets the login titles and the
 * tlogined/flogined flags from each feed's stored user profile. Tapping a social entry logs in or
 * out depending on its flag. A listener registered just before that call updates the title and
 * flips the flag when the action succeeds. Title updates from callbacks are posted through
 * mHandler, and PushManager state is saved whenever the screen pauses.
 */
package com.tortalin.ntuc.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.push.PushManager;
import com.tortalin.ntuc.social.SocailUser;
import com.tortalin.ntuc.social.SocialFactory;
import com.tortalin.ntuc.social.SocialFeedImp;
import com.tortalin.ntuc.social.facebook.FacebookFeed;
import com.tortalin.ntuc.social.twitter.TwitterFeed;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.User;

public class SettingActivity extends PreferenceActivity implements
		AsyncFacebookRunner.RequestListener {

	private static final String ACTIVITY_TAG = "Settings_Activity";
	/**
	 * Shared PushManager instance; the checkbox clicks write into it, and onPause persists it.
	 */
	private PushManager pManager;
	private static final int START_TIME_DIALOG_ID = 0;
	private static final int END_TIME_DIALOG_ID = 1;
	/**
	 * Current login state per network; these flags decide whether a tap means login or logout.
	 */
	private boolean tlogined;
	private boolean flogined;
	/**
	 * Created in onCreate on the main thread, so posted runnables run on the UI thread, where
	 * preference titles may be changed.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		pManager = PushManager.getInstance(this);
		mHandler = new Handler();
		intiView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		Map<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("page", ACTIVITY_TAG);
		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps checkbox changes made here even if the activity is then
		// destroyed.
		pManager.saveData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void intiView() {
		ListView listView = getListView();
		// A ListView item long-click is passed on to the adapter item when that item implements
		// View.OnLongClickListener; otherwise it is reported as not consumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				ListAdapter listAdapter = listView.getAdapter();
				boolean consumed = false;
				Object obj = listAdapter.getItem(position);
				if (obj != null && obj instanceof View.OnLongClickListener) {
					View.OnLongClickListener longListener = (View.OnLongClickListener) obj;
					consumed = longListener.onLongClick(view);
				}
				return consumed;
			}

		});
		final CheckBoxPreference pn = (CheckBoxPreference) findPreference(getString(R.string.pref_push_notification));
		// Each checkbox listener reads the box's checked state, logs it as "true" or "false" to
		// Flurry, and hands the same value to PushManager.
		pn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				HashMap<String, String> para = new HashMap<String, String>();
				if (pn.isChecked())
					para.put("Allow push", "true");
				else
					para.put("Allow push", "false");
				FlurryAgent.onEvent("onPushNotificationSelected", para);
				pManager.setPush(pn.isChecked());
				return true;
			}
		});

		final CheckBoxPreference pn_offer = (CheckBoxPreference) findPreference(getString(R.string.pref_push_notification_offer));
		pn_offer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				HashMap<String, String> para = new HashMap<String, String>();
				if (pn_offer.isChecked())
					para.put("Allow offer push", "true");
				else
					para.put("Allow offer push", "false");
				FlurryAgent.onEvent("onPushOfferNotificationSelected", para);
				pManager.setOfferPush(pn_offer.isChecked());
				return true;
			}
		});

		final CheckBoxPreference pn_sound = (CheckBoxPreference) findPreference(getString(R.string.pref_push_notification_sound));
		pn_sound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				HashMap<String, String> para = new HashMap<String, String>();
				if (pn_sound.isChecked())
					para.put("Allow push sound", "true");
				else
					para.put("Allow push sound", "false");
				FlurryAgent.onEvent("onPushNotificationSoundSelected", para);
				pManager.setPushSound(pn_sound.isChecked());
				return true;
			}
		});

		Preference tPreference = findPreference(getString(R.string.p_twitter));
		tPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Passes the current flag, so a logged-in user is logged out and a logged-out user
				// is sent to login.
				SettingActivity.this.socialIntegration(tlogined,SocialFeedImp.twitter_id);
				return true;
			}
		});

		Preference fPreference = findPreference(getString(R.string.p_facebook));
		fPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SettingActivity.this.socialIntegration(flogined,SocialFeedImp.facebook_id);
				return true;
			}
		});
		updateView();
	}
	
	/**
	 * Gets the feed for the given id from SocialFactory and registers the matching success
	 * listener before calling login or logout, so the callback is in place when the feed reports
	 * back.
	 */
	private void socialIntegration(boolean logined, int id){
		SocialFeedImp feedImp = SocialFactory.getFeed(this, id);
		if (logined) {
			setListener(feedImp, id, logined);
			feedImp.logout(this);
		} else {
			setListener(feedImp, id, logined);
			feedImp.login(this);
		}
	}
	
	/**
	 * Casts by id: twitter_id expects a TwitterFeed and facebook_id a FacebookFeed. Other ids
	 * register nothing.
	 */
	private void setListener(SocialFeedImp feedImp, int id, boolean logined){
		switch (id) {
		case SocialFeedImp.twitter_id:
			if(logined)
			{
				((TwitterFeed) feedImp).setLogoutLisenter(new TwitterFeed.LogoutLisenter() {
					
					@Override
					public void logoutsuccessful(Twitter twitter) {
						// After logout, the title is still derived from the passed Twitter object;
						// if that lookup fails it falls back to "Login".
						SettingActivity.this.setTwitterInfo(twitter);
						tlogined = false;
					}
				});
			}
			else
			((TwitterFeed) feedImp).setLoginLisenter(new TwitterFeed.LoginLisenter() {

				@Override
				public void loginsuccessful(Twitter twitter) {
					SettingActivity.this.setTwitterInfo(twitter);
					tlogined = true;
				}
			});
			break;
		case SocialFeedImp.facebook_id:
			if(logined){
				((FacebookFeed) feedImp)
				.setLogoutLisenter(new FacebookFeed.FLogoutLisenter() {
					
					@Override
					public void logoutsuccessful(Facebook facebook) {
						SettingActivity.this.setFacebookInfo(facebook,false);
						flogined = false;
					}
				});
			}
			else
			((FacebookFeed) feedImp)
					.setLoginLisenter(new FacebookFeed.FLoginLisenter() {

						@Override
						public void loginsuccessful(Facebook facebook) {
							SettingActivity.this.setFacebookInfo(facebook,true);
							flogined = true;
						}
					});
			break;
		default:
			break;
		}
	}
	
	/**
	 * On login, sends an async "me" request limited to the "name" field; the answer arrives in
	 * onComplete, which sets the title. On logout, only the title is reset, through the handler.
	 */
	private void setFacebookInfo(Facebook facebook, boolean logined) {
		if(logined){
			Bundle params = new Bundle();
			params.putString("fields", "name");
			new AsyncFacebookRunner(facebook).request("me", params, SettingActivity.this);
		}else
		{
			mHandler.post(new Runnable() {
				public void run() {
					findPreference(getString(R.string.p_facebook))
					.setTitle("Login");
				}
			});
		}
	}

	private void setTwitterInfo(Twitter twitter) {
		// Stays null when twitter is null or the profile lookup throws, which makes the title
		// "Login".
		String tString = null;
		if (twitter != null)
			try {
				// Looks up the user by the id in the current OAuth access token; the call runs on
				// whatever thread invoked the listener.
				User user = twitter.showUser(twitter.getOAuthAccessToken()
						.getUserId());
				tString = user.getScreenName();
			} catch (Exception e) {
			}
		setTwitterRunable(tString);
	}

	private void setTwitterRunable(final String tString) {
		mHandler.post(new Runnable() {
			public void run() {
				Preference tPreference = findPreference(getString(R.string.p_twitter));
				if (tString != null) 
					tPreference.setTitle("@" + tString + " (Logout)");
				else 
						tPreference.setTitle("Login");
				}
		});
	}

	private void updateView() {
		CheckBoxPreference pn = (CheckBoxPreference) findPreference(getString(R.string.pref_push_notification));
		pn.setChecked(pManager.isActive);
		CheckBoxPreference pn_offer = (CheckBoxPreference) findPreference(getString(R.string.pref_push_notification_offer));
		pn_offer.setChecked(pManager.offer_active);
		CheckBoxPreference pn_sound = (CheckBoxPreference) findPreference(getString(R.string.pref_push_notification_sound));
		pn_sound.setChecked(pManager.sounde_Active);
		
		Preference tPreference = findPreference(getString(R.string.p_twitter));
		SocialFeedImp feedImp = SocialFactory.getFeed(this, SocialFeedImp.twitter_id);
		SocailUser tuser = feedImp.getUserProfile(this);
		if(tuser==null){
			tPreference.setTitle("Login");
			tlogined = false;
		} else {
			String tString = tuser.userName;
			if(tString!=null){
				tPreference.setTitle("@" + tString + " (Logout)");
				tlogined = true;
			}
			else{
				tPreference.setTitle("Login");
				tlogined = false;
			}
		}
		/*Facebook integration*/
		SocialFeedImp ffeedImp = SocialFactory.getFeed(this, SocialFeedImp.facebook_id);
		SocailUser fUser = ffeedImp.getUserProfile(this);
		Preference fPreference = findPreference(getString(R.string.p_facebook));
		if(fUser==null){
			fPreference.setTitle("Login");
			flogined = false;
		} else {
			String fString = fUser.userName;
			if(fString!=null){
				fPreference.setTitle(fString + " (Logout)");
				flogined = true;
			}
			else{
				fPreference.setTitle("Login");
				flogined = false;
			}
		}
	}

	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		}
	};

	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case START_TIME_DIALOG_ID:
			// The start picker opens at 08:00 and the end picker at 00:00, both in 24-hour mode.
			return new TimePickerDialog(this, mStartTimeSetListener, 8, 0, true);
		case END_TIME_DIALOG_ID:
			return new TimePickerDialog(this, mEndTimeSetListener, 0, 0, true);
		}
		return d;
	}

	/**
	 * Callback for the "me" request sent by setFacebookInfo. It parses "name" from the JSON
	 * response, posts the title change to the UI thread, and sets flogined directly. A missing
	 * "name" throws JSONException, which is only printed, leaving the title and the flag
	 * unchanged.
	 */
	@Override
	public void onComplete(String response, Object state) {
		try {
			JSONObject json = new JSONObject(response);
			final String name = json.getString("name");
			mHandler.post(new Runnable() {
				public void run() {
					Preference fPreference = findPreference(getString(R.string.p_facebook));
					if (name == null)
						fPreference.setTitle("Login");
					else 
						fPreference.setTitle(name + " (Logout)");
					}
				});
				flogined = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Request failures reach these handlers and are ignored, so the Facebook title and flag stay
	 * as they were.
	 */
	@Override
	public void onIOException(IOException e, Object state) {
		
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		
	}

	
}
