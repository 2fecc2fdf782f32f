/*
 * Loads a merchant list from a URL and shows it in the context's ListView through a
 * MerchantsAdapter built from the JSON object response. execute creates a NtucTask. Its
 * onPreExecute shows a loading spinner, and its onPostExecute hides it, signals refresh completion
 * on the context, styles the list and installs the adapter on both the list and the controller.
 * The background flag is fixed in the constructor and tested in both callbacks, so the spinner is
 * either shown and hidden or left alone entirely. Any exception while parsing or binding ends in
 * the load error toast through doError.
 */
package com.tortalin.ntuc.taskController;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.MerchantsAdapter;
import com.tortalin.ntuc.controller.MerchantsListController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.MerchantsActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class MerchantsListTaskController extends MerchantsTaskController {

	/**
	 * When true, neither callback touches the spinner; both test the same flag so a show is always
	 * paired with a hide.
	 */
	private boolean background = false;
	
	public MerchantsListTaskController(MerchantsListController controller,boolean back) {
		super(controller);
		background = back;
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				if(!background){
					MerchantsListTaskController.this.getController().hideSpinner();
				}
				// Runs before the try, so refresh completion is signalled even when the response
				// fails to parse.
				MerchantsListTaskController.this.getContext().onRefreshCompleted();
				try {
					JSONObject response = new JSONObject(result);
			    	
					ListView lView = MerchantsListTaskController.this.getContext().getListView();
					lView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		            lView.setDividerHeight(15);
		            
		            // The context must be a MerchantsActivity; any other type throws
		            // ClassCastException here, which the catch turns into the error toast.
		            String sub_tag = ((MerchantsActivity)MerchantsListTaskController.this.getContext()).subtag_cat;
		            String tag = ((MerchantsActivity)MerchantsListTaskController.this.getContext()).tag_cat;
		            
		            // a sub category takes precedence over the main category
		            if(sub_tag != null){
		            	tag = sub_tag;
		            }
			    	
					// Example: tag_cat "food" and subtag_cat "cafe" give the adapter "cafe"; with
					// subtag_cat null it gets "food".
					MerchantsAdapter adapter = new MerchantsAdapter(MerchantsListTaskController.this.getContext(),
							response,tag);
					
					// MerchantsMoreTaskController later casts getAdapter to MerchantsAdapter, so
					// the controller must hold an adapter of this type.
					MerchantsListTaskController.this.getController().setAdapter(adapter);
					lView.setAdapter(adapter);
			    	lView.setOnItemClickListener(adapter);
			    	
			    	adapter.checkQR();
			    	
				} catch (Exception e) {
					// Inside the anonymous class, this is the task, so its own doError override
					// runs.
					this.doError();
				}
			}
			
			@Override
			protected void onPreExecute() {
				if(!background){
					MerchantsListTaskController.this.getController().showSpinner(
							MerchantsListTaskController.this.getContext().getString(R.string.load_string));
				}
				
			}
			
			@Override
			protected void onFailExecute() {
				
			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(MerchantsListTaskController.this.getContext(), 
						MerchantsListTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
