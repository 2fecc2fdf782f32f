// Stand-in for the Mixare augmented reality view (not served by any registry): plain, shows a note instead of the camera.
package org.mixare;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MixView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Augmented reality view is not available");
		setContentView(text);
	}
}
