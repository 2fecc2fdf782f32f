/*
 * Loads privilege merchants from a URL into the context's ListView through a
 * PrivilegeMerchantsAdapter. The adapter is built from the JSON object response and the
 * PrivilegeMerchantsActivity's color. The background flag must be given to the only constructor;
 * when it is false, a spinner is shown before the request and hidden after it. Refresh completion
 * is signalled before parsing, whatever the outcome. Unlike the other list loaders here, the list
 * is bound before the adapter is stored on the controller. Any exception ends in the load error
 * toast.
 */
package com.tortalin.ntuc.taskController;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.PrivilegeMerchantsAdapter;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.PrivilegeMerchantsActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class PrivilegeMerchantsTaskController extends MerchantsTaskController {

	/**
	 * Fixed at construction and tested in both callbacks, keeping spinner show and hide paired.
	 */
	private boolean background = false;
	
	public PrivilegeMerchantsTaskController(MerchantsController controller, boolean back) {
		super(controller);
		background = back;
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				if(!background){
					PrivilegeMerchantsTaskController.this.getController().hideSpinner();
				}
				// Runs before the try, so refresh completion is signalled even when the response
				// cannot be parsed.
				PrivilegeMerchantsTaskController.this.getContext().onRefreshCompleted();
				try {
					JSONObject response = new JSONObject(result);
			    	
					ListView lView = PrivilegeMerchantsTaskController.this.getContext().getListView();
					lView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		            lView.setDividerHeight(10);
			    	
					// The context must be a PrivilegeMerchantsActivity for its color to be read;
					// any other type throws ClassCastException, which ends in the error toast.
					PrivilegeMerchantsAdapter adapter = new PrivilegeMerchantsAdapter(PrivilegeMerchantsTaskController.this.getContext(),
							response,((PrivilegeMerchantsActivity)PrivilegeMerchantsTaskController.this.getContext()).color);
			    	
			    	lView.setAdapter(adapter);
			    	lView.setOnItemClickListener(adapter);
			    	
			    	// Runs only after the list is bound, so if binding throws, the controller
			    	// keeps its earlier adapter.
			    	PrivilegeMerchantsTaskController.this.getController().setAdapter(adapter);
			    	
				} catch (Exception e) {
					this.doError();
				}
			}
			
			@Override
			protected void onPreExecute() {
				if(!background){
					PrivilegeMerchantsTaskController.this.getController().showSpinner(
							PrivilegeMerchantsTaskController.this.getContext().getString(R.string.load_string));
				}
				
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(PrivilegeMerchantsTaskController.this.getContext(), 
						PrivilegeMerchantsTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
