/*
 * Drives the events list: content is loaded and refreshed through EventsTaskController, with the
 * refresh version passing true; search and map do nothing.
 */
package com.tortalin.ntuc.controller;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.taskController.EventsTaskController;
import com.tortalin.ntuc.ui.EventsActivity;

public class EventsController extends MerchantsController {

	public EventsController(EventsActivity activity) {
		super(activity);
	}

	@Override
	public EventsActivity getContext() {
		return (EventsActivity) mContext;
	}

	@Override
	public void showContent(String url) {

		EventsTaskController taskController = new EventsTaskController(this);
		taskController.execute(url);

	}

	@Override
	public void Search() {

	}

	@Override
	public void Refresh(String url) {
		// Built with true to mark a refresh, while showContent uses the one-argument constructor.
		EventsTaskController taskController = new EventsTaskController(this,
				true);
		taskController.execute(url);
	}

	@Override
	public void showMap() {

	}
}
