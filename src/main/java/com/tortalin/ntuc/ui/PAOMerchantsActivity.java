package com.tortalin.ntuc.ui;

import com.tortalin.controller.NtucFragmentActivityController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.PAOMerchantsController;
import com.tortalin.ui.NtucFragmentScreen;

import org.json.JSONObject;

public class PAOMerchantsActivity extends NtucFragmentScreen {

	@Override
	protected NtucFragmentActivityController getViewController() {
		return new PAOMerchantsController(this);
	}

	@Override
	public void pageChanged() {

	}

	/**
	 * the menu category of a tab (it holds f_title), as a JSON string
	 * 
	 * @param tab
	 * @return null when the menu has no such tab
	 */
	public String getTabCat(int tab) {
		try {
			JSONObject menu = new JSONObject(transitString);
			return menu.getJSONArray("category").getJSONObject(tab).toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void setBackground() {
		fragment_layout.setBackgroundResource(R.drawable.screen_bg);
	}
}
