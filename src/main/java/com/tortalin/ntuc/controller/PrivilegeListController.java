/*
 * Connects a PrivilegeListActivity to the shared merchants controller. showContent runs a new
 * PrivilegeListTaskController on the url, and Refresh does the same with true as the task's second
 * argument. Search and showMap do nothing.
 */
package com.tortalin.ntuc.controller;

import android.content.Context;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.taskController.PrivilegeListTaskController;
import com.tortalin.ntuc.ui.PrivilegeListActivity;

public class PrivilegeListController extends MerchantsController {

	public PrivilegeListController(PrivilegeListActivity activity) {
		super(activity);
	}
	
	@Override
	public Context getContext(){
		return this.mContext;
	}

	@Override
	public void showContent(String url) {
		// A new task is built on every call.
		PrivilegeListTaskController taskController = new PrivilegeListTaskController(this);
		taskController.execute(url);				
	}

	@Override
	public void Search() {
		
	}

	@Override
	public void Refresh(String url) {
		PrivilegeListTaskController taskController = new PrivilegeListTaskController(this,true);
		taskController.execute(url);
	}

	@Override
	public void showMap() {
		
	}

}
