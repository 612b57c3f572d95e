// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): the result callback of sign-in and share.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
