/*
 * Forwards connectivity-change broadcasts to the shared StateNotifier as a single connected-or-not
 * flag.
 */
package com.ixvavel.gapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvavel.gapp.helper.StateNotifier;
import com.ixvavel.gapp.util.LogUtil;

public class NetworkReceiver extends BroadcastReceiver {

    public static final String TAG = LogUtil.tag("NetworkReceiver");

    private StateNotifier connectionManager = StateNotifier.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so listeners are told the network is up unless the
        // broadcast says otherwise.
        boolean notOn = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        connectionManager.notifyListeners(!notOn);
    }

}
