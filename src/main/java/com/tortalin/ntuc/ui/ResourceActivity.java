/*
 * Shows a pull-to-refresh list of resources fetched from the server's "/resource" path through
 * ResourcesController. Content loads once on the first resume when the network is up; otherwise a
 * network dialog is shown. Opening a downloaded file is driven by a local broadcast: the receiver
 * gets a path and MIME type, starts a viewer activity, and cancels the matching notification. When
 * no viewer app exists, one of the dialogs built in onCreateDialog explains why.
 */
package com.tortalin.ntuc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.ResourcesController;
import com.tortalin.ui.NtucScreen;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ResourceActivity extends NtucScreen {
	private ResourcesController controller;
	private static final String ACTIVITY_TAG = "Resources_Activity";
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; they must stay distinct.
	 */
	public static final int DIALOG_EMPTY = 0;
	public static final int DIALOG_EBOOK_APP = 2;
	public static final int DIALOG_NO_APP = 3;
	private final int DIALOG_NETWORK = 1;
	private PullToRefreshListView r_listview;
	private String url;
	/**
	 * Set after the first onResume, so returning to the screen does not reload the content; later
	 * reloads come only from pull-to-refresh.
	 */
	private boolean loaded;
	private IntentFilter fileFilter;
	private FileBroadReciver reciver;
	/**
	 * MIME type of the last file that could not be opened, read when the DIALOG_NO_APP message is
	 * built.
	 */
	private String dtype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources_page);
		r_listview = (PullToRefreshListView) findViewById(R.id.r_listview);
		r_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull gesture takes the same path as the refresh button, including the
						// network check.
						onRefreshClick(null);
					}
				});
		r_listview.setDisableScrollingWhileRefreshing(true);
		getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		getListView().setDividerHeight(10);
		controller = new ResourcesController(this);
		// Builds "<server_url>/resource" from the string resource; onResume and onRefreshClick
		// both use it.
		url = initUrl();
		fileFilter = new IntentFilter("com.tortalin.ntuc.local_resource");
		reciver = new FileBroadReciver();
		// Registered here and unregistered in onDestroy, so file-open broadcasts are handled for
		// the whole life of the activity, even while it is stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(reciver, fileFilter);
	}

	public ListView getListView() {
		return r_listview.getRefreshableView();
	}

	public void onRefreshCompleted() {
		if (r_listview.isRefreshing()) {
			r_listview.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network, loaded still becomes true, so a later resume will not retry; the user
		// must pull to refresh.
		if (!loaded) {
			if (app.isNetworkAvailable(this))
				showContent(url);
			else
				showDialog(DIALOG_NETWORK);
			loaded = true;
		}
	}

	private String initUrl() {
		StringBuilder builder = new StringBuilder(
				getString(R.string.server_url));
		builder.append("/resource");
		return builder.toString();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		Map<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("page", ACTIVITY_TAG);
		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.dismissSpinner();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(reciver);
	}

	@Override
	public void onHomeClick(View view) {
		controller.goHomepage();
	}

	@Override
	public void onRefreshClick(View view) {
		if(app.isNetworkAvailable(this)) controller.Refresh(url);
		else showDialog(DIALOG_NETWORK);
	}

	@Override
	public void showContent(String url) {
		controller.showContent(url);
	}

	/**
	 * Builds an ACTION_VIEW intent for a local file with an explicit MIME type, so the system
	 * picks a viewer for that type.
	 */
	private void openFile(String path, String type) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String file = path;
			if (file.startsWith("file://")) {
				file = file.substring(7, file.length());
			}
			Uri uri =Uri.fromFile(new File(file));
			intent.setDataAndType(uri, type);
			startActivity(intent);
		} catch (Exception e) {
			// startActivity throws when no app handles the type. An epub type gets the
			// reader-install dialog; any other type, including null, gets the generic dialog.
			if (type != null && type.contains("epub"))
				this.showDialog(DIALOG_EBOOK_APP);
			else {
				dtype =type;
				// A managed dialog is built once and then reused, so it is removed first to force
				// onCreateDialog to rebuild the message with the new dtype.
				this.removeDialog(DIALOG_NO_APP);
				this.showDialog(DIALOG_NO_APP);
			}
		}
	}

	private void removeNotification(int taskid) {
		try {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(taskid);
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the "com.tortalin.ntuc.local_resource" local broadcast, whose extras are "f_path",
	 * "f_type" and an optional "task_id".
	 */
	private class FileBroadReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getStringExtra("f_path");
			String type = intent.getStringExtra("f_type");
			openFile(path, type);
			// Only a real task id (not the -1 default) cancels a notification, and that happens
			// after the open attempt, whether or not it succeeded.
			int taskid = intent.getIntExtra("task_id", -1);
			if (taskid != -1)
				removeNotification(taskid);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_EMPTY:
			dialog = new AlertDialog.Builder(this).setTitle(
					"Email  and Name required")
					.setMessage("Please enter a valid email address")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_NETWORK:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Call")
					.setMessage("Sorry,No available connection")
					.setPositiveButton("Close",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_EBOOK_APP:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Call")
					.setMessage(
							"This device don't have any epub reader application,Please download FBReader application to open the book")
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("market://search?q=FBReader"));
									// The market search is started from the OK button, which is
									// set as the negative button; Cancel is the positive one.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									startActivity(intent);
								}
							})
					.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_NO_APP:
			dialog = new AlertDialog.Builder(this).setTitle("No available App")
					.setMessage("No available app to open this "+dtype+" file")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			break;
		default:
			// Unknown ids return null, which the framework rejects when showing the dialog.
			dialog = null;
		}
		return dialog;
	}
}
