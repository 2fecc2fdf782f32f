/*
 * Drives the merchant tab screen: it builds each tab's fragment from that tab's category data on
 * the activity and sends the account button to either the account screen or a login, depending on
 * the login type. actionEvent does nothing.
 */
package com.tortalin.ntuc.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tortalin.controller.NtucFragmentActivityController;
import com.tortalin.ntuc.fragment.CategoriesFragment;
import com.tortalin.ntuc.fragment.MerchantsFragment;
import com.tortalin.ntuc.ui.AccountFragmentActivity;
import com.tortalin.ntuc.ui.PAOMerchantsActivity;
import com.tortalin.ntuc.util.FunctionUtil;

public class PAOMerchantsController extends NtucFragmentActivityController {

	public PAOMerchantsController(PAOMerchantsActivity context) {
		super(context);
	}

	@Override
	public Fragment getFragemnt(final int tabid) {

		String tranString = getContext().getTabCat(tabid);
		Bundle bundle = new Bundle();
		bundle.putString("data", tranString);

		Fragment fragment = null;

		if (tranString != null) {
			if (tabid == 0) {
				fragment = new MerchantsFragment();
				fragment.setArguments(bundle);
				return fragment;
			}

			else if (tabid == 1) {
				fragment = new CategoriesFragment();
				fragment.setArguments(bundle);
				return fragment;
			}

		}

		fragment = new Fragment();
		return fragment;

	}

	@Override
	public PAOMerchantsActivity getContext() {
		return (PAOMerchantsActivity) mContext;
	}

	@Override
	public void actionEvent(final View view) {

	}

	@Override
	public void accountClick() {

		try {

			// An account of type 0 that is logged in, or any other account type, opens the account
			// screen; a type 0 account that is not logged in goes to ulogin(). If lstatus is null,
			// the exception is caught and nothing happens.
			if (getApp().lstatus.acc_type == 0) {

				if (getApp().lstatus.ulloggedin) {

					// go to profile
					Intent intent = new Intent(getContext(),
							AccountFragmentActivity.class);
					Bundle bundle = new Bundle();

					// The account screen reads its menu from the text produced by
					// generateAccountData, stored under "menu_value".
					bundle.putString("menu_value",
							FunctionUtil.generateAccountData());
					intent.putExtras(bundle);
					getContext().startActivity(intent);

				} else {
					ulogin();
				}
			} else {
				// other login
				Intent intent = new Intent(getContext(),
						AccountFragmentActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("menu_value",
						FunctionUtil.generateAccountData());
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}

		} catch (Exception e) {

		}
	}

}
