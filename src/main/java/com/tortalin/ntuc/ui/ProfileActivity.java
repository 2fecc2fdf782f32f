/*
 * Declares an empty activity with no behaviour beyond the platform Activity.
 */
package com.tortalin.ntuc.ui;

import android.app.Activity;

public class ProfileActivity extends Activity {
}
