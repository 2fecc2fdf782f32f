/*
 * Sends a request to the given URL for a DetailActivity and, if the reply's status is OK,
 * refreshes the activity's data and its like button. TaskController supplies the context and
 * controller fields, and the two overrides here narrow them to DetailActivity and DetailController
 * for the task callbacks. The spinner is shown before the request and hidden when it ends.
 */
package com.tortalin.ntuc.taskController;

import android.util.Log;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.DetailController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.DetailActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.TaskController;

import org.json.JSONObject;

public class VoteTaskController extends TaskController{

	public VoteTaskController(DetailController controller) {
		super(controller);
	}
	
	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				getController().hideSpinner();
				try {
					JSONObject response = new JSONObject(result);
					// Any casing of OK counts, such as "ok". Another status changes nothing, and a
					// missing status key makes getString throw, which shows the error toast.
					if(response.getString("status").equalsIgnoreCase("OK")){
						getContext().renewData();
						getContext().setLikeButton();
					}
				} catch (Exception e) {
					this.doError();
				}
			}
			
			@Override
			protected void onPreExecute() {
				getController().showSpinner(getContext().getString(R.string.load_string));
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(getContext(), getContext().getString(R.string.load_error));
			}
		};
		// The URL is logged before the task starts.
		Log.d("check vote url", url);
		task.execute(url);
	}

	@Override
	public DetailActivity getContext() {
		return (DetailActivity) mContext;
	}

	@Override
	public DetailController getController() {
		// A cast of the inherited ncontroller; the constructor only accepts a DetailController, so
		// this cast holds for values set there.
		return (DetailController) ncontroller;
	}
	
}
