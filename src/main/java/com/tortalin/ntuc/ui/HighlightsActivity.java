/*
 * Shows a horizontal gallery of highlight articles from the server, with a refresh button that
 * swaps with a spinner while requests are pending. initUrl builds the key-to-URL map and sets the
 * pending count. showContent shows the spinner and hands the map to HighlightsController.
 * setGalleryView binds the articles the controller holds for a key and counts one request as done.
 * onStart requests content once per activity instance; without a network it shows a dialog and
 * tries again on the next start.
 */
package com.tortalin.ntuc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.HighlightsGalleryAdapter;
import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.controller.HighlightsController;
import com.tortalin.ui.NtucScreen;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class HighlightsActivity extends NtucScreen {

	public static final String KEY_HIGHLIGHTS = "highlights";
	private static final String ACTIVITY_TAG = "Highlights_Activity";
	private LinearLayout g_parent;
	private Gallery highlights;
	private TextView highlights_title;
	private HashMap<String, String> urlHashMap = new HashMap<String, String>();
	private ImageButton btn_title_refresh;	// refresh button on title bar

	private ProgressBar title_refresh_progress;		// progress bar on title bar
	
	private final int DIALOG_NETWORK = 1;

	private HighlightsController controller;
	/**
	 * Number of content requests still pending; initUrl sets it and checkFinshedTaskNum counts it
	 * down.
	 */
	private int tasknum = 0;
	private boolean loaded;	// whether the content has been requested

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highlights_screen);
		
		btn_title_refresh = (ImageButton) findViewById(R.id.btn_title_refresh);
		title_refresh_progress = (ProgressBar) findViewById(R.id.title_refresh_progress);

		initUrl();

		g_parent = (LinearLayout) this.findViewById(R.id.g_parent);
		initView();

		controller = new HighlightsController(this);
	}

	/**
	 * Realigns the gallery because the screen width the margin is derived from may have changed;
	 * any exception is swallowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			alignGalleryToLeft(g_parent, highlights);
		} catch (Exception e) {
		}
	}

	/**
	 * Shifts the gallery with a negative left margin so its items start near the left edge rather
	 * than the centre, where Gallery places the selected item. With a 480 px screen, 200 px items
	 * and 10 px spacing, the else branch gives 480 - 200 - 20 - 3 = 257, so the margin is -257. On
	 * a 150 px screen the first branch gives 75 - 100 - 10 - 3 = -38, so the margin is +38.
	 */
	@SuppressWarnings("static-access")
	private void alignGalleryToLeft(View parent, Gallery gallery) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int galleryWidth = dm.widthPixels;
		int itemWidth = getResources().getDimensionPixelSize(
				R.dimen.gallery_item_width);
		int spacing = getResources().getDimensionPixelSize(
				R.dimen.gallery_spacing);

		int HGalleryWidth;

		if (galleryWidth <= itemWidth) {
			HGalleryWidth = galleryWidth / 2;
			HGalleryWidth -= itemWidth / 2;
			HGalleryWidth -= spacing;
		} else {
			HGalleryWidth = galleryWidth;
			HGalleryWidth -= itemWidth;
			HGalleryWidth -= spacing * 2;
		}
		HGalleryWidth = HGalleryWidth - 3;
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();
		mlp.setMargins(-HGalleryWidth, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);
	}

	/**
	 * request page data here
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Start session tracking
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

		// Each start opens an analytics session and logs a page event tagged with the activity
		// name; onStop ends the session.
		HashMap<String, String> flurryParameters = new HashMap<String, String>();

		flurryParameters.put("page", ACTIVITY_TAG);

		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);

		// request data here
		if (!loaded) {
			// loaded is set only after a request is sent, so while the network is down it stays
			// false and the next onStart tries again.
			if (app.isNetworkAvailable(this)) {
				showContent(urlHashMap);
				loaded = true;
			} else {
				showDialog(DIALOG_NETWORK);
			}
		}
	}

	/**
	 * set app mode to 1
	 */
	@Override
	protected void onResume() {
		super.onResume();
		app.mode = 1;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// End session tracking
		FlurryAgent.onEndSession(this);
	}

	/**
	 * dismiss spinner window when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.dismissSpinner();
	}

	/**
	 * initialize gallery view here
	 */
	private void initView() {
		highlights = (Gallery) findViewById(R.id.highlights);
		highlights_title = (TextView) findViewById(R.id.highlights_title);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// align the gallery to the left
		alignGalleryToLeft(g_parent, highlights);

		// The title stays hidden until setGalleryView receives non-empty highlights data.
		highlights_title.setVisibility(View.GONE);
	}

	/*
	 * Count down the pending tasks; when none is left, hide the progress bar
	 */
	private void checkFinshedTaskNum() {
		// Synchronized on the activity, so concurrent callers decrement one at a time. With
		// tasknum at 1 from initUrl, the first finished request brings it to 0 and swaps the
		// spinner back to the refresh button.
		synchronized (this) {
			tasknum--;
			if (tasknum == 0) {
				showProgress(false);
			}
		}
	}

	/**
	 * called by presenter. set gallery view through data of the key
	 * 
	 * @param key
	 */
	public void setGalleryView(String key) {
		// Null or empty data leaves the gallery as it was, but the request is still counted as
		// finished below, so the spinner is not left showing.
		ArrayList<Article> data = controller.getData(key);
		if (data != null && data.size() > 0) {
			HighlightsGalleryAdapter adapter = new HighlightsGalleryAdapter(
					this, key);
			adapter.setData(data);
			if (key.equalsIgnoreCase(KEY_HIGHLIGHTS)) {
				adapter.setGid(1);
				highlights_title.setVisibility(View.VISIBLE);
				highlights.setAdapter(adapter);
				highlights.setOnItemClickListener(adapter);
			}
		}
		checkFinshedTaskNum();
	}

	/**
	 * generate url list here
	 */
	private void initUrl() {
		String highlights_url = getString(R.string.server_url)
				+ "/news/category/highlights";

		// The map holds one entry, so one finished request ends the pending count; a refresh
		// resets the count and builds a fresh map.
		tasknum = 1;
		urlHashMap = new HashMap<String, String>();
		urlHashMap.put(KEY_HIGHLIGHTS, highlights_url);
	}

	@Override
	public void onHomeClick(View v) {
		controller.goHomepage();
	}

	@Override
	public void onRefreshClick(View v) {
		// initUrl runs first so the pending count is back at 1 before the new request starts.
		initUrl();
		showContent(urlHashMap);
	}

	@Override
	public void showContent(String url) {
		showProgress(true);
		controller.showContent(url);
	}

	private void showProgress(boolean progress) {
		if(progress) {
			btn_title_refresh.setVisibility(View.GONE);
			title_refresh_progress.setVisibility(View.VISIBLE);
		} else {
			btn_title_refresh.setVisibility(View.VISIBLE);
			title_refresh_progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Map-based overload used by onStart and onRefreshClick; the pending count that setGalleryView
	 * decrements is what hides the spinner again.
	 */
	public void showContent(HashMap<String, String> para) {
		showProgress(true);
		controller.showContent(para);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android creates a dialog for an id once and reuses it on later showDialog calls; any id
		// other than DIALOG_NETWORK yields null.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NETWORK:
			dialog = new AlertDialog.Builder(HighlightsActivity.this)
					.setTitle("Call")
					.setMessage("Sorry,No available connection")
					.setPositiveButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			break;
		}
		return dialog;
	}

}
