/*
 * Splash activity that starts the app: on creation it stores the screen density in App and then
 * checks whether GPS or network location is enabled. If one is, LocateTask reads the bundled
 * menu.json off the main thread; if not, a dialog offers the location settings, and the cancel
 * button and onActivityResult fall back to an empty menu. starHomePage waits about 1.5 seconds on
 * a worker thread, then on the UI thread downloads a splash image sized to the screen and either
 * shows it for up to three seconds or moves on at once. goToNextActivity passes the menu JSON to
 * MainMenuActivity and finishes this screen.
 */
package com.tortalin.ntuc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tortalin.ntuc.task.ImageDownloadTask;
import com.tortalin.ntuc.ui.MainMenuActivity;
import com.tortalin.ntuc.util.LocatMenuloader;

public class NTUC extends Activity {
  /**
   * Static so that other code, including onPause below, can reach the App through NTUC.app once
   * onCreate has set it.
   */
  public static App app;
  private boolean loaded = false;
  /**
   * Milliseconds to wait before the splash image is fetched; the loop counts this down in 100 ms
   * steps, so it sleeps 15 times.
   */
  private final int welcomeScreenDisplay = 1500;
  private static final int SECURITYLOCATION_SUBACTIVITY = 7;
  private static final int DIALOG_LOCATION_NOT_ENABLED = 1;
  private boolean locservice_enable = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    app = (App) getApplication();
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    float density = metrics.density;
    app.wdensity = density;
    if (!loaded) {
      SetAndGetLocation();
      app.mode = 1;
      loaded = true;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // mode is set to 1 in onCreate and to 0 here; App starts it at 2.
    NTUC.app.mode = 0;
  }

  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      // The only id handled, so any other id returns null; SetAndGetLocation reaches it through
      // showDialog.
      case (DIALOG_LOCATION_NOT_ENABLED): {
        dialog =
            new AlertDialog.Builder(this).setTitle(getString(R.string.NO_LOCATION_FOUND))
                .setMessage(getString(R.string.LOCATION_NOT_ENABLED))
                .setPositiveButton(R.string.GO_TO_LOCATION_SETTINGS, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    try {
                      // The outcome arrives in onActivityResult under this request code, where the
                      // providers are checked again.
                      startActivityForResult(intent, SECURITYLOCATION_SUBACTIVITY);
                    } catch (ActivityNotFoundException e) {
                    }

                  }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    locservice_enable = false;
                    // Declining location skips the menu file and opens the home page with an empty
                    // menu string.
                    starHomePage("");
                  }
                }).create();
        break;
      }
    }
    return dialog;
  }

  private void SetAndGetLocation() {
    LocationManager locman = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locman.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || locman.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      locservice_enable = true;
      getLocation();
    } else {
      locservice_enable = false;
      showDialog(DIALOG_LOCATION_NOT_ENABLED);
    }

  }


  private void getLocation() {
    LocateTask task = new LocateTask();
    task.execute("");
  }

  private class LocateTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
      String menudata = getMenu("menu.json");
      return menudata;
    }

    @Override
    protected void onPostExecute(String menudata) {
      starHomePage(menudata);
    }
  }

  private String getMenu(String menufile) {
    LocatMenuloader mload = new LocatMenuloader(this, menufile);
    String menudata = mload.getLocaljson().toString();
    return menudata;
  }


  private void starHomePage(final String menu) {
    Thread welcomeThread = new Thread() {
      int wait = 0;

      @Override
      public void run() {
        try {
          super.run();
          while (wait < welcomeScreenDisplay) {
            sleep(100);
            wait += 100;
          }
        } catch (Exception e) {
          System.out.println("EXc=" + e);
        } finally {
          // the splash task is made and run on the main thread
          runOnUiThread(new Runnable() {
            public void run() {
          final LinearLayout rootView = (LinearLayout) findViewById(R.id.splash_screen);
          ImageDownloadTask downloadSplashImage = new ImageDownloadTask() {
            @Override
            protected void onPostExecute(Bitmap result) {
              super.onPostExecute(result);
              if (result != null) {
                rootView.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                    goToNextActivity(menu);
                  }
                });
                rootView.setBackgroundDrawable(new BitmapDrawable(result));
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                  public void run() {
                    goToNextActivity(menu);
                  }
                };
                // If nothing is tapped, the menu opens 3000 ms after the image is shown; a sooner
                // tap also calls goToNextActivity.
                handler.postDelayed(r, 3000);
              } else {
                // A null result moves on immediately, with no extra delay.
                goToNextActivity(menu);
              }

            }
          };
          String imgURL =
              NTUC.this.getString(R.string.server_url) + "/images/splash" + getImageSize() + ".png";
          downloadSplashImage.execute(imgURL);
            }
          });

        }

      }

    };
    welcomeThread.start();
  }

  /**
   * The checks run in order with height tested first: 720x1280 gives "720x1280" (1280 > 960),
   * 480x800 gives "480x640", 320x480 gives "320x470", and 240x320 falls to "320x426". A landscape
   * 1280x720 display yields "720x960" because its height is 720.
   */
  private String getImageSize() {
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    int height = size.y;
    if (height > 960) {
      return "720x1280";
    } else if (width >= 720) {
      return "720x960";
    } else if (width >= 480) {
      return "480x640";
    }
    if (width >= 320 && height >= 470) {
      return "320x470";
    } else {
      // fallback size for all other devices
      return "320x426";
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Back from settings, the providers are checked again: if one is enabled the menu is loaded,
    // otherwise the app continues with an empty menu, as it does for any other request code.
    if (requestCode == SECURITYLOCATION_SUBACTIVITY) {
      LocationManager locman = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      if (locman.isProviderEnabled(LocationManager.GPS_PROVIDER)
          || locman.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        locservice_enable = true;
        getLocation();
      } else {
        locservice_enable = false;
        starHomePage("");
      }

    } else {
      locservice_enable = false;
      starHomePage("");
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back is consumed so that the splash cannot be left before it hands off.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void goToNextActivity(String menu) {
    // a tap on the splash and its timer both come here: the menu opens once
    if (isFinishing()) return;
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    Intent mainScreen = new Intent(NTUC.this, MainMenuActivity.class);
    // The extras that launched the splash are copied over first; "menu" is set afterwards, so it
    // replaces any incoming value under that key.
    if (bundle != null) {
      mainScreen.putExtras(bundle);
    }
    mainScreen.putExtra("menu", menu);
    startActivity(mainScreen);
    // Finishing here is what makes the isFinishing check stop the second caller.
    finish();
  }

}
