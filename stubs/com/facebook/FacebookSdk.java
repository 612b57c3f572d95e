// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
