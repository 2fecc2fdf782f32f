/*
 * Loads poll data and refreshes PollVoteActivity with the first entry of the response's "polls"
 * array, showing the spinner while loading. A null body, a missing or empty array, or an error
 * inside refreshUI ends in the load_error toast.
 */
package com.tortalin.ntuc.taskController;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.VoteController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.PollVoteActivity;
import com.tortalin.ntuc.util.FunctionUtil;

import org.json.JSONObject;

public class GetVoteTaskController {

	private PollVoteActivity context;
	private VoteController controller;

	public GetVoteTaskController(VoteController con) {
		this.controller = con;
		// The activity is read once from the controller at construction.
		this.context = controller.getContext();
	}

	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				controller.hideSpinner();
				context.onRefreshCompleted();
				try {
					JSONObject resultObject = new JSONObject(result);
					context.refreshUI(resultObject.getJSONArray("polls").getJSONObject(0));
				} catch (Exception e) {
					this.doError();
				}
			}

			@Override
			protected void onFailExecute() {

			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(context, context.getString(R.string.load_error));
			}

			@Override
			protected void onPreExecute() {
				controller.showSpinner(context.getString(R.string.load_string));
			}
		};
		task.execute(url);
	}

}
