/*
 * Shows one privilege offer: its category header, title, description, thumbnail and an HTML detail
 * page. The offer JSON and its colour come in the "item" and "color" extras. initView must run
 * before initData, which writes into those views, and showImage must follow initData, which sets
 * data. Image loading, map and merchant lookups and home navigation are handed to a
 * PrivilegeDetailController.
 */
package com.tortalin.ntuc.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.PrivilegeDetailController;
import com.tortalin.ntuc.util.ImageTools;
import com.tortalin.ntuc.widget.TaggedImageView;
import com.tortalin.ui.NtucScreen;
import com.flurry.android.FlurryAgent;

import org.json.JSONObject;

public class PrivilegeDetailActivity extends NtucScreen {
	private PrivilegeDetailController controller;
	private WebView detail_view;
	private ImageView pu_icon;
	private TextView pcat_title;
	private TextView psubcat_title;
	private TaggedImageView privilege_thumb;
	private TextView privilege_title;
	private TextView privilege_note;
	private Button privilege_locatebutton;
	private ImageView privilege_tree;
	private JSONObject data;
	public int color;
	public float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView looks up the views.
		setContentView(R.layout.privilege_detail_activity);
		controller = new PrivilegeDetailController(this);
		initView();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		initData();
		showImage();
	}

	private void initView() {
		View view = this.findViewById(R.id.status_layout);
		pcat_title = (TextView) view.findViewById(R.id.pcat_title);
		psubcat_title = (TextView) view.findViewById(R.id.psubcat_title);
		pu_icon = (ImageView) view.findViewById(R.id.pu_icon);
		privilege_thumb = (TaggedImageView) this.findViewById(R.id.privilege_thumb);
		privilege_title = (TextView) this.findViewById(R.id.privilege_title);
		privilege_note = (TextView) this.findViewById(R.id.privilege_note);
		privilege_locatebutton = (Button) this.findViewById(R.id.privilege_locatebutton);
		privilege_tree = (ImageView) this.findViewById(R.id.privilege_tree);
		detail_view = (WebView) this.findViewById(R.id.detail_view);
		// The detail HTML is rendered with scripts, plugins and file access turned on and UTF-8 as
		// the default text encoding.
		detail_view.getSettings().setJavaScriptEnabled(true);
		detail_view.getSettings().setPluginsEnabled(true);
		detail_view.getSettings().setAllowFileAccess(true);
		detail_view.getSettings().setDefaultTextEncodingName("UTF-8");

	}

	private void initData() {
		try {
			// Any missing key or extra throws and silently skips every later step, so views set
			// after the failing key keep their layout defaults.
			Bundle bundle = getIntent().getExtras();
			data = new JSONObject(bundle.getString("item"));
			color = bundle.getInt("color");
			String cat = data.getString("category");
			pcat_title.setText("(" + cat + ")");
			pcat_title.setTextColor(color);

			pu_icon.setImageDrawable(ImageTools.colorDrawable(color,
					getResources().getDrawable(R.drawable.navbar_icon)));
			String subcat = data.getString("subcategory");
			// Spaces are removed before a case-insensitive match: category "Fastfood" with
			// subcategory "Fast Food" gives "FastFood", so the subtitle is hidden; subcategory
			// "Cafes" would be shown in white.
			String[] subcats = subcat.split(" ");
			StringBuffer buffer = new StringBuffer();
			for (String scat : subcats) {
				buffer.append(scat);
			}
			if (!buffer.toString().equalsIgnoreCase(cat)) {
				psubcat_title.setText(subcat);
				psubcat_title.setTextColor(getResources().getColor(android.R.color.white));
			} else
				psubcat_title.setVisibility(View.GONE);

			privilege_title.setText(Html.fromHtml(data.getString("title")));
			privilege_note.setText(Html.fromHtml(data.getString("description")));
			detail_view.loadDataWithBaseURL("fake://something/fake", data.getString("detail"),
					"text/html", "UTF-8",null);
			// With no merchants, the locate button and its tree image are hidden but keep their
			// space.
			if (data.getInt("n_merchant") <= 0) {
				privilege_locatebutton.setVisibility(View.INVISIBLE);
				privilege_tree.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onHomeClick(View view) {
		controller.goHomepage();
	}
	@Override
	public void onRefreshClick(View view) {
	}
	@Override
	public void showContent(String url) {
		controller.showContent(url);
	}
	public JSONObject getData() {
		return data;
	}
	/**
	 * If data is null or lacks content_id or thumbnail, the exception is swallowed and no image is
	 * requested.
	 */
	private void showImage() {
		try {
			// The cache key is "art_" + content_id; the full image URL is ntuc_base_url followed
			// by the thumbnail path.
			String thumnailCacheId = "art_"+data.getString("content_id");
			privilege_thumb.setStringId(data.getString("content_id"));
			String thumbString = data.getString("thumbnail");
			String thumbUrl = new StringBuilder(getString(R.string.ntuc_base_url)).append(thumbString).toString();
			controller.showImage(privilege_thumb, thumnailCacheId, thumbString, thumbUrl);

		} catch (Exception e) {
		}
	}

	public void onMapClick(View view) {
		FlurryAgent.onEvent("onMapshowClick");
		controller.ShowMap();
	}
	public void onLocateClick(View view) {
		controller.showMerchantsBylocate();
	}

}
