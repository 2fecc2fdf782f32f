package com.tortalin.ntuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tortalin.ntuc.task.LinkStatus;
import com.tortalin.ntuc.ui.CategoriesActivity;
import com.tortalin.ntuc.ui.DetailActivity;
import com.tortalin.ntuc.ui.MainMenuActivity;
import com.tortalin.ntuc.ui.Mapview;
import com.tortalin.ntuc.ui.MerchantsActivity;
import com.tortalin.ntuc.ui.PAOMerchantsActivity;
import com.tortalin.ntuc.widget.Venuesoverlay;

import ntucserver.NtucServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.mixare.MixView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSearchManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Issue 5: the directory, merchant lists and search, merchant detail, the map and the PAO merchants tabs. */
@Config(shadows = MerchantsTest.SearchDialog.class)
public class MerchantsTest extends NtucTestBase {

	/** The system's search dialog: keeps what the app hands it; the test types the query. */
	@Implements(SearchManager.class)
	public static class SearchDialog extends ShadowSearchManager {
		/**
		 * Static because searchFor reads it with no shadow instance at hand. It stays null until
		 * startSearch runs.
		 */
		static Bundle appData;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
				Bundle appSearchData, boolean globalSearch) {
			// Only the app's data is kept. The initial query is dropped and no dialog shows, so
			// the test supplies the query itself through searchFor.
			appData = appSearchData;
		}
	}

	/** What the system sends the searchable MerchantsActivity when the user submits a query. */
	static Intent searchFor(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.setClassName("com.tortalin.ntuc", MerchantsActivity.class.getName());
		intent.putExtra(SearchManager.QUERY, query);
		// Passes back whatever bundle the app gave startSearch, which lets MerchantsActivity tell
		// which list asked. It is null when no startSearch ran.
		intent.putExtra(SearchManager.APP_DATA, SearchDialog.appData);
		return intent;
	}

	/** Taps the row (under the pull header) whose view of this id shows this text. */
	static void tapRow(ListView list, int id, String text) {
		// Row 0 is the pull-to-refresh header, so counting starts at 1. The header is never
		// matched.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (rowText(list, i, id).equals(text)) {
				// The view is null and position and id are both i. The listener gets only the
				// position, as the app's list code must accept.
				list.performItemClick(null, i, i);
				return;
			}
		// Fails the test rather than tapping nothing when no row shows the text.
		throw new AssertionError("no row " + text);
	}

	/** Texts of one view in every row under the pull header ("Load more" for that row). */
	static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(id);
			// The "Load more" row has no view of this id, so its load_more text is taken instead.
			// With 11 rows this gives ten names, then "Load more".
			out.add((text != null ? text : (TextView) row.findViewById(R.id.load_more)).getText().toString());
		}
		return out;
	}

	/** The list of a screen once this many rows (header left out) are in. */
	ListView rowsIn(final ListView list, final int count) throws Exception {
		// Adds one for the header. For example, rowsIn(list, 11) waits for an adapter count of 12:
		// the header, ten merchants and "Load more". The count must match exactly, so a list still
		// filling keeps the wait going.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1);
		return list;
	}

	/** A pull down on the list, as a finger does it. */
	static void pull(PullToRefreshBase<?> view) {
		// All three events share the down time t, as one gesture's events must. Each step is 50 ms
		// later and the finger moves from y 10 to 300.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** The phone gets its first fix at this place (LocateService asks for it when the menu starts). */
	void locate(double lat, double lng) throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		final ShadowLocationManager slm = shadowOf(lm);
		// Waits until the app has registered for updates. A fix simulated before that would reach
		// no listener.
		waitFor(() -> !slm.getLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Stamped with the current time, so the fix carries a time of now.
		fix.setTime(System.currentTimeMillis());
		slm.simulateLocation(fix);
		// Returns only once the app has taken the fix, so lists loaded after this see a location.
		waitFor(() -> app.isLocated());
	}

	/** Merchants menu, Categories tab, then the merchants of one category. */
	ActivityController<MerchantsActivity> merchantsOf(String category) throws Exception {
		tap(launch(), "Merchants");
		// Tab 1 holds the categories and tab 0 the nearby merchants.
		ListView categories = tab(next(PAOMerchantsActivity.class), 1);
		// More than 1 means at least one category row under the header.
		waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
		tapRow(categories, R.id.sub_cat_name, category);
		return nextController(MerchantsActivity.class);
	}

	static String title(android.app.Activity screen) {
		return ((TextView) screen.findViewById(R.id.actiontitle_view)).getText().toString();
	}

	/** The activity the app started last (not built). */
	Intent started() throws Exception {
		// getNextStartedActivity takes the intent off Robolectric's queue. Each call yields the
		// next start, so call it once per expected start.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		return intent;
	}

	/** The list of a tab of the PAO screen. */
	ListView tab(PAOMerchantsActivity pao, int i) throws Exception {
		final ViewPager pager = (ViewPager) pao.findViewById(R.id.pager);
		// Waits until both tab pages exist, so instantiateItem finds a fragment with its list
		// built.
		waitFor(() -> pager.getChildCount() == 2);
		ListFragment fragment = (ListFragment) pager.getAdapter().instantiateItem(pager, i);
		return fragment.getListView();
	}

	@Test
	public void directoryListsCategoriesThenTheirMerchants() throws Exception {
		tap(launch(), "Directory");
		CategoriesActivity directory = next(CategoriesActivity.class);
		ListView list = rowsIn(directory.getListView(), 4);
		assertEquals("NTUC Directory", title(directory));
		assertEquals(Arrays.asList("All (3)", "Public Service (1)", "Services (1)", "Professional (1)"),
				rows(list, R.id.sub_cat_name));
		// a section header on the first row of each category
		assertEquals(Arrays.asList("All", "Unions", "", "Associations"), headers(list));

		tapRow(list, R.id.sub_cat_name, "Services (1)");
		MerchantsActivity merchants = next(MerchantsActivity.class);
		ListView mlist = rowsIn(merchants.getListView(), 1);
		assertEquals("Services", title(merchants));
		assertEquals("Food, Drinks and Allied Workers Union", rowText(mlist, 1, R.id.field_value));
		assertEquals("1 Marina Boulevard 018989", rowText(mlist, 1, R.id.merchant_add));
	}

	static List<String> headers(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean shown = row.findViewById(R.id.merchant_divider).getVisibility() == View.VISIBLE;
			out.add(shown ? ((TextView) row.findViewById(R.id.merchant_cat_title)).getText().toString() : "");
		}
		return out;
	}

	@Test
	public void merchantListPagesRefreshesAndOpensMapAndAR() throws Exception {
		ActivityController<MerchantsActivity> controller = merchantsOf("All (20)");
		MerchantsActivity merchants = controller.get();
		final ListView list = rowsIn(merchants.getListView(), 11);
		assertEquals("Merchants", title(merchants));
		assertEquals(Arrays.asList("Kopi Corner", "Cafes", "10 Collyer Quay 049315"), Arrays.asList(
				rowText(list, 1, R.id.field_value), rowText(list, 1, R.id.field_sub_value), rowText(list, 1, R.id.merchant_add)));
		// Positions 9 and 10 are the tenth merchant and the "Load more" row that ends the first
		// page.
		assertEquals(Arrays.asList("Bedok Shoe Gallery", "Load more"), rows(list, R.id.field_value).subList(9, 11));

		// the second page follows the first, and no further "Load more" (20 is a multiple of ten)
		list.performItemClick(null, 11, 11);
		rowsIn(list, 20);
		List<String> all = rows(list, R.id.field_value);
		assertEquals(Arrays.asList("Serangoon Phone Centre", "Yishun Swim School", "Katong Foot Reflexology",
				"Ang Mo Kio Kopitiam", "Punggol Cycle Shop"), all.subList(10, 15));

		// a pull reloads both pages
		final Object before = list.getAdapter();
		pull((PullToRefreshBase<?>) merchants.findViewById(R.id.merchant_listview));
		// A reload sets a new adapter, so a change of identity marks that the pull has finished.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(all, rows(list, R.id.field_value));

		merchants.findViewById(R.id.btn_map).performClick();
		Intent map = started();
		assertEquals(Mapview.class.getName(), map.getComponent().getClassName());
		assertEquals(20, new JSONArray(map.getStringExtra("items")).length());

		// Turning to landscape makes the list start the AR view with all 20 loaded merchants.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		Intent ar = started();
		assertEquals(MixView.class.getName(), ar.getComponent().getClassName());
		assertEquals(20, new JSONArray(ar.getStringExtra("merchants")).length());
	}

	@Test
	public void directorySearchStartsTheList() throws Exception {
		tap(launch(), "Directory");
		CategoriesActivity directory = next(CategoriesActivity.class);
		rowsIn(directory.getListView(), 4);
		directory.findViewById(R.id.search_button).performClick();
		MerchantsActivity found = Robolectric.buildActivity(MerchantsActivity.class, searchFor("union")).setup().get();
		assertEquals(Arrays.asList("Amalgamated Union of Public Employees", "Food, Drinks and Allied Workers Union"),
				rows(rowsIn(found.getListView(), 2), R.id.field_value));
	}

	@Test
	public void searchWithinAMerchantCategory() throws Exception {
		ActivityController<MerchantsActivity> controller = merchantsOf("Cafes (3)");
		MerchantsActivity cafes = controller.get();
		ListView list = rowsIn(cafes.getListView(), 3);
		cafes.findViewById(R.id.search_button).performClick();
		// the list is on top: the query comes to it
		controller.newIntent(searchFor("kopi"));
		rowsIn(list, 2);
		assertEquals("kopi", title(cafes));
		assertEquals(Arrays.asList("Kopi Corner", "Ang Mo Kio Kopitiam"), rows(list, R.id.field_value));
	}

	@Test
	public void locationFixReloadsTheListWithDistances() throws Exception {
		MerchantsActivity cafes = merchantsOf("Cafes (3)").get();
		final ListView list = rowsIn(cafes.getListView(), 3);
		// No fix yet, so every distance is blank.
		assertEquals(Arrays.asList("", "", ""), rows(list, R.id.distance));
		final Object before = list.getAdapter();
		// Kopi Corner stands at 103.8510, which puts this fix 0.0005° of longitude east of it.
		// Near the equator that is about 55.6 m, shown as "56metres". From 1 km on, distances read
		// in km with two decimals.
		locate(1.2840, 103.8515);
		waitFor(() -> list.getAdapter() != before);
		assertEquals(Arrays.asList("Kopi Corner", "Tiong Bahru Bakery Cafe", "Ang Mo Kio Kopitiam"),
				rows(list, R.id.field_value));
		assertEquals(Arrays.asList("56metres", "2.06km", "9.47km"), rows(list, R.id.distance));
	}

	@Test
	public void merchantDetailShowsCallsBrowsesAndLinks() throws Exception {
		DetailActivity detail = directoryDetail();
		assertEquals(Arrays.asList("Amalgamated Union of Public Employees", "1 Marina Boulevard 018989",
				"Operating hours: Mon-Fri 9am-6pm", "Public Service"),
				texts(detail, R.id.merchant_title, R.id.add, R.id.op_hours, R.id.link_text));
		// The first of the three entries has nothing above it. A directory entry has no offer
		// field, and the website bar shows only when the entry has a website.
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE),
				visibility(detail, R.id.up_button, R.id.down_button, R.id.field_value_layout, R.id.website_bar));

		detail.findViewById(R.id.phone_bar).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+65 6213 0201", dial.getData().toString());
		detail.findViewById(R.id.website_bar).performClick();
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.aupe.example", web.getData().toString());
		detail.findViewById(R.id.map_bar).performClick();
		// The map gets a one-item list holding just this merchant, id 201.
		assertEquals(201, new JSONArray(started().getStringExtra("items")).getJSONObject(0).getInt("id"));

		detail.findViewById(R.id.down_button).performClick();
		assertEquals(Arrays.asList("Food, Drinks and Allied Workers Union", "1 Marina Boulevard 018989",
				"Operating hours: Mon-Fri 9am-6pm", "Services"),
				texts(detail, R.id.merchant_title, R.id.add, R.id.op_hours, R.id.link_text));
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
				visibility(detail, R.id.up_button, R.id.down_button, R.id.field_value_layout, R.id.website_bar));

		detail.findViewById(R.id.link_bar).performClick();
		MerchantsActivity services = next(MerchantsActivity.class);
		ListView list = rowsIn(services.getListView(), 1);
		assertEquals("Services", title(services));
		assertEquals("Food, Drinks and Allied Workers Union", rowText(list, 1, R.id.field_value));

		detail.findViewById(R.id.up_button).performClick();
		assertEquals("Amalgamated Union of Public Employees", texts(detail, R.id.merchant_title).get(0));
	}

	@Test
	public void likeAsksToLogInWithoutAnEmailAndTogglesWithOne() throws Exception {
		DetailActivity detail = directoryDetail();
		detail.findViewById(R.id.like_button).performClick();
		ShadowAlertDialog ask = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please log in", ask.getTitle().toString());
		assertEquals("Log in with your NTUC membership to take part.", ask.getMessage().toString());

		// a logged-in member
		app.emailADD = "tan.ahkow@example.com";
		app.lstatus = new LinkStatus();
		app.lstatus.u_name = "Tan Ah Kow";
		detail.findViewById(R.id.like_button).performClick();
		final View like = detail.findViewById(R.id.like_button);
		waitFor(() -> background(like) == R.drawable.like_pressed_button);

		// the list behind heard of it: the same row opens liked, and a second tap takes the like back
		directory.getListView().performItemClick(null, 1, 1);
		DetailActivity again = next(DetailActivity.class);
		final View unlike = again.findViewById(R.id.like_button);
		assertEquals(R.drawable.like_pressed_button, background(unlike));
		unlike.performClick();
		waitFor(() -> background(unlike) == R.drawable.like_button);
	}

	@Test
	public void secureWebsiteOpensAndLikeKeepsAnEmailWithAPlus() throws Exception {
		// the union's site is on https now
		Field data = NtucServer.class.getDeclaredField("data");
		data.setAccessible(true);
		((JSONObject) data.get(server)).getJSONArray("directory").getJSONObject(0).put("website", "https://www.aupe.example");
		DetailActivity detail = directoryDetail();
		detail.findViewById(R.id.website_bar).performClick();
		assertEquals("https://www.aupe.example", started().getData().toString());

		// a member whose email has a plus sign, and whose name an ampersand
		app.emailADD = "tan.ahkow+deals@example.com";
		app.lstatus = new LinkStatus();
		app.lstatus.u_name = "Tan & Lim";
		final View like = detail.findViewById(R.id.like_button);
		like.performClick();
		waitFor(() -> background(like) == R.drawable.like_pressed_button);
		Field likes = NtucServer.class.getDeclaredField("likes");
		likes.setAccessible(true);
		// The server keyed the like by the email with its plus intact, not turned into a space.
		assertEquals(Collections.singleton(201), ((Map<?, ?>) likes.get(server)).get("tan.ahkow+deals@example.com"));
	}

	static int background(View view) {
		// The drawable resource the background was made from, compared against the like button
		// drawables.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** A member with this email, as a login leaves one. */
	void member(String email) {
		app.emailADD = email;
		app.lstatus = new LinkStatus();
		app.lstatus.u_name = "Tan Ah Kow";
	}

	@Test
	public void aLikeOfAMerchantNotYetLoadedLeavesTheListBehind() throws Exception {
		MerchantsActivity merchants = merchantsOf("All (20)").get();
		ListView list = rowsIn(merchants.getListView(), 11);
		member("tan.ahkow@example.com");
		// Kopi Corner's category lists the cafes, one of them on the second page of All
		list.performItemClick(null, 1, 1);
		next(DetailActivity.class).findViewById(R.id.link_bar).performClick();
		MerchantsActivity cafes = next(MerchantsActivity.class);
		tapRow(rowsIn(cafes.getListView(), 3), R.id.field_value, "Ang Mo Kio Kopitiam");
		final View like = next(DetailActivity.class).findViewById(R.id.like_button);
		like.performClick();
		waitFor(() -> background(like) == R.drawable.like_pressed_button);
		// Runs any pending main-thread work so a reload, if one were posted, would show here.
		shadowOf(Looper.getMainLooper()).idle();
		// Still 12: the header, ten rows and "Load more". The liked merchant from the second page
		// was not pulled into this list.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Kopi Corner", rowText(list, 1, R.id.field_value));
	}

	@Test
	public void nearbyListSendsTheWholeEmail() throws Exception {
		// the server holds this member's like of Kopi Corner
		String email = "tan.ahkow+deals@example.com";
		// Done before launch, so the nearby list's first load already carries the like.
		likedElsewhere(email, 1);
		MainMenuActivity menu = launch();
		member(email);
		tap(menu, "Merchants");
		ListView nearby = tab(next(PAOMerchantsActivity.class), 0);
		tapRow(rowsIn(nearby, 11), R.id.field_value, "Kopi Corner");
		assertEquals(R.drawable.like_pressed_button, background(next(DetailActivity.class).findViewById(R.id.like_button)));
	}

	@Test
	public void mapPinsMerchantsByCategoryAndShowsATappedOne() throws Exception {
		MerchantsActivity merchants = merchantsOf("All (20)").get();
		rowsIn(merchants.getListView(), 11);
		merchants.findViewById(R.id.btn_map).performClick();
		Mapview map = next(Mapview.class);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// one overlay a category (Dining, Shopping, Lifestyle on the first page), a pin a merchant
		List<Integer> pins = new ArrayList<Integer>();
		for (Overlay o : mapView.getOverlays())
			if (o instanceof Venuesoverlay) pins.add(((Venuesoverlay) o).size());
		Collections.sort(pins);
		// Sorted because the order of the overlays is not asserted, only their sizes.
		assertEquals(Arrays.asList(2, 3, 5), pins);

		// a tap on Kopi Corner's pin
		GeoPoint kopiCorner = new GeoPoint((int) (1.2840 * 1E6), (int) (103.8510 * 1E6));
		for (Overlay o : mapView.getOverlays())
			if (o.onTap(kopiCorner, mapView)) break;
		// Lets the posted work that shows the info view run.
		shadowOf(Looper.getMainLooper()).idle();
		View info = map.findViewById(R.id.infoview);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(Arrays.asList("Kopi Corner", "10 Collyer Quay"), texts(map, R.id.nameLabel, R.id.descLabel));

		// a touch on the map hides it
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(View.INVISIBLE, info.getVisibility());
		// Tapmapview tells the map of the touch a second later: let that land while the map is there
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void paoMerchantsNearbyPagesAndRefreshesNearestFirst() throws Exception {
		tap(launch(), "Merchants");
		PAOMerchantsActivity pao = next(PAOMerchantsActivity.class);
		assertEquals("Merchants", ((TextView) pao.findViewById(R.id.title)).getText().toString());
		final ListView nearby = tab(pao, 0);
		rowsIn(nearby, 11);
		assertEquals(Arrays.asList("Bedok Shoe Gallery", "Load more"), rows(nearby, R.id.field_value).subList(9, 11));

		// the next page is the last ten rows, and no further "Load more"
		nearby.performItemClick(null, 11, 11);
		List<String> all = rows(rowsIn(nearby, 20), R.id.field_value);
		assertEquals(Arrays.asList("Serangoon Phone Centre", "Bukit Panjang Massage House"), Arrays.asList(all.get(10), all.get(19)));

		// located, a pull brings the nearest first
		locate(1.3050, 103.9050);
		final Object before = nearby.getAdapter();
		// The pull view is the list's parent in a tab.
		pull((PullToRefreshBase<?>) nearby.getParent());
		waitFor(() -> nearby.getAdapter() != before);
		// Both pages reload: 20 rows and no "Load more" row.
		assertEquals(20, nearby.getAdapter().getCount() - 1);
		assertEquals(Arrays.asList("Katong Foot Reflexology", "Bedok Shoe Gallery"),
				rows(nearby, R.id.field_value).subList(0, 2));
		// The fix sits on Katong Foot Reflexology, hence "0metres".
		assertEquals(Arrays.asList("0metres", "3.49km"), rows(nearby, R.id.distance).subList(0, 2));

		// Position 2 is the second row, Bedok Shoe Gallery.
		nearby.performItemClick(null, 2, 2);
		DetailActivity detail = next(DetailActivity.class);
		assertEquals(Arrays.asList("Bedok Shoe Gallery", "15% off footwear", "3.49km"),
				texts(detail, R.id.merchant_title, R.id.field_value, R.id.distance_view));
		// its category link lists the merchants of that sub-category
		detail.findViewById(R.id.link_bar).performClick();
		MerchantsActivity fashion = next(MerchantsActivity.class);
		assertEquals(Arrays.asList("Tampines Fashion Hub", "Bedok Shoe Gallery", "Bukit Batok Fashion Corner"),
				rows(rowsIn(fashion.getListView(), 3), R.id.field_value));

		// the second tab lists the merchant categories
		assertEquals(Arrays.asList("All (20)", "Cafes (3)"), rows(tab(pao, 1), R.id.sub_cat_name).subList(0, 2));
	}

	/** Directory, All, the first union's detail. */
	DetailActivity directoryDetail() throws Exception {
		tap(launch(), "Directory");
		CategoriesActivity categories = next(CategoriesActivity.class);
		tapRow(rowsIn(categories.getListView(), 4), R.id.sub_cat_name, "All (3)");
		// Kept in a field so a test can return to this list after the detail.
		directory = next(MerchantsActivity.class);
		rowsIn(directory.getListView(), 3).performItemClick(null, 1, 1);
		return next(DetailActivity.class);
	}

	MerchantsActivity directory;

	static List<Integer> visibility(android.app.Activity a, int... ids) {
		List<Integer> out = new ArrayList<Integer>();
		for (int id : ids)
			out.add(a.findViewById(id).getVisibility());
		return out;
	}

	static List<String> texts(android.app.Activity a, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			TextView t = (TextView) a.findViewById(id);
			// Hidden views read as "-", so a hidden view and an empty one differ.
			out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-");
		}
		return out;
	}

	/** The member with this email likes the merchant (from elsewhere: the server keeps it). */
	static void likedElsewhere(String email, int id) throws Exception {
		// The email is URL-encoded, so a plus goes as %2B and is not read as a space.
		new URL("http://127.0.0.1:18080/like?flag=1&mid=" + id + "&email=" + URLEncoder.encode(email, "UTF-8"))
				.openStream().close();
	}

	@Test
	public void aMemberWithAPlusInTheEmailKeepsTheirLikes() throws Exception {
		likedElsewhere("tan+ntuc@example.com", 1);
		member("tan+ntuc@example.com");
		MerchantsActivity cafes = merchantsOf("Cafes (3)").get();
		final ListView list = rowsIn(cafes.getListView(), 3);
		tapRow(list, R.id.field_value, "Kopi Corner");
		final View like = next(DetailActivity.class).findViewById(R.id.like_button);
		assertEquals(R.drawable.like_pressed_button, background(like));
		// a tap takes it back, and so says the list loaded again
		like.performClick();
		waitFor(() -> background(like) == R.drawable.like_button);
		final Object before = list.getAdapter();
		pull((PullToRefreshBase<?>) cafes.findViewById(R.id.merchant_listview));
		waitFor(() -> list.getAdapter() != before);
		tapRow(list, R.id.field_value, "Kopi Corner");
		assertEquals(R.drawable.like_button, background(next(DetailActivity.class).findViewById(R.id.like_button)));
	}

	@Test
	public void searchKeyOnTheMenuSearchesAllMerchants() throws Exception {
		// the phone's search key: the search comes without the app's data
		launch().onSearchRequested();
		MerchantsActivity found = Robolectric.buildActivity(MerchantsActivity.class, searchFor("kopi")).setup().get();
		assertEquals(Arrays.asList("Kopi Corner", "Ang Mo Kio Kopitiam"),
				rows(rowsIn(found.getListView(), 2), R.id.field_value));
	}

	@Test
	public void mapPinsAMerchantWithoutACategory() throws Exception {
		// org.json reads this lenient form: unquoted keys and single-quoted strings.
		JSONObject plain = new JSONObject("{id:1,title:'Kopi Corner',street:'10 Collyer Quay',"
				+ "full_address:'10 Collyer Quay',latitude:1.284,longitude:103.851}");
		// Copied through toString so plain keeps no field_cat_value. Only the copy gets the new
		// id, latitude and category.
		JSONObject dining = new JSONObject(plain.toString()).put("id", 2).put("latitude", 1.3048)
				.put("field_cat_value", "Dining");
		Mapview map = Robolectric.buildActivity(Mapview.class, new Intent(app, Mapview.class)
				.putExtra("items", new JSONArray().put(plain).put(dining).toString())).setup().get();
		List<Integer> pins = new ArrayList<Integer>();
		for (Overlay o : ((MapView) map.findViewById(R.id.mapview)).getOverlays())
			if (o instanceof Venuesoverlay) pins.add(((Venuesoverlay) o).size());
		// The merchant without a category still gets an overlay of its own, one pin beside the
		// Dining one.
		assertEquals(Arrays.asList(1, 1), pins);
	}
}
