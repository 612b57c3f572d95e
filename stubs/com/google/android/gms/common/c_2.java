// Plain stand-in for Play services' GoogleApiAvailability (the code names it com.google.android.gms.common.c_2;
// play-services-base 8.4.0 can't sit beside the Play Games stand-in's DataHolder). Play services are not rebuilt:
// it reports them present, and the GCM stand-in then refuses registration as a device without push does.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    /** getInstance */
    public static c_2 a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0 (SUCCESS). */
    public int a(Context context) {
        return 0;
    }

    /** isUserResolvableError: nothing to resolve here. */
    public boolean a(int errorCode) {
        return false;
    }

    /** getErrorDialog */
    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: error " + errorCode).create();
    }
}
