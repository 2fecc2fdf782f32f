/*
 * Abstract base whose subclasses each build and return a FragmentTask through creatTask.
 */
package com.tortalin.controller;

import com.tortalin.ntuc.task.FragmentTask;

public abstract class ListFragmentController {

	
	
	public abstract FragmentTask creatTask();
}
