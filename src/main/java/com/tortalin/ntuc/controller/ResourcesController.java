/*
 * Drives the resource screen. showContent and Refresh run a new ResourceTaskController on the url,
 * with false or true as its second argument. One progress dialog, built in the constructor, is
 * shown, hidden or dismissed through the spinner methods.
 */
package com.tortalin.ntuc.controller;

import android.app.ProgressDialog;
import android.content.Context;

import com.tortalin.ntuc.NtucController;
import com.tortalin.ntuc.taskController.ResourceTaskController;
import com.tortalin.ntuc.ui.ResourceActivity;
import com.tortalin.ntuc.util.FunctionUtil;

public class ResourcesController extends NtucController {

	public ResourcesController(ResourceActivity mcontext) {
		this.context = mcontext;
		// Built after context is set, since the dialog is made for that activity; the field is
		// final, so it is created only here.
		mDialogSpinner = FunctionUtil.dialogProgressSpinner(this.context, "Loading", true);
		
	}
	
	private ResourceActivity context;
	protected final ProgressDialog mDialogSpinner;
	
	@Override
	public void goHomepage() {
		FunctionUtil.goHome(this.context);		
	}

	@Override
	public void Refresh(String url) {
		ResourceTaskController resourceTaskController = new ResourceTaskController(this,true);
		resourceTaskController.execute(url);		
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void showContent(String url) {
    	ResourceTaskController resourceTaskController = new ResourceTaskController(this,false);
		resourceTaskController.execute(url);
	}

	public void showSpinner(String message) {
		mDialogSpinner.setMessage(message);
		mDialogSpinner.show();
	}
	
    public void hideSpinner() {
        // Hides only a showing dialog; unlike dismissSpinner, hiding keeps the dialog for a later
        // showSpinner.
        if (mDialogSpinner.isShowing()) {
            mDialogSpinner.hide();
        }
    }
    
    public void dismissSpinner() {
    	mDialogSpinner.dismiss();
    }

}
