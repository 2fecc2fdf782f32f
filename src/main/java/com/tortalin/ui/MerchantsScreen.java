/*
 * Activity base for merchant lists. It inflates the merchants layout and wires up the
 * pull-to-refresh list, buttons and status bars, then lets subclasses fill in data and views.
 * Loading, refreshing, map, search and home actions all go through the MerchantsController
 * returned by getController. Content is fetched once, on the first resume with an available
 * network; without a network a dialog is shown and the next resume tries again.
 */
package com.tortalin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class MerchantsScreen extends NtucScreen implements NtucApp {
	protected RelativeLayout screenLayout;
	protected LinearLayout topStatusLayout;
	protected LinearLayout bottomStatusLayout;

	protected Button titleButton;
	protected TextView actionTitle;
	protected PullToRefreshListView pullToRefreshView;

	protected ImageButton mapButton, search_button;
	protected ImageView search_separator, map_separator;
	protected boolean loaded;
	protected String url;
	protected MerchantsController controller;
	protected ImageView left_d;
	protected TextView emptyView;
	protected abstract void setBackground();
	protected abstract void initData();
	protected abstract void initView();
	protected abstract void setTopStatus(LinearLayout topStatusLayout);
	protected abstract void setBottomStatus(LinearLayout bottomStatusLayout);
	public abstract MerchantsController getController();
	public abstract String initUrl();
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	protected final int DIALOG_NETWORK=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.merchants_screen);
		screenLayout = (RelativeLayout) findViewById(R.id.screen_layout);
		topStatusLayout = (LinearLayout) findViewById(R.id.topstatusbar);
		bottomStatusLayout = (LinearLayout) findViewById(R.id.bottomstatusbar);
		setBackground();
		
		actionTitle = (TextView) findViewById(R.id.actiontitle_view);
		emptyView = (TextView) findViewById(R.id.empty_view);
		left_d= (ImageView) findViewById(R.id.left_d);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.merchant_listview);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull gesture takes the same path as the refresh button, with no view.
				onRefreshClick(null);
			}
		});
		pullToRefreshView.setDisableScrollingWhileRefreshing(true);
		mapButton = (ImageButton) findViewById(R.id.btn_map);
		search_button = (ImageButton) findViewById(R.id.search_button);
		search_separator = (ImageView) findViewById(R.id.search_separator);
		map_separator = (ImageView) findViewById(R.id.map_separator);
		// All views are looked up before getController, initData and initView run, so subclasses
		// can use them there.
		controller = getController();
		initData();
		initView();
		setTopStatus(topStatusLayout);
		setBottomStatus(bottomStatusLayout);
		// Cleared here so that the first onResume triggers a load.
		loaded=false;
	}
	public void setEmptyView(String text,boolean visable){
		emptyView.setText(text);
		// The text is updated even when the view is hidden.
		if(visable){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		
	}
	public ListView getListView(){
		return pullToRefreshView.getRefreshableView();
	}
	public void onRefreshCompleted() {
		// The header animation is ended only while a pull refresh is active.
		if (this.pullToRefreshView.isRefreshing()) {
			this.pullToRefreshView.onRefreshComplete();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// loaded becomes true only after showContent runs with a network present, so a resume
		// without a connection shows the dialog and a later resume tries again.
		if(!loaded){
			if(app.isNetworkAvailable(this)){
				this.showContent(url);
				loaded=true;
			}else{
				
				// showDialog is the deprecated managed-dialog API; the Activity builds the dialog
				// once through onCreateDialog and reuses it on later calls.
				this.showDialog(DIALOG_NETWORK);
			}
		}
		
	}
	@Override
	public void showContent(String url) {
		controller.showContent(url);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any spinner the controller still shows so it does not outlive the activity.
		controller.dismissSpinner();
	}
	@Override
	public void onHomeClick(View view) {
		controller.goHomepage();
	}

	@Override
	public void onRefreshClick(View view) {
		// Refresh reloads the same url field that showContent used.
		controller.Refresh(url);
	}
	public void onMapClick(View view) {
		FlurryAgent.onEvent("onMapshowClick");
		controller.showMap();
	}

	public void onSearchClick(View view) {
		FlurryAgent.onEvent("onSearchClick");
		controller.Search();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_NETWORK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Call");
			builder.setMessage("Sorry,No available connection");
			builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				@Override
			   public void onClick(DialogInterface dialog, int i)
			   {
			      dialog.cancel();
			   }
			});
		   
			dialog = builder.create();
			break;
		default:
			// Unknown ids yield null, which showDialog treats as no dialog to show.
			dialog = null;
		}
		return dialog;
	}
	
	

}
