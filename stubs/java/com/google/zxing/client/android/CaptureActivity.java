// Stand-in for the ZXing barcode scanner (not served by any registry): plain, shows a note instead of the camera.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Barcode scanning is not available");
		setContentView(text);
	}
}
