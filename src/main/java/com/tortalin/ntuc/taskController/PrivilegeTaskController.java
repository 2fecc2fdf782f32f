/*
 * Loads top-level privilege entries from a URL and shows them in the context's ListView through a
 * PrivilegeAdapter built from the JSON object response. Unless bg is set, the NtucTask shows a
 * spinner before the request and hides it afterwards. Refresh completion on the context is
 * signalled before the response is parsed. On success the list gets transparent dividers, and the
 * adapter is stored on the controller and set as both list adapter and item click listener. Any
 * exception during parsing or binding shows the load error toast.
 */
package com.tortalin.ntuc.taskController;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.PrivilegeAdapter;
import com.tortalin.ntuc.controller.PrivilegeController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class PrivilegeTaskController extends MerchantsTaskController {

	/**
	 * Set only by the two-argument constructor; both callbacks read it so a shown spinner is
	 * always hidden again.
	 */
	private boolean bg = false;
	
	public PrivilegeTaskController(PrivilegeController controller) {
		super(controller);
	}
	
	public PrivilegeTaskController(PrivilegeController controller, boolean b) {
		super(controller);
		this.bg = b;
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				if(!bg){
					PrivilegeTaskController.this.getController().hideSpinner();
				}
				// Runs before the try, so a failed parse still clears the refresh state.
				PrivilegeTaskController.this.getContext().onRefreshCompleted();
				try {
					JSONObject response = new JSONObject(result);
					ListView lView = PrivilegeTaskController.this.getContext().getListView();
					lView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		            lView.setDividerHeight(10);
			    	
					// A response that is not a JSON object throws one step earlier, leaving the
					// list's previous adapter in place.
					PrivilegeAdapter adapter = new PrivilegeAdapter(PrivilegeTaskController.this.getContext(),
							response);
					PrivilegeTaskController.this.getController().setAdapter(adapter);
					lView.setAdapter(adapter);
			    	lView.setOnItemClickListener(adapter);
			    	
				} catch (Exception e) {
					this.doError();
				}
			}
			
			@Override
			protected void onPreExecute() {
				if(!bg){
					PrivilegeTaskController.this.getController().showSpinner(
							PrivilegeTaskController.this.getContext().getString(R.string.load_string));
				}
				
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(PrivilegeTaskController.this.getContext(), 
						PrivilegeTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
