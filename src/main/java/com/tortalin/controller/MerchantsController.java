/*
 * Base controller for the merchants screen: it holds the screen, a list adapter that the subclass
 * supplies through setAdapter, and one progress spinner built in the constructor with the message
 * "Loading". Search, showMap, showContent, Refresh and getContext are left to subclasses, and
 * goHomepage routes through FunctionUtil using whatever getContext returns.
 */
package com.tortalin.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.BaseAdapter;

import com.tortalin.ntuc.NtucController;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ui.MerchantsScreen;

public abstract class MerchantsController extends NtucController {
  protected MerchantsScreen mContext;
  protected BaseAdapter adapter;
  protected final ProgressDialog mDialogSpinner;

  public BaseAdapter getAdapter() {
    return adapter;
  }

  public void setAdapter(BaseAdapter adapter) {
    this.adapter = adapter;
  }

  public MerchantsController(MerchantsScreen context) {
    this.mContext = context;
    mDialogSpinner = FunctionUtil.dialogProgressSpinner(mContext, "Loading", true);
  }

  public abstract void Search();

  public void goHomepage() {
    FunctionUtil.goHome(getContext());
  }

  public abstract void showMap();

  public void showSpinner(String message) {
    mDialogSpinner.setMessage(message);
    mDialogSpinner.show();
  }

  /**
   * hide acts only while the dialog is showing, whereas dismissSpinner calls dismiss
   * unconditionally.
   */
  public void hideSpinner() {
    if (mDialogSpinner.isShowing()) {
      mDialogSpinner.hide();
    }
  }

  public void dismissSpinner() {
    mDialogSpinner.dismiss();
  }



  @Override
  public abstract void showContent(String data);

  @Override
  public abstract void Refresh(String contentID);

  @Override
  public abstract Context getContext();

}
