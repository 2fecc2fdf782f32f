/*
 * Drives the account screen: it gives the activity the fragment for each tab, opens a drop-down
 * list on an action click, and clears the login state before logging out.
 */
package com.tortalin.ntuc.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tortalin.controller.NtucFragmentActivityController;
import com.tortalin.ntuc.fragment.LinkPointFragment;
import com.tortalin.ntuc.fragment.ProfileFragment;
import com.tortalin.ntuc.ui.AccountFragmentActivity;
import com.tortalin.ntuc.widget.DropListView;

public class AccountFragmentActivityController extends
		NtucFragmentActivityController {

	public AccountFragmentActivityController(AccountFragmentActivity context) {
		super(context);
	}

	@Override
	public AccountFragmentActivity getContext() {
		return (AccountFragmentActivity) mContext;
	}

	@Override
	public Fragment getFragemnt(final int tabid) {
		Fragment fragment = null;

		if (tabid == 0) {
			fragment = new LinkPointFragment();
			fragment.setArguments(new Bundle());
		} else if (tabid == 1) {
			fragment = new ProfileFragment();
			fragment.setArguments(new Bundle());
		}

		return fragment;

	}

	@Override
	public void actionEvent(final View view) {

		// The drop list is built once, anchored to the first view passed in, and then kept on the
		// activity and reused on later clicks.
		if (getContext().dropListView == null) {

			getContext().dropListView = new DropListView(view);
		}
		getContext().dropListView.show();

	}

	@Override
	public void accountClick() {

		// Clears the login status and NRIC held on the app object before asking the activity to
		// log out.
		getApp().lstatus = null;
		getApp().NRIC = null;

		getContext().logout();
	}
}
