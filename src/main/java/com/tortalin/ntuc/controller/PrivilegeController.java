/*
 * Connects a PrivilegeActivity to the shared merchants controller. showContent and Refresh each
 * build a new PrivilegeTaskController on this controller and execute it with the url.
 * likeNtucFacebook asks the given social feed to log in when no signed-in user is found. Search
 * and showMap do nothing.
 */
package com.tortalin.ntuc.controller;

import android.content.Context;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.social.SocailUser;
import com.tortalin.ntuc.social.SocialFeedImp;
import com.tortalin.ntuc.taskController.PrivilegeTaskController;
import com.tortalin.ntuc.ui.PrivilegeActivity;

public class PrivilegeController extends MerchantsController {

	public PrivilegeController(PrivilegeActivity context) {
		super(context);
	}

	@Override
	public Context getContext(){
		return this.mContext;
	}

	@Override
	public void showContent(String url) {
		PrivilegeTaskController taskController = new PrivilegeTaskController(this);
		taskController.execute(url);				
	}

	@Override
	public void Search() {
		
	}

	@Override
	public void Refresh(String url) {
		// Works like showContent, except that true is passed as the task's second constructor
		// argument.
		PrivilegeTaskController taskController = new PrivilegeTaskController(this, true);
		taskController.execute(url);
	}

	@Override
	public void showMap() {
		
	}
	
	public void likeNtucFacebook(SocialFeedImp ffeedImp){
		SocailUser fUser = ffeedImp.getUserProfile(mContext);
		
		boolean flogined = false;
		
		if(fUser!=null){
			String fString = fUser.userName;
			if(fString!=null)
				flogined = true;
		}
		
		// Ask the user to log in when no profile with a user name is available
		if(flogined==false)
			ffeedImp.login(mContext);
	}
	


}
