/*
 * Loads the category list for CategoriesActivity and binds it to the screen's ListView. When bg is
 * set, the load is silent and no spinner is shown or hidden. onRefreshCompleted is called before
 * the body is parsed, whatever the outcome. A null or unparsable body, or an adapter that throws,
 * ends in the load_error toast.
 */
package com.tortalin.ntuc.taskController;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.CategoreAdapter;
import com.tortalin.ntuc.controller.CategoriesController;
import com.tortalin.ntuc.task.NtucTask;
import com.tortalin.ntuc.ui.CategoriesActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.taskController.MerchantsTaskController;

import org.json.JSONObject;

public class CategoryTaskController extends MerchantsTaskController {

	/**
	 * Set only by the second constructor; true marks a background refresh.
	 */
	private boolean bg = false;

	public CategoryTaskController(CategoriesController controller) {
		super(controller);
	}

	public CategoryTaskController(CategoriesController controller, boolean b) {
		super(controller);
		this.bg = b;
	}

	@Override
	public void execute(String url) {
		NtucTask task = new NtucTask(){

			@Override
			protected void onPostExecute(String result) {
				if(!bg){
					CategoryTaskController.this.getController().hideSpinner();
				}
				CategoryTaskController.this.getContext().onRefreshCompleted();
				try {
					JSONObject response = new JSONObject(result);
					ListView lView = CategoryTaskController.this.getContext().getListView();
					lView.setDivider(new ColorDrawable(Color.TRANSPARENT));
					// Transparent dividers 10 px high act as a gap between rows.
					lView.setDividerHeight(10);

					// the activity's tag (merchants / direct) goes on to the merchants list
					CategoreAdapter adapter = new CategoreAdapter(CategoryTaskController.this.getContext(),
							response, ((CategoriesActivity) CategoryTaskController.this.getContext()).tag);
					CategoryTaskController.this.getController().setAdapter(adapter);
					// The adapter is also the item click listener, so row taps are handled where
					// the rows are built.
					lView.setAdapter(adapter);
					lView.setOnItemClickListener(adapter);

				} catch (Exception e) {
					this.doError();
				}
			}

			@Override
			protected void onPreExecute() {
				if(!bg){
					CategoryTaskController.this.getController().showSpinner(
							CategoryTaskController.this.getContext().getString(R.string.load_string));
				}
			}

			@Override
			protected void onFailExecute() {

			}

			@Override
			protected void doError() {
				FunctionUtil.toastMessage(CategoryTaskController.this.getContext(),
						CategoryTaskController.this.getContext().getString(R.string.load_error));
			}
		};
		task.execute(url);
	}
}
