/*
 * Shows the user's submitted questions, passed as a JSON array string in the "questions" extra.
 * The array is wrapped in an object under "questions" for EventQuestionAdapter, and the screen
 * closes if parsing fails. The post button opens QuestionPostActivity for the event of the first
 * listed question.
 */
package com.tortalin.ntuc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.EventQuestionAdapter;
import com.tortalin.ntuc.util.FunctionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserQuestionsActivity extends Activity{
	private TextView actiontitle_view;
	private ListView listView;
	private EventQuestionAdapter adapter;
	/**
	 * Starts as an empty array, so onPostClick has something to index even before parsing.
	 */
	private JSONArray qArray = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userquestions);
		actiontitle_view = (TextView)findViewById(R.id.actiontitle_view);
		actiontitle_view.setText("Submitted questions");
		listView = (ListView)findViewById(R.id.q_listview);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(15);
		try {
			// A missing (null) or malformed extra throws here, and the catch finishes the activity
			// instead of showing an empty list.
			qArray = new JSONArray(getIntent().getStringExtra("questions"));
			JSONObject response = new JSONObject();
			response.put("questions", qArray);
			adapter = new EventQuestionAdapter(this, response);
			listView.setAdapter(adapter);
		} catch (Exception e) { finish();}

	}

	
	public void onPostClick(View v){
		Intent i = new Intent(this, QuestionPostActivity.class);
		try{
			// All questions are taken to share one event, so the id comes from the first entry. An
			// empty array makes getJSONObject(0) throw, so no "event_id" is sent, and
			// QuestionPostActivity then finishes at once on its -1 default.
			i.putExtra("event_id", qArray.getJSONObject(0).getInt("pigeonhole_event_id"));
		}catch (Exception e) {}
		startActivity(i);
	}

	public void onHomeClick(View view) {
		FunctionUtil.goHome(this);
	}
}
