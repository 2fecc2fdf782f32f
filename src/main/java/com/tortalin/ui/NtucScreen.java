/*
 * Base activity that caches the App in onCreate and sets app.mode to 1 while resumed and to 0
 * after pause; subclasses supply the home, refresh and content-loading actions.
 */
package com.tortalin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tortalin.ntuc.App;

public abstract class NtucScreen extends Activity implements NtucApp{
	protected App app;
	@Override
	public App getApp() {
		return app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app =(App) getApplication();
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
	public abstract void onHomeClick(View view) ;
	public abstract void onRefreshClick(View view) ;
	public abstract void showContent(String url);

}
