/*
 * Shows a merchant detail page. onCreateView inflates detail_page, hides its up and down buttons,
 * and binds its title, address, distance, like, status, field, phone, link, website, offer, hours
 * and progress views to fields. Several of those fields are public, so other classes can reach the
 * bound views after onCreateView has run; before that they are null. onStart opens an analytics
 * session and logs a page event, and onStop closes the session.
 */
package com.tortalin.ntuc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.json.JSONArray;

public class MerchantDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<String>{
	
	private TextView add, distance_view, add_status, field_value,op_h;
	
	public TextView offer_field_value;
	public TextView offer_description;

	private ImageButton like_button;

	
	private TextView merchant_title;
	
	private JSONArray colorArray = new JSONArray();
	
	
	private int color = 0;

	public String subtag_cat = null,tag_cat=null;

	public RelativeLayout phone_bar,link_bar;

	private RelativeLayout website_bar,field_value_layout;
	
	public RelativeLayout offer_layout;
	
	public TextView link_tex;
	public ImageView offer_view;

	public ProgressBar web_progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.detail_page, container, false);
		// The up and down buttons in this layout stay hidden on this screen.
		root.findViewById(R.id.up_button).setVisibility(View.GONE);
		root.findViewById(R.id.down_button).setVisibility(View.GONE);

		merchant_title = (TextView) root.findViewById(R.id.merchant_title);
		add = (TextView) root.findViewById(R.id.add);
		distance_view = (TextView) root.findViewById(R.id.distance_view);
		like_button = (ImageButton) root.findViewById(R.id.like_button);

		add_status = (TextView) root.findViewById(R.id.add_status);
		field_value = (TextView) root.findViewById(R.id.field_value);
		field_value_layout = (RelativeLayout ) root.findViewById(R.id.field_value_layout);
		phone_bar = (RelativeLayout) root.findViewById(R.id.phone_bar);
		link_bar = (RelativeLayout) root.findViewById(R.id.link_bar);
		website_bar = (RelativeLayout) root.findViewById(R.id.website_bar);

		link_tex = (TextView) root.findViewById(R.id.link_text);

		offer_field_value = (TextView) root
				.findViewById(R.id.offer_field_value);
		offer_description = (TextView) root
				.findViewById(R.id.offer_description);

		offer_layout = (RelativeLayout) root.findViewById(R.id.offer_layout);
		
		offer_view = (ImageView) root.findViewById(R.id.offer_view);
		
		web_progressBar = (ProgressBar ) root.findViewById(R.id.web_progressBar);
		// Each lookup relies on the id existing in detail_page; a missing id leaves that field
		// null.
		op_h = (TextView ) root.findViewById(R.id.op_hours);
		return root;
	}
	
	
	

	
	// Start of a flurry session.
	@Override
	public void onStart() {
		super.onStart();
		// Each onStart opens a session that the matching onStop ends, so the two calls stay paired
		// through the lifecycle.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_key));
		HashMap<String, String> flurryParameters = new HashMap<String, String>();
		// The page parameter carries the same name as the event.
		flurryParameters.put("page", "Push_Merchant_detail_Activity");
		FlurryAgent
				.onEvent("Push_Merchant_detail_Activity", flurryParameters);
	}

	// Stop the flurry session.
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		
	}



	@Override
	public void onLoaderReset(Loader<String> loader) {
		
	}
	
}
