/*
 * Lists the privilege offers of one subcategory on the shared merchants screen, using a
 * PrivilegeListController. initData takes the category and subcategory titles from the "item"
 * extra and picks the category's colour from the JSON list in the "color" extra. setTopStatus
 * builds a coloured header from those values, and initUrl puts the subcategory into the request
 * path.
 */
package com.tortalin.ntuc.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.PrivilegeListController;
import com.tortalin.ntuc.util.ImageTools;
import com.tortalin.ui.MerchantsScreen;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivilegeListActivity extends MerchantsScreen {

	String cat;
	String subcat;
	public int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUrl reads subcat, so it only yields a full path once initData has set it.
		url = initUrl();
	}

	@Override
	protected void setBackground() {
		screenLayout.setBackgroundResource(R.drawable.screen_bg);
	}

	@Override
	public String initUrl() {
		StringBuffer buffer = new StringBuffer(getString(R.string.server_url));
		buffer.append("/pou_offers/");
		try {
			// "Fast Food" becomes "Fast+Food"; if subcat is null, encode throws and the URL ends
			// at "/pou_offers/".
			buffer.append(URLEncoder.encode(subcat, "UTF-8"));
		} catch (Exception e) {
		}
		return buffer.toString();
	}

	@Override
	public MerchantsController getController() {
		return new PrivilegeListController(this);
	}

	@Override
	protected void setTopStatus(LinearLayout layout) {
		LayoutInflater lf = LayoutInflater.from(this);
		layout.setVisibility(View.VISIBLE);
		// With attachToRoot true, inflate returns layout itself, so the lookups below search the
		// whole top status layout.
		View view = lf.inflate(R.layout.privilege_topstatus, layout, true);
		TextView pcat_title = (TextView) view.findViewById(R.id.pcat_title);
		pcat_title.setText("(" + cat + ")");
		pcat_title.setTextColor(color);

		ImageView pu_icon = (ImageView) view.findViewById(R.id.pu_icon);
		pu_icon.setImageDrawable(ImageTools.colorDrawable(color,
				getResources().getDrawable(R.drawable.navbar_icon)));
		// The same rule as the detail screen: the subtitle is hidden when the subcategory without
		// spaces equals the category, ignoring case.
		String[] subcats = subcat.split(" ");
		StringBuffer buffer = new StringBuffer();
		for (String scat : subcats) {
			buffer.append(scat);
		}

		TextView psubcat_title = (TextView) view.findViewById(R.id.psubcat_title);
		if (!buffer.toString().equalsIgnoreCase(cat)) {
			psubcat_title.setText(subcat);
			psubcat_title.setTextColor(getResources().getColor(android.R.color.white));
		} else
			psubcat_title.setVisibility(View.GONE);
 
		((ImageView) view.findViewById(R.id.pu_bike))
				.setImageResource(R.drawable.bicycle);
		((ImageView) view.findViewById(R.id.pstatus_cloud_view))
				.setImageResource(R.drawable.cloud_orange);

		View div = view.findViewById(R.id.divider_view);
		div.setBackgroundResource(R.drawable.orange_line);
	}

	@Override
	protected void setBottomStatus(LinearLayout layout) {
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		try {
			JSONObject object = new JSONObject(bundle.getString("item"));
			// Each entry holds "cat" and "color"; the last entry whose cat matches, ignoring case,
			// wins, and with no match color keeps its previous value, 0 on a fresh screen.
			JSONArray colorArray = new JSONArray(bundle.getString("color"));
			cat = object.getString("cat_title");
			subcat = object.getString("title");
			int colorsize = colorArray.length();
			for (int t = 0; t < colorsize; t++) {
				String catTitle = colorArray.getJSONObject(t).getString("cat");
				if (catTitle.equalsIgnoreCase(cat)) {
					color = Color.parseColor(colorArray.getJSONObject(t)
							.getString("color"));
				}
			}
		} catch (Exception e) {
			// On any failure both titles fall back to a single space and the colour to orange.
			cat = " ";
			subcat = " ";
			color = getResources().getColor(R.color.orange);
		}
	}

	@Override
	protected void initView() {
		actionTitle.setText("Privileges");
		left_d.setImageResource(R.drawable.navbar_icon);
		left_d.setVisibility(View.VISIBLE);
		search_button.setVisibility(View.INVISIBLE);
		search_separator.setVisibility(View.GONE);
		
		map_separator.setVisibility(View.GONE);
		
	}

}
