/*
 * Shows one poll's answers as a pull-to-refresh list and passes votes, refreshes and navigation to
 * a VoteController. The poll JSON arrives in the launching intent's "vote" extra, and setData
 * flattens its numbered answer keys into voteArray, one item per answer. The controller and the
 * poll URL are built after that parsing, because the URL needs poll_id. When fresh poll JSON comes
 * back through refreshUI, the list is rebuilt and the raw JSON is broadcast so the polls list
 * screen can update its copy.
 */
package com.tortalin.ntuc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.ntuc.controller.VoteController;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollVoteActivity extends Activity {
	private static final String ACTIVITY_TAG = "Vote_Activity";
	public App app;
	private PullToRefreshListView pullToRefreshView;
	public int poll_id;
	public String question = null;
	/**
	 * Starts as an empty array, so setAdapter still has a list to bind when no poll data could be
	 * parsed.
	 */
	private JSONArray voteArray = new JSONArray();
	private String url;
	/**
	 * Eight list colours, indexed by answer number minus one, so answer 1 gets p_1 and answer 8
	 * gets p_8.
	 */
	private int[] color;
	public static final int DIALOG_ASK_REGISTER = 1;
	private VoteController controller;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_page);
		// Must be filled before initData runs, because setData reads these colours for every
		// answer.
		color =(new int[] { getResources().getColor(R.color.p_1),
			getResources().getColor(R.color.p_2),
			getResources().getColor(R.color.p_3),
			getResources().getColor(R.color.p_4),
			getResources().getColor(R.color.p_5),
			getResources().getColor(R.color.p_6),
			getResources().getColor(R.color.p_7),
			getResources().getColor(R.color.p_8) });
		app = (App) getApplication();
		initView();
		// initData must run before iniURL, which embeds poll_id; if the id cannot be read, poll_id
		// stays 0 and the URL points at poll 0.
		initData();
		controller = getController();
		url = iniURL();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		Map<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("page", ACTIVITY_TAG);
		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
		// setBasicView does nothing here; setAdapter binds whatever voteArray and question hold at
		// this moment.
		setBasicView();
		setAdapter();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// app.mode is 1 only while this screen is resumed and is reset to 0 in onPause.
		app.mode = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.mode = 0;
	}


	private void initView() {
		pullToRefreshView = (PullToRefreshListView) this
				.findViewById(R.id.vote_listview);
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull gesture reloads the same poll URL as the refresh button, passing
						// null because there is no clicked view.
						onRefreshClick(null);
					}
				});
		this.pullToRefreshView.setDisableScrollingWhileRefreshing(true);
	}

	public ListView getListView() {
		return this.pullToRefreshView.getRefreshableView();
	}

	public PullToRefreshListView getRefreshView() {
		return this.pullToRefreshView;
	}
	

	/**
	 * Ends the pull animation only when one is running, so a reload started by the refresh button
	 * leaves the list state alone.
	 */
	public void onRefreshCompleted() {
		if (this.pullToRefreshView.isRefreshing()) {
			this.pullToRefreshView.onRefreshComplete();
		}
	}

	public VoteController getController() {
		return new VoteController(this);
	}

	/**
	 * Rebuilds voteArray from the new poll JSON, rebinds it, then broadcasts the raw JSON under
	 * "postvote"; PollsActivity registers for this same action.
	 */
	public void refreshUI(JSONObject voteObject) {
		setData(voteObject);
		controller.refreshAdapter(voteArray, question);
		Intent voteIntent = new Intent(
				"tortalin.ntuc.postvote");
		Bundle bundle = new Bundle();
		bundle.putString("postvote", voteObject.toString());
		voteIntent.putExtras(bundle);
		sendBroadcast(voteIntent);
	}

	public void setBasicView() {
	}

	public void setAdapter() {
		controller.setAdapter(voteArray,question);
	}

	public void onHomeClick(View view) {
		controller.backToHome();
	}
	
	public void onRefreshClick(View view) {
		controller.refresh(url);
	}

	public void postVote(int answer_index) {
		controller.postVote(answer_index);
	}

	private void initData() {
		try {
			// A missing extras bundle or bad JSON is only logged, leaving voteArray empty and
			// question null.
			JSONObject voteObject = new JSONObject(getIntent().getExtras().getString("vote"));
			setData(voteObject);
		} catch (Exception e) {
			Log.d("got init exception",e.toString());
		}
	}

	public void setData(JSONObject voteObject) {
		try {
			// Read in its own try so a missing id does not stop the answers from being parsed.
			this.poll_id = voteObject.getInt("id");
		} catch (Exception e) {
			Log.d("check id exception",e.toString());
		}
		try {
			question = voteObject.getString("question");
			// With n_answers 3, the loop reads n_percent_answer1..3, n_vote_answer1..3 and
			// answer1..3 and fills indices 0 to 2.
			int an_size = voteObject.getInt("n_answers");
				// Replaced instead of appended, so a refresh with fewer answers drops the old
				// items.
				voteArray = new JSONArray();
				for (int i = 1; i <= an_size; i++) {
					JSONObject itemObject = new JSONObject();
					String perString = "n_percent_answer" + i;
					itemObject.put("percent", voteObject.getInt(perString));
					String voteNO = "n_vote_answer" + i;
					itemObject.put("voteno", voteObject.getInt(voteNO));
					// A ninth answer would index past the eight colours and throw; the outer catch
					// logs it and keeps only the items already put.
					itemObject.put("color", color[i-1]);
					String anString = "answer" + i;
					itemObject.put("answer", voteObject.getString(anString));
					try {
						// With user_vote.answer_index 2, only the item at index 1 gets vote_ed
						// true; without user_vote, each answer logs an exception and none is
						// marked.
						int vote_index = voteObject.getJSONObject("user_vote").getInt("answer_index");
						if (vote_index == i) {
							Log.d("voted", Integer.toString(i));
							itemObject.put("vote_ed", true);
						}
					} catch (Exception e2) {
						Log.d("got user_vote exception", e2.toString());
					}
					voteArray.put(i-1, itemObject);
				}
		} catch (Exception e) {
			Log.d("got exception",e.toString());
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the controller's spinner, if one is showing, when the screen is destroyed.
		controller.dismissSpinner();
	}

	/**
	 * For poll 42 this gives server_url + "/poll/42?output=json", plus "&email=" and the encoded
	 * address when app.emailADD is set.
	 */
	public String iniURL() {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(getString(R.string.server_url));
		urlBuffer.append("/poll/");
		urlBuffer.append(this.poll_id);
		urlBuffer.append("?output=json");
		if (app.emailADD != null) {
			urlBuffer.append("&email=");
			urlBuffer.append(StringUtil.encode(app.emailADD));
		}
		return urlBuffer.toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		Context mContext = this;
		Dialog dialog1;
		switch (id) {
			case DIALOG_ASK_REGISTER:
				builder = new AlertDialog.Builder(mContext);
				dialog1 = builder
				.setTitle(getString(R.string.ask_register))
				.setMessage(getString(R.string.register_mes))
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
				break;
			default:
				dialog1 = null;
		}
		return dialog1;
	}
}
