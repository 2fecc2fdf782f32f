package com.tortalin.ntuc.controller;

import android.app.ProgressDialog;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.VoteAdapter;
import com.tortalin.ntuc.taskController.GetVoteTaskController;
import com.tortalin.ntuc.taskController.PostVoteTaskController;
import com.tortalin.ntuc.ui.PollVoteActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.util.StringUtil;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Controller Get and Process Vote
 */
public class VoteController {
	private VoteAdapter adapter;
	private PollVoteActivity context;
	protected final ProgressDialog mDialogSpinner;
	
	/**
	 * VoteController Constructor
	 * @param context - the poll vote activity
	 *
	 */
	public VoteController(PollVoteActivity context) {
		this.context = context;
		mDialogSpinner = FunctionUtil.dialogProgressSpinner(this.context, "Loading", true);
	}
	/**
	 * Get PollVoteActivity Object
	 * @return PollVoteActivity
	 */
	public PollVoteActivity getContext(){
		return this.context;
	}
	/**
	 * Save The Current List JSON Data For A List And Set Adapter For The List
	 * @param voteArray - The List of Vote JSON Object
	 * @param quesion   - Vote Question
	 */
	public void setAdapter(JSONArray voteArray,String quesion){
		// The adapter also becomes the item click listener, so taps on answers are handled by
		// VoteAdapter.
		adapter = new VoteAdapter(this.context, voteArray, quesion);
		ListView lView = this.context.getListView();
		lView.setAdapter(adapter);
		lView.setOnItemClickListener(adapter);
	}
	/**
	 * back to Home Page
	 */
	public void backToHome(){
		FunctionUtil.goHome(this.getContext());
	}
	
	/**
	 * Call GetVoteTaskController To Refresh Vote Screen
	 * @param url - url string
	 */
	public void refresh(String url){
		GetVoteTaskController taskController =  new GetVoteTaskController(this);
		taskController.execute(url);
	}
	/**
	 * Refresh Adapter (List)
	 * @param voteArray - The List of Vote JSON Object
	 * @param queString - Vote Question
	 */
	public void refreshAdapter(JSONArray voteArray,String queString) {
		// setAdapter must have run first, otherwise adapter is null and this throws.
		this.adapter.setData(voteArray, queString);
		this.adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Post The User Vote Input 
	 * @param answer_index - User Answer Index
	 */
	public void postVote(int answer_index){
		// Only a stored email allows posting. Both branches log the same question, poll id and
		// answer index, but under different Flurry event names.
		if(context.app.emailADD!=null){
			HashMap<String, String> para = new HashMap<String, String>();
			para.put("vote question", context.question);
			para.put("vote id", Integer.toString(context.poll_id));
			para.put("vote answer id", Integer.toString(answer_index));
			FlurryAgent.onEvent("onVote", para);

	    	// For poll 12 and answer 3 this gives server_url +
	    	// "/poll/12/vote?output=json&email=…&udid=…&poll_id=12&answer=3&carrier=…&device=…".
	    	// The poll id appears in both path and query.
	    	StringBuffer postUrlBuffer = new StringBuffer();
	    	postUrlBuffer.append(context.getString(R.string.server_url));
	    	postUrlBuffer.append("/poll/");
	    	postUrlBuffer.append(context.poll_id);
	    	postUrlBuffer.append("/");
	    	postUrlBuffer.append("vote?output=json&email=");
	    	// Email, carrier and device go through StringUtil.encode, while udid and the integers
	    	// are appended as they are.
	    	postUrlBuffer.append(StringUtil.encode(context.app.emailADD));
	    	postUrlBuffer.append("&udid=");
	    	postUrlBuffer.append(context.app.udid);
	    	postUrlBuffer.append("&poll_id=");
	    	postUrlBuffer.append(context.poll_id);
	    	postUrlBuffer.append("&answer=");
	    	postUrlBuffer.append(answer_index);
	    	postUrlBuffer.append("&carrier=");
	    	postUrlBuffer.append(StringUtil.encode(context.app.carrier));
	    	postUrlBuffer.append("&device=");
	    	postUrlBuffer.append(StringUtil.encode(context.app.device));

			// A new task is created for every vote.
			PostVoteTaskController taskController = new PostVoteTaskController(this);
			taskController.execute(postUrlBuffer.toString());				
		}else{
			HashMap<String, String> para = new HashMap<String, String>();
			para.put("vote question", context.question);
			para.put("vote id", Integer.toString(context.poll_id));
			para.put("vote answer id", Integer.toString(answer_index));
			FlurryAgent.onEvent("onAttemptToVote", para);
	        
			// Without an email the user is asked to register and nothing is sent.
			context.showDialog(PollVoteActivity.DIALOG_ASK_REGISTER);
		}
	}
	

    /**
     * Show ProgressDialog
     * @param message - the message to display
     */
	public void showSpinner(String message) {
		mDialogSpinner.setMessage(message);
		mDialogSpinner.show();
	}
    /**
     * hide ProgressDialog
     */
    public void hideSpinner() {
        if (mDialogSpinner.isShowing()) {
            mDialogSpinner.hide();
        }
    }
    /**
     * dismiss the ProgressDialog
     */
    public void dismissSpinner() {
    	mDialogSpinner.dismiss();
    }

}
