/*
 * Shows a compose screen for a tweet prefilled with the given content, keeps a
 * remaining-characters counter and the tweet button's look in step with the text, and posts the
 * text through the Twitter client passed in. onCreate builds the views and must run before the
 * text watcher or the click listeners can fire. linklength is set there from the prefilled content
 * and picks the limit that both the counter and the tweet check use: content over 20 characters
 * counts against 120, shorter content against 140. Posting runs inside the click handler, and a
 * failed post keeps the dialog open.
 */
package com.tortalin.ntuc.social.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.util.FunctionUtil;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

public class TSDialog extends Dialog {
	private String title;
	private String content;
	private ProgressDialog mSpinner;
	private FrameLayout mContent;
	private TextView num_textview;
	private EditText p_contentview;
	private Button c_button;
	private Button t_button;
	private Twitter twitter;
	private int linklength;

	
	/**
	 * content must not be null, because onCreate sets it as the text and takes its length.
	 */
	public TSDialog(Context context,String title,String content,Twitter twitter) {
		super(context);
		this.title = title;
		this.content = content;
		this.twitter = twitter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner = new ProgressDialog(getContext());
		mSpinner .requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner .setMessage("Loading...");
		mContent = new FrameLayout(getContext());
		View linlaHeaderProgress = getLayoutInflater().inflate(R.layout.twitter_postdialog, null);
		c_button = (Button) linlaHeaderProgress.findViewById(R.id.cancel_b);
		c_button.setOnClickListener(cListener);
		t_button = (Button) linlaHeaderProgress.findViewById(R.id.tweet_b);
		t_button.setOnClickListener(tListener);
		num_textview = (TextView) linlaHeaderProgress.findViewById(R.id.num_notice);
		p_contentview = (EditText) linlaHeaderProgress.findViewById(R.id.post_content);
		// The watcher is attached before setText, so it also runs for the prefilled text while
		// linklength is still 0; the counter and button set just below replace what it shows.
		setEidtLisenter();
		p_contentview.setText(content);
		linklength = content.length();
		// A 30-character link gives 120 here; a 10-character one gives 140 - 10 = 130.
		if(linklength>20){
			num_textview.setText("120");
		}else{
			int size = 140 - linklength;
			num_textview.setText(Integer.toString(size));
		}
		t_button.setBackgroundResource(R.drawable.tbutton_selector);
		mContent.addView(linlaHeaderProgress, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	
	/**
	 * Updates the counter and the tweet button's look on each edit; temp holds the CharSequence
	 * handed to beforeTextChanged and is read by the two later callbacks.
	 */
	private void setEidtLisenter(){
		p_contentview.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int size;
				if(linklength>20){
					size = 120 - temp.length() ;
				}else{
					size = 140 - temp.length();
				}
				num_textview.setText(Integer.toString(size));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// length is the text beyond the prefilled content: with a 30-character link and
				// 150 characters in the box it is 120, still tweetable; the short-content branch
				// checks the whole text instead.
				int length = temp.length()- linklength;
				boolean tweetable = false;
				if(linklength>20){
					if(length <=120){
						tweetable = true;
					}
				}else{
					if(temp.length()<140){
						tweetable = true;
					}
				}
				// Only the background changes; the button stays enabled, and the click handler
				// checks the length again.
				if(!tweetable){
					t_button.setBackgroundResource(R.drawable.t_cancel_selector);
				}else{
					t_button.setBackgroundResource(R.drawable.tbutton_selector);
				}
				
			}
		});
	}
	
	private View.OnClickListener cListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TSDialog.this.dismiss();
		}
	};
	
	/**
	 * Repeats the length check from afterTextChanged on the current text before posting.
	 */
	private View.OnClickListener tListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tcontent = p_contentview.getText().toString();
			int length = tcontent.length()- linklength;
			boolean tweetable = false;
			if(linklength>20){
				if(length <=120){
					tweetable = true;
				}
			}else{
				if(tcontent.length()<140){
					tweetable = true;
				}
			}
			// Over the limit nothing is posted, and the dialog still closes below.
			if(tweetable){
				try {
					StatusUpdate sUpdate = new StatusUpdate(tcontent);
					twitter.updateStatus(sUpdate);
				} catch (Exception e) {
					// not posted: the dialog stays with the tweet
					FunctionUtil.toastMessage(getContext(), "Unable to post the tweet. Please try again.");
					return;
				}
			}
			TSDialog.this.dismiss();
		}
	};
}
