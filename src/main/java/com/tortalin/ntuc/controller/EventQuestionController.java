/*
 * Drives the event question screen: showContent starts two separate tasks, one loading the event's
 * questions from the given URL and one loading the user's question list from the activity's
 * udidUrlString. Refresh reloads only the questions, with the refresh flag set, and
 * refreshUserQestion reloads only the user's list.
 */
package com.tortalin.ntuc.controller;

import android.content.Context;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.taskController.EventQuestionTaskController;
import com.tortalin.ntuc.taskController.UserQuestionListTaskController;
import com.tortalin.ntuc.ui.EventQuestionActivity;

public class EventQuestionController extends MerchantsController {

	public EventQuestionController(EventQuestionActivity activity) {
		super(activity);
	}

	@Override
	public Context getContext() {
		// Returns the base context without a cast, so callers cast it to EventQuestionActivity
		// themselves.
		return mContext;
	}

	@Override
	public void showContent(String url) {
		// get question

		EventQuestionTaskController taskController = new EventQuestionTaskController(
				this);
		taskController.execute(url);

		UserQuestionListTaskController userQuestionTaskController = new UserQuestionListTaskController(
				this);
		// This second request ignores url and uses udidUrlString, and nothing here orders the two
		// tasks against each other.
		userQuestionTaskController
				.execute(((EventQuestionActivity) getContext()).udidUrlString);

	}

	@Override
	public void Search() {

	}

	/**
	 * Reloads the user's question list from the activity's udidUrlString.
	 */
	public void refreshUserQestion(String url) {
		UserQuestionListTaskController userQuestionTaskController = new UserQuestionListTaskController(
				this);
		userQuestionTaskController
				.execute(((EventQuestionActivity) getContext()).udidUrlString);

	}

	@Override
	public void Refresh(String url) {
		EventQuestionTaskController taskController = new EventQuestionTaskController(
				this, true);
		taskController.execute(url);
	}

	@Override
	public void showMap() {

	}
}
