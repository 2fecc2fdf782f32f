/*
 * Narrows TaskController for merchant screens: getController and getContext cast the stored fields
 * to MerchantsController and MerchantsScreen, and throw ClassCastException if they hold other
 * types.
 */
package com.tortalin.taskController;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ui.MerchantsScreen;

public abstract class MerchantsTaskController extends TaskController{
	public MerchantsTaskController(MerchantsController controller) {
		super(controller);
	}
	@Override
	public MerchantsController getController() {
		return  (MerchantsController) ncontroller;
	}
	@Override 
	public MerchantsScreen getContext() {
		return (MerchantsScreen) mContext;
	}
	
}
