// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): the share dialog. Facebook sharing is not available: canShow
// answers false and show does nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public static void show(Activity activity, Object content) {
    }

    public void show(Object content) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }
}
