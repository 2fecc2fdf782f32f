package com.tortalin.ntuc.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.task.LinkStatus;
import com.tortalin.ntuc.task.UMLoginTask;

/**
 * Logs in with an NRIC on the worker thread and broadcasts login_filter both when it starts and
 * when it ends.
 */
public class LoginService extends IntentService{
	public static String TAG = "LoginService";
	private App app;

	public LoginService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 1 marks a login in progress. Below it becomes 2 on success, -1 on refusal, or 0 when
		// there is no answer.
		app.a_logstatus = 1;
		Intent lintent = new Intent(getString(R.string.login_filter));
		sendBroadcast(lintent);
		
		
		String nric;
		
		try{
			// The NRIC from the intent wins. If it is missing or unreadable, the one stored in App
			// is used.
			nric = intent.getStringExtra("nric");
			if (nric == null) {
				nric = app.NRIC;
			}
		}catch(Exception e){
			nric = app.NRIC;
		}
		
		login(nric);
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (App)getApplication();
	}

	private void login(final String nric) {
		UMLoginTask task = new UMLoginTask() {

			@Override
			protected void onPostExecute(LinkStatus result) {
				if (result != null) {
					if (result.loginsuccessful == true) 
					{
						app.a_logstatus = 2;
						// Saved only on success, so a failed attempt keeps the previous NRIC.
						app.NRIC = nric;
					} else 
					{
						app.a_logstatus = -1;

					}

					app.lstatus = result;

					// Any other acc_type leaves ntuc_type unchanged.
					if (app.lstatus.acc_type == 0) {
						app.ntuc_type = "Union Leader";

					} else if (app.lstatus.acc_type == 2) {
						app.ntuc_type = "NTUC Member";
					} else if (app.lstatus.acc_type == -1){
						app.ntuc_type = "Non Union Member";
					}

					Intent lintent = new Intent(getString(R.string.login_filter));
					sendBroadcast(lintent);
				} else {
					// no answer: not logged in, and the menu's "Login..." ends
					app.a_logstatus = 0;
					sendBroadcast(new Intent(getString(R.string.login_filter)));
				}
			}
		};
		// an AsyncTask starts on the main thread (this is the service's worker thread)
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				task.execute(nric);
			}
		});

	}

	

}
