package com.tortalin.ntuc;

import static com.tortalin.ntuc.MerchantsTest.likedElsewhere;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.ntuc.push.C2DMReceiver;
import com.tortalin.ntuc.push.GcmIntentService;
import com.tortalin.ntuc.push.PushManager;
import com.tortalin.ntuc.push.PushPrefs;
import com.tortalin.ntuc.service.LocateService;
import com.tortalin.ntuc.social.SessionStore;
import com.tortalin.ntuc.social.SocialFactory;
import com.tortalin.ntuc.social.SocialFeedImp;
import com.tortalin.ntuc.social.facebook.FacebookFeed;
import com.tortalin.ntuc.social.twitter.TwitterFeed;
import com.tortalin.ntuc.task.LinkStatus;
import com.tortalin.ntuc.ui.AccountFragmentActivity;
import com.tortalin.ntuc.ui.DetailActivity;
import com.tortalin.ntuc.ui.MainMenuActivity;
import com.tortalin.ntuc.ui.NtucNewsActivity;
import com.tortalin.ntuc.ui.PollsActivity;
import com.tortalin.ntuc.ui.SettingActivity;
import com.tortalin.ntuc.util.LocationFX;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/** Issue 9: settings, push registration and messages, background location, QR scan, Workplace Advisor. */
@Config(shadows = SettingsPushTest.StreetGeocoder.class)
public class SettingsPushTest extends NtucTestBase {
	/**
	 * The server keeps push tokens and reported locations under this id, so every lookup on the
	 * server uses it.
	 */
	static final String UDID = "356938035643809";

	/** A new process has no PushManager or SessionStore (with their settings) left from before. */
	@After
	public void forgetSingletons() throws Exception {
		// If either field is renamed, getDeclaredField throws and every test in this class fails.
		for (Field single : new Field[] {PushManager.class.getDeclaredField("singleton"),
				SessionStore.class.getDeclaredField("instance")}) {
			single.setAccessible(true);
			single.set(null, null);
		}
	}

	@Before
	public void newProcess() throws Exception {
		// The singletons are cleared before onCreate so the app builds fresh ones. The device id
		// is set first because App reads it while starting.
		forgetSingletons();
		// the phone's device id, which App reads at its start
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(UDID);
		app.onCreate();
	}

	ActivityController<SettingActivity> openSettings() throws Exception {
		login("S1234567A").findViewById(R.id.btn_login).performClick();
		AccountFragmentActivity account = next(AccountFragmentActivity.class);
		account.findViewById(R.id.more_button).performClick();
		// The more button opens a popup window, and the settings entry lives in its content view.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.setting_l).performClick();
		return nextController(SettingActivity.class);
	}

	/**
	 * The row is matched by identity with the Preference object. A preference not in the list is
	 * returned without being clicked. The caller reads its state after the click.
	 */
	static Preference click(SettingActivity settings, int key) {
		Preference preference = settings.findPreference(settings.getString(key));
		ListView list = settings.getListView();
		ListAdapter entries = list.getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i) == preference) list.performItemClick(entries.getView(i, null, list), i, i);
		}
		return preference;
	}

	@Test
	public void pushChoicesChangeAndStay() throws Exception {
		ActivityController<SettingActivity> screen = openSettings();
		SettingActivity settings = screen.get();
		int[] boxes = {R.string.pref_push_notification_offer, R.string.pref_push_notification,
				R.string.pref_push_notification_sound};
		for (int box : boxes)
			assertTrue(((CheckBoxPreference) settings.findPreference(settings.getString(box))).isChecked());
		// offers off: an offers link shows nothing, a poll still does
		assertFalse(((CheckBoxPreference) click(settings, boxes[0])).isChecked());
		// push returns every notification shown so far, so the counts are cumulative. The poll
		// makes one, and after all boxes are off, one is still the earlier poll.
		assertTrue(push("Noodles for members", "ntuc://tab=offers&offer_id=12").isEmpty());
		assertEquals(1, push("Have your say on the new poll", "ntuc://tab=polls&id=1").size());
		// all off: nothing more
		assertFalse(((CheckBoxPreference) click(settings, boxes[1])).isChecked());
		assertFalse(((CheckBoxPreference) click(settings, boxes[2])).isChecked());
		assertEquals(1, push("Another poll", "ntuc://tab=polls&id=2").size());
		// kept when the screen goes, for the next start of the app
		screen.pause().stop().destroy();
		// The singletons are gone and onCreate runs again, so the unchecked boxes can only come
		// from storage.
		newProcess();
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (int box : boxes)
			assertFalse(((CheckBoxPreference) settings.findPreference(settings.getString(box))).isChecked());
	}

	@Test
	public void socialEntriesLogInAndOut() throws Exception {
		// sessions an earlier sign-in left
		SessionStore store = SessionStore.getSingleton(app);
		store.setString(TwitterFeed.ACCESS_TOKEN_P, "12345-token");
		store.setString(TwitterFeed.SECRET_P, "secret");
		store.setString(FacebookFeed.TOKEN, "fb-token");
		// 3600000 ms is one hour, so the kept session has not expired yet.
		store.setLong(FacebookFeed.EXPIRES, System.currentTimeMillis() + 3600000);
		SettingActivity settings = openSettings().get();
		// the names behind them need Twitter's network and Facebook (a stand-in): none here
		assertEquals("Login", settings.findPreference(settings.getString(R.string.p_twitter)).getTitle());
		assertEquals("Login", settings.findPreference(settings.getString(R.string.p_facebook)).getTitle());
		// a tap logs in with the kept session, the next one logs out
		click(settings, R.string.p_twitter);
		assertEquals("12345-token", store.getString(TwitterFeed.ACCESS_TOKEN_P));
		assertEquals("Login", click(settings, R.string.p_twitter).getTitle());
		assertNull(store.getString(TwitterFeed.ACCESS_TOKEN_P));
		click(settings, R.string.p_facebook);
		assertEquals("fb-token", store.getString(FacebookFeed.TOKEN));
		assertEquals("Login", click(settings, R.string.p_facebook).getTitle());
		assertNull(store.getString(FacebookFeed.TOKEN));
		// without a session Twitter asks for a request token: no network, so no sign-in page
		int dialogs = ShadowDialog.getShownDialogs().size();
		assertEquals("Login", click(settings, R.string.p_twitter).getTitle());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void menuRegistersForPush() throws Exception {
		// Registration runs at the menu's launch with a Google account on the phone.
		shadowOf(AccountManager.get(app)).addAccount(new Account("member@gmail.com", "com.google"));
		launch();
		final SharedPreferences kept = PushPrefs.get(app);
		// Registration runs in the background, so the test waits until its key is written.
		waitFor(() -> kept.contains("PREF_GCM_KEY"));
		String id = server.tokens().get(UDID);
		assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"), id);
		assertEquals(id, kept.getString("deviceRegistrationID", null));
		assertEquals(id, kept.getString("PREF_GCM_KEY", null));
		// the C2DM way: its registration intent reaches C2DMReceiver
		Robolectric.buildService(C2DMReceiver.class, new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT)
				.putExtra("registration_id", "c2dm-42")).create().startCommand(0, 1);
		// The C2DM id replaces the GCM one, both in the preferences and on the server.
		waitFor(() -> "c2dm-42".equals(kept.getString("deviceRegistrationID", null)));
		assertEquals("c2dm-42", server.tokens().get(UDID));
	}

	/** A GCM message as Google's push service delivers it; the notifications GcmIntentService shows for it. */
	List<Notification> push(String alert, String url) throws Exception {
		// (Robolectric registers the manifest's receivers by their actions only, without category or permission)
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert)
				.putExtra("url", url));
		// The broadcast only reaches the receiver once the main looper runs. The receiver then
		// starts the service, which is driven here until it stops itself.
		shadowOf(Looper.getMainLooper()).idle();
		final GcmIntentService service = runService(GcmIntentService.class).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The app as the notification's tap starts it: the activity the menu opens for the link. */
	Intent tapped(Notification shown) throws Exception {
		launch(shadowOf(shown.contentIntent).getSavedIntent());
		final Intent[] opened = new Intent[1];
		// A lambda cannot assign a local, so the started intent goes through a one-element array.
		waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		return opened[0];
	}

	@Test
	public void pushMessageOpensPolls() throws Exception {
		launch();
		List<Notification> shown = push("Have your say on the new poll", "ntuc://tab=polls&id=1");
		assertEquals(1, shown.size());
		assertEquals("My NTUC", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("Have your say on the new poll", shadowOf(shown.get(0)).getContentText());
		assertEquals(PollsActivity.class.getName(), tapped(shown.get(0)).getComponent().getClassName());
	}

	@Test
	public void pushLinksToNewsAndOffers() throws Exception {
		launch();
		Notification news = push("Rally news", "ntuc://tab=news&id=3").get(0);
		assertEquals(NtucNewsActivity.class.getName(), tapped(news).getComponent().getClassName());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		Notification offer = push("Noodles for members", "ntuc://tab=offers&offer_id=12").get(0);
		Intent detail = tapped(offer);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// A started intent is only recorded, so the detail is built from it to read what it shows.
		DetailActivity shownOffer = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		assertEquals("Orchard Noodle House", ((TextView) shownOffer.findViewById(R.id.merchant_title)).getText().toString());
	}

	@Test
	public void offerLinkShowsTheMembersLike() throws Exception {
		// a member whose email has a plus sign likes the offer's merchant
		likedElsewhere("tan+ntuc@example.com", 2);
		launch();
		Notification offer = push("Noodles for members", "ntuc://tab=offers&offer_id=12").get(0);
		// The member is set before the detail is built, so the detail shows that member's like
		// state.
		app.emailADD = "tan+ntuc@example.com";
		app.lstatus = new LinkStatus();
		app.lstatus.u_name = "Tan Ah Kow";
		DetailActivity shown = Robolectric.buildActivity(DetailActivity.class, tapped(offer)).setup().get();
		assertEquals(R.drawable.like_pressed_button,
				shadowOf(shown.findViewById(R.id.like_button).getBackground()).getCreatedFromResId());
	}

	static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is given a tight accuracy of 8 m and the current time.
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** The phone's GPS finds the place; waits until the app reported it to the server. */
	void moveTo(final double lat, final double lng) throws Exception {
		final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		waitFor(() -> {
			// The fix is sent again on every poll, in case the listener registers after an earlier
			// one. The server keeps "lat,lng" as Java prints doubles, for example "1.284,103.851".
			shadowOf(gps).simulateLocation(fix(lat, lng));
			return (lat + "," + lng).equals(server.locations().get(UDID));
		});
	}

	@Test
	public void menuKeepsTrackOfLocation() throws Exception {
		launch();
		moveTo(1.284, 103.851);
		assertEquals(1.284, app.getLat(), 1e-9);
		assertEquals(103.851, app.getLng(), 1e-9);
		assertTrue(app.isLocated());
		// StreetGeocoder gives this address for any point.
		assertEquals("10 Collyer Quay", app.getAddress());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> "tortalin.ntuc.locationUpdate".equals(sent.getAction())));
	}

	@Test
	public void hourlyAlarmLocatesAgain() throws Exception {
		launch();
		moveTo(1.284, 103.851);
		ScheduledAlarm hourly = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
		// Started services are cleared, so the next one recorded is the one the alarm caused.
		shadowOf(app).clearStartedServices();
		hourly.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// NtucAlarmReceiver starts LocateService; the system hands it to the running one
		assertEquals(LocateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The started service is not delivered to the running LocateService here, so its start
		// command is given by hand. The second move proves it locates again.
		locateService.startCommand(0, 2);
		moveTo(1.3048, 103.8318);
	}

	@Test
	public void qrScannerAndWorkplaceAdvisor() throws Exception {
		MainMenuActivity menu = launch();
		tap(menu, "QR Scanner");
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		tap(menu, "Workplace Advisor");
		assertEquals("https://play.google.com/store/apps/details?id=com.tortalin.workplaceadvisor&hl=en",
				shadowOf(app).getNextStartedActivity().getDataString());
		// once installed, the app itself
		ComponentName advisor = new ComponentName("com.tortalin.workplaceadvisor", "com.tortalin.workplaceadvisor.Main");
		// Once the package has a launcher activity, the menu opens the app itself instead of the
		// store page.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(advisor);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(advisor, launcher);
		tap(menu, "Workplace Advisor");
		assertEquals(advisor, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void refusedPushRegistrationIsNotKeptAsDone() throws Exception {
		// a phone without a device id: the server refuses its token
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// setUp already started the app with a device id, so it starts again to read the missing
		// one.
		app.onCreate();
		shadowOf(AccountManager.get(app)).addAccount(new Account("member@gmail.com", "com.google"));
		launch();
		waitFor(this::tasksDone);
		// The background tasks finish first and their main-thread callbacks run after, so the
		// preferences are checked only once both are done.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.tokens().isEmpty());
		assertFalse(PushPrefs.get(app).contains("PREF_GCM_KEY"));
	}

	@Test
	public void eachPushOpensItsOwnLink() throws Exception {
		launch();
		push("Have your say on the new poll", "ntuc://tab=polls&id=1");
		// Pending intents that differ only in extras count as the same on Android. The later news
		// push must not take over the poll's link.
		Notification poll = null;
		for (Notification shown : push("Rally news", "ntuc://tab=news&id=3"))
			if ("Have your say on the new poll".equals(shadowOf(shown).getContentText())) poll = shown;
		assertEquals(PollsActivity.class.getName(), tapped(poll).getComponent().getClassName());
		// the same through C2DM
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.cancelAll();
		// C2DM carries the text under "adralert" where GCM uses "alert".
		for (String[] message : new String[][] { { "Have your say on the new poll", "ntuc://tab=polls&id=1" }, { "Rally news", "ntuc://tab=news&id=3" } }) {
			// The count is taken before each message, and the test waits for it to grow, because
			// each service works in the background.
			int shown = shadowOf(notifications).size();
			Robolectric.buildService(C2DMReceiver.class, new Intent(C2DMBaseReceiver.C2DM_INTENT)
					.putExtra("adralert", message[0]).putExtra("url", message[1])).create().startCommand(0, 1);
			waitFor(() -> shadowOf(notifications).size() > shown);
		}
		for (Notification shown : shadowOf(notifications).getAllNotifications())
			assertEquals(shadowOf(shown).getContentText().equals("Rally news") ? "news" : "polls",
					shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("tab"));
	}

	@Test
	public void twitterSignInThatFailsSaysSoAndLogoutForgetsTheSession() throws Exception {
		SettingActivity settings = openSettings().get();
		// no session: the sign-in page needs a request token, which Twitter (not here) does not give
		click(settings, R.string.p_twitter);
		assertEquals("Unable to sign in to Twitter. Please try again.", ShadowToast.getTextOfLatestToast());
		// a feed that logged out no longer posts with the session it had
		SessionStore store = SessionStore.getSingleton(app);
		store.setString(TwitterFeed.ACCESS_TOKEN_P, "12345-token");
		store.setString(TwitterFeed.SECRET_P, "secret");
		TwitterFeed feed = (TwitterFeed) SocialFactory.getFeed(settings, SocialFeedImp.twitter_id);
		feed.logout(settings);
		int dialogs = ShadowDialog.getShownDialogs().size();
		feed.postContent(settings, "Rally news", "http://www.labour-portal.example/news/a1");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void locatingKeepsOneRoundAndStartsAgainAfterLowMemory() throws Exception {
		// LocateService's timer, watched: the minute rounds of locating that each start schedules
		final List<TimerTask> rounds = new ArrayList<TimerTask>();
		Field timer = LocateService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(locateService.get())).cancel();
		timer.set(locateService.get(), new Timer() {
			@Override
			public void schedule(TimerTask task, long delay, long period) {
				rounds.add(task);
				super.schedule(task, delay, period);
			}
		});
		launch();
		moveTo(1.284, 103.851);
		// the hourly start takes the place of the round the menu's start began, not one more beside it
		locateService.startCommand(0, 2);
		assertEquals(2, rounds.size());
		// On a round still running, cancel() would stop it and return true. False means the
		// service already cancelled the first round when the second began.
		assertFalse("the first round still runs", rounds.get(0).cancel());
		// the system runs short of memory, then the next hourly start locates again
		locateService.get().onLowMemory();
		// After onLowMemory, the next start must locate again, and the move to a new place proves
		// it.
		locateService.startCommand(0, 3);
		moveTo(1.3048, 103.8318);
	}

	@Test
	@Config(shadows = NoAddressGeocoder.class)
	public void networkFixWithoutAnAddressStillLocates() throws Exception {
		LocationManager network = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(network).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(network).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(1.284, 103.851));
		// With no address found, the network fix must still set the position and mark the app
		// located.
		new LocationFX(app, app).getLocationByNEWORK();
		assertTrue(app.isLocated());
		assertEquals(1.284, app.getLat(), 1e-9);
	}

	/** A geocoder that finds no address (or has no service): null, as the platform may answer. */
	@Implements(Geocoder.class)
	public static class NoAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Returning null, not an empty list, covers the case where the geocoder gives no
			// answer at all.
			return null;
		}
	}

	/** The phone's geocoder: the address of the place (Robolectric's own knows none). */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Every point gets the same address, whatever its coordinates, so address checks hold
			// for any fix.
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "10 Collyer Quay");
			return Collections.singletonList(address);
		}
	}
}
