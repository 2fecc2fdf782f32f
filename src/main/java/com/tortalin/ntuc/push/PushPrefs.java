/*
 * Opens the private "ntuc_push" preferences, which hold the saved push registration id.
 */
package com.tortalin.ntuc.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {
  public static SharedPreferences get(Context context) { 
    return context.getSharedPreferences("ntuc_push", Context.MODE_PRIVATE); 
  }
}
