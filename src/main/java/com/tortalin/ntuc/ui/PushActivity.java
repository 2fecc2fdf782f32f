/*
 * Hosts fragments in the activity_push layout and reads a "tab" string extra from the launching
 * intent. If that extra is absent, initView finishes the activity at once. On back, when exactly
 * one back-stack entry remains, the activity is finished before the default back handling still
 * runs.
 */
package com.tortalin.ntuc.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.tortalin.ntuc.R;

public class PushActivity extends FragmentActivity{
	private FragmentManager fragmentManager;
	private String fragment_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);
		fragmentManager = getSupportFragmentManager();
		try{
			// getExtras() returns null when the intent carries no extras; the catch turns that, or
			// any other failure, into a null tab, which initView treats as nothing to show.
			fragment_tab = getIntent().getExtras().getString("tab");
		}	catch (Exception e) {
			fragment_tab = null;
		}

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		try {
			if (fragmentManager.getBackStackEntryCount() == 1) {
				onBackButtonClick();
				finish();
			}
		} catch (Exception e) {
		}
		super.onBackPressed();
	}
	
	protected void initView() {
		if(fragment_tab==null){
			finish();
		}
	}

	private void onBackButtonClick() {

	}
}
