package com.tortalin.ntuc.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;

/**
 * A ResultReceiver that passes each result to every registered listener, in the order they were
 * added.
 */
public class FragmentReceiver extends ResultReceiver {
	private ArrayList<Receiver> receivers = new ArrayList<Receiver>();

	public FragmentReceiver(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		for (Receiver receiver : receivers) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}

	public interface Receiver {

		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	public void clearReceiver() {
		receivers.clear();
	}

	public void setReceiver(Receiver h) {
		// There is no duplicate check, so a listener added twice gets each result twice.
		receivers.add(h);
	}

	public void removeReceiver(Receiver h) {
		if (receivers.contains(h)) {
			Log.d("remove receiver","removed");
			receivers.remove(h);

		}
	}

}
