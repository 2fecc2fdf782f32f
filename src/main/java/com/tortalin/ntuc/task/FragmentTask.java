/*
 * Loads the JSON text at url on a loader thread through HttpManager.getJSONString, and loads again
 * every time the loader starts, because onStartLoading always forces a new load.
 */
package com.tortalin.ntuc.task;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.tortalin.ntuc.httpUtil.HttpManager;

public class FragmentTask extends AsyncTaskLoader<String> {
	
	protected String url;
	public FragmentTask(FragmentActivity context, String url) {
		super(context);
		this.url = url;
	}
	
	@Override
	public String loadInBackground() {
		return HttpManager.getJSONString(url);
	}
	
	
	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
