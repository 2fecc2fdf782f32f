/*
 * Loads a JSON array of resources and binds it to the ResourceActivity's list through a new
 * ResourceAdapter, which also handles item clicks. The refresh flag only stops onPreExecute from
 * showing the spinner, while onPostExecute hides it in either case. The controller's context is
 * cast to ResourceActivity once, in the constructor, so a different context type fails at
 * construction rather than inside the task.
 */
package com.tortalin.ntuc.taskController;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.ResourceAdapter;
import com.tortalin.ntuc.controller.ResourcesController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.ResourceActivity;
import com.tortalin.ntuc.util.FunctionUtil;

import org.json.JSONArray;

public class ResourceTaskController {

	private ResourceActivity context;
	private ResourcesController controller;
	
	private boolean refresh;
	
	public ResourceTaskController(ResourcesController mController, boolean refresh) {
		controller = mController;
		
		// Throws ClassCastException here if the controller's context is not a ResourceActivity.
		context = (ResourceActivity) controller.getContext();
		
		this.refresh = refresh;
	}

	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(context, context.getString(R.string.load_error));
			}

			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void onPostExecute(String result) {
				controller.hideSpinner();
				try {
					// The response must be a JSON array; a JSON object reply throws JSONException
					// and ends in doError.
					JSONArray rArray = new JSONArray(result);
					
					ResourceAdapter adapter = new ResourceAdapter(context);
					adapter.setData(rArray);
					context.getListView().setAdapter(adapter);
					context.getListView().setOnItemClickListener(adapter);
					
					// Inside the try, so refresh completion is signalled only when the list was
					// bound; a bad response reaches doError first.
					context.onRefreshCompleted();
				} catch (Exception e) {
					doError();
				}
			}

			@Override
			protected void onPreExecute() {
				if(!refresh){
					controller.showSpinner(context.getString(R.string.load_string));
				}
			}
			
		};
		task.execute(url);
	}
}
