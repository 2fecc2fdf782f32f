/*
 * Lists merchants in one of two modes, nearby promotions or offers, chosen by the f_title value
 * that initData stores in tag_cat. Requests fetch pages of 10: offset counts extra pages loaded,
 * loadMore raises it and restarts the loader, and refresh reloads every loaded page at once from
 * row 0. createLoader reads the url field, so url is rebuilt before every restart. In setAdapter,
 * first loads and refreshes replace the list while load-more results are appended.
 */
package com.tortalin.ntuc.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.MerchantsListAdapter;
import com.tortalin.ntuc.task.FragmentTask;
import com.tortalin.ntuc.ui.DetailActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.ui.ListViewFragment;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantsFragment extends ListViewFragment {

	private IntentFilter voteFilter;

	/**
	 * Category filters for nearby requests, URL-encoded as cat and sub_cat; both start as All.
	 */
	public String cat = "All", sub_cat = "All";
	/**
	 * Number of extra pages requested so far; 0 means only the first page of 10 is loaded.
	 */
	public int offset = 0;

	public static final String neay_cat = "nearby";
	public static final String offer_cat = "offers";

	public String tag_cat = null;

	public String type = null;

	public String sub_tag = null;
	
	private static final String ACTIVITY_TAG = "Merchants_list_Fragment";

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		// Code 1 reloads everything shown; code 2 fetches the next page and passes the bundle on
		// to the loader.
		case 1:
			refresh();
			break;
		case 2:

			loadMore(loadmore_id, resultData);
			break;
		default:
			break;
		}
	}

	@Override
	public String initUrl() {
		StringBuffer urlBuffer = new StringBuffer();

		// tag_cat must be set first; if initData failed it is null and this call throws. A value
		// other than nearby or offers builds no base url.
		if (tag_cat.equalsIgnoreCase(neay_cat)) {
			urlBuffer.append(getString(R.string.server_url));
			urlBuffer.append("/promotion_lists");
			urlBuffer.append("?cat=");
			try {
				urlBuffer.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			urlBuffer.append("&sub_cat=");
			try {
				urlBuffer.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			urlBuffer.append("&n_limit=");
			urlBuffer.append(10);
			urlBuffer.append("&n_offset=");
			// For offset 2 this gives n_offset=20, so rows 20 to 29 are requested.
			urlBuffer.append(offset * 10);

			// Email, udid and name are sent only when the status, the user name and the email are
			// all present.
			if ((app.lstatus != null) && (app.lstatus.u_name != null)
					&& (app.emailADD != null)) {
				urlBuffer.append("&email=");
				urlBuffer.append(StringUtil.encode(app.emailADD));
				urlBuffer.append("&udid=");
				urlBuffer.append(app.udid);
				urlBuffer.append("&name=");
				urlBuffer.append(StringUtil.encode(app.lstatus.u_name));
			}

		} else if (tag_cat.equalsIgnoreCase(offer_cat)) {

			urlBuffer.append(getString(R.string.server_url));
			urlBuffer.append("/offers?");
			urlBuffer.append("n_limit=");
			urlBuffer.append(10);
			urlBuffer.append("&n_offset=");
			urlBuffer.append(offset * 10);

			if ((app.lstatus != null) && (app.lstatus.u_name != null)
					&& (app.emailADD != null)) {
				urlBuffer.append("&email=");
				urlBuffer.append(StringUtil.encode(app.emailADD));
				urlBuffer.append("&udid=");
				urlBuffer.append(app.udid);
				urlBuffer.append("&name=");
				urlBuffer.append(StringUtil.encode(app.lstatus.u_name));
			}

		}

		// Coordinates are added only once a location is known, and are appended with & because
		// both branches have already opened the query.
		if (app.isLocated()) {
			urlBuffer.append("&lat=");
			urlBuffer.append(app.getLat());
			urlBuffer.append("&lng=");
			urlBuffer.append(app.getLng());
		}

		return urlBuffer.toString();
	}

	@Override
	protected void initData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Stored as given; initUrl and refresh compare it case-insensitively with nearby and
			// offers.
			tag_cat = jsonObject.getString("f_title");

		} catch (Exception e) {
		}
	}

	@Override
	protected void setFooter() {

	}

	@Override
	protected FragmentTask createLoader(int id, Bundle args) {
		FragmentTask task = new FragmentTask(getActivity(), url);

		return task;
	}

	@Override
	protected void setAdapter(int laderid, String result) {

		Log.d("set listview adapter", "setting");

		// Load-more results are merged into the current list, while first-load and refresh results
		// replace it; any other id is ignored.
		switch (laderid) {
		case loader_id:
		case refresh_id:

			initAdapter(result, laderid);

			break;

		case loadmore_id:
			addMoreAdapter(result);
			break;
		default:
			break;
		}
	}

	private void initAdapter(String result, int l_id) {
		JSONArray nArray = new JSONArray();
		JSONArray cArray = new JSONArray();
		String tag = tag_cat;
		int length = 0;

		try {
			JSONObject response = new JSONObject(result);

			// The response must carry count, items and color; bad JSON or a missing key skips the
			// update and shows the load_error toast.
			length = response.getInt("count");

			nArray = response.getJSONArray("items");
			cArray = response.getJSONArray("color");

			// loader 0 reuses the existing adapter, a refresh builds a new one
			if (l_id == loader_id) {

				try {

					MerchantsListAdapter adapter = (MerchantsListAdapter) getListAdapter();
					if (adapter != null) {
						adapter.setData(nArray, length, offset);

						adapter.setColorData(cArray);

						adapter.notifyDataSetChanged();
					} else {

						adapter = new MerchantsListAdapter(getActivity(), tag);

						adapter.setData(nArray, length, offset);

						adapter.setColorData(cArray);

						setListAdapter(adapter);
					}

				} catch (Exception e) {
					try {
						MerchantsListAdapter adapter = new MerchantsListAdapter(
								getActivity(), tag);

						adapter.setData(nArray, length, offset);

						adapter.setColorData(cArray);

						setListAdapter(adapter);
					} catch (Exception e1) {

					}

				}

			} else {

				MerchantsListAdapter adapter = new MerchantsListAdapter(
						getActivity(), tag);

				adapter.setData(nArray, length, offset);

				adapter.setColorData(cArray);

				setListAdapter(adapter);

			}

		} catch (Exception e) {
			FunctionUtil.toastMessage(getActivity(), getString(R.string.load_error));
		}
	}
	
	
	
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Adapter indexes are one below list positions, so position 1 is merchant 0.
		int index = position-1;
			
			
				MerchantsListAdapter adapter = (MerchantsListAdapter)getListAdapter();
				int type = adapter.getItemViewType(index);
				JSONArray colorArray = adapter.colorArray;
				JSONArray merArray = adapter.getData();
				// View type 0 is a merchant row and opens its detail with the whole list, the
				// colors and its index; type 1 asks for the next page; other types do nothing.
				if (type == 0) {
				FlurryAgent.onEvent("onMerchantSelected");

				Bundle bundle = new Bundle();
				bundle.putString("merchants", merArray.toString());
				bundle.putString("color", colorArray.toString());
				bundle.putInt("index", index);
				bundle.putString("SUB_TAG", "merchants");
				bundle.putString("TAG", "merchants");
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			
			}
				else if (type == 1) {
					
					loadMore(loadmore_id, new Bundle());
				}
	}
	
	   

	private void addMoreAdapter(String result) {

		// Any parse or cast error is swallowed, leaving the list as it was.
		try {
			JSONObject response = new JSONObject(result);

			// The count from this page replaces the total given to the adapter, along with the
			// offset that loadMore has already raised.
			int length = response.getInt("count");
			JSONArray nArray = response.getJSONArray("items");
			// New items are appended, in page order, to the array the adapter returns from
			// getData.
			JSONArray merArray = ((MerchantsListAdapter) getListAdapter())
					.getData();

			int nsize = nArray.length();
			for (int i = 0; i < nsize; i++) {
				JSONObject item = nArray.getJSONObject(i);
				merArray.put(item);
			}

			((MerchantsListAdapter) getListAdapter()).setData(merArray,
					length, offset);
			((MerchantsListAdapter) getListAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	protected void setEmpty(String message) {

		try {
			emptyView.setText(message);
			emptyView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	@Override
	protected void showList(boolean show) {
		try {
			emptyView.setVisibility(View.GONE);
			if (show) {
				progressBar.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);

			} else {
				progressBar.setVisibility(View.VISIBLE);
				pullToRefreshView.setVisibility(View.GONE);

			}
		} catch (Exception e) {
		}
	}

	public void loadMore(int loader_id, Bundle resultData) {
		FlurryAgent.onEvent("onShowMoreMerchants");
		// The offset rises before the url is rebuilt, so from offset 0 the next request asks for
		// n_offset=10.
		offset = offset + 1;
		url = initUrl();
		// Both callers here pass loadmore_id, which routes the result to addMoreAdapter.
		manager.restartLoader(loader_id, resultData, this);
	}

	@Override
	public void refresh() {
		int limit = 1, limit_mod = 0;
		// limit counts the pages loaded so far. With offset 2 it is 3, sent as n_limit=30 with
		// n_offset=0, so all 30 rows return in one request and offset stays 2 for the next
		// load-more.
		limit = offset + limit;

		StringBuffer urlBuffer = new StringBuffer();

		if (tag_cat.equalsIgnoreCase(neay_cat)) {
			urlBuffer.append(getString(R.string.server_url));
			urlBuffer.append("/promotion_lists");
			urlBuffer.append("?cat=");
			try {
				urlBuffer.append(URLEncoder.encode(cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			urlBuffer.append("&sub_cat=");

			try {
				urlBuffer.append(URLEncoder.encode(sub_cat, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// the appended 0 turns the page count into a limit of (pages * 10)
			urlBuffer.append("&n_limit=");
			urlBuffer.append(limit);
			urlBuffer.append(limit_mod);
			urlBuffer.append("&n_offset=");
			urlBuffer.append(0);
			if ((app.lstatus != null) && (app.lstatus.u_name != null)
					&& (app.emailADD != null)) {
				urlBuffer.append("&email=");
				urlBuffer.append(StringUtil.encode(app.emailADD));
				urlBuffer.append("&udid=");
				urlBuffer.append(app.udid);
				urlBuffer.append("&name=");
				urlBuffer.append(StringUtil.encode(app.lstatus.u_name));
			}

		}
		// A separate if rather than else if: tag_cat cannot match both values, so at most one base
		// url is built.
		if (tag_cat.equalsIgnoreCase(offer_cat)) {

			urlBuffer.append(getString(R.string.server_url));
			urlBuffer.append("/offers?");
			urlBuffer.append("&n_limit=");
			urlBuffer.append(limit);
			urlBuffer.append(limit_mod);
			urlBuffer.append("&n_offset=");
			urlBuffer.append(0);

			if ((app.lstatus != null) && (app.lstatus.u_name != null)
					&& (app.emailADD != null)) {
				urlBuffer.append("&email=");
				urlBuffer.append(StringUtil.encode(app.emailADD));
				urlBuffer.append("&udid=");
				urlBuffer.append(app.udid);
				urlBuffer.append("&name=");
				urlBuffer.append(StringUtil.encode(app.lstatus.u_name));
			}

		}

		if (app.isLocated()) {
			urlBuffer.append("&lat=");
			urlBuffer.append(app.getLat());
			urlBuffer.append("&lng=");
			urlBuffer.append(app.getLng());
		}

		url = urlBuffer.toString();
		// refresh_id sends the result to initAdapter, which builds a new adapter from the reloaded
		// rows.
		manager.restartLoader(refresh_id, new Bundle(), this);
	}

}
