/*
 * Fetches a URL and hands the parsed JSON object straight to the EventQuestionActivity through
 * setResponce, with no spinner and no list binding of its own. Invalid JSON, or a context that is
 * not an EventQuestionActivity, ends in doError, which shows the load error toast.
 */
package com.tortalin.ntuc.taskController;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.EventQuestionController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.EventQuestionActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class UserQuestionListTaskController extends MerchantsTaskController {


	public UserQuestionListTaskController(EventQuestionController controller) {
		super(controller);
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				try {
					// Parsing comes first, so setResponce only ever receives a complete
					// JSONObject.
					JSONObject response = new JSONObject(result);
			    	((EventQuestionActivity)UserQuestionListTaskController.this.getContext()).setResponce(response);
				} catch (Exception e) {
					this.doError();
				}
			}
			
			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(UserQuestionListTaskController.this.getContext(),
						UserQuestionListTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
