/*
 * News screen with four horizontal galleries, one per feed group. initUrl builds the feed urls and
 * sets tasknum. onStart sends the urls to NtucNewsController once a network is available, and the
 * controller calls setGalleryView for each loaded key. Each call shows that key's gallery when it
 * has data and counts tasknum down; at zero, the title-bar progress bar gives way to the refresh
 * button.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.adapter.NtucsNewsGalleryAdapter;
import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.controller.NtucNewsController;
import com.tortalin.ui.NtucScreen;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NtucNewsActivity extends NtucScreen {

	// gallery keys; "u" gathers the two union feeds (u1, u2)
	public static final String KEY_UNION = "u";
	public static final String KEY_TOP = "t";
	public static final String KEY_VIDEO = "v";
	public static final String KEY_RECENT = "r";
	private static final String ACTIVITY_TAG = "News_Activity";

	private Gallery u_news, t_news, v_news, r_news;
	private TextView unews_title, tnews_title, vnews_title, rnews_title;
	/**
	 * Filled by initUrl with keys u1, u2, t, v and r: five urls for four galleries.
	 */
	private HashMap<String, String> urlHashMap = new HashMap<String, String>();
	private ImageButton btn_title_refresh;	// refresh button on title bar

	private ProgressBar title_refresh_progress;		// progress bar on title bar

	private final int DIALOG_NETWORK = 1;

	private NtucNewsController controller;
	/**
	 * Number of gallery keys still awaited; changed under this lock in checkFinshedTaskNum.
	 */
	private int tasknum = 0;
	private boolean loaded;	// whether the content has been requested

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ntuc_newsscreen);

		btn_title_refresh = (ImageButton) findViewById(R.id.btn_title_refresh);
		title_refresh_progress = (ProgressBar) findViewById(R.id.title_refresh_progress);

		initUrl();
		initView();

		// Created after the views exist; onStart, which runs after onCreate, uses it to request
		// content.
		controller = new NtucNewsController(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rotation changes the screen width, so each gallery's margin is worked out again. Any
		// error is ignored and the old margins stay.
		try {
			alignGalleryToLeft(u_news);
			alignGalleryToLeft(t_news);
			alignGalleryToLeft(v_news);
			alignGalleryToLeft(r_news);
		} catch (Exception e) {
		}
	}

	/**
	 * Gives the gallery a negative left margin derived from the screen width, item width and
	 * spacing. For example, with screen 480, item 200 and spacing 10: 480 - 200 - 20 = 260, minus
	 * 3 is 257, so the margin is -257. When the screen is no wider than an item, half-widths are
	 * used instead: 300, 400 and 10 give 150 - 200 - 10 - 3 = -63, a margin of +63. Other margins
	 * are kept.
	 */
	private void alignGalleryToLeft(Gallery gallery) {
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

		HashMap<String, String> flurryParameters = new HashMap<String, String>();

		flurryParameters.put("page", ACTIVITY_TAG);

		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);

		// request data here
		if (!loaded) {
			// Without a connection, loaded stays false, so the next onStart tries again. Once the
			// urls are sent, returning to the screen does not reload.
			if (app.isNetworkAvailable(this)) {
				showContent(urlHashMap);
				loaded = true;
			} else {
				// showDialog builds the dialog through onCreateDialog on first use and reuses it
				// afterwards.
				showDialog(DIALOG_NETWORK);
			}
		}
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
	 * initialize gallery views here; a gallery shows once it has articles
	 */
	private void initView() {
		u_news = (Gallery) findViewById(R.id.u_news);
		t_news = (Gallery) findViewById(R.id.t_news);
		v_news = (Gallery) findViewById(R.id.v_news);
		r_news = (Gallery) findViewById(R.id.r_news);
		unews_title = (TextView) findViewById(R.id.unews_title);
		tnews_title = (TextView) findViewById(R.id.tnews_title);
		vnews_title = (TextView) findViewById(R.id.vnews_title);
		rnews_title = (TextView) findViewById(R.id.rnews_title);

		alignGalleryToLeft(u_news);
		alignGalleryToLeft(t_news);
		alignGalleryToLeft(v_news);
		alignGalleryToLeft(r_news);

		unews_title.setVisibility(View.GONE);
		tnews_title.setVisibility(View.GONE);
		vnews_title.setVisibility(View.GONE);
		rnews_title.setVisibility(View.GONE);
		u_news.setVisibility(View.GONE);
		t_news.setVisibility(View.GONE);
		v_news.setVisibility(View.GONE);
		r_news.setVisibility(View.GONE);
	}

	/*
	 * Count down the pending tasks; when none is left, hide the progress bar
	 */
	private void checkFinshedTaskNum() {
		synchronized (this) {
			tasknum--;
			// Compares with <= so the progress bar stays hidden if more calls arrive than tasknum
			// expected.
			if (tasknum <= 0) {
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
		ArrayList<Article> data = controller.getData(key);
		// Keys are matched case-insensitively. An unknown key or an empty list leaves the
		// galleries unchanged but still counts as a finished task.
		if (data != null && data.size() > 0) {
			Gallery gallery = null;
			TextView title = null;
			int gid = 0;
			if (key.equalsIgnoreCase(KEY_UNION)) {
				gallery = u_news;
				title = unews_title;
				gid = 1;
			} else if (key.equalsIgnoreCase(KEY_TOP)) {
				gallery = t_news;
				title = tnews_title;
				gid = 2;
			} else if (key.equalsIgnoreCase(KEY_VIDEO)) {
				gallery = v_news;
				title = vnews_title;
				gid = 3;
			} else if (key.equalsIgnoreCase(KEY_RECENT)) {
				gallery = r_news;
				title = rnews_title;
				gid = 4;
			}

			if (gallery != null) {
				NtucsNewsGalleryAdapter adapter = new NtucsNewsGalleryAdapter(
						this, key);
				adapter.setData(data);
				// gid numbers the galleries 1 to 4 in the order u, t, v, r.
				adapter.setGid(gid);
				title.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.VISIBLE);
				// A new adapter is built on each call, so a refresh replaces the gallery's items
				// instead of adding to them.
				gallery.setAdapter(adapter);
				gallery.setOnItemClickListener(adapter);
			}
		}
		// Counted whether or not the key had data, so the progress bar still hides after failed
		// loads.
		checkFinshedTaskNum();
	}

	/**
	 * generate url list here
	 */
	private void initUrl() {
		String server = getString(R.string.server_url);

		tasknum = 4;	// u (u1 + u2), t, v, r
		urlHashMap = new HashMap<String, String>();
		urlHashMap.put("u1", server + getString(R.string.u_pnews_url));
		urlHashMap.put("u2", server + getString(R.string.u_vnews_url));
		urlHashMap.put(KEY_TOP, server + getString(R.string.t_news_url));
		urlHashMap.put(KEY_VIDEO, server + getString(R.string.v_news_url));
		urlHashMap.put(KEY_RECENT, server + getString(R.string.r_news_url));
	}

	@Override
	public void onHomeClick(View v) {
		controller.goHomepage();
	}

	@Override
	public void onRefreshClick(View v) {
		// initUrl resets tasknum to 4 before the new requests go out.
		initUrl();
		showContent(urlHashMap);
	}

	@Override
	public void showContent(String url) {
		showProgress(true);
		controller.showContent(url);
	}

	/**
	 * Swaps the refresh button and the progress bar so only one of them shows.
	 */
	private void showProgress(boolean progress) {
		if (progress) {
			btn_title_refresh.setVisibility(View.GONE);
			title_refresh_progress.setVisibility(View.VISIBLE);
		} else {
			btn_title_refresh.setVisibility(View.VISIBLE);
			title_refresh_progress.setVisibility(View.GONE);
		}
	}

	public void showContent(HashMap<String, String> para) {
		showProgress(true);
		controller.showContent(para);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NETWORK:
			dialog = new AlertDialog.Builder(NtucNewsActivity.this)
					.setTitle("Call")
					.setMessage("Sorry,No available connection")
					.setPositiveButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Closing only cancels the dialog; loading is tried again on
									// the next onStart.
									dialog.cancel();
								}
							}).create();
			break;
		}
		return dialog;
	}

}
