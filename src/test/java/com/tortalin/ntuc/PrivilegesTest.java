package com.tortalin.ntuc;

import static com.tortalin.ntuc.MerchantsTest.rows;
import static com.tortalin.ntuc.MerchantsTest.tapRow;
import static com.tortalin.ntuc.MerchantsTest.texts;
import static com.tortalin.ntuc.MerchantsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.ntuc.adapter.PrivilegeAdapter;
import com.tortalin.ntuc.ui.DetailActivity;
import com.tortalin.ntuc.ui.Mapview;
import com.tortalin.ntuc.ui.MerchantsActivity;
import com.tortalin.ntuc.ui.PrivilegeActivity;
import com.tortalin.ntuc.ui.PrivilegeDetailActivity;
import com.tortalin.ntuc.ui.PrivilegeListActivity;
import com.tortalin.ntuc.ui.PrivilegeMerchantsActivity;
import com.tortalin.ntuc.ui.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Issue 6: privilege categories, the offers of one, an offer's detail and its merchants. */
public class PrivilegesTest extends NtucTestBase {

	/**
	 * The list carries one header row, so the adapter counts one more than the data rows. Position
	 * 0 is the header and the data starts at position 1. This waits until the count matches, so it
	 * also serves to wait for the same list to shrink or grow to a new number of rows.
	 */
	ListView rowsIn(final ListView list, final int count) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1);
		return list;
	}

	/** Privileges menu, then the offers of one category. */
	PrivilegeListActivity offersOf(String category) throws Exception {
		// The privileges screen must show all five categories before a row is tapped, or the tap
		// could miss a row that has not loaded yet.
		tap(launch(), "Privileges");
		PrivilegeActivity privileges = next(PrivilegeActivity.class);
		tapRow(rowsIn(privileges.getListView(), 5), R.id.privilege_cat, category);
		return next(PrivilegeListActivity.class);
	}

	/**
	 * This holds only for a filter of exactly this colour in SRC_ATOP mode. Another mode, another
	 * colour, or no filter at all makes it false.
	 */
	static boolean tinted(ImageView icon, String color) {
		return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP)
				.equals(icon.getDrawable().getColorFilter());
	}

	@Test
	public void privilegeCategoriesAndTheFacebookPage() throws Exception {
		tap(launch(), "Privileges");
		PrivilegeActivity privileges = next(PrivilegeActivity.class);
		ListView list = rowsIn(privileges.getListView(), 5);
		assertEquals("Privileges", title(privileges));
		assertEquals(Arrays.asList("Training (1)", "Dining (1)", "Shopping (1)", "Leisure (2)", "Birthday Treat (1)"),
				rows(list, R.id.privilege_cat));
		// each category's first row has its header in the category colour, with a tinted icon
		View live = list.getAdapter().getView(2, null, list);
		TextView header = (TextView) live.findViewById(R.id.pcat_title);
		assertEquals("(live)", header.getText().toString());
		assertEquals(Color.parseColor("#E28027"), header.getCurrentTextColor());
		assertTrue(tinted((ImageView) live.findViewById(R.id.pu_icon), "#E28027"));
		// Position 3 is Shopping, the second row of the same category as Dining, so its category
		// header is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.pc_title).getVisibility());

		privileges.findViewById(R.id.bottomstatusbar).performClick();
		WebActivity web = next(WebActivity.class);
		assertEquals("Example Membership", title(web));
		assertEquals("http://www.facebook.com/ExamplePage?fref=ts",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void freshCategoriesReplaceTheRowsAndTheHeadersFollow() throws Exception {
		tap(launch(), "Privileges");
		ListView list = rowsIn(next(PrivilegeActivity.class).getListView(), 5);
		// The ListView wraps the app's adapter to add its header row, so it has to be unwrapped to
		// feed it new data.
		PrivilegeAdapter adapter = (PrivilegeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// a fresh answer where Work has an "All" item of its own
		adapter.setData(new JSONObject("{category:[{title:'All',items:[{title:'All',count:3}]},"
				+ "{title:'Work',items:[{title:'All',count:1},{title:'Training',count:1}]},"
				+ "{title:'Live',items:[{title:'Dining',count:2}]}],"
				+ "color:[{cat:'Work'},{cat:'Live'},{cat:'Play'},{cat:'BirthdayTreat'}]}"));
		// Items titled "All" are left out, even inside Work, and categories with no items give no
		// rows. That leaves only Training and Dining.
		assertEquals(Arrays.asList("Training (1)", "Dining (2)"), rows(list, R.id.privilege_cat));
		// Dining is now the first row of its category, so its header must show, although in the
		// old data it came second.
		View dining = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, dining.findViewById(R.id.pc_title).getVisibility());
		assertEquals("(live)", ((TextView) dining.findViewById(R.id.pcat_title)).getText().toString());
	}

	@Test
	public void offersOfACategoryWithTheirThumbnails() throws Exception {
		PrivilegeListActivity leisure = offersOf("Leisure (2)");
		ListView list = rowsIn(leisure.getListView(), 2);
		assertEquals(Arrays.asList("(Play)", "Leisure"), texts(leisure, R.id.pcat_title, R.id.psubcat_title));
		assertTrue(tinted((ImageView) leisure.findViewById(R.id.pu_icon), "#D64394"));
		assertEquals(Arrays.asList("Free gym day pass", "Member movie night"), rows(list, R.id.privilege_title));
		assertEquals(Arrays.asList("One free day pass per member.", "Movie night tickets at member prices."),
				rows(list, R.id.privilege_note));
		// the thumbnails come from the server into the rows
		final ImageView first = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.privilege_thumb);
		final ImageView second = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.privilege_thumb);
		// Thumbnails load in the background, so both are awaited before any size is read.
		waitFor(() -> first.getDrawable() != null && second.getDrawable() != null);
		assertEquals(120, first.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void offerDetailAndItsLocateButton() throws Exception {
		PrivilegeListActivity leisure = offersOf("Leisure (2)");
		ListView list = rowsIn(leisure.getListView(), 2);
		tapRow(list, R.id.privilege_title, "Free gym day pass");
		PrivilegeDetailActivity detail = next(PrivilegeDetailActivity.class);
		assertEquals(Arrays.asList("(Play)", "Leisure", "Free gym day pass", "One free day pass per member."),
				texts(detail, R.id.pcat_title, R.id.psubcat_title, R.id.privilege_title, R.id.privilege_note));
		// The offer's body goes into the WebView as HTML data, not as a URL to load.
		assertEquals("<p>Claim one free day pass per member per month.</p>",
				shadowOf((WebView) detail.findViewById(R.id.detail_view)).getLastLoadDataWithBaseURL().data);
		final ImageView thumb = (ImageView) detail.findViewById(R.id.privilege_thumb);
		waitFor(() -> thumb.getDrawable() != null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.privilege_locatebutton).getVisibility());

		// an offer no merchant takes part in has nothing to locate
		list.getAdapter().getView(2, null, list).findViewById(R.id.privilege_morebutton).performClick();
		PrivilegeDetailActivity movie = next(PrivilegeDetailActivity.class);
		assertEquals("Member movie night", texts(movie, R.id.privilege_title).get(0));
		// The test expects INVISIBLE, not GONE, so the button keeps its space in the layout.
		assertEquals(View.INVISIBLE, movie.findViewById(R.id.privilege_locatebutton).getVisibility());
	}

	@Test
	public void merchantsOfAnOfferOpenTheirDetailAndMap() throws Exception {
		tapRow(rowsIn(offersOf("Dining (1)").getListView(), 1), R.id.privilege_title, "1-for-1 lunch sets");
		next(PrivilegeDetailActivity.class).findViewById(R.id.privilege_locatebutton).performClick();
		PrivilegeMerchantsActivity merchants = next(PrivilegeMerchantsActivity.class);
		ListView list = rowsIn(merchants.getListView(), 2);
		// Every merchant row repeats the offer's title, and the second line holds the merchant's
		// category.
		assertEquals(Arrays.asList("1-for-1 lunch sets", "1-for-1 lunch sets"), rows(list, R.id.field_value));
		assertEquals(Arrays.asList("Cafes", "Restaurants"), rows(list, R.id.field_sub_value));
		assertEquals(Arrays.asList("10 Collyer Quay 049315", "391 Orchard Road 238872"), rows(list, R.id.merchant_add));

		merchants.findViewById(R.id.btn_map).performClick();
		// Only the intent is recorded, so the map is checked by its class and the JSON array of
		// both merchants it carries.
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Mapview.class.getName(), map.getComponent().getClassName());
		assertEquals(2, new JSONArray(map.getStringExtra("items")).length());

		// Position 2 is the second merchant, Restaurants, because position 0 is the header.
		list.performItemClick(null, 2, 2);
		DetailActivity detail = next(DetailActivity.class);
		assertEquals(Arrays.asList("Orchard Noodle House", "Operating hours: Daily 11am-10pm", "Restaurants"),
				texts(detail, R.id.merchant_title, R.id.op_hours, R.id.link_text));
	}

	@Test
	@Config(shadows = MerchantsTest.SearchDialog.class)
	public void searchKeyInTheCategoryOfAnOffersMerchant() throws Exception {
		tapRow(rowsIn(offersOf("Dining (1)").getListView(), 1), R.id.privilege_title, "1-for-1 lunch sets");
		next(PrivilegeDetailActivity.class).findViewById(R.id.privilege_locatebutton).performClick();
		tapRow(rowsIn(next(PrivilegeMerchantsActivity.class).getListView(), 2), R.id.field_sub_value, "Restaurants");
		next(DetailActivity.class).findViewById(R.id.link_bar).performClick();
		ActivityController<MerchantsActivity> restaurants = nextController(MerchantsActivity.class);
		ListView list = rowsIn(restaurants.get().getListView(), 4);
		// the phone's search key there
		restaurants.get().onSearchRequested();
		restaurants.newIntent(MerchantsTest.searchFor("noodle"));
		// The same list narrows from four rows to one.
		assertEquals(Arrays.asList("Orchard Noodle House"), rows(rowsIn(list, 1), R.id.field_value));
	}

	@Test
	public void offersMerchantsComeNearestFirstOnceThePhoneIsLocated() throws Exception {
		tapRow(rowsIn(offersOf("Dining (1)").getListView(), 1), R.id.privilege_title, "1-for-1 lunch sets");
		next(PrivilegeDetailActivity.class).findViewById(R.id.privilege_locatebutton).performClick();
		final ListView list = rowsIn(next(PrivilegeMerchantsActivity.class).getListView(), 2);
		assertEquals(Arrays.asList("Cafes", "Restaurants"), rows(list, R.id.field_sub_value));
		// The adapter is kept by identity, because a located phone gets a new adapter with the
		// same two rows in a new order. Waiting on the count would not notice the change.
		final Object before = list.getAdapter();
		// the phone's first fix, on Orchard Road
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// This point is nearer 391 Orchard Road than 10 Collyer Quay, so Restaurants moves ahead
		// of Cafes.
		fix.setLatitude(1.3048);
		fix.setLongitude(103.8318);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> list.getAdapter() != before);
		assertEquals(Arrays.asList("Restaurants", "Cafes"), rows(list, R.id.field_sub_value));
	}
}
