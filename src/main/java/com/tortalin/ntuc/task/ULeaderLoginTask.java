package com.tortalin.ntuc.task;

import android.os.AsyncTask;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.httpUtil.HttpManager;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Union leader login: POSTs ntucMLn (NRIC) and ntucMLp (password) to uleader_login_url.
 * setResult(true) on the UI thread when the answer's status is OK.
 */
public abstract class ULeaderLoginTask extends AsyncTask<Hashtable<String, String>, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Hashtable<String, String>... params) {
		String result = HttpManager.httpPost(App.getInstance().getString(R.string.uleader_login_url),
				new HashMap<String, String>(params[0]));
		try {
			JSONObject response = new JSONObject(result);
			// An answer that is not JSON or has no status counts as a failure, as does any status
			// but OK.
			return response.getString("status").equalsIgnoreCase("OK");
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		setResult(result);
	}

	protected abstract void setResult(boolean result);
}
