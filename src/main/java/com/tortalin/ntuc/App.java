/*
 * Application object that acts as the process-wide store for device details, the signed-in
 * account, location data and a cache of offer bitmaps keyed by integer. The constructor records
 * the instance so getInstance works once the framework has created the application. onCreate then
 * reads phone identifiers and model text and loads saved account fields from the private
 * preferences file named by the account_type string. Most state sits in public fields that other
 * classes read and write directly, such as mode, which starts at 2 here and is then changed by the
 * splash activity.
 */
package com.tortalin.ntuc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tortalin.ntuc.task.LinkStatus;

import java.util.HashMap;

public class App extends Application {

  public boolean fllowed;
  public String ntuc_type;

  public String emailADD = null;
  public String NRIC = null;
  public String password = null;
  public boolean media_request;

  public LinkStatus lstatus;
  /**
   * a_logstatus starts at 0, and the login dialog's close handler sets it to -1.
   */
  public int a_logstatus = 0;

  public String udid = null;
  public String carrier = null;
  public String device = null;

  public float wdensity;
  public HashMap<Integer, Bitmap> offerHashMap;

  private double lat;
  private double lng;
  private double alt;

  private boolean located;
  private String address;


  public int mode;

  private static App instance;

  public App() {
    instance = this;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    setLocated(false);
    /** get UUID & other mobile info **/
    TelephonyManager tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    udid = tele.getDeviceId();
    carrier = tele.getSimOperatorName();
    // Model text and OS release joined by a comma, e.g. "X,4.4".
    device = Build.MODEL + "," + Build.VERSION.RELEASE;
    offerHashMap = new HashMap<Integer, Bitmap>();
    initAccount();
  }

  private void initAccount() {
    mode = 2;
    SharedPreferences accountPreferences = getSharedPreferences(getString(R.string.account_type), Context.MODE_PRIVATE);
    // Each field is read only when its key exists, so a missing key leaves the field at its
    // declared default: null for the strings and false for the booleans.
    if (accountPreferences.contains(getString(R.string.email))) {
      emailADD = accountPreferences.getString(getString(R.string.email), null);
    }
    if (accountPreferences.contains(getString(R.string.nric))) {
      NRIC = accountPreferences.getString(getString(R.string.nric), null);
    }
    if (accountPreferences.contains(getString(R.string.password))) {
      password = accountPreferences.getString(getString(R.string.password), null);
    }
    if (accountPreferences.contains(getString(R.string.media_player))) {
      media_request = accountPreferences.getBoolean(getString(R.string.media_player), false);
    }
    if (accountPreferences.contains(getString(R.string.liked))) {
      fllowed = accountPreferences.getBoolean(getString(R.string.liked), false);
    }
  }

  public static App getInstance() {
    return instance;
  }


  public void setLat(double lat) {
    this.lat = lat;
  }

  public double getLat() {
    return lat;
  }

  public void setLng(double lng) {
    this.lng = lng;
  }

  public double getLng() {
    return lng;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getAddress() {
    return address;
  }

  public void setLocated(boolean located) {
    this.located = located;
  }

  public boolean isLocated() {
    return located;
  }

  public void setAlt(double alt) {
    this.alt = alt;
  }

  public double getAlt() {
    return alt;
  }

  /**
   * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED state;
   * a null manager or array, or no connected entry, gives false.
   */
  public boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (cm != null) {
      NetworkInfo[] netInfo = cm.getAllNetworkInfo();
      if (netInfo != null) {
        for (int i = 0; i < netInfo.length; i++) {
          if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
