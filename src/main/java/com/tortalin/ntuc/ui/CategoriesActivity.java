/*
 * Shows a category list loaded from one of three server paths chosen by the "TAG" intent extra,
 * and logs a matching Flurry page event on each start. The tag must be read in onCreate before
 * initUrl builds url, because initUrl chooses the path from it. The base-class hooks initData,
 * initView, setTopStatus and setBottomStatus do nothing here.
 */
package com.tortalin.ntuc.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.CategoriesController;
import com.tortalin.ui.MerchantsScreen;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class CategoriesActivity extends MerchantsScreen {

	public String tag;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		actionTitle.setText("NTUC Directory");
		try
		{
			// Missing extras throw and are ignored, which leaves tag null, and a null tag selects
			// the general categories path.
			tag = getIntent().getExtras().getString("TAG");
		}
		catch(Exception e){}
		url = initUrl();
    }
	
	
	@Override
	public void onStart() {
	    super.onStart(); 
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	    
	    Map<String, String> flurryParameters = new HashMap<String, String>();
	    String ACTIVITY_TAG = "categories"; 
		// For example, TAG "merchants" logs merchant_categories, TAG "direct" logs
		// directory_categories, null logs search_categories, and any other tag keeps categories.
		if(tag!= null)
		{
			if(tag.equalsIgnoreCase("merchants"))
				ACTIVITY_TAG = "merchant_categories";
			else if(tag.equalsIgnoreCase("direct"))
				ACTIVITY_TAG = "directory_categories";
		}
		else
			ACTIVITY_TAG = "search_categories";
		flurryParameters.put("page", ACTIVITY_TAG);
		FlurryAgent.onEvent(ACTIVITY_TAG, flurryParameters);
	}	
	
	@Override
	protected void onStop() {
		super.onStop(); 
	    FlurryAgent.onEndSession(this);
	}

	@Override
	public MerchantsController getController() {
		return new CategoriesController(this);
	}

	@Override
	public String initUrl() {
		String iurl = null;
		// Here TAG "merchants" gives server_url + "/merchant_categories", null gives
		// "/categories", and any other tag returns null.
		if(tag!= null)
		{
			if(tag.equalsIgnoreCase("merchants"))
				iurl = getString(R.string.server_url) + "/merchant_categories";
			else if(tag.equalsIgnoreCase("direct"))
				iurl = getString(R.string.server_url) + "/directory_categories";
		}
		else
			iurl = getString(R.string.server_url) + "/categories";
		return iurl;
	}
	
	@Override
	protected void setBackground()
	{
		screenLayout.setBackgroundResource(R.drawable.screen_bg);
	}
	

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void setTopStatus(LinearLayout status_bar) {
		
	}

	@Override
	protected void setBottomStatus(LinearLayout bottom) {
		
	}
  
}
