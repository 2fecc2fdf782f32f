/*
 * Lists events fetched from the server's pigeonhole_events endpoint, using EventsController to
 * load and handle them through the shared MerchantsScreen layout. Each start opens an analytics
 * session and logs a page event, and each stop closes the session.
 */
package com.tortalin.ntuc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.EventsController;
import com.tortalin.ui.MerchantsScreen;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class EventsActivity extends MerchantsScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionTitle.setText("Events list");
		url = initUrl();

	}

	@Override
	public String initUrl() {
		StringBuffer uBuffer = new StringBuffer();
		uBuffer.append(getString(R.string.server_url));
		uBuffer.append("/pigeonhole_events");
		return uBuffer.toString();
	}
	@Override
	public MerchantsController getController(){
		return new EventsController(this);
	}

	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		HashMap<String, String> flurryParameters = new HashMap<String, String>();
		String ACTIVITY_TAG = "events";
		flurryParameters.put("page", ACTIVITY_TAG);
		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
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

	}

	@Override
	protected void initView() {

		// INVISIBLE keeps the search button's space in the bar, while the map separator is removed
		// with GONE.
		search_button.setVisibility(View.INVISIBLE);
		search_separator.setVisibility(View.INVISIBLE);
		map_separator.setVisibility(View.GONE);

	}

}
