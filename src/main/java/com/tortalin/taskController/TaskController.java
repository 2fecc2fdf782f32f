/*
 * Base for tasks that run through execute(url); the constructor stores the controller and caches
 * its context before any subclass code uses either.
 */
package com.tortalin.taskController;

import android.content.Context;

import com.tortalin.ntuc.NtucController;

public abstract class TaskController {
	protected NtucController ncontroller;
	protected Context mContext;
	public abstract void execute(String url);
	public abstract NtucController getController() ;
	public abstract Context getContext();
	
	public TaskController(NtucController controller) {
		ncontroller=controller;
		mContext=controller.getContext();
	}

}
