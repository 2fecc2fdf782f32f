/*
 * Lists the questions of one event passed as JSON in the "event" intent extra and lets the user
 * post a new one. initUrl builds the event's questions endpoint, and initUdidUrl builds the same
 * path filtered by this device's udid. setResponce keeps only the questions whose udid matches the
 * app's udid and shows their count in the bottom status bar. Tapping the status bar opens those
 * questions. A "question.posted" broadcast triggers a refresh through the udid URL.
 */
package com.tortalin.ntuc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.EventQuestionController;
import com.tortalin.ui.MerchantsScreen;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventQuestionActivity extends MerchantsScreen {
	private JSONObject event;
	private JSONObject response;
	public String udidUrlString;
	private UpdateQuestionsReceiver receiver;
	private IntentFilter updateFilter;
	private TextView statausView;
	private JSONArray array = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If event is null or has no title, the exception is swallowed and the action title is
			// left unchanged.
			actionTitle.setText(event.getString("title"));
		} catch (Exception e) {
		}
		url = initUrl();
		udidUrlString = initUdidUrl();
		updateFilter = new IntentFilter(
				"question.posted");
		receiver = new UpdateQuestionsReceiver();
		registerReceiver(receiver, updateFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Rebuilds array from scratch on every response, so counts don't pile up across refreshes. A
	 * question without a udid, or with a different one (compared case-insensitively), is left out.
	 * Example: three questions, two with this device's udid, show "You posted 2 questions".
	 */
	public void setResponce(JSONObject response) {
		this.response = response;
		try {
			JSONArray tmpArray = response.getJSONArray("questions");
			int size = tmpArray.length();
			array = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONObject object = tmpArray.getJSONObject(i);
				String udid = object.optString("udid", null);
				if (udid != null && udid.equalsIgnoreCase(getApp().udid))
					array.put(object);
			}
			statausView.setText("You posted " + array.length() + " questions");
		} catch (Exception e) {
			
		}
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
		statausView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.question_nostatusbar, layout, true).findViewById(
				R.id.question_statusview);

		statausView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// An empty list of the user's questions makes the status bar tap do nothing.
					if (array.length() > 0)
						showUserQuestions();
				 

			}
		});
		layout.setVisibility(View.VISIBLE);

	}

	private void showUserQuestions() {
		Intent intent = new Intent(this, UserQuestionsActivity.class);
		intent.putExtra("questions", array.toString());
		startActivity(intent);
	}

	@Override
	protected void initData() {
		try {
			// A missing or invalid event extra closes the screen instead of showing a list with no
			// event.
			event = new JSONObject(getIntent().getStringExtra("event"));
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void initView() {
		search_button.setVisibility(View.GONE);
		search_separator.setVisibility(View.GONE);
		Button button = (Button) findViewById(R.id.post_button);
		button.setText("Post");
		button.setTextColor(getResources().getColor(android.R.color.white));
		button.setVisibility(View.VISIBLE);
	}

	public void onPostClick(View view) {
		Intent intent = new Intent(this, QuestionPostActivity.class);
		try {
			// Without an id in the event, the post screen is started with no event_id extra.
			intent.putExtra("event_id", event.getInt("id"));
		} catch (Exception e) {
		}
		startActivity(intent);
	}

	@Override
	public String initUrl() {
		// A missing id leaves -1, giving a path such as server_url +
		// "/pigeonhole_events/-1/questions".
		int eventid = -1;
		try {
			eventid = event.getInt("id");
		} catch (Exception e) {

		}

		StringBuffer uBuffer = new StringBuffer();
		uBuffer.append(getString(R.string.server_url));
		uBuffer.append("/pigeonhole_events/");
		uBuffer.append(eventid);
		uBuffer.append("/questions");
		return uBuffer.toString();
	}

	public String initUdidUrl() {
		int eventid = -1;
		try {
			eventid = event.getInt("id");
		} catch (Exception e) {

		}

		StringBuffer uBuffer = new StringBuffer();
		uBuffer.append(getString(R.string.server_url));
		uBuffer.append("/pigeonhole_events/");
		uBuffer.append(eventid);
		uBuffer.append("/questions");
		// With no udid the query part is left off, so the URL matches the one from initUrl.
		if (app.udid != null) {
			uBuffer.append("?udid=");
			uBuffer.append(app.udid);

		}
		return uBuffer.toString();
	}

	@Override
	public MerchantsController getController() {
		return new EventQuestionController(this);
	}

	class UpdateQuestionsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			((EventQuestionController) getController())
					.refreshUserQestion(udidUrlString);

		}

	}

}
