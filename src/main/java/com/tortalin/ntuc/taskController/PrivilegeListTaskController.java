/*
 * Loads privilege entries from a URL and shows them in the context's ListView through a
 * PrivilegeSubAdapter. The adapter is built from the JSON object response and the activity's
 * color. Unless bg is set, a spinner is shown before the request and hidden after it. Refresh
 * completion on the context is signalled before parsing, so it happens on success and failure
 * alike. On success the list gets transparent dividers, and the adapter is stored on the
 * controller and set as both list adapter and click listener. Any exception ends in the load error
 * toast.
 */
package com.tortalin.ntuc.taskController;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.PrivilegeSubAdapter;
import com.tortalin.ntuc.controller.PrivilegeListController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.PrivilegeListActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class PrivilegeListTaskController extends MerchantsTaskController {

	/**
	 * Only the two-argument constructor sets this; both callbacks test it so the spinner is either
	 * shown and hidden or untouched.
	 */
	private boolean bg = false;
	
	public PrivilegeListTaskController(PrivilegeListController controller) {
		super(controller);
	}
	
	public PrivilegeListTaskController(PrivilegeListController controller, boolean b) {
		super(controller);
		this.bg = b;
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				if(!bg){
					PrivilegeListTaskController.this.getController().hideSpinner();
				}
				// Called before the try, so a failed parse still clears the refresh state.
				PrivilegeListTaskController.this.getContext().onRefreshCompleted();
				try {
					JSONObject response = new JSONObject(result);
					ListView lView = PrivilegeListTaskController.this.getContext().getListView();
					lView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		            lView.setDividerHeight(10);
			    	
					// The context must be a PrivilegeListActivity, whose color field is passed to
					// the adapter; any other type throws ClassCastException, which the catch turns
					// into the error toast.
					PrivilegeSubAdapter adapter = new PrivilegeSubAdapter(PrivilegeListTaskController.this.getContext(),
							response, ((PrivilegeListActivity)PrivilegeListTaskController.this.getContext()).color);
					PrivilegeListTaskController.this.getController().setAdapter(adapter);
					lView.setAdapter(adapter);
			    	// The adapter also receives row clicks.
			    	lView.setOnItemClickListener(adapter);
			    	
				} catch (Exception e) {
					this.doError();
				}
			}
			
			@Override
			protected void onPreExecute() {
				if(!bg){
					PrivilegeListTaskController.this.getController().showSpinner(
					PrivilegeListTaskController.this.getContext().getString(R.string.load_string));
				}
				
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(PrivilegeListTaskController.this.getContext(), 
						PrivilegeListTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
