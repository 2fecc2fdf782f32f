package com.tortalin.ntuc.task;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.tortalin.ntuc.httpUtil.HttpManager;

import org.json.JSONObject;

/**
 * Loads the LinkPoint account of a member: the url already carries RequestorID, RequestorToken and
 * MemberID (the nric).
 * The result is null when the request failed.
 */
public class LinkPointGetTask extends AsyncTaskLoader<LinkStatus> {

	protected String url;

	public LinkPointGetTask(FragmentActivity context, String url, String nric) {
		super(context);
		this.url = url;
	}

	@Override
	public LinkStatus loadInBackground() {
		String result = HttpManager.getJSONString(url);
		if (result == null) {
			return null;
		}
		try {
			JSONObject response = new JSONObject(result);
			LinkStatus status = new LinkStatus();
			status.status = response.getString("status");
			status.cpoint = response.getString("cpoint");
			status.epoint = response.getString("epoint");
			status.tpoint = response.getString("tpoint");
			status.mid = response.getString("mid");
			status.rid = response.getString("rid");
			return status;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
