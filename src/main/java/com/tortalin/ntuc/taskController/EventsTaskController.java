/*
 * Loads the event list and binds it to the screen's ListView, with the adapter also handling row
 * taps. It then tells the activity whether the list is empty. The spinner appears only when bg is
 * false. onRefreshCompleted runs before parsing, and a null or unreadable body shows the
 * load_error toast.
 */
package com.tortalin.ntuc.taskController;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.EventsAdapter;
import com.tortalin.ntuc.controller.EventsController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class EventsTaskController extends MerchantsTaskController {

	/**
	 * Set to true through the second constructor to load without the spinner.
	 */
	private boolean bg = false;

	public EventsTaskController(EventsController controller) {
		super(controller);
	}

	public EventsTaskController(EventsController controller, boolean b) {
		super(controller);
		this.bg = b;
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				if(!bg){
					EventsTaskController.this.getController().hideSpinner();
				}
				// Runs before the parse, so it is reached on success and on failure alike.
				EventsTaskController.this.getContext().onRefreshCompleted();
				try {
					JSONObject response = new JSONObject(result);
					ListView lView = EventsTaskController.this.getContext().getListView();
					lView.setDivider(new ColorDrawable(Color.TRANSPARENT));
					// Transparent dividers 10 px high leave a gap between events.
					lView.setDividerHeight(10);

					EventsAdapter adapter = new EventsAdapter(EventsTaskController.this.getContext(),
							response);
					EventsTaskController.this.getController().setAdapter(adapter);
					lView.setAdapter(adapter);
					lView.setOnItemClickListener(adapter);

					// tell the user when there is no event at the moment
					EventsTaskController.this.getContext().setEmptyView(
							EventsTaskController.this.getContext().getString(R.string.events_emptytext),
							adapter.getCount() == 0);

				} catch (Exception e) {
					// Also reached when building the adapter or setEmptyView throws; the empty
					// text may then be left as it was.
					this.doError();
				}
			}

			@Override
			protected void onPreExecute() {
				if(!bg){
					EventsTaskController.this.getController().showSpinner(
							EventsTaskController.this.getContext().getString(R.string.load_string));
				}
			}

			@Override
			protected void onFailExecute() {

			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(EventsTaskController.this.getContext(),
						EventsTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
