/*
 * Loads a list of polls from a URL and shows it in the context's ListView through an
 * ArchiveAdapter built from the JSON object response. The NtucTask shows a loading spinner before
 * the request and hides it afterwards, except when bg is set, then signals refresh completion on
 * the context whatever the outcome. After the list is styled with transparent dividers, the
 * adapter is stored on the controller and set on the list as both adapter and item click listener.
 * Parse or binding errors end in the load error toast.
 */
package com.tortalin.ntuc.taskController;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.ArchiveAdapter;
import com.tortalin.ntuc.controller.PollsListController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class PollsListTaskController extends MerchantsTaskController {
	
	/**
	 * Set only by the two-argument constructor. When true, both callbacks skip the spinner, which
	 * keeps show and hide paired.
	 */
	private boolean bg = false;
	
	public PollsListTaskController(PollsListController controller) {
		super(controller);
	}

	public PollsListTaskController(PollsListController controller, boolean b) {
		super(controller);
		this.bg = b;
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				if(!bg){
					PollsListTaskController.this.getController().hideSpinner();
				}
				// Runs before parsing, so the refresh indicator is cleared even when the response
				// is invalid.
				PollsListTaskController.this.getContext().onRefreshCompleted();
				try {
					JSONObject response = new JSONObject(result);
			    	
					ListView lView = PollsListTaskController.this.getContext().getListView();
					lView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		            lView.setDividerHeight(10);
			    	
					// A response that is not a JSON object throws one step earlier, so no adapter
					// is created and the list keeps its previous one.
					ArchiveAdapter adapter = new ArchiveAdapter(PollsListTaskController.this.getContext(),
							response);
					PollsListTaskController.this.getController().setAdapter(adapter);
					lView.setAdapter(adapter);
			    	// The same adapter object also handles row clicks.
			    	lView.setOnItemClickListener(adapter);
			    	
				} catch (Exception e) {
					this.doError();
				}
			}
			
			@Override
			protected void onPreExecute() {
				if(!bg){
					PollsListTaskController.this.getController().showSpinner(
							PollsListTaskController.this.getContext().getString(R.string.load_string));
				}
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(PollsListTaskController.this.getContext(), 
						PollsListTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
