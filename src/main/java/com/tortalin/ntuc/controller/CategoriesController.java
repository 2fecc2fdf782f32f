/*
 * Controls the category list: content is loaded and refreshed through CategoryTaskController, and
 * search opens the platform search with the current tag; showMap does nothing.
 */
package com.tortalin.ntuc.controller;

import android.os.Bundle;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.taskController.CategoryTaskController;
import com.tortalin.ntuc.ui.CategoriesActivity;

public class CategoriesController extends MerchantsController {

	public CategoriesController(CategoriesActivity context) {
		super(context);

	}

	@Override
	public CategoriesActivity getContext() {
		return (CategoriesActivity) mContext;
	}

	@Override
	public void showContent(String url) {

		CategoryTaskController taskController = new CategoryTaskController(this);
		taskController.execute(url);

	}

	@Override
	public void Refresh(String url) {
		// Uses the same task as showContent, but it is built with true, which marks this run as a
		// refresh.
		CategoryTaskController taskController = new CategoryTaskController(this,
				true);
		taskController.execute(url);
	}

	@Override
	public void Search() {

		// The search data carries the activity's tag under SUB_TAG and the literal "search" under
		// TAG.
		Bundle bundle = new Bundle();

		bundle.putString("SUB_TAG", getContext().tag);
		bundle.putString("TAG", "search");

		// startSearch is called with no starting query, no preselected text, the bundle as app
		// search data, and not as a global search.
		getContext().startSearch(null, false, bundle, false);
	}

	@Override
	public void showMap() {
	}

}
