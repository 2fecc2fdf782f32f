/*
 * Requests the given URL and applies the JSON reply to the PollVoteActivity taken from the
 * VoteController at construction. The spinner is shown before the request and hidden when it ends.
 * A reply with an alert key is shown as a toast and nothing else. Otherwise, if the reply has a
 * polls array, its first element goes to refreshUI. A reply with neither key changes nothing
 * beyond hiding the spinner.
 */
package com.tortalin.ntuc.taskController;

import android.util.Log;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.VoteController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.PollVoteActivity;
import com.tortalin.ntuc.util.FunctionUtil;

import org.json.JSONObject;

public class PostVoteTaskController{
	
	private PollVoteActivity context;
	private VoteController controller;
	
	public PostVoteTaskController(VoteController con){
		this.controller = con;
		this.context = controller.getContext();
	}
	
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				controller.hideSpinner();
				try {
					Log.d("check result",result);
					JSONObject resultObject = new JSONObject(result);
					
					// alert takes precedence: a reply carrying both alert and polls only shows the
					// toast.
					if(resultObject.has("alert")){
						FunctionUtil.toastMessage(context, resultObject.getString("alert"));
					}else{
						if(resultObject.has("polls")){
							// An empty polls array makes getJSONObject(0) throw JSONException,
							// which ends in doError.
							context.refreshUI(resultObject.getJSONArray("polls").getJSONObject(0));
						}
					}
					
				} catch (Exception e) {
					this.doError();
				}
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(context,context.getString(R.string.load_error));
			}

			@Override
			protected void onPreExecute() {
				controller.showSpinner(context.getString(R.string.load_string));
			}
		};
		task.execute(url);
	}

}
