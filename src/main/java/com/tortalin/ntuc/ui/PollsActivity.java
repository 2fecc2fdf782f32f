/*
 * Lists polls through the shared merchants screen, supplying a PollsListController and a polls
 * URL. It also keeps that list current when a vote is cast. A receiver listens for the action
 * PollVoteActivity broadcasts after a vote refresh and passes the received poll JSON to the
 * controller's setVoteData. Registration happens in onCreate and removal in onDestroy, so the
 * receiver listens for the screen's whole lifetime, also while the vote screen is on top.
 */
package com.tortalin.ntuc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.ntuc.controller.PollsListController;
import com.tortalin.ui.MerchantsScreen;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PollsActivity extends MerchantsScreen {
	private static final String ACTIVITY_TAG = "Polls_Activity";
	private PostVoteBroad broad;
	private IntentFilter postvoteFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// These bar views are changed only after super.onCreate returns.
		search_button.setVisibility(View.INVISIBLE);
		search_separator.setVisibility(View.GONE);
  
		((ImageView) findViewById(R.id.map_separator)).setVisibility(View.GONE);

		actionTitle.setText("Polls");
		// Gives server_url + "/polls?output=json", plus "&email=" and the encoded address when
		// app.emailADD is set.
		url = initUrl();
	    broad = new PostVoteBroad();
	    postvoteFilter = new IntentFilter(
	    		PostVoteBroad.POST_VOTE_UPDATE);
	    // Must stay paired with the unregisterReceiver call in onDestroy.
	    this.registerReceiver(broad, postvoteFilter);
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
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void setBackground() {
		screenLayout.setBackgroundResource(R.drawable.screen_bg);
	 
	}
	 
	
	/**
	 * This override and the three after it are empty, so this screen adds no status areas and does
	 * no data or view setup of its own.
	 */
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
	}

	@Override
	public MerchantsController getController() {
		return new PollsListController(this);
	}

	@Override
	public String initUrl() {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(getString(R.string.server_url));
		urlBuffer.append("/polls?output=json");
		if (app.emailADD != null){
			urlBuffer.append("&email=");
			urlBuffer.append(StringUtil.encode(app.emailADD));
	}
		return urlBuffer.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broad);
	}
	private class PostVoteBroad extends BroadcastReceiver {
		protected final static String POST_VOTE_UPDATE = "tortalin.ntuc.postvote";	
		/**
		 * If the extras or the "postvote" string are missing or unparsable, the empty object
		 * created first is what reaches setVoteData; the cast assumes controller is the
		 * PollsListController that getController builds.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			JSONObject voteObject = new JSONObject();
			try {
				Bundle bundle = intent.getExtras();
				voteObject = new JSONObject(bundle.getString("postvote"));
		    } catch (Exception e) {
			}
			((PollsListController) controller).setVoteData(voteObject);
	    }
	}

}
