// Plain stand-in for Play services' GoogleApiAvailability (play-services-base 8.4.0 can't sit beside
// the Play Games stand-in's DataHolder). Play services are not rebuilt: it reports them present, and
// the GCM stand-in then refuses registration as a device without push does.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 (SUCCESS). */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** Nothing to resolve here. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: error " + errorCode).create();
    }
}
