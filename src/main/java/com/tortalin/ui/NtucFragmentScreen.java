/*
 * Tabbed activity whose pages come from a ViewPager backed by an NtucFragmentAdapter. The title
 * and tab labels are parsed from the JSON menu string in the intent extra "menu_value", and the
 * fragment for each page comes from the controller returned by getViewController. Fragments that
 * implement FragmentReceiver.Receiver are registered on a shared FragmentReceiver and removed when
 * the adapter destroys them. The activity sets app.mode to 1 while resumed and to 0 on pause.
 */
package com.tortalin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tortalin.controller.NtucFragmentActivityController;
import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.NtucFragmentAdapter;
import com.tortalin.ntuc.receiver.FragmentReceiver;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.RadioPageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NtucFragmentScreen extends FragmentActivity implements NtucApp {
	protected RelativeLayout fragment_layout;
	protected Handler handler; 
	protected FragmentReceiver receivers;
	protected NtucFragmentAdapter adapter;
	protected ViewPager viewPager;
	protected Button titleButton;
	protected String transitString;
	protected PageIndicator pIndicator;
	protected NtucFragmentActivityController controller;
	protected App app;
	protected String[] tabStrings;

	@Override
	public App getApp() {
		return app;
	}

	protected abstract void setBackground();
	public abstract void pageChanged();

	protected abstract NtucFragmentActivityController getViewController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchants_fragment_screen);
		fragment_layout = (RelativeLayout) findViewById(R.id.fragment_layout);
		setBackground();
		app =(App) getApplication();
		// The controller is obtained before the pager is built because the adapter asks it for
		// each fragment.
		controller = getViewController();
		// receivers must exist before initPager, since the adapter registers fragments on it.
		initComponent();
		titleButton = (Button) findViewById(R.id.title);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pIndicator = (RadioPageIndicator) findViewById(R.id.indicator);
		// This runs after titleButton and the pager views are found, since setBaseView writes the
		// title and initPager attaches the adapter and indicator.
		initPager();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void initComponent() {
		handler = new Handler();
		receivers = new FragmentReceiver(handler);
	}

	protected void initPager() {
		setBaseView();
		adapter = new NtucFragmentAdapter(getSupportFragmentManager()) {
			@Override
			public String getTitle(int position) {
				return tabStrings[position];
			}

			@Override
			protected Fragment getFragment(int i) {
				Fragment fragment = getController().getFragemnt(i);
				try {
					// A fragment that does not implement Receiver fails the cast; the exception is
					// swallowed and the fragment is returned unregistered.
					receivers.setReceiver((FragmentReceiver.Receiver) fragment);
				} catch (Exception e) {
					
				}
				return fragment;
			}

			@Override
			protected void destroyFragment(FragmentReceiver.Receiver fragment) {
				try {
					receivers.removeReceiver(fragment);
				} catch (Exception e) {

				}

			}
		};
		// One page per category entry; for example, a three-element category array gives three
		// tabs.
		adapter.setCount(tabStrings.length);
		viewPager.setAdapter(adapter);
		pIndicator.setViewPager(viewPager);
	}

	protected void setBaseView() {
		try {
			Intent intent = this.getIntent();
			transitString = intent.getExtras().getString("menu_value");
			JSONObject menu = new JSONObject(transitString);
			String titleString = menu.getString("title");
			titleButton.setText(titleString);

			JSONArray category = menu.getJSONArray("category");
			int size = category.length();
			 tabStrings = new String[size];
			for (int i = 0; i < size; i++) {
				String tString = category.getJSONObject(i).getString(
						"f_title");
				// Only the first character is capitalized and empty titles are left as they are;
				// for example, "food" becomes "Food".
				tabStrings[i]=tString.length() == 0 ? tString : tString.substring(0, 1).toUpperCase() + tString.substring(1);
			}
		} catch (Exception e) {
			
		}
	}

	public NtucFragmentActivityController getController() {
		return controller;
	}

	public void onHomeClick(View view) {
		controller.goHomepage();
	}

	public void onActionClick(View view) {
		controller.actionEvent(view);
	}
	public void addButton(String btnString) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.mode=1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.mode=0;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
