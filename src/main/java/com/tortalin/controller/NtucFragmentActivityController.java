/*
 * Base controller shared by the fragment screens: it owns a "Loading" progress spinner tied to the
 * screen and reaches the App through the screen. It leaves click handling, account clicks, the
 * context and per-index fragments to subclasses. Its ulogin helper opens a password dialog, sends
 * the stored NRIC and the typed password through ULeaderLoginTask, and records the outcome on the
 * App's link status.
 */
package com.tortalin.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.task.ULeaderLoginTask;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.widget.InputDialog;
import com.tortalin.ui.NtucFragmentScreen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class NtucFragmentActivityController {

  protected NtucFragmentScreen mContext;
  protected final ProgressDialog mDialogSpinner;

  public NtucFragmentActivityController(NtucFragmentScreen context) {
    this.mContext = context;
    mDialogSpinner = FunctionUtil.dialogProgressSpinner(mContext, "Loading", true);
  }


  public void showSpinner(String message) {
    mDialogSpinner.setMessage(message);
    mDialogSpinner.show();
  }

  public void hideSpinner() {
    if (mDialogSpinner.isShowing()) {
      mDialogSpinner.hide();
    }
  }

  public void dismissSpinner() {
    mDialogSpinner.dismiss();
  }

  public void goHomepage() {
    FunctionUtil.goHome(getContext());
  }

  public abstract void actionEvent(View v);

  public abstract void accountClick();

  public abstract Context getContext();

  public App getApp() {
    return mContext.getApp();
  }

  public abstract Fragment getFragemnt(int index);

  protected void ulogin() {
    // Closing the dialog without submitting clears the login state held in App: a_logstatus
    // becomes -1, and ntuc_type, lstatus and NRIC become null.
    final InputDialog dialog = new InputDialog((Activity) getContext()) {
      @Override
      protected void handClose() {
        getApp().a_logstatus = -1;
        getApp().ntuc_type = null;
        getApp().lstatus = null;
        getApp().NRIC = null;
      }
    };
    ArrayList<String> inputList = new ArrayList<String>();
    inputList.add("PASSWORD");
    dialog.initDialog(inputList, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Hashtable<String, String> inpuString = dialog.getInputValues();
        Iterator<String> iterator = inpuString.keySet().iterator();
        Hashtable<String, String> para = new Hashtable<String, String>();
        // The request pairs the NRIC already held in App with the typed password; the loop writes
        // every entered value under the same key, so with the single PASSWORD field it stores that
        // one value.
        para.put("ntucMLn", getApp().NRIC);
        while (iterator.hasNext()) {
          String key = iterator.next();
          para.put("ntucMLp", inpuString.get(key));
        }
        ULeaderLoginTask task = new ULeaderLoginTask() {
          @Override
          protected void setResult(boolean result) {
            // Runs when the task reports back, and the boolean is stored in lstatus.ulloggedin.
            getApp().lstatus.ulloggedin = result;
          }
        };
        task.execute(para);
        dialog.dismiss();
      }
    }, "Login");
    dialog.show();
  }
}
