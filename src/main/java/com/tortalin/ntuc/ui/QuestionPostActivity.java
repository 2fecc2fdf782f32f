/*
 * Lets the user write a new question for one event. The event id comes from the "event_id" int
 * extra, and the screen closes at once without it. Posting hands the trimmed text and the id to
 * PostQuestionService through startService, then closes without waiting for a result.
 */
package com.tortalin.ntuc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.service.PostQuestionService;

public class QuestionPostActivity extends Activity{
	private EditText post_view;
	private TextView Text_Watcher;
	private int eventId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_edit_activity);
		post_view = (EditText)findViewById(R.id.post_view);
		Text_Watcher = (TextView)findViewById(R.id.Text_Watcher);
		Text_Watcher.setText("New Question");
		eventId = getIntent().getIntExtra("event_id", -1);
		// -1 is the getIntExtra default, so it means no id was passed.
		if(eventId==-1){
			finish();
		}
	}
	
	public void onPostButtonClick(View v){
		String question = post_view.getText().toString().trim();
	// The text is trimmed first, so blank or whitespace-only input is ignored and the screen stays
	// open.
	if(!(question==null || question.equalsIgnoreCase(""))){
		try{
			Intent i = new Intent(this, PostQuestionService.class);
			// The service receives the id under the key "event", not "event_id".
			i.putExtra("event", eventId);
			i.putExtra("question", question);
			startService(i);
			finish();
		}	catch (Exception e) {
		}
	}
	}
	
	public void onCancelButtonClick(View v){
		finish();
	}
	
}
