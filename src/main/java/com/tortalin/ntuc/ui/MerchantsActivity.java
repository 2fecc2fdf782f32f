/*
 * Shows a paged list of merchants or directory entries, reached either by browsing a category or
 * by a search query. tag_cat picks one of three request shapes (search, merchant list, directory
 * list), and subtag_cat refines the search endpoint, the screen heading and the analytics type.
 * cat, sub_cat, keyword and the page counter offset fill the query string. initData reads these
 * values from the launching intent, and initUrl builds the first-page URL. loadMore,
 * onRefreshClick and the location receiver rebuild the same URL with different paging before
 * passing it to the list controller, while vote broadcasts are forwarded to the controller
 * unchanged.
 */
package com.tortalin.ntuc.ui;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.ntuc.controller.MerchantsListController;
import com.tortalin.ui.MerchantsScreen;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MerchantsActivity extends MerchantsScreen {
	/**
	 * Used both as the analytics page name and as the event name for the page-view event.
	 */
	private static final String ACTIVITY_TAG = "Merchants_list_Activity";
	/**
	 * Receivers and filters are created in onCreate and kept in these fields so that onDestroy can
	 * unregister the same instances.
	 */
	private VoteBroad voteBroad;
	private IntentFilter voteFilter;
	private LocationChange locationChange;
	private IntentFilter locationFilter;
	/**
	 * Extras keys: TAG picks the list kind and SUB_TAG refines it, while a search intent carries
	 * SUB_TAG inside its SearchManager.APP_DATA bundle instead.
	 */
	public static final String SUB_TAG_KEY = "SUB_TAG";
	public static final String TAG_KEY = "TAG";

	/**
	 * These values are compared case-insensitively against tag_cat and subtag_cat; pou is only
	 * ever compared against subtag_cat.
	 */
	public static final String search_cat = "search";
	public static final String merchant_cat = "merchants";
	public static final String direct_cat = "direct";
	public static final String pou_offer = "pou";

	/**
	 * Sent as cat and sub_cat. They stay "All" unless the launching item supplies values, and
	 * initView treats the pair all/all as the unfiltered list.
	 */
	public String cat = "All";
	public String sub_cat = "All";
	public String title = "All";
	/**
	 * Page index rather than a row count: loadMore appends a digit 0 to it, and the refresh paths
	 * append one to offset + 1, so page 2 maps to row 20.
	 */
	public int offset = 0;
	private TextView clocationView;
	/**
	 * Trimmed search query, set only by search intents and sent only in search URLs.
	 */
	private String keyword = null;
	public String offer_id = null;
	/**
	 * tag_cat must be set before any URL is built, because every builder calls equalsIgnoreCase on
	 * it. subtag_cat may be null, and each use either checks for null or catches the exception.
	 */
	public String subtag_cat = null;
	public String tag_cat = null;

	private int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// For the pou subtag the map and search controls are hidden. When subtag_cat is null the
		// call throws, and the empty catch leaves every control as it was.
		try {
			if (subtag_cat.equalsIgnoreCase(pou_offer)) {
				map_separator.setVisibility(View.GONE);
				mapButton.setVisibility(View.GONE);
				search_button.setVisibility(View.INVISIBLE);
				search_separator.setVisibility(View.GONE);
			} else
				mapButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}

		// Relies on tag_cat already being set when super.onCreate returns. offset is still 0 here,
		// so this URL asks for the first page.
		url = initUrl();

		voteBroad = new VoteBroad();
		voteFilter = new IntentFilter("tortalin.ntuc.vote");

		locationChange = new LocationChange();
		locationFilter = new IntentFilter("tortalin.ntuc.locationUpdate");

		// Registered here and unregistered in onDestroy, so broadcasts arrive for the whole
		// activity lifetime, including while it is stopped.
		registerReceiver(voteBroad, voteFilter);
		registerReceiver(locationChange, locationFilter);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only a new search replaces the list; other intents delivered to a running instance are
		// ignored. title becomes the keyword even without an APP_DATA bundle, and in that case
		// subtag_cat keeps its previous value.
		if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
			tag_cat = search_cat;
			keyword = intent.getStringExtra(SearchManager.QUERY).trim();

			Bundle b = intent.getBundleExtra(SearchManager.APP_DATA);
			if (b != null) {
				subtag_cat = b.getString(SUB_TAG_KEY);
			}
			title = keyword;
			actionTitle.setText(keyword);

			// offset is reset before initUrl so that the new search starts from the first page.
			offset = 0;
			url = initUrl();

			controller.Refresh(url);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session is opened here and closed in onStop, so each visible period is one session
		// and logs one page event.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

		setAsendFlurryPageParameters();

	}

	/**
	 * Logs one analytics event describing how the list was reached, with type chosen from tag_cat
	 * and subtag_cat. For example, tag search with subtag direct gives directory_search, tag
	 * merchants with no subtag gives categore_select, and tag direct always gives directory_list.
	 * Unlisted combinations, such as search with pou, leave type as an empty string.
	 */
	private void setAsendFlurryPageParameters() {
		HashMap<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("page", ACTIVITY_TAG);

		String type = "";
		// These locals shadow the fields. They stay empty for the direct tag, so only search and
		// merchants events carry categories.
		String cat = "";
		String sub_cat = "";
		if (tag_cat.equalsIgnoreCase(MerchantsActivity.search_cat)) {
			if (subtag_cat == null)
				type = "search";
			else {
				if (subtag_cat.equalsIgnoreCase(MerchantsActivity.merchant_cat))
					type = "merchant_search";
				else if (subtag_cat
						.equalsIgnoreCase(MerchantsActivity.direct_cat))
					type = "directory_search";
			}
			try {
				cat = new String(this.cat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				sub_cat = new String(this.sub_cat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// A null keyword makes the String copy throw, and the catch then leaves the
				// keyword parameter out instead of dropping the event.
				String keyword = new String(this.keyword);
				flurryParameters.put("keyword", keyword);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tag_cat.equalsIgnoreCase(MerchantsActivity.merchant_cat)) {
			if (subtag_cat == null)
				type = "categore_select";
			else {
				if (subtag_cat.equalsIgnoreCase(MerchantsActivity.merchant_cat))
					type = "merchant_list";
				else if (subtag_cat
						.equalsIgnoreCase(MerchantsActivity.pou_offer))
					type = "pou_offer";
			}
			try {
				cat = new String(this.cat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				sub_cat = new String(this.sub_cat);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tag_cat.equalsIgnoreCase(MerchantsActivity.direct_cat)) {
			type = "directory_list";
		}

		flurryParameters.put("type", type);
		flurryParameters.put("categore", cat);
		flurryParameters.put("sub_categore", sub_cat);
		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Each call creates a new controller; the casts elsewhere rely on it being a
	 * MerchantsListController.
	 */
	@Override
	public MerchantsController getController() {
		return new MerchantsListController(this);
	}

	@Override
	public String initUrl() {
		StringBuffer sb = new StringBuffer();
		// Builds the first-page URL, sending n_offset as offset itself with no trailing 0. For tag
		// merchants, cat All, sub_cat All and offset 0 it yields server_url +
		// /merchant_lists?cat=All&sub_cat=All&n_limit=10&n_offset=0, followed by user and location
		// parameters when they are available.
		if (tag_cat.equalsIgnoreCase(search_cat)) {
			sb.append(getString(R.string.server_url));
			// Null, merchants and pou subtags all share the merchant search endpoint. Only the
			// direct subtag switches to directory search, and any other subtag adds no path at
			// all.
			if (subtag_cat == null || subtag_cat.equalsIgnoreCase(merchant_cat)
					|| subtag_cat.equalsIgnoreCase(pou_offer))
				sb.append("/merchant_search");
			else if (subtag_cat.equalsIgnoreCase(direct_cat))
				sb.append("/directory_search");
			sb.append("?cat=");
			try {
				// URLEncoder turns spaces into + and reserved characters into escapes, so a
				// category such as Food & Drink becomes Food+%26+Drink and cannot split the query
				// string.
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&keyword=");
			try {
				sb.append(URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(10).append("&n_offset=")
					.append(offset);

			// Only search requests ask for nearby results.
			sb.append("&nearby=1");

			// User fields are added only when login status, user name and email are all present.
			// udid is appended as it stands, while email and name go through StringUtil.encode.
			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}

		} else if (tag_cat.equalsIgnoreCase(merchant_cat)) {
			sb.append(getString(R.string.server_url));
			sb.append("/merchant_lists");
			sb.append("?cat=");
			try {
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(10).append("&n_offset=")
					.append(offset);

			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}
		} else if (tag_cat.equalsIgnoreCase(direct_cat)) {
			sb.append(getString(R.string.server_url));
			sb.append("/directory_lists");
			sb.append("?cat=");
			try {
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(10).append("&n_offset=")
					.append(offset);

			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}
		}

		// Coordinates are appended after the tag-specific part for every tag. If tag_cat matches
		// none of the three, the URL holds only these parameters.
		if (app.isLocated()) {
			sb.append("&lat=");
			sb.append(app.getLat());

			sb.append("&lng=");
			sb.append(app.getLng());

		}
		Log.d("show merchants list url", sb.toString());
		return sb.toString();
	}

	public void loadMore() {
		FlurryAgent.onEvent("onShowMoreMerchants");
		// offset is raised before the URL is built, so the first call asks for page 1: offset goes
		// from 0 to 1 and the request sends n_offset=10, the rows after the first ten.
		offset += 1;
		StringBuffer sb = new StringBuffer();

		// the trailing 0 turns the page index into a row offset of ten per page
		if (tag_cat.equalsIgnoreCase(search_cat)) {
			sb.append(getString(R.string.server_url));
			if (subtag_cat == null || subtag_cat.equalsIgnoreCase(merchant_cat)
					|| subtag_cat.equalsIgnoreCase(pou_offer))
				sb.append("/merchant_search");
			else if (subtag_cat.equalsIgnoreCase(direct_cat))
				sb.append("/directory_search");
			sb.append("?cat=");
			try {
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&keyword=");
			try {
				sb.append(URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(10).append("&n_offset=")
					.append(offset).append(0);

			sb.append("&nearby=1");

			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}
		} else if (tag_cat.equalsIgnoreCase(merchant_cat)) {
			sb.append(getString(R.string.server_url));
			sb.append("/merchant_lists");
			sb.append("?cat=");
			try {
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(10).append("&n_offset=")
					.append(offset).append(0);

			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}
		} else if (tag_cat.equalsIgnoreCase(direct_cat)) {
			sb.append(getString(R.string.server_url));
			sb.append("/directory_lists");
			sb.append("?cat=");
			try {
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(10).append("&n_offset=").append(offset)
					.append(0);

			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}
		}

		// The finished URL goes to the controller's loadMore rather than Refresh.
		if (app.isLocated()) {
			sb.append("&lat=");
			sb.append(app.getLat());

			sb.append("&lng=");
			sb.append(app.getLng());

		}

		((MerchantsListController) controller).loadMore(sb.toString());
	}

	@Override
	public void onRefreshClick(View v) {
		// Reloads every row shown so far in one request from row 0 instead of page by page. With
		// offset 2, n_limit is 3, and the appended 0 makes it 30, with n_offset 0. offset itself
		// is left unchanged, so a later loadMore continues at page 3.
		int n_limit = offset + 1;
		int n_offset = 0;
		StringBuffer sb = new StringBuffer();

		if (tag_cat.equalsIgnoreCase(search_cat)) {
			sb.append(getString(R.string.server_url));
			if (subtag_cat == null || subtag_cat.equalsIgnoreCase(merchant_cat)
					|| subtag_cat.equalsIgnoreCase(pou_offer))
				sb.append("/merchant_search");
			else if (subtag_cat.equalsIgnoreCase(direct_cat))
				sb.append("/directory_search");
			sb.append("?cat=");
			try {
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&keyword=");
			try {
				sb.append(URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(n_limit).append(0)
					.append("&n_offset=").append(n_offset);

			sb.append("&nearby=1");

			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}
		} else if (tag_cat.equalsIgnoreCase(merchant_cat)) {
			sb.append(getString(R.string.server_url));
			sb.append("/merchant_lists");
			sb.append("?cat=");
			try {
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(n_limit).append(0)
					.append("&n_offset=").append(n_offset);

			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}
		} else if (tag_cat.equalsIgnoreCase(direct_cat)) {
			sb.append(getString(R.string.server_url));
			sb.append("/directory_lists");
			sb.append("?cat=");
			try {
				sb.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&sub_cat=");
			try {
				sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&n_limit=").append(n_limit).append(0)
					.append("&n_offset=").append(n_offset);

			if (app.lstatus != null && app.lstatus.u_name != null
					&& app.emailADD != null) {
				sb.append("&email=");
				sb.append(StringUtil.encode(app.emailADD));
				sb.append("&udid=");
				sb.append(app.udid);
				sb.append("&name=");
				sb.append(StringUtil.encode(app.lstatus.u_name));
			}
		}

		if (app.isLocated()) {
			sb.append("&lat=");
			sb.append(app.getLat());

			sb.append("&lng=");
			sb.append(app.getLng());

		}

		// Handed to Refresh, the same call onNewIntent uses for a new search.
		controller.Refresh(sb.toString());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must mirror the registrations in onCreate, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(voteBroad);
		unregisterReceiver(locationChange);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only a change to landscape acts here, by calling the controller's showAR.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((MerchantsListController) controller).showAR();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * Forwards the JSON carried by the tortalin.ntuc.vote broadcast to the list controller.
	 */
	private class VoteBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts as an empty object, so missing extras, a missing vote string or invalid JSON
			// still reach the controller as {} rather than null.
			JSONObject vote_data = new JSONObject();
			try {
				vote_data = new JSONObject(intent.getExtras().getString("vote"));
			} catch (Exception e) {

			}

			((MerchantsListController) controller).setVoteData(vote_data);

		}

	}

	/**
	 * On each tortalin.ntuc.locationUpdate broadcast, rebuilds the same all-rows-so-far URL as
	 * onRefreshClick, hands it to UpdateLocation, then rewrites the location label.
	 */
	private class LocationChange extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Paging follows onRefreshClick: offset 1 gives n_limit=20 and n_offset=0, so the list
			// is reloaded up to the current page with the new coordinates.
			int n_limit = offset + 1;
			int n_offset = 0;
			StringBuffer sb = new StringBuffer();

			if (tag_cat.equalsIgnoreCase(search_cat)) {
				sb.append(getString(R.string.server_url));
				if (subtag_cat == null || subtag_cat.equalsIgnoreCase(merchant_cat)
						|| subtag_cat.equalsIgnoreCase(pou_offer))
					sb.append("/merchant_search");
				else if (subtag_cat.equalsIgnoreCase(direct_cat))
					sb.append("/directory_search");
				sb.append("?cat=");
				try {
					sb.append(URLEncoder.encode(cat, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&sub_cat=");
				try {
					sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&keyword=");
				try {
					sb.append(URLEncoder.encode(keyword, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&n_limit=").append(n_limit).append(0)
						.append("&n_offset=").append(n_offset);

				sb.append("&nearby=1");

				if (app.lstatus != null && app.lstatus.u_name != null
						&& app.emailADD != null) {
					sb.append("&email=");
					sb.append(StringUtil.encode(app.emailADD));
					sb.append("&udid=");
					sb.append(app.udid);
					sb.append("&name=");
					sb.append(StringUtil.encode(app.lstatus.u_name));
				}
			} else if (tag_cat.equalsIgnoreCase(merchant_cat)) {
				sb.append(getString(R.string.server_url));
				sb.append("/merchant_lists");
				sb.append("?cat=");
				try {
					sb.append(URLEncoder.encode(cat, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&sub_cat=");
				try {
					sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&n_limit=").append(n_limit).append(0)
						.append("&n_offset=").append(n_offset);

				if (app.lstatus != null && app.lstatus.u_name != null
						&& app.emailADD != null) {
					sb.append("&email=");
					sb.append(StringUtil.encode(app.emailADD));
					sb.append("&udid=");
					sb.append(app.udid);
					sb.append("&name=");
					sb.append(StringUtil.encode(app.lstatus.u_name));
				}
			} else if (tag_cat.equalsIgnoreCase(direct_cat)) {
				sb.append(getString(R.string.server_url));
				sb.append("/directory_lists");
				sb.append("?cat=");
				try {
					sb.append(URLEncoder.encode(cat, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&sub_cat=");
				try {
					sb.append(URLEncoder.encode(sub_cat, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&n_limit=").append(n_limit).append(0)
						.append("&n_offset=").append(n_offset);

				if (app.lstatus != null && app.lstatus.u_name != null
						&& app.emailADD != null) {
					sb.append("&email=");
					sb.append(StringUtil.encode(app.emailADD));
					sb.append("&udid=");
					sb.append(app.udid);
					sb.append("&name=");
					sb.append(StringUtil.encode(app.lstatus.u_name));
				}
			}

			if (app.isLocated()) {
				sb.append("&lat=");
				sb.append(app.getLat());

				sb.append("&lng=");
				sb.append(app.getLng());

			}

			((MerchantsListController) controller).UpdateLocation(sb.toString());

			// clocationView is assigned in setTopStatus. The address is shown only when both a
			// location fix and an address exist; otherwise only the prefix is shown.
			if (app.isLocated() && app.getAddress() != null) {
				clocationView.setText("Current Location: " + app.getAddress());
			} else
				clocationView.setText("Current Location: ");
		}

	}

	@Override
	protected void setBackground() {
		screenLayout.setBackgroundResource(R.drawable.screen_bg);
	}

	@Override
	protected void setTopStatus(LinearLayout ll) {
		LayoutInflater lf = LayoutInflater.from(this);
		ll.setVisibility(View.VISIBLE);

		// With attachToRoot true, inflate returns ll itself, so findViewById searches the whole
		// status bar, including the inflated layout.
		View v = lf.inflate(R.layout.location_statusbar, ll, true);

		clocationView = (TextView) v.findViewById(R.id.clocation_view);
		if (app.isLocated() && app.getAddress() != null)
			clocationView.setText("Current Location: " + app.getAddress());
		else
			clocationView.setText("Current Location: ");
	}

	@Override
	protected void setBottomStatus(LinearLayout ll) {
	}

	@Override
	protected void initData() {
		color = getResources().getColor(R.color.yellow);

		Intent intent = getIntent();
		JSONObject item;
		// Search intents take the trimmed query as keyword and the subtag from APP_DATA. title
		// becomes the keyword only when that bundle is present, and cat and sub_cat keep All.
		if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
			keyword = intent.getStringExtra(SearchManager.QUERY).trim();
			Bundle b = intent.getBundleExtra(SearchManager.APP_DATA);
			if (b != null) {
				subtag_cat = b.getString(SUB_TAG_KEY);
				title = keyword;
			}
			tag_cat = search_cat;
			actionTitle.setText(keyword);
		} else {
			// Any other intent must carry extras containing TAG. SUB_TAG is optional, and without
			// it subtag_cat stays null.
			tag_cat = intent.getExtras().getString(TAG_KEY);
			if (intent.getExtras().containsKey(SUB_TAG_KEY)) {
				subtag_cat = intent.getExtras().getString(SUB_TAG_KEY);
			}
			try {
				// The item JSON supplies the filters with fallbacks: cat comes from cat_title,
				// else field_cat_value, and sub_cat from field_sub_cat_value, else title. If the
				// item is missing, cannot be parsed or lacks both keys of a pair, the outer catch
				// stops there, and whatever was not yet assigned keeps All.
				item = new JSONObject(intent.getExtras().getString("item"));
				// 判断category
				try {
					cat = item.getString("cat_title");
				} catch (Exception e1) {
					cat = item.getString("field_cat_value");
				}
				// 判断sub_category
				try {
					sub_cat = item.getString("field_sub_cat_value");
				} catch (Exception e1) {
					sub_cat = item.getString("title");
				}
				// title mirrors the subcategory, which initView shows unless both filters are All.
				title = sub_cat;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void initView() {
		// equalsIgnoreCase lets the default "All" match "all". With both filters unset, the
		// heading comes from subtag_cat: direct gives Union Directory, and merchants gives
		// Merchants plus the navbar icon. A null subtag throws into the empty catch, and any other
		// subtag leaves the heading as it was.
		if (cat.equalsIgnoreCase("all") && sub_cat.equalsIgnoreCase("all")) {
			try {
				if (subtag_cat.equalsIgnoreCase(direct_cat))
					actionTitle.setText("Union Directory");
				else if (subtag_cat.equalsIgnoreCase(merchant_cat)) {
					actionTitle.setText("Merchants");
					left_d.setImageResource(R.drawable.navbar_icon);
					left_d.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {

			}

		} else
			actionTitle.setText(title);

	}

}
