package com.tortalin.ntuc.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortalin.ntuc.service.LocateService;

/**
 * The hourly background location alarm (action "bg_location", set by MainMenuActivity):
 * starts LocateService, which takes a fix, keeps it in App, reports it with
 * /set_background_location and broadcasts tortalin.ntuc.locationUpdate.
 */
public class NtucAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("bg_location".equals(intent.getAction())) {
			context.startService(new Intent(context, LocateService.class));
		}
	}
}
