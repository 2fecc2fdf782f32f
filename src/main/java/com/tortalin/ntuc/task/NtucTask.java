package com.tortalin.ntuc.task;

import android.os.AsyncTask;

import com.tortalin.ntuc.httpUtil.HttpManager;

/**
 * GETs a url and hands the body (null when the request failed) to onPostExecute(String).
 * onFailExecute() runs instead when the task is cancelled; doError() is for the
 * subclasses to call when the body cannot be used.
 */
public abstract class NtucTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		return HttpManager.getJSONString(params[0]);
	}

	@Override
	protected void onCancelled() {
		onFailExecute();
	}

	protected abstract void onFailExecute();

	protected abstract void doError();
}
