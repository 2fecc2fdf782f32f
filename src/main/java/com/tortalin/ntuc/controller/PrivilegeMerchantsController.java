/*
 * Connects a PrivilegeMerchantsActivity to the shared merchants controller. showContent and
 * Refresh run a new PrivilegeMerchantsTaskController on the url, with false and true as its second
 * argument. showMap passes the adapter's merchant list to the map screen.
 */
package com.tortalin.ntuc.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortalin.controller.MerchantsController;
import com.tortalin.ntuc.adapter.PrivilegeMerchantsAdapter;
import com.tortalin.ntuc.taskController.PrivilegeMerchantsTaskController;
import com.tortalin.ntuc.ui.Mapview;
import com.tortalin.ntuc.ui.PrivilegeMerchantsActivity;

import org.json.JSONArray;

public class PrivilegeMerchantsController extends MerchantsController {

	public PrivilegeMerchantsController(PrivilegeMerchantsActivity context) {
		super(context);
	}
	
	@Override
	public Context getContext(){
		return this.mContext;
	}

	@Override
	public void showContent(String url) {
		PrivilegeMerchantsTaskController taskController = new PrivilegeMerchantsTaskController(this,false);
		taskController.execute(url);				
	}

	@Override
	public void Search() {
		
	}

	@Override
	public void Refresh(String url) {
		PrivilegeMerchantsTaskController taskController = new PrivilegeMerchantsTaskController(this,true);
		taskController.execute(url);
	}

	@Override
	public void showMap() {
		// Requires the inherited adapter to be a PrivilegeMerchantsAdapter that is already set.
		// The whole array is sent as a JSON string under the key items for Mapview.
		JSONArray merArray = ((PrivilegeMerchantsAdapter)this.adapter).getData();
		Bundle bundle = new Bundle();
        bundle.putString("items", merArray.toString());
        Intent intent = new Intent(getContext(), Mapview.class);
        intent.putExtras(bundle); 
        getContext().startActivity(intent);
	}
}
