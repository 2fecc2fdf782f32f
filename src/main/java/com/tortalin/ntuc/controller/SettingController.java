/*
 * Backs the settings screen. goHomepage returns home from the SettingActivity and getContext
 * returns that activity, while Refresh and showContent do nothing.
 */
package com.tortalin.ntuc.controller;

import android.content.Context;

import com.tortalin.ntuc.NtucController;
import com.tortalin.ntuc.ui.SettingActivity;
import com.tortalin.ntuc.util.FunctionUtil;

public class SettingController extends NtucController {

	public SettingController(SettingActivity context) {
		this.context = context;
	}
	
	private SettingActivity context;

	@Override
	public void goHomepage() {
		FunctionUtil.goHome(this.context);		
	}

	@Override
	public void Refresh(String url) {
		
	}
	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void showContent(String url) {
		
	}

}
