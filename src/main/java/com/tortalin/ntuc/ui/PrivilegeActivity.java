/*
 * Shows privilege categories on the shared merchants screen, backed by a PrivilegeController and a
 * fixed category URL. Beyond the base screen it sets up analytics, a background, the title, bar
 * visibility and a bottom strip. Tapping that strip opens an external page inside WebActivity.
 */
package com.tortalin.ntuc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.PrivilegeController;
import com.tortalin.ntuc.social.SocialFactory;
import com.tortalin.ntuc.social.SocialFeedImp;
import com.tortalin.ui.MerchantsScreen;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class PrivilegeActivity extends MerchantsScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// url is the category endpoint: server_url + "/pou_offer_categories", with no query
		// string.
		url = initUrl();
	}
 
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		Map<String, String> flurryParameters = new HashMap<String, String>();
		flurryParameters.put("page", "Privileges");
		FlurryAgent.onEvent("Privileges", flurryParameters);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void setBackground() {
		screenLayout.setBackgroundResource(R.drawable.privilegebackground);
	}

	@Override
	protected void setTopStatus(LinearLayout layout) {
	}

	@Override
	public String initUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getString(R.string.server_url));
		buffer.append("/pou_offer_categories");
		return buffer.toString();
	}

	@Override
	protected void setBottomStatus(LinearLayout layout) {
		// inflate with attachToRoot true returns the parent layout, so view is layout itself and
		// the whole bottom strip receives the click listener.
		final SocialFeedImp ffeedImp = SocialFactory.getFeed(this,
				SocialFeedImp.facebook_id);
		LayoutInflater lf = LayoutInflater.from(this);
		layout.setVisibility(View.VISIBLE);

		View view = lf.inflate(R.layout.like_facebook_layout, layout, true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				likeFacebook(ffeedImp);
			}

		});
	}

	private void likeFacebook(SocialFeedImp feedImp) {
		String url = "http://www.facebook.com/ExamplePage?fref=ts";
		String title = "Example Membership";
		// WebActivity gets the page title and address in the "title" and "url" extras.
		Intent intent = new Intent(this, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		actionTitle.setText("Privileges");
		left_d.setImageResource(R.drawable.navbar_icon);
		left_d.setVisibility(View.VISIBLE);
      
		map_separator.setVisibility(View.GONE);
		mapButton.setVisibility(View.GONE);
        // The search button stays INVISIBLE and keeps its space, while the separator is GONE and
        // takes none.
        search_button.setVisibility(View.INVISIBLE);
		search_separator.setVisibility(View.GONE);
	
	}

	@Override
	public MerchantsController getController() {
		return new PrivilegeController(this);
	}

}
