/*
 * Posts the first map passed to execute as parameters to url through HttpManager.httpPost and
 * returns its string result; taskId lets the caller tell several such tasks apart.
 */
package com.tortalin.ntuc.task;

import android.os.AsyncTask;

import com.tortalin.ntuc.httpUtil.HttpManager;

import java.util.HashMap;

public class HttpPostTask extends AsyncTask<HashMap<String, String>, Void, String> {

	private String url;
	private int taskId;
	
	public HttpPostTask(String url, int taskId) {
		this.url = url;
		this.taskId = taskId;
	}
	
	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		String result =  HttpManager.httpPost(this.url, params[0]);
		return result;
	}
	
	public int getTaskId() {
		return taskId;
	}
}
