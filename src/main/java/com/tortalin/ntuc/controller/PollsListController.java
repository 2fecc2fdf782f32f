/*
 * Drives the polls list: content is loaded and refreshed through PollsListTaskController, and vote
 * results are passed to the list's adapter; map and search do nothing.
 */
package com.tortalin.ntuc.controller;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.adapter.ArchiveAdapter;
import com.tortalin.ntuc.taskController.PollsListTaskController;
import com.tortalin.ntuc.ui.PollsActivity;

import org.json.JSONObject;

public class PollsListController extends MerchantsController {

	public PollsListController(PollsActivity context) {
		super(context);
	}

	@Override
	public void showContent(String url) {
		PollsListTaskController taskController = new PollsListTaskController(
				this);
		taskController.execute(url);
	}

	@Override
	public void Refresh(String url) {
		// Built with true to mark a refresh, while showContent uses the one-argument constructor.
		PollsListTaskController taskController = new PollsListTaskController(
				this, true);
		taskController.execute(url);
	}

	@Override
	public PollsActivity getContext() {
		return (PollsActivity) mContext;
	}

	@Override
	public void showMap() {

	}

	/**
	 * Casts the inherited adapter to ArchiveAdapter and passes the vote result to its renewData.
	 */
	public void setVoteData(JSONObject voteObject) {

		((ArchiveAdapter) adapter).renewData(voteObject);

	}

	@Override
	public void Search() {

	}
}
