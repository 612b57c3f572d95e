/*
 * Sets up a base activity with crash reporting, a progress dialog and private preferences on
 * creation, and tracks whether it is visible with a started flag set in onStart and cleared in
 * onStop. showError reads that flag so alerts appear only while visible. Closing finishes the
 * activity with a custom exit animation.
 */
package com.ixvavel.gapp.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.crashlytics.android.Crashlytics;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.StreamText;

public abstract class IxvavelActivity extends BaseActivity2 {


    protected static final String ACTION_OPEN = "open";

    protected static final String ACTION_BUY = "buy";
    protected static final String ACTION_SUBSCRIBE = "subscribe";

    protected String[] productIds;

    private static final String TAG = "g";

    protected ProgressDialog progressDialog;
    protected ActionBar actionBar;
    /**
     * True only between onStart and onStop; showError returns early while it is false.
     */
    protected boolean started;

    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started here, before onStart writes its first log line.
        Crashlytics.start(this);

        // The progress dialog is created with the activity; subclasses show and dismiss it around
        // their work.
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.progress_message));
        preferences = getSharedPreferences("ixvavel", MODE_PRIVATE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Crashlytics.log(TAG + " starting");
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Crashlytics.log(TAG + " stopping");
        started = false;
    }

    @Override
    public void closeWithTransition() {
        finish();
        // The custom animations replace the default transition for the finish called just before.
        overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }

    protected void showError(StreamText response) {
        // only show the dialog while the activity is visible
        if (!started)
            return;

        DialogHelper.showAlert(this,
                "Ixvavel",
                response.statusCode != -1 ? getString(R.string.error_server) : getString(R.string.error_connection),
                null);
    }

}
