package com.tortalin.ntuc.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.httpUtil.HttpManager;

import org.json.JSONObject;

/**
 * Member login by NRIC: GET linkpoint_webservice_url?nric=..
 * The result is null when the request failed.
 */
public class UMLoginTask extends AsyncTask<String, Void, LinkStatus> {

	@Override
	protected LinkStatus doInBackground(String... params) {
		App app = App.getInstance();
		String result = HttpManager.getJSONString(app.getString(R.string.linkpoint_webservice_url)
				+ "?nric=" + params[0]);
		if (result == null) {
			return null;
		}
		try {
			JSONObject response = new JSONObject(result);
			LinkStatus status = new LinkStatus();
			status.loginsuccessful = response.optBoolean("loginsuccessful", false);
			// -1 when the answer has no acc_type.
			status.acc_type = response.optInt("acc_type", -1);
			if (response.has("u_name")) {
				status.u_name = response.getString("u_name");
			}
			// A failed login leaves the stored email untouched.
			if (status.loginsuccessful) {
				// the member's email, or none: the next member does not inherit the last one's
				String email = response.optString("email", "").trim();
				app.emailADD = email.equals("") ? null : email;
				SharedPreferences.Editor editor = app.getSharedPreferences(
						app.getString(R.string.account_type), Context.MODE_PRIVATE).edit();
				if (app.emailADD == null) {
					editor.remove(app.getString(R.string.email));
				} else {
					editor.putString(app.getString(R.string.email), email);
				}
				// commit writes synchronously, so the email is stored before the task returns.
				editor.commit();
			}
			return status;
		} catch (Exception e) {
			return null;
		}
	}
}
