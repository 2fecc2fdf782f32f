/*
 * Hosts the account screen on the shared fragment screen base, showing the more button and the
 * search separator, and listens for the broadcast sent under DropListView.LOGOUT_ACTION. When that
 * broadcast arrives, logout clears the session fields held on the app object, broadcasts the
 * action named by the login_filter string and navigates home. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it lives exactly as long as the activity.
 */
package com.tortalin.ntuc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tortalin.controller.NtucFragmentActivityController;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.controller.AccountFragmentActivityController;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.widget.DropListView;
import com.tortalin.ui.NtucFragmentScreen;

public class AccountFragmentActivity extends NtucFragmentScreen{



    public static final int nrefresh_id = 0;

    private IntentFilter lFilter;

    private LogoutReceiver lreceiver;


    public DropListView dropListView;
    private ImageButton more_button;
    private ImageView search_separator;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        more_button = (ImageButton) findViewById(R.id.more_button);
        search_separator = (ImageView) findViewById(R.id.search_separator);
        more_button.setVisibility(View.VISIBLE);
        search_separator.setVisibility(View.VISIBLE);
        // set logout broadcast filter
        lFilter = new IntentFilter(DropListView.LOGOUT_ACTION);
        lreceiver = new LogoutReceiver();
        // This registration pairs with unregisterReceiver in onDestroy; without that call the
        // receiver would outlive the activity.
        registerReceiver(lreceiver, lFilter);

    }

    @Override
    protected NtucFragmentActivityController getViewController() {
       return new AccountFragmentActivityController(this);
    }

    @Override
    public void pageChanged() {

    }

    public void logout() {

        // The login status is reset to 0, and credentials, status, member type and email are
        // nulled before anyone is notified, so the new state is already in place when receivers of
        // the broadcast read it.
        getApp().a_logstatus = 0;
        getApp().NRIC= null;
        getApp().password= null;
        getApp().lstatus= null;
        getApp().ntuc_type= null;
        getApp().emailADD= null;
        sendBroadcast(new Intent(getString(R.string.login_filter)));
        FunctionUtil.goHome(this);
    }

    @Override
    protected void onDestroy() {
        // This is unregistered before super.onDestroy so the receiver cannot fire logout on a
        // dying activity.
        unregisterReceiver(lreceiver);
        super.onDestroy();
    }

    private class LogoutReceiver extends  BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each logout broadcast clears the session and navigates home, even if it arrives more
            // than once.
            logout();
        }
    }

    @Override
    protected void setBackground() {
        fragment_layout.setBackgroundResource(R.drawable.linkpointsbackground);
    }
}
