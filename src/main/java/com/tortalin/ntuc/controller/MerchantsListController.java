/*
 * Drives the merchant list: it loads, refreshes and updates the list through
 * MerchantsListTaskController, and adds further pages through MerchantsMoreTaskController. It
 * hands the adapter's JSON data to the map and augmented-reality screens and applies vote results
 * to the adapter. showMap, showAR and setVoteData all cast the inherited adapter field to
 * MerchantsAdapter.
 */
package com.tortalin.ntuc.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.adapter.MerchantsAdapter;
import com.tortalin.ntuc.taskController.MerchantsListTaskController;
import com.tortalin.ntuc.taskController.MerchantsMoreTaskController;
import com.tortalin.ntuc.ui.Mapview;
import com.tortalin.ntuc.ui.MerchantsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mixare.MixView;

public class MerchantsListController extends MerchantsController {

	public MerchantsListController(MerchantsActivity context) {
		super(context);

	}

	@Override
	public MerchantsActivity getContext() {
		return (MerchantsActivity) mContext;
	}

	@Override
	public void showContent(String url) {

		Log.d("Merchants controller", url);
		// false marks a first load, while Refresh and UpdateLocation pass true.
		MerchantsListTaskController taskController = new MerchantsListTaskController(
				this, false);
		taskController.execute(url);

	}

	@Override
	public void Refresh(String url) {
		MerchantsListTaskController taskController = new MerchantsListTaskController(
				this, true);
		taskController.execute(url);
	}

	/**
	 * Runs the same refresh-flagged task as Refresh with the URL it is given.
	 */
	public void UpdateLocation(String url) {
		MerchantsListTaskController taskController = new MerchantsListTaskController(
				this, true);
		taskController.execute(url);

	}

	@Override
	public void Search() {

		Bundle bundle = new Bundle();
		// Puts subtag_cat under SUB_TAG, whereas CategoriesController puts the activity's tag
		// there.
		bundle.putString("SUB_TAG", getContext().subtag_cat);
		bundle.putString("TAG", "search");
		getContext().startSearch(null, false, bundle, false);

	}

	@Override
	public void showMap() {
		// Sends every item the adapter holds to Mapview as the "items" JSON array.
		JSONArray merArray = ((MerchantsAdapter) adapter).getData();
		Bundle bundle = new Bundle();
		bundle.putString("items", merArray.toString());

		Intent intent = new Intent(getContext(), Mapview.class);
		intent.putExtras(bundle);
		getContext().startActivity(intent);

	}

	public void loadMore(String url) {
		MerchantsMoreTaskController taskController = new MerchantsMoreTaskController(
				this);
		taskController.execute(url);

	}

	public void setVoteData(JSONObject voteObject) {

		// With no adapter the vote result is dropped; otherwise the row data is updated and the
		// list is redrawn.
		if (adapter != null) {

			Log.d("got adapter", "got");

			((MerchantsAdapter) adapter).renewData(voteObject);
			((MerchantsAdapter) adapter).notifyDataSetChanged();
		}
	}

	public void showAR() {

		// Passes the merchants and the adapter's colorArray as JSON text to MixView, and any
		// exception stops the screen from opening.
		try {
			JSONArray merArray = ((MerchantsAdapter) adapter).getData();
			JSONArray colorArray = ((MerchantsAdapter) adapter).colorArray;
			Intent intent = new Intent(getContext(), MixView.class);
			Bundle bundle = new Bundle();
			bundle.putString("merchants", merArray.toString());
			bundle.putString("color", colorArray.toString());
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		} catch (Exception e) {

		}

	}

}
