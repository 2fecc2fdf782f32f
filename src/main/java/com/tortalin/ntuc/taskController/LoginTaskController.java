/*
 * Declares a task controller whose constructor takes an Activity and keeps none of it.
 */
package com.tortalin.ntuc.taskController;

import android.app.Activity;

public class LoginTaskController{

	public LoginTaskController(Activity activity){
	}
}
