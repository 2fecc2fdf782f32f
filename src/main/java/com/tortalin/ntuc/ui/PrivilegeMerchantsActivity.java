/*
 * Lists the merchants for one privilege offer, 10 at a time, on the shared merchants screen with
 * the map button shown. initData reads the offer id and colour from the intent, and initUrl builds
 * a merchants URL from the id, the current offset and, when known, the device location. A receiver
 * for location updates rebuilds that URL and asks the controller to reload, so results follow the
 * newest fix. It is registered in onCreate and removed in onDestroy.
 */
package com.tortalin.ntuc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.PrivilegeMerchantsController;
import com.tortalin.ui.MerchantsScreen;

import org.json.JSONObject;

public class PrivilegeMerchantsActivity extends MerchantsScreen {
	private String cat;
	private String sub_cat;
	private int id;
	private JSONObject object;
	/**
	 * Read on every initUrl call, so changing it and rebuilding the URL moves to another page of
	 * 10.
	 */
	public int offset = 0;
	public int color;
	private LocationChange locationChange;
	private IntentFilter locationFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map_separator.setVisibility(View.VISIBLE);
		mapButton.setVisibility(View.VISIBLE);
        search_button.setVisibility(View.GONE);
		search_separator.setVisibility(View.GONE);
		// Built after super.onCreate, and it depends on id having been read by then.
		url = initUrl();
 		locationChange = new LocationChange();
		locationFilter = new IntentFilter(LocationChange.LOCATIONUPDATE);
		this.registerReceiver(locationChange, locationFilter);
	}

	@Override
	protected void setBackground() {
		screenLayout.setBackgroundResource(R.drawable.screen_bg);

	}

	@Override
	protected void setTopStatus(LinearLayout layout) {

	
	}

	@Override
	protected void setBottomStatus(LinearLayout layout) {
	}

	@Override
	protected void initData() {
		// Set before the try so a failed parse keeps orange; if parsing succeeds but the "color"
		// extra is absent, getInt returns 0.
		color = getResources().getColor(R.color.orange);
		Intent queryIntent = this.getIntent();
		try {
			object = new JSONObject(queryIntent.getExtras().getString("item"));
			cat = object.getString("category");
			sub_cat = object.getString("subcategory");
			id = object.getInt("id");
			color = queryIntent.getExtras().getInt("color");
		} catch (Exception e) {
		}
	
	}

	@Override
	protected void initView() {
		actionTitle.setText("Privileges");
		left_d.setImageResource(R.drawable.navbar_icon);
		left_d.setVisibility(View.VISIBLE);

	}

	@Override
	public String initUrl() {
		StringBuffer buffer = new StringBuffer(getString(R.string.server_url));
		buffer.append("/pou_offers/");
		// For id 7, offset 0 and a fix of 1.3 and 103.8 this gives
		// ".../pou_offers/7/merchants?n_limit=10&n_offset=0&lat=1.3&lng=103.8"; without a fix the
		// lat and lng parts are left out.
		buffer.append(id);
		buffer.append("/merchants?");
		buffer.append("n_limit=10&n_offset=");
		buffer.append(offset);
		if(app.isLocated()){
			buffer.append("&lat=");
			buffer.append(app.getLat());
			buffer.append("&lng=");
			buffer.append(app.getLng());
		}
		return buffer.toString();
	}

	@Override
	public MerchantsController getController() {
		return new PrivilegeMerchantsController(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locationChange);
	}
	private class LocationChange extends BroadcastReceiver{
		public final static String LOCATIONUPDATE = "tortalin.ntuc.locationUpdate";
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The URL is rebuilt first so the reload uses the newest location and current offset.
			url = initUrl();
			controller.Refresh(url);
		}

	}
}
