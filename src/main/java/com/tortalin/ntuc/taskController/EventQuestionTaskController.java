/*
 * Loads the questions of an event and lists them in the screen's ListView. It follows the same
 * flow as the other list loaders: a spinner unless bg is set, onRefreshCompleted whatever the
 * outcome, and the load_error toast when the body is null or cannot be parsed or bound.
 */
package com.tortalin.ntuc.taskController;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.EventQuestionAdapter;
import com.tortalin.ntuc.controller.EventQuestionController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class EventQuestionTaskController extends MerchantsTaskController {

	/**
	 * True when built with the second constructor, which loads without showing the spinner.
	 */
	private boolean bg = false;

	public EventQuestionTaskController(EventQuestionController controller) {
		super(controller);
	}

	public EventQuestionTaskController(EventQuestionController controller, boolean b) {
		super(controller);
		this.bg = b;
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				if(!bg){
					EventQuestionTaskController.this.getController().hideSpinner();
				}
				// Runs before parsing, so the screen's refresh state ends even when the load
				// fails.
				EventQuestionTaskController.this.getContext().onRefreshCompleted();
				try {
					JSONObject response = new JSONObject(result);
					ListView lView = EventQuestionTaskController.this.getContext().getListView();
					lView.setDivider(new ColorDrawable(Color.TRANSPARENT));
					// Dividers 15 px high, transparent, space the rows apart.
					lView.setDividerHeight(15);

					// questions are only listed, a row has no action
					EventQuestionAdapter adapter = new EventQuestionAdapter(EventQuestionTaskController.this.getContext(),
							response);
					EventQuestionTaskController.this.getController().setAdapter(adapter);
					lView.setAdapter(adapter);

				} catch (Exception e) {
					this.doError();
				}
			}

			@Override
			protected void onPreExecute() {
				if(!bg){
					EventQuestionTaskController.this.getController().showSpinner(
							EventQuestionTaskController.this.getContext().getString(R.string.load_string));
				}
			}

			@Override
			protected void onFailExecute() {

			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(EventQuestionTaskController.this.getContext(),
						EventQuestionTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
