/*
 * Passes a newly fetched JSON response to the MerchantsAdapter already held by the controller and
 * redraws the list, without creating a new adapter or touching the ListView. A spinner is always
 * shown before the request and hidden after it, since there is no background option. If the
 * response is not a JSON object, or the controller holds no MerchantsAdapter, the resulting
 * exception ends in the load error toast.
 */
package com.tortalin.ntuc.taskController;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.MerchantsAdapter;
import com.tortalin.ntuc.controller.MerchantsListController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class MerchantsMoreTaskController extends MerchantsTaskController {

	public MerchantsMoreTaskController(MerchantsListController controller) {
		super(controller);
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				MerchantsMoreTaskController.this.getController().hideSpinner();
				try {
					JSONObject response = new JSONObject(result);
			    	
					// A null adapter makes setData throw NullPointerException, and another adapter
					// type throws ClassCastException; both are caught below.
					MerchantsAdapter adapter = (MerchantsAdapter) MerchantsMoreTaskController.this.getController().getAdapter();
					adapter.setData(response);
			    	// setData only changes the adapter's data; this call makes the attached list
			    	// redraw its rows.
			    	adapter.notifyDataSetChanged();
			    	
				} catch (Exception e) {
					this.doError();
				}
			}
			
			@Override
			protected void onPreExecute() {
				MerchantsMoreTaskController.this.getController().showSpinner(
						MerchantsMoreTaskController.this.getContext().getString(R.string.load_string));
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(MerchantsMoreTaskController.this.getContext(), 
						MerchantsMoreTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
